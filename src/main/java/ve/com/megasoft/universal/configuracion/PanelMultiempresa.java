package ve.com.megasoft.universal.configuracion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.VposMap;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.UtilFile;

/*******************************************************************************
 * Nombre: PanelMultiempresa
 * 
 * Descripción: Gestiona la configuración para el modo multiempresa
 * 
 ******************************************************************************/

public class PanelMultiempresa extends JPanel {
  private static final long    serialVersionUID  = 1L;
  private static final Logger  log               = Logger.getLogger(PanelMultiempresa.class);
  private JFrame                parent;
  private static final ImageIcon IMAGEN_GUARDAR   = ConfiguracionVU.iGuardar;
  private static final ImageIcon IMAGEN_EDITAR    = ConfiguracionVU.iEditar;
  private static final ImageIcon IMAGEN_INSERTAR  = ConfiguracionVU.iInsertar;
  private ConfiguracionVP              sistConfiguracion = null;
  private transient IniFile    vposFile          = null;
  
  // Paneles
  // Activacion del modo multiempresa
  private transient JPanel      infoGeneral       = null;
  // Empresas configuradas
  private transient JPanel      infoVtid          = null;
  // Datos para agregar una empresa
  private transient JPanel      infoEmpresa       = null;
  // Boton que activara el cambio de la informacion del panel de activacion.
  private transient AppJButton  saveGeneral       = null;
  
  // Boton para agregar una empresa a la lista de terminales.
  private transient AppJButton insertEmpresa = null;
  
