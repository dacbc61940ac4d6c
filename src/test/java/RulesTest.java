/*
 * Tests the game's core rules directly against the running MIDlet: sprite collision, the aimed and
 * spread bullet patterns, wave-script parsing, damage and pickups, the per-gate data files, the
 * record store, SMS pack lookup and text wrapping. The MIDlet is started once for the class, and
 * the Phone helpers read and write private fields by name. The battle tests pause the canvas and
 * then call initialize themselves, so each call is exactly one frame. The @After hook resumes the
 * canvas after every test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on. */
public class RulesTest {

    @BeforeClass
    public static void start() {
        // Uses the "memory" argument rather than the "file" one that RestartTest relies on to keep
        // data across a restart.
        Phone.start("memory");
    }

    private static GameScreen2 canvas() {
        // Assumes the displayable on screen is a GameScreen2. Any other current displayable makes
        // this cast throw ClassCastException.
        return (GameScreen2) Phone.display().getCurrent();
    }

    /**
     * Builds a one-frame Sprite2 at (x, y). As the tests use it, a four-int shape is a box and a
     * three-int shape is a circle whose last value is the radius.
     */
    private static Sprite2 sprite(String image, int[] shape, int x, int y) {
        Sprite2 s = new Sprite2(new String[] {image});
        s.setCollisionShape(shape);
        s.setX(x);
        s.setY(y);
        return s;
    }

    @Test
    public void spritesCollideByRectangleAndCircle() {
        Screen screen = Phone.open(5);
        // Loads the images that the test sprites name, through the same screen that collidesWith
        // is given.
        screen.loadResources(new String[] {"/enemy1.png", "/bullet4_1.png"});
        int[] box = {0, 0, 24, 24};
        Sprite2 a = sprite("/enemy1.png", box, 12, 12);   // covers 0..24 on both axes
        // At x 36 the second box spans 24..48 and only shares the edge at 24 with the first, so
        // touching edges is not a hit. At x 35 it spans 23..47, a one-pixel overlap, which is a
        // hit.
        assertFalse("touching edges", a.collidesWith(screen, sprite("/enemy1.png", box, 36, 12)));
        assertTrue("overlapping", a.collidesWith(screen, sprite("/enemy1.png", box, 35, 12)));
        // a bullet's circle of radius 3 near the corner (24, 24)
        assertTrue(sprite("/bullet4_1.png", new int[] {3, 3, 3}, 26, 26).collidesWith(screen, a));
        // If the circle is centred on the sprite's position, (26, 26) lies about 2.83 from the
        // corner (24, 24), inside radius 3. (27, 27) lies about 4.24 away, outside it.
        assertFalse(a.collidesWith(screen, sprite("/bullet4_1.png", new int[] {3, 3, 3}, 27, 27)));
        // (12, 26) sits 2 below the box's bottom edge, under the radius, so a circle can hit a
        // side as well as a corner.
        assertTrue(a.collidesWith(screen, sprite("/bullet4_1.png", new int[] {3, 3, 3}, 12, 26)));
        // Two radius-3 circles 6 apart only touch, since the sum of the radii is not more than the
        // distance. Circles follow the same rule as boxes: touching is not a hit.
        assertFalse(sprite("/bullet4_1.png", new int[] {3, 3, 3}, 0, 0).collidesWith(screen,
                sprite("/bullet4_1.png", new int[] {3, 3, 3}, 6, 0)));
        Sprite2 gone = sprite("/enemy1.png", box, 12, 12);
        gone.setEnabled(false);
        // A disabled sprite never collides, even when it sits exactly on top of the other one.
        assertFalse(a.collidesWith(screen, gone));
        // A sprite that was given no collision shape yields no hit.
        assertFalse(a.collidesWith(screen, new Sprite2(new String[] {"/enemy1.png"})));
    }

    @Test
    public void aimedBulletsStepTowardsThePlayerFromTheEnemy() {
        // The player positions cover the four quadrants around the enemy at (120, 160) and the
        // point straight below it.
        int[][] players = {{20, 20}, {220, 20}, {20, 300}, {220, 300}, {120, 300}};
        for (int i = 0; i < players.length; i++) {
            BulletPattern aimed = new BulletPattern(new int[] {players[i][0], players[i][1], 120, 160}, 1, 2);
            aimed.update();
            Sprite2 bullet = aimed.getSprites()[0];
            // Distances on each axis from the player after the first step, kept to compare against
            // the second step.
            int dx0 = Math.abs(players[i][0] - bullet.getX()), dy0 = Math.abs(players[i][1] - bullet.getY());
            aimed.update();
            // The second step must not widen the gap on either axis and must shrink the total, so
            // the bullet homes in from every direction.
            assertTrue("towards " + players[i][0] + "," + players[i][1], Math.abs(players[i][0] - bullet.getX()) <= dx0
                    && Math.abs(players[i][1] - bullet.getY()) <= dy0
                    && Math.abs(players[i][0] - bullet.getX()) + Math.abs(players[i][1] - bullet.getY()) < dx0 + dy0);
        }
    }

