/*
 * Feeds a list of ad items to a list view as a grid: each list row is an AdRowView with one cell
 * per column, followed by one trailing spacer row. setItems and refreshItems pad the item list
 * with blank AdItem entries up to a multiple of the column count, so row r shows items r*columns
 * through r*columns+columns-1. getView reuses rows and calls bindItem for each cell, which fills
 * the text, images, badge, point tag and campaign label, or hides the cell when its app id is 0.
 * Styling comes from the TnkAdItemLayout when one was given, otherwise from TnkStyle globals.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class AdItemAdapter extends BaseAdapter {
	
	private Context context = null;
	private AdItemList items = null;
	/**
	 * Number of cells per row; it is used as a divisor and a modulus, so it must be at least 1.
	 */
	private int columns = 1;
	
	private AdImageLoader imageLoader = null;
	/**
	 * Created only when a layout is given, so every use checks it for null.
	 */
	private FeatureImageLoader featureLoader = null;
	private View.OnClickListener itemClickListener = null;
	private View.OnLongClickListener itemLongClickListener = null;
	/**
	 * Optional per-item layout; when null, colours, backgrounds and tag formats come from TnkStyle
	 * instead.
	 */
	private TnkAdItemLayout layout = null;
	
	/**
	 * gridStyle is taken directly as the column count.
	 */
	public AdItemAdapter(Context context, int gridStyle, TnkAdItemLayout layout) {
		this.context = context;
		this.columns = gridStyle;
		this.layout = layout;
		this.imageLoader = new AdImageLoader(context);
		if(layout != null) {
			this.featureLoader = new FeatureImageLoader(context);
		}
	}
	
	public void resumeImages() {
		this.imageLoader.resume();
	}
	
	/**
	 * Pauses app and banner image loading only; feature images are controlled separately by
	 * start/stopFeatureImages.
	 */
	public void pauseImages() {
		this.imageLoader.pause();
	}
	
	/**
	 * Does nothing when the adapter was built without a layout, since no feature loader exists
	 * then.
	 */
	public void startFeatureImages() {
		if(this.featureLoader != null) {
			this.featureLoader.start();
		}
	}
	
	public void stopFeatureImages() {
		if(this.featureLoader != null) {
			this.featureLoader.stop();
		}
	}
	
	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	public void setItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}
	
	/**
	 * Keeps a reference to the caller's list and appends blank AdItems to that same list. Example:
	 * 7 items with 3 columns gives shift 1 and pad 2, leaving 9 entries in 3 full rows; 6 items
	 * gives shift 0 and no padding.
	 */
	public void setItems(AdItemList items) {
		this.items = items;
		int shift = this.items.size() % columns;
		int pad = (shift > 0) ? (columns - shift) : 0;
		for(int i=0; i<pad; i++) {
			this.items.add(new AdItem());
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Reloads the current list in place through AdItemList.refresh, then pads it again to a full
	 * last row; returns quietly before setItems has supplied a list.
	 */
	public void refreshItems() {
		if(this.items == null) {
			return;
		}
		this.items.refresh(this.context);
		
		int shift = this.items.size() % columns;
		int pad = (shift > 0) ? (columns - shift) : 0;
		for(int i=0; i<pad; i++) {
			this.items.add(new AdItem());
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Counts list entries including the blank padding items added by setItems or refreshItems.
	 */
	public int getAdCount() {
		if(this.items==null)
			return 0;
		else
			return this.items.size();
	}
	
	/**
	 * Full rows plus one spacer row: with 9 padded items and 3 columns this returns 4, and an
	 * empty list still yields a single spacer row.
	 */
	@Override
	public int getCount() {		
		if(this.items==null)
			return 0;
		else
			return this.items.size()/this.columns+1;
	}

	/**
	 * getView passes flat item indexes here; anything past the end of the list gives null.
	 */
	@Override
	public Object getItem(int position) {
		if(this.items==null)
			return null;
		else if(position < this.items.size())
			return this.items.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Type 0 is an item row and type 1 the trailing spacer, so the list view keeps recycled rows
	 * and spacers apart.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Rows before size/columns hold items; the last position, equal to size/columns, is the
		// spacer. With 9 items and 3 columns, positions 0 to 2 give 0 and position 3 gives 1.
		if(position < (this.items==null? 0: (this.items.size() / this.columns)))
			return 0;
		else
			return 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int vtype = getItemViewType(position);
		// The spacer is built fresh on each call and sized from its row index, so the leftover
		// height is recomputed each time.
		if(vtype == 1)
			return SpacerView.createSpacer(this.context, position);
			
		if( convertView == null ) {
			convertView = AdRowView.createRow(this.context, this.columns, this.layout);
		}
		// Flat index of the first cell in this row: row 2 with 3 columns covers items 6, 7 and 8.
		// Padding keeps every such index below the list size, so getItem returns an item here.
		int index = position * this.columns;
		for(int i=0; i<this.columns; i++, index++) {
			AdItemView view = ((AdRowView)convertView).getItemView(i);
			AdItem item = (AdItem)getItem(index);
			bindItem(view, item);
			// The cell's tag is its flat item index, the only per-cell link back to the item,
			// since every cell gets the same click listeners.
			view.setTag(index);
			if(this.layout != null) { 
				// Even rows use one background and odd rows the other; a value of 0 means unset
				// and leaves whatever background the cell already has, including one kept from a
				// recycled row.
				if(position%2 == 0 && this.layout.bgItemEven != 0)
					view.setItemBackground(this.layout.bgItemEven);
				else if(position%2 == 1 && this.layout.bgItemOdd != 0)
					view.setItemBackground(this.layout.bgItemOdd);
			}
			else {
				if(position%2 == 0 && TnkStyle.AdWall.Item.background != 0)
					view.setItemBackground(TnkStyle.AdWall.Item.background);
				else if(position%2 == 1 && TnkStyle.AdWall.Item.backgroundStripe != 0)
					view.setItemBackground(TnkStyle.AdWall.Item.backgroundStripe);
			}
		}
		return convertView;
	}
	
	/**
	 * An app id of 0 marks a blank cell: it is made invisible, which keeps its space in the row,
	 * and its listeners are cleared. Otherwise each sub-view the item view provides is filled, and
	 * views it lacks are skipped.
	 */
	private void bindItem(AdItemView album, AdItem item) {
		long aid = item.getAppId();
		String bannerUrl = item.getBannerImageUrl();
		if(aid != 0) {
			TextView title = album.getTitleView();
			if(title != null) {
				// Non-breaking spaces keep the text from wrapping at its spaces.
				title.setText(item.getTitle().replace(" ", "\u00A0"));
			}
			TextView subtitle = album.getSubtitleView();
			if(subtitle != null) {
				subtitle.setText(item.getSubtitle().replace(" ", "\u00A0"));
			}
			ImageView image = album.getImageView();
			if(image != null) {
				// Items without a banner URL show the app image looked up by app id, passing the
				// update time along; items with one show the banner.
				if(bannerUrl==null)
					imageLoader.loadAppImage(image, aid, item.getUpdateMillis());
				else
					imageLoader.loadBannerImage(image, bannerUrl);
			}
			ImageView featureImage = album.getFeatureImageView();
			if(featureImage != null) {
				String featureUrl = item.getFeatureImageUrl();
				// Clearing when there is no feature URL stops a recycled view from keeping the
				// previous item's feature image.
				if(featureUrl != null && featureLoader != null) {
					this.featureLoader.load(featureImage, item);
				}
				else if(featureLoader != null) {
					this.featureLoader.clear(featureImage);
				}
			}
			
			ImageView badge = album.getBadgeView();
			if(badge != null) {
				// badge type 1: new, 2: best
				int badgeType = item.getBadgeType();
				if(badgeType == 1) {
					// A drawable resource of 0 means none is configured, so the badge is emptied
					// instead.
					if(TnkStyle.AdWall.Item.badgeNewDrawable == 0)
						badge.setImageDrawable(null);
					else
						badge.setImageResource(TnkStyle.AdWall.Item.badgeNewDrawable);
				}
				else if(badgeType == 2) {
					if(TnkStyle.AdWall.Item.badgeBestDrawable == 0)
						badge.setImageDrawable(null);
					else
						badge.setImageResource(TnkStyle.AdWall.Item.badgeBestDrawable);
				}
				else {
					badge.setImageDrawable(null);
				}
			}

			// Point labels are bound only when the tag view exists; bindPointLabels relies on
			// this, since it styles the tag without a null check.
			TextView tag = album.getTagView();
			if(tag != null) {
				TextView pointLabel = album.getPointLabelView();
				TextView pointUnit = album.getPointUnitView();
				bindPointLabels(tag, pointLabel, pointUnit, item);
			}
			
			TextView campnType = album.getCampnTypeView();
			if(campnType != null) {
				int type = item.getCampnType();
				
				TnkStyle style = null;
				// Each campaign type code picks a label text from AdConfig and one of the TnkStyle
				// campaign styles; several codes share the Action, SNS, Join or Video style, and
				// any code not listed gets the Etc label and style.
				if(type == 100) {
					campnType.setText(AdConfig.getInstance().installLabel);
					TnkStyle.AdWall.Item.CampnType.Install.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Install;
				}
				else if(type == 101) {
					campnType.setText(AdConfig.getInstance().runLabel);
					TnkStyle.AdWall.Item.CampnType.Run.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Run;
				}
				else if(type == 102) {
					campnType.setText(AdConfig.getInstance().actionLabel102);
					TnkStyle.AdWall.Item.CampnType.Action.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Action;
				}
				else if(type == 103) {
					campnType.setText(AdConfig.getInstance().actionLabel103);
					TnkStyle.AdWall.Item.CampnType.Action.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Action;
				}
				else if(type == 104) {
					campnType.setText(AdConfig.getInstance().joinLabel104);
					TnkStyle.AdWall.Item.CampnType.Join.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Join;
				}
				else if(type == 105) {
					campnType.setText(AdConfig.getInstance().actionLabel105);
					TnkStyle.AdWall.Item.CampnType.Action.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Action;
				}
				else if(type == 106) {
					campnType.setText(AdConfig.getInstance().actionLabel106);
					TnkStyle.AdWall.Item.CampnType.Action.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Action;
				}
				else if(type == 107) {
					campnType.setText(AdConfig.getInstance().reservationLabel107);
					TnkStyle.AdWall.Item.CampnType.Reservation.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Reservation;
				}
				else if(type == 108) {
					campnType.setText(AdConfig.getInstance().actionLabel108);
					TnkStyle.AdWall.Item.CampnType.Action.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Action;
				}
				else if(type == 199) {
					campnType.setText(AdConfig.getInstance().actionLabel199);
					TnkStyle.AdWall.Item.CampnType.Action.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Action;
				}
				else if(type == 200) {
					campnType.setText(AdConfig.getInstance().snsLabel200);
					TnkStyle.AdWall.Item.CampnType.SNS.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.SNS;
				}
				else if(type == 201) {
					campnType.setText(AdConfig.getInstance().snsLabel201);
					TnkStyle.AdWall.Item.CampnType.SNS.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.SNS;
				}
				else if(type == 202) {
					campnType.setText(AdConfig.getInstance().snsLabel202);
					TnkStyle.AdWall.Item.CampnType.SNS.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.SNS;
				}
				else if(type == 203) {
					campnType.setText(AdConfig.getInstance().snsLabel203);
					TnkStyle.AdWall.Item.CampnType.SNS.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.SNS;
				}
				else if(type == 204) {
					campnType.setText(AdConfig.getInstance().joinLabel204);
					TnkStyle.AdWall.Item.CampnType.Join.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Join;
				}
				else if(type == 205) {
					campnType.setText(AdConfig.getInstance().joinLabel205);
					TnkStyle.AdWall.Item.CampnType.Join.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Join;
				}
				else if(type == 299) {
					campnType.setText(AdConfig.getInstance().snsLabel299);
					TnkStyle.AdWall.Item.CampnType.SNS.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.SNS;
				}
				else if(type == 300) {
					campnType.setText(AdConfig.getInstance().videoLabel300);
					TnkStyle.AdWall.Item.CampnType.Video.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Video;
				}
				else if(type == 301) {
					campnType.setText(AdConfig.getInstance().videoLabel301);
					TnkStyle.AdWall.Item.CampnType.Video.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Video;
				}
				else if(type == 302) {
					campnType.setText(AdConfig.getInstance().videoLabel302);
					TnkStyle.AdWall.Item.CampnType.Video.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Video;
				}
				else if(type == 399) {
					campnType.setText(AdConfig.getInstance().videoLabel399);
					TnkStyle.AdWall.Item.CampnType.Video.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Video;
				}
				else {
					campnType.setText(AdConfig.getInstance().etcLabel);					
					TnkStyle.AdWall.Item.CampnType.Etc.apply(campnType);
					style = TnkStyle.AdWall.Item.CampnType.Etc;
				} 
				// Every branch above assigns style, so it is never null here; tryApply runs after
				// apply on the same style.
				style.tryApply(campnType);
				campnType.setVisibility(View.VISIBLE);
			}
			// Visible cells take the adapter's listeners, which stay null until the setters are
			// called.
			album.setVisibility(View.VISIBLE);
			album.setOnClickListener(this.itemClickListener);
			album.setOnLongClickListener(this.itemLongClickListener);
		}
		else {
			album.setVisibility(View.INVISIBLE);
			album.setOnClickListener(null);
			album.setOnLongClickListener(null);
		}
	}
	
	/**
	 * The suppressed deprecation covers the single-argument Html.fromHtml used for the tag text.
	 */
	@SuppressWarnings("deprecation")
	private void bindPointLabels(TextView pointTag, TextView pointLabel, TextView pointUnit, AdItem item) {	
		
		long point = item.getPointAmount();
		String pointText = AdConfig.getInstance().formatPoint(point);
		String unit = item.getPointUnit();
		
		// tag style 0: free, 1: normal, 2: web, 3: confirm
		int style = 0;
		
		// Style code precedence: web overrides free or normal, and confirmRequired overrides both,
		// so a web item that needs confirmation gets 3.
		if (item.isFreeContents()) {
			style = 0;
		}
		else {
			style = 1;
		}	
		if(item.isWebContents()) {
			style = 2;
		}
		String confirmFormat = null;
		String labelFormat = null;
		String unitFormat = null;
		// confirmFormat ends up holding the text format shown in the tag: the confirm label format
		// when confirmation is required, otherwise the point label format. Each falls back to a
		// default when the layout or TnkStyle leaves it null.
		if(item.confirmRequired) {
			style = 3;
			if(this.layout!=null)
				confirmFormat = this.layout.tag.confirmLabelFormat;
			else
				confirmFormat = TnkStyle.AdWall.Item.Tag.confirmLabelFormat;
			
			if(confirmFormat == null) {
				confirmFormat = AdConfig.getInstance().confirmLabelFormat;
			}
		}
		else {
			if(this.layout!=null)
				confirmFormat = this.layout.tag.pointLabelFormat;
			else
				confirmFormat = TnkStyle.AdWall.Item.Tag.pointLabelFormat;
			
			if(confirmFormat == null) {
				confirmFormat = "{point} {unit}";
			}
		}
		if(this.layout!=null) {
			labelFormat = this.layout.tag.pointLabelFormat;
			unitFormat = this.layout.tag.pointUnitFormat;
		}
		else {
			labelFormat = TnkStyle.AdWall.Item.Tag.pointLabelFormat;
			unitFormat = TnkStyle.AdWall.Item.Tag.pointUnitFormat;
		}
		if(labelFormat == null) {
			labelFormat = "{point} {unit}";
		}
		if(unitFormat == null) {
			unitFormat = "{unit}";
		}
		// Each format has {point} and {unit} replaced. Example: if formatPoint gives "500", the
		// unit is "P" and the default "{point} {unit}" applies, the label becomes "500 P" and the
		// default unit format gives "P".
		String confirmLabelText = confirmFormat.replace("{point}", pointText).replace("{unit}", unit);
		String pointLabelText = labelFormat.replace("{point}", pointText).replace("{unit}", unit);
		String pointUnitText = unitFormat.replace("{point}", pointText).replace("{unit}", unit);
		// Without confirmation the points go in the separate label and unit views and the tag is
		// emptied. When confirmation is required, or there is no label view, the label and unit
		// views are set but hidden and the tag shows confirmLabelText parsed as HTML; in the
		// second case that text was built from the point format, so the tag shows the points.
		if(!item.confirmRequired && pointLabel != null) {
			pointLabel.setText(pointLabelText);
			pointLabel.setVisibility(View.VISIBLE);
			if(pointUnit!=null) {
				pointUnit.setText(pointUnitText);
				pointUnit.setVisibility(View.VISIBLE);
			}
			if(pointTag != null) {
				pointTag.setText("");
			}
		}
		else {
			if(pointLabel != null) {
				pointLabel.setText(pointLabelText);
				pointLabel.setVisibility(View.INVISIBLE);
			}
			if(pointUnit!=null) {
				pointUnit.setText(pointUnitText);
				pointUnit.setVisibility(View.INVISIBLE);
			}
			if(pointTag != null) {
				pointTag.setText(Html.fromHtml(confirmLabelText));
			}
		}
		// With a layout, the text colour comes from the layout for this style code, and a non-zero
		// background resource ends the method. Without one, a TnkStyle tag style is applied and
		// ends the method when tryApply returns true; with no style for the code, AdStyleHelper
		// gives the text colour. Any path that does not return falls through to AdStyleHelper's
		// default background.
		if(this.layout!=null) {
			pointTag.setTextColor(this.layout.tag.getTextColor(style));
			int resid = this.layout.tag.getBackgroundResource(style);
			if(resid != 0) {
				pointTag.setBackgroundResource(resid);
				return;
			}
		}
		else {
			TnkStyle tagStyle = TnkStyle.AdWall.Item.Tag.getStyle(style);
			if(tagStyle != null) {
				tagStyle.apply(pointTag);
				if(tagStyle.tryApply(pointTag)) {
					return;
				}
			} 
			else {
				pointTag.setTextColor(AdStyleHelper.getTextColor(style));
			}
		}
		ViewUtils.setBackground(pointTag, AdStyleHelper.getBackground(context, style));
	}
}
