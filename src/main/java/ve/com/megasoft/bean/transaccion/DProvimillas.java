package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Pago a debito con ProviMillas (transCode 146), gemelo de CProvimillas: sin porcentaje indicado
 * (-1) consulta antes con ConsultaProvimillas, a la que pasa el PIN ya calculado.
 */
public class DProvimillas extends Debito {
	private static final Logger log = Logger.getLogger(DProvimillas.class);

	protected int porcentaje;
	protected boolean pagarMismaTarjeta;
	protected String tipoProv;

	public DProvimillas(String vtId, int numseq, String amount, String cedula, String tipoCuenta, String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta, int porcentaje, boolean pagarMismaTarjeta) throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		log.info("inicio");
		this.transCode = 146;
		this.descTxn = "ProviMillas Debito";
		// Debito envia authname cuando es distinto de "0".
		this.authName = "P-ProviMillas";
		this.porcentaje = porcentaje;
		this.pagarMismaTarjeta = pagarMismaTarjeta;
		log.info("fin");
	}

	/**
	 * La consulta corre aqui: el PIN ya esta calculado y la secuencia de la compra aun no se tomo.
	 */
	@Override
	protected void preProceso() throws VPosException {
		log.info("preProceso: inicio");
		super.preProceso();
		if (porcentaje < 0) {
			ConsultaProvimillas consulta = new ConsultaProvimillas(vtId, sistConfiguracion, track1, track2, amount, cedula, cvv2, pinBlock,
					tipoCuenta, banda, tarjeta, pagarMismaTarjeta);
			consulta.setParent(parent);
			consulta.procesar();
			porcentaje = consulta.getPorcentaje();
			tipoProv = consulta.getTipoProv();
		} else {
			tipoProv = pagarMismaTarjeta ? "0" : "99";
		}
		iso.addField("Porc_Desc", String.valueOf(porcentaje));
		iso.addField("tipo_prov", tipoProv);
		log.info("preProceso: fin");
	}

	@Override
	protected void postProceso() throws VPosException {
		log.info("postProceso: inicio");
		super.postProceso();
		mensajeReg.setNombrePrograma("ProviMillas");
		mensajeReg.setMontoDescuento(mensajeIso.getMontoDescuento());
		mensajeReg.setMontoDiferencia(mensajeIso.getMontoDiferencia());
		log.info("postProceso: fin");
	}
}
