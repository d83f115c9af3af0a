/*
 * Builds a completion for a preauthorization as a credit transaction: both constructors keep the
 * approval number they receive, preEnvio lets Credito build the request and then adds that number,
 * and registrarMontoTxn writes the normal record before appending a line to the .compl file that
 * sits beside fileBase.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.UtilFile;

/**
 * Completitud (transCode 182) de la preautorizacion con el numero de aprobacion dado, que va en
 * b038. Aprobada, agrega "aprobacion|secuencia" al archivo .compl: el cierre ya no lista esa
 * preautorizacion.
 */
public class Completitud extends Credito {

	private static final Logger log = Logger.getLogger(Completitud.class);

	/**
	 * Numero de aprobacion de la preautorizacion
	 */
	protected String authIdPreautorizacion;

	public Completitud(String vtId, int numseq, String amount, String cvv2, String cedula,
			String authId, Banda banda, ConfiguracionVP sistConfiguracion, String plan, String mode)
			throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, plan, mode);
		this.transCode = 182;
		this.descTxn = "Completitud";
		this.authIdPreautorizacion = authId;
	}

	public Completitud(String vtId, int numseq, String amount, String cvv2, String cedula,
			String authId, Banda banda, ConfiguracionVP sistConfiguracion, String plan, String mode,
			Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, plan, mode,
				tarjeta);
		this.transCode = 182;
		this.descTxn = "Completitud";
		this.authIdPreautorizacion = authId;
	}

	@Override
	protected void preEnvio() throws VPosException {
		super.preEnvio();
		// The request text was already generated by super.preEnvio, so reqMessage is regenerated
		// after b038 is added; otherwise the sent message would lack b038.
		iso = mensajeIso.getIsoCmd();
		iso.addField("b038", authIdPreautorizacion);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}

	@Override
	protected void registrarMontoTxn() throws VPosException {
		super.registrarMontoTxn();
		log.info("registrarMontoTxn: " + fileBase + ".compl");
		// Appends rather than overwrites; with approval 123456 and this completion's sequence 15
		// the line is "123456|15". Nothing is written if super.registrarMontoTxn throws.
		UtilFile.writeFile(fileBase + ".compl", true,
				authIdPreautorizacion + "|" + numSeq + "\r\n", "ED");
	}
}
