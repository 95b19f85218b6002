/*
 * Shows the detail page of one live conference, taken from the WaitBean extra, and lets the user
 * book it or cancel a booking. initData depends on the dialog and views that initViews assigns. It
 * fills in the poster, subject, time, address, an HTML description, the open or private state,
 * four company lines and a guest list parsed from JSON. A booking goes to LiveSubscribePresenter
 * when the user is logged in. A cancel is confirmed in a TwoButtonDialog first. onSuccess and
 * onFailure switch the booked state and broadcast REFRESH_LIVE_DATA, while the scroll view fades
 * the toolbar in over the poster.
 */
package com.lorratia.liao.conferencelive.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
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
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.LiveGuestBean;
import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.bean.SponsorBean;
import com.lorratia.liao.conferencelive.presenter.LiveSubscribePresenter;
import com.lorratia.liao.conferencelive.utils.BroadcastUtils;
import com.lorratia.liao.conferencelive.utils.TwoButtonDialog;
import com.lorratia.liao.conferencelive.utils.view.SpecialScrollView;
import com.lorratia.liao.conferencelive.view.BaseResultView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.AppPrefs;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;

import java.util.List;

public class SubscribeActivity extends BaseMvpActivity implements BaseResultView {

    private TextView meetNameText;                              //标题
    private TextView meetAddressText;                           //地址
    private TextView meetTimeText;                              //时间
    private TextView orderButton;                            //预约
    private LinearLayout orderedLayout;                           //已预约
    private TextView cancelOrderText;                             //取消预约
    private TextView meetStateText;                             //公开或私享
    private WebView detailWebView;                              //详情
    private ImageView posterImage;                                  //标题图片
    /**
     * Created in initViews and dismissed by initData, the Cancel button and both result callbacks;
     * the cancel flow fills its title and text before showing it.
     */
    private TwoButtonDialog confirmDialog;                           //确认弹窗
    private TextView dialogTitleText;                              //弹窗标题
    private TextView dialogMessageText;                            //弹窗内容
    private WrapRecyclerView guestRecycler;                     //嘉宾列表
    private ImageView backImage;
    private View backView;
    private View lineView;
    private View toolbarView;
    private TextView titleText;
    private TextView supporterText;                             //支持单位
    private TextView sponsorText;                               //主办单位
    private TextView undertakerText;                            //承办单位
    private TextView coSponsorText;                              //协办单位
    private SpecialScrollView scrollView;                           //自定义ScrollView
    /**
     * Copies of bean fields read in initData. Each one stays null when the bean field is null, and
     * the matching view then keeps what the layout gives it.
     */
    private String posterImageUrl;
    private String subject;
    private String startTime;
    private String address;
    private String description;
    private String isOpen;
    /**
     * Sponsor list as JSON text, parsed with fastjson into SponsorBean items.
     */
    private String sponsorJson;
    /**
     * Poster height in pixels, a 3.2th of the screen height, also used as the scroll distance over
     * which the toolbar fades in.
     */
    private int posterHeight;
    /**
     * Kept after initData because the book and cancel clicks read its live id.
     */
    private LivesBean.LiveBean liveBean;

