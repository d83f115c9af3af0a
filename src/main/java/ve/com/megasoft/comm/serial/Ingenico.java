package ve.com.megasoft.comm.serial;

import java.awt.Component;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.forma.OwnOptionPane;
import ve.com.megasoft.llavesemv.LlavePublicaEMV;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.Util;

/**
 * Pinpad con protocolo Ingenico ([pinpad] tipo=4 de vposconf.ini).
 *
 * Cada comando viaja en una trama STX + comando + ETX + LRC (XOR del comando y el ETX, sin el
 * STX). El pinpad confirma la trama con ACK (NAK y EOT si el LRC no coincide) y contesta con
 * STX + respuesta + ETX + LRC, que se confirma con ACK; ante un NAK la repite (Pinpad.readPort).
 * Cada intercambio abre y cierra el puerto.
 *
 * Un comando son dos letras y sus campos separados por FS (0x1C). La respuesta repite las dos
 * letras, sigue el estado (dos digitos, 00 = correcto) y sus campos, cada uno precedido de FS:
 * <pre>
 * D0 texto                                    D0 estado                          mostrar texto
 * I0                                          I0 estado serial versionSO versionAplicacion
 *                                                versionKernel modelo            datos del pinpad
 * L0 modoEMV(1/0) tipo monto montoAvance      L0 estado track1 track2            leer tarjeta (02 = chip)
 * C1 tipo monto montoAvance                   C1 estado etiquetas pinEnLinea(1/0) iniciar EMV
 * C2 llave min max mensaje monto procesando   C2 estado pinBlock etiquetas       PIN en linea del chip
 * C3 b039 estado campo55                      C3 estado etiquetas                terminar EMV
 * M0 indice                                   M0 estado                          elegir llave maestra
 * P0 pan llave min max mensaje monto procesando  P0 estado pinBlock              PIN de banda
 * R0                                          R0 estado                          retirar tarjeta
 * K0 aid                                      K0 estado                          cargar AID
 * K1 rid indice modulo exponente esquema hash expiracion(yyyyMMdd) tac  K1 estado  cargar llave EMV
 * </pre>
 * Los montos van en centimos con 12 digitos, las etiquetas EMV en hexadecimal (TLV), el PIN
 * block en formato ISO 0 cifrado con la llave de trabajo. El estado del chip (C1) se clasifica con
 * las listas "ingenico" de 2vposconf.ini ([positive], [fallback]); cualquier otro estado se
 * traduce al codigo de error de VPos de la seccion [codigosError] de ingenico.ini (BN si falta).
 */
public class Ingenico extends Pinpad {
	private static final Logger log = Logger.getLogger(Ingenico.class);

	private static final char FS = (char) 0x1C;

	private static final String MOSTRAR = "D0";
	private static final String INFORMACION = "I0";
	private static final String LECTURA = "L0";
	private static final String CHIP_INICIO = "C1";
	private static final String CHIP_PIN = "C2";
	private static final String CHIP_FIN = "C3";
	private static final String LLAVE_MAESTRA = "M0";
	private static final String PIN = "P0";
	private static final String RETIRO = "R0";
	private static final String CARGA_AID = "K0";
	private static final String CARGA_LLAVE = "K1";

	private static final String CORRECTO = "00";
	private static final String CHIP = "02";
	/** Estado que se da a una lectura que el pinpad no pudo descomponer */
	private static final String ERROR_LECTURA = "12";
	/** Estado propio del programa: tarjeta con chip deslizada con EMV activo */
	private static final String CHIP_DESLIZADO = "20";

	/**
	 * @param sistConfiguracion configuracion de VPos
	 * @param vtId terminal
	 * @throws SerialConnectionException si no se pudo conectar con el pinpad
	 */
	public Ingenico(ConfiguracionVP sistConfiguracion, String vtId) throws SerialConnectionException {
		super(sistConfiguracion, vtId);
		log.info("constructor");
	}

	/**
	 * @param sistConfiguracion configuracion de VPos
	 * @param vtId terminal
	 * @param typeTransaccion tipo de transaccion (-1 solo lectura)
	 * @param montoRecibido monto de la transaccion
	 * @param montoAvance monto del avance
	 * @param montoServicios monto de servicios
	 * @param formDialogoBase ventana duenna de los dialogos
	 * @throws SerialConnectionException si no se pudo conectar con el pinpad
	 */
	public Ingenico(ConfiguracionVP sistConfiguracion, String vtId, int typeTransaccion,
			String montoRecibido, String montoAvance, String montoServicios,
			Component formDialogoBase) throws SerialConnectionException {
		super(sistConfiguracion, vtId, typeTransaccion, montoRecibido, montoAvance, montoServicios, formDialogoBase);
		log.info("constructor");
	}

