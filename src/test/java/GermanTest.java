/*
 * Checks that the texts follow the microedition.locale property. With de, the licence dialog, the
 * connect screen and the soft keys are German, and with fr-FR they fall back to English.
 */
import static org.junit.Assert.assertEquals;

import com.sun.lwuit.Dialog;

import org.junit.Test;

public class GermanTest {

    // Job 19: a German phone locale shows German texts, any other locale English ones
    @Test
    public void germanOrEnglish() throws Exception {
        // The property is set before the Phone is built, so the app starts with it; the second
        // half changes it before startAgain in the same way.
        System.setProperty("microedition.locale", "de");
        Phone p = new Phone();
        p.tap(p.current());
        Dialog licence = p.dialog();
        assertEquals("Lizenzvereinbarung", licence.getTitle());
        assertEquals("Akzeptieren", licence.getSoftButton(0).getText());
        p.tap(licence.getSoftButton(0));
        Phone.waitFor("the connect screen", () -> p.current() == p.app.connectform);
        assertEquals("Verbinden", p.app.connect.getText());
        assertEquals("Gleisbild Modus 1", p.app.Mode3.getText());
        assertEquals("Beenden", p.current().getSoftButton(1).getText());
        p.key(Phone.SOFT_RIGHT);

        System.setProperty("microedition.locale", "fr-FR");
        p.startAgain();
        assertEquals("Connect", p.app.connect.getText());
        assertEquals("Track plan mode 1", p.app.Mode3.getText());
        assertEquals("Quit", p.current().getSoftButton(1).getText());
    }
}
