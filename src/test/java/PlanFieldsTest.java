/*
 * Tests the fields of the track plan on one app connected in Mode3: the Set value dialog of a
 * counter, the menu of a train-number field and route selection between two fields. Before each
 * test the plan tab is shown. choose opens a field's menu through TrackPlanSheetTest.tapCell and
 * taps an entry by its text. The tests share the app and its plan, so a field changed by one test
 * stays changed for the later ones.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlanFieldsTest {

    static Phone p;

    @BeforeClass
    public static void connect() throws Exception {
        p = Phone.connected("Mode3");
    }

    @Before
    public void showPlan() {
        p.tap(p.app.MaCmd);
    }

    /**
     * The entry is found by its exact text on the form on top.
     */
    static void choose(int x, int y, String entry) {
        TrackPlanSheetTest.tapCell(p, x, y);
        p.tap(p.find(entry));
    }

    static Dialog dialog(String title) {
        // The title is checked as well, because other dialogs can be on top while the wanted one
        // is opening.
        Phone.waitFor("the dialog " + title, () -> p.current() instanceof Dialog && title.equals(p.current().getTitle()));
        return (Dialog) p.current();
    }

    static void waitText(TextArea field, String text) {
        Phone.waitFor("'" + text + "' in the field", () -> text.equals(field.getText()));
    }

    // Job 13: a counter's Set value dialog: up, down, a typed value kept within range; OK sends CounterSet
    @Test
    public void counterSetValue() {
        TrackPlanSheetTest.tapCell(p, 17, 1);
        Container row = (Container) dialog("Set value").getContentPane().getComponentAt(0);
        // In the row, index 0 is the value field, 1 the up button and 2 the down button.
        TextField value = (TextField) row.getComponentAt(0);
        p.tap(row.getComponentAt(1));
        // From 200, one up gives 201 and two downs give 199.
        waitText(value, "201");
        p.tap(row.getComponentAt(2));
        p.tap(row.getComponentAt(2));
        waitText(value, "199");
        p.typeInto(value, "300");
        // Typing 300 is clamped to 255 in the field itself, before OK.
        waitText(value, "255");
        p.tap(p.find("OK"));
        p.waitReceived("CounterSet 17;1;255");
        Phone.waitFor("the counter showing 255", () -> p.app.Plan[17][1].SubType == 255);
    }

    // Job 14: a train-number field's menu: transfer (in use: Yes forces), delete, block destination/transit, remove block, select loco
    @Test
    public void trainNumberFieldMenu() throws Exception {
        choose(19, 5, "Transfer train");
        dialog("Caution");
        p.tap(p.find("Yes"));
        // Yes forces the transfer although the target is in use: train 1 leaves 8;3 and appears at
        // 19;5.
        Phone.waitFor("train 1 moved", () -> p.app.Plan[19][5].SubType == 1 && p.app.Plan[8][3].SubType == 0);
        choose(19, 5, "Delete train");
        Phone.waitFor("train 1 deleted", () -> p.app.Plan[19][5].SubType == 0);
        choose(6, 11, "Block destination");
        // Blocks show in the field's Text: Z for destination, X for transit and empty when
        // removed.
        Phone.waitFor("blocked as destination", () -> "Z".equals(p.app.Plan[6][11].Text));
        choose(6, 11, "Block transit");
        Phone.waitFor("blocked for transit", () -> "X".equals(p.app.Plan[6][11].Text));
        choose(6, 11, "Remove block");
        Phone.waitFor("block removed", () -> "".equals(p.app.Plan[6][11].Text));
        // a field sent without its text has no block to remove
        p.serverSends("GPlanUpdate", "6;11;R;3000;0");
        TrackPlanSheetTest.tapCell(p, 6, 11);
        p.find("Block destination");
        assertNull(Phone.find(p.current(), "Remove block"));
        p.tap(p.find("Block transit"));
        Phone.waitFor("blocked for transit", () -> "X".equals(p.app.Plan[6][11].Text));
        choose(8, 7, "Select locomotive");
        // Select locomotive switches to tab 0 with the field's loco, ID 3, as current.
        Phone.waitFor("loco 3 on the loco tab", () -> p.app.CurrentTab == 0 && p.app.CurrentLoco.ID == 3);
    }

    // Job 15: a route from a start to a destination field: none found, then the route dialog sends SwitchRoute
    @Test
    public void routeFromStartToDestination() {
        choose(8, 7, "Select start...");
        choose(6, 11, "Select destination...");
        Dialog none = dialog("Route/Tour selection");
        assertEquals("No Route or Tour found!", ((TextArea) none.getContentPane().getComponentAt(0)).getText());
        // The left soft button closes the dialog that reports no route.
        p.tap(none.getSoftButton(0));
        choose(8, 7, "Select start...");
        choose(19, 5, "Select destination...");
        Container route = dialog("Route/Tour selection").getContentPane();
        // Ok on the popups without moving keeps the route and the profile
        for (int i = 0; i < 2; i++) {
            // Index 0 is the route label and 1 the profile label; each opens a popup.
            p.tap(route.getComponentAt(i));
            p.tap(p.find("Ok"));
        }
        assertEquals("B to C", ((Label) route.getComponentAt(0)).getText());
        assertEquals("Profil 1", ((Label) route.getComponentAt(1)).getText());
        p.tap(route.getComponentAt(0));
        p.tap(p.find("Tour B to C"));
        p.tap(route.getComponentAt(1));
        p.tap(p.find("Standard"));
        p.tap(p.app.RouteRichtung);
        p.tap(p.find("Switch+Drive"));
        // Switch+Drive sends SwitchRoute for the route and profile chosen, and it sends the loco's
        // direction as well.
        p.waitReceived("SwitchRoute -1;3");
        assertTrue(p.received("LokDirection 3;r"));
    }
}
