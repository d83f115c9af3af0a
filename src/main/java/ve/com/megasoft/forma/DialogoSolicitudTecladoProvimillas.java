package ve.com.megasoft.forma;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

/**
 * Clase que es encargada de mostrar el mensaje para que el usuario introduzca
 * el porcentaje de provimillas que desea utilizar. Usa como apoyo el teclado
 */
public class DialogoSolicitudTecladoProvimillas extends AbstractDialogoBase {

	private static final long serialVersionUID = -2467315996383090920L;
	int x=0;

    /**
     * Modal, so the constructor returns only once the dialog is closed or hidden.
     */
    public DialogoSolicitudTecladoProvimillas(Component parent, String valor, int timeout) {
        super(parent, timeout);
        setTitle("Transacci\u00f3n de Provimillas");

        caracteristicasCampos[0] =
            "Porcentaje de Descuento:#"+
                "Introduzca el porcentaje de descuento que desea aplicar a la compra#"+
                "numerico#"+
                "20#"+
                "2#"+
                "1#"+
                "true";

        initComponentesProvimillas("teclado", valor);
        pack();
        setVisible(true);
    }

    /**
     * Tratara de cerrar la forma y devolver los valores introducidos.
     */
    public boolean actionOK() {

        //variables locales
        JComponent ftf=null;

        // The result array is replaced on every attempt, sized to the number of fields.
        result = new String[camposForma.size()];

        for(int i=0; i<camposForma.size(); i++)  {
            JDatoTeclado tmp=(JDatoTeclado)camposForma.get(i);
            ftf=(AppJFormattedTextField)tmp.jCampo;

            // The first rejected field turns cyan and takes focus, and the dialog stays open.
            if(!ftf.getInputVerifier().verify(ftf))    {
                ftf.setBackground(Color.CYAN);
                ftf.requestFocusInWindow();
                return false;
            }
            //OK, Ponemos el resultado
            result[i]=((JFormattedTextField)ftf).getText().trim();
        }

        return true;
    }
}
