/*
 * Callback interface reporting a rewards total, a sum for a list position, or a request to
 * refresh.
 */
package com.torlerio.whafflock.Interface;

public interface IServerRequest {
	public void returnOfResult(int rewards);
	public void returnOfResultListViewItem(int sum, int position);
	public void Refresh();

}
