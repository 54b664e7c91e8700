/*
 * Runs the editor page in a headless Chromium process and checks, from a log of calls the page
 * makes to a recording Android object, how painting, filling, smart painting, colour picking, undo
 * and the view lock behave. runPage copies the page and its assets into a temporary folder. It
 * puts RECORDER into the head, and the steps plus DRIVER just before the body end. chromium then
 * dumps the DOM, and runPage parses the log back out of it. Each test splits that log at mark
 * entries with section and decodes the reported bitmaps with bitmap to check single pixels.
 */
package com.norlavik.hdskinseditorforminecraftpe.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor page (assets steve.html / alex.html) in headless Chromium, driven with the same
 * scripts SkinEditor sends through loadUrl, with a recording "Android" object that keeps undo
 * entries the way SkinEditor.arrayOfPaint / onClickItem / the back button do.
 */
public class EditorPageTest {

    /**
     * Opaque ARGB ints, in the form BufferedImage.getRGB returns, so pixels can be compared with
     * assertEquals.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLUE = 0xFF0000FF;
    private static final int GREEN = 0xFF00FF00;
    private static final int RED = 0xFFFF0000;
    private static final int YELLOW = 0xFFFFFF00;

    /**
     * Each test gets a fresh folder that is deleted afterwards; because runPage calls
     * newFolder("page"), which fails if that folder exists, each test may call runPage only once.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Records every call as "name|arg|arg"; undo() replays SkinEditor's back button.
    private static final String RECORDER = "<script>\n"
            + "var calls = [], undoList = [], countClick = 0;\n"
            + "function rec(a) { calls.push([].slice.call(a).join('|')); }\n"
            + "window.Android = {};\n"
            + "['stopLoad','getBitmapFromSkin','onTouchItem','touchEnd','getColor','Log'].forEach(function (n) {\n"
            + "  Android[n] = function () { rec([n].concat([].slice.call(arguments))); }; });\n"
            + "Android.getBlockClassPaint = function (id, color) {\n"
            + "  rec(['getBlockClassPaint', id, color]); undoList.push({n: countClick, id: id, color: color}); };\n"
            + "Android.getBlockClass = function (c) { rec(['getBlockClass', c]); countClick++; };\n"
            + "function js(s) { (0, eval)('(function() { ' + s + '})();'); }\n"
            + "function undo() {\n"
            + "  countClick--;\n"
            + "  undoList.filter(function (e) { return e.n === countClick; }).forEach(function (e) {\n"
            + "    js(\"$.fbc = '\" + e.color + \"';var cer = $('.cell.\" + e.id + \"');$.br('\" + e.id + \"');\"); });\n"
            + "  undoList = undoList.filter(function (e) { return e.n !== countClick; });\n"
            + "  js('Android.getBitmapFromSkin(imageSkins.src);');\n"
            + "}\n"
            + "</script>\n";

    /**
     * The steps run one at a time through setTimeout, so the page's own timers can fire between
     * steps. WAIT polls every 20 ms until stopLoad|128 has been logged. An exception is logged as
     * error| and the run goes on. The pre#calls element is added only after the last step, so a
     * run that never finishes leaves nothing for runPage to find.
     */
    private static final String DRIVER = "<script>\n"
            + "function mark(s) { calls.push('mark|' + s); }\n"
            + "function center(id) { var r = document.querySelector('.cell.' + id).getBoundingClientRect();\n"
            + "  return [r.left + r.width / 2, r.top + r.height / 2]; }\n"
            + "function ptr(type, p) {\n"
            + "  var el = document.elementFromPoint(p[0], p[1]) || document.body;\n"
            + "  el.dispatchEvent(new PointerEvent(type, {pointerId: 1, isPrimary: true, pointerType: 'touch',\n"
            + "    clientX: p[0], clientY: p[1], bubbles: true, cancelable: true})); }\n"
            + "function drag() { var ids = [].slice.call(arguments);\n"
            + "  ptr('pointerdown', center(ids[0]));\n"
            + "  for (var i = 1; i < ids.length; i++) { ptr('pointermove', center(ids[i])); }\n"
            + "  ptr('pointerup', center(ids[ids.length - 1])); }\n"
            + "var i = 0;\n"
            + "(function next() {\n"
            + "  if (i >= steps.length) { var pre = document.createElement('pre'); pre.id = 'calls';\n"
            + "    pre.textContent = '\\n' + calls.join('\\n') + '\\n'; document.body.appendChild(pre); return; }\n"
            + "  if (steps[i] === 'WAIT') { if (calls.indexOf('stopLoad|128') >= 0) { i++; } setTimeout(next, 20); return; }\n"
            + "  try { (0, eval)(steps[i++]); } catch (e) { calls.push('error|' + e); }\n"
            + "  setTimeout(next, 0);\n"
            + "})();\n"
            + "</script>\n";

