/*
 * Runs one point-of-sale transaction on a VPos. `enviar` first calls `dialogo`, which uses
 * `initCampos` to turn known values into preset fields in `ceMap` and shows a data-entry dialog
 * that fills the shared `datos` array. It then checks for timeout or cancellation and calls the
 * subclass's `accion`. Subclasses typically pass `Proceso` or one of the other inner
 * `AbstractClaseGenerica` tasks to an `ImagenAccion` wait screen. `Proceso` reads `datos` and
 * writes back `vtId`, `tipoCuenta`, `fechaExpiracion` and `montoRecibido`. `modo` decides which
 * `datos` slots hold the terminal id and expiry date.
 */
package ve.com.megasoft.universal.txn;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoAmpliado;
import ve.com.megasoft.universal.forma.DialogoFirma;
import ve.com.megasoft.universal.forma.DialogoSolicitud;
import ve.com.megasoft.universal.forma.DialogoSolicitudBase;
import ve.com.megasoft.universal.forma.DialogoSolicitudTeclado;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.opcion.ServiciosOLBFront;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.Conversion;

public abstract class AbstractTransaccion {
  private static final Logger log = Logger.getLogger(AbstractTransaccion.class);

  /**
   * Size of `datos`; `Proceso` reads slots 0 to 10, so this must stay at least 11.
   */
  protected static final int MAXIMO = 13;
  protected transient JFrame parent;
  protected transient VPos vpos;
  protected transient String[] datos;
  /**
   * Keys are dialog field positions as strings ("1", "2", "6", "7", "12.0", plus the
   * `posValidacion` and `posVtid` keys) or "binTarjeta"; values are the presets `initCampos` hands
   * to the dialog.
   */
  protected transient Map ceMap = new HashMap();
  protected transient ConfiguracionVU configuracion;
  protected transient String[] parametrosAdicionales;
  protected transient DialogoSolicitudBase dialogo;
  protected transient String montoRecibido;

  protected transient String montoAvance = "";
  protected transient String montoServicios = "";
  protected transient String voucherServiciosOLB = "";

  protected transient String cedula;
  protected transient String digitosChequeo = "";
  protected transient String resource = "";
  protected transient String terminales = "";
  protected transient String descripcion = "";
  /**
   * Default `ceMap` key for the terminal selector; subclasses may change it, as they may
   * `posValidacion` below.
   */
  protected transient String posVtid = "9";
  protected transient String posValidacion = "-1";
  protected transient ImageIcon imagenEspera;

  protected String respuesta = "";

  protected transient String archivo;
  protected transient String binTarjeta = "";
  protected transient char tipoTarjeta = ' ';
  protected transient String numeroCheque = "";
  protected transient String numeroCuenta = "";
  protected transient String bancoEmisorCheque = "";
  protected transient String numeroTarjeta = "";
  /**
   * With 0, `datos` follows the `datosExternos` layout and the terminal id is in slot 8. Any other
   * value selects the `datosManuales` layout, with the terminal id in slot 6 and the expiry date
   * in slot 5.
   */
  protected transient int modo = 0;
  /**
   * Gate checked by `enviar`; it starts false, so a subclass that clears `mostrarDialogo` must
   * call `setAceptar(true)` itself or `enviar` throws.
   */
  protected transient boolean aceptar;

  protected transient boolean enviarAdicionales = false;

  protected transient boolean mostrarDialogo = true;

  protected transient String seqNum;

  protected transient String vtId = "";

  protected transient String archivoUltimoCierre = "";

  protected transient String fechaExpiracion = "";

  private transient String tipoCuenta = "";

  protected boolean cargaManual = false;

  protected transient boolean indicaConRegistro = true;

  protected transient boolean flagImpresion = true;

  protected String imagenTest = "";

