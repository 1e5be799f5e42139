<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Post a request</title></head>
<body>
<h2>Post a dm-request</h2>
<p style="color:red"><c:out value="${requestScope['error.msg']}"/></p>
<form method="post" action="InServlet">
  <textarea name="message" rows="20" cols="100"></textarea><br/>
  <input type="submit" value="Post"/>
</form>
<p><a href="OutServlet">Responses</a> | <a href="outqueue-request.jsp">Request status and external requests</a></p>
</body>
</html>
