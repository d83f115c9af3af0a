/*
 * Opens a modal, non-resizable dialog that shows an image label. It prints a line to standard
 * output when the window is activated, opened or closing, when its visible or enabled property
 * changes, and when the dialog or the label gains focus. main only constructs it, because the
 * constructor itself shows the dialog; closing the window hides and disposes it.
 */
package ve.com.megasoft.universal.forma;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Test extends JDialog {

  private static final long serialVersionUID = 1L;

  private JPanel jPanel = null;

  private JLabel jLabel = null;

  /** This is the default constructor */
  public Test() {
    super();
    initialize();
  }

  /** This method initializes this */
  private void initialize() {
    this.setSize(306, 316);
    this.setContentPane(getJPanel());
    this.setContentPane(getJPanel());
    this.setTitle("");
    this.setModal(true);
    this.setResizable(false);
    // pack resizes the dialog to its preferred size, which replaces the size set above.
    pack();
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowActivated(WindowEvent e) {
        System.out.println("windowActivated()");
      }

      @Override
      public void windowOpened(WindowEvent e) {
        System.out.println("windowOpened()");
      }

      @Override
      public void windowClosing(WindowEvent e) {
        System.out.println("windowClosing()");
        // Hiding ends the modal wait inside setVisible so the constructor can return; dispose then
        // releases the window's resources.
        Test.this.hide();
        Test.this.dispose();
      }
    });
    addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("visible")) {
          System.out.println("propertyChange(visible)");
        }
        if (e.getPropertyName().equals("enabled")) {
          System.out.println("propertyChange(enabled)");
        }
      }
    });
    addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        System.out.println("focusGained()");
      }
    });
    // On a modal dialog this call blocks until the dialog is hidden, so it comes after the
    // listeners.
    this.setVisible(true);
  }

  /** This method initializes jPanel
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel() {
    // The panel and label are built on the first call and reused after that.
    if (jPanel == null) {
      jLabel = new JLabel();
      jLabel.setText("");
      // The icon is loaded from a fixed file path; if that file is missing, the label shows no
      // image.
      jLabel
          .setIcon(new ImageIcon(
              "C:/Archivos de programa/MegaSoftVPOS/Imagenes/Deslicetarjeta.gif"));
      jLabel.addFocusListener(new FocusAdapter() {
        @Override
        public void focusGained(FocusEvent e) {
          System.out.println("focusGained()");
        }
      });
      jPanel = new JPanel();
      jPanel.add(jLabel, null);
    }
    return jPanel;
  }

  public static void main(String[] args) {
    new Test();
  }
}
