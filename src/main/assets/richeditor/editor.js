// Editor page script for RichEditor: formatting goes through document.execCommand, and every
// change the user makes is reported to the app as the editor's HTML.
var RE = {};
RE.editor = document.getElementById('editor');

RE.notify = function() {
    if (window.RichEditorBridge) {
        window.RichEditorBridge.onChange(RE.editor.innerHTML);
    }
};
RE.editor.addEventListener('input', RE.notify);

RE.setHtml = function(html) {
    RE.editor.innerHTML = html;
};

RE.exec = function(command) {
    RE.editor.focus();
    document.execCommand(command, false, null);
    RE.notify();
};

RE.setPlaceholder = function(text) {
    RE.editor.setAttribute('placeholder', text);
};

RE.setHeight = function(height) {
    RE.editor.style.minHeight = height;
};

RE.setFontSize = function(size) {
    RE.editor.style.fontSize = size;
};

RE.setFontColor = function(color) {
    RE.editor.style.color = color;
};

RE.setPadding = function(padding) {
    RE.editor.style.padding = padding;
};
