/*
 * Builds one labelled formatted input field from a '#'-separated spec string like JDato, and adds
 * a virtual keyboard: pressing Enter in the field, clicking it, or a failed verification opens a
 * TecladoVirtual on the field. Each opening first calls TimerInactividad.cancelFormaAppl. Once the
 * TecladoVirtual constructor returns, the code checks TimerInactividad.isIndTimeInactividad and,
 * if it is set, cancels the owning dialog. Reopening from the verifier is throttled through the
 * shared KeyboardEventHandler timestamp. setParent must have supplied the dialog before that
 * cancel path can run.
 */
package ve.com.megasoft.forma;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosTeclado;
import ve.com.megasoft.util.TimerInactividad;
import ve.com.megasoft.util.Util;

/**
 * Maneja los atributos para un dato en particular, la exposición del componente
 * dentro de un panel y maneja la validación de los componentes mediante 
 * máscaras y demases.<br/><br/>
 * 
 * Han sido agregados criterios de acción para el teclado virtual.<br/>
 * <h4>descripción de los campos de caracteristicasCampos</h4>
 * <em>label#tooltip#tipo#longitud#length#minsize#isVisible</em><br/><br/>
 * 
 * <b>label</b>: Texto de la etiqueta<br/>
 * <b>tooltip</b>: Texto del tooltip del campo<br/>
 * <b>tipo</b>: Tipo de dato; <b>numerico</b> usa una máscara de dígitos, cualquier otro valor usa el formato de monto.<br/>
 * <b>longitud</b>: longitud del componente en pixeles.<br/>
 * <b>length</b>: longitud del dato indicado el máximo permitido.<br/>
 * <b>minsize</b>: longitud mínima que debe tener el dato suministrado.<br/>
 * <b>isVisible</b>: Indica si el campo puede ser visible o no.<br/>
 */
public class JDatoTeclado extends JComponent {

	private static final long serialVersionUID = 1L;
	
	static final String NUMERICO = "numerico";
	static final String MONEDA = "moneda";
	
	/**
	 * Owner frame passed to every TecladoVirtual this field opens.
	 */
	transient private JFrame parent;
	/**
	 * Dialog cancelled with CMD_CANCEL when the inactivity flag is set after the keyboard returns;
	 * only setParent assigns it.
	 */
	private AbstractDialogoBase parentDialogo;
	
	protected JComponent jCampo;
	protected JNotificacion notificacion;
	
	private JPanel jpComponente;
	private JLabel etiqueta;
	private String label;
	private String tooltip;
	private String tipo = NUMERICO;
	private int size = 10;
	public int minsize = 1;
	private int longitud;
	
	protected boolean visible;
	
	private JNotificacion mensajes;
	private String valorDefecto;
	private String mensajeError;
	private int id;
	/**
	 * Keyboard mode passed to TecladoVirtual: stays 2 for numerico fields and becomes 3 for amount
	 * fields in initMascara.
	 */
	private int tipoTeclado = 2;
	/**
	 * Kept as a field so the keyboard receives the mask; it stays null for amount fields.
	 */
	private MaskFormatter mascara = null;
	private int contClean = 0;
	private int maxClean = 2;
	
	public JDatoTeclado(int id, 
			JFrame parent, 
			JPanel jpComponente,  
			String caracteristicasCampos, 
			String valor,
			JNotificacion mensajes) {
		this.id = id;
		this.parent = parent;
		this.mensajes = mensajes;
		this.jpComponente = jpComponente;
		// Parsing stops at the first missing token or non-numeric number, leaving later fields at
		// their defaults; visible then stays false and no field or listeners are created.
		String[] tokens = caracteristicasCampos.split("#");
		try {
			label = tokens[0];
			tooltip = tokens[1];
			tipo = tokens[2];
			longitud = Integer.parseInt(tokens[3]);
			size = Integer.parseInt(tokens[4]);
			minsize = Integer.parseInt(tokens[5]);
			visible = tokens[6].equals("true");
			try {
				String nombreMoneda = ConfiguracionVP.getInstance().getNombreMoneda();
				label = Util.replace(label, "Bs.", nombreMoneda);
			} catch (Exception e) {}
		} catch (Exception e) { // no hacer nada
		}
		valorDefecto = valor;
		if (visible) {
			initMascara();
			initComponente();
		}
	}
	
