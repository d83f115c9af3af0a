/*
 * Starts the file-integration daemon through its main, with a properties file that names the
 * request and response files and a 200 ms polling interval. The test hands the daemon requests by
 * renaming a temporary file into place. An unreadable request must be removed without a response.
 * A valid query must produce a response built from a control file that was written beforehand.
 * Waiting is done by polling the file system, bounded by the test timeout.
 */
package ve.com.megasoft.universal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.util.IniFile;

/**
 * El demonio iniciado por su main: toma el archivo de peticion, ejecuta la accion y deja el
 * resultado (los getters de VPosUniversal) en el archivo de respuesta.
 */
public class DemonioDeIntegracionPorArchivosTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 60000)
	public void peticionYRespuesta() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		IniFile vposUniversal = entorno.ini("vposuniversal.ini");
		// Written and flushed before main runs, so the daemon reads this value at startup.
		vposUniversal.setInt("MegaVpos", "Megavpos", 0);
		vposUniversal.flush();
		File peticion = new File(carpeta.getRoot(), "peticion.txt");
		File respuesta = new File(carpeta.getRoot(), "respuesta.txt");
		Files.write(new File(entorno.getRutaConf(), "integracionArchivos.properties").toPath(),
				("archivo_peticion=" + peticion.getPath() + "\narchivo_respuesta=" + respuesta.getPath()
						+ "\nintervalo_para_revisar_peticion=200\n").getBytes());
		// Control record written in advance; fields 2, 3, 5 and 7 (00, APROBADA, 12, 123456) are
		// the values the response must return.
		File control = new File(entorno.getRutaDatos(), "archivosControl/ultTxnWrapper.txt");
		control.getParentFile().mkdirs();
		Files.write(control.toPath(), "<1>1</1><2>00</2><3>APROBADA</3><4>BANCO PRUEBA</4><5>12</5><6>7</6><7>123456</7>\r\n".getBytes());

		// The test continues after this call, so main returns while the daemon keeps polling.
		DemonioDeIntegracionPorArchivos.main(new String[] { entorno.getRutaConf() });
		// Una peticion que no se puede leer se descarta sin respuesta y el demonio sigue atendiendo
		File tmp = new File(carpeta.getRoot(), "peticion.tmp");
		Files.write(tmp.toPath(), "accion=consultaUltimaTransaccionProcesada\nvtId=\\u00G1\n".getBytes());
		// Renaming makes the complete request appear at once, so the daemon never reads a partly
		// written file.
		tmp.renameTo(peticion);
		// The daemon deletes the bad request; no response is expected for it.
		while (peticion.exists()) {
			Thread.sleep(100);
		}
		Files.write(tmp.toPath(), "accion=consultaUltimaTransaccionProcesada\nvtId=\n".getBytes());
		tmp.renameTo(peticion);
		// A response file appears only for the valid request.
		while (!respuesta.exists()) {
			Thread.sleep(100);
		}
		Properties resultado = new Properties();
		InputStream in = new FileInputStream(respuesta);
		resultado.load(in);
		in.close();
		assertFalse(peticion.exists());
		assertEquals("00", resultado.getProperty("CodRespuesta"));
		assertEquals("APROBADA", resultado.getProperty("MensajeRespuesta"));
		assertEquals("12", resultado.getProperty("NumSeq"));
		assertEquals("123456", resultado.getProperty("NumeroAutorizacion"));
	}
}
