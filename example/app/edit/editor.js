goog.provide('app.editor');
goog.require('app.util');

app.editor.open = function(name) {
	console.log(app.util.greet(name));
};
