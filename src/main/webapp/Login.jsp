<%@ page contentType="text/html; charset=UTF-8" import="com.draviren.util.Authenticator,com.draviren.db.*,com.draviren.domain.User,com.draviren.web.SessionFilter" %><%
String message = "";
if ("POST".equals(request.getMethod())) {
	String userId = request.getParameter("userId");
	String password = request.getParameter("password");
	if (userId != null && Authenticator.isAuthentic(userId, password)) {
		User user = ConnectionManager.getInstance().loadUser(userId);
		SessionContext sc = new SessionContext();
		sc.setUser(user);
		sc.setHttpSession(session);
		session.setAttribute(SessionFilter.SESSION_CONTEXT, sc);
		SessionContextWatch.instance().addSessionContextToWatch(sc);
		SessionContext.registerContext(sc);
		response.sendRedirect("index.jsp");
		return;
	}
	message = "Invalid user id or password.";
}
%><html>
<head><title>WebDB Login</title></head>
<body>
<h2>Login</h2>
<p style="color:red"><%= message %></p>
<form method="post" action="Login.jsp">
<table>
<tr><td>User Id</td><td><input type="text" name="userId"></td></tr>
<tr><td>Password</td><td><input type="password" name="password"></td></tr>
<tr><td></td><td><input type="submit" value="Login"></td></tr>
</table>
</form>
</body>
</html>
