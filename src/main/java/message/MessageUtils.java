package message;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;

/**
 * The Edit-mode mapping form, <code>/WEB-INF/jsp/edit_mappings.jsp</code>: what it shows and
 * what it changes.
 */
public class MessageUtils {

	/**
	 * Sets the request attributes that the form shows: "mappings", each input and output
	 * preference of the portlet with the boxes it reads from or sends to; "sources", the boxes
	 * that can be read from (public boxes and the other portlets' outputs); "targets", the boxes
	 * that can be sent to (public boxes and the other portlets' inputs).
	 */
	public static void prepareMappingForm(PortletRequest request, String portletID, String sessionID) {
		MessageStore store = new MessageHelper(request.getPortletSession(true), portletID, sessionID).store;
		Map mappings = new TreeMap();
		Iterator names = Collections.list(request.getPreferences().getNames()).iterator();
		while (names.hasNext()) {
			String pref = (String) names.next();
			// The name after the first '.': "output.a_val" gives "a_val".
			MessageBoxKey key = new MessageBoxKey(portletID, pref.substring(pref.indexOf('.') + 1));
			if (pref.startsWith(MessageHelper.INPUT_PREFIX)) {
				MessageBoxKey source = store.getInputSource(key);
				// An unmapped input shows as an empty field.
				mappings.put(pref, source == null ? "" : source.toString());
			} else if (pref.startsWith(MessageHelper.OUTPUT_PREFIX)) {
				mappings.put(pref, join(store.findOutputTargets(key), portletID));
			}
		}
		request.setAttribute("mappings", mappings);
		Set publicKeys = store.getPublicBoxKeys();
		Set sources = new HashSet(publicKeys);
		sources.addAll(store.getAllOutputKeys());
		// join leaves out this portlet's own keys, so only public boxes and other portlets' boxes
		// are offered.
		request.setAttribute("sources", join(sources, portletID));
		Set targets = new HashSet(publicKeys);
		targets.addAll(store.getAllInputKeys());
		request.setAttribute("targets", join(targets, portletID));
	}

	/**
	 * Reads the form into the portlet's preferences and stores them, writes the new mappings into
	 * the store, and returns the portlet to View mode.
	 */
	public static void processMappingForm(ActionRequest request, ActionResponse response, String portletID, String sessionID)
	throws PortletException, IOException {
		PortletPreferences prefs = request.getPreferences();
		Iterator names = Collections.list(prefs.getNames()).iterator();
		while (names.hasNext()) {
			String pref = (String) names.next();
			String value = request.getParameter(pref);
			// Preferences absent from the form keep their stored values.
			if (value == null)
				continue;
			if (pref.startsWith(MessageHelper.INPUT_PREFIX))
				prefs.setValue(pref, value.trim());
			else if (pref.startsWith(MessageHelper.OUTPUT_PREFIX))
				prefs.setValues(pref, value.trim().split("\\s*,\\s*"));
		}
		// Stored before loadPrefs so the store is rebuilt from the saved preferences.
		prefs.store();
		MessageHelper.loadPrefs(request, portletID, sessionID);
		response.setPortletMode(PortletMode.VIEW);
	}

	/**
	 * @return the keys in sorted text form, comma separated, leaving out those of the given portlet
	 */
	protected static String join(Set keys, String portletID) {
		Set sorted = new TreeSet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			MessageBoxKey key = (MessageBoxKey) it.next();
			// Public keys have a null portlet id and are kept; portletID itself must not be null.
			if (!portletID.equals(key.getPortletID()))
				sorted.add(key.toString());
		}
		String text = sorted.toString();
		// TreeSet prints "[a, b]"; dropping the brackets leaves "a, b", or "" for no keys.
		return text.substring(1, text.length() - 1);
	}
}
