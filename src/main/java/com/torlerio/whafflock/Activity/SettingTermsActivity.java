/*
 * Shows the terms dialog at a fraction of the screen size. OK stores acceptance as a true
 * "kr_terms" flag in private preferences and returns RESULT_OK, while Cancel just closes, so the
 * caller gets the default RESULT_CANCELED.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import com.torlerio.whafflock.R;

public class SettingTermsActivity extends Activity {

	Button btnOk;
	Button btnCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.custom_dialog_setting_terms);
		
		Display display = getWindowManager().getDefaultDisplay();

		int bgWidth  = display.getWidth();
		int bgheight = display.getHeight();

		// Scales the display size, so a 1080x1920 screen gives a 972x1344 dialog window.
		int width = (int) (bgWidth * 0.9f);
		int height = (int) (bgheight * 0.7f);
		
		getWindow().getAttributes().width = width;
		getWindow().getAttributes().height = height;
		
		initUI();
	}

	private void initUI() {
		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		
		setListener();
	}
	
	private void setListener()
	{
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result must be set before finish() for the caller to receive it.
				setResult(RESULT_OK);
				
				SharedPreferences myPrefs = getSharedPreferences("myPrifle", MODE_PRIVATE);
				
				final SharedPreferences.Editor editor = myPrefs.edit();

				editor.putBoolean("kr_terms", true);
				
				// commit() writes synchronously, so the flag is saved before the activity closes.
				editor.commit();
				
				finish();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
