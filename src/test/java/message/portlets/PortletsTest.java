/*
 * Runs the portlets against Spring's mock portlet objects sharing one MockPortletSession, so every
 * portlet in a test finds the same store under MessageHelper.STORE_ATTRIBUTE. Each portlet name
 * gets one preferences object, built on first use from portlet.xml and kept in the preferences
 * map, so values stored by an Edit-mode action are seen by later requests in the same test. Tests
 * send messages through action requests and check the rendered View page, the attributes of the
 * Edit-mode form, and that a serialised store still reads the session's messages.
 */
package message.portlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.xml.parsers.DocumentBuilderFactory;

import message.MessageBoxKey;
import message.MessageHelper;
import message.store.EJBMessageStore;

import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The portlets as the portal runs them: one browser session, each portlet window with the
 * preferences that portlet.xml gives it.
 */
public class PortletsTest {

	/**
	 * Relative to the directory the tests run in; defaults and prefsPagesShowTheDefaultPreferences
	 * both read it.
	 */
	private static final File PORTLET_XML = new File("src/main/webapp/WEB-INF/portlet.xml");

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty session and no
	 * stored preferences.
	 */
	private MockPortletSession session = new MockPortletSession();
	/**
	 * Maps a portlet name to its PortletPreferences, filled lazily by join.
	 */
	private Map preferences = new HashMap();

	/**
	 * Initialises the portlet with a config whose resource bundle gives javax.portlet.title an
	 * empty value.
	 */
	private GenericPortlet portlet(GenericPortlet portlet) throws Exception {
		MockPortletConfig config = new MockPortletConfig(new MockPortletContext());
		config.setResourceBundle(Locale.ENGLISH, new PropertyResourceBundle(new StringReader("javax.portlet.title=")));
		portlet.init(config);
		return portlet;
	}

	/** Joins a request to the session, and to the window and preferences of the named portlet. */
	private MockPortletRequest join(MockPortletRequest request, String portletName, PortletMode mode) throws Exception {
		// Sharing one session object is what lets separate portlets reach the same store.
		request.setSession(session);
		// MessageHelper.getPortletID returns the window id, so it names the portlet's boxes, e.g.
		// "AmazonSearchBookPortlet" gives window "AmazonSearchBookPortlet!1|0" and box
		// "AmazonSearchBookPortlet!1|0:author", as checked later.
		request.setWindowID(portletName + "!1|0");
		request.setPortletMode(mode);
		// Preferences are made once per name and reused, which is how an Edit-mode change survives
		// into the next request.
		if (!preferences.containsKey(portletName))
			preferences.put(portletName, defaults(portletName));
		request.setPreferences((PortletPreferences) preferences.get(portletName));
		return request;
	}

	/** The portlet's default preferences, as portlet.xml declares them. */
	private static PortletPreferences defaults(String portletName) throws Exception {
		MockPortletPreferences prefs = new MockPortletPreferences();
		// Parses portlet.xml again on each call; only the portlet element whose portlet-name
		// matches is used.
		NodeList portlets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(PORTLET_XML).getElementsByTagName("portlet");
		for (int i = 0; i < portlets.getLength(); i++) {
			Element portlet = (Element) portlets.item(i);
			if (!portletName.equals(portlet.getElementsByTagName("portlet-name").item(0).getTextContent()))
				continue;
			// Names and values are paired by position inside the portlet element, which holds when
			// each preference has one value.
			NodeList names = portlet.getElementsByTagName("name");
			NodeList values = portlet.getElementsByTagName("value");
			for (int j = 0; j < names.getLength(); j++)
				prefs.setValue(names.item(j).getTextContent(), values.item(j).getTextContent());
		}
		// A name not found in portlet.xml gives empty preferences.
		return prefs;
	}

	/**
	 * Renders in View mode and returns what the portlet wrote.
	 */
	private String view(GenericPortlet portlet, String portletName) throws Exception {
		MockRenderResponse response = new MockRenderResponse();
		portlet.render((MockRenderRequest) join(new MockRenderRequest(), portletName, PortletMode.VIEW), response);
		return response.getContentAsString();
	}

	/**
	 * parameters alternates names and values, so its length must be even; e.g. {"your_message",
	 * "hi"} sets one parameter.
	 */
	private MockActionResponse action(GenericPortlet portlet, String portletName, PortletMode mode, String[] parameters) throws Exception {
		MockActionRequest request = (MockActionRequest) join(new MockActionRequest(), portletName, mode);
		for (int i = 0; i < parameters.length; i += 2)
			request.setParameter(parameters[i], parameters[i + 1]);
		MockActionResponse response = new MockActionResponse();
		// The response is returned so callers can read the portlet mode the action set.
		portlet.processAction(request, response);
		return response;
	}

