/*
 * Runs every scene of a vertical shooter on a 240 by 320 canvas, from the logo, sound prompt,
 * intro story, cover, menus and plane choice through the battle and a paid SMS prompt, with the
 * scene field choosing which one is live. update reads the scene number from the attachment,
 * refreshes saved progress from Portal.store and loads that scene's images or stage script.
 * initialize advances one step of logic, paint draws the scene, and keyPressed (which
 * pointerPressed feeds) changes scenes or battle state. In battle, stage lines spawn enemy groups
 * into waves, shots and missiles damage them, and kills feed sparks that later turn into pickups,
 * all through shared Vectors that each step walks and prunes. Most scene changes build a fresh
 * GameScreen and pass it to GameScreen2.switchScene with the next scene number as its attachment,
 * and the static accessors at the end expose private state to other classes.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen {

    /**
     * Zero-based stage number read from the "curr_gate" store value. Gates 3, 7, 11 and 15 are
     * treated as boss stages everywhere in this class, and gate / 4 + 1 picks the background, so
     * gates 4 to 7 all use /back2.png.
     */
    private int gate = 0;                               // 目前关卡
    /**
     * Scene code for this instance. update overwrites it from the first attachment value, and
     * keyPressed changes it in place for scenes that share one instance (main menu 5, options 6,
     * help 7, about 8 and the prompt 13).
     */
    private int scene = 1;
    /**
     * Plane type 1 to 3 passed to the constructor; every stat lookup uses it as level - 1 into
     * Config.levelStats, Config.moveSpeeds and Config.shipShapes, so values outside 1 to 3 break
     * those lookups.
     */
    private int level = 1; // 飞机等级
    /**
     * Background scroll offset. paint adds 2 per frame and subtracts bgHeight once it goes above
     * 0, so after the first frame it stays in the range from 1 - bgHeight to 0.
     */
    private int scrollY = 0;
    private String bgPath = "";

    /**
     * Each element is a Sprite[] group spawned by one stage entry. A slot becomes null only when
     * its enemy is disabled and has no bullet patterns left, and the group leaves the Vector once
     * every slot is null.
     */
    private Vector waves = new Vector();
    /**
     * Starts as a blank Sprite2, not null, so the lazy ship creation in initialize runs because
     * wings is still null, not because of this field.
     */
    private Sprite2 player = new Sprite2();
    /**
     * Each element is one volley, a Sprite2[] fired together. Each shot's userData[0] holds its
     * motion type 1 to 5, which the step logic uses to move it and drawPlayerShots uses to pick
     * the drawing call.
     */
    private Vector playerShots = new Vector();

    /**
     * Lines of /gateN.txt; each line is one timed wave entry parsed in initialize.
     */
    private String[] stageLines = null;
    /**
     * Index of the next stage line to spawn. On boss gates it wraps back to 0 at the end, so the
     * boss script repeats.
     */
    private int stageIndex = 0;
    /**
     * Steps counted since the last wave spawned; it is reset to 1 after each spawn and also
     * whenever the pause menu or shop is open.
     */
    private int spawnTimer = 1;
    /**
     * Stays true while stageIndex has not run past the end of stageLines; once false, no further
     * stage lines are read for this screen.
     */
    private boolean stageLoaded = true;

    private int moveDir = 0;  // 玩家飞机移动方向(中,左,右)
    /**
     * The field initialiser runs while level is still 1, so this is the level 1 maximum; update
     * replaces it from the "curr_xl" store value before play starts.
     */
    private int health = Config.levelStats[level - 1][0];
    private int bombs = 3;
    /**
     * Counts steps since the last volley; a volley fires when it exceeds the fire interval
     * Config.levelStats[level - 1][2]. With an interval of 3, the reset to 1 means one volley
     * every third step.
     */
    private int shootTimer = 1;
    /**
     * Extra firepower from 0 to 2. Each enemy hit on the player costs one level before any health
     * is lost, and power pickups and the shop raise it to at most 2.
     */
    private int weaponLevel = 0;

    /**
     * Explosion sprites. Those whose userData holds a drop type turn into a pickup of that type
     * when their animation ends in drawSparks.
     */
    private Vector sparks = new Vector();
    /**
     * Falling item sprites; userData[0] is 1 for health, 2 for bomb, 3 for weapon power, matching
     * the effects applied on contact with the ship.
     */
    private Vector pickups = new Vector();
    /**
     * Short hit effects shown where a shot struck an enemy; drawEnemies removes each one when its
     * animation finishes.
     */
    private Vector explosions = new Vector();

    private int score = 0;  // 分数
    /**
     * True from the bomb key press until every missile has left the top of the screen. While set,
     * the step logic moves missiles instead of enemies, and paint flashes the screen and animates
     * the blast sparks.
     */
    private boolean bombing = false;
    /**
     * Opening story dialog of the stage. It starts true and turns false when the script's last
     * page is passed, or when loadDialogScript finds no opening block; while true, the battle step
     * only prepares text.
     */
    private boolean inDialog = true;
    /**
     * Set on every step once outcome is non-zero, which lets keyPressed page the victory dialog;
     * cleared when that dialog ends or when no victory block exists.
     */
    private boolean talking = false;
    /**
     * Capped at 5 re-spawns. Once it reaches 5, boss-stage sparks are removed as they finish and
     * the victory dialog is drawn.
     */
    private int chaseCount = 0;     // 死亡爆炸追踪计数
    /**
     * Construction time, used only by the logo scene to time the logo images and the move to scene
     * 2.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Slots 0, 1 and 2 record the time of the last bomb-key handling, the last battle logic step
     * and the last battle paint.
     */
    private long[] timestamps = new long[3];
    /**
     * Read from the background image on the first battle paint; 0 means not yet read.
     */
    private int bgHeight = 0;
    private int bgWidth = 0;
    private Random random = new Random();
    /**
     * Five missile sprites built on the first bombing step and set back to null once all have
     * risen past the top edge, so each bomb starts a new set.
     */
    private Sprite2[] missiles = null;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Battle result: 0 while playing, 2 after a win, 3 after the ship's health reaches 0, and 1
     * shows the fail image. Non-zero stops spawning, movement and shooting.
     */
    private int outcome = 0;
    private Sprite2 anyKeySprite = null;
    /**
     * Highlighted entry shared by the main menu (0 to 5), plane select (0 to 2), pause menu (0 to
     * 3) and shop (0 to 2); each opening of those resets it to 0.
     */
    private int selection = 0;
    private String[] textLines = null;       // 切割后单行text
    /**
     * Largest allowed scrollPos for wrapped text, set by setWrappedText and wrapToLines to the
     * number of lines beyond one screen.
     */
    private int maxScroll = 0;
    private int scrollPos = 0;
    /**
     * How many wrapped lines fit the text rectangle: its height divided by the font height.
     */
    private int visibleLines = 0;
    /**
     * Index into whichever script is shown: Config.introLines in the intro, dialogLines before
     * battle, victoryDialog after a win. The plane screen also copies selection into it.
     */
    private int dialogIndex = 0;
    private int pageIndex = 0;             // 以页为单位开始滚动
    /**
     * Set once the last gate (15) is won; initialize then stops doing anything, the HUD shows the
     * win image and any key returns to the main menu.
     */
    private boolean won = false;
    private Sprite2[] wings = null;
    private String[] dialogLines = null;   // 剧情对话
    /**
     * Lines from the <O> block of the dialog script, shown after the stage is won; null when that
     * block is missing.
     */
    private String[] victoryDialog = null;
    /**
     * Lets a missile strike deal only one 100-point hit to a boss-gate enemy per bomb; the bomb
     * key clears it again.
     */
    private boolean bossHurt = false;

    /**
     * Incremented on every intro paint.
     */
    private int frame;
    /**
     * Two-frame indicator drawn under or beside paged text to show more can follow.
     */
    private Sprite2 scrollBar;
    private SmsSender smsSender;
    private boolean pauseMenuOpen;
    private boolean shopOpen;
    private boolean pauseFlag;
    /**
     * Pause menu page: 0 shows the four-item list, 1 the help text, 2 the sound question.
     */
    private int subState;
    /**
     * Holds the position of a defeated boss; the chase sparks in drawSparks are placed around its
     * x and y.
     */
    private Sprite2 boss;
    /**
     * Indicator drawn under help, shop and prompt text; in help and prompt it only shows while
     * scrollPos is below maxScroll.
     */
    private Sprite2 okButton;
    /**
     * Screen-flash state for a bomb; see the trace in paint.
     */
    private int flashPhase;
    private int flashCount;
    /**
     * Used by plane type 3 at weapon level 2: false while the two escort images fly in toward the
     * ship, true once they reach it. Only while true do volley slots 3 and 4 become shield shots
     * beside the ship.
     */
    private boolean homing;
    /**
     * Current escort position while flying in, starting at (120, 320), the bottom centre; a hit
     * that drops weapon level on plane type 3 resets it there.
     */
    private int[] targetPos;
    /**
     * Values 1 to 4 choose the prompt text, the store counter that is shown, and the price
     * prices[resultKind - 1].
     */
    private int resultKind;  // 计费提示类型
    /**
     * Touch rectangles x, y, width, height: two 50 by 50 squares in the bottom-left and
     * bottom-right corners.
     */
    private int[][] buttons;
    /**
     * Shop rows as name and score cost; the cost is parsed with Integer.parseInt when the player
     * buys.
     */
    private String[][] shopItems;
    /**
     * Price for each resultKind; dividing it by the store's "getFeeSMSUnitPrice" gives the number
     * of messages needed.
     */
    private int[] prices;
    private int resultAction;
    private boolean sending;
    /**
     * True once enough messages are counted for the battle or once sending succeeded; the opening
     * and victory dialogs are drawn only while it is true.
     */
    private boolean sendOk;
    private int extraCount;


    /**
     * Only sets per-instance defaults and registers the two touch rectangles; the scene and its
     * resources are chosen later in update from the attachment.
     */
    public GameScreen(int startLevel) {
        int[] scoreSteps = {225, 200, 175, 150, 125, 100, 75, 50, 25, 0};
        frame = 0;
        scrollBar = new Sprite2(Config.scrollBarFrames, new byte[]{1, 1});
        smsSender = SmsSender.getInstance();
        pauseMenuOpen = false;
        shopOpen = false;
        pauseFlag = false;
        subState = 0;
        boss = new Sprite2(Config.blastImages);
        okButton = new Sprite2(Config.okButtonFrames);
        flashPhase = 0;
        flashCount = 0;
        homing = false;
        targetPos = new int[2];
        resultKind = 1;
        // With a 240 by 320 screen, x 0 and x 190 at y 270 put the squares flush in the two bottom
        // corners, where the left and right soft-key labels are drawn.
        buttons = new int[][]{{0, 270, 50, 50}, {190, 270, 50, 50}};
        shopItems = new String[][]{{"增加至满炸弹", "1000"}, {"增加至满血", "300"}, {"增加至全火力", "800"}};
        prices = new int[]{4, 2, 2, 2};
        resultAction = 1;
        sending = false;
        sendOk = false;
        extraCount = 0;

        // Stays 1 for every menu screen; only the tutorial prompt and the next-gate path pass the
        // chosen plane type.
        level = startLevel;
        // pointerPressed tests these names to turn a tap into key -6 for L or -7 for R.
        registerRect("L", buttons[0]);
        registerRect("R", buttons[1]);
    }

    /**
     * Loads what the current scene needs. It reads the attachment, refreshes gate, score, weapon
     * level, health and bombs from Portal.store, then loads images for menu scenes or, for the
     * battle, the background path, stage script and dialog script.
     */
    protected final void update() {
        int[] args = (int[]) getAttachment();
        // Integer.parseInt throws NumberFormatException if a stored value is not a number, so
        // these keys must hold numeric strings.
        gate = Integer.parseInt(Portal.store.getValues("curr_gate")[0]);
        score = Integer.parseInt(Portal.store.getValues("curr_fz")[0]);
        weaponLevel = Integer.parseInt(Portal.store.getValues("daojunum")[0]);
        health = Integer.parseInt(Portal.store.getValues("curr_xl")[0]);
        bombs = Integer.parseInt(Portal.store.getValues("curr_bs")[0]);
        // Without an attachment the scene keeps its current value, which is 1 on a fresh instance.
        if (args != null) {
            scene = args[0];
        }
        switch (scene) {
            case 1:
                loadResources(new String[]{"/logo_1.png", "/logo_2.png"});
                return;
            case 2:
                loadResources(new String[]{"/back.png"});
                return;
            case 3:
            case 6:
            case 7:
            case 8:
                return;
            case 4:
                loadResources(new String[]{"/fengmian.png", "/anykey1.png", "/anykey2.png"});
                return;
            case 5:
                loadResources(new String[]{"/menu.png", "/w1.png", "/w2.png", "/ts1.png", "/ts2.png"});
                return;
            case 9:
                loadResources(new String[]{"/choose.png", "/plane.png", "/ok.png", "/return.png", "/key5_1.png", "/key5_2.png"});
                return;
            case 10:
                loadResources(new String[]{"/back.png"});
                return;
            case 12:
                // Four gates share one background: gate 0 to 3 gives /back1.png and gate 12 to 15
                // gives /back4.png.
                bgPath = "/back" + (gate / 4 + 1) + ".png";
                stageLines = loadTextLines("/gate" + gate + ".txt");
                loadDialogScript(gate);
                // A second attachment value replaces the stored weapon level; the next-gate path
                // passes {12, weaponLevel} here.
                if (args.length == 2) {
                    weaponLevel = args[1];
                }
                // The level 3 escorts start their approach from the bottom centre of the screen.
                targetPos[0] = 120;
                targetPos[1] = 320;
                break;
            default:
                break;
        }
    }

    /**
     * Advances one step of logic for the current scene. Most scenes only build wrapped text or
     * sprites lazily the first time they are needed, while scene 12 runs the whole battle step.
     */
    protected final void initialize() {
        if (won) return;
        switch (getState()) {
            case 1:
                return;
            case 2:
                switch (scene) {
                    case 1:
                        // The logo stays up for Config.logoDuration ms measured from construction;
                        // after that a new screen opens on the sound prompt.
                        if (System.currentTimeMillis() - startTime > Config.logoDuration) {
                            GameScreen2.switchScene(new GameScreen(1), new int[]{2}, true);
                            return;
                        }
                        return;
                    case 3:
                        // Text is wrapped only while textLines is null; keyPressed clears it to
                        // ask for the next intro entry.
                        if (textLines == null) {
                            setWrappedText(Config.introLines[dialogIndex], Config.introTextRect);
                        }
                        return;
                    case 4:
                        if (anyKeySprite == null) {
                            anyKeySprite = new Sprite2(Config.anyKeyFrames, new byte[]{1, 1});
                            anyKeySprite.setX(120);
                            // Places the prompt 20 px above the bottom edge using the first
                            // frame's height.
                            anyKeySprite.setY(320 - getImage(Config.anyKeyFrames[0]).getHeight() - 20);
                        }
                        return;
                    case 9:
                        if (textLines == null) {
                            setWrappedText(Config.planeLines[selection], Config.planeTextRect);
                        }
                        return;
                    case 12:
                        break;
                    default:
                        return;
                }
                // The battle needs the "startjihuo" counter to reach prices[0] divided by the unit
                // price. With price 4 and unit price 2, a counter of 1 switches to the prompt
                // (scene 13, kind 1) and this step stops.
                if (Integer.parseInt(Portal.store.getValues("startjihuo")[0]) < (prices[0] / Integer.parseInt(Portal.store.getValues("getFeeSMSUnitPrice")[0]))) {
                    scene = 13;
                    resultKind = 1;
                    sendOk = false;
                } else {
                    sendOk = true;
                }
                if (!sendOk) return;

                // Built once per screen: the chosen ship at (120, 240) with its collision shape,
                // plus two wing sprites, where plane type 2 has its own wing images.
                if (player == null || wings == null) {
                    switch (level) {
                        case 1:
                            player = new Sprite2(Config.playerImages1);
                            break;
                        case 2:
                            player = new Sprite2(Config.playerImages2);
                            break;
                        case 3:
                            player = new Sprite2(Config.playerImages3);
                            break;
                        default:
                            break;
                    }
                    player.setCollisionShape(Config.shipShapes[level - 1]);
                    player.setX(120);
                    player.setY(240);
                    if (level == 2) {
                        wings = new Sprite2[2];
                        wings[0] = new Sprite2(Config.sideGunImages2);
                        wings[1] = new Sprite2(Config.sideGunImages2);
                    } else {
                        wings = new Sprite2[2];
                        wings[0] = new Sprite2(Config.sideGunImages);
                        wings[1] = new Sprite2(Config.sideGunImages);
                    }
                }
                // While the opening dialog is up, the step only prepares its current page; nothing
                // spawns, moves or fires.
                if (inDialog) {
                    showDialogLine();
                    return;
                }
                // After the result is set, only the victory text and the sinking ship are handled;
                // enemies and shots freeze.
                if (outcome != 0) {
                    bombing = false;
                    talking = true;
                    if (talking && textLines == null && victoryDialog != null && dialogIndex < victoryDialog.length) {
                        setPageText(victoryDialog[dialogIndex], Config.dialogBox);
                    }
                    int py = player.getY();
                    // On a loss the ship drops by its move speed each step; once its y passes 320
                    // plus its height the screen turns into the continue prompt, kind 3.
                    if (outcome == 3) {
                        player.setY(py + Config.moveSpeeds[level - 1]);
                        if (player.getY() > 320 + player.getHeight(this)) {
                            scene = 13;
                            resultKind = 3;
                            resultAction = 1;
                            sendOk = false;
                        }
                    }
                    return;
                }
                timestamps[1] = System.currentTimeMillis();
                // A stage line is "time,entry,entry,..." where each entry is seven colon-separated
                // integers: enemy type, pattern, x cell, y cell, sprite, count, hp.
                if (stageLoaded) {
                    boolean hasMore;
                    if (stageIndex < stageLines.length) {
                        String[] parts;
                        if ((parts = BulletPattern.split(stageLines[stageIndex], ",")) != null && parts.length >= 2) {
                            int count;
                            // Rounds the first field up to whole hundreds: 250 gives 3, 300 gives
                            // 3, 0 gives 0. The wave spawns on the step where spawnTimer exceeds
                            // it, so 3 means on the fourth step after the last spawn.
                            int waveTime = (count = Integer.parseInt(parts[0])) / 100 * 100 == count ? count / 100 : count / 100 + 1;
                            if (spawnTimer > waveTime) {
                                for (int p1 = 1; p1 < parts.length; p1++) {
                                    String[] fields;
                                    // Entries that do not split into exactly seven fields are
                                    // skipped silently.
                                    if ((fields = BulletPattern.split(parts[p1], ":")) != null && fields.length == 7) {
                                        int enemyType = Integer.parseInt(fields[0]);
                                        int pattern = Integer.parseInt(fields[1]);
                                        int startX = Integer.parseInt(fields[2]);
                                        int startY = Integer.parseInt(fields[3]);
                                        int sprite = Integer.parseInt(fields[4]);
                                        int n = Integer.parseInt(fields[5]);
                                        int hp = Integer.parseInt(fields[6]);
                                        Sprite[] group = new Sprite[n];
                                        // Cells are 26 px wide and 32 px high, so x cell 4 and y
                                        // cell 2 put the first member at (104, 64).
                                        int baseX = startX * 26;
                                        int baseY = startY * 32;
                                        int k4;
                                        // Patterns 1 to 5 stack the n members 30 px apart upward:
                                        // straight up for 1, up-left for 2 and 4, up-right for 3
                                        // and 5. Patterns 4 and 5 also give each member a third
                                        // value spaced by 6, starting at 0 (going negative) or at
                                        // Config.pathPoints.length.
                                        switch (pattern) {
                                            case 1:
                                                for (k4 = 0; k4 < n; k4++) {
                                                    group[k4] = new Sprite(new int[]{baseX, baseY - k4 * 30, 0, 0}, enemyType, pattern, sprite);
                                                    group[k4].setHp(hp);
                                                }
                                                waves.addElement(group);
                                                break;
                                            case 2:
                                                for (k4 = 0; k4 < n; k4++) {
                                                    group[k4] = new Sprite(new int[]{baseX - k4 * 30, baseY - k4 * 30, 0, 0}, enemyType, pattern, sprite);
                                                    group[k4].setHp(hp);
                                                }
                                                waves.addElement(group);
                                                break;
                                            case 3:
                                                for (k4 = 0; k4 < n; k4++) {
                                                    group[k4] = new Sprite(new int[]{baseX + k4 * 30, baseY - k4 * 30, 0, 0}, enemyType, pattern, sprite);
                                                    group[k4].setHp(hp);
                                                }
                                                waves.addElement(group);
                                                break;
                                            case 4:
                                                for (k4 = 0; k4 < n; k4++) {
                                                    group[k4] = new Sprite(new int[]{baseX - k4 * 30, baseY - k4 * 30, -k4 * 6, 0, 0}, enemyType, pattern, sprite);
                                                    group[k4].setHp(hp);
                                                }
                                                waves.addElement(group);
                                                break;
                                            case 5:
                                                for (k4 = 0; k4 < n; k4++) {
                                                    group[k4] = new Sprite(new int[]{baseX + k4 * 30, baseY - k4 * 30, Config.pathPoints.length + k4 * 6, 0, 0}, enemyType, pattern, sprite);
                                                    group[k4].setHp(hp);
                                                }
                                                waves.addElement(group);
                                                break;
                                            default:
                                                switch (gate) {
                                                    case 3:
                                                        getImage(Config.framesType6[0]).getWidth();
                                                        getImage(Config.framesType6[0]).getHeight();
                                                        break;
                                                    case 7:
                                                        getImage(Config.framesType7[0]).getWidth();
                                                        getImage(Config.framesType7[0]).getHeight();
                                                        break;
                                                    case 11:
                                                        getImage(Config.framesType8[0]).getWidth();
                                                        getImage(Config.framesType8[0]).getHeight();
                                                        break;
                                                    case 15:
                                                        getImage(Config.framesType9[0]).getWidth();
                                                        getImage(Config.framesType9[0]).getHeight();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Any other pattern is a boss entry. If no groups
                                                // are on screen it spawns at x 120, just below the
                                                // top by half the enemy's height from
                                                // Config.enemySizes, with the x and y cells passed
                                                // as the third and fourth values.
                                                if (waves.size() <= 0) {
                                                    for (k4 = 0; k4 < n; k4++) {
                                                        group[k4] = new Sprite(new int[]{120, 10 + Config.enemySizes[enemyType - 1][3] / 2, startX, startY}, enemyType, pattern, sprite);
                                                        group[k4].setHp(hp);
                                                    }
                                                    waves.addElement(group);
                                                    break;
                                                }
                                                // If groups still exist, the boss entry instead
                                                // gives every enabled enemy a new attack at its own
                                                // position and marks it inactive; the inner loop
                                                // stops at the first disabled member of each group.
                                                if (outcome == 0) {
                                                    for (k4 = 0; k4 < waves.size(); k4++) {
                                                        Sprite[] old = (Sprite[]) waves.elementAt(k4);
                                                        for (int k5 = 0; k5 < old.length && old[k5].isEnabled(); k5++) {
                                                            old[k5].addHitboxAt(new int[]{old[k5].getX(), old[k5].getY(), startX, startY}, enemyType, pattern);
                                                            old[k5].setActive(false);
                                                        }
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                }
                                // The index moves on once per spawned line, whether or not its
                                // entries parsed.
                                stageIndex++;
                                // Boss关(每四关的最后一关)循环读取关卡脚本
                                if ((gate == 3 || gate == 7 || gate == 11 || gate == 15) && stageIndex >= stageLines.length) {
                                    // Wrapping keeps stageLoaded true on boss gates, so entries
                                    // keep coming until the boss is beaten.
                                    stageIndex = 0;
                                }
                                spawnTimer = 1;
                            } else {
                                spawnTimer++;
                            }
                        }
                        // A line whose time field is not yet due still counts as more to come, so
                        // stageLoaded only turns false once every line was spawned.
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    stageLoaded = hasMore;
                }
                // Movement, shooting and all collisions run only while neither the pause menu nor
                // the shop is open.
                if (!pauseMenuOpen && !shopOpen) {
                    if (isKeyHeld(-3) || isKeyHeld(52)) {
                        int nx;
                        // Keeps the ship's centre at least half its width from the left edge; a 30
                        // px wide ship stops at x 15.
                        if ((nx = player.getX() - Config.moveSpeeds[level - 1]) < player.getWidth(this) / 2) {
                            nx = player.getWidth(this) / 2;
                        }
                        player.setX(nx);
                    }
                    if (isKeyHeld(-4) || isKeyHeld(54)) {
                        int nx;
                        if ((nx = player.getX() + Config.moveSpeeds[level - 1]) > 240 - player.getWidth(this) / 2) {
                            nx = 240 - player.getWidth(this) / 2;
                        }
                        player.setX(nx);
                    }
                    if (isKeyHeld(-1) || isKeyHeld(50)) {
                        int ny;
                        // The top limit is the height of the HUD bar image, so the ship never goes
                        // under the HUD.
                        if ((ny = player.getY() - Config.moveSpeeds[level - 1]) < getImage("/top.png").getHeight()) {
                            ny = getImage("/top.png").getHeight();
                        }
                        player.setY(ny);
                    }
                    if (isKeyHeld(-2) || isKeyHeld(56)) {
                        int ny;
                        if ((ny = player.getY() + Config.moveSpeeds[level - 1]) > 320) {
                            ny = 320;
                        }
                        player.setY(ny);
                    }
                    // A volley is built according to plane type and weapon level and queued in
                    // playerShots as one array.
                    if (shootTimer > Config.levelStats[level - 1][2]) {
                        switch (level) {
                            case 1: {
                                // Plane type 1 fires weaponLevel + 1 bullets: one at the centre,
                                // two at ±8 px, or three at ±12 px with a centre bullet 10 px
                                // higher.
                                Sprite2[] shots = new Sprite2[weaponLevel + 1];
                                for (int i = 0; i < shots.length; i++) {
                                    shots[i] = new Sprite2(Config.bulletImages1);
                                    shots[i].setCollisionShape(Config.bulletShape);
                                    int sx = player.getX();
                                    int sy = player.getY() - 15;
                                    switch (weaponLevel) {
                                        case 1:
                                            switch (i) {
                                                case 0:
                                                    sx = player.getX() - 8;
                                                    sy = player.getY() - 15;
                                                    break;
                                                case 1:
                                                    sx = player.getX() + 8;
                                                    sy = player.getY() - 15;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 2:
                                            switch (i) {
                                                case 0:
                                                    sx = player.getX() - 12;
                                                    sy = player.getY() - 15;
                                                    break;
                                                case 1:
                                                    sx = player.getX() + 12;
                                                    sy = player.getY() - 15;
                                                    break;
                                                case 2:
                                                    sx = player.getX();
                                                    sy = player.getY() - 25;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    shots[i].setX(sx);
                                    shots[i].setY(sy);
                                    shots[i].setUserData(new int[]{1});
                                }
                                playerShots.addElement(shots);
                                break;
                            }
                            case 2: {
                                // At weapon level 0, plane types 2 and 3 fire one centre shot of
                                // motion type 1.
                                if (weaponLevel <= 0) {
                                    Sprite2[] shots = new Sprite2[weaponLevel + 1];
                                    for (int i = 0; i < shots.length; i++) {
                                        shots[i] = new Sprite2(Config.bulletImages2);
                                        shots[i].setCollisionShape(Config.spreadShape);
                                        int sx = player.getX();
                                        int sy = player.getY() - 15;
                                        shots[i].setUserData(new int[]{1});
                                        shots[i].setX(sx);
                                        shots[i].setY(sy);
                                    }
                                    playerShots.addElement(shots);
                                    break;
                                }
                                // (weaponLevel << 1) + 1 gives 3 shots at level 1 and 5 at level
                                // 2. Slots 1 and 2 are side shots of types 2 and 3 at ±20 px;
                                // slots 3 and 4 are outer shots of types 4 and 5 at ±22 px.
                                Sprite2[] shots = new Sprite2[(weaponLevel << 1) + 1];
                                for (int i = 0; i < shots.length; i++) {
                                    shots[i] = new Sprite2(Config.bulletImages2);
                                    shots[i].setCollisionShape(Config.spreadShape);
                                    int sx = player.getX();
                                    int sy = player.getY() - 15;
                                    shots[i].setUserData(new int[]{1});
                                    switch (i) {
                                        case 0:
                                            sx = player.getX();
                                            sy = player.getY() - 15;
                                            shots[i].setUserData(new int[]{1});
                                            break;
                                        case 1:
                                            shots[i].setFrameNames(Config.sideBulletImages);
                                            shots[i].setCollisionShape(Config.sideBulletShape);
                                            sx = player.getX() - 20;
                                            sy = player.getY() - 6;
                                            shots[i].setUserData(new int[]{2});
                                            break;
                                        case 2:
                                            shots[i].setFrameNames(Config.sideBulletImages);
                                            shots[i].setCollisionShape(Config.sideBulletShape);
                                            sx = player.getX() + 20;
                                            sy = player.getY() - 6;
                                            shots[i].setUserData(new int[]{3});
                                            break;
                                        case 3:
                                            shots[i].setFrameNames(Config.outerBulletImages);
                                            shots[i].setCollisionShape(Config.outerBulletShape);
                                            sx = player.getX() - 22;
                                            sy = player.getY() - 11;
                                            shots[i].setUserData(new int[]{4});
                                            break;
                                        case 4:
                                            shots[i].setFrameNames(Config.outerBulletImages);
                                            shots[i].setCollisionShape(Config.outerBulletShape);
                                            sx = player.getX() + 22;
                                            sy = player.getY() - 11;
                                            shots[i].setUserData(new int[]{5});
                                            break;
                                        default:
                                            break;
                                    }
                                    shots[i].setX(sx);
                                    shots[i].setY(sy);
                                }
                                playerShots.addElement(shots);
                                break;
                            }
                            case 3: {
                                if (weaponLevel <= 0) {
                                    Sprite2[] shots = new Sprite2[weaponLevel + 1];
                                    for (int i = 0; i < shots.length; i++) {
                                        shots[i] = new Sprite2(Config.bulletImages3);
                                        shots[i].setCollisionShape(Config.laserShape);
                                        int sx = player.getX();
                                        int sy = player.getY() - 15;
                                        shots[i].setUserData(new int[]{1});
                                        shots[i].setX(sx);
                                        shots[i].setY(sy);
                                    }
                                    playerShots.addElement(shots);
                                    break;
                                }
                                // Plane type 3 shares the side-shot layout, but slots 3 and 4 only
                                // turn into shield shots while the escorts have arrived; otherwise
                                // they stay as extra centre lasers of type 1.
                                Sprite2[] shots = new Sprite2[(weaponLevel << 1) + 1];
                                // The escort image size places the shields exactly where
                                // drawPlayer draws the escorts: twice the width to each side and
                                // two thirds of the height below the ship.
                                int width = getImage("/liaoji.png").getWidth();
                                int height = getImage("/liaoji.png").getHeight();
                                for (int i = 0; i < shots.length; i++) {
                                    shots[i] = new Sprite2(Config.bulletImages3);
                                    shots[i].setCollisionShape(Config.laserShape);
                                    int sx = player.getX();
                                    int sy = player.getY() - 15;
                                    shots[i].setUserData(new int[]{1});
                                    switch (i) {
                                        case 0:
                                            sx = player.getX();
                                            sy = player.getY() - 15;
                                            shots[i].setUserData(new int[]{1});
                                            break;
                                        case 1:
                                            shots[i].setFrameNames(Config.sideBulletImages);
                                            shots[i].setCollisionShape(Config.sideBulletShape);
                                            sx = player.getX() - 20;
                                            sy = player.getY() - 6;
                                            shots[i].setUserData(new int[]{2});
                                            break;
                                        case 2:
                                            shots[i].setFrameNames(Config.sideBulletImages);
                                            shots[i].setCollisionShape(Config.sideBulletShape);
                                            sx = player.getX() + 20;
                                            sy = player.getY() - 6;
                                            shots[i].setUserData(new int[]{3});
                                            break;
                                        case 3:
                                            if (homing) {
                                                shots[i].setFrameNames(Config.shieldFrames);
                                                shots[i].setCollisionShape(Config.shieldShape);
                                                sx = player.getX() - width * 2;
                                                sy = player.getY() + ((height / 3) << 1);
                                                shots[i].setUserData(new int[]{1});
                                            }
                                            break;
                                        case 4:
                                            if (homing) {
                                                shots[i].setFrameNames(Config.shieldFrames);
                                                shots[i].setCollisionShape(Config.shieldShape);
                                                sx = player.getX() + width * 2;
                                                sy = player.getY() + ((height / 3) << 1);
                                                shots[i].setUserData(new int[]{1});
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    shots[i].setX(sx);
                                    shots[i].setY(sy);
                                }
                                playerShots.addElement(shots);
                                break;
                            }
                            default:
                                break;
                        }
                        // Restarting at 1 makes the interval count whole steps between volleys.
                        shootTimer = 1;
                    } else {
                        shootTimer++;
                    }
                    // 僚机飞向玩家飞机,到达后跟随
                    if (weaponLevel == 2 && level == 3 && !homing) {
                        int dx = Math.abs(player.getX() - targetPos[0]);
                        int dy = Math.abs(player.getY() - targetPos[1]);
                        int dist;
                        int steps;
                        // The divisor is 4 times the move speed squared, 100 for speed 5, so steps
                        // measures the gap in units of twice the move speed. A result of 0 means
                        // the escorts are close enough to snap onto the ship.
                        if ((steps = (int) BulletPattern.isqrt((dist = dx * dx + dy * dy) / ((((Config.moveSpeeds[level - 1]) << 1) * Config.moveSpeeds[level - 1]) << 1))) > 0) {
                            int stepX = dx / steps;
                            int stepY = dy / steps;
                            // Dividing a short axis distance by many steps gives 0, which would
                            // stop movement on that axis, so a zero step is replaced by twice the
                            // move speed.
                            if (stepX == 0) {
                                stepX = (Config.moveSpeeds[level - 1]) << 1;
                            }
                            if (stepY == 0) {
                                stepY = (Config.moveSpeeds[level - 1]) << 1;
                            }
                            // The four diagonal cases move the escorts toward the ship on both
                            // axes; the two later tests handle escorts already in line on one
                            // axis.
                            if (targetPos[0] > player.getX() && targetPos[1] < player.getY()) {
                                targetPos[0] -= stepX;
                                targetPos[1] += stepY;
                            }
                            if (targetPos[0] > player.getX() && targetPos[1] > player.getY()) {
                                targetPos[0] -= stepX;
                                targetPos[1] -= stepY;
                            }
                            if (targetPos[0] < player.getX() && targetPos[1] < player.getY()) {
                                targetPos[0] += stepX;
                                targetPos[1] += stepY;
                            }
                            if (targetPos[0] < player.getX() && targetPos[1] > player.getY()) {
                                targetPos[0] += stepX;
                                targetPos[1] -= stepY;
                            }
                            if (targetPos[0] == player.getX()) {
                                if (targetPos[1] < player.getY()) {
                                    targetPos[1] += stepY;
                                } else if (targetPos[1] > player.getY()) {
                                    targetPos[1] -= stepY;
                                }
                            }
                            if (targetPos[1] == player.getY()) {
                                if (targetPos[0] < player.getX()) {
                                    targetPos[0] += stepX;
                                } else if (targetPos[0] > player.getX()) {
                                    targetPos[0] -= stepX;
                                }
                            }
                        } else {
                            // Once snapped, homing makes drawPlayer draw the escorts at the ship
                            // and makes volleys add the shield shots.
                            targetPos[0] = player.getX();
                            targetPos[1] = player.getY();
                            homing = true;
                        }
                    }
                    // Walks each volley: moves its shots, disables shots outside 0..240 by 0..320,
                    // checks them against every enemy and removes the volley when all its shots
                    // are disabled. The index only advances when nothing was removed.
                    int i = 0;
                    while (i < playerShots.size()) {
                        Sprite2[] shots = (Sprite2[]) playerShots.elementAt(i);
                        int dead = 0;
                        if (shots != null && shots.length > 0) {
                            for (int i2 = 0; i2 < shots.length; i2++) {
                                if (shots[i2].isEnabled()) {
                                    switch (((int[]) shots[i2].getUserData())[0]) {
                                        case 1:
                                            // Integer division: move speed 5 gives 5 / 2 * 3 = 6
                                            // px upward per step.
                                            shots[i2].setY(shots[i2].getY() - Config.moveSpeeds[level - 1] / 2 * 3);
                                            break;
                                        // Types 2 and 3 drift 4 px sideways while rising 14 px;
                                        // types 4 and 5 drift 8 px while rising 13 px, so the
                                        // spread widens with height.
                                        case 2:
                                            shots[i2].setX(shots[i2].getX() - 4);
                                            shots[i2].setY(shots[i2].getY() - 14);
                                            break;
                                        case 3:
                                            shots[i2].setX(shots[i2].getX() + 4);
                                            shots[i2].setY(shots[i2].getY() - 14);
                                            break;
                                        case 4:
                                            shots[i2].setX(shots[i2].getX() - 8);
                                            shots[i2].setY(shots[i2].getY() - 13);
                                            break;
                                        case 5:
                                            shots[i2].setX(shots[i2].getX() + 8);
                                            shots[i2].setY(shots[i2].getY() - 13);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (shots[i2].getX() > 240 || shots[i2].getX() < 0 || shots[i2].getY() < 0 || shots[i2].getY() > 320) {
                                    shots[i2].setEnabled(false);
                                }
                                for (int i3 = 0; i3 < waves.size(); i3++) {
                                    Sprite[] group = (Sprite[]) waves.elementAt(i3);
                                    for (int i4 = 0; group != null && i4 < group.length; i4++) {
                                        if (group[i4] != null && group[i4].isEnabled()) {
                                            // Enemies whose y is still within the HUD bar cannot
                                            // be hit, so waves entering from the top are safe
                                            // until they clear it.
                                            int height = getImage("/top.png").getHeight();
                                            if (group[i4].getY() > height && group[i4].collidesWith(this, shots[i2])) {
                                                shots[i2].setEnabled(false);
                                                // Each hit costs the enemy the plane's damage value
                                                // Config.levelStats[level - 1][1] and leaves a hit
                                                // effect at the enemy's position.
                                                group[i4].setHp(group[i4].getHp() - Config.levelStats[level - 1][1]);
                                                Sprite2 hit;
                                                if (gate != 3 && gate != 7 && gate != 11 && gate != 15) {
                                                    hit = new Sprite2(Config.hitEffectImages);
                                                } else {
                                                    hit = new Sprite2(Config.hitEffectImages);
                                                }
                                                hit.setX(group[i4].getX());
                                                hit.setY(group[i4].getY());
                                                explosions.addElement(hit);
                                                // Kills only count while the stage is still
                                                // undecided, so nothing is scored after the result
                                                // is set.
                                                if (group[i4].getHp() <= 0 && outcome == 0) {
                                                    group[i4].setEnabled(false);
                                                    // Killing any enemy on a boss gate wins at once: the
                                                    // kill point is stored in boss and five blast sparks
                                                    // are scattered around it.
                                                    if (gate == 3 || gate == 7 || gate == 11 || gate == 15) {
                                                        boss.setX(group[i4].getX());
                                                        boss.setY(group[i4].getY());
                                                        for (int i5 = 0; i5 < 5; i5++) {
                                                            // Random.nextInt() % 6 lies in -5 to 5, so the
                                                            // multiplier runs from -4 to 6 fifths of the boss
                                                            // size and sparks can land on either side of it.
                                                            Sprite2 spark;
                                                            (spark = new Sprite2(Config.blastImages)).setX(boss.getX() + (random.nextInt() % 6 + 1) * boss.getWidth(this) / 5);
                                                            spark.setY(boss.getY() + (random.nextInt() % 6 + 1) * boss.getHeight(this) / 5);
                                                            sparks.addElement(spark);
                                                        }
                                                        outcome = 2;
                                                    }
                                                    // The kill explosion carries the enemy's drop type
                                                    // in userData, so drawSparks can later drop that
                                                    // item; the enemy's score value is added right away.
                                                    Sprite2 scorePop;
                                                    (scorePop = new Sprite2(Config.explosionImages)).setX(group[i4].getX());
                                                    if (gate != 3 && gate != 7 && gate != 11 && gate != 15) {
                                                        scorePop.setY(group[i4].getY());
                                                    } else {
                                                        scorePop.setY(group[i4].getY());
                                                    }
                                                    scorePop.setUserData(new int[]{group[i4].getDropType()});
                                                    score += group[i4].getScoreValue();
                                                    sparks.addElement(scorePop);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The win and loss check sits inside the per-shot loop, so it runs
                                // only while at least one volley is in flight. Normal gates win
                                // once the script is spent with no waves or sparks left, boss
                                // gates once no waves remain, and zero health loses on either.
                                if (!bombing) {
                                    if (gate != 3 && gate != 7 && gate != 11 && gate != 15) {
                                        if (health > 0) {
                                            if (stageLines.length == stageIndex && waves.size() == 0 && sparks.size() == 0) {
                                                outcome = 2;
                                            }
                                        } else {
                                            outcome = 3;
                                        }
                                    } else if (health > 0) {
                                        if (waves.size() == 0) {
                                            outcome = 2;
                                        }
                                    } else {
                                        outcome = 3;
                                    }
                                }
                                if (!shots[i2].isEnabled()) {
                                    dead++;
                                }
                            }
                        }
                        // A volley counts as finished only when every shot in it is disabled,
                        // whether by a hit or by leaving the screen.
                        if (dead == shots.length) {
                            playerShots.removeElement(shots);
                            continue;
                        }
                        i++;
                    }
                    // Pickups fall 2 px per step and are removed below 320. When one touches the
                    // ship its effect is applied by type and it is removed without advancing the
                    // index.
                    if (pickups.size() > 0) {
                        if (pickups.size() > 0) {
                            int i1 = 0;
                            while (i1 < pickups.size()) {
                                Sprite2 pick;
                                if ((pick = (Sprite2) pickups.elementAt(i1)) != null) {
                                    if (pick.collidesWith(this, player)) {
                                        int[] data;
                                        if ((data = (int[]) pick.getUserData()) != null) {
                                            switch (data[0]) {
                                                case 1:
                                                    // Health pickups give 20 up to the plane's maximum:
                                                    // at a maximum of 100, health 90 becomes 100 rather
                                                    // than 110.
                                                    if (health + 20 > Config.levelStats[level - 1][0]) {
                                                        health = Config.levelStats[level - 1][0];
                                                        break;
                                                    }
                                                    health += 20;
                                                    break;
                                                case 2:
                                                    bombs++;
                                                    break;
                                                case 3:
                                                    // Power is capped at 2; on plane type 3 an extra
                                                    // power pickup at the cap also sends the escorts
                                                    // back to the bottom centre.
                                                    weaponLevel++;
                                                    if (weaponLevel > 2) {
                                                        if (level == 3) {
                                                            targetPos[0] = 120;
                                                            targetPos[1] = 320;
                                                        }
                                                        weaponLevel = 2;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            pickups.removeElement(pick);
                                        }
                                        continue;
                                    }
                                    pick.setY(pick.getY() + 2);
                                    if (pick.getY() > 320) {
                                        pickups.removeElement(pick);
                                        continue;
                                    }
                                    i1++;
                                    continue;
                                }
                                pickups.removeElement(pick);
                            }
                        }
                    }
                    // Enemy logic only runs when no bomb is active. While a bomb is active, the
                    // method goes on to the missile code below instead.
                    if (!bombing) {
                        int i1 = 0;
                        while (i1 < waves.size()) {
                            Sprite[] group = (Sprite[]) waves.elementAt(i1);
                            int dead = 0;
                            for (int i3 = 0; i3 < group.length; i3++) {
                                if (group[i3] != null) {
                                    group[i3].update();
                                    // An enemy that is inactive and has passed y 30 gets a new
                                    // attack aimed at the ship's current position, then becomes
                                    // active, so each enemy fires once per activation.
                                    if (!group[i3].isActive() && group[i3].getY() > 30) {
                                        group[i3].spawnHitbox(player.getX(), player.getY());
                                        group[i3].setActive(true);
                                    }
                                    // Body contact hurts once and then again after more than 1000
                                    // ms of continued contact, because removed stays set until the
                                    // timer runs out or the contact ends.
                                    if (group[i3].collidesWith(this, player)) {
                                        if (!group[i3].isRemoved()) {
                                            group[i3].setRemoved(true);
                                            group[i3].resetTime();
                                            // Weapon level is lost before health. A hit at level 1
                                            // costs no health and on plane type 3 recalls the
                                            // escorts to the bottom centre.
                                            if (weaponLevel > 0) {
                                                weaponLevel--;
                                                if (level == 3) {
                                                    homing = false;
                                                    targetPos[0] = 120;
                                                    targetPos[1] = 320;
                                                }
                                            } else {
                                                health -= group[i3].getAttack();
                                                if (health < 0) {
                                                    health = 0;
                                                }
                                            }
                                        } else if (System.currentTimeMillis() - group[i3].getLastTime() > 1000L) {
                                            group[i3].setRemoved(false);
                                        }
                                    } else {
                                        group[i3].setRemoved(false);
                                    }
                                    // Each attack pattern is advanced and tested against the ship;
                                    // every hit it reports costs one weapon level or the enemy's
                                    // attack value, and spent patterns are dropped.
                                    BulletPattern[] patterns = group[i3].getHitboxes();
                                    for (int i4 = 0; patterns != null && i4 < patterns.length; i4++) {
                                        patterns[i4].update();
                                        int[] hits;
                                        if ((hits = patterns[i4].checkHits(this, player)) != null) {
                                            for (int i5 = 0; i5 < hits.length; i5++) {
                                                if (weaponLevel > 0) {
                                                    weaponLevel--;
                                                    if (level == 3) {
                                                        homing = false;
                                                        targetPos[0] = 120;
                                                        targetPos[1] = 320;
                                                    }
                                                } else {
                                                    health -= group[i3].getAttack();
                                                    if (health < 0) {
                                                        health = 0;
                                                    }
                                                }
                                            }
                                        }
                                        if (!patterns[i4].hasActive()) {
                                            group[i3].removeHitbox(patterns[i4]);
                                        }
                                    }
                                    // A disabled enemy keeps its slot while its bullets are still
                                    // in the air, so they keep flying and hurting after it dies.
                                    if (group[i3].getHitboxes() == null && !group[i3].isEnabled()) {
                                        group[i3] = null;
                                    }
                                } else {
                                    dead++;
                                }
                            }
                            if (dead == group.length) {
                                waves.removeElementAt(i1);
                                continue;
                            }
                            i1++;
                        }
                        return;
                    }
                    getImage("/daodan.png").getWidth();
                    int missileHeight = getImage("/daodan.png").getHeight();
                    // Five missiles start below the screen at x 24, 72, 120, 168 and 216 in a V:
                    // the centre one lowest in offset, then the inner pair, then the outer pair,
                    // spaced by three fifths of the missile image height. A 50 px image gives
                    // offsets of 0, 30 and 60.
                    if (missiles == null) {
                        missiles = new Sprite2[5];
                        int flameHeight = getImage(Config.missileImages[0]).getHeight();
                        for (int i1 = 0; i1 < missiles.length; i1++) {
                            missiles[i1] = new Sprite2(Config.missileImages);
                            missiles[i1].setX(i1 * 48 + 24);
                            switch (i1) {
                                case 0:
                                case 4:
                                    missiles[i1].setY(320 + ((missileHeight / 5 * 3) << 1) + flameHeight / 2);
                                    break;
                                case 1:
                                case 3:
                                    missiles[i1].setY(320 + missileHeight / 5 * 3 + flameHeight / 2);
                                    break;
                                case 2:
                                    missiles[i1].setY(320 + flameHeight / 2);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Missiles rise 30 px per step, no matter how fast the ship moves.
                    for (int i1 = 0; i1 < missiles.length; i1++) {
                        missiles[i1].setY(missiles[i1].getY() - 30);
                    }
                    // A missile that is above an enemy bullet destroys that bullet with an
                    // explosion spark. Enemies are damaged by 100 for each missile above them on
                    // normal gates, but boss gates take one 100-point hit per bomb.
                    for (int i1 = 0; i1 < waves.size(); i1++) {
                        Sprite[] group = (Sprite[]) waves.elementAt(i1);
                        for (int i2 = 0; i2 < group.length; i2++) {
                            if (group[i2] != null) {
                                BulletPattern[] patterns = group[i2].getHitboxes();
                                for (int i3 = 0; patterns != null && i3 < patterns.length; i3++) {
                                    Sprite2[] sprites;
                                    if ((sprites = patterns[i3].getSprites()) != null && sprites.length > 0) {
                                        for (int i4 = 0; i4 < sprites.length; i4++) {
                                            for (int i5 = 0; i5 < missiles.length; i5++) {
                                                if (missiles[i5].getY() < sprites[i4].getY() && sprites[i4].isEnabled()) {
                                                    sprites[i4].setEnabled(false);
                                                    Sprite2 hit;
                                                    (hit = new Sprite2(Config.explosionImages)).setX(sprites[i4].getX());
                                                    hit.setY(sprites[i4].getY());
                                                    sparks.addElement(hit);
                                                }
                                            }
                                        }
                                    }
                                }
                                for (int i3 = 0; i3 < missiles.length; i3++) {
                                    if (missiles[i3].getY() < group[i2].getY() && group[i2].isEnabled()) {
                                        if (gate != 3 && gate != 7 && gate != 11 && gate != 15) {
                                            group[i2].setHp(group[i2].getHp() - 100);
                                            if (group[i2].getHp() <= 0) {
                                                group[i2].setEnabled(false);
                                            }
                                        } else if (!bossHurt) {
                                            System.out.println("=======================血量:" + group[i2].getHp());
                                            group[i2].setHp(group[i2].getHp() - 100);
                                            if (group[i2].getHp() <= 0) {
                                                group[i2].setEnabled(false);
                                                if (group[i2].getHp() <= 0) {
                                                    boss.setX(group[i2].getX());
                                                    boss.setY(group[i2].getY());
                                                    outcome = 2;
                                                }
                                            }
                                            bossHurt = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Counts missiles above the top edge; when all five are out, the bomb ends,
                    // its sparks are cleared and the missiles are released for the next bomb.
                    int i1 = 0;
                    for (int i2 = 0; missiles != null && i2 < missiles.length; i2++) {
                        if (missiles[i2].getY() < 0) {
                            i1++;
                        }
                    }
                    if (missiles != null && i1 == missiles.length) {
                        System.gc();
                        bombing = false;
                        sparks.removeAllElements();
                        missiles = null;
                    }
                    return;
                }
                // While the pause menu or shop is open the wave timer restarts, so closing them
                // delays the next wave by its full time.
                spawnTimer = 1;
                return;
            default:
                break;
        }
    }

    /**
     * Draws the current scene. The battle layers background, stage number, enemies, shots, ship,
     * missiles, sparks, pickups, dialogs and HUD in that order, with the pause menu and shop drawn
     * on top of everything.
     */
    protected final void paint(Graphics graphics) {
        int x;
        switch (getState()) {
            case 2:
                switch (scene) {
                    case 1:
                        Screen.fillBackground(graphics, 16777215);
                        // logo_1 shows for the first 2 s, then logo_2 until initialize switches
                        // scenes after Config.logoDuration.
                        if (System.currentTimeMillis() - startTime < 2000L) {
                            drawImage(graphics, getImage("/logo_1.png"), 120, 160, 3);
                        } else {
                            drawImage(graphics, getImage("/logo_2.png"), 120, 160, 3);
                        }
                        return;

                    case 2: {
                        Screen.fillBackground(graphics, 0);
                        drawImage(graphics, getImage("/back.png"), 0, 0, 20);
                        graphics.setColor(0xffffff);
                        char[] prompt = "关闭声音更流畅？".toCharArray();
                        int lineW = font.charsWidth(prompt, 0, prompt.length);
                        int baseY = (320 - font.getHeight()) / 2;
                        int baseX = (240 - lineW) / 2;

                        drawText(graphics, font, "关闭声音更流畅？", baseX, baseY, 20, 1, 1472742, 9633782);
                        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT in MIDP Graphics. The
                        // left label answers no to turning sound off, which matches key -6 turning
                        // sound on.
                        drawText(graphics, font, "否", 0, 320, 36, 1, 1472742, 9633782);
                        drawText(graphics, font, "是", 240, 320, 40, 1, 1472742, 9633782);
                        return;
                    }

                    case 3: {
                        Screen.fillBackground(graphics, 0);
                        drawImage(graphics, getImage("/back.png"), 0, 0, 20);
                        // The intro picture follows dialogIndex, so intro entry 0 shows /gs1.png
                        // inside the /kuang.png frame.
                        Image sheet = getImage("/gs" + (dialogIndex + 1) + ".png");
                        int sheetW = sheet.getWidth();
                        int sheetH = sheet.getHeight();
                        drawImage(graphics, sheet, Config.stagePos[0], Config.stagePos[1], 3);
                        drawImage(graphics, getImage("/kuang.png"), Config.stagePos[0], Config.stagePos[1], 3);
                        frame++;

                        drawImage(graphics, getImage("/dialog.png"), 0, Config.introTextRect[1] - 5, 20);

                        if (textLines != null) {
                            int perPage = Config.introTextRect[3] / font.getHeight();
                            int start = pageIndex * perPage;
                            for (int j = start; j < start + perPage && j < textLines.length; j++) {
                                int ly = Config.introTextRect[1] + (j % perPage) * font.getHeight();
                                graphics.setColor(0xffffff);
                                drawText(graphics, font, textLines[j], Config.introTextRect[0], ly, 20, 1, 1472742, 9633782);
                            }
                            graphics.setClip(0, 0, 240, 320);
                            scrollBar.setX(120);
                            scrollBar.setY(Config.introTextRect[1] + Config.introTextRect[3] + scrollBar.getHeight(this) / 2);
                            scrollBar.draw(this, graphics);
                        }
                        return;
                    }

                    case 4:
                        Screen.fillBackground(graphics, 0xffffff);
                        drawImage(graphics, getImage("/fengmian.png"), 0, 0, 20);
                        if (anyKeySprite != null) {
                            anyKeySprite.draw(this, graphics);
                        }
                        return;

                    case 5:
                        drawMainMenu(graphics);
                        return;

                    case 6:
                        drawOptions(graphics);
                        return;

                    case 7:
                        drawHelp(graphics);
                        return;

                    case 8:
                        drawAbout(graphics);
                        return;

                    case 9:
                        drawPlaneSelect(graphics);
                        return;

                    case 10: {
                        Screen.fillBackground(graphics, 0);
                        drawImage(graphics, getImage("/back.png"), 0, 0, 20);
                        graphics.setColor(0xffffff);
                        char[] askTut = "是否进入教学？".toCharArray();
                        int askTutW = font.charsWidth(askTut, 0, askTut.length);
                        int askTutX = (240 - askTutW) / 2;
                        int askTutY = (320 - font.getHeight()) / 2;
                        drawText(graphics, font, "是否进入教学？", askTutX, askTutY, 20, 1, 1472742, 9633782);
                        // Here the left key -6 starts the tutorial and the right key -7 goes
                        // straight to battle, matching the yes and no labels.
                        drawText(graphics, font, "是", 0, 320, 36, 1, 1472742, 9633782);
                        drawText(graphics, font, "否", 240, 320, 40, 1, 1472742, 9633782);
                        return;
                    }

                    case 12: {
                        Screen.fillBackground(graphics, 0);
                        graphics.setClip(0, 0, 240, 320);
                        scrollY += 2;
                        if (bgHeight == 0) {
                            bgHeight = getImage(bgPath).getHeight();
                            bgWidth = getImage(bgPath).getWidth();
                        }
                        // Wrapping by the image height makes the background repeat endlessly as it
                        // scrolls.
                        if (scrollY > 0) {
                            scrollY -= bgHeight;
                        }
                        x = scrollY;
                        if (bombing) {
                            // Each bomb gives two white frames that alternate with normal ones:
                            // flashCount goes 0 to 1 (white), then a normal frame, then 1 to 2
                            // (white), then normal frames until the next bomb resets the count.
                            if (flashPhase == 0) {
                                if (flashCount < 2) {
                                    flashCount++;
                                    flashPhase = 1;
                                } else {
                                    flashPhase = 0;
                                }
                            } else {
                                flashPhase = 0;
                            }
                            if (flashPhase == 0) {
                                // When less than a screen of the image is left below the offset,
                                // the lower part is drawn at the top and the rest is filled from
                                // the image's start. With bgHeight 480 and x -300, source rows 300
                                // to 479 fill y 0 to 179 and rows 0 to 139 fill the remaining 140
                                // px.
                                if (bgHeight + x < 320) {
                                    graphics.drawRegion(getImage(bgPath), 0, -x, bgWidth, bgHeight + x, 0, 0, 0, 20);
                                    graphics.drawRegion(getImage(bgPath), 0, 0, bgWidth, 320 - (bgHeight + x), 0, 0, bgHeight + x, 20);
                                } else {
                                    graphics.drawRegion(getImage(bgPath), 0, -x, bgWidth, 320, 0, 0, 0, 20);
                                }
                            } else {
                                graphics.setColor(0xffffff);
                                graphics.fillRect(0, 0, 240, 320);
                            }
                        } else if (bgHeight + x < 320) {
                            graphics.drawRegion(getImage(bgPath), 0, -x, bgWidth, bgHeight + x, 0, 0, 0, 20);
                            graphics.drawRegion(getImage(bgPath), 0, 0, bgWidth, 320 - (bgHeight + x), 0, 0, bgHeight + x, 20);
                        } else {
                            graphics.drawRegion(getImage(bgPath), 0, -x, bgWidth, 320, 0, 0, 0, 20);
                        }
                        // The stage number uses three cells of /num3.png, whose width holds five.
                        // The left cell is cell gate / 4 + 1, the middle is cell 0 and the right
                        // is cell gate % 4 + 1, so gate 5 draws cells 2, 0, 2.
                        Image imgN = getImage("/num3.png");
                        int digW = imgN.getWidth() / 5;
                        int digH = imgN.getHeight() + 5;
                        int baseLeft = (240 - digW * 3) / 2;
                        int top = 320 - digH;
                        graphics.setClip(baseLeft, top, digW, digH);
                        drawImage(graphics, imgN, baseLeft - digW * (gate / 4 + 1), top, 20);
                        graphics.setClip(baseLeft + digW, top, digW, digH);
                        drawImage(graphics, imgN, baseLeft + digW, top, 20);
                        graphics.setClip(baseLeft + digW * 2, top, digW, digH);
                        drawImage(graphics, imgN, baseLeft + digW * 2 - digW * (gate % 4 + 1), top, 20);
                        drawEnemies(graphics);
                        drawPlayerShots(graphics);
                        drawPlayer(graphics);
                        timestamps[2] = System.currentTimeMillis();
                        if (bombing) {
                            drawMissiles(graphics);
                        }
                        drawSparks(graphics);
                        drawPickups(graphics);
                        // After a win on a boss gate the waves are cleared each frame until five
                        // chase sparks have gone off, and only then does the victory dialog
                        // appear.
                        if (outcome != 0) {
                            if (outcome == 2 && sendOk) {
                                graphics.setClip(0, 0, 240, 320);
                                if (gate != 3 && gate != 7 && gate != 11 && gate != 15) {
                                    drawVictoryDialog(graphics);
                                } else if (chaseCount < 5) {
                                    waves.removeAllElements();
                                } else {
                                    drawVictoryDialog(graphics);
                                }
                            } else {
                                graphics.setClip(0, 0, 240, 320);
                                if (outcome == 1) {
                                    drawImage(graphics, getImage("/fail.png"), 120, 160, 3);
                                }
                            }
                        }
                        // The opening dialog is hidden while the battle's message count falls
                        // short, since the prompt takes over in that case.
                        if (inDialog && sendOk) {
                            drawDialog(graphics);
                        }
                        if (bombing) {
                            drawEffectSprites(graphics);
                        }
                        drawHud(graphics);
                        if (pauseMenuOpen) {
                            drawPauseMenu(graphics);
                        }
                        if (shopOpen) {
                            drawShop(graphics);
                        }
                        return;
                    }

                    case 13:
                        drawPrompt(graphics);
                        return;

                    default:
                        return;
                }

            default:
                break;
        }
    }

    /**
     * Routes a key to the current scene. Keys 50, 56, 52 and 54 are the MIDP codes for the number
     * keys 2, 8, 4 and 6, paired with the negative codes the game uses for up, down, left and
     * right. -5 and 53 act as the centre key, and -6 and -7 are the two keys the touch corners
     * also produce.
     */
    protected final void keyPressed(int keyCode) {
        if (getState() == 1) return;
        super.keyPressed(keyCode);

        switch (scene) {
            case 1:
                return;

            case 2:
                // Either soft key records the sound choice and moves on to the cover screen; other
                // keys do nothing here.
                if (keyCode == -6 || keyCode == -7) {
                    switch (keyCode) {
                        case -7:
                            Config.soundOn = false;
                            GameScreen2.soundManager.stop();
                            break;
                        case -6:
                            Config.soundOn = true;
                            Screen.playSound(0);
                            break;
                        default:
                            break;
                    }
                    GameScreen2.switchScene(new GameScreen(1), new int[]{4}, true);
                    return;
                }
                break;

            case 3:
                if ((keyCode == 53 || keyCode == -5) && textLines != null) {
                    int linesPerPage = Config.introTextRect[3] / font.getHeight();
                    // Pages are the line count over lines per page, rounded up: 9 lines at 4 per
                    // page give 3 pages.
                    int totalPages = textLines.length / linesPerPage * linesPerPage == textLines.length ?
                            textLines.length / linesPerPage :
                            textLines.length / linesPerPage + 1;
                    if (++pageIndex > totalPages - 1) {
                        dialogIndex++;
                        pageIndex = 0;
                        textLines = null;
                        // After the third intro entry the main menu opens.
                        if (dialogIndex > 2) {
                            GameScreen2.switchScene(new GameScreen(1), new int[]{5}, true);
                            textLines = null;
                            dialogIndex = 0;
                            dialogIndex = 0;
                        }
                    }
                }
                break;

            case 4:
                // Any key on the cover preloads the intro images through a loading scene, which
                // then opens the intro (scene 3).
                LoadingScene lo = new LoadingScene();
                lo.setNextScene(new GameScreen(1));
                lo.setNextSceneArg(new int[]{3});
                lo.setPendingImages(new String[]{"/back.png", "/kuang.png"
                        , "/gs1.png", "/gs2.png", "/gs3.png", "/dialog.png"
                        , "/key5_1.png", "/key5_2.png"});
                GameScreen2.switchScene(lo, null, true);
                return;

            case 5:
                switch (keyCode) {
                    case -1:
                    case 50:
                        selection--;
                        // The six menu rows wrap, so moving up from row 0 lands on row 5.
                        if (selection < 0) {
                            selection = 5;
                        }
                        break;

                    case -2:
                    case 56:
                        selection++;
                        if (selection > 5) {
                            selection = 0;
                        }
                        break;

                    case 53:    // '5'
                    case -5:
                        switch (selection) {
                            case 0: {
                                // A new game rewrites the saved gate, score, weapon, health and
                                // bombs, bumps the "playnum" counter and saves before plane
                                // selection. Health uses this menu screen's level, which is 1.
                                Portal.store.setValue("curr_gate", "0");
                                Portal.store.setValue("curr_fz", "0");
                                Portal.store.setValue("daojunum", "0");
                                Portal.store.setValue("curr_xl",
                                        String.valueOf(Config.levelStats[level - 1][0]));
                                Portal.store.setValue("curr_bs", "3");
                                int plays0 = Integer.parseInt(Portal.store.getValues("playnum")[0]) + 1;
                                Portal.store.setValue("playnum", String.valueOf(plays0));
                                Portal.store.save();
                                GameScreen2.switchScene(new GameScreen(1), new int[]{9}, true);
                                selection = 0;
                                textLines = null;
                                pageIndex = 0;
                                dialogIndex = 0;
                                break;
                            }

                            case 1: {
                                // Continue needs the "goonjihuo" counter to reach prices[1]
                                // divided by the unit price; otherwise the prompt opens with kind
                                // 2. The saved progress is left as it is.
                                if (Integer.parseInt(Portal.store.getValues("goonjihuo")[0]) < prices[1] / Integer.parseInt(Portal.store.getValues("getFeeSMSUnitPrice")[0])) {
                                    scene = 13;
                                    resultKind = 2;
                                    sendOk = false;
                                    break;
                                }
                                GameScreen2.switchScene(new GameScreen(1), new int[]{9}, true);
                                selection = 0;
                                textLines = null;
                                pageIndex = 0;
                                dialogIndex = 0;
                                int plays1 = Integer.parseInt(Portal.store.getValues("playnum")[0]) + 1;
                                Portal.store.setValue("playnum", String.valueOf(plays1));
                                Portal.store.save();
                                break;
                            }

                            case 2:
                                scene = 6;
                                break;

                            case 3:
                                scene = 7;
                                // setWrappedText breaks lines at each '#', so "# #" leaves a line
                                // holding a single space between entries.
                                setWrappedText("操作说明：# #上下移动：导航键上下或数字键2、8键"
                                        + "# #左右移动：导航键左右或数字键4、6"
                                        + "# #空中支援：中键或5键"
                                        + "# #战斗状态呼出菜单键：战斗状态右软键"
                                        + "# #返回键：菜单界面右软键"
                                        + "# #胜利条件：##消灭所有怪物引出最终Boss，并将其击败，且己方飞机血量不低于0即胜利。当血量等于0时，即失败。#"
                                        , Config.textRect);
                                break;
                            case 4:
                                setWrappedText("示例游戏工作室# #客服电话:000-00000000#"
                                        , Config.textRect);
                                scene = 8;
                                break;
                            case 5:
                                Portal.instance.quit();
                                return;
                            default:
                                return;
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 6:
                if (keyCode == -6 || keyCode == -7) {
                    switch (keyCode) {
                        case -7:
                            Config.soundOn = false;
                            GameScreen2.soundManager.stop();
                            break;
                        case -6:
                            Config.soundOn = true;
                            Screen.playSound(0);
                            break;
                        default:
                            break;
                    }
                    scene = 5;
                    return;
                }
                break;

            case 7:
            case 8:
                if (keyCode == -7) {
                    scene = 5;
                    return;
                }
                // Scrolling moves by one line and is clamped to 0..maxScroll.
                if (keyCode == -2 || keyCode == 56) {
                    scrollPos++;
                    if (scrollPos > maxScroll) {
                        scrollPos = maxScroll;
                    }
                    return;
                }
                if (keyCode == -1 || keyCode == 50) {
                    scrollPos--;
                    if (scrollPos < 0) {
                        scrollPos = 0;
                    }
                }
                break;

            case 9:
                switch (keyCode) {
                    case -3:
                    case 52:
                        selection--;
                        // Changing plane resets paging and clears textLines so initialize wraps
                        // the new plane's description.
                        if (selection < 0) selection = 2;
                        dialogIndex = selection;
                        pageIndex = 0;
                        textLines = null;
                        break;

                    case -4:
                    case 54:
                        selection++;
                        if (selection > 2) selection = 0;
                        dialogIndex = selection;
                        pageIndex = 0;
                        textLines = null;
                        break;

                    case -7:
                        GameScreen2.switchScene(new GameScreen(1), new int[]{5}, true);
                        selection = 0;
                        break;

                    case -6: {
                        // Confirming passes the plane type (selection + 1) to the tutorial prompt.
                        // On the very first play the stored health becomes that plane's maximum.
                        GameScreen2.switchScene(new GameScreen(1), new int[]{10, selection + 1}, true);
                        int plays2 = Integer.parseInt(Portal.store.getValues("playnum")[0]);
                        if (plays2 == 0) {
                            Portal.store.setValue("curr_xl",
                                    String.valueOf(Config.levelStats[selection][0]));
                        }
                        Portal.store.setValue("playnum", String.valueOf(plays2 + 1));
                        Portal.store.save();
                        selection = 0;
                        break;
                    }

                    case 53:
                    case -5:
                        // The centre key pages through a long description and confirms after its
                        // last page; a short one confirms at once.
                        if (textLines != null) {
                            int linesPerPage = Config.planeTextRect[3] / font.getHeight();
                            int totalPages = textLines.length / linesPerPage * linesPerPage == textLines.length ?
                                    textLines.length / linesPerPage :
                                    textLines.length / linesPerPage + 1;
                            if (++pageIndex > totalPages - 1) {
                                pageIndex = 0;
                                GameScreen2.switchScene(new GameScreen(1), new int[]{10, selection + 1}, true);
                                selection = 0;
                            }
                            break;
                        }
                        GameScreen2.switchScene(new GameScreen(1), new int[]{10, selection + 1}, true);
                        selection = 0;
                        break;

                    default:
                        break;
                }
                break;

            case 10: {
                int[] args = (int[]) getAttachment();

                if (keyCode == -7) {
                    // args[1] is the plane type from the plane screen. The battle images for the
                    // saved gate and that plane are preloaded before scene 12 opens.
                    if (args.length == 2) {
                        if (Config.soundOn) {
                            Screen.playSound(0);
                        }
                        GameScreen gs = new GameScreen(args[1]);
                        LoadingScene lo1 = new LoadingScene();
                        lo1.setNextScene(gs);
                        lo1.setNextSceneArg(new int[]{12});
                        lo1.setPendingImages(BulletPattern.getImagePaths(gate, args[1]));
                        GameScreen2.switchScene(lo1, null, true);
                        return;
                    }
                    break;
                }
                // The tutorial runs on its own screen class, opened at scene 11 with the plane
                // type and gate 0 images.
                if (keyCode == -6) {
                    TutorialBattleScreen lc = new TutorialBattleScreen();
                    if (args.length == 2) {
                        LoadingScene loadScreen = new LoadingScene();
                        loadScreen.setNextScene(lc);
                        loadScreen.setNextSceneArg(new int[]{11, args[1]});
                        loadScreen.setPendingImages(BulletPattern.getImagePaths(0, args[1]));
                        GameScreen2.switchScene(loadScreen, null, true);
                    }
                    return;
                }
                break;
            }

            case 12:
                if (getState() != 2) return;
                // After the final win any key returns to the main menu.
                if (won) {
                    GameScreen gs = new GameScreen(1);
                    selection = 0;
                    subState = 0;
                    pauseMenuOpen = false;
                    shopOpen = false;
                    GameScreen2.switchScene(gs, new int[]{5}, true);
                    return;
                }

                if (inDialog) {
                    // Same page count as the intro but over the dialog box; after the last line of
                    // the opening script inDialog ends and the battle starts.
                    if ((keyCode == 53 || keyCode == -5) && textLines != null) {
                        int linesPerPage = Config.dialogBox[3] / font.getHeight();
                        int totalPages = textLines.length / linesPerPage * linesPerPage == textLines.length ?
                                textLines.length / linesPerPage :
                                textLines.length / linesPerPage + 1;
                        if (++pageIndex > totalPages - 1) {
                            dialogIndex++;
                            pageIndex = 0;
                            textLines = null;
                            if (dialogIndex > dialogLines.length - 1) {
                                dialogIndex = 0;
                                pageIndex = 0;
                                inDialog = false;
                            }
                        }
                    }
                } else if (!pauseMenuOpen && !shopOpen) {
                    // A bomb needs no dialog running, no bomb already active, and at least one
                    // bomb left.
                    if (!talking && !bombing && bombs > 0) {
                        switch (keyCode) {
                            case -5:
                            case 53:
                                bombing = true;
                                for (int i1 = 0; i1 < 10; i1++) {
                                    Sprite2 spark;
                                    (spark = new Sprite2(Config.blastImages)).setX((Math.abs(random.nextInt() % 6) + 1) * 240 / 5);
                                    spark.setY((Math.abs(random.nextInt() % 6) + 1) * 320 / 5);
                                    sparks.addElement(spark);
                                }
                                // On normal gates the bomb clears every wave at once, dropping
                                // each enemy's item where it stood; on boss gates the waves stay
                                // so the missiles can deal their single hit.
                                if (gate != 3 && gate != 7 && gate != 11 && gate != 15) {
                                    for (int i1 = 0; waves != null && i1 < waves.size(); i1++) {
                                        Sprite[] group = (Sprite[]) waves.elementAt(i1);
                                        for (int i2 = 0; group != null && i2 < group.length; i2++) {
                                            if (group[i2] != null) {
                                                Sprite2 item = null;
                                                switch (group[i2].getDropType()) {
                                                    case 1:
                                                        item = new Sprite2(Config.healthItemImages);
                                                        break;
                                                    case 2:
                                                        item = new Sprite2(Config.bombItemImages);
                                                        break;
                                                    case 3:
                                                        item = new Sprite2(Config.powerItemImages);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                if (item != null) {
                                                    item.setX(group[i2].getX());
                                                    item.setY(group[i2].getY());
                                                    item.setCollisionShape(Config.itemShapes[group[i2].getDropType() - 1]);
                                                    item.setUserData(new int[]{group[i2].getDropType()});
                                                    pickups.addElement(item);
                                                }
                                            }
                                        }
                                    }
                                    waves.removeAllElements();
                                }
                                bossHurt = false;
                                flashCount = 0;
                                bombs--;
                                break;
                            default:
                                break;
                        }
                        timestamps[0] = System.currentTimeMillis();
                    }
                    // The left soft key opens the pause menu and the right one the shop; both stop
                    // the battle step in initialize until they close.
                    if (keyCode == -6) {
                        pauseMenuOpen = true;
                        subState = 0;
                        selection = 0;
                    }
                    if (keyCode == -7) {
                        shopOpen = true;
                        selection = 0;
                    }
                } else {
                    if (pauseMenuOpen) {
                        if (subState == 0) {
                            switch (keyCode) {
                                case -6:
                                    pauseMenuOpen = false;
                                    subState = 0;
                                    selection = 0;
                                    break;
                                case -5:
                                case 53:
                                    // Menu rows are resume, help, sound and back to the main menu,
                                    // in that order.
                                    switch (selection) {
                                        case 0:
                                            pauseMenuOpen = false;
                                            subState = 0;
                                            selection = 0;
                                            break;
                                        case 1:
                                            setWrappedText("操作说明：# #上下移动：导航键上下或数字键2、8键"
                                                    + "# #左右移动：导航键左右或数字键4、6"
                                                    + "# #空中支援：中键或5键"
                                                    + "# #战斗状态呼出菜单键：战斗状态右软键"
                                                    + "# #返回键：菜单界面右软键"
                                                    + "# #胜利条件：##消灭所有怪物引出最终Boss，并将其击败，且己方飞机血量不低于0即胜利。当血量等于0时，即失败。#"
                                                    , Config.textRect);
                                            subState = 1;
                                            break;
                                        case 2:
                                            subState = 2;
                                            break;
                                        case 3: {
                                            GameScreen gsScreen = new GameScreen(1);
                                            selection = 0;
                                            subState = 0;
                                            pauseMenuOpen = false;
                                            if (Config.soundOn) {
                                                Screen.playSound(0);
                                            }
                                            GameScreen2.switchScene(gsScreen, new int[]{5}, true);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                case -2:
                                case 56:
                                    selection++;
                                    if (selection > 3) {
                                        selection = 0;
                                    }
                                    break;
                                case -1:
                                case 50:
                                    selection--;
                                    if (selection < 0) {
                                        selection = 3;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (subState == 1) {
                            if (keyCode == -2 || keyCode == 56) {
                                scrollPos++;
                                if (scrollPos > maxScroll) {
                                    scrollPos = maxScroll;
                                }
                            } else if (keyCode == -1 || keyCode == 50) {
                                scrollPos--;
                                if (scrollPos < 0) {
                                    scrollPos = 0;
                                }
                            } else if (keyCode == -7) {
                                // The right soft key leaves the help page back to the pause list.
                                subState = 0;
                            }
                        } else if (subState == 2 && (keyCode == -6 || keyCode == -7)) {
                            switch (keyCode) {
                                case -7:
                                    Config.soundOn = false;
                                    GameScreen2.soundManager.stop();
                                    break;
                                case -6:
                                    Config.soundOn = true;
                                    Screen.playSound(0);
                                    break;
                                default:
                                    break;
                            }
                            subState = 0;
                        }
                    }

                    if (shopOpen) {
                        pauseFlag = false;
                        switch (keyCode) {
                            case -7:
                                shopOpen = false;
                                selection = 0;
                                break;

                            case -6:
                            case -5:
                            case 53: {
                                // A purchase costs score points. With 900 points, full bombs at
                                // 1000 are refused and the prompt opens with kind 4 to buy points
                                // by message.
                                int price = Integer.parseInt(shopItems[selection][1]);
                                if (score >= price) {
                                    score -= price;
                                    switch (selection) {
                                        case 0:
                                            bombs = 3;
                                            break;
                                        case 1:
                                            health = Config.levelStats[level - 1][0];
                                            break;
                                        case 2:
                                            weaponLevel = 2;
                                            break;
                                        default:
                                            break;
                                    }
                                    shopOpen = false;
                                    selection = 0;
                                    break;
                                }
                                scene = 13;
                                resultKind = 4;
                                resultAction = 1;
                                sendOk = false;
                                break;
                            }

                            case -2:
                            case 56:
                                selection++;
                                if (selection > 2) {
                                    selection = 0;
                                }
                                break;

                            case -1:
                            case 50:
                                selection--;
                                if (selection < 0) {
                                    selection = 2;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }

                // The victory dialog pages forward on the centre key. After its last line
                // the next gate is saved and loaded with the current bombs, weapon and score.
                if (talking
                        && outcome == 2
                        && (keyCode == 53 || keyCode == -5)
                        && textLines != null) {
                    // Uses the same rounded-up page count as the opening dialog, over the victory
                    // script.
                    int linesPerPage = Config.dialogBox[3] / font.getHeight();
                    int totalPages = textLines.length / linesPerPage * linesPerPage == textLines.length ?
                            textLines.length / linesPerPage :
                            textLines.length / linesPerPage + 1;
                    if (++pageIndex > totalPages - 1) {
                        dialogIndex++;
                        pageIndex = 0;
                        textLines = null;
                        if (dialogIndex > victoryDialog.length - 1) {
                            dialogIndex = 0;
                            pageIndex = 0;
                            talking = false;

                            // Past gate 15 the game is won. Otherwise progress is saved and a
                            // loading scene opens the next gate with the same plane.
                            gate++;
                            if (gate > 15) {
                                gate = 15;
                                won = true;
                            } else {
                                Portal.store.setValue("curr_gate", String.valueOf(gate));
                                Portal.store.setValue("curr_fz", String.valueOf(score));
                                Portal.store.setValue("daojunum", String.valueOf(weaponLevel));
                                Portal.store.setValue("curr_xl", String.valueOf(health));
                                Portal.store.setValue("curr_bs", String.valueOf(bombs));
                                Portal.store.save();

                                GameScreen gs = new GameScreen(level);
                                // These copies are replaced again when update reads the store just
                                // saved; the weapon level also travels as the second attachment
                                // value.
                                gs.bombs = bombs;
                                gs.weaponLevel = weaponLevel;
                                gs.score = score;
                                LoadingScene lo2 = new LoadingScene();
                                lo2.setNextScene(gs);
                                lo2.setNextSceneArg(new int[]{12, weaponLevel});
                                lo2.setPendingImages(BulletPattern.getImagePaths(gate, level));
                                GameScreen2.switchScene(lo2, null, true);
                            }
                        }
                    }
                }

                // outcome 1 is only set through setOutcome; it replays sound, restores default
                // weapon, health and bombs, and returns to plane selection.
                if (talking && outcome == 1 && Config.soundOn) {
                    Screen.playSound(0);
                }
                if (talking && outcome == 1) {
                    Portal.store.setValue("daojunum", "0");
                    Portal.store.setValue("curr_xl",
                            String.valueOf(Config.levelStats[level - 1][0]));
                    Portal.store.setValue("curr_bs", "3");
                    Portal.store.save();
                    GameScreen2.switchScene(new GameScreen(1), new int[]{9}, true);
                }

                break;

            case 13:
                // While a purchase is in progress all keys are ignored.
                if (sending) return;
                if (keyCode == -2 || keyCode == 56) {
                    scrollPos++;
                    if (scrollPos > maxScroll) {
                        scrollPos = maxScroll;
                    }
                } else if (keyCode == -1 || keyCode == 50) {
                    scrollPos--;
                    if (scrollPos < 0) {
                        scrollPos = 0;
                    }
                }

                // Cancelling a battle or continue charge (kinds 1 to 3) returns to the main menu;
                // cancelling a points purchase goes back to the battle on this same screen.
                if (keyCode == -7) {
                    resultAction = 1;
                    resetPaging();
                    extraCount = 0;
                    if (resultKind == 1 || resultKind == 2 || resultKind == 3) {
                        GameScreen gs = new GameScreen(1);
                        GameScreen2.switchScene(gs, new int[]{5}, true);
                        return;
                    }
                    if (resultKind == 4) {
                        scene = 12;
                        textLines = null;
                        return;
                    }
                    break;
                }
                if (keyCode == -6) {
                    sending = true;
                    // The purchase runs on its own thread so painting can show the sending message
                    // meanwhile.
                    new PurchaseThread(this).start();
                    return;
                }
                break;

            default:
                break;
        }
    }


    /**
     * A tap in the left corner acts as key -6 and one in the right corner as key -7. Taps
     * elsewhere still call keyPressed, with key 0.
     */
    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        int key = 0;
        if (containsPoint(x, y, "L")) {
            key = -6;
        }
        if (containsPoint(x, y, "R")) {
            key = -7;
        }
        keyPressed(key);
    }

    /**
     * The /w4.png and /w3.png strips each hold four rows. Each slot is clipped to one row height
     * and shifted by i rows, so slot i shows row i, with the w3 row laid over the selected slot.
     */
    private void drawPauseMenu(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (subState == 0) {
            drawImage(g, getImage("/menu_kuang.png"), Config.menuBoxPos[0], Config.menuBoxPos[1], 20);
            int iconH = getImage("/w3.png").getHeight() / 4;
            int iconW = getImage("/w3.png").getWidth();
            int ix = Config.menuBoxPos[0] + Config.menuInner[0] + (Config.menuInner[2] - iconW) / 2;
            int iy = Config.menuBoxPos[1] + Config.menuInner[1];
            int slotH = Config.menuInner[3] / 4;
            for (int i = 0; i < 4; i++) {
                g.setClip(ix, iy + slotH * i + (slotH - iconH) / 2, iconW, iconH);
                drawImage(g, getImage("/w4.png"), ix, iy + slotH * i + (slotH - iconH) / 2 - i * iconH, 20);
                if (i == selection) {
                    drawImage(g, getImage("/w3.png"), ix, iy + slotH * i + (slotH - iconH) / 2 - i * iconH, 20);
                }
            }
            return;
        }
        if (subState == 1) {
            drawHelp(g);
            return;
        }
        if (subState == 2) {
            drawOptions(g);
        }
    }

    private void drawShop(Graphics g) {
        Screen.fillBackground(g, 0);
        g.setColor(0xffffff);
        g.setClip(0, 0, 240, 320);
        g.setFont(font);

        char[] title = "道具".toCharArray();
        int titleW = font.charsWidth(title, 0, title.length);
        drawText(g, font, "道具", Config.titleRect[0] + (Config.titleRect[2] - titleW) / 2,
                Config.titleRect[1] + (Config.titleRect[3] - font.getHeight()) / 2,
                20, 1, 1472742, 9633782);

        for (int i = 0; shopItems != null && i < shopItems.length; i++) {
            if (selection == i) {
                drawText(g, font, shopItems[i][0], Config.textRect[0], Config.textRect[1] + i * font.getHeight(),
                        20, 1, 0, 16696832);
                // The cost column starts one title-width left of the text box's right edge.
                drawText(g, font, shopItems[i][1], Config.textRect[0] + Config.textRect[2] - titleW, Config.textRect[1] + i * font.getHeight(),
                        20, 1, 0, 16696832);
            } else {
                drawText(g, font, shopItems[i][0], Config.textRect[0], Config.textRect[1] + i * font.getHeight(),
                        20, 1, 1472742, 9633782);
                drawText(g, font, shopItems[i][1], Config.textRect[0] + Config.textRect[2] - titleW, Config.textRect[1] + i * font.getHeight(),
                        20, 1, 1472742, 9633782);
            }
        }

        okButton.setX(120);
        okButton.setY(Config.textRect[1] + Config.textRect[3] + okButton.getHeight(this));
        okButton.draw(this, g);

        drawImage(g, getImage("/ok.png"), 0, 320, 36);
        drawImage(g, getImage("/return.png"), 240, 320, 40);
    }

    /**
     * Each blast spark that finishes its animation jumps to a new random grid point and restarts,
     * so the sparks keep going until the bomb ends.
     */
    private void drawEffectSprites(Graphics g) {
        if (bombing) {
            g.setClip(0, 0, 240, 320);
            for (int i = 0; sparks != null && i < sparks.size(); i++) {
                Sprite2 spark;
                if ((spark = (Sprite2) sparks.elementAt(i)).drawAndAdvance(this, g)) {
                    spark.setX((Math.abs(random.nextInt() % 6) + 1) * 240 / 5);
                    spark.setY((Math.abs(random.nextInt() % 6) + 1) * 320 / 5);
                    spark.reset();
                }
            }
        }
    }

    /**
     * The line's tag picks the portrait: <M1> and <M2> for the two speakers and <M3> for the boss
     * of the current boss gate.
     */
    private void drawDialog(Graphics g) {
        g.setClip(0, 0, 240, 320);
        String head = "";
        if (dialogLines != null && dialogIndex < dialogLines.length) {
            if (dialogLines[dialogIndex].startsWith("<M1>")) {
                head = "/persona1head.png";
            } else if (dialogLines[dialogIndex].startsWith("<M2>")) {
                head = "/persona2head.png";
            } else if (dialogLines[dialogIndex].startsWith("<M3>")) {
                switch (gate) {
                    case 3:
                        head = "/boss1head.png";
                        break;
                    case 7:
                        head = "/boss2head.png";
                        break;
                    case 11:
                        head = "/boss3head.png";
                        break;
                    case 15:
                        head = "/boss4head.png";
                        break;
                    default:
                        break;
                }
            }
        }
        drawImage(g, getImage("/dialog.png"), 0, Config.dialogBox[1] - 5, 20);
        drawImage(g, getImage(head), Config.headPosition[0], Config.headPosition[1], 20);
        if (textLines != null) {
            // Rows repeat every page, so line i is drawn at row i % linesPerPage of the box.
            int linesPerPage = Config.dialogBox[3] / font.getHeight();
            int startLine = pageIndex * linesPerPage;
            for (int i = startLine; i < startLine + linesPerPage && i < textLines.length; i++) {
                g.setColor(16777215);
                drawText(g, font, textLines[i], Config.dialogBox[0], Config.dialogBox[1] + i % linesPerPage * font.getHeight(),
                        20, 1, 1472742, 9633782);
                System.out.println(textLines[i]);
            }
            g.setClip(0, 0, 240, 320);
            scrollBar.setX(240 - scrollBar.getWidth(this) / 2);
            scrollBar.setY(Config.dialogBox[1] - scrollBar.getHeight(this) / 2);
            scrollBar.draw(this, g);
        }
    }

    /**
     * Draws the victory script in the same way as the opening dialog, taking the portrait from the
     * current victoryDialog line.
     */
    private void drawVictoryDialog(Graphics g) {
        g.setClip(0, 0, 240, 320);

        String head = "";
        if (victoryDialog != null && dialogIndex < victoryDialog.length) {
            if (victoryDialog[dialogIndex].startsWith("<M1>")) {
                head = "/persona1head.png";
            } else if (victoryDialog[dialogIndex].startsWith("<M2>")) {
                head = "/persona2head.png";
            } else if (victoryDialog[dialogIndex].startsWith("<M3>")) {
                switch (gate) {
                    case 3:
                        head = "/boss1head.png";
                        break;
                    case 7:
                        head = "/boss2head.png";
                        break;
                    case 11:
                        head = "/boss3head.png";
                        break;
                    case 15:
                        head = "/boss4head.png";
                        break;
                    default:
                        break;
                }
            }
        }

        drawImage(g, getImage("/dialog.png"), 0, Config.dialogBox[1] - 5, 20);
        System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++" + head);
        drawImage(g, getImage(head), Config.headPosition[0], Config.headPosition[1], 20);

        if (textLines != null) {
            int linesPerPage = Config.dialogBox[3] / font.getHeight();
            int start = pageIndex * linesPerPage;
            for (int i = start; i < start + linesPerPage && i < textLines.length; i++) {
                g.setColor(0xffffff);
                drawText(g, font, textLines[i], Config.dialogBox[0],
                        Config.dialogBox[1] + i % linesPerPage * font.getHeight(), 20, 1, 1472742, 9633782);
            }

            g.setClip(0, 0, 240, 320);
            scrollBar.setX(240 - scrollBar.getWidth(this) / 2);
            scrollBar.setY(Config.dialogBox[1] - scrollBar.getHeight(this) / 2);
            scrollBar.draw(this, g);
        }
    }

    /**
     * /plane.png holds three planes side by side; each one other than the selected plane is
     * clipped to its third and drawn at its slot in Config.planePositions.
     */
    private void drawPlaneSelect(Graphics g) {
        Screen.fillBackground(g, 0xffffff);
        drawImage(g, getImage("/choose.png"), 0, 0, 20);
        int frameW = getImage("/plane.png").getWidth();
        int frameH = getImage("/plane.png").getHeight();
        for (int i = 0; i < Config.planePositions.length; i++) {
            if (i != selection) {
                g.setClip(Config.planePositions[i][0], Config.planePositions[i][1], frameW / 3, frameH);
                drawImage(g, getImage("/plane.png"), Config.planePositions[i][0] - i * (frameW / 3), Config.planePositions[i][1], 20);
            }
        }
        g.setClip(0, 0, 240, 320);
        if (textLines != null) {
            int linesPerPage = Config.planeTextRect[3] / font.getHeight();
            int startLine = pageIndex * linesPerPage;
            // A one-line description is centred vertically in its box; longer ones are paged from
            // the top.
            if (textLines.length == 1) {
                drawText(g, font, textLines[0], Config.planeTextRect[0], Config.planeTextRect[1] + (Config.planeTextRect[3] - font.getHeight()) / 2,
                        20, 1, 1472742, 9633782);
            } else {
                for (int i = startLine; i < startLine + linesPerPage && i < textLines.length; i++) {
                    drawText(g, font, textLines[i], Config.planeTextRect[0], Config.planeTextRect[1] + i % linesPerPage * font.getHeight(),
                            20, 1, 1472742, 9633782);
                }
            }
            if (textLines.length > linesPerPage) {
                scrollBar.setX(120);
                scrollBar.setY(Config.planeTextRect[1] + Config.planeTextRect[3] + scrollBar.getHeight(this) / 2);
                scrollBar.draw(this, g);
            }
        }
        g.setClip(0, 0, 240, 320);
        drawImage(g, getImage("/return.png"), 240, 320, 40);
        drawImage(g, getImage("/ok.png"), 0, 320, 36);
    }

    /**
     * Each missile's sprite is drawn with the /daodan.png body centred just above it; nothing is
     * drawn while a dialog runs.
     */
    private void drawMissiles(Graphics g) {
        if (talking) return;
        g.setClip(0, 0, 240, 320);
        int missileHeight = getImage("/daodan.png").getHeight();
        for (int i = 0; missiles != null && i < missiles.length; i++) {
            missiles[i].draw(this, g);
            drawImage(g, getImage("/daodan.png"), missiles[i].getX(),
                    missiles[i].getY() - missileHeight / 2 - missiles[i].getHeight(this) / 2 + 3, 3);
        }
    }

    private void drawPickups(Graphics g) {
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < pickups.size(); i++) {
            Sprite2 pick;
            if ((pick = (Sprite2) pickups.elementAt(i)) != null && pick.isEnabled()) {
                pick.draw(this, g);
            }
        }
    }

    /**
     * When a spark's animation ends it is removed on normal gates. On boss gates it restarts
     * around the boss until chaseCount reaches 5, then it is removed too. Any drop type in its
     * userData becomes a pickup at the spark's position.
     */
    private void drawSparks(Graphics g) {
        g.setClip(0, 0, 240, 320);
        int i = 0;
        while (i < sparks.size()) {
            Sprite2 spark;
            if ((spark = (Sprite2) sparks.elementAt(i)) != null) {
                if (spark.drawAndAdvance(this, g)) {
                    if (gate != 3 && gate != 7 && gate != 11 && gate != 15) {
                        sparks.removeElement(spark);
                    } else if (chaseCount < 5) {
                        spark.setX(boss.getX() + (random.nextInt() % 6 + 1) * boss.getWidth(this) / 5);
                        spark.setY(boss.getY() + (random.nextInt() % 6 + 1) * boss.getHeight(this) / 5);
                        spark.reset();
                        chaseCount++;
                    } else {
                        sparks.removeElement(spark);
                    }
                    Object tag;
                    if ((tag = spark.getUserData()) != null) {
                        int type = ((int[]) tag)[0];
                        Sprite2 pick = null;
                        switch (type) {
                            case 1:
                                pick = new Sprite2(Config.healthItemImages);
                                break;
                            case 2:
                                pick = new Sprite2(Config.bombItemImages);
                                break;
                            case 3:
                                pick = new Sprite2(Config.powerItemImages);
                                break;
                            default:
                                break;
                        }
                        if (pick != null) {
                            pick.setX(spark.getX());
                            pick.setY(spark.getY());
                            pick.setCollisionShape(Config.itemShapes[type - 1]);
                            pick.setUserData(spark.getUserData());
                            pickups.addElement(pick);
                        }
                    }
                    continue;
                }
                i++;
                continue;
            }
            sparks.removeElement(spark);
        }
    }

    /**
     * Draws the enabled shots of every volley, choosing the drawing call from each shot's motion
     * type.
     */
    private void drawPlayerShots(Graphics g) {
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < playerShots.size(); i++) {
            Sprite2[] group;
            if ((group = (Sprite2[]) playerShots.elementAt(i)) != null) {
                for (int j = 0; j < group.length; j++) {
                    if (group[j] != null && group[j].isEnabled()) {
                        switch (((int[]) group[j].getUserData())[0]) {
                            case 1:
                            case 2:
                            case 4:
                                group[j].draw(this, g);
                                break;
                            case 3:
                            case 5:
                                // Shots of types 3 and 5 (the right-hand side shots) are drawn
                                // with drawRotated(…, 4). The other types use the plain draw.
                                group[j].drawRotated(this, g, 4);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the ship using frame moveDir, the level 3 escorts, and the wing guns. Held keys set
     * moveDir only while playing and not paused, so the last tilt is kept otherwise.
     */
    private void drawPlayer(Graphics g) {
        if (player == null || wings == null) return;

        if (outcome == 0 && !pauseMenuOpen) {
            moveDir = 0;
            if (isKeyHeld(52) || isKeyHeld(-3)) {
                moveDir = 1;
            } else if (isKeyHeld(54) || isKeyHeld(-4)) {
                moveDir = 2;
            }
        }

        player.drawFrame(this, g, moveDir);

        // Before homing the escorts follow targetPos on their way in; afterwards they sit beside
        // the ship at the spots the shield shots use.
        if (weaponLevel == 2 && level == 3) {
            int wheelW = getImage("/liaoji.png").getWidth();
            int wheelH = getImage("/liaoji.png").getHeight();
            if (!homing) {
                drawImage(g, getImage("/liaoji.png"), targetPos[0] - (wheelW << 1), targetPos[1] + ((wheelH / 3) << 1), 3);
                drawImage(g, getImage("/liaoji.png"), targetPos[0] + (wheelW << 1), targetPos[1] + ((wheelH / 3) << 1), 3);
            } else {
                drawImage(g, getImage("/liaoji.png"), player.getX() - (wheelW << 1), player.getY() + ((wheelH / 3) << 1), 3);
                drawImage(g, getImage("/liaoji.png"), player.getX() + (wheelW << 1), player.getY() + ((wheelH / 3) << 1), 3);
            }
        }

        int[][] wingOffsets = null;
        switch (level) {
            case 1:
                wingOffsets = Config.sideGunOffsets1;
                break;
            case 2:
                wingOffsets = Config.sideGunOffsets2;
                break;
            case 3:
                wingOffsets = Config.sideGunOffsets3;
                break;
            default:
                break;
        }

        // Offset rows 0 and 1 place both wings when level; a left tilt shows only wing 0 using row
        // 2 and a right tilt only wing 1 using row 3. Offsets run from the ship's top-left to each
        // wing's centre.
        if (wingOffsets != null) {
            switch (moveDir) {
                case 0:
                    wings[0].setX(player.getX() - player.getWidth(this) / 2 + wingOffsets[0][0] + wings[0].getWidth(this) / 2);
                    wings[1].setX(player.getX() - player.getWidth(this) / 2 + wingOffsets[1][0] + wings[1].getWidth(this) / 2);
                    wings[0].setY(player.getY() - player.getHeight(this) / 2 + wingOffsets[0][1] + wings[0].getHeight(this) / 2);
                    wings[1].setY(player.getY() - player.getHeight(this) / 2 + wingOffsets[1][1] + wings[1].getHeight(this) / 2);
                    wings[0].draw(this, g);
                    wings[1].draw(this, g);
                    break;
                case 1:
                    wings[0].setX(player.getX() - player.getWidth(this) / 2 + wingOffsets[2][0] + wings[0].getWidth(this) / 2);
                    wings[0].setY(player.getY() - player.getHeight(this) / 2 + wingOffsets[2][1] + wings[0].getHeight(this) / 2);
                    wings[0].draw(this, g);
                    break;
                case 2:
                    wings[1].setX(player.getX() - player.getWidth(this) / 2 + wingOffsets[3][0] + wings[1].getWidth(this) / 2);
                    wings[1].setY(player.getY() - player.getHeight(this) / 2 + wingOffsets[3][1] + wings[1].getHeight(this) / 2);
                    wings[1].draw(this, g);
                    break;
                default:
                    break;
            }
        }
    }

    private void drawHud(Graphics g) {
        g.setClip(0, 0, 240, 320);
        int barY;
        drawImage(g, getImage("/top.png"), 0, 0, 20);
        if (level == 2) {
            drawImage(g, getImage("/mmh.png"), 0, 0, 20);
        }

        // The health bar is clipped to health over the maximum: 50 of 100 on an 80 px image shows
        // 40 px.
        int healthBarW = health * getImage("/xue.png").getWidth() / Config.levelStats[level - 1][0];
        g.setClip(Config.hudRects[0][0], Config.hudRects[0][1], healthBarW, Config.hudRects[0][3]);
        drawImage(g, getImage("/xue.png"), Config.hudRects[0][0], Config.hudRects[0][1], 20);

        String bombStr = String.valueOf(bombs);
        // Digits are centred using the mean cell width (image width / 10) but laid out with each
        // digit's real span from Config.digitSpans, so narrow digits pack tighter.
        int digitW = getImage("/num2.png").getWidth() / 10;
        int unitW = digitW * bombStr.length();
        barY = getImage("/num2.png").getHeight();
        int centerX = Config.hudRects[1][0] + (Config.hudRects[1][2] - unitW) / 2;
        int bombX = centerX;
        int bombYMid = Config.hudRects[1][1] + (Config.hudRects[1][3] - barY) / 2;

        for (int i = 0; i < bombStr.length(); i++) {
            int digitIdx = Integer.parseInt(bombStr.substring(i, i + 1));
            g.setClip(bombX, bombYMid, Config.digitSpans[digitIdx][1] - Config.digitSpans[digitIdx][0], barY);
            drawImage(g, getImage("/num2.png"), bombX - Config.digitSpans[digitIdx][0], bombYMid, 20);
            bombX += Config.digitSpans[digitIdx][1] - Config.digitSpans[digitIdx][0];
        }

        // The score uses the same digit strip and spans, centred in the third HUD rectangle.
        String scoreStr = String.valueOf(score);
        digitW = getImage("/num2.png").getWidth() / 10 * scoreStr.length();
        barY = getImage("/num2.png").getHeight();
        centerX = (Config.hudRects[2][2] - digitW) / 2;
        int scoreX = Config.hudRects[2][0] + centerX;
        int scoreYMid = Config.hudRects[2][1] + (Config.hudRects[2][3] - barY) / 2;

        for (int i = 0; i < scoreStr.length(); i++) {
            int digitIdx = Integer.parseInt(scoreStr.substring(i, i + 1));
            g.setClip(scoreX, scoreYMid, Config.digitSpans[digitIdx][1] - Config.digitSpans[digitIdx][0], barY);
            drawImage(g, getImage("/num2.png"), scoreX - Config.digitSpans[digitIdx][0], scoreYMid, 20);
            scoreX += Config.digitSpans[digitIdx][1] - Config.digitSpans[digitIdx][0];
        }

        // The soft-key icons for menu and items show only while fighting, not during dialogs or
        // after the result.
        if (!inDialog && outcome == 0) {
            g.setClip(0, 0, 240, 320);
            drawImage(g, getImage("/quickmenu.png"), 0, 320, 36);
            drawImage(g, getImage("/quickdaoju.png"), 240, 320, 40);
        }

        if (won) {
            g.setClip(0, 0, 240, 320);
            drawImage(g, getImage("/win.png"), 120, 160, 3);
        }
    }

    /**
     * Enemies are drawn only while enabled, but their bullet patterns are drawn even after they
     * die. Hit effects are drawn afterwards and removed when their animation ends.
     */
    private void drawEnemies(Graphics g) {
        for (int i = 0; i < waves.size(); i++) {
            Sprite[] group = (Sprite[]) waves.elementAt(i);
            for (int j = 0; group != null && j < group.length; j++) {
                if (group[j] != null) {
                    if (group[j].isEnabled()) {
                        group[j].draw(this, g);
                    }
                    BulletPattern[] patterns = group[j].getHitboxes();
                    for (int k = 0; patterns != null && k < patterns.length; k++) {
                        patterns[k].paint(this, g);
                    }
                }
            }
        }
        int i = 0;
        while (i < explosions.size()) {
            if (((Sprite2) explosions.elementAt(i)).drawAndAdvance(this, g)) {
                explosions.removeElementAt(i);
                continue;
            }
            i++;
        }
    }

    private void drawMainMenu(Graphics g) {
        Screen.fillBackground(g, 0);
        drawImage(g, getImage("/menu.png"), 0, 0, 20);
        // /w1.png and /w2.png each hold six stacked rows, one per menu item; w2 shows every item
        // and w1 overlays the highlighted one.
        int iconH = getImage("/w1.png").getHeight() / 6;
        int iconW = getImage("/w1.png").getWidth();
        for (int i = 0; i < Config.mainMenuItems.length; i++) {
            g.setClip(Config.mainMenuItems[i][0] + (Config.mainMenuItems[i][2] - iconW) / 2,
                    Config.mainMenuItems[i][1] + (Config.mainMenuItems[i][3] - iconH) / 2,
                    iconW, iconH);
            drawImage(g, getImage("/w2.png"), Config.mainMenuItems[i][0] + (Config.mainMenuItems[i][2] - iconW) / 2,
                    Config.mainMenuItems[i][1] + (Config.mainMenuItems[i][3] - iconH) / 2 - i * iconH, 20);
            if (i == selection) {
                drawImage(g, getImage("/w1.png"), Config.mainMenuItems[i][0] + (Config.mainMenuItems[i][2] - iconW) / 2,
                        Config.mainMenuItems[i][1] + (Config.mainMenuItems[i][3] - iconH) / 2 - i * iconH, 20);
            }
        }
    }

    private void drawOptions(Graphics g) {
        Screen.fillBackground(g, 0);
        g.setColor(0xffffff);
        g.setClip(0, 0, 240, 320);
        g.setFont(font);

        char[] title = "选项".toCharArray();
        int titleW = font.charsWidth(title, 0, title.length);
        drawText(g, font, "选项", Config.titleRect[0] + (Config.titleRect[2] - titleW) / 2,
                Config.titleRect[1] + (Config.titleRect[3] - font.getHeight()) / 2, 20, 1, 1472742, 9633782);

        // Same question as the sound scene, with the same key meanings.
        char[] prompt = "关闭声音更流畅？".toCharArray();
        int promptW = font.charsWidth(prompt, 0, prompt.length);
        int promptX = (240 - promptW) / 2;
        int promptY = (320 - font.getHeight()) / 2;
        drawText(g, font, "关闭声音更流畅？", promptX, promptY, 20, 1, 1472742, 9633782);

        drawText(g, font, "否", 0, 320, 36, 1, 1472742, 9633782);
        drawText(g, font, "是", 240, 320, 40, 1, 1472742, 9633782);
    }

    private void drawAbout(Graphics g) {
        Screen.fillBackground(g, 0);
        g.setColor(0xffffff);
        g.setClip(0, 0, 240, 320);
        g.setFont(font);

        char[] title = "关于".toCharArray();
        int titleW = font.charsWidth(title, 0, title.length);
        drawText(g, font, "关于", Config.titleRect[0] + (Config.titleRect[2] - titleW) / 2,
                Config.titleRect[1] + (Config.titleRect[3] - font.getHeight()) / 2, 20, 1, 1472742, 9633782);

        // Shows visibleLines lines starting at scrollPos, so the keys in scenes 7 and 8 scroll the
        // text one line at a time.
        for (int i = scrollPos; textLines != null && i < textLines.length && i - scrollPos <= visibleLines - 1; i++) {
            drawText(g, font, textLines[i], Config.textRect[0],
                    Config.textRect[1] + (i - scrollPos) * font.getHeight(), 20, 1, 1472742, 9633782);
        }

        drawText(g, font, "返回", 240, 320, 40, 1, 1472742, 9633782);
    }

    private void drawHelp(Graphics g) {
        Screen.fillBackground(g, 0);
        g.setColor(0xffffff);
        g.setClip(0, 0, 240, 320);
        g.setFont(font);

        char[] title = "帮助".toCharArray();
        int titleW = font.charsWidth(title, 0, title.length);
        drawText(g, font, "帮助", Config.titleRect[0] + (Config.titleRect[2] - titleW) / 2,
                Config.titleRect[1] + (Config.titleRect[3] - font.getHeight()) / 2, 20, 1, 1472742, 9633782);

        for (int i = scrollPos; textLines != null && i < textLines.length && i - scrollPos <= visibleLines - 1; i++) {
            drawText(g, font, textLines[i], Config.textRect[0],
                    Config.textRect[1] + (i - scrollPos) * font.getHeight(), 20, 1, 1472742, 9633782);
        }

        // The indicator shows only while more text lies below.
        if (maxScroll > 0 && scrollPos < maxScroll) {
            okButton.setX(120);
            okButton.setY(Config.textRect[1] + Config.textRect[3] + okButton.getHeight(this) / 2);
            okButton.draw(this, g);
        }

        drawText(g, font, "返回", 240, 320, 40, 1, 1472742, 9633782);
    }

    /**
     * Builds the charge notice on every paint from the current store values and pages it; while a
     * purchase is in progress it shows a progress or success line instead.
     */
    private void drawPrompt(Graphics g) {
        Screen.fillBackground(g, 0);
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.setFont(font);

        char[] title = "提示".toCharArray();
        int titleW = font.charsWidth(title, 0, title.length);

        String basePrompt = "";
        int unitPrice = Integer.parseInt(Portal.store.getValues("getFeeSMSUnitPrice")[0]);
        // Messages needed are the price over the unit price, plus one when "getFreeSMSNum" is not
        // "0". Price 4, unit 2 and a free message give 3 in total.
        int smsCount = prices[resultKind - 1] / unitPrice;
        int freeSms = 0;
        String freeHint = "";
        if (!Portal.store.getValues("getFreeSMSNum")[0].equals("0")) {
            freeSms = 1;
            freeHint = "，第一条免费短信是用来接收免费游戏信息。";
        }
        int totalSms = smsCount + freeSms;
        int sentSms = 0;
        String operatorName = Portal.store.getValues("getFeeSMSTitle")[0];

        switch (resultKind) {
            case 1:
                // Messages already sent are the stored counter for this kind plus extraCount.
                sentSms = Integer.parseInt(Portal.store.getValues("startjihuo")[0]) + extraCount;
                basePrompt = "短信点播，您将激活游戏，信息费" + unitPrice + "元/条，共" + totalSms + "条，合计" + prices[resultKind - 1] + "元，不含通信费。点击“确定”开始享受服务，返回则不扣费。客服电话：000-00000000。" + operatorName;
                break;
            case 2:
                sentSms = Integer.parseInt(Portal.store.getValues("goonjihuo")[0]) + extraCount;
                basePrompt = "短信点播，您将激活保存游戏功能，信息费" + unitPrice + "元/条，共" + totalSms + "条，合计" + prices[resultKind - 1] + "元，不含通信费。点击“确定”开始享受服务，返回则不扣费。客服电话：000-00000000。" + operatorName;
                break;
            case 3:
                sentSms = Integer.parseInt(Portal.store.getValues("yuandifuhuo")[0]) + extraCount;
                basePrompt = "短信点播，您将原地复活，信息费" + unitPrice + "元/条，共" + totalSms + "条，合计" + prices[resultKind - 1] + "元，不含通信费。点击“确定”开始享受服务，返回则不扣费。客服电话：000-00000000。" + operatorName;
                break;
            case 4:
                sentSms = Integer.parseInt(Portal.store.getValues("goumaijifen")[0]) + extraCount;
                basePrompt = "短信点播，您将购买2000积分，信息费" + unitPrice + "元/条，共" + totalSms + "条，合计" + prices[resultKind - 1] + "元，不含通信费。点击“确定”开始享受服务，返回则不扣费。客服电话：000-00000000。" + operatorName;
                break;
            default:
                break;
        }

        String suffix = "您已经发送" + sentSms + "条短信，还需发送" + (totalSms - sentSms) + "条短信";
        String fullText = basePrompt + suffix;
        // setWrappedText keeps scrollPos in scene 13, so rebuilding the text each paint does not
        // undo the player's scrolling.
        setWrappedText(fullText + freeHint, Config.textRect);

        drawText(g, font, "提示", Config.titleRect[0] + (Config.titleRect[2] - titleW) / 2,
                Config.titleRect[1] + (Config.titleRect[3] - font.getHeight()) / 2, 20, 1, 1472742, 9633782);

        if (!sending) {
            for (int i = scrollPos; textLines != null && i < textLines.length && i - scrollPos <= visibleLines - 1; i++) {
                drawText(g, font, textLines[i], Config.textRect[0],
                        Config.textRect[1] + (i - scrollPos) * font.getHeight(), 20, 1, 1472742, 9633782);
            }

            if (maxScroll > 0 && scrollPos < maxScroll) {
                okButton.setX(120);
                okButton.setY(Config.textRect[1] + Config.textRect[3] + okButton.getHeight(this));
                okButton.draw(this, g);
            }

            drawText(g, font, "确定", 0, 320, 36, 1, 1472742, 9633782);
            drawText(g, font, "返回", 240, 320, 40, 1, 1472742, 9633782);
            return;
        }
        String[] msg;
        if (sendOk) {
            msg = wrapToLines("发送成功,游戏将自动返回,请稍候...", Config.textRect);
        } else {
            msg = wrapToLines("正在发送,请稍候...", Config.textRect);
        }

        for (int i = 0; i < msg.length; i++) {
            drawText(g, font, msg[i], Config.textRect[0],
                    Config.textRect[1] + i * font.getHeight(), 20, 1, 1472742, 9633782);
        }
    }

    /**
     * Wraps the current opening line into dialog pages the first time it is needed; keyPressed
     * clears textLines to move to the next line.
     */
    private void showDialogLine() {
        if (textLines == null) {
            System.out.println("---------------" + dialogLines.length);
            setPageText(dialogLines[dialogIndex], Config.dialogBox);
        }
    }

    /**
     * Reads /dialog.txt as UTF-8 and takes the block between <GN> and </GN> for the given gate.
     * Inside it, <S>…</S> gives the opening lines and <O>…</O> the victory lines, and any missing
     * block turns the matching dialog off.
     */
    private void loadDialogScript(int gateNo) {
        try {
            InputStream is = getClass().getResourceAsStream("/dialog.txt");
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int rc;
            while ((rc = is.read(buf, 0, buf.length)) != -1) {
                bo.write(buf, 0, rc);
            }
            String full = new String(bo.toByteArray(), "UTF-8");

            if (gateNo < 16) {
                // The closing '>' is part of the tag, so "<G1>" does not match the start of
                // "<G12>".
                String openTag = "<G" + gateNo + ">";
                int s = full.indexOf(openTag);
                if (s >= 0) {
                    int l = s + openTag.length();
                    String closeTag = "</G" + gateNo + ">";
                    int e = full.indexOf(closeTag, l);
                    if (e > l) {
                        String inner = full.substring(l, e);

                        int intro0 = inner.indexOf("<S>");
                        if (intro0 >= 0) {
                            intro0 += 3;
                            int intro1 = inner.indexOf("</S>", intro0);
                            if (intro1 > intro0) {
                                String intro = inner.substring(intro0, intro1);
                                if (intro != null) {
                                    // Only one newline is trimmed at each end, so the tags can sit
                                    // on their own lines without adding empty dialog entries.
                                    if (intro.startsWith("\n") && intro.length() > 0) {
                                        intro = intro.substring(1);
                                    }
                                    if (intro.endsWith("\n") && intro.length() > 0) {
                                        intro = intro.substring(0, intro.length() - 1);
                                    }
                                    dialogLines = splitText(intro, "\n");
                                }
                            } else {
                                dialogLines = null;
                            }
                        } else {
                            dialogLines = null;
                        }
                        if (dialogLines == null) {
                            inDialog = false;
                        }

                        int boss0 = inner.indexOf("<O>");
                        if (boss0 >= 0) {
                            boss0 += 3;
                            int boss1 = inner.indexOf("</O>", boss0);
                            if (boss1 > boss0) {
                                String bs = inner.substring(boss0, boss1);
                                if (bs != null) {
                                    if (bs.startsWith("\n") && bs.length() > 0) {
                                        bs = bs.substring(1);
                                    }
                                    if (bs.endsWith("\n") && bs.length() > 0) {
                                        bs = bs.substring(0, bs.length() - 1);
                                    }
                                    victoryDialog = splitText(bs, "\n");
                                }
                            } else {
                                victoryDialog = null;
                            }
                        } else {
                            victoryDialog = null;
                        }
                        if (victoryDialog == null) {
                            talking = false;
                        }
                    }
                }
            }

            bo.close();
            is.close();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Reads a resource into lines using the platform default charset; a failure is printed and
     * null is returned.
     */
    private String[] loadTextLines(String rPath) {
        String[] result = null;
        try {
            InputStream is = getClass().getResourceAsStream(rPath);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int rc;
            while ((rc = is.read(buf, 0, buf.length)) != -1) {
                bo.write(buf, 0, rc);
            }
            String data = new String(bo.toByteArray());
            result = splitText(data, "\n");
            bo.close();
            is.close();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return result;
    }

    /**
     * Splits at every occurrence of delim and keeps empty pieces, so "a\n\nb" gives a, "", b and a
     * trailing delimiter gives a final "". It always returns at least one element. Each cut skips
     * one character past the match, which fits the single-character delimiters its callers pass.
     */
    private static String[] splitText(String text, String delim) {
        String[] arr = null;
        Vector tmp = new Vector();
        while (text.indexOf(delim) >= 0) {
            String item = text.substring(0, text.indexOf(delim));
            tmp.addElement(item);
            text = text.substring(text.indexOf(delim) + 1);
        }
        tmp.addElement(text);

        if (tmp.size() > 0) {
            arr = new String[tmp.size()];
            for (int idx = 0; idx < tmp.size(); idx++) {
                arr[idx] = (String) tmp.elementAt(idx);
            }
        }
        tmp.removeAllElements();
        return arr;
    }

    /**
     * Width is measured with one wide character, so maxCols is how many wide characters fit the
     * box. The text between the 4-character tag at the start and the next '<' is kept, broken at
     * '#' and cut into maxCols-character lines. "<M1>你好#再见</M1>" gives the lines 你好 and 再见.
     */
    private void setPageText(String src, int[] rect) {
        int wordW = font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
        int maxCols = rect[2] / wordW;
        // Lines of 5 characters or fewer leave textLines unchanged.
        if (src.length() > 5) {
            int cutStart = 3;
            int cutEnd = src.indexOf("<", 4);
            String cleaned = src.substring(cutStart + 1, cutEnd);
            String[] parts = splitText(cleaned, "#");
            Vector tmp = new Vector();
            for (int p = 0; p < parts.length; p++) {
                while (parts[p].length() > 0) {
                    if (parts[p].length() < maxCols) {
                        tmp.addElement(parts[p]);
                        parts[p] = "";
                    } else {
                        tmp.addElement(parts[p].substring(0, maxCols));
                        parts[p] = parts[p].substring(maxCols);
                    }
                }
            }
            textLines = new String[tmp.size()];
            for (int i = 0; i < textLines.length; i++) {
                textLines[i] = (String) tmp.elementAt(i);
            }
            tmp.removeAllElements();
        }
    }

    private void resetPaging() {
        maxScroll = 0;
        scrollPos = 0;
        visibleLines = 0;
    }

    private void setWrappedText(String source, int[] rect) {
        // Narrow characters count 1 unit and all others 2. maxUnits is (box width / wide-character
        // width) << 1, so a 200 px box with 12 px characters allows 16 << 1 = 32 units per line.
        int wordW = font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
        int maxUnits = rect[2] / wordW << 1;
        String[] rawLines = splitText(source, "#");
        Vector tmp = new Vector();
        for (int p = 0; p < rawLines.length; p++) {
            StringBuffer line = new StringBuffer();
            int curw = 0;
            for (int i = 0; i < rawLines[p].length(); i++) {
                String seg = rawLines[p].substring(i, i + 1);
                boolean charNarrow = false;
                // 半角字符占1个单位,其余占2个
                if ("1234567890`~!@#$%^&*()-=_+qwertyuiop[]QWERTYUIOP{}|asdfghjkl;'ASDFGHJKL:zxcvbnm,./ZXCVBNM<>?\\\""
                        .indexOf(seg) >= 0) {
                    curw++;
                    charNarrow = true;
                } else {
                    curw += 2;
                }
                // A character that would overflow starts the next line, so its width is carried
                // into the new count.
                if (curw <= maxUnits) {
                    line.append(seg);
                    if (i != rawLines[p].length() - 1) {
                        continue;
                    }
                    tmp.addElement(line.toString());
                    line.delete(0, line.length());
                    curw = 0;
                } else {
                    tmp.addElement(line.toString());
                    line.delete(0, line.length());
                    line.append(seg);
                    curw = charNarrow ? 1 : 2;
                }
            }
            // A last character that overflowed still stands in line.
            if (line.length() > 0) {
                tmp.addElement(line.toString());
            }
        }
        textLines = new String[tmp.size()];
        for (int i = 0; i < textLines.length; i++) {
            textLines[i] = (String) tmp.elementAt(i);
        }
        tmp.removeAllElements();
        // In the prompt scene scrolling survives the repeated rewrap; elsewhere each new text
        // starts at the top.
        if (scene != 13) {
            resetPaging();
        }
        // maxScroll is only raised when the text is taller than the box and otherwise keeps its
        // reset value.
        visibleLines = rect[3] / font.getHeight();
        if (visibleLines < textLines.length) {
            maxScroll = textLines.length - visibleLines;
        }
    }

    /**
     * Wraps like setWrappedText but returns the lines instead of storing them, and always resets
     * scrolling.
     */
    private String[] wrapToLines(String source, int[] rect) {
        int wordW = font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
        int maxUnits = rect[2] / wordW << 1;
        String[] rawLines = splitText(source, "#");
        Vector tmp = new Vector();
        for (int p = 0; p < rawLines.length; p++) {
            StringBuffer line = new StringBuffer();
            int curw = 0;
            for (int i = 0; i < rawLines[p].length(); i++) {
                String seg = rawLines[p].substring(i, i + 1);
                boolean charNarrow = false;
                if ("1234567890`~!@#$%^&*()-=_+qwertyuiop[]QWERTYUIOP{}|asdfghjkl;'ASDFGHJKL:zxcvbnm,./ZXCVBNM<>?\\\""
                        .indexOf(seg) >= 0) {
                    curw++;
                    charNarrow = true;
                } else {
                    curw += 2;
                }
                if (curw <= maxUnits) {
                    line.append(seg);
                    if (i != rawLines[p].length() - 1) {
                        continue;
                    }
                    tmp.addElement(line.toString());
                    line.delete(0, line.length());
                    curw = 0;
                } else {
                    tmp.addElement(line.toString());
                    line.delete(0, line.length());
                    line.append(seg);
                    curw = charNarrow ? 1 : 2;
                }
            }
            // A last character that overflowed still stands in line.
            if (line.length() > 0) {
                tmp.addElement(line.toString());
            }
        }
        String[] result = new String[tmp.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) tmp.elementAt(i);
        }
        tmp.removeAllElements();
        maxScroll = 0;
        scrollPos = 0;
        visibleLines = 0;
        visibleLines = rect[3] / font.getHeight();
        if (visibleLines < result.length) {
            maxScroll = result.length - visibleLines;
        }
        return result;
    }

    /**
     * Draws an outline by stamping the text one pixel left, right, up and down in the outline
     * colour, then draws the text itself in the fill colour on top.
     */
    private static void drawText(Graphics g, Font font, String text, int x, int y,
                                 int anchor, int mode, int outlineColor, int fillColor) {
        g.setColor(outlineColor);
        g.setFont(font);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    static int getExtraCount(GameScreen screen) {
        return screen.extraCount;
    }

    static SmsSender getSmsSender(GameScreen screen) {
        return screen.smsSender;
    }

    static int getResultKind(GameScreen screen) {
        return screen.resultKind;
    }

    static void resetPagingOf(GameScreen screen) {
        screen.resetPaging();
    }

    /**
     * Returns the current value and then increments it.
     */
    static int nextResultAction(GameScreen screen) {
        return screen.resultAction++;
    }

    static int setExtraCount(GameScreen screen, int count) {
        screen.extraCount = count;
        return count;
    }

    static int[] getPrices(GameScreen screen) {
        return screen.prices;
    }

    /**
     * Clears this screen's wrapped text and returns null.
     */
    static String[] clearTextLines(GameScreen screen, String[] lines) {
        screen.textLines = null;
        return null;
    }

    static void showDialogLineOf(GameScreen screen) {
        screen.showDialogLine();
    }

    static String[] getTextLines(GameScreen screen) {
        return screen.textLines;
    }

    /**
     * Changes the live scene of this instance in place, without switching screens.
     */
    static int setScene(GameScreen screen, int newScene) {
        screen.scene = newScene;
        return newScene;
    }

    static int resetResultAction(GameScreen screen, int value) {
        screen.resultAction = 1;
        return 1;
    }

    static boolean clearSending(GameScreen screen, boolean value) {
        screen.sending = false;
        return false;
    }

    static boolean markSendOk(GameScreen screen, boolean value) {
        screen.sendOk = true;
        return true;
    }

    static int setHealth(GameScreen screen, int newHealth) {
        screen.health = newHealth;
        return newHealth;
    }

    static int getLevel(GameScreen screen) {
        return screen.level;
    }

    static int setOutcome(GameScreen screen, int newOutcome) {
        screen.outcome = newOutcome;
        return newOutcome;
    }

    static Sprite2 getPlayer(GameScreen screen) {
        return screen.player;
    }

    static boolean clearTalking(GameScreen screen, boolean value) {
        screen.talking = false;
        return false;
    }

    /**
     * Adds a fixed 2000 to the score, the amount the points prompt offers, and returns the new
     * score.
     */
    static int addBonusScore(GameScreen screen, int value) {
        return screen.score += 2000;
    }

    static int getScore(GameScreen screen) {
        return screen.score;
    }
}
