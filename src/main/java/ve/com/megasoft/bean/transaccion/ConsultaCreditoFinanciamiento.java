package ve.com.megasoft.bean.transaccion;

import b2b.util.BcdLib;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

/**
 * Clase que ejecuta una consulta de credito financiamiento del sistema.
 * 
 * @see xmlIso.XMLMessage
 * @see Util
 * @see Banda
 */
public class ConsultaCreditoFinanciamiento extends ConsultaCredito
{
    /** LOG para efectos de debug utilizando log4j */
    private static final Logger LOG = Logger.getLogger(ConsultaCreditoFinanciamiento.class);


    /** inicializacion de la Clase <b>ConsultaCreditoFinanciamiento</b>
     * @param vtId               identificador de terminal virtual.
     * @param cedula             numero de cedula del usuario.
     * @param cvv2               Numero de CVV2.
     * @param tipoCuenta         tipo de la Cuenta.
     * @param banda              informacion de la banda.
     * @param sistConfiguracion  configuracion del sistema.
     * @param monto              monto de la operacion.
     * @param plan               numero de cuotas.
     * @param tarjeta            pinpad.
     * @throws VPosException     excepcion generica del sistema.
	 */
	public ConsultaCreditoFinanciamiento(String vtId, 
										 String cedula, 
										 String cvv2, 
										 String tipoCuenta,
										 Banda banda,
										 ConfiguracionVP sistConfiguracion,
										 String monto,
										 String plan,
										 Pinpad tarjeta) throws VPosException
	{
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion, tarjeta);

		LOG.info("inicio-ConsultaCreditoFinanciamiento");

		// These values override the codes set by the parent constructors; tipoTxn "38" becomes the
		// start of Ib003.
		this.transCode = 122;
		this.tipoTxn = "38";
		this.descTxn = "Consulta Financiamiento Credito";
		// "0" is kept unless the extrafinanciamiento payment is non-empty.
		this.authName = "0";
		this.amount = monto;

  		// An EMV read or a typeTransaction of -1 gives "5". All three modes select the track 2
  		// branch of Consulta.preEnvio, not the manual-entry one.
  		if(this.banda.isEmvRead() || this.banda.getTypeTransaction() == -1)
  			mode = "5";
  		else if(banda.isFallback())
  			mode = "8";
  		else
  			mode = "0";

		if(ExtrafinanciamientoBean.getPaymentExtrafinancimiento().length() > 0)
			this.authName = ExtrafinanciamientoBean.getPaymentExtrafinancimiento();

		this.numeroCuotas = plan;

		if(LOG.isDebugEnabled())
			LOG.debug("numeroCuotas:" + this.numeroCuotas);
		
