package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.LanguageResource;

/**
 * The offerwall's help: how offers are earned, with one button that closes it.
 */
public class InfoDialog extends Dialog {

	/**
	 * scaleW and scaleH are the offerwall's design scales (720x1280), used for the padding;
	 * fullscreen keeps the status bar hidden as on the offerwall.
	 */
	public InfoDialog(Context context, int style, boolean landscape, LanguageResource strings, double scaleW, double scaleH, boolean fullscreen) {
		super(context, style);
		if (fullscreen && getWindow() != null)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LinearLayout card = OfferwallDialogs.card(context);
		card.setPadding((int) (36 * scaleW), (int) (36 * scaleH), (int) (36 * scaleW), (int) (30 * scaleH));

		card.addView(OfferwallDialogs.text(context, strings.infoTitle, 18, Color.parseColor("#212529"), true));

		ScrollView scroll = OfferwallDialogs.boundedScroll(context);
		TextView message = OfferwallDialogs.text(context, strings.infoMessage, 15, Color.parseColor("#495057"), false);
		message.setLineSpacing(0, 1.2f);
		scroll.addView(message);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollParams.topMargin = (int) (24 * scaleH);
		scrollParams.bottomMargin = (int) (30 * scaleH);
		card.addView(scroll, scrollParams);

		card.addView(OfferwallDialogs.buttonRow(context, OfferwallDialogs.button(this, strings.okButton, true, "COMMON_DIALOG", null)));
		OfferwallDialogs.setCard(this, card, OfferwallDialogs.cardWidth(context, landscape, 0.5f));
	}
}
