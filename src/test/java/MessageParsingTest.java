import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The test plays the server to choose how the bytes arrive. */
public class MessageParsingTest {

    @Test
    public void splitJoinedAndMalformedMessages() throws Exception {
        ServerSocket ss = new ServerSocket(0);
        Phone p = new Phone().pastLicence();
        p.typeInto(p.app.txtip, "127.0.0.1");
        p.typeInto(p.app.txtport, String.valueOf(ss.getLocalPort()));
        p.tap(p.app.Mode1);
        p.tap(p.app.connect);
        Socket s = ss.accept();
        s.setSoTimeout(15000);
        OutputStream o = s.getOutputStream();
        o.write("[Event Con".getBytes());
        Phone.waitFor("the first part read", () -> p.app.et != null && p.app.et.Message.equals("[Event Con"));
        // the rest completes Connect and brings a joined message with data
        o.write("nect][Data Go]".getBytes());
        assertEquals("[Command NoUTF8]\r\n", new DataInputStream(s.getInputStream()).readUTF());
        Phone.waitFor("Go", () -> p.app.StopGoState);
        // no space, then stray text: both dropped, Stop still handled
        o.write("[Bad]x][Data Stop]".getBytes());
        Phone.waitFor("Stop", () -> !p.app.StopGoState);
        s.close();
    }
}
