<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,java.net.URLEncoder,com.draviren.db.*,com.draviren.db.Filter,com.draviren.db.events.Action,com.draviren.db.events.EventHandler,com.draviren.domain.User,com.draviren.util.StringTools,com.draviren.web.Html" %><%!
	// The columns the form shows, and of those the ones it edits.
	static Field[] viewFields(DBObject dbo, DBRecord rec) {
		List l = new ArrayList();
		DBColumn[] cols = dbo.getDBColumns();
		for (int i = 0; i < cols.length; i++) {
			DBColumn c = cols[i].getDynamicEditColumn(rec);
			if (c.isViewable()) l.add(c);
		}
		return (Field[]) l.toArray(new Field[l.size()]);
	}
	static Field[] editFields(DBObject dbo, DBRecord rec, boolean canSave) {
		Field[] shown = viewFields(dbo, rec);
		boolean[] edit = Html.editFlags(shown, rec, canSave, new StringBuilder());
		List l = new ArrayList();
		for (int i = 0; i < shown.length; i++) if (edit[i]) l.add(shown[i]);
		return (Field[]) l.toArray(new Field[l.size()]);
	}
	static String enc(String s) {
		try { return URLEncoder.encode(s, "UTF-8"); } catch (Exception e) { return s; }
	}
%><%
User user = SessionContext.getSessionContext().getUser();
String op = request.getParameter("DBO_SYS_op");
if ("sysAction".equals(op)) {
	// 'compile': checks the code as BeanShell without running it.
	String result = "Sucessfull";
	try {
		bsh.Parser parser = new bsh.Parser(new java.io.StringReader(String.valueOf(request.getParameter("code"))));
		while (!parser.Line()) ;
	} catch (Throwable t) {
		result = String.valueOf(t.getMessage());
	}
	out.print(result);
	return;
}
String child = request.getParameter("DBO_SYS_child");
String name = request.getParameter("DBO_SYS_name");
String key, keyParam;
DBObject dbo;
if (child != null) {
	key = child;
	keyParam = "DBO_SYS_child=" + enc(child);
	int at = child.lastIndexOf('/');
	DBObject parent = (DBObject) session.getAttribute(child.substring(0, at));
	DBRecord parentRec = (DBRecord) session.getAttribute(child.substring(0, at) + ":rec");
	if (parent == null || parentRec == null) {
		response.sendRedirect("index.jsp");
		return;
	}
	dbo = parent.getChildDBObjects()[Integer.parseInt(child.substring(at + 1))];
	dbo.setParentFilter(parentRec);
} else {
	key = "DBO:" + name;
	keyParam = "DBO_SYS_name=" + enc(name);
	dbo = (DBObject) session.getAttribute(key);
	if (dbo == null || "Y".equals(request.getParameter("DBO_SYS_recreate"))) {
		if (dbo != null) dbo.close();
		dbo = DBObjectFactory.create(name);
		session.setAttribute(key, dbo);
		session.removeAttribute(key + ":rec");
		session.removeAttribute(key + ":filter");
	}
}
if (dbo == null || StringTools.isEmpty(dbo.getName())) {
	// The factory gives an empty DBObject for a name that the meta tables lack.
	response.sendError(404, "No such DB object");
	return;
}
int flags = user.getRoleFlags(dbo.getSecurityRoles());
if (flags == 0) {
	response.setStatus(403);
	%><html><body><h3>Access denied</h3><a href="index.jsp">Home</a></body></html><%
	return;
}
boolean readOnlyUser = User.isReadOnly(flags);
boolean canSave = User.isEditable(flags) && !dbo.isReadOnly();
boolean canInsert = User.isInsertable(flags) && dbo.isInsertable() && !dbo.isReadOnly();
boolean canDelete = User.isDeletable(flags) && dbo.isDeletable();
boolean canPrint = User.isPrintable(flags);
String title = request.getParameter("dboTitle") != null ? request.getParameter("dboTitle") : dbo.getDescription();

