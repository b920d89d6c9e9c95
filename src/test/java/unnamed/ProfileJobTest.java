package unnamed;

import org.junit.Test;

public class ProfileJobTest {

    @Test
    public void explore() throws Exception {
        JobHarness.startLoggedIn("alice@example.com", "alice123");
        JobHarness.mainBar(6);
        JobHarness.waitPage(31);
        Thread.sleep(2000);
        System.out.println("SHOWN " + JobHarness.shown());
        System.out.println("ALERT " + JobHarness.alert());
        System.out.println("SETTINGS " + JobHarness.canvas().settingsString);
    }
}
