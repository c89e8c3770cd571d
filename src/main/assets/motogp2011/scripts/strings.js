// Shared by the setup and account pages: trans.js, written by the app, sets trans and calls
// changeStringsToLang, which puts the translated words in place of each data-trans text.
var trans = {};

function changeStringsToLang()
{
	var els = document.getElementsByTagName("*");
	for (var i = 0; i < els.length; i++)
	{
		var key = els[i].getAttribute("data-trans");
		if (key && trans[key]) els[i].innerHTML = trans[key];
	}
}

function value(id) { return document.getElementById(id).value; }
