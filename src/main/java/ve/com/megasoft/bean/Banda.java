package ve.com.megasoft.bean;

import b2b.util.BcdLib;

import emv.asn.ber.BerTlv;
import emv.asn.ber.BerTlvChain;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

/**
 * Clase que contiene informacion para la banda o chip de la tarjeta
 * 
 */
public class Banda implements Serializable {

    private static final long serialVersionUID = -2737350190865153284L;
    private static final Logger log = Logger.getLogger(Banda.class);
    /**
     * These are the two-character prefixes of the 9F27 bit string compared in createField55.
     */
    private static final String ARQC = "10"; //$NON-NLS-1$
    private static final String TC = "01"; //$NON-NLS-1$
    private static final String AAC = "00"; //$NON-NLS-1$
    /**
     * track1
     */
    private String track1 = "0"; //$NON-NLS-1$
    /**
     * track2
     */
    private String track2;
    /**
     * Pan de la tarjeta
     */
    private String pan;
    /**
     * Fecha de vecimiento de la tarjeta
     */
    private String fechaVenc = ""; //$NON-NLS-1$
    /**
     * D: debito
     * C: credito
     * V: cuenta corriente Visa
     * T: cuenta ahorro Visa
     */
    private char tipoTarjeta;
    /**
     * Mensaje de error
     */
    private String mensaje = null;
    private ConfiguracionVP sistema;
    private String vtId = ""; //$NON-NLS-1$
    /**
     * "0" means no service code, and clasificarTarjeta tests for it.
     */
    private String serviceCode = "0"; //$NON-NLS-1$
    private String panEncriptado = ""; //$NON-NLS-1$
    private boolean emvRead = false;
    private boolean fallback = false;
    /**
     * Campo 55
     */
    private BerTlvChain field55;
    private boolean pinblockEMV;
    private boolean pinblockSwipe = false;
    private boolean emvFinish;// Usado para indicar que hay informacion EMV que finalizar
    private String emptyField55 = null;// Campo 55 vacio
    /* 
     * Validacion TC, ARQC, AAC aprobada y negada
     */
    private String typeApprovalTransaction = ""; //$NON-NLS-1$
    private boolean typeAdvice;
    private boolean alterSwipeChip;
    private String authID; // Informacion recibida del code authorization del fallback de la tarjta EMV

    /**
     * Datos de la transaccion y del pinpad
     */
    protected int typeTransaction;
    protected String pinpadSerial = ""; //$NON-NLS-1$
    // Application label del chip
    protected String pinpadAppl = ""; //$NON-NLS-1$

    /**
     * @param pan pan de la tarjeta
     * @param mes mes vencimiento de tarjeta
     * @param anno anno de vencimiento de tarjeta
     * @param cliente cliente
     * @param sistema ConfiguracionVP
     * @param vtId Numero de terminal
     * @throws VPosException excepcion
     */
    public Banda(String pan, String mes, String anno, String cliente, ConfiguracionVP sistema, String vtId)
            throws VPosException {

        NumberFormat formatter = new DecimalFormat("00"); //$NON-NLS-1$
        this.sistema = sistema;
        this.pan = pan;
        track1 = "0"; //$NON-NLS-1$
        this.vtId = vtId;
        emvRead = false;

        // Validacion de la fecha de vencimiento
        int month;
        try {
            // The year is parsed only to reject non-numeric input, and its value is not used.
            Integer.parseInt(anno);
            month = Integer.parseInt(mes);
        } catch (final NumberFormatException e) {
            log.error("error", e); //$NON-NLS-1$
            throw new VPosException("GA"); //$NON-NLS-1$
        }
        if (anno.length() < 2 || month < 1 || month > 12) {
            throw new VPosException("GA"); //$NON-NLS-1$
        }

        if (pan.length() >= 14) {
            // Fecha en formato AAMM
            this.fechaVenc = anno.substring(anno.length() - 2) + formatter.format(month);
            // The track 2 is built as PAN, "_", then the expiry.
            this.track2 = pan + "_" + this.fechaVenc; //$NON-NLS-1$
            // This must run after pan and sistema are set. serviceCode is still "0" and emvRead is
            // false, so the service-code PIN block rule does not apply.
            this.tipoTarjeta = clasificarTarjeta();

        } else {
            throw new VPosException("GA"); //$NON-NLS-1$
        }

    }

