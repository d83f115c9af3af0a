package ve.com.megasoft.universal.bean;

/**
 * Codigo y descripcion de un error, tal como los separa Util.detalleRespuesta de un mensaje
 * "VPOS_ERROR_<codigo>: <descripcion>".
 */
public class RespuestaError {

	private String codigo = "";
	private String descripcion = "";

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String toString() {
		return codigo + ": " + descripcion;
	}
}
