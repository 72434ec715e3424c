// Helpers that the validators of the meta tables call.
function getElement(field) { return document.getElementById(field); }
function valueOf(field) {
	var e = getElement(field);
	if (!e) return null;
	if (e.type == "checkbox") return e.checked ? "true" : "false";
	return e.value;
}
function trim(text) { return String(text).replace(/^\s+|\s+$/g, ""); }
function setList(field, values, labels) {
	var e = getElement(field);
	if (!e || !e.options) return;
	var current = e.value;
	e.options.length = 0;
	for (var i = 0; i < values.length; i++) {
		e.options[e.options.length] = new Option(labels[i], values[i], false, values[i] == current);
	}
}
function post(data) {
	var x = new XMLHttpRequest();
	x.open("POST", "DBEditFrame.jsp", false);
	x.send(data);
	return x.responseText;
}
// Runs the DBO's action of that name on the record as the form holds it; gives its $ACTION_MSG.
function callAction(name) {
	var data = new FormData(document.getElementById("recordForm"));
	data.set("DBO_SYS_op", "callAction");
	data.set("DBO_SYS_action", name);
	return post(data);
}
// sysAction('compile', code) checks code[0] as BeanShell on the server.
function sysAction(name, args) {
	var data = new FormData();
	data.set("DBO_SYS_op", "sysAction");
	data.set("DBO_SYS_sysAction", name);
	data.set("code", args[0]);
	return post(data);
}
function validateAll(names) {
	for (var i = 0; i < names.length; i++) {
		if (window["validate_" + names[i]]() === false) return false;
	}
	return true;
}
