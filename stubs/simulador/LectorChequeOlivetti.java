package simulador;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;

/**
 * Simulador (stand-in) del lector de cheques Olivetti que maneja
 * ve.com.megasoft.comm.serial.Olivetti ([checkread] tipo=1), en un extremo de un par de
 * pseudo-terminales de socat. Tramas STX comando ETX LRC (XOR de todo, STX y ETX incluidos);
 * cada respuesta se repite ante un NAK. Comandos: C (estado: S0 con cheque, S1 sin cheque),
 * A (lectura de la banda MICR: &lt;numero&gt;cuenta: seguido de S0; un caracter ilegible sale
 * como !) y Z (reinicio, S0). El cheque que "lee" viene de sus ajustes (cheque.properties).
 */
public class LectorChequeOlivetti extends DispositivoSerial {

	public LectorChequeOlivetti(String dispositivo, Properties ajustes) {
		super(dispositivo, ajustes);
	}

	protected String atender(String comando) {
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

	protected int lrc(String datos) {
		int lrc = STX ^ ETX;
		for (int i = 0; i < datos.length(); i++) lrc ^= datos.charAt(i);
		return lrc;
	}

	/** args[0]: el extremo del par de pseudo-terminales; args[1]: el archivo de ajustes */
	public static void main(String[] args) throws IOException {
		BasicConfigurator.configure();
		LectorChequeOlivetti lector = new LectorChequeOlivetti(args[0], cargarAjustes(args[1]));
		lector.iniciar();
		lector.esperar();
	}
}
