package ve.com.megasoft.llavesemv;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;

/**
 * Guarda en memoria las llaves publicas EMV que descarga CargaLlavesPublicasEMV y las
 * carga en el pinpad configurado.
 */
public class ManejadorDeLlavesEMV {

	private static final Logger log = Logger.getLogger(ManejadorDeLlavesEMV.class);

	private static List llaves = new ArrayList();

	public static synchronized void limpiarLlaves() {
		llaves.clear();
	}

	public static synchronized void agregarLlave(LlavePublicaEMV llave) {
		llaves.add(llave);
	}

	/**
	 * Envia al pinpad ([pinpad] tipo de vposconf.ini) las llaves en memoria.
	 *
	 * @throws VPosException con el codigo de error del pinpad, o NK si el tipo no existe
	 */
	public static synchronized void cargarLlavesAlPINPad() throws VPosException {
		log.info("inicio - llaves: " + llaves.size());
		ConfiguracionVP conf = ConfiguracionVP.getInstance();
		try {
			Pinpad pinpad;
			switch (conf.getTipo()) {
				case 1:
					pinpad = new Verifone(conf, "");
					break;
				case 4:
					pinpad = new Ingenico(conf, "");
					break;
				default:
					throw new VPosException("NK");
			}
			pinpad.cargarLlavesPublicasEMV(new ArrayList(llaves));
		} catch (SerialConnectionException e) {
			log.error("error", e);
			throw new VPosException(e);
		}
		log.info("fin");
	}
}
