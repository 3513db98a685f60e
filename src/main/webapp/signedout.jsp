<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Signed out</title></head>
<body><p>You are signed out.</p></body>
</html>
