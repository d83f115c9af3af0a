/*
 * Runs a financed credit purchase. The card's bank is checked against the banks that offer
 * financing, the user picks a plan, and the purchase then goes through the inherited Credito flow
 * with the plan in datos[10]. The bank, card, amount and chosen plan are held in the static
 * ExtrafinanciamientoBean, so a constructor must run before accion. accion clears the bean once
 * the credit flow finishes or fails. Depending on the bean's plan settings, the plan is chosen
 * either in a DialogoPlanes filled from the bean or in the standard dialog.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoPlanes;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

public class CompraFinanciamiento extends Credito {
        private static final Logger log = Logger.getLogger(CompraFinanciamiento.class);

        /**
         * Constructor for a purchase whose financing state is already in the bean. It skips the
         * bank check and fixes the transaction code in datos[4] to "0140".
         */
        public CompraFinanciamiento(JFrame parent, VPos vpos, ConfiguracionVU configuracion, String monto, String cedula, String resource,
                        boolean iniciado) throws VposUniversalException {
                        super(parent, vpos, configuracion, monto, cedula, resource);
                        log.info("inicio");
                        this.modo = 0;
                        this.parametrosAdicionales = new String[1];
                        this.enviarAdicionales = true;
                        this.mostrarDialogo = false;
                        this.aceptar = true;
                        this.datos[4] = "0140";
                        log.info("fin");
                        }

        /**
         * Constructor that starts the financing state when the bean has no bank yet. The first six
         * digits of the card number are mapped to a bank, which must be a key of the bean's
         * financing bank list, or the CFB error is thrown. The card number needs at least six
         * characters for substring. transCode is stored in datos[4] as decimal text, so 140
         * becomes "140".
         */
        public CompraFinanciamiento(JFrame parent, VPos vpos, ConfiguracionVU configuracion, String monto, String cedula, String resource,
                        int transCode) throws VposUniversalException {
                        super(parent, vpos, configuracion, monto, cedula, resource);
                        log.info("inicio");
                        if (ExtrafinanciamientoBean.getBancoExtrafinancimiento().length() == 0) {
                                                    String binTarjeta = vpos.getNumeroTarjeta().substring(0, 6);
                                                    String bancoTH = configuracion.getBin(binTarjeta);
                                                    if (!ExtrafinanciamientoBean.getListaBancoCF().containsKey(bancoTH)) {
                                                                            log.fatal("Tarjeta inv\u00e1lida para este tipo de transacci\u00f3n");
                                                                            throw new VposUniversalException("VPOS_ERROR_CFB : " + vpos.getSistConfiguracion().getTextError("CFB"));
                                                                        }
                                                    ExtrafinanciamientoBean.inicalizarBanco(bancoTH);
                                                    ExtrafinanciamientoBean.inicalizarTarjeta(vpos.getNumeroTarjetaNoEnmascarado(), this.montoRecibido);
                                                } 
                        // vtId starts empty here; accion later puts the terminal identifier from
                        // vpos in datos[8].
                        this.vtId = "";
                        this.modo = 0;
                        this.parametrosAdicionales = new String[1];
                        this.enviarAdicionales = true;
                        this.mostrarDialogo = false;
                        this.aceptar = true;
                        this.datos[4] = transCode + "";
                        log.info("fin");
                        }

        protected void accion() throws VposUniversalException {
                        log.info("inicio");
                        actualizarDatosTarjeta();
                        // The plan dialog is used only when the bean says the bank has plans and
                        // its process text contains SECUENCIA. In that case the inactivity timer
                        // is started here and datos 0 to 3 come from the bean. Otherwise the
                        // standard dialog runs, and its external data replaces the whole datos
                        // array, with only datos[1] preset from the bean.
                        if (ExtrafinanciamientoBean.isIndicaPlanesBanco()
                                                        && ExtrafinanciamientoBean.getProcesoExtrafinancimiento().indexOf("SECUENCIA") > -1) {
                                                        TimerInactividadUniversal.start();
                                                        this.dialogo = new DialogoPlanes(this.parent, this.configuracion);
                                                        this.datos[0] = ExtrafinanciamientoBean.getCedula();
                                                        this.datos[1] = ExtrafinanciamientoBean.getMontoOriginal();
                                                        this.datos[2] = ExtrafinanciamientoBean.getTipoCuenta();
                                                        this.datos[3] = ExtrafinanciamientoBean.getCvv2();
                                                     } else {
                                                        this.datos[1] = ExtrafinanciamientoBean.getMontoOriginal();
                                                        if (this.vpos.getSistConfiguracion().isActivada());
                                                        super.dialogo();
                                                        this.datos = this.dialogo.getDatosExternos();
                                                    }
                        // Both paths leave the dialog they used in this.dialogo, whose button
                        // result and parameters are read next. A timeout removes the card,
                        // ignoring any error, and fails with AM; a declined dialog fails with B10.
                        this.aceptar = this.dialogo.isButtonFlag();
                        if (TimerInactividadUniversal.isIndTimeInactividad()) {
                                                this.aceptar = false;
                                                try {
                                                                        this.vpos.removeCardProcess();
                                                                    } catch (Exception exception) {}
                                                throw new VposUniversalException(this.vpos.getSistConfiguracion().getTextError("AM"));
                                            }
                        if (!this.aceptar)
                                                throw new VposUniversalException(this.vpos.getSistConfiguracion().getTextError("B10"));
                        this.parametrosAdicionales = this.dialogo.getParametrosAdicionales();
                        // The first additional parameter is the selected plan and must be
                        // non-empty; an empty plan also fails with B10.
                        if (!this.enviarAdicionales || this.parametrosAdicionales[0].length() == 0) {
                                                        log.fatal("getopcion no pas\u00f3");
                                                        throw new VposUniversalException(this.vpos.getSistConfiguracion().getTextError("B10"));
                                                    }
                        // The plan is recorded in the bean and in datos[10], and additional
                        // parameters are switched off for the inherited credit flow. datos[8]
                        // takes the terminal identifier from vpos.
                        this.enviarAdicionales = false;
                        ExtrafinanciamientoBean.setPlanSeleccionado(this.parametrosAdicionales[0]);
                        this.datos[8] = this.vpos.getVtId();
                        this.datos[10] = this.parametrosAdicionales[0];
                        // completada tells the finally block whether super.accion returned
                        // normally. After a normal return, a failure to clear the bean is raised
                        // as an error. After a failed credit flow it is only logged, so the
                        // original exception is not replaced.
                        boolean completada = false;
                        try {
                                                super.accion();
                                                completada = true;
                                            } finally {
                                                // The bean is cleared whether or not the credit
                                                // transaction completes normally.
                                                try {
                                                                        ExtrafinanciamientoBean.limpiar();
                                                                    } catch (VPosException e) {
                                                                        if (completada)
                                                                                                throw new VposUniversalException(e);
                                                                        log.error("limpiar fall\u00f3", e);
                                                                    }
                                            }
                        log.info("fin");
                        }
}
