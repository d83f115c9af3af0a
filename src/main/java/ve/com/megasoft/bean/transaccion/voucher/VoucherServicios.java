/*
 * Builds fallback plain-text receipts for the services module when the original receipt was not
 * printed, saves each to a file and returns that file's path. construir(List) lists each service
 * transaction's provider, type, service, amount and either failure reason or approval code, then
 * saves through guardarVoucher to a fixed file name beside the RUTA_RECIBO path. construir()
 * builds a closing notice and saves it through guardarVoucherCierre to the RUTA_RECIBO_CIERRE
 * path. Headers come from the ConfiguracionVP singleton, and paths, RIF and VTID come from
 * ControladorOlb parameters.
 */
package ve.com.megasoft.bean.transaccion.voucher;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.olbpos.modelos.ControladorOlb;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * Clase Voucher Servicios, contiene el metodo para generar la impresion del voucher de servicios.
 */
public abstract class VoucherServicios {

    /**
     * Metodo construir voucher.
     * 
     * @param listaTransacciones
     *            <code>List</code>.
     * @return voucher <code>String</code>.
     */
    public static String construir(List listaTransacciones) {
	// configuracionVP
	ConfiguracionVP sistConfiguracion;
	// If the configuration cannot be loaded, the method returns "" and writes nothing, the same
	// result a failed save gives.
	try {
	    sistConfiguracion = ConfiguracionVP.getInstance();
	} catch (Exception e) {
	    return "";
	}

	SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yyyy");
	SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss");

	String reciboComercio = "";
	reciboComercio = "";

	reciboComercio += "ULTIMA TRANS SERVICIOS PROCESADA"
		+ Util.NEWLINE;
	reciboComercio += "NO SE IMPRIMIO VOUCHER ORIG"
		+ Util.NEWLINE;
	reciboComercio += Util.NEWLINE;

	reciboComercio += sistConfiguracion.getEncabezado1() + Util.NEWLINE;
	reciboComercio += "FECHA    : " + fecha.format(new Date()) + " "
		+ hora.format(new Date()) + Util.NEWLINE;
	reciboComercio += "LOCALIDAD: " + sistConfiguracion.getLocalidad()
		+ Util.NEWLINE;
	reciboComercio += "RIF      : "
		+ ControladorOlb.getValorParametro("RIF_ENTIDAD") + Util.NEWLINE;
	reciboComercio += "CAJA SERV: "
		+ ControladorOlb.getValorParametro("CODIGO_VTID") + Util.NEWLINE;
	reciboComercio += Util.NEWLINE;
	int tamanoLista = listaTransacciones.size();

	// With an empty list the transactions header and loop are skipped, but the header block and
	// footer are still saved.
	if (tamanoLista > 0) {
	    reciboComercio += "     TRANSACCIONES      " + Util.NEWLINE;
	    reciboComercio += Util.NEWLINE;
	    TransaccionServicio transaccionServicio = null;

	    for (int i = 0; i < tamanoLista; i++) {
		// Each element must be a TransaccionServicio; any other element throws ClassCastException
		// out of this method.
		transaccionServicio = (TransaccionServicio) listaTransacciones
			.get(i);
		reciboComercio += "PROVEEDOR   :"
			+ transaccionServicio.getNombreProveedor()
			+ Util.NEWLINE;
		reciboComercio += "TIPO        :"
			+ transaccionServicio.getTipo()
			+ Util.NEWLINE;
		reciboComercio += "SERVICIO    :"
			+ transaccionServicio.getServicio()
			+ Util.NEWLINE;
		reciboComercio += "MONTO       :"
			+ transaccionServicio.getMonto()
			+ Util.NEWLINE;
		// A non-null failure reason prints FALLA instead of the approval code, so each transaction
		// gets exactly one of the two lines.
		if (transaccionServicio.getMotivoFalla() != null) {
		    reciboComercio += "FALLA       :"
			    + transaccionServicio.getMotivoFalla()
			    + Util.NEWLINE;
		} else {
		    reciboComercio += "APROBACION  :"
			    + transaccionServicio.getCodigoAprobacion()
			    + Util.NEWLINE;
		}
	    }
	}

	reciboComercio += Util.NEWLINE;
	reciboComercio += "NO SE ENCONTRO VOUCHER ASIGNADO"
		+ Util.NEWLINE;
	reciboComercio += "PARA ESTA TRANSACCION, FAVOR" + Util.NEWLINE;
	reciboComercio += "REPORTAR AL 0000.555.01.00" + Util.NEWLINE;
	reciboComercio += Util.NEWLINE;
	reciboComercio += Util.NEWLINE;

	return guardarVoucher(reciboComercio);
    }

