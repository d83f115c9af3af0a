/*
 * Runs a settlement (batch close) for one terminal and writes its closing report to disk. preEnvio
 * builds the request: it stops if consumptions are pending, reverses a pending prior transaction,
 * takes a sequence number and resends queued payments, aborting if any of them fails. On an
 * approved "00" reply, postEnvio builds either a simple or a grouped report, and voucherCierre
 * writes it to dated files under cierres or precierres. On a real close, as opposed to a
 * pre-close, voucherCierre also deletes the detail side files. The constructor derives every path
 * once from the configuration and the terminal id, and all later steps share those paths.
 */
package ve.com.megasoft.bean.transaccion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionLogon;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.reporte.SettlementReport;
import ve.com.megasoft.reporte.SettlementReportCompuesto;
import ve.com.megasoft.reporte.SettlementReportSimple;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public class Settlement extends Pseudo {
	private static final Logger log = Logger.getLogger(Settlement.class);
	/**
	 * Base directory for all files. When the configuration is activada, a per-terminal
	 * subdirectory is appended, for example path + "T1" + separator.
	 */
	private String rutaConf = "";
	/**
	 * archivoDetalle is the terminal's detail file, from which the .cons, .compl and .adj side
	 * files are named. archivoCierre and archivoResumen stay empty until voucherCierre sets them.
	 * Both texts are filled by the imprimir methods; textoArchivoResumen starts empty, so no
	 * summary file is written unless the grouped report supplies one.
	 */
	private String archivoDetalle, archivoCierre = "", archivoResumen = "",
			textoArchivoCierre = "", textoArchivoResumen = "";
	private boolean precierre;
	private String codVerificadorPlatco = "";
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat sdTS = new SimpleDateFormat("yyyyMMddHHmmss");


	public Settlement(String vtId, ConfiguracionVP sistConfiguracion,
			boolean precierre) throws VPosException {
		super(vtId, sistConfiguracion);
		log.info("inicio");
		this.transCode = 115;
		this.tipoTxn = "92";
		this.precierre = precierre;
		if (log.isDebugEnabled()) {
			log.debug("precierre:" + precierre);
		}

		this.rutaConf = sistConfiguracion.getPath();
		if (sistConfiguracion.isActivada()) {
			this.rutaConf += vtId + File.separator;
		}
		if (log.isDebugEnabled()) {
			log.debug("path Caja:" + this.rutaConf);
		}

		// For terminal T1 this gives rutaConf + "archivosControl" + separator + "T1.txt".
		this.archivoDetalle = this.rutaConf + "archivosControl"
				+ File.separator + vtId + ".txt";
		if (log.isDebugEnabled()) {
			log.debug("archivo de detalle:" + this.archivoDetalle);
		}
		log.info("fin");
	}

	@Override
	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");
		// Pending consumptions in the .cons file block the close with code "AH" before anything is
		// reversed or sent.
		if(!verificarConsumos()){
			log.error("verificarConsumos = false");
			throw new VPosException("AH");
		}
		// reversar transacciones previas pendientes
		reversarPrevia();
		numSeq = obtenerSecuencia(vtId, 0);		
		// Queued payments must all go through first; a single failure aborts the close with "VB",
		// so no settlement request is built.
		if(! this.enviarPagosPendientes()) {			
			log.error("enviarPagosPendientes = false");
			throw new VPosException("VB");
		}

		iso = this.mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Settlement", sistConfiguracion.getRutaConf(),ConfiguracionVP.getVersionApp());
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		// Transaction type followed by four zeros, so "92" becomes "920000".
		iso.addField("Ib003",
				tipoTxn + "0000");
		mensajeIso.setIsoCmd(iso);
		this.reqMessage = this.mensajeIso.getRequest();
		log.info("preEnvio: fin");
	}

	@Override
	protected void postEnvio() throws VPosException {
		log.info("postEnvio: inicio " + mensajeIso.getRespCode());

		// With no reply, the tracker records "VA" and the same code is thrown.
		if (this.respMessage == null) {
			log.info("postEnvio: vrespMessage == null");
			tracker.trackerFin(transCode, "VA", "0", vtId);
			throw new VPosException("VA");
		} else {
			log.debug("hay respMessage");
			this.respCode = mensajeIso.getRespCode();
			this.descripcionRespuesta = obtenerDescripcion(this.respCode,
					mensajeIso.getAcquirer(), mensajeIso.getDescRespuesta());
			// If the reply fails evaluation, the method ends without a report and without an
			// exception.
			if (evaluarRespuestaTransaccion(mensajeIso.getRespCode(),
					mensajeIso.getSecuencia(), mensajeIso.getVtId())) {
				log.debug("respuesta evaluada");
				tracker.trackerFin(transCode, respCode, "0", vtId);

				if (log.isDebugEnabled()) {
					log.debug("respCode:" + this.respCode);
				}
				// Only approval "00" produces a report and clears the vouchers; any other code is
				// only recorded by the tracker.
				if (this.respCode.equals("00")) {
					authId = mensajeIso.getAuthid();
					if (sistConfiguracion.getLogon() == 1) {
						log.debug("logon");
						ConfiguracionLogon.iniConfLogon(vtId);
					}
					
					// The verifier code is trimmed here but is used only by the grouped report.
					if(mensajeIso.getIsoCmd().getString("CodigoVerificador") != null){
						this.codVerificadorPlatco = mensajeIso.getIsoCmd().getString("CodigoVerificador");
						this.codVerificadorPlatco = this.codVerificadorPlatco.trim();
					}
					if (sistConfiguracion.getAgrupaBanco() == 0) {
						log.debug("cierre simple");
						this.imprimirCierreSimple();		
					} else {
						log.debug("cierre compuesto");
						this.imprimirCierreCompuesto();		
					}
					// Runs only after the report was written, because a "KA" failure in
					// voucherCierre throws and skips this cleanup.
					SettlementDepuracion.limpiarDirectorioVouchers(rutaConf);
				}				
			}
		}

		log.info("postEnvio: fin");
	}
	/**
	 * Se crea el reporte de cierre simple 
	 * @throws VPosException 
	 */
	public void imprimirCierreSimple() throws VPosException{
		log.info("imprimirCierreSimple: inicio");
		// The header depends on whether this is a pre-close, and the body is read from the detail
		// file. The fiscal-printer transform is applied to the whole text before it is written.
		SettlementReport classReporte = new SettlementReportSimple(sistConfiguracion, vtId);
		textoArchivoCierre = classReporte.encabezadoReporte(this.precierre);		
		textoArchivoCierre += classReporte.contenido(archivoDetalle);
		if(sistConfiguracion.getPrinterfiscal()==1){
			log.debug("printer fiscal");
			textoArchivoCierre = Util.printFiscal(textoArchivoCierre);
		}
		this.voucherCierre();
		log.info("imprimirCierreSimple: fin");
	}
	/**
	 * Se crea el reporte de cierre compuesto 
	 * @throws VPosException 
	 */
	public void imprimirCierreCompuesto() throws VPosException{
		log.info("imprimirCierreCompuesto: inicio");
		SettlementReport classReporte = new SettlementReportCompuesto(sistConfiguracion, vtId);
		// An empty verifier code is not passed, and the code is set before the header and content
		// are built.
		if(this.codVerificadorPlatco.length() > 0){
			if (log.isDebugEnabled()) {
				log.debug("codVerificadorPlatco: " + this.codVerificadorPlatco);
			}
			classReporte.armarCodVerificador(this.codVerificadorPlatco);		
		}		
		textoArchivoCierre = classReporte.encabezadoReporte(this.precierre);
		// isTotalMarca selects totals per card brand instead of the standard content.
		if(sistConfiguracion.isTotalMarca()){
			textoArchivoCierre += classReporte.contenidoMarca(archivoDetalle);
		}else{
			textoArchivoCierre += classReporte.contenido(archivoDetalle);
		}

		if(sistConfiguracion.getPrinterfiscal()==1){
			log.debug("printer fiscal");
			textoArchivoCierre = Util.printFiscal(textoArchivoCierre);
		}
		// The summary text is taken after the content is built, and unlike the main text it does
		// not go through printFiscal.
		textoArchivoResumen = classReporte.getTextoArchivoResumen();
		this.voucherCierre();
		log.info("imprimirCierreCompuesto: fin");
	}

	public String getArchivoCierre() {
		return archivoCierre;
	}
	
	/**
	 * Returns false only when the "seqs" key in section "consumos" of the .cons file is non-empty.
	 * A missing file, reported as VPosException, counts as nothing pending.
	 */
	private boolean verificarConsumos(){
		log.info("inicio");
		boolean respuesta = true;
		try {
			IniFile consumos = new IniFile(archivoDetalle+".cons");
			String cons = consumos.getString("consumos", "seqs", "");
			if(!cons.equals("")){
				log.info("fin:false");
				return false;
			}else{
				return respuesta;
			}
		}catch (VPosException e) {
			log.info("error:archivo no existe");
			return respuesta;
		}
	}

	/**
	 * Sends each encoded line of pagos_<vtId>.txt as an OtrosMediosDetalle, using tokens 1 to 4
	 * and tokens 5 and 6 as parameters. After the first failure, nothing more is sent. That line
	 * and every later one are copied unchanged to the .tmp file, which then replaces the original.
	 * Returns true only when every record went through or no file exists, and false on any read or
	 * write error.
	 */
	private boolean enviarPagosPendientes() {
		log.info("inicio");

		String file = rutaConf + "archivosControl" + File.separator + "pagos_"
				+ vtId + ".txt";

		// No payments file means nothing is queued.
		if (!UtilFile.existeArchivo(file)) {
			return true;
		}

		String fileAux = rutaConf + "archivosControl" + File.separator + "pagos_"
		+ vtId + ".tmp";

		boolean flagResponse = true;
		boolean completado = false;
		BufferedReader in = null;
		BufferedWriter out = null;
		String registro,request;
		// The same array is refilled for every record.
		String[] parametros = new String[2];
		String[] reqPendiente = null;
		OtrosMediosDetalle trans;
	try {
		in = new BufferedReader(new FileReader(file));

		// Example: if r1 succeeds, r2 throws and r3 follows, then r1 is sent, r2 and r3 go to the
		// .tmp file, and after the pass the .tmp replaces the pagos file.
		while ((registro = in.readLine()) != null) {
			request = Encode.decode(registro);

			if(flagResponse) {
				try {
					// Each decoded record needs at least seven whitespace-separated tokens, with
					// token 2 an integer; any exception marks the payment as failed.
					reqPendiente = request.split("\\s");
					parametros[0] = reqPendiente[5];
					parametros[1] = reqPendiente[6];
					trans = new OtrosMediosDetalle(reqPendiente[1],Integer.parseInt(reqPendiente[2]),reqPendiente[3],reqPendiente[4],sistConfiguracion,parametros);
					trans.procesar();						
				}catch (Exception e) {
					log.fatal("error", e);
					flagResponse = false;
				}
				if(!flagResponse) {
					try {
						// This runs only once, on the record that failed, because flagResponse
						// stays false afterwards; the file is opened in append mode.
						out = new BufferedWriter(new FileWriter(fileAux, true));
					}catch(IOException e) {
						log.error("enviarPagosPendientes: flagResponse IOException",e);
						// Rethrown so that the outer handler returns false and the finally block
						// discards the .tmp file while keeping the original.
						throw new IOException("");
					}
				}
			}
			
			if(!flagResponse){
				// Writes the raw encoded line, not the decoded request.
				out.write(registro + Util.NEWLINE);
			}

		} // fin while 

		// Set only after the whole file was read, so any I/O error leaves the original payments
		// file in place.
		completado = true;
	} catch (FileNotFoundException e) {
		log.error("enviarPagosPendientes: FileNotFoundException",e);
		return false;
	} catch (IOException e) {
		log.error("enviarPagosPendientes: IOException",e);
		return false;
	} finally {
			try {
				if (in != null){in.close();}
				if (out != null){out.close();}
				// The original is deleted only after a complete pass; it is restored from the .tmp
				// copy only when some payment failed.
				if (completado) {new File(file).delete();} else {new File(fileAux).delete();}
				if(completado && !flagResponse) {
					File f = new File(fileAux);
					f.renameTo(new File(file));
				}
			} catch (IOException e) {
				log.fatal("error", e);
			}

		} // fin try finally
		if (log.isDebugEnabled()) {
			log.debug("flagResponse:" + flagResponse);
		}
		log.info("fin");
		return flagResponse;
	}

	/**
	 * Genera el archivo texto con el voucher del cierre de caja<br>
	 * @throws VPosException 
	 */
	private void voucherCierre() throws VPosException {
		log.info("inicio");
		// Example: rutaConf + "cierres" + separator + "Cierre_Caja_T1_", with pre-closes going to
		// "precierres" + separator + "Precierre_Caja_" instead.
		String fileBase = rutaConf
				+ (this.precierre ? "precierres" + File.separator + "Precierre_Caja_"
						: "cierres" + File.separator + "Cierre_Caja_") + vtId + "_";
		
		String fecha = this.sdf.format(new Date());
		String fechaResumen = "";
		// With persistent settlement the summary name carries a full timestamp, so every close
		// keeps its own summary. The main file uses only the yyyyMMdd date and is opened without
		// append, so a second close on the same day overwrites it.
		if(sistConfiguracion.isPersistentSettlement()){
  		fechaResumen = this.sdTS.format(new Date());
  	}else{
  		fechaResumen = this.sdf.format(new Date());
  	}
		this.archivoCierre = fileBase + fecha + ".txt";
		this.archivoResumen = fileBase + fechaResumen + "_resumen.txt";
		
		BufferedWriter out = null;
		BufferedWriter outResumen = null;
		
		try {
			// Elimina vouchers de cierre viejos
			if(!sistConfiguracion.isPersistentSettlement()){
				SettlementDepuracion.limpiarVoucherCierres(rutaConf, precierre);
			}
			
			out = new BufferedWriter(new FileWriter(this.archivoCierre, false));
			out.write(this.textoArchivoCierre);
			if(!this.textoArchivoResumen.equals("")){
				outResumen = new BufferedWriter(new FileWriter(this.archivoResumen, false));
				outResumen.write(this.textoArchivoResumen);
			}
			
			// A pre-close keeps the detail and side files so that the real close can still read
			// them.
			if(!this.precierre){
				// Elimina las preautorizaciones
				if (UtilFile.existeArchivo(archivoDetalle)){
					SettlementDepuracion.eliminarPreautorizacion(archivoDetalle);	
				}				
				//Elimino archivo de informacion complementaria de vouchers
				if (UtilFile.existeArchivo(archivoDetalle + ".compl")) {
					new File(archivoDetalle + ".compl").delete();
				}
				//Elimino archivo de informacion de los ADJ y CONS
				if (UtilFile.existeArchivo(archivoDetalle + ".adj")) {
					new File(archivoDetalle + ".adj").delete();
				}
				if (UtilFile.existeArchivo(archivoDetalle + ".cons")) {
					new File(archivoDetalle + ".cons").delete();
				}
			}
		} catch (IOException e) {
			log.error("voucherCierre: IOException", e);
			throw new VPosException("KA");
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (outResumen != null) {
					outResumen.close();
				}
			} catch (IOException e) {
				log.error("voucherCierre: finally IOException", e);
			}
		}
		log.info("voucherCierre: fin");
	}

}
