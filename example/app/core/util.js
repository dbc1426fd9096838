goog.provide('app.util');

app.util.greet = function(name) {
	return 'Hello, ' + name + '!';
};
