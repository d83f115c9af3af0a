/*
 * Serves one socket connection per thread instance. The thread posts the request handling to the
 * Swing event thread, which reads a request terminated by "\n\r" from the socket and parses it
 * into a request bean. It then validates amount and sequence fields, dispatches to a VPosUniversal
 * operation chosen by the operation type, and writes back one XML response, also terminated by
 * "\n\r", before closing the socket. Success responses are built from the state the VPosUniversal
 * instance holds after the call. Error responses are built from an error string.
 */
package ve.com.megasoft.universal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.SwingUtilities;

import ve.com.megasoft.universal.bean.GenericVPOSRequest;
import ve.com.megasoft.universal.bean.GenericVPOSResponse;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.bean.XmlParser;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.Util;

public class ServerVpos extends Thread {

	String ruta;
	Socket incoming = null;
	VPosUniversal vpos;
	ServerSocket s = null;
	/**
	 * Operator sequence number for the current request; set from the request before dispatch and
	 * passed into each VPosUniversal call.
	 */
	int numeroSecuenciaApp = 0;
	 
	/*
	 * Variables para la respuesta
	 */
	
	private static final int BUFFER_SIZE = 8192;
	// Nombres de producto; cada uno se traduce a la abreviatura del mismo indice en cardNickNames
	private static final String [] cardNames =
	{
		 "Debito_Maestro", 
		 "Crédito",
		 "Visa",
		 "MasterCard",
		 "Maestro",
		 "Amex",
		 "Diners",
		"Ticket_Plazas",
		"Credito_Sambil",
		"Credito_Sisa",
		"Credito_FondoComun",
		"Contacto_Epa",
		"Credito_Rattan",
		"Credito_Epa",
		"Sodexho",
		"Cesta_Ticket",
		"Locatel",
		"Cards_Privada",
		"BCACOMUNIT",
		"Club_Inteligente",
		"Visa_Electron",
		"Credito_PrivadoEPACR",
		"Check",
		"Recarga",
		"Efectivo",
		"Pago Otros Medios",
		"CEDULA_DEL_BUEN_VIVIR"
		
	};
	
	/**
	 * Must stay index-aligned with cardNames and at least as long, since getTipoTarjeta reads the
	 * same index in both arrays; both hold 27 entries, and Credito_Sambil and Credito_Sisa both
	 * map to CRS.
	 */
	private static final String [] cardNickNames =
	{
		"DT",  "CR",   "VA",  "MC", "MO", "AX", "DC", "TKP", "CRS",
		"CRS", 
		"CRFC",
		"CTOE",
		"CRRT",
		"CRE",
		"SX",
		"CTK",
		"LC",
		"CPD",
		"BCACOMUNIT",
		"CIT",
		"VAE",
		"CREPACR",
		"CQ",
		"RG",
		"EF",
		"POM",
		"CIBV"
	};
	
	
	
	/**
	 * Contructor por archivo
	 * @param incoming
	 * @param ruta
	 * @throws VposUniversalException
	 */
	public ServerVpos(Socket incoming, String ruta) throws VposUniversalException {
		this.incoming = incoming;
		this.ruta = ruta;
		// Each connection gets its own VPosUniversal built from the configuration path, so no
		// transaction state is shared between connections through this field.
		vpos = new VPosUniversal(this.ruta);
	
	}
	

