// Sustituto de com.oms.printer.AbstractFiscalPrinter (biblioteca de impresoras fiscales sin artefacto
// publicado): la base de las clases de impresora fiscal que universal.util.Util carga por nombre.
package com.oms.printer;

/**
 * Impresora fiscal. Util.printVoucher crea la subclase con un constructor de un String (el puerto
 * fiscal, o la ruta de datos cuando genera un archivo fiscal) y luego llama print.
 */
public abstract class AbstractFiscalPrinter {

	private String puertoCOM;

	public AbstractFiscalPrinter(String puertoCOM) {
		this.puertoCOM = puertoCOM;
	}

	public String getPuertoCOM() {
		return puertoCOM;
	}

	public void setPuertoCOM(String puertoCOM) {
		this.puertoCOM = puertoCOM;
	}

	/**
	 * Imprime el contenido del archivo indicado.
	 */
	public abstract void print(String archivo) throws Exception;
}
