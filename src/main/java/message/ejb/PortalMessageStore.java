/*
 * Remote view of PortalMessageStoreBean: each method matches a bean method of the same name and
 * parameters, and any call may throw RemoteException. In the in-process container shown, each call
 * is passed by reflection to the bean method found by name and parameter types, one at a time
 * under a lock on that bean.
 */
package message.ejb;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBObject;

import message.MessageBoxKey;

/**
 * Remote interface of the per-session message store bean, {@link PortalMessageStoreBean}.
 */
public interface PortalMessageStore extends EJBObject {

	public void saveInputMapping(MessageBoxKey key, MessageBoxKey source) throws RemoteException;

	public void deleteInput(MessageBoxKey key) throws RemoteException;

	public void saveOutputMapping(MessageBoxKey key, MessageBoxKey target) throws RemoteException;

	/**
	 * Unlike deleteOutput, this leaves the key declared with an empty target set, so getOutputKeys
	 * still reports it.
	 */
	public void clearAllOutputMappings(MessageBoxKey key) throws RemoteException;

	public void deleteOutput(MessageBoxKey key) throws RemoteException;

	/**
	 * The bean hands back a fresh set, empty when the key has no outputs, so changing the result
	 * leaves the store as it was.
	 */
	public Set findOutputTargets(MessageBoxKey key) throws RemoteException;

	public MessageBoxKey getInputSource(MessageBoxKey key) throws RemoteException;

	public Object getMessage(MessageBoxKey key) throws RemoteException;

	public void sendMessage(Set targetKeys, Object message) throws RemoteException;

	public Set getInputKeys(String portletID) throws RemoteException;

	public Set getOutputKeys(String portletID) throws RemoteException;

	public Map getBoxes() throws RemoteException;

	public Set getPublicBoxKeys() throws RemoteException;

	public Set getAllInputKeys() throws RemoteException;

	public Set getAllOutputKeys() throws RemoteException;

}
