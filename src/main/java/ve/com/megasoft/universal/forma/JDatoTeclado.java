package ve.com.megasoft.universal.forma;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * Componente Basico para el ingreso de un campo. Este es instanciado por el
 * Dialogo de Solicitud de Datos cuando se desea visualizar un campo
 * para la entrada por teclado.
 */
public class JDatoTeclado extends JDatoBasico {
    private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger (JDatoTeclado.class);	
 	protected JFrame parent;
	private DialogoSolicitudTeclado parentDialogo;
	protected TecladoVirtual tvTeclado = null;
	/**
	 * initMascara also sets 6 for alfanumerico; other masked text types keep 2. The value is
	 * passed to TecladoVirtual to pick its layout.
	 */
	private int tipoTeclado=2; // 1=>alfabetico, 2=>numerico,3=>moneda, 5=>numerico-alfabetico-espacio

	/**
	 * Constructor de la clase.
	 *
	 * @param parent Ventana padre de diálogo.
	 * @param resources Objeto que contiene la información de archivo de configuración.
	 * @param id Valor de caracterización del componente en el archivo de configuración.
	 * @param jpComponente Objeto que contendrá al componente.
	 * @param validacion Información de los cambios de requisitos.
	 * @param datosExternos Valores de campos extras al formulario.
	 * @param mensajes Notificador de mensajes.
	 * @param configuracion Objeto que contiene la información de configuración.
	 * @param emv Indicador de campo funcional para EMV.
	 * @throws VPosException Se presentan anomalías.
	 */
	public JDatoTeclado (JFrame parent,
						 ResourceBundle resources,
 						 int id,
 						 JPanel jpComponente, 						 
 						 Map validacion,
 						 String [] datosExternos,
						 JNotificacion mensajes,
						 ConfiguracionVU configuracion,
						 boolean emv) throws VPosException {
		
		// Inicialización de variables.
		boolean condicion=true;
		// Any failure reading ".notemv" leaves this empty, so the EMV skip below applies only when
		// the key reads "true" (any case) and emv is set.
		String isEMVValue="";
		this.resources=resources;
		this.id=id;
	    this.mensajes	    = mensajes;
		this.jpComponente	= jpComponente;
	    this.validacion		= validacion;
		this.datos			= datosExternos;
		this.configuracion	= configuracion;
		this.parent			= parent;
		// The campoEspecial maps must be loaded before initAtributos, which falls back to them for
		// visible, validar and editar.
		this.campoEspecialVisible = configuracion.getCampoEspecialVisible();
        this.campoEspecialValidar = configuracion.getCampoEspecialValidar();
        this.campoEspecialEditar  = configuracion.getCampoEspecialEditar();
        this.campoEspecialLabel   = configuracion.getCampoEspecialLabel();

		// Verificación de la recepción de datos.
		try {
			// Obtención del valor de recepción de datos.
			isEMVValue=this.resources.getString(id+".notemv");
		} catch(Exception e) {
			// Obtención de datos no fue posible.
			isEMVValue="";
		}
	    
	    // Inicializar atributos.
	    initAtributos();
	    
	    // Solapar size del campo código de seguridad.
	    if(this.campo.equals("codigoSeguridad")) {
	    	// This runs after initAtributos because campo, size and minsize are only known from
	    	// there.
	    	this.solaparSizeCodigoSeguridad();
	    }
	    
	    // Verificación de objeto mapeado para validación.
	    if (validacion!=null) {
			
	    	// Determinar si campo es validado.
	    	if (validarCampo==-1) {
	    		// When the config file sets no "validar" value (-1), a hidden field counts as
	    		// validated only if its key is in the validacion map and validar is true. The key
	    		// is posicion, or "posicion.subPosicion" for an additional field: posicion 3 with
	    		// subPosicion 2 gives "3.2".
	    		condicion = !this.visible && validacion.containsKey(this.posicion+(this.adicional?"."+subPosicion:""))?this.validar:false;
	    	} else {
	    		// With an explicit "validar" value, a hidden field counts as validated whenever
	    		// its key is present, whatever validar holds. Only such hidden fields go on to get
	    		// a widget.
	    		condicion = !this.visible && validacion.containsKey(this.posicion+(this.adicional?"."+subPosicion:""));
	    	}
	    }
	    
	    // Determinación de campo recibido.
	    if (!this.visible && !condicion) {
	    	
	    	// Determinación de características del campo.
	    	if (this.tipo.equals("numerico")) {
	    		
	    		// Campo numérico: No solicitar campo.
	    		this.valValue="0";
	    		this.valorDefecto="0";
	    		this.visible=false;
	    	} else {	    		
	    		
    			// Campo normal: No solicitar campo.
    			this.valValue="";
    			this.valorDefecto="";
    			this.visible=false;
	    	}
	    } else if (isEMVValue.equalsIgnoreCase("true") && emv) {
	    	
	    	// Campo emv: No solicitar campo.
	    	if (this.tipo.equals("numerico")) {
	    		this.valValue="0";
	    		this.valorDefecto="0";
	    	} else {	    		
    			this.valValue="";
    			this.valorDefecto="";
	    	}
	    	this.visible=false;
	    } else {
	    	
	    	// Campo no funcional: solicitar campo.
			etiqueta= new JLabel();
	
			// Solicitar normalmente la información.
			initMascara();
	
			// Only this branch creates etiqueta and jCampo. Hidden and EMV-skipped fields keep
			// both null, with valValue and valorDefecto set to "0" for numerico and "" otherwise.
			initComponente();
		}
	}

