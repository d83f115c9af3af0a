/*
 * Runs a debit card sale from card data to host response. The constructor fixes the transaction
 * code, type and entry mode from the card read. preEnvio validates the input, loads the ISO
 * template and calls preProceso, which gets logon keys and asks the pinpad for a PIN block, then
 * fills the request. postProceso copies the accounting date for some acquirers, and postEnvioEMV
 * finishes a chip transaction on the card with the host answer and may send an advice. The methods
 * share the iso message, banda, pinPadIdx, wk, numSeq and mode.
 */
package ve.com.megasoft.bean.transaccion;

import b2b.util.BcdLib;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionLogon;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;

import xmlIso.XMLMessage;

/**
 * Clase encargada de realizar las transacciones de Debito
 */
public class Debito extends Financiera {
    private static final Logger log = Logger.getLogger(Debito.class);

    /**
     * Master key index and working key for the PIN block. Only preProceso sets them, and only when
     * a swipe or EMV PIN block is required; otherwise pinPadIdx stays 0 and wk stays null.
     */
    protected int pinPadIdx;
    protected String wk;
    protected String pinBlock;
    protected String cvv2;
    protected String track1;
    protected String track2;
    /**
     * The same pinpad computes the PIN block in preProceso and completes the chip transaction in
     * postEnvioEMV.
     */
    protected Pinpad tarjeta;
    protected String pan;


    /**
     * Constructor de la clase
     *
     * @param vtId             - identificador del punto de venta (VID)
     * @param numseq           - identificador de la transaccion (SEQ)
     * @param amount           - monto de la transaccion
     * @param cedula           - identificacion del cliente
     * @param tipoCuenta       - tipo de cuenta de la transaccion
     * @param cvv2             - codigo de seguridad de la tarjeta
     * @param banda            - todos los datos relativos a la banda del cliente
     * @param sistConfiguracion - configuracion del sistema
     * @param tarjeta          - pinpad con el que se lee la tarjeta
     * @throws VPosException
     */
    public Debito(String vtId, int numseq, String amount, String cedula,
                  String tipoCuenta, String cvv2, Banda banda,
                  ConfiguracionVP sistConfiguracion,
                  Pinpad tarjeta) throws VPosException {
        super(vtId, numseq, amount, cedula, sistConfiguracion);
        log.info("inicio");
        if (log.isDebugEnabled()) {
            log.debug("tipoCuenta:" + tipoCuenta);
            log.debug("cvv2:..");
            log.debug("banda:" + banda);
            log.debug("tarjeta:" + tarjeta);
        }
        // These are the plain debit values; subclasses such as DebitoCashBack overwrite transCode,
        // tipoTxn and descTxn after this constructor returns.
        this.transCode = 145;
        this.tipoTxn = "00";
        this.descTxn = "Debito";
        // "0" marks that no authname is sent; validar replaces it with "P-Mercantil" for account
        // type 06.
        this.authName = "0";
        this.track1 = banda.getTrack1();
        this.track2 = banda.getTrack2();
        this.pan = banda.getPan();
        this.tipoCuenta = tipoCuenta;
        this.cvv2 = cvv2;
        this.tarjeta = tarjeta;
        this.banda = banda;
        // mode is sent as Ib022: "0" for stripe, "5" for chip read, "8" for fallback; the chip
        // test comes first, so it wins when both flags are set.
        this.mode = "0";
        if (log.isDebugEnabled()) {
            log.debug("isEmvRead: " + this.banda.isEmvRead());
            log.debug("isFallback: " + this.banda.isFallback());
        }
        if (this.banda.isEmvRead()) {
            this.mode = "5";
        } else if (banda.isFallback()) {
            this.mode = "8";
        }
        log.info("fin");
    }

