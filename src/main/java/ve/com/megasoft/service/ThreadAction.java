package ve.com.megasoft.service;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.error.VposUniversalException;
import ve.com.megasoft.service.bean.RequestAction;
import ve.com.megasoft.service.bean.ResponseAction;
import ve.com.megasoft.service.comunication.ComunicationHandler;
import ve.com.megasoft.service.comunication.ServerSocketVpos;
import ve.com.megasoft.service.message.MessageHandler;
import ve.com.megasoft.service.message.XmlBuilder;
import ve.com.megasoft.service.workflow.VposActionBuilder;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.IniFile;

public class ThreadAction extends Thread {

	private static final Logger log = Logger.getLogger(ThreadAction.class);

	private RequestAction request;

	private ResponseAction response;

	private ComunicationHandler server;

	private boolean vposComunication;


	public ThreadAction(String rutaConf) throws VposUniversalException {
		log.info("inicio");
		IniFile vposUniversal = null;
		try {
			vposUniversal = new IniFile(rutaConf + "vposuniversal.ini");
		} catch (VPosException e) {
			log.error("error", e);
			throw new VposUniversalException(e);
		}
		// Tipo de configuracion para el server
		int puerto = vposUniversal.getInt("server", "puerto", 0);
		int timeoutDatos = vposUniversal.getInt("server", "timeoutEntradaDatos", 0) * 1000;
		int header = vposUniversal.getInt("server", "header", 2);
		int buffer = vposUniversal.getInt("server", "buffer", 1024);
		int retryNumber = vposUniversal.getInt("server", "retryNumber", 5);
		int waitTime = vposUniversal.getInt("server", "waitTime", 100);
		//vposComunication : la peticion se lee con ComunicationHandler.read en lugar de linea por linea
		vposComunication = vposUniversal.getInt("server", "vposMessage", 0) != 0 ? true : false;
		server = new ServerSocketVpos(puerto, timeoutDatos, header, buffer, retryNumber, waitTime);
		vposUniversal = null;
		log.info("fin");
	}

	/**
	 * Listens for client requests in a loop, converts each XML request into a
	 * RequestAction, runs it and writes the XML response back to the client.
	 */
	private void execute() {
		log.info("inicio");
		boolean loopListener = true;

		MessageHandler xml = null;
		response = null;

		while (loopListener) {
			try {
				server.listen("Waiting for request");

				// Both readers below wait for the request themselves and end on a client that
				// closed without sending, so this wait is bounded.
				for (int espera = 0; espera < 10 && server.getInputStream().available() < 1; espera++)
					Util.sleep(500);

				StringBuffer xmlEnBruto = new StringBuffer();

				if (vposComunication) {
					log.debug("Entra por vposComunicacion");
					String aux = server.read("reading the request");
					log.info(aux);
					xmlEnBruto = new StringBuffer(aux);
				} else {
					log.debug("Entra por la alterna a vposComunicacion");
					InputStream is = server.getInputStream();
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(isr);

					String l = null;
					while ((l = br.readLine()) != null) {
						xmlEnBruto.append(l);
					}

				}

				xml = new XmlBuilder(xmlEnBruto.toString());

				log.debug(xmlEnBruto.toString());

				request = (RequestAction) xml.toObject();
				VposActionBuilder builder = new VposActionBuilder(request);
				response = builder.startService();

			} catch (Throwable e) {
				log.error("error", e);
				if (response == null)
					response = new ResponseAction();
				response = this.createResponseForError(e);
			}
			try {
				xml = new XmlBuilder(response, server.getOutputStream());
				xml.toOutputStream();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				server.closeSocket("Error Finish Action");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		log.info("fin");
	}

	private ResponseAction createResponseForError(Throwable t) {
		log.info("inicio");
		ResponseAction response = new ResponseAction();
		String mensaje = t.getLocalizedMessage();
		String codigo = "99";

		if (mensaje != null) {
			log.debug(mensaje);
			Pattern p = Pattern.compile("^VPOS_ERROR_(\\S{2,3}):(.*)$|^(\\S{2,3}):(.*)$");
			Matcher m = p.matcher(mensaje);
			if (m.matches()) {
				codigo = m.group(1);
				if (codigo == null)
					codigo = m.group(3);
				mensaje = m.group(2);
				if (mensaje == null)
					mensaje = m.group(4);
				mensaje = mensaje.trim();
			}
		}
		if (mensaje == null || mensaje.length() == 0)
			mensaje = "Error grave en el VPos, notifique a Proveedor Ejemplo";
		response.addAtributoRespuesta("CodRespuesta", codigo);
		response.addAtributoRespuesta("MensajeRespuesta", mensaje);
		log.info("fin");
		return response;
	}

	/**
	 * Inicia el servicio XML: args[0] = carpeta de configuracion (por defecto ./conf/).
	 */
	public static void main(String[] args) throws Exception {
		String ruta = args.length > 0 ? args[0] : "./conf/";
		InstanciaVPosUniversal.setVposUniversalServer(ruta);
		InstanciaVPosUniversal.setVpos();
		new InstanciaConfiguracion().start();
		new ThreadAction(ruta).start();
	}

	/**
	 * Override of Thread run. The request loop runs on this thread, leaving the Swing event thread
	 * free for the forms that the requests open.
	 */
	public void run() {
		log.debug("inicio");
		execute();
		log.debug("fin");
	}
}
