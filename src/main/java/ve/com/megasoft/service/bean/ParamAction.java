package ve.com.megasoft.service.bean;

/**
 * Parametro de una accion del servicio XML: nombre, valor en texto y el tipo (nombre de clase) al
 * que VposActionBuilder lo convierte.
 */
public class ParamAction {

	private String name;
	private String value;
	private String classNameType;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getClassNameType() {
		return classNameType;
	}
}
