/*
 * Turns the emulated screen between landscape and portrait, first on the connect screen and then
 * on the main screen, and checks that the layout follows. resize sets the emulator's display
 * rectangle and tells the app's display that the size changed. On the connect screen, the Connect
 * button must stay centred: its centre must be at 400 of 800 and at 240 of 480.
 */
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

public class ScreenSizeTest {

    // Job 20: turning the phone (portrait, landscape) lays the connect screen and the main screen out again
    @Test
    public void screensFollowTheSize() throws Exception {
        Phone p = new Phone().pastLicence();
        wdpremotestart app = p.app;
        resize(p, 800, 480);
        Phone.expect(400, () -> app.connect.getX() + app.connect.getPreferredW() / 2);
        resize(p, 480, 800);
        Phone.expect(240, () -> app.connect.getX() + app.connect.getPreferredW() / 2);

        p.connect(app.Mode2);
        resize(p, 800, 480);
        Phone.expect("no slider, tab icons in a column", () -> layout(app));
        resize(p, 480, 800);
        Phone.expect("slider, tab icons in a row", () -> layout(app));
    }

    static String layout(wdpremotestart app) {
        // Landscape hides the Tracker slider and puts the tab icons in one column, and portrait
        // shows the slider and puts them in a row.
        return (app.Tracker.isVisible() ? "slider" : "no slider") + (app.LokCmd.getX() == app.RMKCmd.getX() ? ", tab icons in a column" : "")
            + (app.LokCmd.getY() == app.RMKCmd.getY() ? ", tab icons in a row" : "");
    }

    static void resize(Phone p, int w, int h) {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, w, h));
        p.display.sizeChanged();
    }
}
