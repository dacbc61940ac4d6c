/**
 * The game's table of constants: layout rectangles {x, y, w, h} on the 240x320 screen, plane and
 * enemy stats, frame name arrays and collision shapes ({x, y, w, h} or {x, y, r}, offsets from the
 * sprite's top-left corner).
 */
public final class Config {

    /** Music on or off, chosen on the sound prompt and in the options. */
    static boolean soundOn = false;

    /** How long the logo shows, in milliseconds. */
    static final int logoDuration = 3000;

    //===========Texts===========//

    static final String[] introLines = {
        "公元2150年，外星舰队突然袭击地球，各国防线接连失守。#人类最后的希望落在了一支由年轻飞行员组成的特别中队身上。#他们驾驶着最新研制的战机，准备迎击来犯之敌。",
        "敌人的母舰盘踞在云层之上，源源不断地派出战机。#只有突破四道防线，才能接近敌人的核心。",
        "出发吧，飞行员！#击落敌机，收集道具，用必杀技扫清弹幕，夺回属于人类的天空！",
    };

    /**
     * Indexed by plane select's selection: selection 1 shows planeLines[1], and the battle gets
     * plane 2.
     */
    static final String[] planeLines = {
        "疾风号：均衡型战机，血量中等，子弹集中，#火力升级后可同时发射三排子弹。",
        "雷霆号：散射型战机，血量最高，子弹威力较小，#火力升级后向五个方向散射。",
        "烈焰号：重火力战机，血量较低，子弹威力最大，#满火力时召唤两架僚机助战。",
    };

    //===========Layout===========//

    static final int[] introTextRect = {10, 236, 220, 56};
    /** Centre of the intro pictures. */
    static final int[] stagePos = {120, 115};
    static final int[] planeTextRect = {20, 200, 200, 56};
    /**
     * Spans x 16 to 224 and y 40 to 200, keeping 16 px clear at each side of the 240-wide screen.
     */
    static final int[] textRect = {16, 40, 208, 160};
    static final int[] titleRect = {0, 8, 240, 24};
    /**
     * Right edge 56 + 178 = 234 and bottom 262 + 52 = 314, so the box stays inside 240x320. The
     * head picture at headPosition has the 52 px to its left.
     */
    static final int[] dialogBox = {56, 262, 178, 52};
    static final int[] headPosition = {4, 262};
    /** loading.png x, y; bar frame x, y; bar fill x, y. */
    static final int[] loadingLayout = {0, 0, 20, 270, 22, 272};
    static final int[] menuBoxPos = {40, 60};
    /** The pause menu's item area inside its box. */
    static final int[] menuInner = {20, 20, 120, 160};
    /**
     * Six entries of height 36, placed 36 apart so they touch, filling y 80 to 296. The main
     * menu's selection runs 0 to 5 and wraps at both ends.
     */
    static final int[][] mainMenuItems = {
        {60, 80, 120, 36}, {60, 116, 120, 36}, {60, 152, 120, 36},
        {60, 188, 120, 36}, {60, 224, 120, 36}, {60, 260, 120, 36},
    };
    /** Health bar, first number, second number. */
    static final int[][] hudRects = {{6, 8, 80, 8}, {110, 4, 30, 16}, {150, 4, 84, 16}};
    /** Start and end x of each digit 0 to 9 in num2.png. */
    static final int[][] digitSpans = {
        {0, 8}, {8, 16}, {16, 24}, {24, 32}, {32, 40},
        {40, 48}, {48, 56}, {56, 64}, {64, 72}, {72, 80},
    };
    /**
     * Three planes 70 px apart, in the same order as planeLines and levelStats.
     */
    static final int[][] planePositions = {{15, 80}, {85, 80}, {155, 80}};

    //===========Stats===========//

    /** Per plane level: maximum health, damage a shot does, frames between volleys. */
    static final int[][] levelStats = {{100, 2, 2}, {120, 1, 3}, {80, 3, 4}};
    /** Per plane level: pixels the plane moves a frame. */
    static final int[] moveSpeeds = {6, 5, 7};
    /**
     * Per enemy type 1 to 9: drop type (1 health, 2 bomb, 3 weapon; the tutorial's hit points),
     * attack, score value, hit points, speed.
     */
    static final int[][] enemyStats = {
        {1, 10, 100, 3, 4},
        {3, 10, 150, 4, 4},
        {2, 15, 200, 5, 3},
        {0, 15, 250, 6, 5},
        {0, 20, 300, 8, 3},
        {0, 20, 5000, 100, 2},
        {0, 25, 6000, 100, 2},
        {0, 30, 7000, 100, 3},
        {0, 30, 8000, 100, 3},
    };
    /** Per enemy type: collision rectangle; column 3 is the height. */
    static final int[][] enemySizes = {
        {3, 3, 18, 18}, {3, 3, 18, 18}, {3, 3, 18, 18}, {3, 3, 18, 18}, {3, 3, 18, 18},
        {5, 5, 70, 50}, {5, 5, 70, 50}, {5, 5, 70, 50}, {5, 5, 70, 50},
    };
    /** The curve that move modes 4 and 5 walk: in at the top left, down to mid-screen, out at the top right. */
    static final int[][] pathPoints = {
        {10, -20}, {10, -4}, {11, 12}, {13, 28}, {16, 43}, {19, 58}, {23, 73}, {27, 87}, {32, 100},
        {38, 113}, {44, 124}, {50, 135}, {58, 145}, {65, 153}, {73, 161}, {81, 167}, {89, 172},
        {98, 176}, {107, 179}, {116, 180}, {124, 180}, {133, 179}, {142, 176}, {151, 172},
        {159, 167}, {167, 161}, {175, 153}, {182, 145}, {190, 135}, {196, 124}, {202, 113},
        {208, 100}, {213, 87}, {217, 73}, {221, 58}, {224, 43}, {227, 28}, {229, 12}, {230, -4},
        {230, -20},
    };

