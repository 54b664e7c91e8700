/*
 * The skin editor page shared by steve.html and alex.html (body data-arm: arm width 4 or 3).
 * The app (SkinEditor) drives it through window.* functions, $.* flags and the classes of the
 * .button elements; the page reports back through the "Android" object (ResourceInterface).
 * Every skin pixel of the chosen body part is one cell: classes "cell" and "p<x>_<y>".
 */
(function ($) {
    'use strict';

    var ARM = parseInt(document.body.getAttribute('data-arm'), 10) || 4;
    var DEFAULT_ZOOM = 17;

    var canvas = document.createElement('canvas');
    var ctx = canvas.getContext('2d');
    var size = 64;          // skin width; 128 for HD skins
    var pixels = null;      // RGBA bytes of the skin, size x size
    var loaded = false;
    var part = 'head';
    var cells = {};         // id -> element of the part shown
    var cellStyle = '';     // inline style the app put on the cells (borders), kept on rebuild

    var zoom = DEFAULT_ZOOM;
    var panX = 0;
    var panY = 0;
    var angle = 0;
    var penEnabled = true;
    var rotateEnabled = true;

    var grid = document.getElementById('grid');
    var view = document.getElementById('view');

    // ---- calls to the app ----

    function android(name) {
        var a = window.Android;
        if (a && typeof a[name] === 'function') {
            a[name].apply(a, Array.prototype.slice.call(arguments, 1));
        }
    }

    window.onerror = function (msg, src, line) {
        android('Log', msg + ' (' + line + ')');
    };

    // The skin as a PNG data URL, encoded again only after a change.
    var skinUrl = '';
    var dirty = false;
    window.imageSkins = {
        get src() {
            if (dirty && pixels) {
                ctx.putImageData(new ImageData(new Uint8ClampedArray(pixels), size, size), 0, 0);
                skinUrl = canvas.toDataURL('image/png');
                dirty = false;
            }
            return skinUrl;
        },
        set src(url) {
            skinUrl = url;
            dirty = false;
        }
    };

    // ---- colours ----

    function hex2(n) {
        return (n < 16 ? '0' : '') + n.toString(16);
    }

    // '#rrggbbaa' (lossless, what getBlockClassPaint hands over and $.fbc gets back)
    function toHex8(c) {
        return '#' + hex2(c[0]) + hex2(c[1]) + hex2(c[2]) + hex2(c[3]);
    }

    function parseColor(s) {
        s = String(s || '').trim();
        var m = /^#([0-9a-f]{6})([0-9a-f]{2})?$/i.exec(s);
        if (m) {
            var v = parseInt(m[1], 16);
            return [(v >> 16) & 255, (v >> 8) & 255, v & 255, m[2] ? parseInt(m[2], 16) : 255];
        }
        m = /^rgba?\(\s*([\d.]+)[\s,]+([\d.]+)[\s,]+([\d.]+)(?:[\s,/]+([\d.]+)(%?))?\s*\)$/i.exec(s);
        if (m) {
            var a = m[4] === undefined ? 1 : parseFloat(m[4]) / (m[5] ? 100 : 1);
            return [+m[1], +m[2], +m[3], Math.round(a * 255)];
        }
        if (s === 'transparent') {
            return [0, 0, 0, 0];
        }
        return null;
    }

    function currentColor() {
        return parseColor($('.miniColors-trigger').css('background-color')) || [255, 0, 0, 255];
    }

    function pixelAt(x, y) {
        var i = (y * size + x) * 4;
        return [pixels[i], pixels[i + 1], pixels[i + 2], pixels[i + 3]];
    }

    function sameColor(a, b) {
        return a[0] === b[0] && a[1] === b[1] && a[2] === b[2] && a[3] === b[3];
    }

    function parseId(id) {
        var m = /^p(\d+)_(\d+)$/.exec(id);
        return m ? {x: +m[1], y: +m[2]} : null;
    }

    function showCell(el, c) {
        el.style.backgroundColor = 'rgba(' + c[0] + ',' + c[1] + ',' + c[2] + ',' + (c[3] / 255) + ')';
        el.classList.toggle('empty', c[3] === 0);
    }

    function setPixel(x, y, c) {
        var i = (y * size + x) * 4;
        pixels[i] = c[0];
        pixels[i + 1] = c[1];
        pixels[i + 2] = c[2];
        pixels[i + 3] = c[3];
        dirty = true;
        var el = cells['p' + x + '_' + y];
        if (el) {
            showCell(el, c);
        }
    }

    // ---- body parts: the faces of a box unfolded as in the skin ----

    function box(ox, oy, w, h, d) {
        return {ox: ox, oy: oy, w: 2 * d + 2 * w, h: d + h, faces: [
            [ox + d, oy, w, d], [ox + d + w, oy, w, d],                 // top, bottom
            [ox, oy + d, d, h], [ox + d, oy + d, w, h],                 // right, front
            [ox + d + w, oy + d, d, h], [ox + 2 * d + w, oy + d, w, h]  // left, back
        ]};
    }

    // Limbs are named by the side of the screen they show on with the figure facing the viewer,
    // as SkinEditor.setStatePick names them: its Right arm (the figure's own right) is "leftarm".
    var PARTS = {
        head: [0, 0, 8, 8, 8], headoverlay: [32, 0, 8, 8, 8],
        body: [16, 16, 8, 12, 4], bodyoverlay: [16, 32, 8, 12, 4],
        leftarm: [40, 16, ARM, 12, 4], leftarmoverlay: [40, 32, ARM, 12, 4],
        rightarm: [32, 48, ARM, 12, 4], rightarmoverlay: [48, 48, ARM, 12, 4],
        leftleg: [0, 16, 4, 12, 4], leftlegoverlay: [0, 32, 4, 12, 4],
        rightleg: [16, 48, 4, 12, 4], rightlegoverlay: [0, 48, 4, 12, 4]
    };

    function partBox(name) {
        var p = PARTS[name];
        var s = size / 64;
        return box(p[0] * s, p[1] * s, p[2] * s, p[3] * s, p[4] * s);
    }

    function buildGrid() {
        var old = grid.querySelector('.cell');
        if (old) {
            old.style.backgroundColor = '';
            cellStyle = old.style.cssText;
        }
        var b = partBox(part);
        var frag = document.createDocumentFragment();
        cells = {};
        b.faces.forEach(function (f) {
            for (var y = f[1]; y < f[1] + f[3]; y++) {
                for (var x = f[0]; x < f[0] + f[2]; x++) {
                    var id = 'p' + x + '_' + y;
                    var el = document.createElement('div');
                    el.className = 'cell ' + id;
                    el.style.cssText = cellStyle;
                    el.style.gridColumn = String(x - b.ox + 1);
                    el.style.gridRow = String(y - b.oy + 1);
                    showCell(el, pixels ? pixelAt(x, y) : [0, 0, 0, 0]);
                    cells[id] = el;
                    frag.appendChild(el);
                }
            }
        });
        grid.innerHTML = '';
        grid.appendChild(frag);
        applyTransform();
    }

    function applyTransform() {
        var gw = grid.offsetWidth || 1;
        var gh = grid.offsetHeight || 1;
        var fit = 0.9 * Math.min(window.innerWidth / gw, window.innerHeight / gh);
        var scale = fit * zoom / DEFAULT_ZOOM;
        grid.style.transform = 'translate(-50%, -50%) translate(' + panX + 'px, ' + panY + 'px) '
            + 'rotate(' + angle + 'deg) scale(' + scale + ')';
    }

    Object.keys(PARTS).forEach(function (name) {
        window['set' + name] = function () {
            part = name;
            buildGrid();
        };
    });

    // ---- loading ----

    // Width and height from the PNG header, so the grid exists at once (the app styles the cells
    // right after calling load).
    function headerSize(url) {
        try {
            var bytes = atob(url.substring(url.indexOf(',') + 1, url.indexOf(',') + 1 + 32));
            var rd = function (o) {
                return ((bytes.charCodeAt(o) << 24) | (bytes.charCodeAt(o + 1) << 16)
                    | (bytes.charCodeAt(o + 2) << 8) | bytes.charCodeAt(o + 3)) >>> 0;
            };
            return [rd(16), rd(20)];
        } catch (e) {
            return [64, 64];
        }
    }

    function setSize(w) {
        size = w >= 128 ? w : 64;
        canvas.width = size;
        canvas.height = size;
    }

    var loads = 0;

    window.load = function (url) {
        var mine = ++loads;
        loaded = false;
        pixels = null;
        window.imageSkins.src = url;
        setSize(headerSize(url)[0]);
        buildGrid();
        // 9 of 128 is 70 of the app's 1000, the step at which it shows its app-open ad
        android('stopLoad', 9);
        var img = new Image();
        img.onload = function () {
            if (mine !== loads) {
                return;
            }
            android('stopLoad', 64);
            var w = img.naturalWidth;
            if (w !== size) {
                setSize(w);
            }
            ctx.clearRect(0, 0, size, size);
            // a 64x32 skin fills the upper half
            ctx.drawImage(img, 0, 0);
            pixels = new Uint8ClampedArray(ctx.getImageData(0, 0, size, size).data);
            if (img.naturalHeight !== size) {
                dirty = true;
            }
            ready();
        };
        img.onerror = function () {
            if (mine !== loads) {
                return;
            }
            android('Log', 'skin could not be decoded');
            pixels = new Uint8ClampedArray(size * size * 4);
            dirty = true;
            ready();
        };
        img.src = url;
    };

    function ready() {
        buildGrid();
        loaded = true;
        android('stopLoad', 128);
    }

    // ---- view ----

    window.zoomIn = function (n) {
        zoom = n;
        applyTransform();
    };

    window.resetCamera = function () {
        panX = 0;
        panY = 0;
        angle = 0;
        zoom = DEFAULT_ZOOM;
        applyTransform();
    };

    window.enabledRotate = function () {
        rotateEnabled = true;
    };

    window.disabledRotate = function () {
        rotateEnabled = false;
    };

    window.enabledPen = function () {
        penEnabled = true;
    };

    window.disabledPen = function () {
        penEnabled = false;
    };

    window.setBG = function (url) {
        if (!url) {
            document.body.style.backgroundImage = '';
            return;
        }
        if (url.charAt(0) === '/') {
            url = 'file://' + url;
        }
        document.body.style.backgroundImage = 'url("' + url.replace(/"/g, '\\"') + '")';
    };

    // ---- tools ----

    $.getcolor = false;
    $.erase = false;
    $.smartPainting = false;
    $.fbc = '';

    // Undo of one cell: back to the colour in $.fbc. The app asks for imageSkins.src afterwards.
    $.br = function (id) {
        var p = parseId(String(id));
        var c = parseColor($.fbc);
        if (p && c && pixels && p.x < size && p.y < size) {
            setPixel(p.x, p.y, c);
        }
    };

    var stroke = null;

    function startStroke() {
        stroke = {touched: {}, changed: 0, last: null, cells: 0, dragged: false};
    }

    // Paints one cell; its old colour goes to the app first (once per cell and stroke).
    function paintCell(id, c) {
        var p = parseId(id);
        var old = pixelAt(p.x, p.y);
        if (sameColor(old, c)) {
            return;
        }
        if (!stroke.touched[id]) {
            stroke.touched[id] = true;
            android('getBlockClassPaint', id, toHex8(old));
        }
        setPixel(p.x, p.y, c);
        stroke.changed++;
        stroke.last = id;
    }

    function strokeCell(id) {
        if (stroke.cells > 0 && $.smartPainting) {
            stroke.dragged = true;
            android('onTouchItem', id);
        }
        stroke.cells++;
        paintCell(id, $.erase ? [0, 0, 0, 0] : currentColor());
    }

    function endStroke() {
        if (!stroke) {
            return;
        }
        var s = stroke;
        stroke = null;
        if (s.changed > 0) {
            android('getBlockClass', s.last);
            android('getBitmapFromSkin', window.imageSkins.src);
        }
        if (s.dragged) {
            android('touchEnd');
        }
    }

    // Same-colour region of the part shown, 4-neighbours in the skin.
    function fill(id) {
        var p = parseId(id);
        var from = pixelAt(p.x, p.y);
        var to = currentColor();
        if (sameColor(from, to)) {
            return;
        }
        startStroke();
        var todo = [id];
        var seen = {};
        seen[id] = true;
        while (todo.length) {
            var cur = todo.pop();
            var q = parseId(cur);
            paintCell(cur, to);
            [[1, 0], [-1, 0], [0, 1], [0, -1]].forEach(function (d) {
                var n = 'p' + (q.x + d[0]) + '_' + (q.y + d[1]);
                if (cells[n] && !seen[n] && sameColor(pixelAt(q.x + d[0], q.y + d[1]), from)) {
                    seen[n] = true;
                    todo.push(n);
                }
            });
        }
        endStroke();
    }

    function pick(id) {
        var p = parseId(id);
        var c = pixelAt(p.x, p.y);
        if (c[3] === 0) {
            return;
        }
        $('.miniColors-trigger').css('background-color', 'rgba(' + c[0] + ',' + c[1] + ',' + c[2] + ',1)');
        android('getColor', '#' + hex2(c[0]) + hex2(c[1]) + hex2(c[2]));
    }

    function cellIdAt(x, y) {
        var el = document.elementFromPoint(x, y);
        if (el && el.classList.contains('cell')) {
            for (var i = 0; i < el.classList.length; i++) {
                if (cells[el.classList[i]] === el) {
                    return el.classList[i];
                }
            }
        }
        return null;
    }

    // ---- touches: one pointer paints (or pans when the pen is off), two pan and rotate ----

    var pointers = {};
    var gesture = null;

    function pointerList() {
        return Object.keys(pointers).map(function (k) {
            return pointers[k];
        });
    }

    function startGesture() {
        var l = pointerList();
        gesture = {x: 0, y: 0, angle: null};
        l.forEach(function (p) {
            gesture.x += p.x / l.length;
            gesture.y += p.y / l.length;
        });
        if (l.length > 1) {
            gesture.angle = Math.atan2(l[1].y - l[0].y, l[1].x - l[0].x);
        }
    }

    function moveGesture() {
        var old = gesture;
        startGesture();
        panX += gesture.x - old.x;
        panY += gesture.y - old.y;
        if (rotateEnabled && old.angle !== null && gesture.angle !== null) {
            angle += (gesture.angle - old.angle) * 180 / Math.PI;
        }
        applyTransform();
    }

    function strokeTo(x, y) {
        // steps of about half a cell so a quick move does not skip cells
        var any = grid.querySelector('.cell');
        var step = any ? Math.max(1, any.getBoundingClientRect().width / 2) : 4;
        var dx = x - stroke.x;
        var dy = y - stroke.y;
        var n = Math.max(1, Math.ceil(Math.sqrt(dx * dx + dy * dy) / step));
        for (var i = 1; i <= n; i++) {
            var id = cellIdAt(stroke.x + dx * i / n, stroke.y + dy * i / n);
            if (id && id !== stroke.cell) {
                stroke.cell = id;
                strokeCell(id);
            }
        }
        stroke.x = x;
        stroke.y = y;
    }

    view.addEventListener('pointerdown', function (e) {
        e.preventDefault();
        if (view.setPointerCapture) {
            try {
                view.setPointerCapture(e.pointerId);
            } catch (ignored) {
                // synthetic pointers cannot be captured
            }
        }
        pointers[e.pointerId] = {x: e.clientX, y: e.clientY};
        var count = Object.keys(pointers).length;
        if (count > 1 || !penEnabled || !loaded) {
            endStroke();
            startGesture();
            return;
        }
        var id = cellIdAt(e.clientX, e.clientY);
        if (!id) {
            startGesture();
            return;
        }
        gesture = null;
        if ($.getcolor) {
            pick(id);
        } else if (!$.erase && $('.button.fill').hasClass('selected')) {
            fill(id);
        } else {
            startStroke();
            stroke.x = e.clientX;
            stroke.y = e.clientY;
            stroke.cell = id;
            strokeCell(id);
        }
    });

    view.addEventListener('pointermove', function (e) {
        if (!pointers[e.pointerId]) {
            return;
        }
        pointers[e.pointerId] = {x: e.clientX, y: e.clientY};
        if (stroke) {
            strokeTo(e.clientX, e.clientY);
        } else if (gesture) {
            moveGesture();
        }
    });

    function pointerEnd(e) {
        if (!pointers[e.pointerId]) {
            return;
        }
        delete pointers[e.pointerId];
        endStroke();
        if (Object.keys(pointers).length > 0) {
            startGesture();
        } else {
            gesture = null;
        }
    }

    view.addEventListener('pointerup', pointerEnd);
    view.addEventListener('pointercancel', pointerEnd);
    window.addEventListener('resize', applyTransform);

    buildGrid();
})(jQuery);
