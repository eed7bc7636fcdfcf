import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.net.ServerSocket;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ConnectTest {

    // Job 3: the connect screen; no server: an error, then the end; Exit and Quit end the app; Connect loads under the overlay
    @Test
    public void connectScreen() throws Exception {
        Phone p = new Phone().pastLicence();
        for (String mode : new String[] {"No solenoids", "Solenoid dev. list", "Track plan mode 1", "Track plan mode 2"}) {
            p.find(mode);
        }
        int nobody;
        try (ServerSocket s = new ServerSocket(0)) {
            nobody = s.getLocalPort();
        }
        p.typeInto(p.app.txtip, "127.0.0.1");
        p.typeInto(p.app.txtport, String.valueOf(nobody));
        p.tap(p.app.connect);
        assertEquals("Error", p.dialog().getTitle());
        p.tap(p.dialog().getSoftButton(0));
        ended();

        p.startAgain();
        p.tap(p.app.Exit);
        ended();

        p.startAgain();
        p.typeInto(p.app.txtport, String.valueOf(p.server.getPort()));
        p.tap(p.app.Mode2);
        synchronized (p.server) { // the stand-in holds back its answers, so the first overlay message stays
            p.tap(p.app.connect);
            Phone.expect("Connecting...", () -> p.current() == p.app.mainform && p.app.myStartUp != null ? p.app.myStartUp.getText() : null);
            assertSame(p.app.mainform, p.app.myStartUp.getComponentForm());
        }
        p.waitReceived("MaList");
        Phone.waitFor("the overlay to go", () -> p.app.myStartUp == null);
        p.key(Phone.SOFT_RIGHT);
        ended();
    }

    static void ended() {
        Phone.waitFor("the app to end", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
