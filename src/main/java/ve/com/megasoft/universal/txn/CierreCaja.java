/*
 * Handles cash-register closing in three modes chosen by tipo: 0 sends the closing through
 * procesar, 1 prints a pre-closing voucher and shows its file, and 2 finds the latest closing
 * voucher on disk and hands it to vpos. accion first decides whether a confirmation dialog is
 * needed, based on the configuration, the activation flag and whether a company identifier (vtId)
 * was passed. A non-empty vtId is validated against the configured list and stored in datos[8],
 * which getVtIdMult returns. ultimoCierre leaves the found file name in archivoUltimoCierre, and
 * the inner ImpresionReporte prints that file.
 */
package ve.com.megasoft.universal.txn;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoArchivo;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.UtilFile;

public class CierreCaja extends AbstractTransaccion {
        private static final Logger log = Logger.getLogger(CierreCaja.class);

        public static final String CLOSING_ROOT = "cierres";

        /**
         * Closing mode: 0 processes the closing, 1 prints the pre-closing, 2 reprints the last
         * closing. With any other value the switch in accion does nothing.
         */
        private final transient int tipo;

        /**
         * Whether accion shows the confirmation dialog; accion recomputes it on every call,
         * starting from the configured value.
         */
        private boolean confirmacionSettlement = false;

        /**
         * Amount and cedula are passed as empty strings because a closing carries neither. vtId
         * may be empty, which means no company identifier was given. The parent frame is
         * registered with vpos as the base for its own dialogs.
         */
        public CierreCaja(JFrame parent, VPos vpos, ConfiguracionVU configuracion, String resource, int tipo, String vtId) throws VposUniversalException {
                        super(parent, vpos, configuracion, resource, "", "");
                        log.info("inicio");
                        if (log.isDebugEnabled()) {
                                                        log.debug("tipo:" + tipo);
                                                    }
                        this.tipo = tipo;
                        this.vtId = vtId;
                        this.mostrarDialogo = false;
                        this.aceptar = true;
                        vpos.setFormDialogoBase(parent);
                        log.info("fin");
                        }

        protected void accion() throws VposUniversalException {
                        log.info("inicio");
                        log.info("vtId" + this.vtId);
                        this.confirmacionSettlement = this.vpos.getSistConfiguracion().isConfirmacionSettlement();
                        // Confirmation is resolved in this order. A given vtId always turns it
                        // off. tipo 1 follows the activation flag alone. Other modes turn it on
                        // when activated and otherwise keep the configured value. For example,
                        // tipo 0 with confirmation off in the configuration but activation on ends
                        // up showing the dialog.
                        if (this.vtId.length() > 0) {
                                                validarVtidMultiempresaOFallar();
                                                // Storing vtId in datos[8] makes it the identifier
                                                // that voucherPrecierre receives in mode 1 and that
                                                // getVtIdMult reports.
                                                this.datos[8] = this.vtId;
                                                this.confirmacionSettlement = false;
                                            } else if (this.tipo == 1) {
                                                if (this.vpos.getSistConfiguracion().isActivada()) 
                                                                                this.confirmacionSettlement = true;
                                                                        else
                                                                                this.confirmacionSettlement = false;
                                            } else {
                                                if (this.vpos.getSistConfiguracion().isActivada())
                                                                                this.confirmacionSettlement = true;
                                                                    }
                        Exception exc = null;
                        // The button result goes to aceptar. An inactivity timeout while the
                        // dialog is open stops the closing with an exception before any mode runs.
                        if (this.confirmacionSettlement) {
                                                dialogo();
                                                this.aceptar = this.dialogo.isButtonFlag();
                                                if (TimerInactividadUniversal.isIndTimeInactividad()) {
                                                                        this.aceptar = false;
                                                                        throw new VposUniversalException(this.vpos.getSistConfiguracion().getTextError(""));
                                                                    }
                                            } 
                        try {
                                                switch (this.tipo) {
                                                                        case 0:
                                                                                            // Mode 0 clears datos[4] before handing the closing
                                                                                            // to procesar.
                                                                                            this.datos[4] = "";
                                                                                            procesar();
                                                                                            break;
                                                                        case 1:
                                                                                            // Mode 1 builds the pre-closing voucher for the
                                                                                            // identifier in datos[8] and shows the closing file
                                                                                            // in a DialogoArchivo. The dialog's button decides
                                                                                            // flagImpresion, and any exception the dialog
                                                                                            // captured is rethrown here.
                                                                                            this.vpos.voucherPrecierre(this.datos[8]);
                                                                                            DialogoArchivo dialogo = new DialogoArchivo(this.parent, true, this.vpos.getArchivoCierre(), "", this.configuracion);
                                                                                            this.flagImpresion = dialogo.isButtonFlag();
                                                                                            Exception excepcion = dialogo.getExcepcion();
                                                                                            if (excepcion != null) {
                                                                                                                    log.fatal("error", excepcion);
                                                                                                                    throw new VposUniversalException(excepcion.getMessage());
                                                                                                                }
                                                                                            // A pre-closing that gets this far is reported as
                                                                                            // approved, with code 00 and message PROCESADA.
                                                                                            this.vpos.setCodRespuesta("00");
                                                                                            this.vpos.setMensajeRespuesta("PROCESADA");
                                                                                            break;
                                                                        case 2:
                                                                                            // Mode 2 reports success with the message configured
                                                                                            // for code 00 and makes the found file the closing
                                                                                            // file of vpos. ultimoCierre throws first when no
                                                                                            // file exists, so in that case these lines do not
                                                                                            // run.
                                                                                            ultimoCierre();
                                                                                            this.vpos.setCodRespuesta("00");
                                                                                            this.vpos.setMensajeRespuesta(this.vpos.getSistConfiguracion().getCodRetorno("00"));
                                                                                            this.vpos.setArchivoCierre(this.archivoUltimoCierre);
                                                                                            break;
                                                                    }
                                            } catch (VPosException e) {
                                                log.fatal("error", e);
                                                exc = e;
                                            } catch (VposUniversalException e) {
                                                log.fatal("error", e);
                                                exc = e;
                                            } 
                        if (exc != null)
                                                throw new VposUniversalException(exc.getMessage());
                        log.info("fin");
                        }