  private transient JCheckBox   cbMultiempresa    = null;
  private transient JLabel      jlVtid            = null;
  private transient JLabel      jlDescripcion     = null;
  private transient JLabel      jlRif             = null;
  private transient JLabel      jlNombreEmpresa   = null;
  private transient JLabel      jlLocalidad       = null;
  // lista terminales
  private transient JTable      jtTerminales      = null;
  // Etiqueta
  private transient JLabel      jlApoyo           = null;
  // Terminal Virtual
  private transient AppJFormattedTextField vtid              = null;
  // Descripcion
  private transient AppJFormattedTextField descripcion       = null;
  // Rif
  private transient AppJFormattedTextField rif               = null;
  // Nombre de la empresa
  private transient AppJFormattedTextField nombreEmpresa     = null;
  // Localidad
  private transient AppJFormattedTextField localidad         = null;
  // Indica si es cuando se esta editando el panel de activacion
  private static final String   EDIT_GENERAL      = "editGeneral";
  // Indica cuando se estan insertando datos y que se necesita almacenarlos.
  private static final String   INSERT_EMPRESA    = "insertEmpresa";
  // Barra de desplazamiento
  protected transient JScrollPane    scrollTerminales;
  // modelo para vistas
  private transient ModeloTabla modelTerminales;
  /**
   * These VTIDs were removed from the table, and their configuration directories are deleted on
   * the next save.
   */
  private transient String[]    vtidEliminado     = new String[0];
  /**
   * Used when saving to create the configuration file of a VTID that does not have one yet.
   */
  private transient VposMap vmap = null;
  private transient ConfiguracionVU configuracion = null;
  /**
   * Constructor se encarga de ubicar los diferentes componentes en la ventana
   * de configuracion
   */
  public PanelMultiempresa(JFrame parent) {
    // If either configuration singleton cannot be obtained, the constructor returns here and the
    // panel is left with no components.
    super(new GridBagLayout());
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    this.parent = parent;
    
    try {
      configuracion = ConfiguracionVU.getInstance();
      
      sistConfiguracion = ConfiguracionVP.getInstance();
    } catch (Exception e) {
      log.fatal("error", e);
      OwnOptionPane.showMessageDialog(parent,
          "Error al intentar cargar la configuración.",
          "Configuración Vpos",
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    vposFile = sistConfiguracion.getVposConf();
    vmap = new VposMap(configuracion.getRutaConf());

    // Se agrega el panel en el cual se indica si es multiempresa o no.
    add(
        getinfoGeneral(),
        UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill=" + GridBagConstraints.HORIZONTAL,
            GridBagConstraints.CENTER, new Insets(5, 0, 8, 0)));
    // This must run after getinfoGeneral(), which creates cbMultiempresa. The activation checkbox
    // starts disabled until the edit button is pressed.
    desactivarCamposGeneral();
    // Se agrega el panel en el cual se ingresan los datos para una terminal.
    add(
        getinfoEmpresa(),
        UtilFormas.setGridContraints("gridx=0,gridy=1,ipadx=14,fill=" + GridBagConstraints.HORIZONTAL,
            GridBagConstraints.CENTER, new Insets(10, 0, 8, 0)));
    // Se agrega el panel en el cual van a reflejarse los datos de las terminales
    // ya insertadas.
    add(
        getinfoVtid(),
        UtilFormas.setGridContraints("gridx=0,gridy=2,ipadx=14,fill=" + GridBagConstraints.HORIZONTAL,
            GridBagConstraints.CENTER, new Insets(10, 0, 158, 0)));
    // This must come after both getinfoEmpresa() and getinfoVtid(), because it touches vtid,
    // descripcion, rif, insertEmpresa and jtTerminales, which only exist once those panels are
    // built.
    if (sistConfiguracion.isActivada()) {
      activarCamposEmpresa();
    } else {
      desactivarCamposEmpresa();
    }

    if (log.isInfoEnabled()) {
      log.info("fin");
    }
  }

  /**
   * Metodo getInfoGeneral se encarga de agregar al panel el contenido de la
   * seccion de activacion del modo multiempresa
   */
  private JPanel getinfoGeneral() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }
    // Si la referencia al panel es nula
    if (infoGeneral == null) {
      infoGeneral = new JPanel();
      infoGeneral.setLayout(new GridBagLayout());
      // Se crean, se le establecen caracteristicas y se agregan los componentes
      // necesarios a este sub-panel de activacion.
      TitledBorder titledBorder =
          BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
              EtchedBorder.LOWERED), " Activación ", TitledBorder.DEFAULT_JUSTIFICATION,
              TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
      titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
      infoGeneral.setBorder(titledBorder);
      infoGeneral.add(getCbMultiempresa(), UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, 
          new Insets(2, 0, 5, 0)));
      // Boton para guardar
      infoGeneral.add(getsaveGeneral(), UtilFormas.setGridContraints("gridx=4,gridy=0", GridBagConstraints.EAST,
          new Insets(2, 367, 5, 0)));
    }
    
    if (log.isDebugEnabled()) {
      log.debug("infoGeneral:" + infoGeneral);
    }
   
    if (log.isInfoEnabled()) {
      log.info("fin");
    }
   
    return infoGeneral;
  }

  /**
   * Casilla para activar o desactivar el modo multiempresa
   */
  private JCheckBox getCbMultiempresa() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    if (cbMultiempresa == null) {
      cbMultiempresa = new JCheckBox("Modo Multiempresa");
      cbMultiempresa.setToolTipText("Indique si será habilitado el modo multiempresa");
      cbMultiempresa.setFont(new Font("Dialog", Font.PLAIN, 12));
      cbMultiempresa
          .addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(
                java.awt.event.ActionEvent e) {
              // Toggling the checkbox only enables or disables the fields. Nothing is written
              // until the save button is pressed.
              if (cbMultiempresa.isSelected()) {
                activarCamposEmpresa();
              } else {
                desactivarCamposEmpresa();
              }
            }
          });
      // The listener is registered before this call, but setSelected does not fire an ActionEvent.
      // The listener therefore does not run while the panel is being built, and the constructor
      // applies the initial state to the company fields itself.
      cbMultiempresa.setSelected(sistConfiguracion.isActivada());
    }

    if (log.isDebugEnabled()) {
      log.debug("cbMultiempresa:" + cbMultiempresa);
    }
    
    if (log.isInfoEnabled()) {
      log.info("fin");
    }
    
    return cbMultiempresa;
  }

  /**
   * Boton que sera utilizado para editar y guardar la configuracion.
   * 
   * @return AppJButton
   */
  private AppJButton getsaveGeneral() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    // Si el boton es nulo
    if (saveGeneral == null) {
      saveGeneral = new AppJButton();
      // Se le establecen las caracteristicas al boton
      saveGeneral.setPreferredSize(new Dimension(25, 20));
      // The disabled icon doubles as the button's state flag. With IMAGEN_GUARDAR as disabled
      // icon, the panel is in view mode and the next click enters edit mode. windowAction tests
      // this by reference, so these must stay the same ImageIcon instances.
      saveGeneral.setIcon(IMAGEN_EDITAR);
      saveGeneral.setDisabledIcon(IMAGEN_GUARDAR);
      saveGeneral.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(
            java.awt.event.ActionEvent event) {
          windowAction(event);
        }
      });
      // The command string routes the click in windowAction to the edit/save toggle.
      saveGeneral.setActionCommand(EDIT_GENERAL);
    }
  
    if (log.isDebugEnabled()) {
      log.debug("saveGeneral:" + saveGeneral);
    }
   
    if (log.isInfoEnabled()) {
      log.info("fin");
    }
    
    return saveGeneral;
  }

  /**
   * Cuando se activan los componentes que no se podian modificar en la seccion de
   * activacion.
   * 
   */
  private void activarCamposGeneral() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    cbMultiempresa.setEnabled(true);
    cbMultiempresa.requestFocusInWindow();

    if (log.isInfoEnabled()) {
      log.info("fin");
    }
  }

  /**
   * Cuando se desactivan los componentes de la seccion de activacion.
   * 
   */
  private void desactivarCamposGeneral() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    cbMultiempresa.setEnabled(false);

    if (log.isInfoEnabled()) {
      log.info("fin");
    }
  }

  /**
   * Guarda la configuracion multiempresa y los datos de cada terminal.
   * 
   */
  private void guardarCamposGeneral() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    String sCodigos = "", sDescripciones = "", sVtid = ""; 
    String sFile = "", separador;
    
    try {
      // The activation flag is stored as "si" or "no".
      vposFile.setString("multiempresa", "activada", cbMultiempresa.isSelected() ? "si" : "no");

      // Se recorre cada terminal de la tabla
      for (int i = 0; i < modelTerminales.getRowCount(); i++) {
        // No separator is added before the first code. For rows with VTIDs "T1" and "T2" and
        // descriptions "A" and "B", codigo becomes "T1,T2" and descripcion "A,B". The two lists
        // are paired by position.
        separador = "".equals(sCodigos) ? "" : ",";
        
        //concatenamos los codigos y descripciones
        sVtid = (String)modelTerminales.getValueAt(i, 0);
        
        sCodigos += separador+sVtid;
        sDescripciones += separador+String.valueOf(modelTerminales.getValueAt(i, 1)).replace(',', ' ');
        
        // Se actualiza cada empresa
        sFile = configuracion.getRutaConf() + sVtid + "\\" + sVtid + ".ini";
        
        //si no existe, lo creamos primero
        if(!UtilFile.existeArchivo(sFile)) {
          // If creating the map fails, the error is shown and the loop still goes on to write the
          // multiempresa keys for this VTID.
          try {
            vmap.setConfMap(sVtid);          
          } catch (VPosException ex) {
            log.fatal("error", ex);
            OwnOptionPane.showMessageDialog(parent,
                "Error al intentar crear archivo de configuración "+sVtid+".ini.",
                "Configuración Vpos",
                JOptionPane.ERROR_MESSAGE);   
          }    
        }                
        
        IniFile iniFile = new IniFile(sFile);
        // Column order in the model is 0 VTID, 1 description, 2 header (nombreEmpresa), 3
        // localidad, 4 RIF. These indices must match setColumnIdentifiers and the row arrays built
        // in mostrarTerminales and guardarCamposEmpresa.
        iniFile.setString("multiempresa","rif",(String)modelTerminales.getValueAt(i, 4));
        iniFile.setString("multiempresa","nombreEmpresa",(String)modelTerminales.getValueAt(i, 2));
        iniFile.setString("multiempresa","localidad",(String)modelTerminales.getValueAt(i, 3));
        iniFile.flush();
      }

      // The code and description lists are written only after every per-terminal file has been
      // handled. An empty table writes empty strings for both.
      vposFile.setString("multiempresa", "codigo", sCodigos);
      vposFile.setString("multiempresa", "descripcion", sDescripciones);
      vposFile.flush();
      // Se eliminan los directorios de las terminales borradas
      for (int i = 0; i < vtidEliminado.length; i++) {
        // Directories of removed terminals are deleted after vposconf.ini has been flushed without
        // them.
        Util.borrarDirectorio(new File(configuracion.getRutaConf() + vtidEliminado[i] + "\\"));
      }
      vtidEliminado = new String[0];
      // Se recargan los valores de la configuracion
      ConfiguracionVP.reloadData();

    } catch (VPosException ex) {
      log.fatal("error", ex);
      OwnOptionPane.showMessageDialog(parent,
          "Error al intentar actualizar archivo de configuración vposconf.ini",
          "Configuración Vpos",
          JOptionPane.ERROR_MESSAGE);   
    }
    
    if (log.isInfoEnabled()) {
      log.info("fin");
    }
  }

  /**
   * Barra de desplazamiento que dispondra de una seccion de informacion de las
   * terminales introducidas.
   * 
   * @return JScrollPane
   */
  private JScrollPane getJtTerminales() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    // Si la lista es nula
    if (jtTerminales == null) {
      // Creamos una tabla con un modelo de cinco columnas
      modelTerminales = new ModeloTabla();
      modelTerminales.addTableModelListener(null);
      modelTerminales.setColumnIdentifiers(new String[] { "VTID", "Empresa",
          "Encabezado " ,"Localidad","RIF" });
      jtTerminales = new JTable(modelTerminales);
      // Sete el alto de la fila
      jtTerminales.setRowHeight(20);
      // Se establece el tamano del area visible de la tabla
      jtTerminales.setPreferredScrollableViewportSize(new Dimension(480, 170));
      // Se establece la fuente del material a colocar en la tabla
      jtTerminales.setFont(new Font("Dialog", Font.PLAIN, 12));
      // Se establece el estilo del encabezado de columnas
      JTableHeader tblHdr = jtTerminales.getTableHeader();
      tblHdr.setFont(new Font("Dialog", Font.BOLD, 12));
      // Se agrega una barra de scroll
      scrollTerminales = new JScrollPane(jtTerminales);
      scrollTerminales.setMinimumSize(new Dimension(480, 170));
      scrollTerminales.setMaximumSize(new Dimension(480, 170));
      // Llamado al metodo mostrarTerminales()
      mostrarTerminales();
      // Cuando se presiona una tecla sobre una fila seleccionada se llama
      // al metodo eliminarEmpresas.
      jtTerminales.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          eliminarEmpresas(e);
        }
      });
    }

    if (log.isDebugEnabled()) {
      log.debug("scrollTerminales:" + scrollTerminales);
    }
    
    if (log.isInfoEnabled()) {
      log.info("fin");
    }
    
    return scrollTerminales;
  }

  /**
   * Funcion para eliminar la(s) empresas seleccionadas de la lista.
   * @param e
   *        KeyEvent
   */
  private void eliminarEmpresas(KeyEvent e) {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    if (log.isDebugEnabled()) {
      log.debug("e:" + e);
    }

    if (e.getKeyChar() == '\u007F' && jtTerminales.getSelectedRowCount() > 0) {
      String[] nomOpciones = { "Si", "No" };
      final int seleccion = OwnOptionPane.showOptionDialog(parent,
          "¿Desea eliminar las empresas seleccionadas?",
          "Vpos Universal",
          JOptionPane.YES_NO_CANCEL_OPTION,
          JOptionPane.WARNING_MESSAGE,
          null, nomOpciones, "si");
      // Index 0 is "Si" in nomOpciones. Any other answer, including closing the dialog, keeps the
      // rows.
      if (seleccion == 0) {
        // Capturo las filas a eliminar
        int indices[] = jtTerminales.getSelectedRows();
        String[] previos = vtidEliminado;
        vtidEliminado = new String[previos.length + indices.length];
        System.arraycopy(previos, 0, vtidEliminado, 0, previos.length);
        for (int i = 0; i < indices.length; i++) {
          vtidEliminado[previos.length + i] = (String) modelTerminales.getValueAt(indices[i], 0);
        }
        // After each removal the table adjusts its selection, so the loop repeats until no
        // selected row remains.
        while (jtTerminales.getSelectedRowCount() > 0) {
          modelTerminales.removeRow(jtTerminales.getSelectedRow());
        }
        // Deleting rows puts the button into save mode, so the next click persists the removal.
        // The rows disappear from the table now, but their directories are deleted only on save.
        saveGeneral.setDisabledIcon(IMAGEN_EDITAR);
        saveGeneral.setIcon(IMAGEN_GUARDAR);
        saveGeneral.requestFocusInWindow();
      }
    }

    if (log.isInfoEnabled()) {
      log.info("fin");
    }
  }

  /**
   * Funcion para mostrar las terminales en la tabla al momento de cargar la
   * configuracion.
   * 
   */
  private void mostrarTerminales() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    String rifTerminal, nombreEmpresa, localidad;
    Object[] empresas = new Object[5];
    String codigos =  sistConfiguracion.getTermCod();
        
    // A missing code or description list is treated as empty, which produces no rows.
    codigos = codigos==null?"":codigos;

    String descripciones =  sistConfiguracion.getDescripcion();
    
    descripciones = descripciones==null?"":descripciones;
    // Obtengo los vtid y las descripciones del archivo de configuracion
    // general
    StringTokenizer vtid = new StringTokenizer(codigos, ",");
    // StringTokenizer skips empty tokens. An input such as "A,,B" yields two entries, which can
    // misalign codes and descriptions when either list has empty items.
    StringTokenizer descripcion = new StringTokenizer(descripciones, ",");
    // Leemos cada terminal
    String terminalFile;
    Properties props;
    FileInputStream fis;
    String descTmp;
    while (vtid.hasMoreTokens()) {
      terminalFile = vtid.nextToken();
      props = new Properties();
      fis = null;
      try {
        // The .ini is read with Properties. A section header line like [multiempresa] simply
        // becomes a key of its own, and rif, nombreEmpresa and localidad are looked up without a
        // section prefix. A key missing from the file leaves a null cell.
        fis = new FileInputStream(configuracion.getRutaConf() + terminalFile + "\\"
            + terminalFile + ".ini");
        props.load(fis);
        rifTerminal = props.getProperty("rif");
        nombreEmpresa = props.getProperty("nombreEmpresa");
        localidad = props.getProperty("localidad"); 
        
      } catch (FileNotFoundException ex) {
        // A missing or unreadable terminal file still produces a row, with empty RIF, header and
        // locality.
        log.fatal("error",ex);
        rifTerminal = "";
        nombreEmpresa = "";
        localidad = "";
      } catch (IOException ex) {
        log.fatal("error",ex);
        rifTerminal = "";
        nombreEmpresa = "";
        localidad = "";
      } finally {
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException ex) {
            log.error("error", ex);
          }
        }
      }
      // If there are more codes than descriptions, the extra rows get an empty description.
      descTmp = descripcion.hasMoreTokens() ? descripcion.nextToken() : "";
      empresas[0] = terminalFile;
      empresas[1] = descTmp;
      empresas[2] = nombreEmpresa;
      empresas[3] = localidad;
      empresas[4] = rifTerminal;
      
      // addRow copies the array's values into the model, so reusing the same empresas array on
      // every iteration is fine.
      modelTerminales.addRow(empresas);
    }
    
    if (log.isInfoEnabled()) {
      log.info("fin");
    }
  }

  /**
   * Panel donde estaran siendo agregadas las terminales introducidas
   * 
   */
  private JPanel getinfoVtid() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }
    // Si el panel es nulo
    if (infoVtid == null) {
      // Se crea y se le establecen caracteristicas a la referencia de panel
      infoVtid = new JPanel();
      infoVtid.setLayout(new GridBagLayout());

      TitledBorder titledBorder =
          BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
              EtchedBorder.LOWERED), " Empresas Configuradas ",
              TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
      titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
      infoVtid.setBorder(titledBorder);
      infoVtid.add(getJtTerminales(), UtilFormas.setGridContraints("gridx=0,gridy=0,fill="
          + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 7, 0)));
    }

    if (log.isDebugEnabled()) {
      log.debug("infoVtid:" + infoVtid);
    }
    
    if (log.isInfoEnabled()) {
      log.info("fin");
    }
    
    return infoVtid;
  }

  /**
   * Funcion que sera llamada cuando se presione el boton de edicion o el de
   * insertar una nueva empresa.
   * 
   */
  private void windowAction(Object actionCommand) {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }
    // Obtengo la accion del evento
    if (log.isDebugEnabled()) {
      log.debug("actionCommand:" + actionCommand);
    }
    String cmd = null;
    if (actionCommand != null) {
      // Either an ActionEvent or any object whose toString() is the command is accepted.
      if (actionCommand instanceof ActionEvent) {
        cmd = ((ActionEvent) actionCommand).getActionCommand();
      } else {
        cmd = actionCommand.toString();
      }
    }
    if (log.isDebugEnabled()) {
      log.debug("cmd:" + cmd);
    }

    // Si es el comando de edicion del panel de activacion
    if (cmd.equals(EDIT_GENERAL)) {
      //si el icono se muestra igual al de guardar
      if (saveGeneral.getDisabledIcon() == IMAGEN_GUARDAR) {
        // Cambio las imagenes para poder guardar o editar segun sea el caso.
        saveGeneral.setDisabledIcon(IMAGEN_EDITAR);
        // Edit mode: the visible icon now offers "save", and the disabled icon is flipped so the
        // next click takes the save branch below.
        saveGeneral.setIcon(IMAGEN_GUARDAR);
        // Llamamos al metodo que active los campos ya desactivados
        activarCamposGeneral();
      } else { // en caso contrario. (Editar)
        // Cambio las imagenes para poder guardar o editar segun sea el caso.
        saveGeneral.setDisabledIcon(IMAGEN_GUARDAR);
        saveGeneral.setIcon(IMAGEN_EDITAR);
        // Llamamos al metodo para guardar los datos.
        guardarCamposGeneral();
        // Llamamos al metodo que desactive los campos activados previamente.
        desactivarCamposGeneral();
      }
    } else if (cmd.equals(INSERT_EMPRESA)) { // si es el comando de insertar empresa
      // Llamamos al metodo para guardar los datos
      guardarCamposEmpresa();
    }

    if (log.isInfoEnabled()) {
      log.info("fin");
    }
  }

  /**
   * Se le activan las caracteristicas al panel para agregar empresas:
   * 
   */
  private JPanel getinfoEmpresa() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    if (infoEmpresa == null) {
      infoEmpresa = new JPanel();
      infoEmpresa.setLayout(new GridBagLayout());

      TitledBorder titledBorder =
          BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
              EtchedBorder.LOWERED), " Agregar Empresa ",
              TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
      titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
      infoEmpresa.setBorder(titledBorder);

      // Etiquetas
      jlVtid = new JLabel();
      jlVtid.setText("Vtid: ");
      jlVtid.setFont(new Font("Dialog", Font.BOLD, 12));
      jlVtid.setDisplayedMnemonic(KeyEvent.VK_V);
      jlVtid.setHorizontalAlignment(SwingConstants.LEFT);
      jlVtid.setFont(new Font("Dialog", Font.PLAIN, 12));
      infoEmpresa.add(jlVtid, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
          new Insets(5, 0, 5, 5)));
      infoEmpresa.add(getVtid(), UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST,
          new Insets(5, 0, 5, 15)));
      jlDescripcion = new JLabel();
      jlDescripcion.setText("Empresa: ");
      jlDescripcion.setDisplayedMnemonic(KeyEvent.VK_E);
      jlDescripcion.setFont(new Font("Dialog", Font.PLAIN, 12));
      infoEmpresa.add(jlDescripcion, UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.WEST,
          new Insets(5, 0, 5, 5)));
      infoEmpresa.add(getDescripcion(),
          UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.WEST, new Insets(5, 0, 5, 15)));

      // Etiqueta
      jlApoyo = new JLabel();
      jlApoyo.setText("Datos del Encabezado del Voucher");
      jlApoyo.setFont(new Font("Dialog", Font.PLAIN, 12));
      infoEmpresa.add(jlApoyo, UtilFormas.setGridContraints("gridx=0,gridy=1,gridwidth=2",
          GridBagConstraints.WEST, new Insets(5, 0, 5, 5)));

      // Etiquetas
      jlNombreEmpresa = new JLabel();
      jlNombreEmpresa.setText("Encabezado: ");
      jlNombreEmpresa.setDisplayedMnemonic(KeyEvent.VK_N);
      jlNombreEmpresa.setFont(new Font("Dialog", Font.PLAIN, 12));
      infoEmpresa.add(jlNombreEmpresa,UtilFormas.setGridContraints("gridx=0,gridy=2",
          GridBagConstraints.WEST, new Insets(5, 0, 5, 5)));
      infoEmpresa.add(getNombreEmpresa(), UtilFormas.setGridContraints("gridx=1,gridy=2",
          GridBagConstraints.WEST, new Insets(5, 0, 5, 15)));
      jlLocalidad = new JLabel();
      jlLocalidad.setText("Localidad: ");
      jlLocalidad.setDisplayedMnemonic(KeyEvent.VK_L);
      jlLocalidad.setFont(new Font("Dialog", Font.PLAIN, 12));
      infoEmpresa.add(jlLocalidad,UtilFormas.setGridContraints("gridx=2,gridy=2",
          GridBagConstraints.WEST, new Insets(5, 0, 5, 5)));                
      infoEmpresa.add(getLocalidad(),UtilFormas.setGridContraints("gridx=3,gridy=2", 
          GridBagConstraints.WEST, new Insets(5, 0, 5, 15)));
      jlRif = new JLabel();
      jlRif.setText("R.I.F.: ");
      jlRif.setDisplayedMnemonic(KeyEvent.VK_R);
      jlRif.setFont(new Font("Dialog", Font.PLAIN, 12));      
      infoEmpresa.add(jlRif, UtilFormas.setGridContraints("gridx=4,gridy=2",
          GridBagConstraints.WEST, new Insets(5, 0, 5, 5)));      
      infoEmpresa.add(getRif(), UtilFormas.setGridContraints("gridx=5,gridy=2", 
          GridBagConstraints.WEST, new Insets(5, 0, 5, 15)));
      // Boton para insertar
      infoEmpresa.add(getInsertEmpresa(), UtilFormas.setGridContraints("gridx=4,gridy=0,gridwidth=2",
          GridBagConstraints.EAST, new Insets(5, 30, 5, 15)));
    }
    if (log.isDebugEnabled()) {
      log.debug("infoEmpresa:" + infoEmpresa);
    }
    
    if (log.isInfoEnabled()) {
      log.info("fin");
    }
    
    return infoEmpresa;
  }

  /**
   * Campo de texto para introducir el "Terminal Virtual"
   * 
   */
  private AppJFormattedTextField getVtid() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    if (vtid == null) {
      vtid = new AppJFormattedTextField();
      vtid.setColumns(8);
      vtid.setToolTipText("Indique el identificador del terminal virtual");
      vtid.setHorizontalAlignment(SwingConstants.LEFT);
      vtid.setFont(new Font("Dialog", Font.PLAIN, 12));
      // jlVtid must already exist, which is why getinfoEmpresa creates each label before calling
      // the field's getter. The same ordering applies to the other four fields.
      jlVtid.setLabelFor(vtid);
    }

    if (log.isDebugEnabled()) {
      log.debug("vtid:" + vtid);
    }
    
    if (log.isInfoEnabled()) {
      log.info("fin");
    }
    
    return vtid;
  }

  /**
   * Campo de texto para introducir la descripcion correspondiente al terminal
   * 
   */
  private AppJFormattedTextField getDescripcion() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    if (descripcion == null) {
      descripcion = new AppJFormattedTextField();
      descripcion.setColumns(8);
      descripcion.setToolTipText("Indique el nombre de la empresa");
      descripcion.setHorizontalAlignment(SwingConstants.LEFT);
      descripcion.setFont(new Font("Dialog", Font.PLAIN, 12));
      jlDescripcion.setLabelFor(descripcion);
    }
    if (log.isDebugEnabled()) {
      log.debug("descripcion:" + descripcion);
    }
    
    if (log.isInfoEnabled()) {
      log.info("fin");
    }
    
    return descripcion;
  }

  /**
   * Campo de texto para introducir el R.I.F. de la empresa
   */
  private AppJFormattedTextField getRif() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    if (rif == null) {
      rif = new AppJFormattedTextField();
      rif.setColumns(8);
      rif.setToolTipText("Indique la el R.I.F. de la empresa");
      rif.setHorizontalAlignment(SwingConstants.LEFT);
      rif.setFont(new Font("Dialog", Font.PLAIN, 12));
      jlRif.setLabelFor(rif);
    }

    if (log.isDebugEnabled()) {
      log.debug("rif:" + rif);
    }
    
    if (log.isInfoEnabled()) {
      log.info("fin");
    }
    
    return rif;
  }

  /**
   * Campo de texto para introducir el encabezado del voucher
   * 
   */
  private AppJFormattedTextField getNombreEmpresa() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }
    
    if (nombreEmpresa == null) {
      nombreEmpresa = new AppJFormattedTextField();
      nombreEmpresa.setColumns(8);
      nombreEmpresa.setToolTipText("Indique el encabezado del voucher");
      nombreEmpresa.setHorizontalAlignment(SwingConstants.LEFT);
      nombreEmpresa.setFont(new Font("Dialog", Font.PLAIN, 12));
      jlNombreEmpresa.setLabelFor(nombreEmpresa);
    }

    if (log.isDebugEnabled()) {
      log.debug("nombreEmpresa:" + nombreEmpresa);
    }
    
    if (log.isInfoEnabled()) {
      log.info("fin");
    }
    
    return nombreEmpresa;
  }

  /**
   * Campo de texto para introducir la localidad donde se encuentra la empresa.
   * 
   */
  private AppJFormattedTextField getLocalidad() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    if (localidad == null) {
      localidad = new AppJFormattedTextField();
      localidad.setColumns(8);
      localidad.setToolTipText("Indique la localidad donde se ubica la empresa");
      localidad.setHorizontalAlignment(SwingConstants.LEFT);
      localidad.setFont(new Font("Dialog", Font.PLAIN, 12));
      jlLocalidad.setLabelFor(localidad);
    }

    if (log.isDebugEnabled()) {
      log.debug("localidad:" + localidad);
    }

    if (log.isInfoEnabled()) {
      log.info("fin");
    }

    return localidad;
  }

  /**
   * Boton que sera utilizado para insertar una nueva empresa
   * 
   */
  private AppJButton getInsertEmpresa() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }
    // SI el boton es nulo
    if (insertEmpresa == null) {
      insertEmpresa = new AppJButton();
      // Le establecemos a este boton las caracteristicas necesarias
      insertEmpresa.setPreferredSize(new Dimension(25, 20));
      insertEmpresa.setIcon(IMAGEN_INSERTAR);
      insertEmpresa.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(
            java.awt.event.ActionEvent event) {
          windowAction(event);
        }
      });
      // The command string routes the click in windowAction to guardarCamposEmpresa.
      insertEmpresa.setActionCommand(INSERT_EMPRESA);
    }

    if (log.isDebugEnabled()) {
      log.debug("insertEmpresa:" + insertEmpresa);
    }
    
    if (log.isInfoEnabled()) {
      log.info("fin");
    }
    
    return insertEmpresa;
  }

  /**
   * Cuando se activan algunos componentes para insertar una nueva empresa.
   * 
   */
  private void activarCamposEmpresa() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }
    // The same components are toggled by desactivarCamposEmpresa, so the two methods should stay
    // in step.
    vtid.setEnabled(true);
    descripcion.setEnabled(true);
    rif.setEnabled(true);
    nombreEmpresa.setEnabled(true);
    localidad.setEnabled(true);
    insertEmpresa.setEnabled(true);
    jtTerminales.setEnabled(true);

    if (log.isInfoEnabled()) {
      log.info("fin");
    }
  }

  /**
   * Cuando se desactivan algunos componentes de la seccion para agregar
   * empresas.
   * 
   */
  private void desactivarCamposEmpresa() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }
    vtid.setEnabled(false);
    descripcion.setEnabled(false);
    rif.setEnabled(false);
    nombreEmpresa.setEnabled(false);
    localidad.setEnabled(false);
    insertEmpresa.setEnabled(false);
    jtTerminales.setEnabled(false);

    if (log.isInfoEnabled()) {
      log.info("fin");
    }
  }

  /**
   * Agrega a la tabla la empresa ingresada, si todos sus datos estan completos.
   * 
   */
  private void guardarCamposEmpresa() {
    if (log.isInfoEnabled()) {
      log.info("inicio");
    }

    String sVtid = vtid.getText().trim();
    
    // All five fields are required after trimming. Otherwise nothing is added and a warning is
    // shown.
    if ("".equals(sVtid) || descripcion.getText().trim().equals("")
        || rif.getText().trim().equals("")
        || nombreEmpresa.getText().trim().equals("")
        || localidad.getText().trim().equals("")) {
      OwnOptionPane.showMessageDialog(parent,
         "Por favor complete los datos.",
         "Nueva Empresa",
         JOptionPane.WARNING_MESSAGE);
    } else {
      
      // inserto la terminal
      Object[] empresa = { vtid.getText().trim(),
          descripcion.getText().trim(),
          nombreEmpresa.getText().trim(),
          localidad.getText().trim(),
          rif.getText().trim() };
      // Only the table is updated here; nothing reaches disk until the save button is pressed. No
      // check is made against existing rows, so a repeated VTID becomes a second row and is
      // written twice on save.
      modelTerminales.addRow(empresa);

      vtid.setText("");
      descripcion.setText("");
      rif.setText("");
      nombreEmpresa.setText("");
      localidad.setText("");
      vtid.requestFocusInWindow();

      // El metodo dejara operativo el boton para guardar toda la informacion
      // ingresada incluso los registros de una o N cantidad de empresas
      saveGeneral.setDisabledIcon(IMAGEN_EDITAR);
      saveGeneral.setIcon(IMAGEN_GUARDAR);
      cbMultiempresa.setEnabled(true);
    }

    if (log.isInfoEnabled()) {
      log.info("fin");
    }
  }
  
  /**
   * Modelo de tabla de solo lectura
   *
   */
  class ModeloTabla extends DefaultTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * No cell can be edited in place. Rows change only through addRow and removeRow in this panel.
     */
    public boolean isCellEditable(int row, int col) {
      return false;
    }
  }
}
