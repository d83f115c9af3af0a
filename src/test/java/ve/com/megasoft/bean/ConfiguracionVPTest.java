/*
 * Checks that ConfiguracionVP stores SSL, the total per terminal and the starting sequence of a
 * new terminal. Each test builds its configuration in its own temporary folder, so nothing carries
 * from one test to the next.
 */
package ve.com.megasoft.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.util.IniFile;

/**
 * Lo que ConfiguracionVP guarda se lee de vuelta bajo el mismo nombre: SSL, el total por
 * terminal y la secuencia inicial de cada caja nueva.
 */
public class ConfiguracionVPTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void sslGuardadoSeLeeAlCargar() throws Exception {
		String ruta = Entorno.crear(dir.getRoot()).getRutaConf();
		new ConfiguracionVP(ruta).setSSL(true);
		// A second instance on the same path reads true, so setSSL wrote the flag to disk rather
		// than only keeping it in memory.
		assertTrue(new ConfiguracionVP(ruta).isSSL());
	}

	@Test
	public void totalDeOtraTerminal() throws Exception {
		ConfiguracionVP conf = new ConfiguracionVP(Entorno.crear(dir.getRoot()).getRutaConf());
		conf.setMonto(1500, "TERM0002");
		assertEquals(1500, conf.getMonto("TERM0002"));
	}

	@Test
	public void cajaNuevaEmpiezaEnLaSecuenciaDada() throws Exception {
		Entorno entorno = Entorno.crear(dir.getRoot());
		IniFile vposConf = entorno.ini("vposconf.ini");
		vposConf.setString("multiempresa", "activada", "si");
		vposConf.setString("multiempresa", "codigo", "TERM0003");
		vposConf.flush();
		// The second argument of getInstance sets the starting sequence; TERM0003 has no stored
		// sequence yet, so getSeqnum returns 500.
		assertEquals(500, ConfiguracionVP.getInstance(entorno.getRutaConf(), "500").getSeqnum("TERM0003"));
	}
}
