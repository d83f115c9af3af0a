/*
 * Front end of a payment-terminal library. One object holds the configuration, the last card read
 * from a pinpad and the last transaction built, and exposes the results through getters. A typical
 * sale first reads the card with lecturaBanda, which keeps the pinpad and the card data in fields.
 * It then calls datosExternos, whose helper definirModoPago picks a transaction class from the
 * card type, the special-account code and the sequence number before the transaction runs.
 * datosManuales covers keyed-in cards, and the Cards, cheque, recharge, report, test and
 * key-loading methods build their own transactions. Most public operations clear earlier results
 * first and rethrow failures as "VPOS_ERROR_<code>: <text>".
 */
package ve.com.megasoft;

import java.awt.Component;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.BandaCheque;
import ve.com.megasoft.bean.Cajero;
import ve.com.megasoft.bean.ClaveUsuario;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.bean.transaccion.AcquirerTest;
import ve.com.megasoft.bean.transaccion.Ajuste;
import ve.com.megasoft.bean.transaccion.Anulacion;
import ve.com.megasoft.bean.transaccion.Anulacion161;
import ve.com.megasoft.bean.transaccion.AnulacionPreautorizacion;
import ve.com.megasoft.bean.transaccion.CProvimillas;
import ve.com.megasoft.bean.transaccion.CPuntosVerdes;
import ve.com.megasoft.bean.transaccion.CargaLlavesPublicasEMV;
import ve.com.megasoft.bean.transaccion.CestaTicket;
import ve.com.megasoft.bean.transaccion.Cheque;
import ve.com.megasoft.bean.transaccion.ChequeBanesco;
import ve.com.megasoft.bean.transaccion.Completitud;
import ve.com.megasoft.bean.transaccion.ConsultaCreditoCashBack;
import ve.com.megasoft.bean.transaccion.ConsultaCreditoFinanciamiento;
import ve.com.megasoft.bean.transaccion.ConsultaCreditoJuntos;
import ve.com.megasoft.bean.transaccion.ConsultaCreditoPuntosVerdes;
import ve.com.megasoft.bean.transaccion.ConsultaDebitoCashBack;
import ve.com.megasoft.bean.transaccion.ConsultaDebitoJuntos;
import ve.com.megasoft.bean.transaccion.ConsultaDebitoPuntosVerdes;
import ve.com.megasoft.bean.transaccion.ConsultaRecarga;
import ve.com.megasoft.bean.transaccion.Consumo;
import ve.com.megasoft.bean.transaccion.Credito;
import ve.com.megasoft.bean.transaccion.CreditoBODescuentos;
import ve.com.megasoft.bean.transaccion.CreditoCashBack;
import ve.com.megasoft.bean.transaccion.CreditoCompraMasVuelto;
import ve.com.megasoft.bean.transaccion.CreditoFinanciamiento;
import ve.com.megasoft.bean.transaccion.CreditoJuntos;
import ve.com.megasoft.bean.transaccion.CreditoVisaNetCuotas;
import ve.com.megasoft.bean.transaccion.CreditoVisaNetPuntos;
import ve.com.megasoft.bean.transaccion.DProvimillas;
import ve.com.megasoft.bean.transaccion.DPuntosVerdes;
import ve.com.megasoft.bean.transaccion.DebiitoVisaNetPuntos;
import ve.com.megasoft.bean.transaccion.Debito;
import ve.com.megasoft.bean.transaccion.DebitoBODescuentos;
import ve.com.megasoft.bean.transaccion.DebitoCashBack;
import ve.com.megasoft.bean.transaccion.DebitoCompraMasVuelto;
import ve.com.megasoft.bean.transaccion.DebitoJuntos;
import ve.com.megasoft.bean.transaccion.Devolucion;
import ve.com.megasoft.bean.transaccion.LogonPinpad;
import ve.com.megasoft.bean.transaccion.OtrosMediosDetalle;
import ve.com.megasoft.bean.transaccion.OtrosMediosGeneral;
import ve.com.megasoft.bean.transaccion.PagoTarjeta;
import ve.com.megasoft.bean.transaccion.Preautorizacion;
import ve.com.megasoft.bean.transaccion.RecargaCredito;
import ve.com.megasoft.bean.transaccion.RecargaDebito;
import ve.com.megasoft.bean.transaccion.RecargaEfectivo;
import ve.com.megasoft.bean.transaccion.Reverso;
import ve.com.megasoft.bean.transaccion.ServiciosCompraCredito;
import ve.com.megasoft.bean.transaccion.ServiciosCompraDebito;
import ve.com.megasoft.bean.transaccion.Settlement;
import ve.com.megasoft.bean.transaccion.Sodexho;
import ve.com.megasoft.bean.transaccion.Test;
import ve.com.megasoft.bean.transaccion.Transaccion;
import ve.com.megasoft.bean.transaccion.VisaElectron;
import ve.com.megasoft.bean.transaccion.exclusiva.AcreditacionBs;
import ve.com.megasoft.bean.transaccion.exclusiva.ActivacionCards;
import ve.com.megasoft.bean.transaccion.exclusiva.CambioPinCards;
import ve.com.megasoft.bean.transaccion.exclusiva.CanjeProducto;
import ve.com.megasoft.bean.transaccion.exclusiva.CanjePuntos;
import ve.com.megasoft.bean.transaccion.exclusiva.CompraCards;
import ve.com.megasoft.bean.transaccion.exclusiva.ConsultaCards;
import ve.com.megasoft.bean.transaccion.exclusiva.ConsultaLealtad;
import ve.com.megasoft.bean.transaccion.exclusiva.DevolucionAcreditacion;
import ve.com.megasoft.bean.transaccion.exclusiva.LoginProductos;
import ve.com.megasoft.bean.transaccion.exclusiva.RecargaCards;
import ve.com.megasoft.bean.transaccion.exclusiva.ResetPin;
import ve.com.megasoft.comm.serial.Ingenico;
import ve.com.megasoft.comm.serial.LectorCheque;
import ve.com.megasoft.comm.serial.MX870;
import ve.com.megasoft.comm.serial.Olivetti;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.comm.serial.Verifone;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.forma.OwnOptionPane;
import ve.com.megasoft.llavesemv.ManejadorDeLlavesEMV;
import ve.com.megasoft.reporte.ReporteMesero;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.Log4JConfigurator;
import ve.com.megasoft.util.UtilFile;


/**
 * State lives in instance fields between calls, so call order matters. A card read fills banda and
 * tarjeta, and the next datosExternos or datosCompraFinanciada call consumes them to choose and
 * run a transaction.
 */
