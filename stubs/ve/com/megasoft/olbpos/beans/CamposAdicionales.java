/*
 * Stand-in for the CamposAdicionales bean of the external OLB services-payment module (not
 * served): the extra data (VTID, TIPO_CUENTA, CEDULA_CLIENTE...) the POS hands to the module.
 */
package ve.com.megasoft.olbpos.beans;

import java.util.HashMap;

public class CamposAdicionales extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
}
