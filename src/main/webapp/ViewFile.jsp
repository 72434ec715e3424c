<%@ page trimDirectiveWhitespaces="true" import="java.io.*,com.draviren.db.ConnectionManager" %><%
String path = request.getParameter("FilePath");
String name = request.getParameter("ViewFileName");
File file = path == null || path.length() == 0 ? new File(name) : new File(path, name);
if (!file.isFile()) {
	response.sendError(404, name);
	return;
}
String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
String mime = ConnectionManager.getInstance().metaLookup(ConnectionManager.META_LOOKUP_MIME_MAP, ext);
response.setContentType(mime != null ? mime : "application/octet-stream");
response.setHeader("Content-Disposition", "inline; filename=\"" + file.getName() + "\"");
response.setContentLengthLong(file.length());
try (InputStream in = new FileInputStream(file)) {
	OutputStream os = response.getOutputStream();
	byte[] buf = new byte[8192];
	int read;
	while ((read = in.read(buf)) > 0) os.write(buf, 0, read);
}
%>