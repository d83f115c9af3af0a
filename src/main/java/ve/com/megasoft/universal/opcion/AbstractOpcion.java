package ve.com.megasoft.universal.opcion;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.DatosTeclado;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubMenu;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.UtilFile;

/**
 * Clase base de las opciones de menu: ejecuta la opcion e imprime el voucher
 * resultante.
 */
public abstract class AbstractOpcion {
	private static final Logger log =
		Logger.getLogger(AbstractOpcion.class);

	/**
	 * Shared by every option. When it is empty, the bank check and definirOpcion() are skipped.
	 */
	protected static String seccion = "";

	protected transient JFrame parent = null;

	protected transient ImageIcon imagenOpcion;
	protected transient ConfiguracionVU configuracion;
	protected transient String titulo;
	protected transient VPos vpos;
	protected transient String ruta;
	protected transient AbstractClaseGenerica clase;
	protected transient ImagenAccion opcionImagen = null;

    // datos individuales para cada una de las clase
	protected transient String montoTransaccion = "";
	protected transient String montoRecibido = "";
	protected transient String montoAvance = "";
	protected transient String tipoTarjetaRecibido = "";
	protected transient DialogoSubMenu dsmSubOpciones;
	protected transient String binTarjeta = "";
	protected transient String numeroTarjeta = "";
	protected transient char tipoTarjeta = ' ';
	protected transient String numeroCedula = "";
	protected transient String tipoCuenta = "";
	protected transient AbstractTransaccion transaccion = null;
	protected transient boolean flagCierre = false;
	protected transient boolean flagImpresion = true;
	protected transient boolean ejecutar = true;

	protected transient Exception excepcionOpcion = null;
	protected transient String archivoCierre = "";

	/**
	 * Allocated with six slots only by instanciar(). Slot 0 holds the cedula.
	 */
	protected transient String[] otrosDatos;
	
	/** Datos de recargas */  
 	protected transient String nroContrato = "";
	protected transient String tipoRecarga = "";
	protected transient String proveedorRecarga = "";
	
	/** vtid de la recarga a anular o anulada */
	protected transient String vtId = "";
	
	/** indica si hubo una opcion de menu para pedir datos. Si no la hubo,
	 * procesar() llama a removeCardProcess() 
	 */
	protected boolean opcionOpcion = false;
	
	/**
	 * Path of an extra voucher. When it is non-empty, it is printed after the main voucher or
	 * closing file, and on its own it keeps printing enabled.
	 */
	protected String voucherServiciosOLB = "";

	/**
	 * Constructor de la Clase
	 *
	 * @param parent JFrame
	 * @param conf ConfiguracionVU
	 * @param monto String
	 * @param cedula String
	 * @throws VposUniversalException
	 */
	public AbstractOpcion(JFrame parent, ConfiguracionVU conf, String monto,
		String cedula) throws VposUniversalException {
		// Must run before otrosDatos is written, because it allocates the array.
		instanciar(parent, conf);

		this.otrosDatos[0] = cedula;
		this.numeroCedula = cedula;

		// A null or empty amount leaves montoRecibido as "".
		if (monto != null && monto.length() > 0) {

			this.montoRecibido = Conversion.formatMontoString(monto);
		}


	}

	/**
	 * Constructor de la Clase
	 * 
	 * @param parent
	 * @param vpos
	 */
	public AbstractOpcion(final JFrame parent, final VPos vpos)
			throws VposUniversalException {
		// This constructor skips instanciar(). otrosDatos stays null, the inactivity timer is not
		// started, and the given vpos is used instead of VPos.getInstance().
		this.configuracion = ConfiguracionVU.getInstance();
		this.vpos = vpos;
		this.parent = parent;
	}
	
