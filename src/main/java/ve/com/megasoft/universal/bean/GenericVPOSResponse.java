/*
 * Collects the reply to one socket request through setters and has no getters. XmlParser hands the
 * object to XStream, which reads the private fields directly to write the XML.
 */
package ve.com.megasoft.universal.bean;

/**
 * Respuesta XML del modo socket (ServerVpos). Los nombres de los campos son los elementos del XML;
 * un campo no fijado no aparece.
 */
public class GenericVPOSResponse {

	/**
	 * No field has an initializer, so each one stays null until its setter runs. Every value is a
	 * string, numbers and codes included, so callers format them before setting.
	 */
	private String codigoDeRespuesta;
	private String descripcionDeRespuesta;
	private String nombredelPayment;
	private String numeroDeAprobacion;
	/**
	 * The three sequence numbers are kept separately; setting one does not fill the others.
	 */
	private String numerodeSecuenciaMerchant;
	private String numerodeSecuenciaOpera;
	private String numeroDeUltimaSecuenciaMerchant;
	private String tipoDeTransaccion;
	private String numeroTarjeta;
	private String tipoTarjeta;
	private String fechaExpiracion;
	private String cedula;
	private String vtid;

	/**
	 * Each setter stores its argument as given, so passing null takes a previously set element out
	 * of the XML again.
	 */
	public void setCodigoDeRespuesta(String codigoDeRespuesta) {
		this.codigoDeRespuesta = codigoDeRespuesta;
	}

	public void setDescripcionDeRespuesta(String descripcionDeRespuesta) {
		this.descripcionDeRespuesta = descripcionDeRespuesta;
	}

	public void setNombredelPayment(String nombredelPayment) {
		this.nombredelPayment = nombredelPayment;
	}

	public void setNumeroDeAprobacion(String numeroDeAprobacion) {
		this.numeroDeAprobacion = numeroDeAprobacion;
	}

	public void setNumerodeSecuenciaMerchant(String numerodeSecuenciaMerchant) {
		this.numerodeSecuenciaMerchant = numerodeSecuenciaMerchant;
	}

	public void setNumerodeSecuenciaOpera(String numerodeSecuenciaOpera) {
		this.numerodeSecuenciaOpera = numerodeSecuenciaOpera;
	}

	public void setNumeroDeUltimaSecuenciaMerchant(String numeroDeUltimaSecuenciaMerchant) {
		this.numeroDeUltimaSecuenciaMerchant = numeroDeUltimaSecuenciaMerchant;
	}

	public void setTipoDeTransaccion(String tipoDeTransaccion) {
		this.tipoDeTransaccion = tipoDeTransaccion;
	}

	public void setNumeroTarjeta(String numeroTarjeta) {
		this.numeroTarjeta = numeroTarjeta;
	}

	public void setTipoTarjeta(String tipoTarjeta) {
		this.tipoTarjeta = tipoTarjeta;
	}

	public void setFechaExpiracion(String fechaExpiracion) {
		this.fechaExpiracion = fechaExpiracion;
	}

	public void setCedula(String cedula) {
		this.cedula = cedula;
	}

	public void setVtid(String vtid) {
		this.vtid = vtid;
	}
}
