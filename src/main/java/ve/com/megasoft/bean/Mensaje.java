package ve.com.megasoft.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Datos de la transaccion que van al registro del archivo de control y a los vouchers.
 * Los textos nunca son null: lo no informado vale "".
 */
public class Mensaje implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pan = "";
	/** PAN completo codificado con Encode */
	private String cuentaSinEnm = "";
	private String panEncriptado = "";
	private String nombre = "";
	private String fechaVenc = "";
	private String tipoTarjeta = "";
	private String secOrig = "";
	private String cedula = "";
	private String tipo = "";
	private String monto = "";
	private String montoDescuento = "";
	private String montoDiferencia = "";
	/** Etiqueta 15 del registro: plan de la compra, o transcode de la original en una anulacion */
	private String modoPago = "";
	private String nombrePrograma = "";
	private String cheque = "";
	private String transcode = "";
	private Date fecha = new Date();

	public Mensaje() {
	}

	public Mensaje(String pan, String nombre, String fechaVenc) {
		setPan(pan);
		setNombre(nombre);
		setFechaVenc(fechaVenc);
	}

	/**
	 * @param plan plan de pago de la compra, se registra como modo de pago
	 * @param conf configuracion del VPos
	 */
	public Mensaje(String pan, String nombre, String fechaVenc, char tipoTarjeta, String plan,
			ConfiguracionVP conf) {
		this(pan, nombre, fechaVenc);
		setTipoTarjeta(String.valueOf(tipoTarjeta));
		setModoPago(plan);
	}

	/**
	 * Registro de la transaccion original de una anulacion.
	 *
	 * @param transcode transcode de la original; tambien queda como modo de pago
	 */
	public Mensaje(String pan, String cuentaSinEnm, String secOrig, String nombre,
			String fechaVenc, String transcode, String tipoTarjeta, String authId,
			String montoDescuento, String montoDiferencia, String nombrePrograma) {
		this(pan, nombre, fechaVenc);
		setCuentaSinEnm(cuentaSinEnm);
		setSecOrig(secOrig);
		this.transcode = texto(transcode);
		setModoPago(transcode);
		setTipoTarjeta(tipoTarjeta);
		setMontoDescuento(montoDescuento);
		setMontoDiferencia(montoDiferencia);
		setNombrePrograma(nombrePrograma);
	}

	private static String texto(String valor) {
		return valor == null ? "" : valor;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = texto(pan);
	}

	public String getCuentaSinEnm() {
		return cuentaSinEnm;
	}

	public void setCuentaSinEnm(String cuentaSinEnm) {
		this.cuentaSinEnm = texto(cuentaSinEnm);
	}

	public void setPanEncriptado(String panEncriptado) {
		this.panEncriptado = texto(panEncriptado);
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = texto(nombre);
	}

	public void setFechaVenc(String fechaVenc) {
		this.fechaVenc = texto(fechaVenc);
	}

	public String getTipoTarjeta() {
		return tipoTarjeta;
	}

	public void setTipoTarjeta(String tipoTarjeta) {
		this.tipoTarjeta = texto(tipoTarjeta);
	}

	public String getSecOrig() {
		return secOrig;
	}

	public void setSecOrig(String secOrig) {
		this.secOrig = texto(secOrig);
	}

	public void setCedula(String cedula) {
		this.cedula = texto(cedula);
	}

	public void setTipo(String tipo) {
		this.tipo = texto(tipo);
	}

	public String getMonto() {
		return monto;
	}

	public void setMonto(String monto) {
		this.monto = texto(monto);
	}

	public String getMontoDescuento() {
		return montoDescuento;
	}

	public void setMontoDescuento(String montoDescuento) {
		this.montoDescuento = texto(montoDescuento);
	}

	public String getMontoDiferencia() {
		return montoDiferencia;
	}

	public void setMontoDiferencia(String montoDiferencia) {
		this.montoDiferencia = texto(montoDiferencia);
	}

	public String getModoPago() {
		return modoPago;
	}

	public void setModoPago(String modoPago) {
		this.modoPago = texto(modoPago);
	}

	public String getNombrePrograma() {
		return nombrePrograma;
	}

	public void setNombrePrograma(String nombrePrograma) {
		this.nombrePrograma = texto(nombrePrograma);
	}

	public String getCheque() {
		return cheque;
	}

	public void setCheque(String cheque) {
		this.cheque = texto(cheque);
	}

	public String getTranscode() {
		return transcode;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
}
