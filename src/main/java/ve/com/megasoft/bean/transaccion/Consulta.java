/*
 * Builds and sends a card inquiry request (transaction code 125, processing prefix "32") from the
 * card data, the cedula and the CVV2, then interprets the reply. preEnvio validates the input,
 * builds the receipt message and fills the ISO fields, storing the serialized request in
 * reqMessage. postEnvio reads state that preEnvio sets, such as mensajeReg, so it relies on
 * preEnvio having run first. With no reply or a reply that fails evaluation, postEnvio may request
 * a reversal and end with an error code. Otherwise it copies the authorization data and prints
 * either a voucher or an error voucher.
 */
package ve.com.megasoft.bean.transaccion;

import java.net.SocketException;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

import xmlIso.XMLMessage;

/**
 * Clase que ejecuta una consulta del sistema.
 * 
 * @see xmlIso.XMLMessage
 * @see Banda
 */
public class Consulta extends Pseudo
{
	/** LOG para efectos de debug utilizando log4j **/
	private static final Logger LOG = Logger.getLogger(Consulta.class);
	/**
	 * Sentinel for "no value"; the financing subclass compares numeroCuotas against it and skips
	 * the installments field when they are equal.
	 */
	protected static final String NULO = "-1";

	/** tipoCuenta/typeAccount */
	protected String tipoCuenta;

	/** numeroCuotas */
	protected transient String numeroCuotas = "";

	/** CVV2 */
	protected String cvv2;

	/** pinBlock */
	protected String pinBlock = "0";

	/** descripcion del tipo */
	protected String descTipo = "";

	/** pinpad */
	protected Pinpad tarjeta;
	
	protected int pinPadIdx;
	
	protected String wk;
	
	
    /** inicializacion de la Clase <b>Consulta</b>
     * @param vtId               identificador de terminal virtual.
     * @param cedula             numero de cedula del usuario.
     * @param cvv2               Numero de CVV2.
     * @param tipoCuenta         tipo de la Cuenta.
     * @param banda              informacion de la banda.
     * @param sistConfiguracion  configuracion del sistema.
     * @throws VPosException     excepcion generica del sistema.
	 */
	public Consulta(String vtId, 
					String cedula, 
					String cvv2, 
					String tipoCuenta,
                    Banda banda,
                    ConfiguracionVP sistConfiguracion) throws VPosException
    {
		// The parent is set up first, so the fields assigned below override any defaults it sets.
		super(vtId, sistConfiguracion);

		LOG.info("inicio");

		this.transCode = 125;
		// tipoTxn supplies the first two digits of field Ib003; for example, tipoTxn "32" with
		// tipoCuenta "10" gives "3210000".
		this.tipoTxn = "32";
		this.tipoCuenta = tipoCuenta;
		this.banda = banda;
		this.cedula = cedula;
		this.cvv2 = cvv2;

		LOG.info("fin");
	}


