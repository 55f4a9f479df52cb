/*
 * Builds the invite screen and sends the user's invite through one of several sharing channels. On
 * view creation, initUI binds the views, loads the profile picture, hides channels with
 * checkInstall, and calls setInviteData, which reads the name, invite code and reward price from
 * the "myPrifle" preferences into fields and formats them into msg. Each button click goes to
 * onClick, which logs an analytics event and calls one Share method. Text channels receive msg,
 * while Kakao builds its own text from the same fields. Pinterest and Instagram first render an
 * off-screen layout into a PNG on external storage.
 */
package com.torlerio.whafflock.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Telephony;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.torlerio.whafflock.Activity.PinterestActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.application.torlerio;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.SalesPoint;
import com.torlerio.whafflock.view.ImageViewRounded;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Acts as the click listener for every share button bound in initUI, so onClick dispatches on the
 * clicked view's id.
 */
public class InviteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created from Glide.with(this) in onCreate, so image loads follow this fragment's lifecycle.
     * It must exist before onCreateView runs initUI.
     */
    RequestManager requestManager;
    /**
     * Reused slot for the last toast shown by showWaring.
     */
    private Toast waringToast;
    RelativeLayout layoutFacebook, layoutKakao, layoutTwit, layoutSms, layoutLine, layoutInsta, layoutPin;
    TextView txtKakao, txtTwit, txtFacebook, txtSms, txtLine, txtInsta, txtPin;
    ImageView imgKakao, imgTwit, imgFacebook, imgSms, imgLine, imgInsta, imgPin;
    ImageViewRounded imgIcon;
    Button btnFacebook, btnSms, btnMail, btnKakao, btnTwit, btnShareAll, btnLine, btnInsta, btnPin;
    View mainView;
    TextView txtId,  txtInviteCode, txtDescription;
    /**
     * Filled by setInviteData and read later by onClick's share methods. SharePin and ShareInsta
     * reload inviteCode from preferences.
     */
    String inviteCode, myName;
    /**
     * msg is the full invite text built once in setInviteData; it stays the same until the view is
     * created again.
     */
    String msg, price, profileUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because initUI loads the profile picture through this
        // manager.
        requestManager = Glide.with(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.invite, container, false);
        // Has no body, so only initUI changes the inflated view.
        setImageOption();

        initUI();
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Needs mainView to be inflated, because every lookup below goes through it. The lookups must
     * come before checkInstall and setInviteData, which use these fields.
     */
    private void initUI(){
        SharedPreferences with = getActivity().getSharedPreferences("myPrifle", Context.MODE_PRIVATE);

        btnFacebook = (Button) mainView.findViewById(R.id.btnFacebook);
        btnSms = (Button) mainView.findViewById(R.id.btnSms);
        btnMail = (Button) mainView.findViewById(R.id.btnMail);
        btnKakao = (Button) mainView.findViewById(R.id.btnKakao);
        btnTwit = (Button) mainView.findViewById(R.id.btnTwit);
        btnShareAll = (Button) mainView.findViewById(R.id.btnShareAll);
        btnLine = (Button)mainView.findViewById(R.id.btnLine);
        btnInsta = (Button)mainView.findViewById(R.id.btnInsta);
        btnPin = (Button)mainView.findViewById(R.id.btnPin);

        imgIcon = (ImageViewRounded) mainView.findViewById(R.id.imgFacebookIcon);
        imgTwit = (ImageView)mainView.findViewById(R.id.imgTwit);
        imgKakao = (ImageView)mainView.findViewById(R.id.imgKakao);
        imgFacebook = (ImageView)mainView.findViewById(R.id.imgFacebook);
        imgSms = (ImageView)mainView.findViewById(R.id.imgSms);
        imgLine = (ImageView)mainView.findViewById(R.id.imgLine);
        imgInsta  = (ImageView)mainView.findViewById(R.id.imgInsta);
        imgPin = (ImageView)mainView.findViewById(R.id.imgPin);

        txtKakao = (TextView)mainView.findViewById(R.id.txtKakao);
        txtTwit = (TextView)mainView.findViewById(R.id.txtTwit);
        txtFacebook = (TextView)mainView.findViewById(R.id.txtFacebook);
        txtSms = (TextView)mainView.findViewById(R.id.txtSms);
        txtLine = (TextView)mainView.findViewById(R.id.txtLine);
        txtInsta  = (TextView)mainView.findViewById(R.id.txtInsta);
        txtPin = (TextView)mainView.findViewById(R.id.txtPin);

        layoutFacebook = (RelativeLayout)mainView.findViewById(R.id.layoutFacebook);
        layoutKakao = (RelativeLayout)mainView.findViewById(R.id.layoutKakao);
        layoutTwit = (RelativeLayout)mainView.findViewById(R.id.layoutTwit);
        layoutSms = (RelativeLayout)mainView.findViewById(R.id.layoutSms);
        layoutLine = (RelativeLayout)mainView.findViewById(R.id.layoutLine);
        layoutInsta = (RelativeLayout)mainView.findViewById(R.id.layoutInsta);
        layoutPin = (RelativeLayout)mainView.findViewById(R.id.layoutPin);

        txtId = (TextView)mainView.findViewById(R.id.txtId);
        txtInviteCode = (TextView)mainView.findViewById(R.id.txtInviteCode);
        txtDescription = (TextView)mainView.findViewById(R.id.txtDescription);

        btnFacebook.setOnClickListener(this);
        btnSms.setOnClickListener(this);
        btnMail.setOnClickListener(this);
        btnKakao.setOnClickListener(this);
        btnTwit.setOnClickListener(this);
        btnShareAll.setOnClickListener(this);
        btnLine.setOnClickListener(this);
        btnInsta.setOnClickListener(this);
        btnPin.setOnClickListener(this);

        // Adds the size query only when it is absent, so a stored value already carrying it is not
        // doubled. For example "a/b.jpg" becomes "a/b.jpg?type=large".
        String pictureUrl = with.getString("profile_url", "");
        if (!pictureUrl.contains("?type=large")) {
            pictureUrl = pictureUrl + "?type=large";
        }
        // Loads the picture asynchronously as a Bitmap. On failure the round icon shows the
        // loading_small drawable instead of staying empty.
        requestManager.load(pictureUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                imgIcon.setImageBitmap(resource);
            }
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                imgIcon.setImageResource(R.drawable.loading_small);
            }
        });

        // Runs right after the load is queued, before any bitmap has arrived.
        imgIcon.setBorderColor(0);
        checkInstall();
        setInviteData();
    }

    /**
     * Only changes visibility. The SMS and Facebook groups are switched both ways, but the Kakao,
     * Line, Instagram and Pinterest groups are only ever hidden. When their app is present, they
     * keep whatever visibility the layout gave them.
     */
    private void checkInstall() {
        SharedPreferences with = getActivity().getSharedPreferences("myPrifle", Context.MODE_PRIVATE);

        if(CommonUtil.checkIfTablet()) {
            layoutSms.setVisibility(View.GONE);
            txtSms.setVisibility(View.GONE);
            imgSms.setVisibility(View.GONE);
            txtSms.setVisibility(View.GONE);

        }else{
            layoutSms.setVisibility(View.VISIBLE);
            txtSms.setVisibility(View.VISIBLE);
            imgSms.setVisibility(View.VISIBLE);
            txtSms.setVisibility(View.VISIBLE);
        }
        // A missing "user_type" reads as 0, so the Facebook row is shown by default. Any other
        // stored value hides it.
        if(with.getInt("user_type", 0) == 0){
            layoutFacebook.setVisibility(View.VISIBLE);
            btnFacebook.setVisibility(View.VISIBLE);
            txtFacebook.setVisibility(View.VISIBLE);
            imgFacebook .setVisibility(View.VISIBLE);
        }else{
            layoutFacebook.setVisibility(View.GONE);
            btnFacebook.setVisibility(View.GONE);
            txtFacebook.setVisibility(View.GONE);
            imgFacebook .setVisibility(View.GONE);
        }

        // Each check uses the app's package name. With the app absent, its row, button, label and
        // icon all become GONE, so that channel cannot be clicked.
        if(!CommonUtil.isPackageInstalled(getActivity(), "com.kakao.talk")){
            layoutKakao.setVisibility(View.GONE);
            btnKakao.setVisibility(View.GONE);
            txtKakao.setVisibility(View.GONE);
            imgKakao .setVisibility(View.GONE);
        }
        if(!CommonUtil.isPackageInstalled(getActivity(), "jp.naver.line.android")){
            layoutLine.setVisibility(View.GONE);
            btnLine.setVisibility(View.GONE);
            txtLine.setVisibility(View.GONE);
            imgLine.setVisibility(View.GONE);
        }
        if(!CommonUtil.isPackageInstalled(getActivity(), "com.instagram.android")){
            layoutInsta.setVisibility(View.GONE);
            btnInsta.setVisibility(View.GONE);
            txtInsta.setVisibility(View.GONE);
            imgInsta.setVisibility(View.GONE);
        }
        if(!CommonUtil.isPackageInstalled(getActivity(), "com.pinterest")){
            layoutPin.setVisibility(View.GONE);
            btnPin.setVisibility(View.GONE);
            txtPin.setVisibility(View.GONE);
            imgPin.setVisibility(View.GONE);
        }
    }

    /**
     * Missing preference values read as empty strings, so the formatted texts never contain
     * "null".
     */
    private void setInviteData()
    {
        SharedPreferences with = getActivity().getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
        inviteCode = with.getString("invite_code", "");
        myName = with.getString("name", "");

        txtInviteCode.setText(String.format(getResources().getString(R.string.invitecode),inviteCode));

        // Reads the "social_point" value from SalesPoint and formats it for display with
        // CurrencyConverter. The same price string goes into both the description and msg.
        price = CurrencyConverter.ConvertString(getActivity(),SalesPoint.getInstance(getActivity()).getValue("social_point"));
        String descriptionFormat = getResources().getString(R.string.invite_description);

        txtDescription.setText(String.format(descriptionFormat,
                price
        ));
        txtId.setText(myName);
        txtId.setSelected(true);

        // The format string receives four arguments in this order: name, invite code, price,
        // market URL. If an argument is added or moved in R.string.txt_invite_msg, this order must
        // change with it.
        msg=String.format(getResources().getString(R.string.txt_invite_msg)
                ,myName
                ,inviteCode
                , price
                , getResources().getString(R.string.market_url)
        );
    }

    @Override
    public void onClick(View v) {
        // Assumes the application context is the torlerio Application class; any other class throws
        // ClassCastException here.
        Tracker t = ((torlerio) getActivity().getApplicationContext()).getTracker(torlerio.TrackerName.APP_TRACKER);

        // Every case except btnTwit sends an event with category "TorlerioLocker", action "Share" and
        // a per-channel label before sharing.
        switch (v.getId()) {


            case R.id.btnFacebook: {
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("TorlerioLocker")
                        .setAction("Share")
                        .setLabel("Facebook")
                        .build());
                Sharefacebook();
                break;
            }
            case R.id.btnTwit: {
                sharetweet(msg);
                break;
            }
            case R.id.btnSms:{
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("TorlerioLocker")
                        .setAction("Share")
                        .setLabel("SMS")
                        .build());
                ShareSMS(msg);
                break;
            }
            case R.id.btnLine:{
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("TorlerioLocker")
                        .setAction("Share")
                        .setLabel("Line")
                        .build());
                ShareLine(msg);
                break;
            }
            case R.id.btnKakao:{
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("TorlerioLocker")
                        .setAction("Share")
                        .setLabel("Kakao")
                        .build());
                ShareKakao();
                break;
            }
            case R.id.btnMail: {
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("TorlerioLocker")
                        .setAction("Share")
                        .setLabel("Mail")
                        .build());
                ShareEmail(msg);
                break;
            }
            case R.id.btnShareAll: {
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("TorlerioLocker")
                        .setAction("Share")
                        .setLabel("ShareAll")
                        .build());
                ShareVia(msg);
                break;
            }
            case R.id.btnInsta:{
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("TorlerioLocker")
                        .setAction("Share")
                        .setLabel("Instagram")
                        .build());
                ShareInsta(msg);
                break;
            }
            case R.id.btnPin:{
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("TorlerioLocker")
                        .setAction("Share")
                        .setLabel("Pinterest")
                        .build());
                SharePin();
                break;
            }
        }
    }
    /**
     * Renders the makeimage_two layout off screen, saves it as a PNG under external storage and
     * then opens PinterestActivity. If the save fails, a failure toast is shown and the activity
     * is not started.
     */
    public void SharePin(){
        LayoutInflater layoutInflater= LayoutInflater.from(getActivity());
        View view = null;
        view = layoutInflater.inflate(R.layout.makeimage_two, null);
        RelativeLayout rv = (RelativeLayout) view.findViewById(R.id.imgTotal);

        // Points the field at the label inside the generated view, so the code is drawn into the
        // image. From then on, txtInviteCode no longer refers to the label in mainView.
        this.txtInviteCode = (TextView)view.findViewById(R.id.txtInviteCode);
        SharedPreferences with = getActivity().getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
        // Same empty default as in setInviteData, so a missing code never shows as "null".
        this.inviteCode = with.getString("invite_code", "");
        this.txtInviteCode.setText(String.format(getResources().getString(R.string.invitecode), this.inviteCode));

        rv.setDrawingCacheEnabled(true);
        rv.buildDrawingCache(true);
        rv.setDrawingCacheEnabled(true);
        rv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The view was never attached to a window, so it is measured with UNSPECIFIED specs to let
        // it take its content size. It is then laid out at that size; otherwise it would have zero
        // width and height and produce no drawable cache.
        rv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, rv.getMeasuredWidth(), rv.getMeasuredHeight());
        rv.buildDrawingCache(true);
        // Copies the cache into a separate bitmap before caching is turned off on the next line.
        Bitmap bm = Bitmap.createBitmap(rv.getDrawingCache());
        rv.setDrawingCacheEnabled(false);// clear drawing cache

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = root + getResources().getString(R.string.torlerio_imagefolder_url);
        Log.d("devlog", "path Name = " + path);
        String fileName = getResources().getString(R.string.torlerio_imagefile_url);
        try {
            File imageDirectory = new File(path);
            // Creates any missing parent folders. An existing file with the same name is
            // overwritten by the stream below.
            if (!imageDirectory.isDirectory()) {
                imageDirectory.mkdirs();
            }

            FileOutputStream fostream = new FileOutputStream(path + fileName);
            bm.compress(Bitmap.CompressFormat.PNG, 90, fostream);
            fostream.close();
        } catch (IOException e) {
            Log.d("devlog", "catch = " + e.getMessage());
            // False selects the share_failed text. The return skips the step that follows the
            // save.
            showWaring(false);
            return;
        }

        // Starts only after the PNG is written, passing a title string and an icon resource id as
        // extras.
        Intent intent = new Intent(getActivity(),PinterestActivity.class);
        intent.putExtra("title",getResources().getString(R.string.invite_pin));
        intent.putExtra("icon", R.drawable.invite_icon_pin);
        startActivity(intent);
    }
    public void ShareInsta(String msg){

        LayoutInflater layoutInflater= LayoutInflater.from(getActivity());
        View view = null;
        // Math.random()*5 lies in [0,5). Truncating it gives 0 to 4, and adding 1 gives 1 to 5. So
        // one of the five layouts is always chosen: for example 3.7 becomes 3, then 4, which is
        // makeimage_four.
        double random = Math.random()*5;
        random = (int)random;
        random += 1;
        if(random == 1)
            view = layoutInflater.inflate(R.layout.makeimage_one, null);
        else if(random == 2)
            view = layoutInflater.inflate(R.layout.makeimage_two, null);
        else if(random == 3)
            view = layoutInflater.inflate(R.layout.makeimage_three, null);
        else if(random == 4)
            view = layoutInflater.inflate(R.layout.makeimage_four, null);
        else if(random == 5)
            view = layoutInflater.inflate(R.layout.makeimage_five, null);

        // Every makeimage layout must contain views with the ids imgTotal and txtInviteCode, or
        // this lookup or the one below returns null.
        RelativeLayout rv = (RelativeLayout) view.findViewById(R.id.imgTotal);

        this.txtInviteCode = (TextView)view.findViewById(R.id.txtInviteCode);

        SharedPreferences with = getActivity().getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
        this.inviteCode = with.getString("invite_code", "");

        this.txtInviteCode.setText(String.format(getResources().getString(R.string.invitecode), this.inviteCode));
        rv.setDrawingCacheEnabled(true);
        rv.buildDrawingCache(true);
        rv.setDrawingCacheEnabled(true);
        rv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        rv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, rv.getMeasuredWidth(), rv.getMeasuredHeight());
        rv.buildDrawingCache(true);
        Bitmap bm = Bitmap.createBitmap(rv.getDrawingCache());
        rv.setDrawingCacheEnabled(false);// clear drawing cache

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = root + getResources().getString(R.string.torlerio_imagefolder_url);
        Log.d("devlog", "path Name = " + path);
        String fileName = getResources().getString(R.string.torlerio_imagefile_url);
        try {
            File imageDirectory = new File(path);
            if (!imageDirectory.isDirectory()) {
                imageDirectory.mkdirs();
            }

            FileOutputStream fostream = new FileOutputStream(path + fileName);
            bm.compress(Bitmap.CompressFormat.PNG, 90, fostream);
            fostream.close();
        } catch (IOException e) {
            Log.d("devlog","catch = " + e.getMessage());
            showWaring(false);
            return;
        }

        // Builds the same path the stream just wrote to, so the shared URI points at the fresh
        // PNG.
        final File file = new File(path, fileName);
        // The authority string must match a FileProvider declared in the app, and the folder must
        // be one of its configured paths. Otherwise getUriForFile throws.
        final Uri uri = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.torlerio.whafflock.fileprovider", file);

        Intent intentt = new Intent(Intent.ACTION_SEND);

        intentt.setType("image/*");
        intentt.putExtra(Intent.EXTRA_STREAM, uri);
        // Limits the send to Instagram, so the chooser offers that app only. The image is sent
        // without msg.
        intentt.setPackage("com.instagram.android");

        // An IllegalArgumentException thrown here is ignored, with no toast.
        try {
            startActivity(Intent.createChooser(intentt, "Share to"));
        } catch (IllegalArgumentException e) {
        }
    }

    public void ShareLine(String msg){
        // If Line is not installed, nothing happens and no feedback is given.
        if(CommonUtil.isPackageInstalled(getActivity(), "jp.naver.line.android")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "-[TORLERIO]-");
            intent.putExtra(Intent.EXTRA_TEXT, msg);

            intent.setPackage("jp.naver.line.android");
            intent.putExtra(Intent.EXTRA_TEXT,msg);
            startActivity(intent);
        }
    }
    public void ShareVia(String msg){
        // Not tied to a package, so the chooser lists every app that accepts a text/plain send.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.putExtra(Intent.EXTRA_SUBJECT, "TORLERIO");
        share.putExtra(Intent.EXTRA_TEXT,msg);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, "SHARE VIA OTHERS"));
    }
    /**
     * Sends the text through the phone's messaging app. The branch depends on the OS version,
     * because the default SMS package API exists only from KitKat on.
     */
    public void ShareSMS(String shareBody){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());  //Need to change the build to API 19
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

            if (defaultSmsPackageName != null)//Can be null in case that there is no default, then the user would be able to choose any app that support this intent.
            {
                sendIntent.setPackage(defaultSmsPackageName);
            }
            getActivity().startActivity(sendIntent);
        }
        else //Older versions open the SMS app through an sms: URI.
        {
            Intent Intmessage = new Intent(Intent.ACTION_VIEW);
            Intmessage.setData(Uri.parse("sms:"));
            Intmessage.putExtra("sms_body", shareBody);

            getActivity().startActivity(Intmessage);
        }
    }
    private KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder;
    /**
     * Uses the fields set by setInviteData. If formatting, the Kakao API or sending throws any
     * exception, the stack trace is printed and no toast is shown.
     */
    public void ShareKakao(){
        try {
            // Uses txt_invite_msg2 with three arguments, name, code and price, so no market URL
            // appears in the Kakao text.
            String msg = String.format(getResources().getString(R.string.txt_invite_msg2)
                    ,myName
                    ,inviteCode
                    ,price
            );
            String m_strUrl = getActivity().getResources().getString(R.string.kakao_url);
            KakaoLink kakaoLink = KakaoLink.getKakaoLink(getActivity());
            kakaoTalkLinkMessageBuilder = kakaoLink
                    .createKakaoTalkLinkMessageBuilder();

            // Adds the image found at the kakao_url string with a size of 480 by 320.
            kakaoTalkLinkMessageBuilder.addImage(m_strUrl,480,320);

            kakaoTalkLinkMessageBuilder.addText(msg);

            kakaoTalkLinkMessageBuilder.addAppButton(getActivity().getResources().getString(R.string.move_app));

            kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder, getActivity());
            // Replaces the used builder with a fresh one, so the field never holds a builder that
            // has already been sent.
            kakaoTalkLinkMessageBuilder = kakaoLink
                    .createKakaoTalkLinkMessageBuilder();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens a chooser for any app that handles a text/plain send, with msg as the body and an
     * empty chooser title.
     */
    public void ShareEmail(String msg){
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        // Puts a plain string under EXTRA_EMAIL, so no recipient address is filled in.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,"");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
        emailIntent.setType("text/plain");
        startActivity(Intent.createChooser(emailIntent, ""));
    }

    /**
     * Tries the installed Twitter app first and falls back to the web tweet intent in a browser.
     * Any exception in the first block takes the fallback, whether it is the package lookup or the
     * start of the activity.
     */
    public void sharetweet(String msg) {
        try {
            //Check if the Twitter app is installed on the phone.
            getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);

            // Targets an exact activity class in the Twitter package. If that class is missing,
            // startActivity throws and the web fallback runs.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(intent);
        } catch (Exception e) {
            // URLEncoder turns msg into query form, for example "a b&c" becomes "a+b%26c", so
            // spaces and separators in the text do not break the URL.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/intent/tweet?source=webclient&text="
                                + URLEncoder.encode(msg, "UTF-8"))));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shares only the market URL, not msg. It tries a named activity in the Facebook app first and
     * opens the web sharer in a browser if that throws.
     */
    public void Sharefacebook(){
        String marketUrl = getResources().getString(R.string.market_url);
        String FACEBOOK_URL = "https://www.facebook.com/sharer/sharer.php?u=" + marketUrl;

        try {
                Intent facebookIntent = new Intent();
                facebookIntent.setClassName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
                facebookIntent.setAction(Intent.ACTION_SEND);
                facebookIntent.putExtra(Intent.EXTRA_TEXT, marketUrl);
                facebookIntent.setType("text/plain");
                startActivity(facebookIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // The market URL is added to the sharer link as it is, without URL encoding.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL)));

        }
    }

    /**
     * Always builds a new toast for the chosen text: true gives share_complete, false gives
     * share_failed. The toast created in the null check is replaced straight away.
     */
    private void showWaring(boolean state) {
        if (waringToast == null) {
            waringToast = Toast.makeText(getActivity(), R.string.share_complete, Toast.LENGTH_SHORT);
        }
        if(state){
            waringToast = Toast.makeText(getActivity(), R.string.share_complete, Toast.LENGTH_SHORT);
        }
        else{
            waringToast = Toast.makeText(getActivity(), R.string.share_failed, Toast.LENGTH_SHORT);
        }
        waringToast.show();
    }


    /**
     * Called from onCreateView before initUI, but its body is empty.
     */
    private void setImageOption()
    {
    }
}
