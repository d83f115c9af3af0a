package simulador;

import java.io.IOException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Simulador (stand-in) del pinpad Ingenico: el dispositivo serial que maneja
 * ve.com.megasoft.comm.serial.Ingenico. Atiende sus comandos (descritos en esa clase y en
 * ingenico.ini) en un extremo de un par de pseudo-terminales de socat. La tarjeta que "lee" (banda
 * o chip), el PIN que "digita" el cliente, las llaves maestras y los datos del equipo vienen de sus
 * ajustes (pinpad.properties): el tester decide. Sin tarjeta, o con cancelar=true, responde el
 * estado de error correspondiente.
 */
public class PinpadIngenico extends DispositivoSerial {
	private static final Logger log = Logger.getLogger(PinpadIngenico.class);

	private static final int EOT = 0x04;
	private static final int ACK = 0x06;
	private static final String FS = String.valueOf((char) 0x1C);

	private int pendiente = -1;
	private String llaveMaestra;

	public PinpadIngenico(String dispositivo, Properties ajustes) {
		super(dispositivo, ajustes);
	}

	/** Lee un byte; primero el que quedo pendiente tras enviar una trama. */
	protected int leer(long tiempo) throws IOException {
		if (pendiente >= 0) {
			int c = pendiente;
			pendiente = -1;
			return c;
		}
		return super.leer(tiempo);
	}

	/** Confirma con ACK, o con NAK y EOT si el LRC no coincide. */
	protected void confirmar(boolean valida) throws IOException {
		salida.write(valida ? new byte[] { ACK } : new byte[] { NAK, EOT });
	}

	/** Guarda el byte que siguio a la respuesta cuando no es el ACK del programa. */
	protected void despuesDeEnviar(int c) {
		if (c != ACK) pendiente = c;
	}

	protected int lrc(String datos) {
		int lrc = ETX;
		for (int i = 0; i < datos.length(); i++) lrc ^= datos.charAt(i);
		return lrc;
	}

	protected String atender(String comando) {
		String codigo = comando.length() < 2 ? "" : comando.substring(0, 2);
		String[] campos = comando.length() < 2 ? new String[0] : comando.substring(2).split(FS, -1);
		String tarjeta = ajustes.getProperty("tarjeta", "ninguna");
		String track2 = ajustes.getProperty("track2", "");
		try {
			if (codigo.equals("D0") || codigo.equals("R0") || codigo.equals("K0") || codigo.equals("K1")) {
				return codigo + "00";
			} else if (codigo.equals("I0")) {
				return codigo + "00" + FS + ajustes.getProperty("serial", "00000000001") + FS
						+ ajustes.getProperty("versionSO", "1.0") + FS + ajustes.getProperty("versionAplicacion", "1.0")
						+ FS + ajustes.getProperty("versionKernel", "1.0") + FS + ajustes.getProperty("modelo", "01");
			} else if (codigo.equals("L0")) {
				if (Boolean.parseBoolean(ajustes.getProperty("cancelar", "false"))) return codigo + "10";
				if (tarjeta.equals("chip") && campos[0].equals("1")) return codigo + "02";
				if (tarjeta.equals("ninguna")) return codigo + "11";
				return codigo + "00" + FS + ajustes.getProperty("track1", "") + FS + track2;
			} else if (codigo.equals("C1")) {
				String estado = ajustes.getProperty("chip.estado", "00");
				if (!estado.equals("00")) return codigo + estado;
				String pinEnLinea = Boolean.parseBoolean(ajustes.getProperty("chip.pinEnLinea", "false")) ? "1" : "0";
				String criptograma = campos[0].equals("-1") ? "" : "9F270180";
				return codigo + "00" + FS + etiquetas(track2) + "9F0206" + campos[1] + criptograma + FS + pinEnLinea;
			} else if (codigo.equals("C2")) {
				String pan = track2.substring(0, track2.indexOf('='));
				return codigo + "00" + FS + bloquePin(pan, campos[0], campos[3]) + FS + etiquetas(track2) + "9F270180";
			} else if (codigo.equals("C3")) {
				// estado 0: aprobada en linea, la tarjeta genera TC (40); si no, AAC (00)
				return codigo + "00" + FS + etiquetas(track2) + (campos[1].equals("0") ? "9F270140" : "9F270100");
			} else if (codigo.equals("M0")) {
				llaveMaestra = ajustes.getProperty("llaveMaestra." + campos[0]);
				return codigo + (llaveMaestra == null ? "14" : "00");
			} else if (codigo.equals("P0")) {
				return codigo + "00" + FS + bloquePin(campos[0], campos[1], campos[4]);
			}
			return codigo + "13";
		} catch (PinCancelado e) {
			return codigo + "10";
		} catch (Exception e) {
			log.error("comando con formato errado: " + comando, e);
			return codigo + "13";
		}
	}

