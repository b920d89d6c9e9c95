package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The licence at first start: declining ends the program and the next start asks again; its pages
 * turn with the << and >> links; once accepted, the next start opens the login page without it.
 */
public class LicenceJobTest {

    @Test
    public void declineEndsTheProgramAndAcceptingIsKeptForTheNextStart() throws Exception {
        JobHarness.start();
        // The first screen is kept so the check after the restart can tell a new screen from the
        // same one.
        Popup first = MainCanvas.currentScreen;
        JobHarness.restart(); // Decline is the exit command
        assertNotSame(first, MainCanvas.currentScreen);
        JobHarness.waitPage(56);

        JobHarness.action(5073, null);
        assertTrue(JobHarness.shown().indexOf("|2 / 4|") >= 0);
        assertTrue(JobHarness.shown().indexOf("2. Restrictions.") >= 0);
        JobHarness.action(5072, null);
        assertTrue(JobHarness.shown().indexOf("|1 / 4|") >= 0);

        JobHarness.command(1033);
        // Accepting must have closed the licence screen before the restart, because the check
        // after it is that no screen comes back.
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return MainCanvas.currentScreen == null;
            }
        });
        JobHarness.restart();
        // Page 8 is the login page, reached with no licence shown first.
        assertEquals(8, JobHarness.page());
        assertNull(MainCanvas.currentScreen);
    }
}
