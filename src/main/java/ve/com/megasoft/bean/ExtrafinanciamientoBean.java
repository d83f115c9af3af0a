package ve.com.megasoft.bean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;
import ve.com.megasoft.util.UtilFileReintento;

/**
 * All state is static, so one extra-financing session is shared by every caller in the JVM.
 * inicalizarBanco, inicalizarTarjeta and inicalizarTrx fill it, and limpiar clears it.
 */
public class ExtrafinanciamientoBean
{

	//Codigos de respuesta del extrafinanciamiento
	public static String NOHAY_PROCESADORA		= "CFA";
	public static String TARJETA_NO_ACEPTADA	= "CFB";
	public static String EJECUTAR_OPCION_COMPRA	= "CFC";

	//Extrafinanciamiento
	  public static final String PROCESADORA_SECUENCIA			= "SECUENCIA";
	  public static final String PROCESADORA_INDEPENDIENTE		= "INDEPENDIENTE";
	  public static final String NOMBRE_ARCHIVO	= "archivosControl/extracredito.txt";
	
	  private static final Logger log = Logger.getLogger(ExtrafinanciamientoBean.class);
	
	
	// Variables globales para guardar los datos de CUotas sin intereses
	private static String 					bancoExtrafinancimiento				= "";
	private static String 					paymentExtrafinancimiento			= "";
	private static String 					procesadoraExtrafinancimiento		= "";
	private static String 					procesoExtrafinancimiento			= "";
	private static boolean 					indicaSoloVoucherOriginal			= false;
    private static boolean 					indicaCuotas						= false;
	private static boolean 					indicaPlanesBanco					= false;
	private static boolean 					indicaMontoAutorizado				= false;
	private static boolean 					indicaDatosRequeridos				= false;
	
	
	private static int transCodeCierre = 140;
	
	private static String 					vtId							    = "";
	private static String 					panTarjeta							= "";
	private static String 					cedula								= "";
	private static String 					montoOriginal						= "000";//Monto para las tx WIO
	private static String 					montoMS								= "";
	private static String 					cuotasMS							= "";
	private static String 					tipoCuenta							= "";
	private static String 					cvv2								= "";
	private static String 					authid								= "";
	
	//Datos validos $Plan Cuotas - Monto cuota Mensual $BsfMonto plan
    private static LinkedHashMap			planes								= new LinkedHashMap();
    private static String 					planSeleccionado					= "-1";	
    private static double					montoCuotaSeleccionada				= 0;

	private static HashMap listaProcesadoras	 = new HashMap();
	private static HashMap listaBancoProcesadoras= new HashMap();
	private static HashMap listaBancoCF			= new HashMap();
	

	private static boolean indicaSerializacion	= false;
	private static boolean indicaEliminar		= false;
	
		
	public ExtrafinanciamientoBean()
	{
	
	}
	
	
	/***
	 * Configura los datos que dependen del banco (emisora)
	 */	
	public static void inicalizarBanco(String banco)
	{
	  //Asigno el proceso que se va a ejecutar de acuerdo al banco
	  bancoExtrafinancimiento = banco;
	  // The bank entry must have the form "procesadora,payment". A bank missing from the map gives
	  // null, and split then throws NullPointerException.
	  String datosBanco = (String)listaBancoProcesadoras.get(banco);
	  String [] tokens = datosBanco.split(",");
	  procesadoraExtrafinancimiento = tokens[0];
	  paymentExtrafinancimiento = tokens[1];
	  
	  String datosProcesadora = (String)listaProcesadoras.get(procesadoraExtrafinancimiento);
	  // The processor entry must have the form "proceso,f1,f2,f3,f4,f5[,transCode]", and any
	  // nonzero flag counts as true.
	  tokens = datosProcesadora.split(",");	
	  procesoExtrafinancimiento = tokens[0];
	  indicaSoloVoucherOriginal = Integer.parseInt(tokens[1]) != 0 ;
      indicaCuotas					= Integer.parseInt(tokens[2]) != 0;
	  indicaPlanesBanco			= Integer.parseInt(tokens[3]) != 0;
	  indicaMontoAutorizado		= Integer.parseInt(tokens[4]) != 0;
	  indicaDatosRequeridos		= Integer.parseInt(tokens[5]) != 0;
	  
	  // With only six fields, transCodeCierre takes the default value 140.
	  transCodeCierre = 140;
	  if ( tokens.length == 7)
	  	transCodeCierre = Integer.parseInt(tokens[6]);	  

	  // Per-card and per-transaction data from the previous bank is cleared, so values from an
	  // earlier card cannot carry over. vtId is kept.
	  panTarjeta = "";
	  cedula = "";
	  montoOriginal  = "000";//Monto para las tx WIO
	  montoMS		= "";
	  cuotasMS		= ""; 	  		  	  
	  tipoCuenta	= "";
	  cvv2			= ""; 	  		  	  	  	  
	  authid		= ""; 	;		

	  planSeleccionado = "-1";
	  montoCuotaSeleccionada = 0;
	
	}

	
	public static void inicalizarTarjeta(String panTarjeta, String montoTrx)
	{
		  ExtrafinanciamientoBean.panTarjeta = panTarjeta;
		  montoOriginal  = montoTrx;
	}

	
	public static void inicalizarTrx(String vtId, String cedula, String tipoCuenta, String cvv2, String authid)	
	{
		  ExtrafinanciamientoBean.vtId = vtId;
		  ExtrafinanciamientoBean.cedula = cedula;
	  	  ExtrafinanciamientoBean.tipoCuenta	= tipoCuenta;
	  	  ExtrafinanciamientoBean.cvv2			= cvv2;
	  	  ExtrafinanciamientoBean.authid		= authid;
	}
	
