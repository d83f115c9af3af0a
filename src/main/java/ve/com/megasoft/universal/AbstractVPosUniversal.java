package ve.com.megasoft.universal;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.plaf.metal.MetalTheme;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosCheque;
import ve.com.megasoft.universal.bean.DatosTransaccion;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.opcion.Acreditacion;
import ve.com.megasoft.universal.opcion.Anulacion;
import ve.com.megasoft.universal.opcion.AutoConfig;
import ve.com.megasoft.universal.opcion.CargaLlavesPublicasEMVFront;
import ve.com.megasoft.universal.opcion.CashbackFront;
import ve.com.megasoft.universal.opcion.Cheque;
import ve.com.megasoft.universal.opcion.CierreCajaFront;
import ve.com.megasoft.universal.opcion.CompraFinanciamientoFront;
import ve.com.megasoft.universal.opcion.ConsultaFront;
import ve.com.megasoft.universal.opcion.ConsumoAjuste;
import ve.com.megasoft.universal.opcion.Devolucion;
import ve.com.megasoft.universal.opcion.InterfazOperacionesManuales;
import ve.com.megasoft.universal.opcion.InterfazPagoOtrosMedios;
import ve.com.megasoft.universal.opcion.PreautorizacionCompletitud;
import ve.com.megasoft.universal.opcion.RecargaMovistarFront;
import ve.com.megasoft.universal.opcion.RecargaServicios;
import ve.com.megasoft.universal.opcion.Reverso;
import ve.com.megasoft.universal.opcion.ServiciosOLBFront;
import ve.com.megasoft.universal.opcion.SicronizarArchivosFront;
import ve.com.megasoft.universal.opcion.Tarjeta;
import ve.com.megasoft.universal.opcion.TecladoAbierto;
import ve.com.megasoft.universal.opcion.TestMSManualFront;
import ve.com.megasoft.universal.opcion.Todas;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.universal.util.TimerInactividadFinanciamiento;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Log4JConfigurator;
import ve.com.megasoft.util.TimerInactividad;
import ve.com.megasoft.util.UtilFile;

/**
 * Esta es la clase Vpos Universal que se usa cuando se tiene el teclado de seguridad con el controlador
 *
 **/
public abstract class AbstractVPosUniversal {

	public static final Logger log = Logger.getLogger(AbstractVPosUniversal.class);
	//Variables Vpos
	protected transient ConfiguracionVU configuracion;
	protected transient GenericFrame parent;
	protected final transient String rutaConf;
	/**
	 * Written as tag 1 of every registered record.
	 */
	protected Integer seqNumWrapper = new Integer("0");
	protected transient TimerTask timerTask;
	protected transient Timer timer;
	/**
	 * Period of the automatic test in milliseconds. It is taken from the configuration once, in
	 * the constructor.
	 */
	protected transient int frecuencia = 0;
	/**
	 * Static, so the flag is shared by every instance and by the RemindTask thread.
	 */
	protected static transient boolean procesando = false;
	protected static transient boolean procesandoTest = false;
	protected transient boolean megaVpos = true;
	
	/**
	 * Holds the result of the latest operation. It is read through the getters below and cleared
	 * by inicializarAtributos.
	 */
	protected transient DatosTransaccion datosTxn = new DatosTransaccion();
	protected boolean ejecutando = true;
	
	//Manejo de Errores	
	protected Exception exc = null;
	
	//VARIABLES USADAS PARA LA CONSULTA DE LA ULTIMA-TXN
	protected String ultimaTransaccion = "";
	protected String ultimaTransaccionProc = "";
	
	//Variables para recibir en el avance con retiro
	protected String tipoTarjetaRecibido = "";
	protected String montoRecibido = "";
	protected String montoAvanceRecibido = "";

	protected String cedulaRecibida = "";
	
	protected String vtIdRecibido = "";
	
	/**
	 * Constructor de la clase VPosUniversal
	 * @param rutaConf de tipo String, represente la ruta del archivo de configuracion (Config)
	 * @throws VposUniversalException
	 */
	public AbstractVPosUniversal(String rutaConf) throws VposUniversalException {
		super();
		log.info("constructor 1 - rutaConf" + rutaConf);
		// Field initializers have already run at this point, so the megaVpos value set by
		// procesarRuta is not overwritten by the field's default. Everything below uses the
		// stripped path.
		this.rutaConf = procesarRuta(rutaConf);
		log.info("constructor 1 - ruta recuperada" + rutaConf);
		Util.setRuta(this.rutaConf);
		// log4j.xml is read from the configuration directory, after the prefix has been stripped.
		Log4JConfigurator.configure(this.rutaConf + File.separator + "log4j.xml");
		
		// parent must exist before reconfigurar, which sets its bounds and location.
		parent = new GenericFrame();
		parent.setOnTop(true);
		reconfigurar();
		frecuencia = configuracion.getFrecuencia();

		// A frecuencia of 0 or less disables the periodic test. In that case timer and timerTask
		// stay null, and the restart blocks in enviarTxn and enviarTest are skipped.
		if (frecuencia > 0) {
			timerTask = new RemindTask();
			timer = new Timer();
			timer.scheduleAtFixedRate(timerTask, frecuencia, frecuencia);
		}
	}

