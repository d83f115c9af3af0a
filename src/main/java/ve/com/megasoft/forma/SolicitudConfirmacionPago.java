/*
 * Asks whether the payment should be completed with the same card. The constructor builds the
 * layout, packs, shows the dialog and then turns the close button into a Cancel. Both buttons and
 * the close button go through windowAction, which cancels the inactivity timer, sets
 * valorSeleccionado to 0 only for Si, and disposes the window. Callers read the choice from
 * getValorSeleccionado after the dialog closes.
 */
package ve.com.megasoft.forma;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import ve.com.megasoft.util.TimerInactividad;

/**
 * Forma que solicita confirmacion de pago.
 */
public class SolicitudConfirmacionPago extends AbstractDialogoBase {
		private static final long serialVersionUID = -5883082357784621368L;
		/**
		 * Stays 2 for No or close; only the Si command sets it to 0.
		 */
		private int valorSeleccionado = 2;

		private GridBagLayout grid1 = new GridBagLayout();

		/**Constructor que necesita de un componente.
		 * @param componente Componente que necesita para inicializar.
		 */
		public SolicitudConfirmacionPago(Component componente) {
			super(componente);
			// Disables the default close so the close button goes through the listener below and
			// is treated as a Cancel.
			this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
			initComponentes();
			setResizable(false);
			pack();
			this.setVisible(true);

			// Clicking the window's close button is handled exactly like pressing No.
			this.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					SolicitudConfirmacionPago.this.windowAction(CMD_CANCEL);
				}
			});
		}

		/** Metodo que inicializa todos los componentes visuales de la Forma: <b>SolicitudConfirmacionPago</b>*/
		protected void initComponentes() {

			JPanel jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			setTitle("Vpos Universal - Provimillas");


			JLabel lblMessage = new JLabel();
			lblMessage.setText("¿Desea completar su pago con la misma tarjeta?");
			lblMessage.setHorizontalAlignment(SwingConstants.CENTER);
			
			JPanel jpCampos = new JPanel();
			jpCampos.setBounds(new Rectangle(0, 0, 400, 250));
			jpCampos.setLayout(grid1);
			// Rigid areas in rows 0 and 2 pad the message vertically and keep the panel at least
			// 150 pixels wide.
			jpCampos.add(Box.createRigidArea(new Dimension(150, 10)), UtilFormas.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST, null));
			jpCampos.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			jpCampos.add(lblMessage, UtilFormas.setGridContraints("ipadx=90,gridx=0,gridy=1", GridBagConstraints.CENTER, new Insets(14, 0, 5, 12)));
			jpCampos.add(Box.createRigidArea(new Dimension(150, 10)), UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.CENTER, null));
			
			
			
			AppJButton siButton = new AppJButton();
			siButton.setText("Si");
			// The action command, not the button label, is what windowAction checks.
			siButton.setActionCommand(CMD_OK);
			siButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					SolicitudConfirmacionPago.this.windowAction(e);
				}
			});
			siButton.setVerifyInputWhenFocusTarget(true);

			AppJButton noButton = new AppJButton();
			noButton.setText("No");
			noButton.setActionCommand(CMD_CANCEL);
			noButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					SolicitudConfirmacionPago.this.windowAction(e);
				}
			});

			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(grid1);
			buttonPanel.setBounds(new Rectangle(0, 0, 400, 150));
			// The buttons sit in columns 1 and 3, with 50x40 spacers on each side and between
			// them.
			buttonPanel.add(Box.createRigidArea(new Dimension(50, 40)), UtilFormas.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST, null));
			buttonPanel.add(siButton, UtilFormas.setGridContraints("gridx=1,gridy=0",GridBagConstraints.WEST, null));
			buttonPanel.add(Box.createRigidArea(new Dimension(50, 40)), UtilFormas.setGridContraints("gridx=2,gridy=0",GridBagConstraints.WEST, null));
			buttonPanel.add(noButton, UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.WEST, null));
			buttonPanel.add(Box.createRigidArea(new Dimension(50, 40)), UtilFormas.setGridContraints("gridx=4,gridy=0", GridBagConstraints.WEST, null));

			jContentPane.add(jpCampos, BorderLayout.CENTER);
			jContentPane.add(buttonPanel, BorderLayout.SOUTH);

			setContentPane(jContentPane);

			// Starts the inactivity timer with this form; windowAction calls cancelFormaAppl on
			// every action.
			TimerInactividad.start(this);
			TimerInactividad.initFormaAppl();
		}

		@Override
		public void windowAction(Object actionCommand) {
			boolean closeWindow = false;
			// The timer is cancelled before the command is checked, even when the window stays
			// open.
			TimerInactividad.cancelFormaAppl();
			try {
				String cmd = null;
				if (actionCommand != null) {
					if (actionCommand instanceof ActionEvent) {
						// Cuando la accion que se ha pedido es sobre un button
						ActionEvent actionEvent = (ActionEvent) actionCommand;
						cmd = actionEvent.getActionCommand();
					} else {
						cmd = actionCommand.toString();
					}
				}

				if (cmd.equals(CMD_CANCEL)) {
					closeWindow = true;
				} else if (cmd.equals(CMD_OK)) {
					valorSeleccionado = 0;
					closeWindow = true;
				} 

			} finally {
				// Hides and disposes in finally, but only after a recognised command has set
				// closeWindow.
				if (closeWindow) {
					this.setVisible(false);
					this.dispose();
				}
			}
		}


		protected boolean actionOK() {
			return false;
		}

		/**
		 * Returns 0 when Si was chosen and 2 otherwise.
		 */
		public int getValorSeleccionado(){
			return this.valorSeleccionado;
		}

}
