/*
 * Modal dialog that asks for a purchase amount, a cash-advance amount or both, depending on the
 * transaction type. The constructor fills caracteristicasCampos, lets the base class build plain
 * JDato fields and the buttons, then packs and shows itself. Because the dialog is modal, the
 * constructor returns only after the dialog closes. OK goes through the base windowAction to
 * actionOK, which checks each visible field and writes its amount into result, for the caller to
 * read with getResult and isButtonFlag.
 */
package ve.com.megasoft.forma;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

public class DialogoSolicitudMontos extends AbstractDialogoBase {

	private static final long serialVersionUID = 9016429114046598276L;

	public DialogoSolicitudMontos(Component parent,
			int typeTransaction, String montoRecibido, String montoAvance, int timeout) {
		super(parent, timeout);

		if (typeTransaction == 9) {
			setTitle("Montos de la Transacci\u00f3n");
		} else {
			setTitle("Monto de la Transacci\u00f3n");
		}

		this.typeTransaction = typeTransaction;

		String visible = "true";

		// Type 1 hides the purchase field and type 9 shows both fields. Any other type shows only
		// the purchase field, because the advance flag below starts as false.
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

		// Plain mode builds JDato fields, which actionOK casts back, and the base class shows
		// non-empty amounts with decimals and thousands separators.
		initComponentesMontos("normal", messages, montoRecibido, montoAvance);
		//availability across applications
		FocusHack fh = new FocusHack(this);
		fh.start();

		pack();
		setVisible(true);
	}

	protected boolean actionOK() {

		JComponent ftf = null;
		String valor = "";

		JDato tmp = (JDato) camposForma.get(0);
		// A hidden field is skipped, so its result slot keeps whatever it held before.
		if (tmp.visible) {

			ftf = (AppJFormattedTextField) tmp.jCampo;

			if (ftf.getInputVerifier() != null
					&& !ftf.getInputVerifier().verify(ftf)) {
				// A failed check marks the field cyan, focuses it and returns false, so
				// windowAction leaves the dialog open and buttonFlag false.
				ftf.setBackground(Color.CYAN);
				ftf.requestFocusInWindow();
				return false;
			}

			//Formateamos el resultado para enviarlo sin la coma
			valor = Conversion.formatMontoEntero(((JFormattedTextField) ftf).getText().trim());

			result[0] = valor;
		}

		tmp = (JDato) camposForma.get(1);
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
