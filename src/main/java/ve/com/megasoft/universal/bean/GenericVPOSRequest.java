package ve.com.megasoft.universal.bean;

/**
 * Peticion XML del modo socket (ServerVpos). Los nombres de los campos son los elementos del XML.
 * tipoDeOperacion: 1 compra, 2 preautorizacion, 3 anulacion, 4 consulta de la ultima transaccion
 * procesada, 5 completitud; monto en centimos.
 */
public class GenericVPOSRequest {

	private String tipoDeOperacion;
	private String monto;
	private boolean modifiable;
	private String numeroSecuenciaOpera;
	private String numeroSecuenciaOriginalMerchant;
	private String cedula;
	private String numeroTarjeta;
	private String fechaExpiracion;
	private String autorizador;

	public String getTipoDeOperacion() {
		return tipoDeOperacion;
	}

	public String getMonto() {
		return monto;
	}

	public boolean isModifiable() {
		return modifiable;
	}

	public String getNumeroSecuenciaOpera() {
		return numeroSecuenciaOpera;
	}

	public String getNumeroSecuenciaOriginalMerchant() {
		return numeroSecuenciaOriginalMerchant;
	}

	public String getCedula() {
		return cedula;
	}

	public String getNumeroTarjeta() {
		return numeroTarjeta;
	}

	public String getFechaExpiracion() {
		return fechaExpiracion;
	}

	public String getAutorizador() {
		return autorizador;
	}
}
