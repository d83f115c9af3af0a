/*
 * Reads cheques through VPos with the simulated Olivetti reader. The reader's behaviour comes from
 * a Properties object loaded from cheque.properties and handed to iniciarLectorCheque. Each test
 * sets its ilegible key before reading.
 */
package ve.com.megasoft.comm.serial;

import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.VPos;

/**
 * Lectura de cheque por VPos con el lector Olivetti ([checkread] tipo=1) sobre su sustituto.
 */
public class OlivettiTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Properties lector = new Properties();
	private static VPos vpos;

	@BeforeClass
	public static void iniciar() throws Exception {
		InputStream in = new FileInputStream("stubs/simulador/cheque.properties");
		try {
			// The finally block closes the file even if load throws.
			lector.load(in);
		} finally {
			in.close();
		}
		entorno = Entorno.crear(carpeta.getRoot());
		entorno.iniciarLectorCheque(lector);
		vpos = VPos.getInstance(entorno.getRutaConf(), null);
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 60000)
	public void lecturaCheque() throws Exception {
		// Set explicitly because test order is not fixed and bandaIlegible leaves this key true.
		lector.setProperty("ilegible", "false");
		vpos.lecturaCheque("");
		assertEquals("", vpos.getMensajeError());
		assertEquals("00012345", vpos.getNumeroCheque());
		assertEquals("01050123450123456789", vpos.getNumeroCuenta());
	}

	@Test(timeout = 60000)
	public void bandaIlegible() throws Exception {
		lector.setProperty("ilegible", "true");
		vpos.lecturaCheque("");
		// An unreadable stripe shows up as error SA rather than as an exception.
		assertEquals("SA", vpos.getMensajeError());
	}
}
