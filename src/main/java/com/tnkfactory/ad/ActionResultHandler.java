package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * Records the answer to a pay-for-action report. An accepted report (ret_cd 0, or 4 for one the
 * server already had) is stored as done: under the action name, or without one as the app's
 * action of this type, so that the report is not sent again.
 */
class ActionResultHandler extends ServiceCallback {

	private final String appName;
	private final int type;
	private final String actionName;

	ActionResultHandler(String appName, int type, String actionName) {
		this.appName = appName;
		this.type = type;
		this.actionName = actionName;
	}

	@Override
	public void onReturn(Context context, Object result) {
		if (!(result instanceof ValueObject) || ((ValueObject) result).size() == 0) {
			onError(context, result instanceof Throwable ? (Throwable) result : new AdException("no answer"));
			return;
		}
		int retCode = ((ValueObject) result).getInt("ret_cd", -1);
		Logger.d("pay for action " + actionName + " : " + retCode);
		if (retCode == 0 || retCode == 4) {
			if (actionName != null) {
				AdIntervalChecker.markActionDone(context, actionName);
			} else {
				AdIntervalChecker.setActionDone(context, appName, type);
			}
		}
	}

	@Override
	public void onError(Context context, Throwable error) {
		Logger.e("pay for action " + actionName + " : " + error);
	}
}