	/**
	 * Método reconfigurar() usado para cargar la configuracion desde la ruta donde estan los archivos de configuracion
	 * @throws VposUniversalException
	 */
	public void reconfigurar() throws VposUniversalException {
		// Any exception thrown in this block is printed. It is propagated only when no
		// configuration has been loaded at all.
		try {
			log.info("instanciar ConfiguracionVU - ruta "+ rutaConf);
			configuracion = ConfiguracionVU.getInstance(rutaConf);
			log.info("instanciar ConfiguracionVP - ruta "+ rutaConf);
			ConfiguracionVP.getInstance(rutaConf);
			// The inactivity timeouts of the three timer classes are taken from the freshly loaded
			// configuration, so each reconfiguration also updates them.
			TimerInactividadUniversal.setValSistema(ConfiguracionVU.getTimeoutInactividad());
			TimerInactividad.setValSistema(ConfiguracionVU.getTimeoutInactividad());
			TimerInactividadFinanciamiento.setValSistema(ConfiguracionVU.getTimerEsperaCompraFinanciada());
			// Only a screen extender value of exactly 1 moves the window.
			// procesoEscritorioExtendido stores the bounds that setBounds then applies.
			if (configuracion.getScreenExtender() == 1) {
				procesoEscritorioExtendido();
				parent.setBounds(configuracion.getBoundsAppl());
			}

			int ejeX = configuracion.getTop();
			int ejeY = configuracion.getLeft();
			// The configured offsets are added to the current location, not set as an absolute
			// position. Each call to reconfigurar shifts the window again by the same amount.
			parent.setLocation(parent.getLocation().x + ejeX, parent.getLocation().y + ejeY);

			if (ConfiguracionVU.isModoAmpliado()) {

				MetalTheme aTheme = null;

				// The ThemeMetal static fields are filled before ThemeMetal.valueOf is reached.
				rellenarModoAmpliado(configuracion.getVposAmpliado().getString("font-factorsize", "font", ""), configuracion.getVposAmpliado().getInt("font-factorsize", "factor", 0), configuracion.getVposAmpliado().getInt("sizeControles", "botonWidth", 0), configuracion.getVposAmpliado().getInt("sizeControles", "botonHeight", 0), configuracion.getVposAmpliado().getInt("sizeControles", "comboHeight", 0));

				aTheme = ThemeMetal.valueOf(ThemeMetal.MODO_AMPLIADO);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (configuracion == null) {
				throw new VposUniversalException(e);
			}
		}
	}

	/**
	 * Método cancelar(); no realiza ninguna accion
	 * @throws VposUniversalException
	 */
	public void cancelar() throws VposUniversalException {

	}

	/**
	 * Método menu() para mostrar todas las posibles operaciones a realizar (Donde esten disponibles y de acuerdo a una inicialización del Vpos)
	 * @throws VposUniversalException
	 */
	public void menu() throws VposUniversalException {
			// No inicializarAtributos call here, so the previous results and the timer are left
			// untouched.
			new Todas(parent, configuracion, rutaConf, megaVpos);
		}
	
	/**
	 * Método miscelaneos(); Opciones diversas
	 * @throws VposUniversalException
	 */
	public abstract void miscelaneos() throws VposUniversalException;
	
	/**
	 * Método anulacion() para realizar una anulación sin referencia
	 * @throws VposUniversalException
	 */
	public void anulacion() throws VposUniversalException {
		inicializarAtributos();

			Anulacion opMetodo = new Anulacion(parent, configuracion, "", "");
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método que recibe como parámetro el número de secuencia para realizar una anulación
	 * @param numeroSecuencia de tipo Integer, representa una secuencia
	 * @throws VposUniversalException
	 */
	public void anulacion(Integer numeroSecuencia) throws VposUniversalException {
		anulacion(numeroSecuencia.intValue());
	}

	/**
	 * Método que recibe como parámetro el número de secuencia de la transacción para realizar una anulación
	 * @param numeroSecuencia de tipo entero, representa una secuencia
	 * @throws VposUniversalException
	 */
	public void anulacion(int numeroSecuencia) throws VposUniversalException {
		inicializarAtributos();

			String secuencia = Integer.toString(numeroSecuencia);
			Anulacion opMetodo = new Anulacion(parent, configuracion, secuencia, "", "");
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método que recibe como parámetro el número de secuencia de la transacción y el número de secuencia desde la aplicación para realizar una anulación
	 * @param numeroSecuencia de tipo entero, representa una secuencia
	 * @param numeroSecApp de tipo entero, representa el número de secuencia de la aplicación
	 * @param cedula de tipo String, número de cédula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void anulacion(int numeroSecuencia, int numeroSecApp, String cedula) throws VposUniversalException {
		inicializarAtributos();
		datosTxn.setNumeroSecApp(numeroSecApp);

			String secuencia = Integer.toString(numeroSecuencia);
			Anulacion opMetodo = new Anulacion(parent, configuracion, secuencia, "", cedula);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método que recibe como parámetro el número de secuencia y el VTID de la transacción para realizar una anulación
	 * @param numeroSecuencia de tipo Integer, representa el número de secuencia de la transacción
	 * @param vtId de tipo String, representa el VTID de la transacción
	 * @throws VposUniversalException
	 */
	public void anulacion(Integer numeroSecuencia, String vtId) throws VposUniversalException {
		anulacion(numeroSecuencia.intValue(), vtId);
	}

	/**
	 * Método que recibe como parámetro el número de secuencia y el VTID de la transacción para realizar una anulación
	 * @param numeroSecuencia de tipo entero, representa el número de secuencia de la transacción
	 * @param vtId de tipo String, representa el VTID de la transacción
	 * @throws VposUniversalException
	 */
	public void anulacion(int numeroSecuencia, String vtId) throws VposUniversalException {
		inicializarAtributos();

			String secuencia = Integer.toString(numeroSecuencia);
			// A null VTID is turned into "" before the option is built.
			String vtidTmp = vtId == null ? "" : vtId;
			Anulacion opMetodo = new Anulacion(parent, configuracion, secuencia, vtidTmp);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método que recibe como parámetro el número de secuencia, el VTID y el número de secuencia desde la aplicación para realizar una anulación
	 * @param numeroSecuencia de tipo entero, representa el número de secuencia de la transacción
	 * @param vtId de tipo String, representa el VTID de la transacción
	 * @param numeroSecApp de tipo entero, representa el número de secuencia de la transacción desde la aplicación
	 * @throws VposUniversalException
	 */
	public void anulacion(int numeroSecuencia, String vtId, int numeroSecApp) throws VposUniversalException {
		inicializarAtributos();
		datosTxn.setNumeroSecApp(numeroSecApp);
		anulacion(numeroSecuencia, vtId);
	}

	/**
	 * Método que recibe como parámetros el monto de la compra, monto del avance y cédula para realizar una compra con avance de efectivo
	 * @param montoCompra de tipo String, representa el monto de la compra
	 * @param montoAvance de tipo String, representa el monto del avance
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void avanceEfectivo(String montoCompra, String montoAvance, String cedula) throws VposUniversalException {
		montoRecibido = montoCompra;
		montoAvanceRecibido = montoAvance;

		// Validation runs before inicializarAtributos. A rejected amount therefore throws without
		// clearing the previous results or stopping the periodic timer. Here the whole cause is
		// wrapped, whereas most other validating methods pass only its message.
		exc = validarMontosAvanceRetiro();
		if (exc != null) {
			throw new VposUniversalException(exc);
		}
		inicializarAtributos();

			CashbackFront opMetodo = new CashbackFront(parent, configuracion, montoCompra, cedula, montoAvance, "");
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método que recibe como parámetros el monto de la compra, monto del avance, cédula y número de secuencia desde la aplicación para realizar una compra con avance de efectivo
	 * @param montoCompra de tipo String, representa el monto de la compra
	 * @param montoAvance de tipo String, representa el monto del avance
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param numeroSecApp de tipo entero, representa el número de secuencia de la transacción desde la aplicación
	 * @throws VposUniversalException
	 */
	public void avanceEfectivo(String montoCompra, String montoAvance, String cedula, int numeroSecApp) throws VposUniversalException {
		inicializarAtributos();
		datosTxn.setNumeroSecApp(numeroSecApp);
		avanceEfectivo(montoCompra, montoAvance, cedula);
	}

	/**
	 * Método cargarLlavesPublicasEMV() para cargar las llaves EMV
	 * @throws VposUniversalException
	 */
	public void cargarLlavesPublicasEMV() throws VposUniversalException {
		inicializarAtributos();

			CargaLlavesPublicasEMVFront opMetodo = new CargaLlavesPublicasEMVFront(parent, configuracion);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método que recibe como parámetros el monto y la cédula para realizar una transacción de cheque
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula dela poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void cheque(String monto, String cedula) throws VposUniversalException {
		montoRecibido = monto;

		exc = validarMontoRecibido();

		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		inicializarAtributos();

			Cheque opMetodo = new Cheque(parent, configuracion, monto, cedula, null);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método que recibe como parámetros el monto, la cédula, y el número de secuencia desde la aplicación para realizar una transacción de cheque
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param numeroSecApp de tipo entero, representa el número de secuencia de la transacción desde la aplicación
	 * @throws VposUniversalException
	 */
	public void cheque(String monto, String cedula, int numeroSecApp) throws VposUniversalException {
		inicializarAtributos();
		datosTxn.setNumeroSecApp(numeroSecApp);
		cheque(monto, cedula);
	}

	/**
	 * Método que recibe como parámetros el monto, la cédula, el número de cuenta y el número de cheque para realizar una transacción de cheque
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param numeroCuenta de tipo String, representa el número de la cuenta de donde se realizó el cheque
	 * @param numeroCheque de tipo String, representa el número del cheque
	 * @throws VposUniversalException
	 */
	public void cheque(String monto, String cedula, String numeroCuenta, String numeroCheque) throws VposUniversalException {
		montoRecibido = monto;

		exc = validarMontoRecibido();

		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		inicializarAtributos();

			DatosCheque datos = new DatosCheque(numeroCuenta, numeroCheque);

			Cheque opMetodo = new Cheque(parent, configuracion, monto, cedula, datos);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método cierre() usado para realizar un cierre de caja
	 * @throws VposUniversalException
	 */
	public void cierre() throws VposUniversalException {
		inicializarAtributos();

			CierreCajaFront opMetodo = new CierreCajaFront(parent, configuracion, 0);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método que recibe como parámetro el número de secuencia desde la aplicación para realizar un cierre de caja
	 * @param numeroSecApp de tipo entero, representa el número de secuencia de la transacción desde la aplicación
	 * @throws VposUniversalException
	 */
	public void cierre(int numeroSecApp) throws VposUniversalException {
		inicializarAtributos();
		datosTxn.setNumeroSecApp(numeroSecApp);
		cierre();
	}

	/**
	 * Método que recibe como parámetros el monto, la cédula, el número de secuencia desde la aplicación, el número de la tarjeta, la fecha de expiración y el autorizador para realizar la completitud una reserva en hotelería
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param numeroSecApp de tipo entero, representa el número de secuencia de la transacción desde la aplicación
	 * @param numeroTarjeta de tipo String, representa el número de la tarjeta
	 * @param fechaExpiracion de tipo String, fecha de expiración de la tarjeta
	 * @param autorizador de tipo String, representa el código del autorizador
	 * @throws VposUniversalException
	 */
	public void completitud(String monto, String cedula, int numeroSecApp, String numeroTarjeta, String fechaExpiracion, String autorizador) throws VposUniversalException {
		inicializarAtributos();

			PreautorizacionCompletitud opMetodo = new PreautorizacionCompletitud(parent, configuracion, monto, cedula, numeroTarjeta, fechaExpiracion, autorizador, "COMPLETITUD");
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método que recibe como parámetros el monto y la cédula para realizar una compra de servicio
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cedula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void compraServicio(String monto, String cedula) throws VposUniversalException {
		montoRecibido = monto;

		exc = validarMontoRecibido();

		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		inicializarAtributos();

			ServiciosOLBFront opMetodo = new ServiciosOLBFront(parent, configuracion, monto, cedula, "", "compra");
			procesarMetodoUniversal(opMetodo);
			// The service results are copied from the option only when the response code is "00".
			if (datosTxn.getCodRespuesta().equals("00")) {
				datosTxn.setListaTransServiciosOLB(opMetodo.getListaTransServiciosOLB());
				datosTxn.setMedioPagoOLB(opMetodo.getMedioPagoOLB());
				datosTxn.setVoucherServiciosOLB(opMetodo.getVoucherServiciosOLB());
				datosTxn.setMontoServiciosAprobadoOLB(opMetodo.getMontoServiciosAprobado());
				datosTxn.setMontoServiciosOLB(opMetodo.getMontoServicios());
			}

	}

	/**
	 * Método sobrecargado que recibe por parámetros el monto, la cédula y el VTID para realizar una compra de servicio
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cedula del poseedor de la tarjeta
	 * @param vtId de tipo String, representa el VTID de la transacción
	 * @throws VposUniversalException
	 */
	public void compraServicio(String monto, String cedula, String vtId) throws VposUniversalException {
		montoRecibido = monto;
		cedulaRecibida = cedula;

		exc = validarMontoRecibido();

		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		inicializarAtributos();

			ServiciosOLBFront opMetodo = new ServiciosOLBFront(parent, configuracion, monto, cedula, vtId, "compra");
			procesarMetodoUniversal(opMetodo);
			if (datosTxn.getCodRespuesta().equals("00")) {
				datosTxn.setListaTransServiciosOLB(opMetodo.getListaTransServiciosOLB());
				datosTxn.setMedioPagoOLB(opMetodo.getMedioPagoOLB());
				datosTxn.setVoucherServiciosOLB(opMetodo.getVoucherServiciosOLB());
				datosTxn.setMontoServiciosAprobadoOLB(opMetodo.getMontoServiciosAprobado());
				datosTxn.setMontoServiciosOLB(opMetodo.getMontoServicios());
			}

	}

	/**
	 * Método servicio() para pagar los servicios
	 * @throws VposUniversalException
	 */
	public void servicio() throws VposUniversalException {
		inicializarAtributos();

			ServiciosOLBFront opMetodo = new ServiciosOLBFront(parent, configuracion, "", "", "", "pago");
			procesarMetodoUniversal(opMetodo);
			if (datosTxn.getCodRespuesta().equals("00")) {
				datosTxn.setListaTransServiciosOLB(opMetodo.getListaTransServiciosOLB());
				datosTxn.setMedioPagoOLB(opMetodo.getMedioPagoOLB());
				datosTxn.setVoucherServiciosOLB(opMetodo.getVoucherServiciosOLB());
				datosTxn.setMontoServiciosAprobadoOLB(opMetodo.getMontoServiciosAprobado());
				datosTxn.setMontoServiciosOLB(opMetodo.getMontoServicios());
			}

	}

	/**
	 * Método para pagar los servicios recibiendo por parámetros un String y un tipo de parámetro.
	 * @param parametro de tipo String, puede ser el VTID ó la cédula
	 * @param tipoParametro de tipo entero, 0 si el parámetro es el VTID, 1 si es la cédula
	 * @throws VposUniversalException
	 */
	public void servicio(String parametro, int tipoParametro) throws VposUniversalException {
		inicializarAtributos();
		ServiciosOLBFront opMetodo= null;
		// Only 0 (VTID) and 1 (cedula) build an operation. For any other value, opMetodo stays
		// null and is passed on as null. cedulaRecibida is recorded only for 1.
		if (tipoParametro == 0) {
			opMetodo = new ServiciosOLBFront(parent, configuracion, "", "", parametro, "pago");

		}
		else if (tipoParametro == 1) {
			opMetodo = new ServiciosOLBFront(parent, configuracion, "", parametro, "", "pago");
			cedulaRecibida = parametro;
		}

		procesarMetodoUniversal(opMetodo);
		if (datosTxn.getCodRespuesta().equals("00")) {
			datosTxn.setListaTransServiciosOLB(opMetodo.getListaTransServiciosOLB());
			datosTxn.setMedioPagoOLB(opMetodo.getMedioPagoOLB());
			datosTxn.setVoucherServiciosOLB(opMetodo.getVoucherServiciosOLB());
			datosTxn.setMontoServiciosAprobadoOLB(opMetodo.getMontoServiciosAprobado());
			datosTxn.setMontoServiciosOLB(opMetodo.getMontoServicios());
		}

	}

	/**
	 * Método servicio() usado para pagar los servicios recibiendo por parámetro un VTID
	 * @param vtId de tipo String, representa el VTID de la transacción
	 * @throws VposUniversalException
	 */
	public void servicio(String vtId) throws VposUniversalException {
		inicializarAtributos();

			ServiciosOLBFront opMetodo = new ServiciosOLBFront(parent, configuracion, "", "", vtId, "pago");
			procesarMetodoUniversal(opMetodo);
			if (datosTxn.getCodRespuesta().equals("00")) {
				datosTxn.setListaTransServiciosOLB(opMetodo.getListaTransServiciosOLB());
				datosTxn.setMedioPagoOLB(opMetodo.getMedioPagoOLB());
				datosTxn.setVoucherServiciosOLB(opMetodo.getVoucherServiciosOLB());
				datosTxn.setMontoServiciosAprobadoOLB(opMetodo.getMontoServiciosAprobado());
				datosTxn.setMontoServiciosOLB(opMetodo.getMontoServicios());
			}

	}

	/**
	 * Método servicio() usado para pagar los servicios recibiendo por parámetros la cédula y el VTID
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param vtId de tipo String, representa el VTID de la transacción
	 * @throws VposUniversalException
	 */
	public void servicio(String cedula, String vtId) throws VposUniversalException {
		inicializarAtributos();

				ServiciosOLBFront opMetodo = new ServiciosOLBFront(parent, configuracion, "", cedula, vtId, "pago");
				procesarMetodoUniversal(opMetodo);
				if (datosTxn.getCodRespuesta().equals("00")) {
					datosTxn.setListaTransServiciosOLB(opMetodo.getListaTransServiciosOLB());
					datosTxn.setMedioPagoOLB(opMetodo.getMedioPagoOLB());
					datosTxn.setVoucherServiciosOLB(opMetodo.getVoucherServiciosOLB());
					datosTxn.setMontoServiciosAprobadoOLB(opMetodo.getMontoServiciosAprobado());
					datosTxn.setMontoServiciosOLB(opMetodo.getMontoServicios());
				}

	}

	/**
	 * Método configuracionOLB() usado para la configuracion de los servicios
	 * @throws VposUniversalException
	 */
	public void configuracionOLB() throws VposUniversalException {
		inicializarAtributos();

			ServiciosOLBFront opMetodo = new ServiciosOLBFront(parent, configuracion, "", "", "", "configuracion");
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método cierreOLB() usado para el cierre de los servicios
	 * @throws VposUniversalException
	 */
	public void cierreOLB() throws VposUniversalException {
		inicializarAtributos();

			ServiciosOLBFront opMetodo = new ServiciosOLBFront(parent, configuracion, "", "", "", "cierre");
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método que recibe por parámetros el monto y la cédula para realizar el financiamiento de una compra
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void compraFinanciamiento(String monto, String cedula) throws VposUniversalException {
		montoRecibido = monto;

		exc = validarMontoRecibido();

		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		inicializarAtributos();

			CompraFinanciamientoFront opMetodo = new CompraFinanciamientoFront(parent, configuracion, monto, cedula);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método que recibe por parámetros la cédula, la fecha de expiración, el número de la tarjeta, el monto y el número de secuencia de la aplicación para realizar una compra
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param fechaExpiracion de tipo String, representa la fecha de expiración de la tarjeta
	 * @param numeroTarjeta de tipo String, representa el número de la tarjeta
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param numeroSecuenciaApp de tipo entero, representa el número de secuencia de la transacción desde la aplicación
	 * @throws VposUniversalException
	 */
	public void compraModoCliente(String cedula, String fechaExpiracion, String numeroTarjeta, String monto, int numeroSecuenciaApp) throws VposUniversalException {
		montoRecibido = monto;

		exc = validarMontoRecibido();

		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}

		// The choice is compared against these exact texts. If the dialog is cancelled, selection
		// is null and no operation is run and nothing is thrown.
		String[] selectionValues = { "Modo Swipe", "Modo Teclado Abierto" };
		String initialSelection = "Modo Swipe";
		String selection = (String) OwnOptionPane.showInputDialog(parent, "Seleccione el Tipo de Compra a realizar:", "Opciones de Compra", JOptionPane.QUESTION_MESSAGE, null, selectionValues, initialSelection);

		datosTxn.setNumeroSecApp(numeroSecuenciaApp);

		if (selection != null && selection.equals("Modo Swipe")) {
			inicializarAtributos();

				Tarjeta opMetodo = new Tarjeta(parent, configuracion, monto, cedula);
				procesarMetodoUniversal(opMetodo);

		}
		else if (selection != null && selection.equals("Modo Teclado Abierto")) {
			inicializarAtributos();

				TecladoAbierto opMetodo = new TecladoAbierto(parent, configuracion, monto, cedula, fechaExpiracion, numeroTarjeta);
				procesarMetodoUniversal(opMetodo);

		}

	}

	/**
	 * Método consultas() usado para realizar una consulta
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void consultas(String monto, String cedula) throws VposUniversalException {
		inicializarAtributos();

			ConsultaFront opMetodo = new ConsultaFront(parent, configuracion, monto, cedula);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método consultaUltimaTransaccionProcesada() que recibe por parámetros el VTID, para ver la última transacción procesada
	 * @param vtid de tipo String, representa el VTID
	 * @throws VposUniversalException
	 */
	public void consultaUltimaTransaccionProcesada(String vtid) throws VposUniversalException {

		inicializarAtributos();

		// The type is preset to "-99" so that a missing, empty or unreadable file leaves that
		// value, which getTipoTransaccion then returns as -99. The response is AK when the file is
		// missing or empty, and AL when reading fails.
		String file = VPos.getControlFilePath(rutaConf) + "ultTxnWrapper.txt";

		datosTxn.setTipoTransaccion("-99");

		if (UtilFile.existeArchivo(file)) {

			BufferedReader inReader;

			try {

				inReader = new BufferedReader(new FileReader(file));
				// Only the first line of the file is used. Tags 5 and 6 must hold integers, or a
				// NumberFormatException leaves this method.
				String registro = inReader.readLine();
				inReader.close();

				if (registro == null) {

					datosTxn.setCodRespuesta("AK");
					datosTxn.setMensajeRespuesta("TRANSACCION NO REGISTRADA");

				}
				else {

					datosTxn.setTipoTransaccion(ve.com.megasoft.util.Util.tagMessage(registro, "1"));
					datosTxn.setCodRespuesta(ve.com.megasoft.util.Util.tagMessage(registro, "2"));
					datosTxn.setMensajeRespuesta(ve.com.megasoft.util.Util.tagMessage(registro, "3"));
					datosTxn.setNombreAutorizador(ve.com.megasoft.util.Util.tagMessage(registro, "4"));
					datosTxn.setNumSeq(Integer.parseInt(ve.com.megasoft.util.Util.tagMessage(registro, "5")));
					datosTxn.setNumeroSecApp(Integer.parseInt(ve.com.megasoft.util.Util.tagMessage(registro, "6")));
					datosTxn.setAuthId(ve.com.megasoft.util.Util.tagMessage(registro, "7"));
				}

			}
			catch (FileNotFoundException e) {

				datosTxn.setCodRespuesta("AK");
				datosTxn.setMensajeRespuesta("TRANSACCION NO REGISTRADA");

			}
			catch (IOException e) {

				datosTxn.setCodRespuesta("AL");
				datosTxn.setMensajeRespuesta("ERROR CONSULTANDO ULTIMA TRANSACCION PROCESADA");

			}

		}
		else {

			datosTxn.setCodRespuesta("AK");
			datosTxn.setMensajeRespuesta("TRANSACCION NO REGISTRADA");

		}

	}

	/**
	 * Método consumoAjuste() que recibe por parámetros el monto y la cédula para realizar un consumo de ajustes
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void consumoAjuste(String monto, String cedula) throws VposUniversalException {
		montoRecibido = monto;

		exc = validarMontoRecibido();

		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		inicializarAtributos();

			ConsumoAjuste opMetodo = new ConsumoAjuste(parent, configuracion, monto, cedula);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método consumoAjuste() que recibe por parámetros el monto, la cédula y el número de secuencia de la aplicación
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param numeroSecApp de tipo entero, representa el número de secuencia desde la aplicación
	 * @throws VposUniversalException
	 */
	public void consumoAjuste(String monto, String cedula, int numeroSecApp) throws VposUniversalException {
		inicializarAtributos();
		datosTxn.setNumeroSecApp(numeroSecApp);
		consumoAjuste(monto, cedula);
	}

	/**
	 * Método devolucion() recibiendo por parámetros el monto y la cédula
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void devolucion(String monto, String cedula) throws VposUniversalException {
		inicializarAtributos();

			Devolucion opMetodo = new Devolucion(parent, configuracion, monto, cedula);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método devolucion() recibiendo por parámetros el monto, la cédula y el número de secuencia desde la aplicación
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param numeroSecApp de tipo entero, representa el numero de secuencia de la aplicación
	 * @throws VposUniversalException
	 */
	public void devolucion(String monto, String cedula, int numeroSecApp) throws VposUniversalException {
		inicializarAtributos();
		datosTxn.setNumeroSecApp(numeroSecApp);
		devolucion(monto, cedula);
	}

	/**
	 * Método obtenerDatosDeLaBanda() para obtener los datos de la banda
	 * @throws VposUniversalException
	 */
	public void obtenerDatosDeLaBanda() throws VposUniversalException {
		inicializarAtributos();
		VPos vpos = null;

		try {
			Util.setRuta(rutaConf);
			vpos = VPos.getInstance();
			vpos.obtenerDatosDeLaTarjeta();

		}
		catch (Exception e) {
			// A failure while reading the card is rethrown with its message only. datosTxn then
			// keeps the values left by inicializarAtributos.
			throw new VposUniversalException(e.getMessage());
		}

		datosTxn.setCodRespuesta(vpos.getCodRespuesta());
		datosTxn.setMensajeRespuesta(vpos.getMensajeRespuesta());
		datosTxn.setNumeroTarjeta(vpos.getNumeroTarjeta());
	}

	/**
	 * Método obtenerDatosDeLaBandaNoEnmascarado() para obtener los datos de la banda no enmascarados 
	 * @throws VposUniversalException
	 */
	public void obtenerDatosDeLaBandaNoEnmascarado() throws VposUniversalException {
		inicializarAtributos();

		VPos vpos = null;

		try {

			Util.setRuta(rutaConf);

			vpos = VPos.getInstance();

			vpos.obtenerDatosDeLaTarjeta();

		}
		catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}

		datosTxn.setCodRespuesta(vpos.getCodRespuesta());
		datosTxn.setMensajeRespuesta(vpos.getMensajeRespuesta());

		// A card number shorter than 6 characters returns with only the code and message set. The
		// number stays as it was after clearing.
		if (vpos.getNumeroTarjeta().length() < 6) {
		  return;
		}

		// The first 6 digits are used as the BIN. The unmasked number is published only when that
		// BIN is in the CINESUNIDOS list or the special giftcard list. Otherwise no card number is
		// stored at all.
		String nroTH = vpos.getNumeroTarjeta().substring(0, 6);

		boolean existe = configuracion.getBinCINESUNIDOS(nroTH);

		if (!existe) {
			existe = configuracion.getBinGiftcardEspeciales(nroTH);
		}

		if (existe) {
			datosTxn.setNumeroTarjeta(vpos.getNumeroTarjetaNoEnmascarado());
		}
	}

	/**
	 * Método getDatosGiftcard() para cargar los datos de la giftcard
	 * @throws VposUniversalException
	 */
	public void getDatosGiftcard() throws VposUniversalException {

		inicializarAtributos();

		VPos vpos = null;

		try {

			Util.setRuta(rutaConf);

			vpos = VPos.getInstance();

			vpos.obtenerDatosDeLaTarjeta();

		}
		catch (Exception e) {
			throw new VposUniversalException(e.getMessage());
		}

		datosTxn.setCodRespuesta(vpos.getCodRespuesta());
		datosTxn.setMensajeRespuesta(vpos.getMensajeRespuesta());

		if (vpos.getNumeroTarjeta().length() < 6) {
		  return;
		}

		String nroTH = vpos.getNumeroTarjeta().substring(0, 6);

		// Only the CINESUNIDOS list is consulted here. Special giftcard BINs do not unmask the
		// number.
		boolean existe = configuracion.getBinCINESUNIDOS(nroTH);

		if (existe) {
			datosTxn.setNumeroTarjeta(vpos.getNumeroTarjetaNoEnmascarado());
		}
	}


	/**
	 * Método operacionesManuales() recibe como parámetros el monto y la cédula, usado para las operaciones manuales
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void operacionesManuales(String monto, String cedula) throws VposUniversalException {
		inicializarAtributos();

			InterfazOperacionesManuales opMetodo = new InterfazOperacionesManuales(parent, configuracion, monto, cedula);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método que recibe por parámetros el monto y la cédula para realizar un pago de otros medios
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void pagoOtrosMedios(String monto, String cedula) throws VposUniversalException {
		inicializarAtributos();

			InterfazPagoOtrosMedios opMetodo = new InterfazPagoOtrosMedios(parent, configuracion, monto, cedula, datosTxn.getTipoPago(), datosTxn.getNumeroReferencia(), datosTxn.getTerminalVirtual());

			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método que recibe por parámetros el monto, la cédula y el número de secuencia desde la aplicación para realizar un pago de otros medios
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param numeroSecApp de tipo entero, representa el número de secuencia de la aplicación
	 * @throws VposUniversalException
	 */
	public void pagoOtrosMedios(String monto, String cedula, int numeroSecApp) throws VposUniversalException {
		inicializarAtributos();
		datosTxn.setNumeroSecApp(numeroSecApp);
		pagoOtrosMedios(monto, cedula);
	}

	/**
	 * Método que recibe por parámetros el VTID, el monto, la cédula, la referencia y el tipo de pago para realizar un pago de otros medios
	 * @param vtId de tipo String, representa el VTID de la transacción
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param referencia de tipo String, representa la referencia de la transacción
	 * @param tipoPago de tipo String, representa el tipo de pago a realizar
	 * @throws VposUniversalException
	 */
	public void pagoOtrosMedios(String vtId, String monto, String cedula, String referencia, String tipoPago) throws VposUniversalException {
		inicializarAtributos();
		datosTxn.setNumeroReferencia(referencia);
		datosTxn.setTipoPago(tipoPago);
		datosTxn.setTerminalVirtual(vtId);
		pagoOtrosMedios(monto, cedula);
	}

	/**
	 * Método que recibe por parámetros el monto, cédula, número de secuencia desde la aplicación, número de tarjeta y fecha de expiración para realizar una preautorización de hotelería
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param numeroSecApp de tipo entero, representa el número de secuencia de la aplicación
	 * @param numeroTarjeta de tipo String, representa el número de la tarjeta de crédito
	 * @param fechaExpiracion de tipo String, representa la fecha de expiración de la tarjeta
	 * @throws VposUniversalException
	 */
	public void preautorizacion(String monto, String cedula, int numeroSecApp, String numeroTarjeta, String fechaExpiracion) throws VposUniversalException {
		inicializarAtributos();

			PreautorizacionCompletitud opMetodo = new PreautorizacionCompletitud(parent, configuracion, monto, cedula, numeroTarjeta, fechaExpiracion, "", "PREAUTORIZACION");
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método preautorizacionCompletitud() para realizar una preautorización de completitud, recibiendo por parámetros el monto y la cédula
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void preautorizacionCompletitud(String monto, String cedula) throws VposUniversalException {
		inicializarAtributos();

			PreautorizacionCompletitud opMetodo = new PreautorizacionCompletitud(parent, configuracion, monto, cedula);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método preautorizacionCompletitud() para realizar una preautorización de completitud, recibiendo por parámetros el monto, la cédula y el número de secuencia desde la aplicación
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param numeroSecApp de tipo entero, representa el número de secuencia de la aplicación
	 * @throws VposUniversalException
	 */
	public void preautorizacionCompletitud(String monto, String cedula, int numeroSecApp) throws VposUniversalException {
		inicializarAtributos();
		datosTxn.setNumeroSecApp(numeroSecApp);
		preautorizacionCompletitud(monto, cedula);
	}

	/**
	 * Método preautorizacionCompletitud() para realizar una preautorización de completitud, recibiendo por parámetros el monto, la cédula, el número secuencia desde la aplicación, el número de tarjeta, la fecha de expiración y el autorizador
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param numeroSecApp de tipo entero, representa el número de secuencia de la aplicación
	 * @param numeroTarjeta de tipo String, representa el número de la tarjeta
	 * @param fechaExpiracion de tipo String, representa la fecha de expiración de la tarjeta
	 * @param autorizador de tipo String, representa el tipo de autorizador
	 * @throws VposUniversalException
	 */
	public void preautorizacionCompletitud(String monto, String cedula, int numeroSecApp, String numeroTarjeta, String fechaExpiracion, String autorizador) throws VposUniversalException {
		inicializarAtributos();

			PreautorizacionCompletitud opMetodo = new PreautorizacionCompletitud(parent, configuracion, monto, cedula, numeroTarjeta, fechaExpiracion, autorizador, "PREAUTORIZACION-COMPLETITUD");
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método precierre() para realizar un precierre
	 * @throws VposUniversalException
	 */
	public abstract void precierre() throws VposUniversalException;

	/**
	 * Método recargaMovistar() que recibe por parámetros la cédula y número del contrato para realizar una recarga de movistar
	 * @param cedula de tipo String, representa la cedula del poseedor de la tarjeta
	 * @param nroContrato de tipo String, representa el número del contrato
	 * @throws VposUniversalException
	 */
	public void recargaMovistar(String cedula, String nroContrato) throws VposUniversalException {
		inicializarAtributos();

			RecargaMovistarFront opMetodo = new RecargaMovistarFront(parent, configuracion, cedula, nroContrato);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método recargaServicios() que recibe como parámetros el monto y la cédula para realizar una recarga de servicios
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void recargaServicios(String monto, String cedula) throws VposUniversalException {
		inicializarAtributos();

			RecargaServicios opMetodo = new RecargaServicios(parent, configuracion, monto, cedula);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método recargaServicios() que recibe como parámetros el monto, la cédula y el número de secuencia desde la aplicación para realizar una recarga de servicios
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param numeroSecApp de tipo entero, representa el número de secuencia de la aplicación
	 * @throws VposUniversalException
	 */
	public void recargaServicios(String monto, String cedula, int numeroSecApp) throws VposUniversalException {
		inicializarAtributos();
		datosTxn.setNumeroSecApp(numeroSecApp);
		recargaServicios(monto, cedula);
	}

	/**
	 * Método reverso() recibe por parámetros el número de secuencia y el VTID
	 * @param numeroSecuencia de tipo entero, representa el número de secuencia de la transacción
	 * @param vtId de tipo String, representa el VTID de la transacción
	 * @throws VposUniversalException
	 */
	public void reverso(int numeroSecuencia, String vtId) throws VposUniversalException {
		inicializarAtributos();

			Reverso opMetodo = new Reverso(parent, configuracion, rutaConf, vtId, Integer.toString(numeroSecuencia));
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método sicronizarArchivosConf() para sincronizar los archivos de configuración
	 * @throws VposUniversalException
	 */
	public void sicronizarArchivosConf() throws VposUniversalException {
		inicializarAtributos();

			SicronizarArchivosFront opMetodo = new SicronizarArchivosFront(parent, configuracion);
			procesarMetodoUniversal(opMetodo);
			// inicializarAtributos reset exc to null, so a non-null value here was set during the
			// synchronisation.
			if (exc != null) {
				throw new VposUniversalException(exc);
			}

			// The response code is set to a descriptive text, not to a two-character code.
			datosTxn.setCodRespuesta("Procesada exitosamente");

	}

	/**
	 * Método tarjeta() usado para realizar el proceso con la tarjeta, recibiendo por parametros el monto y la cedula
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cedula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void tarjeta(String monto, String cedula) throws VposUniversalException {
		log.info("" + monto + " cedula: " + cedula);
		montoRecibido = monto;
		cedulaRecibida = cedula;
		vtIdRecibido = "";

		// Unlike most operations, the state is cleared and the timer stopped before the amount is
		// validated. An invalid amount still wipes the previous results.
		inicializarAtributos();
		exc = tarjeta();

		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	/**
	 * Método tarjeta() usado para realizar el proceso con la tarjeta, recibiendo por parametros el monto, la cedula y el numero de secuencia de la aplicación
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cedula del poseedor de la tarjeta
	 * @param numeroSecApp de tipo entero, representa el número de secuencia de la aplicación
	 * @throws VposUniversalException
	 */
	public void tarjeta(String monto, String cedula, int numeroSecApp) throws VposUniversalException {
		inicializarAtributos();
		datosTxn.setNumeroSecApp(numeroSecApp);
		montoRecibido = monto;
		cedulaRecibida = cedula;
		vtIdRecibido = "";

		exc = tarjeta();

		if (exc != null) {
			throw new VposUniversalException(exc);
		}
	}

	/**
	 * Método tarjeta() usado para realizar el proceso con la tarjeta, recibiendo por parametros el monto, la cedula y el VTID de la transacción
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cedula del poseedor de la tarjeta
	 * @param vtId de tipo String, representa el VTID de la transacción
	 * @throws VposUniversalException
	 */
	public void tarjeta(String monto, String cedula, String vtId) throws VposUniversalException {
		montoRecibido = monto;
		cedulaRecibida = cedula;
		vtIdRecibido = vtId;

		inicializarAtributos();
		exc = tarjeta();

		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	/**
	 * Método tarjeta() con visibilidad privada
	 * @return una excepción o nula si todo fue exitoso
	 */
	private Exception tarjeta() {
		// The amount, cedula, VTID and card type are read from fields, so each public overload
		// must store them before calling this. Errors are returned instead of thrown, and each
		// overload decides how to wrap them.
		exc = validarMontoRecibido();

		if (exc != null) {
			return exc;
		}

		if(vtIdRecibido != null && vtIdRecibido.length() == 0) {
			vtIdRecibido = "";
		}
		
		// An empty card type is passed on as null. The card type set by setTipoTarjetaRecibido
		// is used by the next card operation and then reset. The overloads without a VTID send
		// an empty one.
		if(tipoTarjetaRecibido != null && tipoTarjetaRecibido.length() == 0) {
			tipoTarjetaRecibido = null;
		}

		try {
			Tarjeta opMetodo = new Tarjeta(parent, configuracion, montoRecibido, cedulaRecibida, tipoTarjetaRecibido, vtIdRecibido);
			procesarMetodoUniversal(opMetodo);
		}
		catch (Exception e) {
			return e;
		}
		finally {
			tipoTarjetaRecibido = "";
		}
		return null;
	}

	/**
	 * Método tecladoAbierto() para realizar el proceso del teclado abierto, recibiendo por parametros el monto y la cedula
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cedula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void tecladoAbierto(String monto, String cedula) throws VposUniversalException {
		montoRecibido = monto;
		exc = validarMontoRecibido();
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
		inicializarAtributos();

			// teclado abierto; un error de formulario se muestra al usuario
			if (!configuracion.isMenuActivo() || !megaVpos) {

				// While a periodic test is running, the method waits the configured timeout before
				// sending.
				if (procesandoTest) {
					ve.com.megasoft.util.Util.sleep(configuracion.getTimeout());
				}
				try {
					enviarTxn(new TecladoAbierto(parent, configuracion, monto, cedula));
				}
				catch (VposUniversalException e) {
					// The marker "VPOS_ERROR_DD" is 13 characters long. Cutting at indice + 14
					// also drops the one character after it. For "VPOS_ERROR_DD: Monto invalido",
					// indice is 0 and the dialog shows " Monto invalido". The exception is
					// rethrown after the dialog, so the caller still sees the failure.
					int indice = e.getMessage().indexOf("VPOS_ERROR_DD");
					if (indice >= 0) {
						OwnOptionPane.showMessageDialog(parent, e.getMessage().substring(indice + 14), "Vpos", JOptionPane.WARNING_MESSAGE);
					}
					throw e;
				}
			}

	}

	/**
	 * Método tecladoAbierto() para realizar el proceso del teclado abierto, recibiendo por parametros el monto, la cedula y el numero de secuencia de la aplicación
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cedula del poseedor de la tarjeta
	 * @param numeroSecApp de tipo entero, representa el número de secuencia de la aplicación
	 * @throws VposUniversalException
	 */
	public void tecladoAbierto(String monto, String cedula, int numeroSecApp) throws VposUniversalException {
		inicializarAtributos();
		datosTxn.setNumeroSecApp(numeroSecApp);
		tecladoAbierto(monto, cedula);
	}

	/**
	 * Método testMerchant() recibiendo por parametro el VTID, para realizar el test de prueba del VTID
	 * @param vtid de tipo String, representa el VTID de la transacción
	 * @throws VposUniversalException
	 */
	public void testMerchant(String vtid) throws VposUniversalException {
		// The periodic timer is stopped first so RemindTask cannot start a second test while this
		// one runs. enviarTest restarts it in its finally block when frecuencia is positive.
		if (timer != null) {
			timer.cancel();
		}

		inicializarAtributos();
		datosTxn.setCodRespuesta("");
		datosTxn.setMensajeRespuesta("");

			// inicializarAtributos has just set the static procesando flag to true. enviarTest
			// returns at once without doing anything while that flag is true, so it has to be
			// cleared here, after inicializarAtributos and before enviarTest.
			procesando = false;

			enviarTest(new TestMSManualFront(parent, configuracion, vtid, "ve.com.megasoft.universal.resources.bundles.TestMSManualFront"));

	}

	/**
	 * Método usado para consultar la última transacción
	 * @return un String representando la última transacción
	 * @throws VposUniversalException
	 */
	public abstract String ultimaTransaccion() throws VposUniversalException;

	/**
	 * Método usado para consultar la última transacción realizada
	 * @return un String con el registro de la transaccion
	 * @throws VposUniversalException
	 */
	public abstract String ultimaTransaccionRealizada() throws VposUniversalException;

	/**
	 * Método para enviar el último cierre
	 * @param cierre de tipo String, representa el cierre
	 * @throws VposUniversalException
	 */
	public abstract void ultimoCierre(String cierre) throws VposUniversalException;

	/**
	 * Método acreditacionPuntosBs() para la acreditacion de puntos
	 * @param vtid de tipo String, representa el VTID de la transacción
	 * @param monto de tipo String, representa el monto de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @param track1 de tipo String, representa el Track 1 de la tarjeta
	 * @param track2 de tipo String, representa el Track 2 de la tarjeta
	 * @throws VposUniversalException
	 */
	public void acreditacionPuntosBs(String vtid, String monto, String cedula, String track1, String track2) throws VposUniversalException {
		inicializarAtributos();

			Acreditacion opMetodo = new Acreditacion(parent, configuracion, vtid, monto, cedula, track1, track2);
			procesarMetodoUniversal(opMetodo);

	}

	/**
	 * Método activacionCards() recibiendo por parametro el VTID para activar las tarjetas
	 * @param vtid de tipo String, representa el VTID de la transacción
	 * @throws VposUniversalException
	 */
	public void activacionCards(String vtid) throws VposUniversalException {
		inicializarAtributos();

		try {
			procesarMetodoCARDS("activacion", vtid, "");
		}
		catch (Exception e) {
			throw new VposUniversalException(e);
		}
	}

	/**
	 * Método cambioPINCards() para el cambio del pin de las tarjetas, recibiendo por parametros el VTID y la cedula
	 * @param vtid de tipo String, representa el VTID de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void cambioPINCards(String vtid, String cedula) throws VposUniversalException {
		inicializarAtributos();

		try {
			procesarMetodoCARDS("cambioPIN", vtid, cedula);
		}
		catch (Exception e) {
			throw new VposUniversalException(e);
		}
	}

	/**
	 * Método canjeProductoCards() para canjear los productos de las tarjetas
	 * @param vtid de tipo String, representa el VTID de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void canjeProductoCards(String vtid, String cedula) throws VposUniversalException {
		inicializarAtributos();
		try {
			procesarMetodoCARDS("canjeProducto", vtid, cedula);
		}
		catch (Exception e) {
			throw new VposUniversalException(e);
		}
	}

	/**
	 * Método consultaLealtadCards() para realizar una consulta de las tarjetas, recibiendo por parametros el VTID y la cedula
	 * @param vtId de tipo String, representa el VTID de la transacción
	 * @param cedula de tipo String, representa la cédula del poseedor de la tarjeta
	 * @throws VposUniversalException
	 */
	public void consultaLealtadCards(String vtId, String cedula) throws VposUniversalException {
		inicializarAtributos();
		try {
			procesarMetodoCARDS("consultaLealtad", vtId, cedula);
		}
		catch (Exception e) {
			throw new VposUniversalException(e);
		}
	}

	/**
	 * @return la configuracion del Vpos Universal
	 */
	public ConfiguracionVU getConfiguracion() {
		return configuracion;
	}

	public void setConfiguracion(ConfiguracionVU configuracion) {
		this.configuracion = configuracion;
	}

	public void setConfiguracionCaja(String tienda, String vtid, String id, int seqnum) throws VposUniversalException {
		inicializarAtributos();

			AutoConfig opMetodo = new AutoConfig(parent, configuracion, tienda, vtid, id, seqnum);
			procesarMetodoUniversal(opMetodo);

	
	}

	/**
	 * Método para obtener el archivo cierre
	 * @return lo valores del archivo cierre en forma de un String
	 */
	public String getArchivoCierre() {
		return datosTxn.getArchivoCierre() == null ? "" : datosTxn.getArchivoCierre();
	}

	/**
	 * Método para obtener el banco emisor del cheque
	 * @return nombre del banco emisor del cheque en forma de un String
	 */
	public String getBancoEmisorCheque() {
		return datosTxn.getBancoEmisorCheque() == null ? "" : datosTxn.getBancoEmisorCheque();
	}

	/**
	 * 
	 * @return Un String representando el BIN
	 */
	public String getBin() {
		// Getters written this way store "" back into datosTxn when the value is null, so later
		// reads through datosTxn also see "".
		if (datosTxn.getBin() == null) {
			datosTxn.setBin("");
		}
		return datosTxn.getBin();
	}

	/**
	 * Método getCodigoAdquiriente() sin parametros que devuelve "000" si el código Adquiriente está en null
	 * @return El código Adquiriente
	 */
	public String getCodigoAdquiriente() {
		// A missing acquirer code is reported as "000", not as an empty string.
		return datosTxn.getCodigoAdquiriente() == null ? "000" : datosTxn.getCodigoAdquiriente();
	}

	/**
	 * Método getCodigoAfiliacion() sin parametros que devuelve un String vacio si el código Afiliacion está en null
	 * @return El código Afiliacion en forma de un String
	 */
	public String getCodigoAfiliacion() {
		if (datosTxn.getCodigoAfiliacion() == null) {
			datosTxn.setCodigoAfiliacion("");
		}
		return datosTxn.getCodigoAfiliacion();
	}

	/**
	 * Método que se utiliza para devolver el código de respuesta
	 * @return String respuesta
	 */
	public String getCodRespuesta() {
		return datosTxn.getCodRespuesta() == null ? "" : datosTxn.getCodRespuesta();
	}

	/**
	 * 
	 * @return el código de respuesta del avance en forma de un String
	 */
	public String getCodRespuestaAvance() {
		return datosTxn.getCodRespAvance();
	}

	/**
	 * Método getFechaExpiracion() para obtener la fecha de Expiración
	 * @return la fecha Expiración en forma de un String
	 */
	public String getFechaExpiracion() {
		return datosTxn.getFechaExpiracion();
	}

	/**
	 * Método que devuelve la fecha de la Transaccion
	 * @return la fecha de la Transaccion en forma de un String
	 */
	public String getFechaTransaccion() {
		if (datosTxn.getFechaTransaccion() == null) {
			datosTxn.setFechaTransaccion("");
		}
		return datosTxn.getFechaTransaccion();
	}

	/**
	 * 
	 * @return HoraTransaccion en forma de un String
	 */
	public String getHoraTransaccion() {
		if (datosTxn.getHoraTransaccion() == null) {
			datosTxn.setHoraTransaccion("");
		}
		return datosTxn.getHoraTransaccion();
	}

	/**
	 * Método getMensajeRespuesta(), devuelve un String vacio si el mensaje de respuesta esta en null
	 * @return MensajeRespuesta como String
	 */
	public String getMensajeRespuesta() {
		if (datosTxn.getMensajeRespuesta() == null) {
			datosTxn.setMensajeRespuesta("");
		}
		return datosTxn.getMensajeRespuesta();
	}

	/**
	 * Método getMontoTransaccion() para devolver el monto de la transacción
	 * @return el MontoTransaccion como un String
	 */
	public String getMontoTransaccion() {
		if (datosTxn.getMontoTransaccion() == null) {
			datosTxn.setMontoTransaccion("");
		}
		return datosTxn.getMontoTransaccion();
	}

	/**
	 * Método getMontoAvance() para obtener el monto de avance
	 * @return el monto de Avance como String
	 */
	public String getMontoAvance() {
		if (datosTxn.getMontoAvance() == null) {
			datosTxn.setMontoAvance("");
		}
		return datosTxn.getMontoAvance();
	}

	/**
	 * Método getMontoPendienteTransaccion() para devolver el monto pendiente de la transacción
	 * @return MontoPendiente como String
	 */
	public String getMontoPendienteTransaccion() {
		if (datosTxn.getMontoPendienteTransaccion() == null) {
			datosTxn.setMontoPendienteTransaccion("");
		}
		return datosTxn.getMontoPendienteTransaccion();
	}

	/**
	 * 
	 * @return el nombre del autorizador
	 */
	public String getNombreAutorizador() {
		return datosTxn.getNombreAutorizador() == null ? "" : datosTxn.getNombreAutorizador();
	}

	/**
	 * Método que se utiliza para solicitar el nombre del voucher
	 * @return el nombre del voucher en forma de un String
	 */
	public String getNombreVoucher() {
		return datosTxn.getNombreVoucher() == null ? "" : datosTxn.getNombreVoucher();
	}

	/**
	 * @return un String para obtener el número del contrato
	 */
	public String getNroContrato() {
		return datosTxn.getNroContrato();
	}

	/**
	 * @return el numero de la autorizacion
	 */
	public String getNumeroAutorizacion() {
		return datosTxn.getAuthId() == null ? "" : datosTxn.getAuthId();
	}

	/**
	 * Método que se utiliza para solicitar el número de cedula
	 * @return String con el número de cedula
	 */
	public String getNumeroCedula() {
		return datosTxn.getCedula();
	}

	/**
	 * @return el numero del cheque
	 */
	public String getNumeroCheque() {
		return datosTxn.getNumeroCheque() == null ? "" : datosTxn.getNumeroCheque();
	}

	/**
	 * Método que se utiliza para obtener el número de la cuenta
	 * @return un String con el número de la cuenta
	 */
	public String getNumeroCuenta() {
		return datosTxn.getNumeroCuenta() == null ? "" : datosTxn.getNumeroCuenta();
	}

	/**
	 * Método que se utiliza para solicitar el número de lote
	 * @return el numero de lote en forma de un String
	 */
	public String getNumeroLote() {
		if (datosTxn.getNumeroLote() == null) {
			datosTxn.setNumeroLote("");
		}
		return datosTxn.getNumeroLote();
	}

	/**
	 * Método que solicita el número de referencia de la transacción
	 * @return el número de referencia en forma de un String
	 */
	public String getNumeroReferencia() {
		if (datosTxn.getNumeroReferencia() == null) {
			datosTxn.setNumeroReferencia("");
		}
		return datosTxn.getNumeroReferencia();
	}

	/**
	 * Método que devuelve el número de secuencia de la aplicación de la transacción
	 * @return atributo de tipo entero
	 */
	public int getNumeroSecuenciaApp() {
		return datosTxn.getNumeroSecApp();
	}

	/**
	 * Método que se utiliza para solicitar el número de la tarjeta
	 * @return numero de la tarjeta en forma de un String
	 */
	public String getNumeroTarjeta() {
		if (datosTxn.getNumeroTarjeta() == null) {
			datosTxn.setNumeroTarjeta("");
		}
		return datosTxn.getNumeroTarjeta();
	}

	/**
	 * Método que devuelve un entero que corresponde a la secuencia de la transaccion
	 * @return variable tipo entero
	 */
	public int getNumSeq() {
		return datosTxn.getNumSeq();
	}

	/**
	 * Método que devuelve el attributo de terminal virtual, vacio si no le fue asignado
	 * @return terminal Virtual de tipo String
	 */
	public String getTerminalVirtual() {
		if (datosTxn.getTerminalVirtual() == null) {
			datosTxn.setTerminalVirtual("");
		}
		return datosTxn.getTerminalVirtual();
	}

	/**
	 * Método que devuelve el attributo Tid, vacio si esta en null
	 * @return Tid como String
	 */
	public String getTID() {
		if (datosTxn.getTid() == null) {
			datosTxn.setTid("");
		}
		return datosTxn.getTid();
	}

	/**
	 * @return tipo de cuenta como String leido desde TipoCuenta
	 */
	public String getTipoCuenta() {

		// Account type codes "0", "1" and "2" map to fixed labels. Any other code gives "".
		if (datosTxn.getTipoCuenta().equals("0")) {
			return "F.A.L.";
		}
		else if (datosTxn.getTipoCuenta().equals("1")) {
			return "Ahorro";
		}
		else if (datosTxn.getTipoCuenta().equals("2")) {
			return "Corriente";
		}
		return "";
	}

	/**
	 * Método que devuelve el atributo de tipo de producto, vacio si esta en null
	 * @return tipoProducto como String
	 */
	public String getTipoProducto() {
		if (datosTxn.getTipoProducto() == null) {
			datosTxn.setTipoProducto("");
		}
		return datosTxn.getTipoProducto();
	}

	/**
	 * @return un String que recibe el tipo de recarga
	 */
	public String getTipoRecarga() {
		return datosTxn.getTipoRecarga();
	}

	/**
	 * @return un char con el tipo de tarjeta
	 */
	public char getTipoTarjeta() {
		return datosTxn.getTipoTarjeta();
	}

	/**
	 * 
	 * @return un entero con el tipo de la transaccion
	 */
	public int getTipoTransaccion() {
		int retorno;
		try {

			// A null or non-numeric type gives 0, because Integer.parseInt throws
			// NumberFormatException for null as well.
			retorno = Integer.parseInt(datosTxn.getTipoTransaccion());

		}
		catch (NumberFormatException e) {

			retorno = 0;
		}
		return retorno;
	}

	/**
	 * 
	 * @return un String con la última transacción
	 */
	public String getUltimaTransaccion() {
		return ultimaTransaccion;
	}

	/**
	 * 
	 * @return un String con la última transacción procesada
	 */
	public String getUltimaTransaccionProc() {
		return ultimaTransaccionProc;
	}

	/**
	 * 
	 * @return una lista de transacciones
	 */
	public List getListaTransaccionesServicio() {
		return datosTxn.getListaTransServiciosOLB();
	}

	/**
	 * 
	 * @return el medio de pago de un servicio
	 */
	public int getMedioPago() {
		return datosTxn.getMedioPagoOLB();
	}

	/**
	 * 
	 * @return el monto de un servicio
	 */
	public String getMontoServicios() {
		return datosTxn.getMontoServiciosOLB();
	}

	/**
	 * 
	 * @return el monto de un servicio aprobado
	 */
	public String getMontoServiciosAprobado() {
		return datosTxn.getMontoServiciosAprobadoOLB();
	}

	/**
	 * 
	 * @return el voucher de un servicio
	 */
	public String getVoucherServicios() {
		return datosTxn.getVoucherServiciosOLB();
	}

	/**
	 * Método que devuelve la version del Vpos
	 * @return versionActual como String
	 */
	public String getVersion() {
		return VPos.getVersion();
	}

	/**
	 * Seteo utilizado para el tipo de ingreso de la tarjeta recibida
	 * @param tipoTarjetaRecibido el tipo de ingreso de la tarjeta
	 */
	public void setTipoTarjetaRecibido(String tipoTarjetaRecibido) {
		this.tipoTarjetaRecibido = tipoTarjetaRecibido;
	}

	/**
	 * Devuelve false una sola vez si ejecutando estaba en false, y lo vuelve a colocar en true
	 * @return el estado de ejecucion
	 */
	public boolean isEjecutando() {
		boolean estado = true;
		if (!ejecutando) {
			estado = false;
			ejecutando = true;
		}
		return estado;
	}

	/**
	 * 
	 * @return true si existe una copia del recibo-voucher
	 */
	public boolean existeCopiaVoucher() {
		return datosTxn.isCopiaVoucher();
	}

	/**
	 * Static setter that copies the enlarged-mode font and control sizes into ThemeMetal.
	 */
	private static void rellenarModoAmpliado(String fontAmpliado, int factor, int jBottonWidth, int jBottonHeight, int jComboHeight) {
		ThemeMetal.fontAmpliado = fontAmpliado;
		ThemeMetal.factor = factor;
		ThemeMetal.jBottonWidth = jBottonWidth;
		ThemeMetal.jBottonHeight = jBottonHeight;
		ThemeMetal.jComboHeight = jComboHeight;
	}

	private void procesoEscritorioExtendido() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		GraphicsDevice[] gs = ge.getScreenDevices();

		// The configured monitor index is clamped to the last screen device. With two monitors and
		// posAppl 5, the window goes to device 1. The bounds stored are those of the device's
		// first configuration.
		int iPos = configuracion.getPosAppl();

		if (iPos >= gs.length) {
			iPos = gs.length - 1;
		}

		GraphicsDevice gd = gs[iPos];

		GraphicsConfiguration[] gc = gd.getConfigurations();

		int i = 0;
		if (i < gs.length) {

			configuracion.setBoundsAppl(gc[i].getBounds());
		}
	}

	private void enviarTest(AbstractOpcion trans) throws VposUniversalException {

		// Returns without touching datosTxn or the timer while an operation is marked as in
		// progress.
		if (procesando) {
			return;
		}

		// procesandoTest stays true for the whole test. tecladoAbierto waits
		// configuracion.getTimeout() before sending while this flag is set.
		procesandoTest = true;

		try {
			trans.procesar();
			datosTxn.setCodRespuesta(trans.getCodigoRespuesta());
			datosTxn.setMensajeRespuesta(trans.getDescripcionRespuesta());

		}

		catch (VposUniversalException e) {
			datosTxn.setMensajeRespuesta(e.getMessage());
			throw e;
		}
		finally {
			// A java.util.Timer that has been cancelled refuses new tasks, and a cancelled
			// TimerTask cannot be scheduled again. So both are created anew each time the periodic
			// test is restarted. The same frecuencia in milliseconds is used as first delay and as
			// period.
			if (frecuencia > 0 && timerTask != null) {
				timerTask.cancel();
				timerTask = new RemindTask();
				timer = new Timer();
				timer.scheduleAtFixedRate(timerTask, frecuencia, frecuencia);
			}
			procesandoTest = false;
		}
	}

	/**
	 * Método que recibe como parametro la ruta, le quita el prefijo ":1:" o ":-99:" y define el modo megaVpos
	 * @param ruta como String
	 * @return retorno como String
	 */
	private String procesarRuta(String ruta) {
		// The prefix is cut from position 0, so the marker is expected at the start of the string.
		// Examples: ":1:/opt/vpos/conf" gives "/opt/vpos/conf" with megaVpos true, and
		// ":-99:/opt/vpos/conf" gives "/opt/vpos/conf" with megaVpos false. Without either marker
		// the path is returned unchanged and megaVpos keeps its initial value true. The argument
		// must not be null.
		String retorno = ruta;

		if (ruta.indexOf(":1:") >= 0) {
			retorno = ruta.substring(3);
			megaVpos = true;

		}

		else if (ruta.indexOf(":-99:") >= 0) {
			retorno = ruta.substring(5);
			megaVpos = false;

		}
		return retorno;
	}

	/**
	 * Método que inicializa todas las respectivas var, listas y atributos a sus respectivas variable o valor de inicializacion
	 * @throws VposUniversalException
	 */
	protected void inicializarAtributos() throws VposUniversalException {
		// procesando is set first so RemindTask skips its test. The timer is cancelled so no
		// periodic test starts while the operation runs. Only enviarTxn and enviarTest create a
		// new one.
		procesando = true;

		if (timer != null) {
			timer.cancel();

		}

		exc = null;

		ultimaTransaccion = "";
		ultimaTransaccionProc = "";

		// datosTxn holds only the result of the latest operation. Clearing it here means the
		// getters no longer report values from a previous operation once a new one starts.
		datosTxn.clear();
	}

	protected abstract void procesarMetodoUniversal(AbstractOpcion opMetodo) throws VposUniversalException;

	protected abstract void procesarMetodoCARDS(String metodo, String vtid, String cedula) throws VposUniversalException;

	/**
	 * Tras las consultas de la ultima transaccion, un codigo de respuesta vacio se informa como
	 * exito: "00" / "PROCESADA".
	 */
	protected void codigoVacioProcesada() {
		if(datosTxn.getCodRespuesta().length()==0){
			datosTxn.setCodRespuesta("00");
			datosTxn.setMensajeRespuesta("PROCESADA");
		}
	}

	/**
	 * Método que es utilizado en el lado de la logica para procesar la transacción del metodo a la P.O.S.
	 */
	protected void enviarTxn(AbstractOpcion trans) throws VposUniversalException {

		try {
			// Marks the operation as in progress even when enviarTxn is reached without
			// inicializarAtributos.
			procesando(true);
			trans.procesar();
			datosTxn.setCodRespuesta(trans.getCodigoRespuesta());
			datosTxn.setCodRespAvance(trans.getCodigoRespuestaAvance());
			datosTxn.setMensajeRespuesta(trans.getDescripcionRespuesta());
			datosTxn.setArchivoCierre(trans.getArchivoCierre());
			datosTxn.setNombreVoucher(trans.getNombreVoucher());
			datosTxn.setCopiaVoucher(trans.isCopiaVoucher());
			datosTxn.setNumeroTarjeta(trans.getNumeroTarjeta());
			datosTxn.setBin(trans.getBinTarjeta());
			datosTxn.setTipoTarjeta(trans.getTipoTarjeta());
			datosTxn.setFechaExpiracion(trans.getFechaExpiracion());
			datosTxn.setCedula(trans.getCedula());
			datosTxn.setMontoTransaccion(trans.getMonto());
			datosTxn.setMontoAvance(trans.getMontoAvance());
			datosTxn.setMontoPendienteTransaccion(trans.getMontoPendiente());
			datosTxn.setTipoCuenta(trans.getTipoCuenta());
			datosTxn.setNumSeq(trans.getNumSeq());
			datosTxn.setAuthId(trans.getNumeroAutorizacion());
			datosTxn.setNombreAutorizador(trans.getNombreAutorizador());
			datosTxn.setCodigoAdquiriente(trans.getCodigoAutorizador());
			datosTxn.setTerminalVirtual(trans.getVtid());
			datosTxn.setTid(trans.getTerminal());
			datosTxn.setCodigoAfiliacion(trans.getCodigoAfiliacion());
			datosTxn.setNumeroReferencia(trans.getNumeroReferencia());
			datosTxn.setNumeroLote(trans.getNumeroLote());
			datosTxn.setFechaTransaccion(trans.getFecha());
			datosTxn.setHoraTransaccion(trans.getHora());
			datosTxn.setBancoEmisorCheque(trans.getBancoEmisorCheque());
			datosTxn.setNumeroCuenta(trans.getNumeroCuenta());
			datosTxn.setNumeroCheque(trans.getNumeroCheque());
			datosTxn.setTipoRecarga(trans.getTipoRecarga());
			datosTxn.setProveedorRecarga(trans.getProveedorRecarga());
			datosTxn.setTipoProducto(trans.getTipoProducto());
			// A null product type is stored as "", so getTipoProducto never sees null after a
			// transaction has gone through here.
			datosTxn.setTipoProducto(datosTxn.getTipoProducto() == null ? "" : datosTxn.getTipoProducto());
			datosTxn.setNroContrato(trans.getNroContrato());
			datosTxn.setFileControl(trans.getFileControl());
			// The service voucher is replaced only by a non-empty value. An empty or null voucher
			// from the option leaves the stored one as it was.
			if (trans.getVoucherServiciosOLB() != null && trans.getVoucherServiciosOLB().length() > 0) {
				datosTxn.setVoucherServiciosOLB(trans.getVoucherServiciosOLB());
			}

		}
		catch (VposUniversalException e) {

			String mensaje = e.getMessage();

			// An empty message is looked up as response code B10. The rethrown text then depends
			// on the original message. When it was empty, the text is "VPOS_ERROR_<codigo>:
			// <descripcion>" built from the lookup. Otherwise it is the original message
			// unchanged, while datosTxn still receives the looked-up code and description.
			if (mensaje.length() == 0) {
				mensaje = "B10";
			}

			RespuestaError respError = Util.detalleRespuesta(mensaje);
			datosTxn.setCodRespuesta(respError.getCodigo());
			datosTxn.setMensajeRespuesta(respError.getDescripcion());
			if(e.getMessage().length() == 0) {
				throw new VposUniversalException("VPOS_ERROR_" + respError.getCodigo() + ": " + respError.getDescripcion());
			}
			else { 
				throw new VposUniversalException(mensaje);
			}
			
		}
		finally {
			// This block runs whether procesar succeeded or threw. So the transaction type,
			// voucher name and numSeq produced by the option are kept in datosTxn even for a
			// failed transaction.
			if (trans != null) {

				// se actualiza con el tipo de transaccion que enviamos a procesar
				datosTxn.setTipoTransaccion(trans.getTipoTransaccion());

				// se conserva el nombre del voucher de la opcion
				datosTxn.setNombreVoucher(trans.getNombreVoucher());

				// necesitamos almacenar el numseq que se genera en la opcion
				datosTxn.setNumSeq(trans.getNumSeq());
			}

			// A null type or type "0" registers nothing. Any other type overwrites the control
			// file, including failed transactions.
			if (datosTxn.getTipoTransaccion() != null && !datosTxn.getTipoTransaccion().equals("0")) {

				registrarTransaccion();
			}

			// inicializarAtributos cancelled the timer before the operation, and this is where the
			// periodic test resumes, whether the operation succeeded or threw. procesando is
			// cleared last, so RemindTask cannot fire a test before this block has finished.
			if (frecuencia > 0 && timerTask != null) {
				timerTask.cancel();
				timerTask = new RemindTask();
				timer = new Timer();
				timer.scheduleAtFixedRate(timerTask, frecuencia, frecuencia);
			}
			procesando = false;
		}
	}

	/**
	 * Método responsable por registrar la ultima transaccion en un archivo de control.
	 * 
	 */
	protected void registrarTransaccion() {
		BufferedWriter out = null;

		// One line holding tags <1> to <7> in the layout that consultaUltimaTransaccionProcesada
		// reads: tipo de transaccion, codigo, mensaje, autorizador, numSeq, numeroSecApp and authId,
		// ending in CR LF.
		String registro = new StringBuilder().append("<1>").append(datosTxn.getTipoTransaccion()).append("</1>").append("<2>").append(datosTxn.getCodRespuesta()).append("</2>").append("<3>").append(datosTxn.getMensajeRespuesta()).append("</3>").append("<4>").append(datosTxn.getNombreAutorizador()).append("</4>").append("<5>").append(datosTxn.getNumSeq()).append("</5>").append("<6>").append(datosTxn.getNumeroSecApp()).append("</6>").append("<7>").append(datosTxn.getAuthId()).append("</7>").append('\r').append('\n').toString();

		String file = VPos.getControlFilePath(rutaConf) + "ultTxnWrapper.txt";

		try {

			// Passing false opens the file for overwrite, so it only ever holds the last
			// registered transaction. Write errors are ignored and do not affect the transaction
			// result.
			out = new BufferedWriter(new FileWriter(file, false));
			out.write(registro);

		}
		catch (IOException e) {

			e.getMessage();

		}
		finally {
			try {
				if (out != null) {
					out.close();
				}
			}
			catch (IOException e) {
			}
		}
	}

	/**
	 * @return un objeto de tipo exception si no cumple con los requisitos solicitados
	 */
	protected Exception validarMontoRecibido() {
		// A null amount becomes "" in the field itself. According to the error text, 100 in the
		// integer form returned by formatMontoEntero is one monetary unit: 99 is rejected and 100
		// is accepted. A value above 2147483647 fails Integer.parseInt and is reported as a format
		// error, not as too large.
		String strAux = "";
		int iAux = 0;

		if (montoRecibido == null) {
			montoRecibido = "";
		}

		if (montoRecibido.length() == 0) {
			return new Exception("GA: El monto debe ser mayor a una unidad monetaria");
		}

		strAux = Conversion.formatMontoEntero(montoRecibido);

		try {
			iAux = Integer.parseInt(strAux);
		}
		catch (Exception e) {
			return new Exception("GA: El monto no tiene el formato numerico");
		}

		if ( iAux < 100) {
			return new Exception("GA: El monto debe ser mayor a una unidad monetaria");
		}

		return null;
	}

	/**
	 * @return Un objeto tipo exception si no cumple con alguna de las validaciones solicitadas o nulo si todo salio correctamente
	 */
	protected Exception validarMontosAvanceRetiro() {
		// Null or empty amounts skip their checks entirely. The purchase amount only has to parse.
		// Only the advance amount has the minimum of 100. The first failure found is returned.
		String strAux = "";
		int iAux = 0;

		if (montoRecibido != null && montoRecibido.length() > 0) {

			strAux = Conversion.formatMontoEntero(montoRecibido);

			try {
				iAux = Integer.parseInt(strAux);
			}
			catch (Exception e) {
				return new Exception("El monto de compra no tiene el formato numerico");
			}
		}

		if (montoAvanceRecibido != null && montoAvanceRecibido.length() > 0) {

			strAux = Conversion.formatMontoEntero(montoAvanceRecibido);

			try {
				iAux = Integer.parseInt(strAux);
			}
			catch (Exception e) {
				return new Exception("El monto de avance no tiene el formato numerico");
			} 

			if (iAux < 100) {
				return new Exception("El monto de avance debe ser mayor a una unidad monetaria");
			}
		}

		return null;
	}

	/**
	 * Método que valida los datos solicitados
	 * @return null si todo es correcto, exception por error de formato
	 */
	protected Exception validarParametroServicio() {
		// The first check is entered only when cedulaRecibida is non-empty, and it parses
		// montoRecibido. The advance-amount check follows the same rules as in
		// validarMontosAvanceRetiro.
		String strAux = "";
		int iAux = 0;

		if (cedulaRecibida != null && cedulaRecibida.length() > 0) {

			strAux = Conversion.formatMontoEntero(montoRecibido);

			try {
				iAux = Integer.parseInt(strAux);
			}
			catch (Exception e) {
				return new Exception("El monto de compra no tiene el formato numerico");
			}
		}

		if (montoAvanceRecibido != null && montoAvanceRecibido.length() > 0) {

			strAux = Conversion.formatMontoEntero(montoAvanceRecibido);

			try {
				iAux = Integer.parseInt(strAux);
			}
			catch (Exception e) {
				return new Exception("El monto de avance no tiene el formato numerico");
			}

			if (iAux < 100) {
				return new Exception("El monto de avance debe ser mayor a una unidad monetaria");
			}
		}

		return null;
	}

	/**
	 * 
	 * @param procesando para indicar si se esta procesando una transaccion
	 */
	public static void procesando(boolean procesando) {
		// Static setter. It changes the flag for every instance and for the periodic task.
		AbstractVPosUniversal.procesando = procesando;
	}

	/**
	 * 
	 * @return Un boolean que para verificar si se estaba realizando un test de prueba
	 */
	public static boolean isProcesandoTest() {
		return procesandoTest;
	}

	/**
	 * Para cancelar el temporizador y colocar el temporizador y su tarea en null
	 */
	public void cancelTimer() {

		// After this, timer and timerTask are null, so inicializarAtributos skips its cancel call
		// and the periodic test is not restarted.
		if (timer != null) {
			timer.cancel();
		}

		timer = null;
		timerTask = null;
	}

	class RemindTask extends TimerTask {

		public void run() {

			// procesando is static, so an operation in progress on any instance suppresses the
			// periodic test. The test is sent with an empty VTID. Failures are only logged,
			// because this runs on the timer thread and no caller is there to receive the
			// exception.
			if (!procesando) {
				DatosTransaccion datosPrevios = datosTxn;
				datosTxn = new DatosTransaccion();
				try {
					testMerchant("");
				}
				catch (VposUniversalException e) {
					log.fatal("error", e);
				}
				finally {
					datosTxn = datosPrevios;
				}
			}
		}
	}
}
