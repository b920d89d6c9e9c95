/*
 * Checks InputState's per-tick view of keys and pointer drags. Events are recorded at any time and
 * read between beginFrame and endFrame. A press shows for exactly one tick, a held key reports
 * after a set number of ticks, and a click's region test follows where the pointer ended.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class InputStateTest {

    @Before
    public void setUp() {
        // InputState is static, so it is reset before each test to keep keys from an earlier test
        // out.
        InputState.reset();
    }

    @Test
    public void pressIsSeenForOneTickOnly() {
        // Pressed and released between two ticks: the next tick still sees it, the one after not.
        InputState.pressKey(Canvas.KEY_NUM5, null);
        // The release comes before any tick, yet the first tick still sees the press.
        InputState.releaseKey(Canvas.KEY_NUM5, null);
        InputState.beginFrame();
        // Code 512 reports the KEY_NUM5 press, while 16 is not pressed.
        assertTrue(InputState.isKeyPressed(512));
        assertFalse(InputState.isKeyPressed(16));
        InputState.endFrame();
        InputState.beginFrame();
        assertFalse(InputState.isKeyPressed(512));
        InputState.endFrame();
    }

    @Test
    public void heldKeyRepeatsAfterNTicks() {
        InputState.pressKey(Canvas.KEY_NUM8, null);
        // Ticks 1 to 5 do not yet count as held for 5, tick 6 does, and by then isKeyPressed no
        // longer reports the key.
        for (int tick = 1; tick <= 5; tick++) {
            InputState.beginFrame();
            assertFalse("tick " + tick, InputState.isKeyHeldFor(4096, 5));
            InputState.endFrame();
        }
        InputState.beginFrame();
        assertTrue(InputState.isKeyHeldFor(4096, 5));
        assertFalse(InputState.isKeyPressed(4096));
        InputState.endFrame();
        InputState.releaseKey(Canvas.KEY_NUM8, null);
        InputState.beginFrame();
        // After the release, the held state ends on the next tick.
        assertFalse(InputState.isKeyHeldFor(4096, 5));
    }

    @Test
    public void clickCountsOnlyInsideTheRect() {
        Rect key = new Rect(0, 300, 80, 20);
        // Press at (10,305) and release at (12,306) both fall inside the first rect, not inside
        // the one starting at x 160.
        InputState.startDrag(10, 305);
        InputState.endDrag(12, 306);
        InputState.beginFrame();
        assertTrue(InputState.isClicked(1048576, 0));
        assertTrue(InputState.isInRegion(key));
        assertFalse(InputState.isInRegion(new Rect(160, 300, 80, 20)));
        assertTrue(InputState.dragDone);
        InputState.endFrame();
        // A press inside that is dragged out before the release is no click on the key.
        InputState.startDrag(10, 305);
        // The pointer is dragged out to (200,100) before release. isClicked still reports a click,
        // but isInRegion fails for the key.
        InputState.moveTo(200, 100);
        InputState.endDrag(200, 100);
        InputState.beginFrame();
        assertTrue(InputState.isClicked(1048576, 0));
        assertFalse(InputState.isInRegion(key));
    }
}