DBRecord rec = (DBRecord) session.getAttribute(key + ":rec");
Filter filter = (Filter) session.getAttribute(key + ":filter");
int pageNo = 1;
try { pageNo = Integer.parseInt(request.getParameter("DBO_SYS_page")); } catch (Exception e) {}
String message = "", error = "", alert = "", script = "";
Field[] paramFields = null;
String paramAction = null;
DBRecord paramRec = rec;

try {
	if ("search".equals(op)) {
		dbo.setSearchString(request.getParameter("DBO_SYS_searchStr"));
	} else if ("filter".equals(op)) {
		filter = new Filter(dbo.getPage());
		boolean any = false;
		DBColumn[] cols = dbo.getDBColumns();
		for (int i = 0; i < cols.length; i++) {
			String v = request.getParameter("DBO_SYS_fv_" + cols[i].getName());
			if (!cols[i].isFilterable() || StringTools.isEmpty(v)) continue;
			String fop = request.getParameter("DBO_SYS_fop_" + cols[i].getName());
			if (!Arrays.asList(Filter.OPERATORS).contains(fop)) continue;
			String[] texts = Filter.OP_GTLT.equals(fop) ? new String[] {v, request.getParameter("DBO_SYS_fv2_" + cols[i].getName())}
				: Filter.OP_CONT.equals(fop) ? v.split(",") : new String[] {v};
			Object[] values = new Object[texts.length];
			for (int j = 0; j < texts.length; j++) values[j] = cols[i].toDataValue(texts[j].trim(), dbo);
			filter.addFilterEntry(cols[i].getName(), fop, values);
			any = true;
		}
		if (!any) filter = null;
		session.setAttribute(key + ":filter", filter);
	}
	String sort = request.getParameter("DBO_SYS_sort");
	if (sort != null && dbo.getColumn(sort) != null) {
		String[] order = dbo.getOrder();
		dbo.setOrder(order.length > 0 && order[0].equals(sort) ? sort + " DESC" : sort);
	}
	if ("open".equals(op)) {
		dbo.query(filter);
		dbo.loadPage(pageNo);
		rec = dbo.getPage().getRecords()[Integer.parseInt(request.getParameter("DBO_SYS_row"))];
	} else if ("new".equals(op) && canInsert) {
		rec = dbo.getPage().createDBRecord();
	} else if ("close".equals(op)) {
		rec = null;
	} else if ("save".equals(op) && rec != null && (rec.isNewRecord() ? canInsert : canSave)) {
		Html.read(request, rec, editFields(dbo, rec, true));
		rec.save();
		// Saved, the record stays open as an existing one: onSave handlers may have filled in
		// values that a second save keeps.
		rec.setNewRecord(false);
		message = "Saved.";
	} else if ("delete".equals(op) && rec != null && canDelete) {
		rec.delete();
		message = "Deleted.";
		rec = null;
	} else if ("action".equals(op) || "callAction".equals(op)) {
		DBAction da = dbo.getAction(request.getParameter("DBO_SYS_action"));
		if (da == null || (readOnlyUser && da.getAccessMode() != DBAction.ACTION_ACCESS_MODE_READ_ONLY))
			throw new IllegalArgumentException("No such action");
		Action action = da.getActionInstance();
		DBRecord target = rec != null ? rec : new DBRecord(dbo.getPage());
		if ("callAction".equals(op)) {
			try { Html.read(request, target, editFields(dbo, target, true)); } catch (Exception e) {}
		}
		Field[] pf = action.getActionParameterFields(target);
		if (pf != null && pf.length > 0 && request.getParameter("DBO_SYS_params") == null) {
			paramFields = pf;
			paramAction = da.getActionName();
		} else {
			List editable = new ArrayList();
			for (int i = 0; pf != null && i < pf.length; i++) if (pf[i].isEditable()) editable.add(pf[i]);
			try {
				Html.read(request, target, (Field[]) editable.toArray(new Field[editable.size()]));
			} catch (Exception e) {
				// The form is shown again with what was typed.
				paramFields = pf;
				paramAction = da.getActionName();
				paramRec = target;
				throw e;
			}
			Properties context = new Properties();
			context.putAll(da.getParams());
			int rc = action.perform(target, context);
			if ("callAction".equals(op)) {
				out.print(context.getProperty(EventHandler.ACTION_PARAM_MSG, ""));
				return;
			}
			message = context.getProperty(EventHandler.ACTION_PARAM_MSG, "");
			error = context.getProperty(EventHandler.ACTION_PARAM_ERROR, "");
			alert = context.getProperty(EventHandler.ACTION_PARAM_ALERT, "");
			String fwd = da.getForwardPage(rc);
			if (fwd != null) {
				session.setAttribute(Html.ACTION_RECORD, target);
				session.setAttribute(Html.ACTION_CONTEXT, context);
				session.setAttribute(Html.ACTION_DBO, dbo);
				String win = da.getTargetWindow();
				if (StringTools.isEmpty(win)) {
					response.sendRedirect(fwd);
					return;
				}
				int colon = win.indexOf(':');
				String winName = colon < 0 ? win : win.substring(0, colon);
				script = "window.open('" + fwd.replace("'", "\\'") + "','" + winName + "','" + (colon < 0 ? "" : win.substring(colon + 1)) + "');";
				message += " <a href=\"" + Html.esc(fwd) + "\" target=\"" + Html.esc(winName) + "\">" + Html.esc(da.getDescription()) + "</a>";
			}
		}
	}
} catch (Exception e) {
	e.printStackTrace();
	error = e.toString();
}
if (rec == null) session.removeAttribute(key + ":rec"); else session.setAttribute(key + ":rec", rec);

