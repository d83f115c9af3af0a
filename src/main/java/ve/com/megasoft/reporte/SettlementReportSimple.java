/*
 * Builds the text of a simple settlement report for one virtual terminal: a header from the
 * configuration and the dates held in today, then a body read from a detail file. The parent's
 * leerData loads the detail records, and this class then sorts them by bank, brand, entry mode,
 * account type and transaction code. Each record is split into the shared campos array, placed
 * under a heading for its bank, added into the totals arrays inherited from SettlementReport, and
 * then printed as a detail line. armarTiposTrx runs in the constructor and fills transCodeProceso,
 * the code-to-category map that decides which totals a record feeds. The footer from
 * pieReporteSimple is appended only when at least one record was read.
 */
package ve.com.megasoft.reporte;

import java.text.SimpleDateFormat;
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

/**
 * Reporte de cierre simple.
 *
 */
public class SettlementReportSimple extends SettlementReport
{
	/** Log de la clase */
	private static final Logger log = 
		Logger.getLogger(SettlementReportSimple.class);
	
	/**
	 * Crea una instancia de la clase.<br>
	 * 
	 * @param sistConfiguracion configuracion del pos
	 * @param vtId Virtual Terminal Id
	 * @see SettlementReport
	 */
	public SettlementReportSimple(ConfiguracionVP sistConfiguracion, String vtId)
	{
		super(sistConfiguracion, vtId);
		// Fills transCodeProceso before any record can be classified, because actualizarTotales
		// finds nothing for a code that is not in the map.
		armarTiposTrx();
		this.totalCero = sistConfiguracion.isTotalCero();
		// finLinea wraps the no-transactions message with extra line breaks only when the
		// configuration asks for spacing.
		this.finLinea = sistConfiguracion.isEspacio() ? 
			Util.NEWLINE : "";
	}
	
	private String dateFormat1 = "yyyyMMdd";
	private String dateFormat2 = "dd/MM/yyyy , HH:mm:ss";
	
	private SimpleDateFormat sdf1 = new SimpleDateFormat(dateFormat1);
	private SimpleDateFormat sdf2 = new SimpleDateFormat(dateFormat2);
	
	@Override
	public String encabezadoReporte(boolean precierre)
	{
		log.info("inicio");
		this.precierre = precierre;
		StringBuffer encabezado = new StringBuffer();
		
		encabezado.append(sistConfiguracion.getEncabezado1() + Util.NEWLINE);
		encabezado.append(sistConfiguracion.getEncabezado4() + Util.NEWLINE);
		encabezado.append(sistConfiguracion.getEncabezado7() + Util.NEWLINE);
		encabezado.append(sistConfiguracion.getEncabezado8() + Util.NEWLINE);
		// The vtId and the yyyyMMdd date are joined with no separator after the configured header
		// text.
		encabezado.append(sistConfiguracion.getEncabezado9() + " " +
			vtId + sdf1.format(today) + Util.NEWLINE);
		encabezado.append("VTID: " + vtId + Util.NEWLINE);
		encabezado.append(sistConfiguracion.getEncabezado10() + Util.NEWLINE);
		encabezado.append("CIERRE: " + sdf2.format(today) + Util.NEWLINE);
		encabezado.append("---------------------------------" + Util.NEWLINE);
		
		if(log.isDebugEnabled())
		{
			log.debug("encabezado:" + encabezado);
		}
		
		log.info("fin");
		return encabezado.toString();
	}
	
