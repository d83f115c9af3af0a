/*
 * Runs a manually keyed credit transaction identified by a transaction code. The constructors
 * record the code, and the longer form also preloads card number, expiry and authorizer into the
 * shared datos array. dialogo collects optional additional parameters from the dialog. accion then
 * checks preconditions, calls procesar, refreshes card data and captures a signature on an
 * approved response. For code 0181, accion first confirms that the sequence in datos[9] matches a
 * stored record by scanning a per-terminal control file.
 */
package ve.com.megasoft.universal.txn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.util.Util;

public class CreditoManual extends AbstractTransaccion {

    private static final Logger log = Logger.getLogger(CreditoManual.class);

    /**
     * Transaction code, copied into datos[8] at the start of accion and compared there against
     * 0181 and 0135 to choose the extra steps.
     */
    protected transient String transcode;

    public CreditoManual(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String monto, final String cedula, final String resource, final String transcode) throws VposUniversalException {
        super(parent, vpos, configuracion, resource, monto, cedula);
        log.info("inicio");
        if (log.isDebugEnabled()) {
            log.debug("transcode:" + transcode);
        }
        this.modo = 1;
        this.transcode = transcode;
        this.posVtid = "7";
        log.info("fin");
    }
    
    /**
     * This variant also fills datos[4], datos[5] and datos[7] with card number, expiry and
     * authorizer; the debug lines only show whether card number and expiry are null, never their
     * values.
     */
    public CreditoManual(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String monto, final String cedula, final String resource, final String transcode, final String fechaExpiracion, final String numeroTarjeta, final String autorizador) throws VposUniversalException {
        super(parent, vpos, configuracion, resource, monto, cedula);
        log.info("inicio");
        if (log.isDebugEnabled()) {
            log.debug("transcode:" + transcode);
            log.debug("fechaExpiracion:" + (fechaExpiracion == null ? "null" : "****"));
            log.debug("numeroTarjeta:" + (numeroTarjeta == null ? "null" : "****"));
            log.debug("autorizador:" + autorizador);
        }
        this.modo = 1;
        this.transcode = transcode;
        this.posVtid = "7";
        this.fechaExpiracion=fechaExpiracion;
        this.datos[5] = this.fechaExpiracion;
        this.numeroTarjeta=numeroTarjeta;
        this.datos[4] = this.numeroTarjeta;
        this.datos[7]=autorizador;
        log.info("fin");
    }

    @Override
    protected void accion() throws VposUniversalException {
        log.info("inicio");
        datos[8] = transcode;
        // When datos[6] is set, it replaces vtId before isConsumo runs, because nombreArchivo
        // builds the control file path from the vtId field.
        if (datos[6] != null) {
            vtId = datos[6];
        }
        if (log.isDebugEnabled()) {
            log.debug("transcode:" + transcode);
            log.debug("datos[9]:" + datos[9]);
            log.debug("datos[6]:" + datos[6]);
        }
        // A failed lookup shows the error dialog and sets aceptar to false, so procesar is
        // skipped; any other code bypasses the lookup entirely.
        if ("0181".equals(transcode) && !isConsumo(datos[9])) {
            OwnOptionPane.showMessageDialog(parent, "Número de secuencia no corresponde a Consumo realizado.", "Vpos", JOptionPane.ERROR_MESSAGE);
            aceptar = false;
        }
        if ("0135".equals(transcode)) {
            datos[10] = "";
        }
        if (aceptar) {
            procesar();
            actualizarDatosTarjeta();
            String codigo = vpos.getCodRespuesta();
            if (log.isDebugEnabled()) {
                log.debug("codigo:" + codigo);
            }
            // A null response code becomes empty, so only an explicit "00" leads to capturarFirma.
            if (codigo == null) {
                codigo = "";
            }
            if ("00".equals(codigo)) {
                capturarFirma();
            }
        }
        log.info("fin");
    }

    @Override
    protected void dialogo() throws VposUniversalException {
        log.info("inicio");
        super.dialogo();
        if (log.isDebugEnabled()) {
            log.debug("aceptar:" + aceptar);
        }
        if (aceptar) {
            parametrosAdicionales = dialogo.getParametrosAdicionales();
            if (log.isDebugEnabled()) {
                log.debug("parametrosAdicionales:" + parametrosAdicionales);
            }
            // enviarAdicionales is only raised here, when the dialog returned parameters; it is
            // not cleared when they are null.
            if (parametrosAdicionales != null) {
                enviarAdicionales = true;
            }
        }
        log.info("fin");
    }

    /**
     * Returns true only when the control file opens and some line has tag 8 equal to secuencia and
     * tag 1 equal to 136. A path error, an I/O error, an empty file or no match all give false.
     * The scan stops at the first match, and the reader is closed in finally even after an error.
     */
    private boolean isConsumo(final String secuencia) {
        log.info("inicio");
        if (log.isDebugEnabled()) {
            log.debug("secuencia:" + secuencia);
        }
        boolean found = true;
        final ConfiguracionVP sistConfiguracion = vpos.getSistConfiguracion();
        String file = "";
        try {
            file = nombreArchivo(sistConfiguracion, vtId);
        } catch (VposUniversalException e1) {
            log.fatal("error", e1);
            found = false;
        }
        BufferedReader in = null;
        if (log.isDebugEnabled()) {
            log.debug("found:" + found);
        }
        if (found) {
            try {
                in = new BufferedReader(new FileReader(file));
                String registro = in.readLine();
                // Until now found only signalled that a path was built; it is reset here so that
                // it reflects the search result.
                found = false;
                // Busca un registro de consumo (136) con la secuencia indicada
                while (registro != null && !found) {
                    if (Util.tagMessage(registro, "8").equals(secuencia) && Util.tagMessage(registro, "1").equals("136")) {
                        found = true;
                        break;
                    }
                    registro = in.readLine();
                }
            } catch (IOException e) {
                log.fatal("error", e);
                found = false;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e1) {
                    log.fatal("error", e1);
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("found:" + found);
        }
        log.info("fin");
        return found;
    }

    /**
     * Builds getPath() + [vtId + separator when activada] + archivosControl + separator + id +
     * .txt. With activada and vtId 3 this gives path + 3/archivosControl/3.txt on a / system. When
     * not activada, vtId must be empty and the configured vtId is used, so a configured 5 gives
     * path + archivosControl/5.txt. An empty vtId while activada, or a non-empty one while not,
     * throws VposUniversalException.
     */
    private String nombreArchivo(final ConfiguracionVP sistConfiguracion, final String vtId) throws VposUniversalException {
        if (log.isInfoEnabled()) {
            log.info("incio:" + vtId);
        }
        final StringBuffer file = new StringBuffer();
        file.append(sistConfiguracion.getPath());
        String vtIdTmp = vtId;
        if (sistConfiguracion.isActivada()) {
            if ("".equals(vtIdTmp)) {
                throw new VposUniversalException();
            }
            file.append(vtIdTmp);
            file.append(File.separator);
        } else {
            if (!"".equals(vtIdTmp)) {
                throw new VposUniversalException();
            }
            vtIdTmp = sistConfiguracion.getVtId();
        }
        file.append("archivosControl" + File.separator);
        file.append(vtIdTmp);
        file.append(".txt");
        if (log.isInfoEnabled()) {
            log.info("fin:" + file);
        }
        return file.toString();
    }
}
