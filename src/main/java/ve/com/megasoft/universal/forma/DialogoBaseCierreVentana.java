package ve.com.megasoft.universal.forma;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes window closing to the dialog's actionCommand, read when the window closes; with none it
 * does nothing.
 */
final class DialogoBaseCierreVentana extends WindowAdapter {
    final DialogoBase dialogo;

    DialogoBaseCierreVentana(DialogoBase dialogoBase) {
        dialogo = dialogoBase;
    }

    public void windowClosing(WindowEvent e) {
        // Without a command (null) nothing is sent; the dialog's own listener handles the close.
        if (dialogo.actionCommand != null) {
            dialogo.windowAction(dialogo.actionCommand);
        }
    }

}
