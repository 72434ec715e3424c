<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.draviren.db.*,com.draviren.worklet.*,com.draviren.web.Html" %><%
Worklet worklet = (Worklet) session.getAttribute("WORKLET");
if (worklet == null) {
	response.sendRedirect("index.jsp");
	return;
}
String transition = request.getParameter("WORKLET_TRANSITION");
State state = worklet.getCurrentState();
String error = "";
if (transition != null) {
	Map values = new HashMap();
	for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
		String n = (String) e.nextElement();
		values.put(n, request.getParameter(n));
	}
	try {
		state = worklet.doWork(values, transition);
	} catch (Exception e) {
		e.printStackTrace();
		error = e.toString();
	}
	if (state.getVisualization() != null && !state.getVisualization().equals("GetWorkletParams.jsp") && state.getVisualization().length() > 0) {
		response.sendRedirect(state.getVisualization());
		return;
	}
}
Parameter[] params = state.listParameters();
boolean[] edit = new boolean[params.length];
DBRecord values = new DBRecord(null);
for (int i = 0; i < params.length; i++) {
	edit[i] = true;
	values.setData(params[i].getName(), params[i].getValue());
}
String[] transitions = state.listTransitionIds();
%><html>
<head><title><%= Html.esc(worklet.getDescription()) %></title>
<style type="text/css"><%= com.draviren.db.Config.getInstance().getLookandFeel() %></style>
<script type="text/javascript" src="webdb.js"></script>
<script type="text/javascript"><%= Html.validators(params) %></script></head>
<body>
<h2><%= Html.esc(state.getDescription() != null ? state.getDescription() : worklet.getDescription()) %></h2>
<% if (error.length() > 0) { %><pre class="error" style="color:red"><%= Html.esc(error) %></pre><% } %>
<form method="post" action="GetWorkletParams.jsp">
<%= Html.form(params, values, worklet, edit, false) %>
<% for (int i = 0; i < transitions.length; i++) { %><input type="submit" name="WORKLET_TRANSITION" value="<%= Html.esc(transitions[i]) %>"><% } %>
</form>
</body>
</html>
