package ve.com.megasoft.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosTeclado;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.TimerInactividad;

/**
 * 
 * 
 * Pantalla para Entrada de Datos
 * Permite el ingreso de Datos numericos o alfabeticos usando el mouse.
 * Se podra configurar los decimales a usar en el teclado, y el caracter mascara
 * a usar por teclado.
 *
 */
public class TecladoVirtual extends JDialog {
	private static final long serialVersionUID = 1L;
	
	private static final Logger log = Logger.getLogger(TecladoVirtual.class);

	public static final String CMD_CANCEL	= "cmd.cancel";
	
	protected static final String CMD_PROCESS 	= "cmd.process";
	protected static final String CMD_HIDE 		= "cmd.hide";
	protected static final String CMD_OK 		= "cmd.ok";
	
	//flag indicador de accion de boton
	protected transient boolean buttonFlag;
	
	/**
	 * Set by getInstance and cleared by any windowAction call.
	 */
	protected static boolean isVisibleTeclado = false;

	protected String adicional;

	protected transient JFrame parent;

	protected transient int tipoTeclado;

	protected transient Map transMap = new HashMap();

	protected JPanel jContentPane = new JPanel();

	protected transient JPanel componentes = new JPanel();
	
	protected transient Vector botones = new Vector();
	
	protected String nombreRecurso;

	// La excepcion
	protected transient Exception excMenu;

	protected transient JFormattedTextField campoOrigen;
	protected transient JFormattedTextField campoDestino;
	protected transient MaskFormatter mascara;
	protected boolean modal;
	protected transient String literalCampo;
	protected JLabel jlEtiqueta;
	
	// Definicion de cada teclado: ancho de relleno y sus lineas de teclas
	protected transient Vector alfabetico1 = new Vector();
	protected transient Vector alfabetico2 = new Vector();
	protected transient Vector numerico1 = new Vector();
	protected transient Vector numerico2 = new Vector();
	protected transient Vector numerico3 = new Vector();
	protected transient Vector numerico4 = new Vector();
	
	// alfabetico
	//              				               0 = Tecla
	//			 				                   1 = Tam
	//										           2 = Espacios + que ocupa
	protected transient String[][] abLinea1 = { { "Q", "1", "0" }, 
												{ "W", "1", "0" }, 
												{ "E", "1", "0" }, 
												{ "R", "1", "0" }, 
												{ "T", "1", "0" },
												{ "Y", "1", "0" }, 
												{ "U", "1", "0" }, 
												{ "I", "1", "0" }, 
												{ "O", "1", "0" }, 
												{ "P", "1", "0" } };
	// alfabetico
	protected transient String[][] abLinea2 = { { "A", "1", "0" }, 
												{ "S", "1", "0" }, 
												{ "D", "1", "0" }, 
												{ "F", "1", "0" }, 
												{ "G", "1", "0" },
												{ "H", "1", "0" }, 
												{ "J", "1", "0" }, 
												{ "K", "1", "0" }, 
												{ "L", "1", "0" },
												{ "Backspace", "1", "0", "backspace.gif" } };
	// alfabetico
	protected transient String[][] abLinea3 = { { "Z", "1", "0" }, 
												{ "X", "1", "0" }, 
												{ "C", "1", "0" }, 
												{ "V", "1", "0" },
												{ "B", "1", "0" }, 
												{ "N", "1", "0" }, 
												{ "M", "1", "0" }, 
												{ " ", "1", "0" }, 
												{ "Cancelar", "2", "1" } };
	// alfabetico
	protected transient String[][] abLinea4 = { { "space", "8", "1" }, { "Aceptar", "2", "1" } };
	// alfabetico
	protected transient String[][] abLinea5 = { { "123", "8", "1" }, { "Aceptar", "2", "1" } };												
	// numerico
	protected transient String[][] n1Linea1 = { { "7", "1", "0" }, 
												{ "8", "1", "0" }, 
												{ "9", "1", "0" }, 
												{ "Backspace", "1", "0", "backspace.gif" } };
	// numerico
	protected transient String[][] n1Linea2 = { { "4", "1", "0" }, 
												{ "5", "1", "0" }, 
												{ "6", "1", "0" }, 
												{ "Cancelar", "1", "0" } };
	// numerico
	protected transient String[][] n1Linea3 = { { "1", "1", "0" }, 
												{ "2", "1", "0" }, 
												{ "3", "1", "0" }, 
												{ "Aceptar", "1", "0", "", "2" } };
	// numerico
	protected transient String[][] n1Linea4 = { { "ABC", "1", "0" }, { "0", "1", "0" }, { "Backspace", "1", "0", "backspace.gif" } };
	//numerico
	protected transient String[][] n1Linea5 = { { "ABC", "1", "0" }, { "0", "1", "0" } };
	// numerico
	protected transient String[][] n2Linea4 = { { "0", "2", "1" }, { ",", "1", "0" } };
	// numerico
	protected transient String[][] n3Linea4 = { { "0", "3", "1" } };
	
	
	// Panel para las entradas de datos
	protected transient JPanel jpEntradaDatos;
	// Lineas de botones
	protected JPanel[] jpLinea = new JPanel[4];
	