	@Override
	public String contenido(String archivoDetalle) throws VPosException
	{
		log.info("inicio");
		Iterator alIt;
		String registro, nombreBanco, aux;
		boolean firstBanco;
		int countRec, numPayments = 0;
		double monto;

		// With no detail file, the body holds only the message: totals are not touched and no
		// footer is added.
		if ( !UtilFile.existeArchivo(archivoDetalle) ) {
			log.debug("sin transacciones pendientes por cerrar");
			body.append(
			this.finLinea +
			"SIN TRANSACCIONES PENDIENTES" + Util.NEWLINE +
			"POR CERRAR" +
			this.finLinea);
			return body.toString();
		}

		try
		{
			this.archivoDetalle = archivoDetalle;
			// After this call detail is sorted by bank first, so all records of one bank are
			// adjacent, which the single-pass bank heading logic below relies on.
			leerData();
			
			countRec = 0; // contador de registros que hay
			firstBanco = true;
			nombreBanco = "";
		}
		catch (VPosException e)
		{
			throw e;
		}

		try
		{
			alIt = detalle.iterator();			
			aux = "";
			
			while ( alIt.hasNext() )
			{
				registro = (String)alIt.next();
				// campos[i] holds tag i+1 of the record. Index 0 is filled first, so the check on
				// campos[0] in case 1 sees the current record's transaction code.
				for (int i = 0; i < TAGS; i++)
				{
					switch (i)
					{
						// Datos generales
						case 3: // Marca
							campos[i] = Util.tagMessage(registro, 
								new Integer(i + 1).toString());
							break;
						case 1: // Banco
							campos[i] = Util.tagMessage(registro, 
								new Integer(i + 1).toString());
							// For the otrosmedios codes 205 and 206, the bank value has its "z_"
							// text removed.
							if ( campos[0].equals("205") || campos[0].equals("206") )
								campos[i] = Util.replace(campos[i] , "z_", "");
							
							break;
						case 4: // Monto
						case 17: // amount lealtad efectivo
						case 18: // amount lealtad financiado
						case 26: // amount avance
						case 31: // tarifa
							// An amount that parses to zero becomes an empty string, so later
							// checks such as campos[17].equals("") treat it as absent. If parsing
							// throws, the raw tag text is kept.
							aux = Util.tagMessage(registro,
								new Integer(i + 1).toString());
							try {
								monto =  Conversion.formatMontoDouble(aux);
								if (monto == 0)
									campos[i] = "";
								else
									campos[i] = Util.tagMessage(registro, 
										new Integer(i + 1).toString());	
							} catch ( Exception e ){
								campos[i] = Util.tagMessage(registro, 
								new Integer(i + 1).toString());
							}
							break;	
						default:
							campos[i] = Util.tagMessage(registro, 
								new Integer(i + 1).toString());
					}
				}
				
				campos[3] = campos[3].replace('_', ' ');
				// Compares in upper case, so "check" or "Check" becomes "Cheque" and any case of
				// "amex" becomes "American Express"; other brands are kept with spaces in place of
				// underscores.
				campos[3] = campos[3].toUpperCase().equals("CHECK") ? 
					"Cheque" : campos[3].toUpperCase().equals("AMEX") ?
				"American Express" : campos[3];
				
				if (campos[0].equals("205") || campos[0].equals("206") )
				{
					//obtiene la descripcion del tipo de otros medios
					String []descrTipoOtrosMedios;
					// For 205 and 206 the brand field must be a number that indexes
					// tiposOtrosMedios, whose entry has the form key=description. Only the text
					// after the first '=' is kept, up to any second '='. A non-numeric brand
					// throws, and the outer catch reports the error as VPosException "KA".
					tipoOtrosMedios = 
						(String) this.tiposOtrosMedios.get(
							Integer.parseInt(campos[3]));
					
					descrTipoOtrosMedios = tipoOtrosMedios.split("=");
					tipoOtrosMedios = descrTipoOtrosMedios[1];
				}
				countRec++;
				
				// Cambio de banco?
				if ( !nombreBanco.equals( campos[1] ) && firstBanco == false )
					firstBanco = true;
				
				// Armando el separador por banco y nombre
				if (firstBanco)
				{				
					// The separator goes only before the second and later bank groups, since
					// nombreBanco is empty for the first.
					if( !nombreBanco.equals("") ) 
						body.append("---------------------------------" + Util.NEWLINE);
					
					body.append("    RESUMEN DETALLADO BANCO" + Util.NEWLINE);
					body.append(Util.formatMsg(campos[1], " ", 30, 'R'));
					body.append("---------------------------------" + Util.NEWLINE);
					nombreBanco = campos[1];
					firstBanco = false;
				}
							
				// Totals are updated before the detail line is appended; each record is counted
				// once here whatever detalleTransaccion prints.
				actualizarTotales();
				body.append(detalleTransaccion(1, 
						sistConfiguracion.getNumPayments(campos[1])));
			}
			
			if (countRec > 0)
			{
				log.debug(Integer.toString(countRec));
				body.append(pieReporteSimple());
			}
		}
		catch (Exception e)
		{
			log.error("Comparator: Exception", e);
			throw new VPosException("KA");
		}
		
		if(log.isDebugEnabled())
		{
			log.debug("body:" + body);
		}
		
		log.info("fin");
		return body.toString();
	}

