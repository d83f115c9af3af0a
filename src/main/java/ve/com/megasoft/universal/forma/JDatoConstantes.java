package ve.com.megasoft.universal.forma;

/**
 * @description Esta clase contiene un conjunto de constantes.
 */
public interface JDatoConstantes {

    /**
     *  Solo n&uacute;meros 
     */
    String NUMERICO = "numerico";

    /**
     *  Solo monedas 
     */
    String MONEDA = "moneda";

    /**
     *  Solo monedas 
     */
    String MONEDA0 = "moneda0";

    /**
     *  Solo letras y n&uacute;meros 
     */
    String ALFANUMERICO = "alfanumerico";

    /**
     *  Solo letras  
     */
    String ALFABETICO = "alfabetico";

    /**
     *  Solo n&uacute;meros y signos 
     */
    String NUMERICOALFA = "numericoalfa";
    
    /**
     *  formato alfa-num&eacute;rico 
     */
    String MULTIPLE = "multiple";

    /**
     *  formato alfa-num&eacute;rico 
     */
    String DYNAMIC_MULTIPLE = "multiple-dinamico";
    
    
    /**
     *  formato alfa-num&eacute;rico con tabla de valores
     */
    String TABLE_MULTIPLE = "multiple-tabla";
    
    /**
     *  formato num&eacute;rico con lista de valores
     */
    String LISTA_MULTIPLE = "lista-multiple";

    /**
     *  formato dd/mm 
     */
    String FECHA = "fecha";

    /**
     *  formato dd/mm/aaaa 
     */
    String FECHA_FULL = "fechacompleta";

    /**
     * Para mostrar una notificaci&oacute;n de aprobaci&oacute;n de transacci&oacute;n, 
     * simula un campo del tipo <code>JTextField</code>.
     * 
     */
    String NOTIFICACION = "notificacion";

    /**
     * referencia a un directorio (Path)<br>comprobado
     * 
     */
    String PATHDIRECTORIO = "pathdirectorio";

    /**
     * PASSWORD
     * 
     */
    String PASSWORD = "password";

    /**
     * CERO
     * 
     */
    String CERO = "0";

}
