/*
 * Static helpers for text and small utility jobs. They handle tag-delimited records and line
 * editing, padding and word wrapping, and masking values. They also convert strings to dates and
 * bits, filter reflected methods, and copy enlarged-mode settings into ThemeMetal. Most string
 * helpers build on replace, tagMessage and eliminarLinea, and formatMsg feeds obtenerLineas. The
 * class has no instance state.
 */
package ve.com.megasoft.util;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

import ve.com.megasoft.universal.ThemeMetal;

public class Util {

    private static final Logger log = Logger.getLogger(Util.class);
    public static final String NEWLINE = System.getProperty("line.separator");
    public static Base64 base64 = new Base64();
    
    public Util() {
        super();
    }

     /**
      * Values over 10 characters keep the first 6 and last 4 with asterisks between; for a
      * 16-character value len is 6, giving 6 chars, 6 asterisks, then characters 12 to 15. Values
      * of 6 to 10 characters come back unchanged because len is 0 and maximo equals the length.
      * Values under 6 skip the substring step.
      */
     public static String enmascararString(String valorClaro){
         String valorEnmascarado = "";
         int maximo = 10;   
        
         // los primeros 6 caracteres + asteriscos + los ultimos 4 caracteres
         valorEnmascarado = valorClaro;
         
         int len = 0;
         if(valorEnmascarado.length() > maximo){
             len = valorEnmascarado.length() - maximo;
         }else{
             len = 0;
             maximo = valorEnmascarado.length();
         }
             
         char[] complemento = new char[len];
         Arrays.fill(complemento, '*');
         
         if(valorEnmascarado.length() > 5)
            valorEnmascarado = valorEnmascarado.substring(0, 6)+new String(complemento)+valorEnmascarado.substring(len+6, len+maximo); 
        
        return valorEnmascarado;
    }     
    
    
    /**
     * Returns the text between the first <tag> and the next </tag> after it, or "" if either is
     * missing; for "<a>x</a>" and tag "a" it returns "x".
     */
    public static String tagMessage(String record, String tag) {
        String tagOpen = "<" + tag + ">";
        int begin = record.indexOf(tagOpen);
        int end = record.indexOf( "</" + tag + ">" , begin + 1);
        
        if (begin >= 0 && end >= 0) {
            return record.substring(begin + tagOpen.length(), end);
        }
        
        return "";
    }
    
    /**
     * Removes whole nokTag blocks one at a time, then strips only the okTag markers and keeps
     * their content. The loop stops as soon as tagMessage returns "", which also happens when the
     * first nokTag block found is empty.
     */
    public static String sustituirTags(String fuente, String okTag, String nokTag) {
        
        String retorno = fuente;
        
        String contenidoTag = tagMessage(retorno, nokTag);
        
        while (!contenidoTag.equals("")) {
            retorno = replace(retorno, "<" + nokTag + ">" + contenidoTag + "</" + nokTag + ">", "");
            contenidoTag = tagMessage(retorno, nokTag);
        }
        
        retorno = replace(retorno, "<" + okTag + ">", "");
        retorno = replace(retorno, "</" + okTag + ">", "");
        
        return retorno;
    }
    
    /**
     * Swaps the content of the first tag occurrence for valor while keeping the tags; the record
     * is returned as given when the tag pair is not found.
     */
    public static String modificarTags(String record, String tag, String valor) {
        String tagOpen = "<" + tag + ">";
        int begin = record.indexOf(tagOpen);
        int end = record.indexOf( "</" + tag + ">" , begin + 1);
        
        if (begin >= 0 && end >= 0) {
            String retorno= record.substring(0, begin + tagOpen.length());
            retorno += valor;
            retorno += record.substring(end, record.length());
            
            return retorno;
        }
        
        return record;
    }
    
    /**
     * Each pass drops the line holding the next <nokTag> through eliminarLinea until none is left,
     * so the loop ends only when every such line is gone.
     */
    public static String eliminarTags(String fuente, String okTag, String nokTag) {
        
        String retorno = fuente;
        
        while (retorno.indexOf("<" + nokTag + ">") >= 0 ) {
            retorno = eliminarLinea(retorno, "<" + nokTag + ">");
        }
        
        retorno = replace(retorno, "<" + okTag + ">", "");
        retorno = replace(retorno, "</" + okTag + ">", "");
        
        return retorno;
    }
    
    /**
     * Left-pads with spaces to len; a string already len or longer is returned as is, since repeat
     * yields "" for a negative count.
     */
    public static String stringFormat(String origen, int len) {
        String destino = "";
        int fill = len - origen.length();

        destino = repeat(' ', fill) + origen;
        return destino;
    }

    public static String stringFormatRight(String origen, int len) {
        String destino = "";
        int fill = len - origen.length();

        destino = origen + repeat(' ', fill);
        return destino;
    }

    public static String repeat(char c, int n) {
        if (n <= 0) {
            return "";
        }

        StringBuffer s = new StringBuffer(n);
        for (int i = 0; i < n; i++) {
            s.append(c);
        }

        return s.toString();

    }