	private void initMascara() {
		
		jCampo = new AppJFormattedTextField();
		if (tipo.equals(NUMERICO)) {
			try {
				// With size 6 the mask is "######": six digits typed in overwrite mode.
				mascara = new MaskFormatter(initStringMascara('#'));
			} catch (ParseException e) {}
			mascara.setOverwriteMode(true);
			mascara.install((AppJFormattedTextField)jCampo);
		} else {
			tipoTeclado = 3;
			DecimalFormat formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
			NumberFormatter enFormat = new NumberFormatter(formatoMonto);
			enFormat.setAllowsInvalid(false);
			formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
			NumberFormatter dnFormat = new NumberFormatter(formatoMonto);
			dnFormat.setMinimum(new Double(1));
			dnFormat.setMaximum(new Double(1111111111));
			dnFormat.setAllowsInvalid(false);
			
			enFormat.setMinimum(new Double(1));
			enFormat.setMaximum(new Double(1111111111));
			enFormat.setOverwriteMode(true);
			enFormat.setCommitsOnValidEdit(true);

			// Swing uses enFormat, the display formatter, while the field lacks focus and
			// dnFormat, the default, while it has focus; both accept only 1 to 1111111111.
			DefaultFormatterFactory currFactory = new DefaultFormatterFactory(dnFormat, enFormat);
			((AppJFormattedTextField)jCampo).setFormatterFactory(currFactory);
		}
		if (valorDefecto.length() > 0) {
			((AppJFormattedTextField)jCampo).setText(valorDefecto);
		}
		jCampo.setInputVerifier(new FormattedTextFieldVerifier());
		// Backspace on a non-empty field and clear call TimerInactividad.initFormaAppl only while
		// contClean is below maxClean, so only the first such press does; other keys always call
		// it.
		jCampo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int key = e.getKeyCode();
				switch (key) {
					case KeyEvent.VK_BACK_SPACE:
						if (jCampo instanceof AppJFormattedTextField) {
							String text = ((AppJFormattedTextField)jCampo).getText();
							if (text.length() == 0)
								break;
							contClean++;
							if (contClean < maxClean)
								TimerInactividad.initFormaAppl();
						}
					break;
					case KeyEvent.VK_CLEAR:
						contClean++;
						if (contClean < maxClean)
							TimerInactividad.initFormaAppl();
					break;
					default:
						TimerInactividad.initFormaAppl();
					break;
				}
			}
		});
		((AppJFormattedTextField)jCampo).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (jCampo.isEnabled()) {
					TimerInactividad.cancelFormaAppl();
					new TecladoVirtual(parent, true, etiqueta.getText(), tipoTeclado, 
							(JFormattedTextField)jCampo, mascara);
					if (TimerInactividad.isIndTimeInactividad()) {
						parentDialogo.windowAction(AbstractDialogoBase.CMD_CANCEL);
					}
				}
			}
		});
		// A click opens the keyboard the same way as Enter; the other mouse events are ignored.
		jCampo.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				if (jCampo.isEnabled()) {
					TimerInactividad.cancelFormaAppl();
					new TecladoVirtual(parent, true, etiqueta.getText(), tipoTeclado, 
							(JFormattedTextField)jCampo, mascara);
					if (TimerInactividad.isIndTimeInactividad()) {
						parentDialogo.windowAction(AbstractDialogoBase.CMD_CANCEL);
					}
				}
			}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
		});

	}

	private void initComponente() {
		etiqueta = new JLabel();
		etiqueta.setText(label);
		etiqueta.setLabelFor(jCampo);
		jCampo.setToolTipText(tooltip);
		jpComponente.add(etiqueta, UtilFormas.setGridContraints("gridx=0,gridy="+id, 
				GridBagConstraints.EAST, 
				new Insets(11, 12, 5, 12)));
		jpComponente.add(jCampo, UtilFormas.setGridContraints("ipadx=" + longitud + ",gridx=1,gridy="+id, 
				GridBagConstraints.WEST, 
				new Insets(11, 8, 5, 12)));
	}

	private String initStringMascara(char caracter) {
		return UtilFormas.repeat(caracter, size);
	}

	public class FormattedTextFieldVerifier extends InputVerifier {
	    /**
	     * Same checks as in JDato: parse a non-empty trimmed text, then require a length from
	     * minsize to size. On failure the field either reopens the keyboard or shows the message,
	     * and the background is always reset to white instead of marking the field.
	     */
	    public boolean verify(JComponent input) {

	        boolean retorno = true;
	        boolean flag = false;
	        mensajeError = " ";
	        
	        JComponent ftf = (JFormattedTextField) input;
	        String text = ((JFormattedTextField) ftf).getText();
	        text = text.trim();
	        JFormattedTextField.AbstractFormatter formatter = 
	        	((JFormattedTextField) ftf).getFormatter();
	        if (formatter != null && text.length() > 0) {
	            try {
	                formatter.stringToValue(text);
	            } catch (ParseException pe) {
	            	mensajeError = "Formato incorrecto.";
	                retorno = false;
	                flag = true;
	            }
	        }
	    	
	        if(text.length() < minsize) {
	        	mensajeError = "El campo no puede ser vacío.";
	            retorno = false;
	            flag=true;
	        } else if (text.length() > size){
	        	mensajeError = "Valor inválido, verifique el dato suministrado.";
	            retorno = false;
	            flag = true;
	        }
	        
	        // isOnTime is true only if more than DatosTeclado.getGapTime() milliseconds passed
	        // since its last true result, so a second failure soon after a reopening shows the
	        // message instead of reopening.
	        if (retorno) {
	            mensajes.deleteNotificacion();
	        } else {
	            // Ante un error se reabre el teclado virtual, salvo que se haya abierto hace muy poco
		        if (flag && KeyboardEventHandler.isOnTime(DatosTeclado.getGapTime())) {
		            mensajes.deleteNotificacion();
		    		TimerInactividad.cancelFormaAppl();
					new TecladoVirtual(parent, true, etiqueta.getText(), tipoTeclado, 
							(JFormattedTextField)jCampo, mascara);
					if (TimerInactividad.isIndTimeInactividad()) {
						parentDialogo.windowAction(AbstractDialogoBase.CMD_CANCEL);
						// Returning false here skips the background reset after the dialog is
						// cancelled.
						return false;
					}
		        } else {
		            mensajes.setNotificacion(mensajeError);
		        }
	        }
	        ftf.setBackground(Color.WHITE);
	        return retorno;
	    }

	    /**
	     * Because focus follows verify, trying to leave an invalid field is what triggers the
	     * reopening above.
	     */
	    public boolean shouldYieldFocus(JComponent input) {
	        return verify(input);
	    }
	}

	/**
	 * Empty string when the field was never built.
	 */
	public String getjCampo() {
		String text = "";
		if (jCampo instanceof JFormattedTextField) 
			text = ((JFormattedTextField)jCampo).getText().trim();
		return text;
	}
	
	/**
	 * Establece el texto valor al componente.
	 * 
	 * @param text El valor a colocar.
	 * @param foco Si se debe activar el foco del componente.
	 */
	public void setCampo(String text, boolean foco) {
		JComponent ftf = null;
		if (jCampo instanceof JFormattedTextField) {
			ftf = (JFormattedTextField)jCampo;
			((JFormattedTextField)ftf).setText(text);
		}
		// Focus is requested only when asked for and the field exists; setText alone does not run
		// the verifier.
		if (foco && ftf != null)
			ftf.requestFocusInWindow();
	}
	
	public void setNotificacion(JNotificacion notificacion) {
		this.notificacion = notificacion;
	}
	
	public void setParent(AbstractDialogoBase parent) {
		try {
			this.parentDialogo = parent;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
