/*
 * Builds and drives one volley of enemy bullets. The constructor turns a pattern number, an enemy
 * type and input points into a start point and a step. update advances that motion and places one
 * Sprite2 per bullet point. checkHits, paint and hasActive then work on the same sprite table,
 * which stays empty until the first update. Patterns 1 and 2 fire one bullet in a straight line,
 * while pattern 3 and patterns 10 to 20 push a fan or ring of bullets outward from a fixed centre.
 * Static helpers split strings, list the image paths for a level and take integer square roots.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BulletPattern {
	
	public BulletPattern() {
	}
	
	/**
	 * 按分隔符拆分字符串
	 */
	public static String[] split(String str, String delimiter){
		  // Collects the pieces between delimiters in order. The result is never null because the
		  // last remainder is always added, so an empty string gives one empty element and a
		  // trailing delimiter gives a trailing empty element. Example: split("a,,b", ",") adds
		  // "a", then "" (the rest ",b" starts with the delimiter), then "b".
		  Vector parts = new Vector();
		  String rest;
		  for (rest = str; rest.indexOf(delimiter) >= 0; rest = rest.substring(rest.indexOf(delimiter) + 1)) {
			  parts.addElement(rest.substring(0, rest.indexOf(delimiter)));
		  }
		  parts.addElement(rest);
		  String[] result = null;
		  if (parts.size() > 0) {
			  result = new String[parts.size()];
			  for (int i = 0; i < parts.size(); i++) {
				  result[i] = (String) parts.elementAt(i);
			  }
		  }
		  parts.removeAllElements();
		  return result;
	}
	
	/**
	 * 读取图片资源
	 */
	public static String[]  getImagePaths(int id,int enemyNum){
		  // Paths are added in a fixed order. Positions after the first block shift with enemyNum,
		  // which adds 3 paths for 1, 6 for 2 or 3 and none for any other value, and with whether
		  // a boss block is added.
		  Vector frames = new Vector();
		  //道具图片
		  switch(enemyNum){
		  case 1:{
			  frames.addElement("/bullet1_1.png");
			  frames.addElement("/airshipfire13_1.png");  
			  frames.addElement("/airshipfire13_2.png");  
			  break;
		  }
		  case 2:{
			  frames.addElement("/airshipfire2_1.png");
			  frames.addElement("/airshipfire2_2.png");
			  frames.addElement("/mmh.png");
			  frames.addElement("/bullet2_1_1.png");
			  frames.addElement("/bullet2_2_2.png");
			  frames.addElement("/bullet2_3_1.png");
			  break;
		  }case 3:{
			  frames.addElement("/bullet2_1_1.png");
			  frames.addElement("/liaoji.png");
			  frames.addElement("/airshipfire13_1.png");
			  frames.addElement("/airshipfire13_2.png");
			  frames.addElement("/bullet3_1_1.png");//连障
			  frames.addElement("/ljzidan.png");
			  break;
		  }
		  }
		  
		  //敌机图片
		  frames.addElement("/airship"+enemyNum+"_n.png");
		  frames.addElement("/airship"+enemyNum+"_r.png");
		  frames.addElement("/airship"+enemyNum+"_l.png");
		  //爆炸
		  frames.addElement("/airshipburst1_2.png");
		  frames.addElement("/airshipburst1_3.png");
		  frames.addElement("/airshipburst1_4.png");
		  frames.addElement("/fail.png");
		  frames.addElement("/hited_1.png");
		  frames.addElement("/hited_2.png");
		  frames.addElement("/persona2head.png");
		  frames.addElement("/persona1head.png");
		  frames.addElement("/quickmenu.png");
		  frames.addElement("/quickdaoju.png");
		  frames.addElement("/bossbom_1.png");
		  frames.addElement("/bossbom_3.png");
		  frames.addElement("/bossbom_6.png");
		  //背景
		  frames.addElement("/back"+(id/4+1)+".png");
		  // The background number is id/4+1, so ids 0-3 use back1 and ids 4-7 use back2. A boss
		  // block is added only when id+1 is a multiple of 4, and (id+1)/4 picks it: id 3 gives
		  // boss 1, id 15 gives boss 4, and id 19 matches no case and adds nothing.
		  if((id+1) % 4 ==0){
			  switch ((id+1)/4) {
			    case 1:
			    	//boss1飞机1
					frames.addElement("/boss1.png");
					//boss1头1
				    frames.addElement("/boss1head.png");
					//boss1子弹1
				    frames.addElement("/bulletBoss1_1.png");
					break;
			    case 2:
			    	//boss2飞机2
					frames.addElement("/boss2.png");
					//boss2头2
				    frames.addElement("/boss2head.png");
					//boss2子弹3
				    frames.addElement("/bulletBoss2_3.png");
					break;
			    case 3:
			    	//boss3飞机3
					frames.addElement("/boss3.png");
					//boss3头3
				    frames.addElement("/boss3head.png");
					//boss3子弹1
				    frames.addElement("/bulletBoss3_1.png");
					break;
			    case 4:
			    	//boss4飞机4
					frames.addElement("/boss4_2.png");
					//boss4头4
				    frames.addElement("/boss4head.png");
					//boss4子弹3
				    frames.addElement("/bulletBoss4_3.png");
					break;
			    }
		  
		  }
		  //触屏图片
          frames.addElement("/ts1.png");
          frames.addElement("/ts2.png");
          //子弹
          frames.addElement("/bullet4_1.png");
          frames.addElement("/bullet5_1.png");
          frames.addElement("/bullet6_2.png");
          //爆炸
          frames.addElement("/bulletburst1.png");
          frames.addElement("/bulletburst2.png");
          
          frames.addElement("/dialog.png");
          frames.addElement("/num3.png");
          frames.addElement("/win.png");
          frames.addElement("/daodan.png");
          frames.addElement("/enemy1.png");
          frames.addElement("/enemy2.png");
          frames.addElement("/enemy3.png");
          frames.addElement("/enemy4.png");
          frames.addElement("/enemy5.png");
          frames.addElement("/num2.png");
          //属性炸弹
          frames.addElement("/properties_death1.png");
          frames.addElement("/properties_blood1.png");
          frames.addElement("/properties_antipersonnel1.png");
          frames.addElement("/properties_antipersonnel2.png");
          frames.addElement("/properties_blood2.png");
          frames.addElement("/properties_death2.png");
          //顶部矩形
          frames.addElement("/top.png");
          frames.addElement("/key5_1.png");
          frames.addElement("/key5_2.png");
          frames.addElement("/xue.png");
          
          frames.addElement("/menu_kuang.png");
          frames.addElement("/w3.png");
          frames.addElement("/w4.png");
          frames.addElement("/return.png");
          frames.addElement("/ok.png");
          
          //转换为数组
          String[] imageNames = new String[frames.size()];
          for (int i = 0; i < frames.size(); i++) {
              imageNames[i] = (String) frames.elementAt(i);
          }
          frames.removeAllElements();
          return imageNames;
	}
	
	/** Integer square root */
	public static long isqrt(long num) {
        // Bit-by-bit square root: bit walks down through the powers of four while res builds the
        // floor of the root, so the result is the largest r with r*r <= num. Example: for num 16
        // nothing changes until bit is 16; then num becomes 0 and res 16. Bit 4 halves res to 8
        // and bit 1 halves it to 4, which is returned. A negative num never passes the test and
        // gives 0.
        long res = 0;
        // The second-to-top bit is set: 1 << 62 for 64 bits
        long bit = 1L << 62;

        while (bit > 0) {
             if (num >= res + bit) {
                 num -= res + bit;
                 res = (res >> 1) + bit;
             } else {
                 res >>= 1;
            }
             bit >>= 2;
        }
        return res;
    }

	/**
	 * coords[0..1] is the start point for every pattern except 2, where it is the target and
	 * coords[2..3] is the shooter.
	 */
	private int[] coords;


    /**
     * Motion state. [0..1] is the current point, or the fixed centre for spreads. For patterns 1
     * and 2, [2..3] is the x,y step per update. For spread patterns, [2] is the current radius and
     * [3] stays 0.
     */
    private int[] motion;
    

	/**
	 * Flattened x,y pairs of the bullet positions from the latest update, one pair per bullet. It
	 * stays null until update runs a known pattern.
	 */
	private int[] path;
	

	/**
	 * Patterns 1 and 2 are single straight shots, and 3 and 10 to 20 are spreads. Any other value
	 * leaves motion at zero and never creates bullets.
	 */
	private int pattern;


	/**
	 * 1-based enemy type, used as a row of Config.enemyStats and to pick the bullet frames.
	 */
	private int enemyType;
    

    /**
     * Bullet sprites keyed by the string form of their point index in path, such as "0" or "1". An
     * index gets no entry when no frames match the enemy type.
     */
    private Hashtable sprites;
    

    /**
     * Pixels moved per update for straight shots and radius growth per update for spreads. The
     * default 8 is always replaced in the constructor.
     */
    private int bulletSpeed;
    

    /**
     * Value reported for each bullet that hits the player in checkHits.
     */
    private int hitValue;


	public BulletPattern(int[] coords, int enemyType, int pattern) {
		this.coords = null;
		this.motion = new int[4];
		this.path = null;
		this.pattern = 0;
		this.enemyType = 0;
		this.sprites = new Hashtable();
		this.bulletSpeed = 8;
		this.hitValue = 4;

		this.coords = coords;

		this.pattern = pattern;

		this.enemyType = enemyType;

		//Init pos
		if(this.pattern<10){
			// Column 4 of the enemy's stats row sets the speed: it is doubled for patterns below
			// 10 and multiplied by five for the rest, so a stat of 3 gives 6 or 15. enemyType 0
			// would index row -1.
			this.bulletSpeed = Config.enemyStats[this.enemyType - 1][4] << 1;
			System.out.println("============enemyType:"+this.enemyType);
		}else{
			this.bulletSpeed = Config.enemyStats[this.enemyType - 1][4] * 5;
			System.out.println("============enemyType:"+this.enemyType+"bulletSpeed"+this.bulletSpeed);
		}
		switch (this.pattern) {
			case 1:
				// Pattern 1 moves along +y by bulletSpeed on each update, starting from
				// coords[0..1].
				this.motion[0] = this.coords[0];
				this.motion[1] = this.coords[1];
				this.motion[2] = 0;
				this.motion[3] = this.bulletSpeed;
				break;
			case 2:
				int[] target = { this.coords[0], this.coords[1] };
				int[] shooter = { this.coords[2], this.coords[3] };

				int speed = this.bulletSpeed;

				int distance = 0;
				int xx1 = Math.abs(shooter[0] - target[0]);
				int xy1 = Math.abs(shooter[1] - target[1]);

				// Example: shooter (100,50), target (130,90), speed 10. Then xx1 is 30, xy1 is 40,
				// distance is 2500, and 2500/100 = 25, so moveTimes is 5 and the steps are 6 and
				// 8. No sign flip applies because the target lies right of and below the shooter.
				distance = xx1 * xx1 + xy1 * xy1;

				// moveTimes approximates distance/speed, the number of updates needed to reach the
				// target. The integer division happens before the root, so the count rounds down.
				int moveTimes = (int) isqrt(distance
						/ ((long) speed * (long) speed));

				int linestepX = speed;
				int linestepY = speed;

				// When the target is closer than one speed step, moveTimes is 0 and both steps
				// stay +speed, so the bullet moves down and right whatever the direction.
				if (moveTimes > 0) {
					linestepX = xx1 / moveTimes;
					linestepY = xy1 / moveTimes;

					// If one axis rounds down to zero it is rounded to the nearest instead (0 or
					// 1), so a near-straight or straight shot still ends near its target.
					if (linestepX == 0)
						linestepX = xx1 * 2 / moveTimes;
					if (linestepY == 0)
						linestepY = xy1 * 2 / moveTimes;
					
					// Steps stay positive when the target is down-right of the shooter. Each case
					// flips the axis pointing the other way; an exact down or right line keeps its
					// sign. Each label names where the shooter lies as seen from the target.
					if(target[0]>shooter[0]&&target[1]<shooter[1]){  //向左下
						linestepY=-linestepY;
					}else if(target[0]<shooter[0]&&target[1]<shooter[1]){//向右下
						linestepX=-linestepX;
						linestepY=-linestepY;
						
					}else if(target[0]<shooter[0]&&target[1]>shooter[1]){//向右上
						linestepX=-linestepX;
					}else if(target[0]==shooter[0]&&target[1]<shooter[1]){//向下
						linestepY=-linestepY;	
					}else if(target[1]==shooter[1]&&target[0]<shooter[0]){//向右
						linestepX=-linestepX;
					}
						
				}

				// Pattern 2 starts at the shooter in coords[2..3], not at the target point in
				// coords[0..1].
				this.motion[0] = this.coords[2];
				this.motion[1] = this.coords[3];
				this.motion[2] = linestepX;
				this.motion[3] = linestepY;

				break;
			case 3:
				// Pattern 3 and patterns 10 to 20 keep coords[0..1] as a fixed centre and start
				// the radius at bulletSpeed.
				this.motion[0] = this.coords[0];
				this.motion[1] = this.coords[1];
				this.motion[2] = this.bulletSpeed;
				this.motion[3] = 0;
				break;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
	        case 16:
	        case 17:
	        case 18:
	        case 19:
	        case 20:
	        	this.motion[0] = this.coords[0];
				this.motion[1] = this.coords[1];
				this.motion[2] = this.bulletSpeed;
				this.motion[3] = 0;
				break;
		}

	}


	public void update() {

		// Straight shots add the step and produce one point. Spread patterns place one point per
		// angle at the current radius around the fixed centre and then grow the radius, so the
		// first update uses radius bulletSpeed, the next twice that, and so on.
		switch (this.pattern) {
			case 1:
					case 2:
							this.motion[0] += this.motion[2];
							this.motion[1] += this.motion[3];
							this.path = new int[] { this.motion[0],
							this.motion[1] };
							break;
					case 3:
							this.path = new int[] { this.motion[0], this.motion[1] };
							this.path = spreadPoints(
							path,
							motion[2],
							new int[] {  165, 180, 195 });
							this.motion[2] += this.bulletSpeed;
							break;
					case 10:
							this.path = new int[] { this.motion[0], this.motion[1] };
							this.path = spreadPoints(
							path,
							motion[2],
							new int[] {  165, 195 });
							this.motion[2] += this.bulletSpeed;
							break;
					case 11:
							this.path = new int[] { this.motion[0], this.motion[1] };
							this.path = spreadPoints(
							path,
							motion[2],
							new int[] {  120, 150 });
							this.motion[2] += this.bulletSpeed;
							break;
					case 12:
							this.path = new int[] { this.motion[0], this.motion[1] };
							this.path = spreadPoints(
							path,
							motion[2],
							new int[] {  210, 240 });
							this.motion[2] += this.bulletSpeed;
							break;
					case 13:
							this.path = new int[] { this.motion[0], this.motion[1] };
							this.path = spreadPoints(
							path,
							motion[2],
							new int[] {  165, 180, 195 });
							this.motion[2] += this.bulletSpeed;
							break;
					case 14:
							this.path = new int[] { this.motion[0], this.motion[1] };
							this.path = spreadPoints(
							path,
							motion[2],
							new int[] {  90, 105,120,135,150 });
							this.motion[2] += this.bulletSpeed;
							break;
					case 15:
							this.path = new int[] { this.motion[0], this.motion[1] };
							this.path = spreadPoints(
							path,
							motion[2],
							new int[] { 210, 225, 240, 255, 270 });
							this.motion[2] += this.bulletSpeed;
							break;
					case 16:
							this.path = new int[] { this.motion[0], this.motion[1] };
							this.path = spreadPoints(
							path,
							motion[2],
							new int[] {  150, 165,180,195,210 });
							this.motion[2] += this.bulletSpeed;
							break;
					case 17:
							this.path = new int[] { this.motion[0], this.motion[1] };
							this.path = spreadPoints(
							path,
							motion[2],
							new int[] {  150, 165,195,210 });
							this.motion[2] += this.bulletSpeed;
							break;
					case 18:
							this.path = new int[] {this.motion[0], this.motion[1] };
							this.path = spreadPoints(
							path,
							motion[2],
							new int[] { 135,150,165,195,210,225 });
							this.motion[2] += this.bulletSpeed;
							break;
					case 19:
							// Pattern 19 lists every 15 degrees from 15 to 360, a full ring of 24
							// bullets.
							this.path = new int[] {this.motion[0], this.motion[1] };
							this.path = spreadPoints(
							path,
							motion[2],
							new int[] {15,30,45,60,75,90,105,120,135,150,165,180,195,210,225,240,255,270,
									285,300,315,330,345,360});
							this.motion[2] += this.bulletSpeed;
							break;
					case 20:
							this.path = new int[] {this.motion[0], this.motion[1] };
							this.path = spreadPoints(
							path,
							motion[2],
							new int[] {120,150,165,195,210,240});
							this.motion[2] += this.bulletSpeed;
							break;
		}

		if (this.path != null) {
			// An empty table means no sprites yet, so one sprite is built per point. This happens
			// on the first update and again after hasActive has cleared the table. Later updates
			// only move sprites that are still enabled, so disabled bullets stay where they
			// stopped.
			if (this.sprites.size() == 0){
				
				for (int i = 0; i < this.path.length / 2; i++) {

				Sprite2 sprite = null;

				switch (enemyType) {
					case 1:
					case 2:
					case 3:
					case 4:						
						sprite = new Sprite2(Config.enemyBulletFrames);
						
						sprite.setCollisionShape(Config.enemyBulletShape);
						break;
					case 5:	
						sprite = new Sprite2(Config.enemyBulletFrames);
						
						sprite.setCollisionShape(Config.enemyBulletShape);
						break;
					case 6:
					case 7:
					case 8:
					case 9:
						// Types 6 to 9 use the alternate frames except for patterns 10, 13 and 17.
						// The break on the next lines leaves the outer switch.
						if(this.pattern!=10&&this.pattern!=13&&this.pattern!=17){
							sprite = new Sprite2(Config.enemyBulletFramesAlt);
							
							sprite.setCollisionShape(Config.enemyBulletShapeAlt);
							break;
						}
						// 弹幕10、13、17使用各敌机专属子弹
						switch (enemyType) {
							case 6:
								sprite = new Sprite2(Config.enemyBulletFrames6);
								sprite.setCollisionShape(Config.enemyBulletShape6);
								break;
							case 7:
								sprite = new Sprite2(Config.enemyBulletFrames7);
								sprite.setCollisionShape(Config.enemyBulletShape7);
								break;
							case 8:
								sprite = new Sprite2(Config.enemyBulletFrames8);
								sprite.setCollisionShape(Config.enemyBulletShape8);
								break;
							case 9:
								sprite = new Sprite2(Config.enemyBulletFrames9);
								sprite.setCollisionShape(Config.enemyBulletShape9);
								break;
							default:
								break;
						}
						
						break;
					// Types outside 1 to 9 get no sprite, so their points are never drawn or hit.
					default:
						break;
					
				}

				if (sprite != null) {

						sprite.setX(this.path[i * 2]);
						sprite.setY(this.path[i * 2 + 1]);

						// Key i matches point pair i in path, which the else branch relies on to
						// move the same sprite.
						this.sprites.put(String.valueOf(i), sprite);

					}

				}
				
				}else{

				for (int i = 0; i < this.path.length / 2; i++) {

					Sprite2 sprite = (Sprite2) this.sprites
							.get(String.valueOf(i));
	
					// A missing key or a disabled bullet is left untouched.
					if (sprite != null && sprite.isEnabled()) {

						sprite.setX(this.path[i * 2]);

						sprite.setY(this.path[i * 2 + 1]);

					}

				}

			}

		}

	}


	public int[] checkHits(Screen screen, Sprite2 player) {

		// Returns null rather than an empty array when no bullet hits; otherwise the array holds
		// one hitValue entry per hitting bullet.
		int[] hits = null;

		Vector hitsValues = new Vector();

		Enumeration e = this.sprites.keys();

			while (e.hasMoreElements()) {

				String key = (String) e.nextElement();

				Sprite2 bullet = (Sprite2) this.sprites.get(key);

				if (!bullet.isEnabled())
					continue;

				// Bullets outside the bounds are disabled before the collision test, so they can
				// never hit.
				int bx=bullet.getX();

				// Bullets left of 0, right of 240, above 0 or below 320 are turned off.
				if (bx < 0||bx>240) {
					bullet.setEnabled(false);
					continue;
				}

				int by=bullet.getY();

				if (by < 0||by > 320) {
					bullet.setEnabled(false);
					continue;
				}

				if (!bullet.collidesWith(screen, player))
					continue;

				// A bullet that hits is disabled at once, so it counts only once and is no longer
				// drawn.
				bullet.setEnabled(false);

				hitsValues.addElement(new Integer(this.hitValue));

		}

		if (hitsValues.size() > 0) {

			hits = new int[hitsValues.size()];

			for (int i = 0; i < hitsValues.size(); i++) {

				hits[i] = ((Integer) hitsValues.elementAt(i)).intValue();

			}

		}

		hitsValues.removeAllElements();

		return hits;

	}


	public void paint(Screen screen, Graphics g) {

		// Hashtable key order is unspecified, so overlapping bullets are drawn in no fixed order.
		// Disabled bullets are skipped.
		Enumeration e = this.sprites.keys();

		while (e.hasMoreElements()) {

			String key = (String) e.nextElement();

			Sprite2 sprite = (Sprite2) this.sprites.get(key);

			if (!sprite.isEnabled()) continue;

			sprite.draw(screen, g);

		}

	}


	public boolean hasActive() {

		// Stops at the first enabled sprite. When none is enabled, including an empty table before
		// the first update, it returns false and clears the table, so the next update builds fresh
		// sprites.
		boolean active = false;

		Enumeration e = this.sprites.keys();

		while (e.hasMoreElements()) {

			String key = (String) e.nextElement();

			Sprite2 sprite = (Sprite2) this.sprites.get(key);

			if (!sprite.isEnabled())
				continue;

			active = true;

			break;

		}

		if (!active) {

			this.sprites.clear();

		}

		return active;

	}
	


	public Sprite2[] getSprites() {

		Enumeration e = this.sprites.keys();

		// The array holds every sprite, enabled or not, in Hashtable order, sized from the table
		// at call time.
		Sprite2[] spriteArr = new Sprite2[this.sprites.size()];

		int index = 0;

		while (e.hasMoreElements()) {

			String key = (String) e.nextElement();

			Sprite2 sprite = (Sprite2) this.sprites.get(key);

			spriteArr[index++] = sprite;

		}

		return spriteArr;

	}
	


	private static int[] spreadPoints(int[] coords, int radius, int[] spreads) {

		// Returns x,y pairs in the same order as spreads, one pair per angle.
		int[] xy = new int[spreads.length * 2];

		for (int i = 0; i < spreads.length; i++) {

			int useAngle = spreads[i];

			int[] dest = new int[2];

			int[][] xytable = {

				{ -965, 258 },

				{ -866, 500 },

				{ -707, 707 },

				{ -500, 866 },

				{ -258, 965 },

				{ 0, 1000 },

				{ 258, 965 },

				{ 500, 866 },

				{ 707, 707 },

				{ 866, 500 },

				{ 965, 258 },

				{ 1000, 0 },

				{ 965, -258 },

				{ 866, -500 },

				{ 707, -707 },

				{ 500, -866 },

				{ 258, -965 },

				{ 0, -1000 },

				{ -258, -965 },

				{ -500, -866 },

				{ -707, -707 },

				{ -866, -500 },

				{ -965, -258 },

				{ -1000, 0 }

			};

			// Row r holds the direction for angle (r+1)*15, so 15 maps to row 0 and 360 to row 23.
			// Other angles fall to the row below: 100 uses row 5, the row for 90. Going by the
			// offsets, 90 points to +x, 180 to +y, 270 to -x and 360 to -y.
			int table = (useAngle / 15) - 1;

			// An angle outside 15 to 374 leaves dest at 0,0, so that point is placed at (0,0)
			// rather than near the centre.
			if (table >= 0 && table < xytable.length) {

				// Table entries are scaled by 1000 and rounded by adding 500, or taking 500 from
				// a negative entry, so spreads stay symmetric. The second value goes to x and the
				// first to y. For example radius 20 at 180 degrees (row 11, {1000,0}) gives x+0,
				// y+20, straight down.
				dest[0] = coords[0] + ((radius * xytable[table][1]) + (xytable[table][1] < 0 ? -(1000 >> 1) : (1000 >> 1))) / 1000;

				// The rounding mirrors around 180. Radius 20 at 120 (row 7) gives x+17 and y+10,
				// and at 240 (row 15) gives x-17 and y+10, since -17820/1000 truncates to -17.
				dest[1] = coords[1] + ((radius * xytable[table][0]) + (xytable[table][0] < 0 ? -(1000 >> 1) : (1000 >> 1))) / 1000;

			}

			xy[(i << 1)] = dest[0];

			xy[(i << 1) + 1] = dest[1];

		}

		return xy;

	}


}
