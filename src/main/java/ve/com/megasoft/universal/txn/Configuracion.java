/*
 * Runs the configuration and miscellaneous-options transaction. dialogo() fills ceMap from the
 * current ConfiguracionVU with the installed printers, printer type, active flag, connection mode,
 * serial ports and fiscal file path. Depending on the resource name, it then either shows a form
 * or presets the option in datos[4] without one. accion() reads that option from datos[4] and
 * dispatches to one of these: cash closing, printer change, security wizard, pinpad logon, loyalty
 * login, EMV key loading, or a waiter report. Background processes run through ejecutarProceso,
 * which rethrows their activation error as VposUniversalException.
 */
package ve.com.megasoft.universal.txn;

import gnu.io.CommPortIdentifier;

import java.awt.print.PrinterJob;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.print.PrintService;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.configuracion.DatosSeguridad;
import ve.com.megasoft.universal.configuracion.WizardConf;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoArchivo;
import ve.com.megasoft.universal.forma.DialogoSolicitud;
import ve.com.megasoft.universal.forma.DialogoSolicitudTeclado;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;

/**
 * Permite realizar la configuracion de la impresion
 */
public class Configuracion extends AbstractTransaccion {

    private static final Logger log = Logger.getLogger(Configuracion.class);
    private static final String PAQUETE = "ve.com.megasoft.universal.resources.bundles.";
    /**
     * Set to true only in the LoginCards branch of dialogo(); it makes option 3 ask for
     * confirmation, since no form collected the acceptance.
     */
    private transient boolean noDialogo = false;

    /**
     * Constructor de la clase que inicializa parametros
     */
    public Configuracion(JFrame parent, VPos vpos, ConfiguracionVU configuracion, String resource)
	    throws VposUniversalException {
	super(parent, vpos, configuracion, resource, "", "");
	log.info("constructor");
    }

