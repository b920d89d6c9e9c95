package unnamed;

import java.util.Set;
import org.junit.Test;

public class J12DebugTest {
    static void p(String s) { System.out.println("J12 " + s + " | page " + JobHarness.page() + " alert " + JobHarness.alert()); }
    static void dismiss() throws Exception {
        java.lang.reflect.Field f = MainCanvas.class.getDeclaredField("alertPopup");
        f.setAccessible(true); f.set(null, null);
    }
    @Test
    public void explore() throws Exception {
        JobHarness.start();
        JobHarness.command(1033);
        Thread.sleep(500);
        JobHarness.command(1016);
        JobHarness.waitPage(26);
        JobHarness.fill(JobHarness.field("email"), "nobody@example.com");
        JobHarness.command(3007); Thread.sleep(1000); p("nobody"); dismiss();
        JobHarness.fill(JobHarness.field("email"), "carol@example.com");
        JobHarness.command(3007); Thread.sleep(1000); p("carol " + JobHarness.shown());
        p("mails " + JobHarness.server.getStore().sentMails());
        JobHarness.command(3017); Thread.sleep(500); p("ok");
        JobHarness.fill(App.mapView.findItem("username", 201), "carol");
        JobHarness.fill(App.mapView.findItem("password", 201), "carol123");
        JobHarness.command(1014);
        JobHarness.waitPage(5);
        p("logged in");
        JobHarness.mainBar(6);
        Thread.sleep(1000);
        p("settings");
        JobHarness.command(1035);
        Thread.sleep(500);
        p("page60 " + JobHarness.shown());
        JobHarness.fill(JobHarness.field("mypasswordconfirm"), "carol123");
        JobHarness.action(5071, null); Thread.sleep(500); p("same"); dismiss();
        JobHarness.fill(JobHarness.field("mypassword"), "car12");
        JobHarness.fill(JobHarness.field("mypasswordconfirm"), "car12");
        JobHarness.action(5071, null); Thread.sleep(500); p("short"); dismiss();
        JobHarness.fill(JobHarness.field("mypassword"), "carol456");
        JobHarness.fill(JobHarness.field("mypasswordconfirm"), "carol457");
        JobHarness.action(5071, null); Thread.sleep(500); p("unequal"); dismiss();
        JobHarness.fill(JobHarness.field("mypasswordconfirm"), "carol456");
        JobHarness.action(5071, null); Thread.sleep(1500); p("ok " + JobHarness.canvas().password + " " + JobHarness.shown());
    }
}
