/*
 * Gives subclasses a helper that renders a JSP from the portlet context into the current render
 * response.
 */
package message.portlets;

import java.io.IOException;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Abstract Portlet using JSP includes
 */
public abstract class JSPPortlet extends GenericPortlet {

	private static final Log log = LogFactory.getLog(JSPPortlet.class);

    protected void include(RenderRequest request, RenderResponse response, String jsp)
    throws PortletException, IOException
    {
        PortletContext ctx = getPortletContext();
        PortletRequestDispatcher disp = ctx.getRequestDispatcher(jsp);
        // A null dispatcher is logged as a warning instead of throwing, so rendering carries on
        // without the JSP's output.
        if ( disp != null ) {
            disp.include( request,response );
        }
        else
        {
        		log.warn("Unable to dispatch to " + jsp );
        }

    }

}
