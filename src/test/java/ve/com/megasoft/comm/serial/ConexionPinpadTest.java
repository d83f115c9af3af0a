package ve.com.megasoft.comm.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.util.IniFile;

/**
 * ConexionPinpad sobre un par de pseudo-terminales de socat: el programa abre /dev/ttyS90 con el
 * driver javax.comm (0) y con gnu.io (1); la prueba lee y escribe el otro extremo, /dev/ttyS91.
 */
public class ConexionPinpadTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Process socat;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		for (String enlace : new String[] { "/dev/ttyS90", "/dev/ttyS91" }) {
			if (Files.isSymbolicLink(new File(enlace).toPath())) {
				new File(enlace).delete();
			}
		}
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/ttyS90", "pty,raw,echo=0,link=/dev/ttyS91").start();
		for (int i = 0; i < 100 && !(new File("/dev/ttyS90").exists() && new File("/dev/ttyS91").exists()); i++) {
			Thread.sleep(50);
		}
		System.setProperty("gnu.io.rxtx.SerialPorts", "/dev/ttyS90");
	}

	@AfterClass
	public static void cerrar() throws Exception {
		socat.destroy();
		socat.waitFor();
		entorno.cerrar();
	}

	@Test(timeout = 30000)
	public void driverJavaxComm() throws Exception {
		intercambiar(0);
	}

	@Test(timeout = 30000)
	public void driverGnuIo() throws Exception {
		intercambiar(1);
	}

	private void intercambiar(int driver) throws Exception {
		IniFile vposConf = entorno.ini("vposconf.ini");
		vposConf.setInt("driverComunicacionSerial", "driverComunicacionSerial", driver);
		vposConf.flush();
		ConexionPinpad conexion = new ConexionPinpad(new ConfiguracionVP(entorno.getRutaConf()));
		assertTrue(conexion.testPort());
		conexion.openPort("prueba");
		try (InputStream otroIn = new FileInputStream("/dev/ttyS91");
				FileOutputStream otroOut = new FileOutputStream("/dev/ttyS91")) {
			conexion.outputStream.write("\u0002HOLA\u0003".getBytes("ISO-8859-1"));
			conexion.outputStream.flush();
			assertEquals("\u0002HOLA\u0003", leer(otroIn, 6));
			otroOut.write("\u0006ADIOS".getBytes("ISO-8859-1"));
			otroOut.flush();
			assertEquals("\u0006ADIOS", leer(conexion.inputStream, 6));
		} finally {
			conexion.closePort();
		}
	}

	private static String leer(InputStream in, int n) throws Exception {
		byte[] b = new byte[n];
		int leidos = 0;
		while (leidos < n) {
			int r = in.read(b, leidos, n - leidos);
			if (r > 0) {
				leidos += r;
			} else {
				Thread.sleep(20);
			}
		}
		return new String(b, "ISO-8859-1");
	}
}
