/*
 * Runs a cash-advance or purchase-with-cashback card sale. accion reads the card through a
 * LecturaBanda wrapped in an ImagenAccion, picks the message bundle from the transaction kind and
 * the card type, and shows the confirmation dialog. It then calls procesar and captures a
 * signature on an approved response. The EMV transaction type comes from the resource name, and
 * the amounts returned by the card step replace the ones given to the constructor. Every exit
 * before procesar throws VposUniversalException, including inactivity timeouts and AAC or TC chip
 * results.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

public class Cashback extends AbstractTransaccion {
        private static final String COMPRA_MAS_VUELTO = "compramasvuelto";

        private static final Logger log = Logger.getLogger(Cashback.class);

        /**
         * The confirmation dialog starts switched off so that accion can read the card first;
         * accion switches it on just before calling super.dialogo.
         */
        public Cashback(JFrame parent, VPos vpos, ConfiguracionVU configuracion, String monto, String montoAvance, String cedula, String resource,
                        String transcode) throws VposUniversalException {
                        super(parent, vpos, configuracion, resource, monto, cedula);
                        this.montoAvance = montoAvance;
                        log.info("inicio");
                        this.mostrarDialogo = false;
                        this.aceptar = true;
                        }

        protected void accion() throws VposUniversalException {
                        // EMV type 1 is sent unless the resource name, compared in lower case,
                        // contains "compramasvuelto"; in that case type 9 is sent. For example, a
                        // resource ending in "CompraMasVueltoDebito" gives 9.
                        int tipoTransaccionEMV = 1;
                        if (this.resource.toLowerCase().indexOf(COMPRA_MAS_VUELTO) > -1)
                                                tipoTransaccionEMV = 9;
                        ImageIcon imagenOpcion = ConfiguracionVU.iDesliceChip;
                        AbstractClaseGenerica clase = new LecturaBanda(this.vpos, tipoTransaccionEMV, this.montoRecibido, this.montoAvance, this.parent);
                        String titulo = "";
                        ImagenAccion lecturaBanda = new ImagenAccion(this.parent, titulo, imagenOpcion, clase, this.configuracion.getTop(), this.configuracion
                                                        .getLeft());
                        // These checks run right after the ImagenAccion is built and read the
                        // outcome of the card step: first an inactivity timeout, then any
                        // exception raised while activating the reader, which is logged and
                        // rethrown with its message.
                        if (TimerInactividadUniversal.isIndTimeInactividad())
                                                throw new VposUniversalException("VPOS_ERROR_AM : " + this.vpos.getSistConfiguracion().getTextError("AM"));
                        if (lecturaBanda.getExcepcionActivacion() != null) {
                                                        log.fatal("error", lecturaBanda.getExcepcionActivacion());
                                                        throw new VposUniversalException(lecturaBanda.getExcepcionActivacion().getMessage());
                                                }
                        // An AAC or TC chip result ends the sale, but flagImpresion is set first,
                        // so the print flag is left on when the error is thrown.
                        if (this.vpos.getCodRespuesta().equals("AAC") || this.vpos.getCodRespuesta().equals("TC")) {
                                                this.flagImpresion = true;
                                                throw new VposUniversalException("VPOS_ERROR_" + this.vpos.getCodRespuesta() + " : " + this.vpos.getSistConfiguracion().getTextError(this.vpos.getCodRespuesta()));
                                            }
                        // For an advance (type 1), the reader's advance amount becomes the amount
                        // to charge, and card types C and P select the credit bundle. For type 9,
                        // the received amount is kept and card type V also counts as credit.
                        if (tipoTransaccionEMV == 1) {
                                                this.montoRecibido = ((LecturaBanda)clase).getMontoAvance();
                                                if (this.vpos.getBanda().getTipoTarjeta() == 'C' || this.vpos.getBanda().getTipoTarjeta() == 'P') 
                                                                                this.resource = "ve.com.megasoft.universal.resources.bundles.AvanceCredito";
                                                                        else
                                                                                this.resource = "ve.com.megasoft.universal.resources.bundles.AvanceDebito";
                                                            } else {
                                                                this.montoRecibido = ((LecturaBanda)clase).getMontoRecibido();
                                                                if (this.vpos.getBanda().getTipoTarjeta() == 'C' || this.vpos.getBanda().getTipoTarjeta() == 'P'  || this.vpos.getBanda().getTipoTarjeta() == 'V')
                                                                                        this.resource = "ve.com.megasoft.universal.resources.bundles.CompraMasVueltoCredito";
                                                                                    else
                                                                                        this.resource = "ve.com.megasoft.universal.resources.bundles.CompraMasVueltoDebito";
                                                            } 
                        // In both branches the advance amount is taken from the reader and sent as
                        // the only additional parameter.
                        this.montoAvance = ((LecturaBanda)clase).getMontoAvance();
                        this.parametrosAdicionales = new String[1];
                        this.parametrosAdicionales[0] = this.montoAvance;
                        this.enviarAdicionales = true;
                        // Card data is refreshed only after the bundle has been chosen; the dialog
                        // is then shown, and its button result decides aceptar.
                        actualizarDatosTarjeta();
                        this.mostrarDialogo = true;
                        this.aceptar = true;
                        super.dialogo();
                        this.aceptar = this.dialogo.isButtonFlag();
                        // A timeout while the dialog was open overrides the button: the card is
                        // removed, any error from removing it is ignored, and the sale is rejected
                        // with the configured error text.
                        if (TimerInactividadUniversal.isIndTimeInactividad()) {
                                                this.aceptar = false;
                                                try {
                                                                        this.vpos.removeCardProcess();
                                                                    } catch (Exception exception) {}
                                            } 
                        if (!this.aceptar)
                                                throw new VposUniversalException(this.vpos.getSistConfiguracion().getTextError(""));
                        procesar();
                        String codigo = this.vpos.getCodRespuesta();
                        // The signature is captured only when procesar leaves response code "00";
                        // writing it as "00".equals also tolerates a null code.
                        if ("00".equals(codigo))
                                                capturarFirma();
                        log.info("fin");
                        }
}
