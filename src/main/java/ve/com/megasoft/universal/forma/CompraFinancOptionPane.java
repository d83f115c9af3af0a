package ve.com.megasoft.universal.forma;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.util.TimerInactividadFinanciamiento;

/**
 * Confirmacion de la compra financiada: pregunta Si/No y espera la respuesta a lo sumo el tiempo
 * de [timerEsperaCompraFinanciada]; al vencer se cierra y TimerInactividadFinanciamiento lo indica.
 */
public class CompraFinancOptionPane extends JOptionPane {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(CompraFinancOptionPane.class);

	/**
	 * 0 si se acepta, 1 si se declina.
	 */
	private int opcion = 1;

	public CompraFinancOptionPane(JFrame parent, Object[] mensaje, String titulo) {
		super(mensaje, QUESTION_MESSAGE, YES_NO_OPTION);
		log.info("inicio");
		JDialog dialogo = createDialog(parent, titulo);
		dialogo.setAlwaysOnTop(true);
		TimerInactividadFinanciamiento.start(dialogo);
		TimerInactividadFinanciamiento.init();
		dialogo.setVisible(true);
		TimerInactividadFinanciamiento.cancel();
		// Cerrar la ventana o dejar vencer el tiempo cuenta como declinar.
		Object valor = getValue();
		if (valor instanceof Integer && ((Integer) valor).intValue() == YES_OPTION) {
			opcion = 0;
		}
		log.info("fin opcion:" + opcion);
	}

	/**
	 * @return 0 si se acepto la compra financiada, 1 si se declino
	 */
	public int getOpcion() {
		return opcion;
	}
}