	@Override
	protected void leerData() throws VPosException
	{
		super.leerData();
		try
		{
			// The sort keys are tag numbers in priority order: bank (tag 2), brand (tag 4), entry
			// mode (tag 12), account type (tag 13), then tag 0.
			Comparator cTest = new OrdenarDetalle(
					2, //banco
					4, //marca
					12,	//forma de entrada 
					13,//Tipo Cuenta
					0); //transCode
			Collections.sort(detalle, cTest);
		}
		catch (Exception e) 
		{
			log.error("Comparator: Exception", e);
			throw new VPosException("KA");
		}
	}
	
	@Override
	protected void armarTiposTrx() 
	{
		// Maps each transaction code to the category that actualizarTotales uses to pick a totals
		// array. The parent method runs last, so any key it also puts ends with the parent's
		// value.
		transCodeProceso.put("135","credito");

		transCodeProceso.put("136","credito");

		transCodeProceso.put("140","credito");

		transCodeProceso.put("141","credito");

		transCodeProceso.put("142","credito");
		
		transCodeProceso.put("143", "credito");

		transCodeProceso.put("172","credito");

		transCodeProceso.put("181","credito");

		transCodeProceso.put("182","credito");

		transCodeProceso.put("183","credito");

		transCodeProceso.put("187","credito");

		transCodeProceso.put("189","credito");

		transCodeProceso.put("193","credito");

		transCodeProceso.put("196","credito");
		
		transCodeProceso.put("197", "credito");
		
		transCodeProceso.put("144", "debito");

		transCodeProceso.put("145", "debito");

		transCodeProceso.put("146", "debito");

		transCodeProceso.put("147", "debito");
		
		transCodeProceso.put("149", "debito");

		transCodeProceso.put("173", "debito");

		transCodeProceso.put("184", "debito");

		transCodeProceso.put("188", "debito");

		transCodeProceso.put("190", "debito");

		transCodeProceso.put("194", "debito");
		
		transCodeProceso.put("198", "debito");
		
		transCodeProceso.put("131", "cheque");

		transCodeProceso.put("180", "acreditacion");
		
		transCodeProceso.put("318", "acreditacion");
		transCodeProceso.put("319", "acreditacion");
		
		transCodeProceso.put("192", "recargaplata");
		
		transCodeProceso.put("185", "recargaefectivo");
		
		transCodeProceso.put("315", "canjeproducto");
		
		transCodeProceso.put("205","otrosmedios");
		transCodeProceso.put("206","otrosmedios");
		
		super.armarTiposTrx();
	}
	
