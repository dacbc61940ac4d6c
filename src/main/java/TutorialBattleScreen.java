/*
 * Runs a scripted tutorial battle for a vertical shooter on a 240 by 320 screen. A guide's dialog
 * teaches the movement keys, then single enemies are spawned whose kills drop health, power and
 * bomb items, then a screen-clearing missile sweep is shown, and finally a loading scene hands
 * over to the real battle. update() picks the level's ship and side guns from the attachment,
 * initialize() runs the fly-in, the dialog wrap and one simulation step, paint() draws everything
 * in layers, and keyReleased() moves through the numbered phases. They share the phase, dialog and
 * script fields: a phase change sets dialogLinesWrapped to null so the next initialize() call
 * rewraps dialogLines[phase], and a script stored in levelData is spawned by the next initialize()
 * call.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * All simulation and drawing happen only while getState() returns 2; in any other state paint and
 * initialize do nothing.
 */
public final class TutorialBattleScreen extends Screen {
	/**
	 * Indexed directly by phase: index 5 is the retry notice shown after a wrong key, and 6 to 11
	 * cover the combat part. A '#' inside a line would start a new paragraph when it is wrapped.
	 */
	private String[] dialogLines =
	{
		"欢迎来到教学关,我叫豆豆,下面我将为你讲解怎么操作。",
				"按数字键4或左方向键向左飞行。",
				"按数字键6或右方向键向右飞行。",
				"按数字键2或上方向键向上飞行。",
				"按数字键8向下方向键下飞行。",
				"操作有误，请重新操作，这个很重要！",
		"刚刚的表现很好！现在我们进入实战演练。",
		"攻击敌机有几率掉落回复血量的道具。获得后可以增加血量。",
		"攻击敌机也有几率掉落增强攻击力的道具。获得后增加发射子弹数。",
		"攻击敌机还有几率掉落必杀道具。获得后增加必杀次数。",
		"子弹过于密集而无法躲避时，这时候我们就可以使用必杀技能。使用数字键5使用必杀。",
		"好了，你已经掌握了战斗技巧了，马上去试一下吧。",
		"操作有误，请重新操作，这个很重要！",

	};	
	/**
	 * Tutorial step, and also the dialogLines index shown: 0 greeting, 1 to 4 the left, right, up
	 * and down lessons, 5 the retry notice, 6 the combat intro, 7 to 9 one item demo each, 10 the
	 * lesson that starts the missile sweep, and 11 the closing line.
	 */
	private int phase = 0;
	/**
	 * Phase that phase 5 returns to when the retry notice is confirmed; other transitions just
	 * mirror the new phase here.
	 */
	private int nextPhase = 0;
	/**
	 * Shown on the HUD and raised by bomb pickups.
	 */
	private int bombs = 0;
	private int level = 1;
	/**
	 * Background scroll offset, kept by paint() in the range from minus the image height,
	 * exclusive, up to 0.
	 */
	private int scrollY = 0;
	private String backgroundPath = "";
	/**
	 * Each element is a Sprite[] formation built by loadLevel; a slot becomes null once its enemy
	 * is disabled and its bullet patterns are gone.
	 */
	private Vector enemyGroups = new Vector();
	private Sprite2 player = new Sprite2();
	/**
	 * Each element is one Sprite2[] volley from spawnPlayerShots; a volley is dropped once all of
	 * its bullets are disabled.
	 */
	private Vector playerBullets = new Vector();
	/**
	 * Pending enemy script. loadLevel consumes it on the next simulation step and resets it to
	 * null, so one assignment spawns the script once.
	 */
	private String levelData = null;
	private int score = 0;
	private int playerFrame = 0;
	/**
	 * Evaluated while level still holds its initial 1, so starting health is row 0's maximum;
	 * update() does not recompute it.
	 */
	private int health = Config.levelStats[level-1][0];
	/**
	 * Counts calls since the last volley; see spawnPlayerShots.
	 */
	private int shotCooldown = 1;
	/**
	 * Extra-gun level from power pickups: it widens volleys and absorbs hits one at a time before
	 * any health is lost.
	 */
	private int power = 0;
	/**
	 * Running animations advanced by drawDrops: enemy explosions, whose int[] user data names the
	 * item they turn into, and the sweep's blasts.
	 */
	private Vector dropItems = new Vector();
	/**
	 * Falling item sprites; user data holds the same one-element kind array as the explosion they
	 * came from.
	 */
	private Vector pickups = new Vector();
	/**
	 * Short hit-flash animations, removed by drawEnemies when they finish.
	 */
	private Vector effects = new Vector();
	/**
	 * True while the missile sweep runs. It replaces the normal simulation step with
	 * updateMissiles and makes paint flash the background.
	 */
	private boolean sweepActive = false;
	private boolean unusedFlag = false;
	/**
	 * 0 until paint() measures the background on its first frame.
	 */
	private int backgroundHeight = 0;
	private int backgroundWidth = 0;
	private Random random = new Random();
	/**
	 * Five missile sprites, created on the first updateMissiles call of a sweep and set back to
	 * null when the sweep ends.
	 */
	private Sprite2[] missiles = null;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Wrapped lines of dialogLines[phase]; null tells initialize() to wrap the current phase's
	 * line again and reset dialogScroll.
	 */
	private String[] dialogLinesWrapped = null;
	/**
	 * Two side-gun sprites; which of them are drawn depends on the ship's banking frame.
	 */
	private Sprite2[] sideGuns = null;
	/**
	 * Set to 1 once health reaches 0. It freezes the ship's frame and stops the default formation
	 * entry in loadLevel from arming existing enemies.
	 */
	private int defeated = 0;
	/**
	 * True while the ship flies in from the bottom edge at the start.
	 */
	private boolean introActive = true;
	/**
	 * True while the dialog box is shown. It blocks movement and the banking frames, and
	 * keyReleased pages the dialog instead of judging keys.
	 */
	private boolean dialogActive = false;
	/**
	 * Index of the first wrapped line on screen; keyReleased advances it a whole page at a time.
	 */
	private int dialogScroll = 0;
	/**
	 * Each script is a leading number followed by comma-separated groups of seven colon fields:
	 * enemy type, formation, grid x, grid y, projectile type, unit count, and the value stored as
	 * hp, which becomes the dropped item kind. Example: the first script spawns one type-1 enemy
	 * in formation 1 at grid (3, 0), which is pixel (78, 0), and its explosion leaves a health
	 * item (kind 1). The scripts are indexed by levelIndex.
	 */
	private String[] levelScripts = { "100,1:1:3:0:2:1:1", "100,2:1:6:0:2:1:3",
			"100,3:1:2:0:2:1:2",
			"100,3:1:1:0:1:1:0,3:1:2:0:1:1:0,3:1:3:0:1:1:0,3:1:4:0:1:1:0,3:1:5:0:1:1:0,3:1:6:0:1:1:0,3:1:7:0:1:1:0,3:1:7:0:1:1:0" };
	/**
	 * bgFlip 1 makes the next sweep frame a solid fill instead of the background; bgFlipCount
	 * limits this to two flashes per sweep.
	 */
	private int bgFlip = 0;
	private int bgFlipCount = 0;
	/**
	 * Selects the levelScripts entry to load. Each item collected in phases 7 to 9 raises it, so
	 * phase 10 loads the fourth script.
	 */
	private int levelIndex = 0;

