/*
 * Writes a small ini file in a temporary folder, reads it through IniFile, then changes keys,
 * flushes and rereads the file to check that the changes persist. A second case opens a missing
 * path and expects a VPosException whose message starts with VPOS_ERROR_AD.
 */
package ve.com.megasoft.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.com.megasoft.error.VPosException;

public class IniFileTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void leeYEscribeClavesDeUnaSeccion() throws Exception {
		File f = dir.newFile("x.ini");
		FileWriter w = new FileWriter(f);
		w.write("[Pinpad]\nPuerto=/dev/ttyS90\ntipo=4\n[otra]\ntipo=9\n");
		w.close();

		IniFile ini = new IniFile(f.getPath());
		// Section and key names match whatever their case, and a key absent from its section gives
		// back the default, here 7.
		assertEquals("/dev/ttyS90", ini.getString("pinpad", "puerto", ""));
		assertEquals(4, ini.getInt("PINPAD", "TIPO", 1));
		assertEquals(7, ini.getInt("pinpad", "bitsDatos", 7));

		ini.setString("pinpad", "tipo", "1");
		ini.setString("nueva", "clave", "valor");
		ini.flush();

		IniFile leido = new IniFile(f.getPath());
		assertEquals(1, leido.getInt("pinpad", "tipo", 0));
		assertEquals(9, leido.getInt("otra", "tipo", 0));
		assertEquals("valor", leido.getString("nueva", "clave", ""));
		assertTrue(leido.existKey("vigenciaVersion", "fecha"));
	}

	@Test
	public void archivoInexistenteDaErrorAD() {
		try {
			new IniFile(new File(dir.getRoot(), "no.ini").getPath());
			fail();
		} catch (VPosException e) {
			assertTrue(e.getMessage().startsWith("VPOS_ERROR_AD"));
		}
	}
}