    @Test
    public void spreadBulletsSitOnARingThatGrows() {
        BulletPattern spread = new BulletPattern(new int[] {100, 100}, 1, 3);
        spread.update();
        // The tests expect each step of this pattern to be twice the speed column of the first
        // enemy row.
        int speed = Config.enemyStats[0][4] * 2;
        Sprite2[] bullets = spread.getSprites();
        assertEquals(3, bullets.length);
        Vector xs = new Vector();
        for (int i = 0; i < bullets.length; i++) {
            // After one update every bullet sits one step below the origin, within a pixel.
            assertEquals(100 + speed, bullets[i].getY(), 1);
            xs.addElement(Integer.valueOf(bullets[i].getX()));
        }
        // The three bullets sit at x offsets 0, +2 and -2, a narrow fan.
        assertTrue(xs.toString(), xs.contains(Integer.valueOf(100)) && xs.contains(Integer.valueOf(102)) && xs.contains(Integer.valueOf(98)));
        spread.update();
        for (int i = 0; i < bullets.length; i++) {
            // A second update moves each bullet one more step down, to 100 + 2 * speed.
            assertEquals(100 + 2 * speed, bullets[i].getY(), 1);
        }

        BulletPattern ring = new BulletPattern(new int[] {100, 100}, 6, 19);
        ring.update();
        assertEquals(24, ring.getSprites().length);
        Screen screen = Phone.open(5);
        // The alternate bullet frames are loaded so that checkHits can run its collision tests
        // against the player sprite.
        screen.loadResources(Config.enemyBulletFramesAlt);
        Sprite2 player = new Sprite2(new String[] {"/enemy1.png"});
        // The 100-frame bound makes a volley that never clears fail the test rather than loop
        // forever.
        for (int frame = 0; frame < 100 && ring.hasActive(); frame++) {
            ring.update();
            ring.checkHits(screen, player);
        }
        assertFalse("the volley ends once every bullet has left the screen", ring.hasActive());
    }

    /** A paid battle past its dialog, whose frames the test steps itself. */
    private static GameScreen steppedBattle(int weapon) {
        // The 100 is the starting health that the damage test counts down from.
        GameScreen battle = Phone.paidBattle(1, 0, weapon, 100, 3);
        // Pausing stops the game loop, so the test's own calls to initialize become the only
        // frames.
        canvas().pause();
        Phone.sleep(300);   // lets a frame under way finish
        // With the dialog flag cleared, each frame runs the battle logic instead of the dialog.
        Phone.set(battle, "inDialog", Boolean.FALSE);
        return battle;
    }

    @After
    public void resume() {
        canvas().resume();
    }

    @Test
    public void theWaveScriptRoundsTimesUpAndSkipsMalformedGroups() {
        GameScreen battle = steppedBattle(0);
        // Each line is a delay, then comma-separated groups of seven colon-separated fields. The
        // second line's first group has only four fields. The third line has no group at all.
        Phone.set(battle, "stageLines", new String[] {"250,1:1:2:0:0:2:3", "100,1:1:2:0,2:1:5:0:0:1:4", "100"});
        Phone.set(battle, "stageIndex", Integer.valueOf(0));
        Phone.set(battle, "spawnTimer", Integer.valueOf(1));
        Vector waves = (Vector) Phone.get(battle, "waves");
        // Emptying the waves makes the size checks below count only spawns made by this script.
        waves.removeAllElements();
        for (int frame = 0; frame < 3; frame++) {
            battle.initialize();
        }
        // The delay of 250 lets the first three frames pass without a spawn.
        assertEquals("250 ms waits three frames", 0, waves.size());
        battle.initialize();
        assertEquals(1, waves.size());
        assertEquals(2, ((Sprite[]) waves.elementAt(0)).length);
        assertEquals(3, ((Sprite[]) waves.elementAt(0))[0].getHp());
        battle.initialize();
        battle.initialize();
        assertEquals("the short group is skipped, the good one spawns", 2, waves.size());
        // The spawn x is the good group's third field (5) times 26, which gives 130.
        assertEquals(5 * 26, ((Sprite[]) waves.elementAt(1))[0].getX());
        // Both spawned lines have been consumed, so the script index has moved from 0 to 2.
        assertEquals(2, Phone.intOf(battle, "stageIndex"));
        battle.initialize();
        battle.initialize();
        // The comma-less "100" is never consumed, so the index stays at 2 frame after frame.
        assertEquals("a line without a comma never moves the script on", 2, Phone.intOf(battle, "stageIndex"));
    }

