package ve.com.megasoft.universal;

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
import ve.com.megasoft.universal.bean.ConfiguracionVU;

/**
 * Trabajos de la API con tarjeta, por VPosUniversal contra los sustitutos del host y del pinpad:
 * la compra con la tarjeta escrita, la anulacion, la devolucion, la consulta, el avance de
 * efectivo, la compra financiada y el consumo con su ajuste.
 */
public class TrabajosTarjetaTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;
	private static Properties pinpad;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		host = entorno.iniciarHost(Formas.ajustes("stubs/simulador/host.properties"));
		pinpad = Formas.ajustes("stubs/simulador/pinpad.properties");
		entorno.iniciarPinpad(pinpad);
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	/** La tarjeta de banda que lee el pinpad sustituto. */
	private static void tarjeta(String pan) {
		pinpad.setProperty("track1", "B" + pan + "^PRUEBA/TARJETA^30121010000000000000");
		pinpad.setProperty("track2", pan + "=30121010000000000000");
	}

	private static IsoCmdTransport ultima() {
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		return solicitudes.get(solicitudes.size() - 1);
	}

	private static String voucher(VPosUniversal vpos) throws Exception {
		return new String(Files.readAllBytes(new File(vpos.getNombreVoucher()).toPath()), "ISO-8859-1");
	}

	/** Una venta con la tarjeta que lee el pinpad; da su secuencia. */
	private static int venta(VPosUniversal vpos) throws Exception {
		Formas formas = Formas.atender("", "seguridad", "123");
		vpos.tarjeta("150,00", "12345678");
		formas.detener();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		return vpos.getNumSeq();
	}

	/**
	 * Teclado abierto: el cajero escribe la tarjeta en la forma, y la anulacion de esa venta le
	 * pide otra vez la tarjeta y su vencimiento; compraModoCliente la trae dada y el cajero elige
	 * el modo teclado abierto.
	 */
	@Test(timeout = 60000)
	public void compraConTarjetaEscrita() throws Exception {
		Formas formas = Formas.atender("", "seguridad", "123", "mero de tarjeta", "4540000000000005",
				"Vencimiento", "12/2030");
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		vpos.tecladoAbierto("150,00", "12345678");
		formas.detener();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		IsoCmdTransport compra = ultima();
		assertEquals(compra.toString(), "4540000000000005", compra.getString("b002"));
		assertEquals(compra.toString(), "3012", compra.getString("b014"));
		assertTrue(compra.toString(), compra.getString("b004").endsWith("15000"));
		assertTrue(voucher(vpos), voucher(vpos).contains("150,00"));

		int venta = vpos.getNumSeq();
		formas = Formas.atender("", "mero de tarjeta", "4540000000000005", "Vencimiento", "12/2030");
		vpos.anulacion(venta);
		formas.detener();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals(ultima().toString(), String.valueOf(venta), ultima().getString("SeqNumX"));
		assertTrue(voucher(vpos), voucher(vpos).contains("MONTO: 150,00"));

		formas = Formas.atender("", "seguridad", "123", "Tipo de Compra", "Modo Teclado Abierto");
		vpos.compraModoCliente("12345678", "1130", "4540000000000013", "200,00", 7);
		formas.detener();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		compra = ultima();
		assertEquals(compra.toString(), "4540000000000013", compra.getString("b002"));
		assertEquals(compra.toString(), "3011", compra.getString("b014"));
		assertTrue(compra.toString(), compra.getString("b004").endsWith("20000"));
	}

	/**
	 * Una venta con tarjeta de debito (con su PIN block) y su anulacion, que vuelve a leer la
	 * tarjeta: el host recibe la secuencia de la venta.
	 */
	@Test(timeout = 60000)
	public void anulacionDeUnaVenta() throws Exception {
		tarjeta("5899410000000016");
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		int venta = venta(vpos);
		assertTrue(ultima().toString(), ultima().getString("b052").length() == 16);

		Formas formas = Formas.atender("", "seguridad", "123");
		vpos.anulacion(venta);
		formas.detener();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		IsoCmdTransport anulacion = ultima();
		assertEquals(anulacion.toString(), "800000", anulacion.getString("tipoTrans"));
		assertEquals(anulacion.toString(), String.valueOf(venta), anulacion.getString("SeqNumX"));
		assertTrue(anulacion.toString(), anulacion.getString("b035").startsWith("5899410000000016="));
	}

	/**
	 * Con la prueba periodica configurada y detenida por cancelTimer, como al iniciar PosTest y el
	 * demonio, la venta da su resultado.
	 */
	@Test(timeout = 60000)
	public void ventaConLaPruebaPeriodicaDetenida() throws Exception {
		tarjeta("4540000000000005");
		ConfiguracionVU configuracion = ConfiguracionVU.getInstance(entorno.getRutaConf());
		configuracion.setFrecuencia(3600);
		try {
			VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
			vpos.cancelTimer();
			venta(vpos);
		} finally {
			configuracion.setFrecuencia(0);
		}
	}

	/**
	 * La devolucion lee la tarjeta y el cajero escribe la referencia de la venta: se envia el monto
	 * devuelto, no el de la venta, y el registro de control lo guarda.
	 */
	@Test(timeout = 60000)
	public void devolucion() throws Exception {
		tarjeta("4540000000000005");
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		int venta = venta(vpos);

		Formas formas = Formas.atender("", "seguridad", "123", "referencia", String.valueOf(venta));
		vpos.devolucion("50,00", "12345678");
		formas.detener();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		IsoCmdTransport devolucion = ultima();
		assertEquals(devolucion.toString(), "200000", devolucion.getString("Ib003"));
		assertTrue(devolucion.toString(), devolucion.getString("b004").endsWith("5000"));
		assertEquals(devolucion.toString(), String.valueOf(venta), devolucion.getString("SeqNumX"));
		String control = new String(Files.readAllBytes(new File(entorno.getRutaDatos()
				+ "archivosControl/TERM0001.txt").toPath()), "ISO-8859-1");
		assertTrue(control, control.contains("<1>171</1>") && control.contains("<5>50.00</5>"));
	}

	/**
	 * Consulta de saldo con tarjeta de debito (opcion 1 del sub-menu CONSULTA, con PIN): el
	 * voucher trae el saldo que informa el host.
	 */
	@Test(timeout = 60000)
	public void consulta() throws Exception {
		tarjeta("5899410000000016");
		Formas formas = Formas.atender("1");
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		vpos.consultas("100,00", "12345678");
		formas.detener();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		IsoCmdTransport consulta = ultima();
		assertTrue(consulta.toString(), consulta.getString("Ib003").startsWith("32"));
		assertTrue(consulta.toString(), consulta.getString("b052").length() > 0);
		assertTrue(voucher(vpos), voucher(vpos).contains("SALDO DISPONIBLE: 2500,00"));
	}

	/**
	 * Avance de efectivo con tarjeta de credito (opcion 1 del sub-menu CASHBACK).
	 */
	@Test(timeout = 60000)
	public void avanceDeEfectivo() throws Exception {
		tarjeta("4540000000000005");
		Formas formas = Formas.atender("1", "seguridad", "123");
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		vpos.avanceEfectivo("", "300,00", "12345678");
		formas.detener();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		IsoCmdTransport avance = ultima();
		assertTrue(avance.toString(), avance.getString("Ib003").startsWith("07"));
		assertTrue(avance.toString(), avance.getString("b004").endsWith("30000"));
	}

	/**
	 * Compra financiada: la consulta (122) trae los planes del banco, el cliente confirma, elige el
	 * plan de 6 cuotas y se envia la compra (140) con ese plan.
	 */
	@Test(timeout = 60000)
	public void compraFinanciada() throws Exception {
		tarjeta("4111111111111111");
		int antes = host.getSolicitudes().size();
		Formas formas = Formas.atender("", "seguridad", "123", "Plan", "03", "06 :", "");
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		vpos.compraFinanciamiento("600,00", "12345678");
		formas.detener();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		assertEquals(solicitudes.toString(), antes + 2, solicitudes.size());
		assertEquals("380000", solicitudes.get(antes).getString("tipoTrans"));
		assertEquals("PAGOF", solicitudes.get(antes).getString("authname"));
		IsoCmdTransport compra = ultima();
		assertEquals(compra.toString(), "06", compra.getString("tipo_promocion"));
		assertTrue(compra.toString(), compra.getString("b004").endsWith("60000"));
	}

	/**
	 * Consumo (opcion 1 de CONSUMO-AJUSTE) con la tarjeta escrita y el mesero en el plan, y su
	 * ajuste (opcion 2) por la secuencia del consumo: el host recibe el total de ambos.
	 */
	@Test(timeout = 60000)
	public void consumoYAjuste() throws Exception {
		Formas formas = Formas.atender("1", "seguridad", "123", "Plan", "1", "mero de tarjeta",
				"4540000000000005", "Vencimiento", "12/2030");
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		vpos.consumoAjuste("100,00", "12345678");
		formas.detener();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertTrue(ultima().toString(), ultima().getString("b004").endsWith("10000"));
		assertEquals(ultima().toString(), "1", ultima().getString("cid_operador"));
		int consumo = vpos.getNumSeq();

		formas = Formas.atender("2", "seguridad", "123", "mero de tarjeta", "4540000000000005",
				"Vencimiento", "12/2030", "secuencia", String.valueOf(consumo));
		vpos.consumoAjuste("20,00", "12345678");
		formas.detener();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		IsoCmdTransport ajuste = ultima();
		assertEquals(ajuste.toString(), String.valueOf(consumo), ajuste.getString("SeqNumX"));
		assertTrue(ajuste.toString(), ajuste.getString("b004").endsWith("12000"));
	}
}
