/*
 * Stand-in for the maker's b2b.platform.base.IsoCmdTransport, not served by any registry: the bag of
 * named message fields that b2b.platform.interfaces.Interface encodes and decodes.
 * Names match regardless of case (callers write SeqNum/seqnum, vtid/VTID/vtId, authname/AuthName).
 */
package b2b.platform.base;

import java.util.Map;
import java.util.TreeMap;

public class IsoCmdTransport {

	private final Map<String, String> campos = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	/** Agrega el campo o reemplaza su valor. */
	public void addField(String nombre, String valor) {
		campos.put(nombre, valor);
	}

	public void addField(String nombre, int valor) {
		campos.put(nombre, String.valueOf(valor));
	}

	/** Valor del campo, o null si no esta. */
	public String getString(String nombre) {
		return campos.get(nombre);
	}

	/** Valor numerico del campo, 0 si no esta. */
	public int getInt(String nombre) {
		String valor = campos.get(nombre);
		return valor == null ? 0 : Integer.parseInt(valor.trim());
	}

	/** Campos en el orden de sus nombres. */
	public Map<String, String> getCampos() {
		return campos;
	}

	public String toString() {
		return campos.toString();
	}
}