    @Override
    protected void initListeners() {
        orderButton.setOnClickListener(this);
        cancelOrderText.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Needs initViews to have run first, since confirmDialog and every view are assigned
        // there. For the booking state, one of the book button and the booked layout is shown and
        // the other is gone; a null is_subscribe leaves both as the layout has them.
        liveBean = (LivesBean.LiveBean) getIntent().getSerializableExtra("WaitBean");
        if (liveBean != null) {
            if (liveBean.getIs_subscribe() != null) {
                if (liveBean.getIs_subscribe()) {
                    orderButton.setVisibility(View.GONE);
                    orderedLayout.setVisibility(View.VISIBLE);
                    confirmDialog.dismiss();
                } else {
                    orderButton.setVisibility(View.VISIBLE);
                    orderedLayout.setVisibility(View.GONE);
                    confirmDialog.dismiss();
                }
            }
            if (liveBean.getPoster_img() != null) {
                posterImageUrl = liveBean.getPoster_img();
            }
            if (liveBean.getSubject() != null) {
                subject = liveBean.getSubject();
            }
            if (liveBean.getStart_time() != null) {
                startTime = liveBean.getStart_time();
            }
            if (liveBean.getAddress() != null) {
                address = liveBean.getAddress();
            }
            if (liveBean.getDescription() != null) {
                description = liveBean.getDescription();
            }
            if (liveBean.getIs_open() != null) {
                isOpen = liveBean.getIs_open();
            }

            if (liveBean.getSponsor() != null) {
                sponsorJson = liveBean.getSponsor();
            }
        }

        if (posterImageUrl != null) {
            Glide.with(this).load(posterImageUrl)
                    .placeholder(R.drawable.live_default_bg)
                    .error(R.drawable.live_default_bg)
                    .centerCrop()
                    .into(posterImage);
        }

        if (subject != null) {
            meetNameText.setText(subject);
            titleText.setText(subject);
        }

        if (startTime != null) {
            // Splits on spaces, takes the first piece as the date and the last as the time, and
            // joins the date parts with slashes. For example, Y-M-D hh:mm becomes Y/M/D hh:mm.
            // Date parts after the third are dropped. With no space in the string, the date piece
            // is also used as the time.
            try {
                String timeString = "";
                String[] time = startTime.split(" ");
                if (time.length >= 1) {
                    String date = time[0];
                    String theTime = time[time.length - 1];
                    String[] dateSplit = date.split("-");
                    if (dateSplit.length >= 3) {
                        timeString = dateSplit[0] + "/" + dateSplit[1] + "/" + dateSplit[2] + " " + theTime;
                    }
                }
                // If the date has fewer than three parts, timeString stays empty and clears the
                // text. Any exception leaves the text as it was.
                meetTimeText.setText(timeString);
            } catch (Exception e) {

            }
        }

        if (address != null) {
            meetAddressText.setText(address);
        }

        if (description != null) {
            WebSettings webSettings = detailWebView.getSettings();
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//排版适应屏幕
            webSettings.setUseWideViewPort(true);  //将图片调整到适合webView的大小
            webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            // The style rule stretches every img to the WebView width. The HTML is loaded as UTF-8
            // with a null base URL.
            description = "<style>img{width: 100%};</style>" + description;
            detailWebView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
        }

        if (isOpen != null) {
            // Only the exact string 1 is shown as public; any other non-null value is shown as
            // private.
            if (isOpen.equals("1")) {
                meetStateText.setText("直播观看：公开");
            } else {
                meetStateText.setText("直播观看：私密");
            }
        }

        // Company names are joined with a spaced bar between them and none after the last, so A,
        // B, C gives A | B | C. A null or empty list hides the line. The undertaker and co-sponsor
        // lines below follow the same pattern.
        if (liveBean.getSupporter() != null && liveBean.getSupporter().size() > 0) {
            supporterText.setVisibility(View.VISIBLE);
            StringBuffer companyBuffer = new StringBuffer();
            for (int i = 0; i < liveBean.getSupporter().size(); i++) {
                if (i != liveBean.getSupporter().size() - 1) {
                    companyBuffer.append(liveBean.getSupporter().get(i).getCompany() + " | ");
                } else {
                    companyBuffer.append(liveBean.getSupporter().get(i).getCompany());
                }
            }
            supporterText.setText("支持单位：" + companyBuffer.toString());
        } else {
            supporterText.setVisibility(View.GONE);
        }

        if (sponsorJson != null) {
            // Unlike the other company lines, the sponsors arrive as JSON and are parsed first.
            // When sponsorJson is null, the sponsor line keeps its layout visibility.
            List<SponsorBean> sponsorBeanList = com.alibaba.fastjson.JSONArray.parseArray(sponsorJson, SponsorBean.class);
            if (sponsorBeanList != null && sponsorBeanList.size() > 0) {
                sponsorText.setVisibility(View.VISIBLE);
                StringBuffer companyBuffer = new StringBuffer();
                for (int i = 0; i < sponsorBeanList.size(); i++) {
                    if (i != sponsorBeanList.size() - 1) {
                        companyBuffer.append(sponsorBeanList.get(i).getCompany() + " | ");
                    } else {
                        companyBuffer.append(sponsorBeanList.get(i).getCompany());
                    }
                }
                sponsorText.setText("主办单位：" + companyBuffer.toString());
            } else {
                sponsorText.setVisibility(View.GONE);
            }
        }

        if (liveBean.getUndertaker() != null && liveBean.getUndertaker().size() > 0) {
            undertakerText.setVisibility(View.VISIBLE);
            StringBuffer companyBuffer = new StringBuffer();
            for (int i = 0; i < liveBean.getUndertaker().size(); i++) {
                if (i != liveBean.getUndertaker().size() - 1) {
                    companyBuffer.append(liveBean.getUndertaker().get(i).getCompany() + " | ");
                } else {
                    companyBuffer.append(liveBean.getUndertaker().get(i).getCompany());
                }
            }
            undertakerText.setText("承办单位：" + companyBuffer.toString());
        } else {
            undertakerText.setVisibility(View.GONE);
        }

        if (liveBean.getCo_sponsor() != null && liveBean.getCo_sponsor().size() > 0) {
            coSponsorText.setVisibility(View.VISIBLE);
            StringBuffer companyBuffer = new StringBuffer();
            for (int i = 0; i < liveBean.getCo_sponsor().size(); i++) {
                if (i != liveBean.getCo_sponsor().size() - 1) {
                    companyBuffer.append(liveBean.getCo_sponsor().get(i).getCompany() + " | ");
                } else {
                    companyBuffer.append(liveBean.getCo_sponsor().get(i).getCompany());
                }
            }
            coSponsorText.setText("协办单位：" + companyBuffer.toString());
        } else {
            coSponsorText.setVisibility(View.GONE);
        }

        if (liveBean.getGuest() != null) {
            // Guests are parsed from JSON. An empty list leaves the recycler with no layout
            // manager and no adapter.
            List<LiveGuestBean> guestList = com.alibaba.fastjson.JSONArray.parseArray(liveBean.getGuest(), LiveGuestBean.class);
            if (guestList.size() > 0) {
                // Vertical scrolling is turned off, so the list does not scroll by itself inside
                // the page; the outer scroll view moves it along with the rest of the content.
                LinearLayoutManager manager = new LinearLayoutManager(this) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                guestRecycler.setLayoutManager(manager);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                guestRecycler.setAdapter(new LiveGuestAdapter(guestList, R.layout.fragment_live_guest_item, this));
            }
        }
    }