    /**
     * @param mensaje mensaje a botar
     */
    public Banda(String mensaje) {
        // This instance carries only a message. pan, sistema and track2 stay null.
        super();
        this.mensaje = mensaje;
    }

    /**
     * Sobrecarga del constructor
     * @param mensaje
     * @param alterSwipeChip
     */
    public Banda(String mensaje, boolean alterSwipeChip) {
        super();
        this.mensaje = mensaje;
        this.alterSwipeChip = alterSwipeChip;
    }

    /**
     * @param track1 track1
     * @param track2 track2
     * @param sistema ConfiguracionVP
     * @param vtId terminal
     * @param serviceCode service code
     * @param esTransaccionEMV Indicar si se esta haciendo una transaccion EMV
     * @throws VPosException excepcion
     */
    public Banda(String track1, String track2, ConfiguracionVP sistema, String vtId, String serviceCode,
            boolean esTransaccionEMV) throws VPosException {
        this.track1 = track1;
        this.track2 = track2;
        this.sistema = sistema;
        this.vtId = vtId;
        // serviceCode and emvRead are assigned before classification because clasificarTarjeta
        // reads both to decide swipe PIN block.
        this.serviceCode = serviceCode;
        this.emvRead = esTransaccionEMV;
        setPinblockEMV(false);
        final int separator = track2.indexOf('=');
        // Without '=' the track is not split, so pan, fechaVenc and tipoTarjeta keep their
        // defaults.
        if (separator >= 0) {
            this.pan = track2.substring(0, separator);
            if (this.pan.length() < 14) {
                throw new VPosException("GA"); //$NON-NLS-1$
            }
            // The four characters after '=' are taken as the YYMM expiry. Fewer than four throws
            // StringIndexOutOfBoundsException.
            this.fechaVenc = track2.substring(separator + 1, separator + 5);

            try {
                tipoTarjeta = clasificarTarjeta();
            } catch (VPosException e) {
                log.error("error", e); //$NON-NLS-1$
                throw new VPosException(e.getMessage());
            }
        }
    }

    /**
     * 
     * @param track1 track1
     * @param track2 track2
     * @param sistema ConfiguracionVP
     * @param vtId terminal
     * @param panEnmascarado pan enmascarado
     * @param serviceCode service code
     * @param panEncriptado pan encriptado
     * @param resp Respuesta
     * @throws VPosException excepcion
     */
    public Banda(String track1, String track2, ConfiguracionVP sistema, String vtId, String panEnmascarado,
            String serviceCode, String panEncriptado, int resp) throws VPosException {

        this.sistema = sistema;
        this.vtId = vtId;
        this.pan = panEnmascarado;
        this.track1 = track1;
        this.track2 = track2;
        this.serviceCode = serviceCode;
        // Classification uses the masked PAN, so its first six characters must be digits. It runs
        // before emvRead is assigned, so it sees emvRead as false.
        this.tipoTarjeta = clasificarTarjeta();
        this.panEncriptado = panEncriptado;

        // A response of 2 marks the read as chip.
        this.emvRead = (resp == 2);
    }

