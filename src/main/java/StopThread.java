/**
 * Stops each non-null player off the caller's thread, printing any exception instead of letting it
 * escape.
 */
final class StopThread extends Thread{

	public void run() {
		try {
			
			if (SoundManager.getPlayers() != null)
				for (int i = 0; i < SoundManager.getPlayers().length; i++)
			if (SoundManager.getPlayers()[i] != null)
				SoundManager.getPlayers()[i].stop();
		} catch (Exception se) {
			System.out.println("播放出错，原因" + se.toString());
		}
	}
	
	StopThread(SoundManager soundmanager)
    {
    }
}