    //===========Frames===========//

    static final String[] scrollBarFrames = {"/key5_1.png", "/key5_2.png"};
    /**
     * Two frames each, like scrollBarFrames.
     */
    static final String[] okButtonFrames = {"/ts1.png", "/ts2.png"};
    static final String[] anyKeyFrames = {"/anykey1.png", "/anykey2.png"};

    static final String[] playerImages1 = {"/airship1_n.png", "/airship1_l.png", "/airship1_r.png"};
    static final String[] playerImages2 = {"/airship2_n.png", "/airship2_l.png", "/airship2_r.png"};
    static final String[] playerImages3 = {"/airship3_n.png", "/airship3_l.png", "/airship3_r.png"};
    static final String[] sideGunImages = {"/airshipfire13_1.png", "/airshipfire13_2.png"};
    static final String[] sideGunImages2 = {"/airshipfire2_1.png", "/airshipfire2_2.png"};
    /** Per plane level: where each side gun sits from the plane's top-left, level (0, 1), banking (2, 3). */
    static final int[][] sideGunOffsets1 = {{3, 24}, {19, 24}, {6, 24}, {16, 24}};
    /**
     * Same layout as sideGunOffsets1: guns at level in rows 0 and 1, banking in rows 2 and 3.
     */
    static final int[][] sideGunOffsets2 = {{1, 22}, {21, 22}, {4, 22}, {18, 22}};
    static final int[][] sideGunOffsets3 = {{5, 26}, {17, 26}, {8, 26}, {14, 26}};

    static final String[] bulletImages1 = {"/bullet1_1.png"};
    static final String[] bulletImages2 = {"/bullet2_2_2.png"};
    static final String[] bulletImages3 = {"/bullet3_1_1.png"};
    static final String[] sideBulletImages = {"/bullet2_1_1.png"};
    static final String[] outerBulletImages = {"/bullet2_3_1.png"};
    static final String[] shieldFrames = {"/ljzidan.png"};

    /**
     * Types 6 to 9 are the bosses: they have 100 hit points in enemyStats and a 70x50 box in
     * enemySizes, against 18x18 for types 1 to 5.
     */
    static final String[] framesType1 = {"/enemy1.png"};
    static final String[] framesType2 = {"/enemy2.png"};
    static final String[] framesType3 = {"/enemy3.png"};
    static final String[] framesType4 = {"/enemy4.png"};
    static final String[] framesType5 = {"/enemy5.png"};
    static final String[] framesType6 = {"/boss1.png"};
    static final String[] framesType7 = {"/boss2.png"};
    static final String[] framesType8 = {"/boss3.png"};
    static final String[] framesType9 = {"/boss4_2.png"};

    static final String[] enemyBulletFrames = {"/bullet4_1.png"};
    static final String[] enemyBulletFramesAlt = {"/bullet5_1.png"};
    static final String[] enemyBulletFrames6 = {"/bulletBoss1_1.png"};
    static final String[] enemyBulletFrames7 = {"/bulletBoss2_3.png"};
    static final String[] enemyBulletFrames8 = {"/bulletBoss3_1.png"};
    static final String[] enemyBulletFrames9 = {"/bulletBoss4_3.png"};

    /**
     * Three frames.
     */
    static final String[] explosionImages = {"/airshipburst1_2.png", "/airshipburst1_3.png", "/airshipburst1_4.png"};
    static final String[] hitEffectImages = {"/hited_1.png", "/hited_2.png"};
    static final String[] blastImages = {"/bossbom_1.png", "/bossbom_3.png", "/bossbom_6.png"};
    static final String[] missileImages = {"/bulletburst1.png", "/bulletburst2.png"};
    static final String[] healthItemImages = {"/properties_blood1.png", "/properties_blood2.png"};
    static final String[] bombItemImages = {"/properties_death1.png", "/properties_death2.png"};
    static final String[] powerItemImages = {"/properties_antipersonnel1.png", "/properties_antipersonnel2.png"};

    //===========Collision shapes===========//

    /** Per plane level. */
    static final int[][] shipShapes = {{5, 5, 20, 20}, {5, 5, 20, 20}, {6, 6, 18, 18}};
    /** Per item type: health, bomb, weapon. */
    static final int[][] itemShapes = {{0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}};
    /**
     * A 4x10 rectangle from the shot's top-left corner.
     */
    static final int[] bulletShape = {0, 0, 4, 10};
    static final int[] spreadShape = {0, 0, 6, 10};
    static final int[] laserShape = {0, 0, 4, 14};
    static final int[] sideBulletShape = {0, 0, 6, 6};
    static final int[] outerBulletShape = {0, 0, 6, 6};
    static final int[] shieldShape = {0, 0, 6, 10};
    /**
     * Three numbers make a circle {x, y, r}. The player's shots above use four-number rectangles
     * instead.
     */
    static final int[] enemyBulletShape = {3, 3, 3};
    static final int[] enemyBulletShapeAlt = {4, 4, 4};
    /**
     * The four boss bullets share one circle of radius 5.
     */
    static final int[] enemyBulletShape6 = {5, 5, 5};
    static final int[] enemyBulletShape7 = {5, 5, 5};
    static final int[] enemyBulletShape8 = {5, 5, 5};
    static final int[] enemyBulletShape9 = {5, 5, 5};
}
