/*
 * Builds a Swing settings panel with three bordered sections: a pinpad, a cheque reader and a
 * virtual keyboard. Each control takes its first value from the ConfiguracionVP or ConfiguracionVU
 * singleton and starts disabled. Components come from lazy getters that create them on the first
 * call and return the same instance afterwards, and each label must exist before the getter that
 * calls setLabelFor on it. Every section has a small button that windowAction treats as a
 * two-state toggle: the first click enables the section, the next writes its values and disables
 * it again. Pinpad and reader values go into the IniFile from getVposConf, which is flushed before
 * ConfiguracionVP.reloadData is called. Keyboard flags go through ConfiguracionVU setters.
 */
package ve.com.megasoft.universal.configuracion;

import gnu.io.CommPortIdentifier;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.StringTokenizer;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.IniFile;

/**
 * Panel que contiene la configuracion del pinpad, del lector de cheques y del
 * teclado virtual
 * 
 */
public class PanelDispositivos extends JPanel {
   private static final long serialVersionUID = 1L;

   /**
    * Objeto para escribir en el log
    */
   private static final Logger log = Logger.getLogger(PanelDispositivos.class);
   
   /**
    * Owner window for the dialogs shown while the type combos are built and when a save fails.
    */
   private JFrame parent;


   /*
    * Variables globales
    */
   
   /**
    * Imagen para el boton de salvar
    */
   private static final ImageIcon IMAGEN_GUARDAR = ConfiguracionVU.iGuardar;

   /**
    * Imagen para el boton de editar
    */
   private static final ImageIcon IMAGEN_EDITAR = ConfiguracionVU.iEditar;

   /**
    * Singleton that supplies the comma-separated emulator lists for pinpads and readers and the
    * two virtual-keyboard flags. The keyboard section is saved back through its setters.
    */
   ConfiguracionVU configuracion = null;

   /**
    * Singleton that supplies every stored pinpad and reader setting used as a control's initial
    * value. It also hands out the IniFile that the pinpad and reader saves write to, and it is
    * reloaded after each such write.
    */
   ConfiguracionVP sistConfiguracion = null;

   /**
    * Shared by both masked text fields and reassigned by each of their getters, so it only
    * references the last formatter created. Each field keeps the formatter that was installed on
    * it.
    */
   MaskFormatter mascara;

   /**
    * Target of guardarCamposPinpad and guardarCamposLector; it stays null if the constructor
    * returns early, because it is assigned only after both singletons load.
    */
   IniFile vposFile;
   
   /*
    * Componentes Generales del Pinpad y lector
    * 
    */

   private JPanel infoPinpad = null;

   private JPanel infoLector = null;
   
   //Indica parametros de PINPAD
   private JPanel infoPinpadAux = null;
   
   //Indica parametros de lector
   private JPanel infoLectorAux = null;

   private JPanel infoTecladoVirtual = null;

   // combo box para el tipo de pinpad
   private JComboBox cbTipoPinpad = null;

   private JComboBox cbParidad = null;

   private JComboBox cbBitsDatos = null;

   private JComboBox velocidad = null;

   
   /*
    * Casillas de verificacion
    * 
    */

   private JCheckBox cbFirma = null;

   private JCheckBox cbImprime = null;
   
   private JCheckBox cbTeclaCopia = null;

   private JCheckBox cbUsarLector = null;

   private JCheckBox cbTecladoVirtual = null;

   private JCheckBox cbBordeTeclado = null;

   private JLabel jlVelocidad = null;

   private JLabel jlParidad = null;

   private JLabel jlBitsDatos = null;

   private JLabel jlTipo = null;

   // Etiquetas para el puerto, tipo pinpad velocidad paridad bitsdatos
   // correspondientes al pinpad
   private JLabel jlPuertoSerial = null;
   
   private JLabel jlMaxLineasImpresion = null;
   
   private JLabel jlTextoTeclaCopia = null;
   
   private JLabel jlTimeoutTeclaCopia = null;
   
   
   // combo box para el puerto del pinpad
   private JComboBox puertoSerial = null;
   
   /**
    * Limited to 16 characters by the mask installed in getTextoTeclaCopia.
    */
   private AppJFormattedTextField textoTeclaCopia = null;
   
   /**
    * Bounded from 1 to 20 by its SpinnerNumberModel.
    */
   private JSpinner maxLineasImpresion = null;
   
   /**
    * Bounded from 0 to 255 by its SpinnerNumberModel.
    */
   private JSpinner timeoutTeclaCopia = null;
   
   /*
    * Componentes del lector de cheques
    * 
    */
   
   private JComboBox cbTipoLector = null;
   
   private JComboBox cbParidadLector = null;

   private JComboBox cbBitsDatosLector = null;

   private JComboBox velocidadLector = null;

   private JLabel jlVelocidadLector = null;

   private JLabel jlParidadLector = null;

   private JLabel jlBitsDatosLector = null;

   private JLabel jlTipoLector = null;

   // Etiqueta para el puerto, tipo pinpad velocidad paridad bitsdatos
   // correspondientes al lector
   private JLabel jlPuertoSerialLector = null;

   // campo de texto para el puerto del lector
   private AppJFormattedTextField puertoSerialLector = null;

   // Boton de salvar/editar
   private AppJButton savePinpad = null;

   private AppJButton saveLector = null;

   private AppJButton saveTeclado = null;
   
   /** evento de editar pinpad */
   protected static final String EDIT_PINPAD = "editPinpad";

   /** evento de editar lector */
   protected static final String EDIT_LECTOR = "editLector";

   /** evento de editar teclado */
   protected static final String EDIT_TECLADO = "editTeclado";
   
   /**
    * Constructor
    */
   public PanelDispositivos(JFrame parent) { 
      // The layout is set first so the three sections can be stacked in grid rows 1 to 3. If
      // configuration loading fails, the constructor returns after the dialog and leaves the panel
      // with this layout and no children.
      super(new GridBagLayout());
      log.info("inicio");
      this.parent=parent;
      // Both singletons must load before any getter runs, because every control reads its initial
      // value from one of them.
      try {
         // Obtiene las instancias de configuracion
         configuracion = ConfiguracionVU.getInstance();
         sistConfiguracion = ConfiguracionVP.getInstance();
      } catch (Exception e) {
         log.fatal("error",e);
         OwnOptionPane.showMessageDialog(parent,"Error al cargar la configuración de dispositivos","Configuración Vpos",JOptionPane.ERROR_MESSAGE);
         return;
      }
      // Must be set before the first save, since the pinpad and reader save methods write only
      // through this IniFile.
      vposFile = sistConfiguracion.getVposConf();
      // Each section is built and then disabled at once. The disable methods dereference the
      // fields their getters created, so the getter call must come first or those fields would
      // still be null.
      add(getPinpad(), UtilFormas.setGridContraints("gridx=0,gridy=1,fill="
            + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
            new Insets(5, 0, 15, 0)));
      desactivarCamposPinpad();
      add(getLector(), UtilFormas.setGridContraints("gridx=0,gridy=2,fill="
            + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
            new Insets(5, 0, 15, 0)));
      desactivarCamposLector();
      // The 160-pixel bottom inset leaves empty space below the last section.
      add(getTecladoVirtual(), UtilFormas.setGridContraints(
            "gridx=0,gridy=3,fill=" + GridBagConstraints.HORIZONTAL,
            GridBagConstraints.CENTER, new Insets(5, 0, 160, 0)));
      desactivarCamposTeclado();
      log.info("fin");
   }

