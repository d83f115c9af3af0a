/*
 * Runs a points credit: the constructor packs track1, track2 and vtid into an extra-data array,
 * with spaces in track1 turned into underscores. ejecutar builds an AcreditacionPuntos transaction
 * from the amount, the cedula held in otrosDatos[0] and that array, then sends it. procesar runs
 * the inherited flow, which calls ejecutar, and returns the send result instead of the inherited
 * true.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.AcreditacionPuntos;
import ve.com.megasoft.util.Util;

public class Acreditacion extends AbstractOpcion {

	private static final Logger log =
		Logger.getLogger(Acreditacion.class);
	
	/**
	 * Starts true, so procesar reports success when the inherited flow never calls ejecutar, for
	 * example when the bank section is inactive.
	 */
	private transient boolean result = true;
	protected transient String[] datosAdicionales;

	public Acreditacion(final JFrame parent, final ConfiguracionVU conf,
			final String vtid, final String monto,
			final String cedula, final String track1, final String track2)
			throws VposUniversalException{

		super(parent, conf, monto, cedula);
		log.info("inicio");
		if(log.isDebugEnabled()){
			log.debug("vtid:"+vtid);
		}
		this.datosAdicionales = new String[3];
		this.datosAdicionales[0] = track1;
		this.datosAdicionales[1] = track2;
		this.datosAdicionales[2] = vtid;
		// Example: track1 "JUAN PEREZ" is sent as "JUAN_PEREZ".
		this.datosAdicionales[0] = Util.replace(this.datosAdicionales[0],
                                                " ",
                                                "_");
		
		if(log.isDebugEnabled()){
			log.debug("datosAdicionales[0]:"+this.datosAdicionales[0]);
		}
		log.info("fin");
	}
	
	@Override
	protected void ejecutar() throws VposUniversalException {
		
		log.info("inicio");
		this.transaccion = new AcreditacionPuntos(this.parent, this.vpos, 
				this.configuracion, this.montoRecibido, this.otrosDatos[0],
				"ve.com.megasoft.universal.resources.bundles.AcreditacionBsDebito",
				this.datosAdicionales);
		
		this.result = this.transaccion.enviar();
		
		if(log.isDebugEnabled()){
			log.debug("result:"+this.result);
		}
		log.info("fin");
		
	}
	
	@Override
	public boolean procesar() throws VposUniversalException{
		
		log.info("inicio");
		
		// The inherited result is ignored; any exception it throws still reaches the caller.
		super.procesar();
		
		if(log.isDebugEnabled()){
			
			log.debug("result:"+this.result);
		}
		log.info("fin");
		return this.result;
	}
	
	
}
