/*
 * Holds the result of one POS operation as plain mutable fields that the sending code writes
 * through setters and callers read back through getters. Most text fields start as the empty
 * string, so readers can compare or concatenate them without a null check. codigoAdquiriente,
 * tipoTransaccion and listaTransServiciosOLB are the exceptions and start as null. The same object
 * serves one operation after another: clear runs before each new one and restores the initial
 * values, except for the input fields named on it.
 */
package ve.com.megasoft.universal.bean;

import java.util.List;

/**
 * Resultado de la ultima operacion de AbstractVPosUniversal: lo llenan enviarTxn y los metodos
 * universales, y lo leen sus getters.
 */
public class DatosTransaccion {
	/**
	 * From here to voucherServiciosOLB every field starts as the empty string except
	 * codigoAdquiriente.
	 */
	private String codRespuesta = "";
	private String mensajeRespuesta = "";
	private String codRespAvance = "";
	private String nombreAutorizador = "";
	private String authId = "";
	private String numeroTarjeta = "";
	private String bin = "";
	/**
	 * Starts as null rather than empty, and clear puts it back to null, so any caller that reads
	 * it must test for null before using string methods.
	 */
	private String codigoAdquiriente = null;
	private String codigoAfiliacion = "";
	private String fechaTransaccion = "";
	private String horaTransaccion = "";
	private String montoTransaccion = "";
	private String montoAvance = "";
	private String montoPendienteTransaccion = "";
	private String nombreVoucher = "";
	private String numeroCheque = "";
	private String numeroCuenta = "";
	private String bancoEmisorCheque = "";
	private String numeroLote = "";
	private String numeroReferencia = "";
	private String terminalVirtual = "";
	private String tid = "";
	private String tipoProducto = "";
	private String archivoCierre = "";
	private String fechaExpiracion = "";
	private String nroContrato = "";
	private String cedula = "";
	private String tipoRecarga = "";
	private String tipoCuenta = "";
	private String proveedorRecarga = "";
	private String fileControl = "";
	private String tipoPago = "";
	private String montoServiciosOLB = "";
	private String montoServiciosAprobadoOLB = "";
	private String voucherServiciosOLB = "";
	/**
	 * Same null default as codigoAdquiriente: it is null both at construction and after clear, and
	 * never the empty string unless a setter stores one.
	 */
	private String tipoTransaccion = null;
	/**
	 * numSeq and numeroSecApp both start at 0, but only numSeq goes back to 0 in clear;
	 * numeroSecApp keeps its last value across operations.
	 */
	private int numSeq = 0;
	private int numeroSecApp = 0;
	/**
	 * A single space stands for no card type; clear restores it, so a test against ' ' tells
	 * whether the last operation set one.
	 */
	private char tipoTarjeta = ' ';
	private boolean copiaVoucher = false;
	/**
	 * Holds -1 at construction and after clear, so an unset value differs from 0.
	 */
	private int medioPagoOLB = -1;
	/**
	 * A raw List that stays null until a setter stores one. The getter returns that same list
	 * object, so changes made through it are visible here and last until clear sets the field back
	 * to null.
	 */
	private List listaTransServiciosOLB = null;

	/**
	 * Limpia el resultado antes de una nueva operacion. Conserva los datos de entrada que algunos
	 * metodos fijan antes de limpiar (numeroSecApp, tipoPago, numeroReferencia y terminalVirtual,
	 * ver compraModoCliente y pagoOtrosMedios); numeroReferencia y terminalVirtual los reemplaza
	 * luego cada transaccion enviada.
	 */
	public void clear() {
		// Resets the response code and message first; both go back to the empty string, not null,
		// like most fields below.
		codRespuesta = "";
		mensajeRespuesta = "";
		codRespAvance = "";
		nombreAutorizador = "";
		authId = "";
		numeroTarjeta = "";
		bin = "";
		// Goes back to null, not empty, to match the field's initial value; the same holds for
		// tipoTransaccion below.
		codigoAdquiriente = null;
		codigoAfiliacion = "";
		fechaTransaccion = "";
		horaTransaccion = "";
		montoTransaccion = "";
		montoAvance = "";
		montoPendienteTransaccion = "";
		nombreVoucher = "";
		numeroCheque = "";
		numeroCuenta = "";
		bancoEmisorCheque = "";
		numeroLote = "";
		tid = "";
		tipoProducto = "";
		archivoCierre = "";
		fechaExpiracion = "";
		nroContrato = "";
		cedula = "";
		tipoRecarga = "";
		tipoCuenta = "";
		proveedorRecarga = "";
		fileControl = "";
		montoServiciosOLB = "";
		montoServiciosAprobadoOLB = "";
		voucherServiciosOLB = "";
		tipoTransaccion = null;
		numSeq = 0;
		tipoTarjeta = ' ';
		copiaVoucher = false;
		medioPagoOLB = -1;
		// Only the reference is dropped; a list handed out earlier by getListaTransServiciosOLB
		// stays usable by whoever holds it.
		listaTransServiciosOLB = null;
	}

