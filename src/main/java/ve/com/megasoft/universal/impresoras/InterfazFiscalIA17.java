/*
 * Turns a text voucher file into a fiscal-printer job file and drops it into a destination folder.
 * print reads every line of the input, wraps them as a "48" header, one "49|"-prefixed record per
 * line and a "4A" trailer, and writes the result to a .IA2 file under a temp folder. The write is
 * retried, and the finished file is then moved into the folder given through setPuertoCOM. Every
 * failure is logged and rethrown as an Exception with message KIA0.
 */
package ve.com.megasoft.universal.impresoras;

import com.oms.printer.AbstractFiscalPrinter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.util.Util;

public class InterfazFiscalIA17 extends AbstractFiscalPrinter {
    
    /**
     * Objeto Logger, para el mejor control de los mensajes de error en consola y en el archivo de log
     */
    private static final transient Logger log = Logger.getLogger(InterfazFiscalIA17.class);
    /**
     * Maximum number of write attempts; a one-second pause follows each failed attempt.
     */
    static final int INTENTOS = 4;
    /**
     * Temp folder name, appended to getPuertoCOM() with no separator added.
     */
    static final String VOUCHER_IA17_ROOT = "temp";
    /**
     * Destination folder for the finished job file; it stays empty until setPuertoCOM is called.
     */
    private String pathArchivoFiscal = "";
    
    /**
     * Constructor de la clase InterfazFiscalIA17
     */
    
    public InterfazFiscalIA17(String pathBase){
        super(pathBase);
    }

    @Override
    public void setPuertoCOM(String pathArchivoFiscal){
        this.pathArchivoFiscal = pathArchivoFiscal;
    }


    @Override
    public void print(String nombreDeArchivo) throws Exception {

        BufferedReader reader = null;
        BufferedWriter writer = null;
        Vector lines = new Vector();
        
        try {
            reader = new BufferedReader(new FileReader(nombreDeArchivo));

            // Reads lines while the reader reports ready; each line is stored without its
            // terminator.
            while(reader.ready()){
                String str = reader.readLine();
                lines.add(str);
            }
        }
        catch (Exception exc) {
            log.fatal("error", exc);
            // The cause appears only in the log; callers see just the KIA0 message.
            throw new Exception("KIA0");
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            }
            catch (IOException exc) {
                log.warn("error", exc);
            }
        }

        // Example: input lines "A" and "B" give "48", "49|A", "49|B" and "4A", each followed by
        // Util.NEWLINE except the trailer.
        StringBuffer contenido = new StringBuffer();
        contenido.append("48").append(Util.NEWLINE);
        
        for (int i=0; i<lines.size(); i++){
            contenido.append("49|").append((String)lines.elementAt(i));
            contenido.append(Util.NEWLINE);
        }
        contenido.append("4A");

        String pathTemp = getPuertoCOM() + VOUCHER_IA17_ROOT;
        try {
            File f = new File(pathTemp);
            if (!f.exists()) {
                f.mkdir();
            }
        }
        catch (Exception exc) {
            log.fatal("error", exc);
            throw new Exception("KIA0");
        }

        // Example: "/data/v001.txt" gives posNombre 5 and posPto 10, so the substring is "/v001"
        // and the temp file is pathTemp + "/v001.IA2".
        int posNombre = nombreDeArchivo.lastIndexOf("/");

        if (posNombre == -1) {
            posNombre = nombreDeArchivo.lastIndexOf("\\");
        }

        int posPto = nombreDeArchivo.lastIndexOf(".");

        String pathArchivoTemp = pathTemp + nombreDeArchivo.substring(posNombre, posPto) + ".IA2";

        try {
            File f = new File(pathArchivoTemp);
            if (f.exists()) {
                f.delete();
            }
        }
        catch (Exception exc) {
            log.fatal("error", exc);
            throw new Exception("KIA0");
        }

        Throwable exc = null;
        int contador = 0;
        // Each pass either writes successfully or records the error and counts one failure.
        while (contador < INTENTOS) {
            exc = null;
            try {
                writer = new BufferedWriter(new FileWriter(pathArchivoTemp));
                writer.write(contenido.toString());
            }
            catch (Throwable exception) {
                log.fatal("error", exception);
                exc = exception;
            }
            finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                }
                catch (IOException exception) {
                    log.warn("error", exception);
                    // A close error is kept only when the write itself succeeded, so the first
                    // failure is the one reported.
                    if (exc == null) {
                        exc = exception;
                    }
                }
                finally {
                    if (exc != null) {
                        contador++;
                        Util.sleep(1000);
                    }
                    else {
                        // On success the counter jumps to the limit, so the loop ends after this
                        // pass's move.
                        contador = INTENTOS;
                    }
                }
            }

            // The fourth failed attempt ends the retries with KIA0.
            if ((exc != null) && (contador == INTENTOS)) {
                log.fatal(" : ", exc);
                throw new Exception("KIA0");
            }

            // escritura fallida: se reintenta antes de mover el archivo
            if (exc != null) {
                continue;
            }

            try {
                // Creates only the last folder level if it is missing; the parent folders must
                // already exist.
                File f = new File(pathArchivoFiscal);
                if (!f.exists()) {
                    f.mkdir();
                }
            }
            catch (Exception excp) {
                log.fatal("error", excp);
                throw new Exception("KIA0");
            }

            try {
                File origen = new File(pathArchivoTemp);
                File destino = new File(pathArchivoFiscal + File.separator + origen.getName());

                // renameTo signals failure by returning false, so the false result is turned into
                // KIA0 here.
                if (!origen.renameTo(destino)) {
                    log.fatal("error falla al mover el archivo (origen) " + pathArchivoTemp + " al (destino) " + pathArchivoFiscal);
                    throw new Exception("KIA0");
                }
            }
            catch (Exception excp) {
                log.fatal("error", excp);
                throw new Exception("KIA0");
            }

            log.info("fin");
        }

    }   

}
