<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,net.zalralix.util.bean.*" %>
<%@ taglib prefix="zx" uri="http://zalralix.net/util/tags" %>
<%
request.setAttribute("dos", Arrays.<Item>asList(new ItemBean("Uno", "1"), new ItemBean("Dos", "2")));
request.setAttribute("conVacio", Arrays.<Item>asList(new ItemBean("", ""), new ItemBean("Uno", "1")));
request.setAttribute("uno", Collections.<Item>singletonList(new ItemBean("Uno", "1")));
%>
<zx:input id="clave" name="clave" type="text" value="cbo.todos"/>
<zx:input id="libre" type="hidden" value="${param.texto}"/>
<zx:select id="todos" name="todos" items="${dos}" value="2" itemDefault="todos" style="width:5em" data-rol="filtro"/>
<zx:select id="seleccione" items="${dos}" itemDefault="otro"/>
<zx:select id="conVacio" items="${conVacio}" itemDefault="todos"/>
<zx:select id="uno" items="${uno}" itemDefault="todos"/>
<zx:select id="sinDefecto" items="${dos}"/>