    /**
     * Metodo guardarVoucher.
     * 
     * @param voucher
     *            <code>String</code>.
     * @return ruta en donde se guardó el archivo.
     */
    protected static String guardarVoucher(String voucher) {
	String archivo = "";
	// A VPosException is printed and not rethrown, and "" is returned.
	try {
	    String rutaFinal = ControladorOlb
		    .getValorParametro("RUTA_RECIBO");
	    // The later of the last slash or backslash is used, so both separator styles work:
	    // "C:\recibos\r.txt" gives "C:\recibos" and the file
	    // "C:\recibos/ultVoucherProcesadoVPos.txt", while "r.txt" has no separator and falls back
	    // to ".".
	    int pos = Math.max(rutaFinal.lastIndexOf("/"), rutaFinal.lastIndexOf("\\"));
	    rutaFinal = pos >= 0 ? rutaFinal.substring(0, pos) : ".";
	    UtilFile.evaluarPath(rutaFinal);
	    // The configured file name is dropped for a fixed name, so every call targets the same
	    // file in that directory.
	    archivo = rutaFinal + "/ultVoucherProcesadoVPos.txt";
	    UtilFile.writeFile(archivo, false, voucher, "AA");
	} catch (VPosException e) {
	    e.printStackTrace();
	    archivo = "";
	}
	return archivo;
    }

    /**
     * Método para construir un voucher en caso de que no se pueda generar
     * por error, en el cierre.-
     * 
     * @return String con el voucher.
     * @throws VPosException
     */
    public static String construir() throws VPosException {
	// configuracionVP
	ConfiguracionVP sistConfiguracion = ConfiguracionVP.getInstance();

	// Unlike the list version, an exception from getInstance above is not caught here and reaches
	// the caller.
	SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yyyy");
	SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss");

	String reciboComercio = "";
	reciboComercio = "";

	reciboComercio += "CIERRE SERVICIOS OLB"
		+ Util.NEWLINE;
	reciboComercio += "NO SE IMPRIMIO VOUCHER ORIG"
		+ Util.NEWLINE;
	reciboComercio += Util.NEWLINE;

	reciboComercio += sistConfiguracion.getEncabezado1() + Util.NEWLINE;
	reciboComercio += "FECHA    : " + fecha.format(new Date()) + " "
		+ hora.format(new Date()) + Util.NEWLINE;

	reciboComercio += "NO SE PUDO GENERAR " + Util.NEWLINE;
	reciboComercio += "VOUCHER DE CIERRE DE SERVICIOS"
		+ Util.NEWLINE;
	reciboComercio += Util.NEWLINE;

	reciboComercio += Util.NEWLINE;

	return guardarVoucherCierre(reciboComercio);
    }

    /**
     * guarda el recibo de cierre de servicios en la ruta de parametro
     * RUTA_RECIBO_CIERRE
     * 
     * @param reciboComercio
     * @return ruta absoluta del archivo guardado, o null si falla
     */
    private static String guardarVoucherCierre(String reciboComercio) {
	try {
	    String rutaFinal = ControladorOlb
		    .getValorParametro("RUTA_RECIBO_CIERRE");
	    // The %f and %v placeholders become the current date from Util.getFechaActual and the
	    // CODIGO_VTID parameter; "cierres/%v_%f.txt" with VTID 123 becomes "cierres/123_" plus the
	    // date plus ".txt".
	    rutaFinal = rutaFinal.replaceAll("%f", Util.getFechaActual());
	    rutaFinal = rutaFinal.replaceAll("%v", ControladorOlb
		    .getValorParametro("CODIGO_VTID"));
	    File archivo = new File(rutaFinal);
	    // The absolute path is taken before writing and is what a successful call returns.
	    rutaFinal = archivo.getAbsolutePath();
	    File directorioPadre = new File(archivo.getParent());
	    if (!directorioPadre.exists()) {
		directorioPadre.mkdirs();
	    }
	    Writer fileWriter = new FileWriter(archivo);
	    // The finally block closes the writer even when write throws; that exception then reaches
	    // the outer catch.
	    try {
		fileWriter.write(reciboComercio);
	    } finally {
		fileWriter.close();
	    }
	    return rutaFinal;
	} catch (Exception e) {

	}
	// Any exception, such as a missing parameter, a path with no parent directory or an I/O error,
	// ends here and yields null, whereas guardarVoucher yields "".
	return null;
    }

}
