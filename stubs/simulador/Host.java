/*
 * Stand-in for the authorisation host (a server that can't be had): a small TCP server on loopback.
 * One frame per connection: a 2-byte big-endian length and a body in the codec of the b2b stand-in
 * (b2b.formatters.hibrido.Formatter, configured by <rutaConf>iso.xml). It answers every request from
 * what the request carries: approvals with the sequence and caja echoed, authorisation ids and
 * references it generates, batch numbers and settlement totals from what it approved, EMV public keys
 * from its settings. It declines by the rule in its settings (listed card numbers, an amount limit).
 * Start: java -cp "target/classes:target/lib/*" simulador.Host stubs/simulador/host.properties
 */
package simulador;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.math.BigInteger;
import java.net.Socket;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

import b2b.formatters.hibrido.Formatter;
import b2b.platform.base.IsoCmdTransport;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class Host {

	private static final Logger log = Logger.getLogger(Host.class);

	private final String rutaConf;
	private final Properties ajustes;
	private final Formatter formato = new Formatter();
	private final List<IsoCmdTransport> solicitudes = new ArrayList<IsoCmdTransport>();
	// Por caja: lote abierto y transacciones aprobadas del lote (secuencia -> monto en centimos)
	private final Map<String, Integer> lotes = new HashMap<String, Integer>();
	private final Map<String, Map<String, Long>> aprobadas = new HashMap<String, Map<String, Long>>();
	private long contador = 0;
	private ServerSocket servidor;
	private Thread hilo;

	public Host(String rutaConf, Properties ajustes) {
		this.rutaConf = rutaConf;
		this.ajustes = ajustes;
	}

	/** Escucha en 127.0.0.1, puerto de los ajustes (0 = cualquiera libre). */
	public void iniciar() throws IOException {
		try {
			formato.setXMLFile(new File(rutaConf + "iso.xml"));
		} catch (Exception e) {
			throw new IOException("iso.xml ilegible en " + rutaConf, e);
		}
		servidor = new ServerSocket(Integer.parseInt(ajustes.getProperty("puerto", "7001").trim()), 50,
				InetAddress.getByName("127.0.0.1"));
		hilo = new Thread(new Runnable() {
			public void run() {
				atender();
			}
		}, "Host");
		hilo.setDaemon(true);
		hilo.start();
		log.info("Host escuchando en el puerto " + getPuerto());
	}

	public int getPuerto() {
		return servidor.getLocalPort();
	}

	public void detener() {
		try {
			servidor.close();
			hilo.join(2000);
		} catch (Exception e) {
			log.error("detener", e);
		}
	}

	/** Las solicitudes recibidas, en orden. */
	public synchronized List<IsoCmdTransport> getSolicitudes() {
		return new ArrayList<IsoCmdTransport>(solicitudes);
	}

	private void atender() {
		while (!servidor.isClosed()) {
			try (Socket conexion = servidor.accept()) {
				conexion.setSoTimeout(10000);
				DataInputStream entrada = new DataInputStream(conexion.getInputStream());
				byte[] cuerpo = new byte[entrada.readUnsignedShort()];
				entrada.readFully(cuerpo);
				IsoCmdTransport solicitud = formato.decodificar(cuerpo);
				log.info("Solicitud: " + solicitud);
				IsoCmdTransport respuesta = responder(solicitud);
				log.info("Respuesta: " + respuesta);
				byte[] datos = formato.codificar(respuesta);
				byte[] trama = new byte[datos.length + 2];
				trama[0] = (byte) (datos.length >> 8);
				trama[1] = (byte) datos.length;
				System.arraycopy(datos, 0, trama, 2, datos.length);
				conexion.getOutputStream().write(trama);
				conexion.getOutputStream().flush();
			} catch (Exception e) {
				if (!servidor.isClosed())
					log.error("atender", e);
			}
		}
	}

	/** La respuesta a una solicitud; el tipo de transaccion son los dos primeros digitos de Ib003. */
	synchronized IsoCmdTransport responder(IsoCmdTransport s) throws Exception {
		solicitudes.add(s);
		String ib003 = valor(s, "Ib003");
		String tipo = ib003.length() >= 2 ? ib003.substring(0, 2) : "";
		String vtid = valor(s, "vtid");
		Date ahora = new Date();
		IsoCmdTransport r = new IsoCmdTransport();
		r.addField("seqnum", valor(s, "SeqNum"));
		r.addField("vtid", vtid);
		r.addField("Ib003", ib003);
		r.addField("b012", new SimpleDateFormat("HHmmss").format(ahora));
		r.addField("b013", new SimpleDateFormat("MMdd").format(ahora));
		r.addField("authname", ajustes.getProperty("adquiriente", "PRUEBA"));
		r.addField("b041", ajustes.getProperty("terminal", "00000001"));
		r.addField("b042", ajustes.getProperty("afiliacion", "000000000000001"));
		Map<String, Long> lote = lote(vtid);
		r.addField("batchnum", String.valueOf(lotes.get(vtid)));
		String codigo = "00";
		// Una anulacion lleva el monto de la original; una devolucion, el suyo (b004)
		String original = valor(s, "SeqNumX");
		long monto = tipo.equals("80") && lote.containsKey(original) ? lote.get(original) : monto(s);
		if (tipo.equals("91")) {
			codigo = llave(ib003, r);
		} else if (tipo.equals("92")) {
			cierre(vtid, lote, r);
		} else if (tipo.equals("85")) {
			r.addField("wk", resumen((vtid + valor(s, "SeqNum") + ahora.getTime()).getBytes()).substring(0, 32));
			r.addField("PinPadIdx", ajustes.getProperty("indiceLlaveMaestra", "1"));
			r.addField("productos_disponibles", ajustes.getProperty("productos", "0"));
		} else if (tipo.equals("04") || tipo.equals("17")) {
			// Reverso o advice negativo: la original sale del lote
			lote.remove(valor(s, "SeqNumX"));
		} else if (!tipo.equals("97") && !tipo.equals("99") && !tipo.equals("16")) {
			// Cambio de PIN (70): sin el PIN block nuevo la clave es invalida; no entra al lote
			codigo = tipo.equals("70") && valor(s, "nuevo_pinblock").length() == 0 ? "55" : evaluar(s);
			if (codigo.equals("00"))
				datosAprobacion(tipo, s, r);
			if (codigo.equals("00") && tipo.equals("80"))
				lote.remove(original);
			else if (codigo.equals("00") && tipo.equals("20"))
				// Devolucion: el lote conserva el resto de la original
				lote.put(original, (lote.containsKey(original) ? lote.get(original) : 0) - monto);
			else if (codigo.equals("00") && !tipo.startsWith("3") && !tipo.equals("70"))
				lote.put(valor(s, "SeqNum"), monto(s));
		}
		r.addField("b039", codigo);
		r.addField("PaymentRespcode", codigo.equals("00") ? "APROBADA" : "NEGADA");
		if (codigo.equals("00")) {
			contador++;
			r.addField("b037", new SimpleDateFormat("yyDDD").format(ahora) + Conversion.ajustaNum(String.valueOf(contador), 7));
			r.addField("b038", Conversion.ajustaNum(new BigInteger(resumen((vtid + valor(s, "SeqNum") + contador).getBytes()), 16)
					.mod(BigInteger.valueOf(1000000)).toString(), 6));
			String pan = pan(s);
			if (pan.length() > 0)
				r.addField("cardname", pan.startsWith("4") ? "Visa" : pan.startsWith("5") ? "MasterCard" : "TARJETA");
		}
		r.addField("voucher", codigo.equals("00") && tipo.length() > 0 ? voucher(tipo, s, r, monto) : "");
		r.addField("IndicadorSoloCopia", "0");
		return r;
	}

	/**
	 * El voucher de una aprobacion, lineas separadas por <LF> entre <P1> y </P1>, con los datos de
	 * la solicitud y de la respuesta y el monto aprobado, anulado o devuelto; las consultas (3x)
	 * llevan el saldo de los ajustes.
	 */
	private String voucher(String tipo, IsoCmdTransport s, IsoCmdTransport r, long monto) {
		String pan = pan(s);
		StringBuilder v = new StringBuilder("<P1>");
		v.append(valor(r, "authname")).append("<LF>");
		v.append(tipo.startsWith("3") ? "CONSULTA" : tipo.equals("80") ? "ANULACION" : tipo.equals("20") ? "DEVOLUCION" : "TRANSACCION APROBADA").append("<LF>");
		v.append("CAJA: ").append(valor(s, "vtid")).append(" SEC: ").append(valor(s, "SeqNum")).append("<LF>");
		if (pan.length() > 4)
			v.append("TARJETA: ").append(Util.repeat('*', pan.length() - 4)).append(pan.substring(pan.length() - 4)).append("<LF>");
		if (tipo.startsWith("3"))
			v.append("SALDO DISPONIBLE: ").append(Conversion.formatMontoString(ajustes.getProperty("saldoDisponible", "0"))).append("<LF>");
		else
			v.append("MONTO: ").append(Conversion.formatMontoString(String.valueOf(monto))).append("<LF>");
		v.append("APROBACION: ").append(valor(r, "b038")).append(" REF: ").append(valor(r, "b037")).append("<LF>");
		return v.append("</P1>").toString();
	}

	/** Regla de rechazo de los ajustes: tarjeta listada o monto sobre el maximo. */
	private String evaluar(IsoCmdTransport s) {
		String pan = pan(s);
		if (pan.length() > 0 && Arrays.asList(ajustes.getProperty("rechazarTarjetas", "").split("\\s*,\\s*")).contains(pan))
			return ajustes.getProperty("codigoTarjetaRechazada", "05");
		String maximo = ajustes.getProperty("montoMaximo", "").trim();
		if (maximo.length() > 0 && monto(s) > Long.parseLong(maximo))
			return ajustes.getProperty("codigoMontoExcedido", "51");
		return "00";
	}

	/**
	 * Datos de las aprobaciones: cuotas de financiamiento (38), porcentaje de descuento (33),
	 * productos de lealtad (32) y, si la solicitud trae Porc_Desc, el descuento y la diferencia.
	 */
	private void datosAprobacion(String tipo, IsoCmdTransport s, IsoCmdTransport r) {
		String porcentaje = valor(s, "Porc_Desc");
		if (porcentaje.matches("\\d+")) {
			long descuento = monto(s) * Long.parseLong(porcentaje) / 100;
			r.addField("monto_descuento", String.valueOf(descuento));
			r.addField("monto_dif", String.valueOf(monto(s) - descuento));
		}
		if (tipo.equals("32")) {
			r.addField("productos_disponibles", ajustes.getProperty("productos", "0"));
		} else if (tipo.equals("38")) {
			StringBuffer cuotas = new StringBuffer();
			for (String plan : ajustes.getProperty("planesCuotas", "03,06,12").split("\\s*,\\s*")) {
				long n = Long.parseLong(plan);
				cuotas.append(Conversion.ajustaNum(plan, 2)).append(Conversion.ajustaNum(String.valueOf((monto(s) + n - 1) / n), 12));
			}
			r.addField("cuotas_consulta", cuotas.append("00").toString());
		} else if (tipo.equals("33")) {
			r.addField("Porc_Desc", ajustes.getProperty("porcentajeDescuento", "10"));
		}
	}

	/**
	 * Cierre: totales del lote de la caja (cantidad y monto), el codigo verificador del lote
	 * (nombre de 30, codigo de 3, lote de 6) y la apertura del lote siguiente.
	 */
	private void cierre(String vtid, Map<String, Long> lote, IsoCmdTransport r) {
		long total = 0;
		for (Long monto : lote.values())
			total += monto.longValue();
		String nombre = ajustes.getProperty("adquiriente", "PRUEBA") + "                              ";
		r.addField("totalTransacciones", String.valueOf(lote.size()));
		r.addField("totalMonto", String.valueOf(total));
		r.addField("CodigoVerificador", nombre.substring(0, 30)
				+ Conversion.ajustaNum(String.valueOf((lote.size() * 31 + total) % 1000), 3)
				+ Conversion.ajustaNum(String.valueOf(lotes.get(vtid)), 6));
		lote.clear();
		lotes.put(vtid, lotes.get(vtid) + 1);
	}

	/**
	 * Llaves publicas EMV de los ajustes (llave.N=rid,indice,exponente,modulo,ddMMyy). Ib003 pide
	 * "91" + parte + indice; un modulo mas largo que llaves.largoParte va en partes (indicador 1, 2...,
	 * 99 la ultima; 0 una llave de una parte). El Ib003 de la respuesta termina en "01" si quedan
	 * partes o llaves por pedir.
	 */
	private String llave(String ib003, IsoCmdTransport r) throws Exception {
		int parte = Integer.parseInt(ib003.substring(2, 4));
		int indice = Integer.parseInt(ib003.substring(4));
		String definicion = ajustes.getProperty("llave." + indice);
		if (definicion == null)
			return "25";
		String[] d = definicion.split("\\s*,\\s*");
		int largoParte = Integer.parseInt(ajustes.getProperty("llaves.largoParte", "256"));
		int partes = (d[3].length() + largoParte - 1) / largoParte;
		if (parte >= partes)
			return "25";
		r.addField("keyRid", d[0]);
		r.addField("keyIndex", d[1]);
		r.addField("keyExponent", d[2]);
		r.addField("keyValueEMV", d[3].substring(parte * largoParte, Math.min(d[3].length(), (parte + 1) * largoParte)));
		r.addField("keyExpDate", d[4]);
		r.addField("keyLength", String.valueOf(d[3].length() / 2));
		r.addField("hash", resumen(Conversion.hexStr_bytes(d[0] + d[1] + d[3] + d[2])));
		boolean ultimaParte = parte == partes - 1;
		r.addField("indLlaveCompuesta", partes == 1 ? "0" : ultimaParte ? "99" : String.valueOf(parte + 1));
		boolean quedan = !ultimaParte || ajustes.getProperty("llave." + (indice + 1)) != null;
		r.addField("Ib003", ib003.substring(0, 4) + (quedan ? "01" : "00"));
		return "00";
	}

	private Map<String, Long> lote(String vtid) {
		if (!lotes.containsKey(vtid)) {
			lotes.put(vtid, 1);
			aprobadas.put(vtid, new LinkedHashMap<String, Long>());
		}
		return aprobadas.get(vtid);
	}

	/** Numero de tarjeta: b002 o el track 2 (b035) hasta el separador. */
	private static String pan(IsoCmdTransport s) {
		String pan = valor(s, "b002");
		if (pan.length() == 0)
			pan = valor(s, "b035").split("[=D]")[0];
		return pan;
	}

	/** Monto cobrado en centimos: b004, y en las compras de servicios (44) tambien el campo 54. */
	private static long monto(IsoCmdTransport s) {
		return centimos(s, "b004") + (valor(s, "Ib003").startsWith("44") ? centimos(s, "b054") : 0);
	}

	private static long centimos(IsoCmdTransport s, String campo) {
		String monto = valor(s, campo).replaceAll("[^0-9]", "");
		return monto.length() == 0 ? 0 : Long.parseLong(monto);
	}

	private static String valor(IsoCmdTransport s, String nombre) {
		String valor = s.getString(nombre);
		return valor == null ? "" : valor.trim();
	}

	/** SHA-1 en hexadecimal en mayusculas. */
	private static String resumen(byte[] datos) throws Exception {
		return Conversion.bytes_hexStr(MessageDigest.getInstance("SHA-1").digest(datos));
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Properties ajustes = new Properties();
		try (InputStream entrada = new FileInputStream(args[0])) {
			ajustes.load(entrada);
		}
		Host host = new Host(ajustes.getProperty("rutaConf", "conf/"), ajustes);
		host.iniciar();
		host.hilo.join();
	}
}
