<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Request status</title></head>
<body>
<p style="color:red"><c:out value="${requestScope['error.msg']}"/></p>
<c:if test="${windowStatus == '1'}">
  <p>Xref: <c:out value="${xrefid}"/>, message id: <c:out value="${messageid}"/>, status: <c:out value="${status}"/></p>
</c:if>

<h2>Search request status</h2>
<form method="post" action="OutQueueServlet">
  <input type="hidden" name="buttonValuehidden" value="Search"/>
  Xref <input type="text" name="XRefhidden"/>
  Batch id <input type="text" name="batchIdhidden"/>
  Interface id <input type="text" name="interfaceIdhidden"/>
  Message id <input type="text" name="messageIdhidden"/>
  <input type="submit" value="Search"/>
</form>

<h2>Submit an external request</h2>
<form method="post" action="OutQueueServlet">
  <input type="hidden" name="buttonValuehidden" value="submit"/>
  User id <input type="text" name="userId"/>
  Password <input type="password" name="password"/>
  Branch id <input type="text" name="branchId"/>
  Batch id <input type="text" name="batchId"/>
  Xref <input type="text" name="xrefsubmit"/>
  Date of execution <input type="text" name="dateOfExecution" placeholder="yyyy-MM-dd"/>
  <input type="submit" value="Submit"/>
</form>
</body>
</html>
