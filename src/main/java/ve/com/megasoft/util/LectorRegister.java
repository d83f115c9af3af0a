package ve.com.megasoft.util;

/**
 * Accede a la Ubicacion del <b>ViaPagos</b>.<br>.
 * 
 * */
public class LectorRegister {
	
	private static String location = "SOFTWARE\\Megasoft";
	private static String keyInstalacion = "Instalacion Vpos";	
	
	/**
	 * Busca en el <b>REGISTRO DE WINDOWS</b> la Ruta donde se encuentra el <b>ViaPagos</b>.
	 * @return
	 * @throws Exception
	 */
	public static String accederRuta() throws Exception{
		String ruta = "";
		try {			
			// Primero sin opciones y luego en la vista de 64 bits
			ruta = WinRegistry.readString (WinRegistry.HKEY_LOCAL_MACHINE, location, keyInstalacion, 0);
			if (ruta == null){
				ruta = WinRegistry.readString (WinRegistry.HKEY_LOCAL_MACHINE, location, keyInstalacion, WinRegistry.KEY_WOW64_64KEY);
				if (ruta == null){
					ruta = "./";
				}
			}			
		} catch (Exception e){
			//No hay key, está en la raiz
			ruta = "./";
		}		
		return ruta;
	}	

}
