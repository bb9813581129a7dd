/*
 * Service the daily alarm starts; it gives the base notification the launcher icon.
 */
package com.ellatia.main;

import bth.vn.game.mobo.R;

public class GameMessage extends MessageService {
	
	protected void InitIcon(){
		if(messageNotification != null){
		    messageNotification.icon = R.drawable.ic_launcher;
		}
	}

}
