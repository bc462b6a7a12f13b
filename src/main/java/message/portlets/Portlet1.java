/*
 * Demonstrates sending a message under the local name "a_val" through MessageHelper and reading it
 * back, with a mapping editor in edit mode. The view prints the session and instance ids, a form
 * whose action URL posts your_message, and the value that the helper currently returns for
 * "a_val". processAction branches on the portlet mode: in view mode it sends the submitted text
 * with an identifying suffix, and in edit mode it passes the mapping form to MessageUtils. Each
 * entry point first loads the stored preferences for the instance id and the message session id.
 */
package message.portlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageHelper;
import message.MessageUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Portlet1 extends GenericPortlet {

	private static final Log log = LogFactory.getLog(Portlet1.class);

	protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		String iid = getInstanceID(request);
		String sessionId = MessageHelper.getSessionID(request);

		MessageHelper.loadPrefs(request, iid, sessionId);

		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<h4>Portlet1</h4>");

		out.println("<p><b>Message Session ID:</b> " + sessionId + "<br />");
		out.println("<b>Portlet ID:</b> " + iid + "<br />");
		out.println("<b>Portlet App:</b> " + request.getContextPath() + "</p>");
		
		out.println("<p>This portlet will send a message, referring to it as \"<code>a_val</code>\" in its code.<br />");
		out.println("The portlet's default preferences in <code>portlet.xml</code> have been set up so that this local \"<code>a_val</code>\" message will be published to a public message box named \"<code>b_val</code>\". (<a href=\"" + request.getContextPath() + "/portlet1_prefs.html\" target=\"_blank\">show me</a>)</p>");

		out.println("<h4>Send the Message</h4>");

		out.println("<p>Send message (in processAction): <br /><code>MessageHelper .send(\"a_val\",\"{your input}: This is a message...\")</code>");
		// The form posts to an action URL, so submitting it runs processAction in view mode before
		// the next render.
		PortletURL aURL = response.createActionURL();
		out.println("<form action=\"" + aURL.toString() + "\" method=\"POST\">");
		out.println(" <input type=\"text\" name=\"your_message\" />");
		out.println(" <input type=\"submit\" value=\"Send it!\" /></form></p>");

		out.println("<h4>Read back the Message</h4>");
		out.println("<p>");
		out.println("After it has been sent, you can always read back the same message within this portlet, continuing to refer to it by the local name (\"<code>a_val</code>\"). This will always return the last value sent for this message by this portlet.");
		out.println("</p>");
		
		// Built with the same session, instance id and session id as the helper in processAction
		// that sends "a_val".
		MessageHelper msgHelper = new MessageHelper(request.getPortletSession(true), iid, sessionId);
		String msg = (String) msgHelper.get("a_val");

		out.println("<p>Retrieve message that we sent: <code>MessageHelper .get(\"a_val\")</code> = ");
		// Only a non-empty value is escaped and shown in green; null or empty falls through to the
		// red notice that nothing has been sent yet.
		if (msg != null && msg.length() > 0) {
			out.println("<b style=\"color:#00aa00\">" + escapeHtml(msg) + "</b></p>");
		} else {
			out.println("<b style=\"color:#aa0000\">" + msg + "</b> (no message has been sent from this portlet yet)</p>");
		}

		out.println("<h4>Advanced Configuration of Mappings</h4>");
		out.println("<p>If you like, you can change the message 'mapping' in Edit mode so that the \"<code>a_val</code>\" message is published to a different message box.</i>");

	}



	public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {

		String iid = getInstanceID(request);
		String sessionId = MessageHelper.getSessionID(request);
		MessageHelper.loadPrefs(request, iid, sessionId);

		// The mode decides the action: edit-mode submissions come from the mapping form and
		// view-mode ones from the message form, while any other mode does nothing.
		if (request.getPortletMode().equals(javax.portlet.PortletMode.EDIT)) {

			MessageUtils.processMappingForm(request,response,iid,sessionId);

		} else if (request.getPortletMode().equals(javax.portlet.PortletMode.VIEW)) {

			log.debug("try sending message from Portlet 1 in webapp " + request.getContextPath());			
			MessageHelper msgh = new MessageHelper(request.getPortletSession(true), iid, sessionId);
			// With input "hi" the sent value begins "hi: This is a message from Portlet1 ["
			// followed by the instance id; a missing your_message parameter is concatenated as
			// "null".
			msgh.send("a_val", request.getParameter("your_message") + ": This is a message from Portlet1 [" + iid + "] in portlet webapp " + request.getContextPath());

		}
	}

	protected void doEdit(RenderRequest request, RenderResponse response) throws PortletException, IOException {

		String iid = getInstanceID(request);
		String sessionId = MessageHelper.getSessionID(request);
		MessageHelper.loadPrefs(request, iid, sessionId);

		MessageUtils.prepareMappingForm(request,iid,sessionId);
		
		response.setContentType("text/html");
		// Portlet1 extends GenericPortlet rather than JSPPortlet, so it dispatches to the JSP
		// directly instead of through JSPPortlet.include.
		getPortletContext().getRequestDispatcher("/WEB-INF/jsp/edit_mappings.jsp").include(request, response);

	}

	public String getInstanceID(PortletRequest request) {
		// The "Portlet1" prefix keeps this instance id, which is shown in the view and passed to
		// the helper, apart from the ids the other portlet classes build.
		return "Portlet1" + MessageHelper.getPortletID(request);
	}

	// escape message text for HTML output
	private static String escapeHtml(String text) {
		// Null is returned unchanged, though the view only calls this for non-empty text.
		if (text == null)
			return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

}
