package unnamed;

import org.junit.Test;

public class PeopleJobTest {

    @Test
    public void explore() throws Exception {
        JobHarness.startLoggedIn("alice@example.com", "alice123");
        Thread.sleep(1500);
        JobHarness.mainBar(5);
        JobHarness.waitPage(11);
        Thread.sleep(3000);
        System.out.println("SHOWN " + JobHarness.shown());
        System.out.println("ALERT " + JobHarness.alert());
    }
}
