/*
 * Writes the values given to the constructor into the VPos system configuration when ejecutar
 * runs: store, optional terminal id, id and sequence number. It then reports success as response
 * code "00" with that code's configured text.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Configuracion de la caja: guarda en vposconf.ini la tienda, el vtid (si se indica), el id y la
 * secuencia.
 */
public class AutoConfig extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(AutoConfig.class);

	private final transient String tienda;
	private final transient String id;
	private final transient int seqnum;

	public AutoConfig(final JFrame parent, final ConfiguracionVU conf, final String tienda,
			final String vtid, final String id, final int seqnum) throws VposUniversalException {
		super(parent, conf, "", "");
		log.info("inicio");
		seccion = "";
		this.tienda = tienda;
		// A null vtid becomes empty, so ejecutar needs only the length check, and an empty value
		// skips setVtId.
		this.vtId = vtid == null ? "" : vtid;
		this.id = id;
		this.seqnum = seqnum;
		flagImpresion = false;
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		ConfiguracionVP sistConfiguracion = vpos.getSistConfiguracion();
		try {
			sistConfiguracion.setTienda(tienda);
			if (vtId.length() > 0) {
				sistConfiguracion.setVtId(vtId);
			}
			sistConfiguracion.setId(id);
			sistConfiguracion.setSeqnum(seqnum);
		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VposUniversalException(e.getMessage());
		}
		vpos.setCodRespuesta("00");
		vpos.setMensajeRespuesta(sistConfiguracion.getCodRetorno("00"));
		log.info("fin");
	}
}
