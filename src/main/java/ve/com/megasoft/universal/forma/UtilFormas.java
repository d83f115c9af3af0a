package ve.com.megasoft.universal.forma;

/**
 * Utilidades de las formas; son las mismas de ve.com.megasoft.forma.UtilFormas.
 */
public class UtilFormas extends ve.com.megasoft.forma.UtilFormas {
}
