/*
 * Credential dialog built on DialogoSolicitud. It checks the entered user and password against
 * ClaveUsuario and can also change the stored password. initComponentes adds a Cambiar button that
 * sends cmd.otro to windowAction. windowAction maps cmd.ok to actionOK and cmd.otro to
 * actionModificar, and disposes the dialog when the chosen action returns true. Both actions
 * choose the pinpad credential pair or the regular one depending on whether resourceFile contains
 * RESOURCE_LOGONPINPAD. The results are left in autenticacionExitosa and buttonFlag.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ClaveUsuario;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.DialogoSolicitud;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

public class DatosSeguridad extends DialogoSolicitud {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Substring searched for in resourceFile. A match selects the pinpad user and password instead
	 * of the regular ones, for both reading and updating.
	 */
	public static final String RESOURCE_LOGONPINPAD = "SeguridadPinpad";
	
	 private static final Logger log = Logger.getLogger(DatosSeguridad.class);
	
	/**
	 * Created on the first actionOK and reused afterwards, so actionModificar writes through the
	 * same instance it read from.
	 */
	private ClaveUsuario claveUsuario = null;
	
	private String usuario="";
	private String clave="";
	

	/**
	 * @param parent
	 * @param modal
	 * @param resourceFile
	 * @param validacion
	 * @param datos
	 * @param configuracion
	 */
	public DatosSeguridad(JFrame parent,
			boolean modal, 
			String resourceFile, 
			Map validacion,
			String[] datos, 
			ConfiguracionVU configuracion) {
		super(parent, modal, resourceFile, validacion, datos, configuracion,false);
		log.info("constructor");
	}
	
	
	
	protected void initComponentes() throws Exception {
		log.info("inicio");

		// The action command cmd.otro sends clicks to windowAction, which then calls
		// actionModificar.
		AppJButton otroButton = new AppJButton();
		otroButton.setText("Cambiar");
		otroButton.setActionCommand("cmd.otro");
		otroButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { DatosSeguridad.this.windowAction(e); } });
		otroButton.setVerifyInputWhenFocusTarget(true);
		if (ConfiguracionVU.isModoAmpliado()) otroButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth,ThemeMetal.jBottonHeight));
		
		// An 8-pixel spacer in column 3 and the button in column 4 are both placed on row 1, and
		// this happens before the base class builds its own components.
		buttonPanel.add(Box.createRigidArea(new Dimension(8,0)), UtilFormas.setGridContraints("gridx=3,gridy=1",GridBagConstraints.CENTER, null));
		buttonPanel.add(otroButton, UtilFormas.setGridContraints("gridx=4,gridy=1",GridBagConstraints.WEST, null));
		buttons.add(otroButton);
		
    	super.initComponentes();
    	
    	log.info("fin");
	}//fin init


	/**
	 * Leer Pulso de Botonera 
	 * 
	 * @param actionCommand
	 */
    public void windowAction(Object actionCommand) {
    	log.info("inicio");
    	if(log.isDebugEnabled()) log.debug("actionCommand:"+actionCommand); 
    	// The inactivity timer is cancelled on every command, before the command is handled.
    	TimerInactividadUniversal.cancel();
    	boolean closeWindow = false;
        // Reset first, so a command that never authenticates, such as cancel or hide, leaves the
        // flag false.
        autenticacionExitosa=false;
        try{
            String cmd=null;
            if(log.isDebugEnabled()) log.debug("actionCommand:"+actionCommand);
            // An ActionEvent supplies its action command, and any other object is read through
            // toString. Callers can therefore pass the command string directly.
            if (actionCommand!=null ) {
            	if ((actionCommand instanceof ActionEvent)) {
              	  cmd=((ActionEvent) actionCommand).getActionCommand();
                } else {
                  	cmd=actionCommand.toString();
                }
            }
            if(log.isDebugEnabled()) log.debug("cmd:"+cmd);
            if (cmd.equals("cmd.cancel")) {
            	closeWindow = true;
            	buttonFlag = false;
            }else if (cmd.equals("cmd.ok")) {
            	closeWindow=actionOK();
            	buttonFlag = closeWindow;
            }else if (cmd.equals("cmd.hide")) {
            	buttonFlag = false;
            	this.setVisible(false);
            }else if (cmd.equals("cmd.otro")) {
            	closeWindow=actionModificar();
            	buttonFlag = closeWindow;
            }
            isVisibleTeclado=false;
        }finally{
        	// Runs even if an action throws. The components are removed and the dialog disposed
        	// only for cancel, or when the chosen action returned true.
        	if (closeWindow) {
	        	if(log.isDebugEnabled()) log.debug("closeWindow:"+closeWindow);
	        	removeAll();
	        	this.dispose();
        	}
        }
        log.info("fin");
    }

    
    protected boolean actionOK() {
    	log.info("inicio-actionOK");
    	// The base check runs first, but its return value is ignored. This method always returns
    	// true, so cmd.ok always closes the dialog.
    	super.actionOK();
    	try {
    		if (this.claveUsuario==null) this.claveUsuario = new ClaveUsuario();
    		if (resourceFile.indexOf(RESOURCE_LOGONPINPAD)>-1) {
    			usuario=claveUsuario.getUsernamePinpad();
    			clave=claveUsuario.getPasswordPinpad();
    		} else {
    			usuario=claveUsuario.getUsername();
    			clave=claveUsuario.getPassword();
    		}
    	}catch (VPosException e) {
			return true;			
		}
    	
    	// datosExternos holds the entered user at index 0 and the password at index 1. The user is
    	// compared without regard to case, and the password exactly.
    	if (datosExternos[0].equalsIgnoreCase(usuario)&&(datosExternos[1].equals(clave))) {
    		autenticacionExitosa=true;
    	}else {
    		autenticacionExitosa=false;
    	}
    	
    	return true;
    }
    
    protected boolean actionModificar() {
    	log.info("inicio-actionModificar");
    	actionOK();
    	// A failed login returns true, so the window closes without offering the change.
    	if (!autenticacionExitosa) {
    		return true;
    	}
    	DialogoSolicitud formaCambioPassword;
    	// Modal second form that shares the same datosExternos array. Indexes 2 and 3 are read
    	// from it afterwards as the new password and its confirmation.
    	formaCambioPassword=new DialogoSolicitud(parent, true, 
				"ve.com.megasoft.universal.resources.bundles.ActualizarUsuario",
				null,
				datosExternos,
				configuracion,false);
    	// If that form was not confirmed, true is returned and this dialog closes with nothing
    	// changed.
    	if (!formaCambioPassword.isButtonFlag())
    		return true;
    	// A mismatch returns false, which keeps this dialog open so the user can try again.
    	if (!datosExternos[2].equals(datosExternos[3])) {
    		log.debug("El password y su confirmación deben coincidir");
			OwnOptionPane.showMessageDialog(parent,"El password y su confirmación deben coincidir","Vpos",JOptionPane.ERROR_MESSAGE);
			return false;
    	}
    	try {
			// Uses the same resource test as actionOK, so the password that was just checked is
			// the one replaced.
			if (resourceFile.indexOf(RESOURCE_LOGONPINPAD)>-1) {
    			claveUsuario.setPasswordPinpad(datosExternos[2]);
    		} else {
    			claveUsuario.setPassword(datosExternos[2]);
    		}
			return true;
		}catch (Exception e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent,"Error intentando actualizar los datos de usuario","Vpos",JOptionPane.ERROR_MESSAGE);
			return false;
		}
    }

}//class
