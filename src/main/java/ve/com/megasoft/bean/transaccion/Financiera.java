/*
 * Abstract base for transactions that carry an amount and a customer ID. The constructor
 * normalizes the amount, validar checks that the amount and cedula are numeric, enviar sends the
 * request and parses the reply, and postEnvio chooses from the reply between approval, an error
 * voucher and a reversal. On approval, postEnvio calls postProceso, registrarMontoTxn appends a
 * tagged record to the terminal's control file, then the mark is removed and the voucher is
 * printed. Subclasses set tipo, procCompleto, registrar and registrarNoRev to steer these steps.
 * procCompleto gates both the mark created before sending and the reversal attempted when the
 * reply is missing or refused.
 */
package ve.com.megasoft.bean.transaccion;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Transaccion Financiera - Abstracta
 */
public abstract class Financiera extends Transaccion {

	/**
	 * Logger para la clase
	 */
	private static final Logger log = Logger.getLogger(Financiera.class); 
	
    /**
     * Tipo de transaccion
     */
    protected transient String tipo = "";    
    
    /**
     * Completar proceso
     */
    protected transient boolean procCompleto = true;

    /**
     * Registrar monto
     */
    protected transient boolean registrar = true;    

    /**
     * Registrar monto aun con transaccion no reversada
     */
    protected transient boolean registrarNoRev = false;    

    /**
     * Fecha Contable
     */
    protected transient String fechaContable = "";    

    /**
     * Monto de propina o servicios
     */
    protected transient String montoServicios = "0.00";
    
    /**
     * Monto primario de un certificado
     */
    protected String monto1Certificado = "";

    /**
     * Tipo de cuenta ahorro/corriente
     */
    protected String tipoCuenta;

    /**
     * Fichero del historial
     */
    protected transient String fileBase;

    /**
     * Id del mesero o vendedor
     */
    protected transient String idMesero = "";

    /**
     * Numero de cuotas para el financiamiento
     */
    protected transient String numeroCuotas = "";

    /**
     * Monto de las cuotas para el financiamiento
     */
    protected transient String montoCuota = "";
    
    /**
     * Constructor de la clase
     * @param vtId <code>String</code>, identificador de la comunicacion
     * @param numseq <code>int</code>, numero de secuencia
     * @param amount <code>String</code>, monto de la transaccion
     * @param cedula <code>String</code>, cedula del cliente
     * @param sistConfiguracion <code>ConfiguracionVP</code>, configuracion
     * @throws VPosException
     */

    public Financiera(String vtId, int numseq, String amount, String cedula, ConfiguracionVP sistConfiguracion)
			throws VPosException {
    	super( vtId, numseq, sistConfiguracion);
    	log.info( "inicio-Financiera");
    	if ( log.isDebugEnabled()){
    		log.debug( "amount:" + amount);
    		log.debug( "sistConfiguracion:" + sistConfiguracion);
    	}
    	// The amount is stored as Conversion.formatMontoEntero returns it; validar later strips
    	// dots and commas from this value, so it must still parse as a number after that.
    	this.amount = Conversion.formatMontoEntero(amount);
    	this.cedula = cedula;
    	// Verifica si tiene que eliminar el registro de ExtrafinanciamientoBean
    	if ( ExtrafinanciamientoBean.isIndicaEliminar()){
    		try {
    			ExtrafinanciamientoBean.removeAutorizacion( this.vtId);
    		} catch (VPosException e) {
    			throw e;
    		}
    	}
    	log.info( "fin-Financiera");
    }
    
    
    /**
     * Metodo a ejecutar antes de la validacion
     */
    protected void preProceso() throws VPosException {
    	
    }

