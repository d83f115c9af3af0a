/*
 * Runs a top-up sale. When no transcode is given, dialogo reads a card first and rejects type
 * letters 'T' and 'V'. It appends the card's configured type name to the resource, then adds
 * cedula, contract and provider fields and shows the base dialog. accion does not send the request
 * itself: it builds a Debito or Credito with the same resource and hands it this object's datos
 * and parametrosAdicionales. It sets processing code "10" and calls that object's accion. With a
 * transcode, no card is read, tipo stays empty and the Credito branch puts the transcode in
 * datos[4].
 */
package ve.com.megasoft.universal.txn;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

public class Recarga extends AbstractTransaccion {

    private final static Logger log = Logger.getLogger(Recarga.class);

    private transient ImagenAccion opcion;

    /**
     * Configured card type name; staying empty sends accion into its last branch.
     */
    private transient String tipo = "";

    /**
     * An empty value means a card must be read; any other value skips the read and is sent as the
     * transaction code.
     */
    private final transient String transcode;

    public Recarga(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String monto, final String cedula, final String resource, final String transcode) throws VposUniversalException {
        super(parent, vpos, configuracion, resource, monto, cedula);

        log.info("inicio");
        if (log.isDebugEnabled()) {
            log.debug("transcode:" + transcode);
        }
        this.transcode = transcode;
        log.info("fin");
    }

