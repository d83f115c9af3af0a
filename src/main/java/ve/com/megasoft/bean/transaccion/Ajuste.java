/*
 * Adds an amount to an earlier consumption, found by its sequence number in the terminal's control
 * file. preProceso finds the line whose tag 8 is that sequence and tag 1 is "136". It sums that
 * line's tag-5 amount with the given amount and takes the mode, card number, card type and waiter
 * from it. preEnvio then sends transaction 181 with the total and the original sequence in
 * SeqNumX. registrarMontoTxn adds a line to the ".adj" file and removes the sequence from the list
 * in the ".cons" file.
 */
package ve.com.megasoft.bean.transaccion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.Util;

public class Ajuste extends Financiera {

	private static final Logger	log = Logger.getLogger(Ajuste.class);

	protected int 		seqOrig;
	protected String	nroTarjeta="";
	protected String	tipoTarjeta="";
	/**
	 * The amount of the original consumption read from the control file, later written to the
	 * ".adj" line.
	 */
	protected String	montoConsumo="";

	/**
	 * numseq is the sequence of the consumption being adjusted, not a new one.
	 */
	public Ajuste(String vtId, int numseq, String amount,ConfiguracionVP sistConfiguracion) throws VPosException {
		super(vtId, numseq, amount, "", sistConfiguracion);
		log.info("inicio");
		transCode	= 181;
		seqOrig 	= numseq;
		tipoTxn		= "29";
		descTxn		= "Ajuste";

		log.info("fin");
	}

	@Override
	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");

		// validar runs before preProceso, so it checks the caller's amount, not the summed total.
		if (!validar()) {
			log.error("preEnvio: validar = false");
			throw new VPosException("GA");
		}

		// This must come before the record is filled, because preProceso sets nroTarjeta and
		// tipoTarjeta.
		preProceso();
		
		mensajeReg = new Mensaje();

		mensajeReg.setPan(nroTarjeta);
		mensajeReg.setCuentaSinEnm(Encode.encode(nroTarjeta));
		mensajeReg.setSecOrig(String.valueOf(seqOrig));
		mensajeReg.setTipoTarjeta(tipoTarjeta);
		reversarPrevia();

		numSeq  = obtenerSecuencia(vtId, 0);
		iso     = mensajeIso.getIsoCmd();
		iso     = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, sistConfiguracion.getRutaConf(),ConfiguracionVP.getVersionApp());
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);		
		// Always "29"+"3000" = "293000".
		iso.addField("Ib003", tipoTxn + "3000");
		iso.addField("b004", amount);
		iso.addField("SeqNumX", seqOrig);

		mensajeIso.setIsoCmd(iso);
		reqMessage  = mensajeIso.getRequest();

		log.info("preEnvio: fin");
	}

	@Override
	protected void preProceso() throws VPosException {
		log.info("preProceso: inicio");
		super.preProceso();
		String file = sistConfiguracion.getPath();
		boolean found = false;
		if (sistConfiguracion.isActivada()){
			log.debug("multiempresa");
			file +=vtId+File.separator;
		}
		// Example: path "/vp/", vtId "T1" with multiempresa active gives
		// "/vp/T1/archivosControl/T1.txt".
		file += "archivosControl" + File.separator + vtId + ".txt";
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			String registro = in.readLine();
			// The loop stops at the first matching line; lines with the same sequence but another
			// tag 1 are skipped.
			while (registro != null && !found) {
				if (Util.tagMessage(registro, "8").equals(String.valueOf(seqOrig))) {
					if (Util.tagMessage(registro, "1").equals("136")) {
						found = true;
						montoConsumo = Util.tagMessage(registro, "5");
						// amount becomes the original consumption plus the adjustment, and that
						// total is what preEnvio sends in b004.
						double total = Conversion.formatMontoDouble(montoConsumo) + Conversion.formatMontoDouble(amount);
						amount = Conversion.formatMontoEntero(total);
						mode = Util.tagMessage(registro, "25");
						// The card number is stored encoded in tag 6 and decoded here.
						nroTarjeta=Encode.decode(Util.tagMessage(registro, "6"));
						tipoTarjeta=Util.tagMessage(registro, "16");
						idMesero	= Util.tagMessage(registro, "28");
					}
				}
				registro = in.readLine();
			}
			if (!found) {
				log.error("preProceso: registro no encontrado");
				throw new VPosException("GA");
			}
		} catch (IOException e) {
			log.error("preProceso: IOException", e);
			throw new VPosException("GA");
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				log.error("preProceso: finally IOException", e);
			}
		}

		log.info("preProceso: fin");

	}

	@Override
	protected void registrarMontoTxn() throws VPosException {
		log.info("registrarMontoTxn: inicio");
		super.registrarMontoTxn();
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(fileBase + ".adj", true));

			// Line format: original sequence, original amount and new sequence, separated by "|".
			out.write(seqOrig + "|" + montoConsumo + "|" + numSeq + Util.NEWLINE);

			IniFile consumoConf = new IniFile(fileBase + ".cons");
			String registro = consumoConf.getString("consumos", "seqs", "");
			// A "|" is put in front so the first entry matches too. Example: "12|15|20|" with
			// seqOrig 15 gives index 3 and index1 5, leaving "12|20|". Each entry must end with
			// "|".
			int index = ("|" + registro).indexOf("|" + seqOrig + "|");
			int index1 = registro.indexOf("|", index);
			if (index >= 0) {
				log.debug("seqOrig encontrado");
				registro = registro.substring(0, index) + registro.substring(index1 + 1);
				consumoConf.setString("consumos", "seqs", registro);
				consumoConf.flush();
			}
		} catch (IOException e) {
			log.error("registrarMontoTxn: IOException", e);
			throw new VPosException("ED");
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				log.error("registrarMontoTxn: finally IOException", e);
			}
		}

		log.info("registrarMontoTxn: inicio");

	}

	@Override
	protected boolean validar() throws VPosException {
		log.info("inicio");
		boolean retorno = true;
		try {
			// Integer.parseInt throws on values beyond the int range, so oversized amounts fail
			// validation as well as non-numeric ones.
			Integer.parseInt(Conversion.formatMontoEntero(this.amount));
		} catch (NumberFormatException e) {
			log.fatal("error",e);
			retorno = false;
		}

		if (log.isDebugEnabled())
			log.debug("retorno:" + retorno);
		log.info("fin");
		return retorno;

	}
}
