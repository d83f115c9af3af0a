package ve.com.megasoft.universal.forma;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Same forwarding as DialogoBaseAccionPrimera, kept as a separate listener class.
 */
final class DialogoBaseAccionSegunda implements ActionListener {
    final DialogoBase dialogo;

    DialogoBaseAccionSegunda(DialogoBase dialogoBase) {
        dialogo = dialogoBase;
    }

    public void actionPerformed(ActionEvent e) {
        dialogo.windowAction(e);
    }

}