  /**
   * Sends the cedula to `vpos` only when it is non-empty. It picks the wait image by whether the
   * PIN is entered online, and marks the transaction as full when `resource` contains ".Consulta".
   * `initDatos` runs last so that `datos` holds 13 empty strings before any dialog.
   */
  public AbstractTransaccion(JFrame parent, VPos vpos, ConfiguracionVU configuracion, String resource, String monto,
      String cedula) {
    this.parent = parent;
    this.vpos = vpos;
    this.configuracion = configuracion;
    this.resource = resource;
    this.montoRecibido = monto;
    this.cedula = cedula;

    if (cedula != null && cedula.length() > 0) {
      vpos.setCedula(cedula);
    }

    if (this.vpos.isPinOnline()) {
      imagenEspera = ConfiguracionVU.iSolicitarPin;
    } else {
      imagenEspera = ConfiguracionVU.iProcesando;
    }

    if (resource.indexOf(".Consulta") > -1) {
      vpos.setFullTransaction();
    }

    initDatos();
  }

  protected void dialogo() throws VposUniversalException {
    // initCampos turns aceptar off for an exchange with no products, and the dialog cannot turn
    // it back on.
    aceptar = true;
    initCampos();

    TimerInactividadUniversal.start();

    // Expanded mode takes precedence over the virtual keyboard; the plain dialog is the fallback.
    if (ConfiguracionVU.isModoAmpliado()) {
      dialogo = new DialogoAmpliado(parent, true, resource, ceMap, datos, configuracion, vpos.isEMV());
    } else if (configuracion.isTecladoVirtual()) {
      dialogo = new DialogoSolicitudTeclado(parent, true, resource, ceMap, datos, configuracion, vpos.isEMV());
    } else {
      dialogo = new DialogoSolicitud(parent, true, resource, ceMap, datos, configuracion, vpos.isEMV());
    }

    // `datos` is replaced by the dialog's array, not merged, so values set before the dialog
    // survive only if the dialog returned them.
    datos = dialogo.getDatosExternos();
    aceptar = aceptar && dialogo.isButtonFlag();

    // Only an accepted dialog with no cedula given at construction takes the cedula from the first
    // field.
    if (aceptar && cedula.length() == 0) {
      cedula = datos[0];
    }

    // In multi-company mode a terminal id set through `setVtId` overrides whatever the user chose
    // in slot 8.
    if (vpos.getSistConfiguracion().isActivada() && seIndicoVtId()) {
      datos[8] = vtId;
    }

  }

  /**
   * Shows the wait image while `Proceso` pushes `datos` into `vpos`. Any exception recorded by
   * `ImagenAccion` is rethrown with only its message.
   */
  protected void procesar() throws VposUniversalException {
    ImagenAccion img = new ImagenAccion(parent, "Transacci\u00f3n en proceso", imagenEspera, new Proceso(vpos),
        configuracion.getTop(), configuracion.getLeft());

    Exception exc = img.getExcepcionActivacion();

    if (exc != null) {
      throw new VposUniversalException(exc.getMessage());
    }
  }

  /**
   * Returns `aceptar` as it stands after `accion`, so a subclass can report refusal without
   * throwing.
   */
  public boolean enviar() throws VposUniversalException {
    if (mostrarDialogo) {
      dialogo();
    }
    // Both timeout and cancellation try to remove the card, ignoring any error there. A timeout
    // then throws the "AM" configured error text, while a cancellation throws an empty message.
    if (TimerInactividadUniversal.isIndTimeInactividad() || (!aceptar)) {
      try {
        vpos.removeCardProcess();
      } catch (Exception e) {
      }
      if (TimerInactividadUniversal.isIndTimeInactividad()) {
        throw new VposUniversalException(vpos.getSistConfiguracion().getTextError("AM"));
      }
      throw new VposUniversalException("");
    }
    // The card is released before `accion` unless the transaction is full or the stripe reader
    // reports an EMV PIN block.
    if (!vpos.isFullTransaction() && !vpos.getBanda().isPinblockEMV()) {
      try {
        vpos.removeCardProcess();
      } catch (Exception e) {
      }
    }
    accion();
    return aceptar;
  }

  private void initDatos() {
    datos = new String[MAXIMO];
    for (int i = 0; i < MAXIMO; i++) {
      datos[i] = "";
    }
  }

