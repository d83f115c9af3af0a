package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubMenu;
import ve.com.megasoft.universal.txn.CreditoManual;

/**
 * Operaciones con la tarjeta escrita a mano: el sub-menu de la seccion OPERACIONES-MANUALES indica
 * la operacion (tipo<i>, que es tambien su forma) y se envia como CreditoManual con su codigo.
 */
public class InterfazOperacionesManuales extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(InterfazOperacionesManuales.class);

	/**
	 * Forma (tipo<i> del sub-menu) y codigo de transaccion de cada operacion manual.
	 */
	private static final String[][] OPERACIONES = {
		{ "TecladoAbierto", "0141" },
		{ "PreautorizacionManual", "0135" },
		{ "CompletitudManual", "0182" },
		{ "Consumo", "0136" },
		{ "Ajuste", "0181" } };

	/** forma (tipo<i>) de la operacion elegida en el sub-menu */
	private transient String tipo = null;

	public InterfazOperacionesManuales(final JFrame parent, final ConfiguracionVU conf,
			final String monto, final String cedula) throws VposUniversalException {
		super(parent, conf, monto, cedula);
		log.info("inicio");
		seccion = "OPERACIONES-MANUALES";
		log.info("fin");
	}

	@Override
	protected void definirOpcion() throws VposUniversalException {
		log.info("inicio");
		// El sub-menu solo indica la opcion elegida (contexto 9); la transaccion la arma ejecutar()
		int idTxn = configuracion.getIdTxn();
		configuracion.setIdTxn(9);
		dsmSubOpciones = new DialogoSubMenu(parent, true, configuracion, seccion, vpos, montoRecibido,
				otrosDatos, true);
		configuracion.setIdTxn(idTxn);
		if (dsmSubOpciones.getExcMenu() != null) {
			throw new VposUniversalException(dsmSubOpciones.getExcMenu().getMessage());
		}
		if (dsmSubOpciones.isOpcionOpcion()) {
			tipo = configuracion.getTipoTxn(seccion, "tipo" + (dsmSubOpciones.getOpcionOpcionSeleccionada() - 1));
		}
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		if (tipo == null) {
			return;
		}
		String transcode = null;
		for (int i = 0; i < OPERACIONES.length; i++) {
			if (OPERACIONES[i][0].equalsIgnoreCase(tipo)) {
				transcode = OPERACIONES[i][1];
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("tipo:" + tipo + " transcode:" + transcode);
		}
		if (transcode == null) {
			throw new VposUniversalException("Opci\u00f3n Inv\u00e1lida.");
		}
		transaccion = new CreditoManual(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
				"ve.com.megasoft.universal.resources.bundles." + tipo, transcode);
		transaccion.enviar();
		log.info("fin");
	}
}
