import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class StartTest {

    // Jobs 1 and 2: the splash (picture, title, version) ends by a tap and by itself; Reject ends the app, Accept is remembered
    @Test
    public void splashAndLicence() throws Exception {
        Phone p = new Phone();
        Form splash = p.current();
        Label logo = (Label) splash.getContentPane().getComponentAt(0);
        p.tap(splash);
        assertEquals("License agreement", p.dialog().getTitle());
        Field since = logo.getClass().getDeclaredField("shown");
        since.setAccessible(true);
        assertTrue(System.currentTimeMillis() - since.getLong(logo) < 3000); // the tap ended it, not the time

        // Over the picture, the title and below it the version line, centred and as wide as its text
        Image shown = logo.getIcon();
        int[] a = shown.getRGB();
        int[] b = p.app.r.getImage("splash").scaledWidth(480).getRGB();
        Font f = Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        int w = shown.getWidth();
        int left = w;
        int right = 0;
        int title = 0;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                assertTrue(i > a.length * 9 / 10);
                if (i / w < shown.getHeight() - f.getHeight()) {
                    title++;
                } else {
                    left = Math.min(left, i % w);
                    right = Math.max(right, i % w);
                }
            }
        }
        assertTrue(title > 100);
        int width = f.stringWidth("Java Version 1.0.0");
        assertEquals(w / 2 - width / 2, left, 2);
        assertEquals(width, right - left + 1, 3);

        p.tap(p.find("Reject"));
        Phone.waitFor("the app to end", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        p.restart();
        p.dialog();
        p.tap(p.find("Accept"));
        Phone.waitFor("the connect screen", () -> p.current() == p.app.connectform);
        p.key(Phone.SOFT_RIGHT);
        p.startAgain();
        Phone.settle();
        assertSame(p.app.connectform, p.current());
    }
}
