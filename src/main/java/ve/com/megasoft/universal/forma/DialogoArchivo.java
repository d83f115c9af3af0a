/*
 * Shows a text file's contents in a read-only scrolling area with Print and Cancel buttons, using
 * absolute positions. The content is read once, with Util.getFileContent, in the constructor.
 * Print marks the dialog as accepted and, when a VPos was given, prints the file through
 * ImpresionReporteMesero shown inside an ImagenAccion before closing with "cmd.ok". actionOK()
 * then reports whether Print was pressed. Errors while building the window are kept and returned
 * by getExcepcion() rather than thrown.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.FocusHack;

public class DialogoArchivo extends AbstractDialogoBase {
	
	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(DialogoArchivo.class);
	private final transient JTextArea jTextArea1 = new JTextArea();
	private final transient AppJButton printButton = new AppJButton();
	/**
	 * The file's contents are read once at construction; setTexto changes only what is displayed,
	 * not this field.
	 */
	private final transient String texto;
	private transient Exception excepcion = null;
	/**
	 * Set only by the Print button; actionOK() returns it, so Cancel or a window close reports
	 * false.
	 */
	private transient boolean flagRetorno = false;
	/**
	 * Without a VPos, Print only closes the dialog with "cmd.ok" and prints nothing.
	 */
	private transient VPos vpos;
	private transient String fileName;

	public DialogoArchivo(JFrame parent, boolean modal, String archivo,
			String titulo, ConfiguracionVU configuracion) {
		super(parent, modal, configuracion);
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("archivo:" + archivo);
			log.debug("titulo:" + titulo);
		}
		fileName = archivo;
		texto = Util.getFileContent(archivo, "PRE-CIERRE");
		setTitle(titulo);
		try {
			jbInit();
			FocusHack fh = new FocusHack(this);
			fh.start();
			setVisible(true);
		} catch (Exception e) {
			log.fatal("error", e);
			excepcion = e;
		}
		log.info("fin");
	}

	/**
	 * Same as the first constructor but keeps the VPos so Print also prints; it shows the dialog
	 * without starting a FocusHack.
	 */
	public DialogoArchivo(JFrame parent, boolean modal, String archivo,
			String titulo, ConfiguracionVU configuracion, VPos vpos) {
		super(parent, modal, configuracion);
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("archivo:" + archivo);
			log.debug("titulo:" + titulo);
			log.debug("vpos:" + vpos);
		}
		fileName = archivo;
		texto = Util.getFileContent(archivo, "PRE-CIERRE");
		this.vpos = vpos;
		setTitle(titulo);
		try {
			jbInit();
			setVisible(true);
		} catch (Exception e) {
			log.fatal("error", e);
			excepcion = e;
		}
		log.info("fin");
	}

	protected boolean actionOK() {
		return flagRetorno;
	}

	private void jbInit() {
		log.info("inicio");
		Dimension d = new Dimension(328, 510);
		// In enlarged mode the window grows by the themed button height minus 10, so the taller
		// buttons fit below the text area.
		if (ConfiguracionVU.isModoAmpliado())
			d = new Dimension(328, 510 + ThemeMetal.jBottonHeight - 10);
		this.getContentPane().setLayout(null);
		this.setSize(d);

		cancelButton.setText("Cancelar");
		if (ConfiguracionVU.isModoAmpliado())
			cancelButton.setBounds(new Rectangle(25 + ThemeMetal.jBottonWidth,
					437, ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight));
		else
			cancelButton.setBounds(new Rectangle(180, 437, 85, 25));
		jTextArea1.setFont(new java.awt.Font("Courier New", 0, 13));
		jTextArea1.setEditable(false);
		javax.swing.border.Border border1 = BorderFactory
				.createTitledBorder("");
		jTextArea1.setBorder(border1);
		// The area cannot take focus, so keyboard focus stays on the buttons.
		jTextArea1.setFocusable(false);
		jTextArea1.setText(texto);
		// The caret is moved to 0 so the view opens at the top of the file, not the end.
		jTextArea1.setCaretPosition(0);
		JScrollPane scrollPane1 = new JScrollPane(jTextArea1);
		scrollPane1.setBounds(new Rectangle(5, 5, 312, 415));

		printButton.setText("Imprimir");
		if (ConfiguracionVU.isModoAmpliado())
			printButton.setBounds(new Rectangle(15, 437, ThemeMetal.jBottonWidth,
					ThemeMetal.jBottonHeight));
		else
			printButton.setBounds(new Rectangle(65, 437, 85, 25));
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				flagRetorno = true;
				// A VposUniversalException from building the print action is only logged; the
				// dialog still closes as accepted.
				if (vpos != null) {
					try {
						new ImagenAccion(parent,
								"REPORTE DETALLADO POR MESERO",
								ConfiguracionVU.iProcesando,
								new ImpresionReporteMesero(vpos), configuracion
										.getTop(), configuracion.getLeft());
					} catch (VposUniversalException e) {
						log.fatal("error", e);
					}
				}
				windowAction("cmd.ok");

			}
		});
		this.getContentPane().add(printButton, null);
		this.getContentPane().add(scrollPane1, null);
		this.getContentPane().add(cancelButton, null);
		log.info("fin");
	}

	public void setTexto(String texto) {
		jTextArea1.setText(texto);
	}

	public Exception getExcepcion() {
		return excepcion;
	}

	/******************************************************************************
	 * Clase para imprimir el reporte mostrado en el dialogo
	 ******************************************************************************/
	class ImpresionReporteMesero extends AbstractClaseGenerica {
		public ImpresionReporteMesero(VPos vpos) throws VposUniversalException {
			super(vpos);
			DialogoArchivo.log.info("constructor");
		}

		/**
		 * Prints the file shown in the dialog, using the outer dialog's file name and
		 * configuration; both boolean flags are passed as false.
		 */
		public void activar() throws VposUniversalException {
			DialogoArchivo.log.info("inicio");
			Util.printVoucher(DialogoArchivo.this.fileName,
					DialogoArchivo.this.configuracion, vpos, false, false);
			DialogoArchivo.log.info("fin");
		}
	}
}
