package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Consumo (136) y su ajuste (181) en hoteles y restaurantes: las operaciones manuales de la seccion
 * CONSUMO-AJUSTE.
 */
public class ConsumoAjuste extends InterfazOperacionesManuales {

	private static final Logger log = Logger.getLogger(ConsumoAjuste.class);

	public ConsumoAjuste(final JFrame parent, final ConfiguracionVU conf, final String monto,
			final String cedula) throws VposUniversalException {
		super(parent, conf, monto, cedula);
		log.info("inicio");
		seccion = "CONSUMO-AJUSTE";
		log.info("fin");
	}
}
