<%@ page contentType="text/html; charset=UTF-8" import="com.draviren.db.*,com.draviren.domain.User,com.draviren.visualtools.MenuBuilder" %><%
User user = SessionContext.getSessionContext().getUser();
com.draviren.db.Config cfg = com.draviren.db.Config.getInstance();
MenuBuilder mb = new MenuBuilder();
mb.addDBOMenuContent(null, user);
mb.addReportMenuContent(null, user);
%><html>
<head>
<title><%= cfg.getProperty("com.liqfy.config.homePage.title", "WebDB") %></title>
<style type="text/css">
<%= cfg.getLookandFeel() %>
</style>
<script type="text/javascript">
var MENU = [<%= mb.getMenuContent() %>];
// A folder is [name, 0, children...], an item [name, url].
function drawMenu(items) {
	var html = "<ul>";
	for (var i = 0; i < items.length; i++) {
		var it = items[i];
		if (!it || !it.length) continue;
		if (it[1] === 0) {
			html += "<li>" + it[0] + drawMenu(it.slice(2)) + "</li>";
		} else {
			html += "<li><a href=\"" + it[1] + "\">" + it[0] + "</a></li>";
		}
	}
	return html + "</ul>";
}
</script>
</head>
<body>
<div class="menubar">
<b><%= user.getName() %></b>
<div id="menu"></div>
<script type="text/javascript">document.getElementById("menu").innerHTML = drawMenu(MENU);</script>
<% if (user.getRoleFlags("Admin") != 0) { %>
<p><a href="DBEditFrame.jsp?DBO_SYS_name=MetaDBO&DBO_SYS_recreate=Y">Define DB Objects</a></p>
<% } %>
<%= cfg.getProperty("com.liqfy.config.menubarMessage", "") %>
</div>
<div class="content">
<%= cfg.getProperty("com.liqfy.config.homePage.greeting", "") %>
</div>
</body>
</html>
