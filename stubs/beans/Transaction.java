/*
 * Stand-in for the maker's beans.Transaction, not served by any registry: the transaction data of
 * one transcode (starting private-field bitmap, processing code), read by xmlIso.XMLMessage from
 * the transcode definitions of the configuration folder.
 */
package beans;

public class Transaction {

	private final String reqBmp;
	private final String procCode;

	public Transaction(String reqBmp, String procCode) {
		this.reqBmp = reqBmp;
		this.procCode = procCode;
	}

	public String getReqBmp() {
		return reqBmp;
	}

	public String getProcCode() {
		return procCode;
	}
}
