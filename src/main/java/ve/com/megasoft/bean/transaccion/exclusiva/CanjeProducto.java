package ve.com.megasoft.bean.transaccion.exclusiva;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

/**
 * Canje de un producto de lealtad con una tarjeta CARDS (transCode 315), con el flujo de
 * CompraCards. parametrosAdicionales[0] es el codigo del producto, que se envia en cod_producto y
 * se registra en el tag 28; parametrosAdicionales[1] es la cantidad, que va como monto en
 * centimos (el cierre la imprime como monto por 100).
 */
public class CanjeProducto extends CompraCards {
    private static final Logger log = Logger.getLogger(CanjeProducto.class);

    public CanjeProducto(String vtId, int numseq, String amount, String cedula,
	    String tipoCuenta, String cvv2, Banda banda,
	    ConfiguracionVP sistConfiguracion, Pinpad tarjeta, String[] parametrosAdicionales)
	    throws VPosException {
	super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
	log.info("inicio");
	transCode = 315;
	tipoTxn = "14";
	descTxn = "Canje Producto";
	this.parametrosAdicionales = parametrosAdicionales;
	// VPos.canjeProductoCards ya valido el producto y la cantidad.
	if (parametrosAdicionales != null && parametrosAdicionales.length > 1) {
	    idMesero = parametrosAdicionales[0];
	    this.amount = Conversion.formatMontoEntero(parametrosAdicionales[1]);
	}
	log.info("fin");
    }

    /**
     * Metodo preEnvio
     */
    @Override
    protected void preEnvio() throws VPosException {
	log.info("inicio");
	super.preEnvio();
	iso = mensajeIso.getIsoCmd();
	iso.addField("cod_producto", idMesero);
	mensajeIso.setIsoCmd(iso);
	reqMessage = mensajeIso.getRequest();
	log.info("fin");
    }
}
