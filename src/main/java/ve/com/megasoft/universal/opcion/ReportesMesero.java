/*
 * Does all of the waiter reports work in the constructor. It adopts the given VPos, sets
 * transaction id 4 in the configuration, shows the "REPORTES-MESERO" submenu dialog and keeps the
 * transaction that dialog returns. ejecutar only logs, so callers must rely on construction alone.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubMenu;

public class ReportesMesero extends AbstractOpcion {
	private static final Logger log = Logger.getLogger(ReportesMesero.class);

	public ReportesMesero(JFrame parent, ConfiguracionVU configuracion,
			String ruta, VPos vpos) throws VposUniversalException {
		super(parent, configuracion, "", "");
		log.info("inicio");
		if (log.isDebugEnabled())
			log.debug("vpos:" + vpos);
		this.vpos = vpos;
		configuracion.setIdTxn(4);
		dsmSubOpciones= new DialogoSubMenu(parent,
				true, configuracion, "REPORTES-MESERO", this.vpos, "", null,
				false);
		// A menu error from the dialog is rethrown with its message, so construction fails before
		// any transaction is taken from the dialog.
		if (dsmSubOpciones.getExcMenu() != null) {
			log.fatal("error",dsmSubOpciones.getExcMenu());
			throw new VposUniversalException(dsmSubOpciones.getExcMenu().getMessage());
		}
		this.transaccion = dsmSubOpciones.getT();
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("no hace nada");
	}
}
