/*
 * A Swing test window that drives one shared VPosUniversal instance from buttons. main configures
 * log4j, then on the event thread createAndShowGUI sets the Metal look and feel and tries to build
 * vpos from the ./conf/ directory, after which the PosTest constructor lays out three stacked
 * panels: input fields, a grid of operation buttons and a read-only result area. Each button's
 * action command equals its label, and MyButtonListener matches that command, calls the matching
 * vpos operation and appends the vpos result getters to the result area. The widgets and vpos are
 * static fields written during construction and read by the listener, so the listener relies on
 * the constructor having run first.
 */
package ve.com.megasoft.universal.app;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.Log4JConfigurator;

/*
 * Clase de prueba para el manejo del VPOS Universal
 */
public class PosTest extends JFrame 
{
	private static final long serialVersionUID = 1L;

	private static final boolean TIPO_APP = true;
	private static final boolean MODO_EXE = true;
	
	// Areas de texto
	private static JTextArea jtResultado;
	/**
	 * Read only by the Reverso branch, where its trimmed text is parsed as an int sequence number.
	 */
	private static JTextField jtSecuencia;
	/**
	 * Read only by the Tarjeta branch; blank text leaves the card type unset on vpos.
	 */
	private static JTextField jtTipoTarjeta;
	/**
	 * Chooses the tarjeta overload: non-blank text selects the three-argument call, blank selects
	 * the two-argument call.
	 */
	private static JTextField jtVtId;

	// Botones
	private static JButton tarjetaButton;
	private static JButton tecladoButton;
	private static JButton chequeButton;
	private static JButton recargaButton;
	private static JButton preaButton;
	private static JButton anulacionButton;
	private static JButton avanceEfectivoButton;
	private static JButton devolucionButton;
	private static JButton cierreButton;
	private static JButton precierreButton;
	private static JButton ultimaButton;
	private static JButton miscButton;
	private static JButton testButton;
	private static JButton reversoButton;
	private static JButton consultaButton;
	private static JButton consultaTipoCuentaButton;
	private static JButton configurarCajaButton;

	// Comandos
	private static String tarjetaCommand = "Tarjeta";
	/**
	 * Each of these strings, like the Tarjeta one above, is used both as a button's label and as
	 * its action command, and the listener compares commands to these same fields with equals, so
	 * label and dispatch stay in step.
	 */
	private static String tecladoCommand = "Teclado Abierto";
	private static String chequeCommand = "Cheque";
	private static String recargaCommand = "Recarga Celular";
	private static String preaComplCommand = "Prea./Comp.";
	private static String anulacionCommand = "Anulación";
	private static String avanceEfectivoCommand = "Cashback";
	private static String devolucionCommand = "Devolucion";
	private static String cierreCommand = "Cierre";
	private static String precierreCommand = "PreCierre";
	private static String ultimaCommand = "Ult.Transacción";
	private static String miscCommand = "Misceláneos";
	private static String testCommand = "Test Merchant";
	private static String reversoCommand = "Reverso";
	private static String consultaCommand = "Consultas";
	private static String consultaTipoCuentaCommand = "Tipo de Cuenta";
	/**
	 * Besides labelling the button, this text is the first argument passed to
	 * setConfiguracionCaja.
	 */
	private static String configurarCajaCommand = "Configurar Caja";

	/*
	**	Referencia al VPOS Universal
	*/
	private static VPosUniversal vpos;
	
	/*
	**	Constructor: crea el interfaz
	*/
	public PosTest() 
	{
		super("P.O.S.");
		// Closing this window ends the whole JVM, not just the frame.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
		Container myPane = getContentPane();
		myPane.setLayout(new GridBagLayout());

		// Constraints o Restricciones del layout
		GridBagConstraints constraints = new GridBagConstraints();

		// One constraints object is reused for all three panels; GridBagLayout copies the
		// constraints when a component is added, so overwriting gridx, gridy and anchor before
		// each add places the panels in rows 0, 1 and 2 of a single column.
		this.setMyConstraints(constraints, 0, 0, GridBagConstraints.CENTER);
		myPane.add(getFieldPanel(), constraints);
		this.setMyConstraints(constraints, 0, 1, GridBagConstraints.CENTER);
		myPane.add(getButtonPanel(), constraints);
		this.setMyConstraints(constraints, 0, 2, GridBagConstraints.CENTER);
		myPane.add(getResultPanel(), constraints);

		// pack sizes the frame from the panels' preferred sizes, and since resizing is disabled
		// the window keeps exactly this size.
		pack();
		setVisible(true);
	}
	