   /**
    * Metodo que me crea el panel de Pinpad
    * 
    */
   private JPanel getPinpad() {
      // Every builder logs inicio and fin around itself. The panel is built only when the field is
      // null, so repeated calls return the same panel without adding its children again.
      log.info("inicio");
      if (infoPinpad == null) {
         infoPinpad = new JPanel();
         infoPinpad.setLayout(new GridBagLayout());
         TitledBorder titledBorder = BorderFactory.createTitledBorder(
               BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
               " Pinpad ", TitledBorder.DEFAULT_JUSTIFICATION,
               TitledBorder.DEFAULT_POSITION, null, null);
         titledBorder.setTitleColor(Color.BLACK);
         titledBorder.setTitleFont(new java.awt.Font("Dialog", 1, 11));
         infoPinpad.setBorder(titledBorder);
         // The communication sub-panel spans six columns in row 0. The checkboxes, spinners, text
         // field and toggle button fill rows 1 to 3 beneath it.
         infoPinpad.add(getPinpadAux(), UtilFormas.setGridContraints("gridx=0,gridy=0,gridwidth=6", GridBagConstraints.WEST,
               new Insets(0, 10, 5, 0)));
         
         // The 64-pixel right inset spaces the signature checkbox away from the print checkbox
         // that starts at column 4.
         infoPinpad.add(getCbFirma(), UtilFormas.setGridContraints("gridx=2,gridy=1,gridwidth=2",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 64)));
         
         infoPinpad.add(getCbImprime(), UtilFormas.setGridContraints("gridx=4,gridy=1,gridwidth=2",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));
         
         // Each label is created just before the control it names, because that control's getter
         // calls setLabelFor on the label field and needs it to exist.
         jlMaxLineasImpresion = new JLabel();
         jlMaxLineasImpresion.setText("N° Líneas x Bloque: ");
         jlMaxLineasImpresion.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_B);
         jlMaxLineasImpresion.setFont(new java.awt.Font("Dialog", 0, 12));        
         infoPinpad.add(jlMaxLineasImpresion, UtilFormas.setGridContraints("gridx=0,gridy=2",
               GridBagConstraints.WEST, new Insets(0, 10, 5, 5)));
         
