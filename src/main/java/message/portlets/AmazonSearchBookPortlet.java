/*
 * Renders a view that embeds an external book search page in an iframe, with the search terms
 * taken from the "author" and "book" values that a MessageHelper returns for this portlet
 * instance. Each render builds the instance id, loads the stored preferences for it and the
 * message session, then reads the two values and appends them URL-encoded to a fixed query URL.
 * Edit mode renders the same view, and action and help handling are empty.
 */
package message.portlets;

import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageHelper;

public class AmazonSearchBookPortlet extends GenericPortlet {

	/* (non-Javadoc)
	 * @see javax.portlet.GenericPortlet#processAction(javax.portlet.ActionRequest, javax.portlet.ActionResponse)
	 */
	public void processAction(ActionRequest request, ActionResponse response) 
	throws PortletException, java.io.IOException {

	}

	/* (non-Javadoc)
	 * @see javax.portlet.GenericPortlet#doView(javax.portlet.RenderRequest, javax.portlet.RenderResponse)
	 */
	public void doView(RenderRequest request, RenderResponse response) 
	throws PortletException, java.io.IOException {

		// Passing true creates the portlet session when none exists, so the helper built below
		// always receives a session.
		PortletSession session = request.getPortletSession(true);

		String iid = getInstanceID(request);
		String sessionId = MessageHelper.getSessionID(request);

		// load stored prefs
		MessageHelper.loadPrefs(request, iid, sessionId);

		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		out.write("<p><i>portlet instance id: " + iid + "</i></p>");

		// The keyword parameter is left open at the end, so the encoded terms can be appended
		// straight onto the string.
		String url="http://www.amazon.co.uk/exec/obidos/search-handle-url/index=books-uk&field-keywords=";
		
		MessageHelper helper = new MessageHelper(session, iid, sessionId);
		
		String keyword = helper.getAsString("author");
		if (keyword!=null && keyword.length()>0)
			url += URLEncoder.encode(keyword,"UTF-8");

		// The leading space is encoded together with the title and becomes "+", which separates it
		// from the author; with author "A B" and book "C" the query ends in "A+B+C".
		keyword = helper.getAsString("book");
		if (keyword!=null && keyword.length()>0)
			url += URLEncoder.encode(" " + keyword,"UTF-8");
		
		out.write("<iframe src='" + url +"' width='900' height='400'>No iframes... <a href='" + url + "' target='_blank'>Search Amazon</a></iframe>");

	}

	/* (non-Javadoc)
	 * @see javax.portlet.GenericPortlet#doHelp(javax.portlet.RenderRequest, javax.portlet.RenderResponse)
	 */
	public void doHelp(RenderRequest request, RenderResponse response) 
	throws javax.portlet.PortletException, java.io.IOException {

	}

	/* (non-Javadoc)
	 * @see javax.portlet.GenericPortlet#doEdit(javax.portlet.RenderRequest, javax.portlet.RenderResponse)
	 */
	public void doEdit(RenderRequest request, RenderResponse response) 
	throws javax.portlet.PortletException, java.io.IOException {

		doView(request, response);
	}

	public String getInstanceID(javax.portlet.PortletRequest request) {
		// The class-specific prefix keeps these instance ids apart from those of the other
		// portlets here, which use other prefixes on the same portlet id.
		return "AmazonSearchBook" + MessageHelper.getPortletID(request);
	}


}
