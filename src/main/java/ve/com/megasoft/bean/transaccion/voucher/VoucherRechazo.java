package ve.com.megasoft.bean.transaccion.voucher;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Iso8583;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

/**
 * Clase Voucher
 */
public abstract class VoucherRechazo {
    /**
     * String descError.
     */
    protected String descError = "";
    /**
     * String reciboComercio.
     */
    protected String reciboComercio = "";
    /**
     * Format fecha.
     */
    protected Format fecha = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Format hora.
     */
    protected Format hora = new SimpleDateFormat("HH:mm:ss");
    /**
     * Date today.
     */
    protected Date today = new Date();
    /**
     * String textoRespuesta.
     */
    protected String textoRespuesta = "";
    /**
     * String rifVtid.
     */
    protected String rifVtid = "";
    /**
     * Iso8583 respuesta.
     */
    protected Iso8583 respuesta;
    /**
     * Configuracion sistConfiguracion.
     */
    protected ConfiguracionVP sistConfiguracion;
    /**
     * String textoFallida
     */
    protected String textoFallida;
    /**
     * String simboloFallida.
     */
    protected String simboloFallida;
    /**
     * Mensaje mensaje.
     */
    protected Mensaje mensaje;
    /**
     * String titulo.
     */
    protected String titulo;
    /**
     * String respCode
     */
    protected String respCode;

    /**
     * Construye un voucher electronico.
     * 
     * @param detalle
     *            <code>int</code>.
     * @param respuesta
     *            <code>Iso8583</code>.
     * @param sistConfiguracion
     *            <code>Configuracion</code>.
     * @param mensaje
     *            <code>MensajeReg</code>.
     * @return voucher electronico <code>String</code>.
     * @throws VPosException
     */
    public String construir(int detalle, Iso8583 respuesta,
	    ConfiguracionVP sistConfiguracion, Mensaje mensaje)
	    throws VPosException {
	// descripcionRespuesta reads respuesta, sistConfiguracion and mensaje, so this must run first.
	// The base version only sets that state and returns an empty string; detalle is not used here.
	this.sistConfiguracion = sistConfiguracion;
	this.respuesta = respuesta;
	respCode = respuesta.getRespCode();

	// Se definen todos los textos para luego agregarlos al recibo.
	titulo = "        RECIBO DE COMPRA";
	textoFallida = "TRANSACCION FALLIDA";
	simboloFallida = ":" + Util.NEWLINE;

	// A null mensaje is replaced by an empty one, so descripcionRespuesta can call getTranscode
	// without a null check.
	this.mensaje = mensaje == null ? new Mensaje() : mensaje;

	// With no vtId, or when the configuration is not activated, the general RIF is used. The RIF
	// is looked up per vtId only when the configuration is activated.
	if (respuesta.getVtId().length() == 0) {
	    rifVtid = sistConfiguracion.getRif();
	} else {
	    rifVtid = sistConfiguracion.isActivada() ? sistConfiguracion
		    .getRif(respuesta.getVtId()) : sistConfiguracion.getRif();
	}

	return "";
    }

    /**
     * Coloca in reciboComercio la descripcion del codigo de respuesta.
     * 
     * @param detalle
     *            <code>int</code>.
     * @param tipo
     *            tipo de descripcion <code>int</code>.
     */
    protected void descripcionRespuesta(int detalle, int tipo) {
	// Obtener la descripcion del codigo de respuesta.
	if (tipo == 1) {
	    // For tipo 1, the acquirer concatenated with the transcode is tried first, unless the
	    // acquirer is "" or "0". If that gives an empty description, the generic "codretorno"
	    // table is used. The assignment inside the condition leaves descError set when the first
	    // lookup succeeds.
	    if (respuesta.getAcquirer().equals("")
		    || respuesta.getAcquirer().equals("0")
		    || (descError = sistConfiguracion.getCodRetorno(respuesta
			    .getAcquirer()
			    + mensaje.getTranscode(), respuesta.getRespCode()))
			    .equals("")) {
		descError = sistConfiguracion.getCodRetorno("codretorno",
			respuesta.getRespCode());
	    }
	} else {
	    // Any other tipo takes the description straight from the response, with underscores turned
	    // into spaces.
	    descError = Util.replace(respuesta.getDescRespuesta(), "_", " ");
	}
	textoRespuesta = descError;
	// Se arma la informacion resumida de la respuesta.
	reciboComercio += textoFallida;
	// reciboComercio is appended to, not reset, so a second call repeats the block. With detalle
	// 1, the description, formatted to 32, follows the failure label. An empty description prints
	// "Codigo no definido" instead.
	if (detalle == 1) {
	    reciboComercio += simboloFallida;
	    reciboComercio += (!descError.equals("") ? Util.formatMsg(
		    descError, " ", 32, 'L')
		    : "Codigo no definido");
	}
	// Two newlines always close the block, whatever detalle is.
	reciboComercio += Util.NEWLINE + Util.NEWLINE;
    }

    /**
     * Metodo getTextoRespuesta
     * 
     * @return String
     */
    public String getTextoRespuesta() {
	return textoRespuesta;

    }

}
