package ve.com.megasoft.forma;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.TimerInactividad;

/**
 * Base for modal data-entry dialogs. A subclass fills caracteristicasCampos, calls one of the
 * initComponentes methods and overrides actionOK. The caller reads isButtonFlag and getResult once
 * the modal setVisible(true) returns.
 */
public abstract class AbstractDialogoBase extends JDialog {

	private static final long serialVersionUID = 1L;
	//use a flag to check if one of the two dialog's buttons has been pressed
    protected transient boolean buttonFlag;

    protected static final String CMD_HIDE = "cmd.hide";
    protected static final String CMD_PROCESS = "cmd.process";
    public static final String CMD_CANCEL = "cmd.cancel";
    protected static final String CMD_OK = "cmd.ok";
    protected static final String CMD_OTRO = "cmd.otro";
    
    //Reference to the parent form, used to position the dialog
    protected transient JFrame parent;
    protected transient int ejeX;
    protected transient int ejeY;

    //UI buttons
    protected JPanel buttonPanel;
    protected AppJButton okButton = new AppJButton();
    protected AppJButton cancelButton = new AppJButton();

    //Necesario para totalizar los campos de OK
    protected JNotificacion mensajesPanel = new JNotificacion(null, 35);
    /**
     * Field components in form order: index 0 is the first field and index 1 the second. The
     * subclasses' actionOK reads them by these indexes.
     */
    protected Vector camposForma = new Vector();
    protected Vector buttons = new Vector();
    
    // Definiendo la forma en que se aplica una tranccion
	// Estos valores tienen asignado valor en el constructor de la clase hija,
	// por tanto no podemos dejarlos static ya que sino nuncas seran
	// inicializados, al ser heredado con valor 0
    protected int typeTransaction = 0;

    /**
     * One '#'-separated field descriptor per field, set by the subclass before initComponentes
     * runs; slot 0 feeds the first field and slot 1 the second.
     */
    protected String[] caracteristicasCampos = new String[2];
    protected String[] result = new String[2];

