/*
 * Stand-in for the maker's b2b.platform.interfaces.Interface, not served by any registry: turns an
 * IsoCmdTransport into a frame body and back, through the Formatter in fmt (ve.com.megasoft.bean.Iso8583
 * extends it and sets fmt from iso.xml before encoding).
 */
package b2b.platform.interfaces;

import b2b.formatters.hibrido.Formatter;
import b2b.platform.base.IsoCmdTransport;

public class Interface {

	protected Formatter fmt;

	/** Cuerpo de la trama (sin header de largo). */
	public byte[] encode(IsoCmdTransport iso) throws Exception {
		return formateador().codificar(iso);
	}

	/** Campos de un cuerpo de trama (sin header de largo). */
	public IsoCmdTransport decode(byte[] trama) throws Exception {
		return formateador().decodificar(trama);
	}

	// Sin un Formatter previo se usa uno con los valores por defecto.
	private Formatter formateador() {
		if (fmt == null)
			fmt = new Formatter();
		return fmt;
	}
}
