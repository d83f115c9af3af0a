package ve.com.megasoft.bean.transaccion.exclusiva;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.transaccion.Pseudo;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.OrdenarDetalle;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * Settlement1.java
 * 
 * Clase que realiza la interactua con Sistema de Verificación de Pagos
 * ejecutando el cierre y generando un reporte de las transacciones realizadas
 * durante el día
 */

public class Settlement1 extends Pseudo {

	private static final Logger log = Logger.getLogger(Settlement1.class);

	private String archivoDetalle;

	/**
	 * Captured once at construction, so every header and footer shows this same instant.
	 */
	private Date today = new Date();

	private String archivoCierre = "";

	private boolean precierre;

	/**
	 * These initializers run after super(...) returns, so they read the sistConfiguracion left by
	 * the Pseudo constructor. finLinea adds a blank line after blocks only when isEspacio is set.
	 */
	private boolean totalCero = sistConfiguracion.isTotalCero();

	private String finLinea = sistConfiguracion.isEspacio() ? "\n" : "";

	/**
	 * Every four-slot total array holds 0 sales amount, 1 void amount, 2 sales count, 3 void
	 * count.
	 */
	private double[] totalDebito = { 0, 0, 0, 0 };

	private double[] totalCredito = { 0, 0, 0, 0 };

	private double[] totalCheque = { 0, 0, 0, 0 };

	private double[] totalCredPriv = { 0, 0, 0, 0 };

	/**
	 * transaccionMap accumulates over all banks for the consolidated section. transaccionMapBanco
	 * holds only the current bank and is replaced by inicializarTotales. Both map a group or brand
	 * name to a four-slot array.
	 */
	Map transaccionMap = new HashMap();

	Map transaccionMapBanco = new HashMap();

	double[] totalBanco = { 0, 0, 0, 0 };

	double[] totalGeneral = { 0, 0, 0, 0 };

