/*
 * Models one enemy. The constructor takes its type (1 to 9), movement mode and shooting mode,
 * pulls frames, collision shape and stats from Config, and sets up the location array that update
 * advances each frame. update moves the sprite by mode, disables it when its path ends or it
 * leaves the screen, and copies the position to setX and setY. spawnHitbox and addHitboxAt create
 * BulletPattern objects in the hitboxes vector, which getHitboxes copies out and removeHitbox
 * prunes.
 */
import java.util.Vector;

public final class Sprite extends Sprite2
{
	/**
	 * Spawn parameters: x and y first. Modes 4 and 5 read a path index from slot 2, the patrol
	 * mode and the default shooting case read x and y offsets from slots 2 and 3, and types 6 to 9
	 * read their span from the last two slots.
	 */
	private int[] params;
	/**
	 * Holds x and y, then per mode: dx and dy for modes 1 to 3, a path index for modes 4 and 5,
	 * and for the patrol mode the step, a direction flag (1 = right) and two offsets in slots 4
	 * and 5.
	 */
	private int[] location = new int[6];
	private int kind;
	private int attack;
	private int speed, moveMode, shootMode, dropType, scoreValue;
	private Vector hitboxes = new Vector();
	private boolean active = false;
	
	// size used to centre a spawned hitbox on this sprite
	private int spanX, spanY;
	/**
	 * Counts spawnHitbox calls; a hitbox is spawned only on the call where it is still 0.
	 */
	private int pos;
	private int frameCount;
	private boolean removed = false;
	/**
	 * Millisecond timestamp from creation or the last resetTime.
	 */
	private long timerCount = System.currentTimeMillis();
	
	public Sprite(int[] param, int type, int mode, int shoot)
	{
		switch(type)
		{
			case 1:
				setFrameNames(Config.framesType1);
				break;
			case 2:
				setFrameNames(Config.framesType2);
				break;
			case 3:
				setFrameNames(Config.framesType3);
				break;
			case 4:
				setFrameNames(Config.framesType4);
				break;
			case 5:
				setFrameNames(Config.framesType5);
				break;
			case 6:
				spanX = param[param.length - 2];
				spanY = param[param.length - 1];
				setFrameNames(Config.framesType6);
				break;
			case 7:
				spanX = param[param.length - 2];
				spanY = param[param.length - 1];
				setFrameNames(Config.framesType7);
				break;
			case 8:
				spanX = param[param.length - 2];
				spanY = param[param.length - 1];
				setFrameNames(Config.framesType8);
				break;
			case 9:
				spanX = param[param.length - 2];
				spanY = param[param.length - 1];
				setFrameNames(Config.framesType9);
				break;
		}
		
		moveMode = mode;
		shootMode = shoot;
		params = param;
		// The enemy's collision rectangle; type must lie in 1 to the length of enemySizes.
		setCollisionShape(Config.enemySizes[type - 1]);
    	this.kind = type;
    	
        dropType = Config.enemyStats[type - 1][0];
        attack = Config.enemyStats[type - 1][1];
        scoreValue = Config.enemyStats[type - 1][2];
        hp = Config.enemyStats[type - 1][3];
        speed = Config.enemyStats[type - 1][4];
        switch(type)
        {
        default:
            break;
        case 1:
            setFrameNames(Config.framesType1);
            break;

        case 2:
            setFrameNames(Config.framesType2);
            break;

        case 3:
            setFrameNames(Config.framesType3);
            break;

        case 4:
            setFrameNames(Config.framesType4);
            break;

        case 5:
            setFrameNames(Config.framesType5);
            break;

        case 6:
            setFrameNames(Config.framesType6);
            break;

        case 7:
            setFrameNames(Config.framesType7);
            break;

        case 8:
            setFrameNames(Config.framesType8);
            break;

        case 9:
            setFrameNames(Config.framesType9);
            break;
        }
        // Mode 1 falls straight down at speed, modes 2 and 3 move down diagonally to the right and
        // to the left, and modes 4 and 5 start at the path point given by params[2]. Any other
        // mode patrols sideways and also becomes the shooting mode.
        switch(mode)
        {
        case 1:
        	location[0] = params[0];
        	location[1] = params[1];
        	location[2] = 0;
        	location[3] = speed;
            break;
        case 2:
        	location[0] = params[0];
        	location[1] = params[1];
        	// Splits the speed evenly over both axes for a 45-degree path, e.g. speed 10 gives
        	// isqrt(50) + 1 = 8 per axis.
        	location[2] = (int)BulletPattern.isqrt((speed * speed) / 2) + 1;
            location[3] = location[2];
            break;
        case 3:
            location[0] = params[0];
            location[1] = params[1];
            location[2] = -((int)BulletPattern.isqrt((speed * speed) / 2) + 1);
            location[3] = -location[2];
            break;
        	case 4:
        	location[0] = params[0];
        	location[1] = params[1];
        	location[2] = params[2];
        	location[3] = 0;
            break;
        case 5:
        	location[0] = params[0];
        	location[1] = params[1];
        	location[2] = params[2];
        	location[3] = 0;
        	break;
        default:
        	location[0] = params[0];
        	location[1] = params[1];
        	location[2] = speed;
        	location[3] = 1;
        	location[4] = params[2];
        	location[5] = params[3];
        	shootMode = mode;
    			break;

        }
    }
	
	
	public final void update()
	{
		if(!isEnabled()) return;
		switch(moveMode)
		{
		case 1:
		case 2:
		case 3:
        	location[0] = location[0] + location[2];
        	location[1] = location[1] + location[3];
        	// The sprite is disabled past the left, right or bottom edge; moving above y 0 does
        	// not disable it.
        	if(location[0] > 240 || location[0] < 0 || location[1] > 320)
        		setEnabled(false);
            break;
        case 4:
        	// A negative start index counts up without moving, which delays entry: e.g. params[2]
        	// of -3 holds still for three updates before reaching point 0. Once the index passes
        	// the last point, the sprite is disabled.
        	if(location[2] < Config.pathPoints.length)
        	{
        		if(location[2] >= 0)
        		{
                	location[0] = Config.pathPoints[location[2]][0];
                	location[1] = Config.pathPoints[location[2]][1];
        		}
        		location[2] += 1;
        	}
        	else
        		setEnabled(false);
            break;

        case 5:
        	// Walks the path backwards; an index past the end counts down without moving until it
        	// is back in range, and the sprite is disabled after point 0 has been shown.
        	if(location[2] >= 0)
        	{
	        	if(location[2] < Config.pathPoints.length)
	        	{
		        	location[0] = Config.pathPoints[location[2]][0];
		        	location[1] = Config.pathPoints[location[2]][1];
		        }
	        	location[2] -= 1;
        	}
        	else
        		setEnabled(false);
        	break;
        default:
        	// Patrols between x 78 and 156, turning only after crossing a bound: e.g. step 5 from
        	// x 150 gives 155, then 160, which flips the direction flag.
        	if(location[3] == 1)
        	{
        		location[0] = location[0] + location[2];
        		if(location[0] > 156)
        			location[3] = 0;
        	}
        	else
        	{
        		location[0] = location[0] - location[2];
        		if(location[0] < 78)
        			location[3] = 1;
        	}
        	break;
		}
		frameCount++;
		setX(location[0]);
		setY(location[1]);
	}
	
