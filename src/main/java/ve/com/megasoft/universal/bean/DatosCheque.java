package ve.com.megasoft.universal.bean;

/**
 * Datos de un cheque ya leido (cuenta y numero), que la opcion Cheque envia sin pasar por el
 * lector.
 */
public class DatosCheque {

	private String numeroCuenta;
	private String numeroCheque;

	public DatosCheque(String numeroCuenta, String numeroCheque) {
		this.numeroCuenta = numeroCuenta;
		this.numeroCheque = numeroCheque;
	}

	public String getNumeroCuenta() {
		return numeroCuenta;
	}

	public String getNumeroCheque() {
		return numeroCheque;
	}
}
