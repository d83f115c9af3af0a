package simulador;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Simulador (stand-in) del lector de cheques Olivetti que maneja
 * ve.com.megasoft.comm.serial.Olivetti ([checkread] tipo=1), en un extremo de un par de
 * pseudo-terminales de socat. Tramas STX comando ETX LRC (XOR de todo, STX y ETX incluidos);
 * cada respuesta se repite ante un NAK. Comandos: C (estado: S0 con cheque, S1 sin cheque),
 * A (lectura de la banda MICR: &lt;numero&gt;cuenta: seguido de S0; un caracter ilegible sale
 * como !) y Z (reinicio, S0). El cheque que "lee" viene de sus ajustes (cheque.properties).
 */
public class LectorChequeOlivetti implements Runnable {
	private static final Logger log = Logger.getLogger(LectorChequeOlivetti.class);

	private static final int STX = 0x02;
	private static final int ETX = 0x03;
	private static final int NAK = 0x15;

	private final String dispositivo;
	private final Properties ajustes;
	private InputStream entrada;
	private OutputStream salida;
	private volatile boolean activo;
	private Thread hilo;

	public LectorChequeOlivetti(String dispositivo, Properties ajustes) {
		this.dispositivo = dispositivo;
		this.ajustes = ajustes;
	}

	public void iniciar() throws IOException {
		entrada = new FileInputStream(dispositivo);
		salida = new FileOutputStream(dispositivo);
		activo = true;
		hilo = new Thread(this, "LectorChequeOlivetti");
		hilo.setDaemon(true);
		hilo.start();
		log.info("Lector de cheques Olivetti simulado en " + dispositivo);
	}

	public void detener() {
		activo = false;
		try {
			if (hilo != null) hilo.join(2000);
			entrada.close();
			salida.close();
		} catch (Exception e) {
			log.warn("detener", e);
		}
	}

	public void run() {
		while (activo) {
			try {
				String comando = leerTrama();
				if (comando != null) {
					log.info("comando: " + comando);
					enviarTrama(atender(comando));
				}
			} catch (IOException e) {
				log.error("error de E/S en " + dispositivo, e);
				activo = false;
			}
		}
	}

	private String atender(String comando) {
		boolean hayCheque = Boolean.parseBoolean(ajustes.getProperty("cheque", "true"));
		if (comando.startsWith("C")) {
			return hayCheque ? "S0" : "S1";
		} else if (comando.startsWith("A")) {
			if (!hayCheque) return "S1";
			String cuenta = ajustes.getProperty("cuenta", "");
			if (Boolean.parseBoolean(ajustes.getProperty("ilegible", "false"))) {
				cuenta = "!" + cuenta.substring(1);
			}
			return "<" + ajustes.getProperty("numero", "") + ">" + cuenta + ":S0";
		}
		return "S0";
	}

	/** Lee un byte; -1 si pasa el tiempo (ms) sin datos o se detuvo el simulador. */
	private int leer(long tiempo) throws IOException {
		long limite = System.currentTimeMillis() + tiempo;
		while (activo && entrada.available() == 0) {
			if (System.currentTimeMillis() > limite) return -1;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return -1;
			}
		}
		return activo ? entrada.read() : -1;
	}

	/** Espera una trama STX datos ETX LRC; null si el LRC no coincide (el lector la ignora). */
	private String leerTrama() throws IOException {
		int c = leer(Long.MAX_VALUE / 2);
		if (c != STX) return null;
		StringBuilder datos = new StringBuilder();
		while ((c = leer(2000)) != ETX) {
			if (c < 0) return null;
			datos.append((char) c);
		}
		return leer(2000) == lrc(datos.toString()) ? datos.toString() : null;
	}

	/** Envia STX datos ETX LRC; la repite (hasta 3 veces) mientras el programa responda NAK. */
	private void enviarTrama(String datos) throws IOException {
		byte[] trama = ((char) STX + datos + (char) ETX + (char) lrc(datos)).getBytes("ISO-8859-1");
		for (int intento = 0; intento < 3; intento++) {
			salida.write(trama);
			salida.flush();
			if (leer(3000) != NAK) return;
		}
	}

	private static int lrc(String datos) {
		int lrc = STX ^ ETX;
		for (int i = 0; i < datos.length(); i++) lrc ^= datos.charAt(i);
		return lrc;
	}

	/** args[0]: el extremo del par de pseudo-terminales; args[1]: el archivo de ajustes */
	public static void main(String[] args) throws IOException {
		BasicConfigurator.configure();
		Properties ajustes = new Properties();
		FileInputStream archivo = new FileInputStream(args[1]);
		try {
			ajustes.load(archivo);
		} finally {
			archivo.close();
		}
		LectorChequeOlivetti lector = new LectorChequeOlivetti(args[0], ajustes);
		lector.iniciar();
		try {
			lector.hilo.join();
		} catch (InterruptedException e) {
			lector.detener();
		}
	}
}
