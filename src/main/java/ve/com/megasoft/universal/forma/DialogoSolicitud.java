/*
 * Builds a Swing data-entry dialog for a transaction from resource bundles, shows it, and copies
 * the user's entries into shared arrays when OK is processed. The constructor loads the
 * transaction bundle and, through its "txn.referencia" key, a reference bundle. It then either
 * builds the UI with initComponentes, packs, starts FocusHack and shows the dialog, or only sets
 * buttonFlag when mostrarDialogo() says no. initComponentes fills camposForma with JDato fields,
 * builds the OK/cancel panel, applies CustomizeWindows and starts the inactivity timer. actionOK
 * walks camposForma, verifies visible enabled inputs and writes each value into datosExternos by
 * 1-based posicion or into parametrosAdicionales by subPosicion.
 */
package ve.com.megasoft.universal.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.CustomizeWindows;
import ve.com.megasoft.util.FocusHack;

/**
 * colorFondoValidacion es el color de fondo que se aplica cuando falla la validacion de un campo
 * 
 */
public class DialogoSolicitud extends DialogoSolicitudBase {
	 
	public static final Logger log = Logger.getLogger(DialogoSolicitud.class);
	
	private static final long serialVersionUID = 1L;


	/**
	 * Passed unchanged to every JDato built in initComponentes.
	 */
	private boolean emv;
	
	
    /**
     * Created first in the constructor; its isImagenFondo and isBounds answers decide whether pack
     * runs and whether the default BorderLayout assembly is used.
     */
    private CustomizeWindows customizeWindows = null;
    
    /**
     * Background given to a field whose InputVerifier rejects it in actionOK; read again after
     * customize so actionOK uses the value CustomizeWindows holds at that point.
     */
    private Color colorFondoValidacion = null;

