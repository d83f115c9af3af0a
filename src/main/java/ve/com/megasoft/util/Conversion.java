package ve.com.megasoft.util;

import java.math.BigInteger;
import java.text.DecimalFormat;

import ve.com.megasoft.bean.ConfiguracionVP;

/**
 * Metodos para Conversion de MONTOS de double a una MONEDA (pe. Bolivar) y de los MONTOS de esta moneda, a double.
 * El resto de la clase contiene varios metodos auxiliares para validaciones y conversion de montos.
 */

public class Conversion {

	/**
	 * Funcion para Cadena de Monto, y convertirlo a DOUBLE
	 *
	 * @param monto
	 * @return
	 */
	public static Double formatMontoDouble (String monto ){
		String montoTxn = monto;
		montoTxn = Util.replace(montoTxn, ".", "");
		montoTxn = Util.replace(montoTxn, ",", "");
		double dbAux = 0d;
		try{
			dbAux = Double.parseDouble(montoTxn);
		}
		catch (Exception e) {
			return new Double(0);
		}
		if (dbAux != 0d && dbAux!= -1){
			dbAux = dbAux/100d;
			Double dbMonto = new Double(dbAux);
			return dbMonto;
		}
		return new Double(dbAux);
	}

	/**
	 * Convierte una cadena de monto en centimos a una cadena con el formato de monto configurado.
	 *
	 * @param montoTxn
	 * @return
	 */
	public static String formatMontoString (String montoTxn){
		String montoAux = montoTxn ;
		montoAux = Util.replace(montoAux, ".", "");
		montoAux = Util.replace(montoAux, ",", "");
		double dbAux = -1;
		try {
			dbAux = Double.parseDouble(montoAux) ;
		} catch (Exception e) {
		}
		if (dbAux == -1) {
			return montoTxn;
		}
		dbAux = dbAux/100 ;
		DecimalFormat df = new DecimalFormat("############.00#") ;

		try {
			df = (DecimalFormat)(ConfiguracionVP.getFormatoMontoDec()).clone()  ;
		} catch (Exception e) {
		}
		String monto = df.format(dbAux) ;
		return monto ;
	}

	public static String formatMontoString (double dbMonto){
		String montoTxn ;
		DecimalFormat df = new DecimalFormat("############.00#") ;
		try {
			df = (DecimalFormat)(ConfiguracionVP.getFormatoMontoDec()).clone() ;
		} catch (Exception e) {
		}
		montoTxn = df.format(dbMonto);

		return montoTxn;
	}

	/**
	 * Obtiene el valor expresado en la cadena de 'monto' en centimos enteros.
	 *
	 * @param dbMonto
	 * @return
	 */
	public static String formatMontoEntero(double dbMonto){
		String montoAux;
		DecimalFormat df = new DecimalFormat("############.00#") ;
		try {
			df = (DecimalFormat)(ConfiguracionVP.getFormatoMontoDec()).clone() ;
		} catch (Exception e) {
		}
		montoAux = df.format(dbMonto);
		montoAux = Util.replace(montoAux, ".", "");
		montoAux = Util.replace(montoAux, ",", "");
		return montoAux ;
	}

	public static String formatMontoEntero (String monto) {
		monto = Util.replace(monto, ".", "");
		monto = Util.replace(monto, ",", "");
		return monto;
	}

	public static String colocarDosDecimalesSiElMontoEsEntero(String monto, String separadorDecimal) {
		String montoRetorno = monto;
		int l;
		if (monto != null && monto.length() > 0 && monto.indexOf(separadorDecimal) < 0) {
			switch (monto.length()) {
			case 1:
				montoRetorno = "0" + separadorDecimal + "0" + monto;
				break;
			case 2:
				montoRetorno = "0" + separadorDecimal + monto;
				break;
			default:
				l = montoRetorno.length() - 2;
				montoRetorno = montoRetorno.substring(0, l) + separadorDecimal + montoRetorno.substring(l);
			}
		}
		return montoRetorno;
	}

	public static String bytes_hexStr(byte[] array) {
		StringBuffer str = new StringBuffer(512);
		for (int i = 0; i < array.length; i++) {
			String s = Integer.toHexString(array[i]);

			if (s.length() > 2) {
				s = s.substring(s.length() - 2);
			}
			else
				s = ajustaNum(s, 2);
			str.append(s);
		}
		return str.toString().toUpperCase();
	}

	public static byte[] hexStr_bytes(String str) throws NumberFormatException {
		if (str.length() % 2 != 0)
			str = "0" + str;
		int len = str.length() / 2;
		byte[] all_no = new byte[len];
		for (int i=0, j=0; i<len; i++, j+=2) {
			all_no[i] = (byte) Integer.parseInt(str.substring(j, j+2), 16);
		}
		return all_no;
	}

	public static String ajustaNum(String strS, int largo) {
		String ceros = "00000000000000000000000000000000";
		int len = strS.length();
		if (len < largo){
			String str = ceros.substring(0, largo-len) + strS;
			return str;
		}
		return strS;
	}

	public static String toBitString(String text) {
		BigInteger bi = new BigInteger(text, 16);
		String result = bi.toString(2);

		while (result.length() < 8)
			result = "0" + result;

		return result;
	}

}
