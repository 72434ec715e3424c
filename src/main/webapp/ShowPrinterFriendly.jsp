<%@ page contentType="text/html; charset=UTF-8" import="com.draviren.db.*,com.draviren.web.Html" %><%
DBObject dbo = (DBObject) session.getAttribute(Html.ACTION_DBO);
DBRecord rec = (DBRecord) session.getAttribute(Html.ACTION_RECORD);
if (dbo == null) {
	response.sendRedirect("index.jsp");
	return;
}
DBColumn[] cols = dbo.getDBColumns();
%><html>
<head><title><%= Html.esc(dbo.getDescription()) %></title><style type="text/css"><%= com.draviren.db.Config.getInstance().getLookandFeel() %></style></head>
<body>
<h2><%= Html.esc(dbo.getDescription()) %></h2>
<% if (rec != null && !rec.isNewRecord()) { %>
<table class="record"><% for (int c = 0; c < cols.length; c++) if (cols[c].isViewable()) { %>
<tr><th><%= cols[c].getDescription() %></th><td><%= Html.esc(Html.text(cols[c], rec.getData(cols[c].getName()), dbo)) %></td></tr><% } %>
</table>
<% } else {
	DBRecord[] records = dbo.getPage().getRecords(); %>
<table class="list" border="1" cellspacing="0" cellpadding="3">
<tr><% for (int c = 0; c < cols.length; c++) if (cols[c].isViewable()) { %><th><%= cols[c].getDescription() %></th><% } %></tr>
<% for (int r = 0; r < records.length; r++) { %><tr><% for (int c = 0; c < cols.length; c++) if (cols[c].isViewable()) { %><td><%= Html.esc(Html.text(cols[c], records[r].getData(cols[c].getName()), dbo)) %></td><% } %></tr>
<% } %></table>
<% } %>
</body>
</html>
