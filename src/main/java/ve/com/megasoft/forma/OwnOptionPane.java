/*
 * Shows modal Swing dialogs that are placed relative to their parent by UtilFormas and raised
 * above other windows. The showMessageDialog overloads first raise a JFrame or JDialog parent,
 * then hand off to showOptionDialog with DEFAULT_OPTION. showOptionDialog builds a JOptionPane,
 * creates and positions its dialog, shows it until it closes, disposes it and maps the pane's
 * value back to an index or CLOSED_OPTION. showOptionMultipleDialog builds one label and numeric
 * field per message and returns the field texts only when OK is pressed. Both setOnTop variants
 * call setAlwaysOnTop through reflection and ignore any failure.
 */
package ve.com.megasoft.forma;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;

/**
* Cette classe genere la Deferente GUI (OOptionPane)
*/
public class OwnOptionPane extends JOptionPane {
	
	private static final long serialVersionUID = -2978003877553672031L;

	/**
	 * Binds Enter press and Enter release on the focused button to the button's own Space press
	 * and Space release actions, so Enter clicks it the way Space does.
	 */
	public static void enterPressesWhenFocused(AppJButton button) {
	     button.registerKeyboardAction(
	                 button.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)),
	                  KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
	                  JComponent.WHEN_FOCUSED);
	     // The release binding is needed too, because Swing splits the Space click into a press
	     // action that arms the button and a release action that fires it.
	     button.registerKeyboardAction(
	                 button.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)),
	                  KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
	                  JComponent.WHEN_FOCUSED);
	}
	
    private int valor;
    
    public int getOpcion(){
    	return valor;
    }
    
    /**
     * Passes DEFAULT_OPTION with no custom options, so the dialog has one button and the returned
     * index is thrown away.
     */
    public static void showMessageDialog(Component parentComponent,
            Object message, String title, int messageType, Icon icon)
            throws HeadlessException {
        showOptionDialog(parentComponent, message, title,
                         JOptionPane.DEFAULT_OPTION, messageType,
                         icon, null, null);
    }
    
    /**
     * Only a JFrame or JDialog parent is raised on top; any other component, or null, is used just
     * for placement.
     */
    public static void showMessageDialog(Component parentComponent,
            Object message, String title, int messageType)
            throws HeadlessException {
        
    	if(parentComponent instanceof JFrame)
    		setOnTop((JFrame)parentComponent, true);
    	else if(parentComponent instanceof JDialog)
    		setOnTop((JDialog)parentComponent, true);
        // A null icon lets JOptionPane pick the standard icon for messageType.
        showMessageDialog(parentComponent, message, title, messageType, null);
    }

    /**
     * The compiler picks this overload when the argument's static type is JFrame, so such calls
     * skip the Component overload's type checks.
     */
    public static void showMessageDialog(JFrame parentComponent,
                                         Object message, String title, int messageType)
    throws HeadlessException {
        
        if(parentComponent != null)
        	setOnTop(parentComponent, true);
		showMessageDialog(parentComponent, message, title, messageType, null);
               
    }
    
    /**
     * Returns the index of the chosen entry in options, or the standard button value when options
     * is null, or CLOSED_OPTION (-1) when nothing maps.
     */
    public static int showOptionDialog(Component parentComponent, 
        Object message, String title, int optionType, int messageType, 
        Icon icon, Object[] options, Object initialValue) 
        throws HeadlessException {
            	
        JOptionPane pane = new JOptionPane(message, messageType,
                                           optionType, icon,
                                           options, initialValue);
        pane.setInitialValue(initialValue);
        // Copies the parent's component orientation, or the shared root frame's when there is no
        // parent, so right-to-left layouts match the caller.
        pane.setComponentOrientation(
                      ((parentComponent == null) ? getRootFrame() : parentComponent).
                         getComponentOrientation());

        JDialog dialog = pane.createDialog(parentComponent, title);
        // The dialog returned by positionDialogRelativeToParent is the one that is shown and
        // disposed.
        dialog = UtilFormas.positionDialogRelativeToParent(parentComponent, dialog);
        setOnTop(dialog, true);
        // createDialog returns a modal dialog, so this call blocks until the user closes it;
        // dispose frees the window, but the pane keeps its value.
        dialog.setVisible(true);                  
        dialog.dispose();

        Object selectedValue = pane.getValue();
        
        // The value is null when the window is closed without pressing a button.
        if(selectedValue == null) {
            return CLOSED_OPTION;
        }
        // Without custom options the pane stores the standard button as an Integer, for example 0
        // for OK under DEFAULT_OPTION.
        if(options == null) {
            if(selectedValue instanceof Integer)
                return ((Integer)selectedValue).intValue();
            return CLOSED_OPTION;
        }
        // Compares by equals, so with options {"A","B"} and "B" chosen this returns 1.
        for(int counter = 0, maxCounter = options.length;
            counter < maxCounter; counter++) {
            if(options[counter].equals(selectedValue))
                return counter;
        }
        return CLOSED_OPTION;
    }

    
    /**
     * Returns the raw text of each field in message order when OK is pressed, or null on Cancel or
     * close; an empty messages array gives an empty array on OK.
     */
    public static String[] showOptionMultipleDialog(Component parentComponent, 
    		String[] messages, String title, int messageType, Object initialValue) 
    		throws VPosException {
    	JPanel panel = new JPanel(new GridLayout(0,1));
    	
    	AppJFormattedTextField jTextFields[] = new AppJFormattedTextField[messages.length];
    	String[] results = new String[messages.length];
    	for (int i=0 ; i < jTextFields.length; i++) {
    		jTextFields[i] = new AppJFormattedTextField();
    		
    		// Clones the shared amount format so that applyPattern does not change the configured
    		// instance; the pattern keeps the clone's separators, for example 1234.5 shows as
    		// "1,234.50" with US symbols.
    		DecimalFormat formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
    		formatoMonto.applyPattern("#,##0.00");
    		NumberFormatter enFormat = new NumberFormatter(formatoMonto);
    		   
    		// Rejects any keystroke that would leave text the formatter cannot parse.
    		enFormat.setAllowsInvalid(false);
    		
    		formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
    		formatoMonto.applyPattern("#,##0.00");
    		NumberFormatter dnFormat = new NumberFormatter(formatoMonto);
    		// Limits accepted values to the range 1 to 1111111111.
    		dnFormat.setMinimum(new Double(1));
    		dnFormat.setMaximum(new Double(1111111111.0));
    		
    		dnFormat.setAllowsInvalid(false);
    		
    		enFormat.setMinimum(new Double(1));
    		enFormat.setMaximum(new Double(1111111111.0));
    		// Overwrite mode replaces characters in place, and commit-on-valid-edit updates the
    		// field value after each accepted keystroke.
    		enFormat.setOverwriteMode(true);
	        enFormat.setCommitsOnValidEdit(true);
    		
    		// With two arguments, dnFormat is the default formatter used while the field has
    		// focus, and enFormat is the display formatter used when it does not.
    		DefaultFormatterFactory currFactory = 
	        new DefaultFormatterFactory(dnFormat, enFormat);
    		jTextFields[i].setFormatterFactory(currFactory);

    		panel.add(new JLabel(messages[i]));
    		panel.add(jTextFields[i]);
    	}//for
        // The panel of fields is the pane's message, with the default message type.
        JOptionPane pane = new JOptionPane(panel);
        pane.setOptionType(JOptionPane.OK_CANCEL_OPTION);

        pane.setInitialValue(initialValue);
        pane.setComponentOrientation(
                      ((parentComponent == null) ? getRootFrame() : parentComponent).
                         getComponentOrientation());

        JDialog dialog = pane.createDialog(parentComponent, title);
        dialog = UtilFormas.positionDialogRelativeToParent(parentComponent, dialog);
        pane.selectInitialValue();
        setOnTop(dialog, true);
        
        dialog.setVisible(true);                                    
        dialog.dispose();
        Object selectedValue = pane.getValue();
        
        if(selectedValue == null) {
            return null;
        }
        
        int opcionSelect = 0;
        
        // OK_OPTION is 0; getText returns the formatted text, such as "1,234.50", not a parsed
        // number.
        if(selectedValue instanceof Integer){
        	opcionSelect = ((Integer)selectedValue).intValue();
        	
        	if(opcionSelect == OK_OPTION){
        		for(int i=0;i<jTextFields.length;i++)
        			results[i] = jTextFields[i].getText();
        		return results;
        	}else
        		return null;
        
        } else
            return null;
    }

    /** Metodo Utilizado para establecer si la Ventana debe permanecer ciempre encima de
	 *  las demas ventanas en el escritorio.
	 * 
	 * @param ventana Objeto JDialog con formato para el disenno de las Ventanas de la Aplicacion.
	 * @param booleanValue Especificador si la Ventana hija estara siempre en tope de las demas.
	 */
	private static void setOnTop(JDialog ventana, boolean booleanValue) {
		// Looks up setAlwaysOnTop reflectively only when java.version lacks "1.4."; every
		// reflection exception is swallowed, so on failure the window simply stays as it was.
		String version = System.getProperty("java.version");
		if (version.indexOf("1.4.") == -1) {
			try {
				Method method = ventana.getClass().getMethod("setAlwaysOnTop", new Class[] {boolean.class});
				method.invoke(ventana, new Object[] { new Boolean(booleanValue)});
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
	/** Metodo Utilizado para establecer si la Ventana debe permanecer ciempre encima de
	 *  las demas ventanas en el escritorio.
	 * 
	 * @param ventana Objeto JFrame con formato para el disenno de las Ventanas de la Aplicacion.
	 * @param booleanValue Especificador si la Ventana hija estara siempre en tope de las demas.
	 */
	private static void setOnTop(JFrame ventana, boolean booleanValue) {
		// Same reflective setAlwaysOnTop call as the JDialog variant, applied to a frame.
		String version = System.getProperty("java.version");
		if (version.indexOf("1.4.") == -1) {
			try {
				Method method = ventana.getClass().getMethod("setAlwaysOnTop", new Class[] {boolean.class});
				method.invoke(ventana, new Object[] { new Boolean(booleanValue)});
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
}
