/*
 * Shows the user's meeting subscriptions as a paged list and lets them scan a QR code to confirm a
 * login. The presenter loads pages of ten through loadSubscribes and answers through
 * showSubscribe, showMessage or hideProgress. Pull-to-refresh resets page to 1 and clears
 * subscribeList in place, load-more raises page by one, and each reply is appended to the list the
 * adapter holds. Tapping an item asks the presenter for that meeting's live data, and showLive
 * opens one of three screens by its status. The scan flow runs from the right-hand title text
 * through the camera permission check, onActivityResult and presenter login to showLoginUser, with
 * key carrying the scanned value between them.
 */
package com.lorratia.liao.conferencelive.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratia.liao.baselibrary.view.recycler_view.OnItemClickListener;
import com.lorratia.liao.baselibrary.view.recycler_view.WrapRecyclerView;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.adapter.SubscribeAdapter;
import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.bean.LoginUserInfoBean;
import com.lorratia.liao.conferencelive.bean.UserLiveSubscribeBean;
import com.lorratia.liao.conferencelive.presenter.LiveSubscribePresenter2;
import com.lorratia.liao.conferencelive.view.LiveSubscribeView;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.utils.Base64Utils;
import com.lorratia.liao.conferencelive.utils.QrCodeUtils;
import com.lorratia.liao.conferencelive.utils.RefreshHeaderView;
import com.lorratia.liao.conferencelive.utils.video.live.LiveVideoActivity;
import com.lorratia.liao.conferencelive.utils.video.video.VideoActivity;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我参与的会议
 */
public class MineMeetingActivity extends BaseMvpActivity<LiveSubscribePresenter2> implements LiveSubscribeView {

    //相机权限请求码
    private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 17;

    //返回按钮
    @ViewInject(R.id.back)
    private View backView;
    //返回文字
    @ViewInject(R.id.back_text)
    private TextView backTextView;
    //返回图片
    @ViewInject(R.id.back_img)
    private ImageView backImageView;
    //标题文字
    @ViewInject(R.id.m_title)
    private TextView titleText;
    //右上角文字
    @ViewInject(R.id.m_right_tv)
    private TextView rightTextView;
    //刷新布局
    private SmartRefreshLayout refreshLayout;
    //没网显示控件
    private LinearLayout noNetView;
    //无数据显示
    private  LinearLayout noDataView;
    //无网络中的重试
    private TextView  noNetButton;
    //自定义的RecyclerView
    private WrapRecyclerView recyclerView;
    //线性布局
    private LinearLayoutManager layoutManager;
    //自定义适配器
    private SubscribeAdapter adapter;
    //获取直播信息集合
    private List<UserLiveSubscribeBean.LiveSubscribeBean> subscribeList;
    //加载条
    @ViewInject(R.id.avi)
    private AVLoadingIndicatorView loadingView;

    //扫码获取到的key值
    private String key="";

    //显示接口中第几页参数
    private int page = 1;

    /**
     * Success path for every page request. It always puts the list back over the no-network view
     * and ends both indicators, even when beans is null, in which case nothing else changes.
     */
    @Override
    public void showSubscribe(UserLiveSubscribeBean beans) {
        noNetView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (refreshLayout != null){
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
        }
        if (null != beans){
            // A page is appended only while it lies within the page count. With a page count of 3,
            // a load-more that raises page to 4 shows the no-more-data toast and adds nothing.
            if (beans.getPageCount() >= page){
                // Appends into the same list instance the adapter was built on, so
                // notifyDataSetChanged is enough to show the new rows.
                subscribeList.addAll(beans.getLiveSubscribe());

                // An empty first page leaves the list empty and brings up the no-data view
                // instead.
                if (subscribeList.size()>0){
                    noDataView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }else{
                    noDataView.setVisibility(View.VISIBLE);
                }

            }else{
                //没有数据了
                ToastUtils.INSTANCE.showToast(this,"没有更多数据了");
            }
        }
    }


