package ve.com.megasoft.service.bean;

import java.util.LinkedHashMap;

/**
 * Respuesta del servicio XML: los atributos del resultado, por nombre y en el orden agregado.
 */
public class ResponseAction {

	private LinkedHashMap atributos = new LinkedHashMap();

	/**
	 * Un valor nulo se guarda vacio.
	 */
	public void addAtributoRespuesta(String nombre, String valor) {
		atributos.put(nombre, valor == null ? "" : valor);
	}
}
