package ve.com.megasoft.reporte;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.OrdenarDetalle;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public class SettlementReportCompuesto extends SettlementReport{
	
	private static final Logger log = Logger.getLogger(SettlementReportCompuesto.class);
	
	public SettlementReportCompuesto(ConfiguracionVP sistConfiguracion, String vtId) 
	{
		super (sistConfiguracion, vtId);
		// totalCero and finLinea are set after the code map is built. finLinea adds a blank line
		// after each block only when isEspacio is on.
		armarTiposTrx();
		totalCero = sistConfiguracion.isTotalCero();
		finLinea = sistConfiguracion.isEspacio() ? Util.NEWLINE : "";
	}

	@Override
	public String encabezadoReporte(boolean precierre) throws VPosException
	{
		log.info("inicio");
		this.precierre = precierre;

		try{
			// With the option activated, the name, location and rif are looked up per vtId;
			// otherwise the global header values are used. An exception leaves the remaining
			// fields as they were, and the header is still produced.
			if (sistConfiguracion.isActivada()) {
				nombreEmpresa = sistConfiguracion.getNombreEmpresa(vtId);
				localidad = sistConfiguracion.getLocalidad(vtId);
				rif = sistConfiguracion.getRif(vtId);
			}
			else
			{
				nombreEmpresa = sistConfiguracion.getEncabezado1();
				localidad = sistConfiguracion.getLocalidad();
				rif = sistConfiguracion.getRif();
			}
		}
		catch (Exception e) {}

		return encabezadoReporteCompuesto(1);
	}

	@Override
	public String contenido(String archivoDetalle) throws VPosException 
	{
		log.info("inicio");
		this.archivoDetalle = archivoDetalle;
		
		try 
		{
			// A failure while setting up correspondence, complements or totals is only logged, and
			// the report is still built.
			initCorrespondencia();
			initTrxComplementos();
			inicializarTotales();
		}catch (Exception e) 
		{
			log.error(e);
		}
		
		// A missing detail file and a file that reads as empty produce the same message.
		if (!UtilFile.existeArchivo(archivoDetalle)) 
		{
			body.append(Util.NEWLINE + "SIN TRANSACCIONES PENDIENTES" + Util.NEWLINE + "POR CERRAR" + finLinea);
			return body.toString();
		}
		
		// Si es remesa habilitada cambia el tipoReporte
		if ( sistConfiguracion.isRemesaActiva() )
			tipoReporte = 28;
		
		// tipoReporte must be set before leerData. The sort and numeroLotes use tag tipoReporte+1,
		// which is campos[tipoReporte], the same field printed in the "--- Lote:" lines. With
		// remesa active that is tag 29, campos[28].
		try 
		{
			leerData();

			if (detalle.isEmpty()) 
			{
				body.append(Util.NEWLINE + "SIN TRANSACCIONES PENDIENTES" + Util.NEWLINE + "POR CERRAR" + finLinea);
				return body.toString();
			}
		}catch (VPosException re)
		{
			throw re;
		}
		
		int numPayments = 0;
		
		boolean firstBanco = true, firstLote = true; // Desde que inicia la primera transaccion, viene con true ; luego cuando cambia la afiliacion, el banco establece a true y se reinician todos
		String nombreBanco = "", oldLote = "", lote = "";

		try 
		{
			Iterator alIt = detalle.iterator();
			String aux = "";

			while (alIt.hasNext()) 
			{
				String registro = (String) alIt.next();
				// Field i holds tag i+1 of the record, so campos[13] is tag "14". All 33 fields
				// are overwritten for every record.
				for (int i = 0; i < TAGS; i++)
				{
					switch (i) 
					{
						case 1:
							campos[i] = Util.tagMessage(registro, new Integer(i+1).toString());
							// Los pagos de otros medios vienen con z_ al principio del nombre
							if(campos[0].equals("205") || campos[0].equals("206")){
								campos[i] = Util.replace(campos[i], "z_", "");
							}
							break;
						// Amount fields 4, 17, 18, 26 and 31 become an empty string when they
						// parse to zero, so later empty-string tests treat zero as absent. A value
						// that fails to parse is kept as read.
						case 4:
						case 17:
						case 18:
						case 26:
						case 31:
						
							aux = Util.tagMessage(registro, new Integer(i+1).toString());
							try 
							{
								double monto = Conversion.formatMontoDouble(aux);
								if (monto == 0) 
									campos[i] = "";
								else 
								{
									campos[i] = Util.tagMessage(registro, new Integer(i+1).toString());
								}

							} catch (Exception e) {
								campos[i] = Util.tagMessage(registro, new Integer(i+1).toString());
							}
							break;
						default:							
							campos[i] = Util.tagMessage(registro, new Integer(i+1).toString());							
					}
				}
				
				// Underscores become spaces before any brand comparison, and a "CHECK" brand in
				// any letter case becomes "Cheque".
				campos[3] = campos[3].replace('_', ' ');
				campos[3] = campos[3].toUpperCase().equals("CHECK") ? "Cheque" : campos[3];
				
				if(campos[0].equals("205") || campos[0].equals("206"))
				{
					// For 205/206, campos[3] is a number used to look up tiposOtrosMedios. The
					// entry is split on "=" and the part after it is kept, so an entry "k=Label"
					// yields "Label". An entry without "=", or a non-numeric campos[3], throws and
					// fails the report.
					tipoOtrosMedios = (String) tiposOtrosMedios.get(Integer.parseInt(campos[3]));
					String descrTipoOtrosMedios[] = tipoOtrosMedios.split("=");
					tipoOtrosMedios = descrTipoOtrosMedios[1];
				}	
				
				// Integer.parseInt drops leading zeros, so "0007" and "7" compare as the same
				// lote. An empty or non-numeric field throws and ends the report with "KA".
				lote = sistConfiguracion.isRemesaPayment(campos[1]) ? String.valueOf(Integer.parseInt(campos[28])) : String.valueOf(Integer.parseInt(campos[13]));
				
				//Primera transaccion para un nuevo banco
				if (!nombreBanco.equals(campos[1]) && !firstBanco) 
				{
					pieBanco(nombreBanco, oldLote, ""); // la marca va vacia en este reporte
					firstBanco = true;
				}
				
				// Si el lote de la transaccion actual no es igual al guardado, inicializa el indicador de primer lote para imprimir el siguiente y sus transacciones
				if (!lote.equals(oldLote) || firstBanco) 
				{
					firstLote = true;
				}
				
				//Primera transaccion general
				if (firstBanco) 
				{
					//Un banco sobre el cual se imprimen sus transacciones
					cantBancos++; // Desde que arranca la primera transaccion (es decir es mayor a 0)
					nombreBanco = campos[1];
					oldLote = lote;				
					// The header wording depends on isPrintBanco for this bank. The name is
					// formatted to 32 columns, the width of the separator line.
					body.append (Util.NEWLINE + 
							(sistConfiguracion.isPrintBanco(nombreBanco) ? "       RESUMEN DETALLADO" + Util.NEWLINE + Util.formatMsg(nombreBanco, " ", 32, 'R') : "    RESUMEN DETALLADO BANCO" + Util.NEWLINE + Util.formatMsg(nombreBanco, " ", 32, 'R')) +
							"--------------------------------" + Util.NEWLINE + finLinea);
									
					// numPayments is read once per bank and passed to every detalleTransaccion
					// call for that bank.
					numPayments = sistConfiguracion.getNumPayments(campos[1]);
										
					body.append(encabezadoAfil(nombreBanco, lote, numPayments));
					firstBanco = false;
				}

				// Si es el primer lote y se imprimen las transacciones
				if (firstLote && sistConfiguracion.getImprimeTransacciones()==1)
				{
					// The "--- Lote:" line appears only when the bank has more than one lote.
					// lotesMap must hold this bank name as stored by numeroLotes, otherwise
					// unboxing the missing count throws.
					if ( ((Integer)lotesMap.get(nombreBanco)).intValue() > 1 )
						body.append("--- Lote: " +  String.valueOf(Integer.parseInt(campos[tipoReporte])) + Util.NEWLINE);
					oldLote = lote;
					firstLote = false;
				}				
			
				infoAfil(campos[3], transaccionMap, campos[21], campos[20], sistConfiguracion.isRemesaPayment(nombreBanco) ? String.valueOf(Integer.parseInt(campos[28])) : String.valueOf(Integer.parseInt(campos[13])));
				
				// Actualizar totales generales y parciales(por banco)
				actualizarTotales();

				if (sistConfiguracion.getImprimeTransacciones()==1)
					body.append(detalleTransaccion(1, numPayments));
				
				if(sistConfiguracion.isReporteDetalladoMesero())
				{					
					// Waiter totals cover codes 136 and 181, and any 163 whose original code in
					// campos[14] is one of those two.
					if (campos[0].equals("136") || 
							campos[0].equals("181") ||
							(campos[0].equals("163") && (campos[14].equals("136") || campos[14].equals("181"))) )
					{
						actualizarTotalesMesero();
					}
				}
					
				// fechaContable is taken from the first record after sorting and kept for the rest
				// of the report.
				if ( fechaContable.equals("") )
					fechaContable = campos[25];
														
			}
			//Se necesita el ultimo banco
			pieBanco(nombreBanco, oldLote, "");
						
			// Ya mostrados todos los bancos se genera el totalizado en caso de 3 o mas transacciones
			if ( detalle.size() > 2 )
				if(sistConfiguracion.isConsolidado())
					body.append(reporteConsolidado());
			
			body.append("--------------------------------");
		}
		catch (Exception e) 
		{
			log.error("Exception", e);
			throw new VPosException("KA");
		}
			
		log.info("fin");
		return body.toString();
	}

	@Override
	public String contenidoMarca(String archivoDetalle) throws VPosException 
	{
		log.info("inicio");
		this.archivoDetalle = archivoDetalle;
		
		try 
		{
			initCorrespondencia();
			initTrxComplementos();
			inicializarTotales();
		}catch (Exception e) 
		{
			log.error(e);
		}
		
		if (!UtilFile.existeArchivo(archivoDetalle)) 
		{
			body.append(Util.NEWLINE + "SIN TRANSACCIONES PENDIENTES" + Util.NEWLINE + "POR CERRAR" + finLinea);
			return body.toString();
		}
		
		try {
			leerData();

			if (detalle.isEmpty()) 
			{
				body.append(Util.NEWLINE + "SIN TRANSACCIONES PENDIENTES" + Util.NEWLINE + "POR CERRAR" + finLinea);
				return body.toString();
			}
		}catch (VPosException re) 
		{
			throw re;
		}
		
		int numPayments = 0;

		boolean firstBanco = true, firstMarca = true, firstLote = true; // Desde que inicia la primera transaccion, viene con true ; luego cuando cambia la afiliacion, el banco establece a true y se reinician todos
		String nombreBanco = "", oldMarca = "", oldLote = "", lote = "";

		try {
			Iterator alIt = detalle.iterator();
			String aux = "";

			while (alIt.hasNext()) 
			{
				String registro = (String) alIt.next();
				
				for (int i = 0; i < TAGS; i++)
				{
					switch (i) 
					{
						case 1:
							campos[i] = Util.tagMessage(registro, new Integer(i+1).toString());
							if(campos[0].equals("205") || campos[0].equals("206")) // Nodo de banco viene con z_
								campos[i] = Util.replace(campos[i], "z_", "");
							break;
						case 3:
							campos[3] = Util.tagMessage(registro, new Integer(i+1).toString());

							campos[3] = campos[3].replace('_', ' ');

							if (campos[3].toUpperCase().equals("CHECK"))
								campos[3] = "Cheque";

							break;
						case 4:
						case 17:
						case 18:
						case 26:
						case 31:
							aux = Util.tagMessage(registro, new Integer(i+1).toString());
							try 
							{
								double monto = Conversion.formatMontoDouble(aux);
								if (monto == 0) 
									campos[i] = "";
								else 
								{
									campos[i] = Util.tagMessage(registro, new Integer(i+1).toString());
								}

							} catch (Exception e) {
								campos[i] = Util.tagMessage(registro, new Integer(i+1).toString());
							}
							break;
						default:							
							campos[i] = Util.tagMessage(registro, new Integer(i+1).toString());							
					}
				}
								
				lote = sistConfiguracion.isRemesaPayment(campos[1]) ? String.valueOf(Integer.parseInt(campos[28])) : String.valueOf(Integer.parseInt(campos[13]));
				
				//Primera transaccion para un nuevo banco ,  quiere decir que estoy pasando a otra marca
				if (!nombreBanco.equals(campos[1]) && !firstBanco) 
				{
					pieBanco(nombreBanco, oldLote, oldMarca);
					firstBanco = true;
				}
				
				// Si la marca que sigue es distinta o cambio el banco indica un cambio de marca
				if( (!campos[3].equals(oldMarca) && !firstMarca) || firstBanco) 
				{
					body.append(reporteMarca(nombreBanco, oldMarca));		
					firstMarca = true;
				}
				
				// Si el lote de la transaccion actual no es igual al guardado, inicializa el indicador de primer lote para imprimir el siguiente y sus transacciones
				if ( (!lote.equals(oldLote) || firstBanco || firstMarca)) 
				{

					firstLote = true;
				}
				
				//Primera transaccion para un banco, quiere decir que estoy pasando a otro banco o es el inicio de la primera transacción
				if (firstBanco) 
				{
					nombreBanco = campos[1];
					oldLote = lote;
					
					body.append (Util.NEWLINE + 
							(sistConfiguracion.isPrintBanco(nombreBanco) ? "       RESUMEN DETALLADO" + Util.NEWLINE + Util.formatMsg(nombreBanco, " ", 32, 'R') : "    RESUMEN DETALLADO BANCO" + Util.NEWLINE + Util.formatMsg(nombreBanco, " ", 32, 'R')) +
							"--------------------------------" + Util.NEWLINE + finLinea);
			
					numPayments = sistConfiguracion.getNumPayments(campos[1]);
					
					firstBanco = false;
				}

				// Primera transaccion de una marca, quiere decir que el comparador en sus claves de orden, me esta indicando que es otra marca o otro banco
				if (firstMarca) 
				{
					oldMarca = campos[3];
					
					// Si es banco de otros medios
					if(campos[1].equalsIgnoreCase("PAGOS OTROS MEDIOS"))
					{
						if(campos[0].equals("205") || campos[0].equals("206"))
						{
							tipoOtrosMedios = (String) tiposOtrosMedios.get(Integer.parseInt(campos[3]));
							String descrTipoOtrosMedios[] = tipoOtrosMedios.split("=");
							tipoOtrosMedios = descrTipoOtrosMedios[1]; 
						}
						body.append(tipoOtrosMedios + Util.NEWLINE);
					}
					else
					{
						// When the bank has several lotes, the header leaves out the number
						// because each "--- Lote:" line shows it. With a single lote, the number
						// from campos[13] goes in the header.
						body.append(Util.stringFormatRight(oldMarca, 19) +
								(((Integer)lotesMap.get(nombreBanco)).intValue()>1 ? Util.NEWLINE: "Lote: " + String.valueOf(Integer.parseInt(campos[13])) + Util.NEWLINE) + 
								"Afil: " + Util.stringFormatRight(campos[21],12) + Util.NEWLINE + 
								"Term: " + campos[20] + Util.NEWLINE + finLinea);
					}
					
					firstMarca = false;
				}

				// Si es el primer lote es una transaccion de la marca
				if (firstLote)
				{
					if (((Integer)lotesMap.get(nombreBanco)).intValue() > 1 )
						body.append("--- Lote: " +  String.valueOf(Integer.parseInt(campos[tipoReporte])) + Util.NEWLINE);

					oldLote = lote;
					firstLote = false;
				}
				
				infoAfil(campos[3], transaccionMap, campos[21], campos[20], sistConfiguracion.isRemesaPayment(nombreBanco) ? String.valueOf(Integer.parseInt(campos[28])) : String.valueOf(Integer.parseInt(campos[13])));

				// Actualizar totales generales y parciales(por banco y por marca)
				actualizarTotales();
				
				if (sistConfiguracion.getImprimeTransacciones()==1)
					body.append(detalleTransaccion(0, numPayments)); 
				
				if(sistConfiguracion.isReporteDetalladoMesero())
				{					
					if (campos[0].equals("136") || 
							campos[0].equals("181") ||
							(campos[0].equals("163") && (campos[14].equals("136") || campos[14].equals("181"))) )
					{
						actualizarTotalesMesero();
					}
				}					

				if ( fechaContable.equals("") )
					fechaContable = campos[25];
			}
			//Se necesita el ultimo banco
			pieBanco(nombreBanco, oldLote, oldMarca);
		
			// Ya mostrados todos los bancos se genera el totalizado en caso de 3 o mas transacciones
			if ( detalle.size() > 2 )
				if(sistConfiguracion.isConsolidado())
					body.append(reporteConsolidado());
						
		}catch (Exception e) 
		{
			log.error("Comparator: Exception", e);
			throw new VPosException("KA");
		}
		
		log.info("fin");
		return body.toString();
	}
	
	/**
	 * The report loops detect bank, brand and lote changes only by comparing with the previous
	 * record, so the records are sorted first. A failure in the sort or in the lote count throws
	 * VPosException("KA").
	 */
	@Override
	protected void leerData() throws VPosException 
	{
		super.leerData ();
		Comparator cTest = null;

		// Ordena el archivo leido segun banco, marca y numero de lote
		try 
		{
			if ( sistConfiguracion.isTotalMarca() )
			{
				// With per-brand totals, the brand tag 4 follows the bank tag 2. With remesa
				// active, tag tipoReporte+1 is added as a key.
				cTest = sistConfiguracion.isRemesaActiva() ? new OrdenarDetalle(2, 4, tipoReporte+1, 12, 13) : new OrdenarDetalle(2, 4, 12, 13, 0);
			}
			else
			{
				cTest = sistConfiguracion.isRemesaActiva() ? new OrdenarDetalle(2, tipoReporte+1, 12, 13, 0) : new OrdenarDetalle(2, 12, 13, 0, 0);
			}
			
			Collections.sort(detalle, cTest);				
		}
		catch (Exception e) 
		{
			log.error("Comparator: Exception", e);
			throw new VPosException("KA");
		}

		// Cuenta la cantidad de lotes que tiene cada banco y los almacena en un HashMap con su nombre
		try 
		{
			numeroLotes(tipoReporte+1);
		}catch (Exception e) 
		{
			log.error("numeroLotes: Exception", e);
			throw new VPosException("KA");
		}
	}	
	
	/**
	 * Maps each transaction code to the bucket name that actualizarTotales branches on.
	 * super.armarTiposTrx runs last, so any code it also puts replaces the value set here.
	 */
	@Override
	protected void armarTiposTrx () 
	{
		transCodeProceso.put("132", "credito");
		transCodeProceso.put("135", "credito");
		transCodeProceso.put("136", "credito");
		transCodeProceso.put("140", "credito");
		transCodeProceso.put("141", "credito");
		transCodeProceso.put("142", "credito");
		transCodeProceso.put("143", "credito");
		transCodeProceso.put("172", "credito");
		transCodeProceso.put("181", "credito");
		transCodeProceso.put("182", "credito");
		transCodeProceso.put("183", "credito");
		transCodeProceso.put("187", "credito");
		transCodeProceso.put("189", "credito");
		transCodeProceso.put("193", "credito");
		transCodeProceso.put("197", "credito");
		transCodeProceso.put("139", "creditocuotas");		
		transCodeProceso.put("240", "extracredito");
		transCodeProceso.put("133", "debito");
		transCodeProceso.put("144", "debito");
		transCodeProceso.put("145", "debito");
		transCodeProceso.put("146", "debito");
		transCodeProceso.put("173", "debito");
		transCodeProceso.put("184", "debito");
		transCodeProceso.put("188", "debito");
		transCodeProceso.put("190", "debito");
		transCodeProceso.put("194", "debito");
		transCodeProceso.put("198", "debito");
		transCodeProceso.put("131", "cheque");
		transCodeProceso.put("147", "sodexho");
		transCodeProceso.put("149", "cestaticket");
		transCodeProceso.put("192", "recargaplata");
		transCodeProceso.put("185", "recargaefectivo");
		transCodeProceso.put("196", "visaelectron");
		transCodeProceso.put("180", "acreditacion");
		transCodeProceso.put("318", "acreditacion");
		transCodeProceso.put("319", "acreditacion");		
		transCodeProceso.put("315", "canjeproducto");
		transCodeProceso.put("205", "otrosmedios");
		transCodeProceso.put("206", "otrosmedios");
		

		// CODES para visa electron
		transCodeProceso.put("196V", "visaelectron");
		transCodeProceso.put("197V", "visaelectron");
		transCodeProceso.put("198V", "visaelectron");
		
		super.armarTiposTrx();		
	}
	
	/**
	 * Counts, per bank, how many times the lote tag changes between consecutive records. Lotes
	 * 1,1,2 give 2, and 1,2,1 give 3. A bank that reappears after another bank restarts from 0.
	 * Keys have "z_" removed to match campos[1] as cleaned in the report loops.
	 */
	private void numeroLotes(int tipo) 
	{
		log.info("inicio");
		Iterator alIt = detalle.iterator();
		String banco = "", lote = "";

		// Va recorriendo todos los elementos del array viendo el nombre
		// del banco, para guardarlo y asignarlo un contador que representa
		// el numero de lotes.
		while (alIt.hasNext()) 
		{
			String transaccion = (String) alIt.next();			
			
			// Cambio de banco
			if ( !Util.replace(Util.tagMessage(transaccion, "2"), "z_", "").equals(banco) ) 
			{
				Integer contador = new Integer(0);
				lote = "";
				// Los pagos de otros medios vienen con z_ al principio del nombre
				banco = Util.replace(Util.tagMessage(transaccion, "2"), "z_", "");
				lotesMap.put(banco, contador);
			}
								
			if ( !Util.tagMessage(transaccion, tipo+ "").equals(lote) ) 
			{
				lote = Util.tagMessage(transaccion, tipo+"");
				Integer contador = (Integer)lotesMap.get(banco);
				contador = new Integer(contador.intValue()+1);
				lotesMap.put(banco, contador);							
			}
		}
		
		log.info("fin");
	}

	/**
	 * Se encarga de actualizar los totales dependendiendo de la clase de transaccion realizada
	 */
	private void actualizarTotales () 
	{		
		// Every totals array keeps an amount at indice and its count at indice+1, so indice stays
		// even. The slots used are: 0 by default, 2 for 161-163, 4 for 193/194, 6 for 183/184 and
		// 192, 8 for 135, 10 for 161-163 over a 135, 12 for 171/361, 18 for 139, and 20 for
		// 161-163 over a 139.
		int indice = 0;
		String tipo = campos[0];
		
		// Si es venta por postcomp o validada por postcomp
		if (campos[0].equals("135")) {
			indice += 8;
		}
		// Si es de tipo Preautorizacion o Preautorizacion incremental, todas las preautorizaciones se agrupan en un indice
		else if( !(campos[0].equals("183") || campos[0].equals("184")) || indice != 0)
		{
			// Si es un pago en efectivo
			if( campos[0].equals("192") ) {
				indice = 6;
			}
			// Si es un vuelto en efectivo
			else if( campos[0].equals("171") || campos[0].equals("361") ){
				indice = 12;
				tipo = campos[14];
			}
			// Si es anulacion de preautorizacion o de preautorizacion incremental, todas las anulaciones de preautorizacion se agrupan en un indice
			else if( campos[0].equals("193") || campos[0].equals("194") ) {
				indice = 4;
			}// Visa electron es siempre debito
			else if( !((tipo.equals("197") || tipo.equals("198"))  && campos[3].toUpperCase().equals("VISA ELECTRON")) ) {
				indice = 0;
				if( campos[0].equals("163") || campos[0].equals("162") || campos[0].equals("161") ) {
					indice = 2;
					tipo = campos[14];		
					if( tipo.equals("135") ) {						
						indice += 8;						
					}					
					else if( tipo.equals("139") ){
						indice = 20;
					}
					// Para visa electron se colocan codigos diferentes por las considerarciones de arriba
					else if(campos[3].toUpperCase().equals("VISA ELECTRON"))
							tipo = tipo + "V";					
				}
				
				else if(campos[0].equals("139")){
					 indice = 18;
				}
				// Si es de tipo Extracredito (Extrafinanciamiento)
				else if(campos[0].equals("240")) {
					indice = 0;
				}					
			}
			// Para visa electron se colocan codigos diferentes por las considerarciones de arriba, ademas siempre van con indice 0 el valor por defecto
			else {
				indice = 0;
				tipo = tipo + "V"; // se le añade una V para orientar el codigo indicando que se trata de tipo Vísa electrón
			} 
		}
		else
		{
			indice = 6;
		}

		String renglon = "";
		
		// An unmapped tipo leaves renglon empty. The amount is still computed, but none of the
		// renglon branches below adds it.
		if ( transCodeProceso.containsKey(tipo) )
		{
			renglon = (String) transCodeProceso.get(tipo);
		}
				
		double amount = 0;

		// When campos[19] carries a loyalty value and loyalty printing is off for that credit or
		// debit type, only campos[18] counts toward the card totals. campos[17] goes to the
		// loyalty totals through actualizarLealtad below.
		if (!campos[19].equals("")
				&& ( (renglon.equals("credito") && !sistConfiguracion.isImprimeLealtadCredito()) || (renglon
		.equals("debito") && !sistConfiguracion.isImprimeLealtadDebito()))) 
		{
			amount = Conversion.formatMontoDouble(campos[18]);
		} 
		else if ( renglon.equals("otrosmedios") )
		{
			amount = Conversion.formatMontoDouble(campos[4]);
		}		
		else if (!tipo.equals("142") // PAGO CREDITO PROVI MILLAS
				&& !tipo.equals("146") // PAGO DEBITO PROVI MILLAS
				&& !tipo.equals("189") // Pago Credito JUNTOS (Combinado)
				&& !tipo.equals("190")) // Pago Debito JUNTOS (Combinado)
		{
			if (campos[0].equals("161") || campos[0].equals("162") || campos[0].equals("163")) 
			{
				// For 161-163 the amount in campos[26] is added to the base amount in campos[4].
				amount = Conversion.formatMontoDouble(campos[4]) + Conversion.formatMontoDouble(campos[26]);
			} 
			else 
			{ 
				// Zero amounts were blanked while parsing, so an empty campos[17] means there is
				// no split. campos[4]=100.00 with campos[17] empty gives 100.00. campos[17]=60.00
				// with campos[18]=40.00 also gives 100.00, built from the two parts.
				amount = campos[17].equals("") ? Conversion.formatMontoDouble(campos[4])
						: Conversion.formatMontoDouble(campos[17]) + Conversion.formatMontoDouble(campos[18]);
			}
		} 
		else 
		{ // PAGOS COMBINADOS CREDITO Y DEBITO
			amount = Conversion.formatMontoDouble(campos[17]);
		} 

		if( !campos[0].equals("240") && !campos[14].equals("240") )
		{
			// Brands matching these substrings go only to the per-brand detail and skip the
			// buckets below.
			if ((campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1 || campos[3].toUpperCase().indexOf("AMEX") > -1) ) 
			{
				sumarizarDetalleMarca(amount, indice, campos[15]);
			} 
			else 
			{
				// Credit is split by campos[15]: "C" counts as normal credit and any other value
				// as private credit. Each update also feeds the per-bank copy and the remittance
				// totals.
				if (renglon.equals("credito")) 
				{
					// Credito normal
					if (campos[15].equals("C")) 
					{
						totalCredito[indice+1] += 1;
						totalCredito[indice] += amount;
						// Credito normal por banco
						totalCreditoBanco[indice + 1] += 1;
						totalCreditoBanco[indice] += amount;
						actualizarMontosRemesa(indice, amount, "credito");
					} // Credito privado
					else 
					{
						totalCredPriv[indice+1] += 1;
						totalCredPriv[indice] += amount;
						// Credito privado por banco
						totalCredPrivBanco[indice+1] += 1;
						totalCredPrivBanco[indice] += amount;
						actualizarMontosRemesa(indice, amount, "credito privado");
					} 
					// Detalle por marca
					sumarizarDetalleMarca(amount, indice, campos[15]);					
				}				
				// Debito
				else if (renglon.equals("debito")) 
				{
					totalDebito[indice+1] += 1;
					totalDebito[indice] += amount;
					// Debito por banco
					totalDebitoBanco[indice + 1] += 1;
					totalDebitoBanco[indice] += amount;
					actualizarMontosRemesa(indice, amount, "debito");
				} 
				// Cheque
				else if (renglon.equals("cheque")) 
				{
					totalCheque[indice+1] += 1;
					totalCheque[indice] += amount;
					// Cheque por banco
					totalChequeBanco[indice + 1] += 1;
					totalChequeBanco[indice] += amount;
					actualizarMontosRemesa(indice, amount, "cheque");
				} 
				// Ticket
				else if (renglon.equals("sodexho")) 
				{
					totalTicket[indice+1] += 1;
					totalTicket[indice] += amount;
					// Ticket por banco
					totalTicketBanco[indice + 1] += 1;
					totalTicketBanco[indice] += amount;
					actualizarMontosRemesa(indice, amount, "ticket");
					
					totalSodexho[indice+1] += 1;
					totalSodexho[indice] += amount;
					totalSodexhoBanco[indice + 1] += 1;
					totalSodexhoBanco[indice] += amount;
					actualizarMontosRemesa(indice, amount, "sodexho");
				} 
				// Cesta Ticket
				else if (renglon.equals("cestaticket")) 
				{
					// Sumar al contador de ticket
					totalTicket[indice+1] += 1;
					totalTicket[indice] += amount;
					// Sumar al contador de ticket por banco
					totalTicketBanco[indice + 1] += 1;
					totalTicketBanco[indice] += amount;
					actualizarMontosRemesa(indice, amount, "ticket");
					
					// Sumar al contador de cestaticket					
					totalCesta[indice+1] += 1;
					totalCesta[indice] += amount;
					totalCestaBanco[indice + 1] += 1;
					totalCestaBanco[indice] += amount;
					actualizarMontosRemesa(indice, amount, "cesta ticket");
				} 							
				// Visa electrON
				else if (renglon.equals("visaelectron")) 
				{
					// Sumar al contador de todo ticket
					totalTodoTicket[indice+1] += 1;
					totalTodoTicket[indice] += amount;
					// Sumar al contador de todo ticket por banco
					totalTodoTicketBanco[indice + 1] += 1;
					totalTodoTicketBanco[indice] += amount;
					actualizarMontosRemesa(indice, amount, "visa electron");					
				} 
				// Recarga efectivo
				else if (renglon.equals("recargaefectivo")) 
				{
					// Cash top-ups use the slots 6 above indice, so indice 0 puts the amount at 6
					// and the count at 7.
					totalEfectivo[indice+7] += 1;
					totalEfectivo[indice+6] += amount;
					// Efectivo por banco
					totalEfectivoBanco[indice + 7] += 1;
					totalEfectivoBanco[indice + 6] += amount;
					actualizarMontosRemesa(indice+6, amount, "efectivo");
				} 						
				// Cargas de plata
				else if (renglon.equals("recargaplata")) 
				{
					totalCards[indice+1] += 1;
					totalCards[indice] += amount;
					// Cargas de plata por banco
					totalCardsBanco[indice+1] += 1;
					totalCardsBanco[indice] += amount;
				} 				
				else if (renglon.equals("creditocuotas")) 
				{
					totalCreditoCuotas[indice+1] += 1;
					totalCreditoCuotas[indice] += amount;
					totalCreditoCuotasBanco[indice+1] += 1;
					totalCreditoCuotasBanco[indice] += amount;
					actualizarMontosRemesa(indice, amount, "credito cuotas");
					// Detalle por marca
					sumarizarDetalleMarca(amount, indice, renglon);
					
				} 
				// Acreditaciones cestatickets
				else if (renglon.equals("acreditacion")) 
				{
					totalCards[indice+1] += 1;
					totalCards[indice] += amount;
					totalCardsBanco[indice+1] += 1;
					totalCardsBanco[indice] += amount;
					actualizarMontosRemesa(indice, amount, "cards");
				} 
				// Canje de productos de afiliados
				else if (renglon.equals("canjeproducto")) 
				{
					// The quantity is the amount times 100, rounded to a whole number. For example,
					// 2.5 gives 250. It is tracked per product code in campos[27]
					// instead of being added to any amount total.
					int cantidadActual = (int) Math.round(amount * 100);	
					
					actualizarProductos(totalProductos, cantidadActual, campos[27]);
					
					actualizarProductos(totalProductosBanco, cantidadActual, campos[27]);
					
					canjeProducto = true;
				}
				else if (renglon.equals("otrosmedios")) 
				{
					totalOtrosMedios[indice+1] += 1;
					totalOtrosMedios[indice] += amount;
					totalOtrosMediosBanco[indice+1] += 1;
					totalOtrosMediosBanco[indice] += amount;
					actualizarMontosRemesa(indice, amount, "otros medios");
					
					((double[])otrosMediosMap.get(campos[3]))[indice] += amount;
					((double[])otrosMediosMap.get(campos[3]))[indice+1] += 1;				
				}
			}			
		}
		else
		{
			// Records with code 240, or with 240 as the original code in campos[14], skip every
			// brand and product bucket. They go to the extracredit totals 14 slots higher: indice
			// 0 lands on 14/15, and indice 2 lands on 16/17.
			int index = indice + 14;
			sumarizarExtracreditoMarca(amount, index);
		}

		// Para actualizar totales de Lealtad
		if (!campos[19].equals(""))
			if ((renglon.equals("credito") && !sistConfiguracion.isImprimeLealtadCredito())
					|| (renglon.equals("debito") && !sistConfiguracion
							.isImprimeLealtadDebito())) 
			{
				actualizarLealtad(indice, tipo);		
			}
		
		// En caso de compra y vuelto, actualizar los totales de las marcas
		if ((tipo.startsWith("197") || tipo.startsWith("198")) && tipo.startsWith(campos[0]))
		{
			actualizarCompraVueltoMarca(tipo);
		}
	}

	/**
	 * Se encarga de actualizar los totales de Lealtad
	 * @param indice
	 * @param transCode
	 */
	private void actualizarLealtad( int indice, String transCode) 
	{
		double amountLealtad = 0;
		amountLealtad = Conversion.formatMontoDouble(campos[17]);		
		totalLealtad[indice] += amountLealtad;
		totalLealtadBanco[indice] += amountLealtad;
		caracteristicaPago[1] = campos[19];
		
		// transCode is always numeric here. The caller only comes in for a credit or debit
		// renglon, and every V-suffixed code maps to visaelectron.
		int iTransCode = Integer.parseInt(transCode);

		switch (iTransCode)
		{
			case 140:						
				// Totales generales
				totalCreditoFinanciamiento[indice+1] += 1;
				totalCreditoFinanciamiento[indice] += amountLealtad;
				
				// Totales por banco
				totalCreditoFinanciamientoBanco[indice+1] += 1;
				totalCreditoFinanciamientoBanco[indice] += amountLealtad;
				actualizarMontosRemesa(indice, amountLealtad, "extrafinanciamiento");
			break;
			
			case 142:						
				// Totales generales de credito
				totalCreditoProviMillas[indice+1] += 1;
				totalCreditoProviMillas[indice] += amountLealtad;  
				// Totales por banco de credito
				totalCreditoProviMillasBanco[indice+1] += 1;
				totalCreditoProviMillasBanco[indice] += amountLealtad;
				actualizarMontosRemesa(indice, amountLealtad, "credito provimillas");
				// These reassignments pick which brand arrays receive the amount at the end of
				// this method. For codes that do not reassign them, the arrays chosen by an
				// earlier call stay in place.
				totalPagoVisa = totalVisaProviMillas;
				totalPagoMaster = totalMasterProviMillas;
				totalPagoVisaBanco = totalVisaProviMillasBanco;
				totalPagoMasterBanco = totalMasterProviMillasBanco;
			break;

			case 143:						
				// Totales generales de credito
				totalCreditoPuntosVerdes[indice+1] += 1;
				totalCreditoPuntosVerdes[indice] += amountLealtad;
				
				// Totales por banco de credito
				totalCreditoPuntosVerdesBanco[indice+1] += 1;
				totalCreditoPuntosVerdesBanco[indice] += amountLealtad;
				actualizarMontosRemesa(indice, amountLealtad, "credito puntos verdes");
				
				totalPagoVisa = totalVisaPuntosVerdes;
				totalPagoMaster = totalMasterPuntosVerdes;
				totalPagoVisaBanco = totalVisaPuntosVerdesBanco;
				totalPagoMasterBanco = totalMasterPuntosVerdesBanco;
			break;

			case 144:
				// Totales generales
				totalDebitoPuntosVerdes[indice+1] += 1;
				totalDebitoPuntosVerdes[indice] += amountLealtad;
				// Totales por banco
				totalDebitoPuntosVerdesBanco[indice+1] += 1;
				totalDebitoPuntosVerdesBanco[indice] += amountLealtad;
				caracteristicaPago[0] = totalDebitoPuntosVerdes;
				actualizarMontosRemesa(indice, amountLealtad, "debito puntos verdes");
			break;

			case 146:
				// Totales generales
				totalDebitoProviMillas[indice+1] += 1;
				totalDebitoProviMillas[indice] += amountLealtad;
				// Totales por banco
				totalDebitoProviMillasBanco[indice+1] += 1;
				totalDebitoProviMillasBanco[indice] += amountLealtad;
				caracteristicaPago[0] = totalDebitoProviMillas;
				actualizarMontosRemesa(indice, amountLealtad, "debito provimillas");
			break;

			case 187:
				// Totales generales
				totalCreditoBODescuento[indice+1] += 1;
				totalCreditoBODescuento[indice] += amountLealtad;
				// Totales por banco
				totalCreditoBODescuentoBanco[indice+1] += 1;
				totalCreditoBODescuentoBanco[indice] += amountLealtad;
				actualizarMontosRemesa(indice, amountLealtad, "credito bodescuento");
				totalPagoVisa = totalVisaBODescuento;
				totalPagoMaster = totalMasterBODescuento;
				totalPagoVisaBanco = totalVisaBODescuentoBanco;
				totalPagoMasterBanco = totalMasterBODescuentoBanco;				
			break;				

			case 188:
				// Totales generales
				totalDebitoBODescuento[indice+1] += 1;
				totalDebitoBODescuento[indice] += amountLealtad;
				// Totales por banco
				totalDebitoBODescuentoBanco[indice+1] += 1;
				totalDebitoBODescuentoBanco[indice] += amountLealtad;
				caracteristicaPago[0] = totalDebitoBODescuento;
				actualizarMontosRemesa(indice, amountLealtad, "debito bodescuento");
			break;

			case 189:
				// Totales generales de credito
				totalCreditoJuntos[indice+1] += 1;
				totalCreditoJuntos[indice] += amountLealtad;
				// Totales por banco de credito
				totalCreditoJuntosBanco[indice+1] += 1;
				totalCreditoJuntosBanco[indice] += amountLealtad;
				actualizarMontosRemesa(indice, amountLealtad, "credito juntos");
				totalPagoVisa = totalVisaJuntos;
				totalPagoMaster = totalMasterJuntos;
				totalPagoVisaBanco = totalVisaJuntosBanco;
				totalPagoMasterBanco = totalMasterJuntosBanco;				
			break;

			case 190:
				// Totales generales
				totalDebitoJuntos[indice+1] += 1;
				totalDebitoJuntos[indice] += amountLealtad;
				// Totales por banco
				totalDebitoJuntosBanco[indice+1] += 1;
				totalDebitoJuntosBanco[indice] += amountLealtad;
				caracteristicaPago[0] = totalDebitoJuntos;
				actualizarMontosRemesa(indice, amountLealtad, "debito juntos");
			break;				
			
			// Pago de saldo debito por canjeproducto, la remesa se actualiza con el monto del campo 18
			case 319:
			{
				double amount = Conversion.formatMontoDouble(campos[18]);
				// Totales generales
				totalDebitoCanje[indice+1] += 1;
				totalDebitoCanje[indice] += amountLealtad;
				// Totales por banco
				totalDebitoCanjeBanco[indice+1] += 1;
				totalDebitoCanjeBanco[indice] += amountLealtad;
				actualizarMontosRemesa(indice, amount, "debito canje");
			break;
			}
		}
		
		// Totales para las tarjetas VISA y MASTERCARD
		if (campos[3].toUpperCase().equals("VISA"))
		{
			totalPagoVisa[indice] += amountLealtad;
			totalPagoVisa[indice+1]++;
			
			totalPagoVisaBanco[indice] += amountLealtad;
			totalPagoVisaBanco[indice+1]++;
			caracteristicaPago[0] = totalPagoVisaBanco;
			if ( !"".equals(caracteristicaPago[1]))
				actualizarMontosRemesa(indice, amountLealtad, "visa " + caracteristicaPago[1]);
		}
		else if (campos[3].toUpperCase().equals("MASTERCARD"))
		{
			totalPagoMaster[indice] += amountLealtad;
			totalPagoMaster[indice+1]++;
			
			totalPagoMasterBanco[indice] += amountLealtad;
			totalPagoMasterBanco[indice+1]++;
			caracteristicaPago[0] = totalPagoMasterBanco;
			if ( !"".equals(caracteristicaPago[1]))
			actualizarMontosRemesa(indice, amountLealtad, "master " + caracteristicaPago[1]);
		}
	}

	private void actualizarCompraVueltoMarca(String transCode)
	{
		int indice = 4; // el vuelto siempre va a indice 4
		// The change amount comes from campos[26], which was blanked to an empty string when it
		// parsed to zero.
		double amountAvance = Conversion.formatMontoDouble(campos[26]);
		
		// Totales debito
		if( transCode.equals("198") )
		{
			if( !campos[3].toUpperCase().equals("VISA ELECTRON") ) 
			{
				totalDebito[indice+1] += 1;
				totalDebito[indice] += amountAvance;
				// Totales para debito por banco				
				totalDebitoBanco[indice+1] += 1;
				totalDebitoBanco[indice] += amountAvance;
				actualizarMontosRemesa(indice, amountAvance, "debito");
			}
			else
			{
				// Sumar al contador de todo ticket				
				totalTodoTicket[indice+1] += 1;
				totalTodoTicket[indice] += amountAvance;
				// Sumar al contador de todo ticket por banco
				totalTodoTicketBanco[indice + 1] += 1;
				totalTodoTicketBanco[indice] += amountAvance;
				actualizarMontosRemesa(indice, amountAvance, "visa electron");				
			}

			// Debit change returns here and never reaches the per-brand totals below. Credit
			// change for the electron brand skips the credit totals and is counted only in that
			// brand's branch.
			return;
		}						
		// Totales credito
		else
		{
			if ( !campos[3].toUpperCase().equals("VISA ELECTRON") )
			{
				totalCredito[indice+1] += 1;
				totalCredito[indice] += amountAvance;
				// Totales para credito por banco
				totalCreditoBanco[indice + 1] += 1;
				totalCreditoBanco[indice] += amountAvance;
				actualizarMontosRemesa(indice, amountAvance, "credito");
			}
		}

		if (campos[3].toUpperCase().equals("VISA")) 
		{
			totalVisa[indice] += amountAvance;
			totalVisa[indice + 1]++;
			totalVisaBanco[indice] += amountAvance;
			totalVisaBanco[indice + 1]++;
			actualizarMontosRemesa(indice, amountAvance, "credito visa");
		} 
		else if (campos[3].toUpperCase().equals("MASTERCARD")) 
		{
			totalMasterCard[indice] += amountAvance;
			totalMasterCard[indice + 1]++;
			totalMasterBanco[indice] += amountAvance;
			totalMasterBanco[indice + 1]++;
			actualizarMontosRemesa(indice, amountAvance, "credito mastercard");			
		} 
		else if (campos[3].toUpperCase().equals("DINERS")) 
		{
			totalDiners[indice] += amountAvance;
			totalDiners[indice + 1]++;
			totalDinersBanco[indice] += amountAvance;
			totalDinersBanco[indice + 1]++;
			actualizarMontosRemesa(indice, amountAvance, "credito diners");			
		} 
		else if (campos[3].toUpperCase().equals("VISA ELECTRON")) 
		{
			// Sumar al contador de todo ticket
			totalTodoTicket[indice+1] += 1;
			totalTodoTicket[indice] += amountAvance;

			// Sumar al contador de todo ticket por banco
			totalTodoTicketBanco[indice + 1] += 1;
			totalTodoTicketBanco[indice] += amountAvance;
			actualizarMontosRemesa(indice, amountAvance, "visa electron");
		}
		// Para las marcas
		else if ((campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1 || campos[3].toUpperCase().indexOf("AMEX") > -1) ) 
		{
			if (campos[3].toUpperCase().equals("AMERICAN EXPRESS SAMBIL")) 
			{
				totalAmexPrivado[indice] += amountAvance;
				totalAmexPrivado[indice + 1]++;
				
				totalAmexSambilBanco[indice] += amountAvance;
				totalAmexSambilBanco[indice + 1]++;
				
				totalAmexPrivadoBanco[indice] += amountAvance;
				totalAmexPrivadoBanco[indice + 1]++;
				actualizarMontosRemesa(indice, amountAvance, "amex sambil");
				actualizarMontosRemesa(indice, amountAvance, "amex privado");				
			} 
			else if (campos[3].toUpperCase().indexOf("LOCATEL") > -1) 
			{
				totalAmexPrivado[indice] += amountAvance;
				totalAmexPrivado[indice + 1]++;
				
				totalAmexLocatelBanco[indice] += amountAvance;
				totalAmexLocatelBanco[indice + 1]++;
				
				totalAmexPrivadoBanco[indice] += amountAvance;
				totalAmexPrivadoBanco[indice + 1]++;
				actualizarMontosRemesa(indice, amountAvance, "amex locatel");
				actualizarMontosRemesa(indice, amountAvance, "amex privado");				
			} 
			else 
			{
				totalAmex[indice] += amountAvance;
				totalAmex[indice + 1]++;
				totalAmexBanco[indice] += amountAvance;
				totalAmexBanco[indice + 1]++;
				actualizarMontosRemesa(indice, amountAvance, "amex");				
			}			
		} 
		// Tipos de privados al final, solo si no es una amex de esas, sino siempre el igual al principio se cumple (dado que la marca del privado contiene el nombre)
		else if (campos[3].toUpperCase().equals("CREDITO SAMBIL")) 
		{
			totalCredSambil[indice] += amountAvance;
			totalCredSambil[indice + 1]++;
			totalCredSambilBanco[indice] += amountAvance;
			totalCredSambilBanco[indice + 1]++;
			actualizarMontosRemesa(indice, amountAvance, "credito sambil");
		} 
		else if (campos[3].toUpperCase().equals("CREDITO LOCATEL")) 
		{
			totalCredLocatel[indice] += amountAvance;
			totalCredLocatel[indice + 1]++;
			totalCredLocatelBanco[indice] += amountAvance;
			totalCredLocatelBanco[indice + 1]++;
			actualizarMontosRemesa(indice, amountAvance, "credito locatel");
		} 
		else if (campos[3].toUpperCase().equals("CREDITO SIGO")) 
		{
			totalCredSigo[indice] += amountAvance;
			totalCredSigo[indice + 1]++;
			totalCredSigoBanco[indice] += amountAvance;
			totalCredSigoBanco[indice + 1]++;
			actualizarMontosRemesa(indice, amountAvance, "credito sigo");
		} 
		else if (campos[3].toUpperCase().equals("CREDITO RATTAN")) 
		{
			totalCredRattan[indice] += amountAvance;
			totalCredRattan[indice + 1]++;
			totalCredRattanBanco[indice] += amountAvance;
			totalCredRattanBanco[indice + 1]++;
			actualizarMontosRemesa(indice, amountAvance, "credito rattan");
		} 
		// EPA puede venir como CREDITO EPA o CREDITO_EPA
		else if (campos[3].toUpperCase().equals("CREDITO EPA") || campos[3].toUpperCase().equals("CREDITO_EPA")) 
		{
			totalCredEpa[indice] += amountAvance;
			totalCredEpa[indice + 1]++;
			totalCredEpaBanco[indice] += amountAvance;
			totalCredEpaBanco[indice + 1]++;
			actualizarMontosRemesa(indice, amountAvance, "credito epa");
		}
		// Otros : para las marcas de privado que no esten identificadas
		else
		{
			totalCredOtros[indice] += amountAvance;
			totalCredOtros[indice + 1]++;
			totalCredOtrosBanco[indice] += amountAvance;
			totalCredOtrosBanco[indice + 1]++;
			actualizarMontosRemesa(indice, amountAvance, "credito otros");
		}
	}
}