	/**
	 * Constructor que inicializa los datos principales de la clase
	 * 
	 * @param vtId
	 *            String con el Id de la caja (VTID)
	 * @param sistConfiguracion
	 *            Objeto Parametros de configuraciones particolares del sistema
	 *            de comunicación con el TPV
	 * @param precierre
	 *            boolean que indica si es un precierre (no se elimina el
	 *            archivo de detalle)
	 * @throws VPosException
	 *             Excepcion generada por el sistema
	 */
	public Settlement1(String vtId, ConfiguracionVP sistConfiguracion,
			boolean precierre) throws VPosException {
		super(vtId, sistConfiguracion);
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("precierre:" + precierre);
		}
		this.transCode = 115;
		this.authName = "0";
		this.precierre = precierre;
		log.info("fin");
	}

	/**
	 * Método que prepara el envío: reversa la transacción previa y obtiene la
	 * secuencia
	 * 
	 * @throws VPosException
	 */
	protected void preEnvio() throws VPosException {
		log.info("inicio");
		try {
			this.reversarPrevia();
			this.numSeq = this.obtenerSecuencia(vtId, 0);
		} catch (VPosException e) {
			log.fatal("error", e);
			throw new VPosException(e.getMessage());
		}
		log.info("fin");
	}

	/**
	 * Método ejecutado después del envío
	 * 
	 * @throws VPosException
	 */
	protected void postEnvio() throws VPosException {
		log.info("inicio");
		log.info("fin");
	}

	/**
	 * Método que imprime el reporte de cierre en formato simple dejandolo en un
	 * archivo
	 * 
	 * @throws VPosException
	 */
	public void imprimirCierreSimple() throws VPosException {
		log.info("inicio");
		String reporte = encabezadoReporteSimple();

		reporte += contenido();

		// Fiscal conversion runs on the complete text, after header and body are joined.
		if (sistConfiguracion.getPrinterfiscal() == 1) {
			log.debug("printer fiscal");
			reporte = Util.printFiscal(reporte);
		}

		voucherCierre(reporte);

		log.info("fin");

	}

	/**
	 * Método que imprime el reporte de cierre en formato compuesto dejandolo en
	 * un archivo
	 * 
	 * @throws VPosException
	 */
	public void imprimirCierreCompuesto() throws VPosException {
		log.info("inicio");
		// encabezado
		String reporte = encabezadoReporteCompuesto(1);
		// body
		reporte += contenidoCompuesto();

		if (sistConfiguracion.getPrinterfiscal() == 1) {
			log.debug("printer fiscal");
			reporte = Util.printFiscal(reporte);
		}

		voucherCierre(reporte);
		log.info("fin");
	}

	/**
	 * Método que construye el encabezado básico del reporte de cierre
	 * 
	 * @return String con el encabezado
	 */
	protected String encabezadoBase() {
		log.info("inicio");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy , HH:mm:ss");
		String encabezado = "";
		encabezado += sistConfiguracion.getEncabezado7() + "\n";
		encabezado += sistConfiguracion.getEncabezado8() + "\n";
		// vtId and the yyyyMMdd date are joined with no separator.
		encabezado += sistConfiguracion.getEncabezado9() + " " + vtId
				+ sdf1.format(today) + "\n";
		encabezado += "VTID: " + vtId + "\n";
		encabezado += sistConfiguracion.getEncabezado10() + "\n";
		encabezado += "CIERRE: " + sdf2.format(today) + "\n";
		encabezado += "_________________________________\n";
		if (log.isDebugEnabled()) {
			log.debug("encabezado:" + encabezado);
		}
		log.info("fin");
		return encabezado;
	}

	/**
	 * Método que construye el encabezado del reporte de cierre en formato
	 * simple
	 * 
	 * @return String con el encabezado
	 */
	protected String encabezadoReporteSimple() {
		log.info("inicio");
		String encabezado = "";
		encabezado += sistConfiguracion.getEncabezado1() + "\n";
		encabezado += sistConfiguracion.getEncabezado4() + "\n";
		encabezado += this.encabezadoBase();
		if (log.isDebugEnabled()) {
			log.debug("encabezado:" + encabezado);
		}
		log.info("fin");
		return encabezado;
	}

	/**
	 * Método que construye el encabezado del reporte de cierre en formato
	 * compuesto
	 * 
	 * @return String con el encabezado
	 */
	protected String encabezadoReporteCompuesto(int footer) {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("footer:" + footer);
		}
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String encabezado = "";
		encabezado += sistConfiguracion.getLocalidad() + "\n";
		encabezado += sistConfiguracion.getRif() + "\n";
		encabezado += "REPORTE DE CIERRE\n";
		encabezado += "CAJA ID: " + vtId + "\n";
		encabezado += "CIERRE: " + sdf2.format(today) + "\n";
		// footer 1 closes with a rule line. consolidado passes 0 to get a blank line instead.
		encabezado += (footer == 1 ? "_________________________________\n"
				: "\n");
		if (log.isDebugEnabled()) {
			log.debug("encabezado:" + encabezado);
		}
		log.info("fin");
		return encabezado;
	}

	/**
	 * Método que construye el las lineas de totales desglosados por tipo de
	 * pago
	 * 
	 * @param titulo
	 *            String con el titulo de la marca
	 * @param pago
	 *            String con el titulo del tipo de pago
	 * @param total
	 *            double con los totales por tipo de pago
	 * @param cantidad
	 *            long con las cantidades por tipo de pago
	 * @return String con el renglon
	 */
	protected String renglonTotales(String titulo, String pago, double[] total,
			long[] cantidad) {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("titulo:" + titulo);
			log.debug("pago:" + pago);
			log.debug("total:" + total);
			log.debug("cantidad:" + cantidad);
		}
		NumberFormat formatter = new DecimalFormat("0000");
		String renglon = "";
		// Same layout as renglonTotales1, but counts come from the separate cantidad array, and
		// only the sales and void entries are checked.
		if (total[0] != 0 || total[1] != 0 || cantidad[0] != 0
				|| cantidad[1] != 0 || totalCero) {
			log.debug("ceros");
			renglon += titulo + (titulo.equals("") ? "" : "\n" + finLinea);
			renglon += pago + "\n";
			renglon += "Compras     "
					+ formatter.format(cantidad[0])
					+ "  "
					+ Util.stringFormat(ConfiguracionVP.getFormatoMonto()
							.format(total[0]), 14) + "\n";
			renglon += "Anulaciones "
					+ formatter.format(cantidad[1])
					+ "  "
					+ Util.stringFormat("-"
							+ ConfiguracionVP.getFormatoMonto().format(
									total[1]), 14) + "\n";
			renglon += "Total       "
					+ formatter.format(cantidad[0] + cantidad[1])
					+ "  "
					+ Util.stringFormat(ConfiguracionVP.getFormatoMonto()
							.format(total[0] - total[1]), 14) + "\n" + finLinea;
		}
		if (log.isDebugEnabled()) {
			log.debug("renglon:" + renglon);
		}
		log.info("fin");
		return renglon;
	}

	protected String renglonTotales1(String titulo, String pago, double[] total) {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("titulo:" + titulo);
			log.debug("pago:" + pago);
			log.debug("total:" + total);
		}
		NumberFormat formatter = new DecimalFormat("0000");
		String renglon = "";
		// An all-zero group prints nothing unless totalCero is set.
		if (total[0] != 0 || total[1] != 0 || total[2] != 0 || total[3] != 0
				|| this.totalCero) {
			log.debug("cero");
			renglon += titulo + (titulo.equals("") ? "" : "\n" + finLinea);
			renglon += pago + "\n";
			renglon += "Compras     "
					+ formatter.format(total[2])
					+ "  "
					+ Util.stringFormat(ConfiguracionVP.getFormatoMonto()
							.format(total[0]), 14) + "\n";
			renglon += "Anulaciones "
					+ formatter.format(total[3])
					+ "  "
					+ Util.stringFormat("-"
							+ ConfiguracionVP.getFormatoMonto().format(
									total[1]), 14) + "\n";
			// The count is sales plus voids while the amount is sales minus voids. Example:
			// {100.00, 20.00, 3, 1} prints Compras 0003 100.00, Anulaciones 0001 -20.00, Total
			// 0004 80.00, with the amount text shaped by getFormatoMonto.
			renglon += "Total       "
					+ formatter.format(total[2] + total[3])
					+ "  "
					+ Util.stringFormat(ConfiguracionVP.getFormatoMonto()
							.format(total[0] - total[1]), 14) + "\n" + finLinea;
		}
		if (log.isDebugEnabled()) {
			log.debug("renglon:" + renglon);
		}
		log.info("fin");
		return renglon;
	}

	/**
	 * Método que carga las transacciones del lote en el cuerpo del reporte de
	 * cierre simple
	 * 
	 * @return String con el body de reporte de cierre
	 * @throws VPosException
	 *             Excepcion del sistema
	 */
	protected String contenido() throws VPosException {
		log.info("inicio");
		String body = "";
		String[] campos = new String[TAGS];
		int countRec = 0;
		// total venta = 0 , total anulaciones = 1, trans venta = 2, trans anul
		// = 3

		// Validacion archivo de transacciones para cargar contenido
		this.archivoDetalle = sistConfiguracion.getPath();
		if (sistConfiguracion.isActivada()) {
			log.debug("activada");
			this.archivoDetalle = this.archivoDetalle + vtId + "\\";
		}

		// The detail file is <path><vtId>.txt, or <path><vtId>\<vtId>.txt when isActivada is set.
		// voucherCierre and contenidoCompuesto build the same folder the same way.
		this.archivoDetalle = this.archivoDetalle + vtId + ".txt";

		if (UtilFile.existeArchivo(this.archivoDetalle)) {
			log.debug("existe archivoDetalle");
			BufferedReader in = null;

			try {
				in = new BufferedReader(new FileReader(this.archivoDetalle));
				String registro;

				while ((registro = in.readLine()) != null) {
					countRec++;
					// Tag i + 1 fills campos[i], so campos[0] is tag "1".
					for (int i = 0; i < campos.length; i++) {
						campos[i] = Util.tagMessage(registro, new Integer(i + 1)
								.toString());
					}
					// The brand is normalised before use: underscores become spaces and "CHECK"
					// becomes "Cheque". Printed text and later map keys both see this form.
					campos[3] = campos[3].replace('_', ' ');
					campos[3] = campos[3].toUpperCase().equals("CHECK") ? "Cheque"
							: campos[3];
					body += "Banco: " + sistConfiguracion.getPayment(campos[1])
							+ "\n";
					body += this.detalleTransaccion(campos, 1);
					this.actualizarTotales(campos);
				}
				// The footer is added only when at least one record was read. An existing but
				// empty file yields an empty body, not the "SIN TRANSACCIONES" text.
				if (countRec > 0) {
					body += this.pie();
				}
			} catch (IOException e) {
				log.fatal("error", e);
				throw new VPosException("KA");
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e1) {
					log.fatal("error", e1);
					throw new VPosException("KA");
				}
			}

		} else {
			log.debug("NO existe archivo");
			body += finLinea + "SIN TRANSACCIONES PENDIENTES\nPOR CERRAR"
					+ finLinea;
		}

		if (log.isDebugEnabled()) {
			log.debug("body:" + body);
		}
		log.info("fin");
		return body;
	}

	/**
	 * Método que almacena los totales por tipo de marca generales al cierre
	 * 
	 * @param campos
	 *            Arreglo de String con los campos de la transaccion
	 * @throws VPosException
	 *             Excepcion del sistema
	 */
	protected void actualizarTotales(String[] campos) throws VPosException {
		// Actualizar Totales
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("campos:" + campos);
		}
		int indice = 0;
		String tipo;
		double amount = new Double(campos[4]).doubleValue();
		// A void ("0161") keeps its original type code in campos[14]. Its amount goes to slot 1
		// and its count to slot 3.
		if (campos[0].equals("0161")) {
			log.debug("campos[0].equals(0161)");
			indice = 1;
			tipo = campos[14];
		} else {
			log.debug("campos[0] != 0161");
			tipo = campos[0];
		}
		if (log.isDebugEnabled()) {
			log.debug("tipo:" + tipo);
		}
		// The type is parsed as an integer, so "0141" and "141" match alike. An unlisted code only
		// reaches totalGeneral. A non-numeric type or amount throws NumberFormatException, which
		// is not turned into a VPosException.
		switch (Integer.parseInt(tipo)) {
			case 131:
				totalCheque[indice + 2]++;
				totalCheque[indice] += amount;
				break;
			case 141:
			case 142:
			case 143:
			case 187:
			case 189:
			case 196:
				// Only "C" counts as regular credit; any other value, including empty, goes to
				// private credit.
				if (campos[15].equals("C")) {
					log.debug("campos[15].equals(C)");
					totalCredito[indice + 2]++;
					totalCredito[indice] += amount;
				} else {
					log.debug("NO campos[15].equals(C)");
					totalCredPriv[indice + 2]++;
					totalCredPriv[indice] += amount;
				}
				break;
			case 144:
			case 145:
			case 146:
			case 147:
			case 149:
			case 188:
			case 190:
				totalDebito[indice + 2]++;
				totalDebito[indice] += amount;
				break;
		}

		// totalGeneral is also fed by actualizarDetalle, so running both report methods on one
		// instance adds each record twice.
		totalGeneral[indice + 2]++;
		totalGeneral[indice] += amount;
		log.info("fin");
	}

	/**
	 * Método que construye el pie de página de cierre formato simple
	 * 
	 * @return String con el pie
	 */
	protected String pie() {
		log.info("inicio");
		String dateFormat2 = "dd/MM/yyyy , HH:mm:ss";
		SimpleDateFormat sdf2 = new SimpleDateFormat(dateFormat2);
		String footer = "";
		footer += "\n" + finLinea;

		footer += "_________________________________\n" + finLinea;
		footer += sistConfiguracion.getEncabezado1() + "\n";
		footer += sistConfiguracion.getEncabezado4() + "\n";
		footer += "CIERRE: " + sdf2.format(today) + "\n";
		footer += "     CIERRE CONCILIADO  \n" + finLinea;

		footer += renglonTotales1("", "DEBITO", totalDebito);
		footer += renglonTotales1("", "CREDITO", totalCredito);
		footer += renglonTotales1("", "CHEQUES", totalCheque);
		footer += renglonTotales1("", "PRIVADAS", totalCredPriv);
		footer += renglonTotales1("", "TOTAL GENERAL", totalGeneral);

		if (log.isDebugEnabled()) {
			log.debug("footer:" + footer);
		}
		log.info("fin");
		return footer;
	}

	/**
	 * Método que carga las transacciones del lote en el cuerpo del reporte de
	 * cierre compuesto
	 * 
	 * @return String con el body del reporte de cierre compuesto
	 * @throws VPosException
	 *             Excepcion del sistema
	 */
	protected String contenidoCompuesto() throws VPosException {
		log.info("inicio");
		String body = "";

		// Validacion archivo de transacciones para cargar contenido
		this.archivoDetalle = sistConfiguracion.getPath();
		if (sistConfiguracion.isActivada()) {
			this.archivoDetalle = this.archivoDetalle + vtId + "\\";
		}
		this.archivoDetalle = this.archivoDetalle + vtId + ".txt";
		// Verificar que existe el archivo

		if (UtilFile.existeArchivo(this.archivoDetalle)) {
			log.debug("existe el archivo");
			BufferedReader in = null;

			try {
				String nuevoBanco = "";
				String nombreBanco = "";
				String lote = "";
				String nuevaMarca = "";
				String[] campos = new String[TAGS];
				ArrayList detalle = new ArrayList();
				boolean first = true;
				boolean firstMarca = true;
				String registro;
				int countRec = 1;
				in = new BufferedReader(new FileReader(this.archivoDetalle));
				// The whole file is read into memory first because the grouping below depends on
				// the sorted order.
				while ((registro = in.readLine()) != null) {
					detalle.add(registro);
				}
				// Se crea la instancia de la clase Comparar
				// Se ordena por banco marca fecha(dd/mm/yyyy) y Hora
				Comparator cTest = new OrdenarDetalle(2, 4, 12, 13, 0);

				// Ordeno el ArrayList utilizando el método sort de la clase
				// Collections
				Collections.sort(detalle, cTest);

				// Recorro el ArrayList ordenado y armo el detalle por banco y
				// marca
				Iterator alIt = detalle.iterator();
				while (alIt.hasNext()) {
					String transaccion = (String) alIt.next();

					for (int i = 0; i < campos.length; i++) {
						campos[i] = Util.tagMessage(transaccion, new Integer(i
								+ 1).toString());
					}
					campos[3] = campos[3].replace('_', ' ');
					campos[3] = campos[3].toUpperCase().equals("CHECK") ? "Cheque"
							: campos[3];
					// Seeding bank and brand from the first record keeps it from being taken as a
					// bank change. Otherwise an empty summary would be printed for a bank named
					// "".
					if (countRec == 1) {
						nuevoBanco = campos[1];
						nuevaMarca = campos[3];
					}

					// A bank change is detected only by comparing with the previous record, so
					// this relies on the sort keeping each bank's records together. The previous
					// bank's brand total and summary must be written before inicializarTotales
					// clears its map. That clear must happen before actualizarDetalle adds the new
					// record.
					if (!campos[1].equals(nuevoBanco)) {
						nuevoBanco = campos[1];
						first = true;
						if (sistConfiguracion.isTotalMarca()) {
							body += this.totalMarca(nuevaMarca);
							nuevaMarca = campos[3];
							firstMarca = true;
						}
						if (sistConfiguracion.isResumenBanco()) {
							body += this.piePayment(nombreBanco, lote);
						}
						body += "-----------------------------------\n";

						inicializarTotales();
					}
					if (first) {
						countRec++;
						nuevoBanco = campos[1];
						first = false;
						nombreBanco = sistConfiguracion.getPayment(campos[1]);
						// Parsing as Integer drops leading zeros, so "0007" prints as 7. A
						// non-numeric batch number throws NumberFormatException.
						lote = new Integer(campos[13]).toString();
						body += finLinea + "Banco: " + nombreBanco;
						body += "  Lote: " + lote + "\n" + finLinea;
					}

					this.actualizarDetalle(campos);

					if (sistConfiguracion.isTotalMarca()) {
						// The brand change is tested after actualizarDetalle. The new record went
						// under its own key, so the closing line of the previous brand is
						// unaffected.
						if (!campos[3].equals(nuevaMarca)) {
							body += this.totalMarca(nuevaMarca);
							nuevaMarca = campos[3];
							firstMarca = true;
						}

						if (firstMarca) {
							body += nuevaMarca + ":\n" + finLinea;
							firstMarca = false;
						}

					}
					// With brand totals on, the brand header already names the type, so the Tipo
					// line is left out (tipo 0).
					body += sistConfiguracion.isTotalMarca() ? this
							.detalleTransaccion(campos, 0) : this
							.detalleTransaccion(campos, 1);
				}

				if (sistConfiguracion.isTotalMarca() && !detalle.isEmpty()) {
					body += this.totalMarca(nuevaMarca);
				}
				if (sistConfiguracion.isResumenBanco()) {
					body += this.piePayment(nombreBanco, lote);
				}
				body += "-----------------------------------\n";

				// countRec starts at 1 and grows once per bank block opened, so a value above 2
				// means at least two banks were read. A closing with a single bank never prints
				// the consolidated section.
				if (countRec > 2 && sistConfiguracion.isConsolidado()) {
					body += this.consolidado();
				}

			} catch (IOException e) {
				log.fatal("error", e);
				throw new VPosException("KA");
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e1) {
					log.fatal("error", e1);
					throw new VPosException("KA");
				}
			}
		} else {
			log.debug("no existe el archivo");
			body += finLinea + "SIN TRANSACCIONES PENDIENTES\nPOR CERRAR"
					+ finLinea;
		}

		if (log.isDebugEnabled()) {
			log.debug("body:" + body);
		}
		log.info("fin");
		return body;
	}

	/**
	 * Método que genera el pie de pagina del banco emisor de la tarjeta
	 * 
	 * @param banco
	 *            String con el banco de la tarjeta
	 * @param lote
	 *            String con el numero del lote del banco
	 * @return String con el pie de pagina
	 */
	protected String piePayment(String banco, String lote) {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("banco:" + banco);
			log.debug("lote:" + lote);
		}
		String pie = "";
		double[] grupoCero = { 0, 0, 0, 0 };
		pie += !sistConfiguracion.isTotalMarca() ? finLinea : "";

		pie += "-----------------------------------\n";
		pie += "   RESUMEN DE TOTALES POR BANCO\n";
		pie += "   " + banco.toUpperCase() + " Lote: " + lote + "\n";
		pie += "-----------------------------------\n";

		// Missing groups print as zero rows only when totalCero is set; otherwise they are left
		// out.
		pie += transaccionMapBanco.containsKey("DEBITO MAESTRO") ? renglonTotales1(
				"",
				"DEBITO",
				(double[]) transaccionMapBanco
						.get("DEBITO MAESTRO"))
				: totalCero ? renglonTotales1("", "DEBITO", grupoCero) : "";
		pie += transaccionMapBanco.containsKey("CREDITO") ? renglonTotales1("",
				"CREDITO", (double[]) transaccionMapBanco.get("CREDITO"))
				: totalCero ? renglonTotales1("", "CREDITO", grupoCero) : "";
		pie += transaccionMapBanco.containsKey("CHEQUE") ? renglonTotales1("",
				"CHEQUES", (double[]) transaccionMapBanco.get("CHEQUE"))
				: totalCero ? renglonTotales1("", "CHEQUES", grupoCero) : "";
		pie += transaccionMapBanco.containsKey("TICKET ALIMENTACION") ? renglonTotales1(
				"",
				"TICKET ALIMENTACION",
				(double[]) transaccionMapBanco
						.get("TICKET ALIMENTACION"))
				: totalCero ? renglonTotales1("", "TICKET ALIMENTACION",
						grupoCero) : "";
		pie += transaccionMapBanco.containsKey("CREDITO PRIVADO") ? renglonTotales1(
				"",
				"CREDITO PRIVADO",
				(double[]) transaccionMapBanco
						.get("CREDITO PRIVADO"))
				: totalCero ? renglonTotales1("", "CREDITO PRIVADO", grupoCero)
						: "";
		pie += renglonTotales1("", "TOTAL BANCO", totalBanco);

		if (sistConfiguracion.getEnc2() == 1) {
			pie += detalleBanco(banco);
		}

		if (log.isDebugEnabled()) {
			log.debug("pie:" + pie);
		}
		log.info("fin");
		return pie;
	}

	/**
	 * Método que genera la info de cada una de las transacciones
	 * 
	 * @param campos
	 *            Arreglo de campos de la transacción
	 * @param tipo
	 *            Entero con el tipo de cierre
	 * @return String con el detalle de la transaccion
	 */
	protected String detalleTransaccion(String[] campos, int tipo) {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("campos:" + campos);
			log.debug("tipo:" + tipo);
		}
		String detalle = "";
		detalle += (campos[3].toUpperCase().equals("CHEQUE") ? "Cheque : "
				: "Tarjeta: ")
				+ Encode.decode(campos[2]) + "\n";
		detalle += tipo == 1 ? "Tipo: " + campos[3] + "\n" : "";
		Double recAmount = new Double(campos[4]);
		// Only the printed amount gets the minus sign. The totals keep voids apart in slot 1
		// instead.
		String signo = campos[0].equals("0161") ? "-" : "";
		detalle += "Ref: " + campos[7] + '\t' + "Monto: " + signo
				+ ConfiguracionVP.getFormatoMonto().format(recAmount) + "\n";
		// PL and Dif print together, so a non-empty campos[17] needs a numeric campos[18] as well.
		if (!campos[17].equals("")) {
			detalle += "PL: "
					+ ConfiguracionVP.getFormatoMonto().format(
							new Double(campos[17])) + "   ";
			detalle += "Dif: "
					+ ConfiguracionVP.getFormatoMonto().format(
							new Double(campos[18])) + "\n";
		}
		if (sistConfiguracion.getImprimeFechaTrx() == 1) {
			detalle += "Fecha: " + campos[11] + " Hora: " + campos[12] + "\n";
		}
		if (log.isDebugEnabled()) {
			log.debug("detalle:" + detalle);
		}
		log.info("fin");
		return detalle;
	}

	/**
	 * Método que genera el detalle del cierre de cada banco
	 * 
	 * @param banco
	 *            String con el nombre del Banco
	 * @return String con el resumen de las transacciones
	 */
	protected String detalleBanco(String banco) {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("banco:" + banco);
		}
		String detalle = "";
		double[] grupoCero = { 0, 0, 0, 0 };
		detalle += "-----------------------------------\n";
		detalle += " DETALLES TOTALES " + banco + "\n";
		detalle += "-----------------------------------\n";
		detalle += "CREDITO\n" + finLinea;
		detalle += transaccionMapBanco.containsKey("VISA") ? renglonTotales1(
				"", "VISA", (double[]) transaccionMapBanco.get("VISA"))
				: totalCero ? renglonTotales1("", "VISA", grupoCero) : "";

		detalle += transaccionMapBanco.containsKey("MASTER CARD") ? renglonTotales1(
				"",
				"MASTER CARD",
				(double[]) transaccionMapBanco.get("MASTER CARD"))
				: totalCero ? renglonTotales1("", "MASTER CARD", grupoCero)
						: "";
		detalle += transaccionMapBanco.containsKey("DINERS") ? renglonTotales1(
				"", "DINERS", (double[]) transaccionMapBanco.get("DINERS"))
				: totalCero ? renglonTotales1("", "DINERS", grupoCero) : "";
		detalle += transaccionMapBanco.containsKey("AMEX") ? renglonTotales1("",
				"AMEX", (double[]) transaccionMapBanco.get("AMEX"))
				: totalCero ? renglonTotales1("", "AMEX", grupoCero) : "";
		detalle += transaccionMapBanco.containsKey("SODEXO") ? renglonTotales1(
				"TICKET ALIMENTACION", "SODEXO",
				(double[]) transaccionMapBanco.get("SODEXO"))
				: totalCero ? renglonTotales1("TICKET ALIMENTACION", "SODEXO",
						grupoCero) : "";
		detalle += transaccionMapBanco.containsKey("CESTA TICKET") ? renglonTotales1(
				"",
				"CESTA TICKET",
				(double[]) transaccionMapBanco.get("CESTA TICKET"))
				: totalCero ? renglonTotales1("", "CESTA TICKET", grupoCero)
						: "";

		detalle += transaccionMapBanco.containsKey("CREDITO SAMBIL") ? renglonTotales1(
				"CREDITO PRIVADO",
				"CREDITO SAMBIL",
				(double[]) transaccionMapBanco
						.get("CREDITO SAMBIL"))
				: totalCero ? renglonTotales1("CREDITO PRIVADO",
						"CREDITO SAMBIL", grupoCero) : "";
		detalle += transaccionMapBanco.containsKey("CREDITO SIGO") ? renglonTotales1(
				"",
				"CREDITO SIGO",
				(double[]) transaccionMapBanco.get("CREDITO SIGO"))
				: totalCero ? renglonTotales1("", "CREDITO SIGO", grupoCero)
						: "";
		detalle += transaccionMapBanco.containsKey("CREDITO RATTAN") ? renglonTotales1(
				"",
				"CREDITO RATTAN",
				(double[]) transaccionMapBanco.get("CREDITO RATTAN"))
				: totalCero ? renglonTotales1("", "CREDITO RATTAN", grupoCero)
						: "";
		detalle += transaccionMapBanco.containsKey("OTROS") ? renglonTotales1(
				"", "OTROS", (double[]) transaccionMapBanco.get("OTROS"))
				: totalCero ? renglonTotales1("", "OTROS", grupoCero) : "";

		if (log.isDebugEnabled()) {
			log.debug("detalle:" + detalle);
		}
		log.info("fin");
		return detalle;
	}

	/**
	 * Método que almacena la data del cierre simple en un archivo en la ruta
	 * de configuracion
	 * 
	 * @param reporte
	 *            String con los datos del reporte de cierre a almacenar en el
	 *            archivo
	 * @throws VPosException
	 *             Excepcion generada por el sistema
	 */
	protected void voucherCierre(String reporte) throws VPosException {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("reporte:" + reporte);
		}
		String file = "";
		String fileBase = sistConfiguracion.getPath();
		BufferedWriter out = null;
		int i = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// The file date comes from the clock at write time, not from today, which fixes the
		// instant printed in the headers.
		String fecha = sdf.format(new Date());
		if (sistConfiguracion.isActivada()) {
			fileBase += vtId + "\\";
		}
		fileBase += "Cierre_Caja_" + vtId + "_";
		file = fileBase + fecha + ".txt";
		// Tries the base name first, then suffixes 1 to 24 appended after the date, as in
		// Cierre_Caja_<vtId>_<yyyyMMdd>3.txt. After 25 names are found taken it fails with "KB".
		// The detail file is deleted only after the closing file is written and only when this is
		// not a precierre, so a precierre leaves the batch in place.
		do {
			if (!UtilFile.existeArchivo(file)) {
				try {
					out = new BufferedWriter(new FileWriter(file, false));
					out.write(reporte);
					out.close();
					this.archivoCierre = file;
					// Deleting the detail file is what empties the batch for the next closing.
					if (!this.precierre) {
						new File(this.archivoDetalle).delete();
					}
				} catch (IOException e) {
					throw new VPosException("KA");
				}
				break;
			} else {
				i++;
				file = fileBase + fecha + i + ".txt";
			}

		} while (i < 25);
		log.debug(Integer.toString(i));
		if (i == 25) {
			throw new VPosException("KB");
		}
		log.info("fin");
	}

	/**
	 * Método que almacena en otros map los totales parciales por marcas
	 * 
	 * @param campos
	 *            Array de String con los datos de la transaccion
	 */
	protected void actualizarDetalle(String[] campos) {
		// totales para el body
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("campos:" + campos);
		}
		// total venta = 0 , total anulaciones = 1, trans venta = 2, trans anul
		// = 3
		int indice = 0;
		String descripcion = "";
		String descLealtad = "";
		String codigo = "";
		double amount = 0;

		if (campos[0].equals("0161")) {
			indice = 1;
			codigo = campos[14];
		} else {
			codigo = campos[0];
		}
		amount = new Double(campos[4]).doubleValue();

		// Codes are compared as four-character strings with the leading zero, so "147" would fall
		// through to campos[15]. An empty campos[15] counts as debit ('D'). Check ("0131") maps to
		// ' ', which no case handles, so it reaches only the brand and bank totals.
		char tipo = (codigo.equals("0147") ? 'S' : (codigo.equals("0149") ? 'M'
				: (codigo.equals("0131") ? ' ' : (campos[15].equals("") ? 'D'
						: campos[15].charAt(0)))));

		if (log.isDebugEnabled()) {
			log.debug("tipo:" + tipo);
		}
		switch (tipo) {
			case 'P':
			case 'C':
			case 'T':
				descripcion = "CREDITO" + (tipo == 'P' ? " PRIVADO" : "");
				// Si es lealtad
				if (!sistConfiguracion.isImprimeLealtadCredito()
						&& !campos[19].equals("")) {
					amount = new Double(campos[18]).doubleValue();
					descLealtad = campos[19] + " " + campos[3];
				}
				totalesPago(descripcion, 4, this.transaccionMap, indice, amount);
				totalesPago(descripcion, 4, this.transaccionMapBanco, indice,
						amount);
				break;
			// Debit adds no group key of its own. It reaches the DEBITO summary line only when the
			// brand itself is "DEBITO MAESTRO".
			case 'D':
				if (!sistConfiguracion.isImprimeLealtadDebito()
						&& !campos[19].equals("")) {
					amount = new Double(campos[18]).doubleValue();
					descLealtad = campos[19] + " " + campos[3];
				}
				break;
			case 'M':
			case 'S':
				totalesPago("TICKET ALIMENTACION", 4, this.transaccionMap,
						indice, amount);
				totalesPago("TICKET ALIMENTACION", 4, this.transaccionMapBanco,
						indice, amount);
				break;
		}

		descripcion = campos[3].toUpperCase();
		totalesPago(descripcion, 4, this.transaccionMap, indice, amount);
		totalesPago(descripcion, 4, this.transaccionMapBanco, indice, amount);

		totalBanco[indice] += amount;
		totalBanco[indice + 2]++;
		totalGeneral[indice] += amount;
		totalGeneral[indice + 2]++;
		if (log.isDebugEnabled()) {
			log.debug("descLealtad:" + descLealtad);
		}
		// The loyalty part is added to the amounts but not to the counts of totalBanco and
		// totalGeneral, so one sale is still counted once. Example: PL 30.00 and Dif 70.00 put
		// 70.00 under the brand and 30.00 under the loyalty key, each with count 1. The bank total
		// gets 100.00 with count 1.
		if (!descLealtad.equals("")) {
			amount = new Double(campos[17]).doubleValue();
			totalesPago(descLealtad, 4, this.transaccionMap, indice, amount);
			totalesPago(descLealtad, 4, this.transaccionMapBanco, indice,
					amount);

			totalBanco[indice] += amount;
			totalGeneral[indice] += amount;
		}
		log.info("fin");
	}

	/**
	 * Método que almacena los totales por tipo de marca de la transaccion en el
	 * map principalmente llamado transaccionMap
	 * 
	 * @param nombre
	 *            String con el nombre de la Marca de la transación
	 * @param maximo
	 *            int con el numero maximo de items
	 * @param transaccion
	 *            Map donde se almacena el totales
	 * @param indice
	 *            integer con el tipo de transaccion 0=venta 1=Anulada
	 * @param amount
	 *            double con el monto de la venta *
	 */
	protected void totalesPago(String nombre, int maximo, Map transaccion,
			int indice, double amount) {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("nombre:" + nombre);
			log.debug("maximo:" + maximo);
			log.debug("transaccion:" + transaccion);
			log.debug("indice:" + indice);
			log.debug("amount:" + amount);
		}
		// A fresh array replaces the stored one on every call. maximo must be at least indice + 3
		// (4 here) because the count goes to indice + 2.
		double[] pago = new double[maximo];
		if (transaccion.containsKey(nombre)) {
			for (int i = 0; i < maximo; i++) {
				pago[i] = ((double[]) transaccion.get(nombre))[i];
			}
		} else {
			for (int i = 0; i < maximo; i++) {
				pago[i] = 0;
			}
		}
		pago[indice] += amount;
		pago[indice + 2]++;
		transaccion.put(nombre, pago);
		log.info("fin");
	}

	/**
	 * Método que construye el consolidado para el pto de pagos exclusiva
	 * 
	 * @return String con la data del consolidado
	 */
	protected String consolidado() {
		log.info("inicio");
		String consolidado = "";
		double[] grupoCero = { 0, 0, 0, 0 };

		consolidado += this.encabezadoReporteCompuesto(0);
		consolidado += "RESUMEN DE TOTALES CONSOLIDADOS\n" + finLinea;

		consolidado += transaccionMap.containsKey("DEBITO MAESTRO") ? renglonTotales1(
				"", "DEBITO MAESTRO", (double[]) transaccionMap
						.get("DEBITO MAESTRO"))
				: totalCero ? renglonTotales1("", "DEBITO MAESTRO", grupoCero)
						: "";
		consolidado += transaccionMap.containsKey("CREDITO") ? renglonTotales1(
				"", "CREDITO", (double[]) transaccionMap.get("CREDITO"))
				: totalCero ? renglonTotales1("", "CREDITO", grupoCero) : "";

		consolidado += transaccionMap.containsKey("CHEQUE") ? renglonTotales1(
				"", "CHEQUES", (double[]) transaccionMap.get("CHEQUE"))
				: totalCero ? renglonTotales1("", "CHEQUES", grupoCero) : "";

		consolidado += transaccionMap.containsKey("TICKET ALIMENTACION") ? renglonTotales1(
				"",
				"TICKET ALIMENTACION",
				(double[]) transaccionMap.get("TICKET ALIMENTACION"))
				: totalCero ? renglonTotales1("", "TICKET ALIMENTACION",
						grupoCero) : "";
		consolidado += transaccionMap.containsKey("CREDITO PRIVADO") ? renglonTotales1(
				"",
				"CREDITO PRIVADO",
				(double[]) transaccionMap.get("CREDITO PRIVADO"))
				: totalCero ? renglonTotales1("", "CREDITO PRIVADO", grupoCero)
						: "";
		consolidado += renglonTotales1("", "TOTAL GENERAL",
				totalGeneral);
		consolidado += detalleConsolidado();

		if (log.isDebugEnabled()) {
			log.debug("consolidado:" + consolidado);
		}
		log.info("fin");
		return consolidado;
	}

	/**
	 * Método que construye el detalle del consolidado en el pto de pagos
	 * Exclusiva
	 * 
	 * @return String con el detalle del consolidado
	 */
	protected String detalleConsolidado() {
		log.info("inicio");
		String detalle = "";
		double[] grupoCero = { 0, 0, 0, 0 };
		detalle += "-----------------------------------\n";
		detalle += "TOTALES DETALLADOS DEL CONSOLIDADO\n";
		detalle += "-----------------------------------\n";

		detalle += transaccionMap.containsKey("VISA") ? renglonTotales1(
				"CREDITO", "VISA", (double[]) transaccionMap.get("VISA"))
				: totalCero ? renglonTotales1("", "VISA", grupoCero) : "";

		detalle += transaccionMap.containsKey("MASTER CARD") ? renglonTotales1(
				"", "MASTER CARD", (double[]) transaccionMap.get("MASTER CARD"))
				: totalCero ? renglonTotales1("", "MASTER CARD", grupoCero)
						: "";
		detalle += transaccionMap.containsKey("DINERS") ? renglonTotales1("",
				"DINERS", (double[]) transaccionMap.get("DINERS"))
				: totalCero ? renglonTotales1("", "DINERS", grupoCero) : "";
		detalle += transaccionMap.containsKey("AMEX") ? renglonTotales1("",
				"AMEX", (double[]) transaccionMap.get("AMEX"))
				: totalCero ? renglonTotales1("", "AMEX", grupoCero) : "";
		detalle += transaccionMap.containsKey("SODEXO") ? renglonTotales1(
				"TICKET ALIMENTACION", "SODEXO",
				(double[]) transaccionMap.get("SODEXO"))
				: totalCero ? renglonTotales1("TICKET ALIMENTACION", "SODEXO",
						grupoCero) : "";
		detalle += transaccionMap.containsKey("CESTA TICKET") ? renglonTotales1(
				"", "CESTA TICKET", (double[]) transaccionMap.get("CESTA TICKET"))
				: totalCero ? renglonTotales1("", "CESTA TICKET", grupoCero)
						: "";

		detalle += transaccionMap.containsKey("CREDITO SAMBIL") ? renglonTotales1(
				"CREDITO PRIVADO", "CREDITO SAMBIL",
				(double[]) transaccionMap.get("CREDITO SAMBIL"))
				: totalCero ? renglonTotales1("CREDITO PRIVADO",
						"CREDITO SAMBIL", grupoCero) : "";
		detalle += transaccionMap.containsKey("CREDITO SIGO") ? renglonTotales1(
				"", "CREDITO SIGO", (double[]) transaccionMap.get("CREDITO SIGO"))
				: totalCero ? renglonTotales1("", "CREDITO SIGO", grupoCero)
						: "";
		detalle += transaccionMap.containsKey("CREDITO RATTAN") ? renglonTotales1(
				"", "CREDITO RATTAN", (double[]) transaccionMap.get("CREDITO RATTAN"))
				: totalCero ? renglonTotales1("", "CREDITO RATTAN", grupoCero)
						: "";
		detalle += transaccionMap.containsKey("OTROS") ? renglonTotales1("",
				"OTROS", (double[]) transaccionMap.get("OTROS"))
				: totalCero ? renglonTotales1("", "OTROS", grupoCero) : "";
		detalle += "-----------------------------------" + finLinea;
		if (log.isDebugEnabled()) {
			log.debug("detalle:" + detalle);
		}
		log.info("fin");
		return detalle;
	}

	/**
	 * Método que inicializa los touales por tipo de marcas
	 */
	protected void inicializarTotales() {
		log.info("inicio");
		// Only per-bank totals are reset. transaccionMap and totalGeneral keep growing for the
		// consolidated section.
		transaccionMapBanco = new HashMap();
		totalBanco = new double[] { 0, 0, 0, 0 };
		log.info("fin");
	}

	/**
	 * Método que construye el pie de pagina del Pto de Pagos Exclusiva
	 * 
	 * @param viejoTipo
	 *            String con el nombre de la marca de transaccion
	 * @return String con la informacion del pie de pagina
	 */
	protected String totalMarca(String viejoTipo) {
		log.info("inicio");
		String retorno = "";
		retorno += finLinea;
		// The key is the upper-cased brand, matching how actualizarDetalle stores it. Calls must
		// come before inicializarTotales replaces transaccionMapBanco.
		retorno += renglonTotales1("", "TOTALES " + viejoTipo.toUpperCase(),
				(double[]) transaccionMapBanco.get(viejoTipo.toUpperCase()));
		if (log.isDebugEnabled()) {
			log.debug("retorno:" + retorno);
		}
		log.info("fin");
		return retorno;
	}

	/**
	 * Método que Obtiene el nombre del archivo de Cierre
	 * 
	 * @return String con el nombre del archivo
	 */
	public String getArchivoCierre() {
		log.debug(this.archivoCierre);
		return this.archivoCierre;
	}

}