  /**
   * Adds each preset only when its source is non-empty or parses to a non-zero amount. The
   * received amount is re-formatted through a double, so for example "0" or "" adds no amount
   * field.
   */
  protected void initCampos() throws VposUniversalException {

    if (!"".equals(cedula)) {
      ceMap.put("1", new CamposEspeciales(cedula, 3));
    }

    double montoAux = Conversion.formatMontoDouble(montoRecibido);

    if (montoAux != 0.0) {
      ceMap.put("2", new CamposEspeciales(Conversion.formatMontoString(montoAux), 0));
    }

    // `montoAvance`, `montoServicios` and the loyalty code share key "12.0", so a later one
    // replaces an earlier one. For example, a non-zero service amount hides a non-zero advance
    // amount.
    montoAux = Conversion.formatMontoDouble(montoAvance);
    if (montoAux != 0.0) {
      ceMap.put("12.0", new CamposEspeciales(montoAvance, 0));
    }

    montoAux = Conversion.formatMontoDouble(montoServicios);
    if (montoAux != 0.0) {
      ceMap.put("12.0", new CamposEspeciales(montoServicios, 0));
    }

    if (!"".equals(digitosChequeo)) {
      ceMap.put(posValidacion, new CamposEspeciales(digitosChequeo, 1));
    }
    if (!"".equals(numeroCuenta)) {
      ceMap.put("7", new CamposEspeciales(numeroCuenta, 0));
    }
    if (!"".equals(numeroCheque)) {
      ceMap.put("6", new CamposEspeciales(numeroCheque, 0));
    }
    if (!"".equals(binTarjeta)) {
      ceMap.put("binTarjeta", new CamposEspeciales(binTarjeta, 0));
    }
    // `indexOf(...) > 0` does not match a `resource` that begins with "CanjeProducto"; the name
    // must appear after its first character.
    if (resource.indexOf("CanjeProducto") > 0) {
      String codigo = vpos.getSistConfiguracion().getCodigoLealtad();
      String descripcion = vpos.getSistConfiguracion().getDescripcionLealtad();
      if ("".equals(codigo)) {
        OwnOptionPane.showMessageDialog(parent, "No hay productos disponibles para realizar el canje.",
            configuracion.getTitulo(), JOptionPane.INFORMATION_MESSAGE);
        aceptar = false;
      } else {
        ceMap.put("12.0", new CamposEspeciales(codigo, descripcion, 2));
      }
    }
    if (vpos.getSistConfiguracion().isActivada()) {
      terminales = vpos.getSistConfiguracion().getTermCod();
      descripcion = vpos.getSistConfiguracion().getDescripcion();

      // `countTokens` does not advance the tokenizer, so `valor` is still at its first token when
      // `indiceEmpresa` reads it.
      StringTokenizer valor = new StringTokenizer(terminales, ",");
      StringTokenizer desc = new StringTokenizer(descripcion, ",");

      // Cada terminal configurada debe tener su descripcion
      if (("").equals(terminales) || (valor.countTokens()) != (desc.countTokens())) {
        OwnOptionPane.showMessageDialog(parent,
            "Error en archivo de configuraci\u00f3n (vposconf.ini)." + "Por favor verifique la secci\u00f3n multiempresa.",
            "Vpos", JOptionPane.ERROR_MESSAGE);
        throw new VposUniversalException("Error en archivo de configuraci\u00f3n");
      }
      if (!("").equals(terminales)) {
        // A preset terminal id fills slot 8 only when the slot is still empty, so an id already in
        // `datos` wins here.
        if (seIndicoVtId() && ("").equals(datos[8])) {
          datos[8] = vtId;
        }
        // For example, `terminales` "001,002,003" with slot 8 holding "002" gives 2, and the
        // selector is built with -2; an unknown or empty id gives the unselected variant.
        int indice = indiceEmpresa(valor);

        if (indice > 0) {
          ceMap.put(posVtid, new CamposEspeciales(terminales, descripcion, (-1 * indice), 1, true));
        } else {
          ceMap.put(posVtid, new CamposEspeciales(terminales, descripcion, 2));
        }
      }
    }
  }

