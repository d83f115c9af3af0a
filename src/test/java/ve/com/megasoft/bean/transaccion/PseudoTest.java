/*
 * Drives the transaction classes directly, without VPos, against a simulator host whose acquirer
 * is named PRUEBA. That name is mapped to a payment in 2vposconf.ini so settlement can group the
 * records. All tests share one configuration and terminal id, and the host keeps every request, so
 * checks look at the last request or search by a field. The tests cover the link test, settlement
 * with its report, pending payments, a declined sale's voucher and key logon.
 */
package ve.com.megasoft.bean.transaccion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import b2b.platform.base.IsoCmdTransport;
import simulador.Host;
import ve.com.megasoft.Formas;
import ve.com.megasoft.Entorno;
import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionLogon;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.UtilFile;

/**
 * Transacciones no financieras contra el host sustituto: prueba de enlace, cierre con su archivo,
 * logon de llaves y el voucher de un rechazo.
 */
public class PseudoTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;
	private static ConfiguracionVP conf;
	private static String vtId;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		Properties ajustes = Formas.ajustes("stubs/simulador/host.properties");
		ajustes.setProperty("adquiriente", "PRUEBA");
		host = entorno.iniciarHost(ajustes);
		// El cierre agrupa por el payment del adquiriente (etiqueta 2 del registro)
		IniFile conf2 = entorno.ini("2vposconf.ini");
		conf2.setString("payments", "PRUEBA", "PRUEBA");
		conf2.flush();
		// The configuration is created only after 2vposconf.ini is flushed, so it picks up the
		// payment mapping.
		conf = ConfiguracionVP.getInstance(entorno.getRutaConf());
		vtId = conf.getVtId();
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	private static Credito venta(String pan) throws Exception {
		// The card number decides the host's reply in these tests: the card ending 0005 is
		// approved with 00, and the one ending 0002 is declined with 05.
		Banda banda = new Banda(pan, "12", "30", "", conf, vtId);
		// The amount 1000 shows up as "10,00" in the settlement report, as the settlement test
		// below checks.
		Credito venta = new Credito(vtId, 0, "1000", "123", "12345678", "", banda, conf, "", "2");
		venta.procesar();
		return venta;
	}

	@Test(timeout = 60000)
	public void pruebaDeEnlaceAprobada() throws Exception {
		// The fully qualified name keeps this transaction class apart from JUnit's Test
		// annotation.
		Transaccion test = new ve.com.megasoft.bean.transaccion.Test(vtId, conf, "0");
		test.procesar();
		assertEquals("00", test.getRespCode());
		// The link test goes out with 970000 in Ib003.
		assertEquals("970000", host.getSolicitudes().get(host.getSolicitudes().size() - 1).getString("Ib003"));
	}

	@Test(timeout = 60000)
	public void cierreEscribeArchivoYVaciaElLote() throws Exception {
		assertEquals("00", venta("4540000000000005").getRespCode());
		Settlement cierre = new Settlement(vtId, conf, false);
		cierre.procesar();
		assertEquals("00", cierre.getRespCode());
		String texto = UtilFile.archivoToString(cierre.getArchivoCierre());
		assertTrue(texto, texto.contains("10,00"));
		// After settlement the terminal's control file no longer exists, so the batch starts
		// empty.
		assertFalse(new File(entorno.getRutaDatos() + "archivosControl/" + vtId + ".txt").exists());
	}

	/** El cierre reenvia el pago por otros medios que quedo pendiente, con su secuencia. */
	@Test(timeout = 60000)
	public void cierreReenviaElPagoPendienteConSuSecuencia() throws Exception {
		conf.setTiposOtrosMedios("0", "EFECTIVO");
		File pagos = new File(entorno.getRutaDatos() + "archivosControl/pagos_" + vtId + ".txt");
		// A pending payment line is encoded with Encode and ends in CRLF; its third field, 7, is
		// the sequence the resent request has to keep.
		Files.write(pagos.toPath(), (Encode.encode("206 " + vtId + " 7 1500 12345678 REF9 0") + "\r\n").getBytes());
		Settlement cierre = new Settlement(vtId, conf, false);
		cierre.procesar();
		assertEquals("00", cierre.getRespCode());
		// Once the payment is resent, its pending file is removed.
		assertFalse(pagos.exists());
		IsoCmdTransport pago = null;
		// Searches all recorded requests for the one with reference REF9, since settlement may
		// send other requests as well.
		for (IsoCmdTransport s : host.getSolicitudes())
			if ("REF9".equals(s.getString("referencia_pago")))
				pago = s;
		assertEquals(pago.toString(), "7", pago.getString("SeqNum"));
	}

	/** Un pago pendiente ilegible no se pierde ni deja reenviar otra vez los ya enviados. */
	@Test(timeout = 60000)
	public void pagoPendienteIlegibleQuedaPendiente() throws Exception {
		File pagos = new File(entorno.getRutaDatos() + "archivosControl/pagos_" + vtId + ".txt");
		// This line has six fields, one fewer than the readable line in the previous test, so
		// settlement cannot parse it.
		String ilegible = Encode.encode("206 " + vtId + " 8 1500 12345678 REF8") + "\r\n";
		Files.write(pagos.toPath(), ilegible.getBytes());
		try {
			new Settlement(vtId, conf, false).procesar();
			fail();
		} catch (VPosException e) {
			// Settlement stops with code VB instead of skipping the unreadable line.
			assertEquals("VB", e.getMessage());
		} finally {
			// The finally block reads and deletes the file whatever the outcome, so the line
			// cannot affect other tests; the file must still hold exactly the unreadable line.
			String queda = pagos.exists() ? new String(Files.readAllBytes(pagos.toPath())) : "";
			pagos.delete();
			assertEquals(ilegible.trim(), queda.trim());
		}
	}

	@Test(timeout = 60000)
	public void rechazoEscribeSuVoucher() throws Exception {
		Credito venta = venta("4000000000000002");
		assertEquals("05", venta.getRespCode());
		String voucher = UtilFile.archivoToString(venta.getFileVoucher());
		assertTrue(voucher, voucher.contains("TRANSACCION FALLIDA"));
		// The voucher masks the card, keeping its first six and last four digits.
		assertTrue(voucher, voucher.contains("400000******0002"));
	}

	@Test(timeout = 60000)
	public void logonGuardaLasLlavesDeLaCaja() throws Exception {
		new Logon(vtId, conf).procesar();
		assertEquals("1", ConfiguracionLogon.getMkey(vtId));
		// Logon stores master key index "1" and a 32-character working key for this terminal.
		assertEquals(32, ConfiguracionLogon.getWkey(vtId).length());
	}
}