        /**
         * Builds the search directory from the configured path, an optional company folder and the
         * cierres folder, then looks for a closing file named after the company identifier with
         * the resumen marker. For example, configured path P, activation on and vtId E01 give P +
         * "E01" + separator + "cierres" + separator, and a search for "Cierre_Caja_E01".
         */
        protected void ultimoCierre() throws VposUniversalException {
                        log.info("inicio");
                        StringBuffer fileBase = new StringBuffer();
                        fileBase.append(this.vpos.getSistConfiguracion().getPath());
                        // When activated, a vtId passed by the caller takes precedence; otherwise
                        // an activated setup takes the identifier from datos[8]. A non-activated
                        // setup uses the configured vtId and adds no company folder. These
                        // assignments overwrite vtId for any later use.
                        if (this.vtId != null && this.vtId.length() > 0 && this.vpos.getSistConfiguracion().isActivada()) {
                                                    log.debug("recibida como parametro");
                                                    fileBase.append(this.vtId);
                                                    fileBase.append(File.separator);
                                                } else if (this.vpos.getSistConfiguracion().isActivada()) {
                                                    log.debug("es activada");
                                                    this.vtId = this.datos[8];
                                                    fileBase.append(this.vtId);
                                                    fileBase.append(File.separator);
                                                } else {
                                                    log.debug("NO es activada");
                                                    this.vtId = this.vpos.getSistConfiguracion().getVtId();
                                                }
                        fileBase.append(CLOSING_ROOT + File.separator);
                        log.info("fileBase            --------------> " + fileBase.toString());
                        this.archivoUltimoCierre = UtilFile.buscarNombreArchivo(fileBase.toString(), "Cierre_Caja_" + this.vtId, "resumen");
                        log.info("archivoUltimoCierre --------------> " + this.archivoUltimoCierre);
                        // An empty result from the file search means there is no voucher. The user
                        // sees an information message and the call ends with an exception carrying
                        // code 99.
                        if ("".equals(fileBase.toString()) || "".equals(this.archivoUltimoCierre)) {
                                                        log.fatal("No existe voucher de cierre a imprimir");
                                                        OwnOptionPane.showMessageDialog(this.parent, "No existe voucher de cierre a imprimir", "Vpos", JOptionPane.INFORMATION_MESSAGE);
                                                        throw new VposUniversalException("99: No existe voucher de cierre a imprimir");
                                                    }
                        log.info("fin");
                        }

        /**
         * A company identifier is accepted only when the configuration is activated and the
         * identifier is one of the comma-separated entries of termCod.
         */
        private void validarVtidMultiempresaOFallar() throws VposUniversalException {
                        // Activation is checked before list membership, so on a non-activated
                        // setup every identifier gets the "cannot set" message.
                        if (!this.vpos.getSistConfiguracion().isActivada())
                                                throw new VposUniversalException("VPOS_ERROR_GA: NO PUEDE COLOCAR IDENTIFICADOR DE EMPRESA");
                        if (!this.vpos.getSistConfiguracion().isTermCod(this.vtId))
                                                throw new VposUniversalException("VPOS_ERROR_GA: IDENTIFICADOR DE EMPRESA NO VALIDO");
                        this.confirmacionSettlement = false;
                        }

        /**
         * Returns the company identifier held in datos[8], which accion sets from a non-empty
         * vtId.
         */
        public String getVtIdMult() {
                        return this.datos[8];
                        }

        /**
         * An inner class, so it can read the enclosing instance's archivoUltimoCierre and
         * configuracion. activar prints that closing file as a voucher, so ultimoCierre must have
         * found the file before activar runs.
         */
        class ImpresionReporte extends AbstractClaseGenerica {
                        public ImpresionReporte(VPos vpos) throws VposUniversalException {
                                                    super(vpos);
                                                    CierreCaja.log.info("constructor");
                                                }

                        public void activar() throws VposUniversalException {
                                                        CierreCaja.log.info("inicio");
                                                        Util.printVoucher(CierreCaja.this.archivoUltimoCierre, CierreCaja.this.configuracion, this.vpos, false, false);
                                                        CierreCaja.log.info("fin");
                                                        }
                                                }
}
