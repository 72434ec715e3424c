<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.draviren.db.*,com.draviren.db.events.ReportGenerateAction,com.draviren.worklet.*,com.draviren.web.Html" %><%
String reportId = request.getParameter("REPORT_ID");
int format = -1;
java.sql.Connection conn = ConnectionManager.getInstance().getConnection(DBObjectFactory.getMetaConnectionName());
try {
	java.sql.PreparedStatement ps = conn.prepareStatement("SELECT FORMAT FROM DBO_REPORT WHERE REPORT_ID=?");
	ps.setString(1, reportId);
	java.sql.ResultSet rst = ps.executeQuery();
	if (rst.next()) format = rst.getInt(1);
	ConnectionManager.getInstance().close(null, ps, rst);
} finally {
	conn.close();
}
Worklet worklet = WorkletFactory.getFactory(WorkletFactory.WORKLET_FACTORY_REPORT).create(reportId);
if (worklet == null || !worklet.canAccess(SessionContext.getSessionContext().getUser())) {
	response.sendError(404, "No such report");
	return;
}
if (format == 9) {
	// Built by the report wizard: runs as a wizard of its own.
	ReportGenerateAction action = new ReportGenerateAction();
	action.setRuntimeMode(true);
	Properties params = new Properties();
	params.setProperty("REPORT_ID", reportId);
	DBRecord rec = new DBRecord(null);
	rec.setData("REPORT_ID", reportId);
	action.perform(rec, params);
	session.setAttribute(Html.ACTION_RECORD, rec);
	response.sendRedirect("ActionWizard.jsp");
	return;
}
session.setAttribute("WORKLET", worklet);
State state = worklet.doWork(new HashMap(request.getParameterMap().size()), null);
response.sendRedirect(state.getVisualization() == null || state.getVisualization().length() == 0 ? "GetWorkletParams.jsp" : state.getVisualization());
%>