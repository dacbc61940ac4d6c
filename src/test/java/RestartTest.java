import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 14: saved progress survives a restart of the MIDlet, kept by the file record store. */
public class RestartTest {

    @Test
    public void savedProgressSurvivesARestart() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        // Point user.home at a fresh temporary folder, so the file store starts empty for this
        // run.
        System.setProperty("user.home", home.getPath());
        Phone.start("file");
        GameScreen menu = Phone.open(5);
        Phone.save("curr_gate", "6");
        Phone.save("curr_fz", "1234");
        Phone.save("goonjihuo", "1");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);   // continue, paid by the counter set above
        assertEquals(9, Phone.sceneNo());
        assertEquals("1", Phone.saved("playnum"));

        // End the MIDlet as a restart would, so the second start has to read the values back.
        MIDletBridge.getMIDletAccess().destroyApp(true);
        // Clear the cached store so the second start cannot reuse the object from the first run.
        Portal.store = null;
        Phone.start("file");
        assertEquals("6", Phone.saved("curr_gate"));
        assertEquals("1234", Phone.saved("curr_fz"));
        assertEquals("1", Phone.saved("playnum"));
        assertEquals("2", Phone.saved("getFeeSMSUnitPrice"));
    }
}
