package ve.com.megasoft.bean.transaccion.voucher;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.util.Util;

/**
 * Abstracción del recibo del pago de servicios
 * 
 * 
 */
public abstract class PaymentVoucher {
    /**
     * Número de variables maximo en un voucher
     */
    protected static final int MAXVARIABLES = 50;
    /**
     * Cadena de caracteres que indica un campo inválido
     */
    protected static final String NULO = "-1";
    /**
     * String voucher
     */
    protected String voucher;
    /**
     * Identificador del pago
     */
    protected String idPayment = "";
    /**
     * voucher original
     */
    protected String voucherOriginal;
    /**
     * string de la respuesta
     */
    protected String[] respuesta;
    /**
     * Configuracion
     */
    protected ConfiguracionVP sistema;
    /**
     * Transcode
     */
    protected String transcode;

    /**
     * Constructor de la clase
     * 
     * @param voucherOriginal
     *            voucher orignal
     * @param respuesta
     *            string de la respuesta
     * @param sistema
     *            configuracion virtualpos
     * @param transcode
     *            Transcode
     */
    public PaymentVoucher(String voucherOriginal, String[] respuesta,
	    ConfiguracionVP sistema, String transcode) {
	// The references are stored as given. Nothing here assigns voucher, so getVoucher returns null
	// until a subclass sets it.
	this.voucherOriginal = voucherOriginal;
	this.respuesta = respuesta;
	this.sistema = sistema;
	this.transcode = transcode;
    }

    /**
     * Metodo eliminarVariables limpiar
     * 
     * @param voucher
     *            Voucher
     * 
     * @return voucher sin las variables
     */
    protected String eliminarVariables(String voucher) {
	// The index is written with two digits, so the markers removed are idPayment + "[00]" through
	// idPayment + "[49]". A one-digit index such as "[5]", or any index from 50 up, is left in the
	// text.
	NumberFormat formatter = new DecimalFormat("00");
	for (int i = 0; i < MAXVARIABLES; i++) {
	    // idPayment+"[n]"
	    voucher = Util.replace(voucher, idPayment + "["
		    + formatter.format(i) + "]", "");
	}

	return voucher;
    }

    /**
     * Metodo construir pago
     * 
     * @param trackII
     *            TrackII
     */
    protected abstract String construir(String trackII);

    /**
     * Metodo getVoucher
     * 
     * @return String
     */
    public String getVoucher() {
	return voucher;
    }

}