    /**
     * Dialogo principal de la transaccion
     */
    @Override
    protected void dialogo() throws VposUniversalException {
	log.info("inicio");

	int i;

	// Traer en impresoras pool las impresoras que tiene instaladas el cliente
	String impresoras = "";

	String impresoraActual = configuracion.getNombreImpresora();
	String puertoActual = configuracion.getPuertoImpresoraFiscal().trim();
	String portsNames;
	int index, indexPort;
	String impresorasExtras = configuracion.getImpresorasExtras();
	String impresorasExtrasValores = configuracion.getImpresorasExtrasValores();
	index = indexPort = -1;
	// Each printer name is appended with a trailing comma, so two services A and B give "A,B,".
	PrintService[] printServices = PrinterJob.lookupPrintServices();
	for (i = 0; i < printServices.length; i++) {
	    impresoras = impresoras + printServices[i].getName() + ",";
	}

	// The trailing comma is kept when extra printers are configured, so that
	// impresorasExtrasValores can be appended directly; for example "A,B," plus "X" gives "A,B,X".
	if (impresoras.endsWith(",") && impresorasExtras.trim().length() <= 0) {
	    impresoras = impresoras.substring(0, impresoras.length() - 1);
	}
	// findIndex returns the current printer's token position, or 0 when it is absent. Position 0
	// becomes 2 and any other position is negated. For example, a printer at the third token gives
	// 2, which becomes -2. A printer at the first token and no match both end up as 2.
	index = findIndex(new StringTokenizer(impresoras + impresorasExtrasValores, ","), impresoraActual);
	index = index == 0 ? 2 : -index;
	ceMap.put("1", new CamposEspeciales(impresoras + impresorasExtrasValores, impresoras + impresorasExtras, index));
	// The selected value is -(type-1): type 0 gives 1, type 1 gives 0, and type 2 gives -1.
	ceMap.put("2", new CamposEspeciales("0,1,2", "Normal,Fiscal,Fiscal Archivo", -1, -(configuracion
		.getImpresoraFiscal() - 1)));
	// Both boolean fields map true to -1 and false to 2.
	ceMap.put("3", new CamposEspeciales("0,1", "Inactiva,Activa", configuracion.isImpresoraActiva() ? -1 : 2));
	ceMap.put("4", new CamposEspeciales("0,1", "Red,Local", configuracion.isConexionLocal() ? -1 : 2));

	// Field 7 gets the fiscal file path with mode 3 only for printer type 2 (file fiscal);
	// otherwise it gets mode 0.
	if (configuracion.getImpresoraFiscal() == 2) {
	    ceMap.put("7", new CamposEspeciales(configuracion.getPathArchivoFiscal(), 3));
	} else {
	    ceMap.put("7", new CamposEspeciales(configuracion.getPathArchivoFiscal(), 0));
	}

	if (log.isDebugEnabled()) {
	    log.debug("impresorasExtras:" + impresorasExtras);
	}
	// The port list is built only when extra printers are configured; otherwise field 6 shows "No
	// Aplica".
	if (!"".equals(impresorasExtras)) {
	    // Traer los puertos de comunicacion disponibles en el equipo
	    i = 0;
	    // The list starts with a blank entry, so the first detected port sits at position 1.
	    // indexPort counts detected ports from 0 and is recorded only when the port matches the
	    // configured one and the type is not 2.
	    portsNames = " ,";
	    Enumeration ports = CommPortIdentifier.getPortIdentifiers();
	    while (ports.hasMoreElements()) {
		CommPortIdentifier ident = (CommPortIdentifier) ports.nextElement();

		if (puertoActual.length() != 0 && puertoActual.equals(ident.getName())
			&& configuracion.getImpresoraFiscal() != 2) {
		    indexPort = i;
		}
		portsNames += ident.getName() + ",";
		i++;
	    }
	    // With no ports detected, the configured port is listed on its own (when set and the type
	    // is not 2). Otherwise the whole list, including the blank lead entry, is replaced by "No
	    // hay disponibles,".
	    if (i == 0) {
		if (puertoActual.length() > 0 && configuracion.getImpresoraFiscal() != 2) {
		    portsNames += puertoActual + ",";
		} else {
		    portsNames = "No hay disponibles,";
		}
	    }

	    if (configuracion.getImpresoraFiscal() != 2) {
		// With a configured port, indexPort is shifted by one to skip the blank lead entry. For
		// example, a match on the second detected port (i=1) selects position 2 in " ,COM1,COM2,".
		// With no configured port, it stays -1.
		if (puertoActual.length() == 0) {
		    ceMap.put("6", new CamposEspeciales(portsNames, portsNames, 99, indexPort));
		} else {
		    ceMap.put("6", new CamposEspeciales(portsNames, portsNames, 99, indexPort + 1));
		}
	    } else {
		ceMap.put("6", new CamposEspeciales(portsNames, portsNames, 99, indexPort));
	    }

	} else {
	    ceMap.put("6", new CamposEspeciales(" ", "No Aplica", 2));
	}

	if (log.isDebugEnabled()) {
	    log.debug("resource:" + resource);
	}
	// LoginCards (found past position 0) on a non-activated system presets option 3 with no form.
	// CargaLlavesPublicasEMVFront presets option 4. SeleccionarPrinter shows the printer form,
	// using the keyboard variant when the virtual keyboard is configured. Any other resource uses
	// the inherited dialog.
	if (resource.indexOf("LoginCards") > 0 && !vpos.getSistConfiguracion().isActivada()) {
	    aceptar = true;
	    datos[4] = "3";
	    noDialogo = true;
	} else if (resource.indexOf("CargaLlavesPublicasEMVFront") > -1) {
	    // sin forma: se cargan las llaves (opcion 4)
	    aceptar = true;
	    datos[4] = "4";
	} else if (resource.indexOf("SeleccionarPrinter") > -1) {
	    if (configuracion.isTecladoVirtual()) {
		dialogo = new DialogoSolicitudTeclado(parent, true, resource, ceMap, datos, configuracion, vpos
			.isEMV());
	    } else {
		dialogo = new DialogoSolicitud(parent, true, resource, ceMap, datos, configuracion, vpos.isEMV());
	    }

	    // The form's values and accept flag replace this transaction's fields, so accion() works
	    // on what the user entered.
	    datos = dialogo.getDatosExternos();
	    aceptar = dialogo.isButtonFlag();
	} else {
	    super.dialogo();
	}
	log.info("fin");
    }

