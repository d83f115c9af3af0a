/*
 * Tests the services payment flow through ServiciosOLBFront against the OLB module stub, in cash
 * and by credit card. Setup starts the host and pinpad stubs and writes olbpos.properties with two
 * services. It also points the posOLB-proceso section to that folder. Each test answers the cart
 * and sub-menu with Formas, runs servicio, and checks the response and the files it writes. The
 * card test ends with the services close.
 */
package ve.com.megasoft.universal.opcion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import b2b.platform.base.IsoCmdTransport;
import simulador.Host;
import ve.com.megasoft.Entorno;
import ve.com.megasoft.Formas;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.util.IniFile;

/**
 * Pago de servicios (servicio) por ServiciosOLBFront y el sustituto del modulo OLB: el cajero
 * acepta el carrito, elige efectivo o tarjeta en el sub-menu y el modulo paga y deja el recibo.
 */
public class ServiciosOLBFrontTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;
	/**
	 * Receipt path written into olbpos.properties. The card test reads it back.
	 */
	private static String recibo;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		host = entorno.iniciarHost(Formas.ajustes("stubs/simulador/host.properties"));
		Properties pinpad = Formas.ajustes("stubs/simulador/pinpad.properties");
		// Fixed track data for the pinpad stub, so a card payment can be read without a device.
		pinpad.setProperty("track1", "B4540000000000005^PRUEBA/TARJETA^30121010000000000000");
		pinpad.setProperty("track2", "4540000000000005=30121010000000000000");
		entorno.iniciarPinpad(pinpad);
		// The OLB folder lives under the configuration folder, and its path ends with a separator.
		String olb = entorno.getRutaConf() + "olb" + File.separator;
		recibo = entorno.getRutaDatos() + "olb/recibo.txt";
		// Two services, 150.00 and 75.50, so every total checked below is 225.50.
		Files.write(new File(olb, "olbpos.properties").toPath(), ("RIF_ENTIDAD=J-1\nCODIGO_VTID=1\nRUTA_RECIBO=" + recibo
				+ "\nRUTA_RECIBO_CIERRE=" + recibo + ".cierre\nservicio1=ELECTRICIDAD,PAGO,CONTRATO-1001,150.00\nservicio2=AGUA,PAGO,CONTRATO-2002,75.50\n").getBytes());
		IniFile ini = entorno.ini("vposuniversal.ini");
		ini.setString("posOLB-proceso", "pathApplServiciosOLB", olb);
		ini.flush();
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 60000)
	public void pagoEnEfectivo() throws Exception {
		// The sub-menu answer "2" gives payment method 0 in the cash test, with the cart accepted
		// through "Aceptar".
		Formas formas = Formas.atender("2", "Aceptar", "");
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		vpos.servicio("1000", "");
		formas.detener();

		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals(0, vpos.getMedioPago());
		// Both services from olbpos.properties are in the transaction list.
		assertEquals(2, vpos.getListaTransaccionesServicio().size());
		String texto = new String(Files.readAllBytes(new File(vpos.getVoucherServicios()).toPath()));
		assertTrue(texto, texto.contains("CONTRATO-1001") && texto.contains("CONTRATO-2002"));
	}

	/**
	 * Con tarjeta de credito el host recibe el monto de los servicios en el campo 54; el voucher,
	 * el registro de control y el recibo del modulo dan el mismo cobro; luego el cierre de servicios.
	 */
	@Test(timeout = 60000)
	public void pagoConTarjetaDeCredito() throws Exception {
		// The sub-menu answer "1" picks the card. The extra pair answers the security code prompt.
		Formas formas = Formas.atender("1", "Aceptar", "", "seguridad", "123");
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		vpos.servicio("1000", "");
		formas.detener();

		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		IsoCmdTransport pago = solicitudes.get(solicitudes.size() - 1);
		// 150.00 plus 75.50 is 225.50, sent in field 54 as "22550", with no separator and two
		// implied decimals.
		assertEquals(pago.toString(), "22550", pago.getString("b054"));
		String voucher = new String(Files.readAllBytes(new File(vpos.getNombreVoucher()).toPath()), "ISO-8859-1");
		// The voucher writes the amount with a comma, 225,50, and the control file with a dot,
		// 225.50.
		assertTrue(voucher, voucher.contains("MONTO: 225,50"));
		String control = new String(Files.readAllBytes(new File(entorno.getRutaDatos() + "archivosControl/TERM0001.txt").toPath()));
		assertTrue(control, control.contains("<5>225.50</5>"));
		String texto = new String(Files.readAllBytes(new File(recibo).toPath()));
		assertTrue(texto, texto.contains("CUENTA   : TC") && texto.contains("TOTAL APROBADO: 225.50"));

		// The services close runs after the payment, with the same VPosUniversal, and must be
		// approved.
		vpos.cierreOLB();
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("APROBADA", vpos.getMensajeRespuesta());
	}
}