    /**
     * Comunicacion con el servidor
     */
    protected void enviar() throws VPosException {
    	log.info( "inicio-enviar");
    	// With procCompleto the mark is created before sending; postEnvio removes it with
    	// eliminarMarca once an answer is evaluated, and only with procCompleto does it attempt a
    	// reversal.
    	if ( procCompleto) {
    		log.debug( "procCompleto");
        	crearMarca();
    	}
        try {
            // A null reply is not parsed here; postEnvio treats null as a missing answer and
            // decides between reversal and an EMV error.
            respMessage = socket.enviarMensaje(reqMessage);
            if ( respMessage != null) {
            	log.debug( respMessage);
            	mensajeIso.getResponse( respMessage);
            }
        } catch ( SocketException e) {
        	log.error( "enviar: SocketException", e);
            // A socket failure is tracked with code VS and surfaces as VPosException VS, after the
            // finally block has run.
            tracker.trackerFin( transCode, "VS", "0", vtId);
            throw new VPosException("VS");
        } finally {
            // Runs on success and on socket failure alike, so the encrypted PAN is set on
            // mensajeReg and a forced logon is honoured even when sending failed.
            String pan = "";
            if ( !mensajeReg.getPan().equals("")) {
            	log.debug( "no pan");
                pan = obtenerPan( mensajeReg.getPan());
            }
            // When the PAN equals the cheque field no encrypted PAN is stored; otherwise it gets
            // the obtenerPan result, or an empty string when the PAN was empty.
            if ( mensajeReg.getPan().equals( mensajeReg.getCheque())) {
            	log.debug( "pan cheque");
                mensajeReg.setPanEncriptado( "");
            } else {
            	log.debug( "NO es cheque");
                mensajeReg.setPanEncriptado( pan);
            }
            // logon forzado
            if ( mensajeIso.getIsoCmd().getInt( "forcedlogon") == 1) {
            	log.debug( "forced logon");
                Transaccion logon = new Logon( vtId, sistConfiguracion);
                logon.procesar();
            }
        }
    	log.info( "fin-enviar");
    }
    
    /**
     * Metodo a ejecutar despues de aprobar la transaccion
     */
    protected void postProceso() throws VPosException {
    	
    }    

