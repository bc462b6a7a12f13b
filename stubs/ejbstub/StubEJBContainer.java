/*
 * STAND-IN: no EJB server runs here. This is a plain stand-in for the EJB container and its
 * JNDI that would host message.ejb.PortalMessageStoreBean; it is not part of the project's
 * own code. message.properties names it as java.naming.factory.initial.
 */
package ejbstub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.FinderException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import message.ejb.PortalMessageStore;
import message.ejb.PortalMessageStoreBean;
import message.ejb.PortalMessageStoreHome;

/**
 * An in-process EJB container: its JNDI context answers <code>lookup("PortalMessageStore")</code>
 * with the home of {@link PortalMessageStoreBean}; the home <code>create</code>s a bean for a
 * primary key and <code>findByPrimaryKey</code> finds it again; each bean is reached through
 * its {@link PortalMessageStore} remote interface, one call at a time.
 */
public class StubEJBContainer implements InitialContextFactory, InvocationHandler {

	/** The beans created so far, by primary key. */
	private static final Map beans = new HashMap();

	/** The bean behind a remote interface; null for the context and the home. */
	private Object bean;

	public StubEJBContainer() {
	}

	private StubEJBContainer(Object bean) {
		this.bean = bean;
	}

	public Context getInitialContext(Hashtable environment) {
		return (Context) proxy(Context.class, null);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Class type = method.getDeclaringClass();
		String name = method.getName();
		if (type == Object.class) {
			return method.invoke(this, args);
		}
		if (type == Context.class) {
			if (name.equals("close"))
				return null;
			if (name.equals("lookup") && "PortalMessageStore".equals(String.valueOf(args[0])))
				return proxy(PortalMessageStoreHome.class, null);
			throw new NameNotFoundException(name + " " + (args == null ? "" : String.valueOf(args[0])));
		}
		if (type == PortalMessageStoreHome.class) {
			synchronized (beans) {
				PortalMessageStoreBean found = (PortalMessageStoreBean) beans.get(args[0]);
				if (name.equals("create")) {
					found = new PortalMessageStoreBean();
					found.ejbCreate((String) args[0]);
					found.ejbPostCreate((String) args[0]);
					beans.put(args[0], found);
				} else if (found == null) {
					throw new FinderException("No PortalMessageStore for primary key " + args[0]);
				}
				return proxy(PortalMessageStore.class, found);
			}
		}
		if (type == PortalMessageStore.class) {
			synchronized (bean) {
				try {
					// In this stub calls go straight to the bean, so arguments and results are
					// shared, unlike a real remote EJB call, which passes them by value.
					return bean.getClass().getMethod(name, method.getParameterTypes()).invoke(bean, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		}
		throw new RemoteException(name + " is not supported by the stand-in EJB container");
	}

	private static Object proxy(Class type, Object bean) {
		return Proxy.newProxyInstance(StubEJBContainer.class.getClassLoader(), new Class[] { type }, new StubEJBContainer(bean));
	}
}
