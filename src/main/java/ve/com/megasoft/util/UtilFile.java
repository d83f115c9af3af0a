/*
 * Static helpers over the file system: read a whole file into a String, test existence, copy,
 * rename, delete files or trees, list a directory newest-first, write text, compare modification
 * times, create directories and load "key|value" lines into a map. The class keeps no fields, so
 * calls share only the files themselves. Most failures become a return value or a printed stack
 * trace; writeFile and evaluarPath instead throw VPosException. buscarNombreArchivo relies on
 * lastDateFile's ordering, and compareFileDate and initArchivo call existeArchivo first.
 */
package ve.com.megasoft.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Map;

import ve.com.megasoft.error.VPosException;

public class UtilFile {
	
	/**
	 * Returns the bytes decoded with the platform charset, texto plus " NO GENERADO" when the file
	 * can't be opened, or "ERROR GENERANDO " plus texto when reading fails.
	 */
	public static String getFileContent(String fileName, String texto)
	{
		boolean existeArchivo = false;
		String filestring = "";
		File ffile;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		DataInputStream dis = null;
		ffile = new File(fileName);
		

		try {
				try {
						fis = new FileInputStream(ffile);
						bis = new BufferedInputStream(fis);
						dis = new DataInputStream(bis);
						existeArchivo = true;
					} 
			
				catch (FileNotFoundException e) {
					filestring = texto +" NO GENERADO";
				}
			
			    if(existeArchivo){ 
						try {
							// Lee el archivo
							int maximo = fis.available();
							byte [] infile = new byte[maximo+1];
	  
							int filelength = dis.read(infile);
							filestring = new String(infile,0,Math.max(filelength,0));
					 
						} catch (IOException e) {
							filestring = "ERROR GENERANDO "+texto;
						} 
				}
		}finally{
				// Closing the outer DataInputStream also closes the buffered and file streams it
				// wraps.
				if(dis !=null)
					try { dis.close();} catch(Exception ex){}
		}
		return filestring;
	}
	
	/**
	 * True only if the path opens for reading; a directory or unreadable file makes FileReader
	 * throw, so it yields false.
	 */
	public static boolean existeArchivo(String file)
	{
	    BufferedReader in = null;
     
	    try {
		        in = new BufferedReader(new FileReader(file));
		        
		        return true;
		    } catch (IOException e){
		    	return false;
		    }finally {
			        try {
					            if (in != null) {
					                in.close();
					            }
			        	} catch (IOException e) {}
		}
	}
	
	public static void eliminarArchivo(String ruta)
	{
		File file = new File(ruta);
		file.delete();
	}
	