    @Override
    protected void preProceso() throws VPosException {
        log.info("preProceso: inicio");
        super.preProceso();
        if (log.isDebugEnabled()) {
            log.debug("TipoTarjeta: " + banda.getTipoTarjeta());
            log.debug("isPinblockEMV: " + banda.isPinblockEMV());
        }
        // Logon and key lookup run only when some PIN block will be built, so pinPadIdx and wk are
        // filled before the pinpad calls below.
        if (banda.isPinblockSwipe() || banda.isPinblockEMV()) {
            try {
                ConfiguracionLogon.setVtId(vtId);
                // Under logon mode 0 the transaction data goes to ConfiguracionLogon before
                // getLogon; afterwards mode 1 reads the keys stored per vtId, and every other mode
                // reads the single global keys.
                if (sistConfiguracion.getLogon() == 0){
                    ConfiguracionLogon.setAmount(amount);
                    ConfiguracionLogon.setTrack2(track2);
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
            } catch (VPosException ve) {
                log.error("preProceso: VPosException", ve);
                // Only the message is kept in the new exception; the original cause survives only
                // in the log.
                throw new VPosException(ve.getMessage());
            } catch (Exception e) {
                log.error("preProceso: SerialConnectionException", e);
                throw new VPosException(e.getMessage());
            }
        }
        try {
            // Sums amount, amountAvance when it is non-empty, and montoServicios, then turns the
            // total back into the integer form stored in monto1Certificado, which is the amount
            // handed to the pinpad for the PIN block.
            double montoAux1 = Conversion.formatMontoDouble(amount);
            if (amountAvance.length() > 0) {
                double montoAux2 = Conversion.formatMontoDouble(amountAvance);
                montoAux1 = montoAux1 + montoAux2;
            }
            double montoAux3 = Conversion.formatMontoDouble(montoServicios);
            montoAux1 = montoAux1 + montoAux3;
            monto1Certificado = Conversion.formatMontoEntero(montoAux1);
        } catch (Exception e) {
            log.error("preProceso: VPosException", e);
            throw new VPosException(e.getMessage());
        }
        try {
            // Bit 52 and b052 are set only when a PIN block is made; otherwise bit 52 is cleared.
            // For a swiped card of type 'V' the bitmap is left as the template had it.
            if (banda.isEmvRead()) {
                if (banda.isPinblockEMV()) {
                    pinBlock = tarjeta.onLineCVMPinBlock(pinPadIdx, banda, monto1Certificado, wk);
                    iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 52));
                    iso.addField("b052", pinBlock);
                } else {
                    iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 52));
                }
            } else {
                if (banda.getTipoTarjeta() != 'V') {
                    if (banda.isPinblockSwipe()) {
                            pinBlock = tarjeta.pinBlock(pinPadIdx, banda,
                                    monto1Certificado, wk);
                            iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(
                                    iso.getString("PrimaryBitmap"), 52));
                            iso.addField("b052",
                                    pinBlock);
                    } else {
                        log.debug("NO pinblock");
                        iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(
                                iso.getString("PrimaryBitmap"), 52));
                    }
                }
            }

        } catch (SerialConnectionException se) {
            log.error("preProceso: SerialConnectionException", se);
            throw new VPosException(se.getMessage());
        } catch (Exception e) {
            log.error("preProceso: VPosException", e);
            throw new VPosException(e.getMessage());
        }
        log.info("preProceso: fin");
    }

    /**
     * Valida la transaccion y arma el mensaje ISO de la solicitud
     *
     * @throws VPosException
     */
    @Override
    protected void preEnvio() throws VPosException {

        log.info("preEnvio: inicio");
        // Any pending reversal is handled before this transaction is validated or built.
        reversarPrevia();

        // validar can also throw "DD" or "DE" itself; a plain false result becomes "GA".
        if (!validar()) {
            log.error("preEnvio: validar = false");
            throw new VPosException("GA");
        }
        this.mensajeReg = new Mensaje(banda.getPan(), banda.getNombre(), banda
                .getFechaVenc(), banda.getTipoTarjeta(), "", this.sistConfiguracion);
        this.mensajeReg.setCuentaSinEnm(Encode.encode(banda.getPan()));
        // The template and transcode data must be in iso before preProceso, because preProceso
        // edits its bitmap and adds b052.
        iso = mensajeIso.getIsoCmd();
        iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
        try {
            preProceso();
        } catch (VPosException ve1) {
            log.error("salida por problemas con PinBlok ", ve1);
            throw ve1;
        }

        // Obtencion de numseq
        numSeq = obtenerSecuencia(vtId, 0);
        this.mensajeReg = new Mensaje(banda.getPan(), banda.getNombre(), banda
                .getFechaVenc());

        iso.addField("SeqNum", numSeq);
        iso.addField("vtid", vtId);
        // Builds a six-character processing code: tipoTxn "00" with account "01" gives
        // "00"+"01"+"00" = "000100", and a one-digit account "1" gives "00"+"1"+"000" = "001000".
        iso.addField("Ib003", tipoTxn + tipoCuenta + (tipoCuenta.length() > 1 ? "00" : "000"));
        iso.addField("CID", cedula);
        iso.addField("CVV2", cvv2);
        iso.addField("b004", amount);
        iso.addField("b035", track2);
        iso.addField("Ib022", this.mode);
        if (log.isDebugEnabled()) {
            log.debug("authName:" + authName);
            log.debug("track1:" + track1);
        }
        // authname is sent only when validar changed authName from "0".
        if (!authName.equals("0")) {
            iso.addField("authname", authName);
        }
        // A track1 of "0" means none, so bit 45 is cleared; otherwise b045 carries it.
        if (track1.equals("0")) {
            iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(
                    iso.getString("PrimaryBitmap"), 45));
        } else {
            iso.addField("b045", track1);
        }

        if (log.isDebugEnabled()) {
            log.debug("isEmvRead: " + banda.isEmvRead());
            log.debug("getTypeTransaction: " + tarjeta.getTypeTransaction());
            log.debug("mode: " + this.mode);
        }
        // For chip reads private bit 8 is cleared and bit 55 is set, and tags 9C (transaction type
        // with a leading "0") and 9F21 (current time as HHmmss) are written before field 55 is
        // serialized.
        if (banda.isEmvRead()) {
            iso.addField("requestPrivateBmp", XMLMessage.removeBitmapField(iso.getString("requestPrivateBmp"), 8));
            iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 55));
            banda.setElementValue("9C", "0" + tarjeta.getTypeTransaction());
            SimpleDateFormat s = new SimpleDateFormat(
                    "HHmmss");
            banda.setElementValue("9F21", s.format(Calendar.getInstance()
                    .getTime()));
            try {
                // If tag 5F34 is present and passes this value test, it goes out as b023 and is
                // kept for the advice; otherwise the tag is removed from field 55 and bit 23 is
                // cleared. Any failure while reading the tags becomes "EH".
                if (banda.getField55().containsKey("5F34")
                        && (!banda.getElementValue("5F34").equals("4E50") || !BcdLib
                        .hexStr_ascii(banda.getElementValue("5F34"))
                        .equalsIgnoreCase("NP"))) {
                    log.debug("campo 5F34");
                    iso.addField("PrimaryBitmap",
                            XMLMessage.addBitmapField(iso
                                    .getString("PrimaryBitmap"), 23));
                    numeroSecuenciaEMV = banda.getElementValue("5F34");
                    iso.addField("b023", numeroSecuenciaEMV);
                } else {
                    log.debug("NO 5F34");
                    banda.getField55().remove("5F34");
                    iso.addField("PrimaryBitmap", XMLMessage
                            .removeBitmapField(iso.getString("PrimaryBitmap"),
                                    23));
                }
            } catch (Exception e) {
                log.error("preEnvio: procesar Field55 Exception", e);
                throw new VPosException("EH");
            }

            // Serialized after the 5F34 step, so a removed tag is not sent.
            iso.addField("b055", banda.getField55().getString());
        }
        // Private bits 43 and 44 are set only when the pinpad reported a serial or an application
        // version.
        if (banda.getPinpadSerial().length() > 0) {
            iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 43));
            iso.addField("SerialElectronico", banda.getPinpadSerial());
        }

        if (banda.getPinpadAppl().length() > 0) {
            iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 44));
            iso.addField("versionAppPOS", banda.getPinpadAppl());
        }
        // These checks run after the message is built; when either flag is set the method throws
        // before reqMessage is assigned.
        if (banda.isAAC()) {
            log.error("preEnvio: isAAC");
            throw new VPosException("AAC");
        }
        if (banda.isTC()) {
            log.error("preEnvio: isTC");
            throw new VPosException("TC");
        }
        mensajeIso.setIsoCmd(iso);
        reqMessage = mensajeIso.getRequest();
        log.info("preEnvio: fin");
    }

    @Override
    protected void postProceso() throws VPosException {
        log.info("postProceso: inicio");
        super.postProceso();
        // fechaContable is copied only when "bod" occurs anywhere in the lower-cased acquirer
        // name.
        if (mensajeIso.getAcquirer().toLowerCase().indexOf("bod") >= 0) {
            log.debug("bod");
            fechaContable = mensajeIso.getFechaContable();
        }
        log.info("postProceso: fin");
    }

    /**
     * Completa la transaccion EMV en la tarjeta con la respuesta recibida
     * y envia el advice cuando corresponde
     *
     * @throws VPosException
     */
    @Override
    public void postEnvioEMV() throws VPosException {
        log.info("inicio-postEnvioEMV");
        // Does nothing unless the system is configured for EMV and the card was read by chip.
        if (this.sistConfiguracion.isEMV() && banda.isEmvRead()) {
            log.debug("emv");
            Advice advice = null;

            // Defaults for no host response: status 2 and code "FF". With a response, status is 0
            // for "00" and 1 otherwise, and a blank code still falls back to "FF".
            int status = 2;

            String b039 = "FF";
            String b038 = "";
            if (respMessage != null && banda.isEmvRead()) {

                if (log.isDebugEnabled()) log.debug("mensajeIso.getRespCode():" + mensajeIso.getRespCode());
                b039 = ((mensajeIso.getRespCode().trim().length() > 0) ? mensajeIso
                        .getRespCode() : "FF");
                b038 = mensajeIso.getAuthid();
                if (log.isDebugEnabled()) {
                    log.debug("b039:" + b039);
                    log.debug("b038:" + b038);
                }
                banda.setAuthID(b038);
                if (b039.equalsIgnoreCase("00")) {
                    status = 0;
                } else {
                    status = 1;
                }
            }
            try {
                // Issuer field 55 is loaded into banda only when an advice applies to b039 and the
                // response carries a non-empty b055; otherwise field 55 is emptied and b039 is
                // mapped, a timeout to "FF" and a merchant error to "05", before the card sees it.
                if (generateAdvice(b039)
                        && (mensajeIso.getIsoCmd().getString("b055") != null && mensajeIso.getIsoCmd().getString("b055").length() > 0)) {
                    log.debug("b055");
                    banda.createField55(mensajeIso.getIsoCmd().getString("b055"), false);
                } else {
                    log.debug("NO b055");
                    banda.createEmptyField55(true);
                    if (isTimeOut(b039))
                        b039 = "FF";
                    else if (isMerchantError(b039))
                        b039 = "05";
                    log.debug(b039);
                }

                // finishEMVTransaction returns the updated banda, whose field 55 is kept in
                // campo55; the advice is only built here and is sent in the finally block.
                banda = tarjeta.finishEMVTransaction(banda, b039, status);
                campo55 = banda.getField55();
                advice = new Advice(vtId, 0, amount, cedula, banda, sistConfiguracion, mode, banda.isPositiveAdvice(mensajeIso.getRespCode()), b039, b038, numeroSecuenciaEMV, numSeq);
                // An extra voucher is requested whenever the advice for the host code is not
                // positive.
                this.aditionalVoucher = !banda.isPositiveAdvice(mensajeIso.getRespCode());
                // If the card declines (AAC) an approved host answer, the response code is
                // downgraded to "05".
                if (banda.isAAC() && mensajeIso.getRespCode().equals("00")) {
                    log.debug("AAC");
                    mensajeIso.setRespCode("05");
                }
            } catch (SerialConnectionException e) {

                // A pinpad failure turns an approved "00" into "VX"; other codes are kept and only
                // logged.
                if (mensajeIso.getRespCode().equals("00")) {
                    mensajeIso.setRespCode("VX");
                    log.error("postEnvioEMV: ERROR PINPAD + RespCode = 00", e);
                } else {
                    log.error("postEnvioEMV: ERROR PINPAD + RespCode <> 00", e);
                }
            } finally {
                // Card removal is requested only when the chip transaction did not finish; a
                // failure here is only logged.
                if (!banda.isEmvFinish()) {
                    try {
                        tarjeta.solicitarRetiroDeTarjeta();

                    } catch (SerialConnectionException sce) {
                        log.error("postEnvioEMV: solicitarRetiroDeTarjeta - SerialConnectionException" + sce);
                    }
                }
                try {
                    // The advice is sent only when it was built and the final response code calls
                    // for one; send errors are logged and not rethrown.
                    if (generateAdvice(mensajeIso.getRespCode())
                            && advice != null)
                        advice.procesar();
                    else
                        advice = null;
                } catch (VPosException e) {
                    log.error("postEnvioEMV: ERROR EN ENVIO DE ADVICE", e);
                }
                // No response ("FF") and the codes "XA" and "XC" all end up reported as "VZ".
                if (b039.equals("FF")
                        || mensajeIso.getRespCode().equals("XA")
                        || mensajeIso.getRespCode().equals("XC")) {
                    mensajeIso.setRespCode("VZ");
                }
                // With no response message the mark for this transaction is removed.
                if (respMessage == null)
                    eliminarMarca();
            }
        }
        log.info("fin-postEnvioEMV");
    }

    @Override
    protected boolean validar() throws VPosException {

        log.info("inicio-validar");
        if (!super.validar()) {
            log.info("fin-validar:false");
            return false;
        }
        log.debug(tipoCuenta);
        // A missing or empty account type is rejected with "DD"; a non-numeric one makes parseInt
        // throw NumberFormatException instead of a VPosException.
        if (tipoCuenta == null || tipoCuenta.equals("")) {
            throw new VPosException("DD"); // Datos invalidos
        } else {
            // The literals 00 to 07 are octal but equal decimal 0 to 7, so the accepted values are
            // 0 to 8 and 99. For 99 tipo is left as it was, and any other number, such as 9,
            // throws "DE".
            switch (Integer.parseInt(tipoCuenta)) {
                case 00:
                    tipo = "FAL";
                    break;
                case 01:
                    tipo = "Ahorro";
                    break;
                case 02:
                    tipo = "Corriente";
                    break;
                case 03:
                    tipo = "Credit Facility";
                    break;
                case 04:
                    tipo = "Universal";
                    break;
                case 05:
                    tipo = "Ticket";
                    break;
                case 06:
                    tipo = "Bolos Mercantil";
                    // Setting authName here is what makes preEnvio send the authname field.
                    this.authName = "P-Mercantil";
                    break;
                case 07:
                    tipo = "Puntos Lealtad";
                    break;
                case 8:
                    tipo = "Gift Card";
                    break;
                case 99:
                    break;
                default:
                    throw new VPosException("DE"); // Tipo de cuenta incorrecto
            }
            if (log.isDebugEnabled()) {
                log.debug("this.tipo:" + tipo);
            }
            // CVV2 is checked only for non-chip reads, and "0" means no CVV2. Otherwise it must be
            // 3 or 4 characters that parseInt accepts, so "12" fails on length and "12a" fails on
            // parsing.
            if (!banda.isEmvRead()) {
                log.debug("no emv");
                if (!this.cvv2.equals("0")) {
                    if (this.cvv2.length() < 3 || this.cvv2.length() > 4) {
                        log.info("fin-validar:false");
                        return false;
                    }
                    try {
                        Integer.parseInt(this.cvv2);
                    } catch (NumberFormatException e) {
                        log.fatal("error", e);
                        log.info("fin-validar:false");
                        return false;
                    }
                }
            }
        }
        log.info("fin-validar:true");
        return true;
    }
}
