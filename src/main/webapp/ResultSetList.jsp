<%@ page contentType="text/html; charset=UTF-8" import="java.util.Properties,java.sql.*,com.draviren.db.events.*,com.draviren.web.Html" %><%
Properties context = (Properties) session.getAttribute(Html.ACTION_CONTEXT);
if (context == null) context = new Properties();
String msg = context.getProperty(EventHandler.ACTION_PARAM_MSG, "");
%><html>
<head><title>Result</title><style type="text/css"><%= com.draviren.db.Config.getInstance().getLookandFeel() %></style></head>
<body>
<% if (context.getProperty(EventHandler.ACTION_PARAM_ERROR) != null) { %><pre style="color:red"><%= Html.esc(context.getProperty(EventHandler.ACTION_PARAM_ERROR)) %></pre><% } %>
<% if (context.getProperty(EventHandler.ACTION_PARAM_ALERT) != null) { %><p style="color:#a60"><%= Html.esc(context.getProperty(EventHandler.ACTION_PARAM_ALERT)) %></p><% } %>
<% if (msg.length() > 0) { %><div class="message"><%= msg %></div><%
} else {
	ResultSet rst = (ResultSet) session.getAttribute(SQLManExecute.SQL_RSC_NAME);
	if (rst != null) {
		ResultSetMetaData meta = rst.getMetaData();
		int n = meta.getColumnCount(); %>
<table class="list" border="1" cellspacing="0" cellpadding="3"><tr><% for (int c = 1; c <= n; c++) { %><th><%= Html.esc(meta.getColumnLabel(c)) %></th><% } %></tr>
<% rst.beforeFirst();
	while (rst.next()) { %><tr><% for (int c = 1; c <= n; c++) { %><td><%= Html.esc(rst.getObject(c)) %></td><% } %></tr>
<% } %></table>
<% } } %>
</body>
</html>
