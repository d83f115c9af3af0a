/*
 * Runs a pre-close with the simple report (archivo=0) over a control file written by hand, then
 * checks the general total in the file that VPos produces.
 */
package ve.com.megasoft.reporte;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.VPos;
import ve.com.megasoft.util.IniFile;

/**
 * El precierre con el reporte simple ([cierrevoucher] archivo=0) suma cada transaccion del archivo
 * de control a su renglon y al total general.
 */
public class PrecierreSimpleTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		IniFile vp = entorno.ini("vposconf.ini");
		vp.setInt("cierrevoucher", "archivo", 0);
		vp.flush();
		// The archivosControl folder must exist before the control file is written into it.
		new File(entorno.getRutaDatos(), "archivosControl").mkdirs();
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	/** Una recarga (192) entra en el total general. */
	@Test(timeout = 60000)
	public void recargaEntraEnElTotal() throws Exception {
		// The file holds one record: type 192, amount 30.00. A count of 0001 and a total of 30,00
		// are therefore expected.
		Files.write(new File(entorno.getRutaDatos(), "archivosControl/TERM0001.txt").toPath(),
				("<1>192</1><2>PRUEBA</2><5>30.00</5><8>8</8><12>20300101</12><13>10:00:00</13>"
						+ "<23>263510000008</23>\r\n").getBytes());
		VPos vpos = VPos.getInstance(entorno.getRutaConf(), null);
		vpos.voucherPrecierre("");
		String texto = new String(Files.readAllBytes(new File(vpos.getArchivoCierre()).toPath()), "ISO-8859-1");
		// (?s) lets .* span lines, and the amount is expected with a decimal comma.
		assertTrue(texto, texto.matches("(?s).*TOTAL GENERAL.*Total +0001 +30,00.*"));
	}
}
