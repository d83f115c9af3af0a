/*
 * Keeps one IniFile configuration per terminal id, keyed by the upper-cased id, and creates the
 * file on disk the first time an id is seen. The one- and two-argument setConfMap look up or
 * create path + vtid + "\" + vtid + ".ini", writing default sections when that file is missing or
 * empty; setConfMap(vtid, conf) registers an IniFile that is already open. The config field is
 * shared between calls: the file helpers leave the opened IniFile there, and setConfMapDef then
 * stores it in the map.
 */
package ve.com.megasoft.bean;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.UtilFile;

public class VposMap implements Serializable{

	private static final long serialVersionUID = -9026868559288756751L;
	private static final Logger log = Logger.getLogger(VposMap.class);
	/**
	 * Keys are upper-cased ids, so "abc" and "ABC" share one entry, and the first registration for
	 * an id wins.
	 */
	private Map confMap;
	private IniFile config;
	
	private String path;
	
	public VposMap (String path){
		confMap = new HashMap();
		log.info("inicio");
		if(log.isDebugEnabled())
			log.debug("path:"+path);
		
		this.path= path;
		log.info("fin");
	}
	
	public Map getConfMap() {
		return confMap;
	}
	
	public void setConfMap(String vtid) throws VPosException{
		setConfMapDef(vtid, null);
	}
	
	public void setConfMap(String vtid, String seqnum)throws VPosException{
		setConfMapDef(vtid, seqnum);
	}
	
	private void setConfMapDef(String vtid, String seqnum)throws VPosException{
		log.info("inicio");
		if(log.isDebugEnabled())
			log.debug("vtid:"+vtid);
		// Only an id not yet cached touches the disk; a cached id returns without checking its
		// file again.
		if (!confMap.containsKey(vtid.toUpperCase())){	
			log.debug("no contiene");
			if (!crearArchivo(vtid,seqnum)){
				log.error("setConfMap AA");
				throw new VPosException("AA");
			}
			log.debug("crear archivo");
			// config was set by crearArchivoConf or generarArchivoIni earlier in this same call.
			confMap.put(vtid.toUpperCase(), config);
			
		}
		log.info("fin");
	}
	
	public void setConfMap(String vtid, IniFile conf)throws VPosException {
		
		if(log.isDebugEnabled()){
			log.debug("vtid:"+vtid);
			log.debug("conf:"+conf.getFname());
		}
			
		// An existing entry is kept and the given conf is ignored.
		if (!confMap.containsKey(vtid.toUpperCase())){
			confMap.put(vtid.toUpperCase(), conf);
		}	
	}
	
	private boolean crearArchivoConf(String vtid, String seqnum){
		log.info("inicio");
		if(log.isDebugEnabled())
			log.debug("vtid:"+vtid);
		// path is concatenated directly, so it must end with a separator; the id keeps the
		// caller's case here even though the map key is upper-cased.
		String file = path + vtid + "\\";
			try{
				boolean archGenerado = false;
				UtilFile.evaluarPath(file);
				file = file + vtid + ".ini";
				File arch = new File(file);
				// an empty existing file is regenerated with the default sections
				if (arch.exists() && arch.length() == 0){
					log.info("Archivo ["+file+"] existe con longitud 0");
					archGenerado = generarArchivoIni(file, vtid, seqnum);
					if (!archGenerado)
						return archGenerado;	
				}
				config = new IniFile(file);
			}catch(VPosException e){
				// When opening fails and the file is absent, it is created with defaults; any
				// other failure returns false, which setConfMapDef turns into AA.
				if (!UtilFile.existeArchivo(file))
					return generarArchivoIni(file, vtid, seqnum);
				log.error("error", e);
				return false;
			}
	log.info("fin:true");
	return true;
	}
	
	private boolean crearArchivo(String vtid){
		return crearArchivoConf(vtid, null);
	}
	
	private boolean crearArchivo(String vtid, String seqnum){
		return crearArchivoConf(vtid, seqnum);
	}
	
	private boolean generarArchivoIni(String file, String vtid, String seqnum){
		try{
    		// Opening with append false creates the file or truncates it to zero length before
    		// IniFile loads it.
    		BufferedWriter out = new BufferedWriter(new FileWriter(file, false));
    		out.close();
    		try{
    			config = new IniFile(file);
				// This id's multiempresa entry holds seqnum, or "1" when none is given; all other
				// default keys start empty.
				config.setString("multiempresa", vtid, seqnum==null ? "1" : seqnum);
				config.setString("multiempresa", "nombreEmpresa", "");
				config.setString("multiempresa", "localidad", "");
				config.setString("multiempresa", "rif", "");
				config.setString(vtid, "codigo", "");
				config.setString(vtid, "seqnumber", "");
				config.setString(vtid, "seqnumberoriginal", "");
				config.setString(vtid, "pendingAdvice", "");
				config.flush();
				return true;
    		}catch(VPosException e1){
    			log.fatal("error", e1);
    			return false;
    		}
    	}catch (IOException e1) {
    		log.fatal("error", e1);
			return false;
		}
	}

}
