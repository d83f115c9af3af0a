/*
 * Builds a configuration tab with one bordered row per special field. Each row has Visible,
 * Validar and Editar check boxes and a text field for the label, filled from the four maps read
 * from the ConfiguracionVU instance. Rows follow the insertion order of the visible map's keys,
 * and their widgets sit at the same index in parallel lists that every later method walks with
 * that shared index. A single button toggles between edit mode, which unlocks the row widgets, and
 * save mode, which copies widget state into new maps and hands them to the configuration. Changing
 * any Visible box reapplies the Validar/Editar rule to every row.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.UtilFormas;

 /**
* Panel de configuracion de los campos especiales.
*
* @see javax.swing.JPanel
*/
public class PanelCamposEspeciales extends JPanel
implements ItemListener
{
	/**
	 * Para la Serializacion.
	 */
	private static final long serialVersionUID = 7926417865926400552L;

	/**
	 * Instancia de Clase <code>Logger<code>, logger de Log4j
	 */
	private static final Logger log = Logger.getLogger(PanelCamposEspeciales.class);
	
	/**
	 * Source of the row count and maps, and target of the save; if getInstance fails the
	 * constructor returns before anything else is read or built.
	 */
	private transient ConfiguracionVU configuracion = null;
	
	/**
	 * frame en el que se encuentra.
	 */
	private JFrame parent;

	private transient JPanel infoCamposEspeciales = null;
	/**
	 * These four are reassigned by every builder and loop below, so they only name the last widget
	 * touched; the per-row widgets live in the lists below.
	 */
	private transient JCheckBox cbVisible = null;
	private transient JCheckBox cbValidar = null;
	private transient JCheckBox cbEditar = null;
	
	private transient JTextField txLabel = null;
	/**
	 * Created once by getBotonSave; its disabled icon doubles as the edit/save mode flag read by
	 * windowAction.
	 */
	private transient AppJButton btSaveInfo = null;
	
	/**
	 * Parallel lists: position i in each holds the widgets of the i-th key of setKeyCampoEspecial,
	 * and every later loop relies on that alignment.
	 */
	private List arregloinfoCampo = new ArrayList();
	private List arregloCbVisible = new ArrayList();
	private List arregloCbValidar = new ArrayList();
	private List arregloCbEditar = new ArrayList();
	private List arregloTxLabel = new ArrayList();
	
	/**
	 * Compared by reference in windowAction, so the button must keep exactly these instances as
	 * its icons.
	 */
	private final static ImageIcon IMAGEN_GUARDAR = ConfiguracionVU.iGuardar;
	private final static ImageIcon IMAGEN_EDITAR = ConfiguracionVU.iEditar;
	private final static String EDIT_CAMPO = "editar";
	
	/**
	 * Maps field keys to the border titles shown on each row; filled by rellenarLabel before any
	 * row is built.
	 */
	private Hashtable labelCampos = new Hashtable();
	
	/**
	 * Number of rows laid out, enabled and disabled; loops read the lists from 0 to caCampos - 1,
	 * so it must not exceed the key count of the visible map or get throws
	 * IndexOutOfBoundsException.
	 */
	private int caCampos = 0;
	/**
	 * Replaced in the constructor by the configuration's maps; each visible key must also map to a
	 * Boolean in the validar and editar maps and to a String in the label map, since the builders
	 * unbox or call length() on the looked-up value.
	 */
	private LinkedHashMap campoEspecialVisible = new LinkedHashMap();
	private LinkedHashMap campoEspecialValidar = new LinkedHashMap();
	private LinkedHashMap campoEspecialEditar = new LinkedHashMap();
	private LinkedHashMap campoEspecialLabel = new LinkedHashMap();
	
	/**
	 * Key order that defines row order; iterated afresh through itKeyCampoEspecial by
	 * mostrarPanel, guardarCampos and itemStateChanged.
	 */
	private Set setKeyCampoEspecial;
	private Iterator itKeyCampoEspecial;

	/**
	 * constructor.
	 * 
	 * @param parent
	 *            Frame en el que se encuentra el tab.
	 */
	public PanelCamposEspeciales(JFrame parent)
	{
		super(new GridBagLayout());
		log.info("inicio");
		
		this.parent = parent;
		
		// If the configuration can't be obtained, the panel keeps its GridBagLayout but gets no
		// widgets.
		try
		{
			configuracion = ConfiguracionVU.getInstance();
		}
		catch (Exception e)
		{
			log.fatal("error", e);
			return;
		}
		
		caCampos = configuracion.getCaCampos();
		campoEspecialVisible = configuracion.getCampoEspecialVisible();
		campoEspecialValidar = configuracion.getCampoEspecialValidar();
		campoEspecialEditar = configuracion.getCampoEspecialEditar();
		campoEspecialLabel = configuracion.getCampoEspecialLabel();
		
		// Only the visible map's keys decide which rows exist and in what order.
		setKeyCampoEspecial = campoEspecialVisible.keySet();
		
		// Titles must be in place before mostrarPanel builds the row borders.
		rellenarLabel();
		
		try
		{
			// With zero rows no button is created either, so activarCampos, which reads row 0,
			// can't be reached.
			if (caCampos != 0)
			{	
				add(mostrarPanel(), UtilFormas.setGridContraints(
						"gridx=0,gridy=0,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, new Insets(15, 5, 0, 5)));
			
				JLabel jlVacio = new JLabel();
				
				// Empty label in grid row 1, under the fields panel, with a 235-pixel top inset.
				add(jlVacio, UtilFormas.setGridContraints(
						"gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(235, 0, 0, 10)));
			}		
		}
		catch (Exception e)
		{
			// A failure while building rows, such as caCampos exceeding the key count, is logged
			// and the fields panel is left out.
			log.fatal("error", e);
		}
		
		log.info("fin");
	}

	private JPanel mostrarPanel()
	{
		log.info("inicio");
		
		infoCamposEspeciales = new JPanel();

		infoCamposEspeciales.setLayout(new GridBagLayout());

		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
				" Campos Especiales ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION);

		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));

		infoCamposEspeciales.setBorder(titledBorder);
		
		itKeyCampoEspecial = setKeyCampoEspecial.iterator();
		
		String campo = "";
		
		int index = 0;
		
		while (itKeyCampoEspecial.hasNext())
		{
			campo = (String) itKeyCampoEspecial.next();
			
			// add(index, ...) with index equal to the current size appends, keeping the lists
			// aligned with the key order.
			arregloCbVisible.add(index, getCbVisible(campo, index));
			arregloCbValidar.add(index, getCbValidar(campo, index));
			arregloCbEditar.add(index, getCbEditar(campo, index));
			arregloTxLabel.add(index, getTxLabel(campo, index));
			// Must come after the four adds, because getInfoCampos fetches this row's widgets from
			// the lists by index.
			arregloinfoCampo.add(getInfoCampos(campo, index));
			
			index++;
		}	
			
		JLabel jlVacio = new JLabel();
		
		// Lays rows out by count rather than by key; row i goes to grid row i, column 1.
		for (index = 0; index < caCampos; index++)
		{
			infoCamposEspeciales.add(jlVacio, 
				UtilFormas.setGridContraints("gridx=0,gridy=" + (index) + ", fill=" + GridBagConstraints.HORIZONTAL, 
						GridBagConstraints.WEST, new Insets(8, 20, 0 ,0)));
			
			infoCamposEspeciales.add((JPanel) arregloinfoCampo.get(index), 
					UtilFormas.setGridContraints("gridx=1,gridy=" + (index) + ", fill=" + GridBagConstraints.HORIZONTAL, 
							GridBagConstraints.NORTHWEST, new Insets(8, 0 ,0 ,20)));
					
				// Disables every row on each pass, so the panel starts locked, matching the
				// button's initial edit icon.
				desactivarCampos();
		}

		// After the loop index equals caCampos, so with 4 rows the button goes to grid row 5;
		// campo is just the last key and is only logged.
		infoCamposEspeciales.add(getBotonSave(campo, index), 
				UtilFormas.setGridContraints("gridwidth=2,gridx=1,gridy=" + (index + 1), 
					GridBagConstraints.CENTER, new Insets(20, 0 ,20 ,10)));
		
		if(log.isDebugEnabled())
		{
			log.debug("infoCamposEspeciales:" + infoCamposEspeciales);
		}
		
		log.info("fin");
		
		return infoCamposEspeciales;
	}
	
	private JPanel getInfoCampos(String campo, int index)
	{
		log.info("inicio");
		
		if(log.isDebugEnabled())
		{
			log.debug("campo:" + campo);
			log.debug("index:" + index);
		}
		
		JPanel infoCampo = new JPanel();
		
		infoCampo.setLayout(new GridBagLayout());

		// Only the four keys put by rellenarLabel have a title here.
		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
				(String)labelCampos.get(campo), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION);

		titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));

		infoCampo.setBorder(titledBorder);
		
		// Columns 0 to 3 hold Visible, Validar, Editar and the label field of this row.
		infoCampo.add((JCheckBox) arregloCbVisible.get(index), 
				UtilFormas.setGridContraints("gridx=0,gridy=0", 
						GridBagConstraints.WEST, new Insets(0, 20, 0, 20)));
		
		infoCampo.add((JCheckBox) arregloCbValidar.get(index), 
				UtilFormas.setGridContraints("gridx=1,gridy=0", 
						GridBagConstraints.WEST, new Insets(0, 20, 0, 20)));
		
		infoCampo.add((JCheckBox) arregloCbEditar.get(index), 
				UtilFormas.setGridContraints("gridx=2,gridy=0", 
						GridBagConstraints.WEST, new Insets(0, 20, 0, 20)));
		
		infoCampo.add((JTextField) arregloTxLabel.get(index), 
				UtilFormas.setGridContraints("gridx=3,gridy=0", 
						GridBagConstraints.WEST, new Insets(0, 30, 10, 60)));
		
		
		if(log.isDebugEnabled())
		{
			log.debug("infoCampo:" + infoCampo);
		}
	
		log.info("fin");
		
		return infoCampo;
	}
	
	private JCheckBox getCbVisible(String campo, int index)
	{
		log.info("inicio");
		
		if(log.isDebugEnabled())
		{
			log.debug("campo:" + campo);
			log.debug("index:" + index);
		}
		
		Boolean indicador = (Boolean) campoEspecialVisible.get(campo);
			
		cbVisible = new JCheckBox("Visible");
		
		cbVisible.setFont(new Font("Dialog", Font.PLAIN, 12));
		// setSelected unboxes the Boolean, so a key missing from the map throws
		// NullPointerException.
		cbVisible.setSelected(indicador);
		// Added after the initial selection, so building the box doesn't trigger itemStateChanged;
		// the Validar and Editar boxes that handler changes have no listener, so it never calls
		// itself.
		cbVisible.addItemListener(this);
			
		if(log.isDebugEnabled())
		{
			log.debug("cbVisible:" + cbVisible);
		}
		
		log.info("fin");
		
		return cbVisible;
	}
	
	private JCheckBox getCbValidar(String campo, int index)
	{
		log.info("inicio");
		
		if(log.isDebugEnabled())
		{
			log.debug("campo:" + campo);
			log.debug("index:" + index);
		}
		
		Boolean indicador = (Boolean) campoEspecialValidar.get(campo);

		// No listener here: this box is driven by the Visible box through itemStateChanged.
		cbValidar = new JCheckBox("Validar");
		
		cbValidar.setFont(new Font("Dialog", Font.PLAIN, 12));
		cbValidar.setSelected(indicador);
		
		if(log.isDebugEnabled())
		{
			log.debug("cbValidar:" + cbValidar);
		}
		
		log.info("fin");
		
		return cbValidar;
	}

	private JCheckBox getCbEditar(String campo, int index)
	{
		log.info("inicio");
		
		if(log.isDebugEnabled())
		{
			log.debug("campo:" + campo);
			log.debug("index:" + index);
		}
		
		Boolean indicador = (Boolean) campoEspecialEditar.get(campo);

		cbEditar = new JCheckBox("Editar");
		
		cbEditar.setFont(new Font("Dialog", Font.PLAIN, 12));
		cbEditar.setSelected(indicador);
		
		if(log.isDebugEnabled())
		{
			log.debug("cbEditar:" + cbEditar);
		}
		
		log.info("fin");
		
		return cbEditar;
	}

	private JTextField getTxLabel(String campo, int index)
	{
		log.info("inicio");
		
		if(log.isDebugEnabled())
		{
			log.debug("campo:" + campo);
			log.debug("index:" + index);
		}		

		// The placeholder text is always replaced by the stored label below.
		txLabel = new JTextField("Etiqueta");
		
		txLabel.setFont(new Font("Dialog", Font.PLAIN, 12));

		txLabel.setPreferredSize(new Dimension(100, 20));
		
		// The value must be non-null since length() is called on it; an empty string passes
		// through unchanged.
		String valor = (String) campoEspecialLabel.get(campo); 
		
		if (valor.length() == 0)
		{
			valor = "";
		}
		
		txLabel.setText(valor);
		
		log.info("fin");

		return txLabel;
	}
	
	private AppJButton getBotonSave(String campo, int index)
	{
		log.info("inicio");
		
		if(log.isDebugEnabled())
		{
			log.debug("campo:" + campo);
			log.debug("index:" + index);
		}
		
		// Built only on the first call; later calls return the same button, so the listener is
		// attached once.
		if (btSaveInfo == null)
		{
			btSaveInfo = new AppJButton();
			
			btSaveInfo.setPreferredSize(new Dimension(25, 20));
			// Starts with the edit icon shown and the save icon as the disabled icon, which
			// windowAction reads as "next click enters edit mode".
			btSaveInfo.setIcon(IMAGEN_EDITAR);
			btSaveInfo.setDisabledIcon(IMAGEN_GUARDAR);
			
			btSaveInfo.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					windowAction(event);
				}
			});

			btSaveInfo.setActionCommand(EDIT_CAMPO);
		}
		
		if(log.isDebugEnabled())
		{
			log.debug("btSaveInfo:" + btSaveInfo);
		}
		
		log.info("fin");

		return btSaveInfo;
	}
	
	private void windowAction(Object actionCommand)
	{
		log.info("inicio");
		
		if(log.isDebugEnabled())
		{
			log.debug("actionCommand:" + actionCommand);
		}
		
		String cmd = null;

		if (actionCommand != null)
		{
			if (actionCommand instanceof ActionEvent)
			{
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			}
			else
			{
				cmd = actionCommand.toString();
			}
		}
		
		// El icono deshabilitado indica si el boton esta en modo editar o guardar
		if (btSaveInfo.getDisabledIcon() == IMAGEN_GUARDAR)
		{
			// First click: the disabled icon is IMAGEN_GUARDAR, so the icons swap and the fields
			// unlock; the next click goes to the save branch and, on success, restores
			// IMAGEN_GUARDAR as the disabled icon.
			btSaveInfo.setDisabledIcon(IMAGEN_EDITAR);
			btSaveInfo.setIcon(IMAGEN_GUARDAR);
			activarCampos();
		}
		else
		{
			try
			{
				guardarCampos();
			}
			catch (VposUniversalException e)
			{
				// On failure the icons stay swapped and the fields stay enabled, so the user can
				// correct them and click again.
				log.error("error", e);
				JOptionPane.showMessageDialog(parent, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				log.info("fin");
				return;
			}
			btSaveInfo.setDisabledIcon(IMAGEN_GUARDAR);
			btSaveInfo.setIcon(IMAGEN_EDITAR);
			// Fields are locked again only after guardarCampos completed.
			desactivarCampos();
		}
		
		log.info("fin");
	}
	
	private void activarCampos()
	{
		log.info("inicio");

		// Validar boxes are left disabled; their state changes only through itemStateChanged when
		// a Visible box changes.
		for (int index = 0; index < caCampos; index++)
		{
			cbVisible = (JCheckBox) arregloCbVisible.get(index);
			cbVisible.setEnabled(true);
			
			cbEditar = (JCheckBox) arregloCbEditar.get(index);
			cbEditar.setEnabled(true);
			
			txLabel = (JTextField) arregloTxLabel.get(index);
			txLabel.setEnabled(true);
		}
		
		// Needs at least one row, which holds because the button exists only when caCampos is
		// non-zero.
		cbVisible = (JCheckBox) arregloCbVisible.get(0);
		cbVisible.setEnabled(true);
		cbVisible.requestFocusInWindow();
		
		log.info("fin");
	}
	
	private void desactivarCampos()
	{
		log.info("inicio");

		// Locks all four widgets of each row, including the Validar boxes.
		for (int index = 0; index < caCampos; index++)
		{	
			cbVisible = (JCheckBox) arregloCbVisible.get(index);
			cbVisible.setEnabled(false);
			
			cbValidar = (JCheckBox) arregloCbValidar.get(index);
			cbValidar.setEnabled(false);
			
			cbEditar = (JCheckBox) arregloCbEditar.get(index);
			cbEditar.setEnabled(false);
			
			txLabel = (JTextField) arregloTxLabel.get(index);
			txLabel.setEnabled(false);
		}
		
		log.info("fin");
	}
	
	private void guardarCampos() throws VposUniversalException
	{			
		log.info("inicio");
		
		// Fresh maps are built instead of editing the configuration's maps in place; their
		// insertion order follows the key set, so row order is kept.
		LinkedHashMap auxEspecialVisible = new LinkedHashMap();
		LinkedHashMap auxEspecialValidar = new LinkedHashMap();
		LinkedHashMap auxEspecialEditar = new LinkedHashMap();
		LinkedHashMap auxEspecialLabel = new LinkedHashMap();
		
		String campo = "";
		
		int index = 0;
		
		itKeyCampoEspecial = setKeyCampoEspecial.iterator();
		
		while (itKeyCampoEspecial.hasNext())
		{
			campo = (String) itKeyCampoEspecial.next();
			
			cbVisible = (JCheckBox) arregloCbVisible.get(index);
			
			cbValidar = (JCheckBox) arregloCbValidar.get(index);
			
			cbEditar = (JCheckBox) arregloCbEditar.get(index);
			
			txLabel = (JTextField) arregloTxLabel.get(index);
			
			auxEspecialVisible.put(campo, new Boolean(cbVisible.isSelected()));
			auxEspecialValidar.put(campo, new Boolean(cbValidar.isSelected()));
			auxEspecialEditar.put(campo, new Boolean(cbEditar.isSelected()));
			// Labels are stored trimmed, so " Monto " typed in the field is saved as "Monto".
			auxEspecialLabel.put(campo, txLabel.getText().trim());
			
			index++;
		}
		
		// guardarListaCamposEspeciales clears the maps it held, so the rows are keyed by the new one.
		setKeyCampoEspecial = auxEspecialVisible.keySet();
		// A VposUniversalException from the save propagates to windowAction, which shows it in a
		// dialog.
		configuracion.guardarListaCamposEspeciales(auxEspecialVisible, auxEspecialValidar, auxEspecialEditar, auxEspecialLabel);
		
		log.info("fin");
	}
	
	/**
	 * Fixed titles for the four known field keys.
	 */
	private void rellenarLabel()
	{
		log.info("inicio");
		
		labelCampos.put("codigoSeguridad"," Código de seguridad (CVV) ");
		labelCampos.put("cedulaIdentidad"," Cédula del Cliente ");
		labelCampos.put("ultDigitosTarjeta"," 4 últimos dígitos de la tarjeta ");
		labelCampos.put("monto", " Monto ");
		
		log.info("fin");
	}

	public void itemStateChanged(ItemEvent e)
	{	
		log.info("inicio");

		if(log.isDebugEnabled())
		{
			log.debug("e:" + e);
		}
		
		// Fires for any Visible box but reapplies the rule to every row: checked Visible checks
		// Validar, unchecked clears Validar and Editar. For example, unticking Visible in row 2
		// clears that row's Validar and Editar and re-checks Validar in each row whose Visible is
		// still ticked.
		int index = 0;
		
		itKeyCampoEspecial = setKeyCampoEspecial.iterator();
		
		// The iterator is never advanced, so hasNext only tests that the key set is non-empty; the
		// loop ends through the size check below.
		while (itKeyCampoEspecial.hasNext())
		{
			cbVisible = (JCheckBox) arregloCbVisible.get(index);
			
			cbValidar = (JCheckBox) arregloCbValidar.get(index);
			
			cbEditar = (JCheckBox) arregloCbEditar.get(index);
		
			if (cbVisible.isSelected())
			{
				cbValidar.setSelected(true);
			}
			else
			{
				cbValidar.setSelected(false);
				cbEditar.setSelected(false);
			}
			
			index++;
			
			// Stops once every built row has been visited.
			if (index == arregloCbValidar.size())
			{
				break;
			}
		}
		
		log.info("fin");
	}
}