	/**
	 * Sets up the level from the attachment, an int[] whose second element is the level when it
	 * has exactly two elements; any other length keeps level 1. Levels 1 to 3 pick a ship image
	 * set, and any other value keeps the default Sprite2. The ship starts at (120, 320), the
	 * bottom edge, and initialize() then flies it up to y 240. Side guns use the second image set
	 * on level 2 and the first otherwise, and they are rebuilt after the level switch whatever the
	 * attachment holds.
	 */
	protected final void update() {
		int[] args = (int[]) getAttachment();
		if (args.length == 2) {
			this.level = args[1];
			if (this.level == 2) {
				this.sideGuns = new Sprite2[2];
				this.sideGuns[0] = new Sprite2(Config.sideGunImages2);
				this.sideGuns[1] = new Sprite2(Config.sideGunImages2);
			} else {
				this.sideGuns = new Sprite2[2];
				this.sideGuns[0] = new Sprite2(Config.sideGunImages);
				this.sideGuns[1] = new Sprite2(Config.sideGunImages);
			}
		}
		backgroundPath = "/back1.png";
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
		player.setCollisionShape(new int[] { 0, 0, 30, 30 });
		player.setX(120);
		player.setY(320);
		if (level == 2) {
			sideGuns = new Sprite2[2];
			sideGuns[0] = new Sprite2(Config.sideGunImages2);
			sideGuns[1] = new Sprite2(Config.sideGunImages2);
		} else {
			sideGuns = new Sprite2[2];
			sideGuns[0] = new Sprite2(Config.sideGunImages);
			sideGuns[1] = new Sprite2(Config.sideGunImages);
		}
	}

	/**
	 * Draws state 2 from back to front: scrolling background, enemies with their bullet patterns
	 * and hit effects, player bullets, ship, side guns, sweep missiles and blasts, explosions,
	 * items, dialog and HUD. The scroll and the banking frame are updated here, so they advance
	 * once per painted frame rather than once per simulation step.
	 */
	protected final void paint(Graphics graphics) {
		switch (getState()) {
		case 2:
			Screen.fillBackground(graphics, 0);
			graphics.setClip(0, 0, 240, 320);
			// The background moves down 2 px per frame. Once the offset passes 0 it wraps back by
			// one image height.
			scrollY += 2;
			// Measured once, on the first frame; 0 marks the size as not yet measured.
			if (backgroundHeight == 0) {
				System.out.println("backScreenPicName:" + backgroundPath);
				backgroundHeight = getImage(backgroundPath).getHeight();
				backgroundWidth = getImage(backgroundPath).getWidth();
			}
			if (scrollY > 0) {
				scrollY -= backgroundHeight;
			}
			int i = scrollY;
			// Flash sequence after a sweep starts, with bgFlipCount reset to 0: frame 1 fill,
			// frame 2 background, frame 3 fill, frame 4 background. After that bgFlipCount is 2
			// and every later frame shows the background.
			if (sweepActive) {
				if (bgFlip == 0) {
					if (bgFlipCount < 2) {
						bgFlipCount++;
						bgFlip = 1;
					} else {
						bgFlip = 0;
					}
				} else {
					bgFlip = 0;
				}
				if (bgFlip == 0) {
					// Tiling: image rows from -i downward are drawn at the top, and when fewer
					// than 320 of them remain, the image's top rows fill the gap below. Example
					// with a 480-row image and i = -400: rows 400 to 479 land at y 0 to 79, then
					// rows 0 to 239 at y 80. Anchor 20 is TOP|LEFT.
					if (backgroundHeight + i < 320) {
						graphics.drawRegion(getImage(backgroundPath), 0, -i,
								backgroundWidth, backgroundHeight + i, 0, 0, 0,
								20);
						graphics.drawRegion(getImage(backgroundPath), 0, 0,
								backgroundWidth, 320 - (backgroundHeight + i),
								0, 0, backgroundHeight + i, 20);
					} else {
						graphics.drawRegion(getImage(backgroundPath), 0, -i,
								backgroundWidth, 320, 0, 0, 0, 20);
					}
				} else {
					// Flash frame: a solid fill covers the whole screen.
					graphics.setColor(16777215);
					graphics.fillRect(0, 0, 240, 320);
				}
			} else if (backgroundHeight + i < 320) {
				graphics.drawRegion(getImage(backgroundPath), 0, -i,
						backgroundWidth, backgroundHeight + i, 0, 0, 0, 20);
				graphics.drawRegion(getImage(backgroundPath), 0, 0,
						backgroundWidth, 320 - (backgroundHeight + i), 0, 0,
						backgroundHeight + i, 20);
			} else {
				graphics.drawRegion(getImage(backgroundPath), 0, -i,
						backgroundWidth, 320, 0, 0, 0, 20);
			}
			drawEnemies(graphics);
			drawPlayerBullets(graphics);
			// Banking frame: 0 when level, 1 when a left key is held, 2 for right. It is chosen
			// only outside dialogs and after the greeting; once defeated, the last frame is kept.
			if (defeated == 0) {
				playerFrame = 0;
				if (!dialogActive && phase > 0) {
					if (isKeyHeld(52) || isKeyHeld(-3)) {
						playerFrame = 1;
					} else if (isKeyHeld(54) || isKeyHeld(-4)) {
						playerFrame = 2;
					}
				}
			}
			player.drawFrame(this, graphics, playerFrame);
			// Offset rows: 0 and 1 place both guns when level, row 2 places only gun 0 when
			// banking left, and row 3 only gun 1 when banking right. Levels outside 1 to 3 draw no
			// guns.
			int[][] sideGunPos = null;
			switch (level) {
			case 1:
				sideGunPos = Config.sideGunOffsets1;
				break;
			case 2:
				sideGunPos = Config.sideGunOffsets2;
				break;
			case 3:
				sideGunPos = Config.sideGunOffsets3;
			}
			if (sideGunPos != null) {
				switch (playerFrame) {
				case 0:
					// Gun position is player x minus half the ship width, plus the table offset,
					// plus half the gun width. For example, player x 120, ship width 40, offset 5
					// and gun width 10 give 120 - 20 + 5 + 5 = 110.
					sideGuns[0].setX(player.getX()	- player.getWidth(this) / 2 + sideGunPos[0][0]	+ sideGuns[0].getWidth(this) / 2);
					sideGuns[1].setX(player.getX() - player.getWidth(this) / 2 + sideGunPos[1][0]	+ sideGuns[1].getWidth(this) / 2);
					sideGuns[0].setY(player.getY() - player.getHeight(this) / 2 + sideGunPos[0][1]	+ sideGuns[0].getHeight(this) / 2);
					sideGuns[1].setY(player.getY() - player.getHeight(this) / 2 + sideGunPos[1][1]	+ sideGuns[1].getHeight(this) / 2);
					sideGuns[0].draw(this, graphics);
					sideGuns[1].draw(this, graphics);
					break;
				case 1:
					sideGuns[0].setX(player.getX() - player.getWidth(this) / 2 + sideGunPos[2][0]	+ sideGuns[0].getWidth(this) / 2);
					sideGuns[0].setY(player.getY() - player.getHeight(this) / 2 + sideGunPos[2][1]	+ sideGuns[0].getHeight(this) / 2);
					sideGuns[0].draw(this, graphics);
					break;
				case 2:
					sideGuns[1].setX(player.getX() - player.getWidth(this) / 2 + sideGunPos[3][0]	+ sideGuns[1].getWidth(this) / 2);
					sideGuns[1].setY(player.getY() - player.getHeight(this) / 2 + sideGunPos[3][1]	+ sideGuns[1].getHeight(this) / 2);
					sideGuns[1].draw(this, graphics);
					break;
				}
			}
			// Missiles and blasts are drawn only while the sweep runs.
			if (sweepActive) {
				drawMissiles(graphics);
			}
			drawDrops(graphics);
			drawPickups(graphics);
			// Dialog and HUD are drawn last so they cover the battle.
			if (dialogActive) {
				drawDialog(graphics);
			}
			drawHud(graphics);
		}
	}

