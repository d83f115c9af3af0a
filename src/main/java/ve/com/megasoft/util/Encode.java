package ve.com.megasoft.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

import ve.com.megasoft.error.VPosException;

/**
 * Metodos para Encriptar/Desencriptar cadenas o Objetos.
 * Utiliza BASE-64 para los objetos y DES (cuando es posible) para las Cadenas.
 */
public class Encode {

	public static Base64 base64 = new Base64();

	/**
	 * Codifica la cadena que recibe como parametro, devolviendo la cadena encriptada.
	 * Este metodo es original.
	 *
	 * @param clearValue
	 * 		Cadena de Texto a encriptar.
	 * @return
	 * 		Cadena de Texto encriptada.
	 */
	public static String encodeOriginal(String clearValue) {
		char [] clearIn = clearValue.toCharArray();
		char [] clearOut = clearIn;
		int len = clearIn.length;
		int div = len/2;
		int suma = len + div;
		for (int i = 0 ; i < len ; i ++){
			int num =  (int)clearIn[i] + suma;
			clearOut[i] = (char) num;
		}
		return new String(clearOut);
	}

	/**
	 * Codifica la cadena que recibe como parametro, devolviendo la cadena encriptada.
	 *
	 * @param clearValue
	 * 		Cadena de Texto a encriptar.
	 * @return
	 * 		Cadena de Texto encriptada.
	 */
	public static String encode(String clearValue) {

		String retorno = "";

		try{
			DesEncrypter seguridad = new DesEncrypter();
			retorno =seguridad.encrypt(clearValue) ;
		}catch (InvalidKeyException e){
			retorno = encodeOriginal(clearValue);
		}catch (InvalidKeySpecException e){
			retorno = encodeOriginal(clearValue);
		}catch (NoSuchAlgorithmException e){
			retorno = encodeOriginal(clearValue);
		}catch (NoSuchPaddingException e){
			retorno = encodeOriginal(clearValue);
		}
		return retorno.replaceAll("\r\n","");
	}

	/**
	 * Convierte el Objeto que recibe como parametro a una cadena de texto codificada en base 64. Utilizando Serializacion de Objetos.
	 *
	 * @param object
	 * 		Objeto a Codificar
	 *
	 * @return
	 * 		Cadena de Texto con el Objeto Serializado.
	 *
	 * @throws VPosException
	 * 		Provocada por errores de compatibilidad con el Objeto recibido.
	 */
	public static String encode64(Serializable object) throws VPosException{
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

			objectOutputStream.writeObject(object);
			objectOutputStream.close();

			String encodedString = new String(base64.encode(byteArrayOutputStream.toByteArray()));

			return encodedString;
		}
		catch (IOException e) {
			throw new VPosException("AP");
		}
	}

	/**
	 * Codifica el objeto en base 64 y reemplaza cada salto de linea por <SALTO/>.
	 *
	 * @param object
	 * @return
	 * @throws VPosException
	 */
	public static String encode64OneLine(Serializable object) throws VPosException{
		String response = encode64(object);
		StringReader sr = new StringReader(response);
		BufferedReader br = new BufferedReader(sr);
		StringBuffer resultado = new StringBuffer(response.length());
		String linea;
		try {
			while((linea = br.readLine()) != null)
			{
				resultado.append(linea);
				resultado.append("<SALTO/>");
			}
		} catch (IOException e) {
			throw new VPosException("AP");
		}
		return resultado.toString();
	}

	/**
	 * Decodifica la cadena que recibe como parametro, obtenida con el metodo de encodeOriginal. y devuelve la cadena en texto plano.
	 *
	 * @param cripValue
	 * 		Cadena de Texto Encriptada.
	 *
	 * @return
	 * 		Cadena en Texto Plano.
	 *
	 */
	public static String decodeOriginal(String cripValue) {
		char [] clearIn = cripValue.toCharArray();
		char [] clearOut = clearIn;
		int len = clearIn.length;
		int div = len/2;
		int resta = len + div;
		int num = 0;

		for (int i = 0 ; i < len ; i ++){
			num =  (int)clearIn[i] - resta;
			clearOut[i] = (char)num;
		}
		return new String(clearOut) ;
	}

	/**
	 * Decodifica la cadena que recibe como parametro, obtenida con el metodo de encode.
	 * Devuelve la cadena en texto plano.
	 *
	 * @param cripValue
	 * 		Cadena de Texto Encriptada.
	 *
	 * @return
	 * 		Cadena en Texto Plano.
	 *
	 */
	public static String decode(String cripValue) {
		String retorno = "";

		try{
			DesEncrypter seguridad = new DesEncrypter() ;
			retorno = seguridad.decrypt(cripValue) ;
		}catch (InvalidKeyException e){
			retorno = decodeOriginal(cripValue);
		}catch (InvalidKeySpecException e){
			retorno = decodeOriginal(cripValue);
		}catch (NoSuchAlgorithmException e){
			retorno = decodeOriginal(cripValue);
		}catch (NoSuchPaddingException e){
			retorno = decodeOriginal(cripValue);
		}
		return retorno;
	}

	/**
	 * Obtiene un Objeto Serializado desde la cadena de texto que recibe como parametro.
	 *
	 * @param encodeString
	 * 		Cadena de Texto con el Objeto Serializado.
	 *
	 * @return
	 * 		Objeto Desecializado.
	 *
	 * @throws VPosException
	 * 		Provocada por errores de compatibilidad con el Objeto recibido.
	 */
	public static Object decode64(String encodeString) throws VPosException{
		try {
			encodeString = encodeString.replaceAll("<SALTO/>", "\n");
			byte[] data = base64.decode(encodeString);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			Object o =  ois.readObject();
			ois.close();
			return o;
		}
		catch(IOException e) {
			throw new VPosException("AQ");
		} catch (ClassNotFoundException e) {
			throw new VPosException("AQ");
		}
	}

}
