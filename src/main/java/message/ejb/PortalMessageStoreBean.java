package message.ejb;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

import message.MessageBoxKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Entity bean holding the message store of one message session: the message boxes, the input
 * mappings (key to source key) and the output mappings (key to a set of target keys). Its
 * primary key is the message session id. Collections handed back are copies, as a remote call
 * would give.
 */
public class PortalMessageStoreBean implements EntityBean {

	private static final Log log = LogFactory.getLog(PortalMessageStoreBean.class);

	protected String sessionID;
	/**
	 * All three maps are keyed by MessageBoxKey and rely on its text-form equals and hashCode.
	 */
	protected Map boxes = new HashMap();
	protected Map inputs = new HashMap();
	protected Map outputs = new HashMap();

	public String ejbCreate(String sessionID) {
		if (log.isDebugEnabled()) log.debug("PortalMessageStoreBean created for session id " + sessionID);
		this.sessionID = sessionID;
		// The returned session id is the primary key.
		return sessionID;
	}

	public void ejbPostCreate(String sessionID) {
	}

	public void saveInputMapping(MessageBoxKey key, MessageBoxKey source) {
		inputs.put(key, source);
	}

	public void deleteInput(MessageBoxKey key) {
		inputs.remove(key);
	}

	public void saveOutputMapping(MessageBoxKey key, MessageBoxKey target) {
		Set targets = (Set) outputs.get(key);
		if (targets == null) {
			targets = new HashSet();
			outputs.put(key, targets);
		}
		// A repeated target is kept once.
		targets.add(target);
	}

	/**
	 * The output stays declared, with no target.
	 */
	public void clearAllOutputMappings(MessageBoxKey key) {
		outputs.put(key, new HashSet());
	}

	public void deleteOutput(MessageBoxKey key) {
		// Unlike clearAllOutputMappings, this removes the key from the output keys too.
		outputs.remove(key);
	}

	public Set findOutputTargets(MessageBoxKey key) {
		Set targets = (Set) outputs.get(key);
		// A copy, empty rather than null when nothing is mapped, so callers can't change the
		// bean's set.
		return targets == null ? new HashSet() : new HashSet(targets);
	}

	public MessageBoxKey getInputSource(MessageBoxKey key) {
		return (MessageBoxKey) inputs.get(key);
	}

	public Object getMessage(MessageBoxKey key) {
		return boxes.get(key);
	}

	public void sendMessage(Set targetKeys, Object message) {
		Iterator it = targetKeys.iterator();
		while (it.hasNext()) {
			// Each target box is overwritten; only the latest message is kept.
			boxes.put(it.next(), message);
		}
	}

	public Set getInputKeys(String portletID) {
		return keysOf(inputs.keySet(), portletID);
	}

	public Set getOutputKeys(String portletID) {
		return keysOf(outputs.keySet(), portletID);
	}

	public Map getBoxes() {
		return new HashMap(boxes);
	}

	/**
	 * Every public key this session knows: boxes, input sources and output targets.
	 */
	public Set getPublicBoxKeys() {
		Set all = new HashSet(boxes.keySet());
		// Keys named only by mappings count too, even before any message reaches them.
		all.addAll(inputs.values());
		Iterator it = outputs.values().iterator();
		while (it.hasNext()) {
			all.addAll((Set) it.next());
		}
		return keysOf(all, null);
	}

	public Set getAllInputKeys() {
		return new HashSet(inputs.keySet());
	}

	public Set getAllOutputKeys() {
		return new HashSet(outputs.keySet());
	}

	/**
	 * @return the keys of the given portlet, or the public keys when portletID is null
	 */
	protected Set keysOf(Set keys, String portletID) {
		Set found = new HashSet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			MessageBoxKey key = (MessageBoxKey) it.next();
			// With null, only keys without a portlet id match.
			if (portletID == null ? key.getPortletID() == null : portletID.equals(key.getPortletID()))
				found.add(key);
		}
		return found;
	}

	public void setEntityContext(EntityContext context) {
	}

	public void unsetEntityContext() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	/**
	 * Nothing is loaded or stored; the state lives only in this instance's fields.
	 */
	public void ejbLoad() {
	}

	public void ejbStore() {
	}

	public void ejbRemove() {
	}
}
