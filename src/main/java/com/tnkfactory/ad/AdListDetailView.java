/*
 * Shows a modal detail panel for one ad item over a list. It works from a supplied inflated layout
 * or, when none is given, builds a comparable view tree in code. `create` picks the construction
 * path and then calls `bindData`, which looks up child views through stored id fields and fills
 * them from the `AdItem`. Clicks on the buttons are passed to listener objects. These call back
 * into `onClickAction`, `onCancel`, `onOpen`, `showConfirmDialog` and `launchApp`, which start
 * worker threads or other activities and end with `removeFromParent`. The list, the `item` and the
 * handler fields are shared with those listeners, threads and handlers.
 */
package com.tnkfactory.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Full-screen overlay for one ad. Both construction paths leave the same set of id fields filled.
 * Every getter and `bindData` rely only on those ids, never on the concrete layout.
 */
@SuppressLint("ViewConstructor")
class AdListDetailView extends AdLayout {    
    
    /**
     * View ids that the getters pass to `findViewById`. The constructors assign them, from either
     * the fixed ids of the built tree or the ids carried by the supplied layout. Any id left at
     * its initial value of 0 means that part of the view is not set up.
     */
    private int iconId = 0;
    private int titleId = 0;
    private int subtitleId = 0;    
    private int tagId = 0, tagPointId = 0, tagLabelId = 0, actionId = 0;
    private int noticeId = 0;
    private int confirmId = 0, cancelId = 0;
    private int imageId = 0; 
    private int appDescId = 0;
    private int descButtonId = 0;
    private int dividerId = 0;
    private int campnTypeId = 0;
    
    /**
     * Screen density read from the settings config. It converts dp-like base sizes to pixels in
     * both construction paths and in the notice bullet indent.
     */
    private float scale = 2;
    /**
     * One view per campaign entry of the item, each holding its own tag and action text. It is
     * null only when a supplied layout has no per-action item layout; the view then has a single
     * tag and action lookup at root level.
     */
    private View[] campaignViews = null;    
    
    /**
     * The list this panel was opened from. It gets focus back on close and is returned by
     * `parentLayout`.
     */
    AdListView listView = null;
    AdItem item = null;
    private TnkAdDetailLayout detailLayout = null;
    /**
     * Bitmap held for the feature image. `removeFromParent` recycles it and clears the field, so
     * it must not be used after the panel closes.
     */
    Bitmap bitmap = null;
        
    /**
     * Builds from a caller-supplied inflated layout. `create` chooses this constructor only when
     * that layout has a non-zero resource id.
     */
    AdListDetailView(Context context, AdItem adItem, TnkAdDetailLayout layout, int id) {
        super(context);
        setId(id);
        initWithTnkLayout(context, adItem, layout);
    }
    
    /**
     * Builds the view tree in code, sized from the given available height and width.
     */
    AdListDetailView(Context context, AdItem adItem, int height, int width, int id) {
        super(context);
        setId(id);
        init2(context, adItem, height, width);
    }
    
