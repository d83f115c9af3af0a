package ve.com.megasoft.bean.transaccion.exclusiva;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.transaccion.Pseudo;
import ve.com.megasoft.error.VPosException;

/**
 * Login de Lealtad: pide al autorizador los productos de canje del comercio ("cod;desc,cod;desc"
 * en productos_disponibles) y los guarda como codigos y descripciones de lealtad de la
 * configuracion, que usan el canje de productos y sus formas. Va con el logon de LogonPinpad
 * (transCode 104, "850000").
 */
public class LoginProductos extends Pseudo {
    private static final Logger log = Logger.getLogger(LoginProductos.class);

    public LoginProductos(String vtId, ConfiguracionVP sistConfiguracion) throws VPosException {
	super(vtId, sistConfiguracion);
	log.info("inicio");
	transCode = 104;
	tipoTxn = "85";
	descTxn = "Login de Lealtad";
	log.info("fin");
    }

    /**
     * Metodo preEnvio
     */
    @Override
    protected void preEnvio() throws VPosException {
	log.info("inicio");
	reversarPrevia();
	numSeq = obtenerSecuencia(vtId, 0);
	iso = mensajeIso.getIsoCmd();
	iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn,
		sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
	iso.addField("SeqNum", numSeq);
	iso.addField("vtid", vtId);
	iso.addField("Ib003", tipoTxn + "0000");
	mensajeIso.setIsoCmd(iso);
	reqMessage = mensajeIso.getRequest();
	log.info("fin");
    }

    /**
     * Metodo postEnvio
     */
    @Override
    protected void postEnvio() throws VPosException {
	log.info("inicio");
	if (respMessage == null) {
	    tracker.trackerFin(transCode, "VA", "0", vtId);
	    throw new VPosException("VA");
	}
	respCode = mensajeIso.getRespCode();
	tracker.trackerFin(transCode, respCode, "0", vtId);
	descripcionRespuesta = obtenerDescripcion(respCode, mensajeIso.getAcquirer(), mensajeIso.getDescRespuesta());
	if (!evaluarRespuestaTransaccion(respCode, mensajeIso.getSecuencia(), mensajeIso.getVtId())) {
	    throw new VPosException("EC");
	}
	if (!respCode.equals("00")) {
	    throw new VPosException(respCode);
	}
	// "A1;Uno,B2;Dos" queda como codigos "A1,B2" y descripciones "Uno,Dos".
	String[] productos = mensajeIso.getProductosCards().split(",");
	StringBuffer codigos = new StringBuffer();
	StringBuffer descripciones = new StringBuffer();
	for (int i = 0; i < productos.length; i++) {
	    if (productos[i].length() == 0) {
		continue;
	    }
	    int separador = productos[i].indexOf(';');
	    codigos.append(codigos.length() > 0 ? "," : "").append(separador < 0 ? productos[i] : productos[i].substring(0, separador));
	    descripciones.append(descripciones.length() > 0 ? "," : "").append(separador < 0 ? "" : productos[i].substring(separador + 1));
	}
	sistConfiguracion.setCodigoLealtad(codigos.toString());
	sistConfiguracion.setDescripcionLealtad(descripciones.toString());
	log.info("fin");
    }
}
