package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.Configuracion;

/**
 * Opciones diversas (reimpresion del ultimo cierre, impresora, configuracion, login de lealtad,
 * carga de llaves EMV, logon del pinpad) de la forma Miscelaneos. El cierre reimpreso se imprime
 * como archivo de cierre.
 */
public class Miscelaneos extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(Miscelaneos.class);

	public Miscelaneos(final JFrame parent, final ConfiguracionVU conf) throws VposUniversalException {
		super(parent, conf, "", "");
		log.info("inicio");
		seccion = "";
		flagCierre = true;
		vpos.setFormDialogoBase(parent);
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		transaccion = new Configuracion(parent, vpos, configuracion,
				"ve.com.megasoft.universal.resources.bundles.Miscelaneos");
		transaccion.enviar();
		log.info("fin");
	}
}