	/**
	 * Advances one simulation step in state 2: the fly-in, then the dialog wrap when needed, then
	 * either the normal battle or the missile sweep. loadLevel runs before updateEnemies, so a
	 * script stored in levelData is spawned and stepped in the same call.
	 */
	protected final void initialize() {
		switch (getState()) {
		case 2:
			if (introActive) {
				// Fly-in speed comes from the level's moveSpeeds entry. On crossing y 240 the ship
				// is clamped there and the first dialog opens.
				player.setY(player.getY() - Config.moveSpeeds[level - 1]);
				if (player.getY() < 240) {
					player.setY(240);
					introActive = false;
					dialogActive = true;
				}
			}
			// Rewraps only when a phase change has cleared the wrapped lines, and dialogScroll
			// restarts at 0 at the same time.
			if (dialogActive && dialogLinesWrapped == null) {
				String line = dialogLines[phase];
				int[] area = Config.dialogBox;
				// line length in characters, measured with a full-width reference glyph
				int charWidth = font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
				// The dialog box must be at least one glyph wide: with 0 characters per line, the
				// chunking loop below never ends. Example: a 200 px box and a 12 px glyph give 16
				// characters per line.
				int charsPerLine = area[2] / charWidth;
				Vector paragraphs = new Vector();
				String rest;
				// Splits on '#' into paragraphs. The text after the last '#', or the whole line
				// when there is none, is added after the loop, and an empty paragraph yields no
				// wrapped line.
				for (rest = line; rest.indexOf("#") >= 0; rest = rest.substring(rest.indexOf("#") + 1)) {
					paragraphs.addElement(rest.substring(0, rest.indexOf("#")));
				}
				paragraphs.addElement(rest);
				String[] parts = null;
				if (paragraphs.size() > 0) {
					parts = new String[paragraphs.size()];
					for (int k = 0; k < paragraphs.size(); k++) {
						parts[k] = (String) paragraphs.elementAt(k);
					}
				}
				paragraphs.removeAllElements();
				Vector wrapped = new Vector();
				// Each paragraph is cut into lines of charsPerLine characters, with the remainder
				// last. At 16 per line, a 26-character paragraph gives lines of 16 and 10.
				for (int k = 0; k < parts.length; k++) {
					while (parts[k].length() > 0) {
						if (parts[k].length() < charsPerLine) {
							wrapped.addElement(parts[k]);
							parts[k] = "";
							continue;
						}
						wrapped.addElement(parts[k].substring(0, charsPerLine));
						parts[k] = parts[k].substring(charsPerLine);
					}
				}
				dialogLinesWrapped = new String[wrapped.size()];
				System.out.println("=============================================");
				for (int k = 0; k < dialogLinesWrapped.length; k++) {
					dialogLinesWrapped[k] = (String) wrapped.elementAt(k);
					System.out.println(dialogLinesWrapped[k]);
				}
				System.out.println("=============================================");
				wrapped.removeAllElements();
				dialogScroll = 0;
			}
			// Health reaches 0 only through bullet hits, because body collisions stop it at 10
			// (see updateEnemies).
			if (health <= 0) {
				defeated = 1;
			}
			// During the sweep the normal battle is frozen and only the missiles move.
			if (!sweepActive) {
				loadLevel();
				updateEnemies();
				movePlayer();
				// No shots are fired during the greeting phase.
				if (phase > 0) {
					spawnPlayerShots();
				}
				updatePlayerBullets();
				// updatePickups is also where phases 7 to 9 advance.
				if (pickups.size() > 0) {
					updatePickups();
				}
			} else {
				updateMissiles();
			}
			break;
		}
	}

	protected final void keyPressed(int i) {
		super.keyPressed(i);
	}

	/**
	 * Drives the tutorial phases on key release. Fire (-5, or 53, the digit 5) pages an open
	 * dialog; when the page start passes the last wrapped line, the dialog either closes or the
	 * next phase begins. Once a lesson's dialog is closed in phases 1 to 4, the next release is
	 * judged. The expected direction moves on and recentres the ship at (120, 240); any other key
	 * jumps to the retry notice in phase 5, with nextPhase remembering the lesson.
	 */
	protected final void keyReleased(int i) {
		super.keyReleased(i);
		switch (phase) {
		case 0:
			switch (i) {
			case -5:
			case 53:
				// Page size is the number of font lines that fit the box height. A 60 px box with
				// a 15 px font pages 4 lines at a time, so 6 lines close after two presses: scroll
				// 4, then 8, which is at least 6.
				int linesPerPage = Config.dialogBox[3] / font.getHeight();
				dialogScroll += linesPerPage;
				// Phase 0 moves to phase 1 without hiding the dialog, so the first lesson's text
				// is wrapped on the next step and shown at once.
				if ((dialogLinesWrapped != null) && (dialogScroll >= dialogLinesWrapped.length)) {
					phase = 1;
					nextPhase = 0;
					dialogLinesWrapped = null;
				}
				break;
			}
			return;
		case 1:
			// The release that closes the dialog returns in the paging branch below, so only a
			// later release is judged. Left is 52 or -3.
			if (!dialogActive) {
				if (i == 52 || i == -3) {
					phase = 2;
					nextPhase = 1;
					dialogLinesWrapped = null;
					dialogActive = true;
					player.setX(120);
					player.setY(240);
				}else{
					phase = 5;
					nextPhase = 1;
					dialogLinesWrapped = null;
					dialogActive = true;
				}
				
				return;
			}
			switch (i) {
			case -5:
			case 53:
				int linesPerPage = Config.dialogBox[3] / font.getHeight();
				dialogScroll += linesPerPage;
				if ((dialogLinesWrapped != null) && (dialogScroll >= dialogLinesWrapped.length)) {
					dialogActive = false;
				}
				break;
			}
			return;
		case 2:
			if (!dialogActive) {
				// Right is 54 or -4.
				if (i == 54 || i == -4) {
					phase = 3;
					nextPhase = 2;
					dialogLinesWrapped = null;
					dialogActive = true;
					player.setX(120);
					player.setY(240);
				}else{
					phase = 5;
					nextPhase = 2;
					dialogLinesWrapped = null;
					dialogActive = true;
				}
				return;
			}
			switch (i) {
			case -5:
			case 53:
				int linesPerPage = Config.dialogBox[3] / font.getHeight();
				dialogScroll += linesPerPage;
				if ((dialogLinesWrapped != null) && (dialogScroll >= dialogLinesWrapped.length)) {
					dialogActive = false;
				}
				break;
			}
			return;
		case 3:
			if (!dialogActive) {
				// Up is 50 or -1.
				if (i == 50 || i == -1) {
					phase = 4;
					nextPhase = 3;
					dialogLinesWrapped = null;
					dialogActive = true;
					player.setX(120);
					player.setY(240);
				}else{
					phase = 5;
					nextPhase = 3;
					dialogLinesWrapped = null;
					dialogActive = true;
				}
				return;
			}
			switch (i) {
			case -5:
			case 53:
				int linesPerPage = Config.dialogBox[3] / font.getHeight();
				dialogScroll += linesPerPage;
				if ((dialogLinesWrapped != null) && (dialogScroll >= dialogLinesWrapped.length)) {
					dialogActive = false;
				}
				break;
			}
			return;
		case 4:
			if (!dialogActive) {
				// Down is 56 or -2. Success skips the retry phase and goes to the combat intro in
				// phase 6.
				if (i == 56 || i == -2) {
					phase = 6;
					nextPhase = 6;
					dialogLinesWrapped = null;
					dialogActive = true;
					player.setX(120);
					player.setY(240);
				}else{
					phase = 5;
					nextPhase = 4;
					dialogLinesWrapped = null;
					dialogActive = true;
				}
				return;
			}
			switch (i) {
			case -5:
			case 53:
				int linesPerPage = Config.dialogBox[3] / font.getHeight();
				dialogScroll += linesPerPage;
				if ((dialogLinesWrapped != null) && (dialogScroll >= dialogLinesWrapped.length)) {
					dialogActive = false;
				}
				break;
			}
			return;
		// A single fire press returns to the remembered lesson and rewraps its line; the retry
		// text itself is not paged.
		case 5:
			switch (i) {
			case -5:
			case 53:
				phase = nextPhase;
				dialogActive = true;
				dialogLinesWrapped = null;
				player.setX(120);
				player.setY(240);
				break;
			}
			return;
		// The combat intro leads straight into the first item demo, phase 7, with its dialog
		// already open.
		case 6:
			switch (i) {
			case -5:
			case 53:
				int linesPerPage = Config.dialogBox[3] / font.getHeight();
				dialogScroll += linesPerPage;
				if ((dialogLinesWrapped != null)
						&& (dialogScroll >= dialogLinesWrapped.length)) {
					phase = 7;
					nextPhase = 7;
					dialogLinesWrapped = null;
					dialogActive = true;
					player.setX(120);
					player.setY(240);
				}
				break;
			}
			return;
		// Item demos: closing the dialog loads the current script only when no enemies or items
		// remain, so a demo is not spawned twice. Collecting the item in updatePickups moves to
		// the next phase.
		case 7:
		case 8:
		case 9:
			switch (i) {
			case -5:
			case 53:
				int linesPerPage = Config.dialogBox[3] / font.getHeight();
				dialogScroll += linesPerPage;
				if ((dialogLinesWrapped != null) && (dialogScroll >= dialogLinesWrapped.length)) {
					dialogActive = false;
					System.out.println("9999999999:"+enemyGroups.size()+","+pickups.size());
					if ((enemyGroups.size() == 0) && (pickups.size() == 0)) {
						System.out.println("999999999999999999"+levelIndex);

						levelData = levelScripts[(levelIndex)]; 

					}
				}
				break;
			}
			return;
		// While the dialog is open, closing it loads the fourth script, since levelIndex is 3
		// after the three demos. With the dialog closed and no sweep running, fire starts the
		// sweep, empties every enemy group and opens the closing dialog in phase 11.
		case 10:
			if (dialogActive) {
				switch (i) {
				case -5:
				case 53:
					int linesPerPage = Config.dialogBox[3] / font.getHeight();
					dialogScroll += linesPerPage;
					if ((dialogLinesWrapped != null)
							&& (dialogScroll >= dialogLinesWrapped.length)) {
						dialogActive = false;
						if ((enemyGroups.size() == 0)
								&& (pickups.size() == 0)) {
							levelData = levelScripts[levelIndex];							}
					}
					break;
				}
				return;
			} else if (!sweepActive) {
				switch (i) {
				case -5:
				case 53:
					// Resetting bgFlipCount re-arms the two-flash sequence in paint().
					bgFlipCount = 0;
					sweepActive = true;
					// Ten blast animations are scattered on a grid of fifths of the screen, the
					// multiplier ranging from 1 to 6.
					for (int j = 0; j < 10; j++) {
						Sprite2 drop = new Sprite2(Config.blastImages);
						drop.setX((Math.abs(random.nextInt() % 6) + 1) * 240 / 5);
						drop.setY((Math.abs(random.nextInt() % 6) + 1) * 320 / 5);
						dropItems.addElement(drop);
					}
					// Enemy groups are emptied here, and loadLevel does not run during the sweep,
					// so updateMissiles finds no enemies to hit.
					enemyGroups.removeAllElements();
					phase = 11;
					nextPhase = 11;
					dialogLinesWrapped = null;
					dialogActive = true;
					player.setX(120);
					player.setY(240);
					break;
				}
				return;
			}
			break;
		// Closing the last dialog leaves the tutorial. A GameScreen for the same level is created,
		// the first sound track plays when sound is on, and a loading scene is switched in with
		// the argument 12 and the image paths that BulletPattern lists for the stored gate and
		// level.
		case 11:
			switch (i) {
			case -5:
			case 53:
				int linesPerPage = Config.dialogBox[3] / font.getHeight();
				dialogScroll += linesPerPage;
				if ((dialogLinesWrapped != null) && (dialogScroll >= dialogLinesWrapped.length)){
					// Every player goes on to the battle, whose own fee check decides what follows.
					GameScreen scene = new GameScreen(level);
					if (Config.soundOn){
						GameScreen2.soundManager.setIndex(0);
						GameScreen2.soundManager.play();
					}
					
					LoadingScene loadingInter;
					(loadingInter = new LoadingScene()).setNextScene(scene);
					loadingInter.setNextSceneArg(new int[] { 12});
					// The first stored curr_gate value must parse as an int, or
					// NumberFormatException is thrown before the scene switch.
					loadingInter.setPendingImages(BulletPattern.getImagePaths(Integer.parseInt(Portal.store.getValues("curr_gate")[0]), level));
					GameScreen2.switchScene(loadingInter, null, true);
				}
				return;
			}

		}
	}

