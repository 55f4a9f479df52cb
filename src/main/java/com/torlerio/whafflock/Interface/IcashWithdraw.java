/*
 * Callback interface with a single no-argument notification for a cash withdrawal result.
 */
package com.torlerio.whafflock.Interface;

public interface IcashWithdraw {
	public void returnOfCashWithdraw();
}
