package ve.com.megasoft.reporte;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.OrdenarDetalle;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public class ReporteMesero {
	
	private static final Logger log = Logger.getLogger(ReporteMesero.class);
	
	/**
	 * Archivo de control con las transacciones del dia
	 */
	protected String archivo;
	protected String vtId;
	
	/**
	 * Nombre del archivo donde se guarda el reporte
	 */
	protected String archivoReporte;
	
	/**
	 * Contiene los parametros de la configuracion 
	 * del sistema
	 */
	protected ConfiguracionVP sistConfiguracion;
	
	/**
	 * Id del mesero (0 = todos)
	 */
	protected int mesero;
	
	/**
	 * Tipo de reporte (1 = detallado, otro valor = resumen)
	 */
	protected int tipo;
	
	/**
	 * Cantidad de tags leidos por cada registro
	 */
	protected static final int TAGS = 31;
	
	/** Lista de las transacciones de ajuste */
	protected Map ajuste = new HashMap();
	
	/** Lista de transacciones por meseros para reporte */
	protected Map detalleMesero = new HashMap();
	
	/** Lista de transacciones por meseros de uso exclusivo del banco para conciliaciones */
	protected Map detalleMeseroBanco = new HashMap();
	
	public static final String WAITER_ROOT = "reportesMesero";
	

	/**
	 * Constructor de la clase
	 * @param sistConfiguracion
	 * @param vtId
	 * @param mesero
	 * @param tipo
	 * @throws VPosException
	 */
	public ReporteMesero(ConfiguracionVP sistConfiguracion, String vtId, int mesero, int tipo) throws VPosException{
		this.sistConfiguracion = sistConfiguracion;
		// Must run before line 96, which reads the archivo path this sets.
		obtenerArchivo(vtId);
		this.mesero = mesero;
		this.vtId = vtId;
		this.tipo = tipo;
				
		// The adjust list must be loaded before initTransacciones, which looks up 136 references
		// and 181 amounts in it.
		UtilFile.initArchivo(archivo + ".adj", ajuste);
		
		// Llenar mapa para el reporte
		initTransacciones();
	}
	
	/**
	 * Obtiene el archivo fisico con la lista
	 * de las transacciones que ha efectuado en dia
	 */
	private void obtenerArchivo(String vtId){
		String retorno = "";
		retorno = sistConfiguracion.getPath();
		if(sistConfiguracion.isActivada()){
			// When activated, files live under a subdirectory named after vtId.
			retorno += vtId + File.separator;
		}
		archivo = retorno + "archivosControl" + File.separator + vtId + ".txt";
		archivoReporte = retorno + WAITER_ROOT + 
			File.separator + "Reporte_Mesero_Caja_" + vtId + ".txt";
	}
	
	private void initTransacciones() throws VPosException{
		BufferedReader in = null;
		String[] campos = new String[TAGS];
		ArrayList detalle = new ArrayList();		
		// Thrown before the try, so callers see "KD" when the control file is missing.
		if(!UtilFile.existeArchivo(archivo)){
			throw new VPosException("KD");
		}
		try{
			in = new BufferedReader(new FileReader(archivo));
			String registro;
			
			while ((registro = in.readLine()) != null) {
				detalle.add(registro);
			}
			
			/**
			 *  Si esta configurado para totalizar por marca se incluye
			 *  el campo de la marca en el orden de las transacciones
			 */
			Comparator cTest = sistConfiguracion.isTotalMarca()?
					new OrdenarDetalle(2,4,12,13,0):
					new OrdenarDetalle(2,12,13,0,0);
			
			// A 163 only removes entries already added, so the processing order decides whether an
			// annulment finds its original.
			Collections.sort(detalle,cTest);
			Iterator it = detalle.iterator();
			while (it.hasNext()) {
				String transaccion = (String)it.next();
				if(transaccion != null && !transaccion.equals("")){
					for (int i = 0; i < TAGS; i++) {
						// Tags are numbered from 1, so campos[i] holds tag i+1; campos[27] is tag
						// 28, the waiter id. Every slot is overwritten for each record.
						campos[i] = Util.tagMessage(transaccion, new Integer(i+1).toString());
					}
					
					/*
					 * Las transacciones 136 cuya referencia ya se encuentra
					 * en la lista de ajustes no se incluyen en el reporte
					 */
					if(campos[0].equals("136") && (!campos[0].equals("136") || ajuste.containsKey(campos[7]))){
						// The condition reduces to "type 136 and field 8 is a key of ajuste"; only
						// such records are skipped.
						continue;
					}
					actualizarDetalleMesero(campos);
				}
			}
		}catch(Exception e){
				log.fatal("error", e);
				throw new VPosException("KC"); 
		}finally{
			try{
				if(in != null) in.close();
			}catch(IOException e){
				log.fatal("error", e);
			}
		}
	}
	
	/**
	 * Guarda la transaccion a sus respectivo mesero.
	 * @param campos
	 */
	protected void actualizarDetalleMesero(String[] campos) {
		/**
		 * Solo se procesan las transacciones 136 y 181, y las 163
		 * cuya transaccion original es 136 o 181
		 */
		if(campos[0].equals("136") || campos[0].equals("181") ||
		 campos[0].equals("163") && 
		 (campos[14].equals("136") || campos[14].equals("181"))){
			String[] datos = new String[4];
	    	datos[0] = campos[22];
	    	datos[1] = campos[4];
	    	if(campos[0].equals("181")){
	    		String tmp = (String)ajuste.get(campos[8]); 
	    		// The adjust entry keyed by field 9 holds the amount before the first '|'. A
	    		// missing key or no '|' throws, which initTransacciones turns into "KC".
	    		datos[2] = tmp.substring(0,tmp.indexOf('|'));
	    		datos[3] = campos[8];
	    	}else if(campos[0].equals("136")){
	    		datos[2] = campos[4];
	    		datos[3] = campos[7];
	    	}
	    	
	    	procesarTransaccion(campos, detalleMesero, datos);
	    	
	    	// Both maps receive the same datos array instance.
	    	procesarTransaccion(campos, detalleMeseroBanco,datos);
		}
	}
	
	/**
	 * Procesar la transaccion de acuerdo a los datos recibidos. 
	 * @param campos Datos generales de la txn
	 * @param destino Mapa donde se guarda la txn.
	 * @param datos Array con la info necesaria:
	 * 	<ul>
	 * 		<li>datos[0]: Referencia</li>
	 * 		<li>datos[1]: Monto</li>
	 * 		<li>datos[2]: Monto sin propina</li>
	 * 		<li>datos[3]: Stan original</li>
	 * 	</ul>
	 */
	protected void procesarTransaccion(String[] campos,Map destino, String[] datos) {		
		boolean salir = false;
		int i = 0;		
		Vector txnMesero = new Vector();		
		// parseInt runs only when filtering by a waiter; a non-numeric field 28 then throws.
		if(mesero == 0 || mesero == Integer.parseInt(campos[27])){
	    	if(destino.containsKey(campos[27])){
	    		txnMesero = (Vector)destino.get(campos[27]);
	    		if(campos[0].equals("163")){
	    			// Verifica si el movimiento fue anulado con el fin de eliminarlo de la lista de detalle
					while (!salir && i < txnMesero.size()){
						String[] ref = (String[]) txnMesero.get(i);
						if(ref[3].equals(campos[8])){
							txnMesero.remove(i);
							salir = true;
						}
						i++;
					}
					
	    		}
	    	}
	    	if(!campos[0].equals("163")) txnMesero.add(datos);
	    	// A 163 for a waiter with no list still stores an empty Vector, which generarReporte
	    	// then shows without a TOTAL line.
	    	destino.put(campos[27],txnMesero);
		}
	}
	
	/**
	 * Crea el encabezado del reporte con los datos del 
	 * la configuracion de la caja punto de venta.
	 * @param titulo Titulo para el tipo de reporte
	 * @return Texto del encabezado
	 */
	protected String encabezado(String titulo) {
		Format fecha = new SimpleDateFormat("dd/MM/yyyy");
		// 24-hour clock with an AM/PM marker, e.g. "14:05:00 PM".
		Format hora = new SimpleDateFormat("HH:mm:ss a");
		String encabezado = "";
		
		encabezado += Util.formatMsg(sistConfiguracion.getEncabezado1()," ", 32,'R');
		encabezado += Util.formatMsg(sistConfiguracion.getLocalidad(), " ", 32,'R');
		try{
			encabezado += Util.formatMsg(sistConfiguracion.isActivada()?
										sistConfiguracion.getRif(vtId):
										sistConfiguracion.getRif()," ", 32,'R');
		}catch(VPosException e){
			log.fatal("error", e);
			// If the RIF lookup fails, the header is built without that line.
			encabezado += "";
		}
		encabezado += Util.formatMsg( "CAJA ID: " + sistConfiguracion.getId(), " ", 32,'R');
		encabezado += Util.NEWLINE;

		Date fechaHoraActual = new Date();
		encabezado += titulo + Util.NEWLINE;
		encabezado += "       FECHA: " + fecha.format(fechaHoraActual) + Util.NEWLINE;
		encabezado += "       HORA: " + hora.format(fechaHoraActual) + Util.NEWLINE + Util.NEWLINE;
		return encabezado; 
	}
	
	
	/**
	 * Recorre las listas que contienen los datos de los
	 * mesero y crea el reporte
	 * @return Ruta del archivo del reporte
	 */
	public String generarReporte() throws VPosException{
		NumberFormat formatterMesero = new DecimalFormat("0000");
		String detalle = "";
		String propina = "";
		String meseroId = "";
		double propinaTxn = 0;
		double totalMesero = 0;
		double totalPropina = 0;
		
		Vector txns = new Vector();
		
		if(tipo == 1){
		detalle+= encabezado("  REPORTE DETALLADO POR MESERO  ");
		}else
			detalle+= encabezado("       RESUMEN POR MESERO       ");
		detalle+= "MESERO                       REF" + Util.NEWLINE;
		detalle+= "PROPINA                    TOTAL" + Util.NEWLINE;
		detalle+= "--------------------------------" + Util.NEWLINE + Util.NEWLINE;
		DecimalFormat formatterMonto = ConfiguracionVP.getFormatoMonto();
		// Ordenar Mapa
		Map mapOrdenado = new TreeMap(detalleMesero);
		
		Set claves = mapOrdenado.keySet();
		Iterator it = claves.iterator();
	
		//formateo de las meseros
		while (it.hasNext()) {
			totalMesero = 0;
			meseroId = (String) it.next();
			txns = (Vector) detalleMesero.get(meseroId);
			int i = 0;
			for(i=0;i<txns.size();i++){
				String[] ref = (String[])txns.get(i);
				// Pads the id to four digits, e.g. "7" becomes "0007"; parsing "0007" again on
				// later iterations gives the same result.
				meseroId = formatterMesero.format(Integer.parseInt(meseroId));
				if(tipo == 1){
					detalle += meseroId + Util.stringFormat(ref[0],28) +
						   Util.NEWLINE;				
				}
				// For a 136, datos[2] equals datos[1], so its tip is 0. For a 181 with amount
				// 115.00 and base 100.00, the tip is 15.00.
				propinaTxn = (Double.parseDouble(ref[1])-Double.parseDouble(ref[2]));
				propina = formatterMonto.format(propinaTxn);
				totalMesero += propinaTxn;
				if(tipo == 1){
					// The width passed is what remains of the 32 columns after the tip text.
					detalle += propina + Util.stringFormat(formatterMonto.format(Double.parseDouble(ref[1])),
							32-propina.length()) + Util.NEWLINE + Util.NEWLINE;
				}
			}
			if(i>0){
				detalle += "TOTAL " + meseroId + "  Bs" +
				   Util.stringFormat(formatterMonto.format(totalMesero),18) + Util.NEWLINE + Util.NEWLINE;	
			}
			totalPropina +=totalMesero;		
		} 
		
		//Guarda el reporte en el archivo
		detalle += "MONTO TOTAL Bs" + Util.stringFormat(formatterMonto.format(totalPropina),18) + Util.NEWLINE+ Util.NEWLINE;
		
		guardarReporte(detalle);
		return archivoReporte;
	}
	
	
	/**
	 * Almancena el reporte en un archivo fisico
	 * @param reporte
	 */
	private void guardarReporte(String reporte)throws VPosException{
		BufferedWriter out = null;
		
		try{
			// false overwrites any earlier report for this vtId.
			out = new BufferedWriter(new FileWriter(archivoReporte,false));
			out.write(reporte);
		}catch(Exception e){
			log.fatal("error", e);
			throw new VPosException("KC");
		}finally{
			try{
				if(out != null) out.close();
			}catch(IOException e){
				log.fatal("error", e);
			}
		}
	}
		
}
