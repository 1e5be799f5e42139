<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Request status</title></head>
<body>
<h2>Request status</h2>
<table border="1">
  <tr><th>Seq no</th><th>Xref</th><th>Batch id</th><th>Interface id</th><th>Message id</th><th>Type</th><th>Status</th><th>Remarks</th></tr>
  <c:forEach var="row" items="${interfaceRequestDetails}">
  <tr>
    <td><c:out value="${row.sequenceNO}"/></td>
    <td><c:out value="${row.xref}"/></td>
    <td><c:out value="${row.batchID}"/></td>
    <td><c:out value="${row.interfaceID}"/></td>
    <td><c:out value="${row.messageID}"/></td>
    <td><c:out value="${row.messageType}"/></td>
    <td><c:out value="${row.messageStatus}"/></td>
    <td><c:out value="${row.remarks}"/></td>
  </tr>
  </c:forEach>
</table>
<p><a href="outqueue-request.jsp">Back</a></p>
</body>
</html>
