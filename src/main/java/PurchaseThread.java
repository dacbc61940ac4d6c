/**
 * Sends a purchase SMS on a background thread and grants the purchase once enough messages have
 * gone out. The game's result kind selects the item: 1 ends in scene 12 with a dialog, 2 in scene
 * 5, 3 revives the player, and 4 adds score. Each paid send adds one to a per-item counter kept in
 * Portal.store and saved at once. The item is granted when that counter equals the item's price
 * divided by the unit price, and a failed send moves the game to a fallback scene for that kind.
 */
final class PurchaseThread extends Thread{

	private final GameScreen game;
	
	PurchaseThread(GameScreen gamescreen)
    {
        this.game = gamescreen;
    }
	
	public final void run() {
		
		// The free number is used only while it is not the string "0" and no free message has been
		// sent yet (extra count 0); every other send uses the fee number and content.
		if (!Portal.store.getValues("getFreeSMSNum")[0].equals("0") && GameScreen.getExtraCount(game) == 0) {
			
			GameScreen.getSmsSender(game).configure(
					Portal.store.getValues("getFreeSMSNum")[0], Portal.store.getValues("getFreeSMSContent")[0]);
		} else {

			GameScreen.getSmsSender(game).configure(
					Portal.store.getValues("getFeeSMSNum")[0], Portal.store.getValues("getFeeSMSContent")[0]);
		}
		
		if (GameScreen.getResultKind(game) == 1) {
			
			// On a failed send the game is switched to a new GameScreen(1) with argument {5}, and
			// the sending, result action and free-message state are reset.
			if (!GameScreen.getSmsSender(game).send()){
				
				GameScreen2.switchScene(new GameScreen(1), new int[]{5}, true);
				GameScreen.clearSending(game, false);
				GameScreen.resetResultAction(game, 1);
				GameScreen.setExtraCount(game, 0);
			}
			else {

				GameScreen.resetPagingOf(game);
				GameScreen.nextResultAction(game);
				
				int j = 0;
				// A free send only sets the extra count to 1, so j stays 0; a paid send adds one
				// to the stored "startjihuo" count and saves it before the check below.
				if (!Portal.store.getValues("getFreeSMSNum")[0].equals("0") && GameScreen.getExtraCount(game) == 0) {
					
					GameScreen.setExtraCount(game, 1);
				} else {
					
					j = 1 + Integer.parseInt(Portal.store.getValues("startjihuo")[0]);
					Portal.store.setValue("startjihuo", String.valueOf(j));
					Portal.store.save();
				}
				
				// Integer division of price by unit price gives the paid sends needed, e.g. price
				// 6 and unit 2 need 3; until j reaches it, the thread waits a second, clears the
				// sending flag and ends without granting. A non-numeric stored value makes
				// parseInt throw, which ends the thread.
				if (j != GameScreen.getPrices(game)[0] / Integer.parseInt(Portal.store.getValues("getFeeSMSUnitPrice")[0])) {
					
					try {
						
						Thread.sleep(1000L);
					}
					catch (Exception _ex) {
						
					}
					
					GameScreen.clearSending(game, false);
					return;
				}
					
				// The total is reached: the dialog text is rebuilt, echoed to the console, scene
				// 12 is shown and the send is marked as done.
				GameScreen.clearTextLines(game, null);
				GameScreen.showDialogLineOf(game);
				for (int k = 0; k < GameScreen.getTextLines(game).length; k++)
					System.out.println(GameScreen.getTextLines(game)[k]);

				GameScreen.setScene(game, 12);
				GameScreen.resetResultAction(game, 1);
				GameScreen.clearSending(game, false);
				GameScreen.setExtraCount(game, 0);
				GameScreen.markSendOk(game, true);
			}
		} else {
			
			// For kinds 2 to 4 a successful send pauses one second before counting and another
			// second after, whatever the count shows.
			if (GameScreen.getSmsSender(game).send()) {
				
					GameScreen.resetPagingOf(game);
				try {
					
					Thread.sleep(1000L);
				} catch (Exception _ex) {
					
				}
				
				if (GameScreen.getResultKind(game) == 2) {
					
					int k = 0;
					if (!Portal.store.getValues("getFreeSMSNum")[0].equals("0") && GameScreen.getExtraCount(game) == 0) {
						
						GameScreen.setExtraCount(game, 1);
					} else {
						
					    k = 1 + Integer.parseInt(Portal.store.getValues("goonjihuo")[0]);
					    Portal.store.setValue("goonjihuo", String.valueOf(k));
						Portal.store.save();
					}
						
					// When the count matches, "goonjihuo" is written back with the same value k,
					// whereas kinds 3 and 4 reset their counters to "0".
					if (k == GameScreen.getPrices(game)[1] / Integer.parseInt(Portal.store.getValues("getFeeSMSUnitPrice")[0])) {
						
						Portal.store.setValue("goonjihuo", String.valueOf(k));
						Portal.store.save();
						
						GameScreen.setScene(game, 5);
						GameScreen.clearSending(game, false);
						GameScreen.resetResultAction(game, 1);
						GameScreen.setExtraCount(game, 0);
						GameScreen.markSendOk(game, true);
					} else {
						
						GameScreen.clearSending(game, false);
					}
				}
				else if (GameScreen.getResultKind(game) == 3) {
					
					int k = 0;
					if (!Portal.store.getValues("getFreeSMSNum")[0].equals("0") && GameScreen.getExtraCount(game) == 0) {
						
						GameScreen.setExtraCount(game, 1);
					} else {
						
						k = 1 + Integer.parseInt(Portal.store.getValues("yuandifuhuo")[0]);
						Portal.store.setValue("yuandifuhuo", String.valueOf(k));
						Portal.store.save();
					}
						
					if (k == GameScreen.getPrices(game)[2] / Integer.parseInt(Portal.store.getValues("getFeeSMSUnitPrice")[0])) {
						
						Portal.store.setValue("yuandifuhuo", "0");
						Portal.store.save();
						
						// Revival refills health from the first column of the current level's row
						// in Config.levelStats (level 1 uses row 0), returns to scene 12 and
						// places the player at (120, 240).
						GameScreen.setHealth(game, Config.levelStats[GameScreen.getLevel(game) - 1][0]);
						GameScreen.setScene(game, 12);
						GameScreen.setOutcome(game, 0);
						GameScreen.getPlayer(game).setX(120);
						GameScreen.getPlayer(game).setY(240);	
						GameScreen.clearTalking(game, false);
						GameScreen.clearSending(game, false);
						GameScreen.setExtraCount(game, 0);
						GameScreen.markSendOk(game, true);
					} else {
						
						GameScreen.clearSending(game, false);
					}
				}
				else if (GameScreen.getResultKind(game) == 4) {
					
					int k = 0;
					if (!Portal.store.getValues("getFreeSMSNum")[0].equals("0") && GameScreen.getExtraCount(game) == 0) {
						
						GameScreen.setExtraCount(game, 1);
					} else {
					
					    k = 1 + Integer.parseInt(Portal.store.getValues("goumaijifen")[0]);
					    Portal.store.setValue("goumaijifen", String.valueOf(k));
						Portal.store.save();
					}
						
					if (k == GameScreen.getPrices(game)[3] / Integer.parseInt(Portal.store.getValues("getFeeSMSUnitPrice")[0])) {
						
						Portal.store.setValue("goumaijifen", "0");
						// Adds 2000 to the score and stores the new total under "curr_fz" in the
						// same save as the counter reset.
						GameScreen.addBonusScore(game, 2000);
						Portal.store.setValue("curr_fz", String.valueOf(GameScreen.getScore(game)));
						Portal.store.save();
						
						GameScreen.setScene(game, 12);
						GameScreen.clearTextLines(game, null);
						GameScreen.clearSending(game, false);
						GameScreen.setExtraCount(game, 0);
						GameScreen.markSendOk(game, true);
					} else {
						
						GameScreen.clearSending(game, false);
					}
				}
				try {
					
					Thread.sleep(1000L);
				} catch (Exception _ex) {
					
				}
				return;
				} else {

				// A failed send for kinds 2 to 4 changes no counter; kind 3 sets outcome 1 instead
				// of reviving.
				if (GameScreen.getResultKind(game) == 2) {
					
					GameScreen.setScene(game, 5);
					GameScreen.clearSending(game, false);
					GameScreen.resetResultAction(game, 1);
				}
				else if (GameScreen.getResultKind(game) == 3) {
					
					GameScreen.setScene(game, 12);
					GameScreen.setOutcome(game, 1);
					GameScreen.resetResultAction(game, 1);
				}
				else if (GameScreen.getResultKind(game) == 4) {

					GameScreen.setScene(game, 12);
					GameScreen.clearTextLines(game, null);
					GameScreen.clearSending(game, false);
					GameScreen.resetResultAction(game, 1);
				} 
			}
		}
	}
}
