package message;

import java.io.Serializable;

/**
 * Names a message box: a portlet instance id and a message name. A public box has a name and
 * no portlet id. Keys are compared by value.
 */
public class MessageBoxKey implements Serializable {

	/** Stands between the portlet id and the message name in the text form of a key. */
	public static final char SEPARATOR = ':';

	protected String portletID;
	protected String name;

	public MessageBoxKey(String portletID, String name) {
		this.portletID = portletID;
		this.name = name;
	}

	/**
	 * Reads the text form written by {@link #toString()}: "portletID:name", or the name alone
	 * for a public box.
	 */
	public static MessageBoxKey parse(String text) {
		// The last separator splits, so a portlet id may hold ':' but a name may not: "p:q:a"
		// gives portlet "p:q" and name "a".
		int i = text.lastIndexOf(SEPARATOR);
		if (i < 0)
			return new MessageBoxKey(null, text);
		return new MessageBoxKey(text.substring(0, i), text.substring(i + 1));
	}

	public String getPortletID() {
		return portletID;
	}

	public boolean equals(Object o) {
		// Equality and hashCode both use the text form, so they always agree.
		return o instanceof MessageBoxKey && toString().equals(o.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return portletID == null ? name : portletID + SEPARATOR + name;
	}
}
