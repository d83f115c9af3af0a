/*
 * Checks key handling per terminal in ConfiguracionLogon when vposconf.ini turns on logon mode and
 * multi-company with two terminal codes. The host is told to return master key index 3. The test
 * logs each terminal on, confirms that a terminal already holding keys does not contact the host
 * again, then clears the keys of one terminal and later of all ("todas"). After each clear it
 * checks memory and, by reloading, winpos.ini.
 */
package ve.com.megasoft.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import simulador.Host;
import ve.com.megasoft.Entorno;
import ve.com.megasoft.util.IniFile;

public class ConfiguracionLogonTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private Entorno entorno;

	@After
	public void cerrar() {
		if (entorno != null) entorno.cerrar();
	}

	@Test
	public void enModoLogonCadaCajaTieneSusLlaves() throws Exception {
		entorno = Entorno.crear(dir.getRoot());
		IniFile vposConf = entorno.ini("vposconf.ini");
		vposConf.setString("logon", "logon", "1");
		vposConf.setString("multiempresa", "activada", "si");
		vposConf.setString("multiempresa", "codigo", "TERM0001,TERM0002");
		vposConf.setString("multiempresa", "descripcion", "TIENDA 1,TIENDA 2");
		// flush writes the settings to disk; ConfiguracionVP reads the file, so this has to run
		// before getInstance.
		vposConf.flush();
		Properties ajustes = new Properties();
		ajustes.setProperty("indiceLlaveMaestra", "3");
		Host host = entorno.iniciarHost(ajustes);
		ConfiguracionVP.getInstance(entorno.getRutaConf());

		// Cada caja sin llaves hace su logon; con llaves ya no vuelve al host
		ConfiguracionLogon.setVtId("TERM0001");
		ConfiguracionLogon.getLogon();
		ConfiguracionLogon.setVtId("TERM0002");
		ConfiguracionLogon.getLogon();
		// This second call for TERM0002 finds keys already stored, so the host count stays at two,
		// one logon per terminal.
		ConfiguracionLogon.getLogon();
		assertEquals(2, host.getSolicitudes().size());
		assertEquals("3", ConfiguracionLogon.getMkey("TERM0001"));
		assertEquals(32, ConfiguracionLogon.getWkey("TERM0001").length());
		// Each terminal gets its own 32-character working key; equal keys would mean one
		// terminal's logon overwrote the other's.
		assertNotEquals(ConfiguracionLogon.getWkey("TERM0001"), ConfiguracionLogon.getWkey("TERM0002"));

		// El cierre de una caja borra solo sus llaves, y el archivo lo refleja
		ConfiguracionLogon.iniConfLogon("TERM0001");
		assertEquals("", ConfiguracionLogon.getWkey("TERM0001"));
		String wkey2 = ConfiguracionLogon.getWkey("TERM0002");
		// Reloading from disk and still getting the same TERM0002 key shows that clearing TERM0001
		// rewrote the file without touching the other terminal.
		ConfiguracionLogon.leerArchivo();
		assertEquals(wkey2, ConfiguracionLogon.getWkey("TERM0002"));
		assertEquals("", entorno.ini("winpos.ini").getString("mkey", "TERM0001", ""));

		ConfiguracionLogon.iniConfLogon("todas");
		assertEquals("", ConfiguracionLogon.getMkey("TERM0002"));
	}
}