	/**
	 * Copies character by character through the default charset. Errors are printed, not thrown,
	 * and the destination is created or truncated only once the source has opened.
	 */
	public static void copiarArchivo(String archivoOrigen, String archivoDestino)
	{
		File inputFile = new File(archivoOrigen);
		File outputFile = new File(archivoDestino);
		FileReader in = null;
		FileWriter out = null;
		
		try {
		    in = new FileReader(inputFile);
		    out = new FileWriter(outputFile);
		    int c;
	 
		    while ((c = in.read()) != -1)
		      out.write(c);
	 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
		        if (in != null) {
		          in.close();
		        }
		        if (out != null) {
		            out.close();
		          }
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	public static boolean renameFile(String nameFile,String nameFile2)
	{
		File f1 = new File(nameFile);
		File f2 = new File(nameFile2);
		return f1.renameTo(f2);
	}

	/**
	 * Retorna un Array de File ordenado segun ultima fecha de modificación
	 * 
	 * @param directorio
	 * @return File[]
	 */
	public static File[] lastDateFile(String directorio) {
		File inboxDir = new File(directorio);
		// listFiles gives null when the path is not a readable directory; returning an empty array
		// lets callers loop without a check.
		File[] files = inboxDir.listFiles();
		if (files == null)
			return new File[0];

		// Del mas reciente al mas antiguo
		Arrays.sort(files, new Comparator() {
			 // Compares o2 against o1 so the larger timestamp sorts first: files modified at 200
			 // and 100 come out as 200, 100.
			 public int compare(Object o1, Object o2) {
				 return new Long(((File) o2).lastModified()).compareTo(new Long(((File) o1).lastModified()));
			 }
	 
		});
		
		return files;

	}
	
	
	/**
	 * flag true appends and false overwrites. Any IOException is replaced by a VPosException
	 * carrying only the given error text. Closing flushes the buffered record.
	 */
	public static void writeFile(String nameFile, boolean flag, String record, String error) throws VPosException
	{
		BufferedWriter out = null;
		try{
      
			 out = new BufferedWriter(new FileWriter(nameFile, flag));
            
             out.write(record);

		}catch(IOException e)
		{
			throw new VPosException(error);
		} finally
		{
			try{
				if(out!=null)
						out.close();
			}catch(IOException e)
			{ e.printStackTrace();}
		}
	}
	
	/**
	 * True only when the file is readable and was modified strictly after time: with lastModified
	 * 1000 and time 1000, the result is false.
	 */
	public static boolean compareFileDate(String root,Calendar time)
	{
		try{
			if(!existeArchivo(root))
			 return false;
			File file = new File(root);
			 if(file.lastModified()<=time.getTimeInMillis())
				 return false;
			 else
				 return true;
		 }catch(Exception e)
		 {
			 return false;
		 }
	}
	
	/**
	 * An empty path skips everything; otherwise missing parent directories are created too, and
	 * failure throws VPosException "OB". A null path throws NullPointerException at equals.
	 */
	public static void evaluarPath(String path2) throws VPosException{
		if(!path2.equals("")){
			boolean success = (new File(path2)).exists();
			if(!success){
				success = (new File(path2)).mkdirs();
				if(!success)
					throw new VPosException("OB");
			}
		}
	}
	
	/**
	 * Deletes only regular files directly inside directorio whose names contain base, without
	 * recursing. An empty base matches every name, since indexOf("") is 0.
	 */
	public static void eliminarArchivos(String directorio, String base) throws Exception{
		File dir=new File(directorio);
		File next;
		String[] info;
		int i;
		
		if(dir.exists()){
			info=dir.list();
			if(info==null){
				return;
			}
			
			for(i=0; i<info.length;i++){
				if(info[i].indexOf(base)>-1){
					next=new File(directorio + File.separator+info[i]);
					if(next.isFile()){
						next.delete();
					}
				}
			}
		}
	}
	
	public static String buscarNombreArchivo(String directorio,String patron, String exclusion)
	{
		int index=0;
		String nombreArchivo="";
		boolean existeArchivo=false;
		File dir=new File(directorio);
		
		if(dir.exists()){
			File[] archivos = lastDateFile(directorio);
			while(index<archivos.length&&!existeArchivo){
				// Matching uses the full path, so the directory part counts too. An empty
				// exclusion never passes, because indexOf("") is 0 and not below 0, so the method
				// returns "".
				if(archivos[index].getPath().indexOf(patron)>=0 && archivos[index].getPath().indexOf(exclusion)<0){
					nombreArchivo=archivos[index].getPath();
					existeArchivo=true;
				}
				index++;
			}
		}
		return nombreArchivo;
	}
	
	public static void borrarArchivo(String archivo){
		File f = new File(archivo);
        if(f.exists()){
        	f.delete();
        }
	}
	
	/**
	 * Deletes depth-first, because File.delete fails on a directory that still holds entries.
	 */
	public static void borrarDirectorio(File path) {		
		if(path.exists()) {
			File[] files = path.listFiles();
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					borrarDirectorio(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		path.delete();
	}
	/**
	 * 
	 * @param fileName
	 * @return una cadena con el contenido del archivo, sin los retornos de linea
	 */
	public static String archivoToString(String fileName){
		File file = new File(fileName);
		InputStreamReader streamReader ;
		BufferedReader br = null ;
		String line="";
		  try {
		    streamReader = new InputStreamReader(new FileInputStream(file));
		    br = new BufferedReader( streamReader);
		    line = new String();
		   
		   // Lines are joined with no separator, so "ab\ncd" becomes "abcd". After an error the
		   // text read so far is returned.
		   while(br.ready())// readLine() descarta los retornos de linea
		    	line+=br.readLine();
		   		  } catch (FileNotFoundException e) {
		    e.printStackTrace();
		  } catch (IOException e) {
		    e.printStackTrace();
		  }finally{
		    try {
		     if(br != null)
		    	 br.close();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		  }
		return line;
	}// Fin archivoToString
	
	public static void initArchivo(String archivo, Map txn){
        BufferedReader in = null;
    
        if(existeArchivo(archivo)){
        	
	        try {
	            in = new BufferedReader(new FileReader(archivo));
	            
	            String registro;
	            int index;
	            String key;
	            String contenido;
	            
	            while ((registro = in.readLine()) != null) {
	            	
	                // Splits at the first '|': "a|b|c" stores key "a" with value "b|c". A line
	                // without '|', or starting with it (index 0 is not > 0), is stored whole as
	                // the key with value "". Later duplicates overwrite earlier ones, and an I/O
	                // error keeps the entries already put.
	                if((index=registro.indexOf('|'))>0) {
	                	key = registro.substring(0, index);
	                	contenido = registro.substring(index+1);
	                }
	                else
	                { 
	                	key=registro;
	                	contenido="";
	                }
	                txn.put(key,contenido);
	            }
	        } catch (FileNotFoundException e){
	        	
	        } catch (IOException e) {
	        	
	        } finally {
		        try {
		            if (in != null) {
		                in.close();
		            }
	        	} catch (IOException e) {
	        	}
			}
        }
	 		
	}
    
	public static String getLastLineOfFile(String fileName){
		File file = new File(fileName);
		InputStreamReader streamReader = null;
		BufferedReader br = null ;
		String line="";
		
		try {
		    streamReader = new InputStreamReader(new FileInputStream(file));
		    br = new BufferedReader( streamReader);
		    	   
		    line = new String();
		    
		    // Each readLine overwrites line, so only the last one read remains; a missing or empty
		    // file yields "".
		    while(br.ready())// readLine() descarta los retornos de linea
		    	line=br.readLine();
		   		   
		  } catch (FileNotFoundException e) {
		    
		  } catch (IOException e) {    
		    
		  } finally{
			if(br != null) try { br.close(); } catch(Exception ex){}
		  }
		return line;
	} 
}