	@Override
	public void idlePrompt(String mensaje) throws SerialConnectionException {
		log.info("inicio-idlePrompt");
		int largo = getConfIngenico().getInt("ingenico", "longitudPantalla", 16);
		if (mensaje.length() > largo) {
			mensaje = mensaje.substring(0, largo);
		}
		verificar(enviar(MOSTRAR + mensaje));
		log.info("fin-idlePrompt");
	}

	/**
	 * @return Map con los datos del pinpad para la transaccion LogonPinpad
	 * @throws SerialConnectionException
	 */
	public Map logonPinpad() throws SerialConnectionException {
		log.info("inicio-logonPinpad");
		informacion();
		return datosPinpad;
	}

	@Override
	public Banda obtenerTrack() throws SerialConnectionException {
		log.info("inicio-obtenerTrack");
		try {
			informacion();
		} catch (SerialConnectionException e) {
			log.warn("No se obtuvieron los datos del pinpad, puede seguir operando", e);
		}
		String codRet = pedirMontosSiEsNecesario();
		if (codRet.equals("AM") || codRet.equals("B10")) {
			return new Banda(codRet);
		}
		if (sistConfiguracion.getTiempoSimulador() > 0) {
			Util.sleep(sistConfiguracion.getTiempoSimulador());
		}
		banda = leerTarjeta();
		if (banda.getMensaje() == null) {
			banda.setPinpadSerial((String) datosPinpad.get("SerialElectronico"));
			banda.setPinpadAppl((String) datosPinpad.get("versionAppPOS"));
		}
		log.info("fin-obtenerTrack");
		return banda;
	}

	@Override
	public Banda obtenerDatosDeLaTarjeta() throws SerialConnectionException {
		log.info("inicio-obtenerDatosDeLaTarjeta");
		typeTransaction = -1;
		montoRecibido = "";
		montoAvance = "";
		return leerTarjeta();
	}

	@Override
	public Banda finishEMVTransaction(Banda bandaNegocio, String b039, int statusRespCode) throws SerialConnectionException {
		log.info("inicio-finishEMVTransaction");
		if (log.isDebugEnabled()) log.debug("b039:" + b039 + " statusRespCode:" + statusRespCode);
		this.banda = bandaNegocio;
		try {
			String[] respuesta = verificar(enviar(CHIP_FIN + b039 + FS + statusRespCode + FS + banda.getFinishEMV()));
			banda.createField55(campo(respuesta, 1), true);
		} finally {
			banda.setEmvFinish(true);
		}
		log.info("fin-finishEMVTransaction");
		return banda;
	}

	@Override
	public String pinBlock(int posicion, Banda bandaNegocio, String monto, String wk) throws SerialConnectionException {
		log.info("inicio-pinBlock");
		this.banda = bandaNegocio;
		masterKey(posicion);
		String[] respuesta = verificar(enviar(PIN + banda.getPan() + FS + wk + FS + sistConfiguracion.getMinpin()
				+ FS + sistConfiguracion.getMaxpin() + FS + mensajePantalla + FS + monto12(monto) + FS + mensajeProcesando));
		log.info("fin-pinBlock");
		return campo(respuesta, 1);
	}

	@Override
	public String pinBlock(int posicion, Banda bandaNegocio, String monto, String wk, String mensaje) throws SerialConnectionException {
		this.mensajePantalla = mensaje;
		this.mensajeProcesando = "";
		return pinBlock(posicion, bandaNegocio, "", wk);
	}

	@Override
	public String onLineCVMPinBlock(int posicion, Banda bandaNegocio, String monto, String wk) throws SerialConnectionException {
		log.info("inicio-onLineCVMPinBlock");
		this.banda = bandaNegocio;
		masterKey(posicion);
		String[] respuesta = verificar(enviar(CHIP_PIN + wk + FS + sistConfiguracion.getMinpin() + FS
				+ sistConfiguracion.getMaxpin() + FS + mensajePantalla + FS + monto12(monto) + FS + mensajeProcesando));
		banda.createField55(campo(respuesta, 2), true);
		log.info("fin-onLineCVMPinBlock");
		return campo(respuesta, 1);
	}