    /** Todo el proceso necesario antes que se dispare el 
     * proceso real de realizar la transaccion.
     */
    protected void preEnvio() throws VPosException
    {
		LOG.info("preEnvio: inicio");

        // A pending reversal is attempted before validation, so it runs even when the input is
        // later rejected with "GA".
        reversarPrevia();

		if (!validar()) 
		{
			LOG.error("preEnvio: VPosException -  GA");
			throw new VPosException("GA");
		}		
			
		// The receipt message is built from the card stripe data, with an empty string in the
		// fifth position; the cedula and type description are set on it afterwards.
		this.mensajeReg = new Mensaje(	banda.getPan(),
										banda.getNombre(),
										banda.getFechaVenc(),
										banda.getTipoTarjeta(),
										"", sistConfiguracion);
		this.mensajeReg.setCedula(this.cedula);
		this.mensajeReg.setTipo(this.descTipo);
		
		
		iso = mensajeIso.getIsoCmd();

		// The transcode header is added to the base command before preProceso and the field
		// assignments below, which then build on it.
		iso = mensajeIso.agregarInfoTranscode(transCode,
											  iso,
											  this.descTxn,
											  this.sistConfiguracion.getRutaConf(),
											  ConfiguracionVP.getVersionApp());

		preProceso();

		// The sequence number is obtained per virtual terminal and is sent as SeqNum.
		numSeq = obtenerSecuencia(vtId, 0);

		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		iso.addField("Ib003", tipoTxn + tipoCuenta + "000");
		iso.addField("CID", cedula);
		iso.addField("CVV2", cvv2);
		iso.addField("authname", authName);

		iso.addField("Ib022", mode);
			
		if ( LOG.isDebugEnabled() ) 
		{
	      	LOG.debug("mode:" + mode);
		}	
		
		// Entrada manual: PAN y vencimiento se envian separados del track 2
		if ( !mode.equals("0") && !mode.equals("5") && !mode.equals("8") )
		{
			// For entry modes other than 0, 5 and 8, bits 2 and 14 are set and bits 35 and 45
			// cleared. Track 2 must contain '_', or substring throws; for example, "123_456" gives
			// b002 "123" and b014 "456".
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),2));			
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),14));
			iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"),35));
			iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"),45));
			iso.addField("b002",banda.getTrack2().substring(0, banda.getTrack2().indexOf('_')));
			iso.addField("b014",banda.getTrack2().substring(banda.getTrack2().indexOf('_') + 1));
		}
		else
		{
			// For entry modes 0, 5 and 8, the whole track 2 is sent in b035. A track 1 of "0"
			// means it is absent, so bit 45 is cleared instead of sending b045.
			iso.addField("b035", banda.getTrack2());
			if ( banda.getTrack1().equals("0") ) 
			{
				iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
			}
			else
			{
				iso.addField("b045", banda.getTrack1());
			}
		}
		// The edited command must be stored back before getRequest, or the request would not
		// contain these fields.
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		
		String pan = "";
		// The PAN goes through obtenerPan only when it is not empty; otherwise the encrypted PAN
		// is the empty string.
		if(!mensajeReg.getPan().equals(""))
			pan = obtenerPan(this.mensajeReg.getPan());
		
		this.mensajeReg.setPanEncriptado(pan);
		


		if ( LOG.isDebugEnabled() ) 
		{
	      	LOG.debug("numSeq:" + numSeq);
		}

		LOG.info("preEnvio: fin");
    }

	  /**
	   * M&eacute;todo que se encarga de evaluar la respuesta, y si fue aprobada,
	   * muestra el voucher, si fue denegada muestra el error.
	   * @throws VPosException
	   */
    protected void postEnvio() throws VPosException
    {
		LOG.info("postEnvio: inicio");

		if ( LOG.isDebugEnabled() ) 
		{
	      	LOG.debug("respMessage:" + respMessage);
		}

		if (respMessage==null) 
		{
			LOG.error("postEnvio respMessage nulo");

			// With no reply, the tracker is closed with code "VA" and PAN "0". If reversoOn is
			// false, no exception is thrown and the method returns normally.
			tracker.trackerFin(transCode, "VA", "0", vtId);

			try 
			{
				if (this.reversoOn)
				{
					// A successful reversal ends with "EE" and a failed one with "VR". Both catch
					// blocks rethrow a new VPosException that keeps only the message.
					if (enviarReverso()) 
					{
						LOG.error("postEnvio respMessage nulo - EE");
						throw new VPosException("EE");
					}
					else 
					{
						LOG.error("postEnvio respMessage nulo - VR");
						throw new VPosException("VR");
					}
				}
			}
			catch (SocketException e) 
			{
				LOG.error("postEnvio respMessage nulo - SocketException", e);
				throw new VPosException(e.getMessage());
			}
			catch (VPosException e) 
			{
				LOG.error("postEnvio respMessage nulo - VPosException", e);
				throw new VPosException(e.getMessage());
			}
		}
		else 
		{
			respCode = mensajeIso.getRespCode();
		
			// The tracker receives the raw PAN before it is replaced through obtenerPan below.
			tracker.trackerFin(transCode,
							   respCode, 
							   this.mensajeReg.getPan(), 
							   vtId);
		

			if(!this.mensajeReg.getPan().equals("")) 
			{
				LOG.debug("no pan");
				this.mensajeReg.setPan(obtenerPan(this.mensajeReg.getPan()));
			}

			descripcionRespuesta = obtenerDescripcion(respCode, 
													  mensajeIso.getAcquirer(), 
													  mensajeIso.getDescRespuesta());

			// Evalua los campos clave de la respuesta.
			if(evaluarRespuestaTransaccion(mensajeIso.getRespCode(), 
										   mensajeIso.getSecuencia(), 
										   mensajeIso.getVtId())) 
			{
				LOG.debug(respCode);
				// postProceso runs for every reply that passes evaluation, whether it is approved
				// or denied.
				postProceso();
				// Only response code "00" counts as approved. Any other code prints an error
				// voucher.
				if (respCode.equals("00"))
				{
					transaccionAprobada = true;
					if ( LOG.isDebugEnabled() ) 
					{
						LOG.debug("mensajeIso:" + mensajeIso); 
					}
					authId = mensajeIso.getAuthid();
					authName = mensajeIso.getAcquirer();
					tipoTarjeta = mensajeIso.getCardName();
					lote = mensajeIso.getBatchNum();
					fechaMs = mensajeIso.getFecha();
					horaMs = mensajeIso.getHora();
					terminal = mensajeIso.getTerminal();
					afiliacion = mensajeIso.getAfiliacion();
					referencia = mensajeIso.getReferencia();

					if (LOG.isDebugEnabled()) 
					{
						LOG.debug("aditionalVoucher:" + aditionalVoucher);
					}
					
					
					// When aditionalVoucher is set, the EMV rejection voucher text is used instead
					// of the normal voucher.
					if ( aditionalVoucher ) 
		   			{
		   				voucher = mensajeIso.getVoucherRechazoEMV();
		   			} 
					else 
					{
						voucher = mensajeIso.getVoucher();
					}

					voucher();
				}
				else
				{
					voucherError(1, true);
				}
				
				// eliminarMarca runs after both approved and denied replies, but not when
				// evaluation fails.
				eliminarMarca();
				
			}
			else 
			{
				LOG.debug("no evaluada");
				try 
				{
					// A reply that fails evaluation is handled like a missing one, except that a
					// failed reversal ends with "EC" instead of "VR".
					if (this.reversoOn) 
					{
						if (enviarReverso()) 
						{
							LOG.error("postEnvio respMessage no nulo - EE");
							throw new VPosException("EE");
						}
						else 
						{
							LOG.error("postEnvio respMessage no nulo - EC");
							throw new VPosException("EC");
						}
					}
				} 
				catch (SocketException e) 
				{
					LOG.error("postEnvio respMessage no nulo - SocketException", e);
					throw new VPosException(e.getMessage());
				}
				catch (VPosException e) 
				{
					LOG.error("postEnvio respMessage no nulo - VPosException", e);
					throw new VPosException(e.getMessage());
				}
			}
       	}

		LOG.info("postEnvio: fin");
    }


    /**
	 * Validacion de la cedula y del CVV2.
	 * 
	 * @return status de la validacion.
     * 
     * @throws VPosException
	 */
	protected boolean validar() throws VPosException
	{
		LOG.info("inicio");

		// The cedula must be 1 to 13 characters long. Integer.parseInt also rejects anything above
		// 2147483647, so numeric strings longer than ten digits fail as well.
		if (cedula.length() < 1 || cedula.length() > 13) 
		{
			LOG.info("fin");
			return false;
		}

		try 
		{
			Integer.parseInt(cedula);
		} 
		catch (NumberFormatException e) 
		{
			LOG.fatal("error", e);
			return false;
		}

		// The CVV2 is checked only for non-EMV reads.
		if (!banda.isEmvRead()) 
		{
			// A CVV2 of "0" is accepted and otherwise 3 to 4 digits are required; for example,
			// "12" and "12345" fail, while "0" and "123" pass.
			if ((!this.cvv2.equals("0") && this.cvv2.length() < 3) || this.cvv2.length() > 4) 
			{
				return false;
			}
			try 
			{
				Integer.parseInt(this.cvv2);
			} 
			catch (NumberFormatException e) 
			{
				return false;
			}
		}
		
		LOG.info("fin");
		return true;
	}
}
