/*
 * Starts the MIDlet through FoursGameTest's helpers, moves from the first main-menu item four
 * steps down to Cikis and fires it.
 */
package torrinex;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit in a JVM of its own: after it, the MIDlet is gone. */
public class ExitTest {

    @Test
    public void exitFromTheMainMenuDestroysTheMidlet() throws Exception {
        FoursGameTest.startMidlet();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 4; i++) {
            FoursGameTest.press(FoursGameTest.DOWN);
        }
        assertEquals("Cikis", FoursGameTest.selected());
        FoursGameTest.press(FoursGameTest.FIRE);
        // The MIDlet captured at start must stop being the current one within await's fifteen
        // seconds.
        FoursGameTest.await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