  /**
   * Devuelve la posicion (desde 1) de la terminal indicada dentro de la lista, o 0 si no se indico ninguna.
   */
  private int indiceEmpresa(StringTokenizer valor) {
    int index = 0;
    String vtidTmp = "";
    boolean found = false;


    // The slot read follows the `datos` layout chosen by `modo`.
    if (modo == 0) {
      if (!"".equals(datos[8])) {
        vtidTmp = datos[8];
      }
    } else {
      if (!"".equals(datos[6])) {
        vtidTmp = datos[6];
      }
    }

    // index counts every token read, so a match gives its 1-based position. An id missing from the
    // list gives 0.
    if (!"".equals(vtidTmp)) {
      while (valor.hasMoreTokens() && !found) {
        if ((valor.nextToken()).equals(vtidTmp)) {
          found = true;
        }
        index++;
      }
    }
    return found ? index : 0;
  }

  /**
   * Returns true when signatures are not configured or capture fails (after an error message).
   * Otherwise it returns the signature dialog's button flag. The file named by `archivo` is
   * deleted only if configured, and a second file named `archivo` minus its last four characters
   * is deleted whenever the name is longer than four.
   */
  protected boolean capturarFirma() throws VposUniversalException {
    boolean verificarFirma = true;
    if (vpos.getSistConfiguracion().isFirma()) {
      ImagenAccion img =
          new ImagenAccion(parent, "Espere mientr\u00e1s se procesa la firma...", ConfiguracionVU.iSolicitarFirma,
              new SolicitarFirma(vpos), configuracion.getTop(), configuracion.getLeft());

      if (img.getExcepcionActivacion() == null) {
        DialogoFirma dfFirma = new DialogoFirma(parent, true, archivo, "Firma Ingresada", configuracion);
        verificarFirma = dfFirma.isButtonFlag();
        if (vpos.getSistConfiguracion().isEliminarArchivoFirma()) {
          Util.borrarArchivo(archivo);
        }
        if (archivo.length() > 4) {
          Util.borrarArchivo(archivo.substring(0, (archivo.length() - 4)));
        }
      } else {
        OwnOptionPane.showMessageDialog(parent, "Se ha producido un error al intentar capturar la firma del cliente. Por favor verifique.",
            "Captura de firma", JOptionPane.ERROR_MESSAGE);
      }
    }
    return verificarFirma;
  }

  /**
   * Subclass step run by `enviar` only after the dialog was accepted in time.
   */
  protected abstract void accion() throws VposUniversalException;

  public boolean isAceptar() {
    return aceptar;
  }

  /**
   * Copies `datos` into `vpos` using one of three calls, then records what later steps need: the
   * terminal id for signature capture, and account type or expiry date depending on the call.
   */
  class Proceso extends AbstractClaseGenerica {
    public Proceso(VPos vpos) throws VposUniversalException {
      super(vpos);
    }

    public void activar() throws VposUniversalException {
      Throwable exc = null;


      vpos.setFormDialogoBase(formDialogoBase);

      try {
        // Slot 4 equal to "122" selects the financed-purchase call whatever `modo` is.
        if (datos[4].equals("122")) {
          vpos.datosCompraFinanciada(datos[0], datos[1], datos[2], datos[3], datos[4], datos[8]);
          vtId = datos[8];
          tipoCuenta = datos[2];
        } else if (modo == 0) {
          if (enviarAdicionales) {
            vpos.datosExternos(datos[0], datos[1], datos[2], datos[3], datos[4], datos[5], datos[6], datos[7], datos[8],
                datos[9], datos[10], parametrosAdicionales);
          } else {
            vpos.datosExternos(datos[0], datos[1], datos[2], datos[3], datos[4], datos[5], datos[6], datos[7], datos[8],
                datos[9], datos[10]);
          }
          vtId = datos[8];
          tipoCuenta = datos[2];
        } else {
          if (enviarAdicionales) {
            vpos.datosManuales(datos[0], datos[1], datos[2], datos[3], datos[4], datos[5], datos[6], datos[7], datos[8],
                datos[9], datos[10], 2, parametrosAdicionales);
          } else {
            vpos.datosManuales(datos[0], datos[1], datos[2], datos[3], datos[4], datos[5], datos[6], datos[7], datos[8],
                datos[9], datos[10], 2);
          }
          vtId = datos[6];

          // Se intercambian las dos primeras posiciones de la fecha con el resto
          if (datos[5] != null && datos[5].length() > 1) {
            // For example, "2512" becomes "1225".
            fechaExpiracion = datos[5].substring(2) + datos[5].substring(0, 2);
          }
        }

        // When the caller gave no amount, the amount typed in slot 1 becomes the transaction
        // amount reported by `getMonto`.
        if (montoRecibido.length() == 0) {
          montoRecibido = datos[1];
        }

      } catch (Throwable e) {
        exc = e;
      }

      if (exc != null) {
        throw new VposUniversalException(exc.getMessage());
      }
    }

  }

