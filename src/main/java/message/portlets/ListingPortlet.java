/*
 * Lists every author and title from Library in a two-column table and shows the currently selected
 * author and book as read from a MessageHelper. Each row links the author and the title to action
 * URLs, and processAction sends the received myAuthor and myBook parameters under "author" and
 * "book", so the next view shows them as the selection. Both phases load the instance's stored
 * preferences before building the helper. It extends JSPPortlet but writes its view directly; edit
 * mode shows the view, and help is empty.
 */
package message.portlets;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageHelper;

public class ListingPortlet extends JSPPortlet {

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

		// Unlike AuthorDetailsPortlet, only a missing parameter is skipped here: an empty string
		// is still sent, which is how the author links clear the selected book.
		MessageHelper helper = new MessageHelper(session, iid, sessionId);

		// get params  
		String myAuthor = request.getParameter("myAuthor");
		// send it if valid
		if (myAuthor != null)
			helper.send("author",myAuthor);

		// get params  
		String myBook = request.getParameter("myBook");
		// send it if valid
		if (myBook != null) 
			helper.send("book",myBook);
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

		// get messages
		MessageHelper helper = new MessageHelper(session, iid, sessionId);
		String author = helper.getAsString("author");
		String book = helper.getAsString("book");
		
		// Empty values count as no selection, so after an author link sends an empty "book" the
		// book line is hidden.
		if (author!=null && author.length()>0) {
			out.write("<p>Selected author: <b>" + escapeHtml(author) + "</b></p>");
		}
		if (book!=null && book.length()>0) {
			out.write("<p>Selected book: <b>" + escapeHtml(book) + "</b></p>");
		}
		
		out.write("<p><b>All books:</b></p>");

		out.write("<table border='1'>");
		out.write("<tr><th>Author</th><th>Title</th></tr>");
		
		// get listing from library
		SortedMap listing = Library.getListing();
		
		// Authors come out in TreeMap key order, and within each author the titles come out in
		// TreeSet order.
		Iterator it = listing.keySet().iterator();
		while(it.hasNext()) {
			String listedAuthor = it.next().toString();

			// initialize portlet url to author
			PortletURL aUrl = response.createActionURL();
		    // The author link sets myBook to an empty string rather than leaving it out, so
		    // processAction sends an empty book and replaces any earlier book selection.
		    aUrl.setParameter("myAuthor",listedAuthor);
		    // reset to no book for all these authors
		    aUrl.setParameter("myBook","");
			
			// initialize portlet url to author/book
			PortletURL pUrl = response.createActionURL();
		    // This URL is shared by all of one author's rows and only its myBook parameter
		    // changes, so each row's toString must follow that row's setParameter.
		    pUrl.setParameter("myAuthor",listedAuthor);
			
		    Set books = (Set)listing.get(listedAuthor);
		    
			Iterator it2 = books.iterator();
			while (it2.hasNext()) {
				String listedBook = it2.next().toString();
		  		pUrl.setParameter("myBook",listedBook);
	  			out.write("<tr>");
	  			// The author cell repeats on every row, and an author with no titles produces no
	  			// rows at all.
	  			out.write("<td><a href='" + aUrl.toString() + "'>" + listedAuthor + "</a></td>");
	  			out.write("<td><a href='" + pUrl.toString() + "'>" + listedBook + "</a></td>");
				out.write("</tr>");
			}
		} 
		out.write("</table>");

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

	public String getInstanceID(PortletRequest request) {
		return "Listing" + MessageHelper.getPortletID(request);
	}

	// escape message text for HTML output
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}


}
