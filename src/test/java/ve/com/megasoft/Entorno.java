package ve.com.megasoft;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import simulador.Host;
import simulador.LectorChequeOlivetti;
import simulador.PinpadIngenico;
import ve.com.megasoft.util.IniFile;

/**
 * Entorno de prueba: una copia de ./conf/ en una carpeta temporal, con la ruta de datos dentro de
 * ella, y los sustitutos del host, del pinpad y del lector de cheques que la prueba pida. Los pares
 * de pseudo-terminales los crea socat. cerrar() detiene todo lo que se inició.
 */
public class Entorno {

	private static final String PUERTOS_RXTX = "gnu.io.rxtx.SerialPorts";

	/** Primer numero de los pares /dev/ttySn (90 si no se indica -Dentorno.tty). */
	private static final int TTY = Integer.getInteger("entorno.tty", 90);

	private final File dir;
	private final String rutaConf;
	private final String rutaDatos;
	private final List<Process> procesos = new ArrayList<Process>();
	private Host host;
	private PinpadIngenico pinpad;
	private LectorChequeOlivetti lector;

	private Entorno(File dir) {
		this.dir = dir.getAbsoluteFile();
		this.rutaConf = new File(this.dir, "conf").getPath() + File.separator;
		this.rutaDatos = new File(this.dir, "datos").getPath() + File.separator;
	}

	public static Entorno crear(File dir) {
		Entorno entorno = new Entorno(dir);
		try {
			copiar(new File("conf"), new File(entorno.rutaConf));
			IniFile vposConf = entorno.ini("vposconf.ini");
			vposConf.setString("path", "path", entorno.rutaDatos);
			vposConf.setString("path", "pathtimer", entorno.rutaDatos + "timer/");
			vposConf.setString("path", "pathverifone", entorno.rutaConf);
			vposConf.setString("path", "pathingenico", entorno.rutaConf);
			vposConf.flush();
			File log4j = new File(entorno.rutaConf, "log4j.xml");
			String xml = new String(Files.readAllBytes(log4j.toPath()), StandardCharsets.UTF_8);
			xml = xml.replace("\"logs/", "\"" + new File(entorno.dir, "logs").getPath() + File.separator);
			Files.write(log4j.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return entorno;
	}

	private static void copiar(File origen, File destino) throws IOException {
		destino.mkdirs();
		for (File f : origen.listFiles()) {
			if (f.isDirectory()) {
				copiar(f, new File(destino, f.getName()));
			} else {
				Files.copy(f.toPath(), new File(destino, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	public String getRutaConf() {
		return rutaConf;
	}

	public String getRutaDatos() {
		return rutaDatos;
	}

	public IniFile ini(String nombre) {
		try {
			return new IniFile(rutaConf + nombre);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Inicia el host en un puerto libre de 127.0.0.1 y apunta [server] de vposconf.ini a él.
	 */
	public Host iniciarHost(Properties ajustes) {
		Properties a = new Properties();
		a.putAll(ajustes);
		a.setProperty("puerto", "0");
		try {
			host = new Host(rutaConf, a);
			host.iniciar();
			IniFile vposConf = ini("vposconf.ini");
			vposConf.setString("server", "Host", "127.0.0.1");
			vposConf.setInt("server", "port", host.getPuerto());
			vposConf.flush();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return host;
	}

	/**
	 * Par /dev/ttyS90 (programa) - /dev/ttyS91 (sustituto del pinpad), o desde -Dentorno.tty.
	 */
	public PinpadIngenico iniciarPinpad(Properties ajustes) {
		try {
			String puerto = crearPar("/dev/ttyS" + TTY, "/dev/ttyS" + (TTY + 1));
			pinpad = new PinpadIngenico("/dev/ttyS" + (TTY + 1), ajustes);
			pinpad.iniciar();
			apuntar("pinpad", puerto);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return pinpad;
	}

	/**
	 * Par /dev/ttyS92 (programa) - /dev/ttyS93 (sustituto del lector de cheques).
	 */
	public LectorChequeOlivetti iniciarLectorCheque(Properties ajustes) {
		try {
			String puerto = crearPar("/dev/ttyS" + (TTY + 2), "/dev/ttyS" + (TTY + 3));
			lector = new LectorChequeOlivetti("/dev/ttyS" + (TTY + 3), ajustes);
			lector.iniciar();
			apuntar("checkread", puerto);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return lector;
	}

	/**
	 * Escribe el puerto en la sección de vposconf.ini y lo agrega a los puertos que gnu.io lista.
	 * gnu.io lee la lista una sola vez, al primer uso en la JVM.
	 */
	private void apuntar(String seccion, String puerto) throws Exception {
		IniFile vposConf = ini("vposconf.ini");
		vposConf.setString(seccion, "puerto", puerto);
		vposConf.flush();
		String puertos = System.getProperty(PUERTOS_RXTX, "");
		if (!(File.pathSeparator + puertos + File.pathSeparator).contains(File.pathSeparator + puerto + File.pathSeparator)) {
			System.setProperty(PUERTOS_RXTX, puertos.isEmpty() ? puerto : puertos + File.pathSeparator + puerto);
		}
	}

	private String crearPar(String programa, String sustituto) throws Exception {
		for (String enlace : new String[] { programa, sustituto }) {
			if (Files.isSymbolicLink(new File(enlace).toPath())) {
				new File(enlace).delete();
			}
		}
		ProcessBuilder pb = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + programa,
				"pty,raw,echo=0,link=" + sustituto);
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(dir, "socat" + new File(programa).getName() + ".log"));
		procesos.add(pb.start());
		long fin = System.currentTimeMillis() + 5000;
		while (!(new File(programa).exists() && new File(sustituto).exists())) {
			if (System.currentTimeMillis() > fin) {
				throw new IOException("socat no creó " + programa + " y " + sustituto);
			}
			Thread.sleep(50);
		}
		return programa;
	}

	public void cerrar() {
		if (host != null) {
			host.detener();
		}
		if (pinpad != null) {
			pinpad.detener();
		}
		if (lector != null) {
			lector.detener();
		}
		for (Process p : procesos) {
			p.destroy();
			try {
				p.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		procesos.clear();
	}
}
