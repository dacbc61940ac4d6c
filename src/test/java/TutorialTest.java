/*
 * Drives the tutorial with real key presses while a game thread runs it, and reads its private
 * fields through the Phone helpers. page presses fire through dialog lines, catchTheDrop steers
 * the ship to shoot an enemy and pick up its item, and tutorial enters the scene from a prompt.
 * One test plays every lesson and ends at the activation prompt (scene 13) for "startjihuo" 0. The
 * other jumps to the last line and ends at scene 12 for "startjihuo" 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: the tutorial's movement lessons, item lessons and missile sweep, then on to the battle. */
public class TutorialTest {

    @BeforeClass
    public static void start() {
        Phone.start("memory");
    }

    private static int phase(TutorialBattleScreen t) {
        return Phone.intOf(t, "phase");
    }

    /** Pages with 5 until the lesson's dialog closes, the phase moves on or the tutorial is left. */
    private static void page(TutorialBattleScreen t) {
        int from = phase(t);
        // The press count is capped at ten. The loop also stops as soon as the scene changes, the
        // dialog closes or the phase moves, and each press first waits until the line has been
        // wrapped.
        for (int i = 0; i < 10 && Phone.scene() == t && Phone.flag(t, "dialogActive") && phase(t) == from; i++) {
            Phone.waitFor("the wrapped line", () -> Phone.get(t, "dialogLinesWrapped") != null);
            Phone.press(Phone.FIRE);
        }
    }

    private static Object first(Vector v) {
        try {
            return v.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;   // emptied by the game in between
        }
    }

    /** Shoots the lesson's enemy, then flies to its drop until the phase moves on. */
    private static void catchTheDrop(TutorialBattleScreen t, Sprite2 player) {
        int from = phase(t);
        // The 40-second deadline turns a drop that is never caught into the assertion failure
        // below rather than a hang.
        long end = System.currentTimeMillis() + 40000;
        while (phase(t) == from && System.currentTimeMillis() < end) {
            Sprite2 pickup = (Sprite2) first((Vector) Phone.get(t, "pickups"));
            Sprite[] group = (Sprite[]) first((Vector) Phone.get(t, "enemyGroups"));
            if (pickup != null) {
                // The ship tracks the pickup's x and climbs while it is more than 20 pixels below
                // it. With no pickup, it lines up under the first enemy of the first group
                // instead.
                Phone.steerX(player, pickup.getX());
                if (player.getY() - pickup.getY() > 20) Phone.hold(Phone.UP, 100);
            } else if (group != null && group[0] != null) {
                Phone.steerX(player, group[0].getX());
            }
            Phone.sleep(50);
        }
        // Exactly one phase must pass per lesson.
        assertEquals(from + 1, phase(t));
    }

    /** Takes the tutorial prompt's left soft key and waits for the ship to slide in. */
    private static TutorialBattleScreen tutorial() {
        GameScreen2.switchScene(new GameScreen(1), new int[] {10, 1}, true);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the tutorial", () -> Phone.scene() instanceof TutorialBattleScreen && Phone.scene().getState() == 2);
        TutorialBattleScreen t = (TutorialBattleScreen) Phone.scene();
        // Clearing the log means the later "Pic is null" check only sees errors raised by this
        // tutorial.
        GameScreen2.errorLog.removeAllElements();
        Phone.waitFor("the ship to slide in", () -> !Phone.flag(t, "introActive"));
        return t;
    }

    @Test
    public void theTutorialTeachesMovesItemsAndTheMissilesThenGoesToBattle() {
        Phone.save("startjihuo", "0");
        TutorialBattleScreen t = tutorial();
        Sprite2 player = (Sprite2) Phone.get(t, "player");
        // After the slide-in, the ship rests at y 240.
        assertEquals(240, player.getY());

        page(t);
        assertEquals(1, phase(t));
        page(t);
        // Pressing right during the left lesson leads to the retry line, phase 5. Fire then
        // returns to phase 1.
        Phone.press(Phone.RIGHT);
        assertEquals(5, phase(t));   // the retry line
        Phone.press(Phone.FIRE);
        assertEquals(1, phase(t));
        int[] moves = {Phone.LEFT, Phone.RIGHT, Phone.UP, Phone.DOWN};
        // Phase 5 is skipped here because it is the retry line, so the down lesson leads to 6.
        int[] next = {2, 3, 4, 6};
        for (int i = 0; i < moves.length; i++) {
            page(t);
            Phone.press(moves[i]);
            assertEquals(next[i], phase(t));
        }
        page(t);
        assertEquals(7, phase(t));

        page(t);   // health lesson
        catchTheDrop(t, player);
        page(t);   // weapon lesson
        catchTheDrop(t, player);
        assertEquals(1, Phone.intOf(t, "power"));
        page(t);   // bomb lesson
        catchTheDrop(t, player);
        assertEquals(1, Phone.intOf(t, "bombs"));

        page(t);
        Phone.waitFor("the last wave", () -> ((Vector) Phone.get(t, "enemyGroups")).size() > 0);
        // Fire launches the missile sweep, which clears every enemy group in the same press and
        // moves to phase 11.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag(t, "sweepActive"));
        assertEquals(11, phase(t));
        assertEquals(0, ((Vector) Phone.get(t, "enemyGroups")).size());
        Phone.waitFor("the missiles to pass", () -> !Phone.flag(t, "sweepActive"));
        assertFalse(GameScreen2.errorLog.toString(), GameScreen2.errorLog.toString().contains("Pic is null"));

        page(t);
        Phone.waitFor("the battle", () -> Phone.scene() instanceof GameScreen && Phone.scene().getState() == 2);
        Phone.waitFor("the activation prompt", () -> Phone.sceneNo() == 13);
    }

    @Test
    public void aPaidPlayerLeavesTheLastLineForTheBattle() {
        Phone.save("startjihuo", "2");
        TutorialBattleScreen t = tutorial();
        Phone.waitFor("the first line", () -> Phone.get(t, "dialogLinesWrapped") != null);
        // Clearing the wrapped lines makes page wait for phase 11's own line before pressing.
        Phone.set(t, "phase", Integer.valueOf(11));   // the last line, after the missile sweep
        Phone.set(t, "dialogLinesWrapped", null);
        page(t);
        // The battle is counted as ready only once its "wings" field has been set.
        Phone.waitFor("the battle", () -> Phone.scene() instanceof GameScreen && Phone.scene().getState() == 2
                && Phone.get(Phone.scene(), "wings") != null);
        assertEquals(12, Phone.sceneNo());
    }
}
