package ve.com.megasoft.comm.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.IniFile;

/**
 * Un pinpad o un lector de cheques que no responde agota el tiempo de [monitor] Time en cada
 * reintento de lectura, y la lectura termina en error. Pares de socat propios, sin nadie en el
 * otro extremo.
 */
public class LecturaSinRespuestaTest {

	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	private static List<Process> socat = new ArrayList<Process>();
	private static VPos vpos;
	private static String lector;

	@BeforeClass
	public static void iniciar() throws Exception {
		String pinpad = par("ttyPinpadMudo");
		lector = par("ttyLectorMudo");
		System.setProperty("gnu.io.rxtx.SerialPorts", pinpad + File.pathSeparator + lector);
		Entorno entorno = Entorno.crear(dir.getRoot());
		IniFile ini = entorno.ini("vposconf.ini");
		ini.setString("pinpad", "puerto", pinpad);
		ini.setString("checkread", "puerto", lector);
		ini.flush();
		ini = entorno.ini("2vposconf.ini");
		ini.setInt("monitor", "Time", 2000);
		ini.flush();
		vpos = VPos.getInstance(entorno.getRutaConf(), null);
	}

	/**
	 * Par de socat con un extremo enlazado en la carpeta temporal y el otro sin nadie.
	 */
	private static String par(String nombre) throws Exception {
		File programa = new File(dir.getRoot(), nombre);
		socat.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + programa, "pty,raw,echo=0").start());
		while (!programa.exists()) {
			Thread.sleep(50);
		}
		return programa.getPath();
	}

	@AfterClass
	public static void cerrar() throws Exception {
		for (Process p : socat) {
			p.destroy();
			p.waitFor();
		}
	}

	@Test(timeout = 30000)
	public void pinpadMudo() throws Exception {
		vpos.obtenerDatosDeLaTarjeta();
		assertEquals("BN", vpos.getCodRespuesta());
	}

	@Test(timeout = 30000)
	public void lectorDeChequesMudo() throws Exception {
		try {
			vpos.lecturaCheque("");
			fail();
		} catch (VPosException e) {
			assertEquals("VPOS_ERROR_SG: ERROR DE LECTURA DEL CHEQUE", e.getMessage());
		}
		// El reinicio fallido no deja el puerto abierto
		org.junit.Assert.assertFalse(gnu.io.CommPortIdentifier.getPortIdentifier(lector).isCurrentlyOwned());
	}
}
