/*
 * Handles hotel preauthorization, completion and preauthorization void. When built with the ELEGIR
 * type, definirOpcion opens the sub-menu in the choice-only context 9 and maps the chosen entry's
 * name, by prefix, to one of the three kinds. ejecutar then picks the transaction class from that
 * kind and from whether a card number was supplied, and sends it. The short constructor always
 * asks for a choice and passes no card data.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubMenu;
import ve.com.megasoft.universal.txn.AnulacionPreautorizacionEspecial;
import ve.com.megasoft.universal.txn.CreditoManual;
import ve.com.megasoft.universal.txn.CreditoSwipe;
import ve.com.megasoft.universal.txn.PreautorizacionSwipe;

/**
 * Preautorizacion (135), completitud (182) y anulacion de preautorizacion (162) de hoteleria. El
 * tipo "PREAUTORIZACION-COMPLETITUD" deja elegir en el sub-menu de la seccion del mismo nombre. Con
 * el numero de tarjeta dado la tarjeta va escrita (CreditoManual); sin el, se lee.
 */
public class PreautorizacionCompletitud extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(PreautorizacionCompletitud.class);

	private static final String PREAUTORIZACION = "PREAUTORIZACION";
	private static final String COMPLETITUD = "COMPLETITUD";
	/**
	 * Serves both as a type value and as the sub-menu section name. seccion is set only when tipo
	 * equals it.
	 */
	private static final String ELEGIR = "PREAUTORIZACION-COMPLETITUD";
	private static final String ANULACION = "ANULACION";
	private static final String RECURSOS = "ve.com.megasoft.universal.resources.bundles.";

	/**
	 * Not final, because definirOpcion may replace the constructor's value with PREAUTORIZACION,
	 * COMPLETITUD or ANULACION.
	 */
	private transient String tipo;
	private final transient String fechaExpiracion;
	private final transient String autorizador;

	public PreautorizacionCompletitud(final JFrame parent, final ConfiguracionVU conf,
			final String monto, final String cedula) throws VposUniversalException {
		this(parent, conf, monto, cedula, "", "", "", ELEGIR);
	}

	public PreautorizacionCompletitud(final JFrame parent, final ConfiguracionVU conf,
			final String monto, final String cedula, final String numeroTarjeta,
			final String fechaExpiracion, final String autorizador, final String tipo)
			throws VposUniversalException {
		super(parent, conf, monto, cedula);
		log.info("inicio");
		this.tipo = tipo;
		// Null card data becomes empty, so ejecutar can test length alone. An empty number selects
		// the card-read path.
		this.numeroTarjeta = numeroTarjeta == null ? "" : numeroTarjeta;
		this.fechaExpiracion = fechaExpiracion == null ? "" : fechaExpiracion;
		this.autorizador = autorizador == null ? "" : autorizador;
		seccion = ELEGIR.equals(tipo) ? ELEGIR : "";
		log.info("fin");
	}

	@Override
	protected void definirOpcion() throws VposUniversalException {
		log.info("inicio");
		// El sub-menu solo indica la opcion elegida (contexto 9); la transaccion la arma ejecutar()
		int idTxn = configuracion.getIdTxn();
		// The caller's idTxn is saved and set back right after the modal sub-menu returns, so
		// context 9 lasts only while the dialog is open. In that context DialogoSubMenu records
		// the choice without building a transaction.
		configuracion.setIdTxn(9);
		dsmSubOpciones = new DialogoSubMenu(parent, true, configuracion, seccion, vpos, montoRecibido,
				otrosDatos, true);
		configuracion.setIdTxn(idTxn);
		if (dsmSubOpciones.getExcMenu() != null) {
			throw new VposUniversalException(dsmSubOpciones.getExcMenu().getMessage());
		}
		// With no choice, tipo keeps its constructor value. For ELEGIR that matches no branch in
		// ejecutar, so nothing is sent.
		if (dsmSubOpciones.isOpcionOpcion()) {
			// The selected option counts from 1, so 1 is subtracted to rebuild the tipo key. For
			// example, the entry at index 1 gives 2 and the key tipo1.
			String opcion = configuracion.getTipoTxn(seccion,
					"tipo" + (dsmSubOpciones.getOpcionOpcionSeleccionada() - 1)).toUpperCase();
			// The prefixes are tested on the upper-cased name, ANULACION first. A name starting
			// with neither prefix, such as "PreAutorizacionSwipe", becomes PREAUTORIZACION.
			if (opcion.startsWith(ANULACION)) {
				tipo = ANULACION;
			} else if (opcion.startsWith(COMPLETITUD)) {
				tipo = COMPLETITUD;
			} else {
				tipo = PREAUTORIZACION;
			}
		}
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("tipo:" + tipo);
		}
		if (ANULACION.equals(tipo)) {
			// The void uses neither the card number nor the cedula in otrosDatos.
			transaccion = new AnulacionPreautorizacionEspecial(parent, vpos, configuracion, montoRecibido,
					RECURSOS + "AnulacionPreautorizacion", "", vtId);
		} else if (PREAUTORIZACION.equals(tipo)) {
			// Only the card number decides between manual entry and card read. fechaExpiracion is
			// not checked, so an empty date is passed along as it is.
			if (numeroTarjeta.length() > 0) {
				transaccion = new CreditoManual(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
						RECURSOS + "PreautorizacionManual", "0135", fechaExpiracion, numeroTarjeta, "");
			} else {
				transaccion = new PreautorizacionSwipe(parent, vpos, configuracion, montoRecibido,
						otrosDatos[0], RECURSOS + "PreAutorizacionSwipe");
			}
		} else if (COMPLETITUD.equals(tipo)) {
			// Completion passes autorizador on both paths. Manual preauthorization passes an empty
			// one instead.
			if (numeroTarjeta.length() > 0) {
				transaccion = new CreditoManual(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
						RECURSOS + "CompletitudManual", "0182", fechaExpiracion, numeroTarjeta, autorizador);
			} else {
				transaccion = new CreditoSwipe(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
						RECURSOS + "CompletitudSwipe", autorizador);
			}
		} else {
			// Sin opcion elegida en el sub-menu no hay transaccion
			return;
		}
		// Reached only when one of the three branches has built a transaction.
		transaccion.enviar();
		log.info("fin");
	}
}
