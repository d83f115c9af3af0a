package ve.com.megasoft.bean;

import java.io.Serializable;

/**
 * Cajero que opera el punto de venta; su cedula viaja en las transacciones "Juntos".
 */
public class Cajero implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cedula = "";

	public String getCedula() {
		return cedula;
	}

	public void setCedula(String cedula) {
		this.cedula = cedula;
	}
}
