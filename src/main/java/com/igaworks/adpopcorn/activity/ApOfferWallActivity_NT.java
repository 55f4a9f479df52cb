/*
 * Hosts the offerwall UI as either a full screen or a dialog, depending on the intent extras set
 * by IgawAdpopcorn. On a fresh start, onCreate builds an ApOfferWallLayout from those extras and
 * from SdkCore's orientation. The lifecycle callbacks then forward to the layout and switch
 * SdkCore's foreground state. onSaveInstanceState sets "app_restart", so an instance the system
 * recreates skips setup, finishes in onResume, and skips the close notification in onDestroy.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.igaworks.adpopcorn.activity.layout.ApOfferWallLayout;
import com.igaworks.adpopcorn.cores.InstallCampaignStore;
import com.igaworks.adpopcorn.cores.SdkCore;
import com.igaworks.adpopcorn.cores.common.SdkLogger;

public class ApOfferWallActivity_NT extends Activity {
	private Context context;
	private ApOfferWallLayout offerWallLayout;
	private SdkCore sdkCore;
	private boolean dialogMode;
	/**
	 * True only for an instance restored from saved state; in that case sdkCore and
	 * offerWallLayout stay null.
	 */
	private boolean appRestart;

	private boolean landscapeMode;
	private final String logTag = "ApOfferWallActivity_NT";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// On a restored instance offerWallLayout is null, and the resulting exception is
			// swallowed.
			offerWallLayout.onActivityResult(requestCode, resultCode, data);
		}catch (Exception e) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(offerWallLayout != null){
			// sdkCore is non-null here, because it is assigned in the same onCreate branch that
			// creates offerWallLayout.
			landscapeMode = sdkCore.isLandscapeMode(this);
			SdkLogger.log(context, logTag, "onConfigurationChanged landscapeMode : " + landscapeMode, Log.DEBUG);
			offerWallLayout.setApOfferWallOrientation(landscapeMode);
			offerWallLayout.onCustomConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appRestart = false;
		context = this;

		if (savedInstanceState != null) {
			appRestart = savedInstanceState.getBoolean("app_restart", false);
			SdkLogger.log(context, logTag, "savedInstanceState >> app_restart : " + appRestart, Log.DEBUG);
		}

		if (!appRestart){			
			Intent intent = getIntent();
			int statusbarHeight = intent.getIntExtra("statusbar_height", 0);
			dialogMode = intent.getBooleanExtra("dialogMode", false);

			// A height of 0 comes from a missing extra or from a window whose visible frame starts
			// at the top; either way the window goes fullscreen.
			if(statusbarHeight == 0){
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			// Color 0 is fully transparent, which leaves the layout to draw any background.
			getWindow().getDecorView().setBackgroundColor(0);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}

			sdkCore = SdkCore.getInstance(context);
			landscapeMode = sdkCore.isLandscapeMode(this);

			offerWallLayout = new ApOfferWallLayout(context);
			offerWallLayout.setApOfferWallOrientation(landscapeMode);
			offerWallLayout.setDialogMode(dialogMode);
			offerWallLayout.setOfferwallActivity(ApOfferWallActivity_NT.this);
			setContentView(offerWallLayout);

			offerWallLayout.setCustomViewMode(false);
			offerWallLayout.initOfferwallLayout(false, false);

		}

		// Runs on both fresh and restored instances, so the show-when-locked flag is applied even
		// to an instance that is about to finish.
		boolean useFlagShowSpToLocked = InstallCampaignStore.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false);
		if (useFlagShowSpToLocked){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try{
			// Only an instance that actually opened the offerwall reports it closed and asks for
			// pending rewards. A restored instance that finished at once therefore reports
			// nothing.
			if(!appRestart && sdkCore != null){
				sdkCore.onOfferwallClosed();
				sdkCore.requestPendingRewardItems();
			}
			if(offerWallLayout != null){
				offerWallLayout.destroy();
			}
		}catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		try{
			// On a restored instance sdkCore is null, and the resulting exception is swallowed.
			sdkCore.setForeground(false);
		}catch (Exception e) {
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		try{
			offerWallLayout.onRequestPermissionsResult(requestCode, permissions, grantResults);			
		}catch (Exception e) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		try{
			if(!appRestart){
				sdkCore.setForeground(true);
				offerWallLayout.resume(false);
			}else{
				// A restored instance is closed instead of rebuilt
				finish();
			}
		}catch (Exception e) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Set every time, so any system recreation of this activity counts as a restart.
		outState.putBoolean("app_restart", true);
	}
}
