package ve.com.megasoft.universal.forma;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards any button event unchanged to the dialog's windowAction.
 */
final class DialogoBaseAccionPrimera implements ActionListener {
    final DialogoBase dialogo;

    DialogoBaseAccionPrimera(DialogoBase dialogoBase) {
        dialogo = dialogoBase;
    }

    public void actionPerformed(ActionEvent e) {
        dialogo.windowAction(e);
    }

}