  /**
   * Reads the EMV public keys and loads them into the PIN pad. The reload mark is cleared only
   * after both steps succeed.
   */
  class ProcesoIntercambioLlaves extends AbstractClaseGenerica {
    public ProcesoIntercambioLlaves(VPos vpos, String vtid) throws VposUniversalException {
      super(vpos, vtid);
    }

    public void activar() throws VposUniversalException {
      Throwable exc = null;
      try {
        vpos.lecturaLLavesPublicaEMV();
        vpos.cargarLlavesAlPINPad();
        vpos.getSistConfiguracion().setMarcaCargaLLaves(false);
      } catch (Throwable e) {
        exc = e;
      }
      if (exc != null) {
        throw new VposUniversalException(exc.getMessage());
      }
    }
  }

  /**
   * Runs the "cierre" option of `ServiciosOLBFront` with the outer frame. Unlike
   * `ProcesoCierreServiciosOLB`, it keeps no voucher.
   */
  class ProcesoCierreVPos extends AbstractClaseGenerica {

    public ProcesoCierreVPos(VPos vpos, String vtid) throws VposUniversalException {
      super(vpos, vtid);
    }

    public void activar() throws VposUniversalException {
      Throwable exc = null;
      try {
        AbstractOpcion opcion = new ServiciosOLBFront(AbstractTransaccion.this.parent, vpos, "cierre");
        opcion.procesar();
      } catch (Throwable e) {
        exc = e;
      }
      if (exc != null) {
        throw new VposUniversalException(exc.getMessage());
      }
    }
  }

  class ProcesoCierreServiciosOLB extends AbstractClaseGenerica {
    public ProcesoCierreServiciosOLB(VPos vpos, String vtid) throws VposUniversalException {
      super(vpos, vtid);
    }

    public void activar() throws VposUniversalException {
      Throwable exc = null;
      try {

        AbstractOpcion opcion = new ServiciosOLBFront(AbstractTransaccion.this.parent, vpos, "cierre");
        opcion.procesar();
        // The voucher is stored only when `procesar` completed without throwing, so
        // `getVoucherServiciosOLB` keeps its previous value on failure.
        voucherServiciosOLB = opcion.getVoucherServiciosOLB();
      } catch (Throwable e) {
        exc = e;
      }
      if (exc != null) {
        throw new VposUniversalException(exc.getMessage());
      }
    }
  }

  class ProcesoLogonPinpad extends AbstractClaseGenerica {
    private String usuario = "";
    private String password = "";

    public ProcesoLogonPinpad(VPos vpos, String vtid, String usuario, String password) throws VposUniversalException {
      super(vpos, vtid);
      this.usuario = usuario;
      this.password = password;
    }

    /**
     * An empty user name marks the PIN pad as already authenticated before logon. Only
     * `VPosException` is wrapped, and it keeps the whole exception rather than just its message;
     * other runtime errors propagate unchanged.
     */
    public void activar() throws VposUniversalException {
      try {
        if (usuario.length() == 0) {
          vpos.setIndicaAutenticadoLP(true);
        } else {
          vpos.setIndicaAutenticadoLP(false);
        }
        vpos.logonPinpad(usuario, password);
      }
      catch (VPosException e) {
        throw new VposUniversalException(e);
      }
    }
  }

