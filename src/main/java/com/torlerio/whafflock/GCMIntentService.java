/*
 * Receives push messages, registers the device for them, and reports registration changes to the
 * app's server. onMessage reads the "type" extra, compares it with the string codes declared
 * below, and runs one branch that parses the "data" JSON. Depending on the type, the branch posts
 * a notification, sends analytics and purchase events, calls the server, or writes preferences.
 * Every path shares the "myPrifle" preferences, whose "push" flag (default true) decides whether
 * notifications appear. onRegistered and onUnregistered keep the static Reg_id and the stored
 * "gcmRegId" in step.
 */
package com.torlerio.whafflock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gms.analytics.HitBuilders;
import com.torlerio.whafflock.Activity.MainActivity;
import com.torlerio.whafflock.Activity.MarketMoveAlertActivity;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.application.torlerio;
import com.torlerio.whafflock.service.TorlerioNotification;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.HttpUtil;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GCM 서비스 <br/>
 * 
 */
public class GCMIntentService extends GCMBaseIntentService
{
	/**
	 * Set by onRegistered and cleared to null by onUnregistered, mirroring the "gcmRegId"
	 * preference.
	 */
	static String Reg_id = "";
	static String sender_id = "YOUR_GCM_SENDER_ID";
	/**
	 * Compared with the "type" extra by string equality; a type matching none of these falls
	 * through every branch and the message is ignored.
	 */
	static final String DAILY_REWARD_COMPLETE = "2";
	static final String OFFER_COMPLETE = "1";
	static final String OFFER_COMPLETE_AFF = "3";
	static final String LUCKYPICK_COMPLETE = "4";
	static final String NOTICE = "5";
	static final String MULTI_DAILY_REWARD_COMPLETE = "6";
	static final String INSTALL_CHECK = "432454";
	static final String EMAIL_VERIFICATION_COMPLETE = "7";
	static final String COME_BACK = "8";

	/**
	 * The system creates the service through this no-argument constructor, so the sender id must
	 * come from the static field.
	 */
	public GCMIntentService()
	{
		super(sender_id);
	}

	protected GCMIntentService(String senderId)
	{
		super(senderId);
	}

	@Override
	protected void onError(Context context, String errorId)
	{
	}

