/*
 * Implements the message store by forwarding each call to a remote PortalMessageStore bean kept
 * per message session. initialise builds a JNDI environment from MessageConfig, looks up the
 * bean's home and either finds the existing bean for the session ID or creates one. The bean
 * reference is transient, so after serialization only the session ID survives, and isValid
 * reconnects on demand. Every forwarding method catches any exception, logs it and either returns
 * null or does nothing, so a missing bean shows up as log errors rather than thrown exceptions.
 */
package message.store;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import message.MessageBoxKey;
import message.MessageConfig;
import message.MessageStore;
import message.ejb.PortalMessageStore;
import message.ejb.PortalMessageStoreHome;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * {@link MessageStore} implementation that provides access to the per-session
 * Message Store via the PortalMessageStore EJB.
 * 
 * The connection to the EJB should be configured using the configuration entries:
 * <p>java.naming.provider.url </p>
 * <p>java.naming.factory.initial </p>
 * <p>java.naming.factory.url.pkgs </p>
 * 
 * Additionally, if the EJB server uses authentication then the following properties
 * are also required:
 * <p>java.naming.security.principal </p>
 * <p>java.naming.security.credentials </p>
 */
public class EJBMessageStore implements MessageStore, Serializable {
    private static final Log log = LogFactory.getLog(EJBMessageStore.class);
	
	/**
	 * Kept across serialization so the bean can be found again after the transient store is lost.
	 */
	protected String sessionID;
	protected transient PortalMessageStore store;
	
	public void initialise(String sessionID) {
		this.sessionID = sessionID;
		
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, MessageConfig.getConfigProperty("java.naming.factory.initial"));
		env.put(Context.PROVIDER_URL, MessageConfig.getConfigProperty("java.naming.provider.url"));
		env.put(Context.URL_PKG_PREFIXES,MessageConfig.getConfigProperty("java.naming.factory.url.pkgs"));

		// Credentials are added to the environment only when a principal is configured.
		String username = MessageConfig.getConfigProperty("java.naming.security.principal");
		String password = MessageConfig.getConfigProperty("java.naming.security.credentials");
		if (username != null) {
			env.put(Context.SECURITY_PRINCIPAL,username);
			env.put(Context.SECURITY_CREDENTIALS,password);
		}
		
			Context ctx = null;
			try {
				if (log.isDebugEnabled()) log.debug("EJBMessageStore getting PortalMessageStore bean for session id " + sessionID);
				ctx = new InitialContext(env);
				Object obj = ctx.lookup("PortalMessageStore");
				PortalMessageStoreHome home = (PortalMessageStoreHome)PortableRemoteObject.narrow(obj, PortalMessageStoreHome.class);
				try {
					if (log.isDebugEnabled()) log.debug(" - looking for existing Store");
					// Any failure to find a bean for this session, not just a missing entry, leads
					// to creating a new one under the same key.
					store = home.findByPrimaryKey(sessionID);
				} catch (Exception e) {
					if (log.isDebugEnabled()) log.debug(" - creating new Store");
					store = home.create(sessionID);
				}
				if (log.isDebugEnabled()) log.debug("EJBMessageStore got PortalMessageStore bean for session id " + sessionID);
			} catch (Exception e) {
				// On failure the store is left unset, so isValid returns false and tries again on
				// its next call.
				log.error("Exception initialising EJBMessageStore: " + e.getMessage(), e);
			} finally {
				try {
					// The naming context is closed whether the lookup succeeded or not, and a
					// failure to close is only logged.
					if (ctx != null) ctx.close();
				} catch (NamingException e) {
					log.error(e.getMessage(), e);
				}
			}
	}
	
	/**
	 * Reconnects lazily. For example, after deserialization the store is null but the session ID
	 * remains, so the first call runs initialise again; if initialise was never called, the
	 * session ID is null and the result is false without any attempt.
	 */
	public boolean isValid() {
		if (store == null && sessionID != null) {
			initialise(sessionID);
		}
		return store != null && sessionID != null;
	}
	
	public void saveInputMapping(MessageBoxKey key, MessageBoxKey source){
		try {
			// With no bean, the resulting NullPointerException is also caught and logged, so
			// callers should check isValid first.
			store.saveInputMapping(key, source);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	public void deleteInput(MessageBoxKey key)
	{
		try {
			store.deleteInput(key);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	public void saveOutputMapping(MessageBoxKey key, MessageBoxKey target)
	{
		try {
			store.saveOutputMapping(key, target);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	public void clearAllOutputMappings(MessageBoxKey key) {
		try {
			store.clearAllOutputMappings(key);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	public void deleteOutput(MessageBoxKey key)
	{
		try {
			store.deleteOutput(key);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	/**
	 * A null result means either that the bean returned null or that the call failed; callers
	 * cannot tell these apart.
	 */
	public Set findOutputTargets(MessageBoxKey key)
	{
		try {
			return store.findOutputTargets(key);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	public MessageBoxKey getInputSource(MessageBoxKey key)
	{
		try {
			return store.getInputSource(key);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	public Object getMessage(MessageBoxKey key)
	{
		try {
			return store.getMessage(key);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	/**
	 * A failed send is only logged, so the caller gets no sign that the message was not delivered.
	 */
	public void sendMessage(Set targetKeys, Object message)
	{
		try {
			store.sendMessage(targetKeys, message);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	public Set getInputKeys(String portletID)
	{
		try {
			return store.getInputKeys(portletID);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	public Set getOutputKeys(String portletID)
	{
		try {
			return store.getOutputKeys(portletID);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	public Map getBoxes()
	{
		try {
			return store.getBoxes();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	public Set getPublicBoxKeys()
	{
		try {
			return store.getPublicBoxKeys();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	public Set getAllInputKeys()
	{
		try {
			return store.getAllInputKeys();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	public Set getAllOutputKeys()
	{
		try {
			return store.getAllOutputKeys();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
}
