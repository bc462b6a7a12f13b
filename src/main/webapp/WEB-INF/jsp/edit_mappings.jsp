<%@ page import="java.util.Iterator, java.util.Map" %>
<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<%-- The Edit-mode mapping form: message.MessageUtils.prepareMappingForm sets what it shows,
     message.MessageUtils.processMappingForm reads what it posts. --%>
<h4>Message mappings</h4>
<form action="<portlet:actionURL/>" method="post">
<table>
<%
	Iterator it = ((Map) request.getAttribute("mappings")).entrySet().iterator();
	while (it.hasNext()) {
		Map.Entry mapping = (Map.Entry) it.next();
%>
<tr><td><code><%= mapping.getKey() %></code></td>
<td><input type="text" size="50" name="<%= mapping.getKey() %>" value="<%= mapping.getValue() %>" /></td></tr>
<%	} %>
</table>
<input type="submit" value="Save mappings" />
</form>
<p>An input reads from one box; an output sends to the boxes listed, separated by commas. A public box is
written by its name, so a new name makes a new public box; a portlet's box is written <code>portletID:name</code>.</p>
<p><b>Boxes to read from:</b> <%= request.getAttribute("sources") %></p>
<p><b>Boxes to send to:</b> <%= request.getAttribute("targets") %></p>