	/**
	 * Limpia todas las variables del extrafinanciamiento
	 * @throws VPosException
	 */
	public static void limpiar() throws VPosException
	{
	
		// With no bank set there is nothing to clear. This also makes repeated calls harmless.
		if ( bancoExtrafinancimiento.length() == 0 ) 
			return;
		
		//Inicializacion del banco
		bancoExtrafinancimiento 			= "";
		paymentExtrafinancimiento 			= "";
		procesadoraExtrafinancimiento		= "";
		procesoExtrafinancimiento			= "";
		// indicaCuotas, indicaDatosRequeridos, panTarjeta, vtId and transCodeCierre are not reset
		// here.
		indicaSoloVoucherOriginal			= false;
		indicaPlanesBanco					= false;
		indicaMontoAutorizado				= false;
        
		cedula								= "";
		montoOriginal = "000";//Monto para las tx WIO
		montoMS								= "";
		cuotasMS							= ""; 	  		  	  
		tipoCuenta							= "";
		cvv2								= ""; 	  		  	  	  	  
		authid								= ""; 	;		

		//Colocando el plan y e monto de la cuota en su estado inicial.
		planSeleccionado 					= "-1";
		montoCuotaSeleccionada 				= 0;
		
        
	}

	/***
	 * Realiza el parser del string de planes (cuotasMS) para convertirlo en una lista.
	 * Cada plan ocupa 14 caracteres:
	 *		1. Numero de cuotas   ( 2 caracteres )
	 *		2. Monto de la cuota en centimos  ( 12 caracteres )
	 * Un numero de cuotas "00" indica el fin de la lista.
	 */
	public static void parserCuotas() throws VPosException
	{
		log.info("inicio-parser");
		log.debug("cuotasMS:" + cuotasMS);
		planes.clear();
		
		if ( cuotasMS == null )
			return;

		try
		{		
			NumberFormat decimal = new DecimalFormat("#.00");
			StringBuffer planesMS = new StringBuffer("");
			
			int index = 0;
			String plan ;
		
			//Recorro el string de planes
			Double montoCuota = new Double("0");
			double aux = 0;
			// Each plan is 14 characters: a 2-character plan code and a 12-character amount in
			// cents. For example, "03000000012550" gives plan "03" at 12550 / 100 = 125.50. A code
			// of "00" ends the list, and so does reaching the last character.
			while ( index < cuotasMS.length()  - 1)
			{
				plan = cuotasMS.substring(index, index + 2);
				
				if ( plan.equals("00"))
					break;
					
				index = index + 2 ;
				if ( plan.length() > 0 ) planesMS.append(File.pathSeparatorChar);

				aux = Double.parseDouble(cuotasMS.substring(index, index + 12)) / 100  ;
				montoCuota = new Double(aux);
				planesMS.append(plan).append("  =  ").
						 append(decimal.format(Double.parseDouble(cuotasMS.substring(index, index + 12)) / 100  ));
				index = index + 12 ; 
				// Keys are the 2-character code strings in input order. The map is cleared before
				// parsing, so a repeated code replaces its earlier amount.
				planes.put(plan, montoCuota);
			}
		}
		catch(NumberFormatException e)
		{
			log.error("parser: NumberFormatException",e);
			throw new  VPosException("CFG");
		}				
	}

	
	/**
	 * Verifica que el hashmap de procesadoras, banco procesadoras y banco excredito
	 * hayan sido inicializados. Sino se inicializasen, las tx con planes bancarios
	 * no se ejecutaran
	 */ 
	public static boolean validarProcesadoras()
	{
		// All three maps must be non-empty. listaBancoCF is filled only by
		// setListaBancoProcesadoras.
		if ( listaProcesadoras.size() == 0) return false;
		if ( listaBancoProcesadoras.size() == 0) return false;
		if ( listaBancoCF.size() == 0) return false;

		return true;
	}
	
	
	
