/*
 * Callback that reports the numeric id of a newly created profile.
 */
package com.privinex.sdk.ui;

public interface ProfileCreatedInteraction {

    public void profileCreated (int profileID);
}
