// Sustituto de una impresora fiscal de com.oms.printer (los controladores de impresora fiscal del
// fabricante, sin artefacto publicado): escribe lo que se le pide imprimir en el puerto dado
// (impresora fiscal) o, como archivo fiscal, en la carpeta dada con setPuertoCOM.
package com.oms.printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Impresora fiscal: [impresora] nombre=com.oms.printer.ImpresoraFiscal. Con impresoraFiscal=1
 * recibe el puerto (p. ej. /dev/ttyS94) y le escribe cada voucher; con impresoraFiscal=2 recibe la
 * ruta de datos y luego la carpeta del archivo fiscal, donde deja el voucher con su mismo nombre.
 */
public class ImpresoraFiscal extends AbstractFiscalPrinter {

	public ImpresoraFiscal(String puertoCOM) {
		super(puertoCOM);
	}

	@Override
	public void print(String archivo) throws Exception {
		File destino = new File(getPuertoCOM().trim());
		if (destino.isDirectory()) {
			destino = new File(destino, new File(archivo).getName());
		}
		OutputStream salida = new FileOutputStream(destino, true);
		try {
			salida.write(Files.readAllBytes(new File(archivo).toPath()));
			salida.flush();
		} finally {
			salida.close();
		}
	}
}
