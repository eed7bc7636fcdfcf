import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrackPlanSheetTest {

    /** Taps the middle of plan cell x;y where the plan view shows it now. */
    static void tapCell(Phone p, int x, int y) {
        GPlanView v = p.app.myPlan;
        p.tapAt((int) (v.getAbsoluteX() + (x * 16 + 8) * v.getZoom() - v.getxOffset()),
            (int) (v.getAbsoluteY() + (y * 16 + 8) * v.getZoom() - v.getyOffset()));
    }

    // Job 12, mode 1: symbol sheet loaded, slider zooms, drag pans, a tapped solenoid switches (zoom and position kept: SettingsTest)
    @Test
    public void planOnOneSymbolSheet() throws Exception {
        Phone p = Phone.connected("Mode3");
        Phone.waitFor("the symbol sheet", () -> p.app.GBSymbole != null);
        assertEquals('W', p.app.Plan[4][4].Kenn);
        p.tap(p.app.MaCmd);
        GPlanView v = p.app.myPlan;
        p.tapAt(p.app.myZoom.getAbsoluteX() + p.app.myZoom.getWidth() * 4 / 5, p.app.myZoom.getAbsoluteY() + 5);
        Phone.waitFor("the plan zoomed to 3", () -> v.getZoom() == 3f);
        Phone.settle(); // setZoom sets the zoom before it moves and clamps the offset
        float x = v.getxOffset();
        p.drag(100, 400, 400, 400);
        float panned = x - 300;
        Phone.waitFor("the plan panned", () -> v.getxOffset() == panned);

        tapCell(p, 4, 4);
        p.waitReceived("MaUp 4;4");
        Phone.waitFor("the switched turnout in the plan", () -> p.app.Plan[4][4].SubType == 1);
    }
}
