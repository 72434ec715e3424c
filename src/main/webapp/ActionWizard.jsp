<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.draviren.db.*,com.draviren.db.events.*,com.draviren.util.StringTools,com.draviren.web.Html" %><%
WizardAction wizard = (WizardAction) session.getAttribute(WizardAction.WIZARD_ACTION);
DBRecord rec = (DBRecord) session.getAttribute(Html.ACTION_RECORD);
if (wizard == null) {
	response.sendRedirect("index.jsp");
	return;
}
WizardPage current = (WizardPage) session.getAttribute(WizardAction.WIZARD_PAGE);
// The request's values; Next first reads the current page's editable fields into its record.
HashMap params = new HashMap();
for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
	String n = (String) e.nextElement();
	params.put(n, request.getParameter(n));
}
List editable = new ArrayList();
DBColumn[] currentFields = current == null ? null : current.getPageFields();
for (int i = 0; currentFields != null && i < currentFields.length; i++) if (currentFields[i].isEditable()) editable.add(currentFields[i]);
String error = "";
WizardPage wp = current;
try {
	if (current == null) {
		wp = wizard.getWizardPage(rec, params, 0, true);
	} else if (request.getParameter("WIZ_back") != null) {
		wp = wizard.getWizardPage(rec, params, current.getPageNo() - 1, false);
	} else if (request.getParameter("WIZ_next") != null) {
		Html.read(request, current.getActionRec(), (Field[]) editable.toArray(new Field[editable.size()]));
		wp = wizard.getWizardPage(rec, params, current.getPageNo() + 1, true);
	}
} catch (Exception e) {
	e.printStackTrace();
	error = e.toString();
}
if (wp == null) wp = current;
session.setAttribute(WizardAction.WIZARD_PAGE, wp);
DBColumn[] fields = wp == null || wp.getPageFields() == null ? new DBColumn[0] : wp.getPageFields();
StringBuilder names = new StringBuilder();
boolean[] edit = Html.editFlags(fields, null, true, names);
%><html>
<head><title><%= wp == null ? "" : Html.esc(wp.getTitle()) %></title>
<style type="text/css"><%= com.draviren.db.Config.getInstance().getLookandFeel() %></style>
<script type="text/javascript" src="webdb.js"></script>
<script type="text/javascript"><%= Html.validators(fields) %></script></head>
<body>
<% if (wp != null) { %>
<table><tr><td valign="top" width="200"><% if (wp.getWizardImage() != null) { %><img src="<%= Html.esc(wp.getWizardImage()) %>" alt=""><br><% } %>
<%= wp.getSideBarMessage() == null ? "" : wp.getSideBarMessage() %></td><td valign="top">
<% if (wp.isShowTitle()) { %><h2><%= Html.esc(wp.getTitle()) %></h2><% } %>
<% if (!StringTools.isEmpty(wp.getErrorMessage())) { %><p style="color:red"><%= wp.getErrorMessage() %></p><% } %>
<% if (error.length() > 0) { %><pre style="color:red"><%= Html.esc(error) %></pre><% } %>
<div class="message"><%= wp.getMessage() == null ? "" : wp.getMessage() %></div>
<form method="post" action="ActionWizard.jsp" enctype="multipart/form-data" onsubmit="return validateAll([<%= names %>])">
<%= Html.form(fields, wp.getActionRec(), rec == null ? null : rec.getDBObject(), edit, true) %>
<% if (wp.getPageNo() > 0 && wp.getPageStatus() != WizardPage.WIZARD_DONE) { %><input type="submit" name="WIZ_back" value="Back" onclick="this.form.onsubmit=null"><% } %>
<% if (wp.getPageStatus() == WizardPage.WIZARD_CONTINUE) { %><input type="submit" name="WIZ_next" value="Next"><% } %>
<% if (wp.getPageStatus() == WizardPage.WIZARD_FINISH) { %><input type="submit" name="WIZ_next" value="Finish"><% } %>
<% if (wp.getPageStatus() == WizardPage.WIZARD_DONE && wp.isCloseable()) { %><input type="button" value="Close" onclick="window.close()"><% } %>
</form>
</td></tr></table>
<% } else { %><pre style="color:red"><%= Html.esc(error) %></pre><% } %>
</body>
</html>
