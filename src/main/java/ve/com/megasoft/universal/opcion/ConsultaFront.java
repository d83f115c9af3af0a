/*
 * Runs balance-type queries. definirOpcion reads the card behind the wait image, rejects it when
 * the configuration maps its card type to an empty name, and opens the CONSULTA sub-menu, which
 * builds and sends the query itself. ejecutar therefore only logs. The amount from the reader
 * replaces montoRecibido before the sub-menu receives it, and the sub-menu's amount and
 * transaction are copied back afterwards.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubMenu;

/**
 * Consultas (saldo, lealtad, cashback...): lee la tarjeta y el sub-menu de la seccion CONSULTA arma
 * la consulta como credito o debito segun la tarjeta.
 */
public class ConsultaFront extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(ConsultaFront.class);

	public ConsultaFront(final JFrame parent, final ConfiguracionVU conf, final String monto,
			final String cedula) throws VposUniversalException {
		super(parent, conf, monto, cedula);
		log.info("inicio");
		seccion = "CONSULTA";
		log.info("fin");
	}

	@Override
	protected void definirOpcion() throws VposUniversalException {
		log.info("inicio");
		imagenOpcion = ConfiguracionVU.iDesliceChip;
		clase = new LecturaBanda(vpos, 0, montoRecibido, "", parent);
		mostrarImagen();
		// A read error stops the option before the card type is checked or the sub-menu opens.
		if (opcionImagen.getExcepcionActivacion() != null) {
			throw new VposUniversalException(opcionImagen.getExcepcionActivacion().getMessage());
		}
		// The amount is taken back from the reader, so the sub-menu works with that value.
		montoRecibido = ((LecturaBanda) clase).getMontoRecibido();
		// Fija el contexto del sub-menu: 0 credito, 1 debito
		if ("".equals(configuracion.getTipoTarjeta(vpos.getTipoTarjeta()))) {
			throw new VposUniversalException("Tarjeta inv\u00e1lida o bin no definido");
		}
		dsmSubOpciones = new DialogoSubMenu(parent, true, configuracion, seccion, vpos, montoRecibido,
				otrosDatos, true);
		// The sub-menu reports its error through getExcMenu. It is turned into an exception here,
		// before its amount and transaction are read.
		if (dsmSubOpciones.getExcMenu() != null) {
			throw new VposUniversalException(dsmSubOpciones.getExcMenu().getMessage());
		}
		montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		// getT is null when no option was chosen, which leaves transaccion null.
		transaccion = dsmSubOpciones.getT();
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("la consulta la envia el sub-menu");
	}
}