	/**
 	 * Busca la autorizacion extracredito de la tarjeta en el archivo de control
	 * y carga sus datos y planes de cuotas.
	 * 
	 * @param panEntrada
	 * @return
	 */	
	public static boolean getAutorizacion(String panEntrada) throws VPosException
	{

		BufferedReader in 	= null;			   
      	boolean found		= false;
      	String panEncode 	= "";
      	String registro     = "";	

		try
		{
	 		//Busco en el archivo de control el registro con el panEntrada	
			//Obtengo la ruta y le anexo el nombre del archivo
			String file = ConfiguracionVP.getInstance().getPath() + 
						  NOMBRE_ARCHIVO;
			 
		 	in = new BufferedReader(new FileReader(file));
			//Recorro el archivo hasta encontrar la tarjeta o finalizar el archivo
			while ((registro = in.readLine()) != null && !found)
			{
				//Extrae el valor cifrado de 2
				panEncode = Encode.decode(Util.tagMessage(registro, "2"));
				 	
				//Compara el pan descifrado con el de entrada.
				//Si no coincide, continua buscando
				if ( panEncode.equals(panEntrada)  ) 
				{ 
					found = true;
					break;
				}				
			}
			log.info("found:" + found);
			if ( !found )
		  		return false;
		  		
		  	// vtId, panTarjeta, montoMS and cuotasMS are overwritten only when a record matched.
		  	vtId 		= Util.tagMessage(registro, "1");
			panTarjeta 	= Encode.decode(Util.tagMessage(registro, "2"));
			montoMS 	= Util.tagMessage(registro, "3");
			cuotasMS 	= Util.tagMessage(registro, "4");	
			parserCuotas();
		  		
		  	return true;
		}
		catch(Exception e)	
		{
			log.error(e);
			return false;
		}
		finally
		{
        	if (in != null)
        		try{ in.close(); } catch (Exception e) { }

		}
			
	}

	
	
	/**
     * Se encarga el proceso de registrar y escribir a disco las autrizaciones extracredito
     */
	public static void setAutorizacion() throws VPosException
	{
		// Both flags start false on each call. Only success sets indicaSerializacion again.
		indicaSerializacion	= false;
		indicaEliminar		= false;
		
		boolean indicaAppend = false;
		ConfiguracionVP sistConfiguracion = null;
		StringBuffer datosBase = new StringBuffer();
		String file = "";
		int reintentos = 0;
		int espera     = 0;		
		BufferedWriter out;
			
		try
		{
			//Lectura de Configuracion
			sistConfiguracion = ConfiguracionVP.getInstance();

			//Genero los datos del archivo
			datosBase.append("<1>").append(vtId).append("</1>");
			datosBase.append("<2>").append(Encode.encode(panTarjeta)).append("</2>");
			datosBase.append("<3>").append(montoMS).append("</3>");
			datosBase.append("<4>").append(cuotasMS).append("</4>");
			datosBase.append(Util.NEWLINE);
			
			//Obtengo el archivo
			file = sistConfiguracion.getPath() + NOMBRE_ARCHIVO;
			reintentos = sistConfiguracion.getReintentosDeEscrituraADisco();
			espera     = sistConfiguracion.getTiempoEsperaEntreEscriturasADisco();
			
			//Variables para obtener el lock de escritura en el disco
			out = null;
		}
		catch (Exception e)
		{
			log.error(e);
            throw new VPosException("AA");
		}

		try
		{
			// Records are appended only when the configuration is activated. Otherwise the file is
			// overwritten and holds just this record.
			if (sistConfiguracion.isActivada()) { indicaAppend = true; }
			String datosArchivo = datosBase.toString();
			out = UtilFileReintento.abrirArchivoConReintentos(reintentos, espera, file, indicaAppend);
			UtilFileReintento.escribirEnArchivoConReintentos(reintentos, espera, out, datosArchivo);
		}
		catch (Exception e)
		{
			log.error(e);
            throw new VPosException("AA");
		}
		finally
		{
			try
			{
				if (out != null) out.close();
			}
			catch (IOException e)
			{
				log.fatal("error", e);
			}
		}		
		
		//Coloco el indicador de serializacion
		indicaSerializacion			= true;
        		
	}

	
	