    /**
     * Acciones a ejecutar luego del dialogo
     */
    @Override
    protected void accion() throws VposUniversalException {
	log.info("inicio");
	int opcion;
	try {
	    // A non-numeric option shows an error message and aborts with an exception.
	    opcion = Integer.parseInt(datos[4]);
	} catch (NumberFormatException e) {
	    log.fatal("error", e);
	    OwnOptionPane.showMessageDialog(parent, "Opción errada", configuracion.getTitulo(),
		    JOptionPane.ERROR_MESSAGE);
	    throw new VposUniversalException("Opción Inválida.");
	}

	if (log.isDebugEnabled()) {
	    log.debug("opcion:" + opcion);
	}
	switch (opcion) {
	case 0:// CierreCaja
	    CierreCaja cierre = new CierreCaja(parent, vpos, configuracion, resource + "Impresion", 2, "");

	    cierre.enviar();
	    archivoUltimoCierre = cierre.getArchivoUltimoCierre();

	    break;
	case 1:// Cambio de Impresora
	    // Desde la forma de Miscelaneos se pide primero la forma de la impresora.
	    if (resource.indexOf("SeleccionarPrinter") < 0) {
		new Configuracion(parent, vpos, configuracion, PAQUETE + "SeleccionarPrinter").enviar();
		aceptar = false;
		break;
	    }
	    // Form fields used: datos[0] name, [1] type, [2] active ("1"), [3] local ("1"), [5] port,
	    // [6] file path. An unparseable type stores 0, and tipoImpresora stays 0, so the path is
	    // cleared.
	    configuracion.setNombreImpresora(datos[0]);
	    int tipoImpresora = 0;
	    try {
		tipoImpresora = Integer.parseInt(datos[1]);
		configuracion.setImpresoraFiscal(tipoImpresora);
	    } catch (Exception e) {
		configuracion.setImpresoraFiscal(0);
	    }
	    configuracion.setImpresoraActiva(datos[2].equals("1"));
	    configuracion.setConexionLocal(datos[3].equals("1"));

	    configuracion.setPuertoImpresoraFiscal(datos[5]);

	    // For a file fiscal printer, the port is overwritten with datos[6] untrimmed, while the
	    // path stores the trimmed value.
	    if (tipoImpresora == 2) {
		configuracion.setPuertoImpresoraFiscal(datos[6]);
		configuracion.setPathArchivoFiscal(datos[6].trim());
	    } else {
		configuracion.setPathArchivoFiscal("");
	    }

	    aceptar = false;
	    break;

	case 2:// Configuracion
	case 5:// Logon del pinpad
	    // Option 2 loads the Seguridad form and option 5 loads the pinpad logon form. Cancelling
	    // returns with aceptar false, and a failed authentication throws. After that, option 5
	    // runs the logon and option 2 opens WizardConf.
	    DatosSeguridad dialogo = new DatosSeguridad(parent, true,
		    PAQUETE + (opcion == 2 ? "Seguridad" : DatosSeguridad.RESOURCE_LOGONPINPAD), ceMap, datos, configuracion);
	    aceptar = dialogo.isButtonFlag();
	    if (!aceptar) {
		return;
	    }

	    if (!dialogo.isAutenticacionExitosa()) {
		log.fatal("USUARIO O PASSWORD INCORRECTO");
		throw new VposUniversalException("USUARIO O PASSWORD INCORRECTO");
	    }
	    if (opcion == 5) {
		// Usuario vacio: las credenciales ya se validaron en la forma.
		ejecutarProceso("Logon del pinpad", ConfiguracionVU.iLogonPinpad, new ProcesoLogonPinpad(vpos, vtId, "", ""));
		break;
	    }
	    new WizardConf(parent, true, configuracion);
	    aceptar = false;
	    break;

	case 3:// Loguearse
	    // The confirmation is asked only when no form was shown. Choice 0 ("Aceptar") accepts; any
	    // other index, including a closed dialog, rejects. Otherwise aceptar comes from the form.
	    if (noDialogo) {
		String[] nomOpciones = { "Aceptar", "Cancelar" };
		int seleccion = OwnOptionPane.showOptionDialog(parent, "¿Desea realizar el Login de Lealtad?",
			"Vpos Universal", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
			nomOpciones, "si");
		aceptar = seleccion == 0;
	    }

	    if (log.isDebugEnabled()) {
		log.debug("aceptar:" + aceptar);
	    }

	    if (aceptar) {
		try {
		    // datos[8] is passed to the loyalty login, and a VPosException is rethrown keeping
		    // only its message.
		    vpos.loginProductos(datos[8]);
		} catch (VPosException e) {
		    throw new VposUniversalException(e.getMessage());
		}
	    }
	    break;

	case 4:// Carga de llaves publicas EMV
	    ejecutarProceso("Carga de llaves EMV", ConfiguracionVU.iIntercambioLlave, new ProcesoIntercambioLlaves(vpos, vtId));
	    break;

	case 1001:// Resumen meseros
	case 1002:// Detalle meseros

	    // The waiter id comes from datos[0]. The option value picks both the report call (summary
	    // or detail) and its title.
	    int id = Integer.parseInt(datos[0]);
	    try {
		new DialogoArchivo(parent, true, opcion == 1001 ? vpos.reporteMeseroResumen(id, datos[8]) : vpos
			.reporteMeseroDetalle(id, datos[8]), opcion == 1001 ? "RESUMEN POR MESERO"
			: "REPORTE DETALLADO POR MESERO", configuracion, vpos);
	    } catch (VPosException e) {
		log.fatal("error", e);
		throw new VposUniversalException(e.getMessage());
	    }

	    break;
	default:
	}
	log.info("fin");
    }

