package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoMenuPrincipal;

/**
 * Menu principal: las opciones de la seccion transaccionespermitidas. El dialogo es modal, de modo
 * que el constructor retorna cuando se cierra (o se oculta, con la bandeja del sistema activa).
 */
public class Todas extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(Todas.class);

	private static final String SECCION_MENU = "transaccionespermitidas";

	public Todas(final JFrame parent, final ConfiguracionVU conf, final String rutaConf,
			final boolean megaVpos) throws VposUniversalException {
		super(parent, conf, "", "");
		log.info("inicio");
		seccion = "";
		this.ruta = rutaConf;
		DialogoMenuPrincipal menu = new DialogoMenuPrincipal(parent, true, conf, SECCION_MENU, vpos,
				rutaConf, megaVpos);
		if (menu.getExcMenu() != null) {
			throw new VposUniversalException(menu.getExcMenu().getMessage());
		}
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("las opciones las ejecuta el menu");
	}
}
