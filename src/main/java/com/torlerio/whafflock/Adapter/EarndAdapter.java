/*
 * Shows a history of earned rewards, one ContentValues record per row, as an icon, a title, a date
 * and a converted amount with a "+ " prefix. getView inflates or recycles a row through a
 * ViewHolder kept in the view's tag and fills the text fields. It then picks the icon: a non-empty
 * IMG512_256THUMB is loaded remotely through the RequestManager. Otherwise COMPANY_CODE, and
 * PRICE_CODE when that code is 0, choose a bundled drawable and often replace the title.
 * getListData hands callers the record behind a position.
 */
package com.torlerio.whafflock.Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.UTCDateUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EarndAdapter extends ArrayAdapter< String> {

	Context context;
	LayoutInflater inflater;
	int wrapResourceId;
	ContentValues data;

	List< WeakReference< View > > mRecycleList = new ArrayList<>();

	ArrayList<ContentValues> listData;

	RequestManager requestManager;

	/**
	 * Leaves listData and requestManager unset, so getCount reports zero rows for an adapter built
	 * this way.
	 */
	public EarndAdapter ( Context context, int textViewResourceId ) {
		super( context, textViewResourceId );

		this.context = context;
		this.wrapResourceId = textViewResourceId;

		inflater = LayoutInflater.from ( context );
	}

	/**
	 * listData is stored by reference, not copied; requestManager serves the remote thumbnails in
	 * getView.
	 */
	public EarndAdapter ( Context context, int textViewResourceId, ArrayList<ContentValues> listData, RequestManager requestManager) {
		super( context, textViewResourceId );

		this.context = context;
		this.wrapResourceId = textViewResourceId;
		this.listData = listData;

		this.requestManager = requestManager;

		inflater = LayoutInflater.from ( context );
	}

	/**
	 * Counts from listData rather than the ArrayAdapter's own list, which stays empty because no
	 * items are passed to super.
	 */
	@Override
	public int getCount () {
		if(listData == null) {
			return 0;
		} else {
			return listData.size();
		}
	}

	/**
	 * Returns the stored record itself, so changes made by the caller affect what getView shows;
	 * an index outside the list throws from ArrayList.get.
	 */
	public ContentValues getListData(int index) {
		return listData.get(index);
	}
		
	@Override
	public View getView ( final int position, View convertView, ViewGroup paretn) {

		ViewHolder viewHolder = null;
		// Without a recycled view, a row is inflated and its children are cached in a holder on
		// the tag; recycled rows take the holder back from the tag.
		if(convertView == null)
		{
			convertView = inflater.inflate(wrapResourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDay);
			viewHolder.txtEarnd = (TextView) convertView.findViewById(R.id.txtEarnd);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// Row children are kept non-focusable so that the list row, rather than a child, receives
		// item clicks.
		viewHolder.imgIcon.setFocusable( false );
		viewHolder.txtTitle.setFocusable( false );

		ContentValues value = listData.get( position );
		
		// Every record needs DOWNLOOD_SAVE_PRICE: a missing value gives null here, and floatValue
		// then throws.
		Float price = value.getAsFloat("DOWNLOOD_SAVE_PRICE");
		
		// Set first as the default title; branches below overwrite it, and those that set only an
		// icon leave this TITLE in place.
		viewHolder.txtTitle.setText( value.getAsString("TITLE") );

		String strPrice = CurrencyConverter.ConvertString(context, price.floatValue());

		// A converter result R is shown as "+ R".
		viewHolder.txtEarnd.setText("+ " + strPrice);

		// A missing or non-numeric EPOCH_DOWNLOAD_DATE is logged, and the date view is then
		// left empty.
		try{
			String strDate = UTCDateUtil.getLocalTimeExp(context, Long.parseLong(value.getAsString("EPOCH_DOWNLOAD_DATE")), 2);
			viewHolder.txtDate.setText( strDate );
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		    viewHolder.txtDate.setText( "" );
		}

		// A recycled row may still have a load pending from its earlier item; clearing it and
		// blanking the image stops that load from landing over the icon chosen below.
		Glide.clear(viewHolder.imgIcon);
		viewHolder.imgIcon.setImageResource(0);
		// An empty thumbnail string selects a bundled icon; the value must not be null, since
		// equals is called on it.
		if(value.getAsString("IMG512_256THUMB").equals(""))
		{
			// Rows with COMPANY_CODE 0 are looked up by PRICE_CODE. Several codes share an
			// outcome: 3, 4 and 17 give the share icon with the invite text, and 34 and 48 give
			// the lockscreen icon and text. Any unlisted code falls back to the app icon and app
			// name.
			if(value.getAsInteger("COMPANY_CODE") == 0)
			{
				if(value.getAsInteger("PRICE_CODE") == 5)
				{
					viewHolder.imgIcon.setImageResource( R.drawable.invite_icon_share );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.invite_all));
				}
				else if(value.getAsInteger("PRICE_CODE") == 4)
				{
					viewHolder.imgIcon.setImageResource( R.drawable.invite_icon_share );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.invite));
				}
				else if(value.getAsInteger("PRICE_CODE") == 3)
				{
					viewHolder.imgIcon.setImageResource( R.drawable.invite_icon_share );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.invite));
				}
				else if(value.getAsInteger("PRICE_CODE") == 17) {
					viewHolder.imgIcon.setImageResource( R.drawable.invite_icon_share );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.invite));
				}
				else if(value.getAsInteger("PRICE_CODE") == 1) {
					viewHolder.imgIcon.setImageResource( R.drawable.facebookicon );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.like));
				}
				else if(value.getAsInteger("PRICE_CODE") == 21) {
					viewHolder.imgIcon.setImageResource( R.drawable.marketicon );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.review));
				}
				else if(value.getAsInteger("PRICE_CODE") == 22) {
					viewHolder.imgIcon.setImageResource( R.drawable.googleicon );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.googleplus));
				}
				else if(value.getAsInteger("PRICE_CODE") == 29) {
					viewHolder.imgIcon.setImageResource( R.drawable.whafficon );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.luckypicks));
				}
				else if(value.getAsInteger("PRICE_CODE") == 34) {
					viewHolder.imgIcon.setImageResource( R.drawable.earned_lockscreen );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.lockscreen_earn));
				}
				else if(value.getAsInteger("PRICE_CODE") == 35) {
					viewHolder.imgIcon.setImageResource( R.drawable.whafficon );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.regist_earn));
				}
				else if(value.getAsInteger("PRICE_CODE") == 37) {
					viewHolder.imgIcon.setImageResource( R.drawable.earned_dailycheck );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.attendance));
				}
				else if(value.getAsInteger("PRICE_CODE") == 39) {
					viewHolder.imgIcon.setImageResource( R.drawable.ic_torlerio_tuto );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.tuto_earn));
				}
				else if(value.getAsInteger("PRICE_CODE") == 44) {
					viewHolder.imgIcon.setImageResource( R.drawable.welcome_earned );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.welcome_earn));
				}
				else if(value.getAsInteger("PRICE_CODE") == 48) {
					viewHolder.imgIcon.setImageResource( R.drawable.earned_lockscreen );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.lockscreen_earn));
				}
				else if(value.getAsInteger("PRICE_CODE") == 49) {
					viewHolder.imgIcon.setImageResource( R.drawable.whafficon );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.video_reward));
				}
				else
				{
					viewHolder.imgIcon.setImageResource( R.drawable.whafficon );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.app_name));
				}
			}
			else
			{

				// Other rows are chosen by COMPANY_CODE. Codes 55, 65, 67 and any unlisted code
				// set only an icon, so the TITLE set earlier stays; code 17 sets TITLE again
				// itself.
				if(value.getAsInteger("COMPANY_CODE") == 17) {
					viewHolder.imgIcon.setImageResource( R.drawable.whafficon );
					viewHolder.txtTitle.setText(value.getAsString("TITLE"));
				}
				else if(value.getAsInteger("COMPANY_CODE") == 9) {
					viewHolder.imgIcon.setImageResource( R.drawable.whafficon );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.torlerio_picks));
				}
				else if(value.getAsInteger("COMPANY_CODE") == 19) {
					viewHolder.imgIcon.setImageResource( R.drawable.other_icon_metaps );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.metaps));
				}
				else if(value.getAsInteger("COMPANY_CODE") == 18) {
					viewHolder.imgIcon.setImageResource( R.drawable.whafficon );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.vungle));
				}
				else if(value.getAsInteger("COMPANY_CODE") == 12) {
					viewHolder.imgIcon.setImageResource( R.drawable.other_supersonic );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.supersonicads));
				}
				else if(value.getAsInteger("COMPANY_CODE") == 55) {
					viewHolder.imgIcon.setImageResource( R.drawable.other_adxmi );
				}
				else if(value.getAsInteger("COMPANY_CODE") == 10) {
					viewHolder.imgIcon.setImageResource( R.drawable.other_tokkenads );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.other_picks_three));
				}

				else if(value.getAsInteger("COMPANY_CODE") == 54) {
					viewHolder.imgIcon.setImageResource( R.drawable.other_superrewards );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.other_picks_four));
				}

				else if(value.getAsInteger("COMPANY_CODE") == 11){
					viewHolder.imgIcon.setImageResource(R.drawable.other_radium);
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.other_picks_five));
				}

				else if(value.getAsInteger("COMPANY_CODE") == 13) {
					viewHolder.imgIcon.setImageResource( R.drawable.whafficon );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.other_picks_six));
				}

				else if(value.getAsInteger("COMPANY_CODE") == 56) {
					viewHolder.imgIcon.setImageResource( R.drawable.other_nativex );
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.nativex));
				}

				else if(value.getAsInteger("COMPANY_CODE") == 61){
					// A fixed string resource is used only when TITLE is empty; a null TITLE would
					// throw at equals.
					String company_title = value.getAsString("TITLE");

					if(company_title.equals("")){
						viewHolder.txtTitle.setText(context.getResources().getString(R.string.adscend));
					}else{
						viewHolder.txtTitle.setText( value.getAsString("TITLE") );
					}

					viewHolder.imgIcon.setImageResource( R.drawable.other_adscend );
				}

				else if(value.getAsInteger("COMPANY_CODE") == 63){
					viewHolder.txtTitle.setText(context.getResources().getString(R.string.kazoolink));
					viewHolder.imgIcon.setImageResource(R.drawable.other_kazoolink);
				}

				else if(value.getAsInteger("COMPANY_CODE") == 65){
					viewHolder.imgIcon.setImageResource(R.drawable.other_fyber);
				}
				else if(value.getAsInteger("COMPANY_CODE") == 67) {
					viewHolder.imgIcon.setImageResource(R.drawable.other_appnext);
				}
				else{
					viewHolder.imgIcon.setImageResource( R.drawable.whafficon );
				}
			}
		}
		else
		{
			// The app icon shows as a placeholder while the remote thumbnail loads, and the title
			// stays the record's TITLE.
			requestManager
					.load( value.getAsString("IMG512_256THUMB") )
					.placeholder(R.drawable.whafficon)
					.into(viewHolder.imgIcon);
		}

		return convertView;
	}
	
	private class ViewHolder{
		public ImageView imgIcon;
		public TextView txtTitle;
		public TextView txtDate;
		public TextView txtEarnd;
	}
}
