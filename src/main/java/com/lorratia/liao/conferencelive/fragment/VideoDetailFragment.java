/*
 * Shows the detail page for one live session. The live id from the fragment arguments goes to
 * VideoPresenter, which calls back showVideoDetail with the header data and showVideoUrl with the
 * video groups and articles. Those callbacks store the beans, set the header text, toggle which
 * sections are visible, and bind the main and focus horizontal strips and the vertical recommended
 * list. Taps on the intro and unfold views open a BottomDialog built from the stored beans and
 * kept in the single detailDialog field. Five adapters share one selection state: playing an item
 * through the static VideoActivity.videoView highlights its group and clears the others.
 */
package com.lorratia.liao.conferencelive.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorratia.liao.baselibrary.view.recycler_view.OnItemClickListener;
import com.lorratia.liao.baselibrary.view.recycler_view.WrapRecyclerView;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.adapter.FocusVideoAdapter;
import com.lorratia.liao.conferencelive.adapter.FocusVideoAdapter2;
import com.lorratia.liao.conferencelive.adapter.LikeVideoAdapter;
import com.lorratia.liao.conferencelive.adapter.LiveGuestAdapter;
import com.lorratia.liao.conferencelive.adapter.LiveVideoAdapter;
import com.lorratia.liao.conferencelive.adapter.MainVideoAdapter;
import com.lorratia.liao.conferencelive.bean.LiveGuestBean;
import com.lorratia.liao.conferencelive.bean.SponsorBean;
import com.lorratia.liao.conferencelive.bean.VideoDetailBean;
import com.lorratia.liao.conferencelive.bean.VideoUrlBean;
import com.lorratia.liao.conferencelive.presenter.VideoPresenter;
import com.lorratia.liao.conferencelive.view.VideoView;
import com.lorratia.liao.conferencelive.utils.BottomDialog;
import com.lorratia.liao.conferencelive.utils.DisplayUtils;
import com.lorratia.liao.conferencelive.utils.NumberFormatUtils;
import com.lorratia.liao.conferencelive.utils.TimeRangeFormatter;
import com.lorratia.liao.conferencelive.utils.video.video.VideoActivity;
import com.lorratia.liao.conferencelive.utils.zxing.view.NineGridTestLayout;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.base.BaseMvpFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/*************
 * <p>
 * 直播的详情页面
 ************/


public class VideoDetailFragment extends BaseMvpFragment implements VideoView {

    private View view ;

    //直播标题名称
    @ViewInject(R.id.live_meet_name)
    private TextView liveMeetName;

    //直播时间
    @ViewInject(R.id.live_meet_time)
    private TextView liveMeetTime;

    //直播点击量
    @ViewInject(R.id.live_enrol_number)
    private TextView liveEnrolNumber;

    //主办单位
    private String sponsor;
    //直播标题
    private String subjectText;
    //直播开始的时间
    private String startTime;
    //直播的地点
    private String address;
    //对直播的描述
    private String description;
    //直播是否公开
    private String isOpen;
    //主讲人和嘉宾
    private String guest;
    //直播的id
    private String liveId;

    //精彩选集的展示列表
    @ViewInject(R.id.rv_video_select_main)
    private WrapRecyclerView mainSelectRecycler;
    //主要直播的展示列表
    @ViewInject(R.id.rv_video_select_show)
    private WrapRecyclerView focusSelectRecycler;

    /**
     * Vertical list of recommended videos, backed by likeVideos and likeVideoAdapter.
     */
    @ViewInject(R.id.rv_video_select_guess)
    private WrapRecyclerView likeRecycler;

    //主页面root布局
    @ViewInject(R.id.root_layout)
    private ViewGroup rootLayout;

    //图文展示的内容
    @ViewInject(R.id.tv_content)
    private TextView contentText;

    //图文展示时间
    @ViewInject(R.id.tv_show_at)
    private TextView showAtText;
    //九宫格显示图片
    @ViewInject(R.id.layout_nine_grid)
    private NineGridTestLayout nineGridLayout;

    //会议介绍的布局
    @ViewInject(R.id.intro)
    private View introView;

    //精彩选集的更多展开布局
    @ViewInject(R.id.main_unfold)
    private View mainUnfoldView;

    //主要直播更多展开的布局
    @ViewInject(R.id.focus_unfold)
    private View focusUnfoldView;

    //推荐推荐直播布局
    @ViewInject(R.id.like_view)
    private View likeView;


    //精彩选集的视图
    @ViewInject(R.id.main_layout)
    private View mainLayout;

    //主要直播的视图
    @ViewInject(R.id.focus_layout)
    private View focusLayout;

    //推荐直播的视图
    @ViewInject(R.id.like_layout)
    private View likeLayout;