    @Override
    protected void initViews() {
        confirmDialog = new TwoButtonDialog(this);
        // The dialog's own title and content views are kept so the cancel flow can set their text
        // before each show.
        dialogTitleText = confirmDialog.getTitleView();
        dialogMessageText = confirmDialog.getContentView();
        toolbarView = findViewById(R.id.tool_bar);
        meetNameText = findViewById(R.id.live_meet_name);
        meetAddressText = findViewById(R.id.live_meet_address);
        meetTimeText = findViewById(R.id.live_meet_time);
        meetStateText = findViewById(R.id.live_meet_state);
        detailWebView = findViewById(R.id.live_meet_dial);
        orderButton = findViewById(R.id.tv_order);
        orderedLayout = findViewById(R.id.ll_ordered);
        cancelOrderText = findViewById(R.id.tv_order_cancel);
        posterImage = findViewById(R.id.iv_image_head);
        backImage = findViewById(R.id.back_img);
        guestRecycler = findViewById(R.id.live_recycler_guest);
        lineView = findViewById(R.id.line_view);
        backView = findViewById(R.id.back);
        scrollView = findViewById(R.id.scroll_view);
        titleText = findViewById(R.id.m_title);
        supporterText = findViewById(R.id.supporter_company);
        sponsorText = findViewById(R.id.sponsor_company);
        undertakerText = findViewById(R.id.undertaker_company);
        coSponsorText = findViewById(R.id.co_sponsor_company);

        // post defers the sizing until the view is attached, so getLayoutParams returns the params
        // from the layout. Example: a screen 1920 px tall gives 1920 / 3.2 = 600 px, used for both
        // the poster height and the fade height.
        posterImage.post(new Runnable() {
            @Override
            public void run() {
                int phoneHeight = getResources().getDisplayMetrics().heightPixels;
                ViewGroup.LayoutParams params = posterImage.getLayoutParams();
                params.height = (int) (phoneHeight / 3.2);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                posterImage.setLayoutParams(params);
                posterHeight = (int) (phoneHeight / 3.2);
                // The scroll view fades the toolbar and title in over posterHeight pixels of
                // scrolling and reports each alpha to the listener below.
                scrollView.bindFadeViews(toolbarView, titleText).setFadeHeight(posterHeight);
                scrollView.setOnAlphaChangedListener(new SpecialScrollView.OnAlphaChangedListener() {
                    @Override
                    public void onAlphaChanged(float alpha) {
                        // At alpha 0.7 and above the back icon uses the back drawable, and below
                        // that it uses video_back. The divider line shows only at exactly 1.
                        if (alpha >= 0.7) {
                            backImage.setImageResource(R.drawable.back);
                        } else {
                            backImage.setImageResource(R.drawable.video_back);
                        }
                        if (alpha == 1) {
                            lineView.setVisibility(View.VISIBLE);
                        } else {
                            lineView.setVisibility(View.GONE);
                        }
                    }
                });
                scrollView.setHeaderView(posterImage);
            }
        });

        // Starting state before any scroll: transparent toolbar and title, the video_back icon and
        // no line. mutate gives the toolbar background its own state, so setting its alpha to 0
        // does not change other views that share the drawable.
        backImage.setImageResource(R.drawable.video_back);
        lineView.setVisibility(View.GONE);
        toolbarView.getBackground().mutate().setAlpha(0);
        titleText.setAlpha(0);
    }

