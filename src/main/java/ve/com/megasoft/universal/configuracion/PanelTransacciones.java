/*
 * Builds a settings panel whose titled sections (Cierre, Reverso and Test Automático, plus a
 * Teclado Abierto section built only by getInfoTecladoAbierto) show current configuration values
 * locked until the user presses that section's edit/save button. Lazy getters create each widget
 * once, seeding it from the ConfiguracionVU or ConfiguracionVP singleton, and a desactivar method
 * then locks the section. Every button sends its action command to windowAction, which alternates
 * between an edit step (activar) and a save step (guardar, then desactivar). Which step comes next
 * is tracked by the button's disabled icon rather than by a separate flag. Reverso values go to
 * the ini file taken from ConfiguracionVP, Cierre values to ConfiguracionVP setters, and Test and
 * Teclado Abierto values to ConfiguracionVU setters.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.IniFile;

/**
 * Panel con las opciones de configuración de cierre, reverso y test automático.
 */
public class PanelTransacciones extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final org.apache.log4j.Logger log = org.apache.log4j.Logger
			.getLogger(PanelTransacciones.class);

	/**
	 * Owner frame for the error dialogs shown when a save fails.
	 */
	private JFrame parent;

	/**
	 * The two icons are swapped between each button's icon and disabled icon, and windowAction
	 * compares the disabled icon by reference to decide whether the next click edits or saves.
	 */
	private static final ImageIcon IMAGEN_GUARDAR = ConfiguracionVU.iGuardar;

	private static final ImageIcon IMAGEN_EDITAR = ConfiguracionVU.iEditar;

	/**
	 * Singleton holding the test frequency, timeout, their ranges and the expiry-date flag; it is
	 * read when widgets are built and written on save.
	 */
	private ConfiguracionVU configuracion = null;

	/**
	 * Singleton supplying the initial Cierre and Reverso values and the ini file, and receiving
	 * the saved values.
	 */
	private ConfiguracionVP sistConfiguracion = null;

	/**
	 * Ini file from sistConfiguracion, written and flushed only when the Reverso section is saved.
	 */
	private IniFile vposFile = null;

	/**
	 * Formatter installed on the alarm field; it is kept as a field and created together with that
	 * field.
	 */
	private transient MaskFormatter mascara;

	private transient JPanel infoCierre = null;

	private transient JCheckBox cbPagosOtrosMedios = null;

	private transient JLabel jlAlarma = null;

	private transient JCheckBox cbPersistentSettlement = null;

	private transient JCheckBox cbConfirmacionSettlement = null;

	private transient JPanel infoSeguridad = null;

	private transient JPanel infoTest = null;

	private transient JPanel infoTecladoAbierto = null;
	
	private transient JCheckBox cbReversoManual = null;

	private transient JCheckBox cbFechaVencimiento = null;
	
	private transient JLabel jlFrecuencia = null;

	private transient JLabel jlTimeout = null;

	private transient JLabel jlFrecuenciaInfo = null;

	private transient AppJFormattedTextField alarma = null;

	private transient JSpinner jsFrecuencia = null;

	private transient JSpinner jsTimeOut = null;

	private transient AppJButton saveCierre = null;

	private transient AppJButton saveSeguridad = null;
	
	private transient AppJButton saveTest = null;

	private transient AppJButton saveTecladoAbierto = null;
	
	/**
	 * Action commands set on the four buttons; windowAction compares the incoming command against
	 * them to pick the section to toggle.
	 */
	private static final String EDIT_CIERRE = "editCierre";

	private static final String EDIT_SEGURIDAD = "editSeguridad";
	
	private static final String EDIT_TEST = "editTest";

	private static final String EDIT_TECLADO = "editTecladoAbierto";

	/**
	 * Builds the three stacked sections in order, locking each right after it is created, because
	 * the desactivar methods dereference widgets that only the getters create.
	 */
	public PanelTransacciones(JFrame parent) {
		super(new GridBagLayout());
		log.info("inicio");

		this.parent = parent;

		// Both singletons are required; without them no section can be built.
		try {
			configuracion = ConfiguracionVU.getInstance();
			sistConfiguracion = ConfiguracionVP.getInstance();
		} catch (Exception e) {
			log.fatal("error", e);
			// On failure the panel stays empty: no section is added and no fields are initialised.
			return;
		}

		vposFile = sistConfiguracion.getVposConf();
		add(getInfoCierre(), UtilFormas.setGridContraints("gridx=0,gridy=0,fill=2",
				10, new Insets(20, 0, 0, 0)));
		desactivarCamposCierre();
		add(getInfoSeguridad(), UtilFormas.setGridContraints("gridx=0,gridy=1,fill=2",
				10, new Insets(20, 0, 0, 0)));
		desactivarCamposSeguridad();
		// The large bottom inset on the last section keeps the stacked sections at the top of the
		// panel when extra height is available.
		add(getInfoTest(), UtilFormas.setGridContraints("gridx=0,gridy=2,fill=2",
				10, new Insets(20, 0, 290, 0)));
		desactivarCamposTest();
		log.info("fin");
	}

    /**
     * Lazily builds the Reverso section: the manual-reversal checkbox, a spacer label and the
     * edit/save button, laid out in one row.
     */
    private JPanel getInfoSeguridad() {
        log.info("inicio");

        JLabel jlEspaciadorSeguridad;

        // Guarded so repeated calls return the same panel instead of rebuilding it and resetting
        // the checkbox state.
        if(infoSeguridad == null) {
            infoSeguridad = new JPanel();
            infoSeguridad.setLayout(new GridBagLayout());

            TitledBorder titledBorder = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                    " Reverso ", TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION,
                    new Font("Dialog", Font.BOLD, 11),
                    Color.BLACK);

			infoSeguridad.setBorder(titledBorder);
			
			infoSeguridad.add(getCbReversoManual(), UtilFormas.setGridContraints(
                    "gridx=0,gridy=0", GridBagConstraints.WEST,
                    new Insets(0, 0, 2, 180)));
			
			// Blank label whose text only takes up width, pushing the button toward the right
			// edge.
			jlEspaciadorSeguridad = new JLabel();
			jlEspaciadorSeguridad.setText("                       ");
			infoSeguridad.add(jlEspaciadorSeguridad, UtilFormas.setGridContraints("gridx=1,gridy=0",
					GridBagConstraints.WEST, new Insets(0, 0, 5, 100)));
			infoSeguridad.add(getSaveSeguridad(), UtilFormas.setGridContraints(
                    "gridx=2,gridy=0", GridBagConstraints.EAST,
                    new Insets(0, 0, 2, 5)));
        }

        if(log.isDebugEnabled()) {
            log.debug("infoSeguridad:" + infoSeguridad);
        }

        log.info("fin");

        return infoSeguridad;
    }

	/**
	 * Lazily builds the Cierre section: a checkbox spanning two columns, the alarm label and
	 * field, two more checkboxes and the edit/save button beside the third row.
	 */
	private JPanel getInfoCierre() {
		log.info("inicio");

		TitledBorder titledBorder;

		if(infoCierre == null) {
			infoCierre = new JPanel();
			infoCierre.setLayout(new GridBagLayout());

			titledBorder = BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.LOWERED), " Cierre ",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 11), Color.BLACK);

			infoCierre.setBorder(titledBorder);

			infoCierre.add(getCbPagosOtrosMedios(), UtilFormas.setGridContraints(
					"gridx=0,gridy=0,gridwidth=2", GridBagConstraints.WEST,
					new Insets(0, 8, 0, 0)));

			// The label must exist before getAlarma runs, because getAlarma calls
			// jlAlarma.setLabelFor; creating it afterwards would cause a NullPointerException.
			jlAlarma = new JLabel();
			jlAlarma.setText("Alarma:");
			jlAlarma.setToolTipText("");
			jlAlarma.setDisplayedMnemonic(KeyEvent.VK_A);
			jlAlarma.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoCierre.add(jlAlarma, UtilFormas.setGridContraints("gridx=0,gridy=1",
					GridBagConstraints.WEST, new Insets(5, 8, 5, 10)));
			// Shares the label's grid cell; the 60-pixel left inset places the field to the right
			// of the label text.
			infoCierre.add(getAlarma(), UtilFormas.setGridContraints("gridx=0,gridy=1",
					GridBagConstraints.WEST, new Insets(5, 60, 1, 0)));
			infoCierre.add(getCbPersistentSettlement(), UtilFormas.setGridContraints(
					"gridx=0,gridy=2", GridBagConstraints.WEST,
					new Insets(5, 5, 0, 0)));
			infoCierre.add(getCbConfirmacionSettlement(), UtilFormas.setGridContraints(
					"gridx=0,gridy=3", GridBagConstraints.WEST,
					new Insets(5, 5, 0, 0)));
			infoCierre.add(getSaveCierre(), UtilFormas.setGridContraints(
					"gridx=1,gridy=2", GridBagConstraints.EAST,
					new Insets(5, 105, 0, 0)));
		}

		if(log.isDebugEnabled()) {
			log.debug("infoCierre:" + infoCierre);
		}

		log.info("fin");

		return infoCierre;
	}

	/**
	 * Lazily builds the Test Automático section: frequency and timeout spinners with labels and
	 * the save button on row 0, and a restart notice spanning four columns on row 1.
	 */
	private JPanel getInfoTest() {
		log.info("inicio");

		TitledBorder titledBorder;

		if(infoTest == null) {
			infoTest = new JPanel();
			infoTest.setLayout(new GridBagLayout());

			titledBorder = BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.LOWERED), " Test Autom\u00e1tico ",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 11), Color.BLACK);

			infoTest.setBorder(titledBorder);

			// Created before getFrecuencia is called, since that getter links this label to the
			// spinner.
			jlFrecuencia = new JLabel();
			jlFrecuencia.setText("  Frecuencia: ");
			jlFrecuencia.setFont(new Font("Dialog", Font.BOLD, 12));
			jlFrecuencia.setDisplayedMnemonic(KeyEvent.VK_F);
			jlFrecuencia.setHorizontalAlignment(SwingConstants.LEFT);
			// This later setFont replaces the bold font set a few lines above, so the label is
			// displayed plain.
			jlFrecuencia.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoTest.add(jlFrecuencia, UtilFormas.setGridContraints("gridx=0,gridy=0",
					GridBagConstraints.WEST, new Insets(0, 2, 5, 10)));
			infoTest.add(getFrecuencia(), UtilFormas.setGridContraints("gridx=1,gridy=0",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 68)));

			// Like jlFrecuencia, it must exist before getTimeOut, which calls setLabelFor on it.
			jlTimeout = new JLabel();
			jlTimeout.setText("Timeout: ");
			jlTimeout.setFont(new Font("Dialog", Font.BOLD, 12));
			jlTimeout.setDisplayedMnemonic(KeyEvent.VK_T);
			jlTimeout.setHorizontalAlignment(SwingConstants.LEFT);
			jlTimeout.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlFrecuenciaInfo = new JLabel();
			jlFrecuenciaInfo
					.setText("Para que estos cambios tomen efecto es necesario reiniciar la aplicaci\u00f3n");
			jlFrecuenciaInfo.setFont(new Font("Dialog", Font.BOLD, 12));

			infoTest.add(jlTimeout, UtilFormas.setGridContraints("gridx=2,gridy=0",
					GridBagConstraints.WEST, new Insets(0, 2, 5, 10)));
			infoTest.add(getTimeOut(), UtilFormas.setGridContraints("gridx=3,gridy=0",
					GridBagConstraints.WEST, new Insets(0, 0, 2, 160)));
			infoTest.add(getSaveTest(), UtilFormas.setGridContraints("gridx=4,gridy=0",
					GridBagConstraints.WEST, new Insets(5, 0, 5, 6)));
			infoTest.add(jlFrecuenciaInfo, UtilFormas.setGridContraints(
					"gridx=0,gridy=1,gridwidth=4", GridBagConstraints.WEST,
					new Insets(2, 2, 5, 10)));
		}

		if(log.isDebugEnabled()) {
			log.debug("infoTest:" + infoTest);
		}

		log.info("fin");

		return infoTest;
	}

    /**
     * Creates the manual-reversal checkbox once, preselected from the current ConfiguracionVP
     * value.
     */
    private JCheckBox getCbReversoManual()
    {
        log.info("inicio");

        if(cbReversoManual == null)
        {
            cbReversoManual = new JCheckBox("Permitir reverso manual");
            cbReversoManual.setSelected(sistConfiguracion.isReversoManual());
            cbReversoManual.setFont(new Font("Dialog", Font.PLAIN, 12));
        }

        if(log.isDebugEnabled())
        {
            log.debug("cbReversoManual:" + cbReversoManual);
        }

        log.info("fin");

        return cbReversoManual;
    }

    /**
     * Creates the Reverso button once; it starts locked, with the edit icon shown and the save
     * icon as disabled icon, and routes clicks to windowAction.
     */
    private JButton getSaveSeguridad()
    {
        log.info("inicio");

        if(saveSeguridad == null)
        {
            saveSeguridad = new AppJButton();
            saveSeguridad.setPreferredSize(new Dimension(25, 20));
            saveSeguridad.setIcon(IMAGEN_EDITAR);
            saveSeguridad.setDisabledIcon(IMAGEN_GUARDAR);
            saveSeguridad.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent event)
                {
                    windowAction(event);
                }
            });

            saveSeguridad.setActionCommand(EDIT_SEGURIDAD);
        }

        if(log.isDebugEnabled())
        {
            log.debug("saveSeguridad:" + saveSeguridad);
        }

        log.info("fin");

        return saveSeguridad;
    }
	
	  	/**
	  	 * Locks the Reverso checkbox; the constructor calls it only after getInfoSeguridad has
	  	 * created that checkbox.
	  	 */
	  	private void desactivarCamposSeguridad()
	    {
	        log.info("inicio");

	        cbReversoManual.setEnabled(false);

	        log.info("fin");
	    }

	    /**
	     * Unlocks the checkbox and moves the focus to it so the user can change it right away.
	     */
	    private void activarCamposSeguridad()
	    {
	        log.info("inicio");

	        cbReversoManual.setEnabled(true);
	        cbReversoManual.requestFocusInWindow();

	        log.info("fin");
	    }
	    
	    /**
	     * Saves the Reverso setting in two steps: the ini file first, then the in-memory value.
	     */
	    private void guardarCamposSeguridad()
	    {
	        log.info("inicio");
	        try            
	        {                         
	            // Stored as 1 or 0 under key "manual" in section "reverso"; flush writes the
	            // change to the file.
	            vposFile.setInt("reverso", "manual", (cbReversoManual.
	            		isSelected() ? 1 : 0));
	            vposFile.flush();           
                
	            // Because this follows the file write, a VPosException from setInt or flush skips
	            // it and leaves the in-memory value unchanged.
	            sistConfiguracion.setReversoManual(cbReversoManual.
	            		isSelected());
	        }
	        catch(VPosException e)
	        {
                log.fatal("error", e);

                OwnOptionPane.showMessageDialog(
	               parent, "Error al intentar actualizar archivo de " +
                       "configuración vposconf.ini", "Configuración Vpos",
                       JOptionPane.ERROR_MESSAGE);
	        }

	        log.info("fin");
	    }

    /**
     * Locks all four Cierre inputs; it needs getInfoCierre to have run first, or the fields are
     * still null.
     */
    private void desactivarCamposCierre()
    {
        log.info("inicio");

        cbPagosOtrosMedios.setEnabled(false);
        alarma.setEnabled(false);
        cbPersistentSettlement.setEnabled(false);
        cbConfirmacionSettlement.setEnabled(false);

        log.info("fin");
    }

    /**
     * Unlocks the Cierre inputs and focuses the first checkbox.
     */
    private void activarCamposCierre()
    {
        log.info("inicio");

        cbPagosOtrosMedios.setEnabled(true);
        alarma.setEnabled(true);
        cbPersistentSettlement.setEnabled(true);
        cbConfirmacionSettlement.setEnabled(true);
        cbPagosOtrosMedios.requestFocusInWindow();

        log.info("fin");
    }

    /**
     * Pushes the four Cierre values into ConfiguracionVP in order; if one setter throws
     * VPosException, the setters after it are skipped and an error dialog is shown.
     */
    private void guardarCamposCierre()
    {
        log.info("inicio");
        try
        {
            sistConfiguracion.setPagosOtrosMedios(
            		cbPagosOtrosMedios.isSelected());
            // Trimmed so that padding left by the mask does not end up in the stored alarm text.
            sistConfiguracion.setAlerta(alarma.getText().trim());
            sistConfiguracion.setPersistentSettlement(cbPersistentSettlement.
            		isSelected());
            sistConfiguracion.setConfirmacionSettlement(
                    cbConfirmacionSettlement.isSelected());
        }
        catch(VPosException e)
        {
            log.fatal("error", e);

            OwnOptionPane.showMessageDialog(
                   parent, "Error al intentar actualizar archivo de " +
                       "configuración vposconf.ini", "Configuración Vpos",
                       JOptionPane.ERROR_MESSAGE);
        }

        log.info("fin");
    }

    /**
     * Creates the checkbox for processing payments by other means once, preselected from
     * ConfiguracionVP.
     */
    private JCheckBox getCbPagosOtrosMedios()
    {
        log.info("inicio");

        if(cbPagosOtrosMedios == null)
        {
            cbPagosOtrosMedios = new JCheckBox("Procesar Pagos Otros Medios General");
            cbPagosOtrosMedios.setSelected(sistConfiguracion.isPagosOtrosMedios());
            cbPagosOtrosMedios.setFont(new Font("Dialog", Font.PLAIN, 12));
        }

        if(log.isDebugEnabled())
        {
            log.debug("cbPagosOtrosMedios:" + cbPagosOtrosMedios);
        }

        log.info("fin");

        return cbPagosOtrosMedios;
    }

    /**
     * Creates the alarm text field once, with a mask that limits its length, and fills it with the
     * stored alert text.
     */
    private AppJFormattedTextField getAlarma()
    {
        log.info("inicio");

        if(alarma == null)
        {
            try
            {
                // In MaskFormatter each '*' accepts any character, so the mask only caps the text
                // length at the number of asterisks.
                mascara = new MaskFormatter("****************************************************************************************************");
                alarma = new AppJFormattedTextField();
                mascara.install(alarma);

                alarma.setColumns(30);
                alarma.setToolTipText("Indique el mensaje de alarma que ser" + '\u00E1' +
	               " mostrado cuando no sea introducido el monto corresponde a los Pagos Otros Medios realizados.");
                alarma.setText(sistConfiguracion.getAlerta());
              alarma.setFont(new Font("Dialog", Font.PLAIN, 12));
              // Needs jlAlarma to be non-null, so the alarm label must be created before this
              // getter runs.
              this.jlAlarma.setLabelFor(alarma);
            }
            catch(ParseException e)
            {
                // On a ParseException the field is left null and null is returned.
                log.fatal("error", e);
            }
        }

        if(log.isDebugEnabled())
        {
            log.debug("alarma:" + alarma);
        }

        log.info("fin");

        return alarma;
    }

    /**
     * Creates the checkbox for generating a file per executed closing once, preselected from
     * ConfiguracionVP.
     */
    private JCheckBox getCbPersistentSettlement()
    {
        log.info("inicio");

        if(cbPersistentSettlement == null)
        {
            cbPersistentSettlement = new JCheckBox("Generar archivos por cada cierre ejecutado");
            cbPersistentSettlement.setSelected(
            		sistConfiguracion.isPersistentSettlement());
            cbPersistentSettlement.setFont(new Font("Dialog", Font.PLAIN, 12));
        }

        if(log.isDebugEnabled())
        {
            log.debug("cbPersistentSettlement:" + cbPersistentSettlement);
        }

        log.info("fin");

        return cbPersistentSettlement;
    }

    /**
     * Creates the checkbox for asking confirmation before a closing once, preselected from
     * ConfiguracionVP.
     */
    private JCheckBox getCbConfirmacionSettlement()
    {
        log.info("inicio");

        if(cbConfirmacionSettlement == null)
        {
            cbConfirmacionSettlement = new JCheckBox("Solicitar Confirmacion de ejecucion del Cierre");
            cbConfirmacionSettlement.setSelected(
                    sistConfiguracion.isConfirmacionSettlement());
            cbConfirmacionSettlement.setFont(new Font("Dialog", Font.PLAIN, 12));
        }

        if(log.isDebugEnabled())
        {
            log.debug("cbConfirmacionSettlement:" + cbConfirmacionSettlement);
        }

        log.info("fin");

        return cbConfirmacionSettlement;
    }

    /**
     * Creates the Cierre button in the locked state (edit icon shown, save icon as disabled icon)
     * and routes clicks to windowAction.
     */
    private JButton getSaveCierre()
    {
        log.info("inicio");

        if(saveCierre == null)
        {
            saveCierre = new AppJButton();
            saveCierre.setPreferredSize(new Dimension(25, 20));
            saveCierre.setIcon(IMAGEN_EDITAR);
            saveCierre.setDisabledIcon(IMAGEN_GUARDAR);
            saveCierre.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent event)
                {
                    windowAction(event);
                }
            });

            saveCierre.setActionCommand(EDIT_CIERRE);
        }

        if(log.isDebugEnabled())
        {
            log.debug("saveCierre:" + saveCierre);
        }

        log.info("fin");

        return saveCierre;
    }

    /**
     * Creates the frequency spinner once, with a range running from 0 up to the upper bound that
     * ConfiguracionVU provides.
     */
    private JSpinner getFrecuencia()
    {
        log.info("inicio");

        int min;
        int max, step;
        int initValue;
        
        SpinnerModel model;
        
        if(jsFrecuencia == null)
        {
            min = 0;
            // Only element 1 of the range array is used as the maximum; the minimum is fixed at 0.
            max = configuracion.getRangoTestFrecuencia()[1];
            step = 1;
            // Integer division by 1000 sets the displayed value, so a stored value of 30500
            // appears as 30.
            initValue = configuracion.getFrecuencia() / 1000;

            // SpinnerNumberModel throws IllegalArgumentException when initValue is outside
            // min..max, so a stored value above the range maximum stops the panel from being
            // built.
            model = new SpinnerNumberModel(initValue, min, max, step);
            jsFrecuencia = new JSpinner(model);
            jsFrecuencia.setToolTipText("Indique la frecuencia de env" + '\u00ED' + 
            	"o de los mensajes de Test. El valor 0 desactivar" + '\u00E1' + " esta opci" +
            	'\u00F3' + "n.");

            jlFrecuencia.setLabelFor(jsFrecuencia);
            jsFrecuencia.setPreferredSize(new Dimension(65, 20));
            jsFrecuencia.setFont(new Font("Dialog", Font.PLAIN, 12));
        }

        if(log.isDebugEnabled())
        {
            log.debug("jsFrecuencia:" + jsFrecuencia);
        }

        log.info("fin");

        return jsFrecuencia;
    }

    /**
     * Creates the timeout spinner once, built the same way as the frequency spinner: range 0 to
     * the upper bound from getRangoTestTimeout, step 1.
     */
    private JSpinner getTimeOut()
    {
        log.info("inicio");

        int min;
        int max, step;
        int initValue;
        
        SpinnerModel model;
        
        if(jsTimeOut == null)
        {
            min = 0;
            max = configuracion.getRangoTestTimeout()[1];
            step = 1;
            // Displayed value is the stored timeout divided by 1000 with integer division, for
            // example 45000 shows as 45.
            initValue = configuracion.getTimeout() / 1000;

            model = new SpinnerNumberModel(initValue, min, max, step);
            jsTimeOut = new JSpinner(model);

            jsTimeOut.setToolTipText("Indique el tiempo m" + '\u00E1' + "ximo de " +
            	"espera por recepci" + '\u00F3' + "n de respuesta del Merchant Server");
            jlTimeout.setLabelFor(jsTimeOut);
            jsTimeOut.setPreferredSize(new Dimension(65, 20));
            jsTimeOut.setFont(new Font("Dialog", Font.PLAIN, 12));
        }

        if(log.isDebugEnabled())
        {
            log.debug("jsTimeOut:" + jsTimeOut);
        }

        log.info("fin");

        return jsTimeOut;
    }

    /**
     * Creates the Test button in the locked state and routes its clicks to windowAction.
     */
    private JButton getSaveTest()
    {
        log.info("inicio");

        if(saveTest == null)
        {
            saveTest = new AppJButton();
            saveTest.setPreferredSize(new Dimension(25, 20));
            saveTest.setIcon(IMAGEN_EDITAR);
            saveTest.setDisabledIcon(IMAGEN_GUARDAR);
            saveTest.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent event)
                {
                    windowAction(event);
                }
            });

            saveTest.setActionCommand(EDIT_TEST);
        }

        if(log.isDebugEnabled())
        {
            log.debug("saveTest:" + saveTest);
        }

        log.info("fin");

        return saveTest;
    }

    /**
     * Locks both spinners; it relies on getInfoTest having created them.
     */
    private void desactivarCamposTest()
    {
        log.info("inicio");

        jsFrecuencia.setEnabled(false);
        jsTimeOut.setEnabled(false);

        log.info("fin");
    }

    /**
     * Unlocks both spinners and puts the focus on the frequency spinner.
     */
    private void activarCamposTest()
    {
        log.info("inicio");

        jsFrecuencia.setEnabled(true);
        jsTimeOut.setEnabled(true);
        jsFrecuencia.requestFocusInWindow();

        log.info("fin");
    }


    /**
     * Saves the two spinner values and reports success, so windowAction can keep the section
     * editable when saving fails.
     */
    private boolean guardarCamposTest()
    {
        log.info("inicio");

        // retorno becomes false when saving fails, and the error dialog is shown.
        boolean retorno = true;
        
        int timeout, timeoutFrecuencia;

        try
        {
            // Spinner values come from an int-based SpinnerNumberModel, so converting them to text
            // and parsing them back yields the displayed whole number.
            timeout = Integer.parseInt(jsTimeOut.getValue().toString());
            timeoutFrecuencia = Integer.parseInt(jsFrecuencia.getValue().toString());

            // Frequency is written first; if setFrecuencia throws, setTimeout is not called.
            configuracion.setFrecuencia(timeoutFrecuencia);
            configuracion.setTimeout(timeout);
        }
        catch(VposUniversalException e)
        {
            log.fatal("error", e);

            retorno = false;

            OwnOptionPane.showMessageDialog(parent, 
            	"Error al intentar actualizar archivo de configuraci" + '\u00F3' +
            	"n vposuniversal.ini", "Configuraci" + '\u00F3' + "n Vpos", 
            	JOptionPane.ERROR_MESSAGE);
        }

        if(log.isDebugEnabled())
        {
            log.debug("retorno:" + retorno);
        }

        log.info("fin");

        return retorno;
    }

    /**
     * Lazily builds the Teclado Abierto section: the expiry-date checkbox, a spacer and the
     * edit/save button on a single row.
     */
    protected JPanel getInfoTecladoAbierto() {
        log.info("inicio");

        JLabel jlEspaciadorTecladoAbierto;

        TitledBorder titledBorder;

        if(infoTecladoAbierto == null) {
            infoTecladoAbierto = new JPanel();
            infoTecladoAbierto.setLayout(new GridBagLayout());

            titledBorder = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                    " Teclado Abierto ", TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION,
                    new Font("Dialog", Font.BOLD, 11),
                    Color.BLACK);

            infoTecladoAbierto.setBorder(titledBorder);
            
            infoTecladoAbierto.add(getCbFechaVencimiento(), UtilFormas.setGridContraints(
                     "gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 2, 100)));
            
            jlEspaciadorTecladoAbierto = new JLabel();
            jlEspaciadorTecladoAbierto.setText("                       ");
            infoTecladoAbierto.add(jlEspaciadorTecladoAbierto, UtilFormas.setGridContraints("gridx=1,gridy=0",
                   GridBagConstraints.WEST, new Insets(0, 0, 5, 153)));
            infoTecladoAbierto.add(getSaveTecladoAbierto(), UtilFormas.setGridContraints(
                   "gridx=2,gridy=0", GridBagConstraints.EAST, new Insets(0, 0, 2, 5))); 
        }

        if(log.isDebugEnabled()) {
            log.debug("infoTecladoAbierto:" + infoTecladoAbierto);
        }

        log.info("fin");

        return infoTecladoAbierto;
    }

    /**
     * Creates the expiry-date checkbox once, preselected from ConfiguracionVU rather than
     * ConfiguracionVP.
     */
    private JCheckBox getCbFechaVencimiento()
    {
        log.info("inicio");

        if(cbFechaVencimiento == null)
        {
            cbFechaVencimiento = new JCheckBox("Validar fecha de vencimiento");
            cbFechaVencimiento.setSelected(configuracion.isFechaVencimiento());
            cbFechaVencimiento.setFont(new Font("Dialog", Font.PLAIN, 12));
        }

        if(log.isDebugEnabled())
        {
            log.debug("cbFechaVencimiento:" + cbFechaVencimiento);
        }

        log.info("fin");

        return cbFechaVencimiento;
    }
    

    /**
     * Creates the Teclado Abierto button in the locked state and routes its clicks to
     * windowAction.
     */
    private JButton getSaveTecladoAbierto()
    {
        log.info("inicio");

        if(saveTecladoAbierto == null)
        {
            saveTecladoAbierto = new AppJButton();
            saveTecladoAbierto.setPreferredSize(new Dimension(25, 20));
            saveTecladoAbierto.setIcon(IMAGEN_EDITAR);
            saveTecladoAbierto.setDisabledIcon(IMAGEN_GUARDAR);
            saveTecladoAbierto.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent event)
                {
                    windowAction(event);
                }
            });

            saveTecladoAbierto.setActionCommand(EDIT_TECLADO);
        }

        if(log.isDebugEnabled())
        {
            log.debug("saveTecladoAbierto:" + saveTecladoAbierto);
        }

        log.info("fin");

        return saveTecladoAbierto;
    }	 

    /**
     * Locks the expiry-date checkbox, which getCbFechaVencimiento must already have created.
     */
    private void desactivarCamposTecladoAbierto()
    {
        log.info("inicio");

        cbFechaVencimiento.setEnabled(false);

        log.info("fin");
    }

    /**
     * Unlocks the expiry-date checkbox and focuses it.
     */
    private void activarCamposTecladoAbierto()
    {
        log.info("inicio");

        cbFechaVencimiento.setEnabled(true);
        cbFechaVencimiento.requestFocusInWindow();

        log.info("fin");
    }
    
    /**
     * Saves the expiry-date flag through ConfiguracionVU and shows an error dialog if a
     * VposUniversalException is thrown.
     */
    private void guardarCamposTecladoAbierto()
    {
        log.info("inicio");
        try            
        {                                      
            configuracion.setFechaVencimiento(cbFechaVencimiento.isSelected());
        }
        catch(VposUniversalException e)
        {
            log.fatal("error", e);

            OwnOptionPane.showMessageDialog(
               parent, "Error al intentar actualizar archivo de " +
                   "configuraci" + '\u00F3' + "n vposconf.ini", "Configuraci" + '\u00F3' + "n Vpos",
                   JOptionPane.ERROR_MESSAGE);
        }

        log.info("fin");
    }
    
    
    /**
     * Toggles a section between locked and editable based on the command; an ActionEvent gives its
     * action command, and any other object is converted with toString.
     */
    private void windowAction(Object actionCommand)
    {
        log.info("inicio");

        if(log.isDebugEnabled())
        {
            log.debug("actionCommand:" + actionCommand);
        }

        String cmd = null;

        if(actionCommand != null)
        {
            if(actionCommand instanceof ActionEvent)
            {
                cmd = ((ActionEvent)actionCommand).getActionCommand();
            }
            else
            {
                cmd = actionCommand.toString();
            }
        }
        
        if(log.isDebugEnabled())
        {
            log.debug("cmd:" + cmd);
        }

        // For each section, a disabled icon equal to IMAGEN_GUARDAR means the section is locked,
        // so a click swaps the icons and unlocks it; otherwise the click saves and locks it again.
        if(cmd.equals(EDIT_SEGURIDAD))
        {
            if(saveSeguridad.getDisabledIcon() == IMAGEN_GUARDAR)
            {
            	saveSeguridad.setDisabledIcon(IMAGEN_EDITAR);
            	saveSeguridad.setIcon(IMAGEN_GUARDAR);           
                activarCamposSeguridad();
            }
            else
            {
            	// Reverso, Cierre and Teclado Abierto lock again after saving even when the save
            	// failed, leaving the on-screen value differing from what was stored.
            	saveSeguridad.setDisabledIcon(IMAGEN_GUARDAR);
            	saveSeguridad.setIcon(IMAGEN_EDITAR);
                guardarCamposSeguridad();
                desactivarCamposSeguridad();
            }
        }
        else if(cmd.equals(EDIT_CIERRE))
        {
            if(saveCierre.getDisabledIcon() == IMAGEN_GUARDAR)
            {
                saveCierre.setDisabledIcon(IMAGEN_EDITAR);
                saveCierre.setIcon(IMAGEN_GUARDAR);
                activarCamposCierre();
            }
            else
            {
                saveCierre.setDisabledIcon(IMAGEN_GUARDAR);
                saveCierre.setIcon(IMAGEN_EDITAR);
                guardarCamposCierre();
                desactivarCamposCierre();
            }
        }        

        else if(cmd.equals(EDIT_TEST))
        {
            // Test differs from the other sections: it locks again only when guardarCamposTest
            // returns true, so after a failed save the fields stay editable and the button stays
            // in save mode.
            if(saveTest.getDisabledIcon() == IMAGEN_GUARDAR)
            {
                saveTest.setDisabledIcon(IMAGEN_EDITAR);
                saveTest.setIcon(IMAGEN_GUARDAR);
                activarCamposTest();
            }
            else if(guardarCamposTest())
            {
                saveTest.setDisabledIcon(IMAGEN_GUARDAR);
                saveTest.setIcon(IMAGEN_EDITAR);
                desactivarCamposTest();
            }
        }

        else if(cmd.equals(EDIT_TECLADO))
        {
            // Responds only to the Teclado Abierto button's command; that button exists only after
            // getInfoTecladoAbierto has been called.
            if(saveTecladoAbierto.getDisabledIcon() == IMAGEN_GUARDAR)
            {
            	saveTecladoAbierto.setDisabledIcon(IMAGEN_EDITAR);
            	saveTecladoAbierto.setIcon(IMAGEN_GUARDAR);           
            	activarCamposTecladoAbierto();
            }
            else
            {
            	saveTecladoAbierto.setDisabledIcon(IMAGEN_GUARDAR);
            	saveTecladoAbierto.setIcon(IMAGEN_EDITAR);
            	guardarCamposTecladoAbierto();
            	desactivarCamposTecladoAbierto();
            }
        }        

        log.info("fin");
    }

}
