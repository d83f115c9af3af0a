package ve.com.megasoft.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Cifrado DES con llave fija interna, usado por Encode para los numeros de tarjeta que
 * se guardan en los archivos de control. El texto cifrado va en Base64 en una sola linea.
 */
public class DesEncrypter {

	private static final Logger log = Logger.getLogger(DesEncrypter.class);
	private static final String CODIFICACION = "UTF-8";
	private static final byte[] LLAVE = {(byte) 0x3A, (byte) 0x7C, (byte) 0x51, (byte) 0xE4,
			(byte) 0x0B, (byte) 0x96, (byte) 0x2F, (byte) 0xD8};

	private Cipher cifrador;
	private Cipher descifrador;

	public DesEncrypter() throws InvalidKeyException, InvalidKeySpecException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		SecretKey llave = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(LLAVE));
		cifrador = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cifrador.init(Cipher.ENCRYPT_MODE, llave);
		descifrador = Cipher.getInstance("DES/ECB/PKCS5Padding");
		descifrador.init(Cipher.DECRYPT_MODE, llave);
	}

	/**
	 * @return el texto cifrado en Base64, o "" si no se pudo cifrar
	 */
	public String encrypt(String texto) {
		try {
			return new String(Base64.encodeBase64(cifrador.doFinal(texto.getBytes(CODIFICACION))), CODIFICACION);
		} catch (Exception e) {
			log.error("encrypt", e);
			return "";
		}
	}

	/**
	 * @return el texto claro, o "" si la entrada esta vacia o no es un texto cifrado valido
	 */
	public String decrypt(String cifrado) {
		try {
			return new String(descifrador.doFinal(Base64.decodeBase64(cifrado.getBytes(CODIFICACION))), CODIFICACION);
		} catch (Exception e) {
			log.debug("decrypt: " + e);
			return "";
		}
	}
}
