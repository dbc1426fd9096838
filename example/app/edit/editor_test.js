goog.provide('app.editorTest');
goog.require('app.editor');

app.editor.open('test');
