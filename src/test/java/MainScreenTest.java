import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.lwuit.Component;
import com.sun.lwuit.List;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class MainScreenTest {

    static Phone p;
    static wdpremotestart app;
    /**
     * Volatile because vibrate is counted on whichever thread the app calls it from, while the
     * test thread reads the count.
     */
    static volatile int vibrations;

    @BeforeClass
    public static void connect() throws Exception {
        p = Phone.connected("Mode3");
        app = p.app;
        Device phone = DeviceFactory.getDevice();
        // Every Device method goes through this handler, and only vibrate is counted.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class}, (o, m, a) -> {
            if (m.getName().equals("vibrate")) {
                vibrations++;
            }
            // The call and its result go to the original device, so the emulator behaves as
            // before.
            return m.invoke(phone, a);
        }));
    }

    // Job 5: the loco selector's popup by a tap and by fire, up and down keys, Search with Next, the four loco sorts
    @Test
    public void locoSelection() {
        p.tap(app.LokAuswahl);
        // Picking a loco from the popup sends FDState for its ID, here 3.
        p.tap(p.find("E 103 (103)"));
        p.waitReceived("FDState 3");
        p.key(Phone.FIRE);
        p.tap(p.find("V 60 (12)"));
        p.waitReceived("LokState 2");
        Phone.expect("V 60 (12)", app.LokAuswahl::getText);
        // The names fit LokList in the By ID order checked below: DOWN from V 60 gives E 103,
        // three UPs pass V 60 and BR 01 and wrap to VT 98, and DOWN wraps back to BR 01.
        p.key(Phone.DOWN);
        Phone.expect("E 103 (103)", app.LokAuswahl::getText);
        p.key(Phone.UP);
        p.key(Phone.UP);
        p.key(Phone.UP);
        Phone.expect("VT 98 (98)", app.LokAuswahl::getText);
        p.key(Phone.DOWN);
        Phone.expect("BR 01 (3)", app.LokAuswahl::getText);

        p.menu("Search");
        p.find("Next");
        // The search text field is the first component of the dialog; typing V shows the first
        // match, and Next steps to the following one.
        p.typeInto(p.current().getContentPane().getComponentAt(0), "V");
        p.find("V 60 (12)");
        p.tap(p.find("Next"));
        p.find("VT 98 (98)");
        p.tap(p.find("OK"));
        Phone.expect("VT 98 (98)", app.LokAuswahl::getText);

        p.menu("Settings");
        // Pairs of a sort entry and the LokList order it must give.
        String[] sorts = {"By description", "[V 60 (12), E 103 (103), BR 01 (3), VT 98 (98)]", "By class",
            "[BR 01 (3), E 103 (103), V 60 (12), VT 98 (98)]", "By address", "[BR 01 (3), V 60 (12), VT 98 (98), E 103 (103)]",
            "By ID", "[BR 01 (3), V 60 (12), E 103 (103), VT 98 (98)]"};
        for (int i = 0; i < sorts.length; i += 2) {
            p.tap(p.find(sorts[i]));
            Phone.expect(sorts[i + 1], app.LokList::toString);
            // The selected loco stays VT 98 under every sort, so the selection follows the loco
            // and not its index.
            assertEquals("VT 98 (98)", app.LokAuswahl.getText());
        }
        ok();
    }

    // Job 17: the tabs by their icons and '#', the menu of each tab, the vibration setting
    @Test
    public void tabsMenuAndVibration() {
        p.tap(app.MaCmd);
        Phone.expect("plan", MainScreenTest::shown);
        // The plan tab's menu has no Search entry, unlike the other two tabs.
        assertEquals("[Settings, Start automatic]", menu());
        p.tap(app.RMKCmd);
        Phone.expect("contacts", MainScreenTest::shown);
        assertEquals("[Search, Settings, Start automatic]", menu());
        p.tap(app.LokCmd);
        Phone.expect("locos", MainScreenTest::shown);
        assertEquals("[Search, Settings, Start automatic]", menu());
        // Starting on locos, # steps plan, contacts, locos.
        for (String tab : new String[] {"plan", "contacts", "locos"}) {
            p.key('#');
            Phone.expect(tab, MainScreenTest::shown);
        }

        // Each tap on Vibration flips vibraOn, so the first pass expects it on and the second off.
        for (boolean on : new boolean[] {true, false}) {
            p.menu("Settings");
            p.tap(p.find("Vibration"));
            ok();
            assertEquals(on, app.vibraOn);
            int before = vibrations;
            p.tap(app.RMKCmd);
            Phone.expect("contacts", MainScreenTest::shown);
            p.tap(app.LokCmd);
            Phone.expect("locos", MainScreenTest::shown);
            // With vibration on, each of the two tab switches vibrates once.
            assertEquals(on ? before + 2 : before, vibrations);
        }
    }

    // An incoming call pauses the app; on its resume the main screen stays as it was
    @Test
    public void pauseAndResume() throws Exception {
        // pauseApp then startApp is the lifecycle the emulator runs around an incoming call.
        MIDletAccess access = MIDletBridge.getMIDletAccess(app);
        access.pauseApp();
        access.startApp();
        Phone.settle();
        assertSame(app.mainform, p.current());
        assertEquals(4, app.ProfilList.size());
    }

    static String shown() {
        Component[] tabs = {app.lokCont, app.maCont, app.rmCont};
        String[] names = {"locos", "plan", "contacts"};
        String s = "";
        for (int i = 0; i < 3; i++) {
            // Concatenates the name of every tab whose container sits on mainform; one tab gives
            // its name, such as plan, none gives an empty string.
            s += tabs[i].getComponentForm() == app.mainform ? names[i] : "";
        }
        return s;
    }

    /** Closes the dialog on top by its left soft button. */
    static void ok() {
        p.key(Phone.SOFT_LEFT);
        Phone.waitFor("the main screen", () -> p.current() == app.mainform);
    }

    /** The entries of the menu that the left soft key opens; the menu is cancelled. */
    static String menu() {
        p.key(Phone.SOFT_LEFT);
        // The menu dialog holds its entries in a List at index 0 of its content pane.
        List l = (List) p.dialog().getContentPane().getComponentAt(0);
        ArrayList<Object> entries = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) {
            entries.add(l.getModel().getItemAt(i));
        }
        // The right soft key cancels the menu without choosing an entry.
        p.key(Phone.SOFT_RIGHT);
        Phone.waitFor("the main screen", () -> p.current() == app.mainform);
        return entries.toString();
    }
}
