package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionLogon;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;

import xmlIso.XMLMessage;

/**
 * Consulta de una tarjeta de debito: agrega el PIN block al mensaje de la consulta.
 */
public class ConsultaDebito extends Consulta {

	private static final Logger log = Logger.getLogger(ConsultaDebito.class);

	public ConsultaDebito(String vtId, String cedula, String cvv2, String tipoCuenta,
			Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException {
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion);
		this.tarjeta = tarjeta;
		if (banda.isEmvRead()) {
			mode = "5";
		} else if (banda.isFallback()) {
			mode = "8";
		}
	}

	/**
	 * Solicita el PIN en el pinpad y lo agrega al mensaje (campo 52). Consulta.preEnvio lo
	 * llama con la plantilla ISO ya cargada.
	 */
	@Override
	protected void preProceso() throws VPosException {
		log.info("preProceso: inicio");
		boolean emv = banda.isEmvRead() && banda.isPinblockEMV();
		if (!emv && (banda.isEmvRead() || !banda.isPinblockSwipe())) {
			return;
		}
		try {
			ConfiguracionLogon.setVtId(vtId);
			if (sistConfiguracion.getLogon() == 0) {
				ConfiguracionLogon.setAmount("0");
				ConfiguracionLogon.setTrack2(banda.getTrack2());
				ConfiguracionLogon.setTipoCuenta(tipoCuenta);
				ConfiguracionLogon.setAuthName(authName);
			}
			ConfiguracionLogon.getLogon();
			if (sistConfiguracion.getLogon() == 1) {
				pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey(vtId));
				wk = ConfiguracionLogon.getWkey(vtId);
			} else {
				pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey());
				wk = ConfiguracionLogon.getWkey();
			}
			// Una consulta no lleva monto: el pinpad certifica cero
			pinBlock = emv ? tarjeta.onLineCVMPinBlock(pinPadIdx, banda, "0", wk)
					: tarjeta.pinBlock(pinPadIdx, banda, "0", wk);
		} catch (SerialConnectionException e) {
			log.error("preProceso: SerialConnectionException", e);
			throw new VPosException(e.getMessage());
		}
		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 52));
		iso.addField("b052", pinBlock);
		log.info("preProceso: fin");
	}
}
