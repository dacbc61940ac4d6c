/*
 * Plays real battles through Phone's key presses and reflective field access; each test first
 * saves progress with paidBattle and opens plane 1's battle on it. The asserts read the screen's
 * fields after keys or direct edits: score, health, bombs, waves, the outcome code and the scene
 * number. clearGate forces a win, and the ends of a stage are followed into the next gate, plane
 * select or the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 10 to 13: the battle, its pause menu and item shop, and the ends of a stage. */
public class BattleTest {

    /**
     * The emulator starts once for the class, so every test shares one running game and one
     * in-memory store.
     */
    @BeforeClass
    public static void start() {
        Phone.start("memory");
    }

    private static GameScreen battle(int gate, int score, int weapon, int health, int bombs) {
        GameScreen battle = Phone.paidBattle(gate, score, weapon, health, bombs);
        // Cleared after setup, so the log check at the end of the first test sees only the fight's
        // own entries.
        GameScreen2.errorLog.removeAllElements();
        return battle;
    }

    /** Ends the gate's script with the field empty; returns the victory dialog's first line. */
    private static String clearGate(GameScreen battle) {
        // Setting stageIndex to the length of stageLines moves the script past its last line, and
        // emptying waves leaves no enemy; the test then expects outcome 2 and a victory dialog.
        Phone.set(battle, "stageIndex", Integer.valueOf(((String[]) Phone.get(battle, "stageLines")).length));
        ((Vector) Phone.get(battle, "waves")).removeAllElements();
        Phone.waitFor("the victory", () -> Phone.intOf(battle, "outcome") == 2 && Phone.get(battle, "textLines") != null);
        return ((String[]) Phone.get(battle, "textLines"))[0];
    }

    @Test
    public void wavesFightTheShipThatShootsThem() {
        GameScreen battle = battle(0, 0, 0, 100, 3);
        Phone.waitFor("the dialog", () -> Phone.get(battle, "textLines") != null);
        assertTrue(((String[]) Phone.get(battle, "textLines"))[0].startsWith("第1-1关"));
        Phone.skipDialog(battle);

        Sprite2 player = (Sprite2) Phone.get(battle, "player");
        Vector waves = (Vector) Phone.get(battle, "waves");
        Phone.waitFor("a wave", () -> waves.size() > 0);
        Phone.waitFor("the ship's shots", () -> ((Vector) Phone.get(battle, "playerShots")).size() > 0);
        long end = System.currentTimeMillis() + 20000;
        // For up to 20 s, or until the first kill, steers the ship under the enabled enemy with
        // the largest y among those past the top edge; the ship's shots were already seen without
        // a key.
        while (Phone.intOf(battle, "score") == 0 && System.currentTimeMillis() < end) {
            Sprite target = null;
            for (int i = 0; i < waves.size(); i++) {
                Sprite[] group = (Sprite[]) waves.elementAt(i);
                for (int j = 0; j < group.length; j++) {
                    if (group[j] != null && group[j].isEnabled() && group[j].getY() > 0
                            && (target == null || group[j].getY() > target.getY())) target = group[j];
                }
            }
            if (target != null) Phone.steerX(player, target.getX());
            Phone.sleep(50);
        }
        // One kill of enemy type 1 scores its value in enemyStats[0][2], 100.
        assertEquals(Config.enemyStats[0][2], Phone.intOf(battle, "score"));
        Phone.waitFor("the enemy's fire", () -> Phone.intOf(battle, "health") < 100);
        Phone.waitFor("the kill's pickup", () -> ((Vector) Phone.get(battle, "pickups")).size() > 0);

        // FIRE with no menu open sets off a bomb: 3 bombs become 2, every wave vanishes at once,
        // and bombing stays true until the missiles pass.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag(battle, "bombing"));
        assertEquals(2, Phone.intOf(battle, "bombs"));
        assertEquals(0, waves.size());
        Phone.waitFor("the missiles to pass", () -> !Phone.flag(battle, "bombing"));
        assertFalse(GameScreen2.errorLog.toString(), GameScreen2.errorLog.toString().contains("Pic is null"));
    }

