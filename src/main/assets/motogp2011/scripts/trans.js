var trans = {};
changeStringsToLang();