    /**
     * Error path. It ends both refresh indicators and swaps the list for the no-data view, until
     * the next page arrives.
     */
    @Override
    public void showMessage(String message) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
        }
        noDataView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Network-failure path. The retry button reruns initListeners from page 1, which builds a new
     * list and adapter. Any exception in here is swallowed.
     */
    @Override
    public void hideProgress() {
        try {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
            noNetView.setVisibility(View.VISIBLE);
            // The listener is set again on each network failure and replaces the previous one.
            noNetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // page must be reset before initListeners, which sends it in its request.
                    page = 1;
                    initListeners();
                    noNetView.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
        }
    }


    @Override
    public void showLoginUser(LoginUserInfoBean bean) {
        // Opens the authorization confirm screen with the user info and the key taken from the
        // last scanned code in onActivityResult.
        Intent intent = new Intent(MineMeetingActivity.this,ScanAuthConfirmActivity.class);
        intent.putExtra("INFO_DATA",bean);
        intent.putExtra("KEY",key);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_up_anim,0);
    }

    /**
     * Routes by stream state. A push status of PUSH_ING opens the live player with StartBean.
     * Otherwise a play status of PLAY_OFF opens the waiting screen with WaitBean, and any other
     * play status opens the playback screen with EndBean. A null bean, or either status being
     * null, does nothing.
     */
    @Override
    public void showLive(LivesBean.LiveBean bean) {
        Intent intent = new Intent();
        if (bean!=null&&bean.getPush_status()!=null&&bean.getPlay_status()!=null){
            //根据直播状态跳转页面
            if(bean.getPush_status().equals("PUSH_ING")){
                intent.putExtra("StartBean",bean);
                intent.setClass(this, LiveVideoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_start, 0);
            }else {
                if (bean.getPlay_status().equals("PLAY_OFF")){
                    intent.putExtra("WaitBean",bean);
                    intent.setClass(this,SubscribeActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_start, 0);
                }else {
                    intent.putExtra("EndBean",bean);
                    intent.setClass(this,VideoActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_start, 0);
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on resultCode, not requestCode. Only 161 is handled, and every other result
        // is ignored.
        final String result = QrCodeUtils.getScanResult(resultCode, data);
        //处理扫描结果
        switch (resultCode) {
            case 161:
                // The result is split on slashes, so it must have more than three parts, with
                // login as the fourth part and a non-empty last part. For example, a scheme, the
                // empty part left by a double slash, a host, then login and a token give five
                // parts, with login at index 3 and the token last.
                String[] split = result.split("/");
                if (split.length>3) {
                    String startStr = split[3];

                    if ("login".equals(startStr)&&!TextUtils.isEmpty(split[split.length-1])) {
                        //有效的扫码登录授权、网页信息解析出来
                        String loginKey = split[split.length-1];
                        // The last part is Base64-decoded into JSON, and its key field is kept in
                        // key for showLoginUser and sent to the presenter. Malformed JSON or a
                        // missing key field is only printed, and no login is sent.
                        loginKey = Base64Utils.decode(loginKey);
                        try {
                            JSONObject jsonObject = new JSONObject(loginKey);
                            key = jsonObject.getString("key");
                            getPresenter().login(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onViewClicked(View view) {
        // Back closes the screen with an exit animation. The right-hand text starts the QR scanner
        // directly below API 23 or when the camera is already granted. Otherwise it asks for the
        // camera permission, and the scanner is started from onRequestPermissionsResult.
        switch (view.getId()) {
            case R.id.back:
                finish();
                //退出页面缩放效果
                overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.m_right_tv:
                if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
                    if (ContextCompat.checkSelfPermission(MineMeetingActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MineMeetingActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CALL_CAMERA);
                    } else {
                        QrCodeUtils.startCaptureActivity(this);
                    }
                }else{
                    QrCodeUtils.startCaptureActivity(this);

                }
                break;

            default:
                break;
        }
    }

    //回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Starts the scanner only when the first grant result for the camera request is granted.
        // An empty result array counts as a denial and shows the toast.
        switch (requestCode){
            case  MY_PERMISSIONS_REQUEST_CALL_CAMERA:
                if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    QrCodeUtils.startCaptureActivity(this);

                }else {
                    Toast.makeText(this, "禁止权限后，部分功能将不能正常使用", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void initParams() {
        // Inflates the layout and then injects the @ViewInject fields. The back views, title,
        // right text and loading view stay null until this has run.
        setContentView(R.layout.activity_mine_meeting);
        attachSwipeBack();
        x.view().inject(this);
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initData() {
        //初始化监听
        backView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);

        refreshLayout.setDragRate(0.35f);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page 1 and clears the list in place before the request, so
                // the reply becomes the only data. No loading view is passed, so only the pull
                // header shows progress.
                page = 1;
                if (subscribeList != null) {
                    subscribeList.clear();
                    adapter.notifyDataSetChanged();
                }
                // Page number and page size go as strings, and each request asks for 10 items.
                getPresenter().loadSubscribes(page+"","10",null);
            }
        });
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // page is raised before the request, so showSubscribe compares the reply's page
                // count with the new page.
                page += 1;
                getPresenter().loadSubscribes(page+"","10",null);
            }
        });

        /**
         * 自定义点击事件
         */
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes subscribeList directly. The meeting id is sent with the loading
                // view, and the reply arrives in showLive.
                if (subscribeList!=null){
                    String id = subscribeList.get(position).getMeeting().getId();
                    getPresenter().loadLive(id,loadingView);
                }
            }
        });
    }

    /**
     * Each call replaces subscribeList and the adapter, so rows from earlier pages are dropped.
     * This request passes loadingView, so a spinner shows during the first load.
     */
    @Override
    protected void initListeners() {
        subscribeList = new ArrayList<>();
        adapter = new SubscribeAdapter(this,subscribeList);
        recyclerView.setAdapter(adapter);
        //调用我参与的会议数据
        getPresenter().loadSubscribes(page+"","10",loadingView);
    }

    @Override
    protected void initViews() {
        //获取id
        recyclerView = findViewById(R.id.recyclerView);
        // 刷新
        refreshLayout = findViewById(R.id.out_refresh);
        noDataView = findViewById(R.id.no_data);
        noNetView = findViewById(R.id.no_net);
        //找到noNet布局中的重试按钮
        noNetButton = noNetView.findViewById(R.id.no_net_button);

        refreshLayout.setDragRate(0.35f);
        // The header is drawn without moving the list content down as it is pulled.
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(this));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);

        //返回样式
        backImageView.setImageResource(R.drawable.back);
        //返回标题样式
        backTextView.setText("返回");
        //标题
        titleText.setText("会议");

        //右上角文字样式
        rightTextView.setText("发布会议");
        rightTextView.setTextColor(ContextCompat.getColor(this, R.color.app_theme_normal_color));
    }

    @Override
    public LiveSubscribeView createView() {
        return this;
    }

    @Override
    public LiveSubscribePresenter2 createPresenter() {
        // The activity is its own view, and the presenter receives it twice, as context and as
        // LiveSubscribeView.
        return new LiveSubscribePresenter2(this, this);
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
}
