/*
 * Modal dialog that lets the user pick one financing plan from those held in
 * ExtrafinanciamientoBean, optionally under a notice that the authorized amount differs from the
 * original. The constructor lays out the content through initComponentes and starts the inactivity
 * timer. It then blocks in setVisible(true) until a plan button, cancel or the window close ends
 * the dialog. A plan button writes its plan key into parametrosAdicionales[0] and sets buttonFlag
 * before disposing, so the caller reads the choice from those inherited fields once the
 * constructor returns.
 */
package ve.com.megasoft.universal.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class DialogoPlanes extends DialogoSolicitudBase {
	
	public static final Logger log = Logger.getLogger(DialogoPlanes.class);
	
	private static final long serialVersionUID = -3910014705125693876L;
	
	private Color c = UIManager.getColor("OptionPaneUI.background");
	
	/**
	 * Método constructor del objeto
	 * @param parent
	 * @param configuracion
	 */
	public DialogoPlanes(JFrame parent, ConfiguracionVU configuracion) {
		
		super(parent, true, null,null,null, configuracion);
		
		// The Reminder is created only for a positive data timeout; zero or a negative value means
		// no reminder.
		if (configuracion.getTimeoutDatos() > 0) {
			new
			Reminder(configuracion.getTimeoutDatos());
		}
		
		// A single slot is enough because the dialog returns only one chosen plan key.
		parametrosAdicionales = new String[1];
		// Closing the window goes through the same path as the "cmd.cancel" command, also while
		// the modal show below blocks.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				windowAction("cmd.cancel");
			}
		});
		try {
			log.debug("inicializar componentes");
			// buttonPanel must exist before initComponentes, which adds the spacers and cancel
			// button to it.
			this.buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			initComponentes();
			TimerInactividadUniversal.start(this);
			TimerInactividadUniversal.init();
			this.pack();
			this.setVisible(true);			
			
		} catch (Exception e) {
			log.fatal("error",e);
			// Falls back to a default text only when no more specific error message was set before
			// the failure.
			if (this.mensajeError.equals("")) {
				this.mensajeError ="Transacción no definida.";
			}
			OwnOptionPane.showMessageDialog(this,mensajeError, "Vpos",JOptionPane.ERROR_MESSAGE);
		}
		
		log.info("fin");
	}

	/**
	 * Inicializa los componentes básicos
	 * @throws Exception
	 */
	protected void initComponentes() 
			throws Exception {
		
		log.info("inicio");

		JPanel jpCampos = new JPanel();
		jpCampos.setLayout(new GridBagLayout());
		
		
		this.setTitle("Transacción de Crédito Financiada");
		Rectangle bounds = new Rectangle(0,0 ,500 ,700 );
		jpCampos.setBounds(bounds);
		
		jpCampos.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
		// gridy counts the rows already used in jpCampos, so the rows below the optional notice
		// shift down by one when it is present.
		int gridy = 0;
		// Agregar el panel con montoAutorizado
		if (ExtrafinanciamientoBean.isIndicaMontoAutorizado()) {
			JPanel pnlMontoAutorizado = initMontoAutorizado();
			// initMontoAutorizado returns null when the amounts match, and then no row is used.
			if(pnlMontoAutorizado != null){
				jpCampos.add(pnlMontoAutorizado, 
						UtilFormas.setGridContraints("gridx=0,gridy="+gridy,
						GridBagConstraints.WEST, 
						new Insets(11, 12, 5, 12)));
				gridy++;
			}
		}
		
		JTextArea jtextMessage = new JTextArea();
		jtextMessage.setEditable(false);
		jtextMessage.setBackground(c);
		jtextMessage.setText("Seleccione el plan de Compra a realizar:");
		Font newTextFieldFont=new Font(jtextMessage.getFont().getName(),Font.BOLD,jtextMessage.getFont().getSize());
		jtextMessage.setFont(newTextFieldFont);
		
		jpCampos.add(jtextMessage,UtilFormas.setGridContraints("gridx=0,gridy="+gridy,GridBagConstraints.WEST, new Insets(11, 12, 5, 12)));
		gridy++;
		
		jpCampos.add(initListaBotones(),UtilFormas.setGridContraints("gridx=0,gridy="+gridy,GridBagConstraints.WEST, new Insets(11, 12, 5, 12)));
		
		gridy++;

		buttonPanel.add(Box.createRigidArea(new Dimension(0, 18)),UtilFormas.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST, null));
		buttonPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
		buttonPanel.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(8, 0)),UtilFormas.setGridContraints("gridx=1,gridy=1",GridBagConstraints.CENTER,null));
		this.cancelButton.setText("Cancelar");
		// With input verification off, pressing Cancel is not blocked by an InputVerifier on the
		// component that has focus.
		this.cancelButton.setVerifyInputWhenFocusTarget(false);
		buttonPanel.add(this.cancelButton,UtilFormas.setGridContraints("gridx=2,gridy=1",GridBagConstraints.EAST,null));
		buttonPanel.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(0, 15)),UtilFormas.setGridContraints("gridx=0,gridy=2",GridBagConstraints.CENTER,null));

		JPanel jContentPane = new JPanel();
		jContentPane.setLayout(new BorderLayout());
		// mensajesPanel comes from the base class and sits above the plan area.
		jContentPane.add(mensajesPanel, java.awt.BorderLayout.NORTH);
		jContentPane.add(jpCampos, java.awt.BorderLayout.CENTER);
		jContentPane.add(buttonPanel, java.awt.BorderLayout.SOUTH);
		this.setContentPane(jContentPane);
		
		log.info("fin");
	}
	
	private JPanel initMontoAutorizado() {
		JPanel pnlMontoAutorizado = null;
		double dbMontoOriginal = 0;
		double dbMontoAutorizado = 0;
		// If the first conversion throws, both amounts stay 0 and no notice is built; if only the
		// second throws, the authorized amount stays 0 and the notice shows it.
		try {
			dbMontoOriginal = Conversion.formatMontoDouble(ExtrafinanciamientoBean.getMontoOriginal());
			dbMontoAutorizado = Conversion.formatMontoDouble(ExtrafinanciamientoBean.getMontoMS());
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		// The amounts are compared as exact doubles after conversion, and a panel is built only
		// when they differ.
		if (dbMontoOriginal != dbMontoAutorizado) {
			String sMontoOriginal = Conversion.formatMontoString(dbMontoOriginal);
			String sMontoAutorizado = Conversion.formatMontoString(dbMontoAutorizado);
			String sMontoMensaje = "El monto original: " + sMontoOriginal + " no fue autorizado.";
			JLabel lblMontoAutorizado = new JLabel(sMontoMensaje);
			sMontoMensaje = "Las cuotas fueron calculadas con " + sMontoAutorizado;
			JLabel lblMontoAutorizado2 = new JLabel(sMontoMensaje);
			// The empty third label fills the last cell of the 3x1 grid as a blank spacer line.
			JLabel lblMontoAutorizado3 = new JLabel("");
			pnlMontoAutorizado = new JPanel();
			pnlMontoAutorizado.setLayout(new GridLayout(3, 1));
			pnlMontoAutorizado.add(lblMontoAutorizado);
			pnlMontoAutorizado.add(lblMontoAutorizado2);
			pnlMontoAutorizado.add(lblMontoAutorizado3);
		}
		return pnlMontoAutorizado;
	}
	
	/**
	 * Crea un botón por cada plan de financiamiento disponible
	 */
	private JPanel initListaBotones() {
		
		log.info("inicio");
		
		JPanel jpPlanes = new JPanel();
		LinkedHashMap planes = ExtrafinanciamientoBean.getPlanes();
		Iterator iterator = planes.keySet().iterator();
		try {
			// The row count is the ceiling of plans/3; for example, 7 plans give 7/3 = 2 plus 1
			// for the remainder, so 3 rows of 3 columns. For an empty map, rows is 0, which
			// GridLayout treats as any number of rows, and no buttons are added.
			int cantLineas = planes.size()/3;
			int resto = planes.size()%3;
			if (resto !=0) {
				cantLineas++;
			}
			jpPlanes.setLayout(new GridLayout(cantLineas, 3));
			JButton[] jCampoCB= new JButton[planes.size()];
			int i =0;
			while (iterator.hasNext()){
				// LinkedHashMap keeps insertion order, so the buttons appear in the order the
				// plans were put in the map; each value must be a Double or the cast throws.
				String key = (String)iterator.next();
				String monto = Conversion.formatMontoString (((Double)planes.get(key)).doubleValue());
				jCampoCB[i] = new JButton(key+" : "+monto);
				jCampoCB[i].setName(String.valueOf(i));
				// The "btn_" prefix lets the listener recognize a plan button and strip the prefix
				// back to the plan key.
				jCampoCB[i].setActionCommand("btn_"+key);
				jCampoCB[i].addActionListener(
						new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						try {
							String cmd = null;
							if (e != null) {
								if (e instanceof ActionEvent) {
									cmd = e.getActionCommand();
								} else {
									cmd = e.toString();
								}
							}
							if (cmd.startsWith("btn_")){
								String dato = Util.replace(cmd,"btn_", "");
								parametrosAdicionales[0] = dato;		
								// Cancelling the timer first keeps an inactivity timeout from
								// acting on a dialog that already has a choice.
								TimerInactividadUniversal.cancel();
								buttonFlag = true;	
								removeAll();
								// Disposing ends the modal setVisible(true) call in the
								// constructor, which then returns with the choice stored.
								dispose();
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}					
					
				});
				jCampoCB[i].setVerifyInputWhenFocusTarget(true);
				jpPlanes.add(jCampoCB[i]);
				i++;
			}
		} catch (Exception e) {
			log.info("error ",e);
		}
		log.info("fin");
		return jpPlanes;
	}

}