	/*
	**	Crea el panel de campos de texto
	*/
	private JPanel getFieldPanel() 
	{
		// Two-column grid: labels in column 0 and text fields in column 1, one row per field.
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(""));
		GridBagConstraints constraints = new GridBagConstraints();
		this.setMyConstraints(constraints, 0, 0, GridBagConstraints.EAST);
		panel.add(new JLabel("        Número de Secuencia:        "), constraints);
		this.setMyConstraints(constraints, 1, 0, GridBagConstraints.WEST);
		// Assigns the static field the listener reads; the width of 30 columns only sets the
		// preferred size and does not limit input length.
		jtSecuencia = new JTextField(30);
		panel.add(jtSecuencia, constraints);
		this.setMyConstraints(constraints, 0, 1, GridBagConstraints.WEST);
		panel.add(new JLabel("        Tipo de Tarjeta:        "), constraints);
		this.setMyConstraints(constraints, 1, 1, GridBagConstraints.WEST);
		jtTipoTarjeta = new JTextField(5);
		panel.add(jtTipoTarjeta, constraints);
		this.setMyConstraints(constraints, 0, 2, GridBagConstraints.WEST);
		panel.add(new JLabel("        VTID:        "), constraints);
		this.setMyConstraints(constraints, 1, 2, GridBagConstraints.WEST);
		jtVtId = new JTextField(20);
		panel.add(jtVtId, constraints);
		return panel;
	}

	/*
	**	Crea el panel de opciones y le incorpora los botones
	*/
	private JPanel getButtonPanel() 
	{
		// With zero rows GridLayout adds rows as needed, so the 17 buttons below fill four full
		// rows and a fifth row holding one button.
		JPanel panel = new JPanel(new GridLayout(0,4,5,5)); // 4 columnas se alinean con un espacio de 5 entre botones
		panel.setBorder(BorderFactory.createTitledBorder("Opciones"));
		
		// Buttons are placed left to right, top to bottom in the order they are added; each gets
		// its own listener instance, which holds no state and dispatches only on the action
		// command.
		tarjetaButton = new JButton(tarjetaCommand);
		tarjetaButton.addActionListener(new MyButtonListener());
		// Setting the command explicitly keeps dispatch tied to the command field rather than to
		// whatever text the button shows.
		tarjetaButton.setActionCommand(tarjetaCommand);
		panel.add(tarjetaButton);
		
		tecladoButton = new JButton(tecladoCommand);
		tecladoButton.addActionListener(new MyButtonListener());
		tecladoButton.setActionCommand(tecladoCommand);
		panel.add(tecladoButton);

		chequeButton = new JButton(chequeCommand);
		chequeButton.addActionListener(new MyButtonListener());
		chequeButton.setActionCommand(chequeCommand);
		panel.add(chequeButton);
		
		recargaButton = new JButton(recargaCommand);
		recargaButton.addActionListener(new MyButtonListener());
		recargaButton.setActionCommand(recargaCommand);
		panel.add(recargaButton);
		
		preaButton = new JButton(preaComplCommand);
		preaButton.addActionListener(new MyButtonListener());
		preaButton.setActionCommand(preaComplCommand);
		panel.add(preaButton);
		
		anulacionButton = new JButton(anulacionCommand);
		anulacionButton.addActionListener(new MyButtonListener());
		anulacionButton.setActionCommand(anulacionCommand);
		panel.add(anulacionButton);

		avanceEfectivoButton = new JButton(avanceEfectivoCommand);
		avanceEfectivoButton.addActionListener(new MyButtonListener());
		avanceEfectivoButton.setActionCommand(avanceEfectivoCommand);
		panel.add(avanceEfectivoButton);
		
		devolucionButton = new JButton(devolucionCommand);
		devolucionButton.addActionListener(new MyButtonListener());
		devolucionButton.setActionCommand(devolucionCommand);
		panel.add(devolucionButton);

		cierreButton = new JButton(cierreCommand);
		cierreButton.addActionListener(new MyButtonListener());
		cierreButton.setActionCommand(cierreCommand);
		panel.add(cierreButton);

		precierreButton = new JButton(precierreCommand);
		precierreButton.addActionListener(new MyButtonListener());
		precierreButton.setActionCommand(precierreCommand);
		panel.add(precierreButton);

		ultimaButton = new JButton(ultimaCommand);
		ultimaButton.addActionListener(new MyButtonListener());
		ultimaButton.setActionCommand(ultimaCommand);
		panel.add(ultimaButton);

		miscButton = new JButton(miscCommand);
		miscButton.addActionListener(new MyButtonListener());
		miscButton.setActionCommand(miscCommand);
		panel.add(miscButton);

		testButton = new JButton(testCommand);
		testButton.addActionListener(new MyButtonListener());
		testButton.setActionCommand(testCommand);
		panel.add(testButton);

		reversoButton = new JButton(reversoCommand);
		reversoButton.addActionListener(new MyButtonListener());
		reversoButton.setActionCommand(reversoCommand);
		panel.add(reversoButton);

		consultaButton = new JButton(consultaCommand);
		consultaButton.addActionListener(new MyButtonListener());
		consultaButton.setActionCommand(consultaCommand);
		panel.add(consultaButton);
		
		consultaTipoCuentaButton = new JButton(consultaTipoCuentaCommand);
		consultaTipoCuentaButton.addActionListener(new MyButtonListener());
		consultaTipoCuentaButton.setActionCommand(consultaTipoCuentaCommand);
		panel.add(consultaTipoCuentaButton);
		
		configurarCajaButton = new JButton(configurarCajaCommand);
		configurarCajaButton.addActionListener(new MyButtonListener());
		configurarCajaButton.setActionCommand(configurarCajaCommand);
		panel.add(configurarCajaButton);

		return panel;
	}

	/*
	**	Crea el panel de resultados y el area de texto correspondiente
	*/
	private static JScrollPane getResultPanel()
	{
		// 30 rows by 47 columns is the preferred size; the scroll pane adds scrollbars once
		// appended output grows past it.
		jtResultado = new JTextArea(30, 47);
		// Output only: the listener writes here and the user cannot edit.
		jtResultado.setEditable(false);
		JScrollPane panel = new JScrollPane(jtResultado);
		panel.setBorder(BorderFactory.createTitledBorder("Resultado"));
		return panel;
	}

	/*
	**	Aplica las restricciones
	*/
	private static void setMyConstraints(GridBagConstraints constraints,
			int gridx, int gridy, int anchor) 
	{
		// Mutates the caller's object in place and touches only these three fields, so fill,
		// weights and insets keep whatever values they already had.
		constraints.gridx = gridx;
		constraints.gridy = gridy;
		constraints.anchor = anchor;
	}

	/*
	**	Listener de los botones
	*/
	protected class MyButtonListener implements ActionListener
	{
		/**
		 * Dispatches on the action command. Once vpos is initialized, every path that does not throw ends in the common dump
		 * of vpos getters below. That includes a Reverso with a bad sequence number, and a command
		 * that matches no branch.
		 */
		public void actionPerformed(ActionEvent evento)
		{
			String cmd = evento.getActionCommand();
			// vpos stays null when construction in createAndShowGUI threw; setText then replaces
			// everything already shown rather than appending.
			if (vpos == null)
			{
				jtResultado.setText("VPOS Universal no inicializado" + Util.NEWLINE);
				return;
			}
			try
			{
				if (tarjetaCommand.equals(cmd))
				{
					// A blank card type is not sent, so the sale carries no card type.
					if (jtTipoTarjeta.getText().trim().length() > 0)
					{
						vpos.setTipoTarjetaRecibido(jtTipoTarjeta.getText().trim());
					}

					// The VTID is trimmed, so text made only of spaces counts as blank and selects
					// the two-argument tarjeta call.
					String vtid = jtVtId.getText().trim();
					if (vtid.length() > 0)
					{
						vpos.tarjeta("","",vtid);
					}
					else
					{
						vpos.tarjeta("","");
					}
				}
				else if (tecladoCommand.equals(cmd))
				{
					vpos.tecladoAbierto("","");
				}
				else if (chequeCommand.equals(cmd))
				{
					// The cheque-specific getters are appended before the common dump, so for this
					// command they appear above it.
					vpos.cheque("","","","");
					jtResultado.append("Cheque: " + vpos.getNumeroCheque() + Util.NEWLINE);
					jtResultado.append("Cuenta: " + vpos.getNumeroCuenta() + Util.NEWLINE);
					jtResultado.append("Banco: " + vpos.getBancoEmisorCheque() + Util.NEWLINE);
				}
				else if (preaComplCommand.equals(cmd))
				{
					vpos.preautorizacionCompletitud("","");
				}
				else if (anulacionCommand.equals(cmd))
				{
					vpos.anulacion();
				}
				else if (avanceEfectivoCommand.equals(cmd))
				{
					vpos.avanceEfectivo("","","");
				}
				else if (devolucionCommand.equals(cmd))
				{
					vpos.devolucion("","");
				}
				else if (precierreCommand.equals(cmd))
				{
					vpos.precierre();
				}
				else if (cierreCommand.equals(cmd))
				{
					vpos.cierre();
				}
				else if (miscCommand.equals(cmd))
				{
					vpos.miscelaneos();
				}
				else if (ultimaCommand.equals(cmd))
				{
					// The returned text goes only to standard output, not to the result area.
					String ultima = vpos.ultimaTransaccion();
					System.out.println("ULTIMA: "+ultima);
				}
				else if (recargaCommand.equals(cmd))
				{
					vpos.recargaServicios("","");
				}
				else if (testCommand.equals(cmd))
				{
					vpos.testMerchant("");
				}
				else if (reversoCommand.equals(cmd))
				{
					try
					{
						// Surrounding spaces are trimmed before parsing, so " 42 " gives 42; empty
						// text, "12a" or a value beyond the int range throws
						// NumberFormatException, and the handler below appends a prompt instead of
						// calling reverso.
						int sec = Integer.parseInt(jtSecuencia.getText().trim());
						vpos.reverso(sec,"");
					}
					catch (NumberFormatException nfe)
					{
						jtResultado.append("Debe indicar el número de secuencia..." + Util.NEWLINE + Util.NEWLINE);
					}
				}
				else if (consultaCommand.equals(cmd))
				{
					vpos.consultas("","");
				}
				else if (consultaTipoCuentaCommand.equals(cmd))
				{
					// Runs a card operation with blank arguments first; the account type it
					// produces is then shown by the Tipo Cuenta line of the common dump.
					vpos.tarjeta("", "");
					vpos.getTipoCuenta();
				}
				else if (configurarCajaCommand.equals(cmd))
				{
					vpos.setConfiguracionCaja(configurarCajaCommand, "", "1", 900);
				}	

				// The dump appends rather than replaces, so results from successive clicks
				// accumulate in the area, each block closed by the dashed separator below.
				jtResultado.append("Respuesta: " + vpos.getCodRespuesta() + Util.NEWLINE);
				jtResultado.append("Descripcion: " + vpos.getMensajeRespuesta() + Util.NEWLINE);
				jtResultado.append("Monto: " + vpos.getMontoTransaccion() + Util.NEWLINE);
				jtResultado.append("Producto: " + vpos.getTipoProducto() + Util.NEWLINE);
				jtResultado.append("Transacción: " + vpos.getTipoTransaccion() + Util.NEWLINE);
				jtResultado.append("Afiliación: " + vpos.getCodigoAfiliacion() + Util.NEWLINE);
				jtResultado.append("TID: " + vpos.getTID() + Util.NEWLINE);
				jtResultado.append("BIN: " + vpos.getBin() + Util.NEWLINE);
				jtResultado.append("Tarjeta: " + vpos.getNumeroTarjeta() + Util.NEWLINE);
				jtResultado.append("Referencia: " + vpos.getNumeroReferencia() + Util.NEWLINE);
				jtResultado.append("Copia Voucher: " + vpos.existeCopiaVoucher() + Util.NEWLINE);
				jtResultado.append("Archivo Cierre: " + vpos.getArchivoCierre() + Util.NEWLINE);
				jtResultado.append("Respuesta Avance: " + vpos.getCodRespuestaAvance() + Util.NEWLINE);
				jtResultado.append("Fecha: " + vpos.getFechaTransaccion() + Util.NEWLINE);
				jtResultado.append("Hora: " + vpos.getHoraTransaccion() + Util.NEWLINE);
				jtResultado.append("Autorizador: " + vpos.getNombreAutorizador() + Util.NEWLINE);
				jtResultado.append("# Acquirer: " + vpos.getCodigoAdquiriente() + Util.NEWLINE);
				jtResultado.append("Voucher: " + vpos.getNombreVoucher() + Util.NEWLINE);
				jtResultado.append("# Autorización: " + vpos.getNumeroAutorizacion() + Util.NEWLINE);
				jtResultado.append("# Lote: " + vpos.getNumeroLote() + Util.NEWLINE);
				jtResultado.append("# Secuencia: " + vpos.getNumSeq() + Util.NEWLINE);
				jtResultado.append("VTID: " + vpos.getTerminalVirtual() + Util.NEWLINE);
				jtResultado.append("Tipo Tarjeta: " + vpos.getTipoTarjeta() + Util.NEWLINE);
				jtResultado.append("Tipo Cuenta: " + vpos.getTipoCuenta() + Util.NEWLINE);
				jtResultado.append("Cédula: " + vpos.getNumeroCedula() + Util.NEWLINE);
				jtResultado.append("Version: " + vpos.getVersion() + Util.NEWLINE);
				jtResultado.append("Adquiriente: " + vpos.getCodigoAdquiriente() + Util.NEWLINE);				
				jtResultado.append("-------------------------------------------------------" + Util.NEWLINE + Util.NEWLINE);
			}
			catch (VposUniversalException vue)
			{
				// setText discards all earlier output and shows only the exception message; the
				// common dump is skipped because the exception leaves the try block before it.
				jtResultado.setText(vue.getMessage() + Util.NEWLINE);
			}
		}
	}

	/*
	**	Crear y mostrar el interfaz
	*/
	private static void createAndShowGUI() 
	{
		// Establecer Look&Feel
		String lookAndFeel = null;
		// The cross-platform class name is the Metal look and feel, so the later calls re-set the
		// same family.
		lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
		// Indicar que las ventanas de JFrame usen el estilo decorado del paquete
		// Swing
		JFrame.setDefaultLookAndFeelDecorated(true);
		try
		{
			// The look and feel is installed by name first; the theme is then set and a new Metal
			// instance installed, since a Metal theme takes effect when the look and feel is
			// installed.
			UIManager.setLookAndFeel(lookAndFeel);
			MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
			UIManager.setLookAndFeel(new MetalLookAndFeel());
		}
		catch (ClassNotFoundException cnfe)
		{
			cnfe.getMessage();
		}
		catch (InstantiationException ie)
		{
			ie.getMessage();
		}
		catch (Exception e)
		{
			e.getMessage();
		}
		
		try
		{
			// The configuration path is relative to the working directory; if construction throws,
			// vpos remains null and every button press reports that the VPOS is not initialized.
			vpos = new VPosUniversal("./conf/");
			// Called right after a successful construction and skipped when the constructor
			// throws.
			vpos.cancelTimer();
		}
		catch (VposUniversalException e)
		{
			System.err.println(e.getMessage());
		}
		
		JFrame frame = new JFrame("VPOS Utility");
		//Indicar la operacion para cerrar
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
	}

	/*
	**	Metodo principal
	*/
	public static void main(String[] args)
	{
		// Configurar log4j
		Log4JConfigurator.configure("./conf/log4j.xml");
		// Instanciar y mostrar el interfaz
		// This runs createAndShowGUI on the event dispatch thread. The PosTest window is built
		// afterwards on the same thread, so it uses the configured look and feel.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				createAndShowGUI();
				new PosTest();
			}
		});
	}
}
