/*
 * Runs work on a background thread through AsyncTask and can cover the screen with a modal,
 * non-cancelable spinner dialog meanwhile. Subclasses supply runInBackground, and doInBackground
 * is final so all work goes through it. onPreExecute builds and shows the dialog on the UI thread
 * before the work, and onPostExecute dismisses it afterwards. A subclass overriding onPostExecute
 * has to call super, or the dialog stays up.
 */
package com.tnkfactory.ad;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

abstract class BaseProgressTask extends AsyncTask<Object, Void, Object> {
	protected Context context = null;
	protected ProgressDialog progressDialog = null;
	protected boolean showProgress = true; // ProgressDialog 을 보여줄지 여부

	public BaseProgressTask(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	protected abstract Object runInBackground(Object[] params);

	/**
	 * runInBackground returns one Object for both results and failures, so a Throwable is treated
	 * as the error signal. Null counts as success.
	 */
	protected boolean isError(Object ret) {
		return ret != null && ret instanceof Throwable;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return runInBackground(params);
	}

	@Override
	protected void onPostExecute(Object ret) {
		// Dismiss can throw once the dialog's window or activity is gone. The failure is ignored
		// so subclass handling of the result still runs.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// dismiss 에서 에러 나면 그냥 무시한다.
			}
		}
	}

	@Override
	protected void onPreExecute() {
		// The dialog is built at most once per task. A non-null progressDialog skips rebuilding.
		if (showProgress && progressDialog == null) {

			// Converts 40dp to pixels for the current display; for example, density 2.0 gives 80
			// px.
			int size = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources()
							.getDisplayMetrics());

			// 전체 크기 LayoutParam
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

			// Progressbar 40dp 크기, 가운데 정렬 rule
			RelativeLayout.LayoutParams containParam = new RelativeLayout.LayoutParams(size,
					size);
			containParam.addRule(RelativeLayout.CENTER_IN_PARENT);

			// RelativeLayout 컨테이너(Layout)
			RelativeLayout contain = new RelativeLayout(context);
			contain.setLayoutParams(params);

			// 실제 프로그레스바
			ProgressBar progress = new ProgressBar(context);
			progress.setLayoutParams(containParam);
			contain.addView(progress);

			// 다이얼로그 생성
			progressDialog = new ProgressDialog(context);
			// A transparent window background makes only the centered spinner visible over the
			// activity.
			progressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			try {
				// The content is set after show, because the dialog installs its own layout when
				// first shown. If showing fails, the task still runs, just without a visible
				// dialog.
				progressDialog.show();

				// 컨트롤 지정
				progressDialog.setContentView(contain);
			} catch (Exception e) {
			}
		}
	}
}
