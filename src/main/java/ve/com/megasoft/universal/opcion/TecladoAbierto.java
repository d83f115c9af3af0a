/*
 * Purchase option for a card typed in by hand. The four-argument constructor delegates with an
 * empty expiry and card number. ejecutar builds a CreditoManual with the TecladoAbierto bundle,
 * code "0141", the stored expiry and card number and an empty last argument, then sends it.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.CreditoManual;

/**
 * Compra con la tarjeta escrita a mano (teclado abierto, codigo 141). La tarjeta y su vencimiento
 * pueden venir dados.
 */
public class TecladoAbierto extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(TecladoAbierto.class);

	private final transient String fechaExpiracion;

	public TecladoAbierto(final JFrame parent, final ConfiguracionVU conf, final String monto,
			final String cedula) throws VposUniversalException {
		this(parent, conf, monto, cedula, "", "");
	}

	public TecladoAbierto(final JFrame parent, final ConfiguracionVU conf, final String monto,
			final String cedula, final String fechaExpiracion, final String numeroTarjeta)
			throws VposUniversalException {
		super(parent, conf, monto, cedula);
		log.info("inicio");
		seccion = "";
		// Null becomes "", so an absent value looks the same as one left out by the short
		// constructor.
		this.fechaExpiracion = fechaExpiracion == null ? "" : fechaExpiracion;
		// numeroTarjeta is an inherited field, unlike fechaExpiracion, which belongs only to this
		// class.
		this.numeroTarjeta = numeroTarjeta == null ? "" : numeroTarjeta;
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		transaccion = new CreditoManual(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
				"ve.com.megasoft.universal.resources.bundles.TecladoAbierto", "0141", fechaExpiracion,
				numeroTarjeta, "");
		transaccion.enviar();
		log.info("fin");
	}
}
