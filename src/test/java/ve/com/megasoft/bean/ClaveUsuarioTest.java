/*
 * Checks that a pinpad logon through VPos compares the user name and password, both sent
 * Base64-encoded, with the stored credentials before anything reaches the host.
 */
package ve.com.megasoft.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import simulador.Host;
import ve.com.megasoft.Entorno;
import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;

public class ClaveUsuarioTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private Entorno entorno;

	@After
	public void cerrar() {
		if (entorno != null) entorno.cerrar();
	}

	private static String base64(String texto) {
		// Encodes the bytes of the text in the platform default charset, because logonPinpad
		// receives its credentials Base64-encoded.
		return new String(Base64.encodeBase64(texto.getBytes()));
	}

	@Test
	public void elLogonDelPinpadExigeLaClaveGuardada() throws Exception {
		entorno = Entorno.crear(dir.getRoot());
		Host host = entorno.iniciarHost(new Properties());
		entorno.iniciarPinpad(new Properties());
		VPos vpos = VPos.getInstance(entorno.getRutaConf(), null);

		// claves.ini: [pinpad] username=admin, password=1234
		try {
			vpos.logonPinpad(base64("admin"), base64("4321"));
			fail();
		} catch (VPosException e) {
			// A rejected password raises a VPosException whose message begins with the
			// VPOS_ERROR_GB code rather than returning a response code.
			assertTrue(e.getMessage(), e.getMessage().startsWith("VPOS_ERROR_GB"));
		}
		// The host has no requests, so the wrong password was turned down locally, before any
		// message was sent.
		assertEquals(0, host.getSolicitudes().size());

		// El usuario no distingue mayusculas
		vpos.logonPinpad(base64("ADMIN"), base64("1234"));
		assertEquals("00", vpos.getCodRespuesta());
		// The accepted logon produces exactly one host request.
		assertEquals(1, host.getSolicitudes().size());
	}
}