	/**
	 * Constructor para las anulaciones de recargas
	 * 
	 * @param parent
	 *            JFrame
	 * @param conf
	 *            ConfiguracionVU
	 * @param vpos
	 *            VPos
	 * @param secuencia
	 *            String
	 * @param vtID
	 *            String
	 * @throws VposUniversalException
	 */
	public AbstractOpcion(final JFrame parent, final ConfiguracionVU conf, 
		           final VPos vpos, final String secuencia,
			       final String vtID) throws VposUniversalException {
		
		instanciar(parent, conf);
				
		// This constructor has no cedula, so slot 0 is set to "".
		this.otrosDatos[0] = "";
		
	}

	
	
	/**
	 * Metodo que crea los objetos necesarios para cargar las variables de la
	 * clase
	 *
	 * @param parent JFrame
	 * @param conf ConfiguracionVU
	 * @throws VposUniversalException
	 */
	private void instanciar(final JFrame parent, final ConfiguracionVU conf)
			throws VposUniversalException {
		VPosException excepcion = null;

		// Each option built through instanciar() starts the inactivity timer.
		TimerInactividadUniversal.start();

		this.parent = parent;
		this.titulo = "";

		try {
			this.configuracion = conf;

		} catch (Exception e) {
			throw new VposUniversalException(e);
		}

		this.otrosDatos = new String[6];

		// The keyboard border setting applies only when the virtual keyboard is on. The
		// DatosTeclado instance is not kept.
		if (this.configuracion.isTecladoVirtual()) {

			new DatosTeclado(true, this.configuracion.isBordeTeclado(),
					ConfiguracionVU.iBackspace, this.configuracion
							.getGapTime());
		} else {

			new DatosTeclado(false, false, ConfiguracionVU.iBackspace,
					this.configuracion.getGapTime());
		}

		boolean flagExcepcion;

		try {

			this.vpos = VPos.getInstance();
			this.vpos.getSistConfiguracion().setTimeoutDatos(
					this.configuracion.getTimeoutDatos());

			flagExcepcion = false;
		} catch (VPosException e) {
			flagExcepcion = true;
			excepcion = e;
		}

		if (flagExcepcion) {

			String mensaje = excepcion.getMessage();

			// Messages containing "VPOS_" are passed through unchanged. Any other message is
			// wrapped in a descriptive text.
			if (mensaje.indexOf("VPOS_") < 0) {

				mensaje = "Error al intentar accesar configuracion o "
						+ "instanciar modulo Vpos (" + mensaje + ")";
			}

			throw new VposUniversalException(mensaje);
		}

	}

	/**
	 * <P>sobreescribir en cada caso deseado. El proposito es que mediante este
	 * se puede acceder a cualquier configuracion especial de pinpad de la
	 * opcion de menu deseada mediante el metodo
	 * getPinpadConfiguracion().set<Opcion></P>
	 * 
	 * @throws VposUniversalException
	 */
	protected void definirOpcion() throws VposUniversalException {
	}