	private void drawDialog(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		String headName = "/persona1head.png";
		drawImage(graphics, getImage("/dialog.png"), 0, Config.dialogBox[1] - 5, 20);
		drawImage(graphics, getImage(headName), Config.headPosition[0], Config.headPosition[1], 20);
		if (dialogLinesWrapped != null) {
			int maxLines = Config.dialogBox[3] / font.getHeight();
			for (int j = dialogScroll; (j < dialogScroll + maxLines)&& (dialogScroll < dialogLinesWrapped.length); j++) {
				if (j >= dialogLinesWrapped.length) {
					break;
				}
				String text = this.dialogLinesWrapped[j];
				int textX = Config.dialogBox[0];
				int textY = Config.dialogBox[1]
						+ j % maxLines
						* font.getHeight();
				// one-pixel outline around the text, then the text itself
				graphics.setColor(1472742);
				graphics.setFont(font);
				graphics.drawString(text, textX - 1, textY, 20);
				graphics.drawString(text, textX + 1, textY, 20);
				graphics.drawString(text, textX, textY - 1, 20);
				graphics.drawString(text, textX, textY + 1, 20);
				graphics.setColor(9633782);
				graphics.drawString(text, textX, textY, 20);
			}
		}
	}

	/**
	 * Draws each missile's flame sprite, then the missile body image with anchor 3
	 * (HCENTER|VCENTER), raised by half the body height plus half the sprite height, minus 3 px.
	 * It then replays the sweep blasts: a blast whose animation finishes jumps to a new random
	 * grid point and restarts, so blasts keep looping until updateMissiles clears dropItems.
	 */
	private void drawMissiles(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		int height1 = getImage("/daodan.png").getHeight();
		for (int i = 0; missiles != null && i < missiles.length; i++) {
			missiles[i].draw(this, graphics);
			drawImage(graphics, getImage("/daodan.png"), missiles[i].getX(),
					missiles[i].getY()
							- height1
							/ 2
							- missiles[i].getHeight(this)
							/ 2 + 3, 3);
		}
		if (sweepActive) {
			graphics.setClip(0, 0, 240, 320);
			// drawDrops walks this same list again later in the frame.
			for (int j = 0; dropItems != null && j < dropItems.size(); j++) {
				Sprite2 drop = (Sprite2) dropItems.elementAt(j);
				if (drop.drawAndAdvance(this, graphics)) {
					// With multiplier 6, for example, the blast lands at x 288 and y 384.
					drop.setX((Math.abs(random.nextInt() % 6) + 1) * 240 / 5);
					drop.setY((Math.abs(random.nextInt() % 6) + 1) * 320 / 5);
					drop.reset();
				}
			}
		}
	}

	/**
	 * Draws every enabled item; movement and pickup happen in updatePickups.
	 */
	private void drawPickups(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		for (int i = 0; i < pickups.size(); i++) {
			Sprite2 item = (Sprite2) pickups.elementAt(i);
			if (item != null && item.isEnabled()) {
				item.draw(this, graphics);
			}
		}
	}

