/*
 * Reads look-and-feel settings from a ResourceBundle and applies them to a form dialog: fonts,
 * colors, text alignment, window size and title bar, a background image, absolute positions for
 * labels, fields, buttons and the message input, an on-screen numeric keypad, and static colors
 * and fonts for TecladoVirtual. customize is the entry point and runs the setters in a fixed
 * order, because loadFont and setPropertyWindows fill fields (letraGenerica, alinacionInput) that
 * later setters read. Nearly every key is read in its own try block, so a missing or malformed key
 * is logged and skipped and the component keeps its current look. Any bounds key found sets the
 * bounds flag, and when that flag or a background image is set the null-layout PanelFondo holding
 * the positioned components is added to the dialog. A focus listener records the last focused
 * JTextField so keypad clicks know where to type.
 */
package ve.com.megasoft.util;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxUI;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.JDatoBasico;
import ve.com.megasoft.universal.forma.JNotificacion;
import ve.com.megasoft.universal.forma.TecladoVirtual;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

public class CustomizeWindows {
	public static final Logger log = Logger.getLogger(CustomizeWindows.class);
	
	/**
	 * Becomes true once the window.image key (or its .emv variant) is read; together with bounds
	 * it decides whether PanelFondo is added to the dialog.
	 */
	private boolean imagenFondo = false;

	/**
	 * Cyan unless validation.background.color gives exactly three components; this class only
	 * stores it and hands it out through the getter.
	 */
	private Color colorFondoValidacion = Color.CYAN;
	
	/**
	 * Last JTextField that received focus; because the focus listener ignores other component
	 * types, it keeps pointing at that field after focus moves to a button or combo box.
	 */
	private Component foco = null;
	
	/**
	 * Read in the constructor to obtain the image directory.
	 */
	private ConfiguracionVU configuracion = null;
	
	/**
	 * Refer to the same buttons as okButton and cancelButton; the image labels' click handlers
	 * call doClick on these.
	 */
	private AppJButton botonAceptar = null;
	
	private AppJButton botonCancelar = null;
	
	/**
	 * Prefix for every image and .ttf file name taken from the bundle.
	 */
	private String directorioImagenes = null;
	
	/**
	 * Null unless the font key parses; when set it is applied to the message input and to every
	 * field before any field-specific font.
	 */
	private Font letraGenerica = null;
	
	/**
	 * Family used when a font key gives only a size.
	 */
	private String fuenteGenerica = "Tahoma";

	/**
	 * Null-layout panel that holds every component positioned by a bounds key, so all coordinates
	 * in the bundle are relative to this panel.
	 */
	private PanelFondo panel = null;
	
	/**
	 * Set to true as soon as any bounds key is found, even before its value is checked for four
	 * parts.
	 */
	private boolean bounds = false;

	private JDialog parent = null;
	
	/**
	 * Selects the .emv variants of the size, image and bounds keys; colour and font keys have no
	 * variant.
	 */
	private boolean emv;
	
	private ResourceBundle resources;

	private AppJButton okButton;

	private AppJButton cancelButton;

	private JNotificacion panelMensajes;

	/**
	 * -1 means leave alignment untouched; -1 works as the unset marker because
	 * SwingConstants.CENTER (0) and RIGHT (4) are both non-negative.
	 */
	private int alinacionInput = -1;
	
	/**
	 * Stores the collaborators and builds the background panel once; the bundle and buttons arrive
	 * later through customize.
	 */
	public CustomizeWindows(ConfiguracionVU configuracion, boolean emv, JNotificacion panelMensajes) {
		this.configuracion = configuracion;
		this.emv = emv;
		this.panelMensajes = panelMensajes;
		
		// Guarantees a trailing separator on a non-empty directory so that image names read from
		// the bundle can be appended directly; for example "img" plus "fondo.png" gives
		// "img/fondo.png" on Unix. An empty directory stays empty, so names resolve relative to
		// the working directory.
		directorioImagenes = configuracion.getVposUniversal().getString("general", "directorioPersonalizado", "");
		if (directorioImagenes.length() > 0 && !directorioImagenes.endsWith("/") && !directorioImagenes.endsWith("\\"))
			directorioImagenes += File.separator;
		
		panel = new PanelFondo();
		// With a null layout the panel never sizes or places its children, which is why each
		// component is added to it only right after setBounds succeeds.
		panel.setLayout(null);
	}
	
