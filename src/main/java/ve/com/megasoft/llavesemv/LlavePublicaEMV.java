package ve.com.megasoft.llavesemv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VPosException;

/**
 * Esta clase modela una llave publica EMV.
 * 
 */
public class LlavePublicaEMV
{
	/**
	 * Referencia al log de la clase.
	 */
	private static final Logger log = Logger.getLogger( LlavePublicaEMV.class );

	// -----------------------------------------------------------------
	// Constantes
	// -----------------------------------------------------------------

	/**
	 * Formato de la fecha de expiración con el formato "ddMMyy".
	 */
	public static final SimpleDateFormat FORMATO_FECHA_DDMMYY = new SimpleDateFormat("ddMMyy");
	public static final SimpleDateFormat FORMATO_FECHA_YYYYMMDD = new SimpleDateFormat("yyyyMMdd");


	/**
	 * Identificador de la aplicación en formato: {NN NN NN NN NN}.
	 */
	private String rid;

	/**
	 * Índice de la llave pública en la aplicación. El índice esta en formato hexadecimal de 1 byte.
	 */
	private String indice;

	/**
	 * Fecha de expiración de la llave, recibida en formato DDMMYY.
	 */
	private Date fechaDeExpiracion;

	/**
	 * Exponente para la llave en formato hexadecimal.
	 */
	private String exponente;

	/**
	 * Modulo de la llave en formato hexadecimal.
	 */
	private String modulo;

	/**
	 * Valor del hash. Como está definido en las EMV
	 */
	private String hash;

	/**
	 * Indica la longitud del módulo de una llave pública
	 */
	private String length;

	/*
	 * Flag que determina si la llave es compuesta o no.
	 */
	private int indicadorDeLlaveCompuesta;

	// -----------------------------------------------------------------
	// Constructores
	// -----------------------------------------------------------------

	/**
	 * @param pKeyIndicadorDeLlave El modulo de la llave en formato hexadecimal
	 * @param pKeyExpDate La fecha de expiración en formato ddMMyy
	 * @param pKeyIndex El indice de la llave pública
	 * @param pKeyExponent El exponente de la llave
	 * @param pKeyRid El RID de la aplicación a la que pertenece la llave
	 * @param pLength La longitud del módulo de la llave
	 * @param pHash El valor del hash
	 * @param pIndicadorCompuesta Indica si es o no una llave compuesta
	 * @throws VPosException Si la fecha de expiración no tiene el formato esperado
	 */
	public LlavePublicaEMV(
				String pKeyIndicadorDeLlave,
				String pKeyExpDate,
				String pKeyIndex,
				String pKeyExponent,
				String pKeyRid,
				String pLength,
				String pHash,
				String pIndicadorCompuesta) throws VPosException
	{
		// The first argument is stored as the module, in hexadecimal.
		modulo = pKeyIndicadorDeLlave;
		try 
		{
			// SimpleDateFormat is lenient by default, so an out-of-range day or month rolls over
			// into the next month or year instead of failing. A two-digit year is resolved within
			// a window around the current date. The shared formatter instance is used here.
			fechaDeExpiracion = FORMATO_FECHA_DDMMYY.parse(pKeyExpDate);
		}
		catch (ParseException e) 
		{
			// A badly formatted date is logged and reported as VPosException "AR". No object is
			// built in that case.
			log.fatal("error", e);
			throw new VPosException( "AR");
		}

		indice = pKeyIndex;
		exponente = pKeyExponent;
		rid = pKeyRid;
		length = pLength;
		hash = pHash;
		// The flag must be decimal integer text. A non-numeric or null value throws
		// NumberFormatException, which is not wrapped in VPosException.
		indicadorDeLlaveCompuesta = Integer.parseInt( pIndicadorCompuesta );
	}

	// -----------------------------------------------------------------
	// Metodos de acceso
	// -----------------------------------------------------------------

	/**
	 * Devuelve el RID de la aplicación a la que pertenece la llave
	 * @return rid
	 */
	public String getRid() {
		return rid;
	}

