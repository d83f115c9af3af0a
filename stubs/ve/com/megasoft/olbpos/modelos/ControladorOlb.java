/*
 * Stand-in for the controller of the external OLB services-payment module (a separate product,
 * not served). It keeps a cart of bill payments, shows it for the cashier to confirm, "pays" each
 * item, writes the receipts and closes the lot. Its settings are olbpos.properties in the folder
 * the POS names ([posOLB-proceso] pathApplServiciosOLB):
 *   RIF_ENTIDAD, CODIGO_VTID           data printed on the receipts
 *   RUTA_RECIBO                        receipt file of the last payment (its folder keeps the lot)
 *   RUTA_RECIBO_CIERRE                 closing receipt; %f = date, %v = VTID
 *   servicio<n>=proveedor,tipo,servicio,monto   the services the cashier is offered (n from 1)
 *   rechazarServicios=s1,s2            services the provider declines
 */
package ve.com.megasoft.olbpos.modelos;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import ve.com.megasoft.olbpos.beans.CamposAdicionales;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;

public class ControladorOlb {

	private static final Logger log = Logger.getLogger(ControladorOlb.class);

	private static ControladorOlb instancia = null;

	private Properties parametros = new Properties();
	private List<TransaccionServicio> carrito = new ArrayList<TransaccionServicio>();
	private List<TransaccionServicio> procesadas = new ArrayList<TransaccionServicio>();
	private CamposAdicionales camposAdicionales = new CamposAdicionales();
	private String ultimoRecibo = "";
	private JDialog ventana = null;

	private ControladorOlb(String rutaConfOLB) throws IOException {
		InputStream in = new FileInputStream(rutaConfOLB + "olbpos.properties");
		try {
			parametros.load(in);
		} finally {
			in.close();
		}
	}

	public static synchronized ControladorOlb getInstance(String rutaConfOLB) throws Exception {
		if (instancia == null) {
			instancia = new ControladorOlb(rutaConfOLB);
		}
		return instancia;
	}

	public static ControladorOlb getInstance() {
		return instancia;
	}

	public static String getValorParametro(String clave) {
		return instancia == null ? "" : instancia.parametros.getProperty(clave, "").trim();
	}

	public void vaciarCarrito() {
		carrito.clear();
		procesadas.clear();
		ultimoRecibo = "";
	}

	public void setCamposAdicionales(CamposAdicionales camposAdicionales) {
		this.camposAdicionales = camposAdicionales;
	}

