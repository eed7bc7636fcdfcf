/*
 * Drives the loco controls of one session, opened once for the whole class, so the loco, speed,
 * direction and stop state that each test leaves carry into the next. Each check waits for the
 * message the app sends to the server, or for the display to follow the server's answer, rather
 * than reading the state at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.lwuit.Component;

import org.junit.BeforeClass;
import org.junit.Test;

public class ControlTest {

    static Phone p;

    @BeforeClass
    public static void start() throws Exception {
        p = Phone.connected("Mode1");
    }

    static void shows(Component c, String image) {
        // Equal pixel arrays mean the same resource image, so the background is compared by
        // content.
        int[] want = p.app.r.getImage(image).getRGB();
        p.waitFor(image + " shown", () -> java.util.Arrays.equals(want, c.getStyle().getBgImage().getRGB()));
    }

    // Job 6: slider drag, speedometer tap and left/right keys send LokSpeed; displays follow LokState
    @Test
    public void speed() {
        int id = p.app.CurrentLoco.ID;
        Component t = p.app.Tracker;
        int y = t.getAbsoluteY() + t.getHeight() / 2;
        p.drag(30, y, 240, y);
        p.waitReceived("LokSpeed " + id + ";500");
        assertEquals(500, p.app.HIndicatorSoll.value);
        p.key(Phone.RIGHT);
        p.waitReceived("LokSpeed " + id + ";525");
        p.key(Phone.LEFT);
        p.key(Phone.LEFT);
        p.waitReceived("LokSpeed " + id + ";475");
        tachoview tacho = p.app.tacho;
        // A tap at the top centre of the tacho points straight up, at 90 degrees. The scale of 222
        // degrees minus 264 degrees per TachoMax reaches that at exactly half of TachoMax.
        p.tapAt(tacho.getAbsoluteX() + tacho.getWidth() / 2, tacho.getAbsoluteY() + 5);
        int g = p.app.HIndicatorSoll.value;
        assertTrue(g > 475);
        p.waitReceived("LokSpeed " + id + ";" + g);
        assertEquals(tacho.TachoMax / 2, tacho.SollV);
        p.waitFor("actual speed reached", () -> p.app.HIndicatorIst.value == g && tacho.IstV == tacho.SollV);
    }

    // Job 7: direction button and '*' send LokDirection, swap the image and stop a running loco; Halt sends LokStop
    @Test
    public void directionAndHalt() {
        int id = p.app.CurrentLoco.ID;
        boolean fwd = p.app.CurrentLoco.LokRichtung;
        tachoview tacho = p.app.tacho;
        p.key(Phone.RIGHT);
        // The loco must be moving before the direction change, so that the stop the change causes
        // can be seen.
        p.waitFor("the loco runs", () -> tacho.IstV > 0);
        p.tap(p.app.Richtung);
        p.waitReceived("LokDirection " + id + (fwd ? ";r" : ";f"));
        shows(p.app.Richtung, fwd ? "Rueck" : "Vor");
        p.waitFor("speedometer at 0", () -> tacho.IstV == 0 && tacho.SollV == 0 && p.app.HIndicatorIst.value == 0);
        p.key('*');
        p.waitReceived("LokDirection " + id + (fwd ? ";f" : ";r"));
        shows(p.app.Richtung, fwd ? "Vor" : "Rueck");
        p.key(Phone.RIGHT);
        p.tap(p.app.Halt);
        p.waitReceived("LokStop " + id);
        assertEquals(0, p.app.HIndicatorSoll.value);
        p.waitFor("the loco stopped", () -> p.app.HIndicatorIst.value == 0);
    }

    // Job 8: loco 3's function buttons (F0-F28, FD), taps and number keys, state from LokState/FDState
    @Test
    public void functions() {
        // Each array slot is one function button. For loco 3, button 7 sends F28 and button 10
        // sends FD18.
        lokfunktion[] f = p.app.LokF;
        // This first '0' toggles F0 of loco 1, which is still current before the switch to loco 3.
        p.key('0');
        p.waitReceived("LokFunction 1;0;1");
        p.tap(p.app.LokAuswahl);
        p.tap(p.find("E 103 (103)"));
        p.waitReceived("FDState 3");
        p.waitFor("loco 3's buttons, F0 off", () -> f[10].isVisible() && f[33].isVisible() && !f[0].onOff);
        // For loco 3, every button between 10 and 33 stays hidden.
        for (int i = 11; i < 33; i++) {
            assertFalse(f[i].isVisible());
        }
        p.tap(f[7]);
        p.waitReceived("LokFunction 3;28;1");
        p.tap(f[10]);
        p.waitReceived("FDFunction 3;18;1");
        p.key('0');
        p.waitReceived("LokFunction 3;0;1");
        p.waitFor("F28, FD18, F0 on", () -> f[7].onOff && f[10].onOff && f[0].onOff);
        // The second '0' and the second tap switch F0 and FD18 back off.
        p.key('0');
        p.tap(f[10]);
        p.waitReceived("LokFunction 3;0;0");
        p.waitReceived("FDFunction 3;18;0");
        assertFalse(f[0].onOff || f[10].onOff);
    }

    // Job 9: the stop/go button and key -10 send Stop/Go; the icon follows the server
    @Test
    public void stopGo() {
        shows(p.app.StopGo, "Go");
        p.tap(p.app.StopGo);
        p.waitReceived("Stop");
        shows(p.app.StopGo, "Stop");
        // Key code -10 toggles stop/go the same way the button does.
        p.key(-10);
        p.waitReceived("Go");
        shows(p.app.StopGo, "Go");
        assertTrue(p.server.isGo());
    }

    // Job 10: the menu offers Start or Stop automatic as AutomatikState says
    @Test
    public void automatic() {
        // The entry the menu offers follows AutomatikState, so Stop automatic is used only once
        // state 2 has arrived.
        p.menu("Start automatic");
        p.waitReceived("AutomatikStart");
        p.waitFor("state 2", () -> p.app.AutomatikState == 2);
        p.menu("Stop automatic");
        p.waitReceived("AutomatikStop");
        p.waitFor("state 1", () -> p.app.AutomatikState == 1);
        assertEquals(1, p.server.automatikState());
    }
}