	/**
	 * Advances each explosion or blast. When its animation finishes it is removed, and if it
	 * carries an int[] kind of 1, 2 or 3 it is replaced by a health, bomb or power item at the
	 * same spot. Explosions without user data, such as those from the sweep, and any other kind
	 * leave nothing.
	 */
	private void drawDrops(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		for (int i = 0; i < dropItems.size(); i++) {
			Sprite2 drop = (Sprite2) dropItems.elementAt(i);
			if (drop != null) {
				if (drop.drawAndAdvance(this, graphics)) {
					dropItems.removeElement(drop);
					Object dropData = drop.getUserData();
					if (dropData != null) {
						int[] data = (int[]) dropData;
						Sprite2 pickup = null;
						switch (data[0]) {
						case 1:
							pickup = new Sprite2(Config.healthItemImages);
							break;
						case 2:
							pickup = new Sprite2(Config.bombItemImages);
							break;
						case 3:
							pickup = new Sprite2(Config.powerItemImages);
						}
						if (pickup != null) {
							pickup.setX(drop.getX());
							pickup.setY(drop.getY());
							pickup
									.setCollisionShape(Config.itemShapes[data[0] - 1]);
							pickup.setUserData(drop.getUserData());
							pickups.addElement(pickup);
						}
					}
					// removeElement shifts later entries down, so the index steps back to visit
					// the entry now at i.
					i--;
				}
			} else {
				dropItems.removeElement(drop);
				i--;
			}
		}
	}

