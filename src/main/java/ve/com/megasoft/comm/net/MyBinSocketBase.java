/*
 * Extends BinSocketBase with a reader for replies that start with a fixed-size length header,
 * using the inherited socket s, input stream sIn and bufferSize. readFull sets the read timeout,
 * polls briefly for data, reads the header in full and turns it into the body length, then reads
 * the body into an array of exactly that size. Header-phase and body-phase failures are rethrown
 * as plain Exceptions whose messages name the phase, the remote port and the remote address.
 */
package ve.com.megasoft.comm.net;

import b2b.util.BcdLib;
import b2b.util.BinSocketBase;

import java.io.IOException;
import java.net.SocketException;

import org.apache.log4j.Logger;

import ve.com.megasoft.util.Util;

public class MyBinSocketBase extends BinSocketBase{

	private static final Logger log = Logger.getLogger(MyBinSocketBase.class);
	
	/**
	 * Poll count and base pause in milliseconds used before reading the header. The pauses grow as
	 * 100, 200, 300, 400 and 500 ms, so the wait adds up to 1.5 s at most.
	 */
	private static final int REINTENTOS_DE_LECTURA = 5;
	private static final int TIEMPO_DE_ESPERA = 100;
	
	public MyBinSocketBase(String host, int puerto, int bufferSize) throws Exception{
		
		super(host, puerto, bufferSize);
		log.info("constructor");
		
	}
	
	public MyBinSocketBase(String host, int puerto, int bufferSize, boolean ssl) throws Exception {
		super(host, puerto, bufferSize, ssl, null, "");
		log.info("constructor");
	}

	public byte[] readFull(int milis, int headerSize) throws Exception{
		
		byte[] trama = null;
		byte[] buffer = new byte[bufferSize];
		int bytesLeidos = 0;
		int count = 0;
		int tramaLen = 0;
		int index = 0;

		// Leo el header en un tamaño conocido
		try{
			byte[] header = new byte[headerSize];
			
			//Definir timeout de Socket
			s.setSoTimeout(milis);
			
			// This loop only waits. Whether or not two bytes have arrived, the header read below
			// still runs and blocks for up to the socket timeout.
			for(int i = 0; i < REINTENTOS_DE_LECTURA; i++){
				if(sIn.available() < 2){
					try {
						log.info("NADA DISPONIBLE EN EL BUFFER "+sIn.available());
					}catch (Exception e) {
						log.fatal("error", e);
					}
					Util.sleep(TIEMPO_DE_ESPERA * (i + 1));
				}else{
					try {
						log.info("DATA DISPONIBLE EN EL BUFFER "+sIn.available());
					}catch (Exception e) {
						log.fatal("error", e);
					}
					break;
				}
			}
			
			bytesLeidos = sIn.read(header);
			
			if (bytesLeidos == -1) {
				log.fatal("No existe data que leer, Puerto " + s.getPort() + " IP " + s.getInetAddress().toString());
				throw new Exception("No existe data que leer, Puerto " + s.getPort() + " IP " + s.getInetAddress().toString());
			}
			
			// Completa el header si llego de forma parcial
			while (bytesLeidos < headerSize) {
				// One read may return fewer than headerSize bytes. This loop keeps filling the
				// rest of header until it is full, or fails if the stream ends first.
				int leidos = sIn.read(header, bytesLeidos, headerSize - bytesLeidos);
				if (leidos == -1) {
					throw new Exception("Header incompleto, leidos " + bytesLeidos + " de " + headerSize);
				}
				bytesLeidos += leidos;
			}
			
			//Obtener tamaño de la trama
			tramaLen = Integer.parseInt(BcdLib.bytes_hexStr(header), 16);

			trama = new byte[tramaLen];
		} catch ( Exception e) {
			log.fatal("error", e);
			throw new Exception("Falla Proceso de Lectura y calculo del Header, Causa: " + e.getMessage() + " Puerto " + s.getPort() + " IP " + s.getInetAddress().toString());
		}

		try{
			StringBuffer tramas = new StringBuffer();
			// Each read asks for at most the smaller of bufferSize and the bytes still missing, so
			// trama is never overrun. With tramaLen 2500 and bufferSize 1024, the reads ask for
			// 1024, 1024 and 452 bytes. A length of 0 skips the loop and returns an empty array.
			while (count < tramaLen) {
				// Posibilidad de timeout
				bytesLeidos = sIn.read(buffer, 0, Math.min(bufferSize, tramaLen - count));
				
				count += bytesLeidos;
				tramas.append("\n TotalBytesLeidos = " + count + " BytesLeidos = " + bytesLeidos + " Tamaño total Trama = " + tramaLen);
				tramas.append("\n Contenido Parcial= " + BcdLib.bytes_hexStr(buffer));

				if (bytesLeidos == -1) {
					throw new IOException("Conexion cerrada antes de completar la trama, leidos " + (count + 1) + " de " + tramaLen);
				}

				// Rellena en board
				for (int i = 0; i < bytesLeidos; i++) {
					trama[index++] = buffer[i];
				}
				
				buffer = new byte[bufferSize];
				
			}

			log.info("fin");

			return trama;

		} catch (SocketException se) {
			log.fatal("error", se);
			throw new Exception("Fallo en el socket, Causa: " + se.getMessage() + " Puerto " + s.getPort() + " IP " + s.getInetAddress().toString(), se);
		} catch (IOException ioe) {
			log.fatal("error", ioe);
			throw new Exception("Fallo en la lectura de datos, Causa: " + ioe.getMessage() + " Puerto " + s.getPort() + " IP " + s.getInetAddress().toString(), ioe);
		} catch (Exception e) {
			log.fatal("error", e);
			throw new Exception("Fallo en la Inicializacion de Buffer, Causa: " + e.getMessage() + " Puerto " + s.getPort() + " IP " + s.getInetAddress().toString(), e);
		}
	}
}
