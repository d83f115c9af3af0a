/*
 * Captures a payment made by other means than a card and sends it through procesar. In foreground
 * mode it adds extra special fields to ceMap and shows the base dialog. When the entered amount is
 * zero, it keeps asking for confirmation and reopening the dialog until the user confirms,
 * cancels, or enters a nonzero amount. In background mode no dialog is shown and datos is filled
 * from the constructor values and the datosAdicionales array. initCamposAdicionales reads indices
 * 1 to 3 of that array, so it must have at least four entries whenever that method runs.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.util.Conversion;

public class OtrosMedios extends AbstractTransaccion {

    private final static Logger log = Logger.getLogger(OtrosMedios.class);

    protected static final String OTROS_GENERAL = "205";
    protected static final String OTROS_DETALLE = "206";

    protected String transcode;
    /**
     * Chooses between the interactive path and the silent path of dialogo.
     */
    protected transient boolean foreground;
    /**
     * Caller-supplied values: index 1 is a preset payment type, index 2 a reference (also copied
     * to datos[8] in background mode), index 3 a VTID used only when the system configuration is
     * activated.
     */
    protected transient String[] datosAdicionales;

    /**
     * 
     * @param parent
     * @param vpos
     * @param configuracion
     * @param monto txn monto
     * @param cedula txn cedula
     * @param resource txn resource
     * @param datosAdicionales datos adicionales de la txn
     * @param foreground indica si se muestra el dialogo
     * @throws VposUniversalException 
     */
    public OtrosMedios(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String monto, final String cedula, final String resource, final String[] datosAdicionales, final boolean foreground) throws VposUniversalException {
        super(parent, vpos, configuracion, resource, monto, cedula);
        log.info("inicio");
        if (log.isDebugEnabled()) {
            log.debug("datosAdicionales:" + datosAdicionales);
            log.debug("foreground:" + foreground);
        }
        this.foreground = foreground;
        this.datosAdicionales = datosAdicionales;
        // Makes the base transaction send parametrosAdicionales with the request.
        this.enviarAdicionales = true;
        log.info("fin");
    }

    @Override
    protected void dialogo() throws VposUniversalException {
        log.info("inicio");

        if (log.isDebugEnabled()) {
            log.debug("foreground:" + foreground);
        }
        if (foreground) {
            final String[] nomOpciones = { "Aceptar", "Cancelar" };
            boolean salir = false;
          //Captura campos adicionales para txn
            String tipoTransaccion = "";
            // Picks the detail code only when "Detalle" occurs after position 0 of the resource,
            // e.g. "...OtrosMediosDetalle" gives OTROS_DETALLE; a resource without it, or one
            // starting with it, gives OTROS_GENERAL.
            tipoTransaccion = resource.indexOf("Detalle")>0?OTROS_DETALLE:OTROS_GENERAL;
            

            if (OTROS_GENERAL.equals(tipoTransaccion) || OTROS_DETALLE.equals(tipoTransaccion)) {
                initCamposAdicionales(tipoTransaccion);
            }

            super.dialogo();
            if (log.isDebugEnabled()) {
                log.debug("aceptar:" + aceptar);
            }
            if (aceptar) {
                parametrosAdicionales = dialogo.getParametrosAdicionales();
                // A zero amount starts the confirmation loop; any nonzero amount skips it.
                Double aux = Conversion.formatMontoDouble(datos[1]);
                while ((aux == 0) && !salir) {
                    final String mensaje = "\u00bfConfirma el monto introducido?";
                    final int seleccion = OwnOptionPane.showOptionDialog(parent, mensaje, vpos.getSistConfiguracion().getAlerta(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, nomOpciones, "si");
                    // Only a YES_OPTION answer accepts the zero amount; any other answer reopens
                    // the dialog.
                    salir = (seleccion == JOptionPane.YES_OPTION);
                    if (!salir) {

                        // Rebuilds the special fields from the type code currently held in
                        // datos[4] before the dialog is shown again.
                        initCamposAdicionales(datos[4]);

                        // reset datos
                        datos[1] = "";
                        datos[0] = "";
                        // reset campos especiales
               
                        if (ceMap.containsKey("2")) {
                            // Field "2" is removed so the reopened dialog does not reuse it.
                            ceMap.remove("2");
                        }
                        super.dialogo();
                        if (!aceptar) {
                            // Cancelling the reopened dialog ends the loop with aceptar left
                            // false.
                            salir = true;
                        } else {
                            parametrosAdicionales = dialogo.getParametrosAdicionales();
                            aux = Conversion.formatMontoDouble(datos[1]);
                        }
                    }
                }
            }
        }
        else {
            // Background mode copies the caller's array as the additional parameters, so its index
            // 2 becomes the value placed in datos[8].
            this.parametrosAdicionales = datosAdicionales;
            datos[0] = cedula;
            datos[1] = montoRecibido;
            // The silent path always uses the detail code, whatever the resource says.
            datos[4] = OTROS_DETALLE;
            datos[8] = parametrosAdicionales[2];
            aceptar = true;
        }

        log.info("fin");
    }
    @Override
    protected void accion() throws VposUniversalException {
        log.info("inicio");
        procesar();
        log.info("fin");
    }
    private void initCamposAdicionales(final String tipoTransaccion) {
        log.info("inicio");
       
        // Both lists come from the "combo-dinamico" section and default to empty strings; they are
        // pushed into the system configuration before the fields are built.
        final String opciones = configuracion.getVposUniversal().getString("combo-dinamico", "tipoPago", "");
        final String valores = configuracion.getVposUniversal().getString("combo-dinamico", "tipoPagoValor", "");
        vpos.getSistConfiguracion().setTiposOtrosMedios(valores,opciones);
         

        // Field 1 is always added for the detail code, but for the general code only when the
        // configuration asks for the cedula.
        if ((OTROS_GENERAL.equals(tipoTransaccion) && vpos.getSistConfiguracion().isCedula()) || (OTROS_DETALLE.equals(tipoTransaccion))) {
            log.debug("campo 1");
            ceMap.put("1", new CamposEspeciales("", 3));
        }

        if ((OTROS_GENERAL.equals(tipoTransaccion) && vpos.getSistConfiguracion().isReferencia()) ||
            (OTROS_DETALLE.equals(tipoTransaccion) && vpos.getSistConfiguracion().isReferenciaDetalle())) {
            log.debug("campo 12.0");

            // A supplied reference is preloaded into field 12.0; an empty one leaves the field
            // blank for the user.
            if (datosAdicionales[2].length() > 0) {
                ceMap.put("12.0", new CamposEspeciales(datosAdicionales[2], 0));
            }
            else {
                ceMap.put("12.0", new CamposEspeciales("", 3));
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("tipo pago " + datosAdicionales[1]);
        }
        if (datosAdicionales[1].length() > 0) {
            ceMap.put("12.1", new CamposEspeciales(datosAdicionales[1], 9));
        }

        if (log.isDebugEnabled()) {
            log.debug("vtid " + datosAdicionales[3]);
        }
        // The caller's VTID replaces vtId only when the configuration is activated and a value was
        // given.
        if (vpos.getSistConfiguracion().isActivada() && datosAdicionales[3].length() > 0) {
            vtId = datosAdicionales[3];
        }

        log.info("fin");
    }

}
