/*
 * Sets the window width to 90% of the display and shows three checkbox settings, stored as push,
 * update and facebook in the myPrifle preferences file, plus a link to the terms screen. initUI
 * finds the views, then initSetUp seeds each checkbox from preferences, defaulting to true when a
 * key is missing. setListener then makes each row tap store the opposite of the box's current
 * state and flip the box, so the preference and the box stay in step.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlerio.whafflock.R;

public class SettingTabletActivity extends Activity {

	boolean isNoti,isUpdate;
	boolean isShare;
	TextView mTitle;
	ImageView imgIcon;
	RelativeLayout layoutPush,layoutUpdate,layoutFacebook,layoutTerms;
	CheckBox checkPush,checkUpdate,checkFacebook;
	Button btnClose;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_tablet);

		// dialog width is 90% of the screen width
		int dlgWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * .9f);
		// Example: on a display 1080 pixels wide, 1080 × 0.9 gives 972 pixels; the int cast drops
		// any fraction.
		getWindow().getAttributes().width = dlgWidth;
		initUI();
	}

	private void initUI(){
		mTitle = (TextView)findViewById(R.id.txtTitle);
		imgIcon = (ImageView)findViewById(R.id.imgIcon);
		
		layoutPush = (RelativeLayout)findViewById(R.id.layoutPush);
		layoutUpdate = (RelativeLayout)findViewById(R.id.layoutUpdate);
		layoutFacebook = (RelativeLayout)findViewById(R.id.layoutFacebook);
		layoutTerms = (RelativeLayout)findViewById(R.id.layoutTerms);
		
		checkPush = (CheckBox)findViewById(R.id.checkPush);
		checkUpdate = (CheckBox)findViewById(R.id.checkUpdate);
		checkFacebook= (CheckBox)findViewById(R.id.checkFacebook);
		
		btnClose = (Button)findViewById(R.id.btnClose);
		
		mTitle.setText(getString(R.string.setting));


		imgIcon.setImageResource(R.drawable.whafficon);
		
		initSetUp();
		setListener();
	}
	/**
	 * Reads from the same myPrifle file that SettingActivity uses. Absent keys count as on, so a
	 * fresh install shows all three boxes checked.
	 */
	private void initSetUp(){
		SharedPreferences sp = getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
		isNoti = sp.getBoolean("push", true);
		isUpdate = sp.getBoolean("update", true);
		isShare =sp.getBoolean("facebook", true);

		checkPush.setChecked(isNoti);
		checkUpdate.setChecked(isUpdate);
		checkFacebook.setChecked(isShare);
	}
	
	private void setListener(){ 
		// Closing only finishes this activity; each toggle has already been committed when it was
		// tapped.
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		// Local Notification On/Off Setting Listener Registed
		
		layoutPush.setOnClickListener(new View.OnClickListener() {
			// The whole row is the click target, not just the checkbox. commit writes
			// synchronously, so the new value is stored before the box changes.
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				// Writes the state this tap turns the box to, then flips the box.
				edit.putBoolean("push", !checkPush.isChecked());
				edit.commit();
				if(checkPush.isChecked()){
					checkPush.setChecked(false);
				}else {
					checkPush.setChecked(true);
				}
			}
		});
		
		// Local app Notification On/Off Setting Listener Registed
		
		layoutUpdate.setOnClickListener(new View.OnClickListener() {
			// Same flow as push: the update key gets the opposite of checkUpdate's current state.
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("myPrifle",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				// Same order as push: store the new state, then toggle.
				edit.putBoolean("update", !checkUpdate.isChecked());
				edit.commit();

				if(checkUpdate.isChecked()){
					checkUpdate.setChecked(false);
				}else {
					checkUpdate.setChecked(true);
				}
			}
		});
		
		// Local facebook Notification On/Off Setting Listener Registed
		
		layoutFacebook.setOnClickListener(new View.OnClickListener() {
			// Same flow as push, applied to the facebook key and checkFacebook.
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				// Same order as push: store the new state, then toggle.
				edit.putBoolean("facebook", !checkFacebook.isChecked());
				edit.commit();

				if(checkFacebook.isChecked()){
					checkFacebook.setChecked(false);
				}else {
					checkFacebook.setChecked(true);
				}

			}
		});
		
		//On click Terms,Privacy Lisener Registed
		layoutTerms.setOnClickListener(new View.OnClickListener() {
			// Opens the terms screen without finishing this one, so back returns to the settings.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),SettingTermsActivity.class);
				startActivity(intent);
			}
		});
		

		
	}
}
