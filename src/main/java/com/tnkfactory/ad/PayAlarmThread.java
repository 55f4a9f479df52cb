/*
 * Reports a paid action from a background thread and gives up early when the action already has a
 * stored time. Under a lock on the requester it sets the advertising id. Unless alarms are
 * skipped, on an installation with a zero ref and no earlier install it arms a one-shot broadcast
 * to TnkReceiver 30 seconds ahead. It then polls up to 20 seconds for a ref, cancels the alarm and
 * resets the flash state. The pay request then carries the ref values, an optional session id and
 * an optional app override, and ActionResultHandler handles its result.
 */
package com.tnkfactory.ad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tnkfactory.framework.vo.ValueObject;

import java.util.HashMap;
import java.util.Map;

class PayAlarmThread extends Thread {
	
	final AdRequester parent;
	
	private Context context = null;
	private boolean skipAlarm = false;
	private String actionName = null;
	private String appHex = null;
	private String adId = null;
	
	public PayAlarmThread(AdRequester p, Context context, boolean skipAlarm, String actionName, String appHex, String adId) {
		super();
		this.parent = p;
		this.context = context;
		this.skipAlarm = skipAlarm;
		this.actionName = actionName;
		this.appHex = appHex;
		this.adId = adId;
	}
	
	private void processPayment() {
		
    	// With an app override given, the thread waits ten seconds before reporting; an interrupt
    	// just ends the wait early.
    	if (appHex != null) {
    		try { Thread.sleep(10000); } catch (Exception e) {}
    	}
    	
    	// Locking on parent keeps PayAlarmThread instances of the same requester from interleaving
    	// their adId updates and requests.
    	synchronized (parent) {
    		
    		// A given adId is used as is; only an empty one triggers resolving it from the device.
    		if (ViewUtils.isEmpty(adId)) {
    			parent.resolveAdvertisingId(context, parent.params);
    		}
    		else {
    			parent.params.adId = adId;
    		}
    		
        	// Checked again under the lock because another thread may have recorded this action
        	// while this one waited for the lock.
        	long actnTime = AdIntervalChecker.getActionTime(context, actionName);
        	if (actnTime > 0) return;
    		
    		if (!skipAlarm) {
	    		// 설치 여부 저장
	    		boolean isInstallation = ViewUtils.checkInstallation(context);
	    		AdIntervalChecker.setInstallation(context, isInstallation);
	    		
	    		int tnkref = AdIntervalChecker.getTnkRef(context);

	    		// 이미 설치되었던 사용자 여부
	    		boolean installed = AdIntervalChecker.isAlreadyInstalled(context);
	    		
	    		if (isInstallation && tnkref == 0 && !installed) {
	    			
					Intent i = new Intent();
					i.setClass(context, TnkReceiver.class);
					i.setAction("com.tnkfactory.action.PAY_FOR_ACTION");
					i.putExtra("actn_nm", actionName);
					i.putExtra("app_hex", appHex);
					i.putExtra("adid", parent.params.adId);
					
					PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
					
					AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
					// The alarm is a fallback set 30 seconds ahead, past the polling window.
					// Because the cancel below runs once polling ends, the alarm fires only if
					// that cancel is not reached in time.
					alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, pi);
		
					// 최대 20초 동안 ref 값을 기다린다
					for (int i3=0; i3<20; i3++) {
						try { Thread.sleep(1000); } catch (Exception e) {}
						tnkref = AdIntervalChecker.getTnkRef(context);
						// Polling stops at the first non-zero ref, so the wait can end well before
						// 20 seconds.
						if (tnkref != 0) break;
					}
					
					alarmManager.cancel(pi);
					
					AdIntervalChecker.resetFlashState(context);
	    		}
    		}
			
			try {
		    	ValueObject inputVo = parent.params.buildBaseRequest(context);
		    	// The ref is read again here, so a value that arrived during polling is sent.
		    	inputVo.set("tnk_ref", AdIntervalChecker.getTnkRef(context));
		    	inputVo.set("have_ref", AdIntervalChecker.getHaveRef(context));
		    	
		    	String tnkSid = AdIntervalChecker.getTnkSid(context);
		    	if (tnkSid != null) {
		    		inputVo.set("tnk_sid", tnkSid);
		    	}
		    	
		    	Map<String, Object> addonData = null;
		    	// override_app_id is sent as an extra only when appHex was given; otherwise the
		    	// extras stay null.
		    	if (appHex != null) {
		    		addonData = new HashMap<String, Object>();
		    		addonData.put("override_app_id", appHex);
		    	}
		    	
		    	Object obj = parent.invokeServiceWithExtras(UrlConstants.decode(UrlConstants.ACTION_SERVICE),
						UrlConstants.decode(UrlConstants.PAY_FOR_ACTION),
						new Object[] { inputVo, actionName },
						addonData);
		    	
		    	// Type 2 matches the type that run passes to isActionDone, so the handler and the
		    	// early check refer to the same action kind.
		    	ActionResultHandler handler = new ActionResultHandler(parent.params.appName, 2, actionName);
		    	handler.onReturn(context, obj);
	
			} catch (Exception e) {
			    Logger.e("RPFA " + e);
			}
		}
	}
	
	@Override
	public void run() {
		
		// Without an action name, completion is judged by app name and type 2; with a name, by
		// whether the action has a stored time.
		if (actionName == null) {
			if (AdIntervalChecker.isActionDone(context, parent.params.appName, 2)) {
				return;
			}
		}
		else {
	    	long actnTime = AdIntervalChecker.getActionTime(context, actionName);
	    	if (actnTime > 0) return;
		}
		
		processPayment();
	}
	
}
