package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RegistrationJobTest {

    @Test
    public void explore() throws Exception {
        JobHarness.start();
        JobHarness.command(1033);
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return MainCanvas.currentScreen == null || MainCanvas.currentScreen.sequence != 56;
            }
        });
        System.out.println("page " + JobHarness.page());
        JobHarness.action(5079, null);
        JobHarness.waitPage(22);
        System.out.println("shown " + JobHarness.shown());
        JobHarness.fill(JobHarness.field("email"), "dave.example.com");
        JobHarness.fill(JobHarness.field("displayname"), "Dave");
        JobHarness.fill(JobHarness.field("password"), "dave12");
        JobHarness.fill(JobHarness.field("passwordconfirm"), "dave12");
        JobHarness.command(3006);
        Thread.sleep(2000);
        System.out.println("page " + JobHarness.page() + " alert " + JobHarness.alert());
        JobHarness.fill(JobHarness.field("email"), "dave@example.com");
        JobHarness.fill(JobHarness.field("password"), "dave1");
        JobHarness.fill(JobHarness.field("passwordconfirm"), "dave1");
        JobHarness.command(3006);
        Thread.sleep(1000);
        System.out.println("page " + JobHarness.page() + " alert " + JobHarness.alert());
        JobHarness.fill(JobHarness.field("password"), "dave12");
        JobHarness.fill(JobHarness.field("passwordconfirm"), "dave13");
        JobHarness.command(3006);
        Thread.sleep(1000);
        System.out.println("page " + JobHarness.page() + " alert " + JobHarness.alert());
        JobHarness.fill(JobHarness.field("passwordconfirm"), "dave12");
        JobHarness.command(3006);
        Thread.sleep(3000);
        System.out.println("page " + JobHarness.page() + " alert " + JobHarness.alert());
    }
}