  /**
   * Assumes a card number of at least six characters. For example, "1234567890123456" gives check
   * digits "3456" and BIN "123456". A null or empty number leaves all card fields as they were.
   */
  protected void actualizarDatosTarjeta() {
    String tarjeta = vpos.getNumeroTarjeta();
    if (tarjeta != null && !"".equals(tarjeta)) {
      digitosChequeo = tarjeta.substring(tarjeta.length() - 4);
      binTarjeta = tarjeta.substring(0, 6);
      tipoTarjeta = vpos.getTipoTarjeta();
      numeroTarjeta = tarjeta;
    }
  }

  public String getMonto() {
    return montoRecibido;
  }

  public VPos getVpos() {
    return vpos;
  }

  public String getBinTarjeta() {
    return binTarjeta;
  }

  public String getNumeroTarjeta() {
    return numeroTarjeta;
  }

  public char getTipoTarjeta() {
    return tipoTarjeta;
  }

  public void setModo(int modo) {
    this.modo = modo;
  }

  /**
   * Stores the path of the captured signature in `archivo`, which `capturarFirma` shows and then
   * deletes. `vtId` must already be set, as `Proceso` does.
   */
  class SolicitarFirma extends AbstractClaseGenerica {
    public SolicitarFirma(VPos vpos) throws VposUniversalException {
      super(vpos);
    }

    public void activar() throws VposUniversalException {
      Exception exc = null;

      try {
        archivo = vpos.capturarFirma(vtId);
      } catch (VPosException e) {
        exc = e;
      }
      if (exc != null) {
        throw new VposUniversalException(exc.getMessage());
      }
    }
  }

  /**
   * Only waits for the configured delay, leaving `vpos` untouched.
   */
  class Test extends AbstractClaseGenerica {
    public Test(VPos vpos) throws VposUniversalException {
      super(vpos);
    }

    public void activar() throws VposUniversalException {
      AbstractTransaccion.this.sleep(AbstractTransaccion.this.configuracion.getDelay());
    }
  }

  /**
   * An interruption ends the wait early and is not reported to the caller.
   */
  protected void sleep(int tiempoEspera) {
    try {
      Thread.sleep(tiempoEspera);
    } catch (InterruptedException ex) {
    }
  }

  public String getBancoEmisorCheque() {
    return bancoEmisorCheque;
  }

  public String getNumeroCheque() {
    return numeroCheque;
  }

  public String getNumeroCuenta() {
    return numeroCuenta;
  }

  /**
   * Null is stored as "", so `initCampos` always has a string to parse; the same holds for
   * `setMontoServicios`.
   */
  public void setMontoAvance(String montoAvance) {
    if (montoAvance == null) {
      this.montoAvance = "";
    } else {
      this.montoAvance = montoAvance;
    }
  }

  public void setMontoServicios(String montoServicios) {
    if (montoServicios == null) {
      this.montoServicios = "";
    } else {
      this.montoServicios = montoServicios;
    }
  }

  public String getArchivoUltimoCierre() {
    return archivoUltimoCierre;
  }

  public String getCedula() {
    return cedula;
  }

  public String getFechaExpiracion() {
    return fechaExpiracion;
  }

  public String getTipoCuenta() {
    return tipoCuenta;
  }

  /**
   * A null id, or one that is empty or only spaces, counts as not given; for example "  " gives
   * false.
   */
  public boolean seIndicoVtId() {
    return !(vtId == null || "".equals(vtId.trim()));
  }

  public String getSeqNum() {
    return seqNum;
  }

  public boolean getIndicaConRegistro() {
    return indicaConRegistro;
  }

  public String getVtId() {
    return vtId;
  }

  /**
   * Set before `enviar` to force the terminal in multi-company mode; `Proceso` later overwrites it
   * with the value in `datos`.
   */
  public void setVtId(String vtid) {
    this.vtId = vtid;
  }

  public void setAceptar(boolean aceptar) {
    this.aceptar = aceptar;
  }

  public boolean isFlagImpresion() {
    return flagImpresion;
  }

  public void setFlagImpresion(boolean flagImpresion) {
    this.flagImpresion = flagImpresion;
  }

  public String getVoucherServiciosOLB() {
    return voucherServiciosOLB;
  }

  public void setVoucherServiciosOLB(String voucherServiciosOLB) {
    this.voucherServiciosOLB = voucherServiciosOLB;
  }
}