	@Test
	public void portlet1SendsItsMessageAndReadsItBack() throws Exception {
		GenericPortlet portlet1 = portlet(new Portlet1());
		assertTrue(view(portlet1, "Portlet1").contains("(no message has been sent from this portlet yet)"));
		action(portlet1, "Portlet1", PortletMode.VIEW, new String[] { "your_message", "hi <there>" });
		// The message is shown HTML-escaped, and the bracket holds "Portlet1" followed by the
		// window id set in join.
		assertTrue(view(portlet1, "Portlet1").contains("<b style=\"color:#00aa00\">hi &lt;there&gt;: This is a message from Portlet1 [Portlet1Portlet1!1|0]"));
	}

	@Test
	public void portlet2ReadsPortlet1MessageInCValOnly() throws Exception {
		GenericPortlet portlet2 = portlet(new Portlet2());
		assertTrue(view(portlet2, "Portlet2").contains("No \"c_val\" message was found!"));
		action(portlet(new Portlet1()), "Portlet1", PortletMode.VIEW, new String[] { "your_message", "hi" });
		String page = view(portlet2, "Portlet2");
		// Portlet1's message reaches Portlet2 only through c_val; a_val and b_val render as null.
		assertTrue(page.contains("a_val: <b>null</b>"));
		assertTrue(page.contains("b_val: <b>null</b>"));
		assertTrue(page.contains("c_val: <b>hi: This is a message from Portlet1"));
		assertTrue(page.contains("Successfully retrieved the \"c_val\" message!"));
	}

	@Test
	public void listingTitleLinkSelectsAuthorAndBookForTheOtherPortlets() throws Exception {
		GenericPortlet details = portlet(new AuthorDetailsPortlet());
		assertTrue(view(details, "AuthorDetailsPortlet").contains("No author selected."));
		GenericPortlet listing = portlet(new ListingPortlet());
		assertTrue(view(listing, "ListingPortlet").contains(">The Salmon of Doubt</a>"));
		action(listing, "ListingPortlet", PortletMode.VIEW, new String[] { "myAuthor", "Terry Pratchett", "myBook", "Mort" });

		// One listing action updates both the author details and the search portlet, each read by
		// its own render request on the same session.
		String page = view(details, "AuthorDetailsPortlet");
		assertTrue(page.contains("Selected author: <b>Terry Pratchett</b>"));
		assertTrue(page.contains("<a href='http://www.lspace.org'>"));
		assertTrue(page.contains(">Wyrd Sisters</a>"));
		// The search URL joins author and book with '+' in place of spaces.
		assertTrue(view(portlet(new AmazonSearchBookPortlet()), "AmazonSearchBookPortlet").contains("field-keywords=Terry+Pratchett+Mort'"));
	}

	@Test
	public void authorLinkClearsTheBookAndUnknownAuthorGetsSearch() throws Exception {
		GenericPortlet listing = portlet(new ListingPortlet());
		action(listing, "ListingPortlet", PortletMode.VIEW, new String[] { "myAuthor", "Terry Pratchett", "myBook", "Mort" });
		// The empty book replaces the earlier "Mort", so the search keywords hold only the author.
		action(listing, "ListingPortlet", PortletMode.VIEW, new String[] { "myAuthor", "Ann Other", "myBook", "" });
		assertTrue(view(portlet(new AmazonSearchBookPortlet()), "AmazonSearchBookPortlet").contains("field-keywords=Ann+Other'"));
		assertTrue(view(portlet(new AuthorDetailsPortlet()), "AuthorDetailsPortlet").contains("<a href='http://www.google.co.uk/search?q=Ann+Other'>"));
	}

	@Test
	public void authorDetailsTitleLinkSendsTheBookToEbay() throws Exception {
		GenericPortlet ebay = portlet(new EbaySearchBookPortlet());
		assertTrue(view(ebay, "EbaySearchBookPortlet").contains("query='"));
		action(portlet(new AuthorDetailsPortlet()), "AuthorDetailsPortlet", PortletMode.VIEW, new String[] { "myAuthor", "Douglas Adams", "myBook", "Mostly Harmless" });
		assertTrue(view(ebay, "EbaySearchBookPortlet").contains("query=Mostly+Harmless'"));
	}