try {
	dbo.query(filter);
	dbo.loadPage(pageNo);
} catch (Exception e) {
	e.printStackTrace();
	error = e.toString();
}
DBRecord[] records = dbo.getPage().getRecords();
DBColumn[] cols = dbo.getDBColumns();
DBAction[] actions = dbo.getActions();
String self = "DBEditFrame.jsp?" + keyParam;
%><html>
<head>
<title><%= Html.esc(title) %></title>
<style type="text/css"><%= com.draviren.db.Config.getInstance().getLookandFeel() %></style>
<script type="text/javascript" src="webdb.js"></script>
</head>
<body>
<p><a href="index.jsp">Home</a><% if (child != null) {
	String parentKey = child.substring(0, child.lastIndexOf('/')); %> | <a href="DBEditFrame.jsp?<%= parentKey.indexOf('/') < 0 ? "DBO_SYS_name=" + enc(parentKey.substring(4)) : "DBO_SYS_child=" + enc(parentKey) %>">Parent</a><% } %></p>
<h2><%= Html.esc(title) %></h2>
<% if (error.length() > 0) { %><pre class="error" style="color:red"><%= Html.esc(error) %></pre><% } %>
<% if (alert.length() > 0) { %><p class="alert" style="color:#a60"><%= Html.esc(alert) %></p><% } %>
<% if (message.length() > 0) { %><div class="message"><%= message.startsWith("<?xml") ? "<pre>" + Html.esc(message) + "</pre>" : message %></div><% } %>
<% if (script.length() > 0) { %><script type="text/javascript"><%= script %></script><% } %>
<% if (paramFields != null) {
	boolean[] all = Html.editFlags(paramFields, null, true, new StringBuilder()); %>
<form method="post" action="DBEditFrame.jsp" enctype="multipart/form-data">
<input type="hidden" name="<%= child != null ? "DBO_SYS_child" : "DBO_SYS_name" %>" value="<%= Html.esc(child != null ? child : name) %>">
<input type="hidden" name="DBO_SYS_op" value="action"><input type="hidden" name="DBO_SYS_action" value="<%= Html.esc(paramAction) %>">
<input type="hidden" name="DBO_SYS_params" value="1">
<%= Html.form(paramFields, paramRec, dbo, all, false) %>
<input type="submit" value="Run <%= Html.esc(paramAction) %>">
</form>
<% } %>

