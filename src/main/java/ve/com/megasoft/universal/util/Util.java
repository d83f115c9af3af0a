/*
 * Helpers for printing vouchers, reading and deleting files, splitting error messages and
 * replacing substrings. printVoucher is the main path: it reads the voucher with getFileContent
 * and sends it to LPT1 through printText1, to a named AWT printer through printText (which pages
 * the text with printLongString), to a fiscal printer class loaded by name, or to VPos, and may
 * then delete the file with borrarArchivo. The remaining methods stand alone; CONFIG_ROOT is
 * shared static state written by setRuta.
 */
package ve.com.megasoft.universal.util;

import com.oms.printer.AbstractFiscalPrinter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;

/**
 * Utilitario
 */
public class Util {

    private static final Logger log = Logger.getLogger(Util.class);

    public static final String NEWLINE = System.getProperty("line.separator");

    /**
     * Written by setRuta; nothing in this class reads it.
     */
    public static String CONFIG_ROOT;

	/**
	 * Obtiene el contenido de un archivo
	 * @param fileName
	 * @param texto
	 * @return contenido del archivo
	 */
	public static String getFileContent(String fileName, String texto) {
	    log.info("inicio");
		// The result is never null: the file text, an empty string for an empty file, or a message
		// built from texto when the file is missing or reading fails.
		String filestring = "";

		File ffile = new File(fileName);

		try {
			FileInputStream fis = new FileInputStream(ffile);
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);

			try {
				// Sizes the buffer from the byte count available() reports, plus one, and fills it
				// with a single read.
				int maximo = fis.available();
				byte[] infile = new byte[maximo + 1];

				int filelength = dis.read(infile);
				// un archivo vacio retorna -1
				if ( filelength > 0 ) {
					// Decodes the bytes with the platform default charset.
					filestring = new String(infile, 0, filelength);
				}
			} catch (IOException e) {
			    log.fatal("error", e);
				// With texto "VOUCHER" this yields "ERROR GENERANDO VOUCHER"; a missing file
				// yields "VOUCHER NO GENERADO".
				filestring = "ERROR GENERANDO " + texto;
			} finally {
				try {
					// Closing the outer DataInputStream also closes the buffered and file streams
					// beneath it.
					dis.close();
				} catch (IOException e) {
					log.warn("error", e);
				}
			}
		} catch (FileNotFoundException  e) {
		    log.fatal("error", e);
			filestring = texto + " NO GENERADO";
		}
        
        if ( log.isDebugEnabled() ) {
            log.debug("filestring:" + filestring);
        }
        
