package ve.com.megasoft.forma;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

import org.apache.log4j.Logger;

import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.TimerInactividad;

/**
 * Modal dialog that asks for a discount percentage in a single plain field.
 */
public class DialogoSolicitudProvimillas extends AbstractDialogoBase {

	private static final long serialVersionUID = 1L;
	private static final Logger log = 
		Logger.getLogger(DialogoSolicitudProvimillas.class);

    public DialogoSolicitudProvimillas(Component parent, String valor, int timeout) {
        super(parent, timeout);
        setTitle("Transacci\u00f3n de Provimillas");
        caracteristicasCampos[0] = "Porcentaje de Descuento:#Introduzca el porcentaje de descuento que desea aplicar a la compra#numerico#20#2#1#true";
        initComponentesProvimillas("normal", valor);
        pack();
        // Modal, so this returns only once the dialog is closed or hidden.
        setVisible(true);
    }

    protected boolean actionOK() {
        //variables locales
        JComponent ftf=null;

        // The result array is replaced on every attempt, sized to the field count, which is one
        // here.
        result = new String[camposForma.size()];

        //Asegurando la integridad de los campos
        JDato tmp = (JDato) camposForma.get(0);
        ftf = (AppJFormattedTextField)tmp.jCampo;

        // A rejected value turns cyan, takes focus and keeps the dialog open.
        if (!ftf.getInputVerifier().verify(ftf))	{
            ftf.setBackground(Color.CYAN);
            ftf.requestFocusInWindow();
            return false;
        }

        //OK, Ponemos el resultado
        result[0] = Conversion.formatMontoEntero(((JFormattedTextField)ftf).getText().trim());

        //esto es para que cuando se haya ingresado toda la informacion necesaria
        //se cancela el timer de inactividad en esta forma
        //y se pueda suspender toda la aplicacion
        TimerInactividad.cancel();

        return true;
    }

}