    //图文直播的展开视图
    @ViewInject(R.id.tu_wen_unfold)
    private View tuWenUnfoldView;


    //图文直播的视图
    @ViewInject(R.id.tu_wen_view)
    private View tuWenView;

    //图文直播的布局
    @ViewInject(R.id.tu_wen_layout)
    private View tuWenLayout;
    //视频地址
    private VideoUrlBean videoUrlBean;

    //直播详情的json对象
    private VideoDetailBean videoDetailBean;

    /**
     * Holds whichever bottom dialog was opened last, intro or unfold. Each tap on those views
     * replaces it with a new one, and it is dismissed on a non-portrait rotation and in
     * onDestroyView.
     */
    private BottomDialog detailDialog;

    //精彩选集的适配器
    private MainVideoAdapter mainSelectAdapter;

    //主要直播的适配器
    private FocusVideoAdapter2 focusSelectAdapter;


    //点击展开的之后的适配器
    private LiveVideoAdapter mainVideoAdapter;

    //聚焦直播视频展示的之后的适配器
    private FocusVideoAdapter focusVideoAdapter;

    //猜你喜欢的视频展示的适配器
    private LikeVideoAdapter likeVideoAdapter;

    /**
     * Backing list for likeVideoAdapter, cleared and refilled in place. With five recommended
     * videos it holds the first three until the footer is tapped, then all five.
     */
    private ArrayList<VideoUrlBean.VideosBean.LikeVideoBean> likeVideos = new ArrayList<>();

    /**
     * initListeners casts getPresenter() to VideoPresenter, so the presenter built here must stay
     * of that type.
     */
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Hands back this fragment as the MVP view by way of getMvpView.
     */
    @Override
    public MvpView createView() {
        return getMvpView();
    }

    public VideoView getMvpView() {
        return this;
    }

    /**
     * The presenter gets the fragment's context and this fragment as the VideoView that receives
     * showVideoDetail and showVideoUrl.
     */
    public VideoPresenter newPresenter() {
        return new VideoPresenter(getContext(), this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {

        // Inflates without attaching to the container, so the caller decides where the view goes.
        view = inflater.inflate(R.layout.fragment_video_detail, container, false);
        // xUtils fills every @ViewInject field from the inflated view; any later use of those
        // fields depends on this step.
        x.view().inject(this, view);
        return view;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // Without arguments liveId stays null, and both loads below are still requested with that
        // null id.
        Bundle arguments = getArguments();
        if (arguments != null) {
            liveId = arguments.getString("LIVE_ID");
        }
        //加载显示视频详情的url
        ((VideoPresenter) getPresenter()).loadVideoDetail(liveId);
        //加载视频地址的url
        ((VideoPresenter) getPresenter()).loadVideoUrl(liveId);


    }

    @Override
    protected void initData() {
        // Registers this fragment as the click listener for exactly the four views whose ids
        // onViewClicked switches on.
        introView.setOnClickListener(this);
        mainUnfoldView.setOnClickListener(this);
        focusUnfoldView.setOnClickListener(this);
        tuWenUnfoldView.setOnClickListener(this);
    }

    @Override
    protected void onViewClicked(View view) {
        // Intro and the two unfold ids each build a new BottomDialog and store it in detailDialog;
        // the picture-text unfold id only switches the activity pager.
        switch (view.getId()) {
            //会议详情的布局
            case R.id.intro:
                // The intro dialog is filled by fillDetail from videoDetailBean. If
                // showVideoDetail has not run yet, fillDetail skips everything and the dialog
                // shows its layout unfilled.
                detailDialog = BottomDialog.create(getContext(), R.layout.fragment_video_detali_selections);
                detailDialog.findView(R.id.dialog_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailDialog.dismiss();
                    }
                });
                fillDetail();
                detailDialog.show();

                break;
            //精彩选集展开的点击
            case R.id.main_unfold:
                // Nothing opens until showVideoUrl has stored the video bean, because the list
                // below reads its main videos.
                if (videoUrlBean != null) {
                    detailDialog = BottomDialog.create(getContext(), R.layout.fragment_video_detali_unfold_layout);

                    //精彩选集的列表
                    WrapRecyclerView unfoldRecycler = detailDialog.findView(R.id.video_detail_unfold_rv);

                    // The unfold layout reuses the live_meet_name id as its title view, set here
                    // to the selections label.
                    TextView titleView = detailDialog.findView(R.id.live_meet_name);
                    titleView.setText("选集播放");
                    //返回按钮的点击事件
                    detailDialog.findView(R.id.dialog_back).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailDialog.dismiss();
                        }
                    });


                    unfoldRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

