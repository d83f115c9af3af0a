/*
 * Starts the same two-mode program as the generic launcher, but ignores the command line and
 * always uses a fixed argument set that points at ./conf_visanet/. Because the fixed mode argument
 * is empty, it is not a number and definirRuta picks mode 1. As a result, the Swing path through
 * createAndShowGUI always runs, and it exits unless the system tray is enabled. listener, the
 * socket mode that starts one ServerVpos thread per connection, is present but is not reached with
 * these arguments.
 */
package ve.com.megasoft.universal.app;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.ServerVpos;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Log4JConfigurator;

public final class MegaVposVisanet extends JFrame {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(MegaVposVisanet.class);

	private int tipo;
	private String ruta;
	private final String ESPACIO = " ";
	/**
	 * Null if the VPosUniversal constructor throws in createAndShowGUI.
	 */
	private VPosUniversal aux;

	private MegaVposVisanet() {
		log.info("constructor");
	}

	private void createAndShowGUI(String ruta) {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("ruta:" + ruta);
		}
		String lookAndFeel = null;
		lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
		// Metal is applied last, so it is the look and feel in effect.
		JFrame.setDefaultLookAndFeelDecorated(true);
		try {
			UIManager.setLookAndFeel(lookAndFeel);
			MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
			UIManager.setLookAndFeel(new MetalLookAndFeel());
		} catch (ClassNotFoundException e1) {
			log.fatal("error", e1);
		} catch (InstantiationException e1) {
			log.fatal("error", e1);
		} catch (Exception e1) {
			log.fatal("error", e1);
		}
		try {
			aux = new VPosUniversal(ruta);
		} catch (VposUniversalException e) {
			log.fatal("error", e);
		}
		// Exits with status 0 if loading failed or the system tray is disabled.
		if (aux == null || !aux.getConfiguracion().isSystemTrayActive()) {
			log.fatal("Se sale por !(aux != null && aux.getSistConfiguracion().isSystemTrayActive())");
			log.fatal(aux);
			System.exit(0);
		}

		log.info("fin");
	}

	public static void main(String[] arg) {
		// These arguments replace the real command line: an empty mode and the configuration
		// directory.
		String[] args = {"", "./conf_visanet/"};
		inicializarLog4j(args);
		final MegaVposVisanet vpos = new MegaVposVisanet();
		vpos.setRuta(vpos.definirRuta(args));

		if (vpos.getTipo() == 1) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					vpos.createAndShowGUI(vpos.getRuta());
				}
			});
		} else {
			vpos.listener(vpos.getRuta());
		}
	}

	private static void inicializarLog4j(String[] args) {
		String ruta = "";
		// With the fixed arguments this resolves to "./conf_visanet/" + separator + "log4j.xml".
		if (args != null && args.length > 0) {
			ruta = args[1] + File.separator + "log4j.xml";
		} else {
			ruta = "./conf" + File.separator + "log4j.xml";
		}
		Log4JConfigurator.configure(ruta);
		log.info("log4j inicializado");

	}

	private String definirRuta(String[] args) {
		StringBuffer tmp = new StringBuffer();
		StringBuffer ruta = new StringBuffer();

		if (args.length > 0) {
			// Vooy a definir si el modo es grafico o por consola
			try {
				// The empty string from main throws NumberFormatException, so tipo becomes 1.
				this.tipo = Integer.parseInt(args[0]);
			} catch (NumberFormatException e) {
				this.tipo = 1;
			}
		} else {
			this.tipo = 1;
		}

		// Voy a concatenar los argumentos para el caso en que la ruta tenga
		// nombre de directorio separado por espacios
		if (args.length > 1) {
			for (int i = 1; i < args.length; i++) {
				tmp.append(args[i] + this.ESPACIO);
			}
		}

		if (this.tipo == 1) {
			ruta.append(":1:");
		} else {
			ruta.append(":-99:");
		}
		if (args.length > 1) {
			// With the fixed arguments, tmp is "./conf_visanet/ ", and the result after trimming
			// is ":1:./conf_visanet/".
			ruta.append((tmp.toString()).substring(0, tmp.length() - 1));
		} else {
			ruta.append("./conf/");
		}

		return ruta.toString();
	}

	private void listener(String ruta) {
		log.info("inicio");
		ServerSocket socket = null;
		Socket incoming = null;
		ServerVpos sVpos = null;
		VPosUniversal cVpos;
		try {
			cVpos = new VPosUniversal(ruta);
			try {
				// If the configured port cannot be bound, the process exits with status 1.
				socket = new ServerSocket(cVpos.getConfiguracion().getPuerto());
			} catch (IOException e) {
				log.fatal("error", e);
				System.exit(1);
			}

			// A failed accept is logged and retried after a one-second pause. Each successful
			// accept starts a ServerVpos thread that gets the same path.
			while (true) {
				incoming = null;
				try {
					incoming = socket.accept();
				} catch (IOException e) {
					log.error("error", e);
					ve.com.megasoft.util.Util.sleep(1000);
					continue;
				}
				sVpos = new ServerVpos(incoming, ruta);
				sVpos.start();
			}
		} catch (VposUniversalException e1) {
			// Reached only when the VPosUniversal constructor throws; the method then returns with
			// no socket opened.
			log.fatal("error", e1);
			log.info("fin");
			return;
		}
	}

	// GETTER AND SETTERS //

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public String getRuta() {
		return ruta;
	}

	public void setRuta(String ruta) {
		this.ruta = ruta;
	}

	public VPosUniversal getAux() {
		return aux;
	}

	public void setAux(VPosUniversal aux) {
		this.aux = aux;
	}

}