    /**
     * Ejecuta el proceso mientras se muestra su imagen; su error sale como excepcion.
     */
    private void ejecutarProceso(String titulo, ImageIcon imagen, AbstractClaseGenerica proceso)
	    throws VposUniversalException {
	// The process is handed to ImagenAccion. Once its constructor returns, any activation error is
	// rethrown with only its message.
	ImagenAccion img = new ImagenAccion(parent, titulo, imagen, proceso, configuracion.getTop(), configuracion
		.getLeft());
	if (img.getExcepcionActivacion() != null) {
	    throw new VposUniversalException(img.getExcepcionActivacion().getMessage());
	}
    }

    /**
     * Counts the tokens before the first exact match and returns that count, or 0 when nothing
     * matches. For example, "A,B,C" with "C" returns 2, while "A,B,C" with "A" or "Z" both return
     * 0.
     */
    private int findIndex(StringTokenizer printers, String impresoraActual) {
	log.info("inicio");
	if (log.isDebugEnabled()) {
	    log.debug("printers:" + printers);
	    log.debug("impresoraActual:" + impresoraActual);
	}
	int result = 0;
	String printer;
	boolean flag = false;

	while (printers.hasMoreTokens()) {
	    printer = printers.nextToken();

	    if (printer.equals(impresoraActual)) {
		flag = true;
		break;
	    }
	    result++;
	}
	if (log.isDebugEnabled()) {
	    log.debug("flag:" + flag);
	}
	log.info("fin");
	return flag ? result : 0;
    }
}
