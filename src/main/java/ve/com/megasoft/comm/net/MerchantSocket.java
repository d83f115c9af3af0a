/*
 * Sends one binary request over a new TCP or SSL connection and returns the length-prefixed reply.
 * enviarMensaje runs the other methods in order: openSocket builds a MyBinSocketBase, writeLine
 * sends the bytes, readLine reads one framed reply using the stored timeout, and closeSocket runs
 * in a finally block. Each method logs any failure and rethrows it as an IOException or
 * SocketException with the fixed text HA, without the original cause attached.
 */
package ve.com.megasoft.comm.net;

import b2b.util.BcdLib;

import java.io.IOException;
import java.net.SocketException;

import org.apache.log4j.Logger;

public class MerchantSocket{

	private static final  Logger   log    = Logger.getLogger( MerchantSocket.class);
	
	private String		 		   host;
	private int			 		   puerto;
	/**
	 * Passed by enviarMensaje to readLine, which uses it as the socket read timeout in
	 * milliseconds while waiting for the reply.
	 */
	private int			 		   timeout;
	private MyBinSocketBase		   socket;
	private static final  int      BUFFER_SIZE = 1024;
	/**
	 * Number of length-prefix bytes that readFull reads before each reply body.
	 */
	private static final  int      HEADER_SIZE = 2;
	/**
	 * Stays false unless the four-argument constructor sets it. It decides which MyBinSocketBase
	 * constructor openSocket calls.
	 */
	private boolean                SSL;


	public MerchantSocket(String host, int puerto, int timeout){
		
		log.info("inicio");
		
		this.host = host;
		this.puerto = puerto;
		this.timeout = timeout;
		
	}

	public MerchantSocket(String host, int port, int connectTimeout, boolean ssl) {
		this(host, port, connectTimeout);
		this.SSL = ssl;

	}
	
	public void openSocket() throws SocketException 
	{
		try {
			if(SSL)
				socket = new MyBinSocketBase(host, puerto, BUFFER_SIZE, SSL);
			else
				socket = new MyBinSocketBase(host, puerto, BUFFER_SIZE);
		} catch (Exception e) {
			log.fatal("error", e);
			throw new SocketException("HA");
		}
	}
	
	public void closeSocket() throws SocketException 
	{
		try {
			if(socket != null)
				socket.close();
		} catch (Exception e) {
			log.fatal("error", e);
			throw new SocketException("HA");
		} 
		
	}
	
	/**
	 * openSocket must run first. While socket is still null, the write fails and surfaces as
	 * IOException HA.
	 */
	public void writeLine(byte[] datos) throws IOException
	{
		try {
			socket.write(datos);
		} catch (Exception e) {
			log.fatal("error", e);
			throw new IOException("HA");
		} 
	}
	
	public byte[] readLine(int milis) throws SocketException
	{
		
		byte[] trama = null;
		
		try{
			
			trama = socket.readFull(milis, HEADER_SIZE);
			
		} catch (Exception e) {
			log.fatal("error", e);
			throw new SocketException("HA");
		} 
		
		if (log.isDebugEnabled()){
			log.debug("trama:" + trama);
		}
		
		log.info("fin");
		return trama;
	}
	
	/**
	 * Each call uses its own connection. A failure at any step, including a read timeout, is
	 * rethrown as SocketException HA, and the finally block still closes the socket.
	 */
	public byte[] enviarMensaje(byte[] request) throws SocketException{
		
		byte[] respuesta = null;
		
		try{

			openSocket();
			
			if(log.isDebugEnabled()){
				log.debug("escribiendo:" + BcdLib.bytes_hexStr(request));
			}
			
			writeLine(request);
			
			respuesta = readLine(timeout);
			
		}catch(Exception e){
			log.fatal("error", e);
			throw new SocketException("HA");
		}finally{
			closeSocket();
		}
		
		if (log.isDebugEnabled()){
			log.debug("respuesta:" + respuesta);
		}
		
		log.info("fin");
		
		return respuesta;
	}

	public int getTimeout() {
		return this.timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
}
