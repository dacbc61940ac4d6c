/*
 * Keeps a single shared MIDI player for the game. getInstance builds the one SoundManager on first
 * use, and that constructor loads "/1.mid", realizes a player set to loop endlessly and sets its
 * volume to 50. play and stop each start a new thread that reaches the static players array
 * through getPlayers, and release closes and drops the players and streams.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
	private static InputStream[] streams = null;

	private static Player[] players = null;

	private static VolumeControl[] volumectl = null;
	
	int index;
	
	private int volume;
	
	private static SoundManager manager = null;

	private SoundManager()
    {
        index = 0;
        volume = 50;
        //load sounds
		streams = new InputStream[1];
		try {
			streams[0] = getClass().getResourceAsStream("/1.mid");
		} catch (Exception se) {
			System.out.println("载入声音文件出错，原因" + se.toString());
		}
		players = new Player[1];
        try
        {
        	players[0] = Manager.createPlayer(streams[0],"audio/midi");
            players[0].realize();
            players[0].setLoopCount(-1);
            volumectl = new VolumeControl[1];
            volumectl[0] = (VolumeControl)((Controllable)players[0]).getControl("VolumeControl");
            volumectl[0].setLevel(volume);
            
        } catch (Exception se) {
			System.out.println("生成播放器出错，原因" + se.toString());
		}
    }
	
	public static SoundManager getInstance()
	{
		if(manager == null)
			manager = new SoundManager();
		return manager;
	}
	
	/**
	 * An index outside the players array falls back to 0; the constructor makes a one-element
	 * array, so every index then becomes 0.
	 */
	public final void setIndex(int i)
	{
		index = i;
		if(index < 0 || index > players.length - 1)
			index = 0;
	}
	
	public final void play()
	{
		new PlayThread(this).start();
	}
	
	public final void stop()
	{
		new StopThread(this).start();
	}
	
	/**
	 * Sets players and streams to null afterwards, so getPlayers returns null and later play and
	 * stop threads do nothing.
	 */
	public static void release()
	{
		//release all resources
		try
		{
			if(players != null)
			 for(int i = 0; i < players.length; i++)
			 {
			  if(players[i] != null)
			  {
			   players[i].close();
			  }
		     }
			    players = null;
	            if(streams != null)
		        for(int i = 0; i < streams.length; i++)
		        if(streams[i] != null)
		   	     streams[i].close();
		        streams = null;
		        System.gc();
				}
            catch(Exception se)
            {
			 System.out.println("释放出错，原因" + se.toString());
            }
	}

	public final void setLevel(int level)
	{
		volume = level;
		volumectl[0].setLevel(volume);
	}

	static Player[] getPlayers() {
		return players;
	}
}
