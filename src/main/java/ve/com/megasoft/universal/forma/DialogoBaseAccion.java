/*
 * Forwards each action event it receives to the wrapped dialog's windowAction, which handles the
 * event's command.
 */
package ve.com.megasoft.universal.forma;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogoBaseAccion implements ActionListener {
    final DialogoBase dialogo;

    DialogoBaseAccion(DialogoBase dialogoBase) {
        dialogo = dialogoBase;
    }

    public void actionPerformed(ActionEvent e) {
        dialogo.windowAction(e);
    }

}
