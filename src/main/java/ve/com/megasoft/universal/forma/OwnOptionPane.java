/*
 * Shows modal option dialogs along two paths and turns the user's choice into an option index. The
 * six-argument showOptionDialog stores its strings, its buttons, the dialog and the result in
 * static fields. customBoton builds one AppJButton per string, and each button's action looks up
 * its own index and closes that shared dialog. The eight-argument showOptionDialog, which both
 * showMessageDialog overloads use, instead makes an OwnOptionPane that listens to its JButton
 * options. It sets the pane value to the button's text, then matches that text back to an index
 * once the dialog closes.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ve.com.megasoft.util.FocusHack;

public class OwnOptionPane extends JOptionPane implements KeyListener, MouseListener {

    private static final long serialVersionUID = -2978003877553672031L;

    private final static Logger log = Logger.getLogger(OwnOptionPane.class);

    private static JDialog dialog;

    private static AppJButton boton;

    private static int valor;

    private static Object[] valores;

    private static Object[] opciones;

    public OwnOptionPane(Object message, int messageType) {
        super(message, messageType);
    }

    public OwnOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue) {
        super(message, messageType, optionType, icon, options, initialValue);
    }

    /**
     * Binds Enter press and release to the actions the button already runs for Space. Enter then
     * activates the focused button the way Space does.
     */
    static public void enterPressesWhenFocused(AppJButton button) {
        button.registerKeyboardAction(button.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
        button.registerKeyboardAction(button.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);
    }

    /**
     * The first option whose text equals the clicked button's text sets valor, so with duplicate
     * labels the lower index wins. The finally block disposes the dialog even when no label
     * matches, and then valor keeps CLOSED_OPTION.
     */
    public static void actEnterActionPerformed(ActionEvent evt) {
        try {
            int i = 0;
            for (i = 0; i < opciones.length; i++) {
                if (((AppJButton) opciones[i]).getText().equals(((AppJButton) evt.getSource()).getText())) {
                    valor = i;
                    return;
                }
            }
        } finally {
            dialog.dispose();
        }
    }

    public static void showMessageDialog(final Component parentComponent, final Object message, final String title, final int messageType) throws HeadlessException {
        showMessageDialog(parentComponent, message, title, messageType, null);
    }

    public static void showMessageDialog(final Component parentComponent, final Object message, final String title, final int messageType, final Icon icon) throws HeadlessException {
        showOptionDialog(parentComponent, message, title, JOptionPane.DEFAULT_OPTION, messageType, icon, null, null);
    }

    /**
     * customBoton casts every entry to String, so options must be a non-null array of strings. A
     * second call overwrites the static dialog and option fields used by the button handlers.
     */
    public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, Object[] options, Object initialValue) throws HeadlessException {
        valores = options;
        opciones = customBoton();
        JOptionPane pane = new JOptionPane(message, optionType);
        pane.setOptions(opciones);
        pane.setInitialValue(initialValue);
        pane.setComponentOrientation(((parentComponent == null) ? getRootFrame() : parentComponent).getComponentOrientation());
        dialog = pane.createDialog(parentComponent, title);
        dialog = ve.com.megasoft.forma.UtilFormas.positionDialogRelativeToParent(parentComponent, dialog);
        setOnTop(dialog, true);
        // The dialog from createDialog is modal, so this call blocks until a button disposes it.
        // valor starts as CLOSED_OPTION, so closing the window without choosing returns that.
        valor = JOptionPane.CLOSED_OPTION;
        dialog.setVisible(true);
        return valor;
    }

    /**
     * The runtime type of the array decides this branch: new String[]{"Si","No"} becomes two
     * JButtons, which can then carry the key and mouse listeners below.
     */
    public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) throws HeadlessException {
        if (options instanceof String[]) {
            JButton[] botones = new JButton[options.length];
            for (int i = 0; i < options.length; i++) {
                botones[i] = new JButton(options[i].toString());
            }
            options = botones;
        }
        OwnOptionPane pane = new OwnOptionPane(
                                               message,
                                               messageType,
                                               optionType,
                                               icon,
                                               options,
                                               initialValue);
        // For JButton options, keyPressed and mouseClicked set the pane value to the button text.
        // The dialog made by createDialog hides when that value changes.
        if (options instanceof JButton[]) {
            for (int i = 0; i < options.length; i++) {
                JButton jb = (JButton) options[i];
                jb.addKeyListener(pane);
                jb.addMouseListener(pane);
            }
        }
        pane.setInitialValue(initialValue);
        pane.setComponentOrientation((parentComponent == null ? getRootFrame() : parentComponent).getComponentOrientation());
        JDialog dialog = pane.createDialog(parentComponent, title);
        dialog = ve.com.megasoft.forma.UtilFormas.positionDialogRelativeToParent(parentComponent, dialog);
        setOnTop(dialog, true);
        FocusHack fh = new FocusHack(dialog);
        fh.start();
        dialog.setVisible(true);
        dialog.dispose();
        // With no options, the standard buttons leave an Integer such as OK_OPTION. With JButtons,
        // the stored text is matched against each label, so pressing Enter on "No" from
        // {"Si","No"} returns 1.
        Object selectedValue = pane.getValue();
        if (selectedValue == null)
            return JOptionPane.CLOSED_OPTION;
        if (options == null) {
            if (selectedValue instanceof Integer)
                return ((Integer) selectedValue).intValue();
            return JOptionPane.CLOSED_OPTION;
        }
        int maxCounter = options.length;
        for (int counter = 0; counter < maxCounter; counter++) {
            if (options instanceof JButton[]) {
                JButton b = (JButton) options[counter];
                if (b.getText().equals(selectedValue))
                    return counter;
            } else {
                if (options[counter].equals(selectedValue))
                    return counter;
            }
        }
        return JOptionPane.CLOSED_OPTION;
    }

    // setAlwaysOnTop se invoca por reflexion porque no existe en Java 1.4
    private static void setOnTop(JDialog ventana, boolean booleanValue) {
        // Any version string that contains "1.4." skips the call entirely. Reflection failures are
        // only logged, and the dialog is still shown without the on-top setting.
        String version = System.getProperty("java.version");
        if (version.indexOf("1.4.") == -1) {
            try {
                Method method = ventana.getClass().getMethod("setAlwaysOnTop", new Class[] { boolean.class });
                method.invoke(ventana, new Object[] { new Boolean(booleanValue) });
            } catch (NoSuchMethodException e) {
                log.fatal("error", e);
            } catch (IllegalArgumentException e) {
                log.fatal("error", e);
            } catch (IllegalAccessException e) {
                log.fatal("error", e);
            } catch (InvocationTargetException e) {
                log.fatal("error", e);
            }
        }
	}
	
	/**
	 * Keeps the order of valores, so button i carries the text of valores[i], the index
	 * actEnterActionPerformed returns. The static boton field ends up holding only the last button
	 * built.
	 */
	private static Object[] customBoton() {
		Object[] listaCustom = new Object[valores.length];
		
		for (int i = 0; i < valores.length; i++) {
			String nombre = (String) valores[i];
			boton = new AppJButton();
			boton.setText(nombre);
			enterPressesWhenFocused(boton);
			boton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					actEnterActionPerformed(evt);
				}
			});
			listaCustom[i] = boton;
		}
		return listaCustom;
	}
	
	public void keyTyped(KeyEvent e) {
		
	}

	public void keyPressed(KeyEvent e) {
		JButton b = (JButton) e.getComponent();
		// Compares the typed character with the Enter and Space key codes, whose values equal the
		// characters '\n' and ' '.
		if (e.getKeyChar() == KeyEvent.VK_ENTER || e.getKeyChar() == KeyEvent.VK_SPACE) {
			this.setValue(b.getText());
		}
	}

	public void keyReleased(KeyEvent e) {
		
	}

	public void mouseClicked(MouseEvent e) {
		JButton b = (JButton) e.getComponent();
		System.err.println("AQUI:" + e.getButton());
		// Only the primary mouse button records a choice; the line above prints the button number
		// to standard error for every click.
		if (e.getButton() == MouseEvent.BUTTON1) {
			this.setValue(b.getText());
		}
	}

	public void mousePressed(MouseEvent e) {
		
	}

	public void mouseReleased(MouseEvent e) {
		
	}

	public void mouseEntered(MouseEvent e) {
		
	}
	public void mouseExited(MouseEvent e) {
		
	}
}