	@Override
	protected void onMessage(final Context context, Intent intent)
	{
		// Holds the "push" toggle (default true), "gcmRegId" and "is_verification_email".
		SharedPreferences myPrifle = getSharedPreferences("myPrifle", MODE_PRIVATE);
		
		try
		{
			// getStringExtra returns null when "type" is absent, so equals throws
			// NullPointerException and the catch at the end logs it and drops the message.
			if (intent.getStringExtra("type").equals(INSTALL_CHECK))
			{
			    Log.d("khd","1111");
				String guid = intent.getStringExtra("guid");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("guid", guid);
				Log.d("khd","2222");
				String url = context.getString(R.string.host) + "Invite/InstallCheckComplete";
				Log.d("khd","333:"+url);
				// Only logs the server result; a failed install check is not retried.
				HttpUtil.getHttpJson(url, map, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>()
				{
					public void onResult(JSONObject result, int code)
					{
						if (result != null)
						{
							Log.d("khd","install  server complete:"+result.toString());
						}
						else
							Log.d("khd","install  server fail");
					}
					
				});
			}
			else if (intent.getStringExtra("type").equals(OFFER_COMPLETE))
			//offer wall
			{
				JSONObject jobj = new JSONObject(intent.getStringExtra("data"));
				jobj.getDouble("CurrentUserReserve");
				String DOWNLOAD_PRICE = jobj.getJSONObject("ListUserReserve").getString("DOWNLOAD_PRICE");
				
				// A zero DOWNLOAD_PRICE returns before conversion reporting, notification,
				// tracking and the completion counter, so free offers leave no trace.
				if (jobj.getJSONObject("ListUserReserve").getDouble("DOWNLOAD_PRICE")== 0)
					return;

				AdWordsConversionReporter.reportWithConversionId(MainActivity.mobileActivity, getResources().getString(R.string.googlead_conversionid), getResources().getString(R.string.googlead_conversionlabel), String.valueOf(0.001), true);	

				// Shown only when the "push" preference is true; a user who never set it still
				// gets the notification.
				if (myPrifle.getBoolean("push",true))
					TorlerioNotification.NotificationFromTorlerio(this, DOWNLOAD_PRICE, jobj.getJSONObject("ListUserReserve").getString("TITLE"), TorlerioNotification.Sort_EARN);

				//트랙킹 

				double real_save_price = jobj.getJSONObject("ListUserReserve").getDouble("REAL_SAVE_PRICE");
								
				 boolean is_ad_sponsorpay = myPrifle.getBoolean("is_ad_sponsorpay", false);

				//구글 어널리틱스
				String transId = UUID.randomUUID().toString();

				
				( (torlerio) context.getApplicationContext() ).sendDataToTwoTrackers(new HitBuilders.TransactionBuilder()
				.setTransactionId(transId)
				.setAffiliation("TORLERIO PICK")
				.setRevenue(real_save_price)
				.setTax(0)
				.setShipping(0)
				.setCurrencyCode("USD")
				.build());

				( (torlerio) context.getApplicationContext() ).sendDataToTwoTrackers( new HitBuilders.ItemBuilder()
				.setTransactionId(transId)
				.setName(jobj.getJSONObject("ListUserReserve").getString("TITLE"))
				.setSku(jobj.getJSONObject("ListUserReserve").getString("TITLE"))
				.setCategory("TORLERIO PREMIUM")
				.setPrice(real_save_price)
				.setQuantity(1)
				.setCurrencyCode("USD")
				.build());

				//페이스북
				AppEventsLogger logger = AppEventsLogger.newLogger(context);
				logger.logPurchase(BigDecimal.valueOf(real_save_price), Currency.getInstance("USD"));	

				// AppsFlyer failures are swallowed here so the completion counter below is still
				// updated.
				try
	        	{
					Map<String, Object> eventValue = new HashMap<String, Object>();			
					eventValue.put("af_revenue", real_save_price);
					eventValue.put("af_content_type", "torlerio_pricks");
					eventValue.put("af_content_id", jobj.getJSONObject("ListUserReserve").getString("TITLE"));
					eventValue.put("af_currency", "USD");
					
					AppsFlyerLib.trackEvent(context, "af_purchase", eventValue);
	        	}
	        	catch (Exception e){}

				SharedPreferences user_info = getSharedPreferences("ActionTracking", MODE_PRIVATE);
				// Counts offer completions across messages in the "ActionTracking" preferences,
				// starting from 0 when unset.
				int save_ = user_info.getInt("OfferComplete", 0);
				save_++;
				SharedPreferences.Editor edit = user_info.edit();
				edit.putInt("OfferComplete", save_);
				edit.commit();

				// The test is equality, not a threshold: the second completion (counter 1 becomes
				// 2) opens the alert, and the third and later ones never do.
				if (save_==2){
					Intent intent_nomall_failed = new Intent(context, MarketMoveAlertActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
					// service, which has no task of its own.
					intent_nomall_failed.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent_nomall_failed);
				}
			}
			else if (intent.getStringExtra("type").equals(DAILY_REWARD_COMPLETE))
			{
				JSONObject jobj = new JSONObject(intent.getStringExtra("data"));

				// Runs before the analytics event; if the reward JSON lacks a required key, the
				// exception skips the event too.
				checkDailyRewardComplete(context, jobj);
				( (torlerio) context.getApplicationContext() ).getTracker(torlerio.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("TorlerioLocker").setAction("DailyReward").setLabel(jobj.getString("TITLE")).build());
			}
			else if (intent.getStringExtra("type").equals(LUCKYPICK_COMPLETE))
			{
				String savePrice = new JSONObject(intent.getStringExtra("data")).getString("SAVE_PRICE");
				// A non-numeric SAVE_PRICE throws NumberFormatException, which the outer catch
				// logs, so no notification is shown.
				float price = Float.parseFloat(savePrice);
				TorlerioNotification.Notification(context, null, "LuckyPicks", getString(R.string.userstream_luckypicks, CurrencyConverter.ConvertString(context, price)), null);
			}
			else if (intent.getStringExtra("type").equals(NOTICE))
			{
				JSONObject jobj = new JSONObject(intent.getStringExtra("data"));
				TorlerioNotification.Notification(context, jobj.getString("IMG_URL"), jobj.getString("TITLE"), jobj.getString("DESC"), null);
			}
			else if (intent.getStringExtra("type").equals(MULTI_DAILY_REWARD_COMPLETE))
			{
				JSONObject jobj = new JSONObject(intent.getStringExtra("data"));

				JSONArray arr = jobj.getJSONArray("ListDailyReward");
				// Entries are handled in order, but a JSONException in one entry ends the loop and
				// leaves the later entries unprocessed.
				for (int i = 0; i < arr.length(); i++)
				{
					JSONObject jobj2 = arr.getJSONObject(i);
					checkDailyRewardComplete(context, jobj2);
				}
			}
			else if(intent.getStringExtra("type").equals(EMAIL_VERIFICATION_COMPLETE)){
				SharedPreferences.Editor editor = myPrifle.edit();
	            // Stored as the int 1 rather than a boolean, so readers must use getInt.
	            editor.putInt("is_verification_email", 1);
	            editor.commit();
			}
			else if(intent.getStringExtra("type").equals(COME_BACK)){
				JSONObject jobj = new JSONObject(intent.getStringExtra("data"));
				
				String title = getResources().getString(R.string.app_name);
				String save_price = jobj.getString("SAVE_PRICE");
				String img_url = jobj.getString("IMG");
				float price = Float.valueOf(save_price);
				// The localized amount from CurrencyConverter fills the notification_desc format
				// string.
				String desc = String.format(getResources().getString(R.string.notification_desc), CurrencyConverter.ConvertString(this, price));
				String guid = jobj.getString("RESERVE_GUID");
				
				// The "RESERVE" preferences keep only the latest comeback reward, because each
				// message overwrites "guid" and "combackMoney".
				SharedPreferences myPrifle2 = getSharedPreferences("RESERVE", MODE_PRIVATE);
				SharedPreferences.Editor editor = myPrifle2.edit();
				editor.putString("guid", guid);
				editor.putString("combackMoney", save_price);
				editor.commit();
				
				TorlerioNotification.NotificatonNew(context, title, desc, img_url, save_price, guid);
			}
		}
		catch (Exception e)
		{
			// All failures from any branch end here, including missing extras, malformed JSON and
			// bad numbers.
			Log.e("GCMIntentService", "push handling failed", e);
		}
	}

