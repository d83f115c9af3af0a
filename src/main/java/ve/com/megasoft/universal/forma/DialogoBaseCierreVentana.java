package ve.com.megasoft.universal.forma;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes window closing to the dialog's actionCommand, read when the window closes.
 */
final class DialogoBaseCierreVentana extends WindowAdapter {
    final DialogoBase dialogo;

    DialogoBaseCierreVentana(DialogoBase dialogoBase) {
        dialogo = dialogoBase;
    }

    public void windowClosing(WindowEvent e) {
        dialogo.windowAction(dialogo.actionCommand);
    }

}
