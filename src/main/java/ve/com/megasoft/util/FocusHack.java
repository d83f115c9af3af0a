/*
 * Runs on its own thread: after a configured delay it moves the mouse onto the dialog's title bar,
 * left-clicks there with an AWT Robot, raises the dialog and widens it by one pixel, so the dialog
 * takes focus.
 */
package ve.com.megasoft.util;

import java.awt.AWTException;
import java.awt.Dialog;
import java.awt.Robot;
import java.awt.event.InputEvent;

import ve.com.megasoft.universal.bean.ConfiguracionVU;

public class FocusHack extends Thread {
    Dialog dialog;

    public FocusHack(Dialog dialog) {
       this.dialog = dialog;
    }

    @Override
    public void run() {
       try {
          // The dialog's position is read only after this wait, so the click targets where the
          // dialog sits then.
          Thread.sleep(ConfiguracionVU.getFocusHackDelay());
          Robot robot = new Robot();
          // Clic sobre la barra de titulo del dialogo para que tome el foco
          robot.mouseMove(dialog.getX() + 40, dialog.getY() + 10);
          robot.mousePress(InputEvent.BUTTON1_MASK);
          robot.mouseRelease(InputEvent.BUTTON1_MASK);
          dialog.toFront();
          // Changes the dialog's size, leaving its height as it is.
          dialog.resize(dialog.getWidth() + 1, dialog.getHeight());
       } catch (InterruptedException e) {
          e.printStackTrace();
       } catch (AWTException e) {
          e.printStackTrace();
       }
    }
 }
