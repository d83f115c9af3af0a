/*
 * Keypad variant of the amount dialog: it asks for the purchase amount, the advance amount or
 * both, according to the transaction type. The base class builds JDatoTeclado fields, each with
 * this dialog set as its parent, and the constructor blocks in setVisible until the modal dialog
 * closes. OK is handled by windowAction, which calls actionOK to check the visible fields and
 * store their amounts, with the comma removed, into result.
 */
package ve.com.megasoft.forma;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

public class DialogoSolicitudTecladoMontos extends AbstractDialogoBase {

	private static final long serialVersionUID = 9016429114046598276L;

	public DialogoSolicitudTecladoMontos(Component parent,
			int typeTransaction, String montoRecibido, String montoAvance, int timeout) {

		super(parent, timeout);

		if (typeTransaction == 9) {
			setTitle("Montos de la Transacci\u00f3n");
		} else {
			setTitle("Monto de la Transacci\u00f3n");
		}

		this.typeTransaction = typeTransaction;

		String visible = "true";

		// Type 1 shows only the advance field, type 9 shows both, and every other type shows only
		// the purchase field.
		if (this.typeTransaction == 1) {
			visible = "false";
		}

		Vector messages = new Vector(0, 1);

		messages.add("Ingrese el monto de la compra:");
		caracteristicasCampos[0] = "Monto Compra Bs.:#Ingrese el monto de la compra#moneda#90#15#1#"+ visible;

		visible = "false";

		if (this.typeTransaction == 1
				|| this.typeTransaction == 9) {
			visible = "true";
		}

		messages.add("Ingrese el monto del avance:");
		caracteristicasCampos[1] = "Monto Avance Bs.:#Ingrese el monto del Avance#moneda#90#15#1#"+ visible;

		// Keypad mode hands the amounts to the fields exactly as received, without the thousands
		// formatting that plain mode applies.
		initComponentesMontos("teclado", messages, montoRecibido, montoAvance);
		//availability across applications
		FocusHack fh = new FocusHack(this);
		fh.start();

		pack();
		setVisible(true);
	}

	protected boolean actionOK() {

		JComponent ftf = null;
		String valor = "";

		JDatoTeclado tmp = (JDatoTeclado) camposForma.get(0);
		if (tmp.visible) {

			ftf = (AppJFormattedTextField) tmp.jCampo;

			if (ftf.getInputVerifier() != null
					&& !ftf.getInputVerifier().verify(ftf)) {
				// A failed check marks the field cyan and moves focus to it. Returning false keeps
				// the dialog open and leaves buttonFlag false.
				ftf.setBackground(Color.CYAN);
				ftf.requestFocusInWindow();
				return false;
			}

			//Formateamos el resultado para enviarlo sin la coma
			valor = Conversion.formatMontoEntero(((JFormattedTextField) ftf).getText().trim());

			result[0] = valor;
		}

		tmp = (JDatoTeclado) camposForma.get(1);
		// When the advance field is hidden, result[1] is left as it was.
		if (tmp.visible) {

			ftf = (AppJFormattedTextField) tmp.jCampo;

			if (ftf.getInputVerifier() != null
					&& !ftf.getInputVerifier().verify(ftf)) {
				ftf.setBackground(Color.CYAN);
				ftf.requestFocusInWindow();
				return false;
			}

			//Formateamos el resultado para enviarlo sin la coma
			valor = Conversion.formatMontoEntero(((JFormattedTextField) ftf).getText().trim());

			result[1] = valor;
		}

		return true;
	}

}
