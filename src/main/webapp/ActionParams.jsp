<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.draviren.db.*,com.draviren.db.events.Action,com.draviren.util.StringTools,com.draviren.web.Html" %><%
DBRecord rec = (DBRecord) session.getAttribute(Html.ACTION_RECORD);
if (rec == null) {
	response.sendRedirect("index.jsp");
	return;
}
String message = "";
DBColumn[] fields = null;
try {
	Action action = (Action) Class.forName((String) rec.getData(DBObjectFactory.META_DBA_ACTION_CLASS)).newInstance();
	fields = action.getActionConfigurationFields(rec);
	if (fields != null && "POST".equals(request.getMethod())) {
		// ACTION_PROP is the whole PARAMS text; ACTION_PROP_x is stored as x.
		Map values = new LinkedHashMap();
		String params = null;
		for (int i = 0; i < fields.length; i++) {
			String n = fields[i].getName();
			String v = request.getParameter(n);
			if (!fields[i].isEditable() || v == null) continue;
			if (n.equals("ACTION_PROP")) params = v;
			else values.put(n.startsWith(Action.ACTION_PROP_PREFIX) ? n.substring(Action.ACTION_PROP_PREFIX.length()) : n, v);
		}
		rec.setData(DBObjectFactory.META_DBA_PARAMS, params != null ? params : StringTools.toString(values), true);
		rec.save();
		fields = action.getActionConfigurationFields(rec);
		message = "Saved.";
	}
} catch (Exception e) {
	e.printStackTrace();
	message = e.toString();
}
%><html>
<head><title>Configure <%= Html.esc(rec.getData(DBObjectFactory.META_DBA_ACTION_NAME)) %></title>
<style type="text/css"><%= com.draviren.db.Config.getInstance().getLookandFeel() %></style>
<script type="text/javascript" src="webdb.js"></script></head>
<body>
<h2>Configure <%= Html.esc(rec.getData(DBObjectFactory.META_DBA_ACTION_NAME)) %> (<%= Html.esc(rec.getData(DBObjectFactory.META_DBA_ACTION_CLASS)) %>)</h2>
<p><%= Html.esc(message) %></p>
<% if (fields == null) { %><p>This action has nothing to configure.</p><% } else {
	DBRecord values = new DBRecord(null);
	StringBuilder names = new StringBuilder();
	boolean[] edit = Html.editFlags(fields, null, true, names);
	for (int i = 0; i < fields.length; i++) values.setData(fields[i].getName(), fields[i].getDefaultExpr()); %>
<script type="text/javascript"><%= Html.validators(fields) %></script>
<form method="post" action="ActionParams.jsp" onsubmit="return validateAll([<%= names %>])">
<%= Html.form(fields, values, null, edit, true) %>
<input type="submit" value="Save">
</form>
<% } %>
</body>
</html>
