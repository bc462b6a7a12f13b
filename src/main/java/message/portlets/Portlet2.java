/*
 * Renders a view page that reads three named messages through a MessageHelper and reports whether
 * the local "c_val" message arrived, plus an edit page that shows the message-mapping form from a
 * JSP. View, edit and action handling each start the same way: build the instance ID, get the
 * message session ID, then load preferences for that pair before any message or mapping work. Only
 * actions made in Edit mode are processed, and they hand the submitted mapping form to
 * MessageUtils.
 */
package message.portlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageHelper;
import message.MessageUtils;

public class Portlet2 extends GenericPortlet {

	protected void doView(RenderRequest request, RenderResponse response)
	throws PortletException, IOException {
		// The instance ID is "Portlet2" followed by the portlet ID from MessageHelper, and it keys
		// both the preferences and the MessageHelper built below.
		String id = getInstanceID(request);
		String msgSessionId = MessageHelper.getSessionID(request);
		MessageHelper.loadPrefs(request, id, msgSessionId);
		
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<h4>Portlet2</h4>");
		out.println("<b>Message Session ID:</b> " + msgSessionId + "<br/>");
		out.println("<b>Portlet ID:</b> " + id + "<br/>");
		out.println("<b>Portlet App:</b> " + request.getContextPath() + "<br/>");
		
		out.println("<p>This portlet will read in a message, referring to it as \"<code>c_val</code>\" in its code.<br />");
		out.println("The portlet's default preferences in <code>portlet.xml</code> have been set up so that this local \"<code>c_val</code>\" message will read from a public message box named \"<code>b_val</code>\" (<a href=\"" + request.getContextPath() + "/portlet2_prefs.html\" target=\"_blank\">show me</a>)</p>");
		out.println("<p>Therefore, with the default settings on both portlets, Portlet1's <code>a_val</code> =&gt; public <code>b_val</code> =&gt; Portlet2's <code>c_val</code>.</p>");
		
		out.println("<h4>Read in the Message</h4>");
		out.println("<p>See what happens when we try to read in \"a_val\", \"b_val\" and \"c_val\" using <code>MessageHelper"
		         + " .get(\"a_val\")</code> etc. The message should show up below in <b>c_val</b>.</p>");

		// Read in three messages and display them
		MessageHelper msgh = new MessageHelper(request.getPortletSession(true), id, msgSessionId);
		// Each message is cast to String, so a stored message of another type would throw
		// ClassCastException here; a missing one comes back as null and passes the cast.
		String a_val = (String)msgh.get("a_val");
		String b_val = (String)msgh.get("b_val");
		String c_val = (String)msgh.get("c_val");
		out.println("<p>");
		// A null message is printed as the text "null", because escapeHtml passes its argument
		// through String.valueOf.
		out.println("a_val: <b>" + escapeHtml(a_val) + "</b><br />");
		out.println("b_val: <b>" + escapeHtml(b_val) + "</b><br />");
		out.println("c_val: <b>" + escapeHtml(c_val) + "</b><br />");
		
		// An empty string counts as not found, just like null, so only a non-empty "c_val" shows
		// the success line.
		if (c_val != null && c_val.length() > 0) {
			out.println("<br /><b style=\"color: #00aa00\">Successfully retrieved the \"c_val\" message!</b>");
		} else {
			out.println("<br /><b style=\"color: #aa0000\">No \"c_val\" message was found! Has it been sent yet?</b>");
		}
		out.println("</p>");
		
		out.println("<h4>Advanced Configuration of Mappings</h4>");
		out.println("<p>If you like, you can change the message 'mapping' in Edit mode so that the \"<code>c_val</code>\" message is read in from a different message box.</i>");
	}
	
	protected void doEdit(RenderRequest request, RenderResponse response)
	throws PortletException, IOException {
		String id = getInstanceID(request);
		String msgSessionId = MessageHelper.getSessionID(request);
		MessageHelper.loadPrefs(request, id, msgSessionId);
		
		// The form data is prepared before the JSP is included, because the JSP renders from
		// whatever this call leaves on the request.
		MessageUtils.prepareMappingForm(request, id, msgSessionId);
		response.setContentType("text/html");
	
		getPortletContext().getRequestDispatcher("/WEB-INF/jsp/edit_mappings.jsp").include(request, response);
	}

	public void processAction(ActionRequest request, ActionResponse response)
		throws PortletException, IOException {
		// Actions in any other mode fall through and do nothing.
		if (request.getPortletMode().equals(PortletMode.EDIT)) {
			// Process the Edit-mode mapping form
			String id = getInstanceID(request);
			String msgSessionId = MessageHelper.getSessionID(request);
			MessageHelper.loadPrefs(request, id, msgSessionId);
			
			MessageUtils.processMappingForm(request, response, id, msgSessionId);
		}
	}

	public String getInstanceID(PortletRequest request) {
		return "Portlet2" + MessageHelper.getPortletID(request);
	}

	/**
	 * The buffer starts at the input length and grows as entities make the output longer. For
	 * example, the 3-character input a"b becomes the 8-character a&quot;b.
	 */
	private static String escapeHtml(String value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Each character is replaced on its own, so the "&" added by an entity is never
			// escaped a second time. For example, a<b&c becomes a&lt;b&amp;c.
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
