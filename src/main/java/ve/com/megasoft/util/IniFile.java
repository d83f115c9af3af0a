package ve.com.megasoft.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VPosException;

/**
 * Lee o escribe secciones y variables en un archivo tipo INI
 */
public class IniFile implements Serializable {
	private static final long serialVersionUID = 408736633100289807L;
	private static final int INTENTOS = 4;
	private static final Logger log = Logger.getLogger(IniFile.class);

	private String fname;
	private Vector lines = new Vector();

	/**
	 * Carga un archivo INI
	 *
	 * @param fname Archivo de configuración.
	 * @throws VPosException Si el archivo no existe o no se puede leer, se lanza una excepción.
	 */
	public IniFile(String fname) throws VPosException {

		if(log.isDebugEnabled()) {
			log.debug("fname:"+fname);
		}
		this.fname=fname;
		try{
			read();
		} catch (VPosException e){
			log.fatal("error", e);
			throw new VPosException(e.getMessage());
		}
	}

	/**
	 * Lee el archivo INI deseado.
	 *
	 * @throws VPosException Si el archivo no existe o hay error en la lectura , se lanza una excepción.
	 */
	private void read() throws VPosException {
		BufferedReader reader=null;

		lines.clear();
		try {
			reader = new BufferedReader(new FileReader(fname));
			while (reader.ready()){
				String str=reader.readLine();
				lines.add(str);
			}
		} catch (FileNotFoundException e) {
			log.fatal("error", e);
			throw new VPosException("VPOS_ERROR_AD: NO EXISTE ARCHIVO DE CONFIGURACION "+fname);
		} catch (Exception e){
			log.fatal("error", e);
			throw new VPosException("VPOS_ERROR_AE: ERROR AL LEER ARCHIVO DE CONFIGURACION "+fname);
		} finally{
			try{
				if (reader!=null) reader.close();
			} catch (IOException e){
				log.warn("error", e);
			}
		}

	}
	/**
	 * Almacena en un archivo FISICO los parametros almacenados en la coleccion, sin incluir en
	 * el archivo la VERSION/FECHA DE DESCARGA DE PARAMETROS
	 *
	 * @throws VPosException
	 */
	public void flush(boolean sinFecha) throws VPosException {
		flushPrivate(false);
	}


	/**
	 * Almacena en un archivo FISICO los parametros almacenados en la coleccion.
	 *
	 * @throws VPosException
	 */
	public void flush() throws VPosException {

		flushPrivate(true);
	}

	/**
	 * Método privado para almacenar en un archivo FISICO los parametros almacenados en la coleccion.
	 * CON: o SIN el campo de la FECHA CON LA VERSION DE CARGA DE PARAMETROS.
	 *
	 * @param conFecha
	 * @throws VPosException
	 */
	private void flushPrivate(boolean conFecha) throws VPosException {
		if(conFecha) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			Calendar calFile = Calendar.getInstance();
			String fechaIni = sdf.format(calFile.getTime());

			setString("vigenciaVersion","fecha",fechaIni);
		}

		//Generar el archivo
		BufferedWriter writer=null;
		int contador = 0;
		Throwable exc = null;

		StringBuffer contenido = new StringBuffer();
		for (int i=0;i<lines.size();i++) {
			contenido.append((String)lines.elementAt(i));
			contenido.append(Util.NEWLINE);
		}