	@Override
	public String onLineCVMPinBlock(int posicion, Banda bandaNegocio, String monto, String wk, String mensaje) throws SerialConnectionException {
		this.mensajePantalla = mensaje;
		this.mensajeProcesando = "";
		return onLineCVMPinBlock(posicion, bandaNegocio, "", wk);
	}

	@Override
	public void solicitarRetiroDeTarjeta() throws SerialConnectionException {
		log.info("inicio-solicitarRetiroDeTarjeta");
		verificar(enviar(RETIRO));
		if (banda != null) {
			banda.setEmvFinish(true);
		}
		log.info("fin-solicitarRetiroDeTarjeta");
	}

	/**
	 * Carga en el pinpad las AID de [aids] de ingenico.ini y las llaves publicas recibidas, con el
	 * esquema y los TAC de [mapaAids-Schema] y [mapaAids-TAC] segun el RID de cada llave.
	 */
	@Override
	public void cargarLlavesPublicasEMV(List listaDeLlaves) throws SerialConnectionException {
		log.info("inicio-cargarLlavesPublicasEMV");
		IniFile conf = getConfIngenico();
		int espera = conf.getInt("ingenico", "milisegundosEsperaEntreComandos", 500);
		for (int indice = 1; conf.getString("aids", "" + indice, null) != null; indice++) {
			verificar(enviar(CARGA_AID + conf.getString("aids", "" + indice, null)));
			Util.sleep(espera);
		}
		Iterator it = listaDeLlaves.iterator();
		while (it.hasNext()) {
			LlavePublicaEMV llave = (LlavePublicaEMV) it.next();
			verificar(enviar(CARGA_LLAVE + llave.getRid() + FS + llave.getIndice() + FS + llave.getModulo()
					+ FS + llave.getExponente() + FS + conf.getString("mapaAids-Schema", llave.getRid(), "")
					+ FS + (llave.getHash() == null ? "" : llave.getHash())
					+ FS + LlavePublicaEMV.FORMATO_FECHA_YYYYMMDD.format(llave.getFechaDeExpiracion())
					+ FS + conf.getString("mapaAids-TAC", llave.getRid(), "")));
			Util.sleep(espera);
		}
		idlePrompt(sistConfiguracion.getPinpadName());
		log.info("fin-cargarLlavesPublicasEMV");
	}

	@Override
	protected String masterKey(int posicion) throws SerialConnectionException {
		log.info("inicio-masterKey");
		return verificar(enviar(LLAVE_MAESTRA + posicion))[0];
	}

	private void informacion() throws SerialConnectionException {
		String[] respuesta = verificar(enviar(INFORMACION));
		datosPinpad.put("SerialElectronico", campo(respuesta, 1));
		datosPinpad.put("VersionSO", campo(respuesta, 2));
		datosPinpad.put("versionAppPOS", campo(respuesta, 3));
		datosPinpad.put("VersionKernel", campo(respuesta, 4));
		datosPinpad.put("ModeloPOS", campo(respuesta, 5));
		datosPinpad.put("MarcaPOS", getConfIngenico().getString("ingenico", "marcaPOS", "4"));
	}

	/**
	 * Lee la tarjeta: por banda devuelve sus tracks; si el pinpad detecta el chip, inicia EMV.
	 * Los errores quedan como mensaje de la Banda.
	 */
	private Banda leerTarjeta() {
		try {
			String[] respuesta = enviar(LECTURA + (sistConfiguracion.isEMV() ? "1" : "0") + FS + typeTransaction
					+ FS + monto12(montoRecibido) + FS + monto12(montoAvance));
			if (respuesta[0].equals(CORRECTO)) {
				return evaluarBanda(campo(respuesta, 1), campo(respuesta, 2));
			}
			if (respuesta[0].equals(CHIP)) {
				return iniciarChip();
			}
			return new Banda(codigoError(respuesta[0]));
		} catch (SerialConnectionException e) {
			log.error("leerTarjeta", e);
			return new Banda(e.getMessage());
		} catch (RuntimeException e) {
			log.error("leerTarjeta: datos de la tarjeta ilegibles", e);
			return new Banda(codigoError(ERROR_LECTURA));
		}
	}

