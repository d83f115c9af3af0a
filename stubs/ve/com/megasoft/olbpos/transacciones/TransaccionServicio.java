/*
 * Stand-in for the TransaccionServicio bean of the external OLB services-payment module (not
 * served): one paid service of the cart and its result.
 */
package ve.com.megasoft.olbpos.transacciones;

public class TransaccionServicio {

	private String nombreProveedor;
	private String tipo;
	private String servicio;
	private String monto;
	private String codigoRespuesta;
	private String codigoAprobacion;
	private String motivoFalla;

	public TransaccionServicio(String nombreProveedor, String tipo, String servicio, String monto) {
		this.nombreProveedor = nombreProveedor;
		this.tipo = tipo;
		this.servicio = servicio;
		this.monto = monto;
	}

	/**
	 * Un codigo de aprobacion deja el motivo de falla en null; sin aprobacion se indica el motivo.
	 */
	public void setResultado(String codigoRespuesta, String codigoAprobacion, String motivoFalla) {
		this.codigoRespuesta = codigoRespuesta;
		this.codigoAprobacion = codigoAprobacion;
		this.motivoFalla = motivoFalla;
	}

	public String getNombreProveedor() {
		return nombreProveedor;
	}

	public String getTipo() {
		return tipo;
	}

	public String getServicio() {
		return servicio;
	}

	public String getMonto() {
		return monto;
	}

	public String getCodigoRespuesta() {
		return codigoRespuesta;
	}

	public String getCodigoAprobacion() {
		return codigoAprobacion;
	}

	public String getMotivoFalla() {
		return motivoFalla;
	}

	public String toString() {
		return nombreProveedor + " " + tipo + " " + servicio + " " + monto;
	}
}
