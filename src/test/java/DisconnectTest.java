import static org.junit.Assert.assertEquals;

import com.sun.lwuit.Dialog;
import com.sun.lwuit.TextArea;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class DisconnectTest {

    // Job 18: the server's Disconnect shows a message, and after its OK the app ends
    @Test
    public void serverDisconnectEndsTheApp() throws Exception {
        Phone p = Phone.connected("Mode1");
        p.server.disconnect();
        Dialog d = p.dialog();
        assertEquals("The connection has been terminated by the server", ((TextArea) d.getContentPane().getComponentAt(0)).getText());
        p.tap(p.find("OK"));
        p.waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
