import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConnectTest {

    @Test
    public void connectOpensTheMainScreenAndLoads() throws Exception {
        Phone p = Phone.connected("Mode2");
        p.waitReceived("MaList");
        assertTrue(p.received("LokList"));
    }
}