		while (contador <INTENTOS ) {
			exc = null;
			try {
				writer = new BufferedWriter(new FileWriter(fname));
				writer.write(contenido.toString());
			} catch (Throwable e) {
				log.fatal("error", e);
				exc = e;
			} finally {
				try{
					if (writer!=null)
						writer.close();
				} catch (IOException e){
					log.warn("error", e);
				}finally{
					if(exc!=null) {
						if(log.isDebugEnabled()) {
							log.debug("contador:"+contador);
						}
						contador ++;
						Util.sleep(1000);
					} else {
						//SALIR DEL WHILE.
						contador = INTENTOS;
					}
				}
			}

			if(exc!=null) {
				if(contador ==INTENTOS) {
					log.fatal("IniFile (AF): ",exc);
					throw new VPosException("AF");
				}
			}
		}
	}

	/**
	 * Retorna el valor de una llave de una sección del archivo.
	 *
	 * @param section Sección del archivo.
	 * @param key Llave de la sección.
	 * @return El valor de la llave, o null si no se encontró la llave.
	 */
	private String get(String section, String key) {
		boolean insideSection=false;
		if(log.isDebugEnabled()) {
			log.debug("section:"+section);
			log.debug("key:"+key);
		}

		String sectionstr="["+section+"]";
		String keystr=key+"=";
		int keystrlen=keystr.length();

		for (int i=0;i<lines.size();i++) {
			String str=(String)lines.elementAt(i);
			if (str.equals("")) continue;
			if (insideSection) {
				if (str.length()>=keystrlen && str.substring(0,keystrlen).equalsIgnoreCase(keystr)) {
					if(log.isDebugEnabled()) {
						log.debug("str:"+str);
					}
					return str.substring(keystrlen);
				}
				if (str.charAt(0)=='[') {
					log.info("fin:"+null);
					return null;
				}
			}
			else {
				if (str.equalsIgnoreCase(sectionstr))
					insideSection=true;
			}
		}
		log.info("fin:"+null);
		return null;
	}

	/**
	 * Escribe o actualiza el valor de una llave en una sección.
	 *
	 * @param section Sección donde se escribe la llave.
	 * @param key Llave a modificar.
	 * @param value Valor para establecer a la llave. Si la llave no existe, se crea.
	 */
	private void set(String section, String key, String value) {
		if(log.isDebugEnabled()) {
			log.debug("section:"+section);
			log.debug("key:"+key);
			log.debug("value:"+value);
		}
		boolean insideSection=false;

		String sectionstr="["+section+"]";
		String keystr=key+"=";
		int keystrlen=keystr.length();

		for (int i=0;i<lines.size();i++) {
			String str=(String)lines.elementAt(i);
			if (insideSection) {
				if (str.length()>=keystrlen && str.substring(0,keystrlen).equalsIgnoreCase(keystr)) {
					lines.set(i,keystr+value);
					return;
				}
				if (str.length()>0 && str.charAt(0)=='[') {
					lines.add(i,keystr+value);
					return;
				}
			}
			else {
				if (str.equalsIgnoreCase(sectionstr))
					insideSection=true;
			}
		}
		if (!insideSection) {
			lines.add(Util.NEWLINE);
			lines.add(sectionstr);
		}
		lines.add(keystr+value);
	}

	/**
	 * Elimina una sección.
	 *
	 * @param section Sección a eliminar.
	 */
	public void clearSection(String section) {
		boolean insideSection=false;
		String sectionstr="["+section+"]";

		Vector vector = new Vector();
		for (int i=0;i<lines.size();i++) {
			String str=(String)lines.elementAt(i);
			if (insideSection) {
				if(str.equals("")) continue;
				if(str.charAt(0)=='*') continue;
				if (str.charAt(0)=='[') break;
				vector.addElement(Integer.valueOf(i+""));
			}
			else {
				if (str.equalsIgnoreCase(sectionstr)) {
					vector.addElement(Integer.valueOf(i+""));
					insideSection=true;
				}
			}
		}
		if (vector.size()==0)
			return;
		int i=vector.size()-1;
		int cant = 0;
		Integer pos = new Integer(0);
		do
		{
			pos = (Integer)vector.elementAt(i);
			lines.remove(pos.intValue());
			i--;cant++;
		}while(cant != vector.size());
	}

	/**
	 * Retorna una colección de datos de la sección del ini solicitada.
	 *
	 * @param section
	 * @return
	 */
	public Vector getSection(String section) {
		boolean insideSection=false;
		String sectionstr="["+section+"]";

		Vector vector = new Vector();
		for (int i=0;i<lines.size();i++) {
			String str=(String)lines.elementAt(i);
			if (insideSection) {
				if(str.equals("")) continue;
				if(str.charAt(0)=='*') continue;
				if (str.charAt(0)=='[') return vector;
				vector.addElement(lines.elementAt(i));
			}
			else {
				if (str.equalsIgnoreCase(sectionstr))
					insideSection=true;
			}
		}
		if(log.isDebugEnabled()) {
			log.debug("vector:"+vector);
		}
		return vector;
	}


	/**
	 * Elimina una llave del archivo.
	 *
	 * @param section
	 * @param key
	 */
	public void clearKey(String section, String key) {
		if(log.isDebugEnabled()) {
			log.debug("section:"+section);
			log.debug("key:"+key);
		}
		boolean insideSection=false;

		String sectionstr="["+section+"]";
		String keystr=key+"=";
		int keystrlen=keystr.length();

		for (int i=0;i<lines.size();i++) {
			String str=(String)lines.elementAt(i);
			if (insideSection) {
				if (str.length()>=keystrlen && str.substring(0,keystrlen).equalsIgnoreCase(keystr)) {
					lines.remove(i);
					return;
				}
				if (str.length()>0 && str.charAt(0)=='[') return;
			}
			else {
				if (str.equalsIgnoreCase(sectionstr))
					insideSection=true;
			}
		}

	}

	/**
	 * Permite ver el Vector en su totalidad.
	 */
	public void dump() {
		for (int i=0;i<lines.size();i++) {
			String str=(String)lines.elementAt(i);
			log.info(" "+i+" "+str);
		}
	}

	/**
	 * Obtiene un valor numérico entero de una llave.
	 *
	 * @param section Sección donde se encuentra la llave.
	 * @param key Llave a la cual se le obtendrá su valor.
	 * @param defvalue Valor por defecto a retornar si la sección y/ó la llave no existe.
	 * @return El valor de la llave. Si algo sale mal, se retorna defvalue.
	 */
	public int getInt(String section, String key, int defvalue) {
		if(log.isDebugEnabled()) {
			log.debug("section:"+section);
			log.debug("key:"+key);
			log.debug("defvalue:"+defvalue);
		}
		String str=get(section,key);
		if (str==null) return defvalue;
		if (str.equals("")) return defvalue;
		try {
			if(log.isDebugEnabled()) {
				log.debug("str:"+str);
			}
			return Integer.parseInt(str);
		}
		catch (NumberFormatException e) {
			log.fatal("error", e);
			return defvalue;
		}
	}

	/**
	 * Obtiene un valor numérico real de una llave.
	 *
	 * @param section Sección donde se encuentra la llave.
	 * @param key Llave a la cual se le obtendrá su valor.
	 * @param defvalue Valor por defecto a retornar si la sección y/ó la llave no existe.
	 * @return El valor de la llave. Si algo sale mal, se retorna defvalue.
	 */
	public double getDouble(String section, String key, double defvalue) {
		if(log.isDebugEnabled()) {
			log.debug("section:"+section);
			log.debug("key:"+key);
			log.debug("defvalue:"+defvalue);
		}
		String str=get(section,key);
		if (str==null) return defvalue;
		try {
			if(log.isDebugEnabled()) {
				log.debug("str:"+str);
			}
			return Double.parseDouble(str);
		}
		catch (NumberFormatException e) {
			log.fatal("error", e);
			return defvalue;
		}
	}


	/**
	 * Obtiene un valor String de una llave.
	 *
	 * @param section Sección donde se encuentra la llave.
	 * @param key Llave a la cual se le obtendrá su valor.
	 * @param defvalue Valor por defecto a retornar si la sección y/ó la llave no existe.
	 * @return El valor de la llave. Si algo sale mal, se retorna defvalue.
	 */
	public String getString(String section, String key, String defvalue) {
		if(log.isDebugEnabled()) {
			log.debug("section:"+section);
			log.debug("key:"+key);
			log.debug("defvalue:"+defvalue);
		}
		String str=get(section,key);
		if(log.isDebugEnabled()) {
			log.debug("str:"+str);
		}
		if (str==null) return defvalue;
		return str;
	}

	/**
	 * Guarda un valor numérico entero en una llave.
	 *
	 * @param section Sección donde se encuentra la llave.
	 * @param key Llave a la cual se le modificará su valor.
	 * @param value Valor entero a almacenar.
	 */
	public void setInt(String section, String key, int value) {
		if(log.isDebugEnabled()) {
			log.debug("section:"+section);
			log.debug("key:"+key);
			log.debug("value:"+value);
		}
		set(section,key,Integer.toString(value));
	}


	/**
	 * Guarda un valor numérico real en una llave.
	 *
	 * @param section Sección donde se encuentra la llave.
	 * @param key Llave a la cual se le modificará su valor.
	 * @param value Valor real a almacenar.
	 */
	public void setDouble(String section, String key, double value) {
		if(log.isDebugEnabled()) {
			log.debug("section:"+section);
			log.debug("key:"+key);
			log.debug("value:"+value);
		}
		set(section,key,Double.toString(value));
	}

	/**
	 * Guarda un valor String en una llave.
	 *
	 * @param section Sección donde se encuentra la llave.
	 * @param key Llave a la cual se le modificará su valor.
	 * @param value Valor String a almacenar.
	 */
	public void setString(String section, String key, String value) {
		if(log.isDebugEnabled()) {
			log.debug("section:"+section);
			log.debug("key:"+key);
			log.debug("value:"+value);
		}
		set(section,key,value);
	}

	/**
	 * Verifica si una llave existe en el archivo indicado en fname.
	 *
	 * @param section
	 * @param key
	 * @return
	 */
	public boolean existKey(String section, String key){
		String str=get(section,key);
		if(log.isInfoEnabled()) {
			log.info("fin:"+str);
		}
		if (str==null) return false;
		return true;
	}

	/**
	 * Retorna el vector de datos. MODIFICAR CON PRECAUCION !!!!!!!!!!
	 *
	 * @return
	 */
	public Vector getLinesFile() {
		return lines;
	}


	/**
	 * Elimina todas las lineas del archivo.
	 * @throws VPosException
	 */
	public void removeAll() throws VPosException {
		lines.clear();
		flushPrivate(false);
	}

	public String getFname() {
		return fname;
	}
}