    @Override
    public BasePresenter createPresenter() {
        return createSubscribePresenter();
    }

    @Override
    public MvpView createView() {
        return getSubscribeView();
    }

    public BaseResultView getSubscribeView() {
        return this;
    }

    public LiveSubscribePresenter createSubscribePresenter() {
        return new LiveSubscribePresenter(this);
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_subscribe);
        attachSwipeBack();
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.tv_order:
                // A user who is not logged in is sent to LoginActivity and nothing is booked;
                // otherwise the presenter reports the result through onSuccess or onFailure.
                if (AppPrefs.isLoggedIn(this)) {
                    ((LiveSubscribePresenter) getPresenter()).subscribe(liveBean.getLive_id(),this);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tv_order_cancel:
                // The texts and both listeners are set again on every tap before show. Cancel only
                // closes the dialog. OK calls unsubscribe and leaves closing the dialog to the
                // result callback.
                dialogTitleText.setText("取消预约");
                dialogMessageText.setText("是否取消预约该场会议？");
                confirmDialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
                    @Override
                    public void onCancelClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
                    @Override
                    public void onOkClick(View v) {
                        ((LiveSubscribePresenter) getPresenter()).unsubscribe(liveBean.getLive_id());
                    }
                });
                confirmDialog.show();
                break;
            case R.id.back:
                finish();
                // activity_end animates this screen out, with no animation for the screen that
                // comes back.
                overridePendingTransition(0, R.anim.activity_end);
                break;
            default:
                break;
        }
    }

    /**
     * Messages and progress from the presenter are ignored here; only onSuccess and onFailure
     * change the screen.
     */
    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onFailure(BaseBean bean) {
        // Unbooked state: book button visible, booked layout hidden, dialog closed. The
        // REFRESH_LIVE_DATA broadcast lets any receiver registered for that action reload live
        // data.
        orderButton.setVisibility(View.VISIBLE);
        orderedLayout.setVisibility(View.GONE);
        confirmDialog.dismiss();
        BroadcastUtils.sendActionBroadcast(this, "REFRESH_LIVE_DATA");
    }

    @Override
    public void onSuccess(BaseBean bean) {
        // The presenter reports a booking through onSuccess (and a cancel through onFailure):
        // the screen goes to the booked state and closes the dialog.
        orderButton.setVisibility(View.GONE);
        orderedLayout.setVisibility(View.VISIBLE);
        confirmDialog.dismiss();
        // Same broadcast as in onFailure, so both outcomes ask for a reload.
        BroadcastUtils.sendActionBroadcast(this, "REFRESH_LIVE_DATA");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics library can track time on this page.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
}