                    // The expanded list binds the whole main video list, so a position here is the
                    // same index in getMain_video() and in the main strip.
                    mainVideoAdapter = new LiveVideoAdapter(videoUrlBean.getVideos().getMain_video(),
                            R.layout.fragment_video_detail_guess_item, getContext());
                    unfoldRecycler.setAdapter(mainVideoAdapter);

                    //如果点击item后，这里面的设置被选中
                    if (mainSelectAdapter != null) {
                        // Copies the strip's group flag and selected position, so the expanded
                        // list opens with the same highlight the strip shows.
                        mainVideoAdapter.setSelect(mainSelectAdapter.isSelect());
                        mainVideoAdapter.setSelectedPosition(mainSelectAdapter.getSelectedPosition());
                        unfoldRecycler.selectHeaderItem(mainSelectAdapter.getSelectedPosition());

                    }

                    unfoldRecycler.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {

                            //播放视频
                            if (VideoActivity.videoView != null) {

                                // Plays only when the video activity has set its player in the
                                // static field; the selection updates below run either way.
                                VideoActivity.videoView.playVideo(videoUrlBean.getVideos()
                                        .getMain_video().get(position).getLink(), videoUrlBean.getVideos()
                                        .getMain_video().get(position).getTitle());

                            }

                            // The main group takes the highlight in both the strip and the
                            // expanded list, and the focus and recommended adapters drop theirs.
                            // For example, tapping position 2 here ends with position 2 marked in
                            // both main adapters.
                            if (mainSelectAdapter != null) {
                                mainSelectAdapter.setSelect(true);
                                mainSelectAdapter.notifyDataSetChanged();
                            }


                            if (mainVideoAdapter != null) {
                                mainVideoAdapter.setSelect(true);
                                mainVideoAdapter.notifyDataSetChanged();
                            }

                            if (focusSelectAdapter != null) {
                                focusSelectAdapter.setSelect(false);
                                focusSelectAdapter.notifyDataSetChanged();
                            }
                            if (focusVideoAdapter != null) {
                                focusVideoAdapter.setSelect(false);
                                focusVideoAdapter.notifyDataSetChanged();
                            }
                            if (likeVideoAdapter != null) {
                                likeVideoAdapter.setSelect(false);
                                likeVideoAdapter.notifyDataSetChanged();
                            }


                            if (mainSelectAdapter != null) {
                                mainSelectAdapter.setSelectedPosition(position);
                                mainSelectAdapter.notifyDataSetChanged();
                            }
                            if (mainVideoAdapter != null) {
                                mainVideoAdapter.setSelectedPosition(position);
                                // The strip's header selection follows the dialog's choice, so it
                                // is in step when the dialog closes.
                                mainSelectRecycler.selectHeaderItem(position);
                                mainVideoAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                    detailDialog.show();
                }
                break;
            //聚焦直播展开的布局点击
            case R.id.focus_unfold:
                // Same guard as the main unfold: the focus list below reads the stored video bean.
                if (videoUrlBean != null) {
                    detailDialog = BottomDialog.create(getContext(), R.layout.fragment_video_detali_unfold_layout);
                    //视频的展示列表
                    WrapRecyclerView unfoldRecycler = detailDialog.findView(R.id.video_detail_unfold_rv);
                    TextView titleView = detailDialog.findView(R.id.live_meet_name);
                    titleView.setText("选集播放");

                    //返回按钮的点击事件
                    detailDialog.findView(R.id.dialog_back).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailDialog.dismiss();
                        }
                    });

                    // Full focus video list; positions index getFocus_video() the same way the
                    // focus strip does.
                    focusVideoAdapter = new FocusVideoAdapter(videoUrlBean.getVideos().getFocus_video(),
                            R.layout.fragment_video_detail_guess_item, getContext());
                    unfoldRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                    unfoldRecycler.setAdapter(focusVideoAdapter);

                    //如果点击item后，这里面的设置被选中
                    if (focusSelectAdapter != null) {
                        // Mirrors the focus strip's highlight state into the new expanded list
                        // before it shows.
                        focusVideoAdapter.setSelect(focusSelectAdapter.isSelect());
                        focusVideoAdapter.setSelectedPosition(focusSelectAdapter.getSelectedPosition());
                        unfoldRecycler.selectHeaderItem(focusSelectAdapter.getSelectedPosition());
                    }

                    unfoldRecycler.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            //播放视频
                            if (VideoActivity.videoView != null) {
                                // Plays only if the static player exists; the state updates below
                                // run regardless.
                                VideoActivity.videoView.playVideo(videoUrlBean.getVideos()
                                        .getFocus_video().get(position).getLink(), videoUrlBean.getVideos()
                                        .getFocus_video().get(position).getTitle());
                            }
                            //底部列表的选中状态
                            if (focusSelectRecycler != null) {
                                // Moves the focus strip's header selection to the tapped position;
                                // it is applied again inside the focusVideoAdapter branch below.
                                focusSelectRecycler.selectHeaderItem(position);
                            }


                            if (focusSelectAdapter != null) {
                                focusSelectAdapter.setSelectedPosition(position);
                                focusSelectAdapter.notifyDataSetChanged();
                            }

                            //点击展开的聚焦直播的选中状态
                            if (focusVideoAdapter != null) {
                                focusVideoAdapter.setSelectedPosition(position);
                                //底部列表的选中状态
                                focusSelectRecycler.selectHeaderItem(position);
                                focusVideoAdapter.notifyDataSetChanged();
                            }


                            //精彩选集在的就取消选中
                            if (mainSelectAdapter != null) {
                                // Mirror of the main-unfold handler: the focus group takes the
                                // highlight, and the main and recommended adapters clear theirs.
                                mainSelectAdapter.setSelect(false);
                                mainSelectAdapter.notifyDataSetChanged();
                            }

                            if (mainVideoAdapter != null) {
                                mainVideoAdapter.setSelect(false);
                                mainVideoAdapter.notifyDataSetChanged();
                            }


                            //主要直播选中的状态
                            if (focusSelectAdapter != null) {
                                focusSelectAdapter.setSelect(true);
                                focusSelectAdapter.notifyDataSetChanged();
                            }


                            if (focusVideoAdapter != null) {
                                focusVideoAdapter.setSelect(true);
                                focusVideoAdapter.notifyDataSetChanged();
                            }


                            //推荐直播取消选中
                            if (likeVideoAdapter != null) {
                                likeVideoAdapter.setSelect(false);
                                likeVideoAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                    detailDialog.show();

                }
                break;
            //图文直播的展开布局
            case R.id.tu_wen_unfold:
                // Switches the activity's pager to page index 1, and only when the activity has
                // set its static pager.
                if (VideoActivity.livePager != null) {
                    VideoActivity.livePager.setCurrentItem(1);
                }
                break;
            default:
                break;
        }
    }

    //显示直播的详细信息
    private void fillDetail() {
        // Runs only with a dialog and a loaded detail bean. Every view below is looked up in the
        // dialog's layout, not in the fragment's.
        if (detailDialog != null && videoDetailBean != null) {

            //支持单位
            TextView supporterView = detailDialog.findView(R.id.supporter_company);
            //主办单位
            TextView sponsorView = detailDialog.findView(R.id.sponsor_company);
            //承办单位
            TextView undertakerView = detailDialog.findView(R.id.undertaker_company);
            // 协办单位
            TextView coSponsorView = detailDialog.findView(R.id.co_sponsor_company);
            //直播的名称
            TextView liveNameView = detailDialog.findView(R.id.live_meet_name);
            //直播的地址
            TextView liveAddressView = detailDialog.findView(R.id.live_meet_address);
            //直播主讲人
            TextView liveMasterView = detailDialog.findView(R.id.live_meet_master);
            //直播时间
            TextView liveTimeView = detailDialog.findView(R.id.live_meet_time);
            //保密属性
            TextView liveStateView = detailDialog.findView(R.id.live_meet_state);

            WebView webView = detailDialog.findView(R.id.live_meet_dial);

            //主讲人和嘉宾的列表
            WrapRecyclerView liveMasterRecyclerView = detailDialog.findView(R.id.live_meet_master_lv);
            WrapRecyclerView guestRecyclerView = detailDialog.findView(R.id.live_recycler_guest);
            //直播标题
            if (videoDetailBean.getSubject() != null) {
                // Each string field is overwritten only when the bean's value is non-null, so a
                // null from the bean keeps whatever the field held before.
                subjectText = videoDetailBean.getSubject();
            }
            //开始时间
            if (videoDetailBean.getStart_time() != null) {
                startTime = videoDetailBean.getStart_time();
            }
            //直播的地点
            if (videoDetailBean.getAddress() != null) {
                address = videoDetailBean.getAddress();
            }
            //直播的描述信息
            if (videoDetailBean.getDescription() != null) {
                description = videoDetailBean.getDescription();
            }
            //直播的保密属性
            if (videoDetailBean.getIs_open() != null) {
                isOpen = videoDetailBean.getIs_open();
            }
            //主办单位
            if (videoDetailBean.getSponsor() != null) {
                sponsor = videoDetailBean.getSponsor();
            }
            //主讲人和嘉宾
            if (videoDetailBean.getGuest() != null) {
                guest = videoDetailBean.getGuest();
            }
            //直播标题
            if (subjectText != null) {
                liveNameView.setText(subjectText);
            }
            //直播开始的时间
            if (startTime != null) {
                try {
                    // Formatting failures are caught and ignored, leaving the time view as the
                    // layout set it.
                    liveTimeView.setText(TimeRangeFormatter.formatRange(startTime, videoDetailBean.getEnd_time()));
                } catch (Exception e) {

                }
            }
            //直播的地点
            if (address != null && videoDetailBean.getArea().getArea_name() != null) {
                // The area name is prefixed directly to the address with no separator. This line
                // also requires getArea() to be non-null.
                liveAddressView.setText(videoDetailBean.getArea().getArea_name() + address);
            }
            //直播的描述信息
            if (description != null) {
                // Single-column layout plus wide viewport and overview mode make the HTML fit the
                // WebView's width.
                WebSettings ws = webView.getSettings();
                ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                ws.setUseWideViewPort(true);
                ws.setLoadWithOverviewMode(true);

                // The style prefix scales images to full width and sets paragraph text to 18 units
                // converted by DisplayUtils.spToPx. The description field is reassigned from the
                // bean above, so each call adds the prefix once while the bean has a description.
                String appendStr = "<style>img{width: 100%}; " + "p{font-size:"
                        + DisplayUtils.spToPx(getContext(), 18) + "px}</style>";
                description = appendStr + description;
                // Loaded as inline UTF-8 HTML with no base URL, rather than fetched from an
                // address.
                webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
            }
            //保密属性
            if (isOpen != null) {
                //1为公开
                if (isOpen.equals("1")) {
                    liveStateView.setText("直播观看：公开");
                } else {
                    liveStateView.setText("直播观看：私密");
                }
            }

            //支持单位
            if (videoDetailBean.getSupporter() != null && videoDetailBean.getSupporter().size() > 0) {
                // Companies are joined with " | " and no trailing separator, so A, B and C become
                // "支持单位：A | B | C". A null or empty list hides the row instead.
                supporterView.setVisibility(View.VISIBLE);
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < videoDetailBean.getSupporter().size(); i++) {
                    if (i != videoDetailBean.getSupporter().size() - 1) {
                        buffer.append(videoDetailBean.getSupporter().get(i).getCompany() + " | ");
                    } else {
                        buffer.append(videoDetailBean.getSupporter().get(i).getCompany());
                    }
                }
                supporterView.setText("支持单位：" + buffer.toString());
            } else {
                supporterView.setVisibility(View.GONE);
            }
            //主办单位
            if (sponsor != null) {
                // sponsor is a JSON array string that fastjson parses into SponsorBean items. When
                // sponsor is null, this row's visibility is left untouched.
                List<SponsorBean> sponList = com.alibaba.fastjson.JSONArray.parseArray(sponsor, SponsorBean.class);
                if (sponList != null && sponList.size() > 0) {
                    sponsorView.setVisibility(View.VISIBLE);
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < sponList.size(); i++) {
                        if (i != sponList.size() - 1) {
                            buffer.append(sponList.get(i).getCompany() + " | ");
                        } else {
                            buffer.append(sponList.get(i).getCompany());
                        }
                    }
                    sponsorView.setText("主办单位：" + buffer.toString());
                } else {
                    sponsorView.setVisibility(View.GONE);
                }


            }
            //嘉宾和主讲人
            if (videoDetailBean.getGuest() != null) {

                // The guest string is parsed the same way. The guest list is bound only when it
                // has entries, and nothing is hidden when it is empty.
                List<LiveGuestBean> guestDataList = com.alibaba.fastjson.JSONArray.parseArray(videoDetailBean.getGuest(), LiveGuestBean.class);
                if (guestDataList.size() > 0) {
                    LinearLayoutManager gmanager = new LinearLayoutManager(getContext());
                    guestRecyclerView.setLayoutManager(gmanager);
                    gmanager.setOrientation(LinearLayoutManager.VERTICAL);
                    LiveGuestAdapter guestAdapter = new LiveGuestAdapter(guestDataList, R.layout.fragment_live_guest_item, getContext());
                    guestRecyclerView.setAdapter(guestAdapter);
                }
            }
            //承办单位
            if (videoDetailBean.getUndertaker() != null && videoDetailBean.getUndertaker().size() > 0) {
                // Same join and hide rules as the supporter row, applied to undertakers.
                undertakerView.setVisibility(View.VISIBLE);
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < videoDetailBean.getUndertaker().size(); i++) {
                    if (i != videoDetailBean.getUndertaker().size() - 1) {
                        buffer.append(videoDetailBean.getUndertaker().get(i).getCompany() + " | ");
                    } else {
                        buffer.append(videoDetailBean.getUndertaker().get(i).getCompany());
                    }
                }
                undertakerView.setText("承办单位：" + buffer.toString());
            } else {
                undertakerView.setVisibility(View.GONE);
            }
            //协办单位
            if (videoDetailBean.getCo_sponsor() != null && videoDetailBean.getCo_sponsor().size() > 0) {
                // Same join and hide rules again, for co-sponsors.
                coSponsorView.setVisibility(View.VISIBLE);
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < videoDetailBean.getCo_sponsor().size(); i++) {
                    if (i != videoDetailBean.getCo_sponsor().size() - 1) {
                        buffer.append(videoDetailBean.getCo_sponsor().get(i).getCompany() + " | ");
                    } else {
                        buffer.append(videoDetailBean.getCo_sponsor().get(i).getCompany());
                    }
                }
                coSponsorView.setText("协办单位：" + buffer.toString());
            } else {
                coSponsorView.setVisibility(View.GONE);
            }


        }


    }

    /**
     * Presenter messages have no effect on this screen.
     */
    @Override
    public void showMessage(String message) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait does nothing; any other orientation dismisses the last opened dialog.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        } else {
            if (detailDialog != null) {
                detailDialog.dismiss();
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses the last dialog when the fragment's view is torn down, because that dialog was
        // created with this fragment's context.
        if (detailDialog != null) {
            detailDialog.dismiss();
        }

    }

    /**
     * Progress callbacks from the presenter have no effect on this screen.
     */
    @Override
    public void hideProgress() {

    }

    /**
     * 显示视频的详情信息
     *
     * @param videoDetail
     */
    @Override
    public void showVideoDetail(VideoDetailBean videoDetail) {
        // A null bean leaves the header and the stored videoDetailBean unchanged. The stored bean
        // is what fillDetail reads when the intro dialog opens.
        if (videoDetail != null) {
            this.videoDetailBean = videoDetail;

            //直播的标题
            if (!TextUtils.isEmpty(videoDetail.getSubject())) {
                liveMeetName.setText(videoDetail.getSubject());
            }
            //直播的时间
            liveMeetTime.setText(TimeRangeFormatter.formatRange(videoDetail.getStart_time(), videoDetail.getEnd_time()));
            //直播的点击量
            if (videoDetail.getLive_view_number() > 1000) {
                // The play count shows only above 1000. At exactly 1000 the view is hidden; at
                // 1001 it shows NumberFormatUtils' rendering of "1001" followed by 次播放.
                liveEnrolNumber.setVisibility(View.VISIBLE);
                liveEnrolNumber.setText(NumberFormatUtils.formatNumber(videoDetail.getLive_view_number() + "") + "次播放");
            } else {
                liveEnrolNumber.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 填充显示视频的地址
     *
     * @param videoUrlBean
     */
    @Override
    public void showVideoUrl(final VideoUrlBean videoUrlBean) {
        // A null bean changes nothing. Otherwise the bean replaces the stored one, which the
        // unfold dialogs and every click listener below read through the field.
        if (videoUrlBean != null) {
            //视频地址
            this.videoUrlBean = videoUrlBean;
            // A null article list leaves the picture-text section's visibility as it was, while an
            // empty list hides it.
            if (videoUrlBean.getArticles() != null) {

                if (videoUrlBean.getArticles().size() > 0) {
                    tuWenLayout.setVisibility(View.VISIBLE);
                    tuWenView.setVisibility(View.VISIBLE);
                } else {
                    tuWenLayout.setVisibility(View.GONE);
                    tuWenView.setVisibility(View.GONE);
                }
            }

            if (videoUrlBean.getVideos() != null) {
                //控制是否显示精彩选集和主要直播以及猜你喜欢的布局
                if (videoUrlBean.getVideos().getMain_video().size() > 0) {
                    // Each section is shown when its list has at least one item and hidden when
                    // the list is empty; the lists themselves are read without null checks.
                    mainLayout.setVisibility(View.VISIBLE);
                } else {
                    mainLayout.setVisibility(View.GONE);
                }
                if (videoUrlBean.getVideos().getFocus_video().size() > 0) {
                    focusLayout.setVisibility(View.VISIBLE);
                } else {
                    focusLayout.setVisibility(View.GONE);
                }
                if (videoUrlBean.getVideos().getLike_video().size() > 0) {
                    likeLayout.setVisibility(View.VISIBLE);
                    // The recommended section has two views, and both are toggled together.
                    likeView.setVisibility(View.VISIBLE);
                } else {
                    likeLayout.setVisibility(View.GONE);
                    likeView.setVisibility(View.GONE);
                }


                if (videoUrlBean.getVideos().getMain_video().size() > 0) {

                    mainLayout.setVisibility(View.VISIBLE);

                } else {
                    mainLayout.setVisibility(View.GONE);
                }

                if (videoUrlBean.getVideos().getMain_video().size() > 3) {
                    // Unfold views appear only past three items: three main videos show no unfold
                    // view, four show it. The recommended list uses the same threshold through a
                    // footer further down.
                    mainUnfoldView.setVisibility(View.VISIBLE);

                } else {
                    mainUnfoldView.setVisibility(View.GONE);
                }
                if (videoUrlBean.getVideos().getFocus_video().size() > 3) {
                    focusUnfoldView.setVisibility(View.VISIBLE);
                } else {
                    focusUnfoldView.setVisibility(View.GONE);
                }


            }

            //精彩选集
            LinearLayoutManager selectmanager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            // Horizontal strip of main videos, rebuilt with a new adapter on every showVideoUrl
            // call.
            mainSelectRecycler.setLayoutManager(selectmanager);
            // Without a video group the lists are bound empty.
            mainSelectAdapter = new MainVideoAdapter(videoUrlBean.getVideos() == null ? null : videoUrlBean.getVideos().getMain_video(),
                    R.layout.fragment_video_detail_selections_tiem, getContext());
            mainSelectRecycler.setAdapter(mainSelectAdapter);

            // mainSelectAdapter was assigned just above, so this always runs. The main group
            // starts as the highlighted one, and the unfold dialog copies that state when opened.
            if (mainSelectAdapter != null) {
                //默认选中精彩选集
                mainSelectAdapter.setSelect(true);
                mainSelectAdapter.notifyDataSetChanged();
            }


            mainSelectRecycler.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    //播放视频
                    if (VideoActivity.videoView != null) {
                        // Reads the field rather than the parameter, so a later showVideoUrl call
                        // changes what positions resolve to. The position indexes getMain_video()
                        // directly.
                        VideoActivity.videoView.playVideo(VideoDetailFragment.this.videoUrlBean.getVideos()
                                .getMain_video().get(position).getLink(), VideoDetailFragment.this.videoUrlBean.getVideos()
                                .getMain_video().get(position).getTitle());
                    }
                    if (mainSelectAdapter != null) {

                        mainSelectAdapter.setSelect(true);
                        mainSelectAdapter.notifyDataSetChanged();
                    }


                    // The focus and recommended adapters drop their highlight. The main unfold
                    // adapter is not touched here; it copies the strip's state the next time its
                    // dialog opens.
                    if (focusSelectAdapter != null) {
                        focusSelectAdapter.setSelect(false);
                        focusSelectAdapter.notifyDataSetChanged();
                    }

                    if (likeVideoAdapter != null) {
                        likeVideoAdapter.setSelect(false);
                        likeVideoAdapter.notifyDataSetChanged();
                    }


                    if (mainSelectAdapter != null) {
                        mainSelectAdapter.setSelectedPosition(position);
                        mainSelectAdapter.notifyDataSetChanged();
                    }
                }
            });


            //主要直播
            LinearLayoutManager focusmanager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            focusSelectRecycler.setLayoutManager(focusmanager);
            // The focus strip is not marked selected at first, so only the main group starts
            // highlighted.
            focusSelectAdapter = new FocusVideoAdapter2(videoUrlBean.getVideos() == null ? null : videoUrlBean.getVideos().getFocus_video(),
                    R.layout.fragment_video_detail_splendid_tiem, getContext());
            focusSelectRecycler.setAdapter(focusSelectAdapter);

            focusSelectRecycler.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    //播放视频
                    if (VideoActivity.videoView != null) {
                        // A focus tap highlights the focus group and clears the main and
                        // recommended groups; the focus unfold adapter picks this up the next time
                        // its dialog opens.
                        VideoActivity.videoView.playVideo(VideoDetailFragment.this.videoUrlBean.getVideos()
                                .getFocus_video().get(position).getLink(), VideoDetailFragment.this.videoUrlBean.getVideos()
                                .getFocus_video().get(position).getTitle());
                    }

                    if (mainSelectAdapter != null) {
                        mainSelectAdapter.setSelect(false);
                        mainSelectAdapter.notifyDataSetChanged();
                    }

                    if (focusSelectAdapter != null) {
                        focusSelectAdapter.setSelect(true);
                        focusSelectAdapter.notifyDataSetChanged();
                    }

                    if (likeVideoAdapter != null) {
                        likeVideoAdapter.setSelect(false);
                        likeVideoAdapter.notifyDataSetChanged();
                    }


                    //设置在列表中的状态
                    if (focusSelectAdapter != null) {
                        focusSelectAdapter.setSelectedPosition(position);
                        focusSelectAdapter.notifyDataSetChanged();
                    }

                }
            });


            //猜你喜欢的数据，超过3条时只显示前3条并加上展开的footer
            likeVideos.clear();

            // Stays null unless there are more than three recommended videos. With no videos or no
            // recommended list, likeVideos stays empty and no footer is added.
            View footerView = null;
            if (videoUrlBean.getVideos() != null) {
                if (videoUrlBean.getVideos().getLike_video() != null) {

                    if (videoUrlBean.getVideos().getLike_video().size() > 3) {
                        // rootLayout only supplies layout params here; the footer is attached to
                        // the list by addFooterView below, not to rootLayout.
                        footerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_video_detail_guess_footer_item, rootLayout, false);
                        // Copies the first three recommended videos; the rest wait until the
                        // footer is tapped.
                        for (int i = 0; i < 3; i++) {
                            likeVideos.add(videoUrlBean.getVideos().getLike_video().get(i));
                        }
                    } else {
                        likeVideos.addAll(videoUrlBean.getVideos().getLike_video());
                    }
                }
            }

            //猜你喜欢的列表
            LinearLayoutManager likeManager = new LinearLayoutManager(getContext());
            likeRecycler.setLayoutManager(likeManager);

            // Bound to likeVideos, which at this point holds either the first three recommended
            // videos or all of them.
            likeVideoAdapter = new LikeVideoAdapter(likeVideos, R.layout.fragment_video_detail_guess_item, getContext());
            likeRecycler.setAdapter(likeVideoAdapter);

            if (footerView != null) {
                likeRecycler.addFooterView(footerView);
            }
            if (footerView != null) {
                final View footer = footerView;
                // Tapping the footer removes it and refills likeVideos with every recommended
                // video. With five items, the list goes from three rows plus the footer to all
                // five rows.
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (videoUrlBean.getVideos() != null) {
                            if (videoUrlBean.getVideos().getLike_video() != null) {
                                if (footer != null) {
                                    likeRecycler.removeFooterView(footer);
                                }
                                likeVideos.clear();
                                likeVideos.addAll(videoUrlBean.getVideos().getLike_video());
                                likeVideoAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                });
            }

            // mainSelectAdapter is assigned earlier in this method, so this block always runs, and
            // the recommended click listener and the article display are always set up.
            if (mainSelectAdapter != null) {

                likeRecycler.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick( int position) {

                        //播放视频
                        if (VideoActivity.videoView != null) {
                            // The position indexes the full recommended list. Because likeVideos
                            // is either its first three items or all of it, the tapped row and the
                            // played video match.
                            VideoActivity.videoView.playVideo(VideoDetailFragment.this.videoUrlBean.getVideos()
                                    .getLike_video().get(position).getLink(), VideoDetailFragment.this.videoUrlBean.getVideos()
                                    .getLike_video().get(position).getTitle());
                        }

                        // The recommended group takes the highlight, and the main and focus groups
                        // clear theirs.
                        if (mainSelectAdapter != null) {
                            mainSelectAdapter.setSelect(false);
                            mainSelectAdapter.notifyDataSetChanged();
                        }

                        if (focusSelectAdapter != null) {
                            focusSelectAdapter.setSelect(false);
                            focusSelectAdapter.notifyDataSetChanged();
                        }
                        //设置推荐直播在列表中的位置状态
                        if (likeVideoAdapter != null) {
                            likeVideoAdapter.setSelect(true);
                            likeVideoAdapter.notifyDataSetChanged();
                        }


                        if (likeVideoAdapter != null) {
                            likeVideoAdapter.setSelectedPosition(position);
                            likeVideoAdapter.notifyDataSetChanged();
                        }
                    }
                });

                //图文的九宫格显示
                if (videoUrlBean.getArticles() != null && videoUrlBean.getArticles().size() > 0) {

                    //显示图片
                    if (videoUrlBean.getArticles().get(0).getImages() != null) {
                        // Only the first article is shown: its images go to the nine-grid, then
                        // its content and its time fill the text views below.
                        nineGridLayout.setUrlList(videoUrlBean.getArticles().get(0).getImages());
                    }
                    //显示内容的内容
                    if (videoUrlBean.getArticles().get(0).getContent() != null) {
                        contentText.setText(videoUrlBean.getArticles().get(0).getContent());
                    }

                    //显示时间
                    if (videoUrlBean.getArticles().get(0).getShow_at() != null) {
                        // Exceptions from the split or the lookups are caught, and the time text
                        // is then left as it was.
                        try {
                            if (videoUrlBean.getArticles().get(0).getShow_at() != null) {
                                // Keeps the last space-separated token when there are at least
                                // two, so "x y" gives "y". A value with no spaces sets empty text.
                                String[] array = videoUrlBean.getArticles().get(0).getShow_at().split(" ");
                                String time = "";
                                if (array.length > 1) {
                                    time = array[array.length - 1];
                                }
                                showAtText.setText(time);
                            }
                        } catch (Exception e) {

                        }

                    }

                }

            }


        }

    }

}
