/*
 * Debit purchase of a service that adds a service amount to the parent debit request. validar
 * takes the amount from the first additional parameter, strips its separators and checks that it
 * is numeric. preEnvio lets the parent build the request, then sets bit 54 and sends that amount
 * in b054.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

public class CompraServicioDebito extends Debito {
	
	private static final Logger log = 
		Logger.getLogger(CompraServicioDebito.class);
	
	/**
	 * Service amount as digits without separators, set by validar and sent in b054.
	 */
	protected String montoServicio;

	public CompraServicioDebito(String vtId, int numseq,
			String amount, String cedula,
			String tipoCuenta, String cvv2, Banda banda,
			ConfiguracionVP sistConfiguracion,
			Pinpad tarjeta, String[] parametrosAdicionales) 
	throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);

		log.info("inicio-RecargaDebito");
		if (log.isDebugEnabled()) {
			log.debug("parametrosAdicionales:" + parametrosAdicionales);
		}

		// Transcode 173 and processing-code prefix 44.
		this.transCode = 173;
		tipoTxn = "44";
		descTxn = "Compra Servicio";
		cedula = "0";		

		this.parametrosAdicionales = parametrosAdicionales;

		log.info("fin-RecargaDebito");
	}
	
	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");

		super.preEnvio();

		// Field 54 is added to the request the parent already built, and the request is serialized
		// again.
		iso.addField("PrimaryBitmap", 
				XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 54));
		iso.addField("b054", montoServicio);

		mensajeIso.setIsoCmd(iso);

		reqMessage = mensajeIso.getRequest();
		log.info("preEnvio: fin");
	}
	
	
	protected boolean validar() throws VPosException {
		log.info("inicio-validar");

		if(!super.validar()) {
			log.info("fin-validar:false");
			return false;
		}

		if (log.isDebugEnabled()) {
			log.debug("parametrosAdicionales:" + parametrosAdicionales);
		}

		// No parameters, or a null first element, mean a service amount of 0; e.g. "1.234,50"
		// becomes 123450 once both separators are removed.
		if (parametrosAdicionales == null) {
			montoServicio = "0";
		} else {			
			montoServicio = parametrosAdicionales[0] == null ? "0" : parametrosAdicionales[0];
			montoServicio = Util.replace(montoServicio, ",", "");			
			montoServicio = Util.replace(montoServicio, ".", "");
		}

		if (log.isDebugEnabled()) {
			log.debug("montoCashback:" + montoServicio);
		}
		
		try {
			// Only checks that the stripped value parses as a number; non-numeric input makes
			// validation fail.
			Double.parseDouble(montoServicio);
		} catch(NumberFormatException e) {
			log.fatal("error", e);
			log.info("fin-validar:false");
			return false;
		}
		// The service amount also goes into the PIN amount and the control record (tag 5).
		montoServicios = montoServicio;

		log.info("fin-validar:true");
		return true;
	}
}
