/*
 * Runs a card-paid service purchase, such as a recharge, by reading the card itself and then
 * delegating to a Debito or Credito transaction. When no transaction code was given, dialogo reads
 * the card, rejects card types T and V, appends the configured card-type name to the resource
 * bundle and shows the standard dialog. accion then builds the delegate from that name and hands
 * it this instance's datos, modo and additional parameters. When a transaction code is given, the
 * card step is skipped, tipo stays empty, and accion uses Credito with that code in datos[4].
 * dialogo must run before accion, because the aceptar, tipo and amount values it sets drive
 * accion.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

public class CompraServicioTarjeta extends AbstractTransaccion {
        private static final Logger log = Logger.getLogger(CompraServicioTarjeta.class);

        /**
         * The card-reading dialog, kept so that its LecturaBanda can be asked for the amounts
         * after the read.
         */
        private transient ImagenAccion opcion;

        /**
         * The card-type name from the configuration, such as "Debito" or "Credito"; it stays empty
         * when the card is not read here.
         */
        private transient String tipo = "";

        /**
         * Transaction code. An empty value makes dialogo read the card; any other value is written
         * into datos[4] for the delegate.
         */
        private final transient String transcode;

        public CompraServicioTarjeta(JFrame parent, VPos vpos, ConfiguracionVU configuracion, String monto, String cedula, String resource,
                        String transcode) throws VposUniversalException {
                        super(parent, vpos, configuracion, resource, monto, cedula);
                        log.info("inicio");
                        if (log.isDebugEnabled()) {
                                                        log.debug("transcode:" + transcode);
                                                    }
                        this.transcode = transcode;
                        log.info("fin");
                        }

        protected void dialogo() throws VposUniversalException {
                        log.info("inicio");
                        // aceptar is reset on every call; only the card-type check below can clear
                        // it.
                        this.aceptar = true;
                        if (log.isDebugEnabled()) {
                                                        log.debug("transcode:" + this.transcode);
                                                    }
                        if ("".equals(this.transcode)) {
                                                        // EMV type 9 is the default. Type 1 is used only
                                                        // when there is an advance amount but no received
                                                        // amount; for example, montoRecibido "" and
                                                        // montoAvance "50" give 1.
                                                        int typeTransaction = 9;
                                                        if (this.montoRecibido.length() == 0 && this.montoAvance.length() != 0)
                                                                                typeTransaction = 1;
                                                        this.opcion = new ImagenAccion(this.parent, "", ConfiguracionVU.iDesliceChip, new LecturaBanda(this.vpos, typeTransaction, this.montoRecibido, this.montoAvance, this.parent),
                                                                                        this.configuracion.getTop(), this.configuracion.getLeft());
                                                        // After the read, a timeout removes the card,
                                                        // ignoring any error, and fails with AM. Next, any
                                                        // activation exception from the reader is rethrown
                                                        // with its message.
                                                        if (TimerInactividadUniversal.isIndTimeInactividad()) {
                                                                                try {
                                                                                                        this.vpos.removeCardProcess();
                                                                                                    } catch (Exception exception) {}
                                                                                throw new VposUniversalException("VPOS_ERROR_AM : " + this.vpos.getSistConfiguracion().getTextError("AM"));
                                                                            }
                                                        if (this.opcion.getExcepcionActivacion() != null) {
                                                                                log.fatal("error", this.opcion.getExcepcionActivacion());
                                                                                throw new VposUniversalException(this.opcion.getExcepcionActivacion().getMessage());
                                                                            }
                                                        // A first-certificate AAC or TC ends the purchase;
                                                        // when both are reported, the TC code is used for
                                                        // the message.
                                                        if (this.vpos.getBanda().isAAC() || this.vpos.getBanda().isTC()) {
                                                                                log.info("Salida por 1er Certificado");
                                                                                String codRet = "AAC";
                                                                                if (this.vpos.getBanda().isTC())
                                                                                                            codRet = "TC";
                                                                                throw new VposUniversalException("VPOS_ERROR_" + codRet + ": " + this.vpos.getSistConfiguracion().getTextError(codRet));
                                                                            }
                                                        // The amounts read by the card step replace the ones
                                                        // given to the constructor.
                                                        this.montoRecibido = ((LecturaBanda)this.opcion.getClase()).getMontoRecibido();
                                                        this.montoAvance = ((LecturaBanda)this.opcion.getClase()).getMontoAvance();
                                                        if (log.isDebugEnabled()) {
                                                                                        log.debug("vpos.getTipoTarjeta():" + this.vpos.getTipoTarjeta());
                                                                                    }
                                                        // Card types T and V are refused with an error
                                                        // message. The card data and tipo are still filled
                                                        // in, but dialogo returns before the standard
                                                        // dialog, and accion then does nothing.
                                                        switch (this.vpos.getTipoTarjeta()) {
                                                                                case 'T':
                                                                                case 'V':
                                                                                            this.aceptar = false;
                                                                                            OwnOptionPane.showMessageDialog(this.parent, "Tarjeta no permitida para realizar la recarga", "Vpos", JOptionPane.ERROR_MESSAGE);
                                                                                            break;
                                                                    }
                                                        actualizarDatosTarjeta();
                                                        this.tipo = this.configuracion.getTipoTarjeta(this.vpos.getTipoTarjeta());
                                                        // The card-type name is appended to the bundle name
                                                        // to select the type-specific texts; for example, a
                                                        // resource R with tipo Credito becomes RCredito.
                                                        this.resource += this.tipo;
                                                    }
                        if (log.isDebugEnabled()) {
                                                        log.debug("aceptar:" + this.aceptar);
                                                    }
                        if (!this.aceptar)
                                                return;
                        // The standard dialog runs in both cases. A timeout there also removes the
                        // card and fails with AM before the additional parameters are taken.
                        super.dialogo();
                        if (TimerInactividadUniversal.isIndTimeInactividad()) {
                                                try {
                                                                        this.vpos.removeCardProcess();
                                                                    } catch (Exception exception) {}
                                                throw new VposUniversalException("VPOS_ERROR_AM : " + this.vpos.getSistConfiguracion().getTextError("AM"));
                                            }
                        this.parametrosAdicionales = this.dialogo.getParametrosAdicionales();
                        log.info("fin");
                        }

        protected void accion() throws VposUniversalException {
                        log.info("inicio");
                        if (log.isDebugEnabled()) {
                                                        log.debug("aceptar:" + this.aceptar);
                                                    }
                        // When aceptar is false, accion returns without processing and without an
                        // error.
                        if (this.aceptar) {
                                                        AbstractTransaccion trans;
                                                        if (log.isDebugEnabled()) {
                                                                                        log.debug("tipo:" + this.tipo);
                                                                                    }
                                                        // The delegate is chosen from tipo: Debito also
                                                        // receives montoAvance and vtId, while Credito gets
                                                        // an empty cedula. Any other tipo, including an
                                                        // empty one, uses Credito with the code in datos[4];
                                                        // that write lands in the same array the delegate
                                                        // receives below.
                                                        if ("Debito".equals(this.tipo)) {
                                                                                trans = new Debito(this.parent, this.vpos, this.configuracion, this.montoRecibido, this.montoAvance, this.resource, this.vtId);
                                                                            } else if ("Credito".equals(this.tipo)) {
                                                                                trans = new Credito(this.parent, this.vpos, this.configuracion, this.montoRecibido, "", this.resource);
                                                                            } else {
                                                                                trans = new Credito(this.parent, this.vpos, this.configuracion, this.montoRecibido, "", this.resource);
                                                                                this.datos[4] = this.transcode;
                                                                            }
                                                        // The delegate shares this instance's datos array
                                                        // and parameters rather than building its own. Its
                                                        // accion is called directly, with additional
                                                        // parameters always switched on.
                                                        trans.setModo(this.modo);
                                                        trans.datos = this.datos;
                                                        trans.parametrosAdicionales = this.parametrosAdicionales;
                                                        trans.enviarAdicionales = true;
                                                        trans.accion();
                                                    }
                        log.info("fin");
                        }
}
