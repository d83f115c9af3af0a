package ve.com.megasoft.util;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class UtilFileReintento {
	
	public static BufferedWriter abrirArchivoConReintentos(int reintentos, int tiempoEspera, String nombreDelArchivo, boolean append) throws IOException{ 
	 
		BufferedWriter out= null;
		int intentos=-1;
		boolean noFunciono=true;
		
		// intentos starts at -1, so reintentos 2 allows 3 attempts, 0 allows one, and a negative
		// value allows none and returns null.
		while((noFunciono) && (intentos<reintentos)){
			
			try{	 
				out = new BufferedWriter(new FileWriter(nombreDelArchivo, append));
				noFunciono=false;
			}
			catch(IOException ioe){
				 if(++intentos>=reintentos)
				     throw ioe;  // If it still didn't work and we've maxed out the retries, rethrow
				 try	{Thread.sleep(tiempoEspera); }	 // Wait before trying again
				 catch (InterruptedException ionored) { }	 // We really don't care if we're interrupted
			}
		 }
		  return out;
	}
	
	public static void escribirEnArchivoConReintentos(int reintentos, int tiempoEspera, BufferedWriter archivo, String contenido) throws IOException{ 

		int intentos=-1;
		boolean noFunciono=true;
 
		// The same writer is reused on each try, so output buffered before a failure stays in it.
		while((noFunciono) && (intentos<reintentos)){
	 
			try{	 
				archivo.write(contenido);	
				noFunciono=false;
			}
			catch(IOException ioe){
				 if(++intentos>=reintentos)
				     throw ioe;  // If it still didn't work and we've maxed out the retries, rethrow
				 try	{Thread.sleep(tiempoEspera); }	 // Wait before trying again
				 catch (InterruptedException ionored) { }	 // We really don't care if we're interrupted
			}
		 }
	}
	
	
	public static void copiarEnArchivoConReintentos(int reintentos, int tiempoEspera, String archivoOrigen, String archivoDestino) throws IOException{ 

		int intentos=-1;
		boolean noFunciono=true;
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
	
		while((noFunciono) && (intentos < reintentos)){
			try{	 
				
				// Each attempt reopens both files, truncating the destination again.
				inputChannel = new FileInputStream(archivoOrigen).getChannel();
				outputChannel = new FileOutputStream(archivoDestino).getChannel();
					
				outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
				noFunciono=false;
			}
			catch(IOException ioe){
				ioe.printStackTrace();
				 if(++intentos >= reintentos)
				     throw ioe;  // If it still didn't work and we've maxed out the retries, rethrow
				 try	{Thread.sleep(tiempoEspera); }	 // Wait before trying again
				 catch (InterruptedException ionored) { }	 // We really don't care if we're interrupted
			}finally{
				// Runs after every attempt; closing a channel also closes the stream it came from.
				if (inputChannel != null) inputChannel.close();
				if (outputChannel != null) outputChannel.close();
			}
		 }
    }
}