	/** 
	  * Elimina las autoriazaciones extracredito. Si el VTID es vacio o nulo se toma
	  * el VTID de la instancia.
	  * @param vtIdProcesar
	  */
	public static void removeAutorizacion(String vtIdProcesar) throws VPosException
	{
		// Null or empty falls back to the vtId held in this class.
		if ( vtIdProcesar == null || vtIdProcesar.length() == 0 )
			vtIdProcesar = vtId;
	
		cedula								= "";
		montoOriginal = "000";
		montoMS								= "";
		cuotasMS							= ""; 	  		  	  
		tipoCuenta							= "";
		cvv2								= ""; 	  		  	  	  	  
		authid								= ""; 	;		
		planSeleccionado 					= "-1";
		montoCuotaSeleccionada 				= 0;
		int cantInicial = 0;		
		int cantFinal   = 0;
					
		StringBuffer datosBase = new StringBuffer();
		int reintentos = 0;
		int espera     = 0;		

		BufferedReader in 	= null;		    
    	String file			= "";
    	String registro     = "";	
				
		try
		{
	 		//Busco en el archivo de control el registro con el vtid	
			//Obtengo la ruta y le anexo el nombre del archivo	    	
	    	ConfiguracionVP sistConfiguracion = ConfiguracionVP.getInstance();
	    	file = ConfiguracionVP.getInstance().getPath() + NOMBRE_ARCHIVO;				
	    	
			//Valida que el archivo exista
			if (!UtilFile.existeArchivo(file))
				return;
		
			// When the configuration is not activated, datosBase stays empty and the write below
			// truncates the file. indicaSerializacion then becomes false.
			if (sistConfiguracion.isActivada())
			{
				reintentos = sistConfiguracion.getReintentosDeEscrituraADisco();
				espera     = sistConfiguracion.getTiempoEsperaEntreEscriturasADisco();
			    in = new BufferedReader(new FileReader(file));
			    //Extrae todos los registros sin el procesado
			    while ((registro = in.readLine()) != null )
				{
					cantInicial++;
					// Every record whose tag 1 equals vtIdProcesar is dropped, not only the first.
					if ( !(Util.tagMessage(registro, "1").equals(vtIdProcesar)) )
					{
				  		datosBase.append(registro).append(Util.NEWLINE);
				  		cantFinal++;
					}
				}
				//No habia nada que eliminar
				if ( cantInicial == cantFinal ) return;
				
			}
		}	
		catch(VPosException e)
		{
			log.error(e);
            throw new VPosException("AA");
		}
		catch(FileNotFoundException e)
		{
			log.error(e);
            throw new VPosException("AA");
		}
		catch(IOException e)
		{
			log.error(e);
            throw new VPosException("AA");
		}
		finally
		{
	        	if (in != null)
	        	{
	        		try
	        		{
	        			in.close();
	        		}
	        		catch (Exception e)
	        		{
	        		}
	        	}
		}
	
		BufferedWriter out = null;
		try
		{
			out = UtilFileReintento.abrirArchivoConReintentos(reintentos, espera, file, false);
			UtilFileReintento.escribirEnArchivoConReintentos(reintentos, espera, out, datosBase.toString());	
			
			// An empty rewrite means no records remain in the file.
			if ( datosBase.length() == 0 ) 
				{ indicaSerializacion = false;  }
				
		}
		catch (Exception e)
		{
			log.error(e);
            throw new VPosException("AA");
		}
		finally
		{
			try
			{
				if (out != null) { out.close(); }
			}
			catch (IOException e)
			{
				log.fatal("error", e);
			}
		}				    		

	}
	
	
	
	
	/**
	 * @Return the bancoExtrafinancimiento
	 */
	public static String getBancoExtrafinancimiento()
	{
		return bancoExtrafinancimiento;
	}

	
	
