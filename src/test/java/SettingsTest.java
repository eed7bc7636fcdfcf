/*
 * Drives the app through four runs joined by startAgain, each run but the last closed with the
 * right soft key. The first run picks a loco and sets address order and vibration. The second
 * checks these along with IP, port and Mode2. The third zooms and pans the plan in Mode4, and the
 * fourth checks that mode, zoom and pan came back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {

    // Job 4: IP, port, mode, last loco, both sorts, vibration, plan zoom and position are kept across runs
    @Test
    public void settingsAreKept() throws Exception {
        Phone p = Phone.connected("Mode2");
        p.tap(p.app.LokAuswahl);
        p.tap(p.find("E 103 (103)"));
        p.waitReceived("LokInfo 3");
        p.menu("Settings");
        p.tap(p.find("By address"));
        p.tap(p.find("Vibration"));
        ok(p);
        p.tap(p.app.MaCmd);
        p.menu("Settings");
        p.find("By name");
        p.tap(p.find("By address"));
        ok(p);
        p.key(Phone.SOFT_RIGHT);

        p.startAgain();
        assertEquals("127.0.0.1", p.app.txtip.getText());
        assertEquals(String.valueOf(p.server.getPort()), p.app.txtport.getText());
        assertTrue(p.app.Mode2.isSelected());
        load(p);
        assertEquals("E 103 (103)", p.app.LokAuswahl.getText());
        // Locos in address order: 3, 12, 98, 103.
        assertEquals("[BR 01 (3), V 60 (12), VT 98 (98), E 103 (103)]", p.app.LokList.toString());
        assertTrue(p.app.KeyBList.toString().startsWith("[W1 ")); // by name, S1 would come first
        p.menu("Settings");
        assertTrue(((com.sun.lwuit.CheckBox) p.find("Vibration")).isSelected());
        ok(p);
        p.key(Phone.SOFT_RIGHT);

        p.startAgain();
        p.tap(p.app.Mode4);
        load(p);
        p.tap(p.app.MaCmd);
        p.tap(p.app.myZoom);
        Phone.expect(2f, p.app.myPlan::getZoom);
        // Dragging 100 pixels to the right is expected to lower the x offset by 100, for example
        // from 250 to 150. The offsets 200 and 100 put the start point inside the plan.
        float xOffset = p.app.myPlan.getxOffset() - 100;
        int x = p.app.myPlan.getAbsoluteX() + 200;
        int y = p.app.myPlan.getAbsoluteY() + 100;
        p.drag(x, y, x + 100, y);
        Phone.expect(xOffset, p.app.myPlan::getxOffset);
        p.key(Phone.SOFT_RIGHT);

        p.startAgain();
        assertTrue(p.app.Mode4.isSelected());
        load(p);
        assertEquals(2f, p.app.myPlan.getZoom(), 0.01);
        assertEquals(xOffset, p.app.myPlan.getxOffset(), 0.01);
    }

    /**
     * Confirms the settings dialog with the left soft key and blocks until the main form is on top
     * again.
     */
    static void ok(Phone p) {
        p.key(Phone.SOFT_LEFT);
        Phone.waitFor("the main screen", () -> p.current() == p.app.mainform);
    }

    static void load(Phone p) {
        p.tap(p.app.connect);
        p.loaded();
    }
}
