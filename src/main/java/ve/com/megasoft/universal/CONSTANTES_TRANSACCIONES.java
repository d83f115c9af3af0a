/*
 * Shared string constants: a provider name, a product code for prepaid top-up, and the key names
 * under which pinpad and terminal attributes and the communication type are identified.
 */
package ve.com.megasoft.universal;

public interface CONSTANTES_TRANSACCIONES {
	public static final String PROVEEDOR_MOVISTAR = "movistar";

	public static final String PRODUCTO_RECARGA_PREPAGO_MOVISTAR = "0010";
	public static final String SERIAL_PINPAD = "SerialElectronico";
	public static final String VERSION_SISTEMA_OPERATIVO = "VersionSO";
	public static final String VERSION_APLICACION = "versionAppPOS";
	public static final String VERSION_KERNEL_EMV = "VersionKernel";
	public static final String MARCA_PINPAD = "MarcaPOS";
	public static final String MODELO_PINPAD = "ModeloPOS";
	
	public static final String TIPO_COMUNICACION = "TipoComunicacion";
}
