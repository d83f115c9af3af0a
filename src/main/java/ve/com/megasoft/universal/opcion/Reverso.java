/*
 * Menu option that reverses a transaction by hand. The constructor keeps the configuration path,
 * the terminal id and the sequence, and ejecutar passes them to a ReversoManual, stores it in
 * transaccion and sends it.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.ReversoManual;

/**
 * Reverso manual de una transaccion por su secuencia.
 */
public class Reverso extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(Reverso.class);

	private final transient String secuencia;

	public Reverso(final JFrame parent, final ConfiguracionVU conf, final String rutaConf,
			final String vtId, final String secuencia) throws VposUniversalException {
		super(parent, conf, "", "");
		log.info("inicio");
		seccion = "";
		this.ruta = rutaConf;
		// A null terminal id becomes "" so ReversoManual gets a string, while secuencia is passed
		// on exactly as given.
		this.vtId = vtId == null ? "" : vtId;
		this.secuencia = secuencia;
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		transaccion = new ReversoManual(parent, vpos, configuracion, vtId, secuencia);
		transaccion.enviar();
		log.info("fin");
	}
}