    /**
     * Initializes the forma.
     * @param parent The reference to the parent frame.
     */
    public AbstractDialogoBase(Component parent) {
        // The parent must be a non-null JFrame; the cast and the getLocation call below depend on
        // it.
        super((JFrame) parent, true);
        this.parent = (JFrame) parent;
        // Offsets the dialog 50 px right and down from the parent, e.g. a parent at (100, 200)
        // puts the dialog at (150, 250).
        setLocation(this.parent.getLocation().x + 50, this.parent.getLocation().y + 50);
        // Closing by the window decoration must not bypass windowAction, so the window listener
        // turns it into CMD_CANCEL, which clears buttonFlag and disposes.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setOnTop(true);
        setResizable(false);
        addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                	windowAction(CMD_CANCEL);
                }
            });
    }

    /**
     * Initializes the forma with its buttons.
     * @param parent The reference to the parent frame.
     * @param timeout Milliseconds before the dialog cancels itself; 0 or less disables it.
     */
    public AbstractDialogoBase(Component parent, int timeout) {
        // Only this constructor creates buttonPanel, and both initComponentes methods add to it,
        // so subclasses that use them must call this one.
        super((JFrame) parent, true);
        this.parent = (JFrame) parent;
        setLocation(this.parent.getLocation().x + 50, this.parent.getLocation().y + 50);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setOnTop(true);
        setResizable(false);

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());

        okButton.setText("Aceptar");
        okButton.setActionCommand(CMD_OK);
        okButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    windowAction(e);
                }
            });
        okButton.setVerifyInputWhenFocusTarget(true);
        cancelButton.setText("Cancelar");
        // Lets Cancel be clicked even when the focused field fails its InputVerifier.
        cancelButton.setVerifyInputWhenFocusTarget(false);
        cancelButton.setActionCommand(CMD_CANCEL);
        cancelButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    TimerInactividad.cancelFormaAppl();
                    windowAction(e);
                }
            });

        addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    windowAction (CMD_CANCEL);
                }
            });

        // One-shot timer that cancels the dialog as if Cancel were pressed; a timeout of 0 or less
        // never schedules it.
        if(timeout > 0) {
            new Reminder(timeout);
        }
    }

    protected void initComponentesProvimillas(String tipoDato, String valor) {
        GridBagLayout grid = new GridBagLayout();
        JPanel jpCampos = new JPanel();
        JPanel jContentPane = new JPanel();
        jContentPane.setLayout(new BorderLayout());
        jpCampos.setLayout(grid);
        jpCampos.setBounds(new Rectangle(0, 0, 400, 400));
        jpCampos.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        if(tipoDato.equals("normal")) {
            JDato tmp = new JDato(1, jpCampos, caracteristicasCampos[0], valor, mensajesPanel);
            // Inserted at index 0 because actionOK reads the single field from there.
            camposForma.add(0, tmp);
        } else {
            JDatoTeclado tmp = new JDatoTeclado(1, parent, jpCampos, caracteristicasCampos[0], valor, mensajesPanel);
            tmp.setParent(this);
            camposForma.add(0, tmp);
        }

        buttonPanel.add(Box.createRigidArea(new Dimension(0, 18)), UtilFormas.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST, null));
        buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        okButton.setText("Aceptar");
        okButton.setActionCommand(CMD_OK);
        // The timeout constructor, the only one that builds buttonPanel, already listens on okButton.
        okButton.setVerifyInputWhenFocusTarget(true);
        buttonPanel.add(okButton, UtilFormas.setGridContraints("gridx=0,gridy=1",GridBagConstraints.WEST, null));
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)), UtilFormas.setGridContraints("gridx=0,gridy=2",GridBagConstraints.CENTER, null));

        buttons.add(okButton);
        // Buttons get a common size, and then the Vector is emptied so a later layout call starts
        // from scratch.
        equalizeComponentSizes(buttons);
        buttons.removeAllElements();

        jContentPane.add(mensajesPanel, BorderLayout.NORTH);
        jContentPane.add(jpCampos, BorderLayout.CENTER);
        jContentPane.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(jContentPane);

        //iniciar el contador de inactividad
        TimerInactividad.start(this);
        TimerInactividad.initFormaAppl();
    }

    /**
     * Initializes components of two money type.
     * @param tipoDato "normal" for plain fields, any other value for keypad fields.
     * @param messages The prompt messages of the fields.
     * @param montoRecibido Initial value of the purchase amount.
     * @param montoAvance Initial value of the cash advance amount.
     */
    protected void initComponentesMontos(String tipoDato, Vector messages, String montoRecibido, String montoAvance) {
        //Se colocan los decimales y miles
    	String montoRecibidoAux="";
    	if(montoRecibido.length() > 0) {
    		montoRecibidoAux = Conversion.formatMontoString(montoRecibido);
    	}
    	String montoAvanceAux="";
    	if(montoAvance.length() > 0) {
    		montoAvanceAux = Conversion.formatMontoString(montoAvance);
    	}

        GridBagLayout grid = new GridBagLayout();
        JPanel jpCampos = new JPanel();
        JPanel jContentPane = new JPanel();
        jContentPane.setLayout(new BorderLayout());
        jpCampos.setLayout(grid);
        jpCampos.setBounds(new Rectangle(0, 0, 400, 400));
        jpCampos.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        if(tipoDato.equals("normal")) {
            JDato tmpRecibido = new JDato(0, jpCampos, caracteristicasCampos[0], montoRecibidoAux, mensajesPanel);
            camposForma.add(0, tmpRecibido);
            JDato tmpAvance = new JDato(1, jpCampos, caracteristicasCampos[1], montoAvanceAux, mensajesPanel);
            camposForma.add(1, tmpAvance);
        } else {
            // Keypad fields get the amounts as received, not the formatted copies that the plain
            // fields get.
            JDatoTeclado tmpRecibido = new JDatoTeclado(0, parent, jpCampos, caracteristicasCampos[0], montoRecibido, mensajesPanel);
            tmpRecibido.setParent(this);
            camposForma.add(0, tmpRecibido);
            JDatoTeclado tmpAvance = new JDatoTeclado(1, parent, jpCampos, caracteristicasCampos[1], montoAvance, mensajesPanel);
            tmpAvance.setParent(this);
            camposForma.add(1, tmpAvance);
        }

        if (typeTransaction != 1 || typeTransaction == 9 || typeTransaction == 1) {
        }

        buttonPanel.add(Box.createRigidArea(new Dimension(0, 18)), UtilFormas.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST, null));
        buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        buttonPanel.add(okButton, UtilFormas.setGridContraints("gridx=0,gridy=1",GridBagConstraints.WEST, null));
        // 8 px gap between OK in column 0 and Cancel in column 2.
        buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)), UtilFormas.setGridContraints("gridx=1,gridy=1",GridBagConstraints.CENTER, null));
        buttonPanel.add(cancelButton, UtilFormas.setGridContraints("gridx=2,gridy=1",GridBagConstraints.EAST, null));
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)), UtilFormas.setGridContraints("gridx=0,gridy=2",GridBagConstraints.CENTER, null));

        buttons.add(okButton);
        buttons.add(cancelButton);
        // Both buttons take the larger preferred width and height of the two.
        equalizeComponentSizes(buttons);
        buttons.removeAllElements();

        jContentPane.add(mensajesPanel, BorderLayout.NORTH);
        jContentPane.add(jpCampos, BorderLayout.CENTER);
        jContentPane.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(jContentPane);

        //iniciar el contador de inactividad
        TimerInactividad.start(this);
        TimerInactividad.initFormaAppl();
    }

    /**
     * Create the dialog's root pane, overridden so that the ESCAPE key
     * cancels the dialog.
     */
    protected JRootPane createRootPane() {
        // JDialog calls this during its own construction, before this class's fields are set, so
        // the listener touches nothing until Escape is pressed.
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        JRootPane rootPane = new JRootPane();
        ActionListener actionListener = new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    windowAction (CMD_CANCEL);
                }
            };
        // WHEN_IN_FOCUSED_WINDOW makes Escape cancel whichever component inside the dialog has
        // focus.
        rootPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        return rootPane;
    }

    /**
     * Handle the actions of the form's buttons.
     * @param actionCommand The command received as an <code>ActionCommand</code>.
     */
    public void windowAction(Object actionCommand) {
        // The per-form inactivity timer is stopped for every command, including ones that are then
        // ignored.
        TimerInactividad.cancelFormaAppl();
        boolean closeWindow = false;
        try
        {
            String cmd=null;
            if (actionCommand != null)
            	if(actionCommand instanceof ActionEvent)
            		cmd=((ActionEvent) actionCommand).getActionCommand();
            	else
            		cmd=actionCommand.toString();
            
            if (cmd.equals(CMD_CANCEL)) {
                closeWindow = true; //close on CANCEL
                buttonFlag = false; //get the flag correct
            	
            } else if (cmd.equals(CMD_OK)) {
                // OK closes only when actionOK accepts the input; otherwise the dialog stays open
                // so the user can correct it.
                closeWindow = actionOK();
                buttonFlag = closeWindow;

            } else if (cmd.equals(CMD_HIDE)) {
                // HIDE hides without disposing, so the same dialog can be shown again.
                buttonFlag = false;
                this.setVisible(false);

            } else if (cmd.equals(CMD_PROCESS)) {
                // PROCESS hides the dialog even when actionOK rejects the input; only buttonFlag
                // reflects the outcome.
                buttonFlag = actionOK(); //process
                setVisible(false);
            }
            //everything else, do nothing
        }
        finally
        {
            // Only Cancel and an accepted OK dispose the dialog.
            if (closeWindow)     {
                removeAll();
                dispose();
            }
        }
    }

    /**
     * Accessor - returns boolean if OK button was pressed
     * @return false if cancel, true if OK
     */
    public boolean isButtonFlag() {
        return buttonFlag;
    }
    
    /**
	 * Equalizes the height and width of the supplied components.
	 * @param components A <code>List</code> filled with the components to equalize.
	 * @see JComponent#setPreferredSize
	 * @see JComponent#setMaximumSize 
	 */
    protected void equalizeComponentSizes(List components)
	{
		Dimension maxPreferred = new Dimension(0, 0);
		JComponent oneComponent = null;
		Dimension thisPreferred = null;


		for (int i = 0; i < components.size(); i++)
		{
			oneComponent = (JComponent)components.get(i);
			thisPreferred = oneComponent.getPreferredSize();
			maxPreferred.width = Math.max(maxPreferred.width, (int)thisPreferred.getWidth());
			maxPreferred.height = Math.max(maxPreferred.height, (int)thisPreferred.getHeight());
		}

		for (int i = 0; i < components.size(); i++)
		{
			oneComponent = (JComponent)components.get(i);
			// Each component gets its own Dimension copy, so no instance is shared between
			// components.
			oneComponent.setPreferredSize((Dimension)maxPreferred.clone());
			oneComponent.setMaximumSize((Dimension)maxPreferred.clone());
		}
	}
    
    /**
     * Processes the OK action.
     * @return true if the form may be closed.
     */
    protected boolean actionOK () {
        //implement in child
        return false;
    }
    //
    // cancel the dialog after the designated time interval
    //
    class Reminder {
        private final transient Timer timer = new Timer();
        public Reminder(int miliseconds) {
        	timer.schedule(new RemindTask(), miliseconds);
        }
        class RemindTask extends TimerTask {
            public void run() {
                AbstractDialogoBase.this.windowAction(AbstractDialogoBase.CMD_CANCEL);
                // The timer holds only this task; cancelling it ends its thread, which would
                // otherwise keep running after the dialog is gone.
                timer.cancel(); //terminate the timer thread
            }
        }
    }
    
  /**
   * Set if JDialog is top Windows or not.
   * @param booleanValue True for to set on top or False for not on top.
   */
	public void setOnTop (boolean booleanValue)
	{
		String version = System.getProperty("java.version");
		if (version.indexOf("1.4.") == -1)
		{
			try
			{
			    Method method = getClass().getMethod("setAlwaysOnTop",
			            new Class[]{boolean.class});
				method.invoke(this, new Object[] { new Boolean(booleanValue) });
			}
			catch (NoSuchMethodException e)
			{
			}
			catch (IllegalArgumentException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
			catch (InvocationTargetException e)
			{
			}
		}
	}

    /**
     * Returns the array held by the dialog itself, so changes by the caller are seen by the
     * dialog.
     */
    public String[] getResult() {
        return result;
    }

    public void setResult(String[] result) {
        this.result = result;
    }

}
