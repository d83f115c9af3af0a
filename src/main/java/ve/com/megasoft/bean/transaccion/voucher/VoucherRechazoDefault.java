package ve.com.megasoft.bean.transaccion.voucher;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Iso8583;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;

/**
 * Voucher de rechazo por defecto: encabezado, datos de la transaccion y descripcion de la
 * respuesta. Se carga por nombre desde Transaccion.voucherError.
 */
public class VoucherRechazoDefault extends VoucherRechazo {

    public VoucherRechazoDefault() {
    }

    /**
     * Construye el voucher de la transaccion rechazada.
     */
    public String construir(int detalle, Iso8583 respuesta,
	    ConfiguracionVP sistConfiguracion, Mensaje mensaje)
	    throws VPosException {
	super.construir(detalle, respuesta, sistConfiguracion, mensaje);

	reciboComercio = titulo + Util.NEWLINE + Util.NEWLINE;
	reciboComercio += sistConfiguracion.getEncabezado1() + Util.NEWLINE;
	reciboComercio += "FECHA    : " + fecha.format(today) + " "
		+ hora.format(today) + Util.NEWLINE;
	reciboComercio += "LOCALIDAD: " + sistConfiguracion.getLocalidad()
		+ Util.NEWLINE;
	reciboComercio += "RIF      : " + rifVtid + Util.NEWLINE;
	reciboComercio += "CAJA     : " + respuesta.getVtId() + Util.NEWLINE;
	reciboComercio += "SECUENCIA: " + respuesta.getSecuencia() + Util.NEWLINE;
	// El PAN llega cifrado y enmascarado (obtenerPan) cuando la transaccion lo registro.
	if (!this.mensaje.getPan().equals("")) {
	    reciboComercio += "TARJETA  : " + Encode.decode(this.mensaje.getPan())
		    + Util.NEWLINE;
	}
	if (!this.mensaje.getMonto().equals("")) {
	    reciboComercio += "MONTO    : " + this.mensaje.getMonto() + Util.NEWLINE;
	}
	reciboComercio += Util.NEWLINE;

	// Con texto de respuesta del servidor se usa ese texto; sin el, la tabla de codigos.
	String texto = respuesta.getDescRespuesta();
	descripcionRespuesta(detalle, (texto == null || texto.equals("")) ? 1 : 2);

	return reciboComercio;
    }
}