	/**
	 * Ventana modal con los servicios de la configuracion: lo marcado al aceptar pasa al carrito.
	 */
	public void mostrarVentanaPrincipal(int x, int y) {
		final List<TransaccionServicio> servicios = new ArrayList<TransaccionServicio>();
		for (int i = 1; getValorParametro("servicio" + i).length() > 0; i++) {
			String[] campos = getValorParametro("servicio" + i).split(",");
			servicios.add(new TransaccionServicio(campos[0].trim(), campos[1].trim(), campos[2].trim(), campos[3].trim()));
		}
		ventana = new JDialog((Frame) null, "Pago de Servicios", true);
		JPanel lista = new JPanel(new GridLayout(0, 1));
		final List<JCheckBox> casillas = new ArrayList<JCheckBox>();
		for (TransaccionServicio servicio : servicios) {
			JCheckBox casilla = new JCheckBox(servicio.toString(), true);
			casillas.add(casilla);
			lista.add(casilla);
		}
		JButton aceptar = new JButton("Aceptar");
		aceptar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				carrito.clear();
				for (int i = 0; i < casillas.size(); i++) {
					if (casillas.get(i).isSelected()) {
						carrito.add(servicios.get(i));
					}
				}
				ventana.dispose();
			}
		});
		JButton cancelar = new JButton("Cancelar");
		cancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				carrito.clear();
				ventana.dispose();
			}
		});
		JPanel botones = new JPanel();
		botones.add(aceptar);
		botones.add(cancelar);
		ventana.getContentPane().add(lista, BorderLayout.CENTER);
		ventana.getContentPane().add(botones, BorderLayout.SOUTH);
		ventana.pack();
		ventana.setLocation(x, y);
		ventana.setVisible(true);
	}

	public void cerrarPantallaPrincipal() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (ventana != null) {
					ventana.dispose();
				}
			}
		});
	}

	public BigDecimal getMontoAcumulado() {
		return sumar(carrito, false);
	}

	public BigDecimal getMontoAprobadas() {
		return sumar(procesadas, true);
	}

	private BigDecimal sumar(List<TransaccionServicio> transacciones, boolean soloAprobadas) {
		BigDecimal total = BigDecimal.ZERO;
		for (TransaccionServicio t : transacciones) {
			if (!soloAprobadas || t.getMotivoFalla() == null) {
				total = total.add(new BigDecimal(t.getMonto()));
			}
		}
		return total;
	}

	/**
	 * Paga cada servicio del carrito: el proveedor rechaza los de rechazarServicios; los demas se
	 * aprueban con un codigo propio. Escribe el recibo y anota los aprobados en el lote del cierre.
	 */
	public List procesarTransacciones() throws IOException {
		List<String> rechazados = Arrays.asList(getValorParametro("rechazarServicios").split("\\s*,\\s*"));
		String hora = new SimpleDateFormat("HHmmss").format(new Date());
		procesadas.clear();
		StringBuffer recibo = encabezado("PAGO DE SERVICIOS");
		recibo.append("CEDULA   : ").append(valor("CEDULA_CLIENTE")).append('\n');
		recibo.append("CUENTA   : ").append(valor("TIPO_CUENTA")).append("\n\n");
		StringBuffer lote = new StringBuffer();
		for (int i = 0; i < carrito.size(); i++) {
			TransaccionServicio t = carrito.get(i);
			if (rechazados.contains(t.getServicio())) {
				t.setResultado("05", "", "SERVICIO RECHAZADO POR EL PROVEEDOR");
			} else {
				t.setResultado("00", hora.substring(2) + (i + 1), null);
				lote.append(t.getNombreProveedor()).append(';').append(t.getServicio()).append(';').append(t.getMonto())
						.append(';').append(t.getCodigoAprobacion()).append('\n');
			}
			procesadas.add(t);
			recibo.append(t.toString()).append('\n');
			recibo.append(t.getMotivoFalla() == null ? "APROBACION: " + t.getCodigoAprobacion() : "FALLA: " + t.getMotivoFalla())
					.append('\n');
		}
		recibo.append("\nTOTAL APROBADO: ").append(getMontoAprobadas()).append('\n');
		File archivo = new File(getValorParametro("RUTA_RECIBO"));
		escribir(archivo, recibo.toString(), false);
		escribir(archivoLote(), lote.toString(), true);
		ultimoRecibo = archivo.getPath();
		log.info("servicios procesados: " + procesadas.size());
		return new ArrayList<TransaccionServicio>(procesadas);
	}

	public String getUltimoRecibo() {
		return ultimoRecibo;
	}

	public void mostrarPantallaConfiguracion(JDialog dialogo) {
		JTextArea texto = new JTextArea();
		for (String clave : parametros.stringPropertyNames()) {
			texto.append(clave + " = " + parametros.getProperty(clave) + "\n");
		}
		texto.setEditable(false);
		dialogo.setTitle("Configuracion de Servicios");
		dialogo.setModal(true);
		dialogo.getContentPane().add(new JScrollPane(texto));
		dialogo.pack();
		dialogo.setVisible(true);
	}

	/**
	 * Cierra el lote de pagos aprobados: escribe el recibo de cierre con su cantidad y total, vacia
	 * el lote y devuelve la ruta del recibo.
	 */
	public String cierreCaja() throws IOException {
		int cantidad = 0;
		BigDecimal total = BigDecimal.ZERO;
		File lote = archivoLote();
		if (lote.exists()) {
			BufferedReader in = new BufferedReader(new FileReader(lote));
			try {
				for (String linea = in.readLine(); linea != null; linea = in.readLine()) {
					cantidad++;
					total = total.add(new BigDecimal(linea.split(";")[2]));
				}
			} finally {
				in.close();
			}
		}
		StringBuffer recibo = encabezado("CIERRE DE SERVICIOS");
		recibo.append("TRANSACCIONES: ").append(cantidad).append('\n');
		recibo.append("TOTAL        : ").append(total).append('\n');
		String vtid = valor("VTID").length() > 0 ? valor("VTID") : getValorParametro("CODIGO_VTID");
		String ruta = getValorParametro("RUTA_RECIBO_CIERRE").replace("%f", new SimpleDateFormat("yyyyMMdd").format(new Date()))
				.replace("%v", vtid);
		File archivo = new File(ruta).getAbsoluteFile();
		escribir(archivo, recibo.toString(), false);
		lote.delete();
		return archivo.getPath();
	}

	private StringBuffer encabezado(String titulo) {
		StringBuffer texto = new StringBuffer(titulo).append('\n');
		texto.append("FECHA    : ").append(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())).append('\n');
		texto.append("RIF      : ").append(getValorParametro("RIF_ENTIDAD")).append('\n');
		texto.append("CAJA SERV: ").append(getValorParametro("CODIGO_VTID")).append('\n');
		return texto;
	}

	private String valor(String clave) {
		String valor = camposAdicionales == null ? null : camposAdicionales.get(clave);
		return valor == null ? "" : valor;
	}

	private File archivoLote() {
		return new File(new File(getValorParametro("RUTA_RECIBO")).getAbsoluteFile().getParentFile(), "loteServicios.txt");
	}

	private static void escribir(File archivo, String texto, boolean agregar) throws IOException {
		archivo.getAbsoluteFile().getParentFile().mkdirs();
		Writer out = new FileWriter(archivo, agregar);
		try {
			out.write(texto);
		} finally {
			out.close();
		}
	}
}
