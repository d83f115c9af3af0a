/*
 * Runs voids, preauthorization, check and other payment methods through datosManuales and
 * datosExternos, with one environment, simulator host and VPos instance shared by the whole class.
 * The terminal's control file under the data path keeps growing across tests, so each check reads
 * the latest record with the wanted transaction code, not the whole file. Fields of a record are
 * read by tag number with Util.tagMessage, and the host's last request shows what was sent.
 */
package ve.com.megasoft.bean.transaccion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import simulador.Host;
import ve.com.megasoft.Formas;
import ve.com.megasoft.Entorno;
import ve.com.megasoft.VPos;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;

/**
 * Anulaciones, preautorizacion, cheque y otros medios por la API de VPos contra el host
 * sustituto, leyendo el archivo de control que dejan.
 */
public class AnulacionesYSinTarjetaTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;
	private static VPos vpos;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		Properties ajustes = Formas.ajustes("stubs/simulador/host.properties");
		host = entorno.iniciarHost(ajustes);
		vpos = VPos.getInstance(entorno.getRutaConf(), null);
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	/**
	 * Ultimo registro del archivo de control con ese transcode
	 */
	private static String registro(String transcode) throws Exception {
		// Reads every line and keeps the last one whose tag 1 equals the transcode; if no line
		// matches, it returns an empty string.
		String ultimo = "";
		for (String linea : Files.readAllLines(new File(entorno.getRutaDatos() + "archivosControl/"
				+ vpos.getVtId() + ".txt").toPath())) {
			if (Util.tagMessage(linea, "1").equals(transcode))
				ultimo = linea;
		}
		return ultimo;
	}

	private static int manual(String codigo, String authId) throws Exception {
		// Makes a manual-entry sale with a fixed card, amount and expiry for the given code and
		// authorization id, asserts approval, and returns the sequence number so a later call can
		// point back to it.
		vpos.datosManuales("12345678", "20,00", "123", "", "4540000000000005", "12/30", "", authId,
				codigo, "", "", 2);
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		return vpos.getNumSeq();
	}

	@Test(timeout = 60000)
	public void ventaManualYAnulacionSinTarjetaPorSecuencia() throws Exception {
		int seq = manual("141", "");
		// The void sends no amount and no card, only the sale's sequence number; the record then
		// shows 20.00 and code 141, so the original's data was recovered from that number.
		vpos.datosExternos("12345678", "", "", "", "161", "", "", String.valueOf(seq), "", "", "");
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		String anulacion = registro("161");
		assertEquals(String.valueOf(seq), Util.tagMessage(anulacion, "9"));
		assertEquals("141", Util.tagMessage(anulacion, "15"));
		// The amount typed as "20,00" is recorded with a decimal point as "20.00".
		assertEquals("20.00", Util.tagMessage(anulacion, "5"));
		assertEquals(String.valueOf(seq), host.getSolicitudes().get(host.getSolicitudes().size() - 1).getString("SeqNumX"));
	}

	@Test(timeout = 60000)
	public void preautorizacionYCompletitud() throws Exception {
		manual("135", "");
		String authId = vpos.getNumeroAutorizacion();
		// Completion 182 carries the authorization id of the preauthorization; the .compl file
		// must then hold a line that starts with that id followed by a pipe.
		manual("182", authId);
		String compl = new String(Files.readAllBytes(new File(entorno.getRutaDatos()
				+ "archivosControl/" + vpos.getVtId() + ".txt.compl").toPath()));
		// Matching only at the start of the file or right after a newline keeps an id that appears
		// inside another line from counting as a hit.
		assertTrue(compl, compl.startsWith(authId + "|") || compl.contains("\n" + authId + "|"));
	}

	@Test(timeout = 60000)
	public void anulacionDePreautorizacionLaMarcaAnulada() throws Exception {
		int seq = manual("135", "");
		manual("162", vpos.getNumeroAutorizacion());
		assertEquals(String.valueOf(seq), Util.tagMessage(registro("162"), "9"));
		// Tag 33 set to "1" on the preauthorization record shows that the void marked it as
		// voided.
		assertEquals("1", Util.tagMessage(registro("135"), "33"));
	}

	@Test(timeout = 60000)
	public void chequeYSuAnulacionSinTarjeta() throws Exception {
		vpos.datosManuales("12345678", "30,00", "00001234", "01050000000000000001", "", null);
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		String cheque = registro("131");
		assertEquals("Check", Util.tagMessage(cheque, "4"));
		// Tag 3 of the check record is stored encoded, so it is decoded before comparing it with
		// the check number that was typed.
		assertEquals("00001234", Encode.decode(Util.tagMessage(cheque, "3")));
		// Passing the check record's tag 8 with no transaction code produces record 163, whose tag
		// 15 points back to the check code 131.
		vpos.datosExternos("12345678", "", "", "", "", "", "", Util.tagMessage(cheque, "8"), "", "", "");
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals("131", Util.tagMessage(registro("163"), "15"));
	}

	@Test(timeout = 60000)
	public void pagoPorOtrosMedios() throws Exception {
		vpos.datosExternos("12345678", "15,00", "", "", "205", "", "", "", "", "", "",
				new String[] { "REF9", "1" });
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals("1", Util.tagMessage(registro("205"), "4"));
	}
}
