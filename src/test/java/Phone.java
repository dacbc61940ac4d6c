import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Portal in MicroEmulator's headless runner on the 240x320 phone, with the system class
 * loader so that tests reach the game's classes, and drives it as a player would.
 */
final class Phone {

    /**
     * MicroEmulator's negative key codes for the arrows, the centre key and the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private Phone() {
    }

    /** rms: "memory" for a clean store, "file" for one kept under user.home. */
    static void start(String rms) {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", rms,
            "--device", "org/microemu/device/large/device.xml", "Portal"});
        waitFor("the first scene", () -> scene() != null);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, waits until the game has handled it, then lets two frames pass. */
    static void press(int key) {
        DisplayAccess display = display();
        // Pressed and released at once, a tap. hold() keeps the key down instead.
        display.keyPressed(key);
        display.keyReleased(key);
        settle(display);
        sleep(250);
    }

    /**
     * Waits until the display has handled the events sent so far (or the game has quit) and the
     * threads that start and stop the music have ended.
     */
    static void settle(DisplayAccess display) {
        AtomicBoolean handled = new AtomicBoolean();
        // callSerially runs only after the events already queued. Quitting removes the MIDlet, so
        // it may never run, which is why the loop also checks for null.
        display.getDisplay().callSerially(() -> handled.set(true));
        waitFor("the events to be handled", () -> (handled.get() || MIDletBridge.getMIDletAccess() == null)
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof PlayThread || t instanceof StopThread));
    }

    /** Holds a key down for that long. */
    static void hold(int key, long ms) {
        display().keyPressed(key);
        sleep(ms);
        display().keyReleased(key);
    }

    static Screen scene() {
        // currentScene is static, so there is no target object.
        return (Screen) get(GameScreen2.class, null, "currentScene");
    }

    /** Makes a scene current the way the game itself does. */
    static GameScreen open(int sceneNo) {
        GameScreen2.switchScene(new GameScreen(1), new int[] {sceneNo}, true);
        return (GameScreen) scene();
    }

    /** Opens scene 10 for that plane and takes the right soft key into the battle. */
    static GameScreen battle(int plane) {
        GameScreen2.switchScene(new GameScreen(1), new int[] {10, plane}, true);
        press(SOFT_RIGHT);
        waitFor("the battle", () -> scene() instanceof GameScreen && scene().getState() == 2
                && get(scene(), "stageLines") != null);
        return (GameScreen) scene();
    }

    /** Pages the pre-stage dialog away. */
    static void skipDialog(GameScreen battle) {
        // Capped at 40 presses, so a dialog that never closes ends the wait instead of the test
        // hanging.
        for (int i = 0; i < 40 && ((Boolean) get(battle, "inDialog")).booleanValue(); i++) {
            press(FIRE);
        }
    }

    /** Holds left or right until the player is within a step of x. */
    static void steerX(Sprite2 player, int x) {
        int key = player.getX() > x ? LEFT : RIGHT;
        display().keyPressed(key);
        long end = System.currentTimeMillis() + 3000;
        // The 7 px window is at least the largest step in moveSpeeds, so the player cannot step
        // across it. The 3 s cap ends a chase that never closes.
        while (Math.abs(player.getX() - x) > 7 && System.currentTimeMillis() < end) {
            sleep(5);
        }
        display().keyReleased(key);
    }

    /** A paid battle of plane 1 on that saved progress, once its player is built. */
    static GameScreen paidBattle(int gate, int score, int weapon, int health, int bombs) {
        // "2" skips the activation prompt. Each save writes the whole table.
        save("startjihuo", "2");
        save("curr_gate", String.valueOf(gate));
        save("curr_fz", String.valueOf(score));
        save("daojunum", String.valueOf(weapon));
        save("curr_xl", String.valueOf(health));
        save("curr_bs", String.valueOf(bombs));
        GameScreen battle = battle(1);
        // The wings field is set once the player has been built.
        waitFor("the player", () -> get(battle, "wings") != null);
        return battle;
    }

    static int intOf(Object target, String name) {
        return ((Integer) get(target, name)).intValue();
    }

    static boolean flag(Object target, String name) {
        return ((Boolean) get(target, name)).booleanValue();
    }

    /** The player's music is playing. */
    static boolean playing() {
        // Player 0 is the music. After quitting, getPlayers() is null, so call this only while the
        // game runs.
        return SoundManager.getPlayers()[0].getState() == javax.microedition.media.Player.STARTED;
    }

    static int sceneNo() {
        return ((Integer) get(scene(), "scene")).intValue();
    }

    static String saved(String name) {
        return Portal.store.getValues(name)[0];
    }

    static void save(String name, String value) {
        Portal.store.setValue(name, value);
        Portal.store.save();
    }

    static Object get(Object target, String name) {
        return get(target.getClass(), target, name);
    }

    static Object get(Class type, Object target, String name) {
        try {
            return field(type, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class type, String name) {
        // Walks up to the superclasses, so fields declared in a parent class are found from a
        // subclass object.
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + type);
    }

    /** Waits up to 20 s, the machine being slow at times. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Fails the test and names what was awaited; the condition is polled every 50 ms.
            if (System.currentTimeMillis() > end) throw new AssertionError("waited in vain for " + what);
            sleep(50);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