	/**
	 * Lee la solicitud del socket hasta "\n\r", ejecuta la operacion
	 * indicada y escribe la respuesta XML antes de cerrar la conexion.
	 * Se invoca desde el event-dispatching thread.
	 */
	private void procesarSolicitud(String ruta) {
		 OutputStream out = null;
		 StringBuffer stream = new StringBuffer();
		 String xml = null;
		 boolean ok = true;
		 int bytesLeidos = 0;
		 
		 GenericVPOSRequest vposBeanRequest = null;
		 InputStream reader = null;
		 try{
			 reader = incoming.getInputStream();
			 out = incoming.getOutputStream();
			 vposBeanRequest = new GenericVPOSRequest();
			 
			 byte[] buffer = new byte[BUFFER_SIZE];
			    // Reads in chunks until end of stream or until the accumulated text ends with the
			    // "\n\r" terminator; a terminator split across two reads is still caught because
			    // the check runs on the whole buffer.
			    while(true)
			    {
			        bytesLeidos=reader.read(buffer, 0, BUFFER_SIZE); 
			        if (bytesLeidos==-1)
			        	break;
			        stream.append(new String(buffer, 0, bytesLeidos));
			        // The check covers the whole accumulated text, not the last chunk, so a
			        // request of 10000 bytes arrives in two reads and stops once the full text
			        // ends with the terminator.
			        if (stream.toString().endsWith("\n\r")) 
			        	break;
			    }
			vposBeanRequest = XmlParser
					.getBeanRequest(stream.toString());
		 
			String tipoOperacion = vposBeanRequest.getTipoDeOperacion();
			String monto = vposBeanRequest.getMonto();
			
			// Tells the configuration whether input fields may be edited, as requested by the
			// caller, before any operation runs.
			vpos.getConfiguracion().setCampoEditable(vposBeanRequest.isModifiable());
			
			//Validacion de monto solo para preautorizacion y completitud
			if(tipoOperacion.equals("2") || tipoOperacion.equals("5") ) { 
				// A missing amount becomes empty and skips validation; otherwise validarMonto
				// returns an error XML or null, and a non-null value blocks the dispatch below.
				if(monto == null)
					monto = "";
				else
					xml = validarMonto(vposBeanRequest.getMonto());
			}
			
			// The last-transaction query ignores the request's sequence number; every other type
			// must carry a numeric one or an input-error response is produced and ok is cleared.
			if (tipoOperacion.equals("4"))
				numeroSecuenciaApp = 0;
			else
				try { 
					numeroSecuenciaApp = Integer.parseInt(vposBeanRequest.getNumeroSecuenciaOpera());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					xml = construirRespuesta("VPOS_ERROR_GA: REVISE PARAMETROS DE ENTRADA ERRADOS");
					ok = false;
				}
					
			// Null xml means no validation failed so far; any earlier error response is sent as is
			// and no operation runs.
			if (xml == null)
			{
					
				if (tipoOperacion.equals("1")) {
					// COMPRA
					vpos.compraModoCliente(
							vposBeanRequest.getCedula(),
							vposBeanRequest.getFechaExpiracion(),
							vposBeanRequest.getNumeroTarjeta(),
							monto,
							numeroSecuenciaApp
					);
				} else if (tipoOperacion.equals("2")) {
					vpos.preautorizacion(
							monto,
							vposBeanRequest.getCedula(),
							numeroSecuenciaApp,
							vposBeanRequest.getNumeroTarjeta(),
							vposBeanRequest.getFechaExpiracion()							
					);
				} else if (tipoOperacion.equals("5")) {
					vpos.completitud(
							monto,
							vposBeanRequest.getCedula(),
							numeroSecuenciaApp,
							vposBeanRequest.getNumeroTarjeta(),
							vposBeanRequest.getFechaExpiracion(),
							vposBeanRequest.getAutorizador()							
					);
				} else if (tipoOperacion.equals("3")) {
					try { 
						int sec = Integer.parseInt(vposBeanRequest.getNumeroSecuenciaOriginalMerchant());
						vpos.anulacion(
								sec,
								numeroSecuenciaApp,
								vposBeanRequest.getCedula()
						);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						xml = construirRespuesta("VPOS_ERROR_GA: REVISE PARAMETROS DE ENTRADA ERRADOS");
						ok = false;
					}				
				} else if (tipoOperacion.equals("4")) {
					vpos.consultaUltimaTransaccionProcesada("");
					// A transaction type of -99 after the query signals failure, so the response
					// is built from the VPosUniversal code and message instead of its transaction
					// data.
					if (vpos.getTipoTransaccion() == -99)
					{
						xml = construirRespuesta("VPOS_ERROR_" + vpos.getCodRespuesta() + ": " + vpos.getMensajeRespuesta());
						ok = false;
					}
				} 
				
				// Operation types other than 1 to 5 run nothing but still reach here, so the
				// response reflects whatever state the VPosUniversal instance holds.
				if (ok)
					xml = construirRespuesta(vpos);
				
			}		
			
		}
		
		catch (VposUniversalException e) {			
			e.printStackTrace();
			xml = construirRespuesta(e.getMessage());
			
		}
		catch (IOException e) {
			e.printStackTrace();
			xml = construirRespuesta(e.getMessage());
		
		}
		 catch (Throwable e) {
				e.printStackTrace();
				xml = construirRespuesta(e.getMessage());
			}
		finally{
			try {
				if (out != null)
				{
					// The response is written only when the output stream was obtained; the socket
					// is closed in every case.
					out.write(xml.getBytes());
					out.flush();		
					out.close();
				}
				if (reader != null)
					reader.close();
				if (incoming != null)
					incoming.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void run() {
		// The thread's run returns at once; the socket work is queued on the Swing event-dispatch
		// thread, so it runs serialized with other UI events.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				procesarSolicitud(ruta);
			}
		});

	}
	