	/**
	 * Realiza la ejecucion del proceso
	 *
	 * @return true si se completo el proceso sin excepcion
	 *
	 * @throws VposUniversalException
	 */
	public boolean procesar() throws VposUniversalException {

		boolean excepcion = false;

		try {

			// With response code "AAC" or "TC", definirOpcion() and ejecutar() are skipped, but
			// printing is still forced on. No exception is stored in this case.
			if (this.vpos.getCodRespuesta().equals("AAC")|| 
			    this.vpos.getCodRespuesta().equals("TC")) {

				this.ejecutar = true;
				this.flagImpresion = true;
				excepcion = true;

			} else {

				// When the section's bank is inactive, nothing is executed or printed. The method
				// still returns true.
				if (!"".equals(AbstractOpcion.seccion)) {

					if (this.configuracion.isBancoActivo(AbstractOpcion.seccion)) {

						this.definirOpcion();
					} else {

						this.ejecutar = false;
					}
				}
			}

		} catch (VposUniversalException e) {

			// The stored exception skips ejecutar(). The print step is still evaluated, and the
			// exception is rethrown at the end.
			this.excepcionOpcion = e;
			excepcion = true;
		}

		if (this.ejecutar) {

			if (!excepcion) {

				try {

					this.ejecutar();

				} catch (VposUniversalException e) {

					this.excepcionOpcion = e;
					excepcion = true;
				}

				// After execution, printing stays on only if the transaction was accepted. With no
				// transaction, the submenu button flag decides instead.
				if (this.flagImpresion) {

					if (this.transaccion != null) {

						this.flagImpresion = this.transaccion.isAceptar();
					} else if (this.dsmSubOpciones != null) {

						this.flagImpresion = this.dsmSubOpciones.isButtonFlag();
					}
				}
			}

			if (this.configuracion.isImpresoraActiva()
					|| this.vpos.getSistConfiguracion().isImprime()) {

				// Printing needs an active printer or vpos printing, plus at least one of: a
				// voucher name, a closing file or a services voucher.
				if (this.vpos.getNombreVoucher().length() == 0
						&& this.vpos.getArchivoCierre().length() == 0
				        && this.voucherServiciosOLB.length() == 0) {

					this.flagImpresion = false;
				}
			} else {

				this.flagImpresion = false;
			}

			if (this.flagImpresion) {

				ImagenAccion img = new ImagenAccion(this.parent, "Imprimiendo Voucher",
						ConfiguracionVU.iProcesando, new ProcesoImpresion(
								this.vpos, this.voucherServiciosOLB), this.configuracion.getTop(),
						this.configuracion.getLeft());

				// Reset so the voucher is printed only once per enabling.
				this.flagImpresion = false;

				Exception exc = img.getExcepcionActivacion();

				// The error text is looked up by the exception message, falling back to the raw
				// message. This throw leaves before the card removal below.
				if (exc != null) {

					// tambien se puede tomar el cod y mensaje de exc
					String respuesta = vpos.getSistConfiguracion()
							.getTextError(exc.getMessage());

					if (respuesta.length() == 0) {

						respuesta = exc.getMessage();
					}

					throw new VposUniversalException(respuesta);
				}
			}
		}

		// Card removal is attempted and its failure ignored. Only the message of the stored
		// exception is rethrown.
		if (this.excepcionOpcion != null) {

			try {

				this.vpos.removeCardProcess();

			} catch (VPosException vpException) {
				// no se realiza ninguna accion en este bloque
			}

			throw new VposUniversalException(this.excepcionOpcion.getMessage());
		}
		// When a menu option already asked for data, card removal is not done here.
		if(!opcionOpcion)
			try {
	
				this.vpos.removeCardProcess();
	
			} catch (VPosException vpException) {
				// no se realiza ninguna accion en este bloque
			}
		return true;
	}

	/**
	 * muestra la imagen con este objeto como clase a ejecutar cuando el efecto
	 * este en pausa
	 */
	protected void mostrarImagen() {

		this.opcionImagen = new ImagenAccion(this.parent, this.titulo,
				this.imagenOpcion, this.clase, this.configuracion.getTop(),
				this.configuracion.getLeft());
	}

	/**
	 * imprime un voucher en la impresora
	 * 
	 * @param pathArchivo
	 *            String
	 * @throws VposUniversalException
	 */
	protected void printVoucher(String pathArchivo) throws VposUniversalException {

		// The client copy path is the text before the first dot in the whole path plus "a.txt".
		// For example, "v/0012.txt" gives "v/0012a.txt". The copy is printed only if that file
		// exists.
		String pahtArchivoCliente = pathArchivo.substring(0, pathArchivo
				.indexOf('.'))
				+ "a.txt";

		// The fourth argument is false for the main file and true for the client copy. The last
		// argument is the negation of flagCierre.
		Util.printVoucher(pathArchivo, this.configuracion, this.vpos, false, !this.flagCierre);

		if (UtilFile.existeArchivo(pahtArchivoCliente)) {

		    Util.printVoucher(pahtArchivoCliente, this.configuracion, this.vpos, true, !this.flagCierre);
		}
	}