	/**
	 * Totals arrays store pairs, with the amount at [indice] and the count at [indice+1]. indice
	 * defaults to 0. Code 135 gives 8, codes 183, 184 and 192 give 6, and 193 and 194 give 4.
	 * Codes 171 and 361 give 12, and codes 161 to 163 give 2, or 10 when tag 15 is 135. For these
	 * last two groups the category comes from campos[14] instead of the record's own code.
	 */
	private void actualizarTotales() throws VPosException
	{
		log.info("inicio");
		int indice = 0;
		String tipo = campos[0];

		if (campos[0].equals("135"))
		{
			indice += 8;
		}
		else if ((campos[0].equals("183") || campos[0].equals("184")) && indice == 0)
		{
			indice = 6; // RECARGA
		}
		else if (campos[0].equals("192"))
		{
			indice = 6; // RECARGA
		}
		else if (campos[0].equals("193") || campos[0].equals("194"))
		{
			indice = 4; // ACREDITACION			
		}
		else if (campos[0].equals("171") || campos[0].equals("361")) 
		{
			indice = 12; // Canje de Efectivo por Punto
			tipo = campos[14];
		}
		else if ( campos[0].equals("163") || campos[0].equals("162") ||
				campos[0].equals("161") )
		{			
			indice = 2;
			tipo = campos[14];
			if ( tipo.equals("135") )
				indice += 8;
		}
		
		String renglon = "";
		
		if (transCodeProceso.containsKey(tipo))
			renglon = (String) transCodeProceso.get(tipo);

		double amount = 0.0;
		
		// Example: a credit code with tag 20 present and loyalty credit printing off takes its
		// amount from campos[18] only. A code outside the earlier cases with campos[17] parsing to
		// 10 and campos[18] to 5 gets 15. With campos[17] empty, the amount comes from campos[4].
		if (!campos[19].equals("") && 
			((renglon.equals("credito") && !sistConfiguracion.isImprimeLealtadCredito()) 
			|| (renglon.equals("debito") && !sistConfiguracion.isImprimeLealtadDebito())))
		{
			amount = Conversion.formatMontoDouble(campos[18]);
		}
		else if ( renglon.equals("otrosmedios") )
		{
			amount = Conversion.formatMontoDouble(campos[4]);
		}
		else if (tipo.equals("142") || tipo.equals("146") ||
			tipo.equals("189")||tipo.equals("190"))
			amount = Conversion.formatMontoDouble(campos[17]);

		else if ( campos[0].equals("161") || 
				campos[0].equals("162") || campos[0].equals("163") )
			amount = Conversion.formatMontoDouble(campos[4]) + Conversion.formatMontoDouble(campos[26]);

		else // Diferentes a "Todos los Consumos Lealtad...Prividencia"
			amount = campos[17].equals("") ? 
				Conversion.formatMontoDouble(campos[4]).doubleValue() :
					Conversion.formatMontoDouble(campos[17]).doubleValue() +
					Conversion.formatMontoDouble(campos[18]).doubleValue();

		if (renglon.equals("credito"))
		{
			// Credit records split by tag 16: "C" goes to totalCredito and any other value goes to
			// totalCredPriv.
			if (campos[15].equals("C")) 
			{
				totalCredito[indice + 1] += 1;
				totalCredito[indice] += amount;					
			}
			else   //Privada 
			{ 
				totalCredPriv[indice + 1] += 1;
				totalCredPriv[indice] += amount;
			}
		} 
		else if (renglon.equals("debito"))
		{
			totalDebito[indice + 1] += 1;
			totalDebito[indice] += amount;
		}
		
		if (renglon.equals("cheque"))
		{
			totalCheque[indice + 1] += 1;
			totalCheque[indice] += amount;
		} 
		else if (renglon.equals("recargaefectivo"))
		{
			totalEfectivo[indice + 1] += 1;
			totalEfectivo[indice] += amount;  												
		}
		else if (renglon.equals("recargaplata"))
		{
			totalCards[indice + 1] += 1;
			totalCards[indice] += amount;
		}
		else if (renglon.equals("acreditacion"))
		{
			totalCards[indice] += 1;
			totalCards[indice + 1] += amount;
		}
		else if (renglon.equals("canjeproducto"))
		{
			// The quantity is the amount times 100, rounded to a whole number, so 2.5 gives 250.
			int cantidadActual = (int) Math.round(amount * 100);
			// Product redemptions update totalProductos keyed by tag 28 instead of a pair array,
			// and set canjeProducto so later code knows such records exist.
			actualizarProductos( totalProductos ,cantidadActual, campos[27]);
			canjeProducto = true;
		}
		else if (renglon.equals("otrosmedios") )
		{
			totalOtrosMedios[indice+1] += 1;
			totalOtrosMedios[indice] += amount;
		}
		
		// The condition matches the one that chose campos[18] as the amount, so loyalty totals are
		// added exactly for the records whose main amount excluded the loyalty part.
		if (!campos[19].equals("") && 
			((renglon.equals("credito") && 
				!sistConfiguracion.isImprimeLealtadCredito())
			||
			((renglon.equals("debito") && 
				!sistConfiguracion.isImprimeLealtadDebito()))))
		{			
			actualizarLealtad(indice, tipo);
		}
			
		// Codes 197 and 198 are also counted in credit or debit at the default slot, so each adds
		// to a second slot as well.
		if (tipo.equals("197") || tipo.equals("198"))
		{	
			actualizarCompraVueltoMarca(tipo);
		}
		
		log.info("fin");
	}
	