    @Test
    public void thePauseMenuResumesHelpsSetsSoundAndLeaves() {
        GameScreen battle = battle(0, 0, 0, 100, 3);
        Phone.skipDialog(battle);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.flag(battle, "pauseMenuOpen"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.intOf(battle, "subState"));
        assertTrue(((String[]) Phone.get(battle, "textLines"))[0].startsWith("操作说明"));
        // After the help closes, the cursor is still on item 1, so one DOWN reaches item 2, the
        // sound setting; there SOFT_LEFT turns music on and returns to the list, and two UPs reach
        // item 0, resume.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.intOf(battle, "subState"));
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Config.soundOn);
        assertEquals(0, Phone.intOf(battle, "subState"));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertFalse(Phone.flag(battle, "pauseMenuOpen"));

        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertNotSame(battle, Phone.scene());
        assertEquals(5, Phone.sceneNo());
    }

    @Test
    public void theItemShopSellsForScoreOrAsksForAPurchase() {
        GameScreen battle = battle(0, 0, 0, 100, 1);
        Phone.skipDialog(battle);
        // With a score of 0, buying goes to the purchase prompt, scene 13 with resultKind 4; with
        // 1500 it costs 1000 points, leaving 500, and bombs go from 1 to 3.
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.flag(battle, "shopOpen"));
        Phone.press(Phone.FIRE);
        assertEquals(13, Phone.sceneNo());
        assertEquals(4, Phone.intOf(battle, "resultKind"));
        Phone.waitFor("the prompt's text", () -> Phone.get(battle, "textLines") != null);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(12, Phone.sceneNo());

        Phone.set(battle, "score", Integer.valueOf(1500));
        Phone.press(Phone.FIRE);
        assertEquals(500, Phone.intOf(battle, "score"));
        assertEquals(3, Phone.intOf(battle, "bombs"));
        assertFalse(Phone.flag(battle, "shopOpen"));
        assertTrue(clearGate(battle).startsWith("干得好"));
    }

    @Test
    public void aClearedGateSavesAndLoadsTheNext() {
        GameScreen battle = battle(0, 0, 0, 100, 3);
        Phone.skipDialog(battle);
        // These differ from the saved defaults, so the next gate can be checked for carried
        // values.
        Phone.set(battle, "score", Integer.valueOf(700));
        Phone.set(battle, "weaponLevel", Integer.valueOf(1));
        Phone.set(battle, "health", Integer.valueOf(60));
        Phone.set(battle, "bombs", Integer.valueOf(1));
        assertTrue(clearGate(battle).startsWith("干得好"));
        for (int i = 0; i < 10 && Phone.scene() == battle; i++) {
            Phone.press(Phone.FIRE);
        }
        // Gates count from 0: clearing gate 0 saves 1 as curr_gate.
        assertEquals("1", Phone.saved("curr_gate"));
        Phone.waitFor("gate 2", () -> Phone.scene() instanceof GameScreen && Phone.scene() != battle
                && Phone.scene().getState() == 2 && Phone.get(Phone.scene(), "stageLines") != null);
        GameScreen next = (GameScreen) Phone.scene();
        assertEquals(1, Phone.intOf(next, "gate"));
        assertEquals(700, Phone.intOf(next, "score"));
        assertEquals(1, Phone.intOf(next, "weaponLevel"));
        assertEquals(60, Phone.intOf(next, "health"));
        assertEquals(1, Phone.intOf(next, "bombs"));
    }

    @Test
    public void aSunkShipIsRefusedItsReviveAndGoesToPlaneSelect() {
        GameScreen battle = battle(0, 0, 0, 100, 3);
        Phone.skipDialog(battle);
        // Zero health brings the revive prompt, resultKind 3; refusing it gives outcome 1,
        // yuandifuhuo saved as 0, and then plane select.
        Phone.set(battle, "health", Integer.valueOf(0));
        Phone.waitFor("the revive prompt", () -> Phone.sceneNo() == 13);
        assertEquals(3, Phone.intOf(battle, "resultKind"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the fail picture", () -> Phone.sceneNo() == 12 && Phone.intOf(battle, "outcome") == 1);
        assertEquals("0", Phone.saved("yuandifuhuo"));
        Phone.press(Phone.FIRE);
        assertNotSame(battle, Phone.scene());
        assertEquals(9, Phone.sceneNo());
        assertEquals("3", Phone.saved("curr_bs"));
    }

    @Test
    public void theLastBossWinsTheGame() {
        GameScreen battle = battle(15, 0, 0, 100, 3);
        Phone.skipDialog(battle);
        Phone.waitFor("the boss", () -> ((Vector) Phone.get(battle, "waves")).size() > 0);
        Sprite boss = ((Sprite[]) ((Vector) Phone.get(battle, "waves")).elementAt(0))[0];
        // Hit points of 100 let one bomb's missiles finish the last boss; paging the victory
        // dialog sets won, and gate 15 stays saved.
        boss.setHp(100);
        Phone.press(Phone.FIRE);   // the missiles hit a boss once, for 100
        Phone.waitFor("the victory dialog", () -> Phone.intOf(battle, "outcome") == 2
                && Phone.get(battle, "textLines") != null && !Phone.flag(battle, "bombing"));
        for (int i = 0; i < 10 && !Phone.flag(battle, "won"); i++) {
            Phone.press(Phone.FIRE);
        }
        assertTrue(Phone.flag(battle, "won"));
        assertEquals("15", Phone.saved("curr_gate"));
        Phone.press(Phone.FIRE);
        assertEquals(5, Phone.sceneNo());
    }
}