	@Test
	public void wiredListingSendsAndEditsItsMappings() throws Exception {
		GenericPortlet wired = portlet(new WiredListingPortlet());
		action(wired, "WiredListingPortlet", PortletMode.VIEW, new String[] { "myAuthor", "Isaac Asimov", "myBook", "I, Robot" });
		// "I, Robot" appears URL-encoded, the comma as %2C and spaces as '+'.
		assertTrue(view(portlet(new AmazonSearchBookPortlet()), "AmazonSearchBookPortlet").contains("field-keywords=Isaac+Asimov+I%2C+Robot'"));

		// An Edit-mode render includes the mapping JSP and leaves the form data as request
		// attributes set by prepareMappingForm.
		MockRenderRequest request = (MockRenderRequest) join(new MockRenderRequest(), "WiredListingPortlet", PortletMode.EDIT);
		MockRenderResponse response = new MockRenderResponse();
		wired.render(request, response);
		assertEquals("/WEB-INF/jsp/edit_mappings.jsp", response.getIncludedUrl());
		Map mappings = (Map) request.getAttribute("mappings");
		// The targets shown are the public boxes author and book, unprefixed because a public
		// key's text form is its name alone.
		assertEquals("author", mappings.get("output.author"));
		assertEquals("book", mappings.get("output.book"));
		// targets lists other portlets' input keys in "portletID:name" form; join leaves out the
		// wired portlet's own keys.
		assertTrue(((String) request.getAttribute("targets")).contains("AmazonSearchBookPortlet!1|0:author"));
	}

	@Test
	public void editModeRemapsMessagesAndViewsFollow() throws Exception {
		GenericPortlet portlet1 = portlet(new Portlet1());
		GenericPortlet portlet2 = portlet(new Portlet2());
		// processMappingForm trims the surrounding spaces before storing the value, and the action
		// switches back to View mode.
		MockActionResponse response = action(portlet1, "Portlet1", PortletMode.EDIT, new String[] { "output.a_val", " x_val " });
		assertEquals(PortletMode.VIEW, response.getPortletMode());
		assertEquals("x_val", ((PortletPreferences) preferences.get("Portlet1")).getValue("output.a_val", null));
		action(portlet1, "Portlet1", PortletMode.VIEW, new String[] { "your_message", "moved" });
		// After the remap, Portlet2 finds no c_val message.
		assertTrue(view(portlet2, "Portlet2").contains("No \"c_val\" message was found!"));

		// Pointing input.c_val at the public box x_val makes get read that box in place of
		// Portlet2's own.
		action(portlet2, "Portlet2", PortletMode.EDIT, new String[] { "input.c_val", "x_val" });
		assertTrue(view(portlet2, "Portlet2").contains("c_val: <b>moved: This is a message"));

		// an input mapped to nothing reads the portlet's own box
		action(portlet2, "Portlet2", PortletMode.EDIT, new String[] { "input.c_val", "" });
		// loadPrefs calls deleteInput for the empty value, so get falls back to Portlet2's own
		// c_val box, which holds nothing.
		assertTrue(view(portlet2, "Portlet2").contains("c_val: <b>null</b>"));
	}

	@Test
	public void serialisedStoreReconnectsToTheSessionsMessages() throws Exception {
		// The first MessageHelper, made during this action, puts the store in the session.
		action(portlet(new Portlet1()), "Portlet1", PortletMode.VIEW, new String[] { "your_message", "kept" });
		EJBMessageStore store = (EJBMessageStore) session.getAttribute(MessageHelper.STORE_ATTRIBUTE, MockPortletSession.APPLICATION_SCOPE);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Round-trips the store through Java serialisation, as a container may do with session
		// attributes.
		new ObjectOutputStream(bytes).writeObject(store);
		EJBMessageStore copy = (EJBMessageStore) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertTrue(copy.isValid());
		// The copy still reads the public box b_val that Portlet1's send filled, so it reaches the
		// same session messages.
		assertTrue(String.valueOf(copy.getMessage(new MessageBoxKey(null, "b_val"))).startsWith("kept: "));
	}

	@Test
	public void prefsPagesShowTheDefaultPreferences() throws Exception {
		String xml = new String(Files.readAllBytes(PORTLET_XML.toPath()), "UTF-8");
		for (int n = 1; n <= 2; n++) {
			String page = new String(Files.readAllBytes(new File("src/main/webapp/portlet" + n + "_prefs.html").toPath()), "UTF-8");
			// Cuts the first escaped preference element from the page; 19 is the length of
			// "&lt;/preference&gt;", so the closing tag is kept.
			String pref = page.substring(page.indexOf("&lt;preference&gt;"), page.indexOf("&lt;/preference&gt;") + 19);
			// Unescaped, that element must appear verbatim in portlet.xml, whitespace included.
			assertTrue(xml.contains(pref.replace("&lt;", "<").replace("&gt;", ">")));
			// The negated indexOf check is a contains test: each View page must link to its own
			// prefs page.
			assertFalse(view(portlet(n == 1 ? (GenericPortlet) new Portlet1() : new Portlet2()), "Portlet" + n).indexOf("/portlet" + n + "_prefs.html") < 0);
		}
	}
}
