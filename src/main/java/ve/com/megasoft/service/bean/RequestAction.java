package ve.com.megasoft.service.bean;

/**
 * Peticion del servicio XML: el metodo de VPosUniversalServer a invocar y sus parametros.
 */
public class RequestAction {

	private String className;
	private String method;
	private String actionType;
	private ParamAction[] params;
	private ParamAction[] constructorParams;

	public String getClassName() {
		return className;
	}

	public String getMethod() {
		return method;
	}

	public String getActionType() {
		return actionType;
	}

	/**
	 * Sin el elemento <params> el metodo no lleva parametros.
	 */
	public ParamAction[] getParams() {
		return params == null ? new ParamAction[0] : params;
	}

	public ParamAction[] getConstructorParams() {
		return constructorParams == null ? new ParamAction[0] : constructorParams;
	}
}
