package ve.com.megasoft.bean.transaccion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import b2b.platform.base.IsoCmdTransport;
import simulador.Host;
import ve.com.megasoft.Formas;
import ve.com.megasoft.Entorno;
import ve.com.megasoft.VPos;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Una transaccion de cada familia por VPos contra el host sustituto: credito tecleado por
 * datosManuales, y con la tarjeta de debito que lee el pinpad sustituto una compra, una consulta
 * y un canje CARDS (tras el login de lealtad) por datosExternos. Cada una deja su voucher; las
 * financieras, su registro de control.
 */
public class VentasYConsultasVPosTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;
	private static VPos vpos;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		host = entorno.iniciarHost(Formas.ajustes("stubs/simulador/host.properties"));
		entorno.iniciarPinpad(Formas.ajustes("stubs/simulador/pinpad.properties"));
		vpos = VPos.getInstance(entorno.getRutaConf(), null);
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 60000)
	public void creditoFinanciamientoTecleado() throws Exception {
		vpos.datosManuales("12345678", "300,00", "123", "", "4540000000000005", "12/30", "", "", "140", "", "3", 2);
		aprobada();
		IsoCmdTransport venta = ultimaSolicitud();
		assertEquals("4540000000000005", venta.getString("b002"));
		assertEquals("03", venta.getString("tipo_promocion"));
		String registro = ultimoRegistro();
		assertEquals("140", Util.tagMessage(registro, "1"));
		assertEquals("Financiamiento", Util.tagMessage(registro, "20"));
		assertEquals(300.0, Conversion.formatMontoDouble(Util.tagMessage(registro, "18")), 0.001);
		assertEquals("3", Util.tagMessage(registro, "31"));
	}

	/** ProviMillas sin porcentaje: consulta (33) con el PIN de la compra, luego la compra. */
	@Test(timeout = 60000)
	public void debitoProvimillas() throws Exception {
		vpos.lecturaBanda(0, "100,00", "", null);
		int antes = host.getSolicitudes().size();
		vpos.datosExternos("12345678", "100,00", "01", "0", "1", "", "", "", "", "", "");
		aprobada();
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		assertEquals(antes + 2, solicitudes.size());
		IsoCmdTransport consulta = solicitudes.get(antes);
		IsoCmdTransport venta = solicitudes.get(antes + 1);
		assertTrue(consulta.getString("Ib003").startsWith("33"));
		assertEquals(venta.getString("b052"), consulta.getString("b052"));
		assertEquals("10", venta.getString("Porc_Desc"));
		assertEquals("99", venta.getString("tipo_prov"));
		String registro = ultimoRegistro();
		assertEquals("146", Util.tagMessage(registro, "1"));
		assertEquals("ProviMillas", Util.tagMessage(registro, "20"));
	}

	@Test(timeout = 60000)
	public void consultaDebitoPuntosVerdes() throws Exception {
		vpos.lecturaBanda(-1, "", "", null);
		vpos.datosExternos("12345678", "", "01", "0", "3", "", "", "", "", "", "");
		aprobada();
		IsoCmdTransport consulta = ultimaSolicitud();
		assertEquals("Consulta Puntos Verdes Debito", consulta.getString("trans"));
		assertTrue(consulta.getString("b052").length() > 0);
	}

	/**
	 * El login de lealtad guarda los productos del host ("cod;desc,...") como codigos y
	 * descripciones; el canje de uno lleva la cantidad como monto en centimos y el producto en el
	 * tag 28.
	 */
	@Test(timeout = 60000)
	public void loginYCanjeProductoCards() throws Exception {
		vpos.loginProductos("");
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("A1,B2", vpos.getSistConfiguracion().getCodigoLealtad());
		assertEquals("Producto Uno,Producto Dos", vpos.getSistConfiguracion().getDescripcionLealtad());
		vpos.lecturaBanda(-1, "", "", null);
		vpos.datosExternos("12345678", "100", "", "0", "17", "", "", "", "", "", "", new String[] { "A1", "2" });
		aprobada();
		assertEquals("A1", ultimaSolicitud().getString("cod_producto"));
		String registro = ultimoRegistro();
		assertEquals("315", Util.tagMessage(registro, "1"));
		assertEquals("A1", Util.tagMessage(registro, "28"));
		assertEquals(2.0, Conversion.formatMontoDouble(Util.tagMessage(registro, "5")) * 100, 0.001);
	}

	private static void aprobada() {
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertTrue(vpos.getNombreVoucher(), new File(vpos.getNombreVoucher()).isFile());
	}

	private static IsoCmdTransport ultimaSolicitud() {
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		return solicitudes.get(solicitudes.size() - 1);
	}

	private static String ultimoRegistro() throws Exception {
		List<String> lineas = Files.readAllLines(new File(entorno.getRutaDatos(), "archivosControl/" + vpos.getVtId() + ".txt").toPath());
		return lineas.get(lineas.size() - 1);
	}

}
