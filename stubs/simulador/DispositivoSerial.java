package simulador;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Base de los dispositivos serie simulados (stand-ins del pinpad y del lector de cheques): abre un
 * extremo de un par de pseudo-terminales de socat, responde cada trama STX datos ETX LRC que llega
 * con la respuesta de la subclase y la repite (hasta 3 veces) mientras el programa responda NAK.
 */
abstract class DispositivoSerial implements Runnable {
	private static final Logger log = Logger.getLogger(DispositivoSerial.class);

	protected static final int STX = 0x02;
	protected static final int ETX = 0x03;
	protected static final int NAK = 0x15;

	private final String dispositivo;
	protected final Properties ajustes;
	private InputStream entrada;
	protected OutputStream salida;
	private volatile boolean activo;
	private Thread hilo;

	DispositivoSerial(String dispositivo, Properties ajustes) {
		this.dispositivo = dispositivo;
		this.ajustes = ajustes;
	}

	public void iniciar() throws IOException {
		entrada = new FileInputStream(dispositivo);
		salida = new FileOutputStream(dispositivo);
		activo = true;
		hilo = new Thread(this, getClass().getSimpleName());
		hilo.setDaemon(true);
		hilo.start();
		log.info(getClass().getSimpleName() + " simulado en " + dispositivo);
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

	/** La respuesta del dispositivo a un comando. */
	protected abstract String atender(String comando);

	/** El LRC de los datos de una trama. */
	protected abstract int lrc(String datos);

	/** Confirma (o no) una trama recibida, segun su LRC; el lector de cheques no confirma. */
	protected void confirmar(boolean valida) throws IOException {
	}

	/** El byte que siguio a una trama enviada, cuando no fue NAK. */
	protected void despuesDeEnviar(int c) {
	}

	/** Lee un byte; -1 si pasa el tiempo (ms) sin datos o se detuvo el simulador. */
	protected int leer(long tiempo) throws IOException {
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

	/** Espera una trama STX datos ETX LRC; null si se corta o si el LRC no coincide. */
	private String leerTrama() throws IOException {
		int c = leer(Long.MAX_VALUE / 2);
		if (c != STX) return null;
		StringBuilder datos = new StringBuilder();
		while ((c = leer(2000)) != ETX) {
			if (c < 0) return null;
			datos.append((char) c);
		}
		boolean valida = leer(2000) == lrc(datos.toString());
		confirmar(valida);
		return valida ? datos.toString() : null;
	}

	private void enviarTrama(String datos) throws IOException {
		byte[] trama = ((char) STX + datos + (char) ETX + (char) lrc(datos)).getBytes("ISO-8859-1");
		for (int intento = 0; intento < 3; intento++) {
			salida.write(trama);
			salida.flush();
			int c = leer(3000);
			if (c != NAK) {
				despuesDeEnviar(c);
				return;
			}
		}
	}

	/** Atiende hasta que termine el hilo (los main de los simuladores). */
	protected void esperar() {
		try {
			hilo.join();
		} catch (InterruptedException e) {
			detener();
		}
	}

	/** Los ajustes del simulador, de su archivo .properties. */
	protected static Properties cargarAjustes(String archivo) throws IOException {
		Properties ajustes = new Properties();
		FileInputStream entrada = new FileInputStream(archivo);
		try {
			ajustes.load(entrada);
		} finally {
			entrada.close();
		}
		return ajustes;
	}
}
