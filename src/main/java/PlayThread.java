/**
 * Plays the manager's selected track off the caller's thread. It first stops every non-null
 * player, then starts only the player at manager.index, and prints any exception instead of
 * letting it escape.
 */
final class PlayThread extends Thread{

	private final SoundManager manager;
	
	PlayThread(SoundManager soundmanager)
    {
        manager = soundmanager;
    }

	public void run() {
		try {
			
			if (SoundManager.getPlayers() != null) {
				
				for (int i = 0; i < SoundManager.getPlayers().length; i++)
					if (SoundManager.getPlayers()[i] != null)
				SoundManager.getPlayers()[i].stop();
				
				for (int i = 0; i < SoundManager.getPlayers().length; i++) {
					
					if (i == manager.index) { 
						
						if (SoundManager.getPlayers()[i] != null) {
							SoundManager.getPlayers()[i].start();
					}
				    return;
					}  
			    }
			}
		} catch (Exception se) {
			System.out.println("播放出错，原因" + se.toString());
		}
	}
}
