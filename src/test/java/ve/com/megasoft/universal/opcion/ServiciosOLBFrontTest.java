package ve.com.megasoft.universal.opcion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.util.IniFile;

/**
 * Pago de servicios (servicio) por ServiciosOLBFront y el sustituto del modulo OLB: el cajero
 * acepta el carrito, elige efectivo en el sub-menu y el modulo paga y deja el recibo.
 */
public class ServiciosOLBFrontTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 60000)
	public void pagoEnEfectivo() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		String olb = entorno.getRutaConf() + "olb" + File.separator;
		String recibo = entorno.getRutaDatos() + "olb/recibo.txt";
		Files.write(new File(olb, "olbpos.properties").toPath(), ("RIF_ENTIDAD=J-1\nCODIGO_VTID=1\nRUTA_RECIBO=" + recibo
				+ "\nservicio1=ELECTRICIDAD,PAGO,CONTRATO-1001,150.00\nservicio2=AGUA,PAGO,CONTRATO-2002,75.50\n").getBytes());
		IniFile ini = entorno.ini("vposuniversal.ini");
		String[] claves = { "posOLB-proceso", "active", "1", "posOLB-proceso", "pathApplServiciosOLB", olb,
				"posOLB-proceso", "cantProcesos", "1", "posOLB-proceso", "proceso1", "SERVICIOSOLB_PAGO",
				"posOLB-proceso", "activo1", "1", "posOLB-proceso", "timeOut1", "0", "posOLB-proceso", "instrumento1",
				"TDC,TDD,EFECTIVO", "posOLB-tipoCuenta", "lista", "E-EF", "SERVICIOSOLB_PAGO", "activo", "1",
				"SERVICIOSOLB_PAGO", "nroproducto", "2", "SERVICIOSOLB_PAGO", "tipo0", "Tarjeta", "SERVICIOSOLB_PAGO",
				"tecla0", "1", "SERVICIOSOLB_PAGO", "tipo1", "Efectivo", "SERVICIOSOLB_PAGO", "tecla1", "2" };
		for (int i = 0; i < claves.length; i += 3) {
			ini.setString(claves[i], claves[i + 1], claves[i + 2]);
		}
		ini.flush();

		Thread cajero = cajero();
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		vpos.servicio("1000", "");
		cajero.interrupt();

		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals(0, vpos.getMedioPago());
		assertEquals(2, vpos.getListaTransaccionesServicio().size());
		String texto = new String(Files.readAllBytes(new File(vpos.getVoucherServicios()).toPath()));
		assertTrue(texto, texto.contains("CONTRATO-1001") && texto.contains("CONTRATO-2002"));
	}

	/**
	 * Acepta el carrito del modulo OLB (Aceptar) y elige efectivo (tecla 2) en el sub-menu.
	 */
	private static Thread cajero() {
		Thread hilo = new Thread() {
			public void run() {
				try {
					while (true) {
						Thread.sleep(300);
						for (Window w : Window.getWindows()) {
							AbstractButton b = w instanceof JDialog && w.isShowing() ? buscar(w) : null;
							if (b != null) {
								final AbstractButton boton = b;
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										boton.doClick();
									}
								});
							}
						}
					}
				} catch (InterruptedException e) {
				}
			}
		};
		hilo.setDaemon(true);
		hilo.start();
		return hilo;
	}

	private static AbstractButton buscar(Container c) {
		for (Component h : c.getComponents()) {
			if (h instanceof AbstractButton && ("Aceptar".equals(((AbstractButton) h).getText()) || "2".equals(h.getName()))) {
				return (AbstractButton) h;
			}
			AbstractButton b = h instanceof Container ? buscar((Container) h) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}
}
