/*
 * Embeds an external auction search in an iframe, querying with the "search" value that a
 * MessageHelper returns for this instance, and offers a message mapping form in edit mode. Edit
 * rendering loads the instance's stored preferences, has MessageUtils prepare the form and
 * includes the edit_mappings JSP through JSPPortlet.include. The form's submission comes back to
 * processAction, which hands it to MessageUtils only while the portlet is in edit mode. View
 * rendering loads the same preferences, reads the value and appends it URL-encoded to a fixed
 * query URL.
 */
package message.portlets;

import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageHelper;
import message.MessageUtils;

/**
 * Portlet with JSP, Message Mapping form.
 *
 */
public class EbaySearchBookPortlet extends JSPPortlet {

	/* (non-Javadoc)
	 * @see javax.portlet.GenericPortlet#processAction(javax.portlet.ActionRequest, javax.portlet.ActionResponse)
	 */
	public void processAction(ActionRequest request, ActionResponse response) 
	throws PortletException, java.io.IOException {

		// only EDIT view has mappings form
		if (request.getPortletMode().equals(javax.portlet.PortletMode.EDIT)) {
			// Reached only in edit mode; actions arriving in any other mode return without doing
			// anything.
			String iid = getInstanceID(request);
			String sessionId = MessageHelper.getSessionID(request);
			MessageUtils.processMappingForm(request,response,iid,sessionId);
		}
	}

	/* (non-Javadoc)
	 * @see javax.portlet.GenericPortlet#doView(javax.portlet.RenderRequest, javax.portlet.RenderResponse)
	 */
	public void doView(RenderRequest request, RenderResponse response) 
	throws PortletException, java.io.IOException {

		PortletSession session = request.getPortletSession(true);

		String iid = getInstanceID(request);
		String sessionId = MessageHelper.getSessionID(request);

		// load stored prefs
		MessageHelper.loadPrefs(request, iid, sessionId);

		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		out.write("<p><i>portlet instance id: " + iid + "</i></p>");

		// The query parameter comes last so the encoded search text can be appended directly; with
		// no value the query stays empty.
		String url="http://search.ebay.co.uk/search/search.dll?GetResult&category0=267&query=";
		
		MessageHelper helper = new MessageHelper(session, iid, sessionId);
		
		String search = helper.getAsString("search");
		// URLEncoder turns spaces into "+", so a search of "small gods" is appended as
		// "small+gods".
		if (search!=null && search.length()>0)
			url += URLEncoder.encode(search,"UTF-8");

		out.write("<iframe src='" + url +"' width='900' height='400'>No iframes... <a href='" + url + "' target='_blank'>Search Ebay</a></iframe>");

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

		String iid = getInstanceID(request);
		String sessionId = MessageHelper.getSessionID(request);
		// load stored prefs
		MessageHelper.loadPrefs(request, iid, sessionId);
		// The form is prepared after the preferences are loaded and before the JSP is included,
		// the same order Portlet1.doEdit uses.
		MessageUtils.prepareMappingForm(request,iid,sessionId);
		
		response.setContentType("text/html");
		// If no dispatcher can be obtained, include only logs a warning, and the edit view gets no
		// content from the JSP.
		include(request, response, "/WEB-INF/jsp/edit_mappings.jsp");
	}

	public String getInstanceID(javax.portlet.PortletRequest request) {
		return "EbaySearchBook" + MessageHelper.getPortletID(request);
	}

}
