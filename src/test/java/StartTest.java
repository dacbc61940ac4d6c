/*
 * Starts the MIDlet and checks at once that scene 1 is showing, that the store holds the starting
 * gate, bombs and SMS fee fields, and that the canvas is full screen at 240 by 320. It then waits
 * for scene 2 and requires that more than half of Config.logoDuration has passed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the store, the SMS pack, the full-screen canvas, the logo, then the sound prompt. */
public class StartTest {

    @Test
    public void startsOnTheLogoThenTheSoundPrompt() {
        Phone.start("memory");
        assertEquals(1, Phone.sceneNo());
        assertEquals("0", Phone.saved("curr_gate"));
        assertEquals("3", Phone.saved("curr_bs"));
        assertEquals("2", Phone.saved("getFeeSMSUnitPrice"));
        assertEquals("10660000", Phone.saved("getFeeSMSNum"));
        assertEquals("0", Phone.saved("startjihuo"));
        assertTrue(Phone.display().isFullScreenMode());
        assertEquals(240, Phone.display().getCurrent().getWidth());
        assertEquals(320, Phone.display().getCurrent().getHeight());
        long started = System.currentTimeMillis();
        Phone.waitFor("the sound prompt", () -> Phone.sceneNo() == 2);
        assertTrue(System.currentTimeMillis() - started > Config.logoDuration / 2);
    }
}