    @Override
    protected void dialogo() throws VposUniversalException {
        log.info("inicio");

        // Starts true so the path without a card read goes straight to field setup.
        aceptar = true;

        if (log.isDebugEnabled()) {
            log.debug("transcode:" + transcode);
        }
        if ("".equals(transcode)) {
            opcion = new ImagenAccion(parent, "", ConfiguracionVU.iDesliceChip, new LecturaBanda(vpos,0,montoRecibido,null,parent), configuracion.getTop(), configuracion.getLeft());
	    if(TimerInactividadUniversal.isIndTimeInactividad()){ 
                // Tries to eject the card before reporting the timeout; an eject failure is
                // ignored so the AM error still propagates.
                try {  vpos.removeCardProcess(); } catch (Exception e) {}
                throw new VposUniversalException("VPOS_ERROR_AM" + " : " + vpos.getSistConfiguracion().getTextError("AM"));
            }
            if (opcion.getExcepcionActivacion() != null) {
                log.fatal("error", opcion.getExcepcionActivacion());
                throw new VposUniversalException(opcion.getExcepcionActivacion().getMessage());
            }

            // An AAC or TC certificate ends the top-up with "VPOS_ERROR_AAC" or "VPOS_ERROR_TC"
            // plus the configured text.
            if (vpos.getBanda().isAAC() || vpos.getBanda().isTC()) {
                log.info("Salida por 1er Certificado");
                String codRet = "AAC";

                if (vpos.getBanda().isTC()) {
                    codRet = "TC";
                }

                throw new VposUniversalException("VPOS_ERROR_" + codRet + ": " + vpos.getSistConfiguracion().getTextError(codRet));
            }

       
            montoRecibido = ((LecturaBanda)(opcion.getClase())).getMontoRecibido();

           

            if (log.isDebugEnabled()) {
                log.debug("vpos.getTipoTarjeta():" + vpos.getTipoTarjeta());
            }

            // Type letters 'T' and 'V' are refused with a message; every other letter is accepted.
            switch (vpos.getTipoTarjeta()) {
                case 'T':
                case 'V':
                    aceptar = false;
                    OwnOptionPane.showMessageDialog(parent, "Tarjeta no permitida para realizar la recarga", "Vpos", JOptionPane.ERROR_MESSAGE);
                break;
            }

            actualizarDatosTarjeta();
            tipo = configuracion.getTipoTarjeta(vpos.getTipoTarjeta());
            // The type name becomes a suffix of the resource, e.g. tipo "Debito" appends "Debito"
            // to it.
            resource += tipo;
        }

        if (log.isDebugEnabled()) {
            log.debug("aceptar:" + aceptar);
        }
        // A refused card leaves before any field is added or the dialog is shown.
        if (!aceptar) {
            return;
        }

        // Cedula and contract fields are added only when the VPos object already holds non-empty
        // values.
        if (vpos.getCedula().length() > 0) {
            ceMap.put("1", new CamposEspeciales(vpos.getCedula(), 7));
        }
        if (vpos.getNroContrato().length() > 0) {
            ceMap.put("12.3", new CamposEspeciales(vpos.getNroContrato(), 7));
        }

        //Proveedor servicio
        String codigoInicio = "";
        String ceValor = "";
        String ceDescripcion = "";
        // Obtiene todos los valores
        final LinkedHashMap tablaValores = configuracion.getProveedorServicio();

        // Obtiene todas las llaves
        final Set setKeyTablaValores = tablaValores.keySet();

        final Iterator itKeyTablaValores = setKeyTablaValores.iterator();

        String claveTabla = "";
        String valorTabla = "";
        String proveedorInicial = "";

        // The map is a LinkedHashMap, so keys and descriptions come out in insertion order and
        // stay paired by position. For example {"A":"Prov A","B":"Prov B"} gives "A,B," and "Prov
        // A,Prov B,", with "A" as the first provider. An empty map leaves all three strings empty.
        while (itKeyTablaValores.hasNext()) {
            claveTabla = (String)itKeyTablaValores.next();
            valorTabla = (String)tablaValores.get(claveTabla);
            //si la llave inicial no tiene nada, el valor inicial sera el primero en salir
            if (codigoInicio.length() == 0) {
                codigoInicio = claveTabla;
            }
            if (proveedorInicial.length() == 0) {
                proveedorInicial = claveTabla;
            }
            ceValor += claveTabla + ",";
            ceDescripcion += valorTabla + ",";
        }

        ceMap.put("12.4", new CamposEspeciales(ceValor, ceDescripcion, 20));
        // The first provider key is stored as a plain string, not a CamposEspeciales, under
        // "12.41".
        ceMap.put("12.41", proveedorInicial);

        super.dialogo();
        // Inactivity is checked again after the dialog, ejecting the card before throwing.
        if(TimerInactividadUniversal.isIndTimeInactividad()){ 
            try {  vpos.removeCardProcess(); } catch (Exception e) {}
            throw new VposUniversalException("VPOS_ERROR_AM" + " : " + vpos.getSistConfiguracion().getTextError("AM"));
        }
        parametrosAdicionales = dialogo.getParametrosAdicionales();
        log.info("fin");
    }

    @Override
    protected void accion() throws VposUniversalException {
        log.info("inicio");

        if (log.isDebugEnabled()) {
            log.debug("aceptar:" + aceptar);
        }
        // A refused card or a cancelled dialog sends nothing.
        if (aceptar) {
            if (log.isDebugEnabled()) {
                log.debug("tipo:" + tipo);
            }

            AbstractTransaccion trans;
            if ("Debito".equals(tipo)) {
                trans = new Debito(parent, vpos, configuracion, montoRecibido, "", resource, "");
            }
            else if ("Credito".equals(tipo)) {
                trans = new Credito(parent, vpos, configuracion, montoRecibido, "", resource);
            }
            else {
                trans = new Credito(parent, vpos, configuracion, montoRecibido, "", resource);
                // Only when no card type is known is the transcode written into datos[4], so the
                // delegated Credito sends it as the transaction code.
                datos[4] = transcode;
            }

            //Codigo de procesamiento para recarga
            parametrosAdicionales[0] = "10";
            trans.setModo(modo);
            // Both arrays are passed by reference, so whatever the delegate writes into them is
            // seen by this object too.
            trans.datos = datos;
            trans.parametrosAdicionales = parametrosAdicionales;
            trans.enviarAdicionales = true;
            trans.accion();
        }

        log.info("fin");
    }
}
