/*
 * Declares the per-session store that MessageHelper and MessageUtils work through. MessageHelper
 * calls initialise and isValid when it finds or makes a store, then reads and writes boxes and
 * mappings, while MessageUtils reads the key sets to build the mapping form.
 */
package message;

import java.util.Map;
import java.util.Set;

/**
 * The per-session store of message boxes and of the mappings between them.
 */
public interface MessageStore {

	/**
	 * MessageHelper calls this once on a store it has just made, before putting it in the portlet
	 * session.
	 */
	public void initialise(String sessionID);

	public boolean isValid();

	public void saveInputMapping(MessageBoxKey key, MessageBoxKey source);

	public void deleteInput(MessageBoxKey key);

	public void saveOutputMapping(MessageBoxKey key, MessageBoxKey target);

	public void clearAllOutputMappings(MessageBoxKey key);

	public void deleteOutput(MessageBoxKey key);

	public Set findOutputTargets(MessageBoxKey key);

	public MessageBoxKey getInputSource(MessageBoxKey key);

	public Object getMessage(MessageBoxKey key);

	public void sendMessage(Set targetKeys, Object message);

	public Set getInputKeys(String portletID);

	public Set getOutputKeys(String portletID);

	public Map getBoxes();

	public Set getPublicBoxKeys();

	public Set getAllInputKeys();

	public Set getAllOutputKeys();
}
