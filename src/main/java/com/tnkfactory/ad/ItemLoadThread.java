/*
 * Fetches the wall's ad list on a worker thread, stores it in wall.items, then signals the wall's
 * handler.
 */
package com.tnkfactory.ad;

class ItemLoadThread extends Thread {

	final AdWallView wall;
	
	ItemLoadThread(AdWallView wall) {
		super();
		this.wall = wall;
	}

	@Override
	public void run() {
		wall.items = AdItemList.getAdItemList(wall.hostContext, 2, 3, 0);
		wall.handler.sendEmptyMessage(0);
	}
	
}
