/*
 * Shows one subscribed meeting's details, read from the MeetingBean and Live_id intent extras, and
 * lets the user book or cancel a reservation. initListeners copies each non-null bean field into
 * fields and then renders them: a poster image, name, time, address, an HTML description in a
 * WebView, an open or private label, a sponsor list and two lists built from the guest data. The
 * title bar starts transparent and fades in as the page scrolls, using headImageHeight, which is
 * only known after the header has been laid out. Book and cancel go to the presenter with liveId.
 * Its replies come back through onSuccess and onFailure, which swap the bottom bar and broadcast a
 * refresh.
 */
package com.lorratia.liao.conferencelive.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratia.liao.baselibrary.view.recycler_view.WrapRecyclerView;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.adapter.LiveGuestAdapter;
import com.lorratia.liao.conferencelive.adapter.LiveMeetEnrolAdapter;
import com.lorratia.liao.conferencelive.adapter.SponsorAdapter;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.LiveGuestBean;
import com.lorratia.liao.conferencelive.bean.UserLiveSubscribeBean;
import com.lorratia.liao.conferencelive.presenter.LiveSubscribePresenter;
import com.lorratia.liao.conferencelive.view.BaseResultView;
import com.lorratia.liao.conferencelive.utils.BroadcastUtils;
import com.lorratia.liao.conferencelive.utils.TwoButtonDialog;
import com.lorratia.liao.conferencelive.utils.ObservableScrollView;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;

import java.util.List;

/**
 * 点击我参与会议相关页面跳转类
 */

public class MineMeetingSubscribeActivity extends BaseMvpActivity<LiveSubscribePresenter> implements BaseResultView {


    //工具栏
    private View toolBarView;

    /**
     * Meeting data from the MeetingBean extra. When it is present, the screen opens in the
     * reserved state.
     */
    private UserLiveSubscribeBean.LiveSubscribeBean.MeetingBean meetingBean;

    //预约按钮
    private TextView orderButton;

    //已预约底部条
    private LinearLayout orderedLayout;

    //取消预约按钮
    private TextView cancelOrderButton;

    //弹出对话框的标题
    private TextView dialogTitleView;

    //弹出对话框内容
    private TextView dialogContentView;

    //弹出对话框
    private TwoButtonDialog tipDialog;

    //会议名称
    private TextView meetNameView;

    //会议地址
    private TextView meetAddressView;

    //会议人名称
    private TextView meetMasterView;

    //会议时间
    private TextView meetTimeView;

    //会议状态
    private TextView meetStateView;

    //报名人数
    private TextView enrolCountView;

    /**
     * Horizontal row built from the parsed guest list.
     */
    private WrapRecyclerView avatarRecyclerView;

    /**
     * Vertical list built from the same parsed guests, with a different item layout.
     */
    private WrapRecyclerView guestRecyclerView;

    private WrapRecyclerView masterRecyclerView;

    //主办方列表数据
    private List<UserLiveSubscribeBean.LiveSubscribeBean.MeetingBean.SponsorBean> sponsors;

    /**
     * String form of the bean's guest value, which initListeners parses with fastjson into
     * LiveGuestBean items.
     */
    private String guestJson;

    /**
     * Renders the meeting description as HTML.
     */
    private WebView dialWebView;

    /**
     * Sponsor list, found under the live_meet_master_lv id.
     */
    private WrapRecyclerView sponsorRecyclerView;
    //头部封面图
    private ImageView headImageView;

    //返回按钮
    private View backView;

    //自定义的scroll
    private ObservableScrollView scrollView;

    //返回按钮上图片
    private ImageView backImageView;

    //自定义线
    private View lineView;

    //标题文字
    private TextView titleText;

    //直播页id
    private String liveId;

    /**
     * Header height in pixels. It stays 0 until the runnable posted in initViews sets it, and the
     * scroll listener does nothing while it is 0.
     */
    private int headImageHeight;

    /** 直播信息 */

    //直播封面图
    private String posterUrl;
    //标题
    private String subject;
    //时间
    private String startTime;
    //地址
    private String address;
    //详情
    private String description;
    //是否公开
    private String isOpen;