         infoPinpad.add(getMaxLineasImpresion(), UtilFormas.setGridContraints("gridx=1,gridy=2",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 20)));
         
         infoPinpad.add(getCbTeclaCopia(), UtilFormas.setGridContraints("gridx=2,gridy=2,gridwidth=2",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));
         
         jlTimeoutTeclaCopia = new JLabel();
         jlTimeoutTeclaCopia.setText("Timeout Pausa: ");
         jlTimeoutTeclaCopia.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_P);
         jlTimeoutTeclaCopia.setFont(new java.awt.Font("Dialog", 0, 12));
         infoPinpad.add(jlTimeoutTeclaCopia, UtilFormas.setGridContraints("gridx=0,gridy=3",
               GridBagConstraints.WEST, new Insets(0, 10, 5, 0)));
         
         infoPinpad.add(getTimeoutTeclaCopia(), UtilFormas.setGridContraints("gridx=1,gridy=3",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));
         
         jlTextoTeclaCopia = new JLabel();
         jlTextoTeclaCopia.setText("Texto Pantalla: ");
         jlTextoTeclaCopia.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_X);
         jlTextoTeclaCopia.setFont(new java.awt.Font("Dialog", 0, 12));
         infoPinpad.add(jlTextoTeclaCopia, UtilFormas.setGridContraints("gridx=2,gridy=3",
               GridBagConstraints.WEST, new Insets(0, 5, 5, 0)));
         
         infoPinpad.add(getTextoTeclaCopia(), UtilFormas.setGridContraints("gridx=3,gridy=3,gridwidth=2",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));
         
         // The toggle button is anchored EAST so it sits at the right edge of row 3.
         infoPinpad.add(getSavePinpad(), UtilFormas.setGridContraints("gridx=4,gridy=3,gridwidth=2",
               GridBagConstraints.EAST, new Insets(0, 0, 5, 2)));
         

      }
      if (log.isDebugEnabled()) {
         log.debug("infoPinpad:" + this.infoPinpad);
      }
      log.info("fin");
      return infoPinpad;
   }

   /**
    * Método que crea el panel que contiene los datos de comunicacion del
    * pinpad.
    * 
    */
   private JPanel getPinpadAux() {
      log.info("inicio");
      if (infoPinpadAux == null) {
         infoPinpadAux = new JPanel();
         
         infoPinpadAux.setLayout(new GridBagLayout());

         // Assigned before getCbTipoPinpad runs, since that getter links the combo to this label.
         jlTipo = new JLabel();
         jlTipo.setText("Emulador: ");
         jlTipo.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_T);
         jlTipo.setFont(new java.awt.Font("Dialog", 0, 12));
         infoPinpadAux.add(jlTipo, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST,
               new Insets(0, 0, 5, 2)));

         infoPinpadAux.add(getCbTipoPinpad(), UtilFormas.setGridContraints("gridx=1,gridy=1",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 40)));

         

         jlPuertoSerial = new JLabel();
         jlPuertoSerial.setText("Puerto Serial: ");
         jlPuertoSerial.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_S);
         jlPuertoSerial.setFont(new java.awt.Font("Dialog", 0, 12));
         infoPinpadAux.add(jlPuertoSerial, UtilFormas.setGridContraints("gridx=2,gridy=1",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 2)));

         infoPinpadAux.add(getPuertoSerial(), UtilFormas.setGridContraints("gridx=3,gridy=1",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 40)));

         jlVelocidad = new JLabel();
         jlVelocidad.setText("Velocidad: ");
         jlVelocidad.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_E);
         jlVelocidad.setFont(new java.awt.Font("Dialog", 0, 12));
         infoPinpadAux.add(jlVelocidad, UtilFormas.setGridContraints("gridx=4,gridy=1",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));
         
         infoPinpadAux.add(getVelocidad(), UtilFormas.setGridContraints("gridx=5,gridy=1",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));
         
         // Spacer in column 6; its 30-pixel right inset widens the grid beyond the speed combo.
         JLabel jlEspacioPinpad = new JLabel();
         jlEspacioPinpad.setText("   ");
         
         infoPinpadAux.add(jlEspacioPinpad, UtilFormas.setGridContraints("gridx=6,gridy=1",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 30)));

         

         jlParidad = new JLabel();
         jlParidad.setText("Paridad: ");
         jlParidad.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_F);
         jlParidad.setFont(new java.awt.Font("Dialog", 0, 12));
         infoPinpadAux.add(jlParidad, UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST,
               new Insets(0, 0, 5, 2)));

         infoPinpadAux.add(getParidad(), UtilFormas.setGridContraints("gridx=1,gridy=2",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));

         

         jlBitsDatos = new JLabel();
         jlBitsDatos.setText("Bits de Datos: ");
         jlBitsDatos.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_O);
         jlBitsDatos.setFont(new java.awt.Font("Dialog", 0, 12));
         infoPinpadAux.add(jlBitsDatos, UtilFormas.setGridContraints("gridx=2,gridy=2",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 2)));

         infoPinpadAux.add(getBitsDatos(), UtilFormas.setGridContraints("gridx=3,gridy=2",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));
         
         

      }
      if (log.isDebugEnabled()) {
         log.debug("infoPinpadAux:" + this.infoPinpadAux);
      }
      log.info("fin");
      return infoPinpadAux;
   }

   /**
    * Método que crea el panel que contiene la opcion de uso del lector de
    * cheques.
    * 
    */
   private JPanel getLectorAux() {
      log.info("inicio");
      if (infoLectorAux == null) {
    	  // Holds only the use-reader checkbox, so that option occupies the reader section's top
    	  // row by itself.
    	  infoLectorAux = new JPanel();
    	  infoLectorAux.setLayout(new GridBagLayout());
    	  infoLectorAux.add(getCbUsarLector(), UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
              new Insets(0, 0, 5, 0)));
      }
      if (log.isDebugEnabled()) {
         log.debug("infoLectorAux:" + this.infoLectorAux);
      }
      log.info("fin");
      return infoLectorAux;
   }

   /**      
    * @return cbTeclaCopia
    */
   private JCheckBox getCbTeclaCopia() {
      log.info("inicio");
      if (cbTeclaCopia == null) {
         // Initial state comes from isSolicitarTeclaCopia. guardarCamposPinpad writes it back
         // under solicitarTeclaCopia as 1 or 0.
         cbTeclaCopia = new JCheckBox("Pausa previo a Copia");
         cbTeclaCopia.setSelected(sistConfiguracion.isSolicitarTeclaCopia());
         cbTeclaCopia.setFont(new java.awt.Font("Dialog", 0, 12));
      }
      if (log.isDebugEnabled()) {
         log.debug("cbTeclaCopia:" + this.cbTeclaCopia);
      }
      log.info("fin");
      return cbTeclaCopia;
   }
   
   /**
    * @return cbTipoPinpad
    */
   @SuppressWarnings("unchecked")
   private JComboBox getCbTipoPinpad() {
      log.info("inicio");
      
      // These locals are declared outside the null check but are used only the first time the
      // combo is built.
      String emulador = "";
      String id = "";      
      int cont = 0;
      int pos = 0;
      
      if (cbTipoPinpad == null) {
    	  cbTipoPinpad = new JComboBox();
    	  // emulador holds the display names and id holds the matching codes, both
    	  // comma-separated. The stored tipo number decides which code starts selected.
    	  emulador = configuracion.getEmulador();
          id = configuracion.getId();
          int tipo = sistConfiguracion.getTipo();
      
    	  StringTokenizer desc = new StringTokenizer(emulador, ",");
    	  StringTokenizer valor = new StringTokenizer(id, ",");    	  
    	  
         //Valida que la cantidad de descripciones coincida con la de ids
    	  if (valor.countTokens() != desc.countTokens()) {
    		  // A count mismatch only raises this dialog. Building continues with whatever tokens
    		  // are present.
    		  OwnOptionPane.showMessageDialog(parent,"Error en archivo de configuración (vposuniversal.ini).Por favor verifique la sección pinpads.","Vpos",JOptionPane.ERROR_MESSAGE);
    	  }
    	  
    	  // Ids drive the loop, and each id takes the description at the same position. An id
    	  // without a description is shown by its id; extra
    	  // descriptions are dropped. StringTokenizer skips empty fields and does not trim, so
    	  // "1,,2" gives two ids and "1, 2" gives " 2", which never matches a stored type.
    	  while (valor.hasMoreTokens()) {
    		  String idPinpad = valor.nextToken();
    		  cbTipoPinpad.addItem(new InfoCombo(desc.hasMoreTokens() ? desc.nextToken() : idPinpad,idPinpad));
    		  // tipo is an int, so it is compared as its decimal text. With ids "1,2,3" and tipo
    		  // 2, pos becomes 1. If nothing matches, pos stays 0 and the first entry is selected.
    		  if (idPinpad.equals(tipo+"")) {
    			  pos = cont;
    		  }
    		  cont++;
    	  }
         cbTipoPinpad.setPreferredSize(new java.awt.Dimension(100, 21));
         cbTipoPinpad.setToolTipText("Indique el tipo de pinpad a utilizar");
         // setSelectedIndex(0) needs at least one item. An id string with no tokens leaves the
         // combo empty, and JComboBox rejects the index with IllegalArgumentException.
         cbTipoPinpad.setSelectedIndex(pos);
         cbTipoPinpad.setFont(new java.awt.Font("Dialog", 0, 12));
         jlTipo.setLabelFor(cbTipoPinpad);
      }
      if (log.isDebugEnabled()) {
         log.debug("cbTipoPinpad:" + this.cbTipoPinpad);
      }
      log.info("fin");
      return cbTipoPinpad;
   }

   /**
    * @return puertoSerial
    */
   private JComboBox getPuertoSerial() {
      log.info("inicio");
      if (puertoSerial == null) {
         // CommPortIdentifier.getPortIdentifiers lists every port the comm driver reports at this
         // moment. Each entry uses the port name as both its text and its value, so the saved
         // puerto is the driver's name for that port.
         Enumeration ports = CommPortIdentifier.getPortIdentifiers();
         puertoSerial = new JComboBox();
         while (ports.hasMoreElements()) {
            CommPortIdentifier ident = (CommPortIdentifier) ports.nextElement();
            puertoSerial.addItem(new InfoCombo(ident.getName(),ident.getName()));
         }
         puertoSerial.setToolTipText("Indique el identificador de puerto serial a utilizar, ej: COM1, /dev/ttyS0");
         puertoSerial.setFont(new java.awt.Font("Dialog", 0, 12));
         jlPuertoSerial.setLabelFor(puertoSerial);
         // The scan has no break, so the last item equal to the stored port is the one selected.
         // If none matches, the combo keeps the selection it got when its first item was added.
         // With no ports reported, it stays empty with nothing selected.
         for (int i = 0; i < puertoSerial.getItemCount(); i++) {
            if(((InfoCombo)puertoSerial.getItemAt(i)).getValor().equals(sistConfiguracion.getPuerto()))
            {
            	puertoSerial.setSelectedIndex(i);
            }
         }           
      }
      if (log.isDebugEnabled()) {
         log.debug("puertoSerial:" + this.puertoSerial);
      }
      log.info("fin");
      return puertoSerial;
   }

   /**
    * @return velocidad
    */
   private JComboBox getVelocidad() {
      log.info("inicio");
      if (velocidad == null) {
    	  int cont = 0;
          int pos = 0;
    	  // Fixed baud list; the stored speed is turned into text and matched against it. A stored
    	  // 9600 selects index 3.
    	  String[] valor = {"1200","2400","4800","9600","19200","38400","57600"};
         velocidad = new JComboBox();
         velocidad.setPreferredSize(new java.awt.Dimension(65, 21));
         velocidad.setToolTipText("Indique la velocidad de comunicación del pinpad");
         velocidad.setFont(new java.awt.Font("Dialog", 0, 12));
         String tmp = sistConfiguracion.getVelocidad()+"";
         for (int i = 0; i < valor.length;i++) {
         // Display text and value are the same string, so the saved velocidad is exactly the
         // digits shown.
         velocidad.addItem(new InfoCombo(valor[i],valor[i]));
         if(valor[i].equals(tmp))
   	    	 	{
    	    		 pos = cont;
   	    	 	}
   	     	  cont++;
    	  }
         // If the stored speed is not in the list, for example 115200, pos stays 0 and 1200 is
         // selected. Saving then writes 1200 even if the user changed nothing.
         velocidad.setSelectedIndex(pos);
      }
      if (log.isDebugEnabled()) {
         log.debug("velocidad:" + this.velocidad);
      }
      log.info("fin");
      return velocidad;
   }

   /**
    * @return cbParidad
    */
   private JComboBox getParidad() {
      log.info("inicio");
      if (cbParidad == null) {
    	  int cont = 0;
          int pos = 0;
    	  // Display names and stored codes are parallel arrays: entry i of one belongs to entry i
    	  // of the other, so both must keep the same length and order.
    	  String[] descripcion = {"Par","Impar","Ninguna"};
    	  String[] valor = {"E","O","N"};
         cbParidad = new JComboBox();
         cbParidad.setPreferredSize(new java.awt.Dimension(100, 21));
         cbParidad.setToolTipText("Indique la paridad");
         cbParidad.setFont(new java.awt.Font("Dialog", 0, 12));
         // The stored parity is concatenated with an empty string so it can be compared with the
         // one-letter codes. A stored N selects Ninguna at index 2; any value other than E, O or N
         // falls back to Par at index 0.
         String tmp = sistConfiguracion.getParidad()+"";
         for (int i = 0; i < descripcion.length; i++){
        	 cbParidad.addItem(new InfoCombo(descripcion[i],valor[i]));
    	    	 if(valor[i].equals(tmp))
    	    	 	{
    	    		 pos = cont;
    	    	 	}
    	     	  cont++;
    	  }
         cbParidad.setSelectedIndex(pos);
      }
      	
      if (log.isDebugEnabled()) {
         log.debug("cbParidad:" + this.cbParidad);
      }
      log.info("fin");
      return cbParidad;
   }

   /**
    * @return cbBitsDatos
    */
   private JComboBox getBitsDatos() {
      log.info("inicio");
      if (cbBitsDatos == null) {
    	  int cont = 0;
          int pos = 0;
    	  // A stored 8 selects index 3. An unlisted value falls back to 5 at index 0.
    	  String[] valor = {"5","6","7","8"};
         cbBitsDatos = new JComboBox();
         cbBitsDatos.setPreferredSize(new java.awt.Dimension(48, 21));
         cbBitsDatos.setToolTipText("Indique el número de bits de datos");
         cbBitsDatos.setFont(new java.awt.Font("Dialog", 0, 12));
         String tmp = sistConfiguracion.getBitsDatos()+"";
         for (int i = 0; i < valor.length; i++) {
        	 cbBitsDatos.addItem(new InfoCombo(valor[i],valor[i]));
        	 if(valor[i].equals(tmp))
	    	 	{
	    		 pos = cont;
	    	 	}
	     	  cont++;
           }         
         cbBitsDatos.setSelectedIndex(pos); 
      }
      if (log.isDebugEnabled()) {
         log.debug("cbBitsDatos:" + this.cbBitsDatos);
      }
      log.info("fin");
      return cbBitsDatos;
   }
   
   
   /**
    * @return cbImprime
    */
   private JCheckBox getCbImprime() {
      log.info("inicio");
      if (cbImprime == null) {
         cbImprime = new JCheckBox("Imprimir");
         // Saved back as imprime=1 or 0.
         cbImprime.setSelected(sistConfiguracion.isImprime());
         cbImprime.setFont(new java.awt.Font("Dialog", 0, 12));
      }
      if (log.isDebugEnabled()) {
         log.debug("cbImprime:" + this.cbImprime);
      }
      log.info("fin");
      return cbImprime;
   }
   
   /**
    * @return maxLineasImpresion
    */
   private JSpinner getMaxLineasImpresion() {
      log.info("inicio");
      if (maxLineasImpresion == null) {    	  
         int min = 1;
         int max = 20;
         int step = 1;
         int initValue = sistConfiguracion.getMaxLineasVoucher();
         // SpinnerNumberModel throws IllegalArgumentException when the initial value lies outside
         // min..max. The stored maxLineasVoucher must therefore be between 1 and 20, or building
         // the pinpad section fails.
         SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);
         maxLineasImpresion = new JSpinner(model);
         maxLineasImpresion.setToolTipText("Indique la máxima cantidad de líneas que pueden ser impresas por bloque");
         jlMaxLineasImpresion.setLabelFor(maxLineasImpresion);
         maxLineasImpresion.setPreferredSize(new java.awt.Dimension(45, 21));
         maxLineasImpresion.setFont(new java.awt.Font("Dialog", 0, 12));
      }
      if (log.isDebugEnabled()) {
         log.debug("maxLineasImpresion:" + this.maxLineasImpresion);
      }
      log.info("fin");
      return maxLineasImpresion;
   }
   
   /**
    * @return timeoutTeclaCopia
    */
   private JSpinner getTimeoutTeclaCopia() {
      log.info("inicio");
      if (timeoutTeclaCopia == null) {    	  
         int min = 0;
         int max = 255;
         int step = 1;
         int initValue = sistConfiguracion.getTimeoutTextoCopia();
         // Same rule with a range of 0 to 255: a stored timeoutTextoCopia outside it makes this
         // constructor throw IllegalArgumentException.
         SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);
         timeoutTeclaCopia = new JSpinner(model);
         timeoutTeclaCopia.setToolTipText("Indique el valor del máximo tiempo de espera para iniciar la impresión de la copia del cliente");
         jlTimeoutTeclaCopia.setLabelFor(timeoutTeclaCopia);
         timeoutTeclaCopia.setPreferredSize(new java.awt.Dimension(45, 21));         
         timeoutTeclaCopia.setFont(new java.awt.Font("Dialog", 0, 12));
      }
      if (log.isDebugEnabled()) {
         log.debug("timeoutTeclaCopia:" + this.timeoutTeclaCopia);
      }
      log.info("fin");
      return timeoutTeclaCopia;
   }
   
   /**
    * @return textoTeclaCopia
    */
   @SuppressWarnings("deprecation")
   private AppJFormattedTextField getTextoTeclaCopia() {
      log.info("inicio");
      if (textoTeclaCopia == null) {
    	  try {
				// Sixteen '*' positions accept any character and cap the text at 16. Unfilled
				// positions show the formatter's default placeholder, a space, which the save
				// later trims. The ParseException catch is reached only for a malformed mask, and
				// then textoTeclaCopia stays null.
				mascara = new MaskFormatter("****************");
				textoTeclaCopia = new AppJFormattedTextField();				
				// install binds this formatter to the field. The binding survives the later
				// reassignment of mascara in getPuertoSerialLector.
				mascara.install(textoTeclaCopia);
				textoTeclaCopia.setToolTipText("Escriba el texto a mostrar en la pantalla del pinpad para indicar al usuario que debe presionar una tecla");
				textoTeclaCopia.setFont(new java.awt.Font("Dialog", 0, 12));
				textoTeclaCopia.setText(sistConfiguracion.getTextoTeclaCopia());
				jlTextoTeclaCopia.setLabelFor(textoTeclaCopia);
				textoTeclaCopia.setPreferredSize(new java.awt.Dimension(150, 21));
			} catch (ParseException e) {
				e.getMessage();
			}
      }
      if (log.isDebugEnabled()) {
         log.debug("textoTeclaCopia:" + this.textoTeclaCopia);
      }
      log.info("fin");
      return textoTeclaCopia;
   }

   /**
    * @return boton para salvar
    */
   private AppJButton getSavePinpad() {
      log.info("inicio");
      if (savePinpad == null) {
         savePinpad = new AppJButton();
         savePinpad.setPreferredSize(new Dimension(25, 20));
         // The button starts as an edit button, with IMAGEN_EDITAR as its normal icon and
         // IMAGEN_GUARDAR as its disabled icon. The button is never disabled, so windowAction uses
         // the disabled icon purely as the section's mode flag.
         savePinpad.setIcon(IMAGEN_EDITAR);
         savePinpad.setDisabledIcon(IMAGEN_GUARDAR);
         savePinpad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
               windowAction(event);
            }
         });
         // All three buttons share windowAction, which uses this command string to tell which
         // section's button fired.
         savePinpad.setActionCommand(EDIT_PINPAD);
      }
      if (log.isDebugEnabled()) {
         log.debug("savePinpad:" + this.savePinpad);
      }
      log.info("fin");
      return savePinpad;
   }

   /**
    * Activa la entrada de datos de los campos Pinpad
    */
   private void activarCamposPinpad() {
      log.info("inicio");
      // Called only from windowAction, after the icons have switched to the saving state. Focus
      // goes to the type combo so editing starts there.
      cbTipoPinpad.setEnabled(true);
      velocidad.setEnabled(true);
      puertoSerial.setEnabled(true);
      cbParidad.setEnabled(true);
      cbBitsDatos.setEnabled(true);
      cbImprime.setEnabled(true);
      cbFirma.setEnabled(true);
      maxLineasImpresion.setEnabled(true);
      cbTeclaCopia.setEnabled(true);
      timeoutTeclaCopia.setEnabled(true);
      textoTeclaCopia.setEnabled(true);
      cbTipoPinpad.requestFocusInWindow();
      log.info("fin");
   }

   /**
    * Guarda los datos del Pinpad
    */
   
   private void guardarCamposPinpad()
   {
	    log.info("inicio");
		try {	    	    
	    
	    	// Each combo contributes its InfoCombo value, not its display text. The file therefore
	    	// receives codes such as E or 9600 rather than Par.
	    	vposFile.setString("pinpad","puerto", ((InfoCombo)puertoSerial.getSelectedItem()).getValor());
	    	vposFile.setString("pinpad","velocidad",((InfoCombo)velocidad.getSelectedItem()).getValor());
	    	vposFile.setString("pinpad","tipo",((InfoCombo)cbTipoPinpad.getSelectedItem()).getValor());
	    	vposFile.setString("pinpad","paridad",((InfoCombo)cbParidad.getSelectedItem()).getValor());
	    	vposFile.setString("pinpad","bitsDatos",((InfoCombo)cbBitsDatos.getSelectedItem()).getValor());
	    	// The three checkboxes are stored as integers, 1 when checked and 0 otherwise.
	    	vposFile.setInt("pinpad","imprime",cbImprime.isSelected()?1:0);
	    	vposFile.setInt("pinpad","firma",cbFirma.isSelected()?1:0);
	    	vposFile.setInt("pinpad","solicitarTeclaCopia",cbTeclaCopia.isSelected()?1:0);
	    	// Spinner values are written as their toString text; at the upper bound this writes
	    	// 20.
	    	vposFile.setString("pinpad", "maxLineasVoucher", maxLineasImpresion.getValue().toString());
	    	// trim removes the mask's space placeholders: a 14-letter message typed into the
	    	// 16-position field is stored as 14 characters. Leading or trailing spaces the user
	    	// typed are removed as well.
	    	vposFile.setString("pinpad", "textoTeclaCopia", textoTeclaCopia.getText().trim());
	    	vposFile.setString("pinpad", "timeoutTextoCopia", timeoutTeclaCopia.getValue().toString());
	    	
	    	
			// flush writes the pending setString and setInt changes. reloadData runs only when
			// every earlier step succeeded, because a VPosException from any of them jumps
			// straight to the catch.
			vposFile.flush();
			ConfiguracionVP.reloadData();
		} catch (VPosException e) {
			log.fatal("error",e);
			OwnOptionPane.showMessageDialog(parent,"Error al intentar actualizar archivo de configuración vposconf.ini","Configuración Vpos",JOptionPane.ERROR_MESSAGE);
			
		}
	    	
	    log.info("fin");
   }
   
   /**
    * Desactiva la entrada de datos de los campos Pinpad
    */
   private void desactivarCamposPinpad() {
      log.info("inicio");
      // Runs once from the constructor right after getPinpad, and again after every pinpad save.
      cbTipoPinpad.setEnabled(false);
      velocidad.setEnabled(false);
      puertoSerial.setEnabled(false);
      cbParidad.setEnabled(false);
      cbBitsDatos.setEnabled(false);
      cbImprime.setEnabled(false);
      cbFirma.setEnabled(false);
      maxLineasImpresion.setEnabled(false);
      cbTeclaCopia.setEnabled(false);
      timeoutTeclaCopia.setEnabled(false);
      textoTeclaCopia.setEnabled(false);
      cbTipoPinpad.requestFocusInWindow();
      log.info("fin");
   }

   /**
    * Indica la acción a tomar cuando ocurre un evento
    * 
    * @param actionCommand
    *           Command del evento
    */
   private void windowAction(Object actionCommand) {
      log.info("inicio");
      if (log.isDebugEnabled()) {
         log.debug("actionCommand:" + actionCommand);
      }
      // Accepts either the ActionEvent passed by a button listener or any object whose toString is
      // the command. All three listeners pass the ActionEvent.
      String cmd = null;
      if (actionCommand != null) {
         if (actionCommand instanceof ActionEvent) {
            cmd = ((ActionEvent) actionCommand).getActionCommand();
         } else {
            cmd = actionCommand.toString();
         }
      }
      if (log.isDebugEnabled()) {
         log.debug("cmd:" + cmd);
      }
      // Each branch is a two-state toggle keyed on the button's disabled icon, compared by
      // reference with the shared static images. On the first click the disabled icon is
      // IMAGEN_GUARDAR, so the icons swap and the fields are enabled. The next click finds
      // IMAGEN_EDITAR, swaps the icons back, saves and then disables the fields.
      if (cmd.equals(EDIT_PINPAD)) {
         if (savePinpad.getDisabledIcon() == IMAGEN_GUARDAR) {
            savePinpad.setDisabledIcon(IMAGEN_EDITAR);
            savePinpad.setIcon(IMAGEN_GUARDAR);
            activarCamposPinpad();
         } else {
            savePinpad.setDisabledIcon(IMAGEN_GUARDAR);
            savePinpad.setIcon(IMAGEN_EDITAR);
            // The icons are already back in edit mode and the controls are disabled after saving.
            // The section therefore returns to view mode whether or not the save succeeded.
            guardarCamposPinpad();
            desactivarCamposPinpad();
         }
      }else
      if (cmd.equals(EDIT_LECTOR)) {
          if (saveLector.getDisabledIcon() == IMAGEN_GUARDAR) {
             saveLector.setDisabledIcon(IMAGEN_EDITAR);
             saveLector.setIcon(IMAGEN_GUARDAR);
             activarCamposLector();
          } else {
             saveLector.setDisabledIcon(IMAGEN_GUARDAR);
             saveLector.setIcon(IMAGEN_EDITAR);
             // Same order as the pinpad branch: restore icons, write the reader values, then lock
             // the reader controls.
             guardarCamposLector();
             desactivarCamposLector();
          }
      } else if (cmd.equals(EDIT_TECLADO)) {
          if (saveTeclado.getDisabledIcon() == IMAGEN_GUARDAR) {
             saveTeclado.setDisabledIcon(IMAGEN_EDITAR);
             saveTeclado.setIcon(IMAGEN_GUARDAR);
             activarCamposTeclado();
          } else {
             saveTeclado.setDisabledIcon(IMAGEN_GUARDAR);
             saveTeclado.setIcon(IMAGEN_EDITAR);
             // Keyboard flags are saved through ConfiguracionVU before the two checkboxes are
             // locked again.
             guardarCamposTeclado();
             desactivarCamposTeclado();
          }
      }
      log.info("fin");
   }
   
  /**
    * @return cbFirma
    */
   private JCheckBox getCbFirma() {
      log.info("inicio");
      if (cbFirma == null) {
         cbFirma = new JCheckBox("Capturar Firma");
         // Saved back as firma=1 or 0.
         cbFirma.setSelected(sistConfiguracion.isFirma());
         cbFirma.setFont(new java.awt.Font("Dialog", 0, 12));
      }
      if (log.isDebugEnabled()) {
         log.debug("cbFirma:" + this.cbFirma);
      }
      log.info("fin");
      return cbFirma;
   }
   
   /*
    * 
    * Lector
    * 
    */

   private JPanel getLector() {
      log.info("inicio");
      if (infoLector == null) {
         infoLector = new JPanel();
         infoLector.setLayout(new GridBagLayout());
         TitledBorder titledBorder = BorderFactory.createTitledBorder(
               BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
               " Lector de Cheques ", TitledBorder.DEFAULT_JUSTIFICATION,
               TitledBorder.DEFAULT_POSITION, null, null);
         titledBorder.setTitleColor(Color.BLACK);
         titledBorder.setTitleFont(new java.awt.Font("Dialog", 1, 11));
         infoLector.setBorder(titledBorder);
         // The reader's serial parameters have no sub-panel of their own. They sit directly in
         // this grid, in rows 1 and 2, under the use-reader option.
         infoLector.add(getLectorAux(), UtilFormas.setGridContraints("gridx=0,gridy=0,gridwidth=3", GridBagConstraints.WEST,
                 new Insets(0, 10, 5, 0)));
         
         // As in the pinpad section, each label is created before the getter that calls
         // setLabelFor on it.
         jlTipoLector = new JLabel();
         jlTipoLector.setText("Emulador: ");
         jlTipoLector.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_E);
         jlTipoLector.setFont(new java.awt.Font("Dialog", 0, 12));
         infoLector.add(jlTipoLector, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST,
               new Insets(0, 10, 5, 2)));

         infoLector.add(getCbTipoLector(), UtilFormas.setGridContraints("gridx=1,gridy=1",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 40)));

         

         jlPuertoSerialLector = new JLabel();
         jlPuertoSerialLector.setText("Puerto Serial: ");
         jlPuertoSerialLector.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_S);
         jlPuertoSerialLector.setFont(new java.awt.Font("Dialog", 0, 12));
         infoLector.add(jlPuertoSerialLector, UtilFormas.setGridContraints("gridx=2,gridy=1",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 2)));

         infoLector.add(getPuertoSerialLector(), UtilFormas.setGridContraints("gridx=3,gridy=1",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 40)));

         jlVelocidadLector = new JLabel();
         jlVelocidadLector.setText("Velocidad: ");
         jlVelocidadLector.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_V);
         jlVelocidadLector.setFont(new java.awt.Font("Dialog", 0, 12));
         infoLector.add(jlVelocidadLector, UtilFormas.setGridContraints("gridx=4,gridy=1",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));

         
         infoLector.add(getVelocidadLector(), UtilFormas.setGridContraints("gridx=5,gridy=1",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));
         
         JLabel jlEspacioLector = new JLabel();
         jlEspacioLector.setText("   ");
         
         infoLector.add(jlEspacioLector, UtilFormas.setGridContraints("gridx=6,gridy=1",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 30)));

        

         jlParidadLector = new JLabel();
         jlParidadLector.setText("Paridad: ");
         jlParidadLector.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_P);
         jlParidadLector.setFont(new java.awt.Font("Dialog", 0, 12));
         infoLector.add(jlParidadLector, UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST,
               new Insets(0, 10, 5, 2)));

         infoLector.add(getParidadLector(), UtilFormas.setGridContraints("gridx=1,gridy=2",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));

        

         jlBitsDatosLector = new JLabel();
         jlBitsDatosLector.setText("Bits de Datos: ");
         jlBitsDatosLector.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_D);
         jlBitsDatosLector.setFont(new java.awt.Font("Dialog", 0, 12));
         infoLector.add(jlBitsDatosLector, UtilFormas.setGridContraints("gridx=2,gridy=2",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 2)));

         infoLector.add(getBitsDatosLector(), UtilFormas.setGridContraints("gridx=3,gridy=2",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));

         
         // The toggle button shares row 2 with the data-bits combo, spans columns 4 to 6 and is
         // anchored at the right edge.
         infoLector.add(getSaveLector(), UtilFormas.setGridContraints("gridx=4,gridy=2,gridwidth=3",
                 GridBagConstraints.EAST, new Insets(0, 0, 5, 2)));
         
      }
      if (log.isDebugEnabled()) {
         log.debug("infoLector:" + this.infoLector);
      }
      log.info("fin");
      return infoLector;
   }

   /**
    * @return cbTipoLector
    */
   @SuppressWarnings("unchecked")
   private JComboBox getCbTipoLector() {
      log.info("inicio");
      
      String emulador = "";
      String id = "";      
      int cont = 0;
      int pos = 0;
      
      if (cbTipoLector == null) {
    	  cbTipoLector = new JComboBox();
    	  // Same parsing as the pinpad type list, but taking the reader lists and
    	  // getTipoLectorCheque.
    	  emulador = configuracion.getEmuladorLector();
          id = configuracion.getIdLector();
          int tipo = sistConfiguracion.getTipoLectorCheque();
      
    	  StringTokenizer desc = new StringTokenizer(emulador, ",");
    	  StringTokenizer valor = new StringTokenizer(id, ",");    	  
    	  
         //Valida que la cantidad de descripciones coincida con la de ids
    	  if (valor.countTokens() != desc.countTokens()) {
    		  OwnOptionPane.showMessageDialog(parent,"Error en archivo de configuración (vposuniversal.ini).Por favor verifique la sección lectores.","Vpos",JOptionPane.ERROR_MESSAGE);
    	  }
    	  
    	  while (valor.hasMoreTokens()) {
    		  String idLector = valor.nextToken();
    		  // Here each id takes the next description with no fallback. The description list
    		  // must hold at least as many entries as the id list; otherwise
    		  // StringTokenizer.nextToken throws NoSuchElementException after the mismatch dialog.
    		  // Extra descriptions are ignored.
    		  cbTipoLector.addItem(new InfoCombo(desc.nextToken(),idLector));
    		  // Example: ids "1,2" with stored type 2 select index 1. No match selects index 0,
    		  // and an empty id list makes setSelectedIndex(0) throw.
    		  if (idLector.equals(tipo+"")) {
    			  pos = cont;
    		  }
    		  cont++;
    	  }
         cbTipoLector.setPreferredSize(new java.awt.Dimension(100, 21));
         cbTipoLector.setToolTipText("Indique el tipo de lector a utilizar");
         cbTipoLector.setSelectedIndex(pos);
         cbTipoLector.setFont(new java.awt.Font("Dialog", 0, 12));
         jlTipoLector.setLabelFor(cbTipoLector);         
      }
      if (log.isDebugEnabled()) {
         log.debug("cbTipoLector" + this.cbTipoLector);
      }
      log.info("fin");
      return cbTipoLector;
   }

   /**
    * @return puertoSerialLector
    */
   @SuppressWarnings("deprecation")
   private AppJFormattedTextField getPuertoSerialLector() {
      log.info("inicio");
      if (puertoSerialLector == null) {
    	  try {
				// A 50-position '*' mask accepts any port name up to 50 characters, such as COM1
				// or /dev/ttyS0. This line reassigns the shared mascara field.
				mascara = new MaskFormatter("**************************************************");
				puertoSerialLector = new AppJFormattedTextField();				
				mascara.install(puertoSerialLector);
				// setColumns(4) only sets the preferred width; longer names scroll inside the
				// field.
				puertoSerialLector.setColumns(4);
				puertoSerialLector.setToolTipText("Indique el identificador de puerto serial a utilizar, ej: COM1, /dev/ttyS0");
				puertoSerialLector.setFont(new java.awt.Font("Dialog", 0, 12));
				// The reader port is free text, unlike the pinpad's list of detected ports, so a
				// name that is not currently present can still be entered and saved.
				puertoSerialLector.setText(sistConfiguracion.getPuertoLectorCheque());
				jlPuertoSerialLector.setLabelFor(puertoSerialLector);		
			} catch (ParseException e) {
				e.getMessage();
			}           
      }
      if (log.isDebugEnabled()) {
         log.debug("puertoSerialLector:" + this.puertoSerialLector);
      }
      log.info("fin");
      return puertoSerialLector;
   }

   /**
    * @return velocidadLector
    */
   private JComboBox getVelocidadLector() {
      log.info("inicio");
      if (velocidadLector == null) {
    	  int cont = 0;
          int pos = 0;
    	  // Same baud list and index-0 fallback as the pinpad speed combo, matched against
    	  // getVelocidadLectorCheque.
    	  String[] valor = {"1200","2400","4800","9600","19200","38400","57600"};
         velocidadLector = new JComboBox();
         velocidadLector.setPreferredSize(new java.awt.Dimension(65, 21));
         velocidadLector.setToolTipText("Indique la velocidad de comunicación del lector");
         velocidadLector.setFont(new java.awt.Font("Dialog", 0, 12));
         String tmp = sistConfiguracion.getVelocidadLectorCheque()+"";
         for (int i = 0; i < valor.length;i++) {
        	 velocidadLector.addItem(new InfoCombo(valor[i],valor[i]));
         if(valor[i].equals(tmp))
   	    	 	{
    	    		 pos = cont;
   	    	 	}
   	     	  cont++;
    	  }
         velocidadLector.setSelectedIndex(pos);
      }
      if (log.isDebugEnabled()) {
         log.debug("velocidadLector:" + this.velocidadLector);
      }
      log.info("fin");
      return velocidadLector;
   }

   /**
    * @return cbParidadLector
    */
   private JComboBox getParidadLector() {
      log.info("inicio");
      if (cbParidadLector == null) {
    	  int cont = 0;
          int pos = 0;
    	  // Same parallel name and code arrays as the pinpad parity; the stored
    	  // getParidadLectorCheque value picks the index, and anything unknown falls back to Par.
    	  String[] descripcion = {"Par","Impar","Ninguna"};
    	  String[] valor = {"E","O","N"};
         cbParidadLector = new JComboBox();
         cbParidadLector.setPreferredSize(new java.awt.Dimension(100, 21));
         cbParidadLector.setToolTipText("Indique la paridad");
         cbParidadLector.setFont(new java.awt.Font("Dialog", 0, 12));
         String tmp = sistConfiguracion.getParidadLectorCheque()+"";
         for (int i = 0; i < descripcion.length; i++){
        	 cbParidadLector.addItem(new InfoCombo(descripcion[i],valor[i]));
    	    	 if(valor[i].equals(tmp))
    	    	 	{
    	    		 pos = cont;
    	    	 	}
    	     	  cont++;
    	  }
         cbParidadLector.setSelectedIndex(pos);
      }
      	
      if (log.isDebugEnabled()) {
         log.debug("cbParidadLector:" + this.cbParidadLector);
      }
      log.info("fin");
      return cbParidadLector;
   }

   /**
    * @return cbBitsDatosLector
    */
   private JComboBox getBitsDatosLector() {
      log.info("inicio");
      if (cbBitsDatosLector == null) {
    	  int cont = 0;
          int pos = 0;
    	  // A stored 7 selects index 2. An unlisted value falls back to 5.
    	  String[] valor = {"5","6","7","8"};
         cbBitsDatosLector = new JComboBox();
         cbBitsDatosLector.setPreferredSize(new java.awt.Dimension(48, 21));
         cbBitsDatosLector.setToolTipText("Indique el número de bits de datos");
         cbBitsDatosLector.setFont(new java.awt.Font("Dialog", 0, 12));
         String tmp = sistConfiguracion.getBitsDatosLectorCheque()+"";
         for (int i = 0; i < valor.length; i++) {
        	 cbBitsDatosLector.addItem(new InfoCombo(valor[i],valor[i]));
        	 if(valor[i].equals(tmp))
	    	 	{
	    		 pos = cont;
	    	 	}
	     	  cont++;
           }         
         cbBitsDatosLector.setSelectedIndex(pos); 
      }
      if (log.isDebugEnabled()) {
         log.debug("cbBitsDatosLector:" + this.cbBitsDatosLector);
      }
      log.info("fin");
      return cbBitsDatosLector;
   }
   
   
   /**
    * Same edit and save toggle setup as getSavePinpad, with EDIT_LECTOR as the command.
    */
   private AppJButton getSaveLector() {
	      log.info("inicio");
	      if (saveLector == null) {
	         saveLector = new AppJButton();
	         saveLector.setPreferredSize(new Dimension(25, 20));
	         saveLector.setIcon(IMAGEN_EDITAR);
	         saveLector.setDisabledIcon(IMAGEN_GUARDAR);
	         saveLector.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent event) {
	               windowAction(event);
	            }
	         });
	         saveLector.setActionCommand(EDIT_LECTOR);
	      }
	      if (log.isDebugEnabled()) {
	         log.debug("saveLector:" + this.saveLector);
	      }
	      log.info("fin");
	      return saveLector;
	   }
   
   
   /**
    * @return cbUsarLector
    */
   private JCheckBox getCbUsarLector() {
      log.info("inicio");
      if (cbUsarLector == null) {
         cbUsarLector = new JCheckBox("Usar Lector de Cheques");
         // Saved under section lectorcheque, key lectorcheque, as 1 or 0.
         cbUsarLector.setSelected(sistConfiguracion.isUsarLector());
         cbUsarLector.setFont(new java.awt.Font("Dialog", 0, 12));
      }
      if (log.isDebugEnabled()) {
         log.debug("cbUsarLector:" + this.cbUsarLector);
      }
      log.info("fin");
      return cbUsarLector;
   }
   

   
   /**
    * Activa la entrada de datos de los campos Lector
    * 
    */
   private void activarCamposLector() {
      log.info("inicio");
      // The use-reader checkbox is enabled together with the rest. Its state does not enable or
      // disable the other reader controls.
      cbUsarLector.setEnabled(true);
      cbTipoLector.setEnabled(true);
      velocidadLector.setEnabled(true);
      puertoSerialLector.setEnabled(true);
      cbParidadLector.setEnabled(true);
      cbBitsDatosLector.setEnabled(true);
      cbUsarLector.requestFocusInWindow();
      log.info("fin");
   }

   /**
    * Guarda los datos del Lector
    */
   
   private void guardarCamposLector()
   {
	    log.info("inicio");
		try {	    	    
	    
	    	// The port text is trimmed so the mask's placeholder spaces are not written. The other
	    	// four values are InfoCombo codes.
	    	vposFile.setString("checkread","puerto", puertoSerialLector.getText().trim());
	    	vposFile.setString("checkread","velocidad",((InfoCombo)velocidadLector.getSelectedItem()).getValor());
	    	vposFile.setString("checkread","tipo",((InfoCombo)cbTipoLector.getSelectedItem()).getValor());
	    	vposFile.setString("checkread","paridad",((InfoCombo)cbParidadLector.getSelectedItem()).getValor());
	    	vposFile.setString("checkread","bitsDatos",((InfoCombo)cbBitsDatosLector.getSelectedItem()).getValor());
	    	// The use-reader flag goes to its own section, lectorcheque, rather than to checkread
	    	// with the communication values.
	    	vposFile.setInt("lectorcheque","lectorcheque",cbUsarLector.isSelected()?1:0);
	    	
	    	
			vposFile.flush();
			ConfiguracionVP.reloadData();
		} catch (VPosException e) {
			log.fatal("error",e);
			OwnOptionPane.showMessageDialog(parent,"Error al intentar actualizar archivo de configuración vposconf.ini","Configuración Vpos",JOptionPane.ERROR_MESSAGE);
			
		}
	    	
	    log.info("fin");
   }
   
   /**
    * Desactiva la entrada de datos de los campos Lector
    */
   private void desactivarCamposLector() {
      log.info("inicio");
      // Also called from the constructor right after getLector builds these controls.
      cbUsarLector.setEnabled(false);
      cbTipoLector.setEnabled(false);
      velocidadLector.setEnabled(false);
      puertoSerialLector.setEnabled(false);
      cbParidadLector.setEnabled(false);
      cbBitsDatosLector.setEnabled(false);
      log.info("fin");
   }

   /**
    * Builds the one-row keyboard section. Its two checkboxes take their state from ConfiguracionVU
    * rather than ConfiguracionVP.
    */
   private JPanel getTecladoVirtual() {
      log.info("inicio");
      if (infoTecladoVirtual == null) {
         infoTecladoVirtual = new JPanel();
         infoTecladoVirtual.setLayout(new GridBagLayout());
         TitledBorder titledBorder = BorderFactory.createTitledBorder(
               BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
               " Teclado Virtual ", TitledBorder.DEFAULT_JUSTIFICATION,
               TitledBorder.DEFAULT_POSITION, null, null);
         titledBorder.setTitleColor(Color.BLACK);
         titledBorder.setTitleFont(new java.awt.Font("Dialog", 1, 11));
         infoTecladoVirtual.setBorder(titledBorder);
         // Right insets of 70 and 155 space the two checkboxes so that the button ends up at the
         // right edge.
         infoTecladoVirtual.add(getCbTecladoVirtual(), UtilFormas.setGridContraints("gridx=0,gridy=0,gridwidth=1",
               GridBagConstraints.WEST, new Insets(0, 5, 5, 70)));
         
         infoTecladoVirtual.add(getCbBordeTeclado(), UtilFormas.setGridContraints("gridx=1,gridy=0,gridwidth=1",
               GridBagConstraints.WEST, new Insets(0, 0, 5, 155)));
         
         infoTecladoVirtual.add(getSaveTeclado(), UtilFormas.setGridContraints("gridx=2,gridy=0,gridwidth=1",
                 GridBagConstraints.EAST, new Insets(0, 0, 5, 2)));         

      }
      if (log.isDebugEnabled()) {
         log.debug("infoTecladoVirtual:" + this.infoTecladoVirtual);
      }
      log.info("fin");
      return infoTecladoVirtual;
   }

   /**
    * @return cbTecladoVirtual
    */
   private JCheckBox getCbTecladoVirtual() {
      log.info("inicio");
      if (cbTecladoVirtual == null) {
         cbTecladoVirtual = new JCheckBox("Usar Teclado Virtual");
         // Initial state comes from ConfiguracionVU.isTecladoVirtual and is saved back through
         // setTecladoVirtual.
         cbTecladoVirtual.setSelected(configuracion.isTecladoVirtual());
         cbTecladoVirtual.setFont(new java.awt.Font("Dialog", 0, 12));
      }
      if (log.isDebugEnabled()) {
         log.debug("cbTecladoVirtual:" + this.cbTecladoVirtual);
      }
      log.info("fin");
      return cbTecladoVirtual;
   }
   
   
   /**
    * @return cbBordeTeclado
    */
   private JCheckBox getCbBordeTeclado() {
      log.info("inicio");
      if (cbBordeTeclado == null) {
         cbBordeTeclado = new JCheckBox("Incluir Borde en Botones");
         // Initial state comes from isBordeTeclado and is saved back through setBordeTeclado.
         cbBordeTeclado.setSelected(configuracion.isBordeTeclado());
         cbBordeTeclado.setFont(new java.awt.Font("Dialog", 0, 12));
      }
      if (log.isDebugEnabled()) {
         log.debug("cbBordeTeclado:" + this.cbBordeTeclado);
      }
      log.info("fin");
      return cbBordeTeclado;
   }
   
   /**
    * Activa la entrada de datos de los campos Teclado
    * 
    */
   private void activarCamposTeclado() {
      log.info("inicio");
      cbTecladoVirtual.setEnabled(true);
      cbBordeTeclado.setEnabled(true);
      // Focus goes to the first keyboard checkbox so editing starts there.
      cbTecladoVirtual.requestFocusInWindow();
      log.info("fin");
   }
   
   /**
    * Desactiva la entrada de datos de los campos Teclado
    */
   private void desactivarCamposTeclado() {
      log.info("inicio");
      // Unlike desactivarCamposPinpad, this makes no focus request.
      cbTecladoVirtual.setEnabled(false);
      cbBordeTeclado.setEnabled(false);
      log.info("fin");
   }

   /**
    * Same toggle setup as the other two save buttons, with EDIT_TECLADO as the command.
    */
   private AppJButton getSaveTeclado() {
      log.info("inicio");
      if (saveTeclado == null) {
         saveTeclado = new AppJButton();
         saveTeclado.setPreferredSize(new Dimension(25, 20));
         saveTeclado.setIcon(IMAGEN_EDITAR);
         saveTeclado.setDisabledIcon(IMAGEN_GUARDAR);
         saveTeclado.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
               windowAction(event);
            }
         });
         saveTeclado.setActionCommand(EDIT_TECLADO);
      }
      if (log.isDebugEnabled()) {
         log.debug("saveTeclado:" + this.saveTeclado);
      }
      log.info("fin");
      return saveTeclado;
   }
   
   
   /**
    * Guarda los datos del Teclado Virtual
    * 
    */
   
   private void guardarCamposTeclado() {
      log.info("inicio");
      try {	    	
	    	// Both writes go through ConfiguracionVU setters, not vposFile. They share one try
	    	// block, so if setTecladoVirtual throws, setBordeTeclado is skipped.
	    	configuracion.setTecladoVirtual(cbTecladoVirtual.isSelected());
	    	configuracion.setBordeTeclado(cbBordeTeclado.isSelected());
	    	
		} catch (VposUniversalException e) {
			// After the error is logged and shown, windowAction still locks the checkboxes, which
			// keep the values the user chose.
			log.fatal("error",e);
		    OwnOptionPane.showMessageDialog(parent,"Error al intentar actualizar archivo de configuración vposuniversal.ini","Configuración Vpos",JOptionPane.ERROR_MESSAGE);			
	    }
	    	
	    log.info("fin"); 
   }

   
   
} //fin de la clase PanelDispositivos