    /**
     * Chooses the construction path, makes the panel fill its parent, and binds the item data.
     * `bindData` must run after construction because it depends on the id fields the constructors
     * fill in. Note that `width` and `height` are passed to the code-built constructor in its
     * (height, width) order.
     */
    public static AdListDetailView create(Context context, AdItem adItem, int width, int height, TnkAdDetailLayout layout) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // A null layout, or one whose `layout` resource is 0, falls back to building the tree in
        // code. Both paths give the panel the view id 96.
        AdListDetailView view = (layout != null && layout.layout != 0) ? 
                new AdListDetailView(context, adItem, layout, 96) : 
                new AdListDetailView(context, adItem, height, width, 96);
        view.setLayoutParams(lp);           
        // Setting a click listener makes this full-screen view clickable, so taps on the dimmed
        // area are consumed here and do not reach the list underneath.
        view.setOnClickListener(new NoOpClickListener());          
        view.bindData(context);        
        return view;
    }
    
    /**
     * Builds a centered card with three regions: a header with icon, title and subtitle; a footer
     * with confirm and close buttons; and a scrolling body between them. The body holds an
     * optional feature image, one tag row per campaign, the description with a toggle button, and
     * the extended notice. Fixed ids are given to the views so the getters can find them, and the
     * id fields are copied in at the end.
     */
    private void init2(Context context, AdItem adItem, int height, int width) {    
        item = adItem;    
                  
        // Sizes below are base units multiplied by this density. For example, a 60-unit footer at
        // density 2 becomes 120 pixels.
        scale = AdSettings.getInstance(context).getConfig().density;
        boolean isLandscape = AdSettings.getInstance(context).getConfig().landscape;
        // The array is sized up front so the body loop creates exactly one tag row per campaign
        // entry.
        campaignViews = new View[adItem.getCampaignCount()];
                
        // Half-transparent black backdrop behind the centered card.
        setBackgroundColor(0x80000000);
        
        // The fourteen used slots are unpacked in the order that `computeLayoutSizes` fills them.
        // Index 13 is the card height, which is why it is read out of sequence.
        int[] sizes = computeLayoutSizes(height, width, scale, isLandscape);
        int parentWidth = sizes[0];
        int parentHeight = sizes[13];
        int bottomHeight = sizes[1];
        int leftWidth = sizes[2];
        int topHeight = sizes[3];
        int iconWidth = sizes[4];
        int iconHeight = sizes[5];
        int titleHeight = sizes[6];
        int titleViewHeight = sizes[7];
        int subtitleViewHeight = sizes[8];
        int tagPointHeight = sizes[9];
        int descButtonWidth = sizes[10];
        int descButtonHeight = sizes[11];
        int titleImageHeight = sizes[12];
        
        // create root view.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
        // Centers the card inside this full-screen overlay, leaving the dimmed backdrop around it.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(lp);
                
        // 1. create topLayout        
        lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, topHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The header gets an id so the scroll view can later be placed `BELOW` it.
        RelativeLayout topLayout = AdViewFactory.newRelativeLayout(context, lp, 1014);                
        // A background from `TnkStyle` wins when it applies. Otherwise a default header background
        // drawn for the current scale is used. The footer, buttons and body follow the same
        // pattern.
        if (!TnkStyle.AdWall.Detail.Header.applyBackground(topLayout))
            ViewUtils.setBackground(topLayout, AdStyleHelper.headerBackground(getContext(), scale));
        
        // 1.1 create iconLayout
        lp = new RelativeLayout.LayoutParams(leftWidth, LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout iconLayout = AdViewFactory.newRelativeLayout(context, lp, 1015);
        // 1.1.1 icon
        lp = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView iconView = AdViewFactory.newImageView(context, lp, 1003);
        iconLayout.addView(iconView); 
        
        // 1.2 create titleLayout
        lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, titleHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // `RIGHT_OF` needs the icon column's id, which is why that column is created through the
        // factory with an id.
        lp.addRule(RelativeLayout.RIGHT_OF, iconLayout.getId());
        RelativeLayout titleLayout = AdViewFactory.newRelativeLayout(context, lp, 1016);
        // 1.2.1 title
        lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, titleViewHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        TextView titleView = AdViewFactory.newTextView(context, lp, 1001);
        // Two fixed lines with a small negative top padding keep a long title inside its
        // half-height slot.
        titleView.setLines(2);
        titleView.setPadding(0, (int)(-2 * scale), (int)(5 * scale), 0);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);        
        TnkStyle.AdWall.Detail.Header.Title.applyTextStyle(titleView);        
        titleLayout.addView(titleView);   

        // 1.3 create subtitleLayout
        lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, subtitleViewHeight);
        // The subtitle sits under the title slot and beside the icon. Its height is half the icon
        // size, from size slot 8.
        lp.addRule(RelativeLayout.BELOW, titleLayout.getId());
        lp.addRule(RelativeLayout.RIGHT_OF, iconLayout.getId());
        RelativeLayout subtitleLayout = new RelativeLayout(context);
        subtitleLayout.setLayoutParams(lp);
        // 1.3.1 subtitle
        lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        TextView subtitleView = AdViewFactory.newTextView(context, lp, 1002);        
        subtitleView.setPadding(0, 0, (int)(5 * scale), 0);
        subtitleView.setMaxLines(3);
        subtitleView.setGravity(Gravity.TOP | Gravity.LEFT);
        TnkStyle.AdWall.Detail.Header.Subtitle.applyTextStyle(subtitleView);        
        subtitleLayout.addView(subtitleView);
        
        // Children are added only after their layout rules are set. The title and subtitle rules
        // name the icon column by id, so all three must share the same parent.
        topLayout.addView(iconLayout);
        topLayout.addView(titleLayout);
        topLayout.addView(subtitleLayout);        
        rootLayout.addView(topLayout);
        
            
        // 2. create bottomLayout
        lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, bottomHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout bottomLayout = AdViewFactory.newRelativeLayout(context, lp, 1013);        
        // The footer is anchored to the bottom of the card. The body is later stretched between
        // the header and this footer.
        if (!TnkStyle.AdWall.Detail.Footer.applyBackground(bottomLayout))
            ViewUtils.setBackground(bottomLayout, AdStyleHelper.footerBackground(getContext(), scale));
        
        // 2.1 create buttonLayout
        lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(lp);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.addView(buttonLayout);  
        // 2.1.1 add ok button panel
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(10, LayoutParams.FILL_PARENT);
        llp.weight = 1;
        RelativeLayout confirmLayout = new RelativeLayout(context);
        confirmLayout.setLayoutParams(llp);
        buttonLayout.addView(confirmLayout);  
        // 2.1.2  add close button panel
        llp = new LinearLayout.LayoutParams(10, LayoutParams.FILL_PARENT);
        llp.weight = 1;
        RelativeLayout cancelLayout = new RelativeLayout(context);
        cancelLayout.setLayoutParams(llp);        
        buttonLayout.addView(cancelLayout);
        // 2.1.1 create ok button
        lp = new RelativeLayout.LayoutParams(descButtonWidth, descButtonHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        Button descButton = AdViewFactory.newButton(context, lp, 1010);
        descButton.setPadding(0, 0, 0, 0);
        descButton.setGravity(Gravity.CENTER);        
        TnkStyle.AdWall.Detail.Footer.ConfirmButton.applyTextStyle(descButton);
        // The confirm button's label and click action are not set here.
        // `onWindowVisibilityChanged` sets them through `setActionButton` each time the window
        // becomes visible.
        if (!TnkStyle.AdWall.Detail.Footer.ConfirmButton.applyBackground(descButton))
            ViewUtils.setBackground(descButton, AdStyleHelper.buttonBackground(getContext(), 12, 15));
        confirmLayout.addView(descButton);
        // 2.1.2 create cancel
        lp = new RelativeLayout.LayoutParams(descButtonWidth, descButtonHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        Button cancelButton = AdViewFactory.newButton(context, lp, 1011);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setGravity(Gravity.CENTER);  
        cancelButton.setText(AdConfig.getInstance().closeText);
        TnkStyle.AdWall.Detail.Footer.CancelButton.applyTextStyle(cancelButton);
        if (!TnkStyle.AdWall.Detail.Footer.CancelButton.applyBackground(cancelButton))
            ViewUtils.setBackground(cancelButton, AdStyleHelper.buttonBackground(getContext(), 10, 13));
        cancelLayout.addView(cancelButton);   
        
        rootLayout.addView(bottomLayout);
        
        // 3. create image scrollview
        lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Filling between the header and footer ids gives the scroll view whatever height is left
        // in the card.
        lp.addRule(RelativeLayout.BELOW, topLayout.getId());
        lp.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        ScrollView sv = new ScrollView(context);
        sv.setLayoutParams(lp);
        sv.setPadding(0, 0, 0, 0);
        // With outside-overlay scroll bars, the bar draws over the padding area and does not
        // shrink the content width.
        sv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);    
        if (!TnkStyle.AdWall.Detail.Body.applyBackground(sv))
            ViewUtils.setBackground(sv, AdStyleHelper.bodyBackground(getContext(), scale));
        
        // The inner column wraps its content height so the `ScrollView` can scroll it when the
        // rows exceed the body height.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        flp.leftMargin = 0;
        flp.rightMargin = 0;
        flp.topMargin = 0;
        flp.bottomMargin = 0;
        LinearLayout scrollLayout = new LinearLayout(context);
        scrollLayout.setLayoutParams(flp);
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        scrollLayout.setPadding(0, 0, 0, 0);
        sv.addView(scrollLayout);
        // 3.1 featureImage
        if (titleImageHeight > 0) {
            llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, titleImageHeight);
            ImageView featureImageView = AdViewFactory.newImageView(context, llp, 1012);
            featureImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            scrollLayout.addView(featureImageView);
            // Set only here, so `getImageView` finds an image view only when one was created.
            imageId = 1012;
        }
                
        
        // 3.2 create tagDescLayout
        for (int idx=0; idx<campaignViews.length; idx++) {
            // One row per campaign entry. Every row reuses the ids 1005 and 1006, so they are
            // looked up inside `campaignViews[idx]` and not from the root.
            llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            llp.leftMargin = (int)(10 * scale);
            llp.rightMargin = (int)(10 * scale);
            RelativeLayout tagDescLayout = new RelativeLayout(context);
            tagDescLayout.setLayoutParams(llp);
            
            // 3.2.1 create tagView
            RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams((int)(TnkStyle.AdWall.Detail.Body.Tag.width * scale), (int)(TnkStyle.AdWall.Detail.Body.Tag.height * scale));
            tp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tp.addRule(RelativeLayout.CENTER_VERTICAL);
            TextView tagView = AdViewFactory.newTextView(context, tp, 1005);
            tagView.setLines(3);
            tagView.setGravity(Gravity.CENTER);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tagDescLayout.addView(tagView);        
            // 3.2.1 create tag desc view
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, tagPointHeight);
            // The action text takes the width left of the tag box. Its height is the tag-point
            // height from size slot 9.
            rp.addRule(RelativeLayout.LEFT_OF, tagView.getId());
            rp.addRule(RelativeLayout.CENTER_VERTICAL);
            TextView tagDescView = AdViewFactory.newTextView(context, rp, 1006);
            tagDescView.setPadding(0, 0, (int)(2 * scale), 0);
            tagDescView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Scrolling movement lets action text longer than the fixed row height be scrolled
            // inside the text view.
            tagDescView.setMovementMethod(new ScrollingMovementMethod());                                 
            TnkStyle.AdWall.Detail.Body.applyTextStyle(tagDescView);
            tagDescLayout.addView(tagDescView);
            
            scrollLayout.addView(tagDescLayout);
            // Stored so that `getTagView` and `getTagTextView` can search this row by index.
            campaignViews[idx] = tagDescLayout;
            
            // 3.2.3 add divider.
            llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
            View divider = new View(context);
            divider.setLayoutParams(llp);
            divider.setBackgroundColor(0xFFC0C0C0);
            scrollLayout.addView(divider);            
        }
        
        // 3.3 create desc view
        llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = (int)(15 * scale);
        llp.rightMargin = (int)(15 * scale);      
        llp.topMargin = (int)(10 * scale);
        // Receives the truncated app description in `bindData` and the full text in
        // `refreshDescription`.
        TextView appDescView = AdViewFactory.newTextView(context, llp, 1007);
        TnkStyle.AdWall.Detail.Body.Desc.applyTextStyle(appDescView);
        scrollLayout.addView(appDescView);
        
        // 3.4 create desc button
        llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;
        Button noticeButton = AdViewFactory.newButton(context, llp, 1008);
        noticeButton.setBackgroundColor(Color.TRANSPARENT);
        noticeButton.setText(AdConfig.getInstance().moreText);
        noticeButton.setTextColor(TnkStyle.AdWall.Detail.Body.Tag.Free.textColor);
        noticeButton.setTextSize(12);
        // The "more" button toggles the full description through `DetailToggleClickListener`. The
        // inflated-layout path attaches `ToggleClickListener` instead.
        noticeButton.setOnClickListener(new DetailToggleClickListener(this));
        scrollLayout.addView(noticeButton);              
        
        // 3.5 add divider.
        llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
        llp.leftMargin = (int)(15 * scale);
        llp.rightMargin = (int)(15 * scale);
        // The divider is created with an id so `bindData` can hide it together with the
        // description when there is none.
        View divider = AdViewFactory.newView(context, llp, 1018);        
        divider.setBackgroundColor(0xFFC0C0C0);
        scrollLayout.addView(divider);        
        
        // 3.6 create extended desc view
        llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = (int)(15 * scale);
        llp.rightMargin = (int)(15 * scale);      
        llp.topMargin = (int)(10 * scale);
        llp.bottomMargin = (int)(10 * scale);
        // Notice text view, filled with bullet lines from the extra description in `bindData`.
        TextView extdescView = AdViewFactory.newTextView(context, llp, 1009);
        TnkStyle.AdWall.Detail.Header.Subtitle.applyTextStyle(extdescView);
        scrollLayout.addView(extdescView);
        
        // The scroll view is added last, after the header and footer it is positioned against are
        // already in the card.
        rootLayout.addView(sv);
        addView(rootLayout);
                
        
        // The ids assigned above are copied into the fields the getters read. `tagPointId`,
        // `tagLabelId` and `campnTypeId` are not assigned in this path.
        iconId = 1003;
        titleId = 1001;
        subtitleId = 1002;
        tagId = 1005;
        actionId = 1006;
        appDescId = 1007;
        descButtonId = 1008;
        dividerId = 1018;
        noticeId = 1009;
        confirmId = 1010; 
        cancelId = 1011;
    }
    
    /**
     * Inflates the caller's layout and reads every view id from the layout descriptor instead of
     * fixed ids. When the descriptor names a per-action item layout, one copy is inflated per
     * campaign entry into the view named by `idActionList`. Otherwise a single tag and action view
     * is looked up in the root.
     */
    private void initWithTnkLayout(Context context, AdItem adItem, TnkAdDetailLayout layout) {        
        item = adItem;
        detailLayout = layout;
                  
        scale = AdSettings.getInstance(context).getConfig().density;
        
        Logger.d("AdListDetailView:init() with TnkLayout");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent returns the layout's own root. Layout params are then set
        // by hand because none are inherited from a parent.
        View rootView = inflater.inflate(detailLayout.layout, null);
        rootView.setLayoutParams(lp);        
        
        // A zero action-item layout means the root itself holds one tag view and one action view.
        // `campaignViews` is left null, and `bindData` then loops exactly once.
        if (layout.actionItem.layout == 0) {
            campaignViews = null;
            tagId = layout.idTag;
            actionId = layout.idAction;            
        } else {
            // Each campaign entry gets its own inflated copy of the action item, so the ids
            // repeated inside them stay unique per row when searched through `campaignViews[i]`.
            campaignViews = new View[adItem.getCampaignCount()];
            for (int i=0; i<campaignViews.length; i++) {
                View actionView = inflater.inflate(layout.actionItem.layout, null);
                // The container is looked up again on each pass. The copies are appended in
                // campaign order, matching the index used in `bindData`.
                ViewGroup actionLayout = (ViewGroup)rootView.findViewById(layout.idActionList); 
                actionLayout.addView(actionView);
                campaignViews[i] = actionView;
            }
            // These ids are relative to each action-item copy, not to the root.
            tagId = layout.actionItem.idTag;   
            tagPointId = layout.actionItem.idTagPoint;
            tagLabelId = layout.actionItem.idTagLabel;
            actionId = layout.actionItem.idAction;
        }        
                
        // The inflated tree is attached to this panel before the root-level ids below are looked
        // up.
        addView(rootView);
                
        iconId = layout.idIcon;
        titleId = layout.idTitle;
        subtitleId = layout.idSubtitle;        
        campnTypeId = layout.idCampnType;
        
        imageId = layout.idImage;
        appDescId = layout.idAppDesc;
        noticeId = layout.idNotice;
        descButtonId = layout.idDescButton;
        confirmId = layout.idConfirm; 
        cancelId = layout.idCancel;
        
        // Only this path wires the description toggle at build time, through
        // `ToggleClickListener`.
        Button descButton = getDescButton();
        if (descButton != null) {
            descButton.setOnClickListener(new ToggleClickListener(this));
        }
    }
    
    /**
     * Picks the label and click action of the confirm button from the item's state. Web content
     * gets the install action. An installed app with a valid click takes its action from the first
     * campaign entry's `actionType`: 0 reloads, 3 opens the store, above 100 checks the install,
     * and any other value launches the app. Everything else falls back to install.
     */
    private void setActionButton(Button actionButton) {        
        if (actionButton == null)
            return;
          
        View.OnClickListener actionListener;
        // Web content is tested first, so it always gets the install label whatever the install
        // state.
        if (item.isWebContents()) {
            actionButton.setText(AdConfig.getInstance().installText);
            actionListener = new InstallClickListener(this);
            
        } else if (item.isInstalled(this.activity) && item.hasValidClick(this.activity)) {
            // Only campaign entry 0 decides the action, even when the item has several entries.
            AdCampaignItem campaignItem = item.getCampaignItem(0);
            // A `actionType` of 0 means reload here, matching the install branch's
            // `InstallClickListener` as a separate action.
            if (campaignItem.actionType == 0) {
                actionButton.setText(AdConfig.getInstance().reloadText);
                actionListener = new ReloadClickListener(this);            
                
            } else if (campaignItem.actionType == 3) {
                actionButton.setText(AdConfig.getInstance().storeText);
                actionListener = new StoreClickListener(this);
                
            } else if (campaignItem.actionType > 100) {
                actionButton.setText(AdConfig.getInstance().installCheckText);
                // The listener receives the item's action type minus 100. For example, 103 gives
                // 3.
                actionListener = new InstallCheckClickListener(this, item.getActionType() - 100);
                 
            } else {
                actionButton.setText(AdConfig.getInstance().launchText);
                actionListener = new LaunchAppClickListener(this);
            }
        } else {
            actionButton.setText(AdConfig.getInstance().installText);
            actionListener = new InstallClickListener(this);
        }
        // Replaces any listener set earlier, so repeated visibility changes leave exactly one
        // action attached.
        actionButton.setOnClickListener(actionListener);
    }
    
    /**
     * Loads the feature image off the UI thread. `ImageUpdateHandler` carries the result back to
     * this panel.
     */
    private void loadFeatureImage(AdItem item) {
        new FeatureImageThread(this, item, new ImageUpdateHandler(this)).start();
    }    
    
    /**
     * Computes card and child sizes in pixels from the available area and density. A wide area
     * with landscape config gives a narrow 38.6% card with a feature image. A wide area without it
     * gives a 58.6% card with no image. A tall area gives an 84.2% card, or 58.9% in landscape,
     * with an image. For example, width 720, height 1280, scale 2, portrait: card 606×973, image
     * 336, icon column 180, header 198, icon 150, title slot 99, title/subtitle 75, tag point 140,
     * footer 120, buttons 216×67.
     */
    private int[] computeLayoutSizes(float height, float width, float scale, boolean isLandscape) {
        float w, h, leftWidth, topHeight, imageHeight;
        float tagPointBase = 70;
        
        int[] sizes = new int[20];
        
        // Width greater than height selects the compact header values (70 and 77 units) and a
        // 54-unit tag point height instead of 90, 99 and 70.
        if (width > height) {
            if (isLandscape) {
                w = width * 0.386f;
                h = height * 0.82f;
                imageHeight = 0.554f * w;
            } else {
                w = width * 0.586f;
                h = height * 0.92f;
                imageHeight = 0;
            }
            // The left column and header height are fixed units scaled by density, not fractions
            // of the screen.
            leftWidth = 70 * scale;
            topHeight = 77 * scale;
            tagPointBase = 54;
        } else {
            // Taller-than-wide areas always get a feature image at 0.554 of the card width. For
            // example, 606.24 wide gives 335.86, rounded to 336.
            w = width * (isLandscape ? 0.589f : 0.842f);
            h = height * 0.76f;
            imageHeight = 0.554f * w;
            leftWidth = 90 * scale;
            topHeight = 99 * scale;
        }
        
        // `tagPointBase` stays 70 unless the wide branch above changed it to 54.
        float tagPointHeight = tagPointBase * scale;
        float bottomHeight = 60 * scale;
        float iconSize = 0.76f * topHeight;

        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 606.24 gives 606 and 972.8 gives 973.
        sizes[0] = (int)(w + 0.5f);
        sizes[1] = (int)(bottomHeight + 0.5f);
        sizes[2] = (int)(leftWidth + 0.5f);
        sizes[3] = (int)(topHeight + 0.5f);        
        // The icon is square, at 76% of the header height. For example, 0.76 × 198 = 150.48,
        // rounded to 150.
        sizes[4] = sizes[5] = (int)(iconSize + 0.5f);
        sizes[6] = (int)(topHeight * 0.5f + 0.5f);
        sizes[7] = sizes[8] = (int)(iconSize * 0.5f + 0.5f);
        sizes[9] = (int)(tagPointHeight + 0.5f);
        // The button width is 1.8 times the footer height and the button height is 0.556 times it.
        // For a 120 footer: 216 and 66.72 + 0.5, truncated to 67.
        sizes[10] = (int)(1.8f * bottomHeight + 0.5f);
        sizes[11] = (int)(0.556f * bottomHeight + 0.5f);
        sizes[12] = (int)(imageHeight + 0.5f);
        // Slots 14 to 19 of the 20-slot array are never filled.
        sizes[13] = (int)(h + 0.5f);
        
        return sizes;        
    }        
    
    /**
     * Getters below search with the id fields. A view missing from the current layout yields null,
     * and every caller in `bindData` checks for null before use.
     */
    private ImageView getIconView() {         
        return (ImageView)findViewById(iconId);        
    }
    
    /**
     * Index `idx` selects the campaign row. Without rows, the single root-level tag view is
     * returned whatever the index.
     */
    private TextView getTagView(int idx) {          
        if (campaignViews == null)
            return (TextView)findViewById(tagId);        
        else
            return (TextView)(campaignViews[idx].findViewById(tagId));       
    }
    
    /**
     * Fills every view found through the id fields from `item`: feature image, icon, titles,
     * campaign type badge, one tag and action text per campaign entry, the notice bullets, the
     * close listener and the truncated description. A content style of 2 for web, 0 for free and 1
     * otherwise selects tag colors and the default notice. It returns early, after hiding the
     * description parts, when the item has no description.
     */
    private void bindData(Context context) {
        int contentStyle = 1;        
        
        // With a feature image URL the image loads asynchronously. Without one, the image view and
        // the view with id 1017, if present, are hidden.
        ImageView imageView = getImageView();
        if (imageView != null) {
            if (item.getFeatureImageUrl() != null) {        
                this.loadFeatureImage(item);
            } else {
                imageView.setVisibility(View.GONE);
                View scrollView = findViewById(1017);
                if (scrollView != null)
                    scrollView.setVisibility(View.GONE);
            }
        }
        
        ImageView iconView = getIconView();
        if (iconView != null) {        
            // The icon is taken from `IconCache` by app id and update time, so a changed update
            // time can give a different bitmap for the same app.
            iconView.setImageBitmap(IconCache.getInstance().getIconBitmap(context, item.getAppId(), item.getUpdateMillis()));
        }
        
        TextView titleView = getTitleView();
        if (titleView != null) {
            titleView.setText(item.getTitle());
        }
        
        TextView subtitleView = getSubtitleView();
        if (subtitleView != null) {
            // Replacing spaces with no-break spaces keeps `TextView` from breaking lines at
            // spaces.
            subtitleView.setText(item.getSubtitle().replace(" ", "\u00A0"));
        }
        
        // The type badge exists only when the layout supplies `idCampnType`. The built layout
        // leaves that id at 0.
        TextView campnTypeView = getCampnTypeView();
        if (campnTypeView != null) {        
            int type = item.getCampnType();
            TnkStyle style = null;
            // Each campaign type code maps to its own label from `AdConfig` and to one of the
            // shared badge styles. Any code not listed falls to the `Etc` label and style. For
            // example, 204 and 205 both use the `Join` style with separate labels.
            if (type == 100) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel100);
                style = TnkStyle.AdWall.Detail.CampnType.Install;
            } else if (type == 101) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel101);
                style = TnkStyle.AdWall.Detail.CampnType.Run;
            } else if (type == 102) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel102);
                style = TnkStyle.AdWall.Detail.CampnType.Action; 
            } else if (type == 103) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel103);
                style = TnkStyle.AdWall.Detail.CampnType.Action; 
            } else if (type == 104) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel104);
                style = TnkStyle.AdWall.Detail.CampnType.Join;                
            } else if (type == 105) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel105);
                style = TnkStyle.AdWall.Detail.CampnType.Action; 
            } else if (type == 106) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel106);
                style = TnkStyle.AdWall.Detail.CampnType.Action;      
            } else if (type == 107) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel107);
                style = TnkStyle.AdWall.Detail.CampnType.Reservation; 
            } else if (type == 108) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel108);
                style = TnkStyle.AdWall.Detail.CampnType.Action;
            } else if (type == 199) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel199);
                style = TnkStyle.AdWall.Detail.CampnType.Action;
            } else if (type == 200) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel200);
                style = TnkStyle.AdWall.Detail.CampnType.SNS;
            } else if (type == 201) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel201);
                style = TnkStyle.AdWall.Detail.CampnType.SNS;
            } else if (type == 202) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel202);
                style = TnkStyle.AdWall.Detail.CampnType.SNS;
            } else if (type == 203) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel203);
                style = TnkStyle.AdWall.Detail.CampnType.SNS;
            } else if (type == 204) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel204);
                style = TnkStyle.AdWall.Detail.CampnType.Join;
            } else if (type == 205) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel205);
                style = TnkStyle.AdWall.Detail.CampnType.Join;
            } else if (type == 299) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel299);
                style = TnkStyle.AdWall.Detail.CampnType.SNS;
            } else if (type == 300) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel300);
                style = TnkStyle.AdWall.Detail.CampnType.Video;                
            } else if (type == 301) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel301);
                style = TnkStyle.AdWall.Detail.CampnType.Video;
            } else if (type == 302) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel302);
                style = TnkStyle.AdWall.Detail.CampnType.Video;
            } else if (type == 399) {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabel399);
                style = TnkStyle.AdWall.Detail.CampnType.Video;
            } else {
                campnTypeView.setText(AdConfig.getInstance().campnTypeLabelEtc);
                style = TnkStyle.AdWall.Detail.CampnType.Etc;
            }            
            // `style` is set by every branch of the chain above, including the final `else`, so it
            // is never null here.
            style.applyTextStyle(campnTypeView);
            style.applyBackground(campnTypeView);
            campnTypeView.setVisibility(View.VISIBLE);                 
        }
        
        // The content style is computed once and used for every tag row and for the notice
        // fallback.
        if (item.isWebContents()) {
            contentStyle = 2;
        } else if (item.isFreeContents()) {
            contentStyle = 0;
        } else {
            contentStyle = 1;
        }        
        
        // Without per-campaign rows the loop runs once, for campaign entry 0 and the root-level
        // tag and action views.
        int tagCount = (this.campaignViews == null) ? 1: this.campaignViews.length;
        for (int idx=0; idx<tagCount; idx++) {
            // The point amount of each entry is formatted by `AdConfig` before being shown.
            String point = AdConfig.getInstance().formatPoint(item.getCampaignItem(idx).point);
            TextView tagView = getTagView(idx);
            
            if (tagView != null) {                
                
                // A supplied layout's tag colors and background resource win. A zero resource
                // falls back to the default tag background. The built layout instead uses a
                // `TnkStyle` tag style, or default colors when no style exists for this content
                // style.
                if (detailLayout != null) {
                    tagView.setTextColor(detailLayout.tag.getTextColor(contentStyle));
                    int bg = detailLayout.tag.getBackgroundResource(contentStyle);
                    if (bg != 0) {
                        tagView.setBackgroundResource(bg);
                    } else {
                        ViewUtils.setBackground(tagView, AdStyleHelper.tagBackground(getContext(), contentStyle));
                    }
                    
                } else {
                    TnkStyle style = null;
                    // The style is fetched and tested in one step. A null style means no
                    // `TnkStyle` override for this content style.
                    if ((style = TnkStyle.AdWall.Detail.Body.Tag.getStyle(contentStyle)) != null) {
                        style.applyTextStyle(tagView);
                        if (!style.applyBackground(tagView))
                            ViewUtils.setBackground(tagView, AdStyleHelper.tagBackground(getContext(), contentStyle));
                    } else {
                        tagView.setTextColor(AdStyleHelper.tagTextColor(contentStyle));
                        ViewUtils.setBackground(tagView, AdStyleHelper.tagBackground(getContext(), contentStyle));
                    }
                }
                
                // The label template comes from the supplied layout or from `TnkStyle`, with a
                // built-in HTML default when neither sets one.
                String labelTmpl = null;
                if (detailLayout != null) {
                    labelTmpl = detailLayout.tag.pointLabelFormat;
                } else {
                    labelTmpl = TnkStyle.AdWall.Detail.Body.Tag.pointLabelFormat;
                } 
                // With the default template, point "500" and unit "P" become
                // "500<br><small>P</small>", which renders as the amount above a smaller unit
                // line.
                if (labelTmpl == null) {
                    labelTmpl = "{point}<br><small>{unit}</small>";
                }                    
                // Both of these return null when `campaignViews` is null, which sends that case to
                // the template branch.
                TextView tagPointView = getTagPointView(idx);
                TextView tagLabelView = getTagLabelView(idx);
            
                CharSequence label = "";            
                // With separate point and label views, the values go there and the tag box text
                // itself is cleared to "". Otherwise the label view is hidden and the formatted
                // template fills the tag box.
                if (tagPointView != null) {
                    tagPointView.setText(point);
                    if (tagLabelView != null)
                        tagLabelView.setText(item.getPointUnit());
                } else {
                    if (tagLabelView != null)
                        tagLabelView.setVisibility(View.INVISIBLE);
                    // The point is substituted before the unit. Both values are inserted as-is
                    // into the HTML parsed by `Html.fromHtml`.
                    label = Html.fromHtml(labelTmpl.replace("{point}", point).replace("{unit}", item.getPointUnit()));
                }            
                tagView.setText(label);
            }
            
            // The action description of each campaign entry is HTML and is parsed before display.
            String actionLabel = item.getCampaignItem(idx).getActionDescription(this.getContext());            
            TextView actionView = getTagTextView(idx);
            if (actionView != null) {
                actionView.setText(Html.fromHtml(actionLabel));
            }
        }
        
        // The item's own extra description wins. Otherwise web content and other content each take
        // their configured default, chosen by content style.
        TextView noticeView = getNoticeView();
        if (noticeView != null) {
            String notice = item.getExtraDescription();
            if (notice == null) {            
                if (contentStyle == 2) {
                    notice = AdConfig.getInstance().webExtraDescription;                       
                } else if (contentStyle == 1 || contentStyle == 0) {
                    notice = AdConfig.getInstance().extraDescription;                    
                }
            }
            // The notice is split into lines at newlines and rendered as bullet text, with an
            // indent of 10 units times the density.
            noticeView.setText(ViewUtils.toBulletText((int)(10*scale), notice.split("\n")));
        }
        
        // The close button is wired here and not at build time, so both construction paths get the
        // same `CloseClickListener`.
        Button cancelButton = getCancelButton();
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new CloseClickListener(this));
        }
        
        TextView appDescView = getAppDescView();
        Button descButton = getDescButton();
        
        // An empty or missing description hides the text, the toggle button and the divider, then
        // returns. Nothing after this block runs in that case.
        if (appDescView != null) {
            String desc = item.getAppDescription();
            if (desc == null || desc.length()<=0) {                
                appDescView.setVisibility(View.GONE);
                if (descButton != null)
                    descButton.setVisibility(View.GONE);
                // `dividerId` is only set in the built layout. In the inflated path it stays 0.
                View div = findViewById(dividerId);         
                if (div != null)
                    div.setVisibility(View.GONE);
                return;
            }
            
            // show at most three lines or about 100 characters
            String[] lines = desc.split("\n");
            // Keeps at most three lines. It stops adding newlines once the text so far exceeds 100
            // characters. For lines a, b, c, d the result is "a\nb\nc" with `isOver` true. For
            // exactly three lines `isOver` is false.
            boolean isOver = false;
            StringBuilder sb = new StringBuilder();
            for (int i=0; i<lines.length; i++) {
                sb.append(lines[i]);
                // A newline is added only after the first two lines, and only while the total is
                // at most 100 characters. A 150-character first line therefore ends the loop right
                // after it is appended.
                if (i<2 && sb.length()<=100)
                    sb.append("\n");
                else {
                    // True only if lines were left out. A long single line gives false, so the
                    // toggle is hidden even though that text was not shortened.
                    isOver = i < lines.length - 1;
                    break;
                }
            }
            appDescView.setText(sb.toString());                
            // The toggle button stays visible only when the description was cut short.
            if (!isOver && descButton != null) {
                descButton.setVisibility(View.GONE);
            }
        }
    }
    
    private TextView getTitleView() {
        return (TextView)findViewById(titleId);
    }
    
    /**
     * Only per-campaign action layouts carry a separate point view. Without rows the point is
     * rendered inside the tag box instead.
     */
    private TextView getTagPointView(int idx) {        
        if (campaignViews == null)
            return null;
        else
            return (TextView)(campaignViews[idx].findViewById(tagPointId));        
    }
    
    private TextView getSubtitleView() {
        return (TextView)findViewById(subtitleId);
    }
    
    /**
     * Same rule as the point view: a separate unit label exists only in per-campaign rows.
     */
    private TextView getTagLabelView(int idx) {        
        if (campaignViews == null)
            return null;
        else
            return (TextView)(campaignViews[idx].findViewById(tagLabelId));        
    }
    
    private TextView getNoticeView() {
        return (TextView) findViewById(noticeId);
    }
    
    /**
     * Returns the action-description text for row `idx`, or the single root-level one when there
     * are no rows.
     */
    private TextView getTagTextView(int idx) {         
        if (campaignViews == null)
            return (TextView)findViewById(actionId);        
        else {
            return (TextView)(campaignViews[idx].findViewById(actionId));   
        }
    }
    
    private Button getConfirmButton() {
        return (Button) findViewById(confirmId);
    }
    
    private Button getCancelButton() {
        return (Button) findViewById(cancelId);
    }
    
    private TextView getAppDescView() {
        return (TextView) findViewById(appDescId);
    }
    
    private Button getDescButton() {
        return (Button) findViewById(descButtonId);
    }
    
    /**
     * Package-visible so the feature image loader and handlers can reach the image view. It
     * returns null when no image view has `imageId`.
     */
    final ImageView getImageView() {
        return (ImageView)findViewById(imageId);
    }            
    
    /**
     * Replaces the shortened description with the full text plus a trailing newline. It is used
     * when the description is expanded.
     */
    final void refreshDescription() {
        TextView appDescView = getAppDescView();
        if (appDescView != null) {
            // Unlike `bindData` this does not check for null. A null description would display as
            // the text "null".
            appDescView.setText(item.getAppDescription() + "\n");
        }
    }       
    
    /**
     * Shows the item's error message as an alert and stops when there is one. A video item, action
     * type 3, opens `AdMediaActivity` and closes the panel even if starting it failed. All other
     * items go to the market with `DetailCompleteListener`, which later leads to
     * `onCompleteAction`.
     */
    private void handleAction() {
        String msg = item.getErrorMessage();
        if (msg != null) {
            ViewUtils.showAlert(activity, msg);
            return;                
        } else {
            int actionType = item.getActionType(); 
            // The close listener is registered before the activity starts, so `VideoCloseListener`
            // is in place when the video ends.
            if (actionType == 3) {
                try {
                    AdMediaActivity.setCloseListener(new VideoCloseListener(this));                      
                    Intent intent = new Intent(activity, AdMediaActivity.class);
                    intent.putExtra("extra_aditem", item);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Logger.e("failed to start video.");
                }
                // Runs whether or not the activity started, so the detail panel always closes for
                // video items.
                removeFromParent();                
                return;
            } 
        }    
        item.gotoMarket(activity, this, new DetailCompleteListener(this));
    }    
    
    /**
     * Refreshes the list before acting, so the list state is updated even when `handleAction`
     * stops on an error.
     */
    final void onClickAction() {
        refreshAdList();
        handleAction();
    }
    
    /**
     * Shows progress and starts a join request off the UI thread. Its result presumably arrives
     * through the handlers below.
     */
    final void onOpen() {
        showProgress(this.activity);             
        new JoinRequestThread(this).start();
    }
    
    /**
     * Closes the panel and records the close with `AdIntervalChecker` only when the item has no
     * error. Otherwise the error is shown as a toast and the panel stays open.
     */
    final void onCancel() {        
        refreshAdList();
        String err = item.getErrorMessage(); 
        if (err == null) {
            removeFromParent();
            AdIntervalChecker.onDetailClosed(this.activity);
        } else {
            Toast.makeText(activity, err, Toast.LENGTH_LONG).show();            
        }        
    }
    
    /**
     * Starts the install-reward request on a worker thread.
     */
    final void onRequestLoad() {        
        new InstallRewardThread(this).start();
    }      
    
    /**
     * Asks whether to open the app. OK goes to `OpenAppClickListener` and cancel to
     * `CancelClickListener`, both bound to this panel.
     */
    final void showConfirmDialog() {
        ViewUtils.showDialog(activity, "", AdConfig.getInstance().openAppMessage, AdConfig.getInstance().okText, 
                new OpenAppClickListener(this), AdConfig.getInstance().cancelText, new CancelClickListener(this));
    }        
    
    /**
     * On success it saves the action time together with the item's `interval` before closing, so
     * later interval checks see this action. On error it keeps the panel open and shows a toast.
     */
    final void onCompleteAction() {
        refreshAdList();        
        String err = item.getErrorMessage(); 
        if (err == null) {
            // The save comes before `removeFromParent`, which recycles the bitmap but leaves
            // `item` and `activity` usable.
            AdIntervalChecker.saveActionTime(activity, item.getAppId(), item.interval);

            removeFromParent();
            AdIntervalChecker.onDetailClosed(this.activity);
        } else {
            Toast.makeText(activity, err, Toast.LENGTH_LONG).show();            
        }
    }
    
    /**
     * After a successful launch, this starts the attendance-reward thread that checks the launched
     * app.
     */
    private void startInstallCheck() {     
        new AttendRewardThread(this).start();
    }
    
    /**
     * Launches the item's app by package. Only a started activity triggers `startInstallCheck`. A
     * missing launch intent or any exception while starting shows the configured failure toast
     * instead.
     */
    final void launchApp() {
        boolean ret = false;
        Intent i = ViewUtils.getLaunchIntent(this.activity, item.getAppPackage());
        if (i != null) {
            try {                
                this.activity.startActivity(i);
                ret = true;
            } catch(Exception e) {}
        } 

        // `ret` is true only when `startActivity` returned without throwing.
        if (ret) startInstallCheck();
        else Toast.makeText(this.activity, AdConfig.getInstance().launchFailedMessage, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Public because the campaign type badge may be read from outside. It finds a view only when a
     * supplied layout set `campnTypeId`.
     */
    public TextView getCampnTypeView() {
        return (TextView)findViewById(campnTypeId);
    }
    
    // get/set ////////////////////////////////////////////////////////////////////   
    
    public void setListView(AdListView adListView) {
        listView = adListView;
    }            
    
    /**
     * The back key closes the panel and is consumed. Every other key is left unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
            removeFromParent();
            return true;
        }
        return false;
    }    
    
    /**
     * The confirm button is rebound each time the window becomes visible. Its label and action
     * then follow the install state after the user comes back from the store or the app.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if(visibility == View.VISIBLE) {
            setActionButton(getConfirmButton());
        }
    }
    
    /**
     * Returns the list this panel was opened from, or null if `setListView` was never called.
     */
    @Override
    public AdLayout parentLayout() {
        return this.listView;
    }

    /**
     * Returns focus to the list, detaches from any parent group and recycles the held bitmap. It
     * can be called again: a null parent or bitmap is skipped.
     */
    @Override
    public void removeFromParent() {
        // Focus moves to the list before detaching, so focus and key events go back to it once
        // this panel is gone.
        if (this.listView != null) {
            this.listView.requestFocus();
        }
        
        // 레이아웃 삭제
        if (this.getParent() != null && this.getParent() instanceof ViewGroup) {        
            ((ViewGroup)this.getParent()).removeView(this);
        } 
        
        // 비트맵 해제
        if (this.bitmap != null) {
            // After recycling, the field is cleared so a second close does not recycle the same
            // bitmap again.
            this.bitmap.recycle();
            this.bitmap = null;
        }                     
    }
    
    // handlers
    final Handler refreshHandler = new WeakDetailHandler(this);   
    /**
     * These handlers are created during instance initialization, which runs before either
     * constructor body. They hold this panel for worker threads to report back on the thread that
     * created them.
     */
    final Handler closeHandler = new CloseHandler(this);
    final Handler downloadHandler = new DownloadHandler(this);    
}