	/**
	 * Inicialización de variables.
	 */
	protected void initAtributos () {
		
		// Inicialización de variables.
		String pos="";

		// Recolección de datos del archivo de configuración.
		try {
			
			// Tipo de dato de caracter.
			tipo	   =resources.getString(id+".type").toLowerCase();
			
			// Tamaño máximo del campo.
			size	   =initAtributo (1,"size");
			
			// Tamaño mínimo para el campo.
			minsize	   =initAtributo (1,"minsize");
			
			// Longitud en el formulario.
			longitud   =initAtributo (0,"longitud");
			
			// Indicador de banco.
			indValidarBanco   =initAtributo (0,"banco");
			
			// Indicador de condicional.
			condicional =initAtributo (0,"condicional");
		
		} catch(Exception e1) {
			
			// Tipo numérico para el campo.
			tipo="numerico";
		}
		
		// Inicialización del nombre del campo.
		try {
			
			// Nombre del campo en archivo de configuración.
			campo 	= resources.getString(id+".campo");
		
		} catch(Exception e) {
			
			// Nombre de etiqueta.
			campo 	= resources.getString(id+".label");
		}
		
		// Inicialización del aparecimiento del campo.
		if (initAtributo (1,"visible")>-1) {
			
			// Campo definido por archivo de configuración.
			visible=initAtributo (1,"visible")!=0;
		
		} else if (campoEspecialVisible.containsKey(campo)){		
			
			// Campo definido por configuración de la unidad universal.
			Boolean boAux = (Boolean) campoEspecialVisible.get(campo);
			// Visibility is taken first from the config file key, where -1 from initAtributo means
			// it is not set. Next comes the campoEspecialVisible entry, and only then the default
			// of true.
			visible = boAux.booleanValue();				
		
		} else {
			// Campo se muestra por defecto.
			
			// Mostrar campo.
			visible=true;
		}							 
		
		// Inicialización del tipo de validación de campo.
		validarCampo=initAtributo (1,"validar");		
		// The raw value is kept so the constructor can tell "not set" (-1) apart from an explicit
		// 0 or 1.
		if (validarCampo>-1) {
			
			// Usar la verificación definida por archivo de configuración.
			validar = initAtributo (1,"validar")!=0;   
		
		} else if (campoEspecialValidar.containsKey(campo)) {
			
			// Usar la verificación definida por configuración de unidad universal.
			Boolean boAux = (Boolean) campoEspecialValidar.get(campo);
			validar = boAux.booleanValue();			
		
		} else {
			
			//Usar la verificación definida por default.
			validar = true;			
		}
		
		// Inicialización del campo para edición.
		if (initAtributo (1,"editar")>-1) {
			
			// Usar el indicador de editar definido por archivo de configuración.
			editar = initAtributo (1,"editar")!=0;
		
		} else if (campoEspecialEditar.containsKey(campo)) {
								
			// Usar el indicador de editar definido por archivo de configuración de unidad universal.
			Boolean boAux = (Boolean) campoEspecialEditar.get(campo);
			editar = boAux.booleanValue();						
		
		} else {
			
			// Usar el indicador de editar definido por default.
			editar = true;		
		}
		
		// Inicialización de la posición en cuanto a búsqueda de tag.
		try {
			
			// Posición en cuanto a la búsqueda de tag absoluto.
			pos=resources.getString(id+".posicion");
			// A plain integer such as "4" is used as is. A value like "4.1" fails here and is
			// split below. If ".posicion" is missing, pos stays "" and posicion ends as -1.
			posicion=Integer.parseInt(pos);
		
		} catch(Exception e) {
			
			int index;
			
			// The dot must have at least one digit before it. ".5" or a value with no dot gives
			// posicion -1.
			if((index=pos.indexOf('.'))>0) {
				
				// Obtención de posición en cuanto a la búsqueda de tag.
				try {
					
					// Posición absoluta para adicional.
					posicion		= Integer.parseInt(pos.substring(0,index));
					subPosicion	= Integer.parseInt(pos.substring(index+1));
					// adicional is set only when both parts parse. If the part after the dot is
					// not numeric, posicion is reset to -1 even though the first part parsed.
					adicional	= true;			
				
				} catch(NumberFormatException ex) {
					
					// Error en la obtención de la posición absoluta para campo.
					posicion=-1;
				}
			} else {
				
				// Error en la obtención de la posición relativa para el campo.
				posicion=-1;
			}
		}
		
		// Inicialización de valor por defecto para el campo.
		try {
			
			// Valor por defecto del campo.
			valorDefecto = resources.getString(id+".valorxdefecto");		
		
		} catch(Exception e) {
			
			// Valor por defecto.
			this.valorDefecto = "";
		}
	}


