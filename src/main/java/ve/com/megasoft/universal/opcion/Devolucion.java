/*
 * Refunds a purchase. ejecutar reads the card behind the wait image and takes the amount back from
 * the reader. It maps the configured card-type name to a Debito or a Credito built on the refund
 * resource bundle, then sends it. Any other name, including the empty one for an undefined bin,
 * ends in an exception before anything is sent.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.Credito;
import ve.com.megasoft.universal.txn.Debito;

/**
 * Devolucion (codigo 171): lee la tarjeta y, segun sea de credito o de debito, la forma pide la
 * secuencia de la compra original.
 */
public class Devolucion extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(Devolucion.class);

	public Devolucion(final JFrame parent, final ConfiguracionVU conf, final String monto,
			final String cedula) throws VposUniversalException {
		super(parent, conf, monto, cedula);
		log.info("inicio");
		seccion = "";
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		imagenOpcion = ConfiguracionVU.iDesliceChip;
		clase = new LecturaBanda(vpos, 0, montoRecibido, "", parent);
		mostrarImagen();
		// A read error stops the refund before the card type is looked up.
		if (opcionImagen.getExcepcionActivacion() != null) {
			throw new VposUniversalException(opcionImagen.getExcepcionActivacion().getMessage());
		}
		montoRecibido = ((LecturaBanda) clase).getMontoRecibido();
		// Only the exact names "Debito" and "Credito" are accepted, case included. Anything else
		// falls to the exception below.
		String tipo = configuracion.getTipoTarjeta(vpos.getTipoTarjeta());
		if ("Debito".equals(tipo)) {
			transaccion = new Debito(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
					"ve.com.megasoft.universal.resources.bundles.DevolucionDebito", "", vtId);
		} else if ("Credito".equals(tipo)) {
			transaccion = new Credito(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
					"ve.com.megasoft.universal.resources.bundles.DevolucionCredito", vtId);
		} else {
			throw new VposUniversalException("Tarjeta inv\u00e1lida o bin no definido");
		}
		// Both branches share this send, and only the two valid card types reach it.
		transaccion.enviar();
		log.info("fin");
	}
}