	/** Etiquetas del chip: 5A y 57 (de track2) y las de chip.etiquetas. */
	private String etiquetas(String track2) {
		String pan = track2.substring(0, track2.indexOf('='));
		String t2 = track2.replace('=', 'D');
		if (t2.length() % 2 != 0) t2 += "F";
		if (pan.length() % 2 != 0) pan += "F";
		return "5A" + largo(pan) + pan + "57" + largo(t2) + t2 + ajustes.getProperty("chip.etiquetas", "");
	}

	private static String largo(String hex) {
		String l = Integer.toHexString(hex.length() / 2).toUpperCase();
		return l.length() < 2 ? "0" + l : l;
	}

	/**
	 * PIN block ISO 9564 formato 0 con el PIN de los ajustes que responde al mensaje del pinpad
	 * (pin.<mensaje>, si no pin), cifrado con la llave de trabajo, que llega cifrada con la llave
	 * maestra elegida (DES con 16 digitos hex, 3DES con 32).
	 */
	private String bloquePin(String pan, String llaveTrabajo, String mensaje) throws Exception {
		String pin = ajustes.getProperty("pin." + mensaje, ajustes.getProperty("pin", ""));
		if (pin.length() == 0) throw new PinCancelado();
		StringBuilder campoPin = new StringBuilder("0" + Integer.toHexString(pin.length()) + pin);
		while (campoPin.length() < 16) campoPin.append('F');
		String digitos = "000000000000" + pan.substring(0, pan.length() - 1);
		byte[] bloque = hex(campoPin.toString());
		byte[] cuenta = hex("0000" + digitos.substring(digitos.length() - 12));
		for (int i = 0; i < 8; i++) bloque[i] ^= cuenta[i];
		byte[] llave = des(Cipher.DECRYPT_MODE, hex(llaveMaestra), hex(llaveTrabajo));
		byte[] cifrado = des(Cipher.ENCRYPT_MODE, llave, bloque);
		StringBuilder resultado = new StringBuilder();
		for (int i = 0; i < cifrado.length; i++) resultado.append(String.format("%02X", cifrado[i] & 0xFF));
		return resultado.toString();
	}

	private static byte[] des(int modo, byte[] llave, byte[] datos) throws Exception {
		Cipher cifrador;
		if (llave.length == 8) {
			cifrador = Cipher.getInstance("DES/ECB/NoPadding");
			cifrador.init(modo, new SecretKeySpec(llave, "DES"));
		} else {
			byte[] llave3 = new byte[24];
			System.arraycopy(llave, 0, llave3, 0, 16);
			System.arraycopy(llave, 0, llave3, 16, 8);
			cifrador = Cipher.getInstance("DESede/ECB/NoPadding");
			cifrador.init(modo, new SecretKeySpec(llave3, "DESede"));
		}
		return cifrador.doFinal(datos);
	}

	private static byte[] hex(String texto) {
		byte[] bytes = new byte[texto.length() / 2];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(texto.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	/** El cliente no digita el PIN (pin vacio en los ajustes). */
	private static class PinCancelado extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/** args[0]: el extremo del par de pseudo-terminales; args[1]: el archivo de ajustes */
	public static void main(String[] args) throws IOException {
		BasicConfigurator.configure();
		PinpadIngenico pinpad = new PinpadIngenico(args[0], cargarAjustes(args[1]));
		pinpad.iniciar();
		pinpad.esperar();
	}
}
