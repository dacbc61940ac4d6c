/*
 * Starts its own emulator, then checks that hiding the canvas, pausing the app and quitting each
 * stop the game loop and the music, and that showing or starting again resumes both.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 15: pause and start, hide and show stop and resume the loop and the music; quit releases them. */
public class LifecycleTest {

    @Test
    public void pauseHideAndQuitStopTheLoopAndTheMusic() throws Exception {
        Phone.start("memory");
        Phone.open(2);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the music", Phone::playing);
        Displayable canvas = Phone.display().getCurrent();

        // another screen takes the display: the canvas hides, then shows again
        Phone.display().setCurrent(new Form("call"));
        // While another Displayable is current, paused is set and the music stops.
        Phone.waitFor("the canvas to hide", () -> Phone.flag(canvas, "paused"));
        Phone.waitFor("the music to stop", () -> !Phone.playing());
        GameScreen menu = Phone.open(5);
        // A key sent while hidden leaves the menu's selection at 0.
        Phone.press(Phone.DOWN);
        assertEquals("keys wait while hidden", 0, Phone.intOf(menu, "selection"));
        Phone.display().setCurrent(canvas);
        Phone.waitFor("the canvas to show", () -> !Phone.flag(canvas, "paused"));
        Phone.waitFor("the music again", Phone::playing);

        MIDletAccess app = MIDletBridge.getMIDletAccess();
        app.pauseApp();
        assertTrue(Phone.flag(canvas, "paused"));
        Phone.waitFor("the music to stop", () -> !Phone.playing());
        Phone.display().setCurrent(new Form("call"));   // what the phone shows while the game is paused
        Phone.settle(Phone.display());
        app.startApp();
        Phone.waitFor("the loop to resume", () -> !Phone.flag(canvas, "paused"));
        Phone.waitFor("the music again", Phone::playing);
        // Reaching scene 2 from the logo requires the resumed loop to be running.
        Phone.open(1);
        Phone.waitFor("the loop to move on from the logo", () -> Phone.sceneNo() == 2);

        Phone.open(5);
        // UP from item 0 wraps to the last item, quit; afterwards the players, the loop and the
        // MIDlet are all gone.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);   // quit
        assertNull(SoundManager.getPlayers());
        assertFalse(Phone.flag(canvas, "running"));
        assertNull(MIDletBridge.getMIDletAccess());
    }
}
