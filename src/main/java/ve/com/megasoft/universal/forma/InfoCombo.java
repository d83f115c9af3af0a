package ve.com.megasoft.universal.forma;

/**
 * Elemento de una lista de seleccion: la lista muestra la descripcion y el programa lee el valor.
 */
public class InfoCombo {

	private String descripcion;

	private String valor;

	public InfoCombo(String descripcion, String valor) {
		this.descripcion = descripcion;
		this.valor = valor;
	}

	public String getValor() {
		return valor;
	}

	/**
	 * El texto que muestra la lista.
	 */
	public String toString() {
		return descripcion;
	}
}