	/**
	 * Adds the loyalty amount from campos[17] to totalLealtad and totalLealtadBanco at the same
	 * indice for every call. Codes listed in the switch also add a count and amount to both an
	 * overall array and its per-bank array. Any other code changes only those two totals. A
	 * non-numeric transCode throws NumberFormatException, which contenido reports as VPosException
	 * "KA".
	 */
	private void actualizarLealtad(int indice, String transCode)
	{
		double amountLealtad = Conversion.formatMontoDouble(campos[17]);
		
		//Actualizamos el Total Lealtad
		totalLealtad[indice] += amountLealtad; 
		totalLealtadBanco[indice] += amountLealtad; 
				
		int iTransCode = Integer.parseInt(transCode);
		
		switch (iTransCode)
		{
		case 140: // Crédito -> Financiamiento en Cuotas
			totalCreditoFinanciamiento[indice+1] += 1;
			totalCreditoFinanciamiento[indice] += amountLealtad;
			
			totalCreditoFinanciamientoBanco[indice+1] += 1;
			totalCreditoFinanciamientoBanco[indice] += amountLealtad;
		break;
		case 142: // Crédito -> Otorgamiento ProviMillas
			totalCreditoProviMillas[indice+1] += 1;
			totalCreditoProviMillas[indice] += amountLealtad;
			
			totalCreditoProviMillasBanco[indice+1] += 1;
			totalCreditoProviMillasBanco[indice] += amountLealtad;
		break;
		case 143: // Crédito -> Otorgamiento Puntos Verdes
			totalCreditoPuntosVerdes[indice+1] += 1;
			totalCreditoPuntosVerdes[indice] += amountLealtad;
			
			totalCreditoPuntosVerdesBanco[indice+1] += 1;
			totalCreditoPuntosVerdesBanco[indice] += amountLealtad;
		break;
		case 144: // Débito -> Otorgamiento Puntos Verdes
			totalDebitoPuntosVerdes[indice+1] += 1;
			totalDebitoPuntosVerdes[indice] += amountLealtad;
			
			totalDebitoPuntosVerdesBanco[indice+1] += 1;
			totalDebitoPuntosVerdesBanco[indice] += amountLealtad;
		break;
		case 146: // Débito -> Otorgamiento ProviMillas
			totalDebitoProviMillas[indice+1] += 1;
			totalDebitoProviMillas[indice] += amountLealtad;
			
			totalDebitoProviMillasBanco[indice+1] += 1;
			totalDebitoProviMillasBanco[indice] += amountLealtad;
		break;
		case 187: // Crédito -> Pago con Descuento en BO
			totalCreditoBODescuento[indice+1] += 1;
			totalCreditoBODescuento[indice] += amountLealtad;
			
			totalCreditoBODescuentoBanco[indice+1] += 1;
			totalCreditoBODescuentoBanco[indice] += amountLealtad;
		break;
		case 188: // Débito -> Pago con Descuento en BO
			totalDebitoBODescuento[indice+1] += 1;
			totalDebitoBODescuento[indice] += amountLealtad;
			
			totalDebitoBODescuentoBanco[indice+1] += 1;
			totalDebitoBODescuentoBanco[indice] += amountLealtad;
		break;
		case 189: // Crédito -> Pago con Descuento Lealtad-Lealtad
			totalCreditoJuntos[indice+1] += 1;
			totalCreditoJuntos[indice] += amountLealtad;
			
			totalCreditoJuntosBanco[indice+1] += 1;
			totalCreditoJuntosBanco[indice] += amountLealtad;			
		break;
		case 190: // Débito -> Pago con Descuento Lealtad-Lealtad
			totalDebitoJuntos[indice+1] += 1;
			totalDebitoJuntos[indice] += amountLealtad;

			totalDebitoJuntosBanco[indice+1] += 1;
			totalDebitoJuntosBanco[indice] += amountLealtad;
		break;
		case 319: // Débito -> Canje
			totalDebitoCanje[indice+1] += 1;
			totalDebitoCanje[indice] += amountLealtad;
			
			totalDebitoCanjeBanco[indice+1] += 1;
			totalDebitoCanjeBanco[indice] += amountLealtad;
		break;
		}
	}
	
	private void actualizarCompraVueltoMarca(String transCode)
	{
		// Slot 4 is fixed, so these advances accumulate at [4] with their count at [5] whatever
		// indice the record got in actualizarTotales.
		int indice = 4;
		// The advance amount is tag 27 of the record, not the main amount.
		double amountAvance = Conversion.formatMontoDouble(campos[26]);
		if (transCode.equals("197")) // Compra Vuelto MArca
		{
			totalCredito[indice+1] += 1;
			totalCredito[indice] += amountAvance;
		}
		else
		{
			totalDebito[indice+1] += 1;
			totalDebito[indice] += amountAvance;
		}
	}
}
