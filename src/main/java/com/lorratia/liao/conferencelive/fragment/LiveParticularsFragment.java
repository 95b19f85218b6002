/*
 * Shows the details of one meeting taken from fragment arguments: LIVE_KEY chooses the START or
 * END branch, and LIVE_DATA carries a LivesBean.LiveBean. initListeners first copies the bean's
 * text fields into string fields and fills the organiser lines. It then renders name, time,
 * address, dial-in HTML, public state and guest list from those fields. Both branches read the
 * same fields, and only END also fills the co-organiser line. Tapping the address tries one map
 * app, then another, then shows a toast.
 */
package com.lorratia.liao.conferencelive.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lorratia.liao.baselibrary.base.BaseFragment;
import com.lorratia.liao.baselibrary.view.recycler_view.WrapRecyclerView;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.adapter.LiveGuestAdapter;
import com.lorratia.liao.conferencelive.bean.LiveGuestBean;
import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.bean.SponsorBean;
import com.lorratia.liao.conferencelive.utils.DisplayUtils;
import com.lorratia.liao.conferencelive.utils.ToastUtils;

import java.util.List;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * <p>描述：会议介绍页面Fragment</p>
 */
public class LiveParticularsFragment extends BaseFragment {

    // 会议名称
    @ViewInject(R.id.live_meet_name)
    private TextView meetNameView;
    // 直播地址
    @ViewInject(R.id.live_meet_address)
    private TextView addressView;
    // 直播时间
    @ViewInject(R.id.live_meet_time)
    private TextView timeView;
    // 直播状态
    @ViewInject(R.id.live_meet_state)
    private TextView stateView;
    // 拨号入会
    @ViewInject(R.id.live_meet_dial)
    private WebView dialWebView;
    // 支持单位
    @ViewInject(R.id.supporter_company)
    private TextView supporterView;
    // 主办单位
    @ViewInject(R.id.sponsor_company)
    private TextView sponsorView;
    // 承办单位
    @ViewInject(R.id.undertaker_company)
    private TextView undertakerView;
    // 协办单位
    @ViewInject(R.id.co_sponsor_company)
    private TextView coSponsorView;
    // 嘉宾列表布局
    @ViewInject(R.id.live_recycler_guest)
    private WrapRecyclerView guestRecycler;

    // 数据
    private String subject;          // 会议名称
    /**
     * These fields stay null unless the chosen branch finds a value, and each null field leaves
     * its view as laid out.
     */
    private String startTime;       // 直播时间
    private String address;         // 直播地址
    /**
     * A JSON array string, parsed into guests only at render time.
     */
    private String guestData;       // 嘉宾数据
    /**
     * HTML rendered in the WebView, with a style block added in front just before loading.
     */
    private String description;     // 拨号入会
    /**
     * Compared with "1" to choose between the public and private label.
     */
    private String isOpen;          // 是否公开

