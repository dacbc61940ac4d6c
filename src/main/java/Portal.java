/*
 * MIDlet entry point. The constructor creates the shared GameStore and a GameScreen2 canvas and
 * starts the canvas on its own thread. It then opens the "jscj" store, sets its field schema with
 * defaults, and fills the SMS fields from SmsPackLoader while the saved unit price is 0. startApp
 * resumes and shows the canvas with its sound, pauseApp pauses both, and destroyApp and quit tear
 * them down.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * A MIDlet class
 *
 */
public class Portal extends MIDlet {
	
    //===========System configuration===========//

    /** Store object */
    static GameStore           store = null;
    /** Screen(Main) */
    private static GameScreen2  gameCanvas = null; 
    
    /**
     * Set to the most recently constructed Portal.
     */
    static Portal instance = null;
    /**
     * Runs the canvas's run loop; it is replaced when startApp has to rebuild the canvas.
     */
    private Thread t =null;
	
	public Portal() {
		store = new GameStore();
		gameCanvas = new GameScreen2();
		  // The canvas thread starts before the store is opened, so the game loop can run while
		  // the settings are still loading.
		  t = new Thread (gameCanvas);
		  t.start();
       
        instance = this;
      //游戏属性表
        if(store.open("jscj") )
        {
		        //表结构
		       String[][] fieldDefs = {
			        				{"curr_gate", "INT"},//当前关
			        				{"curr_fz","INT"},
			        				{"daojunum","INT"},
			        				{"curr_xl","INT"},
			        				{"curr_bs","INT"},
			        				{"playnum","INT"},
			        				{"startjihuo","INT"},
			        				{"goonjihuo","INT"},
			        				{"yuandifuhuo","INT"},
			        				{"goumaijifen","INT"},
			        				{"alreadySendFreeNum","INT"},
			        				{"getFeeSMSUnitPrice","INT"},
			        				{"getFeeSMSNum","STRING"},
			        				{"getFeeSMSContent","STRING"},
			        				{"getFeeSMSTitle","STRING"},
			        				{"getFreeSMSNum","STRING"},
			        				{"getFreeSMSContent","STRING"}
		       };	       
		       //默认值
		       String[] fieldValues = {"0","0","0","0","3","0","0","0","0","0","0","0","0","0","0","0","0"};
		       // The 17 defaults line up with the 17 fields by position; only curr_bs starts at 3,
		       // and all others start at 0.
		       store.init(fieldDefs, fieldValues);
		       // A price of 0 marks the pack info as not yet loaded. Once a nonzero count is
		       // saved, later launches skip the loader, and a null result leaves every field at
		       // its default.
		       if(Integer.parseInt(store.getValues("getFeeSMSUnitPrice")[0]) == 0)
		       {   
		    	   ProductInfo smsPackInfo=SmsPackLoader.load("109", "003", "00", "000", "2");
		    	   if(smsPackInfo != null)
		    	   {
			    	   store.setValue("getFeeSMSUnitPrice",String.valueOf(smsPackInfo.getCount()));
			    	   // Each text field is saved as "0" when the pack info gives null for it,
			    	   // matching the stored defaults.
			    	   store.setValue("getFeeSMSNum",(smsPackInfo.getLabel() != null && smsPackInfo.getLabel() != "")?String.valueOf(smsPackInfo.getLabel()):"0");
			           store.setValue("getFeeSMSContent",(smsPackInfo.getDetail() != null && smsPackInfo.getDetail() != "")?String.valueOf(smsPackInfo.getDetail()):"0");
			           store.setValue("getFeeSMSTitle",(smsPackInfo.getGroup() != null && smsPackInfo.getGroup() != "")?String.valueOf(smsPackInfo.getGroup()):"0");
			           store.setValue("getFreeSMSNum",(smsPackInfo.getCode() != null && smsPackInfo.getCode() != "")?String.valueOf(smsPackInfo.getCode()):"0");
			           store.setValue("getFreeSMSContent",(smsPackInfo.getImageName() != null && smsPackInfo.getImageName() != "")?String.valueOf(smsPackInfo.getImageName()):"0");
			           // A single save writes all six values set above.
			           store.save();
			           System.out.println("smsPackInfo.getFreeSMSNum():"+smsPackInfo.getCode());//获取的是免费短信号
		    	     }   
		       }
        }
    }

    //MIDlet: destroyApp
    protected void destroyApp(boolean unconditional) {
        // Teardown order is pause the canvas, clear its cache, release sound, then stop the
        // canvas. Any exception skips the remaining steps, including notifyDestroyed.
        try {
        	if (gameCanvas != null) {
        		gameCanvas.pause();
        		GameScreen2.clearCache();
        		SoundManager.release();
        		gameCanvas.stop();
        	}
        	notifyDestroyed();
        } catch (Exception ex) {}
    }

    //MIDlet: pauseApp
    protected void pauseApp() {
        if (gameCanvas != null) {  
            gameCanvas.pause();
        	// Sound calls happen only when a sound manager exists and Config.soundOn is set.
        	if (GameScreen2.soundManager != null && Config.soundOn) {
				
            	GameScreen2.soundManager.stop();
            }
        }
    }

    //MIDlet: startApp
    protected void startApp() {
    	// The else branch runs only when no canvas exists. It rebuilds one, starts a new thread,
    	// and resets the sound level to 0 before playing.
    	if (gameCanvas != null) {
            gameCanvas.resume();
        	if (GameScreen2.soundManager != null && Config.soundOn) {
				
        		GameScreen2.soundManager.play();
        	}
        } else {
			gameCanvas = new GameScreen2();
			gameCanvas.resume();
		    t = new Thread (gameCanvas);
			t.start();
	        if (GameScreen2.soundManager != null && Config.soundOn) {
				GameScreen2.soundManager.setLevel(0);
	        	GameScreen2.soundManager.play();
	        }
        }
    	 // Both branches end by making the canvas the current display.
    	 Display.getDisplay(this).setCurrent(gameCanvas);
    }
    
    /**
     * Real quit
     */
    final protected void quit() {
        // Runs the same teardown sequence as destroyApp and then calls destroyApp with
        // unconditional set to true.
        try {
        	if (gameCanvas != null) {
        		gameCanvas.pause();
        		GameScreen2.clearCache();
        		SoundManager.release();
        		gameCanvas.stop();
        	}
            destroyApp( true );
            notifyDestroyed();
        } catch (Exception ex) {}
    }

}