    /**
     * Clasificar tarjeta
     * @return caracter que representa el tipo de tarjeta
     * @throws VPosException excepcion
     */
    private char clasificarTarjeta() throws VPosException {
        log.info("inicio"); //$NON-NLS-1$

        int min = 0;
        int max = 0;
        // The first six PAN characters must parse as an int. A shorter or non-numeric PAN throws
        // an unchecked exception here.
        final int bin = Integer.parseInt(pan.substring(0, 6));
        char tipo = 0;

        /*
         * No se activa el pinblock por banda en tarjetas AMEX
         */
        if (!(pan.startsWith("37") || pan.startsWith("34")) && !emvRead && !serviceCode.equals("0") //$NON-NLS-1$ //$NON-NLS-2$
                && (serviceCode.endsWith("0") || serviceCode.endsWith("6") || serviceCode.endsWith("7"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            pinblockSwipe = true;
        }
        // Each BIN entry is "min,max,type,pinBlockType". Non-numeric bounds raise "JA", and a
        // missing token throws NoSuchElementException.
        final Iterator iterator = sistema.getBines().iterator();
        while (iterator.hasNext()) {
            final StringTokenizer rango = new StringTokenizer((String) iterator.next(), ","); //$NON-NLS-1$
            try {
                min = Integer.parseInt(rango.nextToken());
                max = Integer.parseInt(rango.nextToken());
            } catch (final NumberFormatException e) {
                log.error("error", e); //$NON-NLS-1$
                throw new VPosException("JA"); //$NON-NLS-1$
            }
            tipo = rango.nextToken().charAt(0);
            if (bin >= min && bin <= max) {

                // A value of 0 forces swipe PIN block off and 1 forces it on. Any other value
                // keeps the result of the service-code rule.
                final int pinBlockType = Integer.parseInt(rango.nextToken());
                if (pinBlockType == 0) {
                    pinblockSwipe = false;
                } else if (pinBlockType == 1) {
                    pinblockSwipe = true;
                }
                // For PANs starting with 4, the service code overrides the configured type. 121,
                // 221 and 621 give 'V' without swipe PIN block, and 120, 126, 220, 226, 620 and
                // 626 give 'T' with it.
                if (pan.charAt(0) == '4') {
                    if (serviceCode.equals("121") || serviceCode.equals("221") || serviceCode.equals("621")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        tipo = 'V';
                        pinblockSwipe = false;
                    } else if (serviceCode.equals("120") || serviceCode.equals("126") || serviceCode.equals("220") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            || serviceCode.equals("226") || serviceCode.equals("620") || serviceCode.equals("626")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        tipo = 'T';
                        pinblockSwipe = true;
                    }
                }

                // The first range containing the BIN wins, so overlapping entries depend on the
                // order of getBines().
                return tipo;
            }
        }
        // When no range matched, a sequence number is consumed and a "VI" tracker entry is
        // recorded before '0' is returned.
        try {
            timeTrackerTarjeta();
        } catch (final VPosException e) {
            log.error("clasificarTarjeta ", e); //$NON-NLS-1$
            throw new VPosException(e.getMessage());
        }
        return '0';
    }

    /**
     * TimeTracker de la tarjeta
     * @throws VPosException excepcion
     */
    private void timeTrackerTarjeta() throws VPosException {
        // When sistema is activated, the counter is kept per terminal. Otherwise one shared
        // counter is used.
        int seq = sistema.isActivada() ? sistema.getSeqnum(vtId) : sistema.getSeqnum();
        // A zero counter is rejected with "EB" before anything is stored or tracked.
        if (seq == 0) {
            throw new VPosException("EB"); //$NON-NLS-1$
        }
        // The counter wraps back to 1 on reaching the configured limit. With a limit of 9999, 9999
        // becomes 1 and 41 becomes 42.
        seq = ((seq == sistema.getLimite()) ? 1 : (seq + 1));
        if (sistema.isActivada()) {
            sistema.setSeqnum(seq, vtId);
        } else {
            sistema.setSeqnum(seq);
        }
        final TimeTracker tracker = new TimeTracker(sistema);
        // An empty vtId is replaced by the configured terminal and kept in the field.
        vtId = vtId.equals("") ? sistema.getVtId() : vtId; //$NON-NLS-1$
        tracker.trackerInicio(vtId, seq);
        tracker.trackerFin(0, "VI", pan, vtId); //$NON-NLS-1$
    }

    /**
     * @return fechaVenc fechaVenc
     */
    public String getFechaVenc() {
        return fechaVenc;
    }

    /**
     * @return nombre del plastico
     */
    public String getNombre() {
        return ""; //$NON-NLS-1$
    }

    /**
     * @return pan
     */
    public String getPan() {
        return pan;
    }

    /**
     * @return tipoTarjeta
     */
    public char getTipoTarjeta() {
        return tipoTarjeta;
    }

    /**
     * @return Returns the track1.
     */
    public String getTrack1() {
        return track1;
    }

    /**
     * @return Returns the track2.
     */
    public String getTrack2() {
        return track2;
    }

    /**
     * @return mensaje
     */
    public String getMensaje() {
        return mensaje;
    }

    /**
     * @param string mensaje
     */
    public void setMensaje(String string) {
        mensaje = string;
    }

    /**
     * @return panEncriptado
     */
    public String getPanEncriptado() {
        return panEncriptado;
    }

    /**
     * @return emvRead
     */
    public boolean isEmvRead() {
        return emvRead;
    }

    /**
     * set del emvRead
     * @param emvRead emvRead
     */
    public void setEmvRead(boolean emvRead) {
        this.emvRead = emvRead;
    }

    /**
     * @return Returns the fallback.
     */
    public boolean isFallback() {
        return fallback;
    }

    /**
     * @param fallback The fallback to set.
     */
    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    /**
     * @return Field 55
     */
    public BerTlvChain getField55() {
        return field55;
    }

    /**
     * @param format no se usa
     */
    public void createEmptyField55(boolean format) {
        // The format argument is ignored. An exception is only logged.
        try {
            field55 = BerTlvChain.emptyField55();
            // The encoded empty field is cached so that getFinishEMV returns it instead of
            // field55.
            emptyField55 = field55.getFinishField55();
        } catch (Exception e) {
            log.error("createEmptyField55 ", e); //$NON-NLS-1$
        }
    }

    /**
     * @param cadena cadena
     * @param parseStream que hacer si formato
     */
    public void createField55(String cadena, boolean parseStream) {
        try {
            // Each call replaces any previous chain. With parseStream set, the input is converted
            // before the chain is built.
            field55 = new BerTlvChain();
            if (parseStream)
                cadena = field55.parserStream(cadena);
            field55.createChain(cadena);
            if (field55.get("9F27") != null) { //$NON-NLS-1$
                // The first two characters of the 9F27 bit string give the cryptogram type,
                // compared with AAC "00", TC "01" and ARQC "10". Any other pair leaves typeAdvice
                // and emvFinish unchanged.
                final String value = Conversion.toBitString(getElementValue("9F27")); //$NON-NLS-1$
                typeApprovalTransaction = value.substring(0, 2);
                // ARQC or TC leads to a positive advice. AAC leads to a negative one and marks EMV
                // data to finish.
                if (isARQC() || isTC())
                    typeAdvice = true;
                else if (isAAC() == true) {
                    typeAdvice = false;
                    emvFinish = true;
                }
            }
            if (field55.get("4F") != null) { //$NON-NLS-1$
                final String value = getElementValue("4F"); //$NON-NLS-1$
                // Only the two listed AID prefixes are classified. The AID needs at least 14 hex
                // characters; otherwise the exception is caught below and tipoTarjeta keeps its
                // earlier value.
                if (value.substring(0, 10).equalsIgnoreCase("A000000003") //$NON-NLS-1$
                        || value.substring(0, 10).equalsIgnoreCase("A000000004")) //$NON-NLS-1$
                    if (value.substring(10, 14).equalsIgnoreCase("1010")) { // Credito //$NON-NLS-1$
                        tipoTarjeta = 'C';
                    } else if (value.substring(10, 14).equalsIgnoreCase("3060")) { // Debito maestro //$NON-NLS-1$
                        tipoTarjeta = 'D';
                    } else if (value.substring(10, 14).equalsIgnoreCase("2010")) { // Debito visa //$NON-NLS-1$
                        // The debit AID 2010 uses the same service-code mapping as swipe
                        // classification. Other codes keep the earlier type.
                        if (serviceCode.equals("121") || serviceCode.equals("221") || serviceCode.equals("621")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            tipoTarjeta = 'V';
                        } else if (serviceCode.equals("120") || serviceCode.equals("126") || serviceCode.equals("220") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                || serviceCode.equals("226") || serviceCode.equals("620") || serviceCode.equals("626")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            tipoTarjeta = 'T';
                        }
                    }
            }
        } catch (Exception e) {
            // Errors are only logged, and fields set before the failure keep their new values.
            log.error("createField55 ", e); //$NON-NLS-1$
        }
    }

    /**
     * @param nameTag nameTag
     * @return String con el valor
     */
    public String getElementValue(String nameTag) {
        // This requires field55 to have been built by createField55 or createEmptyField55, since
        // until then it is null.
        final String tagValue = field55.getTlv(nameTag).getString();
        return tagValue;
    }

    /**
     * @param nameTag nameTag
     * @param value valor
     */
    public void setElementValue(String nameTag, String value) {
        // The length is value.length()/2 bytes written as two hex digits, so only short-form
        // lengths up to 127 bytes encode as one length byte. For example, tag "5F2A" with value
        // "0840" gives "5F2A" + "02" + "0840".
        String aux = Integer.toHexString(value.length() / 2);
        if (aux.length() < 2)
            aux = "0" + aux; //$NON-NLS-1$
        final byte[] buf = BcdLib.hexStr_bytes(nameTag + aux + value);
        final ByteArrayInputStream bais = new ByteArrayInputStream(buf);

        final BerTlv tag = new BerTlv(bais);
        field55.addTlv(tag);
    }

    /**
     * @param nameTag nameTag
     * @return BerTlv
     */
    public BerTlv getElement(String nameTag) {
        return field55.getTlv(nameTag);
    }

    /**
     * @return String con las tag del campo 55
     */
    public String getField55ToString() {
        return field55.toString();
    }

    /**
     * @param nameTag nameTag
     * @return String
     */
    public String getElementToString(String nameTag) {
        return field55.getTlv(nameTag).toString();
    }

    /**
     * @return pinblockEMV
     */
    public boolean isPinblockEMV() {
        return pinblockEMV;
    }

    /**
     * @param pinblockEMV pinblockEMV
     */
    public void setPinblockEMV(boolean pinblockEMV) {
        this.pinblockEMV = pinblockEMV;
    }

    /**
     * @return emvFinish
     */
    public boolean isEmvFinish() {
        return emvFinish;
    }

    /**
     * @param emvFinish the emvFinish to set
     */
    public void setEmvFinish(boolean emvFinish) {
        this.emvFinish = emvFinish;
    }

    /**
     * @return pinblockSwipe
     */
    public boolean isPinblockSwipe() {
        return pinblockSwipe;
    }

    /**
     * @param pinblockSwipe pinblockSwipe
     */
    public void setPinblockSwipe(boolean pinblockSwipe) {
        this.pinblockSwipe = pinblockSwipe;
    }

    /**
     * ARQC
     * @return true false
     */
    public boolean isARQC() {
        return typeApprovalTransaction.equals(ARQC);
    }

    /**
     * AAC
     * @return true false
     */
    public boolean isAAC() {
        return typeApprovalTransaction.equals(AAC);
    }

    /**
     * TC
     * @return true false
     */
    public boolean isTC() {
        return typeApprovalTransaction.equals(TC);
    }

    /**
     * Advices para campo 55
     * @param respCode respCode
     * @return true false
     */
    public boolean isPositiveAdvice(String respCode) {
        // typeAdvice starts false, so without a 9F27 tag any non-"00" response counts as advice.
        if (respCode.equals("00") && typeAdvice == true) // Positive advice
            return true;

        if (!respCode.equals("00") && typeAdvice == false) // Negative advice
            return true;

        return false;
    }

    /**
     * EMV transaccion finalizada
     * @return String con el mensaje
     */
    public String getFinishEMV() {
        // emptyField55 is only set by createEmptyField55 and is never cleared here. Once set, it
        // is returned even after a later createField55.
        if (emptyField55 != null)
            return emptyField55;
        return field55.getFinishField55();
    }

    /**
     * Determina si es una tarjeta EMV online
     * @return true false
     */
    public boolean isEMVCard() {
        // Only a fallback read whose service code starts with 2 or 6, the chip-card values, counts
        // as an EMV card.
        if (fallback && (serviceCode.startsWith("2") || serviceCode.startsWith("6"))) //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        else
            return false;
    }

    /**
     * @return the authID
     */
    public String getAuthID() {
        return authID;
    }

    /**
     * @param authID the authID to set
     */
    public void setAuthID(String authID) {
        this.authID = authID;
    }

    /**
     * @return the alterSwipeChip
     */
    public boolean isAlterSwipeChip() {
        return alterSwipeChip;
    }

    /**
     * @param alterSwipeChip the alterSwipeChip to set
     */
    public void setAlterSwipeChip(boolean alterSwipeChip) {
        this.alterSwipeChip = alterSwipeChip;
    }

    /**
     * @return typeTransaction
     */
    public int getTypeTransaction() {
        return typeTransaction;
    }

    /**
     * @param typeTransaction typeTransaction
     */
    public void setTypeTransaction(int typeTransaction) {
        this.typeTransaction = typeTransaction;
    }

    /**
     * @return pinpadSerial
     */
    public String getPinpadSerial() {
        return pinpadSerial;
    }

    /**
     * @param pinpadSerial pinpadSerial
     */
    public void setPinpadSerial(String pinpadSerial) {
        this.pinpadSerial = pinpadSerial;
    }

    /**
     * @return pinpadAppl
     */
    public String getPinpadAppl() {
        return pinpadAppl;
    }

    /**
     * @param pinpadAppl pinpadAppl
     */
    public void setPinpadAppl(String pinpadAppl) {
        this.pinpadAppl = pinpadAppl;
    }

}
