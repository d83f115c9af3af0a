/*
 * A Swing panel shows and edits the signature-capture settings: two wait times, image options
 * (clear screen, byte order, resolution, format, flash memory) and the corners of the capture
 * region. The constructor gets the two configuration singletons, builds two titled sections whose
 * lazy getters seed each control from ConfiguracionVP, disables every control and adds one toggle
 * button. Each press of that button alternates the mode. In edit mode the controls are enabled. In
 * save mode the control values are written to the vposconf IniFile under sections firmaS03 and
 * firmaS04, the file is flushed and ConfiguracionVP is reloaded. The button's disabled-icon slot
 * holds which mode comes next.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.IniFile;

/**
 * The panel uses a GridBagLayout. Parameters sit in row 0, the capture region in row 1 and the
 * edit/save button in row 2.
 */
public class PanelFirma extends JPanel
{
	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(PanelFirma.class);

	/**
	 * Owner window for the error dialogs shown when loading or saving the configuration fails.
	 */
	private JFrame parent;

	/**
	 * The two icons are swapped between the button's icon and disabled-icon slots, and
	 * windowAction compares the disabled slot by reference against IMAGEN_GUARDAR to tell the
	 * modes apart.
	 */
	private static final ImageIcon IMAGEN_GUARDAR = ConfiguracionVU.iGuardar;
	private static final ImageIcon IMAGEN_EDITAR = ConfiguracionVU.iEditar;

	ConfiguracionVU configuracion = null;
	/**
	 * Source of every control's initial value, and the object reloaded after a successful save.
	 */
	ConfiguracionVP sistConfiguracion;
	MaskFormatter mascara;
	/**
	 * Ini file that guardarCamposGeneral writes the edited values into.
	 */
	IniFile vposFile;

	private JPanel infoParametros = null;
	private JPanel infoTiempos = null;
	private JPanel infoImagen = null;
	private JPanel infoRegion = null;

	private AppJButton saveGeneral = null;

	private JLabel jlTiempoEsperaInicio = null;
	private JLabel jlTiempoEsperaFin = null;
	private JLabel jlModoAlmacenamiento = null;
	private JLabel jlResolucionImagen = null;
	private JLabel jlFormatoImagen = null;

	private JSpinner tiempoInicio = null;
	private JSpinner tiempoFin = null;
	private JCheckBox cbModoDespliegue = null;
	private JComboBox modoAlmacenamiento = null;
	private JSpinner resolucionImagen = null;
	private JComboBox formatoImagen = null;
	private JCheckBox cbMemoriaFlash = null;

	private JLabel jlInicioX = null;
	private JLabel jlInicioY = null;
	private JLabel jlFinX = null;
	private JLabel jlFinY = null;

	private JSpinner inicioX = null;
	private JSpinner inicioY = null;
	private JSpinner finX = null;
	private JSpinner finY = null;

	/**
	 * Action command set on the button; windowAction acts only when it receives this command.
	 */
	protected static final String EDIT_GENERAL = "editGeneral";

	/**
	 * Builds the whole panel at once, so the controls exist before any user action reaches
	 * windowAction.
	 */
	public PanelFirma(JFrame parent)
	{
		super(new GridBagLayout());
		log.info("inicio");

		this.parent = parent;

		// Both singletons are needed before any control can be built, since every getter reads its
		// initial value from sistConfiguracion.
		try
		{
			configuracion = ConfiguracionVU.getInstance();
			sistConfiguracion = ConfiguracionVP.getInstance();
		}
		catch (Exception e)
		{
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent, "Error al intentar cargar la configuración", "Configuración Vpos", JOptionPane.ERROR_MESSAGE);
			// Returning here skips adding all child components, so after a load failure the panel
			// stays empty apart from the error dialog.
			return;
		}

		// Obtained only after ConfiguracionVP loaded successfully; guardarCamposGeneral later
		// writes into this same object.
		vposFile = sistConfiguracion.getVposConf();

