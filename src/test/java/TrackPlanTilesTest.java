import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class TrackPlanTilesTest {

    // Job 12, mode 2: symbol tiles loaded, keypad cursor and fire switch a solenoid, ZnUpdate marks a train's field
    @Test
    public void planOfTiles() throws Exception {
        Phone p = Phone.connected("Mode4");
        assertNotNull(p.app.GbIcons[100]);
        assertNotNull(p.app.GbIcons[1001]);
        p.tap(p.app.MaCmd);
        p.key(Phone.LEFT);
        p.key(Phone.UP);
        for (int i = 0; i < 4; i++) {
            p.key(Phone.RIGHT);
            p.key(Phone.DOWN);
        }
        p.key(Phone.FIRE);
        p.waitReceived("MaUp 4;4");
        Phone.waitFor("the switched turnout in the plan", () -> p.app.Plan[4][4].SubType == 1);

        p.tap(p.app.LokCmd);
        p.key(Phone.RIGHT);
        Phone.waitFor("the field of the starting train occupied", () -> p.app.Plan[8][3].Beleg == 8);
    }
}
