package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Pago a credito con ProviMillas (transCode 142, autorizador "P-ProviMillas"). Sin porcentaje
 * indicado (-1) consulta antes el porcentaje y la forma de pago con ConsultaProvimillas. Envia el
 * porcentaje en Porc_Desc y la forma de pago ("0" misma tarjeta, "99" otra) en tipo_prov.
 */
public class CProvimillas extends Credito {
	private final static Logger log = Logger.getLogger(CProvimillas.class);

	protected int porcentaje;
	protected boolean pagarMismaTarjeta;
	protected String tipoProv;

	public CProvimillas(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String mode, Pinpad tarjeta, int porcentaje, boolean pagarMismaTarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, "", mode, tarjeta);
		log.info("inicio-CProvimillas");
		this.transCode = 142;
		this.descTxn = "ProviMillas Credito";
		this.authName = "P-ProviMillas";
		this.porcentaje = porcentaje;
		this.pagarMismaTarjeta = pagarMismaTarjeta;
		log.info("fin-CProvimillas");
	}

	/**
	 * La consulta corre aqui: el PIN ya esta calculado y la secuencia de la compra aun no se tomo.
	 */
	@Override
	protected void preProceso() throws VPosException {
		log.info("inicio-preProceso");
		super.preProceso();
		if (porcentaje < 0) {
			ConsultaProvimillas consulta = new ConsultaProvimillas(vtId, sistConfiguracion, track1, track2, amount, cedula, cvv2, pinBlock,
					tipoCuenta.equals("") ? "3" : tipoCuenta, banda, tarjeta, pagarMismaTarjeta);
			consulta.setParent(parent);
			consulta.procesar();
			porcentaje = consulta.getPorcentaje();
			tipoProv = consulta.getTipoProv();
		} else {
			tipoProv = pagarMismaTarjeta ? "0" : "99";
		}
		iso.addField("authname", authName);
		iso.addField("Porc_Desc", String.valueOf(porcentaje));
		iso.addField("tipo_prov", tipoProv);
		log.info("fin-preProceso");
	}

	@Override
	protected void postProceso() throws VPosException {
		log.info("inicio-postProceso");
		super.postProceso();
		mensajeReg.setNombrePrograma("ProviMillas");
		mensajeReg.setMontoDescuento(mensajeIso.getMontoDescuento());
		mensajeReg.setMontoDiferencia(mensajeIso.getMontoDiferencia());
		log.info("fin-postProceso");
	}
}