	protected transient JPanel jpTeclado = new JPanel();


	protected static final Exception NULLEXC = null;
	private static TecladoVirtual instance;

	// Data timeout of the current show; windowAction stops it and getInstance starts another.
	private transient Reminder reminder;

	private boolean listenerCierre = false;


	// Cuenta la cantidad de veces que se borra el caracter con el campo vacio
	// No se resetea el contador
	private int contClean = 0;
	// Cantidad maxima de borrados con el campo vacio que reinician el timer de inactividad
	private int maxClean = 2;
	

	
	/**
	 * Returns one shared dialog. The keys are rebuilt only when tipoTeclado differs from the last
	 * one shown. Otherwise the existing buttons are reused and only the title and text are
	 * refreshed.
	 */
	public static TecladoVirtual getInstance(JFrame parent, boolean modal, String literalCampo, int tipoTeclado,
																		 JFormattedTextField campoOrigen, MaskFormatter mascara) {
		log.debug("TecladoVirtual: Entrada");
		isVisibleTeclado = true;
		
		TimerInactividad.startTV(instance);
		
		if(instance != null){
			// Buscar el label
			instance.literalCampo =  literalCampo.substring(0, literalCampo.length()-1);
			instance.getReloadTitle();
			// Buscar el campo origen
			instance.campoOrigen = campoOrigen;
			// The dialog edits a trimmed copy of the origin text. campoOrigen changes only when
			// Aceptar runs actionOK.
			instance.campoDestino.setText(campoOrigen.getText().trim());
			
			//Si cambia el teclado, se redibuja
			if(tipoTeclado != instance.tipoTeclado){
				instance.tipoTeclado = tipoTeclado;
				instance.mostrarTeclado(tipoTeclado);
				instance.end();
				instance.setResizable(false);
			}
			
			if(DatosTeclado.getTimeoutDatos() > 0){
				instance.reminder = instance.new Reminder(DatosTeclado.getTimeoutDatos());
			}
			log.debug("TecladoVirtual: Antes de mostrar (Ya existe obj)");
			TimerInactividad.initDialogoTV();
		}else{
			instance = new TecladoVirtual(parent, modal, literalCampo, tipoTeclado, campoOrigen, mascara);
			
		}

		
		log.info("fin");
		return instance;
	}

	public TecladoVirtual(JFrame parent, boolean modal, String literalCampo, int tipoTeclado,
			JFormattedTextField campoOrigen, MaskFormatter mascara) {
		super(parent, true);
		// Only a positive timeout schedules the automatic CMD_CANCEL.
		if(DatosTeclado.getTimeoutDatos() > 0){
			reminder = new Reminder(DatosTeclado.getTimeoutDatos());
		}


		// The constructor reads campoOrigen, so it must run after the field is set. The last
		// character of literalCampo is dropped, so "Monto:" becomes "Monto", and the label must
		// not be empty.
		this.literalCampo = literalCampo.substring(0, literalCampo.length()-1);
		initTeclados();
		this.parent = parent;
		this.tipoTeclado = tipoTeclado;
		this.campoOrigen = campoOrigen;
		this.mascara = mascara;
		mostrarTeclado(tipoTeclado);
		end();
		// Placed 50 pixels right of and below the parent's location.
		setLocation(this.parent.getLocation().x+50, this.parent.getLocation().y+50);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setOnTop(true);
		setResizable(false);
		pack();
		
		log.debug("TecladoVirtual: Antes de mostrar (No existe obj)");
		TimerInactividad.startTV(this);
		TimerInactividad.initDialogoTV();
		// The dialog is always built modal, so this call blocks until the dialog is hidden or
		// disposed. The first getInstance call returns only after that.
		setVisible(true);
	}