<form method="get" action="DBEditFrame.jsp">
<input type="hidden" name="<%= child != null ? "DBO_SYS_child" : "DBO_SYS_name" %>" value="<%= Html.esc(child != null ? child : name) %>">
<input type="hidden" name="DBO_SYS_op" value="search">
Search <input type="text" name="DBO_SYS_searchStr" value="<%= Html.esc(dbo.getSearchString()) %>"> <input type="submit" value="Search">
</form>

<form method="get" action="DBEditFrame.jsp">
<input type="hidden" name="<%= child != null ? "DBO_SYS_child" : "DBO_SYS_name" %>" value="<%= Html.esc(child != null ? child : name) %>">
<input type="hidden" name="DBO_SYS_op" value="filter">
<table class="list" border="1" cellspacing="0" cellpadding="3">
<tr><th></th><% for (int c = 0; c < cols.length; c++) if (cols[c].isListable()) { %><th><a href="<%= self %>&DBO_SYS_sort=<%= enc(cols[c].getName()) %>"><%= cols[c].getDescription() %></a></th><% } %></tr>
<tr><td><input type="submit" value="Filter"></td><% for (int c = 0; c < cols.length; c++) if (cols[c].isListable()) { %><td><% if (cols[c].isFilterable()) {
	String n = cols[c].getName();
	Filter.FilterEntry fe = filter == null ? null : filter.getFilterEntry(n);
	Object[] fv = fe == null ? new Object[0] : fe.getValues();
	String v1 = "", v2 = "";
	for (int j = 0; j < fv.length; j++) {
		if (j == 1 && Filter.OP_GTLT.equals(fe.getOperator())) v2 = String.valueOf(fv[j]);
		else v1 += (j > 0 ? "," : "") + fv[j];
	} %><select name="DBO_SYS_fop_<%= n %>"><% for (int o = 0; o < Filter.OPERATORS.length; o++) { %><option<%= fe != null && fe.getOperator().equals(Filter.OPERATORS[o]) ? " selected" : "" %>><%= Html.esc(Filter.OPERATORS[o]) %></option><% } %></select><input type="text" size="8" name="DBO_SYS_fv_<%= n %>" value="<%= Html.esc(v1) %>"><input type="text" size="6" name="DBO_SYS_fv2_<%= n %>" value="<%= Html.esc(v2) %>" title="Between: upper bound"><% } %></td><% } %></tr>
<% for (int r = 0; r < records.length; r++) { %>
<tr><td><a href="<%= self %>&DBO_SYS_op=open&DBO_SYS_row=<%= r %>&DBO_SYS_page=<%= pageNo %>">Open</a></td><% for (int c = 0; c < cols.length; c++) if (cols[c].isListable()) { %><td><%= Html.esc(Html.text(cols[c], records[r].getData(cols[c].getName()), dbo)) %></td><% } %></tr>
<% } %>
</table>
</form>
<p>Records: <%= dbo.getTotalRecordCount() %>, page <%= pageNo %>
<% if (pageNo > 1) { %> <a href="<%= self %>&DBO_SYS_page=<%= pageNo - 1 %>">Previous</a><% } %>
<% if (!dbo.getPage().isEol() && dbo.getPageSize() > 0) { %> <a href="<%= self %>&DBO_SYS_page=<%= pageNo + 1 %>">Next</a><% } %>
<% if (canInsert) { %> | <a href="<%= self %>&DBO_SYS_op=new">New</a><% } %></p>
<p><% for (int a = 0; a < actions.length; a++) {
	DBAction da = actions[a];
	boolean offered = (DBAction.ACTION_SCOPE_GLOBAL.equals(da.getScope()) || (DBAction.ACTION_SCOPE_RECORD.equals(da.getScope()) && rec != null))
		&& (!readOnlyUser || da.getAccessMode() == DBAction.ACTION_ACCESS_MODE_READ_ONLY)
		&& (canPrint || !"PrintPreview".equals(da.getActionName()));
	if (!offered) continue; %>
<form method="post" action="DBEditFrame.jsp" style="display:inline"<%= StringTools.isEmpty(da.getConfirmationMsg()) ? "" : " onsubmit=\"return confirm('" + Html.esc(da.getConfirmationMsg()) + "')\"" %>>
<input type="hidden" name="<%= child != null ? "DBO_SYS_child" : "DBO_SYS_name" %>" value="<%= Html.esc(child != null ? child : name) %>">
<input type="hidden" name="DBO_SYS_op" value="action"><input type="hidden" name="DBO_SYS_action" value="<%= Html.esc(da.getActionName()) %>">
<input type="submit" value="<%= Html.esc(da.getDescription() != null ? da.getDescription() : da.getActionName()) %>"></form>
<% } %></p>

