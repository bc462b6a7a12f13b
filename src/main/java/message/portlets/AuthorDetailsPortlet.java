/*
 * Shows details for the author held in the "author" value of this instance's MessageHelper and
 * lets the user pick one of that author's books. The view looks up a website and the sorted book
 * titles in Library and renders each title as an action link carrying both the author and the
 * title. Clicking one runs processAction, which sends the non-empty parameters back through the
 * helper under "author" and "book". Both phases load the stored preferences for the instance id
 * and message session before building the helper. Edit mode shows the view, and help is empty.
 */
package message.portlets;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.SortedSet;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageHelper;

public class AuthorDetailsPortlet extends GenericPortlet {

	/* (non-Javadoc)
	 * @see javax.portlet.GenericPortlet#processAction(javax.portlet.ActionRequest, javax.portlet.ActionResponse)
	 */
	public void processAction(ActionRequest request, ActionResponse response) 
	throws PortletException, java.io.IOException {

		PortletSession session = request.getPortletSession(true);

		String iid = getInstanceID(request);
		String sessionId = MessageHelper.getSessionID(request);

		// load stored prefs
		MessageHelper.loadPrefs(request, iid, sessionId);

		// Same order as in doView: preferences for this instance and session are loaded first,
		// then the helper is built from the session, the instance id and the session id.
		MessageHelper helper = new MessageHelper(session, iid, sessionId);

		// get params  
		String myAuthor = request.getParameter("myAuthor");
		// send it if valid
		if (myAuthor != null && myAuthor.length()>0) {
			helper.send("author",myAuthor);
		}

		// get params  
		String myBook = request.getParameter("myBook");
		// send it if valid
		if (myBook != null && myBook.length()>0) {
			helper.send("book",myBook);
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

//		get messages
		MessageHelper helper = new MessageHelper(session, iid, sessionId);
		String author = helper.getAsString("author");
		
		if (author!=null && author.length()>0) {
			out.write("<p>Selected author: <b>" + escapeHtml(author) + "</b></p>");

			// getWebsite does not return null, so the link is always written; authors without a
			// listed site get a search URL built from their name.
			String url = Library.getWebsite(author);
			out.write("<p><a href='" + escapeHtml(url) + "'>" + escapeHtml(url) + "</a></p>");

			out.write("<p><b>Books:</b></p>");

			out.write("<table border='0'>");
			out.write("<tr><th>Title</th></tr>");
			
			// An unknown author gets an empty set, which leaves the table with only its header
			// row.
			SortedSet books = Library.getBooks(author);

			// initialize portlet url to author
			PortletURL pUrl = response.createActionURL();
		    // One action URL serves every row: the author stays fixed and only myBook is
		    // overwritten inside the loop, so each row's toString call must come after its own
		    // setParameter.
		    pUrl.setParameter("myAuthor",author);

			Iterator it = books.iterator();
			while (it.hasNext()) {
				// Titles come out in the TreeSet's natural string order, so "Mort" is listed
				// before "Pyramids".
				String book = it.next().toString();
				// set book
			    pUrl.setParameter("myBook",book);
	  			out.write("<tr>");
	  			out.write("<td><a href='" + pUrl.toString() + "'>" + book + "</a></td>");
				out.write("</tr>");
			}
			out.write("</table>");
		} else {
			out.write("No author selected.");
		}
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
		doView(request,response);
	}

	public String getInstanceID(javax.portlet.PortletRequest request) {
		return "AuthorDetails" + MessageHelper.getPortletID(request);
	}

	// escape message text for HTML output
	private static String escapeHtml(String text) {
		// Null is returned unchanged rather than as an empty string.
		if (text == null)
			return null;
		// "&" must be replaced first. Otherwise the entities added by the later replacements would
		// be escaped again, for example "<" would become "&amp;lt;" instead of "&lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}


}
