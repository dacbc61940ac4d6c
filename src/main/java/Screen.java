/*
 * Provides the base for each game screen. Subclasses supply update, paint and initialize, while
 * this class tracks which of 19 keys are held and keeps named touch rectangles, an attachment
 * object and a state byte. Images and sound streams loaded by loadResources go into the shared
 * GameScreen2.cache under a prefix chosen by file type, getImage reads them back, and failures go
 * to GameScreen2.errorLog. Key events must arrive through handleKey and clearKey so that isKeyHeld
 * and the keyPressed and keyReleased hooks stay in step.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Screen
{
	/**
	 * One slot per supported key: codes -1 to -7 use slots 0 to 6, digits 0 to 9 use slots 7 to
	 * 16, '*' uses slot 17 and '#' slot 18. A slot holds the key code while the key is held and 0
	 * otherwise.
	 */
	private int[] keyStates;

	/**
	 * Maps a name to an {x, y, width, height} array; registerRect fills it and containsPoint reads
	 * it.
	 */
	private Hashtable touchRects;

	private Object attachment;

	/**
	 * Starts at 0; loadResources sets it to 2 once it has walked its whole list.
	 */
	private byte state;

	protected abstract void update();

	protected abstract void paint(Graphics g);

	protected abstract void initialize();

	protected void pointerPressed(int i, int j)
    {
    }

	protected void keyPressed(int i)
    {
    }

	protected void keyReleased(int i)
    {
    }

	protected Screen()
    {
        keyStates = new int[19];
        touchRects = new Hashtable();
        attachment = null;
        state = 0;
    }
	/**
	 * Records the code in its slot, then calls the keyPressed hook. Codes outside the 19 supported
	 * ones store nothing but still reach the hook. Because every stored code is nonzero, the key
	 * reads as held until clearKey zeroes its slot.
	 */
	protected final void handleKey(int i)
    {
		switch(i)
        {
        default:
        	break;
        case -1:
        	keyStates[0] = i;
            break;
        case -2:
        	keyStates[1] = i;
            break;
        case -3:
        	keyStates[2] = i;
            break;
        case -4:
        	keyStates[3] = i;
            break;
        case -5:
        	keyStates[4] = i;
            break;
        case -6:
        	keyStates[5] = i;
            break;
        case -7:
        	keyStates[6] = i;
            break;
        case 48: // '0'
        	keyStates[7] = i;
            break;
        case 49: // '1'
        	keyStates[8] = i;
            break;
        case 50: // '2'
        	keyStates[9] = i;
            break;
        case 51: // '3'
        	keyStates[10] = i;
            break;
        case 52: // '4'
        	keyStates[11] = i;
            break;
        case 53: // '5'
        	keyStates[12] = i;
            break;
        case 54: // '6'
        	keyStates[13] = i;
            break;
        case 55: // '7'
        	keyStates[14] = i;
            break;
        case 56: // '8'
        	keyStates[15] = i;
            break;
        case 57: // '9'
       		keyStates[16] = i;
            break;
        case 42: // '*'
       		keyStates[17] = i;
            break;
        case 35: // '#'
       		keyStates[18] = i;
        	break;
        }
		keyPressed(i);		
    }
	
	/**
	 * Zeroes the key's slot before calling keyReleased, so the hook already sees isKeyHeld return
	 * false.
	 */
	protected final void clearKey(int i)
    {
		switch(i)
        {
        default:
        	break;
        case -1:
        	keyStates[0] = 0;
            break;
        case -2:
        	keyStates[1] = 0;
            break;
        case -3:
        	keyStates[2] = 0;
            break;
        case -4:
        	keyStates[3] = 0;
            break;
        case -5:
        	keyStates[4] = 0;
            break;
        case -6:
        	keyStates[5] = 0;
            break;
        case -7:
        	keyStates[6] = 0;
            break;
        case 48: // '0'
        	keyStates[7] = 0;
            break;
        case 49: // '1'
        	keyStates[8] = 0;
            break;
        case 50: // '2'
        	keyStates[9] = 0;
            break;
        case 51: // '3'
        	keyStates[10] = 0;
            break;
        case 52: // '4'
        	keyStates[11] = 0;
            break;
        case 53: // '5'
        	keyStates[12] = 0;
            break;
        case 54: // '6'
        	keyStates[13] = 0;
            break;
        case 55: // '7'
        	keyStates[14] = 0;
            break;
        case 56: // '8'
        	keyStates[15] = 0;
            break;
        case 57: // '9'
       		keyStates[16] = 0;
            break;
        case 42: // '*'
       		keyStates[17] = 0;
            break;
        case 35: // '#'
       		keyStates[18] = 0;
        	break;
        }
		keyReleased(i);		
	}

	/**
	 * Returns false for any unsupported code, since j keeps its initial 0.
	 */
	protected final boolean isKeyHeld(int i)
    {
        int j = 0;
        switch(i)
        {
        default:
            break;
        case -1:
        	j = keyStates[0];
            break;
        case -2:
        	j = keyStates[1];
            break;
        case -3:
        	j = keyStates[2];
            break;
        case -4:
        	j = keyStates[3];
            break;
        case -5:
        	j = keyStates[4];
            break;
        case -6:
        	j = keyStates[5];
            break;
        case -7:
        	j = keyStates[6];
            break;
        case 48: // '0'
        	j = keyStates[7];
            break;
        case 49: // '1'
        	j = keyStates[8];
            break;
        case 50: // '2'
        	j = keyStates[9];
            break;
        case 51: // '3'
        	j = keyStates[10];
            break;
        case 52: // '4'
        	j = keyStates[11];
            break;
        case 53: // '5'
        	j = keyStates[12];
            break;
        case 54: // '6'
        	j = keyStates[13];
            break;
        case 55: // '7'
        	j = keyStates[14];
            break;
        case 56: // '8'
        	j = keyStates[15];
            break;
        case 57: // '9'
        	j = keyStates[16];
            break;
        case 42: // '*'
        	j = keyStates[17];
            break;
        case 35: // '#'
        	j = keyStates[18];
        	break;
        }
        return j != 0;
    }

	/**
	 * Ignores a null name or a rectangle that is not exactly four ints; registering an existing
	 * name replaces its rectangle.
	 */
	protected final void registerRect(String s, int[] rect)
    {
        if(s != null && rect != null && rect.length == 4)
            touchRects.put(s, rect);
    }

	/**
	 * Edges count as inside, e.g. rect {10, 20, 30, 40} contains x from 10 to 40 and y from 20 to
	 * 60; an unknown name gives false.
	 */
	protected final boolean containsPoint(int i, int j, String s)
    {
        boolean flag = false;
        if(s != null && touchRects.size() > 0)
        {
            int rect[] = (int[])touchRects.get(s);
            if(rect != null && rect.length == 4 && i >= rect[0] && i <= rect[0] + rect[2] && j >= rect[1] && j <= rect[1] + rect[3])
                flag = true;
        }
        return flag;
    } 

	protected final Object getAttachment() {
		return attachment;
	}

	protected final void setAttachment(Object obj) {
		attachment = obj;
	}

	protected final byte getState() {
		return state;
	}

	protected final void setState(byte newState) {
		state = 2;
	}

	/**
	 * setIndex falls back to track 0 for an out-of-range index, and play runs on its own thread,
	 * so this returns without waiting for playback.
	 */
	protected static void playSound(int i)
    {
        GameScreen2.soundManager.setIndex(i);
        GameScreen2.soundManager.play();
    }

	/**
	 * Returns null after adding a line to the error log when the name was never loaded or failed
	 * to load.
	 */
	protected final synchronized Image getImage(String s) {
			
		Image image;
		if((image = (Image)GameScreen2.cache.get("pic_" + s)) == null)
        {
            GameScreen2.errorLog.addElement("Pic is null:" + s);
        }
        return image;
    }

	/**
	 * The file kind comes from a substring match on the name. A name containing ".png" is decoded
	 * into an Image, one containing an audio extension is kept as an open stream under "bell_",
	 * and anything else is kept as a stream under "other_". A failing entry is logged with its
	 * name, and the loop goes on to the next.
	 */
	protected final synchronized void loadResources(String names[])
    {
        for(int i = 0; i < names.length; i++)
            try
            {
                if(names[i].indexOf(".png") >= 0)
                    GameScreen2.cache.put("pic_" + names[i], Image.createImage(names[i]));
                else
                if(names[i].indexOf(".mp3") >= 0 || names[i].indexOf(".mid") >= 0 || names[i].indexOf(".midi") >= 0 || names[i].indexOf(".wav") >= 0 || names[i].indexOf(".amr") >= 0)
                    GameScreen2.cache.put("bell_" + names[i], getClass().getResourceAsStream(names[i]));
                else
                    GameScreen2.cache.put("other_" + names[i], getClass().getResourceAsStream(names[i]));
            }
            catch(Exception e)
            {
                GameScreen2.errorLog.addElement(e.getMessage() + "#-->" + names[i]);
            }

        state = 2;
    }

	/**
	 * Resets the clip to the whole 240 by 320 area first, so a clip left by earlier drawing can't
	 * limit the fill.
	 */
	protected static void fillBackground(Graphics g, int i)
	{
        g.setClip(0, 0, 240, 320);
        g.setColor(i);
        g.fillRect(0, 0, 240, 320);
    }

	 protected final void drawImage(Graphics g, Image image, int x, int y, int anchor)
    {
        drawImageRotated(g, image, x, y, 0, anchor);
    }

	 /**
	  * Maps rotation codes to DirectGraphics manipulation values: 0 passes 0, 1 passes 270, 2
	  * passes 180, 3 passes 90, and 4 and 5 pass 8192 and 16384. Any other code draws nothing.
	  */
	 protected static void drawImageRotated(Graphics g, Image image, int x, int y, int rotation, int anchor)
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        switch(rotation)
        {
        case 0:
            dg.drawImage(image, x, y, anchor, 0);
            return;
        case 2:
            dg.drawImage(image, x, y, anchor, 180);
            return;
        case 3:
            dg.drawImage(image, x, y, anchor, 90);
            return;
        case 1:
            dg.drawImage(image, x, y, anchor, 270);
            return;
        case 4:
            dg.drawImage(image, x, y, anchor, 8192);
            return;
        case 5:
            dg.drawImage(image, x, y, anchor, 16384);
            break;
        }
    }
}
