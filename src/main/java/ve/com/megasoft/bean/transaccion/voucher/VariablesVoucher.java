package ve.com.megasoft.bean.transaccion.voucher;

/**
 * Valores de cada copia del voucher que sustituyen sus variables (@C[25]: literal de la copia).
 */
public class VariablesVoucher {

	/**
	 * Literal de la copia
	 */
	private String textoCopia;

	public VariablesVoucher(String textoCopia) {
		this.textoCopia = textoCopia;
	}

	public String getTextoCopia() {
		return textoCopia;
	}

	public void setTextoCopia(String textoCopia) {
		this.textoCopia = textoCopia;
	}
}
