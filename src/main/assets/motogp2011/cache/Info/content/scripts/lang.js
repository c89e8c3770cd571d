var appver="";
var lang="en";
window.InApp=1;
loadLangStrings();
