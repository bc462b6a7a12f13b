package message.portlets;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageHelper;
import message.MessageUtils;

/**
 * This subclass of {@link ListingPortlet} allows general message Input/Output
 * mappings to be used from the Edit screen.
 */
public class WiredListingPortlet extends ListingPortlet {

	public void doView(RenderRequest request, RenderResponse response)
		throws PortletException, IOException
	{
		// View mode works just as it does for a standard ListingPortlet
		super.doView(request, response);
	}
	
	/**
	 * Edit mode uses the same mapping form as the other wired portlets instead of ListingPortlet's
	 * own edit screen.
	 */
	public void doEdit(RenderRequest request, RenderResponse response)
		throws PortletException, IOException
	{
		String id = getInstanceID(request);
		String msgSessionId = MessageHelper.getSessionID(request);
		MessageHelper.loadPrefs(request, id, msgSessionId);

		MessageUtils.prepareMappingForm(request, id, msgSessionId);
		response.setContentType("text/html");
		
		include(request, response, "/WEB-INF/jsp/edit_mappings.jsp");
	}

	/**
	 * Edit-mode actions submit the mapping form, View-mode actions go to ListingPortlet, and
	 * actions in any other mode are ignored.
	 */
	public void processAction(ActionRequest request, ActionResponse actionResponse)
		throws PortletException, IOException {
		if (request.getPortletMode().equals(PortletMode.EDIT)) {
			// Process Edit-mode mapping
			String id = getInstanceID(request);
			String msgSessionId = MessageHelper.getSessionID(request);
			MessageUtils.processMappingForm(request, actionResponse, id, msgSessionId);
		} else if (request.getPortletMode().equals(PortletMode.VIEW)) {
			// Let ListingPortlet handle View-mode actions
			super.processAction(request, actionResponse);
		}
	}
	

	public String getInstanceID(PortletRequest request) {
		// The "WiredListing" prefix keeps these instance IDs separate from those of other portlet
		// classes that share getPortletID.
		return "WiredListing" + MessageHelper.getPortletID(request);
	}
}