	public final void spawnHitbox(int i, int j)
	{
		int[] coords = null;
		switch(shootMode)
		{
			case 0:
				break;
			case 1:
				coords = new int[] {getX(), getY()};
				break;
			case 2:
				coords = new int[] {i, j, getX(), getY() };
				break;
			default:
				// Other shooting modes spawn at the offset params[2], params[3] from the sprite,
				// shifted back by half its span; spanX and spanY stay 0 for types 1 to 5.
				coords = new int[] { getX() - spanX / 2 + params[2], getY() - spanY / 2 + params[3] };
		}
		if(pos == 0 && coords != null)
		{
			BulletPattern obj = new BulletPattern(coords, kind, shootMode);
			hitboxes.addElement(obj);
		}
		pos++;
	}
	
	public final void addHitboxAt(int[] pos, int kind, int shapemode)
	{
		// pos must hold at least four ints, x, y and the x and y offsets; the point is shifted by
		// half the span, as in spawnHitbox's default case.
		int[] pos2 = new int[] { pos[0] - spanX / 2 + pos[2], pos[1] - spanY / 2 + pos[3] };
		BulletPattern newhitbox = new BulletPattern(pos2, kind, shapemode);
		hitboxes.addElement(newhitbox);
	}
	
	
	public final void removeHitbox(BulletPattern hitbox)
	{
		hitboxes.removeElement(hitbox);
	}
	
	
	public final int getDropType()
	{
		return dropType;
	}
	
	public final void setDropType(int dropType)
	{
		this.dropType = dropType;
	}
	
	public final int getScoreValue()
	{
		return scoreValue;
	}
	
	public final int getAttack()
	{
		return attack;
	}
	
	public final int getHp()
	{
		return hp;
	}
	
	/**
	 * Returns null rather than an empty array when there are no hitboxes, so callers must check
	 * before looping.
	 */
	public final BulletPattern[] getHitboxes()
	{
		BulletPattern[] result = null;
		if(hitboxes.size() > 0)
		{
			result = new BulletPattern[hitboxes.size()];
			for(int i = 0; i < hitboxes.size(); i++)
				result[i] = (BulletPattern) hitboxes.elementAt(i);
		}
		return result;
	}
	
	public final boolean isActive()
	{
		return active;
	}
	
	public final void setActive(boolean active)
	{
		this.active = active;
	}
	
	private int hp;
	
	
	public final void setHp(int i)
	{
		hp = i;
	}
	
	
	public final boolean isRemoved()
	{
		return removed;
	}
	
	public final void setRemoved(boolean r)
	{
		removed = r;
	}
	
	public final void resetTime()
	{
		timerCount = System.currentTimeMillis();
	}
	
	public final long getLastTime()
	{
		return timerCount;
	}
	
}