	/**
	 * Stores the arguments in fields first because every setter reads the fields rather than
	 * parameters; then applies the bundle in an order where producers run before consumers,
	 * registers the focus tracker, and finally mounts PanelFondo if anything needs it.
	 */
	public void customize(JDialog parent, ResourceBundle resources, AppJButton okButton, AppJButton cancelButton, JPanel panelContenedor, JPanel panelCampos, JPanel panelBotones, Vector camposForma) {
		this.parent = parent;
		this.resources = resources;
		this.okButton = okButton;
		this.cancelButton = cancelButton;
		
		this.botonAceptar = okButton;
		this.botonCancelar = cancelButton;
		
    	log.debug("Ruta de imagenes ["+directorioImagenes+"]");
    	
    	// Must come before setPropertyMsgPanel and setPropertyFields, which both apply
    	// letraGenerica when it is not null.
    	loadFont(resources);
    	// Must come before setPropertyFields, which reads alinacionInput; it also sets
    	// imagenFondo, needed by the check at the end of this method.
    	setPropertyWindows();
    	setPropertyVirtualKeyboard();
    	setPropertyVirtualKeyboardVpos();
    	setPropertyMsgPanel();
    	setPropertyContainerPanel(panelContenedor);
    	setPropertyFormPanel(panelCampos);
    	setPropertyButtonsPanel(panelBotones);
    	setPropertyFields(camposForma);
    	
    	// The current focus manager is application-wide, so the listener sees focus changes from
    	// every window, not only this dialog.
    	final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    	final PropertyChangeListener focoListener =
    	 	new PropertyChangeListener() {
    	 		public void propertyChange(PropertyChangeEvent e) {
    	 			String prop = e.getPropertyName();
    	 			// Only text fields are recorded, so focusing a button or combo box does not
    	 			// clear the keypad's target.
    	 			if ("focusOwner".equals(prop) && e.getNewValue() instanceof JTextField ) {
    	 				foco = (Component)e.getNewValue();
    	 			}
    	 		}
    	 	};
    	focusManager.addPropertyChangeListener(focoListener);
    	// The listener is registered while the dialog is open and removed when it is closed.
    	parent.addWindowListener(new WindowAdapter() {
    		@Override
    		public void windowOpened(WindowEvent e) {
    			// The listener was already added above; removing it first keeps exactly one
    			// registration when the window opens, instead of two that would both fire.
    			focusManager.removePropertyChangeListener(focoListener);
    			focusManager.addPropertyChangeListener(focoListener);
    		}
    		
    		@Override
    		public void windowClosed(WindowEvent e) {
    			// Removing on close keeps a closed dialog from still updating its foco field
    			// through the global focus manager.
    			focusManager.removePropertyChangeListener(focoListener);
    		}
    	});
    	
		// When no background image and no bounds key were found, the panel is not added and the
		// dialog keeps its own layout; otherwise the content pane gets a white background behind
		// the transparent panel.
		if (imagenFondo || bounds) {
			parent.getContentPane().add(panel);
			parent.getContentPane().setBackground(new Color(255,255,255));
		}
	}
	
	/**
	 * Expects font=name,size or font=file.ttf,size. For example custom.ttf,18 loads the file from
	 * directorioImagenes and derives an 18-point font, while Tahoma,12 builds a plain 12-point
	 * Tahoma. Any other count of parts only logs a hint and leaves letraGenerica null.
	 */
	private void loadFont(ResourceBundle resources) {
    	String valor = null;
    	
		InputStream is = null;
		try {
			valor = resources.getString("font");
			String[] valores = valor.split(",");
			if (valores.length == 2) {
				if (valores[0].endsWith(".ttf")) {
					is = new FileInputStream(directorioImagenes + valores[0]);
			    	letraGenerica = Font.createFont(Font.TRUETYPE_FONT, is);
					
					// Appending f turns 18 into 18f, a form Float accepts, so the size may also
					// carry decimals such as 18.5.
					Float tamanio = new Float(valores[1] + "f");
					letraGenerica = letraGenerica.deriveFont(tamanio.floatValue());
				} else {
					letraGenerica = new Font(valores[0], Font.PLAIN, Integer.parseInt(valores[1]));			
				}
			} else {
				log.info("Debe especificar en la propiedad [font] el tipo de letra y el tamaño de la misma. Ejemplo font=Tahoma,12");
			}
		} catch (Exception e) {
			log.error("No existe la propiedad [font]");
		} finally {
			// The stream is opened only in the .ttf branch, so it is null and skipped otherwise.
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Applies window-level keys: field alignment, title bar, background image, size and validation
	 * colour, then centres the message input.
	 */
	private void setPropertyWindows() {
		String variable = null;
		String valor = null;
		
    	try {
    		// The key is spelled aligment; only center or right (any case) change alinacionInput,
    		// any other value keeps -1.
    		valor = resources.getString("aligment");
    		if (valor.equalsIgnoreCase("center"))
    			alinacionInput = SwingConstants.CENTER;
    		else if (valor.equalsIgnoreCase("right"))
    			alinacionInput = SwingConstants.RIGHT;
    	} catch (Exception e) {
    		log.warn("No existe la propiedad [aligment]");
    	}
    	
    	valor = null;
    	try {
    		// Only the exact text false removes the title bar. setUndecorated is allowed only
    		// while the dialog is not displayable, so customize has to run before the dialog is
    		// packed or shown, or the resulting exception lands in the catch below.
    		valor = resources.getString("window.bar");
    		if (valor.equals("false"))
    			parent.setUndecorated(true);
    	} catch (Exception e) {
    		log.error("No existe la propiedad [window.bar]");    		   
    	}
    	
    	valor = null;
    	try {
    		variable = emv ? "window.image.emv" : "window.image";
    		valor = resources.getString(variable);
			// Only a missing key skips this; ImageIcon does not throw for an unreadable file, so
			// imagenFondo depends on the key being present.
			panel.setBackgroundImage(new ImageIcon(directorioImagenes + valor).getImage());
    		imagenFondo = true;
    	} catch (Exception e) {
    		log.error("No existe la propiedad [" + variable + "]");
    	}
    	
    	valor = null;
    	try {
    		variable = emv ? "window.size.emv" : "window.size";
    		valor = resources.getString(variable);
    		// 700x500 splits into 700 and 500 and sizes the dialog to 700 by 500; an uppercase X
    		// gives a single part and takes the error branch.
    		String[] anchoAlto = valor.split("x");
    		if (anchoAlto.length == 2)
    			parent.setSize(new Dimension(Integer.parseInt(anchoAlto[0]), Integer.parseInt(anchoAlto[1])));
    		else
    			log.error("El valor ["+resources.getString(variable)+"] definido en la propiedad [" + variable + "] parece no estar bien definida. El valor correcto es anchoxalto. Ejemplo 700x500");
    	} catch (Exception e) {
    		log.error("No existe la propiedad [" + variable + "]");
    	}
    	
    	valor = null;
    	try {
    		valor = resources.getString("validation.background.color");
    		// Expects R,G,B; a component outside 0 to 255 makes Color throw, which is caught and
    		// logged like a missing key.
    		String[] valores = valor.split(",");
    		if (valores.length == 3)
    			colorFondoValidacion = new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]));
    	} catch (Exception e) {
    		log.error("No existe la propiedad [validation.background.color]");
    	}
    	