	/**
	 * Cambia el RID de la aplicación a la que pertenece la llave
	 * @param rid
	 */
	public void setRid(String rid) {
		this.rid = rid;
	}

	/**
	 * Devuelve el índice de la llave en formato hexadecimal
	 * @return indice
	 */
	public String getIndice() {
		return indice;
	}

	/**
	 * Cambia el índice de la llave en formato hexadecimal
	 * @param indice
	 */
	public void setIndice(String indice) {
		this.indice = indice;
	}

	/**
	 * Devuelve la fecha de expiración de la llave
	 * @return fechaDeExpiracion
	 */
	public Date getFechaDeExpiracion() {
		return fechaDeExpiracion;
	}

	/**
	 * Cambia la fecha de expiración de la llave
	 * @param fechaDeExpiracion
	 */
	public void setFechaDeExpiracion(Date fechaDeExpiracion) {
		this.fechaDeExpiracion = fechaDeExpiracion;
	}

	/**
	 * Devuelve el exponente de la llave en formato hexadecimal
	 * @return exponente
	 */
	public String getExponente() {
		return exponente;
	}

	/**
	 * Cambia el exponente de la llave en formato hexadecimal
	 * @param exponente
	 */
	public void setExponente(String exponente) {
		this.exponente = exponente;
	}

	/**
	 * Devuelve el modulo de la llave en formato hexadecimal
	 * @return modulo
	 */
 	public String getModulo() {
		return modulo;
	}

	/**
	 * Cambia el modulo de la llave en formato hexadecimal
	 * @param modulo
	 */
	public void setModulo(String modulo) {
		this.modulo = modulo;
	}

	/**
	 * Retorna el valor del hash
	 * @return hash
	 */
	public String getHash()
	{
		return hash;
	}

	/**
	 * Cambia el valor del hash
	 * @param hash
	 */
	public void setHash(String hash)
	{
		this.hash = hash;
	}

	// -----------------------------------------------------------------
	// Metodos
	// -----------------------------------------------------------------

	/**
	 * Retorna el índice hexadecimal de la llave en el EMV en formato decimal
	 * @return String del índice de la llave en formato decimal.
	 */
	public String getIndiceDecimal()
	{
		// The index is read as hexadecimal and returned as decimal: "1F" gives "31", and "0A"
		// gives "10". A non-hex value throws NumberFormatException.
		int i = Integer.parseInt(indice, 16);
		return Integer.toString(i, 10);
	}

	/**
	 * Retorna en formato String la fecha de expiracion de la llave con el formato "ddMMyy"
	 * @return fecha de expiracion de la llave con el formato "ddMMyy"
	 */

	public String getFechaDeExpiracionddMMyy()
	{
		// This returns the same ddMMyy form the constructor accepts, so a valid input date can be
		// written back in that form.
		return FORMATO_FECHA_DDMMYY.format(fechaDeExpiracion);
	}

	/**
	 * Añadir un nuevo modulo al ya precargado.
	 * Útil para los módulos partidos en varios lugares de la tarjeta 
	 */
	public void addModule(String newModule)
	{
		// Pieces are joined in the order of the calls, with no separator, so they must be added in
		// card order. The length field is not updated.
		modulo = modulo + newModule;
	}

	/**
	 * Devuelve la longitud del módulo de la llave
	 * @return la longitud del módulo de la llave
	 */
	public String getLength()
	{
		return length;
	}

	/**
	 * Cambiar la longitud del módulo de la llave
	 */
	public void setLength(String length)
	{
		this.length = length;
	}


	/**
	 * @return indicadorDeLlaveCompuesta
	 */
	public int getIndicadorDeLlaveCompuesta()
	{
		return indicadorDeLlaveCompuesta;
	}

	/**
	 * @param indicadorDeLlaveCompuesta Cambia el indicadorDeLlaveCompuesta.
	 */
	public void setIndicadorDeLlaveCompuesta(int indicadorDeLlaveCompuesta)
	{
		this.indicadorDeLlaveCompuesta = indicadorDeLlaveCompuesta;
	}

}