	/**
	 * 날마다 뿌리는 리워드 고유 푸시 타입에 의한 수신시 호출됨
	 * 
	 * @param context
	 * @param jobj
	 * @throws JSONException
	 */
	private void checkDailyRewardComplete(final Context context, final JSONObject jobj) throws JSONException
	{
		// All three keys are required; a missing one throws JSONException to the caller before any
		// install check or request.
		final String androidPackage = jobj.getString("ANDROID_PACKAGE");
		final int DAILY_REWARD_CAMPIAGNE_SEQ = jobj.getInt("CAMPAIGN_SEQ");
		final float USER_DAILY_REWARD_BID = (float) jobj.getDouble("USER_DAILY_REWARD_BID");

		// 설치가 되어 있는지 체크
		if (CommonUtil.isPackageInstalled(context, androidPackage))
		{
			//푸시 설정이 되어 있나 확인
			final SharedPreferences myPrifle = getSharedPreferences("myPrifle", MODE_PRIVATE);

			// 일단 무지건 서버에 지급하고
			String url = context.getString(R.string.host) + "user/InsertUserDailyReward";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("campaignSeq", DAILY_REWARD_CAMPIAGNE_SEQ);
			LoginInfo.AutoAuth(context, map);
			// The server is asked to grant the reward first, and the local notification appears
			// only after that request succeeds.
			HttpUtil.OnResultListener listener = new HttpUtil.OnResultListener<JSONObject>()
			{
				@Override
				public void onResult(JSONObject result, int code)
				{
					// Nothing is shown unless the transport succeeded, errorCode is 0 and "push"
					// is enabled; parse errors inside are swallowed.
					if (HttpUtil.isNetworkSuccess(code))
					{
						try
						{
							if (result.getInt("errorCode") == 0)
							{
								// 먼저 서버로 부터 지급해달라고 요청 보내고
								// 성공하면
								// 푸시 설정이 되어 있는지 확인
								if (myPrifle.getBoolean("push", true))
								{
									//내 잠금화면에 뿌려준다.
									String strPrice = CurrencyConverter.ConvertString(context, USER_DAILY_REWARD_BID);
									// getLaunchIntentForPackage returns null when the package has
									// no launcher activity, and the result is passed on unchanged.
									Intent intent_app = getPackageManager().getLaunchIntentForPackage(androidPackage);
									TorlerioNotification.Notification(context, null, jobj.getString("TITLE"), getString(R.string.today_reward_done, strPrice), intent_app);
								}
							}
						}
						catch (Exception e)
						{
						}
					}
				}
			};
			HttpUtil.getHttpJson(url, map, JSONObject.class, listener);
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		// The id is saved locally before the server call, so a failed upload still leaves it
		// stored.
		SharedPreferences myPrifle = getSharedPreferences("myPrifle", MODE_PRIVATE);
		SharedPreferences.Editor editor = myPrifle.edit();
		editor.putString("gcmRegId", registrationId);
		editor.commit();

		String url = getString(R.string.host) + "User/UpdateUserGcmRegId";

		Map<String, Object> map = new HashMap<String, Object>();

		LoginInfo.AutoAuth(this, map);

		// Added after LoginInfo.AutoAuth has been applied to the map.
		map.put("gcmRegId", registrationId);
		Reg_id = registrationId;

		HttpUtil.getHttpJson(url, map, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>()
		{

			@Override
			public void onResult(JSONObject result, int code)
			{
				try
				{
					// A null result is skipped silently; only a nonzero errorCode reaches
					// ReslutCode.showErrorMSG.
					if (result != null)
						if (result.getInt("errorCode") != 0)

							ReslutCode.showErrorMSG(getApplicationContext(), result.getInt("errorCode"));
				}
				catch (Exception e)
				{
				}
			}
		});
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		SharedPreferences myPrifle = getSharedPreferences("myPrifle", MODE_PRIVATE);
		SharedPreferences.Editor editor = myPrifle.edit();
		// The static field and the stored "gcmRegId" are both set to null together.
		Reg_id = null;
		editor.putString("gcmRegId", Reg_id);
		editor.commit();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means no client can bind to this service.
		return null;
	}
}