    	// The message input is always centred, regardless of the aligment key.
    	panelMensajes.getInputText().setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	/**
	 * Builds an on-screen keypad on PanelFondo from keys 0 to 10: indexes 0 to 9 show their digit
	 * and index 10 shows Borrar. A key exists only when i.keyboard.input.bounds (or .emv) is
	 * present; for example 3.keyboard.input.bounds=10,20,60,60 places a label reading 3 at x 10, y
	 * 20, 60 by 60. The image, pressed image, colour and font keys are then read for that index,
	 * each in its own try.
	 */
	private void setPropertyVirtualKeyboard() {
    	String variable = null;
    	
    	String valor = null;
    	for (int i = 0; i < 11; i++) {
    		try {
    			JLabelIcon boton = null;
        		variable = emv ? ".keyboard.input.bounds.emv" : ".keyboard.input.bounds";
        		valor = resources.getString(i + variable);
        		// The flag is raised as soon as the key exists, before its four parts are checked.
        		bounds = true;
        		String[] valores = valor.split(",");
        		if (valores.length == 4) {
        			boton = new JLabelIcon();
        			boton.setBounds(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3]));
        			boton.setText(i<10?String.valueOf(i):"Borrar");
        			panel.add(boton);
            		// Not focusable, so clicking a key leaves keyboard focus in the text field;
            		// Borrar relies on this because its backspace goes to the focus owner.
            		boton.setFocusable(false);
        			
        			boton.addMouseListener(new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent e) {
							JLabel b = (JLabel)e.getSource();
							// Until some text field has gained focus, clicks do nothing.
							if (foco instanceof JTextField) {
								JTextField campoText = (JTextField)foco;
								// Borrar sends a real backspace key event instead of editing the
								// text, so it deletes at the caret of whatever component owns
								// focus.
								if (b.getText().equals("Borrar")) {
									Robot robot = null;
									try {
										robot = new Robot();
									} catch (AWTException e1) {}
									robot.keyPress(KeyEvent.VK_BACK_SPACE);
									robot.keyRelease(KeyEvent.VK_BACK_SPACE);
								} else {
									// Digits are appended after trimming the current text,
									// ignoring caret and selection; 12 followed by a click on 3
									// gives 123.
									campoText.setText(campoText.getText().trim() + b.getText());
								}
								// Each effective key press restarts the inactivity timer.
								TimerInactividadUniversal.init();
							}
						}
						
						@Override
						public void mousePressed(MouseEvent e) {						
							// The pressed image shows while the button is held and mouseReleased
							// puts the original back; either step is skipped when that image is
							// not configured.
							JLabelIcon b = (JLabelIcon)e.getSource();
							if (b.getImagenPresionada() != null) {
								b.setIcon(b.getImagenPresionada());								
							}				
						}
						
						@Override
						public void mouseReleased(MouseEvent e) {
							JLabelIcon b = (JLabelIcon)e.getSource();
							if (b.getImagenOriginal() != null) {
								b.setIcon(b.getImagenOriginal());
							}
						}
					});
        		}
        		
        		try {
        			// Image keys have no .emv variant; the original image is kept separately so
        			// mouseReleased can restore it.
        			valor = resources.getString(i + ".keyboard.input.image");
    				boton.setIcon(new ImageIcon(directorioImagenes + valor));
    				boton.setImagenOriginal(new ImageIcon(directorioImagenes + valor));    				
    			} catch (Exception e) {
    				log.error("No existe la propiedad [" + i + ".keyboard.input.image]");
    			}
    			try {
    				valor = resources.getString(i + ".keyboard.input.image.pressed");
    				boton.setImagenPresionada(new ImageIcon(directorioImagenes + valor));
    			} catch (Exception e) {
    				log.error("No existe la propiedad [" + i + ".keyboard.input.image.pressed]");
    			}
    			try {
    				valor = resources.getString(i + ".keyboard.input.background.color");
    				String[] valoresColor = valor.split(",");
    				// setOpaque is needed for a JLabel to paint the background colour at all.
    				if (valoresColor.length == 3) {
    					boton.setBackground(new Color(Integer.parseInt(valoresColor[0]), Integer.parseInt(valoresColor[1]), Integer.parseInt(valoresColor[2])));
    					boton.setOpaque(true);
    				}
    			} catch (Exception e) {
    				log.error("No existe la propiedad [" + i + ".keyboard.input.background.color]");
    			}
    			try {
    				valor = resources.getString(i + ".keyboard.input.font");
    				String[] valoresFuente = valor.split(",");
    				if (valoresFuente.length == 2)
    					boton.setFont(new Font(valoresFuente[0], Font.PLAIN, Integer.parseInt(valoresFuente[1])));
    			} catch (Exception e) {
    				log.error("No existe la propiedad [" + i + ".keyboard.input.font]");
    			}
    			try {
    				valor = resources.getString(i + ".keyboard.input.foreground.color");
    				String[] valoresColor = valor.split(",");
    				if (valoresColor.length == 3)
    					boton.setForeground(new Color(Integer.parseInt(valoresColor[0]), Integer.parseInt(valoresColor[1]), Integer.parseInt(valoresColor[2])));
    			} catch (Exception e) {
    				log.error("No existe la propiedad [" + i + ".keyboard.input.foreground.color]");
    			}
        	} catch (Exception e) {
        		log.error("No existe la propiedad [" + i + ".keyboard.input.bounds");
        	}
    	}		
	}

	/**
	 * Writes static fields of TecladoVirtual, so these settings apply to every TecladoVirtual used
	 * afterwards, not only to this dialog. Colours take exactly R,G,B and fonts take name,size and
	 * are always bold; other shapes are ignored silently.
	 */
	private void setPropertyVirtualKeyboardVpos() {
		String valor = null;
		
    	try {
    		valor = resources.getString("virtualKeyboard.buttons.background.color");
    		String[] valores = valor.split(",");
    		if (valores.length == 3)
    			TecladoVirtual.colorButtonsBackground = new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]));
    	} catch (Exception e) {
    		log.error("No existe la propiedad [virtualKeyboard.buttons.background.color]");
    	}
    	
    	valor = null;
    	try {
    		valor = resources.getString("virtualKeyboard.buttons.foreground.color");
    		String[] valores = valor.split(",");
    		if (valores.length == 3)
    			TecladoVirtual.colorButtonsForeground = new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]));
    	} catch (Exception e) {
    		log.error("No existe la propiedad [virtualKeyboard.buttons.foreground.color]");
    	}
    	
    	valor = null;
    	try {
    		valor = resources.getString("virtualKeyboard.buttons.font");
    		String[] valores = valor.split(",");
    		if (valores.length == 2)
    			TecladoVirtual.fontButtons = new Font(valores[0], Font.BOLD, Integer.parseInt(valores[1]));
    	} catch (Exception e) {
    		log.error("No existe la propiedad [virtualKeyboard.buttons.font]");
    	}
    	
    	valor = null;
    	try {
    		valor = resources.getString("virtualKeyboard.title.font");
    		String[] valores = valor.split(",");
    		if (valores.length == 2)
    			TecladoVirtual.fontTitle = new Font(valores[0], Font.BOLD, Integer.parseInt(valores[1]));
    	} catch (Exception e) {
    		log.error("No existe la propiedad [virtualKeyboard.title.font]");
    	}
    	
    	valor = null;
    	try {
    		valor = resources.getString("virtualKeyboard.title.foreground.color");
    		String[] valores = valor.split(",");
    		if (valores.length == 3)
    			TecladoVirtual.titleColor = new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]));
    	} catch (Exception e) {
    		log.error("No existe la propiedad [virtualKeyboard.title.foreground.color]");
    	}
    	
    	valor = null;
    	try {
    		valor = resources.getString("virtualKeyboard.panel.background.color");
    		String[] valores = valor.split(",");
    		if (valores.length == 3)
    			TecladoVirtual.colorPanelBackground = new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]));
    	} catch (Exception e) {
    		log.error("No existe la propiedad [virtualKeyboard.panel.background.color]");
    	}
    	
    	valor = null;
    	try {
    		valor = resources.getString("virtualKeyboard.window.background.color");
    		String[] valores = valor.split(",");
    		if (valores.length == 3)
    			TecladoVirtual.colorBackgroundPanel = new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]));
    	} catch (Exception e) {
    		log.error("No existe la propiedad [virtualKeyboard.window.background.color]");
    	}		
	}

	/**
	 * Styles the message panel and its input: panel and input colours, optional absolute placement
	 * of the input on PanelFondo, and the input font.
	 */
	private void setPropertyMsgPanel() {
		String variable = null;
    	String valor = null;
    	
    	try {
    		valor = resources.getString("panel.msg.background.color");
    		String[] valores = valor.split(",");
    		// Three parts give an opaque colour, four add alpha; for example 0,0,0,128 is
    		// half-transparent black.
    		if (valores.length == 3)
    			panelMensajes.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
    		if (valores.length == 4)
    			panelMensajes.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3])));
    	} catch (Exception e) {
    		log.error("No existe la propiedad [panel.msg.background.color]");
    	}
    	
    	valor = null;
		try {
			valor = resources.getString("panel.msg.input.background.color");
			String[] valores = valor.split(",");
			if (valores.length == 3) {
				panelMensajes.getInputText().setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
				// setCustomizable(true) is called only when an input colour, or a name-and-size
				// input font, is actually applied.
				panelMensajes.setCustomizable(true);
			}
		} catch (Exception e) {
    		log.error("No existe la propiedad [panel.msg.input.background.color]");
    	}
    	
    	valor = null;
		try {
			valor = resources.getString("panel.msg.input.foreground.color");
			String[] valores = valor.split(",");
			if (valores.length == 3) {
				// This sets the colour text takes while the input is disabled; the normal
				// foreground is left unchanged.
				panelMensajes.getInputText().setDisabledTextColor(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
				panelMensajes.setCustomizable(true);				
			}
		} catch (Exception e) {
    		log.error("No existe la propiedad [panel.msg.input.foreground.color]");
    	}
    	
    	valor = null;
    	try {
    		variable = emv ? "panel.msg.bounds.emv" : "panel.msg.bounds";
    		valor = resources.getString(variable);
    		bounds = true;
    		String[] valores = valor.split(",");
    		if (valores.length == 4) {
    			JTextField input = panelMensajes.getInputText();
    			input.setBounds(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3]));
    			// Adding the input to PanelFondo moves it out of its current parent, since a Swing
    			// component has at most one parent.
    			panel.add(input);
    		} else
    			log.error("El valor["+valor+"] de la propiedad ["+variable+"] no es correcto. Ejemplo "+variable+"=x,y,width,height");
    	} catch (Exception e) {
    		log.error("No existe la propiedad ["+variable+"]");    		   
    	}
    	
    	valor = null;
    	try {
    		// The generic font is applied before the key is read, so it still holds when
    		// panel.msg.input.font is missing and getString throws.
    		if (letraGenerica != null)
    			panelMensajes.getInputText().setFont(letraGenerica);
    				
			valor = resources.getString("panel.msg.input.font");
			String[] valores = valor.split(",");
			// One part is a size only: with letraGenerica it derives that size (20 gives
			// letraGenerica at 20 points), otherwise it builds plain Tahoma at that size. Two
			// parts give family and size.
			if (valores.length == 1) {
				if (letraGenerica != null) {
					Float tamanio = new Float(valores[0] + "f");
					panelMensajes.getInputText().setFont(letraGenerica.deriveFont(tamanio.floatValue()));
				} else
					panelMensajes.getInputText().setFont(new Font(fuenteGenerica, Font.PLAIN, Integer.parseInt(valores[0])));
			} else if (valores.length == 2) {
				panelMensajes.getInputText().setFont(new Font(valores[0], Font.PLAIN, Integer.parseInt(valores[1])));
				panelMensajes.setCustomizable(true);
			}
		} catch (Exception e) {
			log.error("No existe la propiedad [panel.msg.input.font]");
		}
	}

	/**
	 * Colours, hides or resizes the container panel in place; unlike the other bounded components
	 * it is not moved onto PanelFondo.
	 */
	private void setPropertyContainerPanel(JPanel panelContenedor) {
		String valor = null;
		
    	try {
    		valor = resources.getString("panel.container.background.color");
    		String[] valores = valor.split(",");
    		if (valores.length == 3)
    			panelContenedor.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
    		if (valores.length == 4)
    			panelContenedor.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3])));
    	} catch (Exception e) {
    		log.error("No existe la propiedad [panel.container.background.color]");    		    		   
    	}
    	
    	valor = null;
    	try {
    		valor = resources.getString("panel.container.visible");
    		// Only the exact text false hides the panel.
    		if (valor.equals("false"))
    			panelContenedor.setVisible(false);    		
    	} catch (Exception e) {
    		log.error("No existe la propiedad [panel.container.visible]");    		    		   
    	}
    	
    	valor = null;
    	try {
    		valor = resources.getString("panel.container.bounds");
    		String[] valores = valor.split(",");
    		// Here the flag is raised after the split; any present key still counts, whether or
    		// not it has four parts.
    		bounds = true;
    		if (valores.length == 4)
    			panelContenedor.setBounds(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3]));
    		else
    			log.error("El valor["+valor+"] de la propiedad [panel.container.bounds] no es correcto. Ejemplo panel.container.bounds=x,y,width,height");
    	} catch (Exception e) {
    		log.error("No existe la propiedad [panel.container.bounds]");    		    		   
    	}
	}

	/**
	 * Only the background colour of the fields panel is configurable, as R,G,B or R,G,B,A.
	 */
	private void setPropertyFormPanel(JPanel panelCampos) {
		String valor = null;
		
    	try {
      		valor = resources.getString("panel.form.background.color");
    		String[] valores = valor.split(",");
    		if (valores.length == 3)
    			panelCampos.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
    		if (valores.length == 4)
    			panelCampos.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3])));
    	} catch (Exception e) {
    		log.error("No existe la propiedad [panel.form.background.color]");    		   			
    	}
	}

	/**
	 * Styles the buttons panel and both buttons: colours, border, absolute placement, and
	 * optionally replaces each button with an image label.
	 */
	private void setPropertyButtonsPanel(JPanel panelBotones) {
		String valor = null;
		String variable = null;
		
    	try {
    		valor = resources.getString("panel.button.background.color");
    		String[] valores = valor.split(",");
    		if (valores.length == 3) {
    			panelBotones.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
    			// Opaque is required for the background colour to be painted.
    			panelBotones.setOpaque(true);
    		}
    		if (valores.length == 4) {
    			panelBotones.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3])));
    			panelBotones.setOpaque(true);
    		}
    	} catch (Exception e) {
    		log.error("No existe la propiedad [panel.button.background.color]");    		    		   			
    	}
    	
    	valor = null;
		try {
			valor = resources.getString("okButton.background.color");
			String[] valores = valor.split(",");
			if (valores.length == 3) {
				okButton.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
				okButton.setOpaque(true);
			}
			if (valores.length == 4) {
				okButton.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3])));
				okButton.setOpaque(true);
			}
		} catch (Exception e) {
			log.error("No existe la propiedad [okButton.background.color]");
		}
    	
    	valor = null;
		try {
			valor = resources.getString("okButton.foreground.color");
			String[] valores = valor.split(",");
			if (valores.length == 3)
				okButton.setForeground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
			if (valores.length == 4)
				okButton.setForeground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3])));				
		} catch (Exception e) {
			log.error("No existe la propiedad [okButton.foreground.color]");
		}
		
    	valor = null;
		try {
			valor = resources.getString("okButton.border");
			// Only n removes the border; any other value leaves it as is.
			if (valor.equals("n"))
				okButton.setBorder(null);
		} catch (Exception e) {
			log.error("No existe la propiedad [okButton.border]");
		}
		
    	valor = null;
    	try {
    		variable = emv ? "okButton.bounds.emv" : "okButton.bounds";
    		valor = resources.getString(variable);
    		bounds = true;
    		String[] valores = valor.split(",");
    		if (valores.length == 4) {
    			okButton.setBounds(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3]));
    			// The button is moved onto PanelFondo only when the bounds value has four parts.
    			panel.add(okButton);
    		} else
    			log.error("El valor["+valor+"] de la propiedad ["+variable+"] no es correcto. Ejemplo "+variable+"=x,y,width,height");
    	} catch (Exception e) {
    		log.error("No existe la propiedad ["+variable+"]");    		   
    	}
		
		valor = null;
    	try {
    		// The image label copies the button's current bounds, which is why this block runs
    		// after the bounds block; without okButton.bounds the label takes whatever bounds the
    		// button has at this moment.
    		valor = resources.getString("okButton.image");
    		
    		JLabel jokButton = new JLabel();
    		jokButton.setIcon(new ImageIcon(directorioImagenes + valor));
    		panel.add(jokButton);
    		
    		jokButton.setBounds(okButton.getBounds());
    		
    		// The real button is hidden but kept; clicks on the image go through its doClick, so
    		// the button's own action handling stays in one place.
    		okButton.setVisible(false);
    		
    		jokButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					botonAceptar.doClick();
				}
			});
    	} catch (Exception e) {
    		log.error("No existe la propiedad [okButton.image]");
    	}
    	
    	valor = null;
    	try {
      		valor = resources.getString("cancelButton.background.color");
    		String[] valores = valor.split(",");
    		if (valores.length == 3) {
    			cancelButton.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
    			cancelButton.setOpaque(true);
    		}
    		if (valores.length == 4) {
    			cancelButton.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3])));
    			cancelButton.setOpaque(true);
    		}
    	} catch (Exception e) {
    		log.error("No existe la propiedad [cancelButton.background.color]");    		
    	}
    	
    	valor = null;
		try {
			valor = resources.getString("cancelButton.foreground.color");
			String[] valores = valor.split(",");
			if (valores.length == 3)
				cancelButton.setForeground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
			if (valores.length == 4)
				cancelButton.setForeground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3])));				
		} catch (Exception e) {
			log.error("No existe la propiedad [cancelButton.foreground.color]");
		}
    	
    	valor = null;
		try {
			valor = resources.getString("cancelButton.border");
			if (valor.equals("n"))
				cancelButton.setBorder(null);
		} catch (Exception e) {
			log.error("No existe la propiedad [cancelButton.border]");
		}
		
    	valor = null;
    	try {
    		variable = emv ? "cancelButton.bounds.emv" : "cancelButton.bounds";
    		valor = resources.getString(variable);
    		bounds = true;
    		String[] valores = valor.split(",");
    		if (valores.length == 4) {
    			cancelButton.setBounds(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3]));
    			panel.add(cancelButton);
    		} else
    			log.error("El valor["+valor+"] de la propiedad ["+variable+"] no es correcto. Ejemplo "+variable+"=x,y,width,height");
    	} catch (Exception e) {
    		log.error("No existe la propiedad ["+variable+"]");    		   
    	}
		
		valor = null;
    	try {
    		// Same image replacement as for the accept button, relying on cancelButton's bounds
    		// being set just above.
    		valor = resources.getString("cancelButton.image");
    		JLabel jcancelButton = new JLabel();
    		jcancelButton.setIcon(new ImageIcon(directorioImagenes + valor));
    		panel.add(jcancelButton);
    		
    		jcancelButton.setBounds(cancelButton.getBounds());
    		
    		cancelButton.setVisible(false);
    		
    		jcancelButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					botonCancelar.doClick();
				}
			});
    	} catch (Exception e) {
    		log.error("No existe la propiedad [cancelButton.image]");
    	}
 	}

	/**
	 * Each element is cast to JDatoBasico and its label, main component and auxiliary component
	 * are styled with keys prefixed by getId(); for id 1 the bounds keys are 1.bounds,
	 * 1.input.bounds and 1.input.auxiliar.bounds (plus .emv variants). A null part is skipped with
	 * all its keys.
	 */
	private void setPropertyFields(Vector camposForma) {
		for (int i = 0; i < camposForma.size(); i++) {
			JDatoBasico jdato = (JDatoBasico)camposForma.get(i);
			JLabel et = jdato.getEtiqueta();
			JComponent campo = jdato.getjCampo();
			JComponent campoAuxiliar = jdato.getjCampoAuxiliar();
			
			String valor = null;
			String variable = null;
	    	
			if (et != null) {
    			int id = jdato.getId();
    			valor = null;
				try {
					variable = emv ? id + ".bounds.emv" : id + ".bounds";
					valor = resources.getString(variable);
					bounds = true;
					String[] valores = valor.split(",");
					if (valores.length == 4) {
						et.setBounds(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3]));
						panel.add(et);
					} else
						log.error("El valor["+valor+"] de la propiedad ["+variable+"] no es correcto. Ejemplo "+variable+"=x,y,width,height");
				} catch (Exception e) {
					log.error("No existe la propiedad ["+variable+"]");
				}
				
				valor = null;
				try {
					valor = resources.getString(id + ".visible");
					if (valor.equals("false"))		    				
						et.setVisible(false);

				} catch (Exception e) {
					log.error("No existe la propiedad ["+id+".visible]");    			   			
				}
				
				valor = null;
		    	try {
		    		valor = resources.getString(id + ".background.color");
		    		String[] valores = valor.split(",");
		    		// No length check here: fewer than three parts throw and are logged as
		    		// missing, extra parts are ignored.
		    		et.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
		    		et.setOpaque(true);
		    	} catch (Exception e) {
		    		log.error("No existe la propiedad [" + id + ".background.color]");    		   			
		    	}
		    	
		    	valor = null;
		    	try {
		    		valor = resources.getString(id + ".foreground.color");
		    		String[] valores = valor.split(",");
		    		et.setForeground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
		    	} catch (Exception e) {
		    		log.error("No existe la propiedad [" + id + ".foreground.color]");    		   			
		    	}
		    	
		    	valor = null;
		    	try {
		    		valor = resources.getString(id + ".font");
		    		String[] valores = valor.split(",");
		    		if (valores.length == 2)
		    			et.setFont(new Font(valores[0], Font.PLAIN, Integer.parseInt(valores[1])));
		    		else
		    			log.error("El valor [" + valor + "] de la propiedad [" + id + ".font] no es correcto, debe indicar el nombre de la letra y el tamaño. Ejemplo: Arial,13");
		    	} catch (Exception e) {
		    		log.error("No existe la propiedad [" + id + ".font]");    		   			
		    	}
			}
			
			if (campo != null) {
				int id = jdato.getId();
    			valor = null;
				try {
					variable = emv ? id + ".input.bounds.emv" : id + ".input.bounds";
					valor = resources.getString(variable);
					bounds = true;
					String[] valores = valor.split(",");
					if (valores.length == 4) {
						campo.setBounds(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3]));
						panel.add(campo);
					} else
						log.error("la propiedad [" + variable + "] cuyo valor es [" + valor + "] no contiene los 4 valores necesarios. (x,y,width,height)");
				} catch (Exception e) {
					log.error("No existe la propiedad ["+variable+"]");
				}
				
				valor = null;
				try {
		    		// The generic font and alignment are applied before the key is read, so both
		    		// stay in effect when id.input.font is missing.
		    		if (letraGenerica != null)
		    			campo.setFont(letraGenerica);
		    		
		    		// Alignment is applied only to text fields, and only when the aligment key set
		    		// it.
		    		if (alinacionInput > -1 && campo instanceof JTextField)
		    			((JTextField)campo).setHorizontalAlignment(alinacionInput);
		    		
					valor = resources.getString(id + ".input.font");
					String[] valores = valor.split(",");
					// A size-only value uses Tahoma here, not letraGenerica as the message input
					// does.
					if (valores.length == 1)
						campo.setFont(new Font(fuenteGenerica, Font.PLAIN, Integer.parseInt(valores[0])));
					else if (valores.length == 2)
						campo.setFont(new Font(valores[0], Font.PLAIN, Integer.parseInt(valores[1])));
					else
						log.error("El valor [" + valor + "] de la propiedad [" + id + ".input.font] no es correcto, debe indicar el nombre de la letra y el tamaño. Ejemplo: 1.input.font=Arial,13");
				} catch (Exception e) {
					log.error("No existe la propiedad [" + id + ".input.font]");    		   			
				}
				
				valor = null;
		    	try {
		    		valor = resources.getString(id + ".input.background.color");
		    		String[] valores = valor.split(",");
		    		if (valores.length == 3) {
		    			campo.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
		    			campo.setOpaque(true);
		    		} else
		    			log.error("El valor [" + valor + "] de la propiedad [" + id + ".input.background.color] no es correcto, debe indicar el color en formato R,G,B. Ejemplo: 1.input.background.color=255,0,0");
		    	} catch (Exception e) {
		    		log.error("No existe la propiedad [" + id + ".input.background.color]");    		   			
		    	}
		    	
		    	valor = null;
		    	try {
		    		valor = resources.getString(id + ".input.foreground.color");
		    		String[] valores = valor.split(",");
		    		if (valores.length == 3)
		    			campo.setForeground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
		    		else
		    			log.error("El valor [" + valor + "] de la propiedad [" + id + ".input.foreground.color] no es correcto, debe indicar el color en formato R,G,B. Ejemplo: 1.input.foreground.color=255,0,0");
		    	} catch (Exception e) {
		    		log.error("No existe la propiedad [" + id + ".input.foreground.color]");    		   			
		    	}
		    	
		    	valor = null;
				try {
					valor = resources.getString(id + ".input.border");
					// Only n removes the border; for a combo box it also swaps in a UI whose arrow
					// button reports zero width.
					if (valor.equals("n")) {
						campo.setBorder(null);
						if (campo instanceof JComboBox) {
							// Sin borde, el combo se muestra sin boton de flecha
							((JComboBox)campo).setUI(new BasicComboBoxUI() {
							    @Override
								protected JButton createArrowButton() {
							        return new JButton() {
										private static final long serialVersionUID = 1L;

										@Override
							            public int getWidth() {
							                return 0;
							            }
							        };
							    }
							});
						}
					}			
				} catch (Exception e) {
		    		log.error("No existe la propiedad [" + id + ".input.border]");
				}
			}
			
			if (campoAuxiliar != null) {
				int id = jdato.getId();
    			valor = null;
				try {
					variable = emv ? ".input.auxiliar.bounds.emv" : ".input.auxiliar.bounds";
					valor = resources.getString(id + variable);
					bounds = true;
					String[] valores = valor.split(",");
					if (valores.length == 4) {
						campoAuxiliar.setBounds(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), Integer.parseInt(valores[3]));
						panel.add(campoAuxiliar);
					} else
						log.error("la propiedad [" + id + variable + "] cuyo valor es [" + valor + "] no contiene los 4 valores necesarios. (x,y,width,height)");
				} catch (Exception e) {
					log.error("No existe la propiedad [" + id + variable + "]");
				}
				
				valor = null;
				try {
					valor = resources.getString(id + ".input.auxiliar.font");
					String[] valores = valor.split(",");
					if (valores.length == 2)
						campoAuxiliar.setFont(new Font(valores[0], Font.PLAIN, Integer.parseInt(valores[1])));
					else
						log.error("El valor [" + valor + "] de la propiedad [" + id + ".input.auxiliar.font] no es correcto, debe indicar el nombre de la letra y el tamaño. Ejemplo: 1.input.auxiliar.font=Arial,13");
				} catch (Exception e) {
					log.error("No existe la propiedad [" + id + ".input.auxiliar.font]");    		   			
				}
				
				valor = null;
		    	try {
		    		valor = resources.getString(id + ".input.auxiliar.background.color");
		    		String[] valores = valor.split(",");
		    		if (valores.length == 3) {
		    			campoAuxiliar.setBackground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
		    			campoAuxiliar.setOpaque(true);
		    		} else
		    			log.error("El valor [" + valor + "] de la propiedad [" + id + ".input.auxiliar.background.color] no es correcto, debe indicar el color en formato R,G,B. Ejemplo: 1.input.auxiliar.background.color=255,0,0");
		    	} catch (Exception e) {
		    		log.error("No existe la propiedad [" + id + ".input.auxiliar.background.color]");    		   			
		    	}
		    	
		    	valor = null;
		    	try {
		    		valor = resources.getString(id + ".input.auxiliar.foreground.color");
		    		String[] valores = valor.split(",");
		    		if (valores.length == 3)
		    			campoAuxiliar.setForeground(new Color(Integer.parseInt(valores[0]), Integer.parseInt(valores[1]), Integer.parseInt(valores[2])));
		    		else
		    			log.error("El valor [" + valor + "] de la propiedad [" + id + ".input.auxiliar.foreground.color] no es correcto, debe indicar el color en formato R,G,B. Ejemplo: 1.input.auxiliar.foreground.color=255,0,0");
		    	} catch (Exception e) {
		    		log.error("No existe la propiedad [" + id + ".input.auxiliar.foreground.color]");    		   			
		    	}
		    	
		    	valor = null;
				try {
					valor = resources.getString(id + ".input.auxiliar.border");
					if (valor.equals("n")) {
						campoAuxiliar.setBorder(null);
						// The auxiliary combo gets a plain BasicComboBoxUI, which keeps the
						// standard arrow, unlike the main field.
						if (campoAuxiliar instanceof JComboBox) {
							((JComboBox)campoAuxiliar).setUI(new BasicComboBoxUI());
						}
					}			
				} catch (Exception e) {
		    		log.error("No existe la propiedad [" + id + ".input.auxiliar.border]");
				}
			}
		}
	}

	/**
	 * Meaningful only after customize has read the bundle.
	 */
	public boolean isImagenFondo() {
		return imagenFondo;
	}

	/**
	 * Returns cyan unless validation.background.color gave three valid components.
	 */
	public Color getColorFondoValidacion() {
		return colorFondoValidacion;
	}
	
	/**
	 * True when customize found at least one bounds key of any kind.
	 */
	public boolean isBounds() {
		return bounds;
	}

	/**
	 * Keypad label that carries a normal and a pressed icon, swapped by the keypad's mouse
	 * listener; as an inner class it needs an enclosing CustomizeWindows instance.
	 */
	public class JLabelIcon extends JLabel {
		private static final long serialVersionUID = 1L;
		
		ImageIcon imagenOriginal;
		ImageIcon imagenPresionada;
		
		public JLabelIcon() {}
		
		public JLabelIcon(ImageIcon imagenOriginal, ImageIcon imagenPresionada) {
			this.imagenOriginal = imagenOriginal;
			this.imagenPresionada = imagenPresionada;
		}

		public ImageIcon getImagenOriginal() {
			return imagenOriginal;
		}

		public void setImagenOriginal(ImageIcon imagenOriginal) {
			this.imagenOriginal = imagenOriginal;
		}

		public ImageIcon getImagenPresionada() {
			return imagenPresionada;
		}

		public void setImagenPresionada(ImageIcon imagenPresionada) {
			this.imagenPresionada = imagenPresionada;
		}
	}
	
	/**
	 * Transparent panel that paints an optional background image behind its children, used as the
	 * surface for every absolutely positioned component.
	 */
	public class PanelFondo extends JPanel {
		private Image bgImage;

		public PanelFondo() {
			// Non-opaque so the content pane's white background shows wherever the image does not
			// cover.
			setOpaque(false);
		}

		public void setBackgroundImage(Image bgImage) {
			this.bgImage = bgImage;
		}

		@Override
		public void paint(Graphics g) {
			if (bgImage != null) {
				// Drawn at the top-left at its natural size, not scaled; a null observer is enough
				// because ImageIcon finishes loading the image when it is built.
				g.drawImage(bgImage, 0, 0, null);
			}

			// Calling super after the image paints the children on top of it.
			super.paint(g);
		}
	}
}