    @Test
    public void steveLoadPaintFillSmartPickUndoAndLock() throws Exception {
        // Pixels that are never set stay fully transparent; the top corners are checked for alpha
        // 0 after the undos.
        BufferedImage skin = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        // head (x 0..31, y 0..15, minus the two top corners) white, a 2x2 blue patch and a green pixel
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 32; x++) {
                // Rows 8..15 are white across x 0..31, but rows 0..7 are white only for x 8..23.
                if (y >= 8 || (x >= 8 && x < 24)) {
                    skin.setRGB(x, y, WHITE);
                }
            }
        }
        // The fill target is surrounded by white, so a fill started on p9_9 should reach exactly
        // these four cells.
        skin.setRGB(9, 9, BLUE);
        skin.setRGB(10, 9, BLUE);
        skin.setRGB(9, 10, BLUE);
        skin.setRGB(10, 10, BLUE);
        skin.setRGB(12, 12, GREEN);

        List<String> calls = runPage("steve.html", skin,
                // SkinEditor.onPageFinished
                "js(\"window.load('data:image/png;base64," + png64(skin) + "');\")",
                "js(\"$('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');"
                        + "$('.button.color-dropper').removeClass('selected');$.getcolor = false;"
                        + "$.erase = false;$.smartPainting = false;\")",
                "js(\"$('.miniColors-trigger').css('background-color', 'rgba(255,0,0,1)');\")",
                "js('window.enabledRotate();window.enabledPen();')",
                "js(\"window.setBG('bg.png');\")",
                "WAIT",
                "js('window.zoomIn(17);')",
                "calls.push('cells|' + $('.cell').length)",
                "mark('paint'); drag('p8_8', 'p8_9', 'p8_10')",
                // setBucket, yellow
                "js(\"$('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');"
                        + "$('.button.color-dropper').removeClass('selected');\")",
                "js(\"$('.button.paint').removeClass('selected');$('.button.color-dropper').removeClass('selected');"
                        + "$('.button.fill').addClass('selected');\")",
                "js('$.getcolor = false;$.erase = false;$.smartPainting = false;')",
                "js(\"$('.miniColors-trigger').css('background-color', 'rgba(255,255,0,1)');\")",
                "mark('fill'); drag('p9_9')",
                // setSmartBrush
                "js(\"$('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');"
                        + "$('.button.color-dropper').removeClass('selected');$.getcolor = false;"
                        + "$.erase = false;$.smartPainting = true;\")",
                "mark('smart'); drag('p16_8', 'p17_8')",
                // setPickColorMode
                "js(\"$('.button.paint').removeClass('selected');$('.button.fill').removeClass('selected');"
                        + "$('.button.color-dropper').addClass('selected');\")",
                "js('$.getcolor = true;$.erase = false;$.smartPainting = false;')",
                "mark('pick'); drag('p12_12')",
                "mark('undo'); undo(); undo()",
                // locker: the pen off, a drag moves the view
                "js(\"$('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');"
                        + "$('.button.color-dropper').removeClass('selected');$.getcolor = false;"
                        + "$.erase = false;$.smartPainting = false;\")",
                "js('window.disabledRotate();window.disabledPen();')",
                "mark('locked'); var t0 = $('#grid')[0].style.transform; drag('p20_10', 'p22_10');"
                        + " calls.push('moved|' + (t0 !== $('#grid')[0].style.transform))");

        // The log is flattened with toString, and (?s) lets the regex match across entries; the
        // failure message prints the whole log.
        assertFalse(String.join("\n", calls), calls.toString().matches("(?s).*(error|Log)\\|.*"));
        List<String> loads = new ArrayList<>();
        for (String c : calls) {
            if (c.startsWith("stopLoad|")) {
                loads.add(c);
            }
        }
        // Exactly these three stopLoad calls must appear, in this order.
        assertEquals(Arrays.asList("stopLoad|9", "stopLoad|64", "stopLoad|128"), loads);
        // zoomIn(17) must leave exactly 384 .cell elements on the page.
        assertTrue(calls.contains("cells|384"));

        List<String> paint = section(calls, "paint");
        // Each cell of the stroke reports its colour before painting, and the stroke ends with
        // getBlockClass naming the last cell; the fifth entry is the bitmap.
        assertEquals(Arrays.asList("getBlockClassPaint|p8_8|#ffffffff", "getBlockClassPaint|p8_9|#ffffffff",
                "getBlockClassPaint|p8_10|#ffffffff", "getBlockClass|p8_10"), paint.subList(0, 4));
        assertEquals(5, paint.size());
        BufferedImage afterPaint = bitmap(paint.get(4));
        // The brush colour came from the red miniColors-trigger; rows 8..10 of column 8 turn red
        // and row 11 stays white.
        assertEquals(RED, afterPaint.getRGB(8, 8));
        assertEquals(RED, afterPaint.getRGB(8, 10));
        assertEquals(WHITE, afterPaint.getRGB(8, 11));
        assertEquals(64, afterPaint.getHeight());

        List<String> fill = section(calls, "fill");
        // Four cell entries in any order, then getBlockClass, then the bitmap, for six entries in
        // all.
        assertEquals(6, fill.size());
        for (int k = 0; k < 4; k++) {
            assertTrue(fill.get(k), fill.get(k).matches("getBlockClassPaint\\|p(9|10)_(9|10)\\|#0000ffff"));
        }
        assertTrue(fill.get(4).startsWith("getBlockClass|"));
        BufferedImage afterFill = bitmap(fill.get(5));
        // The blue patch turns yellow, the white neighbour at (11,9) is untouched and the earlier
        // red stroke survives.
        assertEquals(YELLOW, afterFill.getRGB(10, 10));
        assertEquals(WHITE, afterFill.getRGB(11, 9));
        assertEquals(RED, afterFill.getRGB(8, 9));

        List<String> smart = section(calls, "smart");
        // Smart painting reports onTouchItem for the cell it moves into, and the bitmap comes
        // before touchEnd.
        assertEquals(Arrays.asList("getBlockClassPaint|p16_8|#ffffffff", "onTouchItem|p17_8",
                "getBlockClassPaint|p17_8|#ffffffff", "getBlockClass|p17_8"), smart.subList(0, 4));
        assertTrue(smart.get(4).startsWith("getBitmapFromSkin|data:image/png;base64,"));
        assertEquals("touchEnd", smart.get(5));

        // Picking reports only the colour of the green pixel; it sends no getBlockClass, so the
        // undo counter does not move.
        assertEquals(Arrays.asList("getColor|#00ff00"), section(calls, "pick"));

        // Trace: paint tags its entries 0 and raises countClick to 1, fill tags 1 and raises it to
        // 2, smart tags 2 and raises it to 3. The first undo restores p16_8 and p17_8 to white,
        // and the second restores the four fill cells to blue, giving one bitmap each.
        List<String> undo = section(calls, "undo");
        assertEquals(2, undo.size());
        BufferedImage afterUndo = bitmap(undo.get(1));
        assertEquals(WHITE, bitmap(undo.get(0)).getRGB(16, 8));
        assertEquals(YELLOW, bitmap(undo.get(0)).getRGB(9, 9));
        assertEquals(WHITE, afterUndo.getRGB(16, 8));
        assertEquals(BLUE, afterUndo.getRGB(9, 9));
        assertEquals(BLUE, afterUndo.getRGB(10, 10));
        assertEquals(RED, afterUndo.getRGB(8, 8));
        assertEquals(GREEN, afterUndo.getRGB(12, 12));
        // The untouched transparent corner keeps alpha 0 through every round trip.
        assertEquals(0, afterUndo.getRGB(0, 0) >>> 24);

        // With the pen off, the drag must change #grid's transform and log no paint calls, since
        // this section holds only the moved entry.
        assertEquals(Arrays.asList("moved|true"), section(calls, "locked"));
    }

    @Test
    public void alexHdArmIsSixPixelsWideAndKeepsCellBorders() throws Exception {
        // The white block covers x 80..111 and y 32..63 of a 128 by 128 skin.
        BufferedImage skin = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        for (int y = 32; y < 64; y++) {
            for (int x = 80; x < 112; x++) {
                skin.setRGB(x, y, WHITE);
            }
        }
        List<String> calls = runPage("alex.html", skin,
                "js(\"window.load('data:image/png;base64," + png64(skin) + "');\")",
                // border preference, sent right after load
                "js(\"$('.cell').each(function() {$( this ).css('width', '28px');$( this ).css('height', '28px');"
                        + "$( this ).css('border', 'solid #666666');$( this ).css('border-width', '1px');});\")",
                "js('window.setleftarm();')", // the figure's right arm, as SkinEditor sends it
                "js('window.resetCamera();')",
                "WAIT",
                "calls.push('cells|' + $('.cell').length + '|' + $('.cell.p107_40').length"
                        + " + '|' + $('.cell.p108_40').length + '|' + $('.cell.p88_40').css('width'))",
                "mark('paint'); drag('p107_63')");

        assertFalse(String.join("\n", calls), calls.toString().matches("(?s).*(error|Log)\\|.*"));
        // There must be 768 cells, with a cell for column 107 but none for 108, and cells must
        // keep the 28px width set by the border step.
        assertTrue(String.join("\n", calls), calls.contains("cells|768|1|0|28px"));
        List<String> paint = section(calls, "paint");
        assertEquals(Arrays.asList("getBlockClassPaint|p107_63|#ffffffff", "getBlockClass|p107_63"),
                paint.subList(0, 2));
        // The bitmap stays 128 pixels wide, and only the touched pixel turns red, while its
        // neighbour at x 106 stays white.
        BufferedImage after = bitmap(paint.get(2));
        assertEquals(128, after.getWidth());
        assertEquals(RED, after.getRGB(107, 63));
        assertEquals(WHITE, after.getRGB(106, 63));
    }

    /** The calls after "mark|name" up to the next mark. */
    private static List<String> section(List<String> calls, String name) {
        // The first mark with this name is used; the result is empty when another mark follows at
        // once.
        int from = calls.indexOf("mark|" + name);
        assertTrue("no mark " + name, from >= 0);
        List<String> out = new ArrayList<>();
        for (int k = from + 1; k < calls.size() && !calls.get(k).startsWith("mark|"); k++) {
            out.add(calls.get(k));
        }
        return out;
    }

    private static BufferedImage bitmap(String call) throws IOException {
        String prefix = "getBitmapFromSkin|data:image/png;base64,";
        // ImageIO.read returns null for data it cannot decode, which assertNotNull catches.
        assertTrue(call, call.startsWith(prefix));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(
                Base64.getDecoder().decode(call.substring(prefix.length()))));
        assertNotNull(image);
        return image;
    }

    private static String png64(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        // Gives the base64 body for the data:image/png URL passed to window.load.
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String jsString(String s) {
        // Backslashes are escaped before quotes, because escaping quotes first would have their
        // new backslashes doubled. The step then stays a single-quoted JavaScript string literal.
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /** Copies the page next to the built jQuery, adds the recorder and the steps, dumps the DOM. */
    private List<String> runPage(String page, BufferedImage skin, String... steps) throws Exception {
        // The assets.dir system property overrides the default target/assets folder.
        Path assets = Paths.get(System.getProperty("assets.dir", "target/assets"));
        File dir = tmp.newFolder("page");
        // The page needs these shared files beside it, so each one must exist and is copied next
        // to the page.
        for (String name : new String[]{page, "editor.js", "editor.css", "jquery.min.js"}) {
            Path from = assets.resolve(name);
            assertTrue("missing " + from.toAbsolutePath(), Files.exists(from));
            Files.copy(from, dir.toPath().resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
        // setBG('bg.png') loads this copy of the skin, relative to the page.
        ImageIO.write(skin, "png", new File(dir, "bg.png"));
        StringBuilder list = new StringBuilder("<script>var steps = [");
        for (String step : steps) {
            list.append(jsString(step)).append(",\n");
        }
        list.append("];</script>\n");
        Path html = dir.toPath().resolve(page);
        String text = new String(Files.readAllBytes(html), StandardCharsets.UTF_8);
        assertTrue(text.contains("<head>") && text.contains("</body>"));
        // RECORDER goes into the head, so window.Android exists before any page script runs. The
        // steps array goes before DRIVER, because DRIVER reads steps as soon as it runs.
        text = text.replace("<head>", "<head>\n" + RECORDER).replace("</body>", list + DRIVER + "</body>");
        Files.write(html, text.getBytes(StandardCharsets.UTF_8));

        String dom = chromium(html);
        int start = dom.indexOf("<pre id=\"calls\">");
        assertTrue("page did not finish:\n" + dom, start >= 0);
        // 16 is the length of the opening pre tag. &amp; is decoded last so that an escaped
        // sequence such as &amp;lt; becomes &lt; and not <.
        String body = dom.substring(start + 16, dom.indexOf("</pre>", start))
                .replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&");
        List<String> calls = new ArrayList<>();
        // Empty lines, including those from the leading and trailing newlines the driver adds, are
        // dropped.
        for (String line : body.split("\n")) {
            if (!line.isEmpty()) {
                calls.add(line);
            }
        }
        return calls;
    }

    private String chromium(Path html) throws Exception {
        // The chromium.bin property wins; otherwise PATH is searched name by name, so an earlier
        // name beats a later one whatever the directory order.
        String bin = System.getProperty("chromium.bin");
        if (bin == null) {
            for (String name : new String[]{"chromium", "chromium-browser", "google-chrome"}) {
                for (String d : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
                    // The bin == null check keeps the first match, so later directories do not
                    // overwrite it.
                    if (bin == null && new File(d, name).canExecute()) {
                        bin = new File(d, name).getPath();
                    }
                }
            }
        }
        if (bin == null) {
            fail("chromium is not installed (apt-get install chromium)");
        }
        File profile = tmp.newFolder();
        File out = tmp.newFile();
        File err = tmp.newFile();
        // A private profile folder keeps runs apart. --virtual-time-budget lets page timers
        // advance without real waiting, and --dump-dom prints the serialized DOM to the redirected
        // stdout.
        Process p = new ProcessBuilder(bin, "--headless", "--no-sandbox", "--disable-gpu", "--disable-quic",
                "--no-first-run", "--disable-background-networking", "--disable-component-update",
                "--disable-sync", "--disable-dev-shm-usage", "--window-size=800,600",
                "--user-data-dir=" + profile.getAbsolutePath(), "--virtual-time-budget=20000",
                "--dump-dom", html.toUri().toString())
                .redirectOutput(out).redirectError(err).start();
        // The real-time limit is separate from the virtual-time budget; a hung process is killed
        // before the test fails.
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("chromium did not finish");
        }
        String dom = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // Empty stdout means Chromium produced no DOM, so its stderr is shown instead.
        if (dom.isEmpty()) {
            fail("chromium printed nothing: " + new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8));
        }
        return dom;
    }
}
