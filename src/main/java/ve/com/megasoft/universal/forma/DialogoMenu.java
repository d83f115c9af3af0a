/*
 * Abstract menu dialog that shows one icon button per active option of a configuration section and
 * maps each option's key character to its transaction type in transMap. The constructor builds the
 * components only when the bank section or the menu is active, or megaVpos is set; otherwise
 * mostrar stays false. Button clicks, key presses on buttons and key presses on the message panel
 * all go to keyPressedAction. That method clears excMenu and calls the subclass's keyAction only
 * for keys found in transMap. Handler errors are kept in excMenu for getExcMenu rather than
 * thrown, and arrow keys move focus across the grid using max as the row width.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.AbstractTransaccion;

public abstract class DialogoMenu extends AbstractDialogoBase {

	/**
	 * 
	 */
	private static final long serialVersionUID = 1L;

	public static final Logger log = Logger.getLogger(DialogoMenu.class);

	/**
	 * Null constant assigned to excMenu to clear the last recorded error.
	 */
	protected static final Exception NULLEXC = null;

	private static final int MAXIMO_OTROS = 6;

	protected transient ConfiguracionVU configuracion;

	protected transient String seccion;

	protected transient String adicional;

	protected transient VPos vpos;

	protected transient JFrame parent;

	/**
	 * Maps a one-character key string to the transaction type configured for that option.
	 */
	protected transient Map transMap = new HashMap();

	protected transient JNotificacion mensaje;

	protected transient JPanel jContentPane = new JPanel();

	protected transient JPanel componentes = new JPanel();

	/**
	 * Holds buttons in the order they were added; a button's stored index is its position here.
	 */
	protected transient AbstractList botones = new ArrayList();

	protected transient String nombreRecurso;

	protected transient Exception excMenu;

	protected transient String montoTransaccion = "";

	protected AbstractTransaccion transaccion = null;

	protected transient String[] otrosDatos;

	protected transient String titulo;

	/**
	 * Number of columns per row. It is also the step used by the up and down arrow keys.
	 */
	protected transient int max;

	/**
	 * Result of initComponents. It stays false when the activation check fails.
	 */
	protected transient boolean mostrar;


 	/**
	 * Constructor de la clase.
	 */
	public DialogoMenu(final JFrame parent,
			final boolean modal,
			final ConfiguracionVU configuracion,
			final String seccion,
			final VPos vpos,
			final String adicional,
			final String[] otrosDatos,
			final boolean reminder,
			final boolean megaVpos) {
		super(parent, modal, configuracion);
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("seccion:" + seccion);
			// With debug enabled, vpos must be non-null, since getVtId is called on it.
			log.debug("vpos:" + vpos.getVtId());
			log.debug("adicional:" + adicional);
			if (otrosDatos != null) {
				for (int i = 0; i < otrosDatos.length; i++) {
					log.debug("otrosDatos[" + i + "]:" + otrosDatos[i]);
				}
			}
			log.debug("reminder:" + reminder);
			log.debug("megaVpos:" + megaVpos);
		}
		// A Reminder is created only when requested and the configured data timeout is positive.
		if (reminder && (configuracion.getTimeoutDatos() > 0)) {
			new Reminder(configuracion.getTimeoutDatos());
		}
		this.otrosDatos = otrosDatos;
		titulo = configuracion.getTitulo();
		if (configuracion.isBancoActivo(seccion)
				|| configuracion.isMenuActivo()
				|| megaVpos) {
			log.debug("todo está activo");
			this.configuracion = configuracion;
			this.seccion = seccion;
			this.vpos = vpos;
			this.adicional = adicional;
			this.parent = parent;
			// The fields read by initComponents are assigned just above, so this call must stay
			// after them.
			mostrar = initComponents();
		}
		log.info("fin");
	}

	/**
	 * Obtiene los componentes gráficos.
	 * 
	 * @return <code>false</code> si no hay opciones o sólo hay una, que se ejecuta directamente.
	 */
	protected boolean initComponents() {
		log.info("inicio");
		String tecla = null;
		int indice = 0;
		int base = 75; // px
		int columnas = 0;
		int totalBase = 0;
		boolean retorno = true;

		// Runs first so otrosDatos is filled before any subclass code reads it.
		init();

		setTitle(titulo);
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(final WindowEvent event) {
				if (log.isDebugEnabled()) {
					log.debug("configuracion.isSystemTrayActive():"+configuracion.isSystemTrayActive());
				}
				if (configuracion.isSystemTrayActive()) {
					windowAction("cmd.hide");
				} else {
					windowAction("cmd.cancel");
				}
			}
		});
		final int cantProd = configuracion.getNroProducto(seccion);

		max = configuracion.getMaxCol();

		// Worked example: factor 3 gives base 90. With max 4, totalBase is 360. With 6 products
		// the divisor is 4, so each button is 90 px wide; with 2 products each is 180 px. A zero
		// divisor yields width 0 instead of dividing by zero.
		base += configuracion.getFactor() * 5;

		totalBase = base * max;
		final int divisor = cantProd > max ? max : cantProd;
		final int baseButton = divisor == 0 ? 0 : totalBase / divisor;

		if (log.isDebugEnabled()) {
			log.debug("cantProd:" + cantProd);
			log.debug("max:" + max);
			log.debug("base:" + base);
			log.debug("totalBase:" + totalBase);
			log.debug("baseButton:" + baseButton);
		}

		for (int index = 0; index < cantProd; index++) {
			// Inactive options are skipped. indice counts only active ones, so button positions
			// stay contiguous while index keeps the configuration position.
			if (configuracion.isOpcionActiva(seccion, index)) {
				if (log.isDebugEnabled()) {
					log.debug("opcion activa:");
					log.debug("seccion:" + seccion);
					log.debug("index:" + index);
				}
				tecla = configuracion.getTecla(seccion, "tecla" + index);
				// If two options share a key, the first one keeps its transaction type.
				if (!transMap.containsKey(tecla)) {
					if (log.isDebugEnabled()) {
						log.debug("contiene tecla:" + tecla);
					}
					transMap.put(tecla, configuracion
							.getTipoTxn(seccion, "tipo" + index));
				}
				
				// The image array is indexed by the configuration position index, not by indice,
				// so it needs an entry at every active index.
				ImageIcon[] iTmp = (ImageIcon[]) ConfiguracionVU.hmImagenes.get(seccion);
				
				final AppJButton iconButton = new AppJButton(iTmp[index]);
				iconButton.setPreferredSize(new Dimension(baseButton, 100));
				 
				// Stores the button's position in botones so moveFocus can find its neighbours.
				iconButton.setIndex(indice);
				
				botones.add(indice, iconButton);
   			
				((JButton) botones.get(indice)).setBackground(Color.WHITE);
				
				jContentPane.add((JButton) botones.get(indice));
				
				((JButton) botones.get(indice)).setName(tecla);
				((JButton) botones.get(indice)).addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						try {
							int key = e.getKeyCode();
							
							if (key==KeyEvent.VK_LEFT || 
								key==KeyEvent.VK_RIGHT ||
								key==KeyEvent.VK_UP ||
								key==KeyEvent.VK_DOWN) {
								moveFocus(key, ((AppJButton)e.getSource()).getIndex());
							} else {
								keyPressedAction(e.getKeyChar());
							}
						} catch (final VposUniversalException e1) {
							log.fatal("error", e1);
							excMenu = e1;
						}
					}
					// Treats botones as rows of max buttons. For example, with max 3 and 7
					// buttons, UP from 4 goes to 1, while DOWN from 4 would be 7 and is ignored.
					// Moves that fall outside the list do nothing.
					private void moveFocus(int key, int index){
						switch (key) {
						case KeyEvent.VK_LEFT:		 
							if (index > 0) {
								((JButton) botones.get(index-1)).requestFocus();
							}
							break;
						case KeyEvent.VK_RIGHT:
							if (index + 1 < botones.size()) {
								((JButton) botones.get(index+1)).requestFocus();
							}
							break;
						case KeyEvent.VK_UP:
							if (index - max >= 0) {
								((JButton) botones.get(index-max)).requestFocus();
							}
							break;
						case KeyEvent.VK_DOWN:
							if (index + max < botones.size()) {
								((JButton) botones.get(index + max)).requestFocus();
							}
							break;
						
						default:
							break;
						}
					}
				});
				((JButton) botones.get(indice)).addActionListener(new ActionListener() {		
					public void actionPerformed(final ActionEvent e) {
						try {
							// The button's name holds its key, and the first character is used. An
							// empty name makes charAt throw, which lands in the RuntimeException
							// branch.
							char tecla = ((JButton) (e.getSource())).getName().charAt(0);
							keyPressedAction(tecla);
						} catch (final VposUniversalException e1) {
							log.fatal("error", e1);
							excMenu = e1;
						} catch (RuntimeException e1) {
							log.fatal("error", e1);
							e1.getMessage();
						}
					}
				});
				indice++;
			}

		}
		// No active options means an error is recorded, false is returned and no layout is built.
		if (indice == 0) {
			excMenu = new VposUniversalException(
					"VPOS_ERROR_AG: OPCION ACTIVA SIN SUB-OPCIONES ASOCIADAS");
			retorno = false;
		} else {
			// With exactly one active option its action runs at once, using the last key read in
			// the loop, and false is returned. The layout is still built.
			if (indice == 1) {
				try {
					retorno = false;
					keyAction(tecla.charAt(0));
				} catch (final VposUniversalException e) {
					log.fatal("error", e);
					excMenu = e;
				}
			}

			// Columns are capped at max; GridLayout with 0 rows adds rows as needed. For example,
			// 5 options with max 3 gives 3 columns and 2 rows.
			columnas = indice > max ? max : indice;

			jContentPane.setLayout(new GridLayout(0, columnas));
			jContentPane.setBackground(Color.WHITE);

			// Must run before end, which adds mensaje to the panel.
			initMensaje(totalBase);

			end();
		}
		if (log.isDebugEnabled()) {
			log.debug("retorno:" + retorno);
		}
		log.info("fin");
		return retorno;
	}

	/**
	 * Inicializa el mensaje en la parte superior del dialogo.
	 * 
	 * @param ancho el ancho total de la fila de botones
	 */
	protected void initMensaje(final int ancho) {
		log.info("inicio");
		// The message width is the button-row width minus 20.
		mensaje = new JNotificacion(Color.BLACK, ancho - 20, 20);
		mensaje.setBackground(Color.BLACK);
		mensaje.addKeyListener(new KeyAdapter() {
			public void keyPressed(final KeyEvent evento) {
				try {
					keyPressedAction(evento.getKeyChar());
				} catch (final VposUniversalException e1) {
					log.fatal("error", e1);
					excMenu = e1;
				}
			}
		});
		log.info("fin");
	}

	/**
	 * Ejecuta la acción de la tecla si corresponde a una opción del menú.
	 * 
	 * @param keyChar la tecla
	 * @throws VposUniversalException si ocurre algún problema durante la ejecución.
	 */
	protected void keyPressedAction(final char keyChar)
			throws VposUniversalException {
		log.info("inicio");
		// Clears any earlier error, so getExcMenu reports only the outcome of the latest key.
		excMenu = NULLEXC;
		// Keys are stored as one-character strings, so the char is converted before lookup. Keys
		// with no mapped option are ignored.
		if (transMap.containsKey(String.valueOf(keyChar))) {
			keyAction(keyChar);
		}
		log.info("fin");
	}

	/**
	 * Resolves the key from the first character of the clicked button's name, like the buttons'
	 * action listener.
	 */
	public class MyMouseListener extends MouseAdapter {		
		public void mouseClicked(final MouseEvent me) {
			log.info("inicio");
			try {
				char tecla = ((JButton) (me.getComponent())).getName().charAt(0);
				keyPressedAction(tecla);
			} catch (final VposUniversalException e) {
				log.fatal("error", e);
				excMenu = e;
			} catch (RuntimeException e) {
				log.fatal("error", e);
				e.getMessage();
			}
			log.info("fin");
		}
	}

	/**
	 * Dispara el evento establecido por la tecla.
	 * 
	 * @param keyChar
	 *            la tecla
	 * @throws VposUniversalException
	 *             si ocurre algún problema durante
	 *             la ejecución.
	 */
	protected abstract void keyAction(final char keyChar)
			throws VposUniversalException;

	/**
	 * Permite el procesamiento de los datos.
	 */
	@Override
	protected boolean actionOK() {
		return true;
	}

	/**
	 * Finaliza la inserción del mensaje y la tabla de botones.
	 */
	protected void end() {
		log.info("inicio");
		// Puts mensaje at row 0 and the button grid at row 1, spanning the remaining columns. It
		// then installs this panel as the content pane.
		componentes.setLayout(new GridBagLayout());
		final GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		componentes.add(mensaje, c);

		c.gridx = 0;
		c.gridy = 1;
		c.ipady = 0;
		c.ipadx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		componentes.add(jContentPane, c);

		setContentPane(componentes);
		log.info("fin");
	}

	/**
	 * Inicializa los datos adicionales
	 */
	private void init() {
		// When no extra data was supplied, six empty strings are created so indexes 0 to 5 are
		// always non-null.
		log.info("inicio");
		if (otrosDatos == null) {
			otrosDatos = new String[MAXIMO_OTROS];
			for (int i = 0; i < MAXIMO_OTROS; i++) {
				otrosDatos[i] = "";
			}
		}
		log.info("fin");
	}

	/**
	 * Obtiende la excepción del menu.
	 * 
	 * @return Returns the excMenu.
	 */
	public Exception getExcMenu() {
		return excMenu;
	}
}