	private Banda evaluarBanda(String track1, String track2) throws SerialConnectionException {
		int separador = track2.indexOf('=');
		if (separador < 0) {
			return new Banda(codigoError(ERROR_LECTURA));
		}
		String serviceCode = track2.substring(separador + 5, separador + 8);
		// Una tarjeta con chip se lee por el chip mientras EMV este activo
		if (sistConfiguracion.isEMV() && (serviceCode.startsWith("2") || serviceCode.startsWith("6"))) {
			mostrarMensaje(CHIP_DESLIZADO);
			return new Banda(codigoError(CHIP_DESLIZADO), true);
		}
		try {
			return new Banda(track1.length() == 0 ? "0" : track1, track2, sistConfiguracion, "", serviceCode, false);
		} catch (VPosException e) {
			throw new SerialConnectionException(e);
		}
	}

	private Banda iniciarChip() throws SerialConnectionException {
		String[] respuesta = enviar(CHIP_INICIO + typeTransaction + FS + monto12(montoRecibido) + FS + monto12(montoAvance));
		String estado = respuesta[0];
		if (sistConfiguracion.isPositive("ingenico", estado)) {
			String etiquetas = campo(respuesta, 1);
			Banda aux = new Banda(null);
			aux.createField55(etiquetas, true);
			// Etiqueta 57: track 2 equivalente, separador D y relleno F
			String track2 = Util.replace(aux.getElementValue("57"), "D", "=");
			if (track2.endsWith("F")) {
				track2 = track2.substring(0, track2.length() - 1);
			}
			int separador = track2.indexOf('=');
			Banda chip;
			try {
				chip = new Banda("0", track2, sistConfiguracion, "", track2.substring(separador + 5, separador + 8), true);
			} catch (VPosException e) {
				throw new SerialConnectionException(e);
			}
			chip.createField55(etiquetas, true);
			chip.setTypeTransaction(typeTransaction);
			chip.setPinblockEMV(campo(respuesta, 2).equals("1"));
			chip.setPinblockSwipe(false);
			// Una lectura sin transaccion no deja dialogo EMV abierto
			chip.setEmvFinish(typeTransaction == -1);
			return chip;
		}
		if (sistConfiguracion.isFallBack("ingenico", estado)) {
			mostrarMensaje(estado);
			Banda fallback = new Banda(null);
			fallback.setFallback(true);
			return fallback;
		}
		return new Banda(codigoError(estado));
	}

	private void mostrarMensaje(String estado) {
		if (ConfiguracionVP.isMessageBox()) {
			OwnOptionPane.showMessageDialog(formDialogoBase, sistConfiguracion.getMessageError("ingenico", estado),
					"Vpos Universal", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Envia un comando y devuelve la respuesta: estado y campos.
	 */
	private String[] enviar(String comando) throws SerialConnectionException {
		if (log.isDebugEnabled()) log.debug("comando:" + comando);
		String trama = (char) STX + comando + (char) ETX;
		trama = trama + lrc(trama);
		String respuesta;
		try {
			openPort(comando.substring(0, 2));
			conexionPinpad.outputStream.write(trama.getBytes("ISO-8859-1"));
			timeOutThread = new Thread(this);
			timeOutThread.start();
			respuesta = readPort();
		} catch (IOException e) {
			log.fatal("error", e);
			throw new SerialConnectionException("BN");
		} finally {
			closePort();
		}
		if (log.isDebugEnabled()) log.debug("respuesta:" + respuesta);
		int inicio = respuesta == null ? -1 : respuesta.indexOf(STX);
		int fin = respuesta == null ? -1 : respuesta.lastIndexOf(ETX);
		if (inicio < 0 || fin < inicio + 5 || !respuesta.startsWith(comando.substring(0, 2), inicio + 1)) {
			log.error("Respuesta invalida del pinpad");
			throw new SerialConnectionException("BN");
		}
		return respuesta.substring(inicio + 3, fin).split(String.valueOf(FS), -1);
	}

	private String[] verificar(String[] respuesta) throws SerialConnectionException {
		if (!respuesta[0].equals(CORRECTO)) {
			throw new SerialConnectionException(codigoError(respuesta[0]));
		}
		return respuesta;
	}

	private static String campo(String[] respuesta, int indice) {
		return indice < respuesta.length ? respuesta[indice] : "";
	}

	private static String monto12(String monto) {
		String digitos = monto == null ? "" : monto.replaceAll("[^0-9]", "");
		return "000000000000".substring(Math.min(12, digitos.length())) + digitos;
	}

	private String codigoError(String estado) {
		return getConfIngenico().getString("codigosError", estado, "BN");
	}

	private IniFile getConfIngenico() {
		return sistConfiguracion.getConfPinpadIngenico();
	}
}
