// Draws the TeX between \( \) or \[ \] in AdvancedMathView pages with plain characters: known
// commands become their symbols, _ and ^ become subscripts and superscripts, braces are dropped.
(function () {
    var symbols = {
        sum: '\u2211', prod: '\u220F', int: '\u222B', iint: '\u222C', iiint: '\u222D', oint: '\u222E',
        lbrace: '{', rbrace: '}', left: '', right: '', begin: '', end: '', matrix: '',
        infty: '\u221E', sqrt: '\u221A', times: '\u00D7', div: '\u00F7', pm: '\u00B1', cdot: '\u22C5',
        leq: '\u2264', geq: '\u2265', neq: '\u2260', approx: '\u2248', to: '\u2192',
        alpha: '\u03B1', beta: '\u03B2', gamma: '\u03B3', delta: '\u03B4', theta: '\u03B8',
        lambda: '\u03BB', mu: '\u03BC', pi: '\u03C0', sigma: '\u03C3', phi: '\u03C6', omega: '\u03C9'
    };

    function escapeHtml(s) {
        return s.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
    }

    function render(tex) {
        var s = tex.replace(/\\begin\{matrix\}|\\end\{matrix\}/g, ' ')
            .replace(/\\\\/g, '; ')
            .replace(/\\([a-zA-Z]+)/g, function (m, name) {
                return symbols.hasOwnProperty(name) ? symbols[name] : name;
            })
            .replace(/\\(.)/g, '$1')
            .replace(/&/g, ' ');
        s = escapeHtml(s)
            .replace(/_\{([^{}]*)\}|_(\w)/g, function (m, a, b) { return '<sub>' + (a || b) + '</sub>'; })
            .replace(/\^\{([^{}]*)\}|\^(\w)/g, function (m, a, b) { return '<sup>' + (a || b) + '</sup>'; })
            .replace(/[{}]/g, '');
        return '<span class="tex">' + s + '</span>';
    }

    function visit(node) {
        if (node.nodeType === 3) {
            var value = node.nodeValue;
            if (value.indexOf('\\(') < 0 && value.indexOf('\\[') < 0) return;
            var html = escapeHtml(value).replace(/\\\(([\s\S]*?)\\\)|\\\[([\s\S]*?)\\\]/g, function (m, a, b) {
                var tex = (a !== undefined ? a : b).replace(/&lt;/g, '<').replace(/&gt;/g, '>').replace(/&amp;/g, '&');
                return render(tex);
            });
            var span = document.createElement('span');
            span.innerHTML = html;
            node.parentNode.replaceChild(span, node);
        } else if (node.nodeType === 1 && node.nodeName !== 'SCRIPT' && node.nodeName !== 'STYLE') {
            var children = Array.prototype.slice.call(node.childNodes);
            for (var i = 0; i < children.length; i++) visit(children[i]);
        }
    }

    visit(document.body);
})();