    @Override
    protected void initData() {
        // Only the address view gets a click listener; onViewClicked opens a map with the stored
        // address.
        addressView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // The arguments must be non-null here. With no LIVE_KEY, or any value other than START or
        // END, the code goes straight to rendering with every field null, so no view is changed.
        Bundle bundle = getArguments();
        if (bundle.getString("LIVE_KEY") != null) {
            // 通过传递过来的Key判断请求哪种类型的数据
            String keyBean = bundle.getString("LIVE_KEY");
            switch (keyBean) {
                case "START":// 正在直播

                    // LIVE_DATA must hold a serialized LivesBean.LiveBean; a null bean leaves
                    // every field null.
                    LivesBean.LiveBean startBean = (LivesBean.LiveBean) bundle.getSerializable("LIVE_DATA");
                    if (startBean != null) {
                        if (startBean.getSubject() != null) {
                            subject = startBean.getSubject();
                        }
                        if (startBean.getStart_time() != null) {
                            startTime = startBean.getStart_time();
                        }
                        if (startBean.getAddress() != null) {
                            address = startBean.getAddress();
                        }
                        if (startBean.getDescription() != null) {
                            description = startBean.getDescription();
                        }
                        if (startBean.getIs_open() != null) {
                            isOpen = startBean.getIs_open();
                        }
                        // Company names are joined with " | " between them and no trailing
                        // separator: companies A, B and C give "A | B | C", and a single company
                        // gives "A". An empty or missing list hides the line.
                        if (startBean.getSupporter() != null && startBean.getSupporter().size() > 0) {
                            // 支持单位有多个的情况
                            supporterView.setVisibility(View.VISIBLE);
                            // 保存单位数据
                            StringBuffer mStringBuilder = new StringBuffer();
                            for (int i = 0; i < startBean.getSupporter().size(); i++) {
                                if (i != startBean.getSupporter().size() - 1) {
                                    mStringBuilder.append(startBean.getSupporter().get(i).getCompany() + " | ");
                                } else {
                                    mStringBuilder.append(startBean.getSupporter().get(i).getCompany());
                                }
                            }
                            supporterView.setText("支持单位：" + mStringBuilder.toString());
                        } else {
                            supporterView.setVisibility(View.GONE);
                        }
                        // Unlike supporter and undertaker, the sponsor arrives as a JSON string
                        // and is parsed into SponsorBean items before the same join. A null
                        // sponsor string leaves the view's visibility untouched, while an empty
                        // parsed list hides it.
                        if (startBean.getSponsor() != null) {
                            // 主办单位有多个的情况
                            List<SponsorBean> sponsorBeans = JSONArray.parseArray(startBean.getSponsor(), SponsorBean.class);
                            if (sponsorBeans != null && sponsorBeans.size() > 0) {
                                sponsorView.setVisibility(View.VISIBLE);
                                // 保存单位数据
                                StringBuffer mStringBuilder = new StringBuffer();
                                for (int i = 0; i < sponsorBeans.size(); i++) {
                                    if (i != sponsorBeans.size() - 1) {
                                        mStringBuilder.append(sponsorBeans.get(i).getCompany() + " | ");
                                    } else {
                                        mStringBuilder.append(sponsorBeans.get(i).getCompany());
                                    }
                                }
                                sponsorView.setText("主办单位：" + mStringBuilder.toString());
                            } else {
                                sponsorView.setVisibility(View.GONE);
                            }
                        }
                        if (startBean.getUndertaker() != null && startBean.getUndertaker().size() > 0) {
                            // 承办单位有多个的情况
                            undertakerView.setVisibility(View.VISIBLE);
                            // 保存单位数据
                            StringBuffer mStringBuilder = new StringBuffer();
                            for (int i = 0; i < startBean.getUndertaker().size(); i++) {
                                if (i != startBean.getUndertaker().size() - 1) {
                                    mStringBuilder.append(startBean.getUndertaker().get(i).getCompany() + " | ");
                                } else {
                                    mStringBuilder.append(startBean.getUndertaker().get(i).getCompany());
                                }
                            }
                            undertakerView.setText("承办单位：" + mStringBuilder.toString());
                        } else {
                            undertakerView.setVisibility(View.GONE);
                        }
                        // The guest JSON is kept as a string here and parsed after the switch.
                        if (startBean.getGuest() != null) {
                            guestData = startBean.getGuest();
                        }
                    }

                    break;
                // The same steps as START plus one co-organiser line; START never changes
                // coSponsorView, so in that case its visibility comes from the layout.
                case "END": // 端播放

                    LivesBean.LiveBean endBean = (LivesBean.LiveBean) bundle.getSerializable("LIVE_DATA");
                    if (endBean != null) {
                        if (endBean.getSubject() != null) {
                            subject = endBean.getSubject();
                        }
                        if (endBean.getStart_time() != null) {
                            startTime = endBean.getStart_time();
                        }
                        if (endBean.getAddress() != null) {
                            address = endBean.getAddress();
                        }
                        if (endBean.getDescription() != null) {
                            description = endBean.getDescription();
                        }
                        if (endBean.getIs_open() != null) {
                            isOpen = endBean.getIs_open();
                        }
                        if (endBean.getSupporter() != null && endBean.getSupporter().size() > 0) {
                            // 支持单位有多个的情况
                            supporterView.setVisibility(View.VISIBLE);
                            // 保存单位数据
                            StringBuffer mStringBuilder = new StringBuffer();
                            for (int i = 0; i < endBean.getSupporter().size(); i++) {
                                if (i != endBean.getSupporter().size() - 1) {
                                    mStringBuilder.append(endBean.getSupporter().get(i).getCompany() + " | ");
                                } else {
                                    mStringBuilder.append(endBean.getSupporter().get(i).getCompany());
                                }
                            }
                            supporterView.setText("支持单位：" + mStringBuilder.toString());
                        } else {
                            supporterView.setVisibility(View.GONE);
                        }
                        if (endBean.getSponsor() != null) {
                            // 主办单位有多个的情况
                            List<SponsorBean> sponsorBeans = JSONArray.parseArray(endBean.getSponsor(), SponsorBean.class);
                            if (sponsorBeans != null && sponsorBeans.size() > 0) {
                                sponsorView.setVisibility(View.VISIBLE);
                                // 保存单位数据
                                StringBuffer mStringBuilder = new StringBuffer();
                                for (int i = 0; i < sponsorBeans.size(); i++) {
                                    if (i != sponsorBeans.size() - 1) {
                                        mStringBuilder.append(sponsorBeans.get(i).getCompany() + " | ");
                                    } else {
                                        mStringBuilder.append(sponsorBeans.get(i).getCompany());
                                    }
                                }
                                sponsorView.setText("主办单位：" + mStringBuilder.toString());
                            } else {
                                sponsorView.setVisibility(View.GONE);
                            }
                        }
                        if (endBean.getUndertaker() != null && endBean.getUndertaker().size() > 0) {
                            // 承办单位有多个的情况
                            undertakerView.setVisibility(View.VISIBLE);
                            // 保存单位数据
                            StringBuffer mStringBuilder = new StringBuffer();
                            for (int i = 0; i < endBean.getUndertaker().size(); i++) {
                                if (i != endBean.getUndertaker().size() - 1) {
                                    mStringBuilder.append(endBean.getUndertaker().get(i).getCompany() + " | ");
                                } else {
                                    mStringBuilder.append(endBean.getUndertaker().get(i).getCompany());
                                }
                            }
                            undertakerView.setText("承办单位：" + mStringBuilder.toString());
                        } else {
                            undertakerView.setVisibility(View.GONE);
                        }
                        // Co-organisers use the same " | " join, and an empty or missing list
                        // hides the line.
                        if (endBean.getCo_sponsor() != null && endBean.getCo_sponsor().size() > 0) {
                            // 协办单位有多个的情况
                            coSponsorView.setVisibility(View.VISIBLE);
                            // 保存单位数据
                            StringBuffer mStringBuilder = new StringBuffer();
                            for (int i = 0; i < endBean.getCo_sponsor().size(); i++) {
                                if (i != endBean.getCo_sponsor().size() - 1) {
                                    mStringBuilder.append(endBean.getCo_sponsor().get(i).getCompany() + " | ");
                                } else {
                                    mStringBuilder.append(endBean.getCo_sponsor().get(i).getCompany());
                                }
                            }
                            coSponsorView.setText("协办单位：" + mStringBuilder.toString());
                        } else {
                            coSponsorView.setVisibility(View.GONE);
                        }
                        if (endBean.getGuest() != null) {
                            guestData = endBean.getGuest();
                        }
                    }

                    break;
            }
        }
        // 会议名称
        if (subject != null) {
            meetNameView.setText(subject);
        }
        // 直播时间
        if (startTime != null) {
            // Time is split on spaces into a date and, as the last piece, a clock time, and the
            // date's dash-separated parts are joined again with slashes, so "a-b-c t" becomes
            // "a/b/c t". If the date has fewer than two parts, the view is set to an empty string.
            // Any exception while parsing is swallowed and the view keeps its old text.
            try {
                String time = "";
                String[] str = startTime.split(" ");
                if (str.length >= 1) {
                    String date = str[0];
                    String times = str[str.length - 1];
                    String[] dateWeek = date.split("-");
                    if (dateWeek.length >= 2) {
                        time = dateWeek[0] + "/" + dateWeek[1] + "/" + dateWeek[2] + " " + times;
                    }
                }
                timeView.setText(time);
            } catch (Exception ignored) {
            }
        }
        // 直播地址
        if (address != null) {
            addressView.setText(address);
        }
        // 拨号入会
        if (description != null) {
            // Single-column layout, a wide viewport and overview mode together fit the HTML to the
            // view's width.
            WebSettings webSettings = dialWebView.getSettings();
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            //设置webview自适应屏幕大小
            webSettings.setUseWideViewPort(true);
            //将图片调整到适合webview的大小
            webSettings.setLoadWithOverviewMode(true);
            // The style block stretches images to full width and sets the paragraph font size from
            // DisplayUtils.spToPx for 18 sp. It is added in front of the description, so the field
            // itself then holds the styled HTML.
            String digest = "<style>img{width: 100%}; p{font-size:" + DisplayUtils.spToPx(getContext(), 18) + "px}</style>";
            description = digest + description;
            // No base URL is given, so the HTML loads as a standalone page decoded as UTF-8.
            dialWebView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
        }
        // 直播公开状态
        if (isOpen != null) {
            // Only the exact string "1" counts as public; any other non-null value shows the
            // private label.
            if (isOpen.equals("1")) {
                stateView.setText("直播观看：公开");
            } else {
                stateView.setText("直播观看：私密");
            }
        }
        // 嘉宾列表
        if (guestData != null) {
            // Unlike the guest fragment, there is no placeholder for an empty guest list here; the
            // list is simply not set up.
            List<LiveGuestBean> guests = JSONArray.parseArray(guestData, LiveGuestBean.class);
            if (guests.size() > 0) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                guestRecycler.setLayoutManager(layoutManager);
                // Vertical is already LinearLayoutManager's default orientation, so this call only
                // restates it after the manager is attached.
                layoutManager.setOrientation(OrientationHelper.VERTICAL);
                guestRecycler.setAdapter(new LiveGuestAdapter(guests, R.layout.fragment_live_guest_item, getContext()));
            }
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_live_particulars, container, false);
        // Fills the @ViewInject fields; every other method in this class reads views that stay
        // null until this has run.
        x.view().inject(this, rootView);
        return rootView;
    }

    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.live_meet_address:
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // URI scheme, so each catch falls through to the next option: first a geocoder URI
                // for one map app, then a navigation URI for another, then a toast. The address is
                // URI-encoded so that spaces and non-ASCII text survive in the query.
                try {
                    // 尝试调起百度地图
                    Intent intents = new Intent();
                    intents.setData(Uri.parse(
                            "baidumap://map/geocoder?src=openApiDemo&address=" + Uri.encode(address)));
                    startActivity(intents);
                } catch (Exception e) {
                    try {
                        // 尝试调起高德地图进行导航
                        Intent intents = new Intent();
                        intents.setData(Uri
                                .parse("androidamap://navi?poiname=" + Uri.encode(address)));
                        startActivity(intents);
                    } catch (Exception e1) {
                        // 提示框
                        ToastUtils.INSTANCE.showToast(getContext(), "您未安装高德地图或百度地图");
                    }

                }
                break;
        }
    }
}