	protected void initMascara() throws VPosException {
		if (tipo.equals("multiple")) {
			initCombo();
			jCampo.setInputVerifier(
					new FormattedComboFieldVerifier());
		} else if (tipo.equals("multiple-dinamico")) {
			initCombo2();
			jCampo.setInputVerifier(
					new FormattedComboFieldVerifier());
		} else if (tipo.equals("multiple-tabla")) {
			initCombo3();
			jCampo.setInputVerifier(
					new FormattedComboFieldVerifier());			
		} else if (tipo.equals("lista-multiple")) {
			initCombo4();
			jCampo.setInputVerifier(
					new FormattedComboFieldVerifier());			
		} else if (tipo.equals("fecha")) {
			initFecha();
		} else if (tipo.equals("fechacompleta")) {
			initFechaFull();
		}  else if (tipo.equals("password")) {
			jCampo = new AppJPasswordField(12);
			((AppJPasswordField)jCampo).setEchoChar('*');
			((AppJPasswordField)jCampo).setInputVerifier(
					new FormattedTextFieldVerifier());
				} else if (tipo.equals("notificacion")) {
					jCampo = new AppJFormattedTextField();
		} else if (tipo.equals("pathdirectorio")) {
			jCampo = new AppJFormattedTextField();
			((AppJFormattedTextField)jCampo).setInputVerifier(
					new FormattedTextFieldVerifier());
				} else if (tipo.indexOf("moneda")<0 && tipo.indexOf("moneda0")<0){
					jCampo = new AppJFormattedTextField();
					// In the mask, '#' accepts only digits for numerico, and '*' accepts any
					// character for the other types.
					char caracter=tipo.equals("numerico")?'#':'*';
					try {
						mascara = new MaskFormatter(initStringMascara(caracter));
					} catch (ParseException e) {		
					}
					mascara.setOverwriteMode(true);
					mascara.install((AppJFormattedTextField)jCampo);
					if(tipo.equals("alfabetico")){
						mascara.setValidCharacters("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ ");
						tipoTeclado=1;
					}else if(tipo.equals("alfanumerico")){
						tipoTeclado=6;
					}else if(tipo.equals("numericoalfa")){
						tipoTeclado=5;				
					}
					((AppJFormattedTextField)jCampo).setText(valorDefecto);
					// datos is 1-based by posicion, so posicion 1 reads datos[0]. A non-empty
					// external value replaces valorDefecto, and editability then follows
					// configuracion.isCampoEditable().
					if (posicion!=-1 && !datos[posicion-1].equals("")){
						((AppJFormattedTextField)jCampo).setText(datos[posicion-1]);
						((AppJFormattedTextField)jCampo).setEnabled(configuracion.isCampoEditable());
					}
					jCampo.setInputVerifier(new FormattedTextFieldVerifier());
				} else {
					tipoTeclado=3;
					jCampo = new AppJFormattedTextField();
					// Each formatter gets its own copy of the shared amount format, so nothing set
					// up here touches ConfiguracionVP's instance.
					DecimalFormat formatoMonto = (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();
					NumberFormatter enFormat = new NumberFormatter(formatoMonto);
					// With invalid edits refused, keystrokes that would make the text unparseable
					// or out of range are rejected as typed.
					enFormat.setAllowsInvalid(false);
					
					formatoMonto = (DecimalFormat)ConfiguracionVP.getFormatoMonto().clone();
					NumberFormatter dnFormat = new NumberFormatter(formatoMonto);
					// Plain "moneda" requires at least 1.0; any other currency type, such as
					// "moneda0", allows 0.0.
					if(tipo.equals("moneda"))
						dnFormat.setMinimum(new Double(1.0));
					else
						dnFormat.setMinimum(new Double(0.0));
					dnFormat.setMaximum(new Double(1111111111));
					dnFormat.setAllowsInvalid(false);
					
					if(tipo.equals("moneda"))
						enFormat.setMinimum(new Double(1.0));
					else
						enFormat.setMinimum(new Double(0.0));
					enFormat.setMaximum(new Double(1111111111));
					enFormat.setOverwriteMode(true);
					enFormat.setCommitsOnValidEdit(true);
					
					// The two-argument factory makes dnFormat the default formatter, used while
					// the field is edited since no edit formatter is given. enFormat is used only
					// for display when the field lacks focus.
					currFactory = new DefaultFormatterFactory(dnFormat, enFormat);
					
					((AppJFormattedTextField)jCampo).setFormatterFactory(currFactory);
					((AppJFormattedTextField)jCampo).setText(valorDefecto);
					if (posicion!=-1 && !datos[posicion-1].equals("")){
						((AppJFormattedTextField)jCampo).setText(datos[posicion-1]);
						((AppJFormattedTextField)jCampo).setEnabled(configuracion.isCampoEditable());
					}
					jCampo.setInputVerifier(new FormattedTextFieldVerifier());
				}

		// Only text fields get these listeners; combos open no virtual keyboard.
		if ((jCampo!=null)&&!(jCampo instanceof AppJComboBox)){
			((AppJFormattedTextField)jCampo).addActionListener(new ActionListener() { 
			    public void actionPerformed(ActionEvent e) { 
			    	if (jCampo.isEnabled()) {
						// The inactivity timer is stopped while the virtual keyboard is shown.
						// Once getInstance returns, a raised inactivity flag cancels the keyboard
						// timer and closes the dialog with "cmd.cancel"; otherwise the timer
						// restarts.
						if (KeyboardEventHandler.isOnTime(configuracion)) {
							// Cancela el TimerInactividadUniversal
							TimerInactividadUniversal.cancel();
							// sale a llamar al teclado virtual, mostrar teclado
							tvTeclado = TecladoVirtual.getInstance(parent,true,configuracion,
									label,
									tipoTeclado,
									(JFormattedTextField)jCampo,mascara);
							if (TimerInactividadUniversal.isIndTimeInactividad()) {
								// se cancela por completo el timer del teclado virtual
								TimerInactividadUniversal.cancelTV();
								// cancela el dialogo
						     	parentDialogo.windowAction("cmd.cancel");
							} else {
								// iniciliza el TimerInactividadUniversal
								TimerInactividadUniversal.init();
							}
						}	
			        }
			    } 
			}); 	
			// Clicking the field follows the same keyboard-and-timer sequence as pressing Enter
			// above.
			jCampo.addMouseListener(new MouseListener(){

				public void mouseClicked(MouseEvent e) {
					if (jCampo.isEnabled()) {
						if (KeyboardEventHandler.isOnTime(configuracion)) {
							// Cancela el TimerInactividadUniversal
							TimerInactividadUniversal.cancel();
							// mostrar teclado virtual
							tvTeclado = TecladoVirtual.getInstance(parent,true,configuracion,
									label,
									tipoTeclado,
									(JFormattedTextField)jCampo,mascara);						
							if(TimerInactividadUniversal.isIndTimeInactividad()) {
								// se cancela por completo el timer del teclado virtual
								TimerInactividadUniversal.cancelTV();
								// cancela el dialogo
						     	parentDialogo.windowAction("cmd.cancel");
							} else {
								// iniciliza el TimerInactividadUniversal
								TimerInactividadUniversal.init();
							}	
						}	
					}
				}

				public void mousePressed(MouseEvent e) {}

				public void mouseReleased(MouseEvent e) {}

				public void mouseEntered(MouseEvent e) {}

				public void mouseExited(MouseEvent e) {}
				
			});
		}
		
		if (jCampo != null) {
			jCampo.addKeyListener(new KeyAdapter() { public void keyPressed(KeyEvent e) { 
	            	int key=e.getKeyCode();
	            	switch(key) {
		            	// Backspace on an empty field is not counted. Other erasures increase
		            	// contClean, which is not reset here, so with maxClean 3 only the first
		            	// two restart the timer.
		            	case KeyEvent.VK_BACK_SPACE:
		            		
		            		// Verificar si el campo es de texto.
		            		if(jCampo instanceof AppJFormattedTextField) {
		            			
			            		// Obtener información de campo.
			            		String text = ((AppJFormattedTextField)jCampo).getText();
			            		    
			            		// Verificar si el campo está en blanco.
			            		if(text.length()==0)
			            			return;
			            		
				            	// Incremento del contador de borrados.
				    	        contClean++;
				    	        
				    	        // Verificar si no se alcanzó el número máximo de borrados.
				    	        if (contClean < maxClean) {
				    	        	
				    	        	// Iniciar el timer de inactividad.
						            TimerInactividadUniversal.init();
				    	        }
		            		}
		            		break;
		            	// Unlike backspace, VK_CLEAR is counted even when the field is already
		            	// empty.
		            	case KeyEvent.VK_CLEAR:
		        	        	
		        	        // Incremento del contador de borrados.
		        	        contClean++;
		        	        	
		        	        // Verificar si no se alcanzó el número máximo de borrados.
		    	    	    if (contClean < maxClean) {
		    	    	        	
		    	    	        // Iniciar el timer de inactividad.
		    			        TimerInactividadUniversal.init();
		    	    	    }
		        	        break;
		            	default:
				            
				            // iniciliza el timer
				            TimerInactividadUniversal.init();
				            break;
	            	}
	            } 
			});
		}	
	}

	private void initComponente() {
		String nombreMoneda="";
		if(validacion!=null && validacion.containsKey(this.posicion+(this.adicional?"."+subPosicion:""))){
			CamposEspeciales ce= (CamposEspeciales) validacion.get(this.posicion+(this.adicional?"."+subPosicion:""));
			Border bo;
			Font fo;
			// Action codes from CamposEspeciales: 0 and 3 preset the text, and 0 also locks the
			// field and drops its verifier. 1 sets the value the entry must match. 7 and 8 turn
			// the field into a read-only label. 9 preselects a combo index, 10 only listens to it,
			// and 20 does nothing.
			switch(ce.getAccion()){
			case 0: 
			// Actions 0 and 3 require jCampo to be a text field, and 9 and 10 require a combo.
			case 3: ((AppJFormattedTextField)jCampo).setText(ce.getValor());
					if(ce.getAccion()==0)
					{
						jCampo.setEnabled(false);
						jCampo.setInputVerifier(null);
					}
					break;
			// validarCampoTexto later accepts only text equal to this value, ignoring case.
			case 1: valValue=ce.getValor();
					break; 
			// The border and font are read before jCampo is replaced, so the label looks like the
			// field it stands in for.
			case 7: bo=jCampo.getBorder();
					fo=jCampo.getFont();
					jCampo = new JLabel();
					jCampo.setBorder(bo);
					jCampo.setFont(fo);
					jCampo.setOpaque(true);
					jCampo.setBackground(Color.white);
					tipo = "notificacion";
					((JLabel)jCampo).setText(ce.getValor());
					if (campo.equals("saldoDisponible")) {
						// montoAPagar validation later compares against this amount.
						montoInic = Conversion.formatMontoDouble(ce.getValor()); 
					}
					posicion=-1;
					break;
			case 8: bo=jCampo.getBorder();
					fo=jCampo.getFont();
					jCampo = new JLabel();
					jCampo.setBorder(bo);
					jCampo.setFont(fo);
					jCampo.setOpaque(true);
					jCampo.setBackground(Color.white);
					tipo = "notificacion";
					((JLabel)jCampo).setText(ce.getDescripcion());
					posicion=-1;
					break;
					
			case 9: if (ce.getValor().length()>0) {
						((JComboBox)jCampo).setSelectedIndex(Integer.parseInt(ce.getValor()));					
						jCampo.setEnabled(false);
						jCampo.setInputVerifier(null);
					}
					break;
			case 10: ((JComboBox)jCampo).addItemListener(itemListener);
					break;
			case 20:
					break;

			default:
				if(jCampo instanceof JComboBox) {
					// Values and descriptions are paired by order. The loop counts values, so
					// descripcion needs at least as many comma-separated tokens.
					StringTokenizer valor= new StringTokenizer(ce.getValor(),",");
					StringTokenizer descripcion= new StringTokenizer(ce.getDescripcion(),",");
					
					while(valor.hasMoreTokens()){
						((JComboBox)jCampo).addItem(new InfoCombo(descripcion.nextToken(), valor.nextToken()));
					}
					
					// Obtención de lista de valores para combo con validaciones.
					if (ce.getAccion()<0){
						((JComboBox)jCampo).setSelectedIndex(-ce.getAccion()-ce.getDiff());
						jCampo.setEnabled(editar);						
					} else {
						if (ce.getAccion()==99){
							((JComboBox)jCampo).setSelectedIndex(ce.getDiff());
							jCampo.setEnabled(editar);
						}
					}
					
					// Verificar si el combo es de multiempresa.
					if(ce.isDesactivarComboMultiempresa()){
						// Desactivar combo multiempresa.
						jCampo.setEnabled(false);
					}
					
					// Inicialización de lista adicional.
					((JComboBox)jCampo).addItemListener(itemListener);
				}
						
			}
		}
		label="";
		try {
			label=resources.getString(id+".label");
			nombreMoneda=ConfiguracionVP.getInstance().getNombreMoneda();
		} catch(Exception e1) {
			if (label.length()==0)
				label="Campo"+id+":";
		}
		// For fields whose name contains "monto", "Bs." in the label is replaced by the configured
		// currency name.
		if (campo.indexOf("monto")>-1 && nombreMoneda.length()>0)
			label=Util.replace(label,"Bs.",nombreMoneda);
		// A non-empty campoEspecialLabel entry overrides the label from the resource file.
		if (this.campoEspecialLabel.containsKey(campo)){
			String value = (String) campoEspecialLabel.get(campo);
			if (value.length()>0)
				label = value;
		}
		etiqueta.setText(label);
		
		// Establecimiento de requisitos de campo.
		try {
			jCampo.setToolTipText(resources.getString(id+".tooltip"));							
		} catch (MissingResourceException ex) {  			
  		} catch (Exception ex) {    			
  		}
		
		// The label sits in column 0 and the field spans columns 1 and 2 of row id. A date field's
		// combos share one panel in that spot.
		jpComponente.add(etiqueta, UtilFormas.setGridContraints("gridx=0,gridy="+id, 
																GridBagConstraints.EAST,
																new Insets(11,12,5,12)));		
		// Only fechacompleta sets jCampoAuxiliar2, giving day, month and year across three
		// columns.
		if(jCampoAuxiliar2 !=null){
			panelFechas = new JPanel();
			panelFechas.setLayout(new GridBagLayout());
			panelFechas.add(jCampoAuxiliar2, UtilFormas.setGridContraints("ipadx="+longitud+",gridx=0,gridy=0", 
					GridBagConstraints.WEST,
					new Insets(0,5,0,5)));	
			panelFechas.add(jCampo, UtilFormas.setGridContraints("ipadx="+longitud+",gridx=1,gridy=0", 
					GridBagConstraints.WEST,
					new Insets(0,0,0,5)));	
			panelFechas.add(jCampoAuxiliar, UtilFormas.setGridContraints("ipadx="+longitud+",gridx=2,gridy=0", 
					GridBagConstraints.WEST,
					new Insets(0,0,0,0)));	
			jpComponente.add(panelFechas, UtilFormas.setGridContraints("gridwidth=3,gridx=1,gridy="+id, 
					GridBagConstraints.WEST,
					new Insets(11,3,5,12)));
		}else if(jCampoAuxiliar !=null){
			panelFechas = new JPanel();
			panelFechas.setLayout(new GridBagLayout());
			panelFechas.add(jCampo, UtilFormas.setGridContraints("ipadx="+longitud+",gridx=0,gridy=0", 
					GridBagConstraints.WEST,
					new Insets(0,0,0,5)));	
			panelFechas.add(jCampoAuxiliar, UtilFormas.setGridContraints("ipadx="+longitud+",gridx=1,gridy=0", 
					GridBagConstraints.WEST,
					new Insets(0,0,0,0)));	
			jpComponente.add(panelFechas, UtilFormas.setGridContraints("gridwidth=2,gridx=1,gridy="+id, 
					GridBagConstraints.WEST,
					new Insets(11,8,5,12)));
		}else{
			jpComponente.add(jCampo, UtilFormas.setGridContraints("gridwidth=2,ipadx="+longitud+",gridx=1,gridy="+id, 
																  GridBagConstraints.WEST,
																  new Insets(11,8,5,12)));
		}
	}

	private void initCombo() {
		jCampo = new AppJComboBox();
		try {
			((JComboBox)jCampo).setBackground(Color.WHITE);
			((JComboBox)jCampo).setFont(new java.awt.Font("Arial", 0, 12));
	    	String opciones = resources.getString(id+".opciones");
	    	String valores  = resources.getString(id+".valores");
	    	
	    	StringTokenizer descOpcion= new StringTokenizer(opciones,",");
			StringTokenizer idOpcion  = new StringTokenizer(valores,",");			
			// The loop counts options, so valores needs at least as many tokens. A missing
			// resource leaves the combo empty without logging.
			while(descOpcion.hasMoreTokens()){
				((JComboBox)jCampo).addItem(new InfoCombo(descOpcion.nextToken(), idOpcion.nextToken()));
			}
	    	
		} catch (MissingResourceException ex) {  			
  		} catch (Exception ex) {
  			log.fatal("error", ex);
  		}
		
	}
	
	private void initCombo2() {
		jCampo = new AppJComboBox();
		try {
			((JComboBox)jCampo).setBackground(Color.WHITE);
			((JComboBox)jCampo).setFont(new java.awt.Font("Arial", 0, 12));
			// Descriptions and values come from the "combo-dinamico" section, under the
			// ".parametro" key and that key plus "Valor".
			String opciones = configuracion.getVposUniversal().getString("combo-dinamico",resources.getString(id+".parametro"),"");
			String valores  = configuracion.getVposUniversal().getString("combo-dinamico",resources.getString(id+".parametro")+"Valor","");
			
			StringTokenizer descOpcion= new StringTokenizer(opciones,",");
			StringTokenizer idOpcion  = new StringTokenizer(valores,",");
			String name = "";
			String value = "";
			String rangos[];
			int i=0,finish=0;
			while(descOpcion.hasMoreTokens()){
				name	= descOpcion.nextToken();
				value	= idOpcion.nextToken();
				// A value "a-b" expands to one item per integer from a to b inclusive: name
				// "Cuota" with "1-3" gives "Cuota 1" to "Cuota 3" with values "1" to "3". If a > b
				// no item is added, and parts after the second are ignored.
				rangos = value.split("-");
				if (rangos.length > 1) {
					i		= Integer.parseInt(rangos[0]);
					finish	= Integer.parseInt(rangos[1]);
					while (i <= finish) {
	        			((JComboBox)jCampo).addItem(new InfoCombo(name+" "+i, i+"")); 	        			         
	        			i++;
	        		}
				} else {
					((JComboBox)jCampo).addItem(new InfoCombo(name, value)); 
				}
			}		
		} catch (Exception ex) {
  			log.fatal("error", ex);
  		}
		
	}
	
	// Método que agrega al combo los items de Proveedor de servicio o Producto de recarga segun el campo
	private void initCombo3() {
		jCampo = new AppJComboBox();
		((JComboBox)jCampo).setBackground(Color.WHITE);
		((JComboBox)jCampo).setFont(new java.awt.Font("Arial", 0, 12));
		LinkedHashMap tablaValores = null;
		// Obtiene de la configuración Proveedor de Servicio o Producto de Recarga
		if (resources.getString(id+".parametro").equalsIgnoreCase("proveedorServicio"))
			tablaValores = configuracion.getProveedorServicio();
		else
			if (resources.getString(id+".parametro").equalsIgnoreCase("productoRecarga"))
				tablaValores = configuracion.getProductoRecarga();
			
		// Each map key becomes an item value and its map value the shown text, in the map's
		// iteration order.
		Set setKeyTablaValores = tablaValores.keySet();
		Iterator itKeyTablaValores = setKeyTablaValores.iterator();
		String claveTabla = "";
		String valorTabla = "";

		try {
			// Agregando al combo los items de acuerdo al valor y la descripcion
			while(itKeyTablaValores.hasNext())
			{
				claveTabla = (String)itKeyTablaValores.next();
				valorTabla = (String)tablaValores.get(claveTabla);
				((JComboBox)jCampo).addItem(new InfoCombo(valorTabla, claveTabla));
			}
		} catch (Exception ex) {
  			log.fatal("error", ex);
  		}
	}
	
	/**
	 * Se inicializa el combo para los campos con tipo "lista-multiple"
	 */
	private void initCombo4() {
		jCampo = new AppJComboBox();
		((JComboBox)jCampo).setBackground(Color.WHITE);
		((JComboBox)jCampo).setFont(new java.awt.Font("Arial", 0, 12));
		try {
			if(campo.equals("productoRecarga"))
				armarComboProductosRecarga("");
			else if(campo.equals("cuotasExtracredito"))
				armarCuotasExtracredito();
			else
			{
				// The items come from this field's validation entry. Any failure here is logged,
				// and the combo keeps whatever was added before it.
				CamposEspeciales ce= (CamposEspeciales) validacion.get(this.posicion+(this.adicional?"."+subPosicion:""));
				StringTokenizer valor= new StringTokenizer(ce.getValor(),",");
				StringTokenizer descripcion= new StringTokenizer(ce.getDescripcion(),",");
				String claveTabla = "";
				String valorTabla = "";

				while(valor.hasMoreTokens()){
					claveTabla = valor.nextToken();
					valorTabla = descripcion.nextToken();
					((JComboBox)jCampo).addItem(new InfoCombo(valorTabla, claveTabla));
				}
				// Escuchador de cambios de selección.
				((JComboBox)jCampo).addItemListener(itemListener);
			}
			
		} catch (Exception ex) {
  			log.error("error", ex);
  		}
	}
	
	private void initFecha() {
		
		// Mes.
		String[] meses = { "Mes","01","02","03",
				"04","05","06","07",
				"08","09","10","11",
				"12"};
		
		// Item 0 is the placeholder "Mes" or "Año". FormattedFechaFieldVerifier uses item 0 to
		// tell which combo it is checking.
		jCampo = new AppJComboBox(meses);
		((JComboBox)jCampo).setBackground(Color.WHITE);
		((JComboBox)jCampo).setFont(new java.awt.Font("Arial", 0, 12));
		jCampo.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox)jCampo).addItemListener(new ItemListener() {						
			public void itemStateChanged(ItemEvent e) {
				mesSeleccionado=(String)((JComboBox)jCampo).getSelectedItem();
				flagMes=((JComboBox)jCampo).getInputVerifier().verify((JComboBox)jCampo);
				TimerInactividadUniversal.init();
			}
		});
		jCampo.addKeyListener(new KeyAdapter() { public void keyPressed(KeyEvent e) { 
            // iniciliza el timer
			TimerInactividadUniversal.init();
			} 
	});
	