	public static void setBancoExtrafinancimiento(String extrafinancimiento)
	{
		bancoExtrafinancimiento = extrafinancimiento;
	}


	/**
	 * @Return the paymentExtrafinancimiento
	 */
	public static String getPaymentExtrafinancimiento()
	{
		return paymentExtrafinancimiento;
	}


	/**
	 * @Param paymentExtrafinancimiento the paymentExtrafinancimiento to set
	 */
	public static void setPaymentExtrafinancimiento(String paymentExtrafinancimiento)
	{
		ExtrafinanciamientoBean.paymentExtrafinancimiento = paymentExtrafinancimiento;
	}


	/**
	 * @Return the procesadoraExtrafinancimiento
	 */
	public static String getProcesadoraExtrafinancimiento()
	{
		return procesadoraExtrafinancimiento;
	}


	/**
	 * @Param procesadoraExtrafinancimiento the procesadoraExtrafinancimiento to set
	 */
	public static void setProcesadoraExtrafinancimiento(
		String procesadoraExtrafinancimiento)
	{
		ExtrafinanciamientoBean.procesadoraExtrafinancimiento = procesadoraExtrafinancimiento;
	}


	/**
	 * @Return the procesoExtrafinancimiento
	 */
	public static String getProcesoExtrafinancimiento()
	{
		return procesoExtrafinancimiento;
	}


	/**
	 * @Return the indicaSoloVoucherOriginal
	 */
	public static boolean isIndicaSoloVoucherOriginal()
	{
		return indicaSoloVoucherOriginal;
	}


	/**
	 * @Param indicaSoloVoucherOriginal the indicaSoloVoucherOriginal to set
	 */
	public static void setIndicaSoloVoucherOriginal(
		boolean indicaSoloVoucherOriginal)
	{
		ExtrafinanciamientoBean.indicaSoloVoucherOriginal = indicaSoloVoucherOriginal;
	}

	/**
	 * @Return the indicaCuotas
	 */
	public static boolean isIndicaCuotas()
	{
		return indicaCuotas;
	}

	
	/**
	 * @Return the indicaPlanesBanco
	 */
	public static boolean isIndicaPlanesBanco()
	{
		return indicaPlanesBanco;
	}


	/**
	 * @Return the indicaMontoAutorizado
	 */
	public static boolean isIndicaMontoAutorizado()
	{
		return indicaMontoAutorizado;
	}

	/**
	 * @Return the indicaDatosRequeridos
	 */
	public static boolean isIndicaDatosRequeridos()
	{
		return indicaDatosRequeridos;
	}

	

	/**
	 * @Return the vtid 
	 */
	public static String getVtId()
	{
		return vtId;
	}


	
	/**
	 * @Param vtId the vtId to set
	 */
	public static void setVtId(String vtId)
	{
		ExtrafinanciamientoBean.vtId = vtId;
	}
	

	/**
	 * @Return the panTarjeta
	 */
	public static String getPanTarjeta()
	{
		return panTarjeta;
	}




	/**
	 * @Return the cedula
	 */
	public static String getCedula()
	{
		return cedula;
	}

	/**
	 * @Return the montoOriginal
	 */
	public static String getMontoOriginal()
	{
		return montoOriginal;
	}
	
	
	/**
	 * @Param montoOriginalEntry the montoOriginal to set
	 */
	public static void setMontoOriginal(String montoOriginalEntry)
	{
		montoOriginal = montoOriginalEntry;
	}


	/**
	 * @Return the montoMS
	 */
	public static String getMontoMS()
	{
		return montoMS;
	}

	/**
	 * @Param montoMSEntry the montoMS to set
	 */		
	public static void setMontoMS(String montoMSEntry)
	{
		montoMS = montoMSEntry;
	}	
	
	
	/***
	 * @Return the cuotasMS
	 */
	public static String getCuotasMS()
	{
		return cuotasMS;
	}


	
	/**
	 * @Param cuotasMS the cuotasMS to set
	 */
	public static void setCuotasMS(String cuotasMS)
	{
		ExtrafinanciamientoBean.cuotasMS = cuotasMS;
	}


	/**
	 * @Return the planes
	 */
	public static LinkedHashMap getPlanes()
	{
		return planes;
	}

