package ve.com.megasoft.universal.bean;

/**
 * Valor especial de un campo de las formas de solicitud (la llave es la posicion del campo). La
 * accion dice como lo trata el campo: 0 lo fija y bloquea, 1 valor requerido, 3 lo propone, 7 y 8
 * solo lo muestran, 9 preselecciona y bloquea; otra llena un combo con las listas de valor y
 * descripcion separadas por comas (99 o negativa seleccionan ademas una opcion, segun diff).
 */
public class CamposEspeciales {

	private String valor;
	private String descripcion = "";
	private int accion;
	private int diff = 0;
	private boolean desactivarComboMultiempresa = false;

	public CamposEspeciales(String valor, int accion) {
		this.valor = valor;
		this.accion = accion;
	}

	public CamposEspeciales(String valor, String descripcion, int accion) {
		this(valor, accion);
		this.descripcion = descripcion;
	}

	public CamposEspeciales(String valor, String descripcion, int accion, int diff) {
		this(valor, descripcion, accion);
		this.diff = diff;
	}

	public CamposEspeciales(String valor, String descripcion, int accion, int diff,
			boolean desactivarComboMultiempresa) {
		this(valor, descripcion, accion, diff);
		this.desactivarComboMultiempresa = desactivarComboMultiempresa;
	}

	public String getValor() {
		return valor;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public int getAccion() {
		return accion;
	}

	public int getDiff() {
		return diff;
	}

	public boolean isDesactivarComboMultiempresa() {
		return desactivarComboMultiempresa;
	}
}
