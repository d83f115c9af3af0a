package ve.com.megasoft.universal;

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

import b2b.platform.base.IsoCmdTransport;
import simulador.Host;
import ve.com.megasoft.Entorno;
import ve.com.megasoft.Formas;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.util.IniFile;

/**
 * Trabajos varios de la API: miscelaneos (el login de lealtad con el host sustituto, la impresora,
 * la carga de llaves EMV y el logon del pinpad), la impresora fiscal sustituta, los datos de
 * la tarjeta que lee el pinpad sustituto, enmascarados o no, la configuracion de la caja y la
 * recarga de la configuracion.
 */
public class TrabajosVariosTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Properties pinpad;
	private static Host host;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		IniFile vu = entorno.ini("vposuniversal.ini");
		vu.setString("giftCardEspeciales", "601234", "active");
		vu.flush();
		host = entorno.iniciarHost(Formas.ajustes("stubs/simulador/host.properties"));
		pinpad = Formas.ajustes("stubs/simulador/pinpad.properties");
		entorno.iniciarPinpad(pinpad);
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	private static VPosUniversal api() throws Exception {
		return new VPosUniversal(":-99:" + entorno.getRutaConf());
	}

	/**
	 * En la forma de Miscelaneos se elige el login de lealtad: los productos que da el host quedan
	 * como los de canje en 2vposconf.ini.
	 */
	@Test(timeout = 60000)
	public void miscelaneosLoginDeLealtad() throws Exception {
		VPosUniversal vpos = miscelaneos("Opci", "Login de lealtad");
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals("85", ultima().getString("Ib003").substring(0, 2));
		assertEquals("A1,B2", entorno.ini("2vposconf.ini").getString("lealtadMerchant", "codigo", ""));
	}

	/**
	 * Miscelaneos, Cambiar impresora: la forma de la impresora ofrece la impresora fiscal sustituta
	 * y [impresora] guarda lo elegido.
	 */
	@Test(timeout = 60000)
	public void miscelaneosCambiarImpresora() throws Exception {
		miscelaneos("Opci", "Cambiar impresora", "Impresora", "Impresora fiscal", "Tipo", "Fiscal");
		IniFile vu = entorno.ini("vposuniversal.ini");
		assertEquals("com.oms.printer.ImpresoraFiscal", vu.getString("impresora", "nombre", ""));
		assertEquals(1, vu.getInt("impresora", "impresoraFiscal", 0));
	}

	/**
	 * La impresora fiscal sustituta, como archivo fiscal, deja el cierre reimpreso en su carpeta.
	 */
	@Test(timeout = 60000)
	public void impresoraFiscal() throws Exception {
		File cierre = new File(entorno.getRutaDatos(), "cierres/Cierre_Caja_TERM0001_1.txt");
		cierre.getParentFile().mkdirs();
		Files.write(cierre.toPath(), "CIERRE DE PRUEBA 4711".getBytes());
		File fiscal = carpeta.newFolder("fiscal");
		VPosUniversal vpos = api();
		ConfiguracionVU conf = ConfiguracionVU.getInstance();
		conf.setNombreImpresora("com.oms.printer.ImpresoraFiscal");
		conf.setImpresoraFiscal(2);
		conf.setPuertoImpresoraFiscal(fiscal.getPath());
		conf.setImpresoraActiva(true);
		try {
			vpos.ultimoCierre("");
		} finally {
			conf.setImpresoraActiva(false);
		}
		byte[] impreso = Files.readAllBytes(new File(fiscal, cierre.getName()).toPath());
		assertEquals("CIERRE DE PRUEBA 4711", new String(impreso));
	}

	/**
	 * Miscelaneos, Carga de llaves EMV: las llaves del host llegan al pinpad y la respuesta es la
	 * aprobacion.
	 */
	@Test(timeout = 60000)
	public void miscelaneosCargaDeLlavesEMV() throws Exception {
		VPosUniversal vpos = miscelaneos("Opci", "Carga de llaves EMV");
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals("910101", ultima().getString("Ib003"));
	}

	/**
	 * Miscelaneos, Logon del pinpad: con el usuario y la clave de claves.ini el pinpad hace logon
	 * con el host (85).
	 */
	@Test(timeout = 60000)
	public void miscelaneosLogonDelPinpad() throws Exception {
		VPosUniversal vpos = miscelaneos("Opci", "Logon del pinpad", "Usuario", "ADMIN", "Clave", "1234");
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals("Logon Pinpad", ultima().getString("mensaje"));
	}

	private static VPosUniversal miscelaneos(String... campos) throws Exception {
		VPosUniversal vpos = api();
		Formas formas = Formas.atender("", campos);
		try {
			vpos.miscelaneos();
		} finally {
			formas.detener();
		}
		return vpos;
	}

	private static IsoCmdTransport ultima() {
		return host.getSolicitudes().get(host.getSolicitudes().size() - 1);
	}

	/**
	 * La banda se da enmascarada; sin enmascarar solo para un BIN activo de giftCardEspeciales.
	 */
	@Test(timeout = 60000)
	public void datosDeLaBanda() throws Exception {
		VPosUniversal vpos = api();
		vpos.obtenerDatosDeLaBanda();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals("589941******0016", vpos.getNumeroTarjeta());
		vpos.obtenerDatosDeLaBandaNoEnmascarado();
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals("", vpos.getNumeroTarjeta());

		pinpad.setProperty("track1", "B6012340000000019^PRUEBA/REGALO^30121200000000000000");
		pinpad.setProperty("track2", "6012340000000019=30121200000000000000");
		vpos.obtenerDatosDeLaBandaNoEnmascarado();
		assertEquals("6012340000000019", vpos.getNumeroTarjeta());
	}

	@Test(timeout = 60000)
	public void configuracionDeLaCaja() throws Exception {
		VPosUniversal vpos = api();
		vpos.setConfiguracionCaja("TIENDA 9", "TERM0002", "07", 25);
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		IniFile vp = entorno.ini("vposconf.ini");
		assertEquals("TIENDA 9", vp.getString("voucher", "tienda", ""));
		assertEquals("TERM0002", vp.getString("vtid", "vtid", ""));
		assertEquals("07", vp.getString("vtid", "id", ""));
		assertEquals(25, vp.getInt("SeqNum", "seqnum", 0));
		// las demas pruebas usan la terminal configurada
		vpos.setConfiguracionCaja("TIENDA 9", "TERM0001", "07", 25);
	}

	/**
	 * Un valor cambiado en vposconf.ini toma efecto al sincronizar los archivos, y el archivo lo
	 * conserva.
	 */
	@Test(timeout = 60000)
	public void sincronizarArchivos() throws Exception {
		VPosUniversal vpos = api();
		IniFile vp = entorno.ini("vposconf.ini");
		vp.setString("versionVPos", "version", "9.8.7");
		vp.flush();
		assertTrue(vpos.getVersion(), !vpos.getVersion().endsWith("9.8.7"));
		vpos.sicronizarArchivosConf();
		assertEquals("Procesada exitosamente", vpos.getCodRespuesta());
		assertTrue(vpos.getVersion(), vpos.getVersion().endsWith("9.8.7"));
		assertEquals("9.8.7", entorno.ini("vposconf.ini").getString("versionVPos", "version", ""));
	}
}
