/*
 * Shows the signed-in user's profile card and the "mine" menu, and sends each menu tap to its
 * screen, or to login when the user is signed out. createContentView inflates and injects the
 * views and registers a receiver for "REFRESH_USER_INFO". initData and initListeners need those
 * injected fields. initListeners fills the card from cached preferences at once and asks the
 * presenter for fresh data, which comes back through showUserDataUpdate and redraws the card
 * through updateUserView. The cached fields are shared by these methods, and logging out wipes the
 * whole preferences store before the main activity starts again.
 */
package com.lorratia.liao.conferencelive.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratia.liao.conferencelive.MainActivity;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.activity.LoginActivity;
import com.lorratia.liao.conferencelive.activity.MineDatabaseActivity;
import com.lorratia.liao.conferencelive.activity.MineMeetingActivity;
import com.lorratia.liao.conferencelive.activity.MinePurseActivity;
import com.lorratia.liao.conferencelive.activity.MineSettingActivity;
import com.lorratia.liao.conferencelive.activity.PerfectUserInfoActivity;
import com.lorratia.liao.conferencelive.bean.UserDataInfo;
import com.lorratia.liao.conferencelive.presenter.UserInfoPresenter;
import com.lorratia.liao.conferencelive.view.UserDataView;
import com.lorratia.liao.conferencelive.utils.CircleBorderImage;
import com.lorratia.liao.conferencelive.utils.ShareDialog;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.utils.TwoButtonDialog;
import com.lorratia.liao.conferencelive.utils.DisplayUtils;
import com.lorratia.liao.conferencelive.utils.PhoneFormatUtils;
import com.lorratia.liao.conferencelive.utils.ImageUtil;
import com.lorratia.liao.framelibrary.utils.AppPrefs;
import com.lorratia.liao.framelibrary.base.BaseMvpFragment;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class MineFragment extends BaseMvpFragment<UserInfoPresenter, UserDataView> implements UserDataView{

    @ViewInject(R.id.setting_user_info)
    private View settingUserInfoView;
    @ViewInject(R.id.user_name)
    private TextView userNameText;
    @ViewInject(R.id.agent_tv)
    private TextView jobText;
    @ViewInject(R.id.agent_content_tv)
    private TextView companyText;
    @ViewInject(R.id.user_phone)
    private TextView phoneText;
    @ViewInject(R.id.user_icon)
    private CircleBorderImage userIcon;

    @ViewInject(R.id.setting)
    private View settingView;
    @ViewInject(R.id.purse)
    private View purseView;
    @ViewInject(R.id.database)
    private View databaseView;
    @ViewInject(R.id.mine_meeting)
    private View mineMeetingView;
    @ViewInject(R.id.exit_login)
    private View exitLoginView;
    @ViewInject(R.id.m_right_img)
    private ImageView shareImage;

    /**
     * Chooses between the full profile lines and the short placeholder in updateUserView; it is
     * read from the cache first and then replaced by the presenter's reply.
     */
    private boolean isPerfected = false;

    private String nickName;
    private String userName;
    private String mobile;
    /**
     * Never read from preferences, so it stays null until showUserDataUpdate sets it.
     */
    private String job;
    private String company;

    private String avatar;
    private SharedPreferences prefs;

    /**
     * Root of the inflated layout, which createContentView fills and injects.
     */
    private View view;

    @Override
    public UserInfoPresenter createPresenter() {
        return new UserInfoPresenter(getContext());
    }

    @Override
    public UserDataView createView() {
        return this;
    }

    @Override
    protected void initData() {
        shareImage.setOnClickListener(this);
        purseView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        mineMeetingView.setOnClickListener(this);
        exitLoginView.setOnClickListener(this);
        settingUserInfoView.setOnClickListener(this);
        databaseView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // The request is sent first and the cached values are shown meanwhile, so the card is
        // never blank while the network reply is pending.
        getPresenter().loadUserInfo();
        shareImage.setImageResource(R.drawable.mine_share);
        prefs = AppPrefs.getPreferences(getContext());
        // Each key falls back to an empty string, or to false for IS_PERFECTED, so a fresh install
        // shows the signed-out or not-set card.
        avatar = prefs.getString("AVATAR", "");
        userName = prefs.getString("USER_NAME", "");
        company = prefs.getString("COMPANY", "");
        mobile = prefs.getString("MOBILE", "");
        isPerfected = prefs.getBoolean("IS_PERFECTED", false);
        nickName = prefs.getString("NICK_NAME", "");
        updateUserView();
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_mine_layout,container,false);
        x.view().inject(this, view);

        // The receiver registered here stays active until onDestroy unregisters it on the same
        // context.
        prefs = AppPrefs.getPreferences(getContext());
        IntentFilter filter = new IntentFilter("REFRESH_USER_INFO");
        getContext().registerReceiver(userInfoReceiver, filter);
        return view;
    }

    @Override
    protected void onViewClicked(View view) {
        // The four profile entries (user info, meetings, database, purse) are gated by
        // AppPrefs.isLoggedIn and open LoginActivity instead when the user is signed out. Settings
        // opens regardless.
        switch (view.getId()){
            case R.id.exit_login:
                TwoButtonDialog dialog = new TwoButtonDialog(getContext());
                TextView titleView = dialog.getTitleView();
                TextView contentView = dialog.getContentView();
                titleView.setText("确定退出登录?");
                // The dialog uses only its title line, so the content line is hidden and the title
                // gets wider margins. The dp values are converted to pixels for the current screen
                // density.
                contentView.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)titleView.getLayoutParams();
                layoutParams.setMargins(DisplayUtils.dpToPx(getContext(),30),
                        DisplayUtils.dpToPx(getContext(),5),
                        DisplayUtils.dpToPx(getContext(),30),
                        DisplayUtils.dpToPx(getContext(),20));
                titleView.setLayoutParams(layoutParams);
                dialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
                    @Override
                    public void onCancelClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
                    @Override
                    public void onOkClick(View view) {

                        // clear() wipes every key in the app preferences, not just the profile
                        // ones, and commit() writes synchronously before the activity is replaced
                        // by a new MainActivity.
                        SharedPreferences.Editor editor = AppPrefs.getPreferences(getContext()).edit();
                        editor.clear();
                        editor.commit();
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(),MainActivity.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
                break;
            case R.id.m_right_img:
                String title = getString(R.string.share_titel);
                String summary = getString(R.string.share_summary);
                String image_url = "https://static.app.example/common/light-200.jpg";
                String url = "https://h5.app.example/downloa";
                // The context is captured on the UI thread, so the dialog posted back later is
                // built with it.
                Context context = getContext();
                // The image goes over the network, so it is fetched on a thread of its own and the
                // dialog is shown back on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = ImageUtil.getBitmapFromUrl(image_url);
                        Bitmap thumb = null;
                        // When the download yields no bitmap, the thumbnail stays null and the
                        // dialog is still shown with it.
                        if (bitmap!=null){
                            // Scaled to a fixed 150 by 150 pixels with filtering, ignoring the
                            // source aspect ratio.
                            thumb = Bitmap.createScaledBitmap(bitmap,150,150,true);
                        }
                        final Bitmap shareThumb = thumb;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ShareDialog shareDialog = new ShareDialog(context,title,summary,url,shareThumb,image_url);
                                shareDialog.show();
                            }
                        });
                    }
                }).start();

                break;
            case R.id.setting_user_info:
                if (AppPrefs.isLoggedIn(getContext())){
                    Bundle bundle = new Bundle();
                    // The editing screen receives the "MINE" marker under key "TYE" and the
                    // current avatar address under "ImageUrl".
                    bundle.putString("TYE", "MINE");
                    bundle.putSerializable("ImageUrl", avatar);
                    launchActivityWithBundle(PerfectUserInfoActivity.class,bundle,R.anim.activity_start);
                }else {
                    launchActivity(LoginActivity.class,R.anim.activity_start);
                }
                break;
            case R.id.mine_meeting:
                if (AppPrefs.isLoggedIn(getContext())){
                    launchActivity(MineMeetingActivity.class,R.anim.activity_start);
                }else {
                    launchActivity(LoginActivity.class,R.anim.activity_start);
                }
                break;
            case R.id.database:
                if (AppPrefs.isLoggedIn(getContext())){
                    launchActivity(MineDatabaseActivity.class,R.anim.activity_start);
                }else {
                    launchActivity(LoginActivity.class,R.anim.activity_start);
                }
                break;
            case R.id.purse:
                if (AppPrefs.isLoggedIn(getContext())){
                    launchActivity(MinePurseActivity.class,R.anim.activity_start);
                }else {
                    launchActivity(LoginActivity.class,R.anim.activity_start);
                }
                break;
            case R.id.setting:
                launchActivity(MineSettingActivity.class,R.anim.activity_start);
                break;
        }
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void hideProgress() {
        // Called by the presenter on request failure; it only shows the network-error toast and
        // leaves the card as it was.
        ToastUtils.INSTANCE.showResToast(getContext(),R.string.net_error_hint);
    }

    @Override
    public void showUserDataUpdate(UserDataInfo userData) {
        // Every profile field is replaced from the reply, including job, which has no cached
        // value.
        nickName = userData.getNickname();
        avatar = userData.getAvatar();
        userName = userData.getUsername();
        company = userData.getCompany();
        mobile = userData.getMobile();
        job = userData.getJob();
        isPerfected = userData.isIs_perfected();

        // Only the user name, nickname and mobile are cached here. AVATAR, COMPANY and
        // IS_PERFECTED keep whatever the preferences already hold, so a cold start can show older
        // values for them.
        SharedPreferences.Editor editor = AppPrefs.getPreferences(getContext()).edit();
        editor.putString("USER_NAME", userName);
        editor.putString("MOBILE", mobile);
        editor.putString("NICK_NAME", nickName);
        editor.commit();

        updateUserView();
    }


    public void updateUserView(){
        // The avatar is loaded into the round image with a centre crop. The default icon shows
        // while loading and again if loading fails.
        Glide.with(getContext())
                .load(avatar)
                .placeholder(R.drawable.default_icon)
                .error(R.drawable.default_icon)
                .centerCrop().
                into(userIcon);
        // Sign-in state is checked on each redraw, so after logout the card falls back to the
        // prompt and the exit row is hidden.
        if (!AppPrefs.isLoggedIn(getContext())) {
            userNameText.setTextColor(Color.parseColor("#333333"));
            companyText.setTextColor(Color.parseColor("#BBBBBB"));
            jobText.setTextColor(Color.parseColor("#BBBBBB"));
            companyText.setTextColor(Color.parseColor("#BBBBBB"));
            phoneText.setTextColor(Color.parseColor("#BBBBBB"));
            userNameText.setText("请登录");
            jobText.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);
            companyText.setVisibility(View.GONE);
            exitLoginView.setVisibility(View.GONE);
        }else {
            exitLoginView.setVisibility(View.VISIBLE);
            // Only a completed profile shows job, company and the mobile number, formatted with
            // "-" as the separator. Otherwise a fixed "not set" text replaces the name.
            if (isPerfected) {

                jobText.setVisibility(View.VISIBLE);
                phoneText.setVisibility(View.VISIBLE);
                companyText.setVisibility(View.VISIBLE);

                userNameText.setTextColor(Color.parseColor("#333333"));
                jobText.setTextColor(Color.parseColor("#BBBBBB"));
                companyText.setTextColor(Color.parseColor("#BBBBBB"));
                phoneText.setTextColor(Color.parseColor("#BBBBBB"));
                jobText.setText(job);
                userNameText.setText(nickName);
                companyText.setText(company);
                phoneText.setText(PhoneFormatUtils.formatPhoneNumber(mobile, "-"));
            }else {
                userNameText.setTextColor(Color.parseColor("#333333"));
                companyText.setTextColor(Color.parseColor("#BBBBBB"));
                jobText.setTextColor(Color.parseColor("#BBBBBB"));
                companyText.setTextColor(Color.parseColor("#BBBBBB"));
                phoneText.setTextColor(Color.parseColor("#BBBBBB"));
                userNameText.setText("未设置");
                jobText.setVisibility(View.GONE);
                phoneText.setVisibility(View.GONE);
                companyText.setVisibility(View.GONE);
            }
        }
    }


    // Reloads the user info when another screen reports a change.
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action triggers a fresh load, and its reply redraws the card
            // through showUserDataUpdate.
            if (intent.getAction().equals("REFRESH_USER_INFO")) {
                getPresenter().loadUserInfo();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in createContentView; the receiver keeps firing until this
        // runs.
        getContext().unregisterReceiver(userInfoReceiver);
    }
}
