/*
 * Voids a purchase identified by sequence and vtId. Both constructors pass an empty amount to the
 * base class and differ only in the cedula they pass. ejecutar builds and sends an
 * AnulacionCompra; getTransaccion exposes it to callers once procesar has run.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.txn.AnulacionCompra;

public class Anulacion extends AbstractOpcion {

	private static final Logger log =
		Logger.getLogger(Anulacion.class);
	
	/**
	 * Sequence of the purchase to void, passed unchanged to AnulacionCompra.
	 */
	private final transient String secuencia;
	
	public Anulacion(final JFrame parent, final ConfiguracionVU conf,
			final String secuencia, final String vtID) throws VposUniversalException {
		super(parent, conf, "", "");
		
		log.info("inicio");
		
		if(log.isDebugEnabled()){
			log.debug("secuencia:"+secuencia);
			log.debug("vtId:"+vtID);
		}
		
		this.secuencia = secuencia;
		this.vtId = vtID;
		
		log.info("fin");
	}


	public Anulacion(final JFrame parent, final ConfiguracionVU conf,
			final String secuencia, final String vtID, final String Cedula) throws VposUniversalException {
		super(parent, conf, "", Cedula);
		
		log.info("inicio");
		
		if(log.isDebugEnabled()){
			log.debug("secuencia:"+secuencia);
			log.debug("vtId:"+vtID);
		}
		this.secuencia = secuencia;
		this.vtId = vtID;
		
		log.info("fin");
	}
	
	@Override
	protected void ejecutar() throws VposUniversalException {
		
		log.info("inicio");
		
		// The amount is empty because the sequence and vtId identify the purchase being voided.
		this.transaccion = new AnulacionCompra(this.parent, this.vpos,
				this.configuracion, "", "ve.com.megasoft.universal.resources.bundles.AnulacionExtras", this.secuencia, this.vtId);
		
		// The send result is not kept; the outcome is read from transaccion, which the inherited
		// procesar also checks for printing.
		this.transaccion.enviar();
		
		log.info("fin");
	}
	
	/**
	 * @return Returns the transaccion.
	 */
	public AbstractTransaccion getTransaccion() {
		// Null until ejecutar runs.
		return transaccion;
	}
}