	/**
	 * Returns null when the amount is valid, otherwise an error response. The amount arrives in
	 * hundredths, for example "150" gives 1.5 and passes, while "50" gives 0.5 and fails.
	 */
	private String validarMonto(String montoIn){
		String xml = null;
		double monto = 0;
		try{
			monto = Double.parseDouble(montoIn);
			monto = monto/100;			
			if (monto < 1 ) {
				xml = construirRespuesta("VPOS_ERROR_FD:MONTO INVALIDO");
			}		
		} catch (NumberFormatException e) {
			e.printStackTrace();
			xml = construirRespuesta("VPOS_ERROR_FD:MONTO INVALIDO ("+ e.getMessage() +")");
		} catch (Exception e) {
			e.printStackTrace();
			xml = construirRespuesta("VPOS_ERROR_FD:MONTO INVALIDO ("+ e.getMessage() +")");
		}										
		
		return xml;
	}
	
	/**
	 * Builds the success response from the state VPosUniversal holds after an operation. A
	 * transaction type of 0 is reported as code AM, meaning a timeout or a user cancel, with no
	 * other fields.
	 */
	private String construirRespuesta(VPosUniversal vpos){
		GenericVPOSResponse vposBeanResponse = new GenericVPOSResponse();
		
		if (vpos.getTipoTransaccion() == 0){
		    vposBeanResponse.setCodigoDeRespuesta("AM");
			vposBeanResponse.setDescripcionDeRespuesta("TIEMPO EXPIRADO PARA INTRODUCIR LOS DATOS O TRANSACCION CANCELADA POR EL USUARIO");
		}
		else{
			vposBeanResponse.setCodigoDeRespuesta(vpos.getCodRespuesta());
			vposBeanResponse.setDescripcionDeRespuesta(vpos.getMensajeRespuesta());
			vposBeanResponse.setNombredelPayment(vpos.getNombreAutorizador());
			vposBeanResponse.setNumeroDeAprobacion(vpos.getNumeroAutorizacion());
			// A merchant sequence of 0 is sent as an empty string rather than "0".
			vposBeanResponse.setNumerodeSecuenciaMerchant(vpos.getNumSeq() == 0? "":vpos.getNumSeq()+"");
			vposBeanResponse.setNumerodeSecuenciaOpera((vpos.getNumeroSecuenciaApp())+"");
			vposBeanResponse.setTipoDeTransaccion(vpos.getTipoTransaccion()+"");
			vposBeanResponse.setNumeroTarjeta(vpos.getNumeroTarjeta());
			vposBeanResponse.setCedula(vpos.getNumeroCedula());
			vposBeanResponse.setNumeroDeUltimaSecuenciaMerchant(vpos.getUltimaTransaccion());
			vposBeanResponse.setTipoTarjeta(getTipoTarjeta(vpos));
			vposBeanResponse.setVtid(vpos.getTerminalVirtual());
			// Moves the first two characters to the end, for example "1225" becomes "2512"; an
			// empty date leaves the field unset.
			if (vpos.getFechaExpiracion().length() > 0)
				vposBeanResponse.setFechaExpiracion(vpos.getFechaExpiracion().substring(2) + vpos.getFechaExpiracion().substring(0,2));
		}
		String retorno;
		try { 
			// The "\n\r" suffix matches the terminator the reader expects; if XML generation
			// throws, the exception message is returned as the response.
			retorno = XmlParser.getXMLRespose(vposBeanResponse) + "\n\r";
		} catch (Throwable e) {
			e.printStackTrace();
			retorno = e.getMessage();
		}
		return retorno;
	}
	
	/**
	 * Translates the product name to its short code by position in cardNames, for example "Visa"
	 * at index 2 gives "VA". An unmatched name is returned unchanged.
	 */
	private String getTipoTarjeta(VPosUniversal vpos) {		
		String result = vpos.getTipoProducto();
		
		for (int i = 0; i < cardNames.length; i++) 
		{
			if (vpos.getTipoProducto().equals(cardNames[i]))
			{
				result = cardNickNames[i];
				break;
			}
		}
		return result;
	}

	
	/**
	 * Util.detalleRespuesta turns the error text into a code and a description, and only those two
	 * fields are filled in the response.
	 */
	private String construirRespuesta(String error){
		RespuestaError respError = Util.detalleRespuesta(error);
		
		GenericVPOSResponse vposBeanResponse = new GenericVPOSResponse();
		vposBeanResponse.setCodigoDeRespuesta(respError.getCodigo());
		vposBeanResponse.setDescripcionDeRespuesta(respError.getDescripcion());
		String retorno;
		try {
			retorno = XmlParser.getXMLRespose(vposBeanResponse) + "\n\r";
		} catch (Exception e) {
			e.printStackTrace();
		    retorno = e.getMessage();
		}
		return retorno;
	}
	
}
