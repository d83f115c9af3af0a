package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubMenu;
import ve.com.megasoft.universal.txn.Credito;
import ve.com.megasoft.universal.txn.Debito;

/**
 * Clase Tarjeta - Esta clase crea la transaccion que le corresponda segun el
 * tipo de tarjeta que se le pase o segun la tarjeta que introduzcan en el
 * lector.
 */
public class Tarjeta extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(Tarjeta.class);

	/**
	 * Constructor Original. - Este constructor es el que puede utilizar una
	 * aplicacion cualquiera que esta manejando la clase Tarjeta y No maneja
	 * tipoTarjeta ni pasa un VtId
	 * 
	 * @param parent
	 *            Objeto tipo JFrame con el dialogo donde el cliente tiene
	 *            pesentado el mensaje.
	 * @param configuracion
	 *            Objeto tipo Configuracion
	 * @param monto
	 *            Monto de la compra
	 * @param cedula
	 *            Cedula del cliente
	 */
	public Tarjeta(JFrame parent, ConfiguracionVU configuracion, String monto, String cedula)
			throws VposUniversalException {
		// Passes a null card type and an empty vtId, so the card-type check and the
		// company-identifier validation are both skipped.
		this(parent, configuracion, monto, cedula, null, "");
	}

	/**
	 * Constructor. - Este constructor es el que puede utilizar una aplicacion
	 * cualquiera que esta manejando la clase Tarjeta y maneja tipoTarjeta y
	 * opcionamente puede pasar un VtId
	 * 
	 * @param parent
	 *            Objeto tipo JFrame con el dialogo donde el cliente tiene
	 *            pesentado el mensaje.
	 * @param configuracion
	 *            Objeto tipo Configuracion
	 * @param monto
	 *            Monto de la compra
	 * @param cedula
	 *            Cedula del cliente
	 */
	public Tarjeta(JFrame parent, ConfiguracionVU configuracion, String monto, String cedula, String tipoTarjetaRecibido,
			String vtId) throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		this.tipoTarjetaRecibido = tipoTarjetaRecibido;
		this.vtId = vtId;
		// The vtId is handed to vpos before it is validated, so vpos already holds it if
		// validation then throws.
		vpos.setVtId(vtId);
		// A non-empty vtId requires an activated configuration and must be one of the
		// comma-separated entries of termCod.
		this.validarvtIdMultiempresaOFallar();
		this.imagenOpcion = ConfiguracionVU.iDesliceChip;
		this.clase = new LecturaBanda(vpos, 0, montoRecibido, "", parent);
		mostrarImagen(); // Obtengo confirmacion de opcion
		// A failure raised while showing the option image aborts construction before the card type
		// is checked.
		if (opcionImagen.getExcepcionActivacion() != null)
			throw new VposUniversalException(opcionImagen.getExcepcionActivacion().getMessage());

		// Se verifica si hay error en el tipo de a tarjeta.
		if (tipoTarjetaRecibido != null && tipoTarjetaRecibido.length() > 0) {
			// Only the first character is compared, so a received "CX" is accepted for a card of
			// type 'C'.
			if (vpos.getTipoTarjeta() != tipoTarjetaRecibido.charAt(0)) { // se
																			// compara
																			// solo
																			// el
																			// caracter
																			// 0
				log.fatal("VPOS_ERROR_DT: " + vpos.getSistConfiguracion().getTextError("DT"));
				throw new VposUniversalException("VPOS_ERROR_DT: " + vpos.getSistConfiguracion().getTextError("DT"));
			}
		}

		// Al leer la banda puede cambiar el monto (por ejemplo en una
		// extrafinanciamiento
		// sin cuota incluida)
		montoRecibido = ((LecturaBanda) clase).getMontoRecibido();
		// Runs after montoRecibido is refreshed, because the transactions built here take that
		// amount.
		definirTipoTarjeta(vpos.getNumeroTarjeta());
	}

	private void validarvtIdMultiempresaOFallar() throws VposUniversalException {
		if (this.vtId != null && !this.vtId.equals("")) {
			if (!this.vpos.getSistConfiguracion().isActivada())
				throw new VposUniversalException("VPOS_ERROR_GA: NO PUEDE COLOCAR IDENTIFICADOR DE EMPRESA");
			if (!this.vpos.getSistConfiguracion().isTermCod(this.vtId))
				throw new VposUniversalException("VPOS_ERROR_GA: IDENTIFICADOR DE EMPRESA NO VALIDO");
		}
	}

	protected void ejecutar() throws VposUniversalException {
		// No send happens when no transaction was built, as in the recognised-bank branch of
		// definirTipoTarjeta.
		if (transaccion != null)
			transaccion.enviar();
		// The activation exception is checked again after sending, not only before it.
		if (opcionImagen.getExcepcionActivacion() != null)
			throw new VposUniversalException(opcionImagen.getExcepcionActivacion().getMessage());
	}

	/**
	 * Este metodo define el tipo de Tarjeta leida, si es o no la aceptada.
	 * 
	 * @param tarjeta
	 *            Numero de la tarjeta leida
	 */
	private void definirTipoTarjeta(String tarjeta) throws VposUniversalException {
		numeroTarjeta = tarjeta;
		// The BIN is taken only when the number is longer than 6 digits. "4540123456789" gives
		// "454012", while a 6-digit number gives "".
		binTarjeta = (tarjeta.length() > 6) ? tarjeta.substring(0, 6) : "";
		String banco = configuracion.getBin(binTarjeta).toUpperCase();
		tipoTarjeta = vpos.getTipoTarjeta();
		String bancoAux = (banco + "-" + configuracion.getTipoTarjeta(tipoTarjeta)).toUpperCase();
		// Si la tarjeta es valida y el banco activado
		if (!"".equals(banco)
				&& (configuracion.isBancoActivo(banco) || (configuracion.isBancoActivo(bancoAux)))) {
			// When both are active, the bank-plus-type section ("BANK-TYPE") takes priority over
			// the plain bank section.
			if (configuracion.isBancoActivo(bancoAux))
				seccion = bancoAux;
			else
				seccion = banco;
			log.info("seccion:" + seccion);
		} else {
			// no mostrar el campo extrafinanciamiento o intereses por defecto
			ExtrafinanciamientoBean.setIndicaEliminar(true);
			// no reconozco la tarjeta, procedo a tipo tarjeta
			seccion = "";
			// With no recognised bank, the transaction is built directly from the card type, and
			// seccion stays empty.
			switch (tipoTarjeta) {
			case 'C': // CREDITO
				transaccion = new Credito(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
						"ve.com.megasoft.universal.resources.bundles.CompraCredito", vtId);
				break;
			case 'V': // CREDITO VISA
				transaccion = new Credito(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
						"ve.com.megasoft.universal.resources.bundles.VisaElectronCredito", vtId);
				break;
			case 'P': // CREDITO PRIVADO
				transaccion = new Credito(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
						"ve.com.megasoft.universal.resources.bundles.CompraCreditoPrivado", vtId);
				break;
			case 'D': // DEBITO
				transaccion = new Debito(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
						"ve.com.megasoft.universal.resources.bundles.CompraDebito", "", vtId);
				break;
			case 'T': // DEBITO VISA
				transaccion = new Debito(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
						"ve.com.megasoft.universal.resources.bundles.VisaElectronDebito", "", vtId);
				break;
			case 'S': // SODEXHO
				transaccion = new Debito(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
						"ve.com.megasoft.universal.resources.bundles.Sodexho", "99", vtId);
				break;
			case 'M': // CESTA TICKET
				transaccion = new Debito(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
						"ve.com.megasoft.universal.resources.bundles.CestaTicket", "0", vtId);
				break;
			default:
				// An activation failure takes priority over the generic invalid-card message.
				if (opcionImagen.getExcepcionActivacion() != null)
					throw new VposUniversalException(opcionImagen.getExcepcionActivacion().getMessage());
				else
					throw new VposUniversalException("Tarjeta inv\u00e1lida o bin no definido");
			}
		}
	}

	/**
	 * Este Metodo selecciona el tipo de transaccion a utilizar. Segun el tipo
	 * de tarjeta que pasa por el lector, mostrando los tipos de operacion, si
	 * esta es Debito o Credito, para que el Cliente pueda seleccionar
	 */
	protected void definirOpcion() throws VposUniversalException {
		super.definirOpcion();
		// Built with the section chosen in definirTipoTarjeta, which may be empty.
		dsmSubOpciones = new DialogoSubMenu(parent, true, configuracion, seccion, vpos, montoRecibido, otrosDatos, true);
		excepcionOpcion = dsmSubOpciones.getExcMenu(); // Obtengo confirmacion
														// de opcion
		if (excepcionOpcion != null)
			throw new VposUniversalException(excepcionOpcion.getMessage());

		montoTransaccion = dsmSubOpciones.getMontoTransaccion();

		// When the submenu returns no object, tipoCuenta and numeroCedula keep their previous
		// values.
		if (dsmSubOpciones.getT() != null) {
			tipoCuenta = dsmSubOpciones.getT().getTipoCuenta();
			numeroCedula = dsmSubOpciones.getT().getCedula();
		}

	}
}
