/*
 * Bottom-anchored dialog that shows the details of one live session from a LivesBean.LiveBean. The
 * constructor inflates the layout and looks up the views, then copies the bean's non-null fields
 * into strings and writes them to the poster, name, time, address and visibility views. show()
 * places the window at the bottom of the screen with a slide animation style and full width, and
 * the OK text forwards clicks to a SingleButtonDialog.SingleOkListener.
 */
package com.lorratia.liao.conferencelive.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.baselibrary.view.recycler_view.WrapRecyclerView;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.LivesBean;

import org.xutils.x;

/**
 * 点击直播时，弹出该对话框
 * 展示信息
 */

public class LiveDetailDialog extends Dialog{

    private TextView meetNameView;
    private TextView addressView;
    private TextView masterView;
    private TextView timeView;
    private TextView stateView;
    private TextView enrolNumberView;
    private WrapRecyclerView recyclerView;
    private WrapRecyclerView guestRecycler;  //嘉宾
    private WrapRecyclerView masterRecycler;  //主办方
    private TextView okView;

    private ImageView posterView;

    /**
     * The bean passed to the constructor; it may be null, in which case every string field stays
     * null and no view is filled.
     */
    private final LivesBean.LiveBean liveBean;

    private String meetName;
    private String isOpen;
    private String startTime;
    private String address;
    private String description;
    private String posterImg;    //海报图片
    private String sponsor;  //主办方
    private String guest;    //嘉宾

    public LiveDetailDialog(Context context, LivesBean.LiveBean liveBean) {
        super(context, R.style.Dialog);

        this.liveBean = liveBean;

        // initViews must run first, because bindData writes straight into the views that
        // findViewById assigns there.
        initViews();
        bindData();
    }

    /**
     * 绑定直播数据
     */
    private void bindData() {
        // Each field is copied only when its getter returns non-null, so a missing value leaves
        // the field null and the matching view keeps its layout text.
        if (liveBean != null) {
            if (liveBean.getPoster_img() != null) {
                posterImg = liveBean.getPoster_img();
            }
            if (liveBean.getSubject() != null) {
                meetName = liveBean.getSubject();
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
                sponsor = liveBean.getSponsor();
            }
            if (liveBean.getGuest() != null) {
                guest = liveBean.getGuest();
            }
        }

        // The poster string goes to the xUtils image loader, which fills posterView from that
        // address.
        if (posterImg != null) {
            //poster图片不为空，设置
            x.image().bind(posterView, posterImg);
        }
        if (meetName != null) {
            //会议名
            meetNameView.setText(meetName);
        }
        if (startTime != null) {
            //开始时间
            timeView.setText(startTime);
        }
        if (address != null) {
            //地点
            addressView.setText(address);
        }
        if (isOpen != null) {
            //是否公开
            if (isOpen.equals("1")) {
                stateView.setText("直播观看：公开");
            }else {
                stateView.setText("直播观看：私密");
            }
        }
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        setContentView(R.layout.dialog_details);

        //获取控件
        posterView = findViewById(R.id.live_meet_poster);
        meetNameView = findViewById(R.id.live_meet_name);
        addressView = findViewById(R.id.live_meet_address);
        masterView = findViewById(R.id.live_meet_master);
        timeView = findViewById(R.id.live_meet_time);
        stateView = findViewById(R.id.live_meet_state);
        enrolNumberView = findViewById(R.id.live_enrol_number);
        recyclerView = findViewById(R.id.live_recycler_view);
        guestRecycler = findViewById(R.id.live_recycler_guest);
        masterRecycler = findViewById(R.id.live_meet_master_lv);
        okView = findViewById(R.id.dialog_ok_text);
    }

    /**
     * Wraps the listener so that a null listener makes the OK text do nothing when clicked; a
     * later call replaces the earlier handler.
     */
    public void setOnOkClickListener(final SingleButtonDialog.SingleOkListener okListener) {
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onOkClick(v);
                }
            }
        });
    }

    public void show() {
        super.show();

        //对话框框从屏幕底部弹出和消失
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM); // 设置dialog显示在底部
        window.setWindowAnimations(R.style.AnimBottom); // 添加动画
        window.setAttributes(window.getAttributes());
        //充满屏幕
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
    }

    public void dismiss() {
        super.dismiss();
    }
}