    @Test
    public void hitsCostWeaponThenHealthAndPickupsRestore() {
        GameScreen battle = steppedBattle(1);
        // An empty script keeps new waves from interfering with the hits and pickups below.
        Phone.set(battle, "stageLines", new String[0]);
        Sprite2 player = (Sprite2) Phone.get(battle, "player");
        Vector waves = (Vector) Phone.get(battle, "waves");
        // The shooter starts at y -200, well away from the player, so only the hitboxes added
        // below touch the ship.
        Sprite shooter = new Sprite(new int[] {120, -200, 0, 0}, 1, 1, 0);
        waves.addElement(new Sprite[] {shooter});
        int attack = Config.enemyStats[0][1];
        for (int hit = 0; hit < 2; hit++) {
            // Each hitbox is placed on the player. The first hit drops the weapon from level 1 to
            // 0. The second, with no weapon level left, costs health equal to the first enemy's
            // attack value.
            shooter.addHitboxAt(new int[] {player.getX(), player.getY(), 0, 0}, 1, 1);
            battle.initialize();
        }
        assertEquals(0, Phone.intOf(battle, "weaponLevel"));
        assertEquals(100 - attack, Phone.intOf(battle, "health"));

        Vector pickups = (Vector) Phone.get(battle, "pickups");
        // The item type is the frame row plus one: 1 is health, 2 is bomb, 3 is power. The type is
        // carried in the user data.
        String[][] frames = {Config.healthItemImages, Config.bombItemImages, Config.powerItemImages};
        for (int round = 0; round < 3; round++) {
            for (int type = 1; type <= 3; type++) {
                Sprite2 item = new Sprite2(frames[type - 1]);
                item.setCollisionShape(Config.itemShapes[type - 1]);
                item.setUserData(new int[] {type});
                item.setX(player.getX());
                item.setY(player.getY());
                pickups.addElement(item);
            }
            battle.initialize();
        }
        // All nine items sat on the player, so every one is collected.
        assertEquals(0, pickups.size());
        assertEquals("health is capped", Config.levelStats[0][0], Phone.intOf(battle, "health"));
        assertEquals(6, Phone.intOf(battle, "bombs"));
        // Three power pickups from level 0 stop at level 2.
        assertEquals("the weapon is capped", 2, Phone.intOf(battle, "weaponLevel"));
    }

    @Test
    public void everyGateHasWellFormedWavesAndItsDialog() throws Exception {
        // Constructed only to reach the private loaders by reflection. The instance is never
        // displayed.
        GameScreen screen = new GameScreen(1);
        Method script = GameScreen.class.getDeclaredMethod("loadTextLines", String.class);
        Method dialog = GameScreen.class.getDeclaredMethod("loadDialogScript", int.class);
        script.setAccessible(true);
        dialog.setAccessible(true);
        for (int gate = 0; gate < 16; gate++) {
            String[] lines = (String[]) script.invoke(screen, "/gate" + gate + ".txt");
            // Gates 3, 7, 11 and 15 are boss gates. They may only use enemy types 6 and up, and
            // the other gates only types 5 and below.
            boolean boss = gate % 4 == 3;
            for (int i = 0; i < lines.length; i++) {
                String[] groups = BulletPattern.split(lines[i], ",");
                // Each line needs its delay plus at least one group.
                assertTrue("gate " + gate + " line " + i, groups.length >= 2);
                for (int g = 1; g < groups.length; g++) {
                    String[] f = BulletPattern.split(groups[g], ":");
                    // Seven fields is the group size that the wave loader accepts, as the
                    // malformed-group test shows.
                    assertEquals("gate " + gate + " line " + i, 7, f.length);
                    int type = Integer.parseInt(f[0]);
                    assertTrue("gate " + gate + " type " + type, boss ? type >= 6 : type <= 5);
                }
            }
            if (boss) assertEquals("a boss comes at once", "0", BulletPattern.split(lines[0], ",")[0]);
            // Clearing both arrays ensures the checks below see what loadDialogScript set for this
            // gate, not what an earlier gate left behind.
            Phone.set(screen, "dialogLines", null);
            Phone.set(screen, "victoryDialog", null);
            dialog.invoke(screen, Integer.valueOf(gate));
            assertTrue("gate " + gate, ((String[]) Phone.get(screen, "dialogLines")).length > 0);
            // Every victory dialog opens with a "<M" tag, the kind of tag that setPageText strips.
            assertTrue("gate " + gate, ((String[]) Phone.get(screen, "victoryDialog"))[0].startsWith("<M"));
        }
    }