	/**
	 * Metodo que contiene el codigo de ejecucion con interaccion con el
	 * algoritmo de seguridad.
	 * <p>
	 * Llama a la clase vpos para ejecutar los metodos necesarios para la
	 * ejecucion de la opcion
	 * </p>
	 *
	 * @throws VposUniversalException
	 */
	abstract protected void ejecutar() throws VposUniversalException;

    /** ********************************************************************* */
    /**
     * Los metodos despues de este comentario son metodos get y set
     * ********************************************************************* */

	public String getCodigoRespuesta() {

		return this.vpos.getCodRespuesta();
	}

	public String getCodigoRespuestaAvance() {

		return this.vpos.getCodRespuestaAvance();
	}

	public String getDescripcionRespuesta() {

		return this.vpos.getMensajeRespuesta();
	}

	public String getArchivoCierre() {

		return this.vpos.getArchivoCierre();
	}

	public String getNombreVoucher() {

		return this.vpos.getNombreVoucher();
	}
	
	public boolean isCopiaVoucher() {
		
		return this.vpos.isCopiaVoucher();
		
	}

	/**
	 * When a transaction exists, this getter and the card getters below refresh their cached field
	 * from it. Otherwise they return the last cached value.
	 */
	public String getBinTarjeta() {

		if (this.transaccion != null) {

			this.binTarjeta = this.transaccion.getBinTarjeta();
		}

		return this.binTarjeta;
	}

	public String getNumeroTarjeta() {

		if (this.transaccion != null) {

			this.numeroTarjeta = this.transaccion.getNumeroTarjeta();

		}

		return this.numeroTarjeta;
	}

	public int getNumSeq() {

		return this.vpos.getNumSeq();
	}

	public char getTipoTarjeta() {

		if (this.transaccion != null) {

			this.tipoTarjeta = this.transaccion.getTipoTarjeta();
		}

		return this.tipoTarjeta;
	}

	///////////////////////////// get de vpos ////////////////////////

	public String getNombreAutorizador() {

		return this.vpos.getNombreAutorizador();
	}

	public String getCodigoAutorizador() {

		return this.vpos.getCodigoAdquiriente();
	}

	public String getNumeroAutorizacion() {

		return this.vpos.getNumeroAutorizacion();
	}

	public String getNumeroLote() {

		return this.vpos.getNumeroLote();
	}

	public String getNumeroCheque() {

		if (this.transaccion != null) {

			return this.transaccion.getNumeroCheque();
		} else {

			return "";
		}
	}

	public String getNumeroCuenta() {

		if (this.transaccion != null) {

			return this.transaccion.getNumeroCuenta();
		} else {

			return "";
		}
	}

	public String getBancoEmisorCheque() {

		if (this.transaccion != null) {

			return this.transaccion.getBancoEmisorCheque();
		} else {

			return "";
		}
	}

	public String getMonto() {

		return this.vpos.getAmount();
	}

	public String getMontoAvance() {

		return this.vpos.getAmountAvance();
	}

	public String getMontoPendiente() {

		return this.vpos.getAmountPendiente();
	}

	public String getTipoProducto() {

		return this.vpos.getMarcaTarjeta();
	}

	public String getVtid() {

		return this.vpos.getVtId();
	}

	public String getFecha() {

		return this.vpos.getFechaTransaccion();
	}

	public String getHora() {

		return this.vpos.getHoraTransaccion();
	}

	public String getTerminal() {

		return this.vpos.getNumeroTerminal();
	}

	public String getTipoTransaccion() {

		return this.vpos.getTipoTransaccion();
	}

	public String getCodigoAfiliacion() {

		return this.vpos.getCodigoAfiliacion();
	}

	public String getNumeroReferencia() {

		return this.vpos.getNumeroReferencia();
	}

	public String getCedula() {
		// cedula traeida del vpos
		if (this.vpos != null) {
			// The vpos value takes precedence. numeroCedula is used only when vpos is null.
			return this.vpos.getCedula();
		}

		return this.numeroCedula;
	}

	/**
	 * Clase encargada de ejecutar proceso de impresion
	 */
	class ProcesoImpresion extends AbstractClaseGenerica {