    /**
     * Replaces every non-overlapping match scanning left to right, resuming after each match; a
     * null source yields "".
     */
    public static String replace(String origen, String patron, String reemplazo) {
        if (origen != null) {
            int len = patron.length();

            StringBuffer sb = new StringBuffer();

            int found = -1;
            int start = 0;

            while ((found = origen.indexOf(patron, start)) != -1) {
                sb.append(origen.substring(start, found));
                sb.append(reemplazo);
                start = found + len;
            }

            sb.append(origen.substring(start));

            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Strips accent marks and inverted question marks, flattens accented vowels to plain ones,
     * maps both ñ and Ñ to upper-case N and turns tabs into three spaces.
     */
    public static String printFiscal(String reporte) {
        String retorno = reporte;
        retorno = replace(reporte, "´", "");
        retorno = replace(retorno, "¿", "");
        retorno = replace(retorno, "Ñ", "N");
        retorno = replace(retorno, "ñ", "N");

        retorno = replace(retorno, "`", "");
        retorno = replace(retorno, "¨", "");

        retorno = replace(retorno, "á", "a");
        retorno = replace(retorno, "é", "e");
        retorno = replace(retorno, "í", "i");
        retorno = replace(retorno, "ó", "o");
        retorno = replace(retorno, "ú", "u");

        retorno = replace(retorno, "Á", "A");
        retorno = replace(retorno, "É", "E");
        retorno = replace(retorno, "Í", "I");
        retorno = replace(retorno, "Ó", "O");
        retorno = replace(retorno, "Ú", "U");

        retorno = replace(retorno, "à", "a");
        retorno = replace(retorno, "è", "e");
        retorno = replace(retorno, "ì", "i");
        retorno = replace(retorno, "ò", "o");
        retorno = replace(retorno, "ù", "u");

        retorno = replace(retorno, "\t", "   ");

        return retorno;
    }

    /**
     * A parse failure is logged and the current date is returned in place of an error.
     */
    public static Date stringToDate(String sDate, String formato) {
        Date date;

        SimpleDateFormat df = new SimpleDateFormat(formato);
        try {
            date = df.parse(sDate);
        } catch (ParseException e) {
            log.fatal("error", e);
            date = new Date();
        }
        return date;
    }

    public static File getFile(String root) {
        File file = new File(root);
        return file;
    }

    /**
     * Word-wraps on the separator characters: every word carries a trailing space, and a line is
     * flushed once adding the next word would pass maximo. With align 'R' each line is padded on
     * the left by half the free space; a 10-character line at maximo 16 gets 3 spaces. Any other
     * align leaves lines unpadded. A first word longer than maximo is preceded by an empty line.
     */
    public static String formatMsg(String origen, String separador, int maximo, char align) {
        String texto = "";
        StringTokenizer itemsMsg;
        String palabra = "";
        String tmp = "";

        itemsMsg = new StringTokenizer(origen, separador);
        while (itemsMsg.hasMoreElements()) {
            palabra = itemsMsg.nextToken() + " ";
            
            if (tmp.length() + palabra.length() > maximo) {
                texto += (align == 'R' ? stringFormat(tmp, (maximo - tmp.length()) / 2 + tmp.length()) : tmp) + NEWLINE;
                tmp = "";
            }
            
            tmp += palabra;
        }
        
        texto += (align == 'R' ? stringFormat(tmp, (maximo - tmp.length()) / 2 + tmp.length()) : tmp) + NEWLINE;

        return texto;
    }
    
    /**
     * Cuts from the character before the pattern up to, but not including, the next '\n'. The
     * preceding line break goes away and the following one stays, so exactly one line disappears.
     */
    public static String eliminarLinea(String fuente, String patron) {
        String retorno = fuente;

        int inicio;
        
        //Solo elimina la primera linea que contiene patron de inicio
        
        if ( (inicio = fuente.indexOf(patron)) >= 0 ) 
        {
            int fin = fuente.indexOf('\n', inicio);
            retorno = fuente.substring(0, inicio - 1) + fuente.substring(fin);
        }
        
        return retorno;
    }
    
    //EliminarLinea basada en un patron de inicio y fin de un texto
    public static String eliminarLinea(String fuente, String patronInicio, String patronFin) {
        String retorno = fuente;

        int inicio, fin;
        
        //Solo elimina la primera linea que contiene patron de inicio
        
        if ((inicio = fuente.indexOf(patronInicio)) > 0) 
        {            
            fin = fuente.indexOf(patronFin, inicio);
            
            retorno = fuente.substring(0, inicio -1) + fuente.substring(fin + patronFin.length() );
        }
        
        return retorno;
    }
    
    
    /**
     * Replaces the '\n' ending the line that contains patron with two NEWLINE separators and
     * linea. The text that followed then continues directly after linea.
     */
    public static String insertarLinea(String fuente, String patron, String linea) {

        String retorno = fuente;

        int inicio;

        if ((inicio = fuente.indexOf(patron)) > 0) {
            int fin = fuente.indexOf('\n', inicio);

            retorno = fuente.substring(0, fin) + NEWLINE + NEWLINE + linea + fuente.substring(fin + 1);
        }

        return retorno;
    }
    

    /**
     * busca la cantidad de lineas y las devuelve en la cadena de texto
     * @param textoConf texto a formatear
     * @return String cantidad de lineas seguida del texto formateado
     */
    public static String obtenerLineas(String textoConf) {
        String texto = "";
        
        int cantidad = 1;

        texto = textoConf;

        if (texto.length() > 16) { // se puede formatear para mas de una linea
            int index = 0;
            texto = formatMsg(texto, " ", 16, 'L');
            StringTokenizer lineas = new StringTokenizer(texto, Util.NEWLINE);
            int len = lineas.countTokens();
            cantidad = len;
            if (len > 1) {
                texto = "";
                while (lineas.hasMoreTokens()) {
                    index++;
                    texto += lineas.nextToken() + (index == len ? "" : "\u001C");
                }
            }
        }
        
        texto = cantidad + texto;
        
        return texto;
    }

    public static void sleep(int tiempoEspera) {
        try {
            Thread.sleep(tiempoEspera);
        }
        catch (InterruptedException ex) {
            log.fatal("error", ex);
        }
    }

    /**
     * Parses the text as hexadecimal and left-pads the binary form to at least 8 digits; "0A"
     * gives "00001010", while longer results are not trimmed.
     */
    public static String toBitString(String text) {
        BigInteger bi = new BigInteger(text,16);
        String result = bi.toString(2);

        while(result.length() < 8){
            result = "0"+result;
        }     
        
        return result;
    }
    
    /**
     * Devuelve los metodos publicos que no son metodos Getters o Setters
     * @param metodos Arreglo de metodos propiedades y demas de una clase
     * @return ArrayList metodosSinGetSet 
     */
    public static ArrayList eliminarGettersAndSetters(Method[] metodos) {

        ArrayList metodosSinGetSet = new ArrayList();

        for (int i = 0; i < metodos.length; i++) {
            Method m = metodos[i];
            if (!isGetter(m) && !isSetter(m)) {

                int modifiers = m.getModifiers();
                if (Modifier.isPublic(modifiers)) {
                    metodosSinGetSet.add(m);
                }

            }
        }
        return metodosSinGetSet;
    }

    /**
     * A getter here means a name starting with "get", no parameters and exactly a String return
     * type.
     */
    private static boolean isGetter(Method method) {
        if (method.getName().startsWith("get")
                && method.getParameterTypes().length == 0) {
            if (String.class.equals(method.getReturnType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any method named set-something with exactly one parameter counts, whatever its return type.
     */
    private static boolean isSetter(Method method) {
        if (!method.getName().startsWith("set")) {
            return false;
        }
        if (method.getParameterTypes().length != 1) {
            return false;
        }
        return true;
    }

    /**
     * Verifica si es una cadena es numero
     *
     *@param  cadena  Cadena a evaluar
     *@return  true si es un numero, de lo contrario false
     */
    public static boolean isNumber(String cadena) {
        // Requires one or more digits and nothing else, so "", a sign or a decimal point all give
        // false.
        Pattern numberPattern = Pattern.compile("\\d+");
        return cadena != null && numberPattern.matcher(cadena).matches();
    }

    /**
     * @param  metodos  Arreglo de metodos de un objeto
     * @return  Lista de metodos que son getters
     */
    public static ArrayList getGetters(Method[] metodos) {

        ArrayList metodosGetter = new ArrayList();

        for (int i = 0; i < metodos.length; i++) {
            Method m = metodos[i];
            if (isGetter(m)) {
                metodosGetter.add(m);
            }
        }
        return metodosGetter;
    }
    
    /**
     * METODO QUE MANDA A OBTENER EL AÑO EN CURSO
     * @return año actual
     */
    public static int getAnio() 
    {
        // Obteniendo Año Actual
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }

    /**
     * METODO QUE MANDA A OBTENER LA FECHA ACTUAL
     * @return año, mes y dia concatenados
     */
    public static String getFechaActual() 
    {
        Calendar c = Calendar.getInstance();
        // Los meses van del 0 al 11, con + 1 es mes correcto
        return "" + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH)+1) + c.get(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * Stores the enlarged-font mode settings in ThemeMetal's static fields, which are shared by
     * every later use of ThemeMetal.
     */
    public static void rellenarModoAmpliado(final String fontAmpliado, final int factor,
            final int jBottonWidth, final int jBottonHeight, final int jComboHeight) {
        
        log.info("inicio");
        
        ThemeMetal.fontAmpliado = fontAmpliado;
        ThemeMetal.factor = factor;
        ThemeMetal.jBottonWidth = jBottonWidth;
        ThemeMetal.jBottonHeight = jBottonHeight;
        ThemeMetal.jComboHeight = jComboHeight;
        
        log.info("fin");
    }

}
