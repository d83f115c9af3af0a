/*
 * Builds one labelled formatted input field from a '#'-separated spec string, adds it to the given
 * panel in row id, and validates what is typed. The constructor parses the spec, then, only when
 * the spec marks the field visible, initMascara creates the field with its formatters, verifier
 * and key listener, and initComponente places label and field. The verifier reports errors through
 * the JNotificacion passed to the constructor. getjCampo and setCampo read and write the field
 * text afterwards.
 */
package ve.com.megasoft.forma;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.util.TimerInactividad;
import ve.com.megasoft.util.Util;

/**
 * Maneja los atributos para un dato en particular, la exposición del componente
 * dentro de un panel y maneja la validación de los componentes mediante 
 * máscaras y demases.<br/><br/>
 * 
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
public class JDato extends JComponent {

	private static final long serialVersionUID = 1L;
	static final String NUMERICO = "numerico";
	static final String MONEDA = "moneda";
	
	protected JComponent jCampo;
	protected JNotificacion notificacion;
	
	private JPanel jpComponente;
	private JLabel etiqueta;
	private String label;
	private String tooltip;
	/**
	 * These defaults remain only if parsing stops before their token; visible then stays false, so
	 * no field is built.
	 */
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
	 * Counts backspace and clear presses; with maxClean it limits how many of them call
	 * TimerInactividad.initFormaAppl.
	 */
	private int contClean = 0;
	private int maxClean = 2;
	
	public JDato(int id, 
			JPanel jpComponente,  
			String caracteristicasCampos, 
			String valor,
			JNotificacion mensajes) {
		this.id = id;
		this.mensajes = mensajes;
		this.jpComponente = jpComponente;
		String[] tokens = caracteristicasCampos.split("#");
		// Tokens are read in order, and a missing token or a non-numeric number stops parsing
		// there; e.g. "Monto#Ayuda#moneda#120" sets label, tooltip, tipo and longitud, fails at
		// tokens[4], and because visible stays false nothing is built.
		try {
			label = tokens[0];
			tooltip = tokens[1];
			tipo = tokens[2];
			longitud = Integer.parseInt(tokens[3]);
			size = Integer.parseInt(tokens[4]);
			minsize = Integer.parseInt(tokens[5]);
			visible = tokens[6].equals("true");
			// A failure here only keeps the label as written, since visible was already set.
			try {
				String nombreMoneda = ConfiguracionVP.getInstance().getNombreMoneda();
				label = Util.replace(label, "Bs.", nombreMoneda);
			} catch (Exception e) {
				
			}
		} catch (Exception e) { // no hacer nada
		}
		valorDefecto = valor;
		if (visible) {
			initMascara();
			initComponente();
		}
	}
	
	protected void initMascara() {
		
		jCampo = new AppJFormattedTextField();
		// A digit mask of size '#' characters in overwrite mode: with size 4 the mask is "####",
		// so typing replaces placeholders and the field holds at most four digits.
		if (tipo.equals(NUMERICO)) {
			MaskFormatter mascara = null;
			try {
				mascara = new MaskFormatter(initStringMascara('#'));
			} catch (ParseException e) {}
			mascara.setOverwriteMode(true);
			mascara.install((AppJFormattedTextField)jCampo);
		} else {
			// Each NumberFormatter gets its own clone of the configured amount format, and both
			// reject, as they are typed, edits that don't parse or fall outside 1 to 1111111111.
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

			// With two arguments dnFormat is the factory's default formatter and enFormat its
			// display formatter, so Swing uses enFormat while the field lacks focus and falls back
			// to dnFormat while it has focus.
			DefaultFormatterFactory currFactory = new DefaultFormatterFactory(dnFormat, enFormat);
			((AppJFormattedTextField)jCampo).setFormatterFactory(currFactory);
		}
		// The default value is set after the formatters are installed; an empty value leaves the
		// field blank.
		if (valorDefecto.length() > 0) {
			((AppJFormattedTextField)jCampo).setText(valorDefecto);
		}
		jCampo.setInputVerifier(new FormattedTextFieldVerifier());
		// Any key calls TimerInactividad.initFormaAppl, except backspace on an empty field, and
		// backspace or clear once contClean reaches maxClean: with maxClean 2 only the first such
		// press (counter 0 to 1) makes the call, as contClean is only increased here.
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
	}

	private void initComponente() {
		etiqueta = new JLabel();
		etiqueta.setText(label);
		etiqueta.setLabelFor(jCampo);
		jCampo.setToolTipText(tooltip);
		// Label in column 0 anchored east and field in column 1 anchored west, both in row id;
		// longitud becomes the field's internal horizontal padding.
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
	     * A non-empty trimmed text must first parse with the current formatter, then its length
	     * must lie between minsize and size, a length message replacing a format message. E.g.
	     * with minsize 4 a mask showing "12  " trims to "12", fails as too short and turns cyan.
	     */
	    public boolean verify(JComponent input) {

	        boolean retorno = true;	        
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
	            }
	        }
	    	
	        if(text.length() < minsize) {
	        	mensajeError = "El campo no puede ser vacío.";
	            retorno = false;
	        } else if (text.length() > size){
	        	mensajeError = "Valor inválido, verifique el dato suministrado.";
	            retorno = false;	        	
	        }	        
	        
	        if(retorno) {
	            mensajes.deleteNotificacion();
	            ftf.setBackground(Color.WHITE);
	        } else {
	            ftf.setBackground(Color.CYAN);
	            mensajes.setNotificacion(mensajeError);
	        }
	        
	        return retorno;
	    }

	    /**
	     * Returning verify keeps focus in the field until its text passes.
	     */
	    public boolean shouldYieldFocus(JComponent input) {
	        return verify(input);
	    }
	}

	/**
	 * Empty string when no field was built because the spec was not visible.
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
		// Nothing is written when no field exists; setting text here does not run the verifier.
		JComponent ftf = null;
		if (jCampo instanceof JFormattedTextField) {
			ftf = (JFormattedTextField)jCampo;
			((JFormattedTextField)ftf).setText(text);
		}
		if (foco && ftf != null)
			ftf.requestFocusInWindow();
	}
	
	public void setNotificacion(JNotificacion notificacion) {
		this.notificacion = notificacion;
	}

}
