/*
 * Builds the merchant receipt for an EMV transaction declined by the card or the server: header,
 * place, register, masked PAN, chosen EMV tags from the Banda's field 55, and a failure line whose
 * text is looked up by respCode in the configuration.
 */
package ve.com.megasoft.bean.transaccion.voucher;

import emv.asn.ber.BerTlv;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Iso8583;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

/**
 * Voucher de una transaccion EMV declinada por la tarjeta (AAC/TC) o por el servidor: datos de la
 * transaccion, PAN enmascarado y etiquetas EMV leidas de la banda.
 */
public class VoucherRechazoEMV extends VoucherRechazo {

    /**
     * Etiquetas EMV que se imprimen
     */
    private static final String[] TAGS = { "9F26", "95", "9B", "4F", "9C" };

    public VoucherRechazoEMV() {
    }

    /**
     * Construye el voucher EMV de rechazo.
     */
    public String construir(int detalle, Iso8583 respuesta,
	    ConfiguracionVP sistConfiguracion, Mensaje mensaje, Banda banda,
	    String respCode) throws VPosException {
	// Must run first; reciboComercio is reassigned on the next line, so any text the parent left
	// in it is dropped.
	super.construir(detalle, respuesta, sistConfiguracion, mensaje);

	reciboComercio = titulo + Util.NEWLINE + Util.NEWLINE;
	reciboComercio += sistConfiguracion.getEncabezado1() + Util.NEWLINE;
	reciboComercio += "FECHA    : " + fecha.format(today) + " "
		+ hora.format(today) + Util.NEWLINE;
	reciboComercio += "LOCALIDAD: " + sistConfiguracion.getLocalidad()
		+ Util.NEWLINE;
	reciboComercio += "RIF      : " + rifVtid + Util.NEWLINE;
	reciboComercio += "CAJA     : " + respuesta.getVtId() + Util.NEWLINE;
	if (banda != null && banda.getPan() != null) {
	    reciboComercio += "TARJETA  : " + Util.enmascararString(banda.getPan())
		    + Util.NEWLINE;
	}
	// The condition is checked on every pass, so without a Banda or a field 55 no tag line prints,
	// and a tag absent from field 55 is skipped by the null check.
	for (int i = 0; banda != null && banda.getField55() != null && i < TAGS.length; i++) {
	    BerTlv tlv = banda.getElement(TAGS[i]);
	    if (tlv != null) {
		reciboComercio += Util.stringFormatRight(TAGS[i], 5) + ": " + tlv.getString()
			+ Util.NEWLINE;
	    }
	}
	reciboComercio += Util.NEWLINE + textoFallida + simboloFallida;
	// The reason comes from respCode, not from the description text carried in the response.
	textoRespuesta = sistConfiguracion.getTextError(respCode);
	reciboComercio += Util.formatMsg(textoRespuesta, " ", 32, 'L')
		+ Util.NEWLINE + Util.NEWLINE;

	return reciboComercio;
    }
}