		private final Logger log = Logger.getLogger(ProcesoImpresion.class);
		private String pathVoucherServiciosOLB = "";
		/**
		 * Contructor de la clase
		 *
		 * @param vpos VPos
		 * @param pathVoucherServiciosOLB String
		 * @throws VposUniversalException
		 *
		 * @see AbstractClaseGenerica#AbstractClaseGenerica(VPos)
		 */
		public ProcesoImpresion(VPos vpos, String pathVoucherServiciosOLB)
				throws VposUniversalException {
			super(vpos);
			this.pathVoucherServiciosOLB = pathVoucherServiciosOLB;

		}

		/**
		 * metodo para activar el proceso
		 *
		 * @throws VposUniversalException
		 *
		 * @see AbstractClaseGenerica#activar()
		 */
		@Override
		public void activar() throws VposUniversalException {

			// flagCierre is read when printing runs. Without it, the voucher is printed only if it
			// has a name. With it, the closing file is printed only if it has a name. The
			// services voucher comes last in both cases.
			if (!flagCierre) {

				if (vpos.getNombreVoucher().length() > 0) {

					printVoucher(vpos.getNombreVoucher());
				}

				//Impresion del voucher de servicios OLB
				if (this.pathVoucherServiciosOLB.length() > 0) {

					printVoucher(this.pathVoucherServiciosOLB);
				}

			} else {

				if (vpos.getArchivoCierre().length() > 0) {

					printVoucher(vpos.getArchivoCierre());
				}
				//Impresion del voucher de servicios OLB
				if (this.pathVoucherServiciosOLB.length() > 0) {

					printVoucher(this.pathVoucherServiciosOLB);
				}

			}

		}

	}

	public String getFechaExpiracion() {
		String resultado = null;

		// The transaction's date is used only when it is non-null and non-empty. Otherwise the
		// vpos expiry date is used.
		if (this.transaccion != null
				&& this.transaccion.getFechaExpiracion() != null
				&& this.transaccion.getFechaExpiracion().length() > 0) {
			resultado = this.transaccion.getFechaExpiracion();
		} else {
			resultado = this.vpos.getFechaVencimiento();
		}

		return resultado;
	}

	public String getTipoCuenta() {
		if (this.transaccion != null) {
			return this.transaccion.getTipoCuenta();
		}
		return this.tipoCuenta;
	}

	/**
	 * @return Returns the nroContrato.
	 */
	public String getNroContrato() {
		return nroContrato;
	}
	
	/**
	 * @param nroContrato The nroContrato to set.
	 */
	public void setNroContrato(String nroContrato) {
		this.nroContrato = nroContrato;
	}
	
	/**
	 * @return Returns the tipoRecarga.
	 */
	public String getTipoRecarga() {
		return tipoRecarga;
	}
	/**
	 * @param tipoRecarga The tipoRecarga to set.
	 */
	public void setTipoRecarga(String tipoRecarga) {
		this.tipoRecarga = tipoRecarga;
	}
	
	/**
	 * @return Returns the opcionOpcion.
	 */
	public boolean isOpcionOpcion() {
		return opcionOpcion;
	}
	
	/**
	 * @return Returns the proveedorRecarga.
	 */
	public String getProveedorRecarga() {
		return proveedorRecarga;
	}
	/**
	 * @param proveedorRecarga The proveedorRecarga to set.
	 */
	public void setProveedorRecarga(String proveedorRecarga) {
		this.proveedorRecarga = proveedorRecarga;
	}

	public String getFileControl()
	{
		if (this.vpos == null)
		{
			// Returns "" instead of failing when there is no vpos.
			return ("");
		}
		return this.vpos.getFileControl();
	}

	public String getVoucherServiciosOLB() {
		return voucherServiciosOLB;
	}

	public void setVoucherServiciosOLB(String voucherServiciosOLB) {
		this.voucherServiciosOLB = voucherServiciosOLB;
	}	
}