		// Each section getter creates its labels before calling the control getters, because those
		// getters call setLabelFor on the labels and would fail if the labels were still null.
		add(getinfoParametros(), UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill=2", GridBagConstraints.CENTER, new Insets(0, 5, 0, 5)));
		add(getInfoRegion(), UtilFormas.setGridContraints("gridx=0,gridy=1,fill=2", GridBagConstraints.CENTER, new Insets(30, 5, 0, 5)));

		// Must run after both sections are built, since it dereferences all eleven control fields;
		// the panel therefore opens in view mode, matching the edit icon the button starts with.
		desactivarCamposGeneral();
		add(getsaveGeneral(), UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.CENTER, new Insets(30, 0, 150, 0)));

		log.info("fin");
	}

	/**
	 * Lazy builder: the first call creates the outer panel and its two inner sections (wait times
	 * and image), and later calls return the same instance.
	 */
	private JPanel getinfoParametros()
	{
		log.info("inicio");

		if (infoParametros == null)
		{
			infoParametros = new JPanel();
			infoParametros.setLayout(new GridBagLayout());

			infoTiempos = new JPanel();
			infoTiempos.setLayout(new GridBagLayout());

			infoImagen = new JPanel();
			infoImagen.setLayout(new GridBagLayout());

			TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), " Parámetros de Captura ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, null, Color.BLACK);

			titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
			infoParametros.setBorder(titledBorder);

			TitledBorder titledBorder1 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), " Tiempo de Espera (segundos) ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, null, Color.BLACK);

			titledBorder1.setTitleFont(new Font("Dialog", Font.BOLD, 11));
			infoTiempos.setBorder(titledBorder1);

			TitledBorder titledBorder2 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), " Imagen ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, null, Color.BLACK);

			titledBorder2.setTitleFont(new Font("Dialog", Font.BOLD, 11));
			infoImagen.setBorder(titledBorder2);

			// The label is created before getTiempoInicio is called, so that getter can link its
			// spinner to this label.
			jlTiempoEsperaInicio = new JLabel();
			jlTiempoEsperaInicio.setText("Por el inicio de la firma: ");
			jlTiempoEsperaInicio.setFont(new Font("Dialog", Font.BOLD, 12));
			jlTiempoEsperaInicio.setDisplayedMnemonic(KeyEvent.VK_I);
			jlTiempoEsperaInicio.setHorizontalAlignment(SwingConstants.LEFT);
			jlTiempoEsperaInicio.setFont(new Font("Dialog", Font.PLAIN, 12));

			// Wait-time row: label and spinner for the start wait in columns 0 and 1, then the
			// end-wait pair in columns 2 and 3.
			infoTiempos.add(jlTiempoEsperaInicio, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 2, 5, 5)));
			infoTiempos.add(getTiempoInicio(), UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(10, 0, 5, 20)));

			jlTiempoEsperaFin = new JLabel();
			jlTiempoEsperaFin.setText("Mostrar opciones Retry/OK luego de firmar: ");
			jlTiempoEsperaFin.setDisplayedMnemonic(KeyEvent.VK_F);
			jlTiempoEsperaFin.setFont(new Font("Dialog", Font.PLAIN, 12));

			infoTiempos.add(jlTiempoEsperaFin, UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 2, 5)));
			infoTiempos.add(getTiempoFin(), UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));

			// The clear-screen checkbox spans columns 0 and 1 of row 0 in the image section.
			infoImagen.add(getModoDespliegue(), UtilFormas.setGridContraints("gridx=0,gridy=0,gridwidth=2,fill=2", GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));

			jlResolucionImagen = new JLabel();
			jlResolucionImagen.setText("Resolución Imagen: ");
			jlResolucionImagen.setDisplayedMnemonic(KeyEvent.VK_R);
			jlResolucionImagen.setFont(new Font("Dialog", Font.PLAIN, 12));

			// Row 1 of the image section holds resolution in columns 0 and 1 and format in columns
			// 2 and 3.
			infoImagen.add(jlResolucionImagen, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, 5, 5, 10)));
			infoImagen.add(getResolucionImagen(), UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 5, 30)));

			jlFormatoImagen = new JLabel();
			jlFormatoImagen.setText("Formato Imagen: ");
			jlFormatoImagen.setDisplayedMnemonic(KeyEvent.VK_T);
			jlFormatoImagen.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlFormatoImagen.setHorizontalAlignment(SwingConstants.RIGHT);

			infoImagen.add(jlFormatoImagen, UtilFormas.setGridContraints("gridx=2,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 5, 10)));
			infoImagen.add(getFormatoImagen(), UtilFormas.setGridContraints("gridx=3,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 5, 10)));

			jlModoAlmacenamiento = new JLabel();
			jlModoAlmacenamiento.setText("Modo de Almacenamiento: ");
			jlModoAlmacenamiento.setDisplayedMnemonic(KeyEvent.VK_A);
			jlModoAlmacenamiento.setFont(new Font("Dialog", Font.PLAIN, 12));

			infoImagen.add(jlModoAlmacenamiento, UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(0, 5, 5, 5)));
			infoImagen.add(getModoAlmacenamiento(), UtilFormas.setGridContraints("gridx=1,gridy=2", GridBagConstraints.WEST, new Insets(0, 0, 5, 20)));

			// Although added last, the flash checkbox is placed at gridx=2, gridy=0, so it shares
			// row 0 with the clear-screen checkbox.
			infoImagen.add(getMemoriaFlash(), UtilFormas.setGridContraints("gridx=2,gridy=0,gridwidth=2", GridBagConstraints.WEST, new Insets(0, 0, 5, 5)));

			// Wait times are stacked above the image options; fill=2 stretches both horizontally
			// to the same width.
			infoParametros.add(infoTiempos, UtilFormas.setGridContraints("gridx=0,gridy=0,fill=2", GridBagConstraints.WEST, new Insets(5, 0, 5, 0)));
			infoParametros.add(infoImagen, UtilFormas.setGridContraints("gridx=0,gridy=1,fill=2", GridBagConstraints.WEST, new Insets(5, 0, 10, 0)));
		}

		if (log.isDebugEnabled())
			log.debug("infoParametros:" + infoParametros);

		log.info("fin");
		return infoParametros;
	}

	/**
	 * Lazily creates the start-wait spinner with a range of 0 to 300 seconds in steps of 1.
	 * SpinnerNumberModel throws IllegalArgumentException if the stored value lies outside that
	 * range, for example 301.
	 */
	private JSpinner getTiempoInicio()
	{
		log.info("inicio");

		if (tiempoInicio == null)
		{
			int min = 0;
			int max = 300;
			int step = 1;

			int initValue = sistConfiguracion.getTiempoInicio();

			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);

			tiempoInicio = new JSpinner(model);

			tiempoInicio.setToolTipText("Indique el tiempo máximo de espera para que el usuario comience a firmar");
			tiempoInicio.setFont(new Font("Dialog", Font.PLAIN, 12));

			// Linking the label lets its mnemonic (Alt+I) move focus to this spinner.
			jlTiempoEsperaInicio.setLabelFor(tiempoInicio);
		}

		if (log.isDebugEnabled())
			log.debug("tiempoInicio:" + tiempoInicio);

		log.info("fin");
		return tiempoInicio;
	}

	/**
	 * Same scheme as the start-wait spinner: a range of 0 to 300 seconds, seeded from
	 * ConfiguracionVP.getTiempoFin, and linked to its label for the Alt+F mnemonic.
	 */
	private JSpinner getTiempoFin()
	{
		log.info("inicio");

		if (tiempoFin == null)
		{
			int min = 0;
			int max = 300;
			int step = 1;

			int initValue = sistConfiguracion.getTiempoFin();

			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);

			tiempoFin = new JSpinner(model);

			tiempoFin.setToolTipText("Indique el tiempo máximo que la aplicación esperará después que el usuario termine de firmar");
			tiempoFin.setFont(new Font("Dialog", Font.PLAIN, 12));

			jlTiempoEsperaFin.setLabelFor(tiempoFin);
		}

		if (log.isDebugEnabled())
			log.debug("tiempoFin:" + tiempoFin);

		log.info("fin");
		return tiempoFin;
	}

	/**
	 * The checkbox is selected only when the stored display mode equals 1; any other stored value
	 * shows it cleared, and saving writes it back as 1 or 0.
	 */
	private JCheckBox getModoDespliegue()
	{
		log.info("inicio");

		if (cbModoDespliegue == null)
		{
			cbModoDespliegue = new JCheckBox("Borrar pantalla antes de firmar");
			cbModoDespliegue.setToolTipText("Indique el modo de despliegue de la imagen");
			cbModoDespliegue.setSelected(sistConfiguracion.getModoDespliegue() == 1);
			cbModoDespliegue.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled())
			log.debug("cbModoDespliegue:" + cbModoDespliegue);

		log.info("fin");
		return cbModoDespliegue;
	}

	/**
	 * Combo positions are the stored values: index 0 is Big Endian and 1 is Little Endian.
	 * JComboBox.setSelectedIndex throws IllegalArgumentException for a stored index below -1 or
	 * above 1.
	 */
	private JComboBox getModoAlmacenamiento()
	{
		log.info("inicio");

		if (modoAlmacenamiento == null)
		{
			String modos[] = { "Big Endian", "Little Endian" };
			modoAlmacenamiento = new JComboBox(modos);
			modoAlmacenamiento.setFont(new Font("Dialog", Font.PLAIN, 12));
			modoAlmacenamiento.setPreferredSize(new Dimension(100, 21));
			modoAlmacenamiento.setToolTipText("Indique el modo de almacenamiento de la imagen");
			modoAlmacenamiento.setSelectedIndex(sistConfiguracion.getModoAlmacenamiento());

			jlModoAlmacenamiento.setLabelFor(modoAlmacenamiento);
		}

		if (log.isDebugEnabled())
			log.debug("modoAlmacenamiento:" + modoAlmacenamiento);

		log.info("fin");
		return modoAlmacenamiento;
	}

	/**
	 * Resolution spinner with a range of 0 to 999 in steps of 1, seeded from
	 * ConfiguracionVP.getResolucion.
	 */
	private JSpinner getResolucionImagen()
	{
		log.info("inicio");

		if (resolucionImagen == null)
		{
			int min = 0;
			int max = 999;
			int step = 1;

			int initValue = sistConfiguracion.getResolucion();

			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);

			resolucionImagen = new JSpinner(model);

			resolucionImagen.setToolTipText("Indique la resolución de la imagen");
			resolucionImagen.setFont(new Font("Dialog", Font.PLAIN, 12));

			jlResolucionImagen.setLabelFor(resolucionImagen);
		}

		if (log.isDebugEnabled())
			log.debug("resolucionImagen:" + resolucionImagen);

		log.info("fin");
		return resolucionImagen;
	}

	/**
	 * The stored format is the position in this list, so an index of 3 selects "300 DPI TIF".
	 * Reordering or inserting entries changes what already-saved indices mean.
	 */
	private JComboBox getFormatoImagen()
	{
		log.info("inicio");

		if (formatoImagen == null)
		{
			String formatos[] = { "VFI RAW", "100 DPI TIF", "200 DPI TIF", "300 DPI TIF", "400 DPI TIF", "3-Byte ASCII", "BMP" };

			formatoImagen = new JComboBox(formatos);
			formatoImagen.setFont(new Font("Dialog", Font.PLAIN, 12));
			formatoImagen.setPreferredSize(new Dimension(100, 21));
			formatoImagen.setToolTipText("Indique el formato de almacenamiento de la imagen");
			formatoImagen.setSelectedIndex(sistConfiguracion.getFormatoImagen());
			formatoImagen.setFont(new Font("Dialog", Font.PLAIN, 12));

			jlFormatoImagen.setLabelFor(formatoImagen);
		}

		if (log.isDebugEnabled())
			log.debug("formatoImagen:" + formatoImagen);

		log.info("fin");
		return formatoImagen;
	}

	/**
	 * Selected only when the stored flash flag equals 1; saved back as 1 or 0.
	 */
	private JCheckBox getMemoriaFlash()
	{
		log.info("inicio");

		if (cbMemoriaFlash == null)
		{
			cbMemoriaFlash = new JCheckBox("Usar Memoria Flash");
			cbMemoriaFlash.setToolTipText("Indique si la imagen debe ser almacenada en memoria flash");
			cbMemoriaFlash.setSelected(sistConfiguracion.getMemoriaFlash() == 1);
			cbMemoriaFlash.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled())
			log.debug("cbMemoriaFlash:" + cbMemoriaFlash);

		log.info("fin");
		return cbMemoriaFlash;
	}

	/**
	 * Lazily creates the single toggle button. It starts with the edit icon showing and the save
	 * icon parked in the disabled slot, which windowAction reads as the cue to enter edit mode
	 * next.
	 */
	private AppJButton getsaveGeneral()
	{
		log.info("inicio");

		if (saveGeneral == null)
		{
			saveGeneral = new AppJButton();
			saveGeneral.setPreferredSize(new Dimension(50, 20));
			saveGeneral.setIcon(IMAGEN_EDITAR);
			saveGeneral.setDisabledIcon(IMAGEN_GUARDAR);

			// The anonymous listener forwards the raw ActionEvent, and windowAction extracts the
			// command from it.
			saveGeneral.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event)
				{
					PanelFirma.this.windowAction(event);
				}
			});

			saveGeneral.setActionCommand(EDIT_GENERAL);
		}
		if (log.isDebugEnabled())
			log.debug("saveGeneral:" + saveGeneral);

		log.info("fin");
		return saveGeneral;
	}

	/**
	 * Lazily builds the capture-region section, a 2×4 grid with start X/Y in row 0 and end X/Y in
	 * row 1. Labels are again created before the spinner getters that link to them.
	 */
	private JPanel getInfoRegion()
	{
		log.info("inicio");

		if (infoRegion == null)
		{
			infoRegion = new JPanel();
			infoRegion.setLayout(new GridBagLayout());

			// Unlike the other borders, the title color here is set afterwards through
			// setTitleColor rather than in the factory call.
			TitledBorder titledBorder1 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), " Región de Captura ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null);
			titledBorder1.setTitleColor(Color.BLACK);
			titledBorder1.setTitleFont(new Font("Dialog", Font.BOLD, 11));
			infoRegion.setBorder(titledBorder1);

			jlInicioX = new JLabel();
			// The dots and spaces pad the label text so the "Eje X" captions of both rows line up
			// by eye.
			jlInicioX.setText("Coordenada de inicio de la pantalla.................         Eje X: ");
			jlInicioX.setFont(new Font("Dialog", Font.PLAIN, 12));

			infoRegion.add(jlInicioX, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 5, 5, 10)));
			infoRegion.add(getInicioX(), UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 5, 20)));

			jlInicioY = new JLabel();
			jlInicioY.setText("Eje Y: ");
			jlInicioY.setFont(new Font("Dialog", Font.PLAIN, 12));

			infoRegion.add(jlInicioY, UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.WEST, new Insets(0, 5, 5, 10)));
			infoRegion.add(getInicioY(), UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 5, 20)));

			jlFinX = new JLabel();
			jlFinX.setText("Coordenada de fin de la pantalla......................         Eje X: ");
			jlFinX.setFont(new Font("Dialog", Font.PLAIN, 12));

			infoRegion.add(jlFinX, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, 5, 5, 10)));
			infoRegion.add(getFinX(), UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 5, 20)));

			jlFinY = new JLabel();
			jlFinY.setText("Eje Y: ");
			jlFinY.setFont(new Font("Dialog", Font.PLAIN, 12));

			infoRegion.add(jlFinY, UtilFormas.setGridContraints("gridx=2,gridy=1", GridBagConstraints.WEST, new Insets(0, 5, 5, 10)));
			infoRegion.add(getFinY(), UtilFormas.setGridContraints("gridx=3,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 5, 20)));
		}

		if (log.isDebugEnabled())
			log.debug("infoRegion:" + infoRegion);

		log.info("fin");
		return infoRegion;
	}

	/**
	 * X coordinates range from 0 to 320 in steps of 1, and both getInicioX and getFinX use this
	 * bound. A stored value above 320 makes the model constructor throw.
	 */
	private JSpinner getInicioX()
	{
		log.info("inicio");

		if (inicioX == null)
		{
			int min = 0;
			int max = 320;
			int step = 1;

			int initValue = sistConfiguracion.getInicioEjeX();

			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);

			inicioX = new JSpinner(model);

			inicioX.setToolTipText("Indique la coordenada de inicio en el eje x de la pantalla");
			inicioX.setFont(new Font("Dialog", Font.PLAIN, 12));

			jlInicioX.setLabelFor(inicioX);
		}

		if (log.isDebugEnabled())
			log.debug("inicioX:" + inicioX);

		log.info("fin");
		return inicioX;
	}

	/**
	 * Y coordinates range from 0 to 220 in steps of 1, and both getInicioY and getFinY use this
	 * bound.
	 */
	private JSpinner getInicioY()
	{
		log.info("inicio");

		if (inicioY == null)
		{
			int min = 0;
			int max = 220;
			int step = 1;

			int initValue = sistConfiguracion.getInicioEjeY();

			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);

			inicioY = new JSpinner(model);

			inicioY.setToolTipText("Indique la coordenada de inicio en el eje y de la pantalla");
			inicioY.setFont(new Font("Dialog", Font.PLAIN, 12));

			jlInicioY.setLabelFor(inicioY);
		}

		if (log.isDebugEnabled())
			log.debug("inicioY:" + inicioY);

		log.info("fin");
		return inicioY;
	}

	private JSpinner getFinX()
	{
		log.info("inicio");

		if (finX == null)
		{
			int min = 0;
			int max = 320;
			int step = 1;

			int initValue = sistConfiguracion.getFinEjeX();

			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);

			finX = new JSpinner(model);

			finX.setToolTipText("Indique la coordenada de fin en el eje x de la pantalla");
			finX.setFont(new Font("Dialog", Font.PLAIN, 12));

			jlFinX.setLabelFor(finX);
		}

		if (log.isDebugEnabled())
			log.debug("finX:" + finX);

		log.info("fin");
		return finX;
	}

	private JSpinner getFinY()
	{
		log.info("inicio");

		if (finY == null)
		{
			int min = 0;
			int max = 220;
			int step = 1;

			int initValue = sistConfiguracion.getFinEjeY();

			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);

			finY = new JSpinner(model);

			finY.setToolTipText("Indique la coordenada de fin en el eje y de la pantalla");
			finY.setFont(new Font("Dialog", Font.PLAIN, 12));

			jlFinY.setLabelFor(finY);
		}

		if (log.isDebugEnabled())
			log.debug("finY:" + finY);

		log.info("fin");
		return finY;
	}

	/**
	 * Accepts either an ActionEvent, whose action command is used, or any other object, whose
	 * toString() is taken as the command.
	 */
	private void windowAction(Object actionCommand)
	{
		log.info("inicio");

		if (log.isDebugEnabled())
			log.debug("actionCommand:" + actionCommand);

		String cmd = null;
		if (actionCommand != null)
			if (actionCommand instanceof ActionEvent)
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			else
				cmd = actionCommand.toString();

		if (log.isDebugEnabled())
			log.debug("cmd:" + cmd);

		// Trace: at start the disabled slot holds GUARDAR, so the first press swaps the icons and
		// enables editing. The disabled slot now holds EDITAR, so the second press takes the else
		// branch, swaps the icons back, saves and disables. The comparison is by reference, which
		// works because both icons are the same static instances.
		if (cmd.equals(EDIT_GENERAL))
		{
			if (saveGeneral.getDisabledIcon() == IMAGEN_GUARDAR)
			{
				saveGeneral.setDisabledIcon(IMAGEN_EDITAR);
				saveGeneral.setIcon(IMAGEN_GUARDAR);
				activarCamposGeneral();
			}
			else
			{
				saveGeneral.setDisabledIcon(IMAGEN_GUARDAR);
				saveGeneral.setIcon(IMAGEN_EDITAR);
				// Saving happens before disabling. If the write fails, the dialog is shown but the
				// panel still returns to view mode, and the edited values stay in the controls
				// without being persisted.
				guardarCamposGeneral();
				desactivarCamposGeneral();
			}
		}

		log.info("fin");
	}

	/**
	 * Enables all eleven controls for edit mode.
	 */
	private void activarCamposGeneral()
	{
		log.info("inicio");

		tiempoInicio.setEnabled(true);
		tiempoFin.setEnabled(true);
		cbModoDespliegue.setEnabled(true);
		modoAlmacenamiento.setEnabled(true);
		resolucionImagen.setEnabled(true);
		formatoImagen.setEnabled(true);
		cbMemoriaFlash.setEnabled(true);

		// Focus is requested only after tiempoInicio has been enabled, since Swing does not give
		// focus to a disabled component.
		tiempoInicio.requestFocusInWindow();

		inicioX.setEnabled(true);
		inicioY.setEnabled(true);
		finX.setEnabled(true);
		finY.setEnabled(true);

		log.info("fin");
	}

	/**
	 * Disables the same eleven controls that activarCamposGeneral enables. It leaves their values
	 * untouched, so unsaved edits remain visible.
	 */
	private void desactivarCamposGeneral()
	{
		log.info("inicio");

		tiempoInicio.setEnabled(false);
		tiempoFin.setEnabled(false);
		cbModoDespliegue.setEnabled(false);
		modoAlmacenamiento.setEnabled(false);
		resolucionImagen.setEnabled(false);
		formatoImagen.setEnabled(false);
		cbMemoriaFlash.setEnabled(false);

		inicioX.setEnabled(false);
		inicioY.setEnabled(false);
		finX.setEnabled(false);
		finY.setEnabled(false);

		log.info("fin");
	}

	/**
	 * Spinner values are written as strings through toString (a spinner at 45 gives "45"),
	 * checkboxes as 1 or 0, and combos as their selected index. Times and image options go to
	 * section firmaS03, region corners to firmaS04.
	 */
	private void guardarCamposGeneral()
	{
		log.info("inicio");

		try
		{
			// guardar entradas de tiempos
			vposFile.setString("firmaS03", "tiempoInicio", tiempoInicio.getValue().toString());
			vposFile.setString("firmaS03", "tiempoFin", tiempoFin.getValue().toString());
			// guardar entradas de configuracion grafica
			vposFile.setInt("firmaS03", "modoDespliegue", cbModoDespliegue.isSelected() ? 1 : 0);
			vposFile.setInt("firmaS03", "modoAlmacenamiento", modoAlmacenamiento.getSelectedIndex());
			vposFile.setString("firmaS03", "resolucion", resolucionImagen.getValue().toString());
			vposFile.setInt("firmaS03", "formato", formatoImagen.getSelectedIndex());
			vposFile.setInt("firmaS03", "memoriaFlash", cbMemoriaFlash.isSelected() ? 1 : 0);

			// entradas de region de captura
			vposFile.setString("firmaS04", "inicioEjeX", inicioX.getValue().toString());
			vposFile.setString("firmaS04", "inicioEjeY", inicioY.getValue().toString());
			vposFile.setString("firmaS04", "finEjeX", finX.getValue().toString());
			vposFile.setString("firmaS04", "finEjeY", finY.getValue().toString());

			// Order matters: every entry is set first, the file is flushed, and only then is the
			// shared ConfiguracionVP reloaded, so it picks up the new values.
			vposFile.flush();

			ConfiguracionVP.reloadData();
		}
		catch (VPosException e)
		{
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent, "Error al intentar actualizar archivo de configuración vposconf.ini", "Configuración Vpos", JOptionPane.ERROR_MESSAGE);
		}

		log.info("fin");
	}

}
