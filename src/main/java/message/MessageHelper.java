package message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

import message.store.EJBMessageStore;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends and reads the named messages of one portlet instance through the {@link MessageStore}
 * of its message session.
 */
public class MessageHelper {

	private static final Log log = LogFactory.getLog(MessageHelper.class);

	/** The portlet session attribute (application scope) that holds the session's store. */
	public static final String STORE_ATTRIBUTE = "message.MessageStore";

	/**
	 * Preferences named "input.&lt;message&gt;" hold the box the message reads from, and
	 * "output.&lt;message&gt;" the boxes it is sent to. A public box is written by its name, a
	 * portlet's box as "portletID:name".
	 */
	public static final String INPUT_PREFIX = "input.";
	public static final String OUTPUT_PREFIX = "output.";

	protected MessageStore store;
	protected String portletID;

	/**
	 * Finds the session's store in the portlet session, or makes and initialises one when none
	 * is there or it is no longer valid.
	 */
	public MessageHelper(PortletSession session, String portletID, String sessionID) {
		this.portletID = portletID;
		// Application scope, so every portlet window of the session shares this one store.
		store = (MessageStore) session.getAttribute(STORE_ATTRIBUTE, PortletSession.APPLICATION_SCOPE);
		// A missing or invalid store is replaced by a new one for sessionID, saved back so later
		// helpers share it.
		if (store == null || !store.isValid()) {
			if (log.isDebugEnabled()) log.debug("MessageHelper making a MessageStore for session id " + sessionID);
			store = new EJBMessageStore();
			store.initialise(sessionID);
			session.setAttribute(STORE_ATTRIBUTE, store, PortletSession.APPLICATION_SCOPE);
		}
	}

	public static String getSessionID(PortletRequest request) {
		// true makes the session if there is none, so an id is always returned.
		return request.getPortletSession(true).getId();
	}

	public static String getPortletID(PortletRequest request) {
		return request.getWindowID();
	}

	/**
	 * Writes the mappings held in the portlet's preferences into the store for the portlet.
	 */
	public static void loadPrefs(PortletRequest request, String portletID, String sessionID) {
		MessageStore store = new MessageHelper(request.getPortletSession(true), portletID, sessionID).store;
		PortletPreferences prefs = request.getPreferences();
		Iterator names = Collections.list(prefs.getNames()).iterator();
		while (names.hasNext()) {
			String pref = (String) names.next();
			if (pref.startsWith(INPUT_PREFIX)) {
				MessageBoxKey key = new MessageBoxKey(portletID, pref.substring(INPUT_PREFIX.length()));
				String source = prefs.getValue(pref, "");
				// An empty source drops the mapping, so get falls back to the portlet's own box.
				if (source.length() > 0)
					store.saveInputMapping(key, MessageBoxKey.parse(source));
				else
					store.deleteInput(key);
			} else if (pref.startsWith(OUTPUT_PREFIX)) {
				MessageBoxKey key = new MessageBoxKey(portletID, pref.substring(OUTPUT_PREFIX.length()));
				// Cleared first so targets removed from the preference don't linger; the output
				// stays declared even with no targets.
				store.clearAllOutputMappings(key);
				String[] targets = prefs.getValues(pref, new String[0]);
				for (int i = 0; i < targets.length; i++) {
					// Blank values, such as the single "" of an emptied form field, are skipped.
					if (targets[i].length() > 0)
						store.saveOutputMapping(key, MessageBoxKey.parse(targets[i]));
				}
			}
		}
	}

	/**
	 * Puts the value into this portlet's own box for the name, and into every output target.
	 */
	public void send(String name, Object value) {
		MessageBoxKey key = new MessageBoxKey(portletID, name);
		Set targets = new HashSet();
		// The own box is always written, so a portlet with no input mapping reads back what it
		// sent.
		targets.add(key);
		Set outputs = store.findOutputTargets(key);
		if (outputs != null)
			targets.addAll(outputs);
		store.sendMessage(targets, value);
	}

	/**
	 * Reads the box the name is mapped to as an input, else this portlet's own box.
	 */
	public Object get(String name) {
		MessageBoxKey key = new MessageBoxKey(portletID, name);
		MessageBoxKey source = store.getInputSource(key);
		return store.getMessage(source != null ? source : key);
	}

	public String getAsString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}
}
