package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.txn.TestMerchant;

/**
 * Clase TestMSManualFront - Envia una transaccion de prueba y muestra al
 * usuario si fue satisfactoria o no.
 */
public class TestMSManualFront extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(TestMSManualFront.class);

	private transient String nombreRecurso;

	/**
	 * Any other response code, including an empty one, is reported as a failed test.
	 */
	private final String TRANSACCION_APROBADA = "00";

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Objetivo tipo JFrame - Frame al que le pertenece el contenido
	 *            (panel).
	 * @param configuracion
	 *            Objeto tipo Configuracion
	 * @param vtId
	 *            Identificador de empresa
	 * @param nombreRecurso
	 *            Nombre del recurso usado por la transaccion de prueba
	 */
	public TestMSManualFront(JFrame parent, ConfiguracionVU configuracion, String vtId, String nombreRecurso)
			throws VposUniversalException {
		// The test sends no purchase, so the amount and cedula are empty.
		super(parent, configuracion, "", "");
		log.info("constructor");
		this.vtId = vtId;
		this.nombreRecurso = nombreRecurso;
		// Printing is turned off for the test transaction.
		flagImpresion = false;
	}

	protected void ejecutar() throws VposUniversalException {
		// A new transaction is built on every run, so getTransaccion returns the one from the
		// latest run.
		transaccion = new TestMerchant(parent, vpos, configuracion, nombreRecurso);
		transaccion.enviar();
		log.info("C\u00f3digo de respuesta [" + vpos.getCodRespuesta() + "]");
		// Only the response code decides the message. The dialog is shown before logging in both
		// branches.
		if (vpos.getCodRespuesta().equals(TRANSACCION_APROBADA)) {
			OwnOptionPane.showMessageDialog(parent, "La transacci\u00f3n de prueba ha sido satisfactoria",
					"Test de prueba", JOptionPane.INFORMATION_MESSAGE);
			log.info("Transacci\u00f3n de prueba correcta");
		} else {
			OwnOptionPane.showMessageDialog(parent, "La transacci\u00f3n de prueba ha fallado", "Test de prueba",
					JOptionPane.ERROR_MESSAGE);
			log.error("Error en el env\u00edo de la transacci\u00f3n");
		}
	}

	public AbstractTransaccion getTransaccion() {
		return transaccion;
	}
}