    public DialogoSolicitud(JFrame parent, boolean modal, String resFile, Map validacion, String[] datosExternos, ConfiguracionVU configuracion, boolean isEMV
    		){


        super(parent, modal, resFile, validacion, datosExternos, configuracion);
        log.info("inicio");
        // Must exist before the color read on the next line and before initComponentes, which
        // calls customize and isBounds on it.
        customizeWindows = new CustomizeWindows(configuracion, isEMV, mensajesPanel);
        colorFondoValidacion = this.customizeWindows.getColorFondoValidacion();
        
        // A timeout of zero or less creates no Reminder, so the dialog then has no data timeout.
        if (configuracion.getTimeoutDatos() > 0) {
            new Reminder(configuracion.getTimeoutDatos());
        }

        // Stored on the fields that initComponentes and actionOK read; actionOK writes its results
        // back into the same datosExternos array the caller passed in.
        resourceFile = resFile;
        this.validacion = validacion;
        this.datosExternos= datosExternos;
        this.emv = isEMV;

        // Closing the window goes through windowAction with the same "cmd.cancel" command a cancel
        // action would use.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                windowAction("cmd.cancel");
            }

        });
        Locale locale = Locale.getDefault();
        
        try {
        	
	
            // Any failure loading the main bundle skips the UI and lands in the outer catch with
            // the generic error message.
            resources = IntelligentResourceBundle.getIntelligentBundle(resFile, locale);

            // The reference bundle name is the "txn.referencia" value appended to a fixed package
            // prefix. A MissingResourceException is not logged. When refFile holds a value, the
            // failure is treated as a missing reference bundle and aborted; otherwise construction
            // continues without resourceReferencia.
            try {
                refFile = resources.getString("txn.referencia");
                refFile = "ve.com.megasoft.universal.resources.bundles."+refFile;
                resourceReferencia = IntelligentResourceBundle.getIntelligentBundle(refFile, locale);
            } 
            catch (Exception e) {
	
                if (!(e instanceof MissingResourceException))
                	log.fatal("error",e);
                if (refFile != null) {
                	log.debug("resFile != null");
                    mensajeError = "Transacción no definida. Favor verificar archivo referencial de recursos .";
                    // The bare exception only jumps to the outer catch, which keeps the message
                    // set just above because it is no longer empty.
                    throw new Exception();
                }
            }
            
            // When mostrarDialogo() returns false, no components are built and only buttonFlag is
            // set.
            if(mostrarDialogo()) {
            	log.debug("inicializar componentes");
	        	GridBagLayout grid1 = new GridBagLayout();
	            buttonPanel = new JPanel();
	            buttonPanel.setLayout(grid1);

	            initComponentes();
	            
	            // With a background image the window is not packed, so pack does not resize it to
	            // the components' preferred sizes.
	            if(!customizeWindows.isImagenFondo())
	            	this.pack();
	            
	            FocusHack fh = new FocusHack(this);
	            
	            // FocusHack starts before setVisible; for a modal dialog setVisible(true) blocks
	            // until the dialog is hidden, so the constructor returns only after the user
	            // finishes.
	            fh.start();            
	            
	            this.setVisible(true);
            }
            
            else{
            	log.debug("NO inicializar");
            	buttonFlag = true;
            }
        } 
        catch (Exception e) {

        	log.fatal("error",e);
            // The generic message is used only when no step above set a more specific one.
            if (mensajeError.equals("")) {
                mensajeError = "Transacci\u00f3n no definida. Favor verificar " +
                    "archivo de recursos correspondiente.";
            }

            OwnOptionPane.showMessageDialog(this, mensajeError, "Vpos",JOptionPane.ERROR_MESSAGE);

        }

        log.info("fin");
    }

    /**
     * Builds the fields, buttons and layout. It expects resources to be loaded, resourceReferencia
     * loaded when maxRef > 0, buttonPanel already created by the constructor, and datosExternos to
     * have at least 13 entries.
     */
    protected void initComponentes() throws Exception { 
    	log.info("inicio"); 	
    	GridBagLayout grid = new GridBagLayout();
        
        JPanel jpCampos 	= new JPanel();
        JPanel jContentPane = new JPanel();
        jContentPane.setLayout(new BorderLayout());
        jpCampos.setLayout(grid);

        
        String title;
        try {
        	title = resources.getString("window.title");            
        }
        catch(Exception e) {
            title = "";
        }
        // The title is the "window.title" text followed by datosExternos[12]; without that key the
        // title is datosExternos[12] alone.
        title += datosExternos[12];
        
        setTitle(title);
        
        jpCampos.setBounds(new Rectangle(0, 0, 500, 700));
        jpCampos.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        

        // "window.subcampos" sizes parametrosAdicionales; a value of "3" gives slots 0 to 2 for
        // actionOK's subPosicion writes. A missing or non-numeric value leaves the array as it
        // was.
        try {
            String subcampos    = resources.getString("window.subcampos");
            int    lenSubcampos = Integer.parseInt(subcampos);
            parametrosAdicionales = new String[lenSubcampos];
        } 
        catch(MissingResourceException e) {
            
        } 
        catch(Exception e) {
        	
        }


        // Fields are numbered from 1 across both loops, reference bundle first. With maxRef=2 and
        // maxOrig=3, numbers 1-2 read resourceReferencia, numbers 3-5 read resources, and they
        // fill camposForma indices 0-4.
        for(int i = 0; i < this.maxRef; i++) {
        		JDato tmp = new JDato(resourceReferencia, i + 1,jpCampos, validacion, datosExternos, this.mensajesPanel,
				configuracion, emv);
        		camposForma.add(i, tmp);
        }
        
        for(int i = this.maxRef; i < this.maxRef+this.maxOrig; i++) {
            JDato tmp = new JDato(resources, i + 1, jpCampos, validacion, datosExternos, this.mensajesPanel,
				configuracion, emv);
            camposForma.add(i, tmp);
        }

        
        /////////////////////////////*PANEL CON BOTONES*//////////////////////////
              
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 18)),
                                UtilFormas.setGridContraints("gridx=0,gridy=0",
                                                    GridBagConstraints.WEST, null));        
        buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        
        
        
        /*BOTON OK*/
        okButton = new AppJButton();
        // Not wrapped in a try, so a failure reading the label leaves initComponentes and reaches
        // the constructor's catch.
        okButton.setText(resources.getString("okButton.label"));
		okButton.setActionCommand("cmd.ok");  

		// OK sends its ActionEvent, carrying command "cmd.ok", to windowAction.
		okButton.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent event) {
		        windowAction(event);
		    }
		});
		
		// With verifyInputWhenFocusTarget true, Swing runs the focused field's InputVerifier
		// before OK can take focus.
		okButton.setVerifyInputWhenFocusTarget(true);
		buttonPanel.add(okButton, UtilFormas.setGridContraints("gridx=0,gridy=1",
                								GridBagConstraints.WEST, null));

		//Separador
		buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)),
		                    UtilFormas.setGridContraints("gridx=1,gridy=1",
		                                        GridBagConstraints.CENTER, null));
        
        /*BOTON ABORTAR*/
        cancelButton.setText(resources.getString("cancelButton.label"));
		// False here lets cancel be pressed even while the focused field holds invalid input.
		cancelButton.setVerifyInputWhenFocusTarget(false);
		buttonPanel.add(cancelButton, UtilFormas.setGridContraints("gridx=2,gridy=1",
                								GridBagConstraints.EAST, null));
		
		//Aumentar separacion de los botones
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)),
			                    UtilFormas.setGridContraints("gridx=0,gridy=2",
			                                        GridBagConstraints.CENTER, null));
        
		
        // In normal mode okButton is added to whatever buttons already holds, and all of them are
        // sized to the largest. The list is then emptied so a later call starts empty. In enlarged
        // mode okButton gets the fixed ThemeMetal size instead.
        if(!ConfiguracionVU.isModoAmpliado()) {
        	buttons.add(okButton);
        	equalizeComponentSizes(buttons);
        	buttons.removeAllElements();
        }
        
        else{
        	okButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth, ThemeMetal.jBottonHeight));
        }
		
        
        // Each field gets this dialog as parent; fields with condicional == 1 start with label and
        // input hidden.
        for(int i = 0; i < camposForma.size(); i++) {
            JDato tmp = (JDato)camposForma.get(i);
            tmp.setParent(this);
            
            if (tmp.condicional == 1) {

                    tmp.etiqueta.setVisible(false);
                    tmp.jCampo.setVisible(false);

            }
        }
        
        
        // Customization runs only when indicaPersonalizado is set, and the validation color is
        // refreshed from it.
        if (indicaPersonalizado) {
        	
            this.customizeWindows.customize(this, resources, okButton, cancelButton, jContentPane,
    				jpCampos, buttonPanel, camposForma);
            this.colorFondoValidacion = this.customizeWindows.getColorFondoValidacion();
		}
        
        // The default layout is built only when customization set neither bounds nor a background
        // image; otherwise the three panels are not added to the content pane here.
        if(!this.customizeWindows.isBounds() && !this.customizeWindows.isImagenFondo()) {
	        jContentPane.add(this.mensajesPanel, BorderLayout.NORTH);
	        jContentPane.add(jpCampos, BorderLayout.CENTER);
	        jContentPane.add(buttonPanel, BorderLayout.SOUTH);
	        getContentPane().add(jContentPane);
        }   


        ///////////////////////TIMER//////////////////////////////////
        if (resourceFile.indexOf("SeleccionarPrinter") == -1) {
        	TimerInactividadUniversal.start(this);
            TimerInactividadUniversal.init();
        }
        	
        log.info("fin");
     }
    
    /**
     * Iguala el tamano preferido y maximo de los componentes al mayor de ellos
     *
     * @param components
     *
     */
    private void equalizeComponentSizes(List components) {
        log.info("inicio");
    	int i = 0;
        Dimension maxPreferred = new Dimension(0, 0);
        JComponent oneComponent = null;
        Dimension thisPreferred = null;

        for( i = 0; i < components.size(); i++) {
            oneComponent  = (JComponent) components.get(i);
            thisPreferred = oneComponent.getPreferredSize();
            maxPreferred.width = Math.max(maxPreferred.width, (int) thisPreferred.getWidth());
            maxPreferred.height = Math.max(maxPreferred.height, (int) thisPreferred.getHeight());
        }


        for( i = 0; i < components.size(); i++) {
            oneComponent = (JComponent) components.get(i);
            oneComponent.setPreferredSize((Dimension) maxPreferred.clone());
            oneComponent.setMaximumSize((Dimension) maxPreferred.clone());
        }
        log.info("fin");
    }        
    

    
    
    /**
     * Valida los campos de la forma y copia sus valores a datosExternos o parametrosAdicionales
     *
     * @return false si algun campo no pasa la validacion
     */
    protected boolean actionOK() {
    	log.info("inicio-actionOK");
        String dato    		 = "";
        String datoAux 		 = "";
        String datoAux2 	 = "";
        JComponent ftf		 = null;
        JComponent ftfAux	 = null;
        JComponent ftfAux2	 = null;
        
        // Fields of tipo "notificacion" are skipped entirely: they are neither read, verified nor
        // stored.
        for(int i = 0; i < camposForma.size(); i++) {
            JDato tmp = (JDato)camposForma.get(i);
            
            // Reset per field so an auxiliary combo from an earlier field is not verified again.
            ftfAux = null;
            if(!tmp.tipo.equals("notificacion")) {
            	if (tmp.jCampo instanceof AppJFormattedTextField) {
            		ftf = (AppJFormattedTextField)tmp.jCampo;
		            dato   = ((AppJFormattedTextField)ftf).getText().trim();
            	}
            	else if (tmp.jCampo instanceof JComboBox) {
            		ftf = (JComboBox)tmp.jCampo;
            		// With an auxiliary combo, its text loses its first two characters and is
            		// appended to the main selection, and a second auxiliary is prefixed. For
            		// example, main "A", auxiliary "xx12" and second auxiliary "Z" give "ZA12".
            		if(tmp.jCampoAuxiliar != null) {
            			ftfAux = (JComboBox)tmp.jCampoAuxiliar;
            			datoAux = ((JComboBox)ftfAux).getSelectedItem() + "";
            			datoAux = datoAux.substring(2);	            			
            			if(tmp.jCampoAuxiliar2 != null) {
            				ftfAux2 = (JComboBox)tmp.jCampoAuxiliar2;
	            			datoAux2 = ((JComboBox)ftfAux2).getSelectedItem() + "";
	            			dato = datoAux2 + ((JComboBox)ftf).getSelectedItem() + datoAux;
            			}
            			else {
		        			dato = ((JComboBox)ftf).getSelectedItem() + datoAux;
		        		}
            		}
            		else {
            			//Los casos en los que se agregan campos vacios con texto plantilla 
            			//para campos combo, hay que controlarlos aqui
            			//Para casos de combo editable el valor seleccionado es un String
            			try{
            				// An editable combo yields a String; otherwise the selection is taken
            				// as an InfoCombo. Any exception, such as a null selection, gives "".
            				Object objAux  = ((JComboBox)ftf).getSelectedItem();
            				if(objAux instanceof String)
            					dato = (String) objAux;
            				else
            					dato = ((InfoCombo)((JComboBox)ftf).getSelectedItem()).getValor();
            			}	
		    			catch(Exception e) {
		    				dato = "";
		    			}
            		}
	            }
            	else if (tmp.jCampo instanceof JPasswordField) {
            		ftf = (JPasswordField)tmp.jCampo;
            		dato = new String(((JPasswordField)ftf).getPassword());
            	}
            	else
            		dato = "";
            	
	                    
		        //Solo se validan los campos visibles y habilitados
		        if(tmp.visible && ftf.isEnabled()) {       		
		            
		        	// The first rejected field is colored and focused, and the method stops there.
		        	// Fields before it have already been written to the arrays; fields after it
		        	// are not.
		        	if(ftf.getInputVerifier()!= null && !ftf.getInputVerifier().verify(ftf)) {
						
		        		ftf.setBackground(this.colorFondoValidacion);
		        		ftf.requestFocusInWindow();
		        		
		        		return false;
		        	}
		        	if(ftfAux != null && ftfAux.getInputVerifier() != null) {	        		
        				if(!ftfAux.getInputVerifier().verify(ftfAux)){
        					
        					ftfAux.setBackground(this.colorFondoValidacion);
        					ftfAux.requestFocusInWindow();
        					return false;  
        				}
        			}
		        } 	//Por si se agregó un campo no visible, que se tome el valor por default
		        	else if(dato == null || "".equals(dato)) {
		        		// A hidden or disabled field with no value takes its valValue default.
		        		dato = tmp.valValue;
		        		
		        }
		        
		        // A posicion of -1 means the value is not stored. posicion is 1-based, so posicion
		        // 3 writes datosExternos[2]. "moneda" and "moneda0" values pass through
		        // Conversion.formatMontoString first.
		        if(tmp.posicion != -1) {
		        	if(tmp.adicional) {
		        		parametrosAdicionales[tmp.subPosicion] = dato;
		        	} 
		        	else if(tmp.tipo.equals("moneda")||tmp.tipo.equals("moneda0")) {
		        		datosExternos[tmp.posicion-1] = Conversion.formatMontoString(dato);
		        	} 
		        	else {
		        		datosExternos[tmp.posicion-1] = dato;
		        	}
		        } 
        	}      	
        } 
		
        log.info("fin-actionOK");
		// Reached only when every visible, enabled, non-notification field passed verification.
		return true;
    }    
}