    @Test
    public void theStoreReadsBackWhatItSavedAndDefaultsNewFields() {
        GameStore store = new GameStore();
        assertTrue(store.open("rules"));
        // Fields are given as name and type pairs with one default each. A field with nothing
        // saved reads back as its default.
        store.init(new String[][] {{"gate", "INT"}, {"name", "STRING"}}, new String[] {"0", "-"});
        assertEquals("-", store.getValues("name")[0]);
        store.setValue("gate", "7");
        store.setValue("name", "飞行员");
        store.save();

        // A second store opened under the same name reads what the first one saved, including the
        // non-ASCII name.
        GameStore again = new GameStore();
        assertTrue(again.open("rules"));
        // A schema that adds "lives" keeps the old values and gives the new field its default of
        // "3".
        again.init(new String[][] {{"gate", "INT"}, {"name", "STRING"}, {"lives", "INT"}}, new String[] {"0", "-", "3"});
        assertEquals("7", again.getValues("gate")[0]);
        assertEquals("飞行员", again.getValues("name")[0]);
        assertEquals("3", again.getValues("lives")[0]);
    }

    @Test
    public void theSmsPackMatchesAllFiveCodesOrNothing() {
        ProductInfo pack = SmsPackLoader.load("109", "003", "00", "000", "2");
        assertEquals(2, pack.getCount());
        assertEquals("10660000", pack.getLabel());
        assertEquals("TEST0000", pack.getDetail());
        assertEquals("示例游戏", pack.getGroup());
        assertEquals("0", pack.getCode());
        // A change in the last code alone finds no pack.
        assertNull(SmsPackLoader.load("109", "003", "00", "000", "3"));
        // The same digits split differently also find nothing, so the codes are matched field by
        // field rather than as one joined string.
        assertNull(SmsPackLoader.load("10", "9", "003", "00", "000"));
    }

    @Test
    public void textWrapsByHalfWidthUnitsAndDialogLinesDropTheirTag() throws Exception {
        GameScreen menu = new GameScreen(1);
        javax.microedition.lcdui.Font font = (javax.microedition.lcdui.Font) Phone.get(menu, "font");
        // The width of one CJK character is the unit both wrap widths below are built from.
        int wide = font.charsWidth(new char[] {'御'}, 0, 1);
        Method wrap = GameScreen.class.getDeclaredMethod("setWrappedText", String.class, int[].class);
        wrap.setAccessible(true);
        // The width is ten CJK characters, so a line holds twenty Latin letters, one half-width
        // unit each. "#" forces a break and is dropped. The height fits three lines.
        wrap.invoke(menu, "abcdefghijklmnopqrstuvwxyz#一二三四五六七八九十一二", new int[] {0, 0, wide * 10, font.getHeight() * 3});
        assertArrayEquals(new String[] {"abcdefghijklmnopqrst", "uvwxyz", "一二三四五六七八九十", "一二"},
                (String[]) Phone.get(menu, "textLines"));
        // Four wrapped lines where three fit leaves one line to scroll.
        assertEquals(1, Phone.get(menu, "maxScroll"));

        Method page = GameScreen.class.getDeclaredMethod("setPageText", String.class, int[].class);
        page.setAccessible(true);
        // The <M2> tags are stripped before wrapping at four CJK characters, so "一二三四" fills a
        // line, and the "#" cuts "五六七" short before "八九".
        page.invoke(menu, "<M2>一二三四五六七#八九</M2>", new int[] {0, 0, wide * 4, 40});
        assertArrayEquals(new String[] {"一二三四", "五六七", "八九"}, (String[]) Phone.get(menu, "textLines"));
    }
}