		LOG.info("fin-ConsultaCreditoFinanciamiento");
	}


    /** Prepara el mensaje de la consulta de financiamiento antes del envio.
	 */
	protected void preEnvio() throws VPosException
	{
		// Validation runs before the parent preEnvio, so an invalid cedula, CVV2 or amount is
		// rejected before any parent processing.
		LOG.info("inicio-preEnvio");	
		
		// Verifica que los datos sean validos
		if(!validar())
		{
			LOG.error("preEnvio: validar = false");
			throw new VPosException("GA");
		}

		// Procesa la transaccion de consulta
		super.preEnvio();

		/** Adiciona valores necesarios para la consulta de credito Validacion de Tarjeta de Credito */
		iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"),3));

		iso.addField("authName", this.authName);
		
		iso = mensajeIso.getIsoCmd();
		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),4));
		iso.addField("b004",this.amount);

		if ( !this.numeroCuotas.equals(NULO) )
		{
			LOG.debug(this.numeroCuotas);
			NumberFormat formatter = new DecimalFormat("00");
			// Installments become two digits: "3" gives "03" and "12" stays "12". A non-numeric
			// plan throws NumberFormatException, which is not caught here.
			this.numeroCuotas = formatter.format(new Integer(this.numeroCuotas));
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"),26));
			iso.addField("tipo_promocion", this.numeroCuotas);
		}

		if( mode.equals("5") )
		{
			// EMV
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),55));
			iso.addField("b055", banda.getField55().getString());

			try
			{	
				// When 5F34 passes this check, it is sent in b023. Otherwise it is removed from
				// field 55 and bit 23 is cleared. Any failure in this block becomes "EH".
				if ((banda.getField55().containsKey("5F34")) && (!banda.getElementValue("5F34").equals("4E50") || 
							!BcdLib.hexStr_ascii(banda.getElementValue("5F34")).equalsIgnoreCase("NP")))
				{
					LOG.debug("tiene tags");

					iso.addField("PrimaryBitmap", 
								 XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),23));

					this.numeroSecuenciaEMV = banda.getElementValue("5F34");

					iso.addField("b023", this.numeroSecuenciaEMV);
				}
				else
				{
					LOG.debug("NO tiene tags");
					banda.getField55().remove("5F34");
					iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"),23));
				}
			}
			catch(Exception e)
			{
				LOG.error("preEnvio: procesar Field55 Exception",e);
				throw new VPosException("EH");
			}
		}

		//Add Auditoria
         if ( banda.getPinpadSerial().length () > 0 )
     	{
			// Audit fields 43 and 44 are added only when the pinpad serial or application version
			// is non-empty.
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"),43));
			iso.addField("SerialElectronico", banda.getPinpadSerial());
		}
     	
		if ( banda.getPinpadAppl().length () > 0 )
  		{
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"),44));
			iso.addField("versionAppPOS", banda.getPinpadAppl());
		}

		// reqMessage is taken again so that it includes the fields added here.
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();

		LOG.info("fin-preEnvio");
	}

	
    /**
	 * Validacion de la cedula, del CVV2 y del monto.
	 * 
	 * @return status de la validacion.
     * 
     * @throws VPosException
	 */
	protected boolean validar() throws VPosException
	{
		LOG.info("inicio-validar");
		
		// The parent result is kept, and the amount check can only turn it false. The amount is
		// stripped in place even when the parent check fails: "1.234,56" becomes "123456", which
		// is what b004 carries.
		boolean flag = super.validar();
		
		this.amount = Util.replace(this.amount, ".", "");
		this.amount = Util.replace(this.amount, ",", "");

		try
		{
			Double.parseDouble(this.amount);
		}
		catch (NumberFormatException e)
		{
			LOG.fatal("error", e);
			flag = false;
		}

		if ( LOG.isDebugEnabled() )
		{
	      	LOG.debug("flag:" + flag);
		}

		LOG.info("fin-validar");
		return flag;
	}


  /**
   * M&eacute;todo que finaliza la transacci&oacute;n con el terminal EMV.
   * @throws VPosException  excepci&oacute;n general del sistema.
   */
    public void postEnvioEMV() throws VPosException
    {
        LOG.info("postEnvioEMV: inicio");

		// When the process contains "SECUENCIA" in any case, this returns without finishing the
		// EMV transaction on the pinpad.
		if(ExtrafinanciamientoBean.getProcesoExtrafinancimiento().toUpperCase().indexOf("SECUENCIA") > -1)
		{
			return;
		}
	
	    if(this.sistConfiguracion.isEMV() && banda.isEmvRead())
	    {
			// 0 = aprobada, 1 = rechazada, 2 = sin respuesta
			int primera = 2;

			String escape = "FF";

            String b038 = "";
            if (this.respMessage != null && banda.isEmvRead())
            {
				// A blank response code is passed to the pinpad as "FF", the same as no response
				// at all.
				escape = (mensajeIso.getRespCode().trim().length()>0) ? mensajeIso.getRespCode() : "FF";

				b038 = mensajeIso.getAuthid();
				banda.setAuthID(b038);
	            if (escape.equalsIgnoreCase("00"))
	            {
					primera = 0;
	            }
	            else
	            {
					primera = 1;
	            }
            }

            banda.createEmptyField55(true);

           	// Timeouts are passed to the pinpad as "FF" and merchant errors as "05".
           	if (isTimeOut(escape))
           	{
				escape = "FF";
	        }
        	else if (isMerchantError(escape))
           	{
				escape = "05";
         	}

           	try
        	{
        	banda = tarjeta.finishEMVTransaction(banda, escape, primera);

			// A card-side AAC turns a host approval into "05".
			if(banda.isAAC() && this.mensajeIso.getRespCode().equals("00"))
			{
				mensajeIso.setRespCode("05");
			}
        	}
        	catch (SerialConnectionException e)
        	{
				// A pinpad failure after host approval is reported as "VX"; other codes stay as
				// received.
				if( mensajeIso.getRespCode().equals("00") )
				{
					mensajeIso.setRespCode("VX");
					LOG.error("postEnvioEMV: ERROR PINPAD + RespCode = 00",e);
				}
				else
				{
					LOG.error("postEnvioEMV: ERROR PINPAD + RespCode <> 00",e);
				}
        	}
			finally
			{
				LOG.info("postEnvioEMV: finally");
				// This runs even after a pinpad error. An "FF" escape or an XA or XC code becomes
				// "VZ", overriding any "05" or "VX" set above.
				if ( escape.equals("FF") || mensajeIso.getRespCode().equals("XA") || mensajeIso.getRespCode().equals("XC") )
				{
					mensajeIso.setRespCode("VZ");
				}
			}

			LOG.info("fin");
        }
    }


	  /**
	   * M&eacute;todo que se encarga de evaluar la respuesta, y si fue aprobada,
	   * muestra el voucher, si fue denegada muestra el error.
	   * @throws VPosException
	   */
    protected void postEnvio() throws VPosException
    {
		LOG.info("inicio-postEnvio");	

		//Proceso general
	 	super.postEnvio();

		// Only approved responses go on to load plans and amounts.
		if(!respCode.equals("00"))
			return;

		iso = mensajeIso.getIsoCmd();

		// La consulta no retorno las cuotas del banco
		if(ExtrafinanciamientoBean.isIndicaPlanesBanco() &&
					(iso.getString("cuotas_consulta") == null || iso.getString("cuotas_consulta").length() == 0))
		{
			// Bank plans are required but missing, so the approval becomes "CFE" with an empty
			// voucher, and the transaction is never initialized.
			this.respCode = "CFE";
			voucher = "";
			voucherError(1, true, respCode);
			return;
		} 
		
		ExtrafinanciamientoBean.inicalizarTrx(this.vtId, 
											  this.cedula, 
											  this.tipoCuenta,
											  this.cvv2, 
											  this.authName);

		// Verifica si se deben extraer los planes y el monto
		if(ExtrafinanciamientoBean.isIndicaPlanesBanco())
		{
			ExtrafinanciamientoBean.setCuotasMS(iso.getString("cuotas_consulta"));
			ExtrafinanciamientoBean.parserCuotas();
		}
		
		// The amount comes from saldodisp when present, otherwise from the stripped request
		// amount. An empty result falls back to the original amount below.
		if(ExtrafinanciamientoBean.isIndicaMontoAutorizado())
		{
			if(iso.getString("saldodisp") != null &&
					iso.getString("saldodisp").length() != 0)
				ExtrafinanciamientoBean.setMontoMS(iso.getString("saldodisp"));
			else
				ExtrafinanciamientoBean.setMontoMS(Conversion.formatMontoString(this.amount));
		}

		if(ExtrafinanciamientoBean.getMontoMS().length() == 0)
			ExtrafinanciamientoBean.setMontoMS(ExtrafinanciamientoBean.getMontoOriginal());

		 tipoTarjeta = mensajeIso.getCardName();

		LOG.info("fin-postEnvio");
	 }

}
