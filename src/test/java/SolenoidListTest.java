/*
 * Checks the solenoid list. It is first in name order, then in address order after the settings
 * change. W1 is switched with the switch button, and W2, found by Search, with fire, where the
 * server's refusal shows as a dialog.
 */
import static org.junit.Assert.assertEquals;

import com.sun.lwuit.Image;

import org.junit.Test;

public class SolenoidListTest {

    /**
     * Joins the first lines of the list entries with spaces, such as "W1 W2 W3 S1 U1", so the
     * order can be compared as one string.
     */
    static String order(Phone p) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < p.app.KeyBList.size(); i++) {
            b.append(((Magnetartikel) p.app.KeyBList.elementAt(i)).getZeile1()).append(' ');
        }
        return b.toString().trim();
    }

    // Job 11: the solenoid list sorted by name or address, switched by its button or fire, state from MaCmd, MaLock, Search
    @Test
    public void solenoidList() throws Exception {
        Phone p = Phone.connected("Mode2");
        Phone.waitFor("the list sorted by name", () -> order(p).equals("S1 U1 W1 W2 W3"));
        p.tap(p.app.MaCmd);
        p.menu("Settings");
        p.tap(p.find("By address"));
        p.tap(p.find("Ok"));
        Phone.waitFor("the list sorted by address", () -> order(p).equals("W1 W2 W3 S1 U1"));

        p.tap(p.find("W1 Turnout west 1"));
        Magnetartikel w1 = (Magnetartikel) p.app.KeyBList.elementAt(0);
        // The old icon lets the wait below tell that switching gave W1 a new image.
        Image before = w1.img;
        p.tap(p.app.MaSwitch);
        p.waitReceived("MaUp 4;4");
        Phone.waitFor("W1's new state on the switch button", () -> w1.StAkt == 1 && w1.img != before && p.app.MaSwitch.getIcon() == w1.img);

        p.menu("Search");
        p.typeInto(p.dialog().getContentPane().getComponentAt(0), "W2");
        p.tap(p.find("OK"));
        // In address order W2 is second, at index 1.
        Phone.waitFor("W2 selected", () -> p.app.keybListView.getSelectedIndex() == 1);
        p.key(Phone.FIRE);
        p.waitReceived("MaDown 15;4");
        assertEquals("Switching prohibited!", p.dialog().getTitle());
    }
}