    @Override
    protected void initToolbar() {

    }

    /**
     * Wires the book, cancel and back clicks, and the scroll listener that fades the title bar in.
     */
    @Override
    protected void initData() {
        //设置点击监听
        orderButton.setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        //滚动时改变标题栏透明度
        scrollView.setOnScrollChange(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

                float ratio = 0.0f;
                if (headImageHeight !=0){
                    //t代表顶部图片移动的距离,由此来计算Alpha通道
                    ratio = ((float) t) / (headImageHeight - toolBarView.getMeasuredHeight());
                    // Clamped to 0..1, so overscroll and scrolling past the header keep alpha in
                    // range.
                    if(ratio <= 0.0f){
                        ratio = 0.0f;
                    }
                    if(ratio > 1.0f){
                        ratio = 1f;
                    }

                    // mutate gives this view its own drawable state, so the alpha change does not
                    // alter other views sharing that background drawable.
                    toolBarView.getBackground().mutate().setAlpha( (int) (255 * ratio));
                    titleText.setAlpha(ratio);
                    // From 0.7 the back icon switches to the ordinary back image; in the example
                    // this happens from t = 315.
                    if (ratio >= 0.7){
                        backImageView.setImageResource(R.drawable.back);
                    }else{
                        backImageView.setImageResource(R.drawable.video_back);
                    }

                    // The divider shows only at full opacity, from t = 450 in the example.
                    if (ratio == 1){
                        lineView.setVisibility(View.VISIBLE);
                    }else{
                        lineView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Reads the extras, copies each non-null bean field and then renders each value that is set;
     * anything left null keeps the layout's default. It uses the views and dialog created in
     * initViews, so that must run first.
     */
    @Override
    protected void initListeners() {
        //接收参数和判断
        Intent intent = getIntent();
        meetingBean = (UserLiveSubscribeBean.LiveSubscribeBean.MeetingBean) intent.getSerializableExtra("MeetingBean");
        String liveIdExtra = intent.getStringExtra("Live_id");
        // liveId comes from the separate "Live_id" extra, not from the bean, with or without a
        // bean. Both reserve and cancel use it, and it stays null when the extra is missing.
        if (null != liveIdExtra) {
            liveId = liveIdExtra;
        }

        if (null != meetingBean) {
            // A bean in the intent marks the meeting as booked, so the cancel bar is shown and the
            // book button is hidden.
            orderButton.setVisibility(View.GONE);
            orderedLayout.setVisibility(View.VISIBLE);
            tipDialog.dismiss();
            if (null != meetingBean.getPoster_img()) {
                posterUrl = meetingBean.getPoster_img();
            }
            if (null != meetingBean.getSubject()) {
                subject = meetingBean.getSubject();
            }
            if (null != meetingBean.getStart_time()) {
                startTime = meetingBean.getStart_time();
            }
            if (null != meetingBean.getAddress()) {
                address = meetingBean.getAddress();
            }
            if (null != meetingBean.getDescription()) {
                description = meetingBean.getDescription();
            }
            if (null != meetingBean.getIs_open()) {
                isOpen = meetingBean.getIs_open();
            }

            // sponsors is set only for a non-empty list, so an empty sponsor list gets no adapter.
            if (null != meetingBean.getSponsor() && meetingBean.getSponsor().size() > 0) {
                sponsors = meetingBean.getSponsor();
            }

            if (null != meetingBean.getGuest()) {
                guestJson = meetingBean.getGuest().toString();
            }
        }

        /** 数据的显示 */
        if(null != posterUrl) {
            //glide图片加载
            Glide.with(this).load(posterUrl).placeholder(R.drawable.live_default_bg).error(R.drawable.live_default_bg).centerCrop().into(headImageView);
        }
        if (null != subject) {
            meetNameView.setText(subject);
        }
        if(null != startTime) {
            meetTimeView.setText(startTime);
        }
        if(null != address) {
            meetAddressView.setText(address);
        }
        if(null != description) {
            final WebSettings webSettings = dialWebView.getSettings();
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
            webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            // This style rule, placed in front of the description markup, makes every image in it
            // as wide as the view.
            String css = "<style>img{width: 100%};</style>";
            String html = css + description;
            // No base URL is given, and the markup is loaded as UTF-8 text/html data.
            dialWebView.loadDataWithBaseURL(null,html,"text/html", "UTF-8", null);
        }

        if(isOpen != null) {
            // Only "1" counts as public; any other value shows the private label.
            if (isOpen.equals("1")) {
                meetStateView.setText("直播观看：公开");
            } else {
                meetStateView.setText("直播观看：私密");
            }
        }
        //适配器设置
        if (sponsors != null) {
            sponsorRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            SponsorAdapter sponsorAdapter = new SponsorAdapter(sponsors,R.layout.fragment_live_sponsor_item,this);
            sponsorRecyclerView.setAdapter(sponsorAdapter);
        }

        if(guestJson != null) {
            // One parsed list feeds both the avatar row and the guest list.
            List<LiveGuestBean> guestBeans = com.alibaba.fastjson.JSONArray.parseArray(guestJson, LiveGuestBean.class);
            if (guestBeans.size() > 0) {

                // One guest reads as 1人报名, while more guests add the 等 prefix. For example, 3
                // guests read 等3人报名, with the count in blue.
                if (guestBeans.size() == 1) {
                    enrolCountView.setText(Html.fromHtml("<font color='#4D9AFA'>" + guestBeans.size() + "</font>人报名"));
                } else {
                    enrolCountView.setText(Html.fromHtml("等<font color='#4D9AFA'>" + guestBeans.size() + "</font>人报名"));
                }
                LinearLayoutManager avatarLayoutManager = new LinearLayoutManager(this);
                avatarRecyclerView.setLayoutManager(avatarLayoutManager);
                // The orientation is set on the manager after it is attached, and it makes the
                // avatar row scroll sideways.
                avatarLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                LiveMeetEnrolAdapter enrolAdapter = new LiveMeetEnrolAdapter(guestBeans, R.layout.fragment_live_particulars_item, this);
                avatarRecyclerView.setAdapter(enrolAdapter);

                LinearLayoutManager guestLayoutManager = new LinearLayoutManager(this);
                guestRecyclerView.setLayoutManager(guestLayoutManager);
                guestLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                LiveGuestAdapter guestAdapter = new LiveGuestAdapter(guestBeans, R.layout.fragment_live_guest_item, this);
                guestRecyclerView.setAdapter(guestAdapter);
            } else {
                // An empty guest array still shows a count of 0.
                enrolCountView.setText(Html.fromHtml("<font color='#4D9AFA'>" + 0 + "</font>人报名"));
            }
        }
    }

    /**
     * Finds the views, builds the confirm dialog, sizes the header after layout and puts the title
     * bar into its transparent starting state.
     */
    @Override
    protected void initViews() {
        toolBarView = findViewById(R.id.tool_bar);
        // The dialog's title and content views are kept so that the cancel click can set their
        // text.
        tipDialog = new TwoButtonDialog(this);
        dialogTitleView = tipDialog.getTitleView();
        //找到对应id
        dialogContentView = tipDialog.getContentView();

        meetNameView = findViewById(R.id.live_meet_name);
        meetAddressView = findViewById(R.id.live_meet_address);
        meetMasterView = findViewById(R.id.live_meet_master);
        meetTimeView = findViewById(R.id.live_meet_time);
        meetStateView = findViewById(R.id.live_meet_state);
        enrolCountView = findViewById(R.id.live_enrol_number);
        avatarRecyclerView = findViewById(R.id.live_recycler_view);
        guestRecyclerView = findViewById(R.id.live_recycler_guest);
        masterRecyclerView = findViewById(R.id.live_meet_master_lv);
        dialWebView = findViewById(R.id.live_meet_dial);
        sponsorRecyclerView = findViewById(R.id.live_meet_master_lv);

        orderButton = findViewById(R.id.tv_order);
        orderedLayout = findViewById(R.id.ll_ordered);
        cancelOrderButton = findViewById(R.id.tv_order_cancel);
        headImageView = findViewById(R.id.iv_image_head);


        //退出按钮
        backView = findViewById(R.id.back);
        backImageView = findViewById(R.id.back_img);
        lineView = findViewById(R.id.line_view);
        scrollView = findViewById(R.id.scroll_view);
        titleText = findViewById(R.id.m_title);

        // Posted so it runs after layout. The header height is screen height / 3.2, so 1920 gives
        // 600, and the width is MATCH_PARENT. headImageHeight is set to the same value so the
        // scroll ratio matches the real header.
        headImageView.post(new Runnable() {
            @Override
            public void run() {
                int height= getResources().getDisplayMetrics().heightPixels;
                ViewGroup.LayoutParams layoutParams = headImageView.getLayoutParams();
                layoutParams.height = (int) (height/3.2);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                headImageView.setLayoutParams(layoutParams);
                headImageHeight = (int) (height/3.2);
            }
        });
        // These settings match a ratio of 0 in the scroll listener: the video_back icon, no
        // divider, and a transparent bar and title.
        backImageView.setImageResource(R.drawable.video_back);
        lineView.setVisibility(View.GONE);
        toolBarView.getBackground().mutate().setAlpha(0);
        titleText.setAlpha(0.0f);
    }

    /**
     * Only the layout and swipe-back are set up here. There is no injection, and every view is
     * found in initViews.
     */
    @Override
    protected void initParams() {
        setContentView(R.layout.activity_subscribe);
        attachSwipeBack();
    }



    /**
     * Back closes the screen with an exit animation. Cancel fills the dialog text and resets its
     * listeners on each tap, and OK sends unsubscribe with liveId. Booking sends subscribe with
     * liveId and this view directly. The dialog is closed in onSuccess or onFailure, not in the OK
     * handler.
     */
    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                //退出页面缩放效果
                overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.tv_order_cancel:
                //设置弹窗内容
                dialogTitleView.setText("取消预约");
                //对话框内容
                dialogContentView.setText("是否取消预约该场会议？");
                //点击取消按钮调用方法
                tipDialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
                    @Override
                    public void onCancelClick(View v) {
                        tipDialog.dismiss();
                    }
                });

                //点击确定  并调用取消预约方法
                tipDialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
                    @Override
                    public void onOkClick(View v) {
                        getPresenter().unsubscribe(liveId);
                    }
                });
                tipDialog.show();
                break;
            case R.id.tv_order:
                getPresenter().subscribe(liveId, this);
                break;