	/**
	 * Draws every enabled bullet of every volley; codes 1, 2 and 4 are drawn without rotation.
	 */
	private void drawPlayerBullets(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		for (int i = 0; i < playerBullets.size(); i++) {
			Sprite2[] group = (Sprite2[]) playerBullets.elementAt(i);
			if (group != null) {
				for (int j = 0; j < group.length; j++) {
					if (group[j] != null && group[j].isEnabled()) {
						// User data [0] is the bullet's direction code, set in spawnPlayerShots.
						// Codes 3 and 5 are drawn with rotation code 4.
						switch (((int[]) group[j].getUserData())[0]) {
						case 1:
							group[j].draw(this, graphics);
							break;
						case 2:
							group[j].draw(this, graphics);
							break;
						case 3:
							group[j].drawRotated(this, graphics, 4);
							break;
						case 4:
							group[j].draw(this, graphics);
							break;
						case 5:
							group[j].drawRotated(this, graphics, 4);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws the HUD frame, a health bar, and the bomb and score numbers. The bar is the bar image
	 * clipped to a width proportional to health, multiplying before dividing to keep precision: 60
	 * health out of 100 on a 120 px image shows 72 px. Each digit from the strip is clipped to its
	 * digitSpans range, the strip is drawn shifted left by the range start, and the cursor
	 * advances by the range width; a digit spanning 30 to 41 gets an 11 px clip with the strip
	 * drawn 30 px to the left.
	 */
	private void drawHud(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		drawImage(graphics, getImage("/top.png"), 0, 0, 20);
		int healthWidth = health
				* getImage("/xue.png").getWidth()
				/ Config.levelStats[level - 1][0];
		graphics.setClip(Config.hudRects[0][0],Config.hudRects[0][1], healthWidth,	Config.hudRects[0][3]);
		drawImage(graphics,getImage("/xue.png"),Config.hudRects[0][0],Config.hudRects[0][1],20);

		String bombString = String.valueOf(bombs);
		// Centring assumes every digit is a tenth of the strip wide. Each digit is then clipped
		// and placed using its own x range from digitSpans, so the real total can differ.
		int bombWidth = getImage("/num2.png").getWidth() / 10
				* bombString.length();
		int bombHeight = getImage("/num2.png").getHeight();
		int bombOffsetX = (Config.hudRects[1][2] - bombWidth) / 2;
		int bombRegionX = Config.hudRects[1][0]	+ bombOffsetX;
		int bombRegionY = Config.hudRects[1][1]	+ (Config.hudRects[1][3] - bombHeight) / 2;
		for (int k = 0; k < bombString.length(); k++) {
			int digit = Integer.parseInt(bombString.substring(k, k + 1));
			graphics.setClip(bombRegionX, bombRegionY,
					Config.digitSpans[digit][1] - Config.digitSpans[digit][0],
					bombHeight);
			drawImage(graphics, getImage("/num2.png"), bombRegionX 
					- Config.digitSpans[digit][0], bombRegionY, 20);
			bombRegionX += Config.digitSpans[digit][1] - Config.digitSpans[digit][0];
		}

		// The score uses the same digit layout as the bomb count, in HUD rectangle 2.
		String scoreString = String.valueOf(score);
		int scoreWidth = getImage("/num2.png").getWidth() / 10	* scoreString.length();
		int scoreHeight = getImage("/num2.png").getHeight();
		int scoreOffsetX = (Config.hudRects[2][2] - scoreWidth) / 2;
		int scoreRegionX = Config.hudRects[2][0] 	+ scoreOffsetX;
		int scoreRegionY = Config.hudRects[2][1]	+ (Config.hudRects[2][3] - scoreHeight) / 2;
		for (int k = 0; k < scoreString.length(); k++) {
			int digit = Integer.parseInt(scoreString.substring(k, k + 1));
			graphics.setClip(scoreRegionX, scoreRegionY,
					Config.digitSpans[digit][1] - Config.digitSpans[digit][0],
					scoreHeight);
			drawImage(graphics, getImage("/num2.png"), scoreRegionX
					- Config.digitSpans[digit][0], scoreRegionY, 20);
			scoreRegionX += Config.digitSpans[digit][1] - Config.digitSpans[digit][0];
		}

	}

	/**
	 * Draws enabled enemies, then the bullet patterns of every enemy whose slot still exists,
	 * disabled ones included, then the hit effects. Finished effects are removed in place, and the
	 * index advances only past the ones kept.
	 */
	private void drawEnemies(Graphics graphics) {
		for (int i = 0; i < enemyGroups.size(); i++) {
			Sprite[] group = (Sprite[]) enemyGroups.elementAt(i);
			for (int j = 0; group != null && j < group.length; j++) {
				if (group[j] != null) {
					if (group[j].isEnabled()) {
						group[j].draw(this, graphics);
					}
					BulletPattern[] hitboxes = group[j].getHitboxes();
					for (int k = 0; hitboxes != null && k < hitboxes.length; k++) {
						hitboxes[k].paint(this, graphics);
					}
				}
			}
		}
		int effectIndex = 0;
		while (effectIndex < effects.size()) {
			Sprite2 effect = (Sprite2) effects.elementAt(effectIndex);
			boolean finished = effect.drawAndAdvance(this, graphics);
			if (finished) {
				effects.removeElementAt(effectIndex);
			} else {
				effectIndex++;
			}
		}
	}

	/**
	 * Applies an item the ship touches: kind 1 adds 20 health capped at the level maximum, kind 2
	 * adds a bomb, and kind 3 raises power up to 3 on level 3 and up to 2 otherwise. Untouched
	 * items fall 2 px per step. One that passes y 320 clears all enemies and items and reloads the
	 * current script, so a missed demo item brings its enemy back.
	 */
	private void updatePickups() {
		if (pickups.size() > 0) {
			for (int i = 0; i < pickups.size(); i++) {
				Sprite2 item = (Sprite2) pickups.elementAt(i);
				if (item != null) {
					if (item
							.collidesWith(this, player)) {
						int[] data = (int[]) item.getUserData();
						if (data != null) {
							switch (data[0]) {
							case 1:
								if (health + 20 > Config.levelStats[level - 1][0]) {
									health = Config.levelStats[level - 1][0];
								} else {
									health += 20;
								}
								break;
							case 2:
								bombs++;
								break;
							case 3:
								power++;
								if (level == 3) {
									if (power > 3) {
										power = 3;
									}
									break;
								}
								if (power > 2) {
									power = 2;
								}
								break;
							}
							pickups.removeElement(item);
						}
						// In the item demos each collection moves one phase on, from 7 up to 10,
						// and one script on. It also opens the next lesson's dialog with the ship
						// recentred.
						if (phase >= 7 && phase <= 9) {
							phase++;
							levelIndex++;
							nextPhase = phase;
							dialogLinesWrapped = null;
							dialogActive = true;
							player.setX(120);
							player.setY(240);
						}
						i--;
					} else {
						item.setY(item.getY() + 2);
						if (item.getY() > 320) {
							enemyGroups.removeAllElements();
							pickups.removeAllElements();
							if ((enemyGroups.size() == 0) && (pickups.size() == 0)) {
								levelData = levelScripts[levelIndex];

							}
						}
					}
				} else {
					pickups.removeElement(item);
					i--;
				}
			}
		}
	}

	/**
	 * Moves every enabled bullet by its direction code, disables bullets that leave the 240 by 320
	 * area, and tests each bullet against every enabled enemy. Speeds come from the level's
	 * moveSpeeds entry. Vertical and diagonal steps are speed / 2 * 3 with integer division first,
	 * so speed 5 gives 6 px and speed 6 gives 9. Codes 4 and 5 drift sideways by speed * 12 / 20,
	 * which is 3 px at speed 5.
	 */
	private void updatePlayerBullets() {
		for (int i = 0; i < playerBullets.size(); i++) {
			Sprite2[] group = (Sprite2[]) playerBullets.elementAt(i);
			int removedCount = 0;
			if (group != null && group.length > 0) {
				for (int j = 0; j < group.length; j++) {
					if (group[j].isEnabled()) {
						switch (((int[]) group[j].getUserData())[0]) {
						case 1:
							group[j].setY(group[j].getY() - Config.moveSpeeds[level - 1] / 2* 3);
							break;
						case 2:
							group[j].setX(group[j].getX() - Config.moveSpeeds[level - 1] / 2* 3);
							group[j].setY(group[j].getY() - Config.moveSpeeds[level - 1] / 2* 3);
							break;
						case 3:
							group[j].setX(group[j].getX() + Config.moveSpeeds[level - 1] / 2* 3);
							group[j].setY(group[j].getY() - Config.moveSpeeds[level - 1] / 2* 3);
							break;
						case 4:
							group[j].setX(group[j].getX() - Config.moveSpeeds[level - 1] * 12 / 20);
							group[j].setY(group[j].getY() - Config.moveSpeeds[level - 1] / 2* 3);
							break;
						case 5:
							group[j].setX(group[j].getX() + Config.moveSpeeds[level - 1] * 12 / 20);
							group[j].setY(group[j].getY() - Config.moveSpeeds[level - 1] / 2* 3);
						}
					}
					if (group[j].getX() > 240 || group[j].getX() < 0 || group[j].getY() < 0 || group[j].getY() > 320) {
						group[j].setEnabled(false);
					}
					for (int k = 0; k < enemyGroups.size(); k++) {
						Sprite[] enemies = (Sprite[]) enemyGroups
								.elementAt(k);
						for (int l = 0; enemies != null && l < enemies.length; l++) {
							if (enemies[l] != null && enemies[l].isEnabled()
									&& enemies[l].collidesWith(this, group[j])) {
								group[j].setEnabled(false);
								// Here the two stats swap roles: the drop type (Config.enemyStats
								// column 0) counts the hits left and loses the level's damage stat
								// each hit, and the hp, set from the script's last field, is the
								// drop kind that the dying enemy's explosion carries.
								enemies[l].setDropType(
										enemies[l].getDropType()
												- Config.levelStats[level - 1][1]);
								Sprite2 effect = new Sprite2(Config.hitEffectImages);
								effect.setX(enemies[l].getX());
								effect.setY(enemies[l].getY());
								effects.addElement(effect);
								// A kill disables the enemy, queues an explosion whose user data
								// is its hp (drawDrops later reads it as the item kind) and adds
								// the enemy's score value.
								if (enemies[l].getDropType() <= 0) {
									enemies[l].setEnabled(false);
									Sprite2 drop = new Sprite2(Config.explosionImages);
									drop.setX(enemies[l].getX());
									drop.setY(enemies[l].getY());
									drop.setUserData(new int[] { enemies[l]
											.getHp() });
									
									score += enemies[l].getScoreValue();

									dropItems.addElement(drop);
								}
							}
						}
					}
					if (!group[j].isEnabled()) {
						removedCount++;
					}
				}
			}
			// A volley is removed once all of its bullets are disabled; the index steps back
			// because later volleys shift down.
			if (removedCount == group.length) {
				playerBullets.removeElement(group);
				i--;
			}
		}
	}

	/**
	 * Fires a volley once shotCooldown exceeds the level's third stat, then restarts the count at
	 * 1. With a stat of 3 the count goes 1, 2, 3, 4, so a volley leaves on every fourth call.
	 * Level 1 fires power + 1 straight bullets spread sideways. Levels 2 and 3 fire one straight
	 * bullet at power 0 and 2 * power + 1 bullets otherwise, adding angled side shots with their
	 * own direction codes.
	 */
	private void spawnPlayerShots() {
		if (shotCooldown > Config.levelStats[level - 1][2]) {
			switch (level) {
			case 1:
				Sprite2[] bullets = new Sprite2[power + 1];
				for (int j = 0; j < bullets.length; j++) {
					bullets[j] = new Sprite2(Config.bulletImages1);
					bullets[j].setCollisionShape(Config.bulletShape);
					int bulletX = player.getX();
					int bulletY = player.getY() - 15;
					// Positions by power: power 1 gives two shots 8 px to either side; power 2
					// gives two at 12 px and one centred 25 px above the ship.
					switch (power) {
					case 1:
						switch (j) {
						case 0:
							bulletX = player.getX() - 8;
							bulletY = player.getY() - 15;
							break;
						case 1:
							bulletX = player.getX() + 8;
							bulletY = player.getY() - 15;
						}
						break;
					case 2:
						switch (j) {
						case 0:
							bulletX = player.getX() - 12;
							bulletY = player.getY() - 15;
							break;
						case 1:
							bulletX = player.getX() + 12;
							bulletY = player.getY() - 15;
							break;
						case 2:
							bulletX = player.getX();
							bulletY = player.getY() - 25;
						}
					}
					bullets[j].setX(bulletX);
					bullets[j].setY(bulletY);
					bullets[j].setUserData(new int[] { 1 });
				}
				playerBullets.addElement(bullets);
				break;
			case 2:
				if (power > 0) {
					// Power 1 gives 3 bullets: centre, left with code 2 and right with code 3.
					// Power 2 gives 5 by adding the outer codes 4 and 5 at 22 px to either side.
					bullets = new Sprite2[(power << 1) + 1];
					for (int k = 0; k < bullets.length; k++) {
						bullets[k] = new Sprite2(Config.bulletImages2);
						bullets[k].setCollisionShape(Config.spreadShape);
						int bulletX = player.getX();
						int bulletY = player.getY() - 15;
						bullets[k].setUserData(new int[] { 1 });
						switch (k) {
						case 0:
							bulletX = player.getX();
							bulletY = player.getY() - 15;
							bullets[k].setUserData(new int[] { 1 });
							break;
						case 1:
							// The side shot takes its own frames and collision shape.
							bullets[k].setFrameNames(Config.sideBulletImages);
							bullets[k].setCollisionShape(Config.sideBulletShape);
							bulletX = player.getX() - 20;
							bulletY = player.getY() - 6;
							bullets[k].setUserData(new int[] { 2 });
							break;
						case 2:
							bullets[k].setFrameNames(Config.sideBulletImages);
							bullets[k].setCollisionShape(Config.sideBulletShape);
							bulletX = player.getX() + 20;
							bulletY = player.getY() - 6;
							bullets[k].setUserData(new int[] { 3 });
							break;
						case 3:
							bullets[k].setFrameNames(Config.outerBulletImages);
							bullets[k].setCollisionShape(Config.outerBulletShape);
							bulletX = player.getX() - 22;
							bulletY = player.getY() - 11;
							bullets[k].setUserData(new int[] { 4 });
							break;
						case 4:
							bullets[k].setFrameNames(Config.outerBulletImages);
							bullets[k].setCollisionShape(Config.outerBulletShape);
							bulletX = player.getX() + 22;
							bulletY = player.getY() - 11;
							bullets[k].setUserData(new int[] { 5 });
						}
						bullets[k].setX(bulletX);
						bullets[k].setY(bulletY);
					}
					playerBullets.addElement(bullets);
					break;
				}
				bullets = new Sprite2[power + 1];
				for (int k = 0; k < bullets.length; k++) {
					bullets[k] = new Sprite2(Config.bulletImages2);
					bullets[k].setCollisionShape(Config.spreadShape);
					int bulletX = player.getX();
					int bulletY = player.getY() - 15;
					bullets[k].setUserData(new int[] { 1 });
					bullets[k].setX(bulletX);
					bullets[k].setY(bulletY);
				}
				playerBullets.addElement(bullets);
				break;
			case 3:
				if (power > 0) {
					// Only slots 0 to 2 get their own position and code. At power 3, the level-3
					// cap, slots 3 to 6 keep the straight centre bullet 15 px above the ship.
					bullets = new Sprite2[(power << 1) + 1];
					getImage("/liaoji.png").getWidth();
					getImage("/liaoji.png").getHeight();
					for (int l = 0; l < bullets.length; l++) {
						bullets[l] = new Sprite2(Config.bulletImages3);
						bullets[l].setCollisionShape(Config.laserShape);
						int bulletX = player.getX();
						int bulletY = player.getY() - 15;
						bullets[l].setUserData(new int[] { 1 });
						switch (l) {
						case 0:
							bulletX = player.getX();
							bulletY = player.getY() - 15;
							bullets[l].setUserData(new int[] { 1 });
							break;
						case 1:
							bullets[l].setFrameNames(Config.sideBulletImages);
							bullets[l].setCollisionShape(Config.sideBulletShape);
							bulletX = player.getX() - 20;
							bulletY = player.getY() - 6;
							bullets[l].setUserData(new int[] { 2 });
							break;
						case 2:
							bullets[l].setFrameNames(Config.sideBulletImages);
							bullets[l].setCollisionShape(Config.sideBulletShape);
							bulletX = player.getX() + 20;
							bulletY = player.getY() - 6;
							bullets[l].setUserData(new int[] { 3 });
						}
						bullets[l].setX(bulletX);
						bullets[l].setY(bulletY);
					}
					playerBullets.addElement(bullets);
					break;
				}
				bullets = new Sprite2[power + 1];
				for (int l = 0; l < bullets.length; l++) {
					bullets[l] = new Sprite2(Config.bulletImages3);
					bullets[l].setCollisionShape(Config.laserShape);
					int bulletX = player.getX();
					int bulletY = player.getY() - 15;
					bullets[l].setUserData(new int[] { 1 });
					bullets[l].setX(bulletX);
					bullets[l].setY(bulletY);
				}
				playerBullets.addElement(bullets);
			}
			shotCooldown = 1;
		} else {
			shotCooldown++;
		}
	}

	/**
	 * Moves the ship by moveSpeeds[0] for each held key in the list, clamped to 0..240 and 0..320,
	 * and does nothing while a dialog is open. Keys are checked one by one, so holding a digit and
	 * its matching arrow together moves twice as far, and opposite keys cancel away from the
	 * edges.
	 */
	private void movePlayer() {
		if (dialogActive) {
			return;
		}
		int[] keys =  { -3, -4, -1, -2, 50, 52, 54, 56 };
		for (int i = 0; i < keys.length; i++) {
			if (isKeyHeld(keys[i])) {
				switch (keys[i]) {
				case -4:
				case 54:
					int newX = player.getX() + Config.moveSpeeds[0];
					if (newX > 240) {
						newX = 240;
					}
					player.setX(newX);
					break;
				case -3:
				case 52:
					int newXLeft = player.getX() - Config.moveSpeeds[0];
					if (newXLeft < 0) {
						newXLeft = 0;
					}
					player.setX(newXLeft);
					break;
				case -2:
				case 56:
					int newYDown = player.getY() + Config.moveSpeeds[0];
					if (newYDown > 320) {
						newYDown = 320;
					}
					player.setY(newYDown);
					break;
				case -1:
				case 50:
					int newYUp = player.getY() - Config.moveSpeeds[0];
					if (newYUp < 0) {
						newYUp = 0;
					}
					player.setY(newYUp);
				}
			}
		}
	}

	/**
	 * One sweep step. The first call builds five missiles 48 px apart, at x 24, 72, 120, 168 and
	 * 216, below the bottom edge in a V. The centre one starts half a flame height below y 320,
	 * the next pair lower by three fifths of the body height, and the outer pair by twice that; a
	 * 50 px body gives 30 and 60. Every call lifts all the missiles 30 px.
	 */
	private void updateMissiles() {
		getImage("/daodan.png").getWidth();
		final int missileHeight = getImage("/daodan.png").getHeight();
		if (missiles == null) {
			missiles = new Sprite2[5];
			int flameHeight = getImage(Config.missileImages[0]).getHeight();
			for (int i = 0; i < missiles.length; i++) {
				missiles[i] = new Sprite2(Config.missileImages);
				missiles[i].setX(i * 48 + 24);
				switch (i) {
				case 0:
				case 4:
					missiles[i].setY(320 + (missileHeight / 5 * 3 << 1)
							+ flameHeight / 2);
					break;
				case 1:
				case 3:
					missiles[i].setY(320 + missileHeight / 5 * 3
							+ flameHeight / 2);
					break;
				case 2:
					missiles[i].setY(320 + flameHeight / 2);
					break;
				}
				System.out.println("初始化:" + missiles[i].getX() + ","
						+ missiles[i].getY());
			}
		}
		for (int i = 0; i < missiles.length; i++) {
			missiles[i].setY(missiles[i].getY() - 30);
		}
		// Any enabled enemy bullet below a missile is disabled and replaced by an explosion
		// without user data, so it leaves no item. An enemy below a missile loses 100 from its hit
		// count per missile per step, up to 500 with all five, and is disabled at 0 or less, with
		// no score and no explosion.
		for (int i = 0; i < enemyGroups.size(); i++) {
			Sprite[] enemies = (Sprite[]) enemyGroups
					.elementAt(i);
			for (int j = 0; j < enemies.length; j++) {
				if (enemies[j] != null) {
					BulletPattern[] bulletPatterns = enemies[j]
							.getHitboxes();
					for (int k = 0; bulletPatterns != null
							&& k < bulletPatterns.length; k++) {
						Sprite2[] bullets;
						if ((bullets = bulletPatterns[k].getSprites()) != null
								&& bullets.length > 0) {
							for (int l = 0; l < bullets.length; l++) {
								for (int m = 0; m < missiles.length; m++) {
									if (missiles[m].getY() < bullets[l]
											.getY()
											&& bullets[l].isEnabled()) {
										bullets[l].setEnabled(false);
										Sprite2 drop = new Sprite2(
												Config.explosionImages);
										drop.setX(bullets[l].getX());
										drop.setY(bullets[l].getY());
										dropItems.addElement(drop);
									}
								}
							}
						}
					}
					for (int m = 0; m < missiles.length; m++) {
						if (missiles[m].getY() < enemies[j].getY()
								&& enemies[j].isEnabled()) {
							enemies[j].setDropType(
									enemies[j].getDropType() - 100);
							if (enemies[j].getDropType() <= 0) {
								enemies[j].setEnabled(false);
							}
						}
					}
				}
			}
		}
		// The sweep ends when every missile is above y 0. Normal stepping then resumes, blasts and
		// pending explosions are cleared, and the missiles are released so the next sweep builds
		// new ones.
		int count = 0;
		for (int i = 0; missiles != null && i < missiles.length; i++) {
			
			if (missiles[i].getY() < 0) {
				count++;
			}
		}
		if (missiles != null && count == missiles.length) {
			 
			System.gc();
			sweepActive = false;
			dropItems.removeAllElements();
			missiles = null;
		}
	}

	/**
	 * Steps every enemy and its bullet patterns. An enemy reaching y 320 clears all enemies and
	 * items and reloads the current script, which restarts the demo. An inactive enemy past y 30
	 * is given a bullet pattern built from the ship's current position and is marked active.
	 */
	private void updateEnemies() {
		for (int i = 0; i < enemyGroups.size(); i++) {
			Sprite[] group = (Sprite[]) enemyGroups
					.elementAt(i);
			int removedCount = 0;
			for (int j = 0; j < group.length; j++) {
				if (group[j] != null) { 
					group[j].update();
					if (group[j].getY() >= 320) {
						enemyGroups.removeAllElements();
						pickups.removeAllElements();
						System.out.println("超出边界,enemy:"+enemyGroups.size()+"daoju:"+pickups.size());
						if ((enemyGroups.size() == 0) && (pickups.size() == 0)) 
							levelData = levelScripts[levelIndex];

					}
					if (!group[j].isActive() && group[j].getY() > 30) {
						group[j].spawnHitbox(player.getX(),
								player.getY());
						group[j].setActive(true);
					}
					// Power absorbs a body hit first. Otherwise health drops by the enemy's attack
					// but never below 10: 25 health and an attack of 20 leave 10.
					if (group[j].collidesWith(this, player)) { 
						
						if (power > 0) {
							power--;
						} else {
							health = health-group[j].getAttack();
							if(health<10){
								health = 10;
							}
						}
					}
					BulletPattern[] hitboxes = group[j]
							.getHitboxes();
					for (int k = 0; hitboxes != null
							&& k < hitboxes.length; k++) {
						hitboxes[k].update();
						int[] result;
						// Each hit in the result array costs one power level, or else one attack's
						// worth of health, floored at 0.
						if ((result = hitboxes[k].checkHits(this,
								player)) != null) {
							for (int l = 0; l < result.length; l++) {
								if (power > 0) {
									power--;
								} else {

									health -= group[j].getAttack();
									if(health<0){
										health =0;
									}
								}
							}
						}
						if (!hitboxes[k].hasActive()) {
							group[j].removeHitbox(hitboxes[k]);
						}
					}
					// A slot is freed only after its last bullet pattern is gone, so bullets
					// already fired keep flying after the enemy dies.
					if (group[j].getHitboxes() == null
							&& !group[j].isEnabled()) {
						group[j] = null;
					}
				} else {
					removedCount++;
				}
			}
			// The group is removed once all its slots are null; stepping i back keeps the next
			// group from being skipped.
			if (removedCount == group.length) {
				System.out.println("清除机群:"+i);
				enemyGroups.removeElementAt(i);
				i--;
			}
		}
	}

	/**
	 * Spawns the enemies described by levelData, then clears it. A script without at least one
	 * group after the leading number spawns nothing, and a group entry needs exactly seven fields
	 * or it is skipped. Every field, the leading number included, goes through Integer.parseInt,
	 * so a non-numeric field throws NumberFormatException. Grid x and y become pixels at 26 and 32
	 * px per unit, so grid (3, 0) is (78, 0).
	 */
	private void loadLevel() {
		if (levelData != null) {
			String[] segments;
			if ((segments = BulletPattern.split(levelData, ",")) != null && segments.length >= 2) {
				Integer.parseInt(segments[0]);
				for (int j = 1; j < segments.length; j++) {
					String[] parts;
					if ((parts = BulletPattern.split(segments[j], ":")) != null
							&& parts.length == 7) {
						int enemyType = Integer.parseInt(parts[0]);
						int formationPattern = Integer.parseInt(parts[1]);
						int detourX = Integer.parseInt(parts[2]);
						int detourY = Integer.parseInt(parts[3]);
						int projectileType = Integer.parseInt(parts[4]);
						int unitCount = Integer.parseInt(parts[5]);
						int unitHealth = Integer.parseInt(parts[6]);
						Sprite[] enemyGroup = new Sprite[unitCount];
						int spawnX = detourX * 26;
						int spawnY = detourY * 32;
						for (int k = 0; k < enemyGroup.length; k++) {
							// Formations stack units 30 px apart going upward: 1 in a column, 2 up
							// and to the left, 3 up and to the right. Formations 4 and 5 follow
							// those diagonals and also pass a path index, which is -(l *
							// (pathPoints.length / 10) + 1) for 4 and starts at pathPoints.length
							// for 5, staggered by a tenth of the path per unit.
							switch (formationPattern) {
							case 1:
								for (int l = 0; l < unitCount; l++) {
									enemyGroup[l] = new Sprite(
											new int[] { spawnX,
													spawnY - l * 30 },
											enemyType, formationPattern,
											projectileType);
									enemyGroup[l].setHp(unitHealth);
								}
								enemyGroups.addElement(enemyGroup);
								break;
							case 2:
								for (int l = 0; l < unitCount; l++) {
									enemyGroup[l] = new Sprite(
											new int[] {
													spawnX - l * 30,
													spawnY - l * 30 },
											enemyType, formationPattern,
											projectileType);
									enemyGroup[l].setHp(unitHealth);
								}
								enemyGroups.addElement(enemyGroup);
								break;
							case 3:
								for (int l = 0; l < unitCount; l++) {
									enemyGroup[l] = new Sprite(
											new int[] {
													spawnX + l * 30,
													spawnY - l * 30 },
											enemyType, formationPattern,
											projectileType);
									enemyGroup[l].setHp(unitHealth);
								}
								enemyGroups.addElement(enemyGroup);
								break;
							case 4:
								for (int l = 0; l < unitCount; l++) {
									enemyGroup[l] = new Sprite(
											new int[] {
													spawnX - l * 30,
													spawnY - l * 30,
													-(l
															* (Config.pathPoints.length / 10) + 1) },
											enemyType, formationPattern,
											projectileType);
									enemyGroup[l].setHp(unitHealth);
								}
								enemyGroups.addElement(enemyGroup);
								break;
							case 5:
								for (int l = 0; l < unitCount; l++) {
									enemyGroup[l] = new Sprite(
											new int[] {
													spawnX + l * 30,
													spawnY - l * 30,
													Config.pathPoints.length
															+ l
															* (Config.pathPoints.length / 10) },
											enemyType, formationPattern,
											projectileType);
									enemyGroup[l].setHp(unitHealth);
								}
								enemyGroups.addElement(enemyGroup);
								break;
							// Any other formation value, when groups already exist, adds a bullet
							// pattern at each existing enemy's position, with the grid values as
							// extra arguments, and marks the enemy inactive so updateEnemies arms
							// it again. It creates no group, and does nothing once defeated. With
							// no groups, it spawns units at x 120 and y 30 plus half of the enemy
							// type's fourth size value.
							default:
								if (enemyGroups.size() > 0) {
									if (defeated == 0) {
										for (int l = 0; l < enemyGroups.size(); l++) {
											Sprite[] previousGroup = (Sprite[]) enemyGroups
													.elementAt(l);
											for (int m = 0; m < previousGroup.length; m++) {
												System.out
														.println(previousGroup[m]
																.getX()
																+ ","
																+ previousGroup[m]
																		.getY()
																+ ","
																+ detourX
																+ ","
																+ detourY);
												previousGroup[m]
														.addHitboxAt(
																new int[] {
																		previousGroup[m]
																				.getX(),
																		previousGroup[m]
																				.getY(),
																		detourX,
																		detourY },
																enemyType,
																formationPattern);
												previousGroup[m]
														.setActive(false);
											}
										}
									}
									break;
								}
								for (int l = 0; l < unitCount; l++) {
									enemyGroup[l] = new Sprite(
											new int[] {
													120,
													30 + Config.enemySizes[enemyType - 1][3] / 2,
													detourX, detourY, 0, 0 },
											enemyType, formationPattern,
											projectileType);
									enemyGroup[l].setHp(unitHealth);
								}
								enemyGroups.addElement(enemyGroup);
							}
						}
					}
				}
			}
			// Cleared after parsing so the same script is not spawned again on the next step.
			levelData = null;
		}
	}
}