<% if (rec != null) {
	boolean canWrite = rec.isNewRecord() ? canInsert : canSave;
	Field[] fields = viewFields(dbo, rec);
	StringBuilder names = new StringBuilder();
	boolean[] edit = Html.editFlags(fields, rec, canWrite, names); %>
<script type="text/javascript"><%= Html.validators(fields) %></script>
<form id="recordForm" method="post" action="DBEditFrame.jsp" enctype="multipart/form-data" onsubmit="return this.DBO_SYS_op.value != 'save' || validateAll([<%= names %>])">
<input type="hidden" name="<%= child != null ? "DBO_SYS_child" : "DBO_SYS_name" %>" value="<%= Html.esc(child != null ? child : name) %>">
<input type="hidden" name="DBO_SYS_op" value="save">
<%= Html.form(fields, rec, dbo, edit, false) %>
<% if (canWrite) { %><input type="submit" value="Save"><% } %>
<% if (canDelete && !rec.isNewRecord()) { %><input type="submit" value="Delete" onclick="this.form.DBO_SYS_op.value='delete'; return confirm('Delete this record?')"><% } %>
<input type="submit" value="Close" onclick="this.form.DBO_SYS_op.value='close'">
</form>
<% if (!rec.isNewRecord() && !DBObject.CHILD_DISPLAY_MODE_HIDDEN.equals(dbo.getChildDisplayMode())) {
	DBObject[] children = dbo.getChildDBObjects();
	for (int k = 0; k < children.length; k++) {
		DBObject ch = children[k];
		if (ch == null || user.getRoleFlags(ch.getSecurityRoles()) == 0) continue;
		DBRecord[] chRecs = new DBRecord[0];
		String chError = "";
		try {
			ch.setParentFilter(rec);
			ch.query((Filter) session.getAttribute(key + "/" + k + ":filter"));
			ch.loadPage(1);
			chRecs = ch.getPage().getRecords();
		} catch (Exception e) {
			chError = e.toString();
		}
		DBColumn[] chCols = ch.getDBColumns();
		String chLink = "DBEditFrame.jsp?DBO_SYS_child=" + enc(key + "/" + k); %>
<h3><a href="<%= chLink %>"><%= Html.esc(ch.getDescription()) %></a></h3>
<% if (chError.length() > 0) { %><p style="color:red"><%= Html.esc(chError) %></p><% } %>
<table class="list" border="1" cellspacing="0" cellpadding="3">
<tr><th></th><% for (int c = 0; c < chCols.length; c++) if (chCols[c].isListable()) { %><th><%= chCols[c].getDescription() %></th><% } %></tr>
<% for (int r = 0; r < chRecs.length; r++) { %><tr><td><a href="<%= chLink %>&DBO_SYS_op=open&DBO_SYS_row=<%= r %>">Open</a></td><% for (int c = 0; c < chCols.length; c++) if (chCols[c].isListable()) { %><td><%= Html.esc(Html.text(chCols[c], chRecs[r].getData(chCols[c].getName()), ch)) %></td><% } %></tr><% } %>
</table>
<% if (ch.isInsertable() && User.isInsertable(user.getRoleFlags(ch.getSecurityRoles()))) { %><p><a href="<%= chLink %>&DBO_SYS_op=new">New <%= Html.esc(ch.getDescription()) %></a></p><% } %>
<% } } } %>
</body>
</html>