            default:
                break;
        }
    }

    @Override
    public BaseResultView createView() {
        return this;
    }

    @Override
    public LiveSubscribePresenter createPresenter() {
        // The presenter is built with this activity as its only argument.
        return new LiveSubscribePresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to the analytics agent, paired with the call in onPause.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Messages are not shown on this screen.
     */
    @Override
    public void showMessage(String message) {

    }

    /**
     * Does nothing on this screen.
     */
    @Override
    public void hideProgress() {

    }

    /**
     * A cancel (reported as onFailure) switches to the unreserved state and broadcasts
     * REFRESH_LIVE_DATA. That action string must match what listening screens register for.
     */
    @Override
    public void onFailure(BaseBean baseBean) {
        //设置取消预约的显示
        orderButton.setVisibility(View.VISIBLE);
        orderedLayout.setVisibility(View.GONE);
        // Closes the confirm dialog opened by the cancel tap.
        tipDialog.dismiss();
        BroadcastUtils.sendActionBroadcast(this, "REFRESH_LIVE_DATA");
    }

    /**
     * A booking (reported as onSuccess) shows the reserved state and sends the refresh broadcast.
     */
    @Override
    public void onSuccess(BaseBean baseBean) {
        orderButton.setVisibility(View.GONE);
        orderedLayout.setVisibility(View.VISIBLE);
        tipDialog.dismiss();
        BroadcastUtils.sendActionBroadcast(this, "REFRESH_LIVE_DATA");
    }

}
