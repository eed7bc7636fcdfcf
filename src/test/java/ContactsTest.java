/*
 * Checks the contacts tab in a connected session. It pages through modules of 8 contacts and waits
 * for each page's RMKSelect request. It reads which contacts are set straight from the pixels the
 * view paints, with one sample for the real state and one for the server state of each contact.
 */
import com.sun.lwuit.Image;

import java.util.List;

import org.junit.Test;

public class ContactsTest {

    /** The contacts of the first module shown, read from how the view paints them: red = set. */
    static int shown(Phone p, boolean real) {
        RMKView v = p.app.RMKs;
        Image img = Image.createImage(v.getWidth(), v.getY() + v.getHeight());
        v.paint(img.getGraphics());
        int[] rgb = img.getRGB();
        // w splits the width inside a 2-pixel margin into 9 columns, and y falls inside the first
        // eighth of the view's height.
        int w = (v.getWidth() - 4) / 9, y = v.getY() + 2 + (v.getHeight() / 8 - 4) / 4 + 2, bits = 0;
        for (int j = 0; j < 8; j++) {
            int x = 2 + w / 2 + j * w + (real ? 2 : w / 2 + 2);
            // Bit j is set only when the sampled pixel is pure red, so 0x12 means contacts 2 and 5
            // are shown set.
            bits |= (rgb[y * img.getWidth() + x] & 0xffffff) == 0xff0000 ? 1 << j : 0;
        }
        return bits;
    }

    static void page(Phone p, int start) {
        Phone.waitFor("modules from " + start, () -> {
            List<String> got = p.server.received();
            return p.app.RMKs.getStartModul() == start && got.get(got.size() - 1).equals("RMKSelect " + start + ";8");
        });
    }

    // Job 16: the contacts tab: modules of 8 paged by its buttons, keys, drag and Search; real and server states shown
    @Test
    public void contactModules() throws Exception {
        Phone p = Phone.connected("Mode1");
        p.key(Phone.RIGHT);
        p.waitReceived("LokSpeed 1;25");
        p.tap(p.app.RMKCmd);
        page(p, 1);
        Phone.waitFor("loco 1 on contact 2, the server still on contact 1", () -> shown(p, true) == 0x12 && shown(p, false) == 0x11);

        p.tap(p.app.RMKVor);
        page(p, 9);
        p.key(Phone.RIGHT);
        page(p, 17);
        RMKView v = p.app.RMKs;
        int y = v.getAbsoluteY() + 100;
        p.drag(v.getAbsoluteX() + v.getWidth() - 10, y, v.getAbsoluteX() + 10, y);
        page(p, 25);
        p.tap(p.app.RMKRueck);
        page(p, 17);
        p.key(Phone.LEFT);
        page(p, 9);
        p.menu("Search");
        p.typeInto(p.dialog().getContentPane().getComponentAt(0), "100");
        p.tap(p.find("OK"));
        // 13 is the module that holds contact 100, since 12 modules of 8 end at 96.
        page(p, 13);
    }
}
