/*
 * Stand-in for the maker's beans.Message, not served by any registry: the message data of one
 * transcode (message id, name, starting primary bitmap, message type), read by xmlIso.XMLMessage
 * from the transcode definitions of the configuration folder.
 */
package beans;

public class Message {

	private final String msgid;
	private final String msgName;
	private final String msgBmp;
	private final String msgType;

	public Message(String msgid, String msgName, String msgBmp, String msgType) {
		this.msgid = msgid;
		this.msgName = msgName;
		this.msgBmp = msgBmp;
		this.msgType = msgType;
	}

	public String getMsgid() {
		return msgid;
	}

	public String getMsgName() {
		return msgName;
	}

	public String getMsgBmp() {
		return msgBmp;
	}

	public String getMsgType() {
		return msgType;
	}
}