		// Año.
		jCampoAuxiliar = new AppJComboBox();
		((AppJComboBox)jCampoAuxiliar).addItem("Año");
		int anio = Util.getAnio();
		// The years offered are the current year plus the next ten, eleven entries in all.
		for(int i=anio;i<anio+11;i++) {
			((AppJComboBox)jCampoAuxiliar).addItem(i+"");	
		}
		((JComboBox)jCampoAuxiliar).setBackground(Color.WHITE);
		((JComboBox)jCampoAuxiliar).setFont(new java.awt.Font("Arial", 0, 12));
		jCampoAuxiliar.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox)jCampoAuxiliar).addItemListener(new ItemListener() {						
			public void itemStateChanged(ItemEvent e) {
				annoSeleccionado=(String)((JComboBox)jCampoAuxiliar).getSelectedItem();
				flagAnno=((JComboBox)jCampoAuxiliar).getInputVerifier().verify((JComboBox)jCampoAuxiliar);
				TimerInactividadUniversal.init();
			}
		});
		jCampoAuxiliar.addKeyListener(new KeyAdapter() { public void keyPressed(KeyEvent e) { 
            // iniciliza el timer
			TimerInactividadUniversal.init();
			} 
	});
		
		// The external value is read as MMYY: the first two characters are the month, and the rest
		// are prefixed with "20" for the year. A posicion of -1 skips this.
		if(posicion!=-1 && datos[posicion-1].length()>0){

			// Rellenando los combos con la fecha que se pasa por el parametro
			((JComboBox)jCampo).setSelectedItem(datos[posicion-1].substring(0,2));
			mesSeleccionado	= datos[posicion-1].substring(0,2);
			((JComboBox)jCampoAuxiliar).setSelectedItem("20"+datos[posicion-1].substring(2,datos[posicion-1].length()));
			annoSeleccionado		= "20"+datos[posicion-1].substring(2,datos[posicion-1].length());
			// The slot is emptied once consumed.
			datos[posicion-1]	= "";
			// Configuracion de la edicion de estos campos si estan rellenos.
			jCampo.setEnabled(configuracion.isCampoEditable() && editar);
			jCampoAuxiliar.setEnabled(configuracion.isCampoEditable() && editar);
		}else{
			jCampo.setEnabled(true);
			jCampoAuxiliar.setEnabled(true);
		}
	}
	
	private void initFechaFull() {
		
		// Mes.
		String[] meses = { "Mes","01","02","03",
				"04","05","06","07",
				"08","09","10","11",
				"12"};
		
		jCampo = new AppJComboBox(meses);
		((JComboBox)jCampo).setBackground(Color.WHITE);
		((JComboBox)jCampo).setFont(new java.awt.Font("Arial", 0, 12));
		jCampo.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox)jCampo).addItemListener(new ItemListener() {						
			public void itemStateChanged(ItemEvent e) {
				mesSeleccionado=(String)((JComboBox)jCampo).getSelectedItem();
				flagMes=((JComboBox)jCampo).getInputVerifier().verify((JComboBox)jCampo);
				TimerInactividadUniversal.init();
			}
		});
		jCampo.addKeyListener(new KeyAdapter() { public void keyPressed(KeyEvent e) { 
            // iniciliza el timer
			TimerInactividadUniversal.init();
			} 
	});
	
		// Año.
		jCampoAuxiliar = new AppJComboBox();
		((AppJComboBox)jCampoAuxiliar).addItem("Año");
		int anio = Util.getAnio();
		for(int i=anio;i<anio+11;i++) {
			((AppJComboBox)jCampoAuxiliar).addItem(i+"");	
		}
		((JComboBox)jCampoAuxiliar).setBackground(Color.WHITE);
		((JComboBox)jCampoAuxiliar).setFont(new java.awt.Font("Arial", 0, 12));
		jCampoAuxiliar.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox)jCampoAuxiliar).addItemListener(new ItemListener() {						
			public void itemStateChanged(ItemEvent e) {
				annoSeleccionado=(String)((JComboBox)jCampoAuxiliar).getSelectedItem();
				flagAnno=((JComboBox)jCampoAuxiliar).getInputVerifier().verify((JComboBox)jCampoAuxiliar);
				TimerInactividadUniversal.init();
			}
		});
		jCampoAuxiliar.addKeyListener(new KeyAdapter() { public void keyPressed(KeyEvent e) { 
            // iniciliza el timer
			TimerInactividadUniversal.init();
			} 
	});
		
		// Dias.
		String[] dias = {"Día","01","02","03","04","05","06","07","08",
			"09","10","11","12","13","14","15","16",
			"17","18","19","20","21","22","23","24",
			"25","26","27","28","29","30","31"};
		jCampoAuxiliar2 = new AppJComboBox(dias);
		((JComboBox)jCampoAuxiliar2).setBackground(Color.WHITE);
		((JComboBox)jCampoAuxiliar2).setFont(new java.awt.Font("Arial", 0, 12));
		jCampoAuxiliar2.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox)jCampoAuxiliar2).addItemListener(new ItemListener() {						
			public void itemStateChanged(ItemEvent e) {
				diaSeleccionado=(String)((JComboBox)jCampoAuxiliar2).getSelectedItem();
				flagDia=((JComboBox)jCampoAuxiliar2).getInputVerifier().verify((JComboBox)jCampoAuxiliar2);
				TimerInactividadUniversal.init();
			}
		});
		jCampoAuxiliar2.addKeyListener(new KeyAdapter() { public void keyPressed(KeyEvent e) { 
            // iniciliza el timer
			TimerInactividadUniversal.init();
			} 
	});
		
	}
	
	// Establecimiento de la verificación de campos.
	public class FormattedFechaFieldVerifier extends InputVerifier {
		public boolean verify(JComponent input) {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM"); 
			Date now = new Date();
			int todayA = Integer.parseInt(sdf1.format(now));   
			int todayM = Integer.parseInt(sdf2.format(now)); 
			mensajeError = " ";
			boolean retorno=true;
			JComboBox ftf = (JComboBox) input;
						
			// Each check applies to the combo being verified, recognised by its placeholder item.
			if(ftf.getItemAt(0).equals("Mes") && mesSeleccionado.equals("Mes") ) {
				mensajeError = "Mes incorrecto";
				retorno = false;
			} else if(ftf.getItemAt(0).equals("Año") && annoSeleccionado.equals("Año")) {
				mensajeError = "Año incorrecto";
				retorno = false;
			} else if (configuracion.isFechaVencimiento()) {
				// mes and anno are fields, so each combo's verify keeps the latest value. The
				// month-in-the-past check below combines them across separate calls.
				if(ftf.getItemAt(0).equals("Mes")) {
					mes = Integer.parseInt((String)ftf.getSelectedItem());
				} else if (ftf.getItemAt(0).equals("Año")) {
					anno = Integer.parseInt((String)ftf.getSelectedItem());
					if (anno < todayA) {
						mensajeError = "Fecha inválida";
						retorno = false;
					}
				}				
			}
			
			// fecha tipo completa.
			if(!diaSeleccionado.equals("Día") && !mesSeleccionado.equals("Mes") && !annoSeleccionado.equals("Año")){
				
				// Formato de la fecha seleccionada.
				SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
				
				// se obtiene la fecha, para poer hacer la comparacion con la seleccionada por el usuario.
				Calendar calendar = Calendar.getInstance();
				
				try {
					String value = diaSeleccionado+mesSeleccionado+annoSeleccionado;
					// SimpleDateFormat is lenient by default, so day 31 with month 04 parses as
					// day 01 of month 05. Reformatting then differs from the input, and the combos
					// are moved to that date.
					Date time = format.parse(value);
					
					String value2 = format.format(time);
					// Verificar que no se pueda colocar una fecha mayor a la fecha de hoy
					if(time.after(calendar.getTime())){
						mensajeError = "Fecha invalida no puede ser mayor a la fecha de hoy.";
						retorno = false;
					}else if(!value.equals(value2)){
						((JComboBox)jCampoAuxiliar2).setSelectedItem(value2.substring(0, 2));
						((JComboBox)jCampo).setSelectedItem(value2.substring(2, 4));
						((JComboBox)jCampoAuxiliar).setSelectedItem(value2.substring(4, value2.length()));
					}
				} catch (ParseException e) {
					mensajeError = "Formato incorrecto o Fecha no inexistente.";
					retorno = false;
				}
			}
			
			// With expiry dates, a month before the current one is rejected only within the
			// current year.
			if (configuracion.isFechaVencimiento() && anno==todayA && mes < todayM) {
				mensajeError = "Fecha inválida";
				retorno = false;
			}
			
			// Notificación del resultado de la verificación.
			if (retorno)
				mensajes.deleteNotificacion();
			else 
				mensajes.setNotificacion(mensajeError);
			
			ftf.setBackground(Color.WHITE);	
			return retorno;
		}

	}

	/**
	 * Clase interna para validación mediante objetos FormattedComboField. 
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {
		/**
		 * Combos always pass, so they never keep the focus.
		 */
		public boolean verify(JComponent input) {					
			return(true);						
		}

		public boolean shouldYieldFocus(JComponent input) {
			return(verify(input));
    	}
	}

	
	/**
	 * Clase interna para la verificación del contenido del campo de texto.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {
		
		/**
		 * Método para confirmación de texto.
		 *
		 * @param input Componente propenso a verificación de texto.
		 * @return true=Confirmación positiva, false=Confirmación negativa.
		 */
		public boolean verify(JComponent input) {
			boolean retorno = true;
			JComponent ftf = null;
			
			// Inicialización de mensaje.
			mensajeError = " ";
	        // A password field always returns true here; an empty one only shows the message.
	        if (input instanceof AppJPasswordField) {
				ftf = (AppJPasswordField) input;
				char[] pass = ((AppJPasswordField)ftf).getPassword();
				if(pass.length==0) {
					mensajeError = "El campo no puede ser vacío.";
					mensajes.setNotificacion(mensajeError);	
				} else 
					mensajes.deleteNotificacion();					
				ftf.setBackground(Color.WHITE);					
				return(retorno);				
					
			}
			
			// Obtención de texto ingresado para campo.
			ftf = (AppJFormattedTextField) input;
			
            String text = ((AppJFormattedTextField)ftf).getText();
			text = text.trim();
			
			// Validación de campos de caracteres.
			retorno = validarCampoTexto(ftf,text);
			
			// On a first failure the virtual keyboard is offered when the timing check allows it.
			// The text is then checked again below.
			if (!retorno) {
				if (KeyboardEventHandler.isOnTime(configuracion)) {
					// Cancela el TimerInactividadUniversal.
					TimerInactividadUniversal.cancel();
					// Mostrar el teclado virtual.
					tvTeclado = TecladoVirtual.getInstance(parent,true,configuracion,
							label,
							tipoTeclado,
							(JFormattedTextField)ftf,mascara);
											
					if(TimerInactividadUniversal.isIndTimeInactividad()){
						// Se cancela por completo el Timer del Teclado Virtual.
						TimerInactividadUniversal.cancelTV();
						// Cancelar el diálogo.
				     	parentDialogo.windowAction("cmd.cancel");
						return(false);
					} else {
						// Iniciliza el Timer de la Inactividad en Contrario.
						TimerInactividadUniversal.init();
						text = ((AppJFormattedTextField)ftf).getText();
						text = text.trim();
						mensajeError = "";
					}
				}						
			}   
			
            retorno = validarCampoTexto(ftf,text);
            
            if (!retorno) { 
            	
            	// Impresionado de mensaje.
            	mensajes.setNotificacion(mensajeError);
            	
            	// Inicialización de timer.
            	TimerInactividadUniversal.init();
         
				// Inicializar cuadro de texto.
				ftf.setBackground(Color.WHITE);
            	
				// Devolver la información de la verificación.
            	return retorno;
            } 
            
            // Procedimiento en caso de tratarse de campo numero de tarjeta.
            if(campo.equalsIgnoreCase("numeroTarjeta")) {
            	
            	// Asignar longitud para campo codigo de seguridad.
            	asignarSizeCodigoSeguridad(text);
            	
            // Procedimiento en caso de validar campo anterior.
            } else if (indValidarBanco==1)  {
            	
            	// Validación de opción extratecredito.
            	if (configuracion.validarOpcionPreautorizacion(text)) {
            		
            		// Establecer aparecimiento de elementos.
            		for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
						
						// Obtención del campo seleccionado.
            			JDatoTeclado tmp = ((JDatoTeclado)parentDialogo.camposForma.get(i));
                			
            			// Campo plan de credito.
						if (tmp.campo.equalsIgnoreCase("planCredito")) {
							// The loop does not stop at the first match, so every planCredito
							// field is shown.
							tmp.etiqueta.setVisible(true);
							tmp.jCampo.setVisible(true);
							parentDialogo.pack();
						}
					}
            	}
            	
            } // Procedimiento para establecer el aparecimiento de cantidad.
            else if(campo.equals("montoRecargaEfectivo")) {
            	
            	// Establecer indicador de retorno.
            	retorno = true;
            	
            	// Búsqueda de información de tipo de recarga.
            	for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
					
            		// Obtención del campo seleccionado.
            		JDatoTeclado tmp = ((JDatoTeclado)parentDialogo.camposForma.get(i));
                    	
                    // Verificar si se encontró el objeto buscado.
                    if (tmp.campo.equalsIgnoreCase("productoRecarga")) {
                    	
                    	// Obtención de la información para el tipo de recarga.
                        JComboBox aux = (JComboBox) tmp.jCampo;
                        InfoCombo dato = (InfoCombo)aux.getSelectedItem();
                        
                        // Verificar el valor, para indicar si se trata de una recarga efectivo.
                        if (dato.getValor().equals("0010") && text.length()==0) {
                        	retorno = false;
                        	mensajeError = "El campo no puede ser vacío.";
                        }
                        
                        break;
                    }
				}
            } else if(campo.equalsIgnoreCase("codigoSeguridad")) {            	
            	// The exact-length rule applies only when minsize equals size: with both at 4,
            	// "123" is rejected.
            	if (minsize==size && text.length()!=size) {
	                mensajeError = "Longitud inválida, debe tener "+size+" caracteres.";
	                retorno = false;
            	}
            } else if(retorno && campo.equalsIgnoreCase("montoAPagar")){
            	// If no saldoDisponible field is found, the limit stays 0 and any positive amount
            	// is rejected. With a balance of 100.00, an entry of 150 fails.
            	Double montoSD = new Double(0);
            	// Búsqueda del saldo disponible.
            	int i;
            	for (i = 0; i < parentDialogo.camposForma.size(); i++) {
					// Obtención del campo seleccionado.
            		JDatoTeclado tmp = ((JDatoTeclado)parentDialogo.camposForma.get(i));
                    // Verificar si se encontró el objeto buscado.
                    if (tmp.campo.equalsIgnoreCase("saldoDisponible")) {
                    	montoSD = tmp.montoInic;
                    	break;
                    }
            	}
            	Double montoTxn = Conversion.formatMontoDouble(text);
            	if(montoTxn > montoSD){
            		mensajeError = "El monto de la transaccion no debe exceder al Monto Pendiente";
            		retorno = false;
            	}
            } else if (input instanceof AppJPasswordField) {
            	ftf = (AppJPasswordField) input;
    			char[] pass = ((AppJPasswordField)ftf).getPassword();
    			if(pass.length == 0) {
    				// Establecer indicador de retorno.
                	retorno = false;
                	
                	mensajeError = "El campo no puede ser vacío.";
    			}    
            } 
		
			// Notificación del resultado de la verificación.
			if (retorno)
				mensajes.deleteNotificacion();
			else 
				mensajes.setNotificacion(mensajeError);
			
			// Inicializar cuadro de texto.
			ftf.setBackground(Color.WHITE);
        	return retorno;
        }

		/**
		 * Focus cannot leave the field until verify succeeds.
		 */
		public boolean shouldYieldFocus(JComponent input) {
			return(verify(input));
    	}
	}

	/**
	 * Método de transmisión de objeto de Dialogo de Solicitud al componente.
	 *
	 * @param parent Referencia a objeto Dialogo de Solicitud.
	 */
	public void setParent (DialogoSolicitudTeclado parent) {
		// This must be called before any listener or verifier runs, since they use parentDialogo
		// for camposForma and windowAction.
		try {
			this.parentDialogo=parent;
		} catch(Exception e) {
			e.printStackTrace();		
		}
	}

	/**
	 * Método para la recepción del evento "lose focus".
	 *
	 * @param e Objeto evento.
	 */
	public void focusLost(FocusEvent e) {}

	/**
	 * Inicialización de escuchadores de eventos.
	 */
	protected ItemListener itemListener = new ItemListener() {
        public void itemStateChanged(ItemEvent itemEvent) {
        	// A combo change also fires a DESELECTED event for the old item, so reacting only to
        	// SELECTED runs this once per change.
        	if( itemEvent.getStateChange() == ItemEvent.SELECTED ){
        		// Every entry in camposForma is cast to JDatoTeclado, here and in the helpers
        		// below.
        		if (campo.equals("impresoraFiscal") || campo.equals("proveedorServicio") || campo.equals("productoRecarga")) {
        			
        			// Abrir el selector.
        			JComboBox ftf = (JComboBox)itemEvent.getItemSelectable();
        			
        			// Obtener información del elemento seleccionado.
        			InfoCombo dato = (InfoCombo)ftf.getSelectedItem();
        			
        			if (campo.equals("impresoraFiscal")) {
        				// Procedimiento en caso un cambio de impresora fiscal.
        				procesoImpresoraFiscal(dato);
        			} else if (campo.equals("proveedorServicio")) {
        				// Procedimiento en caso de un cambio de proveedor de servicios.
        				
        				// Búsquedad de campo de tipo de recarga.
        				for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
        					
        					// Obtener el objeto seleccionado.
        					JDatoTeclado tmp = ((JDatoTeclado)parentDialogo.camposForma.get(i));
        		                	
        		        	// Verificar si es el objeto seleccionado.
        		            if (tmp.campo.equalsIgnoreCase("productoRecarga")) {
        		            	
        		            	// Cargar combo con nuevos valores.
        		                tmp.armarComboProductosRecarga(dato.getValor());
        		                break;
        		            }
        				}        		                    
        			} else {
        				// Procedimiento en caso de un cambio de producto de recarga.
        				
        				// Invocar el procedimiento para presentar el campo request_amount.
        				montoRecargaEfectivo(dato);
        			}        			
        			TimerInactividadUniversal.init();
        		}
        	}
        }
    };

    private void asignarSizeCodigoSeguridad(String numeroTarjeta) {
		
    	// An empty card number changes nothing and leaves the timer alone.
    	if(numeroTarjeta.length()==0) return;
    	
    	// Obtener longitud de CVV
    	Integer size = super.asignarSizeCVV(numeroTarjeta);

		for (int i = 0; i < parentDialogo.camposForma.size(); i++) {

			// Obtener el objeto seleccionado.
			JDatoTeclado tmp = ((JDatoTeclado)parentDialogo.camposForma.get(i));
                	
        	// Verificar si es el objeto seleccionado.
            if (tmp.campo.equalsIgnoreCase("codigoSeguridad")) {
            	// Both limits are set equal, which turns on the exact-length check in verify.
            	tmp.size = size;
            	tmp.minsize = size;
            	break;
            }
		}
		
		// Establecer el timer de inactividad.
        TimerInactividadUniversal.init();  
	}
    
    private void procesoImpresoraFiscal(InfoCombo dato){
		
    	// Indicador de terminar la ejecución del for.
		int indicaTerminar = -1;
		
		// Búsqueda de información para PathArchivoFiscal.
		for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
			
			// Obtener el objeto seleccionado.
			JDatoTeclado tmp = ((JDatoTeclado)parentDialogo.camposForma.get(i));
			
            // Verificar si se encontró el objeto buscado.
            if (tmp.campo.equalsIgnoreCase("pathArchivoFiscal")) {
                
                // Verificación de tipee de impresora fiscal.
                if (dato.getValor().equals("2")) {
                	
                	// Habilitar estable para texto de campo.
                	((AppJFormattedTextField)tmp.jCampo).setEnabled(true);
                } else {
                	
                	// Borrar información texto.
                	((AppJFormattedTextField)tmp.jCampo).setText("");
                	
                	// Inhabilitar el elemento.
                	((AppJFormattedTextField)tmp.jCampo).setEnabled(false);
                }
                
                // Incrementar indicador.
                indicaTerminar++;
            } else if (tmp.campo.equalsIgnoreCase("puertoImpresora")) {

            	// Verificación de tipo impresora fiscal.
                if (dato.getValor().equals("2")) {
                	                	
                	// Establecer selección de puerto de impresora no válida.
                	((JComboBox)tmp.jCampo).setSelectedIndex(-1);
                }
                
                // Establecer valor de detener.
                indicaTerminar++;
            }
            
            // Verificación de terminación de método.
            if (indicaTerminar == 2)
            	break;            
		}				
	}

	private void montoRecargaEfectivo(InfoCombo dato) {

		// Obtención de información de tipo de recarga.
		String productoRecarga=dato.toString();
		
		// Búsqueda de información de tipo de recarga.
		for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
		// Obtención del campo seleccionado.
    		JDatoTeclado tmp = ((JDatoTeclado)parentDialogo.camposForma.get(i));
                    	
            // Verificar si se encontró el objeto buscado.
            if (tmp.campo.equalsIgnoreCase("montoRecargaEfectivo")) {
            	// Here the test is on the item's text containing "0010". Validation instead checks
            	// getValor() equal to "0010".
            	if (productoRecarga.toLowerCase().indexOf("0010")>-1) {
            		// Establecer el aparecimiento del objeto jelemento.
                    tmp.etiqueta.setVisible(true);
                    tmp.jCampo.setVisible(true);
                    tmp.jCampo.requestFocusInWindow();
                    parentDialogo.pack();
            	} else {
            		// Establecer el aparecimiento del objeto jelemento.
                    tmp.etiqueta.setVisible(false);
                    tmp.jCampo.setVisible(false);
                    parentDialogo.pack();
            	}                                      
                break;
            }
		}
	}
	
    private boolean validarCampoTexto(JComponent ftf,String text){
		
    	// Indicador de retorno.
    	boolean retorno=true;
    	
		// Establecimiento del formato por defecto.
    	JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField)ftf).getFormatter();
		
    	// Verificación de formateador diferente de null.
    	if (formatter!=null) {
			try {
				
				// Verificación de cumplimiento de patrón.
				formatter.stringToValue(text);
			} catch(ParseException pe) {
				
				// Inicialización de mensaje de error.
				mensajeError = "Formato incorrecto.";
				retorno = false;
			}}
    	
		
    	// Verificar si el texto ingresado no cumple con la mínima longitud.
        if (text.length()<minsize) {
        	
        	// Inicialización de mensaje.
        	if (minsize == 1) {
        		mensajeError = "El campo no puede ser vacío.";
        	} else {
        		mensajeError = "Longitud inválida, complete el dato solicitado.";
        	}
        	
        	// Cambiar el valor de indicador de retorno.
        	retorno = false;
        } else if(!(valValue==null) && !text.equalsIgnoreCase(valValue)) {
        	
        	// Inicializaren el mensaje de error.
        	mensajeError = "Valor inválido, verifique el dato suministrado.";
        	
        	// Cambiar el valor de indicador de retorno.
        	retorno = false;
        }
		
		// Verificación de requisito.
		if (campo.equals("montoRecargaEfectivo")){
	
			// Búsqueda de información de tipo de recarga.
			for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
				
				// Obtención del campo seleccionado.
	    		JDatoTeclado tmp = ((JDatoTeclado)parentDialogo.camposForma.get(i));
	                    	
	            // Verificar si se encontró el objeto buscado.
	            if (tmp.campo.equalsIgnoreCase("productoRecarga")) {
	            	
	            	// Obtención de la información para  tipo de recarga.
	                JComboBox aux = (JComboBox) tmp.jCampo;
	                InfoCombo dato = (InfoCombo)aux.getSelectedItem();
	                
	                // Verificar el valor, para indicar si se trata de una recarga efectivo.
	                if (dato.getValor().equals("0010") && text.length()==0) {
	                	// Cambiar el valor de indicador de retorno.
	                	retorno = false;
	                	mensajeError = "El campo no puede ser vacío.";
	                } else {	                	
	                	// Cambiar el valor de indicador de retorno.
	                	retorno = true;
	                }	                
	                break;	         
	            }
			}	
		}
    	
    	return(retorno);    	
    }
}