    /**
     * Rutinas a ejecutar despues de la comunicacion con el servidor
     */
    protected void postEnvio() throws VPosException {
    	log.info( "inicio-postEnvio");
        // exc holds a SocketException raised by enviarReverso so it can be rethrown after the try
        // as a VPosException with the same message.
        Exception exc = null;
        // Three cases: no reply with a nonzero configuration code for this terminal (reversal
        // path), no reply with code zero (EMV path), or a reply that is evaluated below.
        if ( respMessage == null && sistConfiguracion.getCodigo( vtId) != 0) {
        	log.error( "postEnvio: respMessage vacio");
            tracker.trackerFin( transCode, "VA", "0", vtId);
            try {
                // With procCompleto this branch always ends in an exception: EE when enviarReverso
                // returns true, VR when it returns false. Without procCompleto only VA is tracked
                // and postEnvio returns normally.
                if ( procCompleto) {
                    if ( enviarReverso()) {
                    	log.error( "postEnvio: enviarReverso");
                        throw new VPosException("EE");
                    }
                    log.error( "postEnvio: enviarReverso = false");
                    throw new VPosException("VR");
                }
            } catch ( SocketException e) {
            	log.error( "postEnvio: SocketException", e);
                exc = e;
            }
            if ( exc != null) {
                throw new VPosException(exc.getMessage());
            }
        } else if (respMessage == null) {
            // Evalua respuesta cuando es transaccion EMV
        	log.error( "postEnvio: no existio comunicaci\u00f3n con una transaccion EMV");
            // The response code already held by mensajeIso becomes the exception message.
            throw new VPosException(mensajeIso.getRespCode());
        } else {
        	log.debug( "respMessage != null");
        	if ( log.isDebugEnabled()) {
            	log.debug( "mensajeIso:" + mensajeIso);
        	}
            // The tracker gets "0" instead of the PAN when an asterisk appears after the first
            // character, for example "12**34"; an unmasked PAN is passed as is.
            tracker.trackerFin( transCode, mensajeIso.getRespCode(), (mensajeReg.getPan().indexOf('*') > 0) ? "0" : mensajeReg.getPan(), vtId);
            mensajeReg.setCedula( cedula);
            respCode = mensajeIso.getRespCode();
            descripcionRespuesta = obtenerDescripcion( respCode, mensajeIso.getAcquirer(), mensajeIso.getDescRespuesta());
            // When evaluarRespuestaTransaccion accepts the code, sequence and terminal id, the
            // reply's card, batch, date, time, acquirer, terminal, affiliation and reference are
            // copied into the fields used by the voucher and by registrarMontoTxn.
            if (evaluarRespuestaTransaccion( mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId())) {
            	log.debug( "Evaluaci\u00f3n de respuesta de la transacci\u00f3n");
                tipoTarjeta = mensajeIso.getCardName();
                lote = mensajeIso.getBatchNum();
                fechaMs = mensajeIso.getFecha();
                horaMs = mensajeIso.getHora();
                authName = mensajeIso.getAcquirer();
                terminal = mensajeIso.getTerminal();
                afiliacion = mensajeIso.getAfiliacion();
                referencia = mensajeIso.getReferencia();
            	if ( log.isDebugEnabled()) {
            		log.debug( "aditionalVoucher:" + aditionalVoucher);
            	}
                // aditionalVoucher selects the EMV rejection voucher; otherwise the normal voucher
                // is used and soloVoucherCliente becomes true only when the reply flags 1.
                if ( aditionalVoucher) {
                    voucher = mensajeIso.getVoucherRechazoEMV();
                } else {
                	voucher = mensajeIso.getVoucher();
                	soloVoucherCliente = (mensajeIso.getSoloVoucherCliente() == 1);
                }
                mensajeReg.setTipo( tipo);
                // Order matters on approval: postProceso runs first, authId must be set before
                // registrarMontoTxn writes it into tags 17 and 24, and the mark is removed only
                // after the record is written, just before printing.
                if (mensajeIso.getRespCode().equals("00")) {
                	log.debug( "respcode 00");
                    transaccionAprobada = true;
                    postProceso();
                    authId = mensajeIso.getAuthid();
                    registrarMontoTxn();
                    eliminarMarca();
                    log.info( "postEnvio: Marca Eliminada (" + authId + "). " + 
                    		"Previo a voucher");
                    voucher();
                } else {
                	if ( log.isDebugEnabled()) {
	                	log.debug( "mensajeIso.getRespCode():" + mensajeIso.getRespCode());
                	}
                    // An evaluated but non-00 code gets its PAN passed through obtenerPan, the
                    // mark removed and an error voucher, with no reversal.
                    mensajeReg.setPan( obtenerPan( mensajeReg.getPan()));
                    eliminarMarca();
                    voucherError(1, true);
                }
            } else if (mensajeIso.getRespCode().equals("VX") || mensajeIso.getRespCode().equals("VY")) {
                try {
                    voucherError(1, true);
                    if ( procCompleto) {
            			if ( enviarReverso()) {
            				throw new VPosException( mensajeIso.getRespCode());
            			}
            			throw new VPosException("EC");
                    }
                } catch ( SocketException e) {
                	log.fatal( "error", e);
                    exc = e;
                }
                if (exc != null) {
                    throw new VPosException(exc.getMessage());
                }
            } else { // transaccion rechazada por el servidor se envia rechazo
            	log.error( "postEnvio: transaccion rechazada");
            	// Any other refused reply: a nonempty voucher from the server replaces the current
            	// one before the error voucher, then with procCompleto the reversal ends in EE or
            	// EC.
            	if ( mensajeIso.getVoucher().length() > 0) {
            		voucher = mensajeIso.getVoucher();
            	}
                try {
                    voucherError(1, true);
                    if ( procCompleto) {
                    	if ( enviarReverso()) {
                    		throw new VPosException("EE");
                    	}
                		throw new VPosException("EC");
                    }
                } catch ( SocketException e) {
                	log.fatal( "error", e);
                    exc = e;
                }
                if (exc != null) {
                    throw new VPosException(exc.getMessage());
                }
            }
        }
    	log.info( "fin-postEnvio");
    }

    /**
     * Metodo para validar recepcion de parametros
     * @return <code>boolean</code>, true o false
     * @throws VPosException
     */
    protected boolean validar() throws VPosException {
    	log.info( "inicio-validar");
    	boolean retorno = true;
    	// Dots and commas are removed, so 1.234,56 becomes 123456; amount keeps this stripped form
    	// after validar returns.
    	amount = Util.replace( amount, ".", "");
    	amount = Util.replace( amount, ",", "");
    	if ( log.isDebugEnabled()) {
        	log.debug( "amount:" + amount);
    	}
        // Only parseability is checked, so zero and negative amounts pass while an empty amount
        // fails.
        try {
            Double.parseDouble(amount);
        } catch (NumberFormatException e) {
        	log.fatal( "error", e);
            retorno = false;
        }
        // The cedula must be 1 to 13 characters long and parse as a number; an empty value is
        // rejected without parsing.
        if (cedula.length() < 1 || cedula.length() > 13) {
        	log.debug( "cedula con longitud invalida");
            retorno = false;
        } else {
            try {
                Double.parseDouble(cedula);
            } catch (NumberFormatException e) {
            	log.fatal( "error", e);
                retorno = false;
            }
        }
    	if ( log.isDebugEnabled()) {
        	log.debug( "retorno:" + retorno);
    	}
    	log.info( "fin-validar");
        return retorno;
    }

