package ve.com.megasoft.universal.forma;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.txn.Cashback;
import ve.com.megasoft.universal.txn.CompraFinanciamiento;
import ve.com.megasoft.universal.txn.Configuracion;
import ve.com.megasoft.universal.txn.ConsultaCreditoFinanciamiento;
import ve.com.megasoft.universal.txn.Credito;
import ve.com.megasoft.universal.txn.Debito;

/**
 * Sub-menu de una seccion de vposuniversal.ini (nroproducto, tipo<i>, tecla<i>, activo<i>,
 * imagen<i>). La opcion elegida arma y envia la transaccion del archivo de recursos tipo<i>; el
 * contexto lo indica ConfiguracionVU.getIdTxn():
 * <ul>
 * <li>0 credito, 1 debito (la tarjeta ya se leyo): Credito o Debito; las opciones
 * ConsultaFinanciamiento* y CompraFinanciamiento* arman la consulta y la compra financiada;</li>
 * <li>2 avance de efectivo: Cashback, con el monto del avance en otrosDatos[1];</li>
 * <li>4 reportes de mesero: Configuracion;</li>
 * <li>9 servicios OLB: solo se indica la opcion elegida (1 la primera, la de tarjeta).</li>
 * </ul>
 * otrosDatos[0] es la cedula. El dialogo es modal: al retornar el constructor, getT() tiene la
 * transaccion ya enviada (o null).
 */
public class DialogoSubMenu extends DialogoMenu {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(DialogoSubMenu.class);

	private static final String PAQUETE = "ve.com.megasoft.universal.resources.bundles.";

	// Sin valor inicial: con un solo producto keyAction corre dentro del constructor de
	// DialogoMenu, antes de que se inicialicen los campos de esta clase.
	protected boolean opcionOpcion;

	protected int opcionOpcionSeleccionada;

	public DialogoSubMenu(JFrame parent, boolean modal, ConfiguracionVU configuracion, String seccion, VPos vpos,
			String montoRecibido, String[] otrosDatos, boolean reminder) {
		super(parent, modal, configuracion, seccion, vpos, montoRecibido, otrosDatos, reminder, false);
		log.info("inicio");
		if (mostrar) {
			pack();
			setVisible(true);
		}
		log.info("fin");
	}

	/**
	 * Arma y envia la transaccion de la opcion de la tecla y cierra el sub-menu.
	 */
	protected void keyAction(char keyChar) throws VposUniversalException {
		log.info("inicio");
		String tecla = String.valueOf(keyChar);
		String tipo = (String) transMap.get(tecla);
		if (log.isDebugEnabled()) {
			log.debug("tecla:" + tecla + " tipo:" + tipo + " idTxn:" + configuracion.getIdTxn());
		}
		try {
			opcionOpcion = true;
			opcionOpcionSeleccionada = indiceOpcion(tecla) + 1;
			if (configuracion.getIdTxn() != 9) {
				transaccion = crearTransaccion(tipo, PAQUETE + tipo);
				transaccion.enviar();
				montoTransaccion = transaccion.getMonto();
			}
		} catch (VposUniversalException e) {
			windowAction("cmd.cancel");
			throw e;
		}
		windowAction("cmd.ok");
		log.info("fin");
	}

	/**
	 * Posicion (desde 0) de la opcion activa de la seccion que tiene la tecla.
	 */
	private int indiceOpcion(String tecla) {
		int cantProd = configuracion.getNroProducto(seccion);
		for (int i = 0; i < cantProd; i++) {
			if (configuracion.isOpcionActiva(seccion, i)
					&& tecla.equals(configuracion.getTecla(seccion, "tecla" + i))) {
				return i;
			}
		}
		return -1;
	}

	private AbstractTransaccion crearTransaccion(String tipo, String recurso) throws VposUniversalException {
		String cedula = otrosDatos[0];
		// Las opciones de financiamiento se arman por su nombre, cualquiera que sea el contexto.
		if (tipo.startsWith("ConsultaFinanciamiento")) {
			return new ConsultaCreditoFinanciamiento(parent, vpos, configuracion, adicional, cedula, recurso);
		}
		if (tipo.startsWith("CompraFinanciamiento")) {
			return new CompraFinanciamiento(parent, vpos, configuracion, adicional, cedula, recurso, 140);
		}
		switch (configuracion.getIdTxn()) {
		case 2:
			return new Cashback(parent, vpos, configuracion, adicional, otrosDatos[1], cedula, recurso, "");
		case 4:
			return new Configuracion(parent, vpos, configuracion, recurso);
		default:
			break;
		}
		if (configuracion.getIdTxn() == 1) {
			return new Debito(parent, vpos, configuracion, adicional, cedula, recurso, "", vpos.getVtId());
		}
		return new Credito(parent, vpos, configuracion, adicional, cedula, recurso, vpos.getVtId());
	}

	public AbstractTransaccion getT() {
		return transaccion;
	}

	public String getMontoTransaccion() {
		return montoTransaccion;
	}

	public boolean isOpcionOpcion() {
		return opcionOpcion;
	}

	public int getOpcionOpcionSeleccionada() {
		return opcionOpcionSeleccionada;
	}
}