	/**
	 * @Return Solo un plan.
	 * @Param seleccion Plan que se desea retornar
	 */
	public static String getPlanes(int seleccion)
	{
		String key = new DecimalFormat("00").format(seleccion);
		if ( planes.containsKey(key))
			return Conversion.formatMontoString(((Double)(planes.get(key))).doubleValue());
		else
			return "";
	}

	/**
	 * @Return the tipoCuenta
	 */
	public static String getTipoCuenta()
	{
		return tipoCuenta;
	}

	/**
	 * @Return the cvv2
	 */
	public static String getCvv2()
	{
		return cvv2;
	}

	/**
	 * @Return the authid
	 */
	public static String getAuthid()
	{
		return authid;
	}	

	
	/**
	 * @Return the planSeleccionado
	 */
	public static String getPlanSeleccionado()
	{
		return planSeleccionado;
	}


	/**
	 * @Param planSeleccionado the planSeleccionado to set
	 */
	public static void setPlanSeleccionado(String planSeleccionado)
	{
		ExtrafinanciamientoBean.planSeleccionado = planSeleccionado;
		// If the code is not a key of planes, montoCuotaSeleccionada goes back to 0.
		montoCuotaSeleccionada = 0;
		if ( planes.containsKey(planSeleccionado) )
		{
			montoCuotaSeleccionada 	 = ((Double)(planes.get(planSeleccionado))).doubleValue();
		}
			
	}


	/**
	 * @Return the montoCuotaSeleccionada
	 */
	public static double getMontoCuotaSeleccionada()
	{
		return montoCuotaSeleccionada;
	}


	/**
	 * @Return the listaProcesadoras
	 */
	public static HashMap getListaProcesadoras()
	{
		return listaProcesadoras;
	}

	
	/**
	 * @Param procesadoras the listaProcesadoras to set
	 */
	public static void setListaProcesadoras(HashMap procesadoras)
	{
		listaProcesadoras = procesadoras;
	}	
	
	/**
	 * @Return the listaBancoProcesadoras
	 */
	public static HashMap getListaBancoProcesadoras()
	{
		return listaBancoProcesadoras;
	}

	/**
	 * @Param bancos the listaBancoProcesadoras to set
	 */
	public static void setListaBancoProcesadoras(HashMap bancos)
	{
		listaBancoProcesadoras = bancos;
		listaBancoCF.clear();
		
		String key		= "";
		String valor	= "";
		String[] tokens = null;
		//Armando la lista de bancos que pueden utilizar extrafinanciamiento
		HashMap procesadorasHash = ExtrafinanciamientoBean.getListaProcesadoras();
		Iterator itListaProcesadoras = listaBancoProcesadoras.keySet().iterator();
		while ( itListaProcesadoras.hasNext() )
		{

			key = (String)itListaProcesadoras.next();
			valor = (String)listaBancoProcesadoras.get(key);
			// Each value needs at least three comma-separated fields. Field 2 equal to "0" keeps
			// the bank out of listaBancoCF.
			tokens = valor.split(",");
			
			//Verificando que exista la procesadora del banco en el hashmap de procesadoras
 			if ( !procesadorasHash.containsKey(tokens[0]) ) continue;

			//Verificando que el banco pueda ejecutar transacciones de planes bancarios	
			if ( tokens[2].equals("0") ) continue;

			//Si entro a aca que lo puede hacer
			listaBancoCF.put(key,"1");
		}				
	}

	/**
	 * @Return the listaBancoCF
	 */
	public static HashMap getListaBancoCF()
	{
		return listaBancoCF;
	}

	/**
	 * @Return the indicaSerializacion
	 */
	public static boolean isIndicaSerializacion()
	{
		return indicaSerializacion;
	}

	
	
	/**
	 * @Return the indicaEliminar
	 */
	public static boolean isIndicaEliminar()
	{
		return indicaEliminar;
	}


	/**
	 * @Param indicaEliminar the indicaEliminar to set
	 */
	public static void setIndicaEliminar(boolean indicaEliminar)
	{
		ExtrafinanciamientoBean.indicaEliminar = indicaEliminar;
	}


	public static String getBancoCierre() {
		return bancoExtrafinancimiento;
	}


	public static int getTransCodeCierre() {
		return transCodeCierre;
	}


	public static void setTransCodeCierre(int transCodeCierre) {
		ExtrafinanciamientoBean.transCodeCierre = transCodeCierre;
	}
	
	
}