        log.info("fin");
		return filestring;
	}
    

	/**
	 * Imprime una cadena de caracteres
	 * @param printer
	 * @param text
	 */
	public static  void printText(String printer, String  text) {
        log.info("inicio");
        
        if ( log.isDebugEnabled() ) {
            log.debug("printer:" + printer);
            log.debug("text:" + text);
        }
        
        try {
			JobAttributes theJobAttribs = new JobAttributes();
            // No print dialog is shown; the job goes straight to the printer named by the printer
            // argument.
            theJobAttribs.setDialog(JobAttributes.DialogType.NONE);
            theJobAttribs.setPrinter(printer);
            
            PrintJob myJob = new Frame().getToolkit().getPrintJob(
            	new Frame(), "", theJobAttribs, new PageAttributes()
            );

            // A null job or null Graphics skips printing; only HeadlessException is caught, and it
            // is logged and swallowed.
            if ( myJob != null) {
                Graphics g = myJob.getGraphics();

                if ( g != null) {
                    // printLongString needs this PrintGraphics context and may dispose it and
                    // fetch further pages itself as the text grows.
                    printLongString( myJob, g, text );
                    g.dispose();
                }
                myJob.end();
            }
        } catch ( HeadlessException e ) {
		    log.fatal("error", e);
        }
        log.info("fin");
    }
    
    
	/**
	 * Imprime el voucher
	 * @param archivo
	 * @param configuracion
	 * @param vpos
	 * @param retardo
	 * @param eliminar
     * @throws VposUniversalException
	 */
	public static void printVoucher(
        String archivo, ConfiguracionVU configuracion, 
        VPos vpos, boolean retardo, boolean eliminar) throws VposUniversalException {
        
        log.info("inicio");
        log.info("archivo:" + archivo);
        log.info("configuracion:" + configuracion);
        log.info("vpos:" + vpos);
        log.info("retardo:" + retardo);
        log.info("eliminar:" + eliminar);
        
        // An empty file name prints nothing and also skips deletion; a null archivo throws
        // NullPointerException here.
        if ( archivo.equals("") ) {
            return;
        }
        
		if ( configuracion.isImpresoraActiva() ) {
            log.info("impresora activa");
            // Per the log text, 0 is a plain printer, 1 a fiscal printer and 2 a fiscal file; any
            // other value prints nothing but still lets deletion run.
            switch ( configuracion.getImpresoraFiscal() ) {

			case 0:
				log.info("NO impresora fiscal");
				// A local connection writes straight to the LPT1 port name; otherwise the text
				// goes through an AWT print job to the named printer.
				if (configuracion.isConexionLocal()) {
					log.info("conexión local");
					printText1(
							configuracion.getNombreImpresora(), 
							Util.getFileContent(archivo, "VOUCHER"));
				} else {
					log.info("conexión NO local");
					printText(
							configuracion.getNombreImpresora(), 
							Util.getFileContent(archivo, "VOUCHER"));
				}
				break;
			case 1:
				log.info("impresora fiscal");
				AbstractFiscalPrinter printer = null;
				try {
		            // Here the printer name holds a class name; the class must extend
		            // AbstractFiscalPrinter and declare a constructor taking one String, which
		            // receives the fiscal port.
		            Class fiscalPrinter = Class.forName(configuracion.getNombreImpresora());
		            Constructor constructor = fiscalPrinter.getDeclaredConstructor(
		            	new Class[]{String.class});
		            printer = (AbstractFiscalPrinter) constructor.newInstance(
		            	new Object[]{configuracion.getPuertoImpresoraFiscal()});
		            printer.print(archivo);
		        } catch (Exception e) {
		            log.fatal("Error al imprimir por la impresora fiscal. Puerto=[" + configuracion.getPuertoImpresoraFiscal() + 
		                "] clase de implementacion=[" + configuracion.getNombreImpresora() + "]", e);
		            // Any failure, including an unknown class or missing constructor, is logged
		            // and rethrown, so the file is not deleted.
		            throw new VposUniversalException("Error al imprimir por la impresora fiscal. Puerto=[" + configuracion.getPuertoImpresoraFiscal() + 
		                "] clase de implementacion=[" + configuracion.getNombreImpresora() + "]");
		        }
				break;
			case 2:
				log.info("archivo fiscal");
				AbstractFiscalPrinter archivoFiscal = null;
				try {
		            Class archivo2Fiscal = Class.forName(configuracion.getNombreImpresora());
		            Constructor constructor = archivo2Fiscal.getDeclaredConstructor(
		            	new Class[]{String.class});
		            // In this mode the constructor receives the system configuration path and the
		            // port is set afterwards.
		            archivoFiscal = (AbstractFiscalPrinter) constructor.newInstance(
		            	new Object[]{vpos.getSistConfiguracion().getPath()});
		            archivoFiscal.setPuertoCOM(configuracion.getPuertoImpresoraFiscal());
		            archivoFiscal.print(archivo);
		        } catch (Exception e) {
		            log.fatal("Error al generar archivo fiscal", e);
		            // Only the cause's message carries over into the new exception.
		            throw new VposUniversalException(e.getMessage());
		        }
			}
		} else if (vpos.getSistConfiguracion().isImprime()) {
            log.info("imprime");
			try {
				// When retardo is set, waits for a key press if the configuration asks for one,
				// then pauses 200 ms before printing.
				if (retardo) {
			        if (vpos.getSistConfiguracion().isSolicitarTeclaCopia()) {
			            vpos.esperarTecla();
			        }
	
			        try {
	                    Thread.sleep(200);
                    } catch (InterruptedException e) {
	                    // An interruption only shortens the pause; printing continues.
	                    e.getMessage();
                    }
				}
				vpos.imprimeVoucher(archivo);
            } catch (VPosException e) {
				log.fatal("error", e);
                throw new VposUniversalException(e.getMessage());
            }

		} else {
            log.info("no imprime");
			// Nothing was printed, so the file is kept whatever the caller passed as eliminar.
			eliminar = false;
		}
        
        if ( eliminar ) {
            log.info("eliminar");
            Util.borrarArchivo(archivo);
        }
        
        log.info("fin");
	}

    
	/**
	 * Imprime una cadena de caracteres LPT1
	 * @param printer
	 * @param text
	 */
	public static void printText1(String printer, String text) {
        log.info("inicio");
        
        if ( log.isDebugEnabled() ) {
            log.debug("printer:" + printer);
            log.debug("text:" + text);
        }
        
        try {
            // The printer argument is only logged; output always goes to the LPT1 port name.
            FileOutputStream os = new FileOutputStream("LPT1");
            PrintStream ps = new PrintStream(os);
            ps.println(text);
            // A form feed after the text ejects the page.
            ps.print("\f");
            // Only a failed open is logged; PrintStream reports write errors through its error
            // flag rather than by throwing.
            ps.close();
        } catch (FileNotFoundException e) {
            log.fatal("error", e);
        }
        
        log.info("fin");
	}

    
	/**
	 * Imprime una cadena de caracteres con salto de línea
	 * @param pjob
	 * @param pg
	 * @param s
	 */
    public static void printLongString(PrintJob pjob, Graphics pg, String s) {
        
        log.info("inicio");
        
        if ( log.isDebugEnabled() ) {
            log.debug("pjob:" + pjob);
            log.debug("pg:" + pg);
            log.debug("s:" + s);
        }
        
        int pageNum = 1;
        int linesForThisPage = 0;
        int linesForThisJob = 0;
        // The margin applies on the left and top, and the bottom limit is page height minus the
        // margin.
        int margin = 40;
        Graphics pgInicial = pg;
	    
	    // Only a printer Graphics, such as the one PrintJob.getGraphics returns, is accepted; a
	    // screen Graphics throws IllegalArgumentException.
	    if ( !(pg instanceof PrintGraphics) ){
            log.fatal("Graphics context not PrintGraphics");
	        throw new IllegalArgumentException("Graphics context not PrintGraphics");
	    }
	    
	    StringReader sr = new StringReader(s);
	    LineNumberReader lnr = new LineNumberReader(sr);
	    String nextLine;
	    // Example: a page height of 792 gives a bottom limit of 752.
	    int pageHeight = pjob.getPageDimension().height - margin;
	    Font fuente = new Font("Courier New", Font.PLAIN, 8);
	    pg.setFont( fuente );

	    FontMetrics fm = pg.getFontMetrics( fuente );
	    int fontHeight = fm.getHeight();
	    int fontDescent = fm.getDescent();
	    // curHeight is the bottom of the last line placed, starting at the top margin.
	    int curHeight = margin;
	    
	    do {
	        try {
	            nextLine = lnr.readLine();
	            
	            if ( nextLine != null ) {
	                // Example: with fontHeight 10, limit 752 and curHeight 750, the next line
	                // would end at 760, so a new page starts.
	                if ( (curHeight + fontHeight) > pageHeight ) {
	                    // New Page
	                    if ( linesForThisPage == 0 ) {
	                        break;
	                    }
	                    
		                pageNum++;
		                linesForThisPage = 0;
		                // Disposing a PrintJob Graphics sends that page; getGraphics then opens
		                // the next one.
		                pg.dispose();
		                pg = pjob.getGraphics();
		                // With no Graphics for the new page, the remaining lines are still read
		                // but not drawn or counted.
		                if ( pg != null ) {
		                    pg.setFont( fuente );
		                }
		                curHeight = margin;
		            }
	                
	                curHeight += fontHeight;
	                if ( pg != null ) {
	                    // drawString places text by its baseline, so subtracting the descent keeps
	                    // descenders inside the line's slot.
	                    pg.drawString( nextLine, margin, curHeight-fontDescent);
	                    linesForThisPage++;
	                    linesForThisJob++;
	                }
	            } 
            } catch ( EOFException eof ) {
	            log.fatal("error", eof);
	            // Any read error ends the loop by clearing nextLine.
	            nextLine = null;
            } catch ( Exception e ) {
	            log.fatal("error", e);
	            nextLine = null;
            }
	    } while ( nextLine != null );
	    // Disposes only a page Graphics fetched here; the one passed in is left to the caller.
	    if ( pg != null && pg != pgInicial ) {
	        pg.dispose();
	    }
        log.info("fin");
    }

    
	/**
	 * Imprime pruebas sobre la impresora
	 * @param parent
	 * @param msg
	 * @param wait
	 */
    public void printIt( JFrame parent, String msg, boolean wait ) {
        log.info("inicio");
        if ( log.isDebugEnabled() ) {
            log.debug("msg:" + msg);
            log.debug("wait:" + wait);
        }
        // Runs two jobs, the first with the default page and the second forced to portrait;
        // PrintableClass draws nothing, so each job yields one empty page.
        PrinterJob pj = PrinterJob.getPrinterJob();
        pj.setJobName( "nombre documento" );

        pj.setPrintable( new PrintableClass() );
        try {
            pj.print();
        } catch (PrinterException e) {
            log.fatal("error", e);
        }
        
        PrinterJob job = PrinterJob.getPrinterJob();
        PageFormat format = job.defaultPage();
        format.setOrientation( PageFormat.PORTRAIT );
        job.setPrintable( new PrintableClass(), format );
        
        try {
            job.print();
            // The WAIT message box appears only after the second job is submitted without error.
            if ( wait ) {
                OwnOptionPane.showMessageDialog( parent, "WAIT", "Information",
                JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (PrinterException e) {
            log.fatal("error", e);
        }
        log.info("fin");
    }

    
    /**
     * Clase para imprimir
     */
    class PrintableClass implements Printable  {
        /**
         * Imprime
         * @param g
         * @param format
         * @param pagenum
         * @return
         */
        public int print(Graphics g, PageFormat format, int pagenum){
            log.info("inicio");
            
            // Only page index 0 exists, so each job has exactly one page.
            if ( pagenum > 0 ) {
                return Printable.NO_SUCH_PAGE;
            }
                
            // Moves the origin to the top-left corner of the printable area.
            g.translate( (int) format.getImageableX(), (int) format.getImageableY());

            log.info("fin");
            return Printable.PAGE_EXISTS;
        }
    }

    
	/**
	 * Borra un archivo
	 * @param archivo
	 */
	public static void borrarArchivo(String archivo) {
        log.info("inicio");
        
        if ( log.isDebugEnabled() ) {
            log.debug("archivo:" + archivo);
        }
        
		File f = new File(archivo);
		if ( f.exists() ) {
            log.debug("existe, se va a borrar");
            // The result of delete is ignored, so a file that cannot be deleted remains without
            // any log.
            f.delete();
		}
        
        log.info("fin");
	}
	
	
	/**
	 * Borrar un directorio que no esté vacio
	 * @param path directorio a ser eliminado
	 */
	public static void borrarDirectorio(File path) {

        log.info("inicio");
        
        if ( log.isDebugEnabled() ) {
            log.debug("path.getAbsolutePath():" + path.getAbsolutePath());
        }
        
		if ( path.exists() ) {
            log.debug("existe, se va a eliminar");
			// Recurses depth-first so each subdirectory is emptied before its own delete.
			File[] files = path.listFiles();
			// listFiles retorna null si path no es un directorio
			if ( files != null ) {
				for ( int i = 0; i < files.length; ++i) {
					if ( files[i].isDirectory()) {
						borrarDirectorio(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		// Runs even when path does not exist or is a plain file, so a file path gets deleted too.
		path.delete();
        
        log.info("fin");
	}

	
	/**
	 * Obtiene el código y descripción del error
	 * @param mensaje
	 * @return código de error
	 */
	public static RespuestaError detalleRespuesta(String mensaje){
        log.info("inicio");
        if ( log.isDebugEnabled() ) {
            log.debug("mensaje:" + mensaje);
        }
		RespuestaError respError = new RespuestaError();
		
		if ( log.isDebugEnabled() ) {
            log.debug("mensaje:" + mensaje);
        }
		
		// Expects a colon after the code; for example "VPOS_ERROR_12: sin saldo" gives code "12"
		// and description "sin saldo".
		if ( mensaje.indexOf("VPOS_ERROR_")>= 0 ) {
			
			int posi = mensaje.indexOf("VPOS_ERROR_") + "VPOS_ERROR_".length();
			int posf = mensaje.indexOf(":", posi);
			
			respError.setCodigo(mensaje.substring(posi, posf).trim());
			respError.setDescripcion(mensaje.substring(posf+1).trim());
		
		} else if ( mensaje.length() < 4 ) {
			
			respError.setCodigo(mensaje);
			try {
        		mensaje = ConfiguracionVP.getInstance().getTextError(mensaje);
				respError.setDescripcion(mensaje);
			} catch ( Exception e ){
				mensaje = "NO REGISTRADO";
			}
			respError.setDescripcion(mensaje);
		} else {
			// Anything else gets code 99 with the whole message as description.
			respError.setCodigo("99");
			respError.setDescripcion(mensaje);
		}

        if ( log.isDebugEnabled() ) {
            log.debug("respError:" + respError);
        }
        log.info("fin");
		return respError;
	}

    
    /**
     * Reemplaza o sustituye una sub-cadena por otra dentro de unan cadena origen. Ejm: si 
     * recibimos el origen Hola Mundo, el patron Mundo y el reemplazo Tito, retornará Hola Tito 
     * @param origen cadena donde se buscará la sub-cadena para ser reemplazada
     * @param patron cadena a ser reemplazada
     * @param reemplazo cadena que reemplazará
     * @return cadena origen con las reemplazo para cada patron encontrado, si la cadena de origen es null
     * retornará una cadena vacia.
     */
    public static String replace(String origen, String patron, String reemplazo) {
        log.info("inicio");
        if ( log.isDebugEnabled() ) {
            log.debug("origen:" + origen);
            log.debug("patron:" + patron);
            log.debug("reemplazo:" + reemplazo);
        }
        
        if ( origen != null ) {
            // A null origen skips this block and returns an empty string.
            int len = patron.length();
    
            StringBuffer sb = new StringBuffer();
            int found = -1;
            int inicio = 0;
        
            while ( (found = origen.indexOf(patron, inicio)) != -1) {
                sb.append(origen.substring(inicio, found));
                sb.append(reemplazo);
                // Resuming after the match keeps the inserted text from being rescanned and
                // overlapping matches from counting: "aaa" with patron "aa" becomes reemplazo
                // followed by "a".
                inicio = found + len;
            }
            sb.append(origen.substring(inicio));
            if ( log.isDebugEnabled() ) {
                log.debug("sb:" + sb);
            }
            log.info("fin");
            return sb.toString();
        }

        log.info("fin, retorna en blanco");
        return "";
    }


	public static void setRuta(String ruta) {
        Util.CONFIG_ROOT = ruta;
    }

	public static void sleep(int tiempoEspera){
		try {
			Thread.sleep(tiempoEspera);
		} catch (InterruptedException ex) {
			// An interruption ends the wait early and is only logged; the thread's interrupt flag
			// stays cleared.
			log.warn("error", ex);
		}
	}


}
