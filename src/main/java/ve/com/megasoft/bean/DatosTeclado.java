package ve.com.megasoft.bean;

import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * Every field is static, so all instances share one keyboard configuration. Building a new
 * instance or calling any setter changes it for the whole process.
 */
public class DatosTeclado implements Serializable {

    private static final long serialVersionUID = 4831474323581932225L;

    /**
     * Para saber si la transaccion sera por teclado virtual
     */
    private static boolean tecladoVirtual;

    /**
     * Para saber si se desea mostrar borde del teclado virtual
     */
    private static boolean bordeTeclado;

    /**
     * Imagen por defecto en el boton backspace del teclado virtual
     */
    private static ImageIcon imagenBackspace;

    /**
     * Para definir el tiempo que espera el event handler a que llegue el track 2 de la tarjeta despues del tarck 1.
     */
    private static int eventHandlerGapTime;

    /**
     * Este parametro realiza un timeout en la entrada de datos.
     */
    private static int timeoutDatos;

    /**
     * Constructor para la clase DatosTeclado
     * @param bTecladoVirtualEntry Para saber si la transaccion sera por teclado virtual
     * @param bBordeTecladoEntry Para saber si se desea mostrar borde del teclado virtual
     * @param iBackspaceEntry Imagen por defecto en el boton backspace del teclado virtual
     * @param eventHandlerGapTimeUno Tiempo que espera el event handler a que llegue el track 2 de la tarjeta despues del track 1.
     */
    public DatosTeclado(boolean bTecladoVirtualEntry, boolean bBordeTecladoEntry, ImageIcon iBackspaceEntry,
            int eventHandlerGapTimeUno) {
        // This overwrites the shared values. timeoutDatos is not set here, so it keeps its
        // previous value, which is 0 until a setter runs.
        tecladoVirtual = bTecladoVirtualEntry;
        bordeTeclado = bBordeTecladoEntry;
        imagenBackspace = iBackspaceEntry;
        eventHandlerGapTime = eventHandlerGapTimeUno;

    }

    /**
     * Para saber si la transaccion sera por teclado virtual
     */
    public static boolean isTecladoVirtual() {
        return tecladoVirtual;
    }

    /**
     * Para saber si la transaccion sera por teclado virtual
     * @param tecladoVirtualEntry
     */
    public static void setTecladoVirtual(boolean tecladoVirtualEntry) {
        tecladoVirtual = tecladoVirtualEntry;
    }

    /**
     * Para saber si se desea mostrar borde del teclado virtual
     */
    public static boolean isBordeTeclado() {
        return bordeTeclado;
    }

    /**
     * Para saber si se desea mostrar borde del teclado virtual
     * @param bordeTecladoEntry
     */
    public void setBordeTeclado(boolean bordeTecladoEntry) {
        // This is an instance method, but it changes the static value that every caller of
        // isBordeTeclado reads.
        bordeTeclado = bordeTecladoEntry;
    }

    /**
     * Imagen por defecto en el boton backspace del teclado virtual
     */
    public static ImageIcon getImagenBackspace() {
        return imagenBackspace;
    }

    /**
     * Imagen por defecto en el boton backspace del teclado virtual
     * @param imagenBackspaceEntry
     */
    public void setImagenBackspace(ImageIcon imagenBackspaceEntry) {
        // This is an instance method, but it replaces the icon that the static getImagenBackspace
        // returns to all callers.
        imagenBackspace = imagenBackspaceEntry;
    }

    /**
     * Tiempo que espera el event handler a que llegue el track 2 de la tarjeta despues del tarack 1.
     */
    public static int getGapTime() {
        return eventHandlerGapTime;
    }

    /**
     * Tiempo que espera el event handler a que llegue el track 2 de la tarjeta despues del track1.
     * @param eventHandlerGapTime
     */
    public int setGapTime(int eventHandlerGapTime) {
        // This stores the shared gap time and returns the value just stored.
        return DatosTeclado.eventHandlerGapTime = eventHandlerGapTime;
    }

    /**
     * @return the timeoutDatos
     */
    public static int getTimeoutDatos() {
        return timeoutDatos;
    }

    /**
     * @param timeoutDatosEntry the timeoutDatos to set
     */
    public void setTimeoutDatos(int timeoutDatosEntry) {
        // This is an instance method that sets a static value. No constructor assigns it.
        timeoutDatos = timeoutDatosEntry;
    }

}
