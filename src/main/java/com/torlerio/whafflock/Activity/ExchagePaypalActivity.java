/*
 * Shows a dialog-styled screen where the user picks an amount from a list and enters an email
 * account to request a refund. On creation it fetches the user's current reserve balance into
 * userTotalCashback. On OK, showWaring validates the amount, account and balance, then a
 * confirmation dialog sends the request. On success it shows a toast, sends an analytics event,
 * closes, and calls ExchageOtherActivity.ExchangedProc. The balance is loaded asynchronously, so
 * until that response arrives the field holds 0.0f and any positive amount fails the balance
 * check.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torlerio.whafflock.Adapter.ExchangeDialogAdapter;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.application.torlerio;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.view.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchagePaypalActivity extends Activity{
	Button btnCancel;
	Button btnOk;
	ImageView imgIcon;
	ListView listView;
	TextView txtDesc;
	TextView mTitle;
	String [] listData;
	String [] readMoneyData;
	EditText editAccount;
	ExchangeDialogAdapter adapter;
	Toast waringToast;
	/**
	 * Written only by getData's callback and reset to 0.0f on any error response or parse failure,
	 * so a failed lookup blocks every positive refund.
	 */
	Float userTotalCashback = 0.0f;
	String strReq=null;
	
	int refundType;
	String refundName;
	String strDescription;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_paypal);
		
		//=> intent
		Intent intent = getIntent();
		// Defaults to -1 when the extra is absent; the value is passed unchanged to the server as
		// refundType.
		refundType = intent.getIntExtra("refundType", -1);
		refundName = intent.getStringExtra("refundName");
		strDescription = intent.getStringExtra("description");
		mTitle = (TextView) findViewById(R.id.txtTitle);
		mTitle.setText(intent.getStringExtra("title"));
		txtDesc = (TextView) findViewById(R.id.txtDesc);
		txtDesc.setText(strDescription);
		imgIcon=(ImageView)findViewById(R.id.imgIcon);
		String strLogo = intent.getStringExtra("iconUrl");
		Glide.with(getApplicationContext()).load(strLogo).placeholder(R.drawable.loading_small).dontAnimate().into(imgIcon);
		
		listView = (ListView) findViewById(R.id.listView);
		listData = intent.getStringArrayExtra("array");
		readMoneyData = intent.getStringArrayExtra("realMoney");
		editAccount = (EditText) findViewById(R.id.editAccount);
		// The adapter shows the amounts from the intent arrays, and its getTextEarned supplies the
		// currently selected amount text used by both validation and submission.
		adapter = new ExchangeDialogAdapter(getApplicationContext(), R.layout.culture_item, listData, readMoneyData);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnOk = (Button) findViewById(R.id.btnOk);
		
		getData();
		setListener();
	}

	
	private void getData() {
		final String url = getString(R.string.host) + "user/DetailRequestUserRefund";
		Map<String, Object> map = new HashMap<String, Object>();
		// LoginInfo.AutoAuth is handed the request map before sending, so any fields it adds go
		// with the request.
		LoginInfo.AutoAuth(getApplicationContext(), map);
		
		HttpUtil.getHttpJson(url, map, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>(){
			@Override
			public void onResult(JSONObject result, int status) {
				// A null result leaves userTotalCashback unchanged.
				if(result != null){
					try {
						if(result.getInt("errorCode") == 0){
							try {
								JSONObject reslult = result.getJSONObject("data");
								// The reserve is read as a string and parsed, so a missing key or
								// non-numeric text lands in the catch below and yields 0.
								userTotalCashback = Float.parseFloat(reslult.getString("CurrentUserReserve"));
							} catch (Exception e) {
								userTotalCashback = 0.0f;
								e.printStackTrace();
							}
							
						}else{
							userTotalCashback = 0.0f;
							ReslutCode.showErrorMSG(getApplicationContext(), result.getInt("errorCode"));
						}
					} catch (JSONException e) {
						userTotalCashback = 0.0f;
						e.printStackTrace();
					}
				}
				
			}
		});
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect dialogBounds = new Rect();

		getWindow().getDecorView().getHitRect(dialogBounds);

		// Touches whose coordinates fall outside the decor view's hit rectangle are reported as
		// unhandled and never reach the views.
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	
	public void setListener(){
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// showWaring has already shown the matching toast when it returns true, so the
				// click just stops here.
				if(showWaring()){ //true == 해당 조건이 맞지 않음
					return;
				}

				strReq = adapter.getTextEarned();
				
				SharedPreferences myPrefs = getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
			    // Both this code and showWaring read the same preference, so the validated amount
			    // and the submitted amount use one rate.
			    float mCurrencyRate = myPrefs.getFloat("currency_rate",0.0f);
			    Float wantPrice;
			    
				if(CommonUtil.getLocale(getApplicationContext()).equals("KR")){
					// Currency symbols and commas are stripped before parsing, and in KR the won
					// amount is converted by the stored rate, e.g. "₩11,000" becomes 11000, and
					// with a rate of 1100 the result is 10.0.
					wantPrice = (Float.valueOf(strReq.replace("원", "").replace("$", "").replace("₩", "").replace(",", "")) / mCurrencyRate);
				}else{
					wantPrice = Float.valueOf(strReq.replace("원", "").replace("$", "").replace("₩", "").replace(",", ""));
				}

				 // The map is captured by the confirmation listener below, so its contents are
				 // fixed at this click and sent only if the user confirms.
				 Map<String, Object> map = new HashMap<String, Object>();
				 map.put("wantPrice", wantPrice);
				 map.put("refundType", refundType);
				 map.put("extraData1",editAccount.getText().toString());
				 map.put("extraData2","");
				 map.put("extraData3","");
				 map.put("extraData4","");
				 map.put("extraData5","");
				 
				 // The message shows strReq exactly as displayed in the list, not the converted
				 // wantPrice.
				 String msg = getResources().getString(R.string.exchage_refund_type) + " "
					+ refundName
					+ getResources().getString(R.string.exchage_refund_mail) + " "
					+ editAccount.getText().toString() 
					+ getResources().getString(R.string.exchage_refund_money) + " "
					+ strReq
					+ getResources().getString(R.string.exchage_refund_right);
				
				
				
				
				 CustomDialog dialog = new CustomDialog(ExchagePaypalActivity.this);
		       	 dialog.setupDialog(R.string.exchage_confirm, msg, R.string.ok, R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String url = getString(R.string.host) + getResources().getString(R.string.torlerio_usermoney_url);
						
						LoginInfo.AutoAuth(getApplicationContext(), map);
						
						HttpUtil.getHttpJson(url, map, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>(){
							@Override
							public void onResult(JSONObject result, int status) {
								if(result != null){
									try {
										if(result.getInt("errorCode") == 0){
											Toast.makeText(getApplicationContext(), getResources().getString(R.string.exchage_done), Toast.LENGTH_SHORT).show();
											//=> GA Send
											Tracker t = ((torlerio) getApplicationContext())
													.getTracker(torlerio.TrackerName.APP_TRACKER);
											
											// The event value is wantPrice truncated to a whole
											// number, e.g. 10.9 becomes 10.
											t.send(new HitBuilders.EventBuilder()
													.setAction("Refund")
													.setCategory("TorlerioAppEvent")
													.setLabel("Paypal")
													.setValue(wantPrice.longValue())
													.build());
											
											finish();
											// Runs after finish() has been requested, using the
											// base context rather than the activity.
											ExchageOtherActivity.ExchangedProc(getBaseContext());
										}else{
											ReslutCode.showErrorMSG(getApplicationContext(), result.getInt("errorCode"));
										}
										
									} catch (JSONException e) {
									}
								}
								
							}
						});
						
					}
				}, null);
	       	 // The dialog is only shown while the activity is not finishing, since a closing
	       	 // activity cannot host it.
	       	 if(!isFinishing()){
	       		 dialog.showDialog();
	       	 }
				
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Checks run in a fixed order: amount selected, account not blank, account matches an email
	 * pattern, amount within balance. Only the first failure's message is shown. Returns true when
	 * a check failed.
	 */
	private boolean showWaring() {
		boolean show = true;
		
		SharedPreferences myPrefs = getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
		String read = adapter.getTextEarned();
		// An empty selection is parsed as "0" so Float.valueOf does not throw; the first check
		// below still reports it.
		if(read.equals("")){
			read = "0";
		}
		
		float read_money = Float.valueOf(read.replace("원", "").replace("$", "").replace("₩", "").replace(",", ""));
		
	    float mCurrencyRate = myPrefs.getFloat("currency_rate",0.0f);
		if(CommonUtil.getLocale(getApplicationContext()).equals("KR")){
			// Converts to the same unit as wantPrice so the balance comparison matches what would
			// be submitted.
			read_money = read_money / mCurrencyRate;
		}
		
		
		// One toast is created lazily and reused, so repeated taps update a single toast instead
		// of stacking new ones.
		if(waringToast == null)
			waringToast = Toast.makeText(getApplicationContext(), R.string.warning_of_total, Toast.LENGTH_SHORT);
		
		if ("".equals(adapter.getTextEarned())) {
			waringToast.setText(R.string.money_title);
		} else if (isEmpty(editAccount)) {
			waringToast.setText(R.string.warning_of_cashback_account);
		} else if ((editAccount.getText().length() == 0) || !(checkEmail(editAccount.getText().toString().trim()))) {
			waringToast.setText(R.string.warning_of_amazon_account);
		} else if (userTotalCashback < read_money) { // 잔액을 넘어선 경우
			waringToast.setText(R.string.warning_of_total);
		} else {
			show = false;
		}

		if (show)
			waringToast.show();

		return show;
	}

	private boolean isEmpty(EditText editText) {
		// Whitespace-only input counts as empty because the text is trimmed first.
		return editText.getText().toString().trim().length() <= 0;
	}

	boolean checkEmail(CharSequence target) {
		// Uses the platform's email pattern and requires the whole text to match, not just a part
		// of it.
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	
}