public class VPos 
{
    /**
     * Name of the logging configuration file. The constructor joins it to the configuration folder
     * when logging setup is requested.
     */
    public static final String LOG4J_FILENAME = "log4j.xml";
	private final static Logger log = Logger.getLogger(VPos.class);
	/**
	 * Every constructor sets this to the new object, and each getInstance call replaces it, so it
	 * points at the most recently built object; inicializarInstancia works on it.
	 */
	private static VPos singleton = null;
    /**
     * Parent window for message dialogs. lecturaBanda and setFormDialogoBase set it, and it is
     * handed to each transaction through setParent.
     */
    protected JFrame formDialogoBase = null;
	/**
	 * Loaded in the constructor and read by nearly every method; cancelar sets it to null.
	 */
	private transient ConfiguracionVP sistConfiguracion;
	/**
	 * Card data from the last read, or built by definirModoPago for code "27". A null value or one
	 * carrying a message makes the card branch of definirModoPago fail with "BM".
	 */
	private transient Banda banda = null;
	private transient BandaCheque bandaCheque = null;
	/**
	 * Pinpad kept from the last lecturaBanda. A null value sends definirModoPago down the branch
	 * for operations that need no card.
	 */
	private transient Pinpad tarjeta = null;
	private transient LectorCheque cheque = null;
	private Cajero cajero = new Cajero();
	/**
	 * Transaction built by the last operation; the result fields below are copied from it after it
	 * runs.
	 */
	private transient Transaccion trans = null;
	/**
	 * True only when the chosen transaction is a Settlement. It makes datosExternos and
	 * datosManuales read the closing file instead of the authorizer data.
	 */
	private transient boolean isCierre = false;
	private String vtId = "";
	/**
	 * getNumeroTarjeta overwrites this with its masked form; the unmasked copy stays in
	 * numeroTarjetaNoEnmascarado.
	 */
	private transient String numeroTarjeta = "";
	private transient String numeroTarjetaNoEnmascarado = "";
	/**
	 * Card type letter taken from the card data, or ' ' when nothing has been read.
	 */
	private transient char tipoTarjeta = ' ';
	private transient String fechaVencimiento = "";
	/**
	 * Set in this class only by definirModoPago for codes 172 and 173, and cleared by
	 * inicializarAtributos(true). The Cards helpers pass it on to datosExternos as the account
	 * type.
	 */
	private String tipoCuenta = "";
	/**
	 * Set through setDigitosChequeo. When the configuration asks for it, this value is compared
	 * with the last four PAN digits, and it is passed to the void and return transactions.
	 */
	private transient String digitosChequeo = "";
	/**
	 * Turned on by the cheque overload of datosManuales. Nothing in this class turns it off, so
	 * later datosExternos and datosCompraFinanciada calls on the same object also copy the
	 * merchant receipt.
	 */
	private transient boolean recuperarRecibo = false;
	private transient String codRespuesta = "";
	private transient String codRespAvance = "";
	private transient String mensajeError = "";
	private transient String archivoCierre = "";
	private transient String numeroAuthid = "";
	private transient String nombreAutorizador = "";
	/**
	 * "000" is the reset value. Otherwise it is looked up from the authorizer name after a
	 * successful non-closing transaction.
	 */
	private transient String codigoAdquiriente = "000";
	private transient String nombreVoucher = "";
	private transient int numSeq;
	private transient String mensajeRespuesta;
	private transient String fileControl = "";
	private transient String archivoTest = "";
	private transient String numeroLote;
	private transient String numeroTerminal;
	private transient String numeroReferencia;
	private transient String codigoAfiliacion;
	private transient String marcaTarjeta;
	private transient String fechaTransaccion;
	private transient String horaTransaccion;
	private transient boolean copiaVoucher;
	private transient String amount;
	private transient String amountAvance;
	protected String amountPendiente = "";
	private transient String tipoTransaccion;
	private transient String[] parmAdicionales;
	private transient String recibo;
	/**
	 * Returned by getModoTransaccion; no method in this class changes it.
	 */
	private transient String modoTransaccion = "0";
	private transient String numeroCheque = "";
	private transient String numeroCuenta = "";
	/**
	 * Handed to the loyalty-mile transaction classes for codes 1 and 2... code 1 of both card
	 * tables; -1 until setPorcentajeProvimillas is called.
	 */
	private transient int porcentajeProvimillas = -1;
	private String cedula = "";
	/**
	 * consultaRecarga fills it from the fourth additional parameter.
	 */
	protected transient String nroContrato = "";
    private transient String productoCards = "";
	private transient boolean pagarMismaTarjeta = false;
	/**
	 * When true, logonPinpad skips the user and password check.
	 */
	private boolean indicaAutenticadoLP = false;
	/**
	 * Configures logging from the given folder and loads the configuration from it.
	 */
	public VPos (String rutaConf) throws VPosException 
	{
		VPosConstructor (rutaConf, null, true);
	}
	/**
	 * Same as the one-argument form, but passes seqnum on to the configuration loader.
	 */
	public VPos (String rutaConf, String seqnum) throws VPosException 
	{
		VPosConstructor (rutaConf, seqnum, true);
	}
	/**
	 * Used by the no-argument getInstance. It reads the default configuration root and leaves
	 * logging setup alone.
	 */
	private VPos () throws VPosException 
	{
		VPosConstructor (Util.CONFIG_ROOT, null, false);
	}
	/**
	 * Shared body of the constructors. Logging is configured before the first log call, so the
	 * output follows the file in rutaConf. A non-null seqnum selects the two-argument
	 * configuration lookup. singleton is assigned only at the end, so when the configuration load
	 * throws, singleton keeps its earlier value.
	 */
	private void VPosConstructor (String rutaConf, String seqnum, boolean inicializarLog4j) throws VPosException 
	{
		if (inicializarLog4j)
        {
            Log4JConfigurator.configure (rutaConf + File.separator + LOG4J_FILENAME);
        }
        
		log.info ("inicio");
		if (log.isDebugEnabled())
			log.debug ("rutaConf:" + rutaConf);
        // Heap figures are bytes divided by 1024, so they are in kilobytes. They are logged at
        // info level once the configuration has loaded.
        StringBuffer classMemory = new StringBuffer (" AL INICIAR Current Heap: " + Runtime.getRuntime().totalMemory() / 1024 + " Kb");
        classMemory.append (" MaxMemory Heap: " + Runtime.getRuntime().maxMemory() / 1024 + " Kb");
        classMemory.append (" FreeMemory Heap: " + Runtime.getRuntime().freeMemory() / 1024 + " Kb");
        if (log.isDebugEnabled())
			log.debug ("classMemory:" + classMemory);
        if (seqnum != null)
		{
			if (log.isDebugEnabled())
				log.debug ("seqnum recibido [" + seqnum + "]");
			sistConfiguracion = ConfiguracionVP.getInstance (rutaConf, seqnum);
		}
		else
			sistConfiguracion = ConfiguracionVP.getInstance (rutaConf);
		singleton = this;
        log.info (classMemory);
	}
	/**
	 * Drops the configuration, card, cheque, transaction and cashier references. Almost every
	 * other method reads sistConfiguracion, so after this call they fail on the null reference
	 * until a new instance is obtained.
	 */
	public void cancelar () throws VPosException
	{
		sistConfiguracion = null;
		banda = null;
		bandaCheque = null;
		tarjeta = null;
		cheque = null;
		trans = null;
		cajero = null;
	}	
	/**
	 * Builds a new object on every call instead of reusing the stored one. It then clears that
	 * object's per-transaction objects and every result field, including vtId, card number, amount
	 * and id number, and logs the heap figures.
	 */
	public static VPos getInstance () throws VPosException 
	{
		try 
		{
			singleton = new VPos ();
		}
		catch (VPosException e) {throw e;}
		inicializarInstancia ();
		singleton.inicializarAtributos (true);
		StringBuffer classMemory = new StringBuffer(" AL INICIAR Current Heap: " + Runtime.getRuntime().totalMemory() / 1024 + " Kb");
        classMemory.append(" MaxMemory Heap: " + Runtime.getRuntime().maxMemory() / 1024 + " Kb");
        classMemory.append(" FreeMemory Heap: " + Runtime.getRuntime().freeMemory() / 1024 + " Kb");
        log.info (classMemory);
		return singleton;
	}
	/**
	 * Same as the no-argument form, but this constructor path also configures logging from path
	 * and forwards seqnum to the configuration.
	 */
	public static VPos getInstance (String path, String seqnum) throws VPosException 
	{
		try 
		{
			singleton = new VPos (path, seqnum);
		}
		catch (VPosException e) {throw e;}
		inicializarInstancia ();
		singleton.inicializarAtributos (true);
		return singleton;
	}
	/**
	 * Reads a card through the pinpad matching the configuration type: 1 or 4, while any other
	 * value gives "NK". The pinpad and the card data are kept for the next transaction call. The
	 * card fields are filled only when the read carries no message. Otherwise the message goes to
	 * mensajeError and the method still returns normally, so the caller has to check
	 * getMensajeError.
	 */
	public void lecturaBanda (int typeTransaction, String montoRecibido, String montoAvance, JFrame formDialogoBase) throws VPosException
	{
		log.info ("lecturaBanda: inicio");
		if (log.isDebugEnabled())
		{
			log.debug ("Tipo Pinpad:     " + sistConfiguracion.getTipo());
			log.debug ("typeTransaction: " + typeTransaction);
			log.debug ("montoRecibido:   " + montoRecibido);
			log.debug ("montoAvance:     " + montoAvance);
		}
        // Kept so that dialogs shown here and by the later transaction use the caller's window.
        this.formDialogoBase = formDialogoBase;
		try
		{
			switch (sistConfiguracion.getTipo()) 
			{
				case 1:
					tarjeta = new Verifone (sistConfiguracion, "", typeTransaction, montoRecibido, montoAvance, "", formDialogoBase);
					break;
				case 4:
					tarjeta = new Ingenico (sistConfiguracion, "", typeTransaction, montoRecibido, montoAvance, "", formDialogoBase);
					break;
				default:
					log.fatal ("lecturaBanda: Pinpad no definido. Excepcion NK");
					throw new SerialConnectionException ("NK");
			}	
		}
		catch (SerialConnectionException e)
		{
			throw new VPosException (e.getMessage());
		}
		// Declared outside the try so the finally block can read it.
		boolean emvDesactivado = false;
		try
		{
			log.debug ("obtenerTrack");
			// A read flagged isAlterSwipeChip is thrown away and the card is read again. The loop
			// has no retry limit.
			banda = tarjeta.obtenerTrack();
			while(banda.isAlterSwipeChip())
			{
				log.debug ("obtenerTrack");
				banda = tarjeta.obtenerTrack();
			}
			if (log.isDebugEnabled())
			{
				log.debug ("isAAC:      " + banda.isAAC());
				log.debug ("isTC:       " + banda.isTC());
				log.debug ("isFallback: " + banda.isFallback());
			}
			// A chip read that ends in AAC or TC gets its response code here. An EMV error voucher
			// is written through a throwaway Test transaction, and the read is marked finished so
			// that removeCardProcess and the datosExternos error path do not ask for card removal.
			if (banda.isAAC() || banda.isTC())
			{
				if (banda.isAAC())
					codRespuesta = "AAC";
				else
					codRespuesta = "TC";
				// Tag 9C gets "0" followed by the pinpad transaction type; for example, type 1
				// gives "01".
				banda.setElementValue ("9C", "0" + tarjeta.getTypeTransaction());
				Transaccion aux = new Test (sistConfiguracion.getVtId(), sistConfiguracion, "0");
				aux.voucherErrorEMV (0, false, banda, codRespuesta);
				nombreVoucher = aux.getFileVoucher();
				mensajeRespuesta = sistConfiguracion.getTextError (codRespuesta);
				aux = null;
				banda.setEmvFinish (true);
			}
			if (banda.isFallback())
			{
				log.debug ("isFallback");
				// EMV is switched off in the configuration only for the fallback read. If it was on,
				// the finally block turns it back on for every outcome.
				emvDesactivado = sistConfiguracion.isEMV ();
				sistConfiguracion.setEMV (false);
				// The card is read again with EMV off, and the new card data is flagged as
				// fallback because a fresh object replaces the old one.
				banda = tarjeta.obtenerTrack();
				banda.setFallback (true);
				// After the second read the card must still report itself as an EMV card.
				// Otherwise error B15 is shown, when message boxes are enabled, and then thrown.
				if (!banda.isEMVCard())
				{
					log.fatal ("NO emv");
					if (ConfiguracionVP.isMessageBox())
						OwnOptionPane.showMessageDialog (this.formDialogoBase, sistConfiguracion.getTextError("B15"), "Vpos " + ConfiguracionVP.getVersionApp(), JOptionPane.WARNING_MESSAGE);
					throw new VPosException (sistConfiguracion.getTextError("B15"));
				}
			}
			// A message on the card data marks a failed read. The card fields then keep their
			// earlier values.
			if (banda.getMensaje() == null)
			{
				numeroTarjeta = banda.getPan();
				numeroTarjetaNoEnmascarado = banda.getPan();
				tipoTarjeta = banda.getTipoTarjeta();
				fechaVencimiento = banda.getFechaVenc();
			}
			else
			{
				mensajeError = banda.getMensaje();
				log.error ("lecturaBanda: Error en lectura de banda: " + mensajeError);
			}
		}
		catch (SerialConnectionException e)
		{
			log.error ("lecturaBanda: SerialConnectionException", e);
			throw new VPosException (e.getMessage());
		}
		catch (VPosException e)
		{
			log.error ("lecturaBanda: VPosException", e);
			throw e;			
		}
		finally
		{
			log.info ("cambio de opertividad EMV");
			// EMV is turned back on only when the fallback read switched it off.
			if (emvDesactivado)
				sistConfiguracion.setEMV (true);
		}
		log.info ("lecturaBanda: fin");
	}
	/**
	 * Checks the caller and then runs a pinpad logon transaction. Unless indicaAutenticadoLP is
	 * set, the user and the password are Base64-decoded when the user is not empty. They are then
	 * compared, ignoring case, with the pinpad credentials from ClaveUsuario, and a mismatch gives
	 * "VPOS_ERROR_GB". An empty user is compared as is, without decoding either value.
	 */
	public void logonPinpad (String usuario, String password) throws VPosException
	{
		log.info ("inicio");
		if (!indicaAutenticadoLP)
        {
            if (usuario.length() > 0) 
            {
            	byte[] bytesEncoded = Base64.decodeBase64(usuario.getBytes());
            	usuario = new String(bytesEncoded);
            	bytesEncoded = Base64.decodeBase64(password.getBytes());
            	password = new String(bytesEncoded);
            }
            String loginConf = "";
            String passwordConf = "";
            try
            {
                ClaveUsuario claveUsuario = new ClaveUsuario ();
                loginConf = claveUsuario.getUsernamePinpad();
                passwordConf = claveUsuario.getPasswordPinpad();
            }
            catch (VPosException e) {throw e;}
            if (!(usuario.equalsIgnoreCase (loginConf)) || !(password.equalsIgnoreCase (passwordConf)))
                throw new VPosException ("VPOS_ERROR_GB : " + sistConfiguracion.getTextError ("GB"));
        }
		// This local pinpad shadows the field, so a logon leaves the pinpad kept by lecturaBanda
		// untouched.
		Pinpad tarjeta = null;
		Map datosPinpad = null;
		try
		{
			// Only types 1 and 4 support logon. Each returns a map of pinpad data that becomes the
			// input of the LogonPinpad transaction.
			switch (sistConfiguracion.getTipo()) 
			{
				case 1:
					tarjeta = new Verifone (sistConfiguracion, "");
					datosPinpad = ((Verifone)tarjeta).logonPinpad();
					break;
				case 4:
					tarjeta = new Ingenico (sistConfiguracion, "");
					datosPinpad = ((Ingenico)tarjeta).logonPinpad();
					break;
				default:
					log.fatal ("lecturaBanda: Pinpad no definido. Excepcion NK");
					throw new SerialConnectionException ("NK");
			}	
		}
		catch (SerialConnectionException e)
		{
			log.error ("error", e);
			throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
		}
		try
		{
			// Results are cleared only after the pinpad has answered, so a pinpad failure leaves
			// the previous results readable.
			inicializarAtributos (false);
			// The communication type is added to the map as a string before the map is handed to
			// LogonPinpad.
			datosPinpad.put ("TipoComunicacion", sistConfiguracion.getTipoComunicacion() + "");
			vtId = obtenerVtId (vtId);
			trans = new LogonPinpad (vtId, sistConfiguracion, datosPinpad);
			trans.procesar();
			codRespuesta = trans.getRespCode();
			mensajeRespuesta = trans.getDescripcionRespuesta();
			numSeq = trans.getNumSeq();
		}
		catch (VPosException e)
		{
			log.error ("error", e);
			throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
		}
		if (log.isDebugEnabled())
		{
			log.debug ("mensajeRespuesta:" + mensajeRespuesta);
			log.debug ("codRespuesta:" + codRespuesta);
		}
		log.info ("fin");
	}
	/**
	 * Runs the transaction that definirModoPago picks from the arguments and the card read before,
	 * then copies its results into the fields behind the getters. nroTransaccion is parsed as the
	 * sequence number; a non-numeric value means 0. On failure it asks for card removal when a
	 * chip read is still open, and writes an error voucher when none exists and the code
	 * qualifies. It then rethrows; for example, code "GA" becomes "VPOS_ERROR_GA: " plus the
	 * configured text for GA.
	 */
	public void datosExternos (String cedula, String monto, String tipoCuenta, String codSeguridad, String ctasEspeciales,
						 String nroCheque, String nroCuenta, String nroTransaccion, String vtId, String authId, String plan) throws VPosException
	{
		log.info ("inicio");
		if (log.isDebugEnabled())
		{
			// The id number and the security code are logged without their values.
			log.debug ("cedula:");
			log.debug ("monto:" + monto);
			log.debug ("tipoCuenta:" + tipoCuenta);
			log.debug ("codSeguridad:");
			log.debug ("ctasEspeciales:" + ctasEspeciales);
			log.debug ("nroCheque:" + nroCheque);
			log.debug ("nroCuenta:" + nroCuenta);
			log.debug ("nroTransaccion:" + nroTransaccion);
			log.debug ("vtId:" + vtId);
			log.debug ("authId:" + authId);
			log.debug ("plan:" + plan);
		}
		// Pads the transaction code to four digits; for example, 200 becomes "0200".
		NumberFormat formatter = new DecimalFormat ("0000");
		try 
		{
			// The partial reset keeps vtId and the card data set by the earlier card read.
			inicializarAtributos (false);
			// Reset before definirModoPago runs, so only a Settlement chosen in this call can turn
			// it on.
			isCierre = false;
			this.vtId = obtenerVtId (vtId);
			definirModoPago (cedula, monto, tipoCuenta, codSeguridad, ctasEspeciales, nroCheque, nroCuenta, nroTransaccion, this.vtId, authId, plan);
			trans.setParent (formDialogoBase);
			trans.procesar();
			codRespuesta = trans.getRespCode();
			nombreVoucher = trans.getFileVoucher();
			numSeq = trans.getNumSeq();
			mensajeRespuesta = trans.getDescripcionRespuesta();
			copiaVoucher = trans.isCopiaVoucher();
			amount = trans.getAmount();
			amountAvance = trans.getAmountAvance();
			amountPendiente = trans.getAmountPendiente();
			codRespAvance = trans.getRespCodeAvance();
			numeroLote = trans.getLote();
			numeroTerminal = trans.getTerminal();
			numeroReferencia = trans.getReferencia();
			marcaTarjeta = trans.getTipoTarjeta();
			fechaTransaccion = trans.getFechaMs();
			horaTransaccion = trans.getHoraMs();
			codigoAfiliacion = trans.getAfiliacion();
			tipoTransaccion = formatter.format (trans.getTransCode());
			productoCards = trans.getProductoCards();
			this.cedula = cedula;
			if (log.isDebugEnabled())
				log.debug ("isCierre:" + isCierre);
			// For a closing, the closing file is read only on response "00". Any other transaction
			// records the authorizer name, approval number, acquirer code and control file
			// instead.
			if (isCierre)
			{
				if (codRespuesta.equals ("00"))
					archivoCierre = ((Settlement)trans).getArchivoCierre();
			}
			else
			{
				nombreAutorizador = trans.getAuthName();
				numeroAuthid = trans.getAuthId();
				codigoAdquiriente = sistConfiguracion.getCodigoAdquiriente (nombreAutorizador);
				fileControl = trans.getFileControl();
			}
		}
		catch (VPosException e)
		{
			log.error ("error", e);
			try 
			{
                // A chip read still in progress is ended first by asking for the card to be taken
                // out. Any error from that is logged and ignored.
                if (tarjeta != null && banda != null)
                {
                	if (banda.isEmvRead() && !banda.isEmvFinish())
    	            {
                		try
                		{
                			removeCardProcess();
                		}
                		catch (Exception e1)
                		{
                			log.error ("Error al retirar la tarjeta");
                		}
    	            }
                }
                // An error voucher is written only when the transaction exists, has not written
                // its own voucher, and generaVoucher accepts the code. TC and AAC use the EMV
                // variant, with tag 9C set as in lecturaBanda, and the code becomes the response
                // code.
                if (trans != null && trans.getFileVoucher().length() == 0)
                {
                	tipoTransaccion = formatter.format (trans.getTransCode());
                	numSeq = trans.getNumSeq();
                	if (generaVoucher(e.getMessage()))	
					{
						log.debug ("genera voucher");
	                	codRespuesta = e.getMessage();
	        			if (e.getMessage().equals("TC") || e.getMessage().equals("AAC"))
	        			{
	        				log.debug ("TC o AAC");
	        				banda.setElementValue ("9C", "0" + tarjeta.getTypeTransaction());
	        				trans.voucherErrorEMV (0, false, banda, e.getMessage());
	        			}
	        			else
	        			{
	        				log.debug ("ni TC ni ACC");
	        				trans.voucherError (0, false, codRespuesta);
	        			}
					}
                }
                nombreVoucher = trans.getFileVoucher();
                mensajeRespuesta = trans.getDescripcionRespuesta();
			}
			catch (VPosException e1)
			{
				log.error ("Excepcion al escribir voucher de error ", e1);
				throw e;
			}
			catch (Exception e2)
			{
				log.error ("Excepcion al escribir voucher de error ", e2);
			}
			String codRet = e.getMessage();
			throw new VPosException ("VPOS_ERROR_"+codRet + ": " + sistConfiguracion.getTextError (codRet));
		}
		finally 
		{
			// The merchant receipt is copied after success and failure alike, but only while
			// recuperarRecibo is on.
			if (trans != null)
			{
				if (recuperarRecibo)
				{
					log.debug ("(trans != null) && recuperarRecibo");
					recibo = trans.getReciboComercio();
				}
			}
		}
		if (log.isDebugEnabled())
		{
			log.debug ("mensajeRespuesta:" + mensajeRespuesta);
			log.debug ("codRespuesta:" + codRespuesta);
			log.debug ("nombreVoucher:" + nombreVoucher);
			log.debug ("nombreAutorizador:" + nombreAutorizador);
			log.debug ("codigoAdquiriente:" + codigoAdquiriente);
			log.debug ("numeroAuthid:" + numeroAuthid);
			log.debug ("cedula:");
		}
		log.info ("datosExternos: fin");
	}
	/**
	 * Stores the additional parameters for definirModoPago and the transaction classes, then
	 * delegates. The eleven-argument form never clears them, so later calls without parameters
	 * still see this array.
	 */
	@SuppressWarnings("static-access") 
	public void datosExternos (String cedula, String monto, String tipoCuenta, String codSeguridad, String ctasEspeciales,
						 String nroCheque, String nroCuenta, String nroTransaccion, String vtId, String authId, String plan, String parametrosAdicionales[]) throws VPosException
	{
		log.info ("datosExternos - 1: inicio");
		if (log.isDebugEnabled())
		{
			// Logs the array reference, not its elements.
			log.debug ("parametrosAdicionales:" + parametrosAdicionales);
			log.debug ("Sistema.getVersionApp():" + ConfiguracionVP.getVersionApp());
		}
		parmAdicionales = parametrosAdicionales;
		datosExternos (cedula, monto, tipoCuenta, codSeguridad, ctasEspeciales, nroCheque, nroCuenta, nroTransaccion, vtId, authId, plan);
		log.info ("datosExternos - 1: fin");
	}
	/**
	 * Runs a transaction for a keyed-in card, chosen by the numeric codTransaccion instead of by
	 * definirModoPago. Codes 115 (Settlement) and 181 (Ajuste) skip every card check. All others
	 * need a four-digit expiry once "/" is removed, a card of type 'C' or 'P', and at least 14
	 * digits. A non-numeric code, or a code missing from the switch, gives "DE".
	 */
	@SuppressWarnings("static-access") 
	public void datosManuales (String cedula, String monto, String codSeguridad, String cliente, String nroTarjeta,
			                   String expdate, String vtId, String authId, String codTransaccion, String nroTransaccion, String plan, int mode) throws VPosException
	{
		log.info ("datosManuales: inicio");
		if (log.isDebugEnabled())
		{
			log.debug ("cedula:");
			log.debug ("monto:" + monto);
			log.debug ("codSeguridad:");
			log.debug ("cliente:" + cliente);
			log.debug ("nroTarjeta:");
			log.debug ("expdate:" + expdate);
			log.debug ("vtId:" + vtId);
			log.debug ("authId:" + authId);
			log.debug ("codTransaccion:" + codTransaccion);
			log.debug ("nroTransaccion:" + nroTransaccion);
			log.debug ("plan:" + plan);
			log.debug ("mode:" + mode);
		}
		String clienteAux = cliente;
		String codSeguridadAux = codSeguridad;
		String expdateAux = expdate;
		int tipo;
		int seqNum;
		int modeAux = mode;
		NumberFormat formatter = new DecimalFormat ("0000");
		try 
		{
			inicializarAtributos (false);
			isCierre = false;
			this.vtId = obtenerVtId (vtId);
			numeroTarjeta = nroTarjeta;
			numeroTarjetaNoEnmascarado = nroTarjeta;
			// Removes every "/", then splits the rest into characters 0-1 and 2 onward for the
			// card data. The length check follows, so "1/234" passes the check as "1234".
			expdateAux = ve.com.megasoft.util.Util.replace(expdateAux, "/", "");
			try
			{
				tipo = Integer.parseInt (codTransaccion);
			}
			catch (NumberFormatException e)
			{
				log.fatal ("datosManuales: NumberFormatException en Tipo Transaccion", e);
				throw new VPosException ("DE");
			}
			if (tipo != 115 && tipo != 181)
			{
				if (tipo == 163 || tipo == 16399 || tipo == 162)
					clienteAux = "-";
				if (expdateAux.length() != 4)
				{
					log.fatal ("datosManuales: fecha Expiracion no tiene 4 digitos");
					throw new VPosException ("GA");
				}
				// The card type check needs the card data built first, because the type letter
				// comes from it.
				banda = new Banda (nroTarjeta, expdateAux.substring (0, 2), expdateAux.substring (2), "", sistConfiguracion, this.vtId);
				tipoTarjeta = banda.getTipoTarjeta();
				if (tipoTarjeta != 'C' &&  tipoTarjeta != 'P')
				{
					log.fatal ("datosManuales: tipo de tarjeta no permitida para Datos Manuales");
					throw new VPosException ("DD");
				}
				if (nroTarjeta.length() < 14)
				{
					log.fatal ("datosManuales: Nro Tarjeta tiene menos de 14 digitos");
					throw new VPosException ("GA");
				}
				if (log.isDebugEnabled())
					log.debug ("modeAux:" + modeAux);
				// Entry modes other than 2 and 4 are forced to 2; for example, mode 0 is sent as
				// "2". Codes 115 and 181 keep the given mode, but their transactions do not
				// receive it.
				if (modeAux != 2 && modeAux != 4)
					modeAux = 2;
			}			
			switch (tipo)
			{
				case 115:
					// Marks a closing so that the closing file is read after the transaction runs.
					trans = new Settlement (this.vtId, sistConfiguracion, false);
					isCierre = true;
					break;
				case 135:
					trans = new Preautorizacion (this.vtId, 0, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, plan, modeAux + "");
					break;
				case 136:
					trans = new Consumo (this.vtId, 0, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, plan, modeAux + "");
					break;
				case 140:
					trans = new CreditoFinanciamiento (this.vtId, 0, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, plan, modeAux + "", tarjeta);
					break;
				case 141:
					trans = new Credito (this.vtId, 0, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, plan, modeAux + "");
					break;
				case 162:
					// An empty id number is sent as "0" here and in the void and return cases
					// below.
					trans = new AnulacionPreautorizacion (this.vtId, 0, monto, cedula.equals("") ? "0" : cedula, codSeguridadAux, banda, sistConfiguracion, digitosChequeo, Integer.toString (modeAux), authId);
					break;
				case 163:
				case 171:
					try
					{
						// Codes 163 and 171 need a non-negative sequence number in nroTransaccion
						// and a non-empty card number. An empty security code is sent as "0".
						seqNum = Integer.parseInt (nroTransaccion);
						if (seqNum < 0)
						{
							log.fatal ("datosManuales: Falta la Secuencia de la transaccion");
							throw new VPosException ("GA");
						}
					}
					catch (NumberFormatException e)
					{
						log.fatal ("datosManuales: NumberFormatException en Secuencia", e);
						throw new VPosException ("GA");
					}
					if (codSeguridadAux.equals (""))
						codSeguridadAux = "0";
					if (nroTarjeta.equals (""))
					{
						log.fatal ("datosManuales: NumberFormatException en Secuencia");
						throw new VPosException ("GA");
					}
					else
					{						
						if (tipo == 163)
							trans = new Anulacion (this.vtId, seqNum, monto, cedula.equals("") ? "0" : cedula, codSeguridadAux, banda, sistConfiguracion, digitosChequeo, tarjeta, modeAux + "");
						else
							trans = new Devolucion (this.vtId, seqNum, monto, cedula.equals("") ? "0" : cedula, codSeguridadAux, banda, sistConfiguracion, digitosChequeo, tarjeta, modeAux + "", parmAdicionales);
					}								
					break;
				case 181:
					try
					{
						seqNum = Integer.parseInt (nroTransaccion);
						if (seqNum < 0)
						{
							log.fatal ("datosManuales: Falta la Secuencia de la transaccion");
							throw new VPosException ("GA");
						}
					}						
					catch (NumberFormatException e)
					{
						log.fatal ("datosManuales: NumberFormatException en Secuencia", e);
						throw new VPosException ("GA");
					} 
					trans = new Ajuste (this.vtId, seqNum, monto, sistConfiguracion);
					break;
				case 182:
					trans = new Completitud (this.vtId, 0, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, plan, modeAux + "");
					break;
				case 191:
					trans = new PagoTarjeta (this.vtId, 0, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, plan, modeAux + "", tarjeta);
					break;
				// Code 16399 parses the sequence number but does not reject negative values. It
				// passes "2" where 163 passes the check digits.
				case 16399:
					try
					{
						seqNum = Integer.parseInt(nroTransaccion);
					}
					catch (NumberFormatException e)
					{
						log.fatal ("datosManuales: NumberFormatException en Secuencia", e);
						throw new VPosException ("GA");
					}
					trans = new Anulacion (this.vtId, seqNum, monto, cedula.equals("") ? "0" : cedula, codSeguridadAux, banda, sistConfiguracion, "2" , tarjeta, true);
					break;
				default:
					throw new VPosException ("DE");
			}
			// The results are copied in the same way as in datosExternos, without the pending
			// amount, the advance response code or the Cards product.
			trans.procesar();
			codRespuesta = trans.getRespCode();
			nombreVoucher = trans.getFileVoucher();
			numSeq = trans.getNumSeq();
			mensajeRespuesta = trans.getDescripcionRespuesta();
			nombreAutorizador = trans.getAuthName();
			numeroAuthid = trans.getAuthId();
			numeroLote = trans.getLote();
			numeroTerminal = trans.getTerminal();
			numeroReferencia = trans.getReferencia();
			marcaTarjeta = trans.getTipoTarjeta();
			fechaTransaccion = trans.getFechaMs();
			horaTransaccion = trans.getHoraMs();
			codigoAfiliacion = trans.getAfiliacion();			
			copiaVoucher = trans.isCopiaVoucher();
			amount = trans.getAmount();
			amountAvance = trans.getAmountAvance();
			tipoTransaccion = formatter.format (trans.getTransCode());
			if (log.isDebugEnabled())
				log.debug ("isCierre:" + isCierre);
			// Unlike datosExternos, the closing file is read whatever the response code.
			if (isCierre)
				archivoCierre = ((Settlement)trans).getArchivoCierre();
			else
			{
				nombreAutorizador = trans.getAuthName();
				numeroAuthid = trans.getAuthId();
				codigoAdquiriente = sistConfiguracion.getCodigoAdquiriente (nombreAutorizador);
				fileControl = trans.getFileControl();
			}
		}
		catch (VPosException e)
		{
			log.error ("datosManuales: VPosException inicio", e);
			// An error voucher is written when a transaction exists and generaVoucher accepts the
			// code. The bare VPosException thrown at the end of this block is caught by the
			// handler just below. The caller therefore always gets the formatted form; for
			// example, "DE" becomes "VPOS_ERROR_DE: " plus its text.
			try
			{
				if (log.isDebugEnabled())
					log.debug ("trans:" + trans);
				if( trans != null)
				{
					tipoTransaccion = formatter.format (trans.getTransCode());
					numSeq = trans.getNumSeq ();
					if (generaVoucher(e.getMessage()))					
					{
						trans.voucherError (0, false, e.getMessage());
						nombreVoucher = trans.getFileVoucher();
					}
				}
				log.error ("datosManuales: VPosException fin");
				throw new VPosException (e.getMessage());
			}
			catch (VPosException e1) 
			{
				log.error ("datosManuales: VPosException - VPosException", e1);
				throw new VPosException ("VPOS_ERROR_"+e1.getMessage()+ ": " + sistConfiguracion.getTextError(e1.getMessage()));
			}
		}
		finally
		{
			// Here the receipt is copied whenever a transaction exists, with no recuperarRecibo
			// check.
			if (trans != null)
				recibo = trans.getReciboComercio();
		}
		log.info ("datosManuales: fin");
	}
	/**
	 * Stores the additional parameters, for example for the Devolucion of code 171, and then
	 * delegates.
	 */
	public void datosManuales (String cedula, String monto, String codSeguridad, String cliente, String nroTarjeta,
            String expdate, String vtId, String authId, String codTransaccion, String nroTransaccion, String plan, int mode, String parametrosAdicionales[]) throws VPosException
	{
		log.info ("datosManuales - 1: inicio");
		if (log.isDebugEnabled())
			log.debug ("parametrosAdicionales:" + parametrosAdicionales);
		parmAdicionales = parametrosAdicionales;
		datosManuales (cedula, monto, codSeguridad, cliente, nroTarjeta, expdate, vtId, authId, codTransaccion, nroTransaccion, plan, mode);
		log.info ("datosManuales - 1: fin");
	}
	/**
	 * Cheque payment by account number and cheque number. It turns on receipt capture and runs
	 * datosExternos with empty card fields. definirModoPago takes its cheque branch only when no
	 * pinpad is held; the account number must have at least 20 characters.
	 */
	public void datosManuales (String cedula, String monto, String cheque, String cuenta, String vtId, String[] parametros) throws VPosException
	{
		log.info ("datosManuales - 2: inicio");
		if (log.isDebugEnabled())
		{
			log.debug ("cedula:");
			log.debug ("monto:" + monto);
			log.debug ("cheque:" + cheque);
			log.debug ("cuenta:" + cuenta);
			log.debug ("vtId:" + vtId);
			log.debug ("parametros:" + parametros);
		}
		recuperarRecibo = true;
		datosExternos (cedula, monto, "", "", "", cheque, cuenta, "", vtId, "", "", parametros);
		log.info ("datosManuales - 2: fin");
	}
	/**
	 * Works like datosExternos for a financed purchase. The plan comes from
	 * ExtrafinanciamientoBean.getPlanSeleccionado() instead of an argument, and no sequence
	 * number, cheque or authorization id is sent. After success it always records the authorizer
	 * data and never reads a closing file.
	 */
	@SuppressWarnings("static-access") 
	public void datosCompraFinanciada (String cedula, String monto, String tipoCuenta, String codSeguridad, String ctasEspeciales, String vtId) throws VPosException
	{
		log.info ("inicio");
		if (log.isDebugEnabled())
		{
			log.debug ("cedula:");
			log.debug ("monto:" + monto);
			log.debug ("tipoCuenta:" + tipoCuenta);
			log.debug ("codSeguridad:");
			log.debug ("vtId:" + vtId);
			log.debug ("ctasEspeciales:" + ctasEspeciales);
		}
		NumberFormat formatter = new DecimalFormat ("0000");
		try 
		{
			inicializarAtributos (false);
			this.vtId = obtenerVtId (vtId);
			definirModoPago (cedula, monto, tipoCuenta, codSeguridad, ctasEspeciales, "", "", "", this.vtId, "", ExtrafinanciamientoBean.getPlanSeleccionado());
			trans.procesar();
			codRespuesta = trans.getRespCode();
			nombreVoucher = trans.getFileVoucher();
			numSeq = trans.getNumSeq();
			mensajeRespuesta = trans.getDescripcionRespuesta();
			copiaVoucher = trans.isCopiaVoucher();
			amount = trans.getAmount();
			codRespAvance = trans.getRespCodeAvance();
			amountAvance = trans.getAmountAvance();
			numeroLote = trans.getLote();
			numeroTerminal = trans.getTerminal();
			numeroReferencia = trans.getReferencia();
			marcaTarjeta = trans.getTipoTarjeta();
			fechaTransaccion = trans.getFechaMs();
			horaTransaccion = trans.getHoraMs();
			codigoAfiliacion = trans.getAfiliacion();
			tipoTransaccion = formatter.format (trans.getTransCode());
			nombreAutorizador = trans.getAuthName();
			numeroAuthid = trans.getAuthId();
			codigoAdquiriente = sistConfiguracion.getCodigoAdquiriente (nombreAutorizador);
		}
		catch (VPosException e)
		{
			log.error ("error", e);
			try 
			{
				// Card-removal errors are ignored here without being logged.
				log.debug(trans);
				try
				{
                	removeCardProcess();
				}
				catch (Exception e1) {}
                if (trans != null)
                {
                	tipoTransaccion = formatter.format (trans.getTransCode());
                	numSeq = trans.getNumSeq();
                	// The error voucher takes the same route as in datosExternos, but the non-EMV
                	// voucher is written without the response code argument.
                	if (generaVoucher(e.getMessage()))
					{
						log.debug ("genera voucher");
	                	codRespuesta = e.getMessage();
	        			if (e.getMessage().equals("TC") || e.getMessage().equals("AAC"))
	        			{
	        				log.debug ("TC o AAC");
	        				banda.setElementValue ("9C", "0" + tarjeta.getTypeTransaction());
	        				trans.voucherErrorEMV (0, false, banda, e.getMessage());
	        			}
	        			else
	        			{
	        				log.debug ("ni TC ni ACC");
	        				trans.voucherError (0, false);
	        			}
	        			nombreVoucher = trans.getFileVoucher();
	        			mensajeRespuesta = trans.getDescripcionRespuesta();
					}
                }
                // After the voucher step, a chip read that is still open is closed with
                // postEnvioEMV when the code qualifies for a voucher. Errors from postEnvioEMV are
                // only logged.
                if (banda != null)
                {
                	if (generaVoucher(e.getMessage()))
					{
		                if (banda.isEmvRead() && !banda.isEmvFinish())
		                {
		                	log.debug ("Falla en la Comunicación y Procesamiento EMV");
		                    try
		                    {
		                        trans.postEnvioEMV();
		                    }
		                    catch (VPosException e1)
		                    {
		                        log.error ("Excepcion al escribir Finalizar de manera errada la transaccion EMV", e1);
		                    }
		                }
					}
                }
			}
			catch (VPosException e1)
			{
				log.error ("Excepcion al escribir voucher de error ", e1);
				throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
			}
			throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
		}
		finally 
		{
			if (trans != null)
			{
				if (recuperarRecibo)
				{
					log.debug ("(trans != null) && recuperarRecibo");
					recibo = trans.getReciboComercio();
				}
			}
		}
		if (log.isDebugEnabled())
		{
			log.debug ("mensajeRespuesta:" + mensajeRespuesta);
			log.debug ("codRespuesta:" + codRespuesta);
			log.debug ("nombreVoucher:" + nombreVoucher);
			log.debug ("nombreAutorizador:" + nombreAutorizador);
			log.debug ("codigoAdquiriente:" + codigoAdquiriente);
			log.debug ("numeroAuthid:" + numeroAuthid);
		}
		log.info ("datosExternos: fin");
	}
	/**
	 * Runs a ConsultaRecarga with the id number and the additional parameters. The array needs at
	 * least four entries, because the fourth becomes the contract number. The id number is stored
	 * before the partial reset, which does not clear it.
	 */
	@SuppressWarnings("static-access")
	public void consultaRecarga(String cedula, String vtId, String parametrosAdicionales[]) throws VPosException
	{
		log.info ("consultaRecarga: inicio");
		if (log.isDebugEnabled())
		{
			log.debug ("vtId:" + vtId);
			log.debug ("parametrosAdicionales:" + parametrosAdicionales);
		}
		this.cedula = cedula;
		nroContrato = parametrosAdicionales[3];
		parmAdicionales = parametrosAdicionales;
		try
		{
			inicializarAtributos (false);
			this.vtId = obtenerVtId (vtId);
			trans = new ConsultaRecarga (this.cedula, this.vtId, sistConfiguracion, parmAdicionales);
			trans.procesar();
			codRespuesta = trans.getRespCode();
			mensajeRespuesta = trans.getDescripcionRespuesta();
			nombreVoucher = trans.getFileVoucher();
		}
		catch (VPosException e)
		{
			log.error ("error", e);
			throw new VPosException ("VPOS_ERROR_" + e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
		}
		if (log.isDebugEnabled())
		{
			log.debug ("mensajeRespuesta:" + mensajeRespuesta);
			log.debug ("codRespuesta:" + codRespuesta);
		}
		log.info ("consultaRecarga: fin");
	}
	/**
	 * Reads a cheque with the reader chosen by getTipoLectorCheque. Only type 1 is supported; any
	 * other value gives "VPOS_ERROR_NK". A read that carries a message stores it in mensajeError
	 * and returns normally, leaving the cheque and account numbers as they were. Serial errors
	 * become "VPOS_ERROR_SG".
	 */
	public void lecturaCheque (String vtId) throws VPosException
	{
		log.info ("lecturaCheque: inicio");
		if (log.isDebugEnabled())
			log.debug ("vtId:" + vtId);
		inicializarAtributos (false);
		if (sistConfiguracion.getTipoLectorCheque() == 1)
		{
			cheque = new Olivetti (sistConfiguracion, vtId);
			try
			{
				bandaCheque = cheque.obtenerDatosCheque();
				
				if (bandaCheque.getMensaje() == null)
				{
					log.debug ("mensaje null");
					numeroCheque = bandaCheque.getNumeroCheque();
					numeroCuenta = bandaCheque.getNumeroCuenta();
				}
				else
				{
					mensajeError = bandaCheque.getMensaje();
					log.error ("lecturaCheque: Error en lectura de cheque: " + mensajeError);
				}
			}
			catch (SerialConnectionException e) 
			{
				log.fatal ("error", e);
				throw new VPosException ("VPOS_ERROR_SG: " + sistConfiguracion.getTextError ("SG"));
			}
			catch (VPosException e)
			{
				log.fatal ("lecturaCheque: Excepcion VPos. Error ", e);
				throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
			}
			log.info ("lecturaCheque: fin");
			return;
		}
		else
		{
			log.fatal ("lecturaCheque:Lector no definido. Excepcion NK");
			throw new VPosException ("VPOS_ERROR_NK: " + sistConfiguracion.getTextError ("NK"));
		}
		
	}
	/**
	 * Loads EMV public keys through a CargaLlavesPublicasEMV transaction. In activated mode the
	 * terminal id comes from the configuration mapping; otherwise obtenerVtId is applied to the
	 * current vtId field. Results are not cleared first, and on failure the partial response code
	 * and message are kept before the rethrow.
	 */
	@SuppressWarnings("static-access")
	public void lecturaLLavesPublicaEMV () throws VPosException
	{
		log.info ("inicio");
		if (sistConfiguracion.isActivada())
			vtId = sistConfiguracion.getVMapVtId ();
		else 
			vtId = obtenerVtId (vtId);
		try
		{
			trans = new CargaLlavesPublicasEMV (vtId, sistConfiguracion);
			trans.procesarLLavesEMV();
			codRespuesta = trans.getRespCode();
			mensajeRespuesta = trans.getDescripcionRespuesta();
			fechaTransaccion = trans.getFechaMs();
			horaTransaccion = trans.getHoraMs();
		}
		catch (VPosException e)
		{
			log.error ("error", e);
			if (trans != null)
			{
				codRespuesta = trans.getRespCode();
				mensajeRespuesta = trans.getDescripcionRespuesta();
			}
			throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
		}
		if (log.isDebugEnabled())
		{
			log.debug ("mensajeRespuesta:" + mensajeRespuesta);
			log.debug ("codRespuesta:" + codRespuesta);
		}
		log.info ("fin");
	}
	/**
	 * Delegates to the static key manager. No state of this object is read or changed.
	 */
	public final void cargarLlavesAlPINPad() throws VPosException
	{
		log.info ("inicio");
		ManejadorDeLlavesEMV.cargarLlavesAlPINPad();
		log.info ("fin");
	}
	/**
	 * Captures a signature only when no pinpad is held and signatures are enabled; otherwise it
	 * returns "". The MX870 is not kept in the pinpad field.
	 */
	public String capturarFirma (String vtid) throws VPosException
	{
		log.info ("capturarFirma: inicio");
		if (log.isDebugEnabled())
			log.debug ("vtid:" + vtid);
		String archivoFirma = "";
		try
		{
			if (tarjeta == null && sistConfiguracion.isFirma())
			{
				log.debug ("tarjeta == null && sistConfiguracion.isFirma()");
				if (sistConfiguracion.getTipo() == 1)
				{
					log.debug ("sistConfiguracion.getTipo() == 1");
					MX870 firma = new MX870 (sistConfiguracion, vtid);
					firma.s00();
					archivoFirma = firma.getArchivoFirma();
				}
				else
				{
					log.fatal ("capturarFirma: Pinpad no definido. Excepcion NK");
					throw new VPosException ("VPOS_ERROR_NK: " + sistConfiguracion.getTextError ("NK"));
				}
			}
			if (log.isDebugEnabled())
				log.debug ("archivoFirma:" + archivoFirma);
			log.info ("capturarFirma: fin");
			return archivoFirma;
		}
		catch (SerialConnectionException e)
		{
			log.fatal ("capturarFirma: Excepcion Serial. Error BR", e);
			throw new VPosException ("VPOS_ERROR_BR: " + sistConfiguracion.getTextError ("BR"));
		}
		catch (VPosException e) 
		{
			log.fatal ("capturarFirma: Excepcion VPos. Error ", e);
			throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
		}
	}
	/**
	 * Builds a Settlement with its flag set to true and prints it. getAgrupaBanco picks the simple
	 * layout for 0 and the compound layout for any other value, and the resulting file name goes
	 * to archivoCierre.
	 */
	public void voucherPrecierre (String vtId) throws VPosException
	{
		log.info ("inicio");
		if (log.isDebugEnabled())
			log.debug ("vtId:" + vtId);
		try 
		{
			inicializarAtributos (false);
			this.vtId = obtenerVtId (vtId);
			Settlement preCierre = new Settlement (this.vtId, sistConfiguracion, true);
			if (sistConfiguracion.getAgrupaBanco() == 0)
			{
				log.debug ("archivo 0");
				preCierre.imprimirCierreSimple();
			}
			else
			{
				log.debug ("archivo NO 0");
				preCierre.imprimirCierreCompuesto();
			}
			archivoCierre = preCierre.getArchivoCierre();
		}
		catch (VPosException e)
		{
			log.fatal ("error", e);
			throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
		}
		log.info ("fin");
	}
	/**
	 * Runs only when validarAutorizarCards accepts the last card number. It then calls
	 * datosExternos with special-account code "14" and amount "000", which definirModoPago maps to
	 * ActivacionCards. A card read must come first, because with no pinpad held code "14" falls
	 * through to "GA".
	 */
	public void activacionCards (String vtId, String cedula, String codSeguridad) throws VPosException
	{
		log.info ("inicio");
		if (log.isDebugEnabled())
			log.debug ("vtId:" + vtId);
		if(!validarAutorizarCards())
			throw new VPosException("VPOS_ERROR_AJ :TRANSACCION NO PERMITIDA");
		try
		{
			String ctasEspeciales = "14";
			amount = "000";
			datosExternos (cedula, amount, tipoCuenta, codSeguridad, ctasEspeciales, "", "", "", vtId, "", "");
		}
		catch (VPosException e)
		{
			log.error ("Excepcion al escribir voucher de error ", e);
			throw e;
		}
		if (log.isDebugEnabled())
		{
			log.debug ("mensajeRespuesta:" + mensajeRespuesta);
			log.debug ("codRespuesta:" + codRespuesta);
		}
		log.info ("fin");
	}
	/**
	 * Same pattern with code "15", which maps to CambioPinCards. For a debit card the amount and
	 * the account type are sent as "0".
	 */
	public void cambioPINCards (String vtId, String cedula, String codSeguridad) throws VPosException
	{
		log.info ("inicio");
		if (log.isDebugEnabled())
			log.debug ("vtId:" + vtId);
		if(!validarAutorizarCards())
			throw new VPosException("VPOS_ERROR_AJ :TRANSACCION NO PERMITIDA");
		try
		{
			String ctasEspeciales = "15";
			amount = "000";
			datosExternos (cedula, amount, tipoCuenta, codSeguridad, ctasEspeciales, "", "", "", vtId, "", "");
		}
		catch (VPosException e)
		{
			log.error ("Excepcion al escribir voucher de error ", e);
			throw e;
		}
		if (log.isDebugEnabled())
		{
			log.debug ("mensajeRespuesta:" + mensajeRespuesta);
			log.debug ("codRespuesta:" + codRespuesta);
		}
		log.info ("fin");
	}
	/**
	 * Redeems a Cards product. parametrosAdicionales[0] must be one of the comma-separated codes
	 * from getCodigoLealtad, and [1] must be an integer; each failed check gives its own
	 * "VPOS_ERROR_GA" message. The array is forwarded unchanged to CanjeProducto.
	 */
	public void canjeProductoCards (String vtId, String cedula, String codSeguridad, String parametrosAdicionales[]) throws VPosException
	{
		log.info ("inicio");
		if (log.isDebugEnabled())
			log.debug ("vtId:" + vtId);
		if(!validarAutorizarCards())
			throw new VPosException("VPOS_ERROR_AJ :TRANSACCION NO PERMITIDA");
		if (parametrosAdicionales == null || parametrosAdicionales.length < 2)
			throw new VPosException("VPOS_ERROR_GA : No hay productos seleccionados para realizar el canje." );
		int i = 0;
		String productos = sistConfiguracion.getCodigoLealtad();
		String[] tokens = productos.split(",");
		if( tokens.length == 0)
			throw new VPosException("VPOS_ERROR_GA : No hay productos disponibles para realizar el canje.");
		// Linear search. For example, codes "A1,B2" with product "B2" stop at i = 1, while "C3"
		// leaves i equal to the token count and is rejected.
		for(i = 0; i < tokens.length; i++)
		{	if( parametrosAdicionales[0].equals(tokens[i]))
			{	break; }
		}
		if( i == tokens.length )
			throw new VPosException("VPOS_ERROR_GA : El producto seleccionado no esta registrado.");
		// Only the format of the quantity is checked; its value travels on inside the array.
		try 
		{ Integer.parseInt(parametrosAdicionales[1]); }
		catch (Exception e)
		{ throw new VPosException("VPOS_ERROR_GA : La cantidad enviada debe ser un campo numerico."); }		
		try
		{
			// Code "17" maps to CanjeProducto for credit and debit cards alike, and the amount is
			// fixed at "100".
			String ctasEspeciales = "17";
			amount = "100";
			this.vtId = obtenerVtId (vtId);
			datosExternos (cedula, amount, tipoCuenta, codSeguridad, ctasEspeciales, "", "", "", vtId, "", "", parametrosAdicionales);
		}
		catch (VPosException e)
		{
			log.error ("Excepcion al escribir voucher de error ", e);
			throw e;
		}
		if (log.isDebugEnabled())
		{
			log.debug ("mensajeRespuesta:" + mensajeRespuesta);
			log.debug ("codRespuesta:" + codRespuesta);
		}
		log.info ("fin");
	}
	/**
	 * Same pattern with code "25", which maps to ConsultaLealtad for credit and debit cards.
	 */
	public void consultaLealtadCards (String vtId, String cedula, String codSeguridad) throws VPosException
	{
		log.info ("inicio");
		if (log.isDebugEnabled())
			log.debug ("vtId:" + vtId);
		if(!validarAutorizarCards())
			throw new VPosException("VPOS_ERROR_AJ :TRANSACCION NO PERMITIDA");
		try
		{
			String ctasEspeciales = "25";
			amount = "000";
			datosExternos (cedula, amount, tipoCuenta, codSeguridad, ctasEspeciales, "", "", "", vtId, "", "");
		}
		catch (VPosException e)
		{
			log.error ("Excepcion al escribir voucher de error ", e);
			throw e;
		}
		if (log.isDebugEnabled())
		{
			log.debug ("mensajeRespuesta:" + mensajeRespuesta);
			log.debug ("codRespuesta:" + codRespuesta);
		}
		log.info ("fin");
	}
	/**
	 * Runs a LoginProductos transaction that needs no card data. On failure it writes an error
	 * voucher without asking generaVoucher. It rethrows the formatted original error whether or
	 * not the voucher could be written.
	 */
	public void loginProductos (String vtId) throws VPosException
	{
		log.info ("inicio");
		if (log.isDebugEnabled())
			log.debug ("vtId:" + vtId);
		try
		{
			inicializarAtributos (false);
			this.vtId = obtenerVtId (vtId);
			trans = new LoginProductos (this.vtId, sistConfiguracion);
			trans.procesar();
			codRespuesta = trans.getRespCode();
			mensajeRespuesta = trans.getDescripcionRespuesta();
		}
		catch (VPosException e)
		{
			log.fatal ("error", e);
			try
			{
				if (trans != null)
					trans.voucherError (0, false);
			}
			catch (VPosException e1)
			{
				log.fatal ("error al escribir voucher de error", e1);
				throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
			}	
			throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
		}
		if (log.isDebugEnabled())
		{
			log.debug ("mensajeRespuesta:" + mensajeRespuesta);
			log.debug ("codRespuesta:" + codRespuesta);
		}
		log.info ("fin");
	}
	/**
	 * Chooses the transaction for datosExternos and datosCompraFinanciada and stores it in trans
	 * without running it. Without a pinpad, only operations that need no card are possible,
	 * selected by the special-account code, the cheque number, the sequence number or an all-empty
	 * request. With a pinpad, a clean card read is required, and the card type letter together
	 * with the numeric special-account code selects the class. Code "27" builds its own card data
	 * and always takes the card branch.
	 */
	@SuppressWarnings("static-access")
	private void definirModoPago (String cedula, String monto, String tipoCuenta, String codSeguridad, String ctasEspeciales,
            String nroCheque, String nroCuenta, String nroTransaccion, String vtId, String authId, String plan) throws VPosException
	{
		log.info ("inicio");
		int seqNum;
		String codSeguridadAux = codSeguridad;
		String tipoCuentaAux = tipoCuenta;
		// This local shadows the field, so the stored card type letter is not changed here.
		char tipoTarjeta = ' ';
		if (banda != null)
			tipoTarjeta = banda.getTipoTarjeta();
		try
		{
			// An empty or non-numeric value gives 0, which the branches below treat as no sequence
			// number.
			seqNum = Integer.parseInt (nroTransaccion);
		}
		catch (NumberFormatException e)
		{
			seqNum = 0;
		}
		if (ctasEspeciales.equals ("27"))
		{
			// parmAdicionales must hold at least two entries here. They become the first two
			// arguments of the card data.
			banda = new Banda (parmAdicionales[0], parmAdicionales[1], sistConfiguracion, this.vtId, "000", false);
			// La acreditacion no pide PIN: no hay pinpad abierto
			banda.setPinblockSwipe (false);
			tipoTarjeta = banda.getTipoTarjeta();
		}
		if (tarjeta == null && !ctasEspeciales.equals ("27"))
		{
			// Sin lectura de tarjeta: operaciones que no requieren banda
			if (ctasEspeciales.equals("111"))
				trans = new Reverso (vtId, seqNum, sistConfiguracion);
			else if (ctasEspeciales.equals("101"))
				trans = new Test (vtId, sistConfiguracion, plan);
			else if (ctasEspeciales.equals("161"))
				trans = new Anulacion161 (vtId, seqNum, monto, cedula.equals("") ? "0" : cedula, codSeguridadAux, sistConfiguracion, "0");
			else if (!nroCheque.equals(""))
            {
            	// An account number shorter than 20 characters gives "GA". Its first four
            	// characters choose between the two cheque classes, and the account number
            	// replaces numeroTarjeta.
            	log.debug ("cheque");
            	if (nroCuenta.length() < 20)
            		throw new VPosException ("GA");
            	numeroTarjeta = nroCuenta;
            	tipoTarjeta = 'Z';
            	if (nroCuenta.substring(0, 4).equals("0134") || nroCuenta.substring(0, 4).equals("0116"))
            		trans = new ChequeBanesco (vtId, seqNum, monto, cedula, nroCuenta, nroCheque, sistConfiguracion, parmAdicionales);
            	else
            		trans = new Cheque (vtId, seqNum, monto, cedula, nroCuenta, nroCheque, sistConfiguracion);
            }
			else if (seqNum != 0)
            {
            	// A positive sequence number without a card builds an Anulacion with null card
            	// data and "0" as the security code; a negative one gives "GA".
            	if (seqNum < 0)
            		throw new VPosException ("GA");
            	banda = null;
            	tarjeta = null;
            	trans = new Anulacion (vtId, seqNum, monto, cedula.equals("") ? "0" : cedula, "0", banda, sistConfiguracion, digitosChequeo, tarjeta, "0");
            }
            else if (cedula.equals("") && tipoCuentaAux.equals("") && codSeguridadAux.equals("") && ctasEspeciales.equals("") && nroCuenta.equals("") && seqNum == 0 && authId.equals(""))
            {
            	trans = new Settlement (vtId, sistConfiguracion, false);
            	isCierre = true;
            }
			else if (ctasEspeciales.equals("185"))
			{
				trans = new RecargaEfectivo(vtId,seqNum,monto,cedula,sistConfiguracion,parmAdicionales);
			}
			else if (ctasEspeciales.equals("205"))
			{
				trans = new OtrosMediosGeneral(vtId,0,monto,cedula,sistConfiguracion,parmAdicionales);
			}
			else if (ctasEspeciales.equals("206"))
			{
				trans = new OtrosMediosDetalle(vtId,0,monto,cedula,sistConfiguracion,parmAdicionales);
			}
			else
				throw new VPosException ("GA");
		}
		else
		{
			// In the card branch, missing card data or a read that carried a message gives "BM".
			if (banda == null || banda.getMensaje() != null)
			{
				log.fatal("Error en banda magnetica (BM)");
				throw new VPosException ("BM");
			}
			// With a non-zero sequence number, code 171 builds a Devolucion and 16399 an Anulacion
			// that gets "5" for a chip read or "0" otherwise. Every other code except 162 builds a
			// plain Anulacion. Code 162 goes on to the card-type tables with its sequence number.
			if (seqNum != 0 && !ctasEspeciales.equals("162"))
            {
				if (seqNum < 0 )
            		throw new VPosException ("GA");
				codSeguridadAux = codSeguridadAux.equals ("") ? "0" : codSeguridadAux;
				if (ctasEspeciales.equals ("171"))
					trans = new Devolucion (vtId, seqNum, monto, cedula.equals("") ? "0" : cedula, codSeguridadAux, banda, sistConfiguracion, digitosChequeo, tarjeta, "0", parmAdicionales);
		  		else if (ctasEspeciales.equals("16399"))
		  			trans  = new Anulacion (vtId, seqNum, monto, cedula.equals("") ? "0" : cedula, codSeguridadAux, banda, sistConfiguracion, banda.isEmvRead() ? "5" : "0", tarjeta, true);
            	else
            		trans = new Anulacion (vtId, seqNum, monto, cedula.equals("") ? "0" : cedula, codSeguridadAux, banda, sistConfiguracion, digitosChequeo, tarjeta, "0");
            }
			else
			{
				// When the configuration enables it, the check digits set through
				// setDigitosChequeo must equal the last four PAN digits; for example, a PAN ending
				// in 1234 needs "1234". Otherwise the error is "MI".
				if (sistConfiguracion.isUltDigito())
				{
					log.debug ("UltDigito");
					String pan = banda.getPan();
					if (!digitosChequeo.equals (pan.substring (pan.length() - 4)))
					{
						log.fatal ("Error en d\u00edgitos de chequeo (MI)");
						throw new VPosException ("MI");
					}
				}
				int ctasEsp = 0;
				try
				{
					// An empty or non-numeric code gives "DD", so with a card held the
					// special-account code cannot be left empty.
					ctasEsp = Integer.parseInt (ctasEspeciales);
				}
				catch (NumberFormatException e)
				{
					log.fatal ("error en cuentas especiales (DD)", e);
					throw new VPosException ("DD");
				}
				// For codes 10 and 122, a 'V' card is handled as credit and a 'T' card as debit.
				if (ctasEsp == 10 || ctasEsp == 122)
				{
					if (tipoTarjeta == 'V')
						tipoTarjeta = 'C';
					else if (tipoTarjeta == 'T')
						tipoTarjeta = 'D';
				}
				// 'C' and 'P' share the credit table, and 'D' uses the debit table. 'M', 'S', 'V'
				// and 'T' ignore the special code, and any other letter gives "DG". A code missing
				// from its table gives "DC".
				switch (tipoTarjeta)
	            {
	            	case 'C':
	            	case 'P':
	            		switch (ctasEsp)
	            		{
	            			case 0:
	            				trans = new Credito (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, plan, "0", tarjeta);
	            				break;
	            			case 1:
                            	trans = new CProvimillas (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, "0", tarjeta, porcentajeProvimillas, pagarMismaTarjeta);
                            	break;
                            case 2:
                            	trans = new CPuntosVerdes (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, "0", tarjeta);
                            	break;
                            case 3:
                            	trans = new ConsultaCreditoPuntosVerdes (vtId, cedula, codSeguridadAux, tipoCuentaAux, banda, sistConfiguracion, tarjeta);
                            	break;
                            case 4:
                            	trans = new CreditoBODescuentos (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, "0", tarjeta);
                            	break;
                            case 6:
                            	// Codes 6 and 7 differ only in the string "1" or "2" passed after
                            	// the cashier's id number.
                            	trans = new CreditoJuntos (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, "0", cajero.getCedula(), "1", tarjeta);
                                break;
                            case 7:
                            	trans = new CreditoJuntos (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, "0", cajero.getCedula(), "2", tarjeta);
                                break;
                            case 8:
                            	trans = new ConsultaCreditoJuntos (vtId, cedula, codSeguridadAux, tipoCuentaAux, banda, sistConfiguracion, cajero.getCedula(), tarjeta);
                            	break;
                            case 10:
                            	trans = new CreditoCompraMasVuelto (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, "0", parmAdicionales, tarjeta);
                                break;
                            case 11:
                            	trans = new ConsultaCreditoCashBack (vtId, cedula, codSeguridadAux, tipoCuentaAux, banda, sistConfiguracion, tarjeta);
                            	break;
                            case 12:
                            	trans = new CompraCards (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
                            	break;
                            case 13:
                            	trans = new ConsultaCards (vtId, cedula, codSeguridadAux, tipoCuentaAux, banda, sistConfiguracion, tarjeta);
                            	break;
                            case 14:
                            	trans = new ActivacionCards (vtId, seqNum, monto, cedula , authId, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
                            	break;
                            case 15:
                            	trans = new CambioPinCards (vtId, seqNum, monto, cedula , authId, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
                            	break;
                            case 16:
                            	trans = new RecargaCards (vtId, seqNum, monto, cedula , tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
                            	break;
                            case 17:
                            	trans = new CanjeProducto (vtId, seqNum, monto, cedula, "0", codSeguridadAux, banda, sistConfiguracion, tarjeta, parmAdicionales);
                            	break;
                            case 21:
                            	trans = new CreditoCashBack (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, "0", tarjeta);
                            	break;
                            case 25:
                            	trans = new ConsultaLealtad (vtId, cedula, codSeguridadAux, tipoCuentaAux, banda, sistConfiguracion, tarjeta, "0");
                            	break;
                            case 26:
                            	trans = new CanjePuntos (vtId, seqNum, monto, cedula, "", codSeguridadAux, banda, sistConfiguracion, tarjeta);
                            	break;
                            case 27:
                            	trans = new AcreditacionBs (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, "0", tarjeta);
                            	break;
                            case 28:
                            	trans = new DevolucionAcreditacion (vtId, seqNum, monto, cedula , tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
                            	break;
                            case 29:
                            	trans = new ResetPin (vtId, seqNum, monto, cedula , authId, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
                            	break;
                            case 30:
                            	trans = new RecargaCredito (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, "0", parmAdicionales, tarjeta);
                            	break;
                            case 122:
                            	trans = new ConsultaCreditoFinanciamiento (vtId, cedula, codSeguridadAux, tipoCuentaAux, banda, sistConfiguracion, monto, plan, tarjeta);
                                break;
                            case 135:
                            	trans = new Preautorizacion (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, plan, "0", tarjeta);
                                break;
                            case 136:
                            	// Code 136 needs a non-empty first additional parameter, which is
                            	// passed where other classes take the plan. A null entry is turned
                            	// into "" and then rejected with "GA".
                            	if (parmAdicionales == null)
                            		throw new VPosException ("GA");
                            	if (parmAdicionales[0] == null)
                            		parmAdicionales[0] = "";
                            	if (parmAdicionales[0].equals (""))
                            		throw new VPosException ("GA");
                            	trans = new Consumo (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, parmAdicionales[0], "0", tarjeta);
                                break;
                            case 139:
                            	trans = new CreditoVisaNetCuotas (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, plan, "0", tarjeta);
                                break;
                            case 140:
                            	trans = new CreditoFinanciamiento (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, plan, "0", tarjeta);
                                break;
                            case 162:
                            	trans = new AnulacionPreautorizacion (vtId, seqNum, monto, cedula.equals("") ? "0" : cedula, codSeguridadAux, banda, sistConfiguracion, digitosChequeo, tarjeta, "0", authId);
                                break;
                            case 172:
                            	// The only credit code that changes the stored account type, which
                            	// becomes "3".
                            	this.tipoCuenta = "3";
                            	trans = new ServiciosCompraCredito (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, "0", parmAdicionales, tarjeta);
                                break;
                            case 181:
                            	trans = new Ajuste (vtId, seqNum, monto, sistConfiguracion);
                                break;
                            case 182:
                            	trans = new Completitud (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, plan, "0", tarjeta);
                                break;
                            case 191:
                            	trans = new PagoTarjeta (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, plan, "0", tarjeta);
                                break;
                            case 1323:
                            	trans = new CreditoVisaNetPuntos (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, plan, "0", tarjeta);
                                break;
                            default:
                                log.fatal("Error DC");
                                throw new VPosException ("DC");
	            		}
	            		break;
	            	case 'D':
	            		if (log.isDebugEnabled())
	            			log.debug("ctasEsp:" + ctasEsp);
	            		switch (ctasEsp)
	                	{
							case 0:
		                		trans = new Debito (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
		                	    break;
		                	case 1:
		                		trans = new DProvimillas (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta, porcentajeProvimillas, pagarMismaTarjeta);
		                		break;
		                	case 2:
		                		trans = new DPuntosVerdes (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
		                		break;
		                	case 3:
		                		trans = new ConsultaDebitoPuntosVerdes (vtId, cedula, codSeguridadAux, tipoCuentaAux, banda, sistConfiguracion, tarjeta);
		                		break;
		                	case 4:
		                		trans = new DebitoBODescuentos (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
		                		break;
		                	case 6:
		                		trans = new DebitoJuntos (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta, cajero.getCedula(), "1");
		                		break;
		                	case 7:
		                		trans = new DebitoJuntos (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta, cajero.getCedula(), "2");
		                		break;
		                	case 8:
		                		trans = new ConsultaDebitoJuntos (vtId, cedula, codSeguridadAux, tipoCuentaAux, banda, sistConfiguracion, tarjeta, cajero.getCedula());
		                		break;
		                	case 10:
		                		trans = new DebitoCompraMasVuelto (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta, parmAdicionales);
		                		break;
		                	case 11:
		                		trans = new ConsultaDebitoCashBack (vtId, cedula, codSeguridadAux, tipoCuentaAux, banda, sistConfiguracion, tarjeta);
		                		break;
		                	case 12:
		                		trans = new CompraCards (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
		                		break;
		                	case 13:
		                		trans = new ConsultaCards (vtId, cedula, codSeguridadAux, tipoCuentaAux, banda, sistConfiguracion, tarjeta);
		                		break;
		                	case 14:
		                		trans = new ActivacionCards (vtId, seqNum, monto, cedula , authId, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
		                		break;
		                	case 15:
		                		// Unlike the credit table, debit code 15 sends "0" as both the
		                		// amount and the account type.
		                		trans = new CambioPinCards (vtId, seqNum, "0", cedula , authId, "0", codSeguridadAux, banda, sistConfiguracion, tarjeta);
		                		break;
		                	case 16:
		                		trans = new RecargaCards (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
		                		break;
		                	case 17:
                            	trans = new CanjeProducto (vtId, seqNum, monto, cedula, "0", codSeguridadAux, banda, sistConfiguracion, tarjeta, parmAdicionales);
                            	break;
		                	case 21:
		                		trans = new DebitoCashBack (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
		                		break;
		                	case 25:
		                		trans = new ConsultaLealtad (vtId, cedula, codSeguridadAux, tipoCuentaAux, banda, sistConfiguracion, tarjeta, "0");
		                		break;		                	
		                	case 26:
                            	trans = new CanjePuntos (vtId, seqNum, monto, cedula, "", codSeguridadAux, banda, sistConfiguracion, tarjeta);
                            	break;
		                	case 27:
		                		trans = new AcreditacionBs (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, "0", tarjeta);
                            	break;
		                	case 28:
		                		trans = new DevolucionAcreditacion (vtId, seqNum, monto, cedula , tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
                            	break;
		                	case 29:
		                		trans = new ResetPin (vtId, seqNum, monto, cedula , authId, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
                            	break;
		                	case 30:
		                		trans = new RecargaDebito (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta, parmAdicionales);
                            	break;
		                	case 140:
		                		trans = new CreditoFinanciamiento (vtId, seqNum, monto, codSeguridadAux, cedula, authId, banda, sistConfiguracion, plan, "0", tarjeta);
		                		break;
		                	case 173:
		                		// Stores the caller's account type so that getTipoCuenta returns
		                		// it after the call.
		                		this.tipoCuenta = tipoCuentaAux;
		                		trans = new ServiciosCompraDebito (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta, parmAdicionales);
		                		break;
		                	case 1323:
		                		trans = new DebiitoVisaNetPuntos (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
		                		break;
		                	default:
		                		log.fatal("Error DC");
		                		throw new VPosException ("DC");
	                	}
	            		break;
	            	case 'M':
            			// 'M' cards need account type "0" and 'S' cards need "99"; anything else
            			// gives "DE".
            			if (!tipoCuentaAux.equals("0"))
            				throw new VPosException ("DE");
	            		trans = new CestaTicket (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
	            		break;
	            	case 'S':
            			if (!tipoCuentaAux.equals("99"))
            				throw new VPosException ("DE");
            			trans = new Sodexho (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
	            		break;
	            	case 'V':
            			// Falls through to 'T' with the account type forced to "3".
            			tipoCuentaAux = "3";
            			// continua como 'T'
	            	case 'T':
	            		trans = new VisaElectron (vtId, seqNum, monto, cedula, tipoCuentaAux, codSeguridadAux, banda, sistConfiguracion, tarjeta);
	            		break;
	            	default:
		                log.fatal("Error DG");
		                throw new VPosException ("DG");
	            }
			}
		}
		// Every branch that does not throw assigns trans, so the parent window is set on the new
		// transaction.
		if (trans != null)
			trans.setParent (formDialogoBase);
		log.info ("fin");
	}
	/**
	 * Accepts a card only when the first six digits of numeroTarjeta resolve to the bank "CARDS",
	 * compared without regard to case, and that bank is active. A number of six characters or
	 * fewer looks up an empty BIN. A failure while loading the configuration returns false. The
	 * masked form keeps its first six digits, so the check still works after getNumeroTarjeta has
	 * run.
	 */
	private boolean validarAutorizarCards()
	{
		ConfiguracionVU configuracion = null;
		try
		{
			configuracion = ConfiguracionVU.getInstance (Util.CONFIG_ROOT);
		}
		catch (Exception e) 
		{
			return false;
		}
		String binTarjeta = numeroTarjeta.length() > 6 ? numeroTarjeta.substring(0, 6) : "";
		String banco = configuracion.getBin(binTarjeta).toUpperCase();
		
		if ("CARDS".equals (banco))
			if ( configuracion.isBancoActivo(banco) )
				return true;
		return false;
	}
	/**
	 * Prints the given voucher on the pinpad printer when the configuration enables printing. Type
	 * 1 prints, types 0 and below do nothing, and any other type gives "NK". On failure, a dialog
	 * with a recovery hint is shown when message boxes are enabled, and then the formatted error
	 * is thrown.
	 */
	public void imprimeVoucher (String voucher) throws VPosException
	{
		log.info ("inicio");
		int tipo;
		VPosException exc = null;
		try 
		{
			if (sistConfiguracion.isImprime())
			{
				tipo = sistConfiguracion.getTipo();
				if (tipo > 0)
					switch (tipo)
					{
						case 1:
							Pinpad pinpad = new Verifone (sistConfiguracion, "");
							((Verifone)pinpad).printerVoucher (voucher, 1);
							break;
						default:
							throw new VPosException ("NK");
					}
			}
		}
		catch (VPosException e)
		{
			log.fatal ("error", e);
			exc = e;
		}
		catch (SerialConnectionException e)
		{
			log.fatal ("error", e);
			exc = new VPosException (e.getMessage());
		}
		if (exc != null)
		{
			if (ConfiguracionVP.isMessageBox())
            {
                String[] aux = new String[4];
                aux[0] = "El dispositivo para imprimir no esta disponible.";
                aux[1] = " ";
                aux[2] = "Solucione  el  problema  y  ejecute  la  opcion ";
                // "precierre" is tested first because it also contains "cierre".
                if (voucher.toLowerCase().indexOf("precierre") > -1)
                    aux[3] = "Precierre de nuevo";
                else if (voucher.toLowerCase().indexOf("cierre") > -1)
                    aux[3] = "Miscelaneos - Reimprime Cierre";
                else
                    aux[3] = "Ultimo Voucher procesado";                
                JList jlAux = new JList (aux);
                jlAux.setBackground (UIManager.getLookAndFeelDefaults().getColor ("OptionPane.background"));
                OwnOptionPane.showMessageDialog (formDialogoBase, jlAux, "Vpos Universal", JOptionPane.ERROR_MESSAGE);
            }
			throw new VPosException ("VPOS_ERROR_" + exc.getMessage() + ": " + sistConfiguracion.getTextError (exc.getMessage()));
		}
		log.info ("fin");
	}
	/**
	 * Waits for a key on a type-1 pinpad. Type 0 or below returns at once. Any other type throws
	 * an error message that is already formatted with "VPOS_ERROR_NK". Serial errors are formatted
	 * with their own code.
	 */
	public void esperarTecla() throws VPosException
	{
		log.info ("inicio");
		int tipo;
		try 
		{
			tipo = sistConfiguracion.getTipo();
			if (log.isDebugEnabled())
				log.debug ("tipo:" + tipo);
			if (tipo > 0)
				switch (tipo)
				{
					case 1:
						Pinpad pinpad = new Verifone (sistConfiguracion, "");
						((Verifone)pinpad).esperarPorTecla();
						break;
					default:
						throw new VPosException ("VPOS_ERROR_NK: " + sistConfiguracion.getTextError ("NK"));
						
				}
		}
		catch (SerialConnectionException e)
		{
			log.fatal ("error", e);
			throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
		}
		log.info ("fin");
	}
	/**
	 * Clears every result field, vtId included, and runs an AcquirerTest for each configured
	 * payment entry. All the tests write to one new test file, whose name stays in archivoTest.
	 * The part of each entry before "=" is the name tested; for example, "ABC=1" tests "ABC". The
	 * first failing test stops the loop with the bare code "PB".
	 */
	public void testPayments (String vtId) throws VPosException
	{
		log.info ("inicio");
		Vector acquirer = new Vector();

		inicializarAtributos (true);
		try 
		{
			this.vtId = obtenerVtId (vtId);
		}
		catch (VPosException e) 
		{
			log.fatal ("error", e);
			throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
		}
		archivoTest = fileTest (this.vtId);
		acquirer = sistConfiguracion.getPayments ();
		Iterator iter = acquirer.iterator ();
		while(iter.hasNext())
		{
			String payment = (String)iter.next();
			payment = payment.substring (0, payment.indexOf('='));
			Transaccion test = new AcquirerTest(this.vtId, sistConfiguracion, payment, archivoTest);
			try
			{
				test.procesar();
			}
			catch (VPosException e)
			{
				log.fatal ("error", e);
				throw new VPosException ("PB");
			}			
		}
		log.info ("fin");
	}
	/**
	 * Runs a single Test transaction after a full reset. In activated mode it takes the terminal
	 * id from the configuration mapping. Only the response code and the message are copied.
	 */
	public void testMerchant (String vtId) throws VPosException
	{
		log.info ("inicio");
		inicializarAtributos (true);
		try 
		{
			if (sistConfiguracion.isActivada())
				this.vtId = sistConfiguracion.getVMapVtId ();
			else 
				this.vtId = obtenerVtId (vtId);
		}
		catch (VPosException e) 
		{
			log.fatal ("error", e);
			throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
		}
		Transaccion test = new Test (this.vtId, sistConfiguracion, "0");
		try
		{
			test.procesar();
			codRespuesta = test.getRespCode();
			mensajeRespuesta = test.getDescripcionRespuesta(); 
		}
		catch (VPosException e)
		{
			log.fatal ("error", e);
			throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
		}
		log.info ("fin");
	}
	/**
	 * Builds the report for the given mesero after a full reset and returns its text. The last
	 * ReporteMesero argument is 1 here and 0 in reporteMeseroResumen.
	 */
	public String reporteMeseroDetalle (int mesero, String vtId) throws VPosException
	{
		log.info ("inicio");
		if (log.isDebugEnabled())
		{
			log.debug ("mesero:" + mesero);
			log.debug ("vtId:" + vtId);
		}
		String retorno = "";
		try
		{
			inicializarAtributos (true);
			this.vtId = obtenerVtId (vtId);
			ReporteMesero rdm = new ReporteMesero(sistConfiguracion, this.vtId, mesero, 1);
			retorno = rdm.generarReporte();
		}
		catch (VPosException e)
		{
			log.fatal ("error", e);
			throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
		}
		if (log.isDebugEnabled())
			log.debug ("retorno:" + retorno);
		log.info ("fin");
		return retorno;
	}
	/**
	 * Same as reporteMeseroDetalle, but passes 0 as the last ReporteMesero argument.
	 */
	public String reporteMeseroResumen (int mesero, String vtId) throws VPosException
	{
		log.info ("inicio");
		if (log.isDebugEnabled())
		{
			log.debug ("mesero:" + mesero);
			log.debug ("vtId:" + vtId);
		}
		String retorno = "";
		try
		{
			inicializarAtributos (true);
			this.vtId = obtenerVtId (vtId);
			ReporteMesero rdm = new ReporteMesero(sistConfiguracion, this.vtId, mesero, 0);
			retorno = rdm.generarReporte();
		}
		catch (VPosException e)
		{
			log.fatal ("error", e);
			throw new VPosException ("VPOS_ERROR_"+e.getMessage() + ": " + sistConfiguracion.getTextError (e.getMessage()));
		}
		if (log.isDebugEnabled())
			log.debug ("retorno:" + retorno);
		log.info ("fin");
		return retorno;
	}
	/**
	 * A non-empty vtId is returned unchanged. In activated mode an empty vtId gives "DA".
	 * Otherwise an empty vtId falls back to the configured terminal id, and "EA" is thrown when
	 * that is empty too.
	 */
	public String obtenerVtId (String vtId) throws VPosException
	{
		log.info ("inicio");
		String retorno = vtId;
		if (sistConfiguracion.isActivada())
		{
			if (vtId.equals(""))
				throw new VPosException ("DA");
		}
		else
			if (vtId.equals(""))
			{
				retorno = sistConfiguracion.getVtId();
				if (retorno.equals(""))
					throw new VPosException ("EA");
			}			
		log.info ("fin");
		return retorno;
	}
	/**
	 * Clears the card, pinpad, cheque and transaction objects of the stored instance, along with
	 * the closing flag, the check digits and the additional parameters. The result fields are
	 * reset separately by inicializarAtributos.
	 */
	private static void inicializarInstancia()
	{
		singleton.banda = null;
		singleton.tarjeta = null;
		singleton.bandaCheque = null;
		singleton.trans = null;
		singleton.isCierre = false;
		singleton.digitosChequeo = "";
		singleton.parmAdicionales = null;
	}
	private void inicializarAtributos (boolean todo)
	{
		codRespuesta = "";
		codRespAvance = "";
		mensajeError = "";
		archivoCierre = "";
		nombreAutorizador = "";
		codigoAdquiriente = "000";
		numeroAuthid = "";
		nombreVoucher = "";
		numSeq = 0;
		mensajeRespuesta = "";
		archivoTest = "";
		recibo = "";
		copiaVoucher = false;
		amountPendiente = "";
		numeroLote = "";
		numeroReferencia = "";
		numeroTerminal = "";
		fechaTransaccion = "";
		horaTransaccion = "";
		marcaTarjeta = "";
		codigoAfiliacion = "";
		tipoTransaccion = "0";
		if (todo)
		{
			vtId = "";
			amount = "";
			cedula = "";
			numeroTarjeta = "";
			numeroTarjetaNoEnmascarado = "";
			tipoTarjeta = ' ';
			tipoCuenta = "";
		}
	}
	/**
	 * Builds a test file name that is not yet in use: the configured path, then the vtId folder in
	 * activated mode, then "Test_Caja_<vtId>_<yyyyMMdd>.txt". While that name exists, a counter
	 * starting at 1 is placed before ".txt", giving "..._<yyyyMMdd>1.txt", then "2", and so on.
	 */
	private String fileTest (String vtId)
	{
		log.info ("inicio");
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMdd");
		String fecha = sdf.format (new Date ());
		String file = "";		
		String fileBase = sistConfiguracion.getPath();
		int index = 0;
		if (sistConfiguracion.isActivada())
			fileBase = fileBase + vtId + "\\";
		fileBase = fileBase + "Test_Caja_" + vtId + "_";
		file = fileBase + fecha + ".txt";
		while (UtilFile.existeArchivo (file))
		{
			index++;
			file = fileBase + fecha + index + ".txt";
		}
		if (log.isDebugEnabled())
			log.debug ("file:" + file); 
		log.info ("fin");
		return file;
	}
	public ConfiguracionVP getSistConfiguracion ()
	{
		return sistConfiguracion;
	}
	public String getFechaVencimiento()
	{
		return fechaVencimiento;
	}
	public String getMensajeError()
	{
		return mensajeError;
	}
	/**
	 * When hideCardNumber is active, the card number is masked and the field itself is overwritten
	 * with the result. For numbers longer than the limit, the first 6 digits (8 for type 'P') and
	 * the last 4 stay visible. Numbers within the limit are returned unchanged. Masking an already
	 * masked number gives the same text, because its length does not change.
	 */
	public String getNumeroTarjeta()
	{
		// Enmascara los digitos centrales del numero de tarjeta
		if (sistConfiguracion.getVposConf().getInt ("hideCardNumber", "active", 1) == 1)
		{
			log.debug ("es 1");
			char[] complemento;
			
			int len;
			int cantDigitosInicio = 6;
			int maximo = 10;
			// Type 'P' keeps eight leading digits and raises the limit to 12. Both settings leave
			// exactly four trailing digits.
			if (tipoTarjeta == 'P')
			{
				log.debug ("tipo tarjeta P");
				cantDigitosInicio = 8;
				maximo = 12;
			}
			// A null number becomes "", and the card type is then set to '0'.
			if(numeroTarjeta == null)
			{
				numeroTarjeta = "";
				tipoTarjeta = '0';
			}
			if (!numeroTarjeta.equals (""))
			{
				if (numeroTarjeta.length() > maximo)
					len = numeroTarjeta.length() - maximo;
				else
				{
					len = 0;
					maximo = numeroTarjeta.length();
				}
				complemento = new char [len];
				Arrays.fill (complemento, '*');
				// For example, with 16 digits and type 'C', len = 6: the result is digits 0-5, six
				// '*', then substring(12, 16), which is the last four digits.
				numeroTarjeta = numeroTarjeta.substring(0, cantDigitosInicio) + new String (complemento) + numeroTarjeta.substring(len + cantDigitosInicio, len + maximo);
			}
		}
		return numeroTarjeta;
	}
	public String getNumeroTarjetaNoEnmascarado()
	{
		return numeroTarjetaNoEnmascarado;
	}
	public char getTipoTarjeta()
	{
		return tipoTarjeta;
	}
	public String getArchivoCierre()
	{
		return archivoCierre;
	}
	public void setArchivoCierre (String archivoCierre)
	{
		this.archivoCierre = archivoCierre;
	}
	public String getCodRespuesta()
	{
		return codRespuesta;
	}	
	public void setCodRespuesta (String codRespuesta)
	{
		this.codRespuesta = codRespuesta;
	}
	public String getCodRespuestaAvance()
	{
		return codRespAvance;
	}
	public String getNombreAutorizador()
	{
		return nombreAutorizador;
	}
	public String getCodigoAdquiriente()
	{
		return codigoAdquiriente;
	}
	public String getNumeroAutorizacion()
	{
		return numeroAuthid;
	}
	public String getNombreVoucher()
	{
		return nombreVoucher;
	}
	public int getNumSeq()
	{
		return this.numSeq;
	}
	public String getMensajeRespuesta ()
	{
		return mensajeRespuesta;
	}
	public void setMensajeRespuesta (String mensajeRespuesta)
	{
		this.mensajeRespuesta = mensajeRespuesta;
	}
	public Cajero getCajero()
	{
		return cajero;
	}
	public void setCajero(Cajero cajero)
	{
		this.cajero = cajero;
	}
	public String getArchivoTest()
	{
		return archivoTest;
	}	
	public void  setDigitosChequeo(String digitosChequeo)
	{
		this.digitosChequeo= digitosChequeo;
	}
	/**
	 * Static, so it can be called before any instance exists.
	 */
	public static String getVersion()
	{
		return ConfiguracionVP.getVersionApp();
	}
    /**
     * Loads the configuration from the given folder and returns its path, or "" when loading
     * fails.
     */
    public static String getPath (String ruta)
    {
        String file;
        
        try {ConfiguracionVP sist = ConfiguracionVP.getInstance (ruta);file = sist.getPath();}
        catch (VPosException e) {log.fatal ("error", e);file = "";}
        return file;
    }
    /**
     * Returns the configured path followed by "archivosControl" and the file separator, or "" when
     * the configuration cannot be loaded.
     */
    public static String getControlFilePath(String ruta)
    {
        String file;
        try {ConfiguracionVP sist = ConfiguracionVP.getInstance(ruta);file = sist.getPath() + "archivosControl" + File.separator;} catch (VPosException e) {log.fatal ("error", e);file = "";}
        return file;
    }
	public String getFechaTransaccion() 
	{
		return fechaTransaccion;
	}
	public String getHoraTransaccion() 
	{
		return horaTransaccion;
	}
	public String getMarcaTarjeta() 
	{
		return marcaTarjeta;
	}
	public String getNumeroLote() 
	{
		return numeroLote;
	}
	public String getNumeroReferencia() 
	{
		return numeroReferencia;
	}
	public String getCodigoAfiliacion() 
	{
		return codigoAfiliacion;
	}
	public String getNumeroTerminal() 
	{
		return numeroTerminal;
	}
	public String getRecibo() 
	{
		return recibo;
	}
    /**
     * Returns the default configuration root, not the folder passed to a constructor.
     */
    public String getRutaConfiguracion()
    {
        return Util.CONFIG_ROOT;
    }
    public String getModoTransaccion()
    {
    	return modoTransaccion;
    }
	public boolean isCopiaVoucher() 
	{
		return copiaVoucher;
	}
	/**
	 * Strips "." and "," and stores the result back into the field; for example, "1.234,56"
	 * becomes "123456".
	 */
	public String getAmount() 
	{
		amount = ve.com.megasoft.util.Util.replace (amount, ".", "");
		amount = ve.com.megasoft.util.Util.replace (amount, ",", "");
		return amount;
	}
	/**
	 * Strips the separators from the advance amount in the same way and stores the result back.
	 */
	public String getAmountAvance()
	{
		amountAvance = ve.com.megasoft.util.Util.replace (amountAvance, ".", "");
		amountAvance = ve.com.megasoft.util.Util.replace (amountAvance, ",", "");
		return amountAvance;
	}
	
	public String getAmountPendiente() 
    {
		return amountPendiente;
	}
	public String getVtId() 
	{
		return vtId;
	}
	public void setVtId(String vtId) 
	{
		this.vtId = vtId;
	}
	public String getTipoTransaccion() 
	{
		return tipoTransaccion;
	}
	public String getTipoCuenta()
	{
		return tipoCuenta;
	}
	public String getNumeroCheque()
	{		
		return numeroCheque;
	}
	public String getNumeroCuenta()
	{
		return numeroCuenta;
	}	
	/**
	 * True only when card data exists and it came from a chip read.
	 */
	public boolean isEMV()
	{
		boolean isemv;
		isemv = (banda != null ? banda.isEmvRead() : false);
		return isemv;
	}
	/**
	 * Returns "0" when no pinpad is held; otherwise the pinpad's received amount.
	 */
	public String getMontoRecibidoEMV()
	{
		if (tarjeta == null)
			return "0";
		return tarjeta.getMontoRecibido();
	}
	/**
	 * Returns "0" when no pinpad is held; otherwise the pinpad's advance amount.
	 */
	public String getMontoAvanceEMV()
	{
		if (tarjeta == null)
			return "0";
		return tarjeta.getMontoAvance();
	}
	/**
	 * False only for a chip read whose transaction type is -1; a swipe or no card at all gives
	 * true.
	 */
	public boolean isFullTransaction()
	{
		boolean isfull;
		isfull = true;
		if (banda != null && banda.isEmvRead())
			isfull = banda.getTypeTransaction() != -1;
		return isfull;
	}
	/**
	 * Sets the held pinpad's transaction type to -1; it has no effect when no pinpad is held.
	 */
	public void setFullTransaction()
	{
		if (tarjeta != null)
			tarjeta.setTypeTransaction (-1);
	}
	public void setPorcentajeProvimillas (int porcentaje)
	{
		porcentajeProvimillas = porcentaje;
	}
	public void setPagarMismaTarjeta (boolean flag)
	{
		pagarMismaTarjeta = flag;
	}
    /**
     * Asks for card removal only when the card data shows a chip read that is not finished and a
     * pinpad is held. Any Throwable from those steps is swallowed, so the caller gets no error
     * from them.
     */
    public void removeCardProcess () throws VPosException
    {
        try
        {
            if (banda != null)
                if (banda.isEmvRead() && !banda.isEmvFinish())
                {                    
                    if (tarjeta != null)
                        tarjeta.solicitarRetiroDeTarjeta();                    
                }
        }
        catch (Throwable e) {}
        log.info("fin");
    }
    /**
     * Ends a chip transaction without checking its state: an empty field 55 is built,
     * finishEMVTransaction is sent with "FF" and 1, and then card removal is requested. Serial
     * errors are swallowed. banda and tarjeta must both be non-null.
     */
    public void removeCardProcess(String strOperacion) throws VPosException
    {
        try 
        {
            banda.createEmptyField55(true);
            tarjeta.finishEMVTransaction(banda, "FF", 1);
            tarjeta.solicitarRetiroDeTarjeta();
        }
        catch (SerialConnectionException e) {}
    }
    /**
     * True when the card data has either PIN block flag set; false when there is no card data.
     */
    public boolean isPinOnline()
    {
        if (banda != null)
            if (banda.isPinblockSwipe() || banda.isPinblockEMV())
                return true;
        return false;
    }
    /**
     * Codes that get an error voucher: the listed ones plus any code starting with "X". For
     * example, "X3" and "AAC" give true, while "GA" gives false.
     */
    private boolean generaVoucher(String codigo)
    {
        if(
                "VL".equals(codigo)
            ||  "VA".equals(codigo)
            ||  "VR".equals(codigo)
            ||  "VS".equals(codigo)
            ||  "EC".equals(codigo)
            ||  "EE".equals(codigo)
            ||  "AF".equals(codigo)
            ||  "X".equals(codigo.substring(0,1) )
            ||  "TC".equals(codigo)
            ||  "AAC".equals(codigo)
        )
        return true;
        return false;
    }
    /**
     * Reads the card data through a temporary pinpad of type 1 or 4; the pinpad field is not set.
     * On success the response becomes "00" with a fixed message and the card number is stored.
     * Otherwise the message itself becomes the response code and is looked up as error text.
     */
    public void obtenerDatosDeLaTarjeta() throws VPosException, SerialConnectionException
    {
        Pinpad pinpad = null;
        switch (sistConfiguracion.getTipo()) 
        {
	            case 1:
                pinpad = new Verifone(sistConfiguracion, vtId);
                break;
            case 4:
                pinpad = new Ingenico (sistConfiguracion, vtId);
                break;
            default:
                log.fatal("obtenerDatosDeLaTarjeta: Pinpad no definido.");
                throw new VPosException("VPOS_ERROR_NK: " + sistConfiguracion.getTextError ("NK"));
        }
        banda = pinpad.obtenerDatosDeLaTarjeta();
        if(banda.getMensaje() == null)
        {
            codRespuesta = "00";
            mensajeRespuesta = "LECTURA EXITOSA";
            numeroTarjeta = banda.getPan();
            numeroTarjetaNoEnmascarado = banda.getPan();
        }
        else
        {
            codRespuesta = banda.getMensaje();
            mensajeRespuesta = sistConfiguracion.getTextError(codRespuesta);
        }
        
    }
    /**
     * The argument must be a JFrame or null; any other Component fails the cast with a
     * ClassCastException.
     */
    public void setFormDialogoBase(Component formDialogoBase)
    {
        this.formDialogoBase = (JFrame) formDialogoBase;
    }
	public String getCedula() 
	{
		return cedula;
	}
	public void setCedula(String cedula) 
	{
		this.cedula = cedula;
	}
	public String[] getParmAdicionales() 
	{
		return parmAdicionales;
	}
	public String getNroContrato() 
	{
		return nroContrato;
	}
	public void setNroContrato(String nroContrato) 
	{
		this.nroContrato = nroContrato;
	}
	public Banda getBanda() 
	{
		return banda;
	}
	/**
	 * Returns the pinpad kept from the last lecturaBanda, or null when none is held.
	 */
	public Pinpad getTarjeta() throws Exception
	{
		return tarjeta;
	}
    public String getProductoCards()
    {
	    return productoCards;
    }
    public void setProductoCards(String productoCards)
    {
	    this.productoCards = productoCards;
    }
	public boolean isIndicaAutenticadoLP() 
	{
		return indicaAutenticadoLP;
	}
	public void setIndicaAutenticadoLP(boolean indicaAutenticadoLP) 
	{
		this.indicaAutenticadoLP = indicaAutenticadoLP;
	}
    
	/**
	 * Set only after a successful transaction that is not a closing.
	 */
	public String getFileControl() 
	{
		return fileControl;
	}
	
}
