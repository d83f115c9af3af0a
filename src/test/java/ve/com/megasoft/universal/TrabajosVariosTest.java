package ve.com.megasoft.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.swing.JComboBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import simulador.Host;
import ve.com.megasoft.Entorno;
import ve.com.megasoft.Formas;
import ve.com.megasoft.universal.forma.DialogoSolicitud;
import ve.com.megasoft.universal.forma.Ventanas;
import ve.com.megasoft.util.IniFile;

/**
 * Trabajos varios de la API: miscelaneos (el login de lealtad con el host sustituto), los datos de
 * la tarjeta que lee el pinpad sustituto, enmascarados o no, la configuracion de la caja y la
 * recarga de la configuracion.
 */
public class TrabajosVariosTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Properties pinpad;
	private static Host host;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		IniFile vu = entorno.ini("vposuniversal.ini");
		vu.setString("giftCardEspeciales", "601234", "active");
		vu.flush();
		host = entorno.iniciarHost(Formas.ajustes("stubs/simulador/host.properties"));
		pinpad = Formas.ajustes("stubs/simulador/pinpad.properties");
		entorno.iniciarPinpad(pinpad);
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	private static VPosUniversal api() throws Exception {
		return new VPosUniversal(":-99:" + entorno.getRutaConf());
	}

	/**
	 * En la forma de Miscelaneos se elige el login de lealtad: los productos que da el host quedan
	 * como los de canje en 2vposconf.ini.
	 */
	@Test(timeout = 60000)
	public void miscelaneosLoginDeLealtad() throws Exception {
		final VPosUniversal vpos = api();
		Future<Object> miscelaneos = Ventanas.abrir(new Callable<Object>() {
			public Object call() throws Exception {
				vpos.miscelaneos();
				return null;
			}
		});
		final DialogoSolicitud forma = Ventanas.esperar(DialogoSolicitud.class, miscelaneos);
		Ventanas.enSwing(new Runnable() {
			public void run() {
				JComboBox opcion = combo(forma);
				for (int i = 0; i < opcion.getItemCount(); i++) {
					if (opcion.getItemAt(i).toString().equals("Login de lealtad")) {
						opcion.setSelectedIndex(i);
					}
				}
			}
		});
		Formas formas = Formas.atender("");
		try {
			miscelaneos.get();
		} finally {
			formas.detener();
		}
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals("85", host.getSolicitudes().get(host.getSolicitudes().size() - 1).getString("Ib003").substring(0, 2));
		assertEquals("A1,B2", entorno.ini("2vposconf.ini").getString("lealtadMerchant", "codigo", ""));
	}

	private static JComboBox combo(Container c) {
		for (Component h : c.getComponents()) {
			JComboBox b = h instanceof JComboBox ? (JComboBox) h : h instanceof Container ? combo((Container) h) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/**
	 * La banda se da enmascarada; sin enmascarar solo para un BIN activo de giftCardEspeciales.
	 */
	@Test(timeout = 60000)
	public void datosDeLaBanda() throws Exception {
		VPosUniversal vpos = api();
		vpos.obtenerDatosDeLaBanda();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals("589941******0016", vpos.getNumeroTarjeta());
		vpos.obtenerDatosDeLaBandaNoEnmascarado();
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("", vpos.getNumeroTarjeta());

		pinpad.setProperty("track1", "B6012340000000019^PRUEBA/REGALO^30121200000000000000");
		pinpad.setProperty("track2", "6012340000000019=30121200000000000000");
		vpos.obtenerDatosDeLaBandaNoEnmascarado();
		assertEquals("6012340000000019", vpos.getNumeroTarjeta());
	}

	@Test(timeout = 60000)
	public void configuracionDeLaCaja() throws Exception {
		VPosUniversal vpos = api();
		vpos.setConfiguracionCaja("TIENDA 9", "TERM0002", "07", 25);
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		IniFile vp = entorno.ini("vposconf.ini");
		assertEquals("TIENDA 9", vp.getString("voucher", "tienda", ""));
		assertEquals("TERM0002", vp.getString("vtid", "vtid", ""));
		assertEquals("07", vp.getString("vtid", "id", ""));
		assertEquals(25, vp.getInt("SeqNum", "seqnum", 0));
		// las demas pruebas usan la terminal configurada
		vpos.setConfiguracionCaja("TIENDA 9", "TERM0001", "07", 25);
	}

	/**
	 * Un valor cambiado en vposconf.ini toma efecto al sincronizar los archivos, y el archivo lo
	 * conserva.
	 */
	@Test(timeout = 60000)
	public void sincronizarArchivos() throws Exception {
		VPosUniversal vpos = api();
		IniFile vp = entorno.ini("vposconf.ini");
		vp.setString("versionVPos", "version", "9.8.7");
		vp.flush();
		assertTrue(vpos.getVersion(), !vpos.getVersion().endsWith("9.8.7"));
		vpos.sicronizarArchivosConf();
		assertEquals("Procesada exitosamente", vpos.getCodRespuesta());
		assertTrue(vpos.getVersion(), vpos.getVersion().endsWith("9.8.7"));
		assertEquals("9.8.7", entorno.ini("vposconf.ini").getString("versionVPos", "version", ""));
	}
}