    /**
     * Monto de transaccion
     * @throws VPosException
     */
    protected void registrarMontoTxn() throws VPosException {
    	log.info( "inicio-registrarMontoTxn");
        // File names are appended directly to the configured base path to build the control file
        // path below.
        String file = sistConfiguracion.getPath();
        int remesa = 0;
        Format fecha = new SimpleDateFormat("yyyyMMdd");
        Format hora = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        String pan = "";
        BufferedWriter out = null;
        // Six-digit zero padding for batch and remittance numbers, so 7 is written as 000007.
        NumberFormat formatter = new DecimalFormat("000000");
        try {
            // Same PAN handling as enviar, but here the plain PAN on mensajeReg is replaced: empty
            // when it equals the cheque field, otherwise the obtenerPan result.
            if (!mensajeReg.getPan().equals("")) {
            	log.debug( "pan vacio");
                pan = obtenerPan( mensajeReg.getPan());
            }
            if (mensajeReg.getPan().equals(mensajeReg.getCheque())) {
            	log.debug( "cheque");
                 mensajeReg.setPan("");
            } else {
            	log.debug( "NO cheque");
                mensajeReg.setPan(pan);
            }
            // When montoServicios is positive, the recorded amount is the sum of the transaction
            // amount and the service amount, both read with Conversion.formatMontoDouble;
            // otherwise the amount alone.
            String fileAmount = Conversion.formatMontoString(amount);
            double dbMontoServicios = Conversion.formatMontoDouble(montoServicios);
            if (dbMontoServicios > 0) {
                double montoCompra = Conversion.formatMontoDouble(amount);
                montoCompra = montoCompra + dbMontoServicios;
                fileAmount = Conversion.formatMontoString(montoCompra);
            }
            // Commas become dots in every amount written to the record, so the file uses a dot
            // separator whatever Conversion produced.
            fileAmount = fileAmount.replaceAll(",", ".");
            mensajeReg.setMonto( fileAmount);
            String fileAvance = Conversion.formatMontoString( amountAvance);
            fileAvance = fileAvance.replaceAll( ",", ".");
            String fileDescuento = Conversion.formatMontoString( mensajeReg.getMontoDescuento());
            fileDescuento = fileDescuento.replaceAll( ",", ".");
            String fileDiferencia = Conversion.formatMontoString( mensajeReg.getMontoDiferencia());
            fileDiferencia = fileDiferencia.replaceAll( ",", ".");
            // The reply's date and time strings are joined and parsed as yyyyMMddHHmmss, so tags
            // 12 and 13 come from the server, not the local clock.
            date = Util.stringToDate( mensajeIso.getFecha() +
            		mensajeIso.getHora(), "yyyyMMddHHmmss");
            mensajeReg.setFecha( date);

            /*
             * Se calcula la secuencia de remesa		            
             */
            try {
            	// For acquirers whose payment type is a remittance type, the remittance sequence
            	// comes from the reply's remittance field; otherwise the batch number is reused. A
            	// non-numeric value falls back to 0, written as 000000.
            	if ( sistConfiguracion.isRemesaPayment(sistConfiguracion.getPayment(mensajeIso.getAcquirer())))
             	{
            		log.debug( "remesa payment");
            		remesa = Integer.parseInt( mensajeIso.getSeqRemesa());
            	}
            	else
            	{
            		log.debug( "NO payment");
            		remesa = Integer.parseInt( mensajeIso.getBatchNum());
            	}
            } catch (NumberFormatException e) {
            	log.fatal( "error", e);
            	remesa = 0;
            }
            
            // Unlike remesa, the batch number has no fallback: a non-numeric batch raises
            // NumberFormatException out of this method.
            int lote = Integer.parseInt( mensajeIso.getBatchNum());
            // The record is written when both procCompleto and registrar are set, or whenever
            // registrarNoRev is set.
            if ((procCompleto && registrar) || registrarNoRev) {
            	log.debug( "Construcci\u00f3n de registro");
                // One line per transaction with numbered tags 1 to 33 in fixed order. Tag 30 is
                // written as 0 here; Reverso refuses with GA when tag 30 of its previous record is
                // 1.
                String registro = "<1>" + transCode + "</1>" + 
                			 "<2>" + sistConfiguracion.getPayment( mensajeIso.getAcquirer()) + "</2>" + 
                			 "<3>" + pan + "</3>" + 
                			 "<4>" + mensajeIso.getCardName() + "</4>" + 
                			 "<5>" + fileAmount + "</5>" + 
                			 "<6>" + mensajeReg.getCuentaSinEnm() + "</6>" +    
                			 "<7>" + tipo + "</7>" + 
                			 "<8>" + numSeq + "</8>" +
                			 "<9>" + mensajeReg.getSecOrig() + "</9>" + 
                			 "<10>" + mensajeReg.getNombre() + "</10>" +
                			 "<11>" + "" + "</11>" + 
                			 "<12>" + fecha.format( date) + "</12>" + 
                			 "<13>" + hora.format( date) + "</13>" + 
                			 "<14>" + formatter.format( lote) + "</14>" + 
                			 "<15>" + mensajeReg.getModoPago() + "</15>" + 
                			 "<16>" + mensajeReg.getTipoTarjeta() + "</16>" + 
                			 "<17>" + authId + "</17>" +           // Autorizacion
                			 "<18>" + fileDescuento + "</18>" +    // Descuento
                			 "<19>" + fileDiferencia + "</19>" +   // Diferencia
                			 "<20>" + mensajeReg.getNombrePrograma()+ "</20>" +   // Nombre del programa
                			 "<21>" + terminal+ "</21>" +         // Terminal
                			 "<22>" + afiliacion + "</22>" +        // afiliacion
                			 "<23>" + referencia + "</23>" +
                			 "<24>" + authId + "</24>" +
                			 "<25>" + (mode.equals("") ? "0" : mode) + "</25>" +
                			 "<26>" + fechaContable + "</26>" +
                			 "<27>" + fileAvance + "</27>" +
                			 "<28>" + idMesero + "</28>" +
                			 "<29>" + formatter.format( remesa) + "</29>" +
                			 "<30>" + 0 + "</30>" +
                			 "<31>" + numeroCuotas + "</31>" +
                			 "<32>" + montoDescuento() + "</32>" +
                			 "<33>" + 0 + "</33>" + 
                			 "\r\n";
                // When the configuration is activated, a per-terminal folder is inserted, giving
                // base/vtId/archivosControl/vtId.txt instead of base/archivosControl/vtId.txt.
                if (sistConfiguracion.isActivada()) {
                	log.debug( "multiempresa");
                    file += vtId + File.separator;
                }
                file += "archivosControl" + File.separator + vtId + ".txt";
                // fileBase keeps the full path of the control file just written.
                fileBase = file;
                if ( log.isDebugEnabled()) {
                	log.debug( "file:" + file);
                }
                // Append mode: each recorded transaction adds one line and earlier records are
                // kept.
                out = new BufferedWriter( new FileWriter( file, true));
                out.write( registro);
                out.flush();
            }
        } catch (IOException e) {
        	// A write failure becomes VPosException ED; close errors in finally are only logged,
        	// so they don't replace that outcome.
        	log.error( "registrarMontoTxn: IOException", e);
            throw new VPosException("ED");
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            	log.warn( "registrarMontoTxn: finally IOException", e);
            }
        }
        log.info( "fin-registrarMontoTxn");
    }

    /**
     * Monto de descuento
     * @return String, monto de descuento
     */
    private String montoDescuento(){ 
    	log.info( "inicio-montoDescuento");
        String retorno = "0.00";
        // With a nonzero difference from the reply, the discount is the amount minus that
        // difference, e.g. amount 100 with difference 80 gives 20; a zero difference gives 0.00.
        // The result goes into tag 32 with a dot separator.
        double diferencia = Conversion.formatMontoDouble( mensajeIso.getMontoDiferencia());
        if ( diferencia != 0){
        	log.debug( "no es cero");
            double descuento = Conversion.formatMontoDouble( amount) - diferencia;
            retorno = Conversion.formatMontoString(Conversion.formatMontoString(descuento));
            retorno = retorno.replaceAll(",", ".");
        }
    	if ( log.isDebugEnabled()) {
        	log.debug( "retorno:" + retorno);
    	}
    	log.info( "fin-montoDescuento");
        return retorno;
    }

}
