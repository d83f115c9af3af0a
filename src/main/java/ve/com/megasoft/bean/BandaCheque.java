package ve.com.megasoft.bean;

import java.io.Serializable;

/**
 * Datos leidos de la banda MICR de un cheque.
 * Si la lectura falla solo lleva el codigo de error en el mensaje.
 */
public class BandaCheque implements Serializable {

	private static final long serialVersionUID = 1L;

	private String numeroCheque = "";
	private String numeroCuenta = "";
	/**
	 * Codigo de error de la lectura; null cuando la lectura fue correcta.
	 */
	private String mensaje = null;

	/**
	 * Lectura fallida.
	 *
	 * @param mensaje codigo de error
	 */
	public BandaCheque(String mensaje) {
		this.mensaje = mensaje;
	}

	/**
	 * Lectura correcta.
	 *
	 * @param numeroCheque numero del cheque
	 * @param numeroCuenta numero de la cuenta
	 */
	public BandaCheque(String numeroCheque, String numeroCuenta) {
		this.numeroCheque = numeroCheque;
		this.numeroCuenta = numeroCuenta;
	}

	public String getMensaje() {
		return mensaje;
	}

	public String getNumeroCheque() {
		return numeroCheque;
	}

	public String getNumeroCuenta() {
		return numeroCuenta;
	}
}