	// El procesado de las acciones de los botones aceptar o cancelar
	public void windowAction(Object actionCommand) {
		TimerInactividad.cancelDialogoTV();
		if (reminder != null) {
			reminder.timer.cancel();
		}
		
		boolean closeWindow = false;
		try {
			String cmd = null;

			if (actionCommand != null) {
				if (actionCommand instanceof ActionEvent) {
					cmd = ((ActionEvent) actionCommand).getActionCommand();
				} else {
					cmd = actionCommand.toString();
				}
			}

			if (cmd.equals(CMD_CANCEL)) {
				closeWindow = true;
				buttonFlag = false;
			}else if (cmd.equals(CMD_OK)) {
				closeWindow = actionOK();
				buttonFlag = closeWindow;
			}else if (cmd.equals(CMD_HIDE)) {
				buttonFlag = false;
				this.setVisible(false);
			}else if(cmd.equals(CMD_PROCESS)){
				buttonFlag = actionOK();
				this.setVisible(false);
			}
			isVisibleTeclado = false;
		} finally {
			// Only closing commands tear down the components, and getInstance then builds a new
			// dialog. Hidden dialogs keep them for getInstance.
			if (closeWindow) {
				removeAll();
				dispose();
				instance = null;
			}
		}
	}

	// Inicializa los componentes de los teclados 
	private void initComponents(Vector teclado) {
		String tecla=null;
		int indice = 0; // indice de posicion del vector Vector
		botones.clear();
		
		// Titulo
		setTitle(this.literalCampo);

		if (!listenerCierre) {
			listenerCierre = true;
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					windowAction(CMD_HIDE);
				}
			});
		}
		Border edge = BorderFactory.createRaisedBevelBorder();
		jpTeclado = new JPanel(new GridBagLayout());
		int ancho = Integer.parseInt((String)teclado.get(0));
		
		// Creacion de botones
		for (int i=0; i < 4; i++){//Cantidad de lineas a crear
			String[][] linea = (String [][]) teclado.get(i+1);
			int cantProd = linea.length;//Cantidad de teclas de la linea
			
			int posX=0;//indice de posicion en el gridbag
			
			for(int index=0; index<cantProd; index++){//Por cada tecla
				tecla = linea[index][0];
				// keyPressedAction forwards only labels present here. Each label maps to itself,
				// and labels from earlier keyboards stay in the map.
				transMap.put(tecla, tecla);
				
				// Celdas que ocupa la tecla
				int longitud = Integer.parseInt(linea[index][1]);
				
				AppJButton iconButton = new AppJButton();
				
				if(DatosTeclado.isBordeTeclado()){
					iconButton.setBorder(edge);
				}
				
				// A key whose third value is "1" is 100x50. Every other key is 50x50.
				iconButton.setPreferredSize(new Dimension((50 * ((linea[index][2].equals("1")?(linea[index][2].equals("1")?2:1):1))), 50)); 

				if(linea[index].length==4){
					iconButton.setIcon(DatosTeclado.getImagenBackspace());
				}else{
					iconButton.setText(tecla);
				}
				//Seteo de colores y forma del boton
				iconButton.setBackground(new Color(221, 221, 221));
				iconButton.setFont(new Font("Dialog", Font.BOLD, 14));
				iconButton.setForeground(Color.BLACK);
				
				// indice starts at 0 on every redraw, so new buttons are inserted ahead of older
				// ones. get(indice) still returns the button just added.
				botones.add(indice, iconButton);
				//Se ocupa el espacio disponible
				jpTeclado.add(((AppJButton)botones.get(indice)),
					     UtilFormas.setGridContraints("gridx=" + posX
	  													+ ",gridy=" + i
	  													+ ",gridwidth=" + longitud
	  													+ ",gridheight=" + (linea[index].length==5?"2":"1")
	  													+ ",fill=" + GridBagConstraints.BOTH
	  													+ ",weightx=1.0,weighty=1.0"
	  													+ ",ipadx=" + ancho
	  													+ ",ipady=" + 0, 
	  													 GridBagConstraints.CENTER,
	  													 new Insets(0,0,0,0)));
				
				((AppJButton)botones.get(indice)).setName(tecla);
				
				((AppJButton)botones.get(indice)).addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							try{
								String tecla = ((AppJButton)e.getSource()).getName();
								keyPressedAction(tecla);
							}catch (VPosException e1) {
								log.fatal("error", e1);
								excMenu = e1;
							}catch (RuntimeException e1) {
								log.fatal("error", e1);
							}
						 }
					});
				
				// Aceptar gets two listeners. keyAction ignores it, and CMD_PROCESS copies the
				// text back and hides the dialog.
				if ("Aceptar".equals(tecla)){
					((AppJButton)botones.get(indice)).setActionCommand(CMD_PROCESS);

					((AppJButton)botones.get(indice)).addActionListener(
							new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									windowAction(e);
								 }
							});
					
					((AppJButton)botones.get(indice)).setVerifyInputWhenFocusTarget(true);
				}
				
				// Cancelar only hides the dialog, with the origin field left unchanged. The
				// instance stays for reuse.
				if ("Cancelar".equals(tecla)){
					((AppJButton)botones.get(indice)).setActionCommand(CMD_HIDE);
					
					((AppJButton)botones.get(indice)).addActionListener(
							new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									windowAction(e);
								 }
							});
				}
				
				//siguientes
				indice++;
				// posX moves on by the key's cell width. In abLinea4, "space" fills cells 0 to 7
				// and Aceptar starts at cell 8.
				posX+=longitud;
			}
		}
		
		this.jpTeclado.setBackground(new Color(215, 215, 215));
		log.info("fin");
	}

	// Si la tecla esta en el mapa la procesada con el keyAction
	protected void keyPressedAction(String keyChar) throws VPosException {
		// Cleared on each key, so getExcMenu reports only the last key's failure.
		excMenu = NULLEXC;
		// Si es 1 tecla
		if (transMap.containsKey(keyChar)) {
			keyAction(keyChar);
			return;
		}
	}

	/**
	 * Always returns true, so CMD_OK always closes the dialog.
	 */
	protected boolean actionOK() {
		campoOrigen.setText(campoDestino.getText().trim());
		return true;
	}
	
	// Genera el panel para ingreso de datos
	private JPanel getEntradaDatos() {
		// Built once. Later title changes go through getReloadTitle.
		if (jpEntradaDatos == null) {
			jpEntradaDatos = new JPanel();
			jpEntradaDatos.setLayout(new GridBagLayout());
			jpEntradaDatos.setBackground(new Color(215, 215, 215));
			
			//Se crea el tipo de borde y se pone del color de la letra
			TitledBorder titledBorder = 
				BorderFactory.createTitledBorder(
									BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
									" " + literalCampo + " ",
									TitledBorder.DEFAULT_JUSTIFICATION, 
									TitledBorder.DEFAULT_POSITION, 
									null, 
									Color.BLACK);
			
			titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
			// se setea el tipo de borde
			jpEntradaDatos.setBorder(titledBorder);
			
			jpEntradaDatos.add(getCampo(),
					UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.CENTER, new Insets(3,5,3,5)));

		}
		return jpEntradaDatos;
	}
	
	/**
	 * Needs jpEntradaDatos to exist already, so it is only called on a reused instance.
	 */
	private void getReloadTitle(){
		//Se crea el tipo de borde y se pone del color de la letra
		TitledBorder titledBorder = 
			BorderFactory.createTitledBorder(
								BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
								" " + literalCampo + " ",
								TitledBorder.DEFAULT_JUSTIFICATION, 
								TitledBorder.DEFAULT_POSITION, 
								null, 
								Color.BLACK);
		
		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
		// se setea el tipo de borde
		jpEntradaDatos.setBorder(titledBorder);
	}

	// Campo donde se muestra la entrada de datos
	private JFormattedTextField getCampo() {
		if (campoDestino == null) {
			campoDestino = new JFormattedTextField();
			campoDestino.setPreferredSize(new Dimension(430, 27));
			campoDestino.setToolTipText("Indique el valor del campo " + literalCampo);
		}
		
		// Reloaded from campoOrigen on every call, so campoOrigen must be set first.
		campoDestino.setText(campoOrigen.getText().trim());
		return campoDestino;
	}

	// Procesado de las teclas para el Campo dado
	protected void keyAction(String key) throws VPosException {
		log.info("inicio");

		String valorCampoDestino = "";
		
		TimerInactividad.initDialogoTV();
		
		campoDestino.requestFocusInWindow();
		int pos = campoDestino.getCaretPosition();
		valorCampoDestino = campoDestino.getText();

		if ("Backspace".equals(key)) {
			if (pos > 0) {
				// Deletes the character before the caret. With "1234" and the caret at 2, the text
				// becomes "134" and the caret moves to 1.
				valorCampoDestino = valorCampoDestino.substring(0, pos - 1) + valorCampoDestino.substring(pos);
				campoDestino.setText(valorCampoDestino);
				campoDestino.setCaretPosition(pos - 1);
			}else{
				// contClean is never reset, so with maxClean 2 this extra restart happens only on
				// the first empty backspace.
				contClean++;
				if(contClean < maxClean){
					TimerInactividad.initDialogoTV();
				}
			}
		}else if("space".equals(key)){
			// Space is always appended at the end, whatever the caret position.
			campoDestino.setText(valorCampoDestino + " ");
		}else if ("123".equals(key)) {
			// "123" shows layout 5 from layout 6 and layout 2 from any other. "ABC" reverses this:
			// 6 from 5, otherwise 1.
			if(tipoTeclado==6){
				tipoTeclado = 5;
			}else{
				tipoTeclado = 2;
			}
			mostrarTeclado(tipoTeclado);
		}else if("ABC".equals(key)){
			if(tipoTeclado==5){
				tipoTeclado = 6;
			}else{
				tipoTeclado = 1;
			}
			mostrarTeclado(tipoTeclado);
		} else if (!key.equals("Cancelar")&& !key.equals("Aceptar") && (key.charAt(0) != ' ')) {
			
			String tmp = valorCampoDestino.substring(pos);
			valorCampoDestino = valorCampoDestino.substring(0, pos) + key
					+ tmp;
			campoDestino.setText(valorCampoDestino);
			campoDestino.setCaretPosition(pos + 1);
		}
		log.info("fin");
	}
	
	//Listener de los mouseClicked que se ejecuutan al precionar los botones
	 public class MyMouseListener extends MouseAdapter {
	      public void mouseClicked(MouseEvent me) {
	 			try{
					String tecla = ((AppJButton)me.getComponent()).getName();
					keyPressedAction(tecla);
	 			}catch (VPosException e) {
					log.fatal("error", e);
					excMenu = e;
				}catch (RuntimeException e) {
					log.fatal("error", e);
				}
	      }
	 }

	// Inicializa los teclados
	private void initTeclados() {
		// alfabetico 1
		alfabetico1.add("0");
		alfabetico1.add(abLinea1);
		alfabetico1.add(abLinea2);
		alfabetico1.add(abLinea3);
		alfabetico1.add(abLinea4);
		
		// numerico 1
		numerico1.add("63");
		
		numerico1.add(n1Linea1);
		numerico1.add(n1Linea2);
		numerico1.add(n1Linea3);
		numerico1.add(n1Linea4);
		
		// numerico 2
		numerico2.add("63");
		
		numerico2.add(n1Linea1);
		numerico2.add(n1Linea2);
		numerico2.add(n1Linea3);
		try{
			// The decimal key shows the configured separator, or "," if the configuration fails.
			// This rewrites the shared n2Linea4 row.
			n2Linea4[1][0] = ConfiguracionVP.getInstance().getDecimales();
		}catch(VPosException e){
			log.warn(e.getLocalizedMessage());
			n2Linea4[1][0] = ",";// fail safe
		}

		numerico2.add(n2Linea4);
		
		// numerico 3
		numerico3.add("63");
		
		numerico3.add(n1Linea1);
		numerico3.add(n1Linea2);
		numerico3.add(n1Linea3);
		numerico3.add(n3Linea4);
		// numerico 4
		numerico4.add("63");
		
		numerico4.add(n1Linea1);
		numerico4.add(n1Linea2);
		numerico4.add(n1Linea3);
		numerico4.add(n1Linea5);
		// alfabetico 2
		alfabetico2.add("0");
		alfabetico2.add(abLinea1);
		alfabetico2.add(abLinea2);
		alfabetico2.add(abLinea3);
		alfabetico2.add(abLinea5);
	}

	// Muestra el teclado pedido por el tipo
	private void mostrarTeclado(int tipo) {
		// Type 1 is alfabetico1, 2 to 5 are numerico1 to numerico4, and 6 is alfabetico2. Any
		// other value keeps the current key panel but still relays out.
		switch (tipo) {
		case 1:
			this.initComponents(this.alfabetico1);
			break;
		case 2:
			this.initComponents(this.numerico1);
			break;
		case 3:
			this.initComponents(this.numerico2);
			break;
		case 4:
			this.initComponents(this.numerico3);
			break;
		case 5:
			this.initComponents(this.numerico4);
			break;
		case 6:
			this.initComponents(this.alfabetico2);
			break;
		default:
			break;
		}
		this.end();
		// After every redraw the caret is at the end, so keys go on after the text already typed.
		this.campoDestino.setCaretPosition(this.campoDestino.getText().length());
		this.pack();
	}

	private void setLineas() {
		componentes.add(this.jpTeclado, UtilFormas.setGridContraints(
				"gridx=0,gridy=1,fill=10", GridBagConstraints.CENTER, new Insets(0,0,0,0)));

	}

	// Agrega los componentes al panel de componentes y lo asigna al content
	// pane
	private void end() {
		// The old panel is removed before the new one is added, so the content pane holds only one
		// componentes panel.
		getContentPane().remove(componentes);
		componentes = new JPanel();
		componentes.setLayout(new GridBagLayout());
		componentes.setBackground(new Color(215, 215, 215));
		componentes.add(getEntradaDatos(),
				UtilFormas.setGridContraints("gridx=0,gridy=0,fill=10",
						GridBagConstraints.CENTER, new Insets(5,0,5,0)));
		setLineas();
		getContentPane().add(componentes);
		this.validate();
	}

	// Para el acceso a la excepcion
	public Exception getExcMenu() {
		return excMenu;
	}
	
	/**
	 * Skipped on 1.4 runtimes. setAlwaysOnTop is looked up by reflection, and any failure leaves
	 * the window as it is.
	 */
	public void setOnTop(boolean booleanValue) {
	    String version = System.getProperty("java.version");
	    if ( version.indexOf("1.4.") != -1 ) 
	        return;
	    try {
	        Method method = getClass().getMethod("setAlwaysOnTop", new Class[] {boolean.class});
	        method.invoke(this, new Object[] {new Boolean(booleanValue)});
	    } catch (NoSuchMethodException nsme) {
	        // ignore
	    } catch (IllegalArgumentException iae) {
	        // ignore
	    } catch (IllegalAccessException iae2) {
	        // ignore
	    } catch (InvocationTargetException ite) {
	        // ignore
	    }
	}
	
	/**
	 * A one-shot timer. windowAction runs on the Timer thread, and the timer stops after firing.
	 */
	class Reminder {
	    private final transient Timer timer = new Timer();

	    public Reminder(int miliseconds) {
	        timer.schedule(new RemindTask(), miliseconds);
	    }

	    class RemindTask extends TimerTask {
	        public void run() {
	            windowAction(CMD_CANCEL);
	            timer.cancel(); //Terminate the timer thread
	        }
	    }
	}
}
