/*
 * Walks the screens before a battle with keys as a player would: the sound prompt, the cover and
 * its image loading, the intro texts, the main menu and its items, plane select, the tutorial
 * prompt and the activation prompts. Each test reaches its screen through Phone.open or
 * switchScene and reads the scene number, selection and saved fields to see where a key led. The
 * emulator and its store are shared by all tests, so a test saves the values it relies on first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 to 7 and 9: sound, cover and loading, intro, main menu, plane select, tutorial prompt, purchase. */
public class MenuTest {

    @BeforeClass
    public static void start() {
        Phone.start("memory");
    }

    @Test
    public void softKeysTurnTheMusicOnAndOff() {
        // On the sound prompt, SOFT_LEFT turns music on and goes to the cover, scene 4.
        Phone.open(2);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Config.soundOn);
        Phone.waitFor("the music", Phone::playing);
        assertEquals(4, Phone.sceneNo());

        // Item 2 of the main menu opens the options, scene 6, where SOFT_RIGHT turns music off and
        // returns to the menu.
        Phone.open(5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.sceneNo());
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(Config.soundOn);
        Phone.waitFor("the music to stop", () -> !Phone.playing());
        assertEquals(5, Phone.sceneNo());
    }

    @Test
    public void anyKeyOnTheCoverLoadsTheIntro() {
        Phone.open(4);
        Phone.waitFor("the key hint", () -> Phone.get(Phone.scene(), "anyKeySprite") != null);
        // Key code 48 is the phone's 0 key; the intro must be in state 2, with pic_/gs3.png cached
        // and pic_/fengmian.png absent.
        Phone.press(48);
        Phone.waitFor("the intro", () -> Phone.scene() instanceof GameScreen && Phone.sceneNo() == 3);
        assertEquals(2, Phone.scene().getState());
        assertNotNull(GameScreen2.cache.get("pic_/gs3.png"));
        assertNull(GameScreen2.cache.get("pic_/fengmian.png"));
    }

    @Test
    public void theIntroPagesThroughThreeTextsToTheMenu() {
        Phone.open(4);
        Phone.press(48);
        Phone.waitFor("the intro", () -> Phone.scene() instanceof GameScreen && Phone.sceneNo() == 3);
        Screen intro = Phone.scene();
        for (int text = 0; text < 3; text++) {
            final int index = text;
            // The dialog wraps each text into lines, so its first line is only a prefix of the
            // Config entry; FIRE pages on, at most ten presses, until the next text or scene
            // comes.
            Phone.waitFor("intro text " + text, () -> ((Integer) Phone.get(intro, "dialogIndex")).intValue() == index
                    && Phone.get(intro, "textLines") != null);
            String first = ((String[]) Phone.get(intro, "textLines"))[0];
            assertTrue(first, Config.introLines[text].startsWith(first));
            for (int i = 0; i < 10 && Phone.scene() == intro
                    && ((Integer) Phone.get(intro, "dialogIndex")).intValue() == text; i++) {
                Phone.press(Phone.FIRE);
            }
        }
        assertNotSame(intro, Phone.scene());
        assertEquals(5, Phone.sceneNo());
    }

    @Test
    public void theMainMenuWrapsAndOpensEachItem() {
        GameScreen menu = Phone.open(5);
        // Six items wrap both ways: UP from 0 gives 5 and DOWN from 5 gives 0.
        Phone.press(Phone.UP);
        assertEquals(5, Phone.get(menu, "selection"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.get(menu, "selection"));

        Phone.save("curr_gate", "5");
        Phone.save("curr_fz", "900");
        int plays = Integer.parseInt(Phone.saved("playnum"));
        // Item 0 starts a new game: it resets curr_gate and curr_fz to 0, adds one to playnum and
        // opens plane select, scene 9.
        Phone.press(Phone.FIRE);
        assertEquals(9, Phone.sceneNo());
        assertEquals("0", Phone.saved("curr_gate"));
        assertEquals("0", Phone.saved("curr_fz"));
        assertEquals(String.valueOf(plays + 1), Phone.saved("playnum"));

        menu = Phone.open(5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.sceneNo());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(5, Phone.sceneNo());

        // The same menu object keeps selection 2 after the options, so one DOWN opens item 3, the
        // help, scene 7.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(7, Phone.sceneNo());
        int maxScroll = ((Integer) Phone.get(menu, "maxScroll")).intValue();
        assertTrue(maxScroll > 0);
        // One DOWN more than maxScroll leaves scrollPos at maxScroll, so scrolling stops at the
        // end.
        for (int i = 0; i <= maxScroll; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(maxScroll, Phone.get(menu, "scrollPos"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(5, Phone.sceneNo());

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(8, Phone.sceneNo());
        assertTrue(((String[]) Phone.get(menu, "textLines"))[0].startsWith("示例游戏工作室"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(5, Phone.sceneNo());
    }

    @Test
    public void planeSelectPicksPagesAndConfirms() {
        GameScreen select = Phone.open(9);
        Phone.waitFor("plane 1's text", () -> Phone.get(select, "textLines") != null);
        Phone.press(Phone.LEFT);
        // LEFT from plane 0 wraps to 2, and two RIGHTs go 2, 0, 1.
        assertEquals(2, Phone.get(select, "selection"));
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.get(select, "selection"));
        Phone.waitFor("plane 2's text", () -> Phone.get(select, "textLines") != null);
        String first = ((String[]) Phone.get(select, "textLines"))[0];
        assertTrue(first, Config.planeLines[1].startsWith(first));
        for (int i = 0; i < 10 && Phone.scene() == select; i++) {
            Phone.press(Phone.FIRE);
        }
        assertEquals(10, Phone.sceneNo());
        // Scene 10 gets the chosen plane counting from 1, so selection 1 passes 2.
        assertEquals(2, ((int[]) Phone.scene().getAttachment())[1]);

        Phone.open(9);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(10, Phone.sceneNo());
        assertEquals(1, ((int[]) Phone.scene().getAttachment())[1]);

        Phone.open(9);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(5, Phone.sceneNo());
    }

    @Test
    public void theTutorialPromptLeadsToTheTutorialOrTheBattle() {
        GameScreen2.switchScene(new GameScreen(1), new int[] {10, 3}, true);
        // With plane 3, SOFT_LEFT opens the tutorial; with plane 2, SOFT_RIGHT skips it into a
        // level 2 battle on /back1.png.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the tutorial", () -> Phone.scene() instanceof TutorialBattleScreen && Phone.scene().getState() == 2);
        assertEquals(3, Phone.get(Phone.scene(), "level"));

        GameScreen2.switchScene(new GameScreen(1), new int[] {10, 2}, true);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the battle", () -> Phone.scene() instanceof GameScreen && Phone.scene().getState() == 2);
        assertEquals(2, Phone.get(Phone.scene(), "level"));
        assertEquals("/back1.png", Phone.get(Phone.scene(), "bgPath"));
    }

    @Test
    public void aRefusedPurchaseChangesNoCounter() {
        Phone.save("startjihuo", "1");
        // startjihuo 1 leads to the activation prompt, resultKind 1; refusing it returns to the
        // menu and leaves the counter at 1.
        GameScreen battle = Phone.battle(1);
        // The prompt's lines are set when it is first painted, and set again on every paint.
        Phone.waitFor("the activation prompt", () -> {
            String[] lines = (String[]) Phone.get(battle, "textLines");
            String prompt = lines == null ? "" : String.join("", lines);
            return Phone.sceneNo() == 13 && prompt.contains("信息费2元/条")
                    && prompt.endsWith("示例游戏您已经发送1条短信，还需发送1条短信");
        });
        assertEquals(1, Phone.get(battle, "resultKind"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the main menu", () -> Phone.scene() != battle);
        assertEquals(5, Phone.sceneNo());
        assertEquals(2, Phone.scene().getState());
        assertEquals("1", Phone.saved("startjihuo"));

        // Item 1 asks for the second purchase, resultKind 2; refusing saves goonjihuo as 0.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(13, Phone.sceneNo());
        assertEquals(2, Phone.get(Phone.scene(), "resultKind"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the refusal", () -> Phone.sceneNo() == 5);
        assertEquals("0", Phone.saved("goonjihuo"));

        // With startjihuo 2 the battle proceeds and sendOk turns true.
        Phone.save("startjihuo", "2");
        GameScreen paid = Phone.battle(1);
        Phone.waitFor("the paid battle", () -> ((Boolean) Phone.get(paid, "sendOk")).booleanValue());
        assertEquals(12, Phone.sceneNo());
    }
}
