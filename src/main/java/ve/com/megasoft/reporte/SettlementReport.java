/*
 * Builds the printable settlement report text (titled "REPORTE DE CIERRE" or "REPORTE DE
 * PRE-CIERRE") and a pipe-delimited summary text from a file of tagged transaction records.
 * leerData filters the records into detalle. The sumarizar and actualizar methods then read the
 * current record's tags from campos and add amounts and counts into 22-slot double arrays, kept
 * twice: once for the whole run and once per bank (the ...Banco arrays plus the lot, product,
 * waiter and other-card maps). pieBanco prints the per-bank block and then clears the per-bank
 * state, so it must run once after each bank's records and before the next bank's.
 * reporteConsolidado and pieReporteSimple print the run-wide arrays at the end, and
 * archivoDetalle, correspondencia, completitud, ajuste and tiposTrx must be loaded before leerData
 * and detalleTransaccion rely on them.
 */
package ve.com.megasoft.reporte;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public abstract class SettlementReport {
	private static final Logger log = Logger.getLogger(SettlementReport.class);

	/**
	 * Number of tag slots in campos. detalleTransaccion reads indexes up to 31, so the value must
	 * stay above that.
	 */
	protected static final int TAGS = 33;

	/**
	 * Label of the section that groups the configured non-bank payment types. pieBanco,
	 * encabezadoAfil and reporteMarca compare bank names against the same text written literally,
	 * so changing the text here alone leaves those checks on the old text.
	 */
	protected static final String OTROS_MEDIOS = "PAGOS OTROS MEDIOS";

	/**
	 * Length of every totals array. Slots come in amount/count pairs, going by the labels
	 * renglonTotales prints: 0-1 Compras, 2-3 Anulaciones, 4-5 Ret/Avance, 6-7 Recargas, 8-9
	 * Preaut, 10-11 Anul Preaut, 12-13 Devoluc., 14-17 the extra-credit purchase and void pairs,
	 * and 18-21 the Compra/Cuotas and Anul C/Cuotas pairs.
	 */
	private static final int MAX_AMOUNT = 22;

	/**
	 * Source of every printing switch, bank name rule and payment list used below. The constructor
	 * dereferences it, so it cannot be null.
	 */
	protected ConfiguracionVP sistConfiguracion;

	protected String vtId;

	/**
	 * Chooses between the pre-close and the close title in encabezadoReporteCompuesto.
	 */
	protected boolean precierre;

	/**
	 * Printed under the bank banner by piePayment only when it is non-empty. pieBanco resets it to
	 * empty after each bank, so a value set for one bank does not carry into the next.
	 */
	protected String fechaContable = "";

	protected Date today = new Date();

	/**
	 * Appended after most printed blocks as a separator. It is empty by default, so blocks run
	 * together unless it is set.
	 */
	protected String finLinea = "";

	/**
	 * Index into campos whose value becomes the lot key in actualizarMontosRemesa.
	 * totalesPorRemesa and archivoResumenBanco parse that key with Integer.parseInt, so the slot
	 * must hold digits only.
	 */
	protected int tipoReporte = 13;

	/**
	 * Path of the detail file read by leerData. It is also the base name for the ".compl" and
	 * ".adj" side files loaded by initTrxComplementos, so it must be set before either method
	 * runs.
	 */
	protected String archivoDetalle;

	/**
	 * Grows by one block per bank in pieBanco when the summary option is on, and is never cleared
	 * here.
	 */
	protected String textoArchivoResumen = "";

	protected Map transCodeProceso = new HashMap();

	/**
	 * Authorization numbers loaded from the ".compl" file. leerData drops any record with code 135
	 * whose tag 24 appears among these keys.
	 */
	protected Map completitud = new HashMap();

	/**
	 * Entries loaded from the ".adj" file, keyed by sequence number. leerData drops code-136
	 * records whose tag 8 is a key here, and actualizarTotalesMesero reads the text before the
	 * first '|' of a value as the base amount for a tip.
	 */
	protected Map ajuste = new HashMap();

	/**
	 * Payment type mapped to a String[3] of affiliation, terminal and lot. infoAfil keeps only the
	 * first entry for each type, resumenAfil prints them, and inicializarTotales replaces the map
	 * after every bank.
	 */
	protected Map transaccionMap = new HashMap();

	/**
	 * Bank name mapped to an Integer count of lots. encabezadoAfil and resumenAfil unbox the value
	 * without a null check, so a bank printed with no entry here throws NullPointerException.
	 */
	protected Map lotesMap = new HashMap();

	protected Vector tiposOtrosMedios;

	/**
	 * Display label for the current non-bank payment type. reporteMarca uses it in the section
	 * title, and detalleTransaccion uses it on the "Tipo:" line for codes 205 and 206.
	 */
	protected String tipoOtrosMedios = "";

	/**
	 * Raw record lines kept by leerData, in file order, after the filters and rewrites are
	 * applied.
	 */
	protected ArrayList detalle = new ArrayList();

	protected StringBuffer body = new StringBuffer();

	/**
	 * Tags of the record currently being processed. detalleTransaccion, the sumarizar methods,
	 * actualizarMontosRemesa and the waiter methods all read it, so it must hold the current
	 * record before they are called.
	 */
	protected String campos[] = new String[TAGS];

	protected String nombreEmpresa = null;

	protected String localidad = null;

	protected String rif = null;

	/**
	 * When true, reporteMarca appends the per-bank product list once and then sets this back to
	 * false.
	 */
	protected boolean canjeProducto = false;

	/**
	 * Width of one verification block: 30 name characters, 3 code characters and 6 lot digits,
	 * matching lonFieldBlqVerificador.
	 */
	private static final int lonBlqVerificador = 39;

	private static final int[] lonFieldBlqVerificador = { 30, 3, 6 };

	private boolean tituloPrincipal = false;

	protected int cantBancos = 0;

	/**
	 * When true, the renglonTotales variants print a row even when all its figures are zero.
	 */
	protected boolean totalCero = false;

	/**
	 * Maps a prefixed transaction code to a short label shown next to the card line. It is empty
	 * until armarTiposTrx runs.
	 */
	private Map tiposTrx = new HashMap();

	/**
	 * Pads a lot number to six digits for verification-code keys, so 45 becomes "000045".
	 */
	private NumberFormat formatter = new DecimalFormat("000000");

	/**
	 * Timestamp format for the "CIERRE:" line of the composite header.
	 */
	private SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	/**
	 * All-zero template. Every reset copies it over a totals array, so it must stay zero; the
	 * constructor fills it explicitly.
	 */
	protected double[] valorInicial = new double[MAX_AMOUNT];

	/**
	 * Arrays without the Banco suffix hold run-wide totals. They are reset only by
	 * inicializarTotalesConsolidados, which runs from the constructor, and they feed
	 * reporteConsolidado, pieReporteSimple and detalleConsolidado.
	 */
	protected double[] totalDebito = new double[MAX_AMOUNT];

	protected double[] totalCheque = new double[MAX_AMOUNT];

	protected double[] totalCredito = new double[MAX_AMOUNT];

	protected double[] totalCredPriv = new double[MAX_AMOUNT];

	protected double[] totalEfectivo = new double[MAX_AMOUNT];

	protected double[] totalCards = new double[MAX_AMOUNT];

	protected double[] totalExtracredito = new double[MAX_AMOUNT];

	protected double[] totalCreditoCuotas = new double[MAX_AMOUNT];

	protected double[] totalOtrosMedios = new double[MAX_AMOUNT];

	protected double[] totalLealtad = new double[MAX_AMOUNT];

	protected double[] totalTicket = new double[MAX_AMOUNT];

	protected double[] totalSodexho = new double[MAX_AMOUNT];

	protected double[] totalCesta = new double[MAX_AMOUNT];

	protected double[] totalTodoTicket = new double[MAX_AMOUNT];

	protected double[] totalVisa = new double[MAX_AMOUNT];

	protected double[] totalMasterCard = new double[MAX_AMOUNT];

	protected double[] totalDiners = new double[MAX_AMOUNT];

	protected double[] totalAmex = new double[MAX_AMOUNT];

	protected double[] totalAmexPrivado = new double[MAX_AMOUNT];

	protected double[] totalCredSambil = new double[MAX_AMOUNT];

	protected double[] totalCredLocatel = new double[MAX_AMOUNT];

	protected double[] totalCredSigo = new double[MAX_AMOUNT];

	protected double[] totalCredRattan = new double[MAX_AMOUNT];

	protected double[] totalCredEpa = new double[MAX_AMOUNT];

	protected double[] totalCredOtros = new double[MAX_AMOUNT];

	protected double[] totalDebitoPuntosVerdes = new double[MAX_AMOUNT];

	protected double[] totalCreditoPuntosVerdes = new double[MAX_AMOUNT];

	protected double[] totalVisaPuntosVerdes = new double[MAX_AMOUNT];

	protected double[] totalMasterPuntosVerdes = new double[MAX_AMOUNT];

	protected double[] totalDebitoBODescuento = new double[MAX_AMOUNT];

	protected double[] totalCreditoBODescuento = new double[MAX_AMOUNT];

	protected double[] totalVisaBODescuento = new double[MAX_AMOUNT];

	protected double[] totalMasterBODescuento = new double[MAX_AMOUNT];

	protected double[] totalDebitoProviMillas = new double[MAX_AMOUNT];

	protected double[] totalCreditoProviMillas = new double[MAX_AMOUNT];

	protected double[] totalVisaProviMillas = new double[MAX_AMOUNT];

	protected double[] totalMasterProviMillas = new double[MAX_AMOUNT];

	protected double[] totalDebitoJuntos = new double[MAX_AMOUNT];

	protected double[] totalCreditoJuntos = new double[MAX_AMOUNT];

	protected double[] totalVisaJuntos = new double[MAX_AMOUNT];

	protected double[] totalMasterJuntos = new double[MAX_AMOUNT];

	protected double[] totalCreditoFinanciamiento = new double[MAX_AMOUNT];

	protected double[] totalAmexFinanciamiento = new double[MAX_AMOUNT];

	protected double[] totalAmexPrivadoFinanciamiento = new double[MAX_AMOUNT];

	protected double[] totalVisaFinanciamiento = new double[MAX_AMOUNT];

	protected double[] totalMasterFinanciamiento = new double[MAX_AMOUNT];

	protected double[] totalVisaCompraCuotas = new double[MAX_AMOUNT];

	protected double[] totalDebitoCanje = new double[MAX_AMOUNT];

	private double[] totalRecargaCredito = new double[MAX_AMOUNT];

	private double[] totalRecargaDebito = new double[MAX_AMOUNT];

	/**
	 * Arrays with the Banco suffix hold the current bank's totals. pieBanco prints them and then
	 * clears them through inicializarTotales.
	 */
	protected double[] totalLealtadBanco = new double[MAX_AMOUNT];

	protected double[] totalDebitoBanco = new double[MAX_AMOUNT];

	protected double[] totalChequeBanco = new double[MAX_AMOUNT];

	protected double[] totalTicketBanco = new double[MAX_AMOUNT];

	protected double[] totalSodexhoBanco = new double[MAX_AMOUNT];

	protected double[] totalCestaBanco = new double[MAX_AMOUNT];

	protected double[] totalTodoTicketBanco = new double[MAX_AMOUNT];

	protected double[] totalCardsBanco = new double[MAX_AMOUNT];

	protected double[] totalCreditoBanco = new double[MAX_AMOUNT];

	protected double[] totalCredPrivBanco = new double[MAX_AMOUNT];

	protected double[] totalExtracreditoBanco = new double[MAX_AMOUNT];

	protected double[] totalCreditoCuotasBanco = new double[MAX_AMOUNT];

	protected double[] totalVisaBanco = new double[MAX_AMOUNT];

	protected double[] totalMasterBanco = new double[MAX_AMOUNT];

	protected double[] totalDinersBanco = new double[MAX_AMOUNT];

	protected double[] totalAmexBanco = new double[MAX_AMOUNT];

	protected double[] totalAmexPrivadoBanco = new double[MAX_AMOUNT];

	protected double[] totalAmexSambilBanco = new double[MAX_AMOUNT];

	protected double[] totalAmexLocatelBanco = new double[MAX_AMOUNT];

	protected double[] totalCredSambilBanco = new double[MAX_AMOUNT];

	protected double[] totalCredLocatelBanco = new double[MAX_AMOUNT];

	protected double[] totalCredSigoBanco = new double[MAX_AMOUNT];

	protected double[] totalCredRattanBanco = new double[MAX_AMOUNT];

	protected double[] totalCredEpaBanco = new double[MAX_AMOUNT];

	protected double[] totalCredOtrosBanco = new double[MAX_AMOUNT];

	protected double[] totalDebitoPuntosVerdesBanco = new double[MAX_AMOUNT];

	protected double[] totalCreditoPuntosVerdesBanco = new double[MAX_AMOUNT];

	protected double[] totalVisaPuntosVerdesBanco = new double[MAX_AMOUNT];

	protected double[] totalMasterPuntosVerdesBanco = new double[MAX_AMOUNT];

	protected double[] totalDebitoBODescuentoBanco = new double[MAX_AMOUNT];

	protected double[] totalCreditoBODescuentoBanco = new double[MAX_AMOUNT];

	protected double[] totalVisaBODescuentoBanco = new double[MAX_AMOUNT];

	protected double[] totalMasterBODescuentoBanco = new double[MAX_AMOUNT];

	protected double[] totalDebitoProviMillasBanco = new double[MAX_AMOUNT];

	protected double[] totalCreditoProviMillasBanco = new double[MAX_AMOUNT];

	protected double[] totalVisaProviMillasBanco = new double[MAX_AMOUNT];

	protected double[] totalMasterProviMillasBanco = new double[MAX_AMOUNT];

	protected double[] totalDebitoJuntosBanco = new double[MAX_AMOUNT];

	protected double[] totalCreditoJuntosBanco = new double[MAX_AMOUNT];

	protected double[] totalVisaJuntosBanco = new double[MAX_AMOUNT];

	protected double[] totalMasterJuntosBanco = new double[MAX_AMOUNT];

	protected double[] totalCreditoFinanciamientoBanco = new double[MAX_AMOUNT];

	protected double[] totalAmexFinanciamientoBanco = new double[MAX_AMOUNT];

	protected double[] totalAmexPrivadoFinanciamientoBanco = new double[MAX_AMOUNT];

	protected double[] totalAmexLocatelFinanciamientoBanco = new double[MAX_AMOUNT];

	protected double[] totalAmexSambilFinanciamientoBanco = new double[MAX_AMOUNT];

	protected double[] totalVisaFinanciamientoBanco = new double[MAX_AMOUNT];

	protected double[] totalMasterFinanciamientoBanco = new double[MAX_AMOUNT];

	protected double[] totalDebitoCanjeBanco = new double[MAX_AMOUNT];

	protected double[] totalEfectivoBanco = new double[MAX_AMOUNT];

	protected double[] totalOtrosMediosBanco = new double[MAX_AMOUNT];

	/**
	 * Pair of a totals array and a label. When the label is non-empty, reporteMarca prints one
	 * extra row for it, then swaps in a fresh zeroed array and clears the label, so each value set
	 * here is printed once.
	 */
	protected Object[] caracteristicaPago = { new double[MAX_AMOUNT], "" };

	protected double[] totalPagoVisa = new double[MAX_AMOUNT];

	protected double[] totalPagoMaster = new double[MAX_AMOUNT];

	protected double[] totalPagoVisaBanco = new double[MAX_AMOUNT];

	protected double[] totalPagoMasterBanco = new double[MAX_AMOUNT];

	private String encAfil = "";

	/**
	 * Upper-case card or payment name mapped to a display payment type. initCorrespondencia fills
	 * it, and leerData and infoAfil consult it.
	 */
	protected Map correspondencia = new HashMap();

	/**
	 * Configured non-bank payment name mapped to its totals array. There is one array for the
	 * whole run rather than one per bank, so inicializarTotales leaves it alone.
	 */
	protected Map otrosMediosMap = new HashMap();

	/**
	 * Product description mapped to a count stored as a decimal string, run-wide.
	 * totalProductosBanco is the per-bank twin and is replaced after each bank.
	 */
	protected Map totalProductos = new HashMap();

	protected Map totalProductosBanco = new HashMap();

	/**
	 * Waiter key, taken from campos[27], mapped to a Vector of String[4] rows; see
	 * actualizarTotalesMesero for the row layout. detalleMeseroBanco is the per-bank twin.
	 */
	private Map detalleMesero = new HashMap();

	private Map detalleMeseroBanco = new HashMap();

	/**
	 * Set when a credit card name matched none of the named branches in sumarizarDetalleMarca. It
	 * lets obtenerTotalPago look up totalCreditoOtrosBanco and is cleared per bank.
	 */
	private boolean flagOtros = false;

	/**
	 * Lot key (campos[tipoReporte]) mapped to a map of product description to totals array. It is
	 * filled by actualizarMontosRemesa and printed lot by lot in piePayment and
	 * archivoResumenBanco.
	 */
	private Map totalRemesaBanco = new HashMap();

	/**
	 * Upper-case card name mapped to totals for credit names no named branch matched. It is filled
	 * by actualizarOtros.
	 */
	private Map totalCreditoOtrosBanco = new HashMap();

	/**
	 * Key of payment name plus six-digit lot mapped to its three-character verification code.
	 * totalesPorRemesa removes each entry once printed, so a code appears at most once.
	 */
	private Map listCodVerificadorLotes = new HashMap();

	protected String codVerificadorLote = "";

	/**
	 * Line selectors for the renglonTotales variants. Positions 0 to 4 turn on the Compras,
	 * Anulaciones, Devoluc., Recargas and Ret/Avance lines (Devoluc. only in the five-argument
	 * variant), and position 5 picks the extra-credit block. flag0 selects Compras, Anulaciones
	 * and Ret/Avance.
	 */
	int[] flag0 = { 1, 1, 0, 0, 1, 0 };

	/**
	 * Like flag0 plus the Recargas line; this is the most common selector.
	 */
	int[] flag1 = { 1, 1, 0, 1, 1, 0 };

	/**
	 * Only the Recargas line.
	 */
	int[] flag2 = { 0, 0, 0, 1, 0, 0 };

	/**
	 * Only the Compras line. piePayment switches to it when the bank has non-bank payment totals.
	 */
	int[] flag3 = { 1, 0, 0, 0, 0, 0 };

	/**
	 * Compras and Anulaciones only.
	 */
	int[] flag4 = { 1, 1, 0, 0, 0, 0 };

	/**
	 * Only the extra-credit block in its purchase-plus-void form (value 1 at position 5).
	 */
	int[] flagE = { 0, 0, 0, 0, 0, 1 };

	/**
	 * Stores the configuration and terminal id, takes the non-bank payment type list from the
	 * configuration, and zeroes the template and the run-wide totals. A null configuration fails
	 * at once with NullPointerException.
	 */
	public SettlementReport(ConfiguracionVP sistConfiguracion, String vtId) {
		log.info("inicio");
		this.sistConfiguracion = sistConfiguracion;
		this.vtId = vtId;
		tiposOtrosMedios = this.sistConfiguracion.getTiposOtrosMedios();
		// The loop sets the template explicitly. Every reset below copies from it, so any nonzero
		// value here would seed all totals.
		for (int i = 0; i < MAX_AMOUNT; i++) {
			valorInicial[i] = 0;
		}
		// The run-wide arrays are cleared only here, which is why they accumulate across every
		// bank of one report object.
		inicializarTotalesConsolidados();
	}

	/**
	 * Reads archivoDetalle line by line and appends the records that pass the filters to detalle,
	 * rewriting tags 4 and 2 where needed. completitud and ajuste must already be loaded
	 * (initTrxComplementos) and correspondencia filled (initCorrespondencia); otherwise nothing is
	 * dropped as already processed and no card names are remapped.
	 */
	protected void leerData() throws VPosException {
		BufferedReader in = null;
		try {
			int transCode = 0;
			String indAnulado = "";
			String autorizacion = "";
			String seqNum = "";
			String cardName = "";

			in = new BufferedReader(new FileReader(archivoDetalle));

			String registro;
			while ((registro = in.readLine()) != null) {

				// Blank lines carry no tags and are skipped rather than parsed.
				if (registro.length() == 0) {
					continue;
				}

				// Tag 1 must be numeric. Otherwise Integer.parseInt throws NumberFormatException,
				// which is not caught here and ends the read, though the finally block still
				// closes the file.
				transCode = Integer.parseInt(Util.tagMessage(registro, "1"));
				cardName = Util.tagMessage(registro, "4");

				// Underscores in the card name become spaces, both in the local value and in the
				// stored record, before any lookup, so "CREDITO_X" and "CREDITO X" map alike.
				if (cardName.indexOf("_") > -1) {
					cardName = Util.replace(cardName, "_", " ");
					registro = Util.modificarTags(registro, "4", cardName);
				}

				// Debit names and one specific card name are translated through correspondencia
				// using the upper-cased name. A name with no mapping leaves the record's tag 4 as
				// it was, because only a non-null result is written back.
				if (cardName.toUpperCase().indexOf("DEBITO") > -1
						|| cardName.toUpperCase().equals("LOCATEL")) {

					cardName = (String) this.correspondencia
							.get(cardName.toUpperCase());
					if (cardName != null) {
						registro = Util.modificarTags(registro, "4", cardName);
					}

				} else if (cardName.toUpperCase().indexOf("AMEX") > -1
						&& cardName.toUpperCase().indexOf("LOCATEL") == -1
						&& cardName.toUpperCase().indexOf("SAMBIL") == -1) {
					cardName = (String) this.correspondencia
							.get(cardName.toUpperCase());
					if (cardName != null) {
						registro = Util.modificarTags(registro, "4", cardName);
					}
				}

				// Records with codes 205 and 206 get "z_" prefixed to tag 2. detalleTransaccion
				// later prints no reference for these codes.
				if (transCode == 205 || transCode == 206) {
					registro = Util.modificarTags(registro, "2", "z_"
							+ Util.tagMessage(registro, "2"));

				}
				// Codes 135, 136 and 318 pass through extra filters; a continue here drops the
				// record before it is added to detalle.
				if (transCode == 135 || transCode == 136 || transCode == 318) {
					if (transCode == 135) {
						indAnulado = Util.tagMessage(registro, "33");
						autorizacion = Util.tagMessage(registro, "24");
						// A 135 record is kept only if tag 33 is exactly "0" and its authorization
						// (tag 24) is not already in completitud.
						if (!indAnulado.equals("0")
								|| procesada(completitud, autorizacion)) {
							continue;
						}
					}
					else if (transCode == 136) {
						// A 136 record is dropped when its sequence number (tag 8) is a key in
						// ajuste.
						seqNum = Util.tagMessage(registro, "8");

						if (procesada(ajuste, seqNum)) {
							continue;
						}
					} else {
						// Code 318 records are always dropped.
						continue;
					}
				}
				// Surviving records keep their file order in detalle.
				detalle.add(registro);
			}
		}
		catch (IOException e) {
			// A read failure becomes VPosException with code "KA", after logging; records already
			// added to detalle stay there.
			log.error("contenidoCompuesto: IOException", e);
			throw new VPosException("KA");
		} finally {
			// Any failure while closing is swallowed, so it cannot replace the exception raised in
			// the try block.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Splits a concatenation of fixed 39-character blocks into verification entries. For example,
	 * a block of "DEBITO" padded to 30 characters, then "123", then "000045" stores key
	 * "DEBITO000045" with value "123". totalesPorRemesa later builds the same key from the
	 * configured payment name and the lot padded to six digits.
	 */
	public void armarCodVerificador(String listaCodVerificador)
			throws VPosException {
		// Integer division drops any trailing partial block, and an empty string yields no
		// entries.
		int cantBlq = listaCodVerificador.length() / lonBlqVerificador;
		String[] strCod = new String[cantBlq];
		int j = -1;
		int k = 0;
		for (int i = 0; i < cantBlq; i++) {
			// Block i covers characters i*39 up to, but not including, i*39+39.
			j = i * lonBlqVerificador;
			k = j + lonBlqVerificador;
			strCod[i] = listaCodVerificador.substring(j, k);
		}

		String key = "";
		String value = "";

		// each block: payment name, verification code, batch number
		j = lonFieldBlqVerificador[0] + lonFieldBlqVerificador[1];
		k = j + lonFieldBlqVerificador[2];
		for (int i = 0; i < strCod.length; i++) {
			// The name is trimmed before the lot is appended, so trailing padding never becomes
			// part of the key.
			key = strCod[i].substring(0, lonFieldBlqVerificador[0]).trim();
			key += strCod[i].substring(j, k);
			value = strCod[i].substring(lonFieldBlqVerificador[0], j);
			// A later block with the same name and lot overwrites the earlier code.
			listCodVerificadorLotes.put(key, value);
		}
	}

	public abstract String encabezadoReporte(boolean precierreActivo)
			throws VPosException;

	public abstract String contenido(String contenido) throws VPosException;

	/**
	 * Default returns null, so callers must handle null unless a subclass overrides it.
	 */
	public String contenidoMarca(String contenido) throws VPosException {
		return null;
	}

	public String getTextoArchivoResumen() {
		return textoArchivoResumen;
	}


	/**
	 * Returns the shared report header: company name, locality, tax id, title line, terminal id
	 * and timestamp. cantTitulos equal to 1 adds a dashed line, and reporteConsolidado passes 0 to
	 * leave it out.
	 */
	protected String encabezadoReporteCompuesto(int cantTitulos)
			throws VPosException {
		log.info("inicio");
		StringBuffer encabezado = new StringBuffer();

		encabezado.append(nombreEmpresa + Util.NEWLINE);
		encabezado.append(localidad + Util.NEWLINE);
		// When activation is on, the tax id is looked up per terminal with vtId; otherwise the
		// configuration's single value is used.
		encabezado.append((sistConfiguracion.isActivada() ? sistConfiguracion
				.getRif(vtId) : sistConfiguracion.getRif())
				+ Util.NEWLINE);

		if (precierre) {
			encabezado.append("REPORTE DE PRE-CIERRE"
					+ (sistConfiguracion.isLiteralEncabezado() ? " VPOS" : "")
					+ Util.NEWLINE);
		} else {
			encabezado.append("REPORTE DE CIERRE"
					+ (sistConfiguracion.isLiteralEncabezado() ? " VPOS" : "")
					+ Util.NEWLINE);
		}

		encabezado.append("CAJA ID: " + sistConfiguracion.getId()
				+ Util.NEWLINE);
		// Uses the instance's own formatter and the report's "today", so every header of one
		// report shows the same instant.
		encabezado.append("CIERRE: " + sdf2.format(today) + Util.NEWLINE);

		encabezado
				.append(cantTitulos == 1 ? finLinea + "--------------------------------"
						: finLinea);
		log.info("fin");
		return (encabezado.toString());
	}

	/**
	 * Prints the footer for one bank into body and then resets the per-bank state. The order
	 * matters: every section below reads per-bank totals that inicializarTotales clears at the
	 * end, so they must all be produced first. Each section is switched on by its own
	 * configuration flag.
	 */
	protected void pieBanco(String nombreBanco, String lote, String marca) {
		if (sistConfiguracion.isTotalMarca()) {
			body.append(reporteMarca(nombreBanco, marca));
		}

		if (sistConfiguracion.isResumenBanco()) {
			body.append(piePayment(nombreBanco, lote, sistConfiguracion
					.getNumPayments(nombreBanco)));
		}

		// The per-brand detail block appears only when enc2 equals 1.
		if (sistConfiguracion.getEnc2() == 1) {
			body.append(detalleBanco(nombreBanco));
		}

		if (sistConfiguracion.isReporteDetalladoMesero()
				&& (!detalleMeseroBanco.isEmpty())) {
			body.append(reporteMesero(nombreBanco, detalleMeseroBanco));
		}

		// The summary text accumulates across banks. It is never reset here, so it holds every
		// bank's lines by the end.
		if (sistConfiguracion.isResumen()) {
			textoArchivoResumen = textoArchivoResumen
					+ archivoResumenBanco(nombreBanco);
		}

		// For real banks, every "@encAfil" placeholder written by encabezadoAfil is replaced with
		// the affiliation list from transaccionMap. This rebuilds body as a new buffer, so any
		// earlier reference to the old buffer no longer sees changes.
		if (!nombreBanco.equalsIgnoreCase("PAGOS OTROS MEDIOS")) {
			encAfil = resumenAfil(transaccionMap, nombreBanco);
			body = new StringBuffer(Util.replace(body.toString(), "@encAfil", encAfil));
		}

		body.append("--------------------------------");
		// Clearing happens only after all text is built. Called earlier, the totals would print as
		// zero or be skipped.
		inicializarTotales();
		fechaContable = "";
	}


	/**
	 * Returns the short closing footer built from run-wide totals, ending with a TOTAL GENERAL
	 * row. Unlike reporteConsolidado it leaves out some arrays (for example the instalment slots
	 * and the private-brand array), so its grand total can differ from the consolidated one.
	 */
	protected String pieReporteSimple() {
		String dateFormat2 = "dd/MM/yyyy , HH:mm:ss";
		// This local formatter shadows the field of the same name and adds ", " between date and
		// time.
		SimpleDateFormat sdf2 = new SimpleDateFormat(dateFormat2);

		StringBuffer footer = new StringBuffer();
		footer.append(Util.NEWLINE + finLinea);
		footer.append("---------------------------------" + Util.NEWLINE
				+ finLinea);
		footer.append(sistConfiguracion.getEncabezado1() + Util.NEWLINE);
		footer.append(sistConfiguracion.getEncabezado4() + Util.NEWLINE);

		footer.append("CIERRE: " + sdf2.format(today) + Util.NEWLINE);
		footer.append("     CIERRE CONCILIADO  " + Util.NEWLINE + finLinea);

		footer.append(renglonTotales("", "DEBITO", totalDebito, flag1));
		// Loyalty-program sub-rows print only when their purchase count (slot 1) is positive.
		if (totalDebitoBODescuento[1] > 0) {
			footer.append(renglonTotales("", "BODescuento DEBITO",
					totalDebitoBODescuento));
		}
		if (totalDebitoJuntos[1] > 0) {
			footer.append(renglonTotales("", "Juntos DEBITO", totalDebitoJuntos));
		}
		if (totalDebitoProviMillas[1] > 0) {
			footer.append(renglonTotales("", "ProviMillas DEBITO",
					totalDebitoProviMillas));
		}
		if (totalDebitoPuntosVerdes[1] > 0) {
			footer.append(renglonTotales("", "Puntos Verdes DEBITO",
					totalDebitoPuntosVerdes));
		}
		footer.append(renglonTotales("", "VISA ELECTRON", totalTodoTicket,
				flag0));
		footer.append(renglonTotales("", "DEBITO PRIVADO", totalCards, flag1));
		if (totalDebitoCanje[1] > 0) {
			footer.append(renglonTotales("", "Canje Puntos DEBITO PRIVADO",
					totalDebitoCanje));
		}
		// Product counts print in HashMap order, which is not sorted.
		footer.append(detalleProductos("Canje Productos DEBITO PRIVADO",
				totalProductos));
		footer.append(renglonTotales("", "CREDITO", totalCredito, flag1));
		if (totalAmex[1] > 0) {
			footer
					.append(renglonTotales("", "AMERICAN EXPRESS", totalAmex,
							flag1));
		}
		if (totalCreditoBODescuento[1] > 0) {
			footer.append(renglonTotales("", "BODescuento CREDITO",
					totalCreditoBODescuento));
		}
		if (totalCreditoJuntos[1] > 0) {
			footer.append(renglonTotales("", "Juntos CREDITO",
					totalCreditoJuntos));
		}
		if (totalCreditoFinanciamiento[1] > 0) {
			footer.append(renglonTotales("", "ExtraFinanciamiento CREDITO",
					totalCreditoFinanciamiento));
		}
		if (totalCreditoProviMillas[1] > 0) {
			footer.append(renglonTotales("", "ProviMillas CREDITO",
					totalCreditoProviMillas));
		}
		if (totalCreditoPuntosVerdes[1] > 0) {
			footer.append(renglonTotales("", "Puntos Verdes CREDITO",
					totalCreditoPuntosVerdes));
		}
		footer.append(renglonTotales("", "PRIVADAS", totalCredPriv));
		footer.append(renglonTotales("", "CONF CHEQUE", totalCheque));
		footer
				.append(renglonTotales("", "EFECTIVO", totalEfectivo, flag2));
		footer.append(renglonTotales("", "OTROS MEDIOS", totalOtrosMedios,
				flag3));

		// The grand total starts from a zeroed copy, so slots not assigned below stay zero.
		double[] totalCompras = new double[MAX_AMOUNT];
		System.arraycopy(valorInicial, 0, totalCompras, 0, MAX_AMOUNT);

		// Slots 0 to 3 (purchases and voids) add up every payment family shown above.
		totalCompras[0] = (totalDebito[0]) + (totalCredito[0])
				+ (totalAmex[0]) + (totalCheque[0]) + (totalCredPriv[0])
				+ (totalLealtad[0]) + (totalCards[0]) + (totalTodoTicket[0])
				+ (totalOtrosMedios[0]);

		totalCompras[1] = (totalDebito[1]) + (totalCredito[1])
				+ (totalAmex[1]) + (totalCheque[1]) + (totalCredPriv[1])
				+ (totalLealtad[1]) + (totalCards[1]) + (totalTodoTicket[1])
				+ (totalOtrosMedios[1]);

		totalCompras[2] = (totalDebito[2]) + (totalCredito[2])
				+ (totalAmex[2]) + (totalCheque[2]) + (totalCredPriv[2])
				+ (totalLealtad[2]) + (totalCards[2]) + (totalTodoTicket[2])
				+ (totalOtrosMedios[2]);

		totalCompras[3] = (totalDebito[3]) + (totalCredito[3])
				+ (totalAmex[3]) + (totalCheque[3]) + (totalCredPriv[3])
				+ (totalLealtad[3]) + (totalCards[3]) + (totalTodoTicket[3])
				+ (totalOtrosMedios[3]);

		// Ret/Avance slots 4 and 5 sum only the card families.
		totalCompras[4] = (totalDebito[4]) + (totalCredito[4])
				+ (totalAmex[4]) + (totalTodoTicket[4]) + (totalCredPriv[4])
				+ (totalCards[4]);

		totalCompras[5] = (totalDebito[5]) + (totalCredito[5])
				+ (totalAmex[5]) + (totalTodoTicket[5]) + (totalCredPriv[5])
				+ (totalCards[5]);

		totalCompras[12] = (totalDebito[12]) + (totalCredito[12])
				+ (totalAmex[12]) + (totalCredPriv[12]) + (totalCards[12]);

		totalCompras[13] = (totalDebito[13]) + (totalCredito[13])
				+ (totalAmex[13]) + (totalCredPriv[13]) + (totalCards[13]);

		// Recargas slots 6 and 7 combine the debit-private, top-up and cash arrays.
		totalCompras[6] = (totalCards[6]) + (totalRecargaCredito[6])
				+ (totalRecargaDebito[6]) + (totalEfectivo[6]);

		totalCompras[7] = (totalCards[7]) + (totalRecargaCredito[7])
				+ (totalRecargaDebito[7]) + (totalEfectivo[7]);

		// Preaut slots 8 to 11 come only from the credit families.
		totalCompras[8] = (totalCredito[8]) + (totalAmex[8])
				+ (totalCredPriv[8]);
		totalCompras[9] = (totalCredito[9]) + (totalAmex[9])
				+ (totalCredPriv[9]);
		totalCompras[10] = (totalCredito[10]) + (totalAmex[10])
				+ (totalCredPriv[10]);
		totalCompras[11] = (totalCredito[11]) + (totalAmex[11])
				+ (totalCredPriv[11]);

		footer
				.append(renglonTotales("", "TOTAL GENERAL", totalCompras, flag1));

		return (footer.toString());
	}


	/**
	 * Fills tiposTrx. Keys prefixed "0" match the record's own code (campos[0]), and keys prefixed
	 * "14" match the original code (campos[14]). For example, a record with code 163 and original
	 * code 197 misses "0163" and hits "14197", so it shows "CMV". Until this runs,
	 * detalleTransaccion prints no labels.
	 */
	protected void armarTiposTrx() {
		tiposTrx.put("0192", "REC");
		tiposTrx.put("0183", "REC");
		tiposTrx.put("0184", "REC");
		tiposTrx.put("0193", "RET");
		tiposTrx.put("0194", "RET");
		tiposTrx.put("0135", "PREA");
		tiposTrx.put("0171", "DEV");
		tiposTrx.put("0361", "DEV");
		tiposTrx.put("0181", "ADJ");
		tiposTrx.put("0197", "CMV");
		tiposTrx.put("0198", "CMV");
		tiposTrx.put("0182", "COMPL");
		tiposTrx.put("0172", "SERV");
		tiposTrx.put("0173", "SERV");
		tiposTrx.put("0240", "EXTC");
		tiposTrx.put("0139", "VCUO");
		tiposTrx.put("0132", "VPTO");
		tiposTrx.put("14135", "PREA");
		tiposTrx.put("14181", "ADJ");
		tiposTrx.put("14197", "CMV");
		tiposTrx.put("14198", "CMV");
		tiposTrx.put("14182", "COMPL");
		tiposTrx.put("14240", "EXTC");
		tiposTrx.put("14139", "VCUO");
		tiposTrx.put("14132", "VPTO");
	}

	/**
	 * True when the key is present, whatever value it maps to.
	 */
	protected boolean procesada(Map txn, String key) {

		if (txn.containsKey(key)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the printed lines for the record in campos. tipo 0 puts the tiposTrx label on the
	 * card line, and tipo 1 puts it on a separate "Tipo:" line. numPayments is not read here.
	 * campos[0] must be numeric, and campos[4] plus, for some codes, campos[26], campos[17],
	 * campos[18] and campos[31] must hold amounts in the form Conversion.formatMontoDouble
	 * expects.
	 */
	protected String detalleTransaccion(int tipo, int numPayments) {

		StringBuffer detalle = new StringBuffer();
		boolean flagRef = true;
		double montoCompra = 0;

		int transCode = Integer.parseInt(campos[0]);
		int transCodeOrig = 0;

		// A missing or non-numeric original code is ignored and leaves transCodeOrig at 0, so only
		// the card name decides the cheque branch.
		try {
			transCodeOrig = Integer.parseInt(campos[14]);
		} catch (Exception ex) {
		}

		String tmp = null;

		tmp = Encode.decode(campos[2]);

		// The first line depends on the code: an "Id." line for 185, nothing for 205 and 206
		// (which also suppress the Ref field later), a cheque line when the name or original code
		// says cheque, and a card line otherwise.
		if (transCode == 185) {
			detalle.append("Id. : " + tmp + Util.NEWLINE);
		} else if ((transCode == 205 || transCode == 206)) {
			detalle.append("");
			flagRef = false;
		} else if ((campos[3].toUpperCase().equals("CHEQUE"))
				|| (transCodeOrig == 131)) {
			detalle.append("Cheque : " + tmp + " " + Util.NEWLINE);
		} else {
			String tipoT = "";
			if (tipo == 0) {
				// The record's own code wins over the original code; see armarTiposTrx for the key
				// prefixes.
				if (tiposTrx.containsKey("0" + (campos[0]))) {
					tipoT = (String) tiposTrx.get("0" + (campos[0]));
				} else if (tiposTrx.containsKey("14" + (campos[14]))) {

					tipoT = (String) tiposTrx.get("14" + (campos[14]));
				}
			}
			detalle.append("Tarjeta: " + tmp + " " + tipoT + Util.NEWLINE);
		}

		// For tipo 1, the product line for code 315 is written after the "Tipo:" line instead of
		// here, so it appears exactly once in either layout.
		if (tipo != 1) {
			detalle.append((transCode == 315) ? "Producto:" + campos[27]
					+ Util.NEWLINE : "");
		}

		String tipoT = "";


		// The label is looked up again for the tipo 1 layout in the same order: own code first,
		// then original code.
		if (tiposTrx.containsKey("0" + (campos[0]))) {
			tipoT = (String) tiposTrx.get("0" + (campos[0]));
		} else if (tiposTrx.containsKey("14" + (campos[14]))) {

			tipoT = (String) tiposTrx.get("14" + (campos[14]));
		}

		if (tipo == 1) {
			if (transCode != 205 && transCode != 206) {
				detalle.append("Tipo: "
						+ Util.stringFormatRight(campos[3] + " " + tipoT, 16)
						+ Util.NEWLINE);
			} else {
				detalle.append("Tipo: " + tipoOtrosMedios + Util.NEWLINE);
			}

			detalle.append((transCode == 315) ? "Producto:" + campos[27]
					+ Util.NEWLINE : "");

		} else {
			detalle.append("");
		}


		// Codes 161, 162, 163, 171 and 361 print their amounts with a leading minus; the stored
		// value itself is not negated.
		String signo = (transCode == 163 || transCode == 162
				|| transCode == 161 || transCode == 171 || transCode == 361) ? "-" : "";

		// For codes 197, 198 and 163 the shown amount is campos[4] plus campos[26]. For example,
		// 80.00 and 20.00 print as 100.00, while the Cmp/Ret line below prints the two parts.
		if (transCode == 197 || transCode == 198 || transCode == 163) {
			montoCompra = (Conversion.formatMontoDouble(campos[4]))
					+ (Conversion.formatMontoDouble(campos[26]));
		} else {
			// A parse failure here is printed to the console and leaves the amount at 0, so the
			// line still prints.
			try {
				montoCompra = Conversion.formatMontoDouble((campos[4]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// For payments the configuration marks as discounted, this branch runs only when
		// campos[31] is empty and replaces the amount with campos[4] minus that field.
		if (sistConfiguracion.isDescuentoPayment(campos[1])
				&& "".equals(campos[31])) {
			montoCompra = (Conversion.formatMontoDouble((campos[4])))
					- (Conversion.formatMontoDouble((campos[31])));
		}

		// Code 315 shows a quantity instead of an amount: the value times 100, rounded to a whole
		// number, so 0.5 prints as 50.
		detalle.append("Seq: " + campos[7]
				+ '\t'
				+ ((transCode == 315) ? "Cantidad: "
						+ Math.round(montoCompra * 100.0)
						: ("Monto: " + signo + ConfiguracionVP
								.getFormatoMonto().format(montoCompra)))
				+ Util.NEWLINE);

		// When a discount value is present it is shown on its own negative line, and the Monto
		// line above keeps the undiscounted amount.
		if (sistConfiguracion.isDescuentoPayment(campos[1])
				&& !"".equals(campos[31])) {
			detalle.append("Monto Dcto: -"
					+ ConfiguracionVP.getFormatoMonto().format(Conversion.formatMontoDouble(campos[31])).toString()
					+ Util.NEWLINE);
		}

		// Loyalty lines print only when campos[17] has a value, the print-loyalty-on-credit option
		// is off, and campos[15] is "C", "D" or empty.
		if (!campos[17].equals("")) {
			boolean a = (campos[15].equals("C") && (!(sistConfiguracion
					.isImprimeLealtadCredito())));
			boolean b1 = (campos[15].length() == 0 || campos[15].equals("D"));
			boolean b = (b1 && (!(sistConfiguracion.isImprimeLealtadCredito())));
			if (a || b) {
				detalle.append("PL: "
						+ signo
						+ ConfiguracionVP.getFormatoMonto().format(
								Conversion.formatMontoDouble(campos[17]))
						+ "   ");
				detalle.append("Dif: "
						+ signo
						+ ConfiguracionVP.getFormatoMonto().format(
								Conversion.formatMontoDouble(campos[18]))
						+ Util.NEWLINE);
			}
		}
		else if (transCode == 197 || transCode == 198
				|| (transCode == 163 && (transCodeOrig == 197 || transCodeOrig == 198))) {
			// This split line appears for codes 197 and 198, and for 163 when its original code is
			// one of those, using the same two fields summed above.
			detalle.append("Cmp: " + signo
					+ ConfiguracionVP.getFormatoMonto().format(Conversion.formatMontoDouble(campos[4])) + "  ");
			detalle.append("Ret: " + signo
					+ ConfiguracionVP.getFormatoMonto().format(Conversion.formatMontoDouble(campos[26])) + Util.NEWLINE);
		}
		// The reference is padded to 13 columns and left out entirely for codes 205 and 206.
		detalle.append((flagRef ? "Ref: " + Util.stringFormatRight(campos[22], 13) : "")
				+ "Autor: " + campos[23] + Util.NEWLINE);

		// The date in campos[11] must be in yyyyMMdd form, and it is reprinted as dd/MM/yyyy.
		if (sistConfiguracion.getImprimeFechaTrx() == 1) {
			Format fecha = new SimpleDateFormat("dd/MM/yyyy");
			Date fechaTxn = null;
			fechaTxn = Util.stringToDate(campos[11], "yyyyMMdd");
			detalle.append("Fecha: " + fecha.format(fechaTxn) + " Hora: "
					+ campos[12] + Util.NEWLINE);
		}

		// The instalment count line appears only for these four codes, and only when campos[30] is
		// non-empty.
		if (transCode == 140 || transCode == 1140 || transCode == 240
				|| transCode == 139) {
			if (campos[30] != null && campos[30].length() > 0) {
				detalle.append("Cuotas: ");
				detalle.append(campos[30]);
				detalle.append(Util.NEWLINE);
			}
		}

		return (detalle.toString());
	}

	protected String encabezadoAfil(String nombreBanco, String lote,
			int numPayments) {
		StringBuffer encab = new StringBuffer();
		if (nombreBanco.equalsIgnoreCase("PAGOS OTROS MEDIOS")) {
			return ("");
		}
		if (numPayments > 1) {
			encab.append("@encAfil");
		} else {
			// lotesMap is keyed by the upper-cased bank name here. A missing entry unboxes null
			// and throws NullPointerException.
			Integer aux = (Integer) lotesMap.get(nombreBanco.toUpperCase());

			int cant = aux.intValue();
			// Explicit lines print when the bank has at most one lot, or when transaction printing
			// is off (value 0).
			if (cant <= 1
					|| sistConfiguracion.getImprimeTransacciones() == 0) {
				encab.append("Lote: " + lote + Util.NEWLINE);
				encab.append("Afil: ").append(
						Util.stringFormatRight(campos[21], 12)).append(Util.NEWLINE);
				encab.append("Term: ").append(campos[20]).append(Util.NEWLINE);
				encab.append(finLinea);
			}
		}
		return (encab.toString());
	}

	/**
	 * Records the first affiliation, terminal and lot seen for each display payment type. Names
	 * with no mapping fall under "Cards Privada", and later calls for a type already present
	 * change nothing.
	 */
	protected void infoAfil(String tipoPago, Map transaccion,
			String afiliacion, String terminal, String lote) {
		if (this.correspondencia.containsKey(tipoPago.toUpperCase())) {
			tipoPago = (String) this.correspondencia.get(tipoPago.toUpperCase());
		} else {
			tipoPago = "Cards Privada";
		}
		if (!(transaccion.containsKey(tipoPago))) {
			String datos[] = new String[3];
			datos[0] = afiliacion;
			datos[1] = terminal;
			datos[2] = lote;
			transaccion.put(tipoPago, datos);
		}
	}

	/**
	 * Loads the fixed name-to-type table, then adds each configured non-bank payment type with its
	 * own zeroed totals array. It must run before leerData and infoAfil, which read this table.
	 */
	protected void initCorrespondencia() throws VPosException {
		this.correspondencia.put("VISA", "Credito");
		this.correspondencia.put("MASTERCARD", "Credito");
		this.correspondencia.put("DINERS", "Diners");
		this.correspondencia.put("DEBITO", "Debito Maestro");
		this.correspondencia.put("DEBITO MAESTRO", "Debito Maestro");
		this.correspondencia.put("BCACOMUNIT", "Debito Maestro");
		this.correspondencia.put("CESTA TICKET", "Cesta Ticket");
		this.correspondencia.put("SODEXHO", "Sodexho");
		this.correspondencia.put("CHEQUE", "Cheque");
		this.correspondencia.put("CARDS PRIVADA", "Cards Privada");
		this.correspondencia.put("DEBITO VISA ELECTRON", "Debito Visa Electron");
		this.correspondencia.put("VISA ELECTRON", "Debito Visa Electron");
		this.correspondencia.put("RECARGA CREDITO", "Recarga Credito");
		this.correspondencia.put("RECARGA DEBITO", "Recarga Debito");
		this.correspondencia.put("RECARGA EFECTIVO", "Recarga Efectivo");
		this.correspondencia.put("AMEX", "American Express");
		this.correspondencia.put("AMERICAN EXPRESS", "American Express");
		this.correspondencia.put("LOCATEL", "Credito LOCATEL");

		// The configuration entries have the form "NAME=..." and only the part before '=' is used.
		// An entry without '=' makes substring throw StringIndexOutOfBoundsException.
		Iterator iterator = sistConfiguracion.getTiposOtrosMedios().iterator();
		while (iterator.hasNext()) {
			double[] totalMedio = new double[MAX_AMOUNT];
			System.arraycopy(valorInicial, 0, totalMedio, 0, MAX_AMOUNT);

			String tipo = ((String) iterator.next());

			tipo = tipo.substring(0, tipo.indexOf("="));
			// These names are stored as written in the configuration. obtenerTotalPago looks them
			// up upper-cased, so only upper-case configured names match there.
			this.correspondencia.put(tipo, "Pagos Otros Medios");
			this.otrosMediosMap.put(tipo, totalMedio);
		}
	}

	/**
	 * Loads the ".compl" and ".adj" side files of archivoDetalle into completitud and ajuste. Any
	 * failure is only logged, leaving the maps empty or partly filled, so leerData then keeps
	 * records it would otherwise drop.
	 */
	protected void initTrxComplementos() throws VPosException {
		log.info("archivoDetalle -------------------------------- ");
		log.info("archivoDetalle " + archivoDetalle);

		try {
			UtilFile.initArchivo(archivoDetalle + ".compl", completitud);
			UtilFile.initArchivo(archivoDetalle + ".adj", ajuste);

		} catch (Exception e) {
			log.error(e);
		}

	}

	/**
	 * Zeroes the run-wide arrays that the consolidated and simple footers sum. Arrays not listed
	 * here start at zero only from their field initializers.
	 */
	private void inicializarTotalesConsolidados() {
		System.arraycopy(valorInicial, 0, totalDebito, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoPuntosVerdes, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoBODescuento, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoProviMillas, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoJuntos, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoCanje, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalCredito, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoPuntosVerdes, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoBODescuento, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoProviMillas, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoJuntos, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoFinanciamiento, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalExtracredito, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoCuotas, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalCheque, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalEfectivo, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalCredPriv, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalCards, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalLealtad, 0, MAX_AMOUNT);
	}

	/**
	 * Clears all per-bank state after a bank is printed: every ...Banco array is zeroed, the
	 * per-bank maps are replaced with new empty ones, and the extra-row label, the affiliation
	 * text and flagOtros are reset. Replacing the maps means earlier references to them keep the
	 * old contents.
	 */
	protected void inicializarTotales() {
		System.arraycopy(valorInicial, 0, totalDebitoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoPuntosVerdesBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoBODescuentoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoProviMillasBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoJuntosBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDebitoCanjeBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalCreditoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredPrivBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoPuntosVerdesBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoBODescuentoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoProviMillasBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoJuntosBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoFinanciamientoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalExtracreditoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCreditoCuotasBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalEfectivoBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalCredPrivBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalCardsBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalLealtadBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalChequeBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalTicketBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalSodexhoBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalCestaBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalTodoTicketBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalLealtadBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalVisaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalDinersBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexPrivadoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexSambilBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexLocatelBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalCredSambilBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredLocatelBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredSigoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredRattanBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredEpaBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalCredOtrosBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalVisaPuntosVerdesBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterPuntosVerdesBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaBODescuentoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterBODescuentoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaProviMillasBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterProviMillasBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaJuntosBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterJuntosBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalVisaFinanciamientoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalMasterFinanciamientoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexFinanciamientoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexPrivadoFinanciamientoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexLocatelFinanciamientoBanco, 0, MAX_AMOUNT);
		System.arraycopy(valorInicial, 0, totalAmexSambilFinanciamientoBanco, 0, MAX_AMOUNT);

		System.arraycopy(valorInicial, 0, totalOtrosMediosBanco, 0, MAX_AMOUNT);

		caracteristicaPago[1] = "";

		encAfil = "";

		transaccionMap = new HashMap();

		totalProductosBanco = new HashMap();

		totalRemesaBanco = new HashMap();

		totalCreditoOtrosBanco = new HashMap();

		detalleMeseroBanco = new HashMap();

		flagOtros = false;
	}

	/**
	 * Adds a count to a product stored as a decimal string; for example, "3" plus 2 becomes "5". A
	 * stored value that is not an integer string makes parseInt throw.
	 */
	protected void actualizarProductos(Map total, int cantidad, String descripcion) {
		if (total.containsKey(descripcion)) {
			int i = Integer.parseInt((String) total.get(descripcion));
			i += cantidad;
			total.put(descripcion, (i + ""));
		} else {
			total.put(descripcion, (cantidad + ""));
		}
	}

	/**
	 * Adds an amount to one product's totals within the lot given by campos[tipoReporte]. The
	 * first time a lot is seen, every known product description is seeded with its own zeroed
	 * copy, so products never share an array. indice is the amount slot and indice+1 its count.
	 */
	protected void actualizarMontosRemesa(int indice, double amount, String descripcion) {
		HashMap productos = new HashMap();
		double[] totalProducto = null;

		String key = this.campos[tipoReporte];

		if (this.totalRemesaBanco.containsKey(key)) {
			productos = (HashMap) this.totalRemesaBanco.get(key);
		} else {
			// clone() gives each description an independent array, so updating one product's
			// totals never changes another's.
			totalProducto = new double[MAX_AMOUNT];
			System.arraycopy(valorInicial, 0, totalProducto, 0, MAX_AMOUNT);
			productos.put("cheque", totalProducto.clone());
			productos.put("credito", totalProducto.clone());
			productos.put("debito", totalProducto.clone());
			productos.put("visa electron", totalProducto.clone());
			productos.put("amex", totalProducto.clone());
			productos.put("efectivo", totalProducto.clone());
			productos.put("otros medios", totalProducto.clone());
			productos.put("cards", totalProducto.clone());
			productos.put("credito cuotas", totalProducto.clone());
			productos.put("credito provimillas", totalProducto.clone());
			productos.put("credito puntos verdes", totalProducto.clone());
			productos.put("credito bodescuento", totalProducto.clone());
			productos.put("credito juntos", totalProducto.clone());
			productos.put("credito visa", totalProducto.clone());
			productos.put("credito mastercard", totalProducto.clone());
			productos.put("credito diners", totalProducto.clone());
			productos.put("amex privado", totalProducto.clone());
			productos.put("amex sambil", totalProducto.clone());
			productos.put("amex locatel", totalProducto.clone());
			productos.put("amex privado", totalProducto.clone());
			productos.put("credito privado", totalProducto.clone());
			productos.put("credito sambil", totalProducto.clone());
			productos.put("credito locatel", totalProducto.clone());
			productos.put("credito sigo", totalProducto.clone());
			productos.put("credito rattan", totalProducto.clone());
			productos.put("credito epa", totalProducto.clone());
			productos.put("credito otros", totalProducto.clone());
			productos.put("debito provimillas", totalProducto.clone());
			productos.put("debito puntos verdes", totalProducto.clone());
			productos.put("debito bodescuento", totalProducto.clone());
			productos.put("debito juntos", totalProducto.clone());
			productos.put("ticket", totalProducto.clone());
			productos.put("sodexho", totalProducto.clone());
			productos.put("cesta ticket", totalProducto.clone());
			productos.put("debito canje", totalProducto.clone());
			productos.put("master ProviMillas", totalProducto.clone());
			productos.put("master Juntos", totalProducto.clone());
			productos.put("master ExtraFinanciamiento", totalProducto.clone());
			productos.put("master Puntos Verdes", totalProducto.clone());
			productos.put("master BODescuento", totalProducto.clone());
			productos.put("visa ProviMillas", totalProducto.clone());
			productos.put("visa ExtraFinanciamiento", totalProducto.clone());
			productos.put("visa Juntos", totalProducto.clone());
			productos.put("visa Puntos Verdes", totalProducto.clone());
			productos.put("visa BODescuento", totalProducto.clone());
			productos.put("extracredito", totalProducto.clone());
		}
		// An unknown description is only logged. get then returns null, and the increment below
		// throws NullPointerException, so descripcion must be one of the seeded keys.
		if (!productos.containsKey(descripcion)) {
			log.error("");
		}
		totalProducto = (double[]) productos.get(descripcion);
		// A negative amount lowers the count. For example, with indice 0 an amount of -20
		// subtracts 20 from slot 0 and 1 from slot 1, so a reversal cancels its purchase in both.
		if (amount < 0) {
			totalProducto[indice + 1]--;
		} else {
			totalProducto[indice + 1]++;
		}
		totalProducto[indice] += amount;
		productos.put(descripcion, totalProducto);
		// Putting the same objects back is harmless; the map entry for the lot is what makes a
		// newly seeded lot visible.
		this.totalRemesaBanco.put(key, productos);
	}

	/**
	 * Prints the per-brand totals row for the current bank, then any pending extra row and product
	 * list. An empty brand returns nothing. The flag array from obtenerTotalPago may be adjusted
	 * here before printing.
	 */
	protected String reporteMarca(String nombreBanco, String tipo) {

		if (tipo.length() == 0)
			return "";

		StringBuffer retorno = new StringBuffer();
		Object[] resultado = obtenerTotalPago(tipo);
		int[] flag = (int[]) resultado[0];
		double[] totalPago = (double[]) resultado[1];
		retorno.append(finLinea);
		if (nombreBanco.equals("PAGOS OTROS MEDIOS")) {
			retorno.append(renglonTotales("", ("TOTALES " + this.tipoOtrosMedios),
					totalPago, flag));
		} else {
			// Any extra-credit purchase or void amount switches the row to the Extracredito and
			// Anul Extracr. lines.
			if (totalPago[14] > 0 || totalPago[16] > 0)
				flag[5] = 2;
			retorno.append(renglonTotales("", ("TOTALES " + tipo.toUpperCase()),
					totalPago, flag));
		}

		// The extra row prints once: its array and label are reset right after, so the next bank
		// starts clean.
		if (!(caracteristicaPago[1].equals(""))) {
			retorno.append(renglonTotales("", "TOTALES "
					+ (String) caracteristicaPago[1] + " " + tipo.toUpperCase(),
					(double[]) caracteristicaPago[0]));
			caracteristicaPago[0] = new double[MAX_AMOUNT];
			System.arraycopy(valorInicial, 0, caracteristicaPago[0], 0, MAX_AMOUNT);
			caracteristicaPago[1] = "";
		}

		if (canjeProducto) {
			retorno.append(detalleProductos("Canje Productos "
					+ (tipo), totalProductosBanco));
			canjeProducto = false;
		}
		return (retorno.toString());
	}


	/**
	 * Returns the consolidated section: a header, one row per payment family, a TOTAL GENERAL row,
	 * the per-brand detail and optionally the waiter report, all from run-wide totals. It is meant
	 * to follow the last bank, since those arrays keep growing until then.
	 */
	protected String reporteConsolidado() throws VPosException {
		log.info("inicio");
		int[] flag = new int[flag1.length];
		System.arraycopy(flag1, 0, flag, 0, flag1.length);
		double[] totalCompras = new double[MAX_AMOUNT];
		System.arraycopy(valorInicial, 0, totalCompras, 0, MAX_AMOUNT);
		StringBuffer consolidado = new StringBuffer(Util.NEWLINE);
		consolidado.append(encabezadoReporteCompuesto(0));
		consolidado.append("RESUMEN DE TOTALES CONSOLIDADOS" + Util.NEWLINE
				+ finLinea);

		consolidado.append(renglonTotales("", "DEBITO", totalDebito, flag1));
		if (totalDebitoBODescuento[1] > 0) {
			consolidado.append(renglonTotales("", "BODescuento DEBITO",
					totalDebitoBODescuento));
		}
		if (totalDebitoJuntos[1] > 0) {
			consolidado.append(renglonTotales("", "Juntos DEBITO",
					totalDebitoJuntos));
		}
		if (totalDebitoProviMillas[1] > 0) {
			consolidado.append(renglonTotales("", "ProviMillas DEBITO",
					totalDebitoProviMillas));
		}
		if (totalDebitoPuntosVerdes[1] > 0) {
			consolidado.append(renglonTotales("", "Puntos Verdes DEBITO",
					totalDebitoPuntosVerdes));
		}
		consolidado.append(renglonTotales("", "VISA ELECTRON",
				totalTodoTicket, flag0));
		consolidado.append(renglonTotales("", "DEBITO PRIVADO", totalCards,
				flag1));
		if (totalDebitoCanje[1] > 0) {
			consolidado.append(renglonTotales("", "Canje Puntos DEBITO PRIVADO",
					totalDebitoCanje));
		}
		consolidado.append(detalleProductos("Canje Productos DEBITO PRIVADO",
				totalProductos));
		// The instalment slots 18 to 21 are copied from the instalment array into the credit array
		// itself before printing, so the CREDITO row shows them. This changes totalCredito, and a
		// later print of it shows the same values.
		totalCredito[18] = totalCreditoCuotas[18];
		totalCredito[19] = totalCreditoCuotas[19];
		totalCredito[20] = totalCreditoCuotas[20];
		totalCredito[21] = totalCreditoCuotas[21];
		consolidado.append(renglonTotales("", "CREDITO", totalCredito, flag1));
		if (totalAmex[1] > 0) {
			consolidado.append(renglonTotales("", "AMERICAN EXPRESS", totalAmex,
					flag1));
		}
		if (totalAmexPrivado[1] > 0) {
			consolidado.append(renglonTotales("", "AMERICAN EXPRESS PRIV",
					totalAmexPrivado, flag1));
		}
		if (totalCreditoBODescuento[1] > 0) {
			consolidado.append(renglonTotales("", "BODescuento CREDITO",
					totalCreditoBODescuento));
		}
		if (totalCreditoJuntos[1] > 0) {
			consolidado.append(renglonTotales("", "Juntos CREDITO",
					totalCreditoJuntos));
		}
		if (totalCreditoProviMillas[1] > 0) {
			consolidado.append(renglonTotales("", "ProviMillas CREDITO",
					totalCreditoProviMillas));
		}
		if (totalCreditoPuntosVerdes[1] > 0) {
			consolidado.append(renglonTotales("", "Puntos Verdes CREDITO",
					totalCreditoPuntosVerdes));
		}
		consolidado.append(renglonTotales("", "CREDITO PRIVADO", totalCredPriv, flag1));

		// When extra-credit counts exist, they get their own row, and the grand total's flag
		// switches to the single Extracredito line.
		if (totalExtracredito[15] > 0 || totalExtracredito[17] > 0) {
			consolidado.append(renglonTotales("", "EXTRACREDITO", totalExtracredito, flagE));
			flag[5] = 3;
		}
		consolidado.append(renglonTotales("", "TICKET ALIMENTACIÓN",
				totalTicket));
		consolidado.append(renglonTotales("", "CONF CHEQUE", totalCheque));
		consolidado.append(renglonTotales("", "EFECTIVO", totalEfectivo, flag2));

		consolidado.append(renglonTotales("", "OTROS MEDIOS", totalOtrosMedios,
				flag3));

		totalCompras[0] = (totalDebito[0]) + (totalCredito[0])
				+ (totalAmex[0]) + (totalAmexPrivado[0]) + (totalCredPriv[0])
				+ (totalCheque[0]) + (totalTicket[0]) + (totalLealtad[0])
				+ (totalCards[0]) + (totalTodoTicket[0]) + (totalOtrosMedios[0]);

		totalCompras[1] = (totalDebito[1]) + (totalCredito[1])
				+ (totalAmex[1]) + (totalAmexPrivado[1]) + (totalCredPriv[1])
				+ (totalCheque[1]) + (totalTicket[1]) + (totalLealtad[1])
				+ (totalCards[1]) + (totalTodoTicket[1]) + (totalOtrosMedios[1]);

		// Extra-credit void amount and count (slots 16 and 17) are folded into the grand total's
		// Anulaciones slots 2 and 3.
		totalCompras[2] = (totalDebito[2]) + (totalCredito[2])
				+ (totalAmex[2]) + (totalAmexPrivado[2]) + (totalCredPriv[2])
				+ (totalCheque[2]) + (totalTicket[2]) + (totalLealtad[2])
				+ (totalCards[2]) + (totalTodoTicket[2]) + (totalOtrosMedios[2])
				+ totalExtracredito[16];

		totalCompras[3] = (totalDebito[3]) + (totalCredito[3])
				+ (totalAmex[3]) + (totalAmexPrivado[3]) + (totalCredPriv[3])
				+ (totalCheque[3]) + (totalTicket[3]) + (totalLealtad[3])
				+ (totalCards[3]) + (totalTodoTicket[3]) + (totalOtrosMedios[3])
				+ totalExtracredito[17];

		totalCompras[4] = (totalDebito[4]) + (totalCredito[4])
				+ (totalAmex[4]) + (totalAmexPrivado[4])
				+ (totalTodoTicket[4]) + (totalCredPriv[4])
				+ (totalCards[4]);

		totalCompras[5] = (totalDebito[5]) + (totalCredito[5])
				+ (totalAmex[5]) + (totalAmexPrivado[5]) + (totalTodoTicket[5])
				+ (totalCredPriv[5]) + (totalCards[5]);

		totalCompras[6] = (totalCards[6]) + (totalCredito[6])
				+ (totalDebito[6]) + (totalEfectivo[6]);

		totalCompras[7] = (totalCards[7]) + (totalCredito[7])
				+ (totalDebito[7]) + (totalEfectivo[7]);

		totalCompras[12] = (totalCards[12]) + (totalCredito[12])
				+ (totalDebito[12]) + (totalEfectivo[12]);

		totalCompras[13] = (totalCards[13]) + (totalCredito[13])
				+ (totalDebito[13]) + (totalEfectivo[13]);

		// Extra-credit purchase slots are copied over; when flag[5] is not set, renglonTotales
		// zeroes them before summing.
		totalCompras[14] = totalExtracredito[14];
		totalCompras[15] = totalExtracredito[15];

		totalCompras[18] = totalCreditoCuotas[18];
		totalCompras[19] = totalCreditoCuotas[19];
		totalCompras[20] = totalCreditoCuotas[20];
		totalCompras[21] = totalCreditoCuotas[21];

		totalCompras[8] = (totalCredito[8]) + (totalAmex[8])
				+ (totalAmexPrivado[8]) + (totalCredPriv[8]);
		totalCompras[9] = (totalCredito[9]) + (totalAmex[9])
				+ (totalAmexPrivado[9]) + (totalCredPriv[9]);
		totalCompras[10] = (totalCredito[10]) + (totalAmex[10])
				+ (totalAmexPrivado[10]) + (totalCredPriv[10]);
		totalCompras[11] = (totalCredito[11]) + (totalAmex[11])
				+ (totalAmexPrivado[11]) + (totalCredPriv[11]);

		consolidado.append(renglonTotales("", "TOTAL GENERAL", totalCompras,
				flag));
		consolidado.append(detalleConsolidado());

		if (sistConfiguracion.isReporteDetalladoMesero()
				&& (!detalleMesero.isEmpty())) {
			consolidado.append(reporteMesero("", detalleMesero));
		}

		log.info("fin");
		return (consolidado.toString());
	}

	/**
	 * Lists each payment type in the map with its affiliation, padded to 12, and terminal. The lot
	 * is printed beside the type only when the bank's entry in lotesMap is 1 or less; otherwise a
	 * line break stands in. lotesMap must hold an entry under the exact name passed, or unboxing
	 * throws NullPointerException.
	 */
	private String resumenAfil(Map resumen, String banco) {
		Object key;
		StringBuffer retorno = new StringBuffer();
		Iterator it = resumen.keySet().iterator();

		while (it.hasNext()) {
			key = it.next();
			retorno
					.append(Util.stringFormatRight(((String) key), 20)
							+ ((((Integer) lotesMap.get(banco)).intValue()) > 1 ? Util.NEWLINE
									: "Lote:"
											+ ((String[]) resumen.get(((String) key)))[2]
											+ Util.NEWLINE));
			retorno.append("Afil: "
					+ Util.stringFormatRight((((String[]) resumen.get(((String) key)))[0]),
							12) + Util.NEWLINE + "Term: "
					+ (((String[]) resumen.get(((String) key)))[1]) + Util.NEWLINE);
		}
		retorno.append(finLinea);
		return (retorno.toString());
	}

	/**
	 * Prints the bank banner, the accounting date, the per-lot rows and a bank total row from the
	 * per-bank arrays. numPayments is not read here.
	 */
	private String piePayment(String nombreBanco, String lote, int numPayments) {
		StringBuffer pie = new StringBuffer();
		double[] totalCompras = new double[MAX_AMOUNT];
		System.arraycopy(valorInicial, 0, totalCompras, 0, MAX_AMOUNT);

		if (!sistConfiguracion.isTotalMarca()) {
			pie.append(finLinea);
		}

		pie.append("--------------------------------" + Util.NEWLINE);


		// isPrintBanco decides whether "BANCO" appears in the banner; the text is formatted to 32
		// columns.
		pie
				.append(sistConfiguracion.isPrintBanco(nombreBanco) ? Util
						.formatMsg(("CIERRE " + nombreBanco.toUpperCase()), " ", 32, 'R')
						: Util.formatMsg(
								("CIERRE BANCO " + nombreBanco.toUpperCase()), " ", 32, 'R')
								);

		pie.append((fechaContable.equals("") ? "" : ("   FECHA CONTABLE "
				+ fechaContable + Util.NEWLINE)) + "--------------------------------"
				+ Util.NEWLINE);

		pie.append(totalesPorRemesa(nombreBanco));

		// A copy of flag1 is used, so the changes below do not alter the shared selector.
		int[] flag = new int[flag1.length];
		System.arraycopy(flag1, 0, flag, 0, flag1.length);


		totalCompras[0] = (totalDebitoBanco[0]) + (totalCreditoBanco[0])
				+ (totalAmexBanco[0]) + (totalAmexPrivadoBanco[0])
				+ (totalCredPrivBanco[0]) + (totalChequeBanco[0])
				+ (totalTicketBanco[0]) + (totalLealtadBanco[0])
				+ (totalCardsBanco[0]) + (totalTodoTicketBanco[0])
				+ (totalOtrosMediosBanco[0]);

		totalCompras[1] = (totalDebitoBanco[1]) + (totalCreditoBanco[1])
				+ (totalAmexBanco[1]) + (totalAmexPrivadoBanco[1])
				+ (totalCredPrivBanco[1]) + (totalChequeBanco[1])
				+ (totalTicketBanco[1]) + (totalLealtadBanco[1])
				+ (totalCardsBanco[1]) + (totalTodoTicketBanco[1])
				+ (totalOtrosMediosBanco[1]);

		totalCompras[2] = (totalDebitoBanco[2]) + (totalCreditoBanco[2])
				+ (totalAmexBanco[2]) + (totalAmexPrivadoBanco[2])
				+ (totalCredPrivBanco[2]) + (totalChequeBanco[2])
				+ (totalTicketBanco[2]) + (totalLealtadBanco[2])
				+ (totalCardsBanco[2]) + (totalTodoTicketBanco[2])
				+ (totalOtrosMediosBanco[2]) + (totalExtracreditoBanco[16]);

		totalCompras[3] = (totalDebitoBanco[3]) + (totalCreditoBanco[3])
				+ (totalAmexBanco[3]) + (totalAmexPrivadoBanco[3])
				+ (totalCredPrivBanco[3]) + (totalChequeBanco[3])
				+ (totalTicketBanco[3]) + (totalLealtadBanco[3])
				+ (totalCardsBanco[3]) + (totalTodoTicketBanco[3])
				+ (totalOtrosMediosBanco[3]) + (totalExtracreditoBanco[17]);

		totalCompras[4] = (totalDebitoBanco[4]) + (totalCreditoBanco[4])
				+ (totalAmexBanco[4]) + (totalAmexPrivadoBanco[4])
				+ (totalTicketBanco[4]) + (totalCredPrivBanco[4])
				+ (totalCardsBanco[4]);

		totalCompras[5] = (totalDebitoBanco[5]) + (totalCreditoBanco[5])
				+ (totalAmexBanco[5]) + (totalTicketBanco[5])
				+ (totalCredPrivBanco[5]) + (totalCardsBanco[5]);

		totalCompras[6] = (totalCardsBanco[6]) + (totalCreditoBanco[6])
				+ (totalDebitoBanco[6]) + (totalEfectivoBanco[6]);

		totalCompras[7] = (totalCardsBanco[7]) + (totalCreditoBanco[7])
				+ (totalDebitoBanco[7]) + (totalEfectivoBanco[7]);

		totalCompras[12] = (totalCardsBanco[12]) + (totalCreditoBanco[12])
				+ (totalDebitoBanco[12]) + (totalEfectivoBanco[12]);

		totalCompras[13] = (totalCardsBanco[13]) + (totalCreditoBanco[13])
				+ (totalDebitoBanco[13]) + (totalEfectivoBanco[13]);

		// Extra-credit purchases appear in the total only when their count is positive, and then
		// only as the single Extracredito line.
		if (totalExtracreditoBanco[15] > 0) {
			totalCompras[14] = totalExtracreditoBanco[14];
			totalCompras[15] = totalExtracreditoBanco[15];
			flag[5] = 3;
		}

		totalCompras[18] = totalCreditoCuotasBanco[18];
		totalCompras[19] = totalCreditoCuotasBanco[19];
		totalCompras[20] = totalCreditoCuotasBanco[20];
		totalCompras[21] = totalCreditoCuotasBanco[21];

		totalCompras[8] = (totalCreditoBanco[8]) + (totalAmexBanco[8])
				+ (totalCredPrivBanco[8]);
		totalCompras[9] = (totalCreditoBanco[9]) + (totalAmexBanco[9])
				+ (totalCredPrivBanco[9]);
		totalCompras[10] = (totalCreditoBanco[10]) + (totalAmexBanco[10])
				+ (totalCredPrivBanco[10]);
		totalCompras[11] = (totalCreditoBanco[11]) + (totalAmexBanco[11])
				+ (totalCredPrivBanco[11]);

		// Any non-bank payment amount reduces the total row to the Compras line alone. The copy
		// overwrites position 5 as well, cancelling the extra-credit choice made above.
		if (totalOtrosMediosBanco[0] > 0) {
			System.arraycopy(flag3, 0, flag, 0, flag1.length);
		}

		pie
				.append(renglonTotales("", "TOTAL "
						+ (sistConfiguracion.isPrintBanco(nombreBanco) ? "" : "BANCO"),
						totalCompras, flag));
		return (pie.toString());
	}


	/**
	 * Adds one amount to the run-wide and per-bank array of the card brand named in campos[3], and
	 * to the matching lot product through actualizarMontosRemesa. Names are matched upper-cased,
	 * exactly or by token, in the order written. A name no branch matches goes to the "other
	 * credit" arrays and the per-name map, and sets flagOtros. Here the count always rises by one,
	 * even for negative amounts. modoPago is not read.
	 */
	protected void sumarizarDetalleMarca(double amount, int indice,
			String modoPago) {

		if (this.campos[3].toUpperCase().equals("VISA")) {

			totalVisa[indice] += amount;
			totalVisa[indice + 1]++;

			totalVisaBanco[indice] += amount;
			totalVisaBanco[indice + 1]++;
			this.actualizarMontosRemesa(indice, amount, "credito visa");
		} else if (this.campos[3].toUpperCase().equals("MASTERCARD")) {

			totalMasterCard[indice] += amount;
			totalMasterCard[indice + 1]++;

			totalMasterBanco[indice] += amount;
			totalMasterBanco[indice + 1]++;
			this.actualizarMontosRemesa(indice, amount, "credito mastercard");
		} else if (this.campos[3].toUpperCase().equals("DINERS")) {
			this.totalDiners[indice] += amount;
			this.totalDiners[indice + 1]++;

			totalDinersBanco[indice] += amount;
			totalDinersBanco[indice + 1]++;
			this.actualizarMontosRemesa(indice, amount, "credito diners");
		} else if (this.campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1
				|| this.campos[3].toUpperCase().indexOf("AMEX") > -1) {
			// The two co-branded variants each add to both their own per-bank array and the shared
			// private array, and update two lot products, so the private total equals the sum of
			// the variants.
			if (this.campos[3].toUpperCase().indexOf("LOCATEL") > -1) {
				totalAmexPrivado[indice] += amount;
				totalAmexPrivado[indice + 1]++;

				totalAmexLocatelBanco[indice] += amount;
				totalAmexLocatelBanco[indice + 1]++;

				totalAmexPrivadoBanco[indice] += amount;
				totalAmexPrivadoBanco[indice + 1]++;
				this.actualizarMontosRemesa(indice, amount, "amex locatel");
				this.actualizarMontosRemesa(indice, amount, "amex privado");
			} else if (this.campos[3].toUpperCase().indexOf("SAMBIL") > -1) {

				totalAmexPrivado[indice] += amount;
				totalAmexPrivado[indice + 1]++;

				totalAmexSambilBanco[indice] += amount;
				totalAmexSambilBanco[indice + 1]++;

				totalAmexPrivadoBanco[indice] += amount;
				totalAmexPrivadoBanco[indice + 1]++;
				this.actualizarMontosRemesa(indice, amount, "amex sambil");
				this.actualizarMontosRemesa(indice, amount, "amex privado");
			} else {
				totalAmex[indice] += amount;
				totalAmex[indice + 1]++;

				totalAmexBanco[indice] += amount;
				totalAmexBanco[indice + 1]++;
				this.actualizarMontosRemesa(indice, amount, "amex");

			}
		}
		else if (this.campos[3].toUpperCase().equals("CREDITO SAMBIL")) {
			totalCredSambil[indice] += amount;
			totalCredSambil[indice + 1]++;

			totalCredSambilBanco[indice] += amount;
			totalCredSambilBanco[indice + 1]++;
			this.actualizarMontosRemesa(indice, amount, "credito sambil");
		} else if (this.campos[3].toUpperCase().equals("CREDITO LOCATEL")) {
			totalCredLocatel[indice] += amount;
			totalCredLocatel[indice + 1]++;

			totalCredLocatelBanco[indice] += amount;
			totalCredLocatelBanco[indice + 1]++;
			this.actualizarMontosRemesa(indice, amount, "credito locatel");
		} else if (this.campos[3].toUpperCase().equals("CREDITO SIGO")) {
			totalCredSigo[indice] += amount;
			totalCredSigo[indice + 1]++;

			totalCredSigoBanco[indice] += amount;
			totalCredSigoBanco[indice + 1]++;
			this.actualizarMontosRemesa(indice, amount, "credito sigo");
		} else if (this.campos[3].toUpperCase().equals("CREDITO RATTAN")) {
			totalCredRattan[indice] += amount;
			totalCredRattan[indice + 1]++;

			totalCredRattanBanco[indice] += amount;
			totalCredRattanBanco[indice + 1]++;
			this.actualizarMontosRemesa(indice, amount, "credito rattan");
		} else if (this.campos[3].toUpperCase().equals("CREDITO EPA")
				|| this.campos[3].toUpperCase().equals("CREDITO_EPA")) {
			totalCredEpa[indice] += amount;
			totalCredEpa[indice + 1]++;

			totalCredEpaBanco[indice] += amount;
			totalCredEpaBanco[indice + 1]++;
			this.actualizarMontosRemesa(indice, amount, "credito epa");
		} else {
			// Unmatched names are grouped by their upper-cased text in totalCreditoOtrosBanco,
			// which obtenerTotalPago consults once flagOtros is set.
			flagOtros = true;
			totalCredOtros[indice] += amount;
			totalCredOtros[indice + 1]++;

			totalCredOtrosBanco[indice] += amount;
			totalCredOtrosBanco[indice + 1]++;
			this.actualizarOtros(indice, amount, this.campos[3].toUpperCase());
		}

	}

	/**
	 * Adds an extra-credit amount to the run-wide, per-bank and lot totals, and to the financing
	 * array of the brand named in campos[3]. indice is expected to be an extra-credit slot (14 or
	 * 16), since only slots 14 to 17 of these arrays are printed.
	 */
	protected void sumarizarExtracreditoMarca(double amount, int indice) {
		totalExtracredito[indice + 1]++;
		totalExtracredito[indice] += amount;

		totalExtracreditoBanco[indice + 1]++;
		totalExtracreditoBanco[indice] += amount;
		actualizarMontosRemesa(indice, amount, "extracredito");
		if (campos[3].toUpperCase().equals("VISA")) {
			totalVisaFinanciamiento[indice] += amount;
			totalVisaFinanciamiento[indice + 1]++;

			totalVisaFinanciamientoBanco[indice] += amount;
			totalVisaFinanciamientoBanco[indice + 1]++;
		} else if (campos[3].toUpperCase().equals("MASTERCARD")) {
			totalMasterFinanciamiento[indice] += amount;
			totalMasterFinanciamiento[indice + 1]++;

			totalMasterFinanciamientoBanco[indice] += amount;
			totalMasterFinanciamientoBanco[indice + 1]++;
		} else if (this.campos[3].toUpperCase().indexOf("AMERICAN EXPRESS") > -1
				|| this.campos[3].toUpperCase().indexOf("AMEX") > -1) {
			if (this.campos[3].toUpperCase().indexOf("LOCATEL") > -1) {
				totalAmexLocatelFinanciamientoBanco[indice] += amount;
				totalAmexLocatelFinanciamientoBanco[indice + 1]++;

				totalAmexPrivadoFinanciamiento[indice] += amount;
				totalAmexPrivadoFinanciamiento[indice + 1]++;

				totalAmexPrivadoFinanciamientoBanco[indice] += amount;
				totalAmexPrivadoFinanciamientoBanco[indice + 1]++;
			} else if (this.campos[3].toUpperCase().indexOf("SAMBIL") > -1) {
				totalAmexSambilFinanciamientoBanco[indice] += amount;
				totalAmexSambilFinanciamientoBanco[indice + 1]++;

				totalAmexPrivadoFinanciamiento[indice] += amount;
				totalAmexPrivadoFinanciamiento[indice + 1]++;

				totalAmexPrivadoFinanciamientoBanco[indice] += amount;
				totalAmexPrivadoFinanciamientoBanco[indice + 1]++;
			} else {
				totalAmexFinanciamiento[indice] += amount;
				totalAmexFinanciamiento[indice + 1]++;

				totalAmexFinanciamientoBanco[indice] += amount;
				totalAmexFinanciamientoBanco[indice + 1]++;
			}
		}
	}

	/**
	 * Three-line row (Compras, Anulaciones, Total) for arrays without a selector. Total is count 1
	 * plus count 3 and amount 0 minus amount 2. For example, 100.00 in 2 purchases and 30.00 in 1
	 * void prints Total 0003 and 70.00.
	 */
	private String renglonTotales(String titulo, String pago, double[] total) {
		NumberFormat formatter = new DecimalFormat("0000");
		StringBuffer renglon = new StringBuffer();
		double mtoTotal = 0;
		// The zero test adds every slot together, amounts and counts alike, so any nonzero slot
		// keeps the row unless the sum cancels out.
		for (int i = 0; i < total.length; i++) {
			mtoTotal += total[i];
		}
		if (mtoTotal == 0) {
			return ("");
		}
		// A row whose only figure among slots 0 to 5 is a Ret/Avance count is suppressed unless
		// totalCero is set.
		if (total[0] == 0 && total[1] == 0 && total[2] == 0
				&& total[3] == 0 && total[4] == 0
				&& total[5] != 0 && !totalCero) {
			return ("");
		}
		tituloPrincipal = true;
		renglon.append(pago + Util.NEWLINE);
		renglon.append("Compras       "
				+ formatter.format(total[1]) + "  "
				+ Util.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[0]),
						12) + Util.NEWLINE);
		renglon.append("Anulaciones   "
				+ formatter.format(total[3]) + "  "
				+ Util.stringFormat(
						"-" + ConfiguracionVP.getFormatoMonto().format(total[2]), 12)
				+ Util.NEWLINE);
		renglon.append("Total         "
				+ formatter.format(total[1] + total[3]) + "  "
				+ Util.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[0]
						- total[2]), 12) + Util.NEWLINE);
		renglon.append(finLinea);
		return (renglon.toString());
	}

	// total layout: amount at even index, count at the next one
	private String renglonTotales(String titulo, String pago, double[] total,
			int[] flag) {
		// Row with a selector. First the selected count slots are summed: positions 0, 1, 3 and 4
		// read counts 1, 3, 7 and 5, and position 5 reads counts 15 and 17. When that sum is zero
		// and neither totalCero nor noCero is set, the row is empty. For example, with flag1 and
		// only an amount in slot 0 but zero counts, nothing prints.
		NumberFormat formatter = new DecimalFormat("0000");
		StringBuffer renglon = new StringBuffer();
		boolean noCero = false;
		double totalRecargas = 0;
		double cantidadRecargas = 0;
		double cantTotal = 0;
		double mtoTotal = 0;
		int index = 0;
		// Position 2 has no case, so when it is set it re-adds whatever index the previous
		// position left.
		for (int i = 0; i < flag.length; i++) {
			if (flag[i] == 0)
				continue;
			switch (i) {
			case 0:
				index = 1;
				break;
			case 1:
				index = 3;
				break;
			case 3:
				index = 7;
				break;
			case 4:
				index = 5;
				break;
			case 5:
				index = 15;
				mtoTotal += total[17];
				noCero = true;
				break;
			default:
				break;
			}
			mtoTotal += total[index];
		}

		// By Java precedence, && binds before ||. So any nonzero Recargas count keeps the row, and
		// a nonzero Recargas amount keeps it only when the Recargas line is selected.
		if (flag[3] == 1 && (total[6] != 0) || (total[7] != 0)) {
			noCero = true;
		}
		// Preauthorization and instalment-void figures keep the row even when no selected count is
		// nonzero.
		if ((total[8] != 0 || total[10] != 0 || total[19] != 0 || total[21] != 0)) {
			noCero = true;
		}
		if (mtoTotal == 0 && !totalCero && !noCero) {
			return ("");
		}

		// The payment header is written only when slots 0 to 5 hold something, or one of the
		// overrides is set.
		if (total[0] != 0 || total[1] != 0
				|| total[2] != 0 || total[3] != 0
				|| total[4] != 0 || total[5] != 0 || totalCero
				|| noCero) {
			tituloPrincipal = true;
			renglon.append(pago + Util.NEWLINE);
		}

		if (flag[0] == 1) {
			renglon.append("Compras       "
					+ formatter.format(total[1]) + "  "
					+ Util.stringFormat(
							ConfiguracionVP.getFormatoMonto().format(total[0]), 12)
					+ Util.NEWLINE);
		}
		if (flag[1] == 1) {
			renglon.append("Anulaciones   "
					+ formatter.format(total[3]) + "  "
					+ Util.stringFormat(
							"-" + ConfiguracionVP.getFormatoMonto().format(total[2]),
							12) + Util.NEWLINE);
		}
		// Devoluc. prints here whenever its count is positive, regardless of the selector.
		if (total[13] > 0)
		{
			renglon.append("Devoluc.      "
					+ formatter.format(total[13]) + "  "
					+ Util.stringFormat(
							"-" + ConfiguracionVP.getFormatoMonto().format(total[12]),
							12) + Util.NEWLINE);
		}
		if (flag[3] == 1) {
			renglon.append("Recargas      "
					+ formatter.format(total[7]) + "  "
					+ Util.stringFormat(
							ConfiguracionVP.getFormatoMonto().format(total[6]), 12)
					+ Util.NEWLINE);
			cantidadRecargas = total[7];
			totalRecargas = total[6];

		}
		if (flag[4] == 1) {
			renglon.append("Ret/Avance    "
					+ formatter.format(total[5]) + "  "
					+ Util.stringFormat(
							ConfiguracionVP.getFormatoMonto().format(total[4]), 12)
					+ Util.NEWLINE);
		}
		// Position 5 picks the extra-credit form: 1 prints Compra and Anulacion, 2 prints
		// Extracredito and Anul Extracr., and 3 prints Extracredito alone.
		switch (flag[5]) {
		case 1:
			renglon.append("Compra        "
					+ formatter.format(total[15]) + "  "
					+ Util.stringFormat(
							ConfiguracionVP.getFormatoMonto().format(total[14]), 12)
					+ Util.NEWLINE);
			renglon.append("Anulacion     "
					+ formatter.format(total[17]) + "  "
					+ Util.stringFormat(
							"-"
									+ ConfiguracionVP.getFormatoMonto().format(total[16]),
							12) + Util.NEWLINE);

			break;
		case 2:
			renglon.append("Extracredito  "
					+ formatter.format(total[15]) + "  "
					+ Util.stringFormat(
							ConfiguracionVP.getFormatoMonto().format(total[14]), 12)
					+ Util.NEWLINE);
			renglon.append("Anul Extracr. "
					+ formatter.format(total[17]) + "  "
					+ Util.stringFormat(
							"-"
									+ ConfiguracionVP.getFormatoMonto().format(total[16]),
							12) + Util.NEWLINE);
			break;
		case 3:
			renglon.append("Extracredito  "
					+ formatter.format(total[15]) + "  "
					+ Util.stringFormat(
							ConfiguracionVP.getFormatoMonto().format(total[14]), 12)
					+ Util.NEWLINE);
			break;
		default:
			// Any other value zeroes slots 14 to 17 in the caller's array, so those figures drop
			// out of the Total below and out of any later print of the same array.
			total[14] = 0;
			total[15] = 0;
			total[16] = 0;
			total[17] = 0;
			break;
		}

		if (total[18] != 0 || total[19] != 0 || total[20] != 0 || total[21] != 0) {
			renglon.append("Compra/Cuotas " + formatter.format(total[19]) + "  "
					+ Util.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[18]), 12) + Util.NEWLINE);
			renglon.append("Anul C/Cuotas " + formatter.format(total[21]) + "  "
					+ Util.stringFormat("-" + ConfiguracionVP.getFormatoMonto().format(total[20]), 12) + Util.NEWLINE);

		}

		// Totals ignore the selector except for Recargas. For example, with flag1, 100.00 in 2
		// purchases and 30.00 in 1 void, the count is 2+1 = 0003 and the amount 100.00-30.00 =
		// 70.00.
		cantTotal = total[1] + total[3] + total[5]
				+ cantidadRecargas + total[15]
				+ total[17] + total[19] + total[21];
		mtoTotal = total[0] + total[4] + totalRecargas + total[14]
				+ total[18] - (total[2] + total[12]
				+ total[16] + total[20]);

		renglon.append("Total         " + formatter.format(cantTotal) + "  "
				+ Util.stringFormat(ConfiguracionVP.getFormatoMonto().format(mtoTotal), 12) + Util.NEWLINE);

		// Preauthorization lines follow the Total and are not part of it.
		if (total[8] != 0 || total[9] != 0
				|| total[10] != 0
				|| total[11] != 0) {
			renglon.append("Preaut        "
					+ formatter.format(total[9]) + "  "
					+ Util.stringFormat(
							ConfiguracionVP.getFormatoMonto().format(total[8]), 12)
					+ Util.NEWLINE);
			renglon.append("Anul Preaut   "
					+ formatter.format(total[11]) + "  "
					+ Util.stringFormat(
							"-"
									+ ConfiguracionVP.getFormatoMonto().format(total[10]),
							12) + Util.NEWLINE);
		}
		renglon.append(finLinea);
		return (renglon.toString());
	}

	private String renglonTotales(String titulo, String pago, double[] total,
			boolean nulo) {
		NumberFormat formatter = new DecimalFormat("0000");
		StringBuffer renglon = new StringBuffer();
		renglon.append(titulo);
		double mtoTotal = 0;
		for (int i = 0; i < total.length; i++) {
			mtoTotal += total[i];
		}
		if (mtoTotal == 0) {
			return ("");
		}
		if (total[0] == 0 && total[1] == 0 && total[2] == 0
				&& total[3] == 0 && total[4] == 0
				&& total[5] != 0 && !totalCero) {
			return ("");
		}
		tituloPrincipal = true;
		renglon.append(pago + Util.NEWLINE);
		renglon.append("Compras     "
				+ formatter.format(total[1]) + "  "
				+ Util.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[0]),
						12) + Util.NEWLINE);
		renglon.append("Anulaciones "
				+ formatter.format(total[3]) + "  "
				+ Util.stringFormat(
						"-" + ConfiguracionVP.getFormatoMonto().format(total[2]), 12)
				+ Util.NEWLINE);
		renglon.append("Total       "
				+ formatter.format(total[1] + total[3]) + "  "
				+ Util.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[0]
						- total[2]), 12) + Util.NEWLINE + finLinea);
		return (renglon.toString());
	}


	/**
	 * Selector row used for the detail sections. It differs from the four-argument version in
	 * three ways: the zero test adds slot i itself for each selected position i, Devoluc. prints
	 * only when position 2 is set, and only values 1 and 2 of position 5 print extra-credit lines.
	 * titulo is written before the header when non-empty. nulo is not read.
	 */
	private String renglonTotales(String titulo, String pago, double[] total,
			int[] flag, boolean nulo) {
		NumberFormat formatter = new DecimalFormat("0000");
		StringBuffer renglon = new StringBuffer();
		boolean noCero = false;
		double totalRecargas = 0;
		double cantidadRecargas = 0;
		double cantTotal = 0;
		double mtoTotal = 0;

		// With flag1 the test adds slots 0, 1, 3 and 4, mixing amounts and counts; for example, a
		// lone void count of 1 in slot 3 keeps the row.
		for (int i = 0; i < flag.length; i++) {
			if (flag[i] == 1) {
				mtoTotal += total[i];
			}
		}
		if (flag[3] == 1 && (total[6] != 0) || (total[7] != 0)) {
			noCero = true;
		}
		// Unlike the four-argument version, nonzero extra-credit purchase or void amounts (slots
		// 14 and 16) also keep the row.
		if ((total[8] != 0 || total[10] != 0 || total[14] != 0 || total[16] != 0 || total[19] != 0 || total[21] != 0)) {
			noCero = true;
		}
		if (mtoTotal == 0 && !totalCero && !noCero) {
			return ("");
		}
		if (titulo.length() > 0) {
			renglon.append(titulo);
		}

		tituloPrincipal = true;
		renglon.append(pago + Util.NEWLINE);

		if (flag[0] == 1) {
			renglon.append("Compras       " + formatter.format(total[1])
					+ "  " + Util.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[0]), 12)
					+ Util.NEWLINE);
		}
		if (flag[1] == 1) {
			renglon.append("Anulaciones   " + formatter.format(total[3])
					+ "  " + Util.stringFormat("-" + ConfiguracionVP.getFormatoMonto().format(total[2]), 12)
					+ Util.NEWLINE);
		}
		if (flag[2] == 1) {
			renglon.append("Devoluc.      " + formatter.format(total[13])
					+ "  " + Util.stringFormat("-" + ConfiguracionVP.getFormatoMonto().format(total[12]), 12)
					+ Util.NEWLINE);
		}
		if (flag[3] == 1) {
			renglon.append("Recargas      " + formatter.format(total[7])
					+ "  " + Util.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[6]), 12)
					+ Util.NEWLINE);
			cantidadRecargas = total[7];
			totalRecargas = total[6];

		}
		if (flag[4] == 1) {
			renglon.append("Ret/Avance    " + formatter.format(total[5])
					+ "  " + Util.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[4]), 12)
					+ Util.NEWLINE);
		}

		switch (flag[5]) {
		case 1:
			renglon.append("Compra        " + formatter.format(total[15])
					+ "  " + Util.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[14]), 12)
					+ Util.NEWLINE);
			renglon.append("Anulacion     "
					+ formatter.format(total[17])
					+ "  "
					+ Util.stringFormat(
							"-" + ConfiguracionVP.getFormatoMonto().format(total[16]),
							12) + Util.NEWLINE);

			break;
		case 2:
			renglon.append("Extracredito  " + formatter.format(total[15])
					+ "  " + Util.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[14]), 12)
					+ Util.NEWLINE);
			renglon.append("Anul Extracr. "
					+ formatter.format(total[17])
					+ "  "
					+ Util.stringFormat(
							"-"
									+ ConfiguracionVP.getFormatoMonto().format(total[16]),
							12) + Util.NEWLINE);
			break;
		// Value 3 and any other unlisted value zero slots 14 to 17 of the caller's array, as in
		// the four-argument version.
		default:
			total[14] = 0;
			total[15] = 0;
			total[16] = 0;
			total[17] = 0;
			break;
		}

		if (total[18] != 0 || total[19] != 0 || total[20] != 0 || total[21] != 0) {
			renglon.append("Compra/Cuotas " + formatter.format(total[19]) + "  "
					+ Util.stringFormat(ConfiguracionVP.getFormatoMonto().format(total[18]), 12) + Util.NEWLINE);
			renglon.append("Anul C/Cuotas " + formatter.format(total[21]) + "  "
					+ Util.stringFormat("-" + ConfiguracionVP.getFormatoMonto().format(total[20]), 12) + Util.NEWLINE);
		}

		cantTotal = total[1] + total[3] + total[5]
				+ cantidadRecargas + total[15]
				+ total[17] + total[19] + total[21];

		mtoTotal = total[0] + total[4] + totalRecargas + total[14] + total[18]
				- (total[2] + total[12] + total[16] + total[20]);

		renglon.append("Total         " + formatter.format(cantTotal) + "  "
				+ Util.stringFormat(ConfiguracionVP.getFormatoMonto().format(mtoTotal), 12) + Util.NEWLINE);

		if (total[8] != 0 || total[9] != 0
				|| total[10] != 0
				|| total[11] != 0) {
			renglon.append("Preaut        "
					+ formatter.format(total[9]) + "  "
					+ Util.stringFormat(
							ConfiguracionVP.getFormatoMonto().format(total[8]), 12)
					+ Util.NEWLINE);
			renglon.append("Anul Preaut   "
					+ formatter.format(total[11])
					+ "  "
					+ Util.stringFormat(
							"-"
									+ ConfiguracionVP.getFormatoMonto().format(total[10]),
							12) + Util.NEWLINE);
		}
		renglon.append(finLinea);
		return (renglon.toString());
	}

	/**
	 * Prints each lot of the current bank in key order, with one row per product family, followed
	 * by the lot's verification code when one was loaded. Several sub-rows are gated by bank-wide
	 * counts, so in a lot where that product is zero the row call simply returns nothing.
	 */
	private String totalesPorRemesa(String nombreBanco) {
		StringBuffer pie = new StringBuffer();

		// TreeMap orders the string keys lexically, so unpadded lots sort "10" before "9".
		Map sortedMap = new TreeMap(totalRemesaBanco);
		Iterator it = sortedMap.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();

			// The key is parsed as an integer to drop leading zeros; for example, "0012" prints as
			// "12". A non-numeric key throws NumberFormatException.
			String loteSeccion = String.valueOf(Integer
					.parseInt(((String) e.getKey())));
			pie.append(renglonTotales("", "DEBITO               Lote:" + loteSeccion,
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("debito"),
						flag1));
			pie.append(renglonTotales("", "VISA ELECTRON        Lote:" + loteSeccion,
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("visa electron"),
						flag0));
			pie.append(renglonTotales("", "DEBITO PRIVADO       Lote:" + loteSeccion,
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("cards"),
						flag1));

			if (totalDebitoBODescuentoBanco[1] > 0) {
				pie.append(renglonTotales("", "BODescuento DEBITO",
					(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("debito bodescuento")));
			}
			if (totalDebitoJuntosBanco[1] > 0) {
				pie
						.append(renglonTotales("", "Juntos DEBITO",
							(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("debito juntos")));
			}
			if (totalDebitoProviMillasBanco[1] > 0) {
				pie.append(renglonTotales("", "ProviMillas DEBITO",
					(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("debito provimillas")));
			}
			if (totalDebitoCanjeBanco[1] > 0) {
				pie.append(renglonTotales("", "Canje Puntos DEBITO PRIVADO",
					(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("debito canje")));
			}
			pie.append(renglonTotales("", "CREDITO              Lote:" + loteSeccion,
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("credito"), flag1));
			if (totalAmexBanco[1] > 0) {
				pie.append(renglonTotales("", "AMERICAN EXPRESS     Lote:" + loteSeccion,
					(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("amex"), flag1));
			}
			// The private-brand row is gated by the purchase and void counts of both co-branded
			// variants at the bank level.
			double sumatoria = (totalAmexLocatelBanco[1] + totalAmexLocatelBanco[3]
					+ totalAmexSambilBanco[1] + totalAmexSambilBanco[3]);
			if (sumatoria > 0) {
				pie.append(renglonTotales("", "AMERICAN EXPRESS PRIV Lote:" + loteSeccion,
					(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("amex privado"), flag1));
			}
			if (totalCreditoBODescuentoBanco[1] > 0) {
				pie.append(renglonTotales("", "BODescuento CREDITO",
					(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("credito bodescuento")));
			}
			if (totalCreditoJuntosBanco[1] > 0) {
				pie
						.append(renglonTotales("", "Juntos CREDITO",
							(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("credito juntos")));
			}
			if (totalCreditoProviMillasBanco[1] > 0) {
				pie.append(renglonTotales("", "ProviMillas CREDITO",
					(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("credito provimillas")));
			}

			pie.append(renglonTotales("", "TICKET ALIMENTACION Lote:" + loteSeccion,
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("ticket")));

			pie.append(renglonTotales("", "CREDITO PRIVADO      Lote:" + loteSeccion,
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("credito privado"),
						flag1));

			if (totalExtracreditoBanco[15] > 0 || totalExtracreditoBanco[17] > 0) {

				pie.append(renglonTotales("", "EXTRACREDITO         Lote:" + loteSeccion,
					(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("extracredito"),
							flagE));
			}

			pie.append(renglonTotales("", "CONF CHEQUE          Lote:" + loteSeccion,
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("cheque")));

			pie.append(renglonTotales("", "EFECTIVO             Lote:" + loteSeccion,
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("efectivo"), flag2));

			// Non-bank totals per lot use flag2, so only their Recargas line prints.
			pie.append(renglonTotales("", "OTROS MEDIOS         Lote:" + loteSeccion,
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("otros medios"), flag2));

			// The key is the configured payment name for this bank plus the lot padded to six
			// digits, matching the keys armarCodVerificador builds. Removing the entry keeps a
			// code from printing under a second bank that shares the name.
			if ((listCodVerificadorLotes.size() > 0)
					&& (sistConfiguracion.getPayments(nombreBanco).length() > 0)) {
				String keyCV = sistConfiguracion.getPayments(nombreBanco)
						+ this.formatter.format(Integer.parseInt(loteSeccion));
				if (listCodVerificadorLotes.containsKey(keyCV)) {
					pie.append("--------------------------------" + Util.NEWLINE);
					pie.append(" CODIGO VERIFICADOR "
							+ ((String) listCodVerificadorLotes.get(keyCV)) + Util.NEWLINE);
					pie.append("--------------------------------" + Util.NEWLINE);
					listCodVerificadorLotes.remove(keyCV);
				}
			}

		}
		return (pie.toString());
	}

	/**
	 * Lists each product with its count padded to seven digits, under a heading, and ends with
	 * finLinea. An empty map yields an empty string, and order follows the map's iteration order.
	 */
	private String detalleProductos(String encabezado, Map total) {
		StringBuffer retorno = new StringBuffer();
		int cantidad;
		NumberFormat formatter = new DecimalFormat("0000000");

		if (!total.isEmpty()) {
			retorno.append(encabezado + Util.NEWLINE);
		}

		Iterator it = total.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			cantidad = Integer.parseInt(((String) e.getValue()));
			retorno.append(Util.stringFormatRight(((String) e.getKey()), 25)
					+ formatter.format(cantidad) + Util.NEWLINE);
		}
		if (!total.isEmpty()) {
			retorno.append(finLinea);
		}

		return (retorno.toString());
	}

	private String detalleBanco(String banco) {
		StringBuffer detalle = new StringBuffer();
		StringBuffer titulo = new StringBuffer();
		boolean escribirTitulo = false;

		titulo.append("--------------------------------" + Util.NEWLINE);
		titulo.append(sistConfiguracion.isPrintBanco(banco) ? "        DETALLES TOTALES"
				+ Util.NEWLINE
				: "     DETALLES TOTALES BANCO" + Util.NEWLINE);
		titulo.append(Util.formatMsg(banco.toUpperCase(), " ", 32, 'R'));
		titulo.append("--------------------------------" + Util.NEWLINE);

		tituloPrincipal = false;
		// The first group passes the placeholder as the row title, so it is replaced right away
		// with the debit-private heading or removed.
		detalle.append(renglonTotales("@titulo", "CARDS", totalCardsBanco, flag1, true));
		detalle.replace(0, detalle.length(), Util.replace(detalle.toString(), "@titulo",
						(tituloPrincipal ? "DEBITO PRIVADO"
								+ Util.NEWLINE + finLinea : "")));
		escribirTitulo = (escribirTitulo || tituloPrincipal);


		if (totalDebitoCanjeBanco[1] > 0) {
			detalle.append(renglonTotales("", "Canje DEBITO PRIVADO",
					totalDebitoCanjeBanco));
		}

		detalle.append(detalleProductos("Canje Productos DEBITO PRIVADO",
				totalProductosBanco));

		tituloPrincipal = false;
		detalle.append("@titulo");

		detalle.append(renglonTotales("", "VISA", totalVisaBanco, flag1, true));
		if (totalVisaBODescuentoBanco[1] > 0) {
			detalle.append(renglonTotales("", "BODescuento VISA",
					totalVisaBODescuentoBanco));
		}
		if (totalVisaJuntosBanco[1] > 0) {
			detalle.append(renglonTotales("", "Juntos VISA", totalVisaJuntosBanco));
		}
		if (totalVisaProviMillasBanco[1] > 0) {
			detalle.append(renglonTotales("", "ProviMillas VISA",
					totalVisaProviMillasBanco));
		}
		if (totalVisaPuntosVerdesBanco[1] > 0) {
			detalle.append(renglonTotales("", "Puntos Verdes VISA",
					totalVisaPuntosVerdesBanco));
		}

		if (totalVisaFinanciamientoBanco[15] > 0 || totalVisaFinanciamientoBanco[17] > 0) {
			detalle.append(renglonTotales("", "EXTRACREDITO VISA",
					totalVisaFinanciamientoBanco, flagE));
		}

		detalle.append(renglonTotales("", "MASTER CARD", totalMasterBanco, flag1, true));
		if (totalMasterBODescuentoBanco[1] > 0) {
			detalle.append(renglonTotales("", "BODescuento MASTER CARD",
					totalMasterBODescuentoBanco));
		}
		if (totalMasterJuntosBanco[1] > 0) {
			detalle.append(renglonTotales("", "Juntos MASTER CARD", totalMasterJuntosBanco));
		}
		if (totalMasterProviMillasBanco[1] > 0) {
			detalle.append(renglonTotales("", "ProviMillas MASTER CARD",
					totalMasterProviMillasBanco));
		}

		if (totalMasterFinanciamientoBanco[15] > 0 || totalMasterFinanciamientoBanco[17] > 0) {
			detalle.append(renglonTotales("", "EXTRACREDITO MASTER CARD",
					totalMasterFinanciamientoBanco, flagE));
		}

		detalle.append(renglonTotales("", "DINERS", totalDinersBanco, flag1));

		detalle.append(renglonTotales("", "AMERICAN EXPRESS", totalAmexBanco, flag1, true));
		if (totalAmexFinanciamientoBanco[15] > 0 || totalAmexFinanciamientoBanco[17] > 0) {
			detalle.append(renglonTotales("", "EXTRACREDITO AMERICAN EXPRESS",
					totalAmexFinanciamientoBanco, flagE));
		}

		detalle
				.append(renglonTotales("", "AMERICAN EXPRESS PRIV", totalAmexPrivadoBanco, flag1));
		if (totalAmexPrivadoFinanciamientoBanco[15] > 0 || totalAmexPrivadoFinanciamientoBanco[17] > 0) {
			detalle.append(renglonTotales("", "EXTRACREDITO AMERICAN EXPRESS PRIV",
					totalAmexPrivadoFinanciamientoBanco, flagE));
		}
		detalle.replace(0, detalle.length(), Util.replace(detalle.toString(), "@titulo",
						(tituloPrincipal ? "CREDITO"
								+ Util.NEWLINE + finLinea : "")));
		escribirTitulo = (escribirTitulo || tituloPrincipal);

		tituloPrincipal = false;
		detalle.append("@titulo");

		detalle.append(renglonTotales("", "SODEXHO", totalSodexhoBanco));

		detalle.append(renglonTotales("", "CESTA TICKET", totalCestaBanco));
		detalle.replace(0, detalle.length(), Util.replace(detalle.toString(), "@titulo",
						(tituloPrincipal ? "TICKET ALIMENTACION"
								+ Util.NEWLINE + finLinea : "")));
		escribirTitulo = (escribirTitulo || tituloPrincipal);

		tituloPrincipal = false;
		detalle.append("@titulo");

		detalle.append(renglonTotales("", "CREDITO SAMBIL", totalCredSambilBanco,
				flag1, true));
		detalle.append(renglonTotales("", "CREDITO LOCATEL", totalCredLocatelBanco,
				flag1, true));

		detalle.append(renglonTotales("", "CREDITO SIGO", totalCredSigoBanco, flag1, true));
		detalle
				.append(renglonTotales("", "CREDITO RATTAN", totalCredRattanBanco, flag1));
		detalle.append(renglonTotales("", "CREDITO EPA", totalCredEpaBanco, flag1, true));

		detalle.append(renglonTotales("", "OTROS", totalCredOtrosBanco, flag1, true));
		detalle.replace(0, detalle.length(), Util.replace(detalle.toString(), "@titulo",
						(tituloPrincipal ? "CREDITO PRIVADO"
								+ Util.NEWLINE + finLinea : "")));
		escribirTitulo = (escribirTitulo || tituloPrincipal);

		// escribirTitulo collects whether any group printed, deciding whether the whole block gets
		// its banner.
		if (escribirTitulo) {
			detalle.replace(0, detalle.length(), (titulo.toString() + detalle.toString()));
		}

		return (detalle.toString());
	}

	/**
	 * Builds the bank's summary lines: one pipe-delimited line per lot and product through
	 * insertarTotalResumen, grouped under a payment-form label. Non-bank payment totals, which are
	 * kept for the whole run rather than per lot, are written once during the first lot and carry
	 * that lot's number. A bank with no lots produces no lines at all.
	 */
	private String archivoResumenBanco(String banco) {
		StringBuffer resumen = new StringBuffer();
		boolean otros = true;

		Map sortedMap = new TreeMap(totalRemesaBanco);
		Iterator it = sortedMap.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			String loteSeccion = String.valueOf(Integer
					.parseInt(((String) e.getKey())));

			String formaPago = "DEBITO";
			resumen.append(insertarTotalResumen(banco, formaPago, "DEBITO",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("debito"), loteSeccion));

			resumen.append(insertarTotalResumen(banco, formaPago, "BODescuento DEBITO",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("debito bodescuento"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "Juntos DEBITO",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("debito juntos"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "ProviMillas DEBITO",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("debito provimillas"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "Puntos Verdes DEBITO",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("debito puntos verdes"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "VISA ELECTRON",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("visa electron"), loteSeccion));
			formaPago = "DEBITO PRIVADO";
			resumen.append(insertarTotalResumen(banco, formaPago, "CARDS",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("cards"), loteSeccion));
			formaPago = "Canje DEBITO PRIVADO";
			resumen.append(insertarTotalResumen(banco, formaPago, "CARDS",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("debito canje"), loteSeccion));
			formaPago = "CREDITO";
			resumen.append(insertarTotalResumen(banco, formaPago, "MASTER CARD",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("credito mastercard"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "BODescuento MASTER CARD",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("master BODescuento"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "Juntos MASTER CARD",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("master Juntos"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "ExtraFinanciamiento MASTER CARD",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("master ExtraFinanciamiento"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "ProviMillas MASTER CARD",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("master ProviMillas"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "Puntos Verdes MASTER CARD",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("master Puntos Verdes"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "VISA",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("credito visa"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "BODescuento VISA",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("visa BODescuento"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "Juntos VISA",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("visa Juntos"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "ExtraFinanciamiento VISA",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("visa ExtraFinanciamiento"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "ProviMillas VISA",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("visa ProviMillas"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "Puntos Verdes VISA",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("visa Puntos Verdes"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "DINERS",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("credito diners"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "AMERICAN EXPRESS",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("amex"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "AMERICAN EXPRESS SAMBIL",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("amex sambil"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "AMERICAN EXPRESS LOCATEL",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("amex locatel"), loteSeccion));

			formaPago = "TICKET ALIMENTACION";
			resumen.append(insertarTotalResumen(banco, formaPago, "SODEXHO",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("sodexho"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "CESTA TICKET",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("cesta ticket"), loteSeccion));

			formaPago = "CREDITO PRIVADO";
			resumen.append(insertarTotalResumen(banco, formaPago, "CREDITO SIGO",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("credito sigo"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "CREDITO RATTAN",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("credito rattan"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "CREDITO EPA",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("credito epa"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, formaPago, "OTROS",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("credito otros"), loteSeccion));

			resumen.append(insertarTotalResumen(banco, "CHEQUE", "CONF CHEQUE",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("cheque"), loteSeccion));
			resumen.append(insertarTotalResumen(banco, "EFECTIVO", "RECARGA",
				(double[]) ((HashMap) this.totalRemesaBanco.get(((String) e.getKey()))).get("efectivo"), loteSeccion));

			// The flag goes false after the first pass, so the non-bank totals are not repeated
			// for later lots.
			if (otros) {
				Iterator iterator = sistConfiguracion.getTiposOtrosMedios().iterator();
				while (iterator.hasNext()) {
					double[] totalMedio = new double[MAX_AMOUNT];
					System.arraycopy(valorInicial, 0, totalMedio, 0, MAX_AMOUNT);

					String tipo = (String) iterator.next();
					tipo = tipo.substring(0, tipo.indexOf("="));
					// Only configured names with an array in otrosMediosMap are written;
					// initCorrespondencia creates those arrays under the same names.
					if (this.otrosMediosMap.containsKey(tipo)) {
						totalMedio = (double[]) this.otrosMediosMap.get(tipo);
						resumen.append(insertarTotalResumen(banco, OTROS_MEDIOS, tipo,
								totalMedio, loteSeccion));
					}
				}
				otros = false;
			}
		}
		return (resumen.toString());
	}

	/**
	 * Formats one summary line: bank, form and type padded to 20, 20 and 40 characters, then count
	 * and amount pairs for Compras, Anulaciones, Recargas and Ret/Avance, then the six-digit lot.
	 * Amounts are multiplied by 100 and zero-padded to 12 digits; for example, 12.50 becomes
	 * "000000001250". Lines whose slots 0 to 7 are all zero are skipped.
	 */
	private String insertarTotalResumen(String banco, String forma, String tipo,
			double[] total, String lote) {
		StringBuffer retorno = new StringBuffer();
		NumberFormat formatterCantidad = new DecimalFormat("000000");
		NumberFormat formatterMonto = new DecimalFormat("000000000000");
		NumberFormat formatterLote = new DecimalFormat("000000");

		if (!(total[0] == 0 && total[1] == 0
				&& total[2] == 0 && total[3] == 0
				&& total[4] == 0 && total[5] == 0
				&& total[6] == 0 && total[7] == 0)) {
			retorno.append(Util.stringFormatRight(banco, 20) + "|");
			retorno.append(Util.stringFormatRight(forma, 20) + "|");
			retorno.append(Util.stringFormatRight(tipo, 40) + "|");
			retorno.append(formatterCantidad.format(total[1]) + "|");
			retorno.append(formatterMonto.format(total[0] * 100) + "|");
			retorno.append(formatterCantidad.format(total[3]) + "|");
			retorno.append(formatterMonto.format(total[2] * 100) + "|");
			retorno.append(formatterCantidad.format(total[7]) + "|");
			retorno.append(formatterMonto.format(total[6] * 100) + "|");
			retorno.append(formatterCantidad.format(total[5]) + "|");
			retorno.append(formatterMonto.format(total[4] * 100) + "|");
			// The lot string must be numeric, or Integer.parseInt throws NumberFormatException.
			retorno.append(formatterLote.format(Integer.parseInt(lote)) + Util.NEWLINE);
		}
		return (retorno.toString());
	}

	/**
	 * Adds an amount and one count to the per-bank array for an unmatched card name, creating a
	 * zeroed array on first use.
	 */
	private void actualizarOtros(int index, double monto, String cardname) {
		double[] totales;

		if (this.totalCreditoOtrosBanco.containsKey(cardname)) {
			totales = (double[]) this.totalCreditoOtrosBanco.get(cardname);
		} else {
			totales = new double[MAX_AMOUNT];
			System.arraycopy(valorInicial, 0, totales, 0, MAX_AMOUNT);
		}
		totales[index] += monto;
		totales[index + 1]++;
		this.totalCreditoOtrosBanco.put(cardname, totales);

	}


	private String detalleConsolidado() {
		StringBuffer detalle = new StringBuffer();
		StringBuffer titulo = new StringBuffer();

		titulo.append("--------------------------------" + Util.NEWLINE);
		titulo.append(" TOTALES DETALLADOS CONSOLIDADO " + Util.NEWLINE);
		titulo.append("--------------------------------" + Util.NEWLINE);

		tituloPrincipal = false;
		detalle.append(renglonTotales("@titulo", "CARDS", totalCards, flag1, true));
		detalle.replace(0, detalle.length(), Util.replace(detalle.toString(), "@titulo",
						(tituloPrincipal ? "DEBITO PRIVADO"
								+ Util.NEWLINE + finLinea : "")));

		if (totalDebitoCanje[1] > 0) {
			detalle.append(renglonTotales("", "Canje DEBITO PRIVADO",
					totalDebitoCanje));
		}

		detalle.append(detalleProductos("Canje Productos DEBITO PRIVADO",
				totalProductos));

		tituloPrincipal = false;
		detalle.append(renglonTotales("@titulo", "VISA", totalVisa, flag1, true));
		if (totalVisaBODescuento[1] > 0) {
			detalle.append(renglonTotales("", "BODescuento VISA", totalVisaBODescuento));
		}
		if (totalVisaJuntos[1] > 0) {
			detalle.append(renglonTotales("", "Juntos VISA", totalVisaJuntos));
		}
		if (totalVisaProviMillas[1] > 0) {
			detalle.append(renglonTotales("", "ProviMillas VISA", totalVisaProviMillas));
		}
		if (totalVisaPuntosVerdes[1] > 0) {
			detalle.append(renglonTotales("", "Puntos Verdes VISA",
					totalVisaPuntosVerdes));
		}

		if (totalVisaFinanciamiento[15] > 0 || totalVisaFinanciamiento[17] > 0) {
			detalle.append(renglonTotales("", "EXTRACREDITO VISA",
					totalVisaFinanciamiento, flagE));
		}

		detalle.append(renglonTotales("", "MASTER CARD", totalMasterCard, flag1, true));
		if (totalMasterBODescuento[1] > 0) {
			detalle.append(renglonTotales("", "BODescuento MASTER CARD",
					totalMasterBODescuento));
		}
		if (totalMasterJuntos[1] > 0) {
			detalle.append(renglonTotales("", "Juntos MASTER CARD", totalMasterJuntos));
		}
		if (totalMasterProviMillas[1] > 0) {
			detalle.append(renglonTotales("", "ProviMillas MASTER CARD",
					totalMasterProviMillas));
		}
		if (totalMasterPuntosVerdes[1] > 0) {
			detalle.append(renglonTotales("", "Puntos Verdes MASTER CARD",
					totalMasterPuntosVerdes));
		}

		if (totalMasterFinanciamiento[15] > 0 || totalMasterFinanciamiento[17] > 0) {
			detalle.append(renglonTotales("", "EXTRACREDITO MASTER CARD",
					totalMasterFinanciamiento, flagE));
		}

		detalle.append(renglonTotales("", "DINERS", totalDiners, flag1, true));

		tituloPrincipal = false;
		detalle.append(renglonTotales("", "AMERICAN EXPRESS", totalAmex, flag1, true));
		if (totalAmexFinanciamiento[15] > 0 || totalAmexFinanciamiento[17] > 0) {
			detalle.append(renglonTotales("", "EXTRACREDITO AMERICAN EXPRESS",
					totalAmexFinanciamiento, flagE));
		}

		detalle.append(renglonTotales("", "AMERICAN EXPRESS PRIV", totalAmexPrivado,
				flag1, true));
		if (totalAmexPrivadoFinanciamiento[15] > 0
				|| totalAmexPrivadoFinanciamiento[17] > 0) {
			detalle.append(renglonTotales("", "EXTRACREDITO AMERICAN EXPRESS PRIV",
					totalAmexPrivadoFinanciamiento, flagE));
		}

		tituloPrincipal = false;

		detalle.append(renglonTotales("@titulo", "SODEXHO", totalSodexho, true));
		detalle.append(renglonTotales("", "CESTA TICKET", totalCesta));
		detalle.replace(0, detalle.length(), Util.replace(detalle.toString(), "@titulo",
						(tituloPrincipal ? "TICKET ALIMENTACION"
								+ Util.NEWLINE + finLinea : "")));

		tituloPrincipal = false;
		detalle.append(renglonTotales("", "CREDITO SAMBIL", totalCredSambil, flag1, true));
		detalle.append(renglonTotales("", "CREDITO LOCATEL", totalCredLocatel, flag1,
				true));
		detalle.append(renglonTotales("", "CREDITO SIGO", totalCredSigo, flag1, true));
		detalle
				.append(renglonTotales("", "CREDITO RATTAN", totalCredRattan, flag1,
						true));
		detalle.append(renglonTotales("", "CREDITO EPA", totalCredEpa, flag1, true));

		detalle.append(renglonTotales("", "OTROS", totalCredOtros, flag1, true));
		detalle.replace(0, detalle.length(), Util.replace(detalle.toString(), "@titulo",
						(tituloPrincipal ? "CREDITO PRIVADO"
								+ Util.NEWLINE + finLinea : "")));

		// A StringBuffer never equals a String, so the second test is always true and the heading
		// is prepended whenever anything was written.
		if ((detalle.length() > 0) && (!detalle.equals("@titulo"))) {
			detalle.replace(0, detalle.length(), (titulo.toString() + detalle.toString()));
		}

		detalle.append("--------------------------------" + finLinea);

		return (detalle.toString());
	}

	/**
	 * Returns a selector and a totals array for a brand or payment name, matched upper-cased.
	 * Named brands get a fresh copy of their per-bank array, with the financing slots 14 to 17
	 * added when they hold counts. Ticket, cash, cheque and non-bank types switch the selector to
	 * flag0 or flag2.
	 */
	private Object[] obtenerTotalPago(String tipo) {
		int[] flag = new int[flag1.length];
		System.arraycopy(flag1, 0, flag, 0, flag1.length);

		double[] total = new double[MAX_AMOUNT];
		String tipoAux = tipo.toUpperCase();

		if (tipoAux.equals("VISA")) {
			System.arraycopy(totalVisaBanco, 0, total, 0, totalVisaBanco.length);
			// Financing figures are added only when the purchase or void count is positive, so a
			// copy with no financing keeps its own slots 14 to 17.
			if (totalVisaFinanciamientoBanco[15] > 0 || totalVisaFinanciamientoBanco[17] > 0) {

				total[14] += totalVisaFinanciamientoBanco[14];
				total[15] += totalVisaFinanciamientoBanco[15];
				total[16] += totalVisaFinanciamientoBanco[16];
				total[17] += totalVisaFinanciamientoBanco[17];
			}
		} else if (tipoAux.equals("MASTERCARD")) {
			System.arraycopy(totalMasterBanco, 0, total, 0, totalMasterBanco.length);
			if (totalMasterFinanciamientoBanco[15] > 0 || totalMasterFinanciamientoBanco[17] > 0) {
				total[14] += totalMasterFinanciamientoBanco[14];
				total[15] += totalMasterFinanciamientoBanco[15];
				total[16] += totalMasterFinanciamientoBanco[16];
				total[17] += totalMasterFinanciamientoBanco[17];
			}
		} else if (tipoAux.equals("DINERS")) {
			System.arraycopy(totalDinersBanco, 0, total, 0, totalDinersBanco.length);
		} else if (tipoAux.equals("AMERICAN EXPRESS")) {
			System.arraycopy(totalAmexBanco, 0, total, 0, totalAmexBanco.length);
			if (totalAmexFinanciamientoBanco[15] > 0 || totalAmexFinanciamientoBanco[17] > 0) {
				total[14] += totalAmexFinanciamientoBanco[14];
				total[15] += totalAmexFinanciamientoBanco[15];
				total[16] += totalAmexFinanciamientoBanco[16];
				total[17] += totalAmexFinanciamientoBanco[17];
			}
		} else if (tipoAux.equals("AMERICAN EXPRESS PRIVADO")) {
			System.arraycopy(totalAmexPrivadoBanco, 0, total, 0,
					totalAmexPrivadoBanco.length);
			if (totalAmexPrivadoFinanciamientoBanco[15] > 0
					|| totalAmexPrivadoFinanciamientoBanco[17] > 0) {
				total[14] += totalAmexPrivadoFinanciamientoBanco[14];
				total[15] += totalAmexPrivadoFinanciamientoBanco[15];
				total[16] += totalAmexPrivadoFinanciamientoBanco[16];
				total[17] += totalAmexPrivadoFinanciamientoBanco[17];
			}
		} else if (tipoAux.equals("AMEX SAMBIL")) {
			System.arraycopy(totalAmexSambilBanco, 0, total, 0,
					totalAmexSambilBanco.length);
			if (totalAmexSambilFinanciamientoBanco[15] > 0
					|| totalAmexSambilFinanciamientoBanco[17] > 0) {
				total[14] += totalAmexSambilFinanciamientoBanco[14];
				total[15] += totalAmexSambilFinanciamientoBanco[15];
				total[16] += totalAmexSambilFinanciamientoBanco[16];
				total[17] += totalAmexSambilFinanciamientoBanco[17];
			}
		} else if (tipoAux.equals("AMEX LOCATEL")) {
			System.arraycopy(totalAmexLocatelBanco, 0, total, 0,
					totalAmexLocatelBanco.length);
			if (totalAmexLocatelFinanciamientoBanco[15] > 0
					|| totalAmexLocatelFinanciamientoBanco[17] > 0) {
				total[14] += totalAmexLocatelFinanciamientoBanco[14];
				total[15] += totalAmexLocatelFinanciamientoBanco[15];
				total[16] += totalAmexLocatelFinanciamientoBanco[16];
				total[17] += totalAmexLocatelFinanciamientoBanco[17];
			}
		} else if (tipoAux.equals("CREDITO SAMBIL")) {
			System.arraycopy(totalCredSambilBanco, 0, total, 0,
					totalCredSambilBanco.length);
		} else if (tipoAux.equals("CREDITO LOCATEL")) {
			System.arraycopy(totalCredLocatelBanco, 0, total, 0,
					totalCredLocatelBanco.length);
		} else if (tipoAux.equals("CREDITO SIGO")) {
			System.arraycopy(totalCredSigoBanco, 0, total, 0,
					totalCredSigoBanco.length);
		} else if (tipoAux.equals("CREDITO RATTAN")) {
			System.arraycopy(totalCredRattanBanco, 0, total, 0,
					totalCredRattanBanco.length);
		} else if (tipoAux.toUpperCase().equals("CREDITO EPA")
				|| tipoAux.toUpperCase().equals("CREDITO_EPA")) {
			// Both the spaced and the underscored spelling reach the same array.
			System.arraycopy(totalCredEpaBanco, 0, total, 0, totalCredEpaBanco.length);
		} else if (tipoAux.equals("SODEXHO")) {
			System.arraycopy(flag0, 0, flag, 0, flag.length);
			System.arraycopy(totalSodexhoBanco, 0, total, 0, totalSodexhoBanco.length);
		} else if (tipoAux.equals("CESTA TICKET")) {
			System.arraycopy(flag0, 0, flag, 0, flag.length);
			System.arraycopy(totalCestaBanco, 0, total, 0, totalCestaBanco.length);
		} else if (tipoAux.equals("VISA ELECTRON")) {
			System.arraycopy(flag0, 0, flag, 0, flag.length);
			System.arraycopy(totalTodoTicketBanco, 0, total, 0,
					totalTodoTicketBanco.length);
		} else if (tipoAux.equals("RECARGA EFECTIVO")) {
			System.arraycopy(flag2, 0, flag, 0, flag.length);
			System.arraycopy(totalEfectivoBanco, 0, total, 0, totalEfectivoBanco.length);
		} else if (tipoAux.equals("CHEQUE")) {
			System.arraycopy(flag0, 0, flag, 0, flag.length);
			System.arraycopy(totalChequeBanco, 0, total, 0, totalChequeBanco.length);
		}
		else if (tipoAux.startsWith("DEBITO")) {
			// Any name starting with "DEBITO" uses the debit array, after every exact match above
			// has been tried.
			System.arraycopy(totalDebitoBanco, 0, total, 0, totalDebitoBanco.length);
		} else if (tipoAux.equals("CARDS")) {
			System.arraycopy(totalCardsBanco, 0, total, 0, totalCardsBanco.length);
		} else if (otrosMediosMap.containsKey(tipoAux)) {
			System.arraycopy(flag0, 0, flag, 0, flag.length);
			// For non-bank types the live map array is returned, not a copy, so any change
			// renglonTotales makes to it stays in otrosMediosMap.
			total = (double[]) otrosMediosMap.get(tipoAux.toUpperCase());
		} else if (flagOtros) {
			System.arraycopy(flag0, 0, flag, 0, flag.length);
			// This is reached only after an unmatched credit name was seen for this bank. A name
			// never stored in the map returns null.
			total = (double[]) totalCreditoOtrosBanco.get(tipoAux);
		} else {
			// The fallback returns the per-bank cards array itself, since copying it onto itself
			// changes nothing.
			total = totalCardsBanco;
			System.arraycopy(totalCardsBanco, 0, total, 0, totalCardsBanco.length);
		}

		Object[] resultado = { flag, total };
		return (resultado);
	}

	/**
	 * Builds one waiter row from campos and adds it to both the run-wide and the per-bank waiter
	 * maps; both hold the same array. Row layout: [0] reference, [1] amount, [2] base amount, [3]
	 * sequence number. reporteMesero prints the tip as [1] minus [2].
	 */
	protected void actualizarTotalesMesero() {
		String[] datos = new String[4];

		datos[0] = this.campos[22];
		datos[1] = this.campos[4];

		// Code 136 takes its sequence number from campos[7]; every other code uses campos[8].
		if ((this.campos[0]).equals("136")) {
			datos[3] = this.campos[7];
		} else {
			datos[3] = this.campos[8];
		}

		// For code 181 the base amount is the ajuste text before the first '|'. The entry must
		// exist and contain '|', or this throws. Code 136 uses its own amount, so its tip is zero.
		// Other codes leave [2] null, and reporteMesero's Double.parseDouble fails on null.
		if ((this.campos[0]).equals("181")) {
			String tmp = (String) ajuste.get(campos[8]);
			datos[2] = tmp.substring(0, tmp.indexOf('|'));
		} else if ((campos[0]).equals("136")) {
			datos[2] = campos[4];
		}

		this.procesarTransaccion(this.detalleMesero, datos);
		this.procesarTransaccion(this.detalleMeseroBanco, datos);
	}

	/**
	 * Updates one waiter's list under the key campos[27]. Code 163 removes the first row whose
	 * sequence number equals campos[8] and adds nothing; every other code appends the row. The key
	 * is stored even when the list ends up empty.
	 */
	private void procesarTransaccion(Map detalle, String[] datos) {
		boolean salir = false;
		int i = 0;
		Vector txnMesero = new Vector();

		if (detalle.containsKey(campos[27])) {
			txnMesero = (Vector) detalle.get(campos[27]);

			if ((campos[0]).equals("163")) {
				while (!salir && i < txnMesero.size()) {
					String ref[] = (String[]) txnMesero.get(i);
					if (ref.length > 0) {
						// Rows always have four entries, so only the sequence comparison ends the
						// search early.
						if (ref[3].equals(campos[8])) {
							txnMesero.remove(i);
							salir = true;
						}
						i++;
					} else {
						salir = true;
					}
				}
			}
		}
		if (!(this.campos[0]).equals("163")) {
			txnMesero.add(datos);
		}

		detalle.put(campos[27], txnMesero);
	}

	/**
	 * Prints each waiter's transactions in key order with reference, tip and amount, then a
	 * per-waiter tip total and a grand tip total. Waiter keys must be integer strings, since they
	 * are reformatted to four digits.
	 */
	private String reporteMesero(String banco, Map meseroMap) {
		NumberFormat formatterMesero = new DecimalFormat("0000");
		StringBuffer detalle = new StringBuffer();
		String propina = "";
		String mesero = "";
		double propinaTxn = 0;
		double totalMesero = 0;
		double totalPropina = 0;
		Vector txns = new Vector();
		detalle.append(Util.NEWLINE);
		detalle.append(banco.equals("") ? "" : "--------------------------------" + Util.NEWLINE);
		detalle.append("  REPORTE DETALLADO POR MESERO  " + Util.NEWLINE);
		detalle
				.append(sistConfiguracion.isPrintBanco(banco) ? Util.formatMsg(banco, " ", 32, 'R')
						: banco.equals("") ? "" : Util.formatMsg("BANCO " + banco, " ",
								32, 'R'));
		detalle.append("--------------------------------" + Util.NEWLINE + Util.NEWLINE);
		detalle.append("MESERO                       REF" + Util.NEWLINE);
		detalle.append("PROPINA                    TOTAL" + Util.NEWLINE);
		detalle.append("--------------------------------" + Util.NEWLINE + Util.NEWLINE);

		DecimalFormat formatterMonto = ConfiguracionVP.getFormatoMonto();

		// Sorting the keys gives a stable order; they are compared as strings, so unpadded keys
		// sort "10" before "9".
		Map mapOrdenado = new TreeMap(meseroMap);
		Set referenciaMap = mapOrdenado.keySet();
		Iterator it = referenciaMap.iterator();
		while (it.hasNext()) {
			totalMesero = 0;
			mesero = (String) it.next();
			txns = (Vector) meseroMap.get(mesero);

			for (int i = 0; i < txns.size(); i++) {
				String ref[] = (String[]) txns.get(i);
				// After the first reformat the value is already padded (for example "0007"), and
				// parsing it again gives the same result.
				mesero = formatterMesero.format(Integer.parseInt(mesero));
				detalle
						.append(mesero + Util.stringFormat(ref[0], 28)
								+ Util.NEWLINE);
				// Tip equals amount minus base. For example, an amount of 115.00 with a base of
				// 100.00 prints a tip of 15.00 and adds 15.00 to the waiter total.
				propinaTxn = Double.parseDouble(ref[1]) - Double.parseDouble(ref[2]);
				propina = formatterMonto.format(propinaTxn);

				totalMesero += propinaTxn;
				// The total amount is right-aligned so the line fills 32 columns after the tip
				// text.
				detalle.append(propina
						+ Util.stringFormat(formatterMonto.format(Double.parseDouble(ref[1])),
								(32 - (propina.length())))
						+ Util.NEWLINE + Util.NEWLINE);
			}

			// The grand total adds every waiter's tip sum, not the transaction amounts.
			detalle.append("TOTAL " + formatterMesero.format(Integer.parseInt(mesero))
					+ "  Bs" + Util.stringFormat(formatterMonto.format(totalMesero), 18)
					+ Util.NEWLINE + Util.NEWLINE);
			totalPropina += totalMesero;
		}

		detalle.append("MONTO TOTAL Bs"
				+ Util.stringFormat(formatterMonto.format(totalPropina), 18) + Util.NEWLINE
				+ Util.NEWLINE);
		return (detalle.toString());
	}
}
