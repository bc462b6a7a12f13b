package message.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * Home interface of the per-session message store bean, whose primary key is the message
 * session id.
 */
public interface PortalMessageStoreHome extends EJBHome {

	public PortalMessageStore create(String sessionID) throws CreateException, RemoteException;

	/**
	 * Finds the store made by create for that session id; none gives FinderException.
	 */
	public PortalMessageStore findByPrimaryKey(String sessionID) throws FinderException, RemoteException;
}