	public String getCodRespuesta() {
		return codRespuesta;
	}

	/**
	 * Like every setter here, it stores the argument as given, null included, so a null stored
	 * this way replaces the empty-string default until the next clear.
	 */
	public void setCodRespuesta(String codRespuesta) {
		this.codRespuesta = codRespuesta;
	}

	public String getMensajeRespuesta() {
		return mensajeRespuesta;
	}

	public void setMensajeRespuesta(String mensajeRespuesta) {
		this.mensajeRespuesta = mensajeRespuesta;
	}

	public String getCodRespAvance() {
		return codRespAvance;
	}

	public void setCodRespAvance(String codRespAvance) {
		this.codRespAvance = codRespAvance;
	}

	public String getNombreAutorizador() {
		return nombreAutorizador;
	}

	public void setNombreAutorizador(String nombreAutorizador) {
		this.nombreAutorizador = nombreAutorizador;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getNumeroTarjeta() {
		return numeroTarjeta;
	}

	public void setNumeroTarjeta(String numeroTarjeta) {
		this.numeroTarjeta = numeroTarjeta;
	}

	public String getBin() {
		return bin;
	}

	public void setBin(String bin) {
		this.bin = bin;
	}

	/**
	 * May return null, both before any setter call and after clear.
	 */
	public String getCodigoAdquiriente() {
		return codigoAdquiriente;
	}

	public void setCodigoAdquiriente(String codigoAdquiriente) {
		this.codigoAdquiriente = codigoAdquiriente;
	}

	public String getCodigoAfiliacion() {
		return codigoAfiliacion;
	}

	public void setCodigoAfiliacion(String codigoAfiliacion) {
		this.codigoAfiliacion = codigoAfiliacion;
	}

	public String getFechaTransaccion() {
		return fechaTransaccion;
	}

	public void setFechaTransaccion(String fechaTransaccion) {
		this.fechaTransaccion = fechaTransaccion;
	}

	public String getHoraTransaccion() {
		return horaTransaccion;
	}

	public void setHoraTransaccion(String horaTransaccion) {
		this.horaTransaccion = horaTransaccion;
	}

	public String getMontoTransaccion() {
		return montoTransaccion;
	}

	public void setMontoTransaccion(String montoTransaccion) {
		this.montoTransaccion = montoTransaccion;
	}

	public String getMontoAvance() {
		return montoAvance;
	}

	public void setMontoAvance(String montoAvance) {
		this.montoAvance = montoAvance;
	}

	public String getMontoPendienteTransaccion() {
		return montoPendienteTransaccion;
	}

	public void setMontoPendienteTransaccion(String montoPendienteTransaccion) {
		this.montoPendienteTransaccion = montoPendienteTransaccion;
	}

	public String getNombreVoucher() {
		return nombreVoucher;
	}

	public void setNombreVoucher(String nombreVoucher) {
		this.nombreVoucher = nombreVoucher;
	}

	public String getNumeroCheque() {
		return numeroCheque;
	}

	public void setNumeroCheque(String numeroCheque) {
		this.numeroCheque = numeroCheque;
	}

	public String getNumeroCuenta() {
		return numeroCuenta;
	}

	public void setNumeroCuenta(String numeroCuenta) {
		this.numeroCuenta = numeroCuenta;
	}

	public String getBancoEmisorCheque() {
		return bancoEmisorCheque;
	}

	public void setBancoEmisorCheque(String bancoEmisorCheque) {
		this.bancoEmisorCheque = bancoEmisorCheque;
	}

	public String getNumeroLote() {
		return numeroLote;
	}

	public void setNumeroLote(String numeroLote) {
		this.numeroLote = numeroLote;
	}

	public String getNumeroReferencia() {
		return numeroReferencia;
	}

	public void setNumeroReferencia(String numeroReferencia) {
		this.numeroReferencia = numeroReferencia;
	}

	public String getTerminalVirtual() {
		return terminalVirtual;
	}

	public void setTerminalVirtual(String terminalVirtual) {
		this.terminalVirtual = terminalVirtual;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTipoProducto() {
		return tipoProducto;
	}

	public void setTipoProducto(String tipoProducto) {
		this.tipoProducto = tipoProducto;
	}

	public String getArchivoCierre() {
		return archivoCierre;
	}

	public void setArchivoCierre(String archivoCierre) {
		this.archivoCierre = archivoCierre;
	}

	public String getFechaExpiracion() {
		return fechaExpiracion;
	}

	public void setFechaExpiracion(String fechaExpiracion) {
		this.fechaExpiracion = fechaExpiracion;
	}

	public String getNroContrato() {
		return nroContrato;
	}

	public void setNroContrato(String nroContrato) {
		this.nroContrato = nroContrato;
	}

	public String getCedula() {
		return cedula;
	}

	public void setCedula(String cedula) {
		this.cedula = cedula;
	}

	public String getTipoRecarga() {
		return tipoRecarga;
	}

	public void setTipoRecarga(String tipoRecarga) {
		this.tipoRecarga = tipoRecarga;
	}

	public String getTipoCuenta() {
		return tipoCuenta;
	}

	public void setTipoCuenta(String tipoCuenta) {
		this.tipoCuenta = tipoCuenta;
	}

	public void setProveedorRecarga(String proveedorRecarga) {
		this.proveedorRecarga = proveedorRecarga;
	}

	public void setFileControl(String fileControl) {
		this.fileControl = fileControl;
	}

	public String getTipoPago() {
		return tipoPago;
	}

	public void setTipoPago(String tipoPago) {
		this.tipoPago = tipoPago;
	}

	public String getMontoServiciosOLB() {
		return montoServiciosOLB;
	}

	public void setMontoServiciosOLB(String montoServiciosOLB) {
		this.montoServiciosOLB = montoServiciosOLB;
	}

	public String getMontoServiciosAprobadoOLB() {
		return montoServiciosAprobadoOLB;
	}

	public void setMontoServiciosAprobadoOLB(String montoServiciosAprobadoOLB) {
		this.montoServiciosAprobadoOLB = montoServiciosAprobadoOLB;
	}

	public String getVoucherServiciosOLB() {
		return voucherServiciosOLB;
	}

	public void setVoucherServiciosOLB(String voucherServiciosOLB) {
		this.voucherServiciosOLB = voucherServiciosOLB;
	}

	public String getTipoTransaccion() {
		return tipoTransaccion;
	}

	public void setTipoTransaccion(String tipoTransaccion) {
		this.tipoTransaccion = tipoTransaccion;
	}

	/**
	 * Returns 0 after clear until a setter stores a new sequence.
	 */
	public int getNumSeq() {
		return numSeq;
	}

	public void setNumSeq(int numSeq) {
		this.numSeq = numSeq;
	}

	/**
	 * Unlike getNumSeq, this still returns the value set before the last clear.
	 */
	public int getNumeroSecApp() {
		return numeroSecApp;
	}

	public void setNumeroSecApp(int numeroSecApp) {
		this.numeroSecApp = numeroSecApp;
	}

	/**
	 * Returns ' ' when no card type has been set since the last clear.
	 */
	public char getTipoTarjeta() {
		return tipoTarjeta;
	}

	public void setTipoTarjeta(char tipoTarjeta) {
		this.tipoTarjeta = tipoTarjeta;
	}

	/**
	 * False after clear; only a setter call makes it true.
	 */
	public boolean isCopiaVoucher() {
		return copiaVoucher;
	}

	public void setCopiaVoucher(boolean copiaVoucher) {
		this.copiaVoucher = copiaVoucher;
	}

	public int getMedioPagoOLB() {
		return medioPagoOLB;
	}

	public void setMedioPagoOLB(int medioPagoOLB) {
		this.medioPagoOLB = medioPagoOLB;
	}

	/**
	 * May return null; the list is not copied, so the caller shares it with this object.
	 */
	public List getListaTransServiciosOLB() {
		return listaTransServiciosOLB;
	}

	/**
	 * Stores the caller's reference as is, with no copy and no null check.
	 */
	public void setListaTransServiciosOLB(List listaTransServiciosOLB) {
		this.listaTransServiciosOLB = listaTransServiciosOLB;
	}
}
