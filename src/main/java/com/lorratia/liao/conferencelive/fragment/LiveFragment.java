/*
 * Shows the conference live list: a presenter built in createPresenter loads a LivesBean and calls
 * back showLives, showMessage or hideProgress on this fragment, which is its own view. A load
 * starts from initListeners, on every onResume, on pull-to-refresh, from the retry button and on a
 * REFRESH_LIVE_DATA broadcast. The receiver for that broadcast is registered when the view is
 * created and unregistered in onDestroy. The single LivesBean holds three lists (live, preview and
 * playback), and list positions map onto them in that order to pick which activity to open. The
 * camera button checks the camera permission before it opens the QR scanner.
 */
package com.lorratia.liao.conferencelive.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorratia.liao.baselibrary.view.recycler_view.OnItemClickListener;
import com.lorratia.liao.baselibrary.view.recycler_view.WrapRecyclerView;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.activity.SubscribeActivity;
import com.lorratia.liao.conferencelive.adapter.LiveListAdapter;
import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.presenter.LiveListPresenter;
import com.lorratia.liao.conferencelive.utils.QrCodeUtils;
import com.lorratia.liao.conferencelive.utils.RefreshHeaderView;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.utils.video.live.LiveVideoActivity;
import com.lorratia.liao.conferencelive.utils.video.video.VideoActivity;
import com.lorratia.liao.conferencelive.view.LivesView;
import com.lorratia.liao.framelibrary.base.BaseMvpFragment;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.BaseView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * <p>描述：直播列表板块Fragment</p>
 */
public class LiveFragment extends BaseMvpFragment implements LivesView {

    // 直播列表数据源
    private LivesBean livesBean;
    // 直播列表内容布局
    @ViewInject(R.id.live_recycler_view)
    private WrapRecyclerView recyclerView;
    // 直播列表数据适配器
    private LiveListAdapter adapter;
    // 直播列表数据
    private List<LivesBean> livesList;
    // 相机控件
    @ViewInject(R.id.live_pvk)
    private ImageView cameraButton;
    // 下拉刷新控件
    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    // 搜索控件
    @ViewInject(R.id.search_button)
    private View searchButton;
    // 无数据
    @ViewInject(R.id.no_data)
    private View noDataView;
    // 无网络连接
    @ViewInject(R.id.no_net)
    private View noNetView;
    // 无网络控件
    @ViewInject(R.id.no_net_button)
    private View retryButton;

    @Override
    public BasePresenter createPresenter() {
        // Every later getPresenter() cast in this class depends on this being a LiveListPresenter.
        return newPresenter();
    }

    @Override
    public BaseView createView() {
        // The fragment itself is the view the presenter calls back, through showLives, showMessage
        // and hideProgress.
        return getLivesView();
    }

    @Override
    public void showMessage(String msg) {
        // Stops any running pull-to-refresh animation before the message is shown; noNetView is
        // shown for every message, and its retry button starts a new load.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        noNetView.setVisibility(View.VISIBLE);
        ToastUtils.INSTANCE.showToast(getContext(), msg);
    }

    @Override
    public void hideProgress() {
        // Like showMessage, this stops the refresh indicator and shows noNetView, but without a
        // toast; only showLives hides noNetView again.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so coming back from a detail screen refreshes the list; false
        // is passed here, while initListeners and the retry button pass true.
        super.onResume();
        ((LiveListPresenter) getPresenter()).loadLives(false);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 17 matches the request made by the camera button in onViewClicked; only the first
        // result is checked because only the camera permission is requested, and an empty
        // grantResults array falls through to the denial toast.
        switch (requestCode) {
            // 相机权限请求码
            case 17:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    QrCodeUtils.startCaptureActivity(getContext());
                } else {
                    Toast.makeText(getContext(), "禁止权限后，部分功能将不能正常使用", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void initData() {
        // 设置重新加载事件
        retryButton.setOnClickListener(this);
        // The fragment itself is the click listener for retry, search and camera, and
        // onViewClicked switches on these three view ids.
        retryButton.setClickable(true);
        // 设置搜索事件
        searchButton.setOnClickListener(this);
        // 设置相机监听
        cameraButton.setOnClickListener(this);
        // 设置列表点击事件
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions are read as one flat list: live items first, then previews, then
                // playbacks. With 2 live, 3 preview and 4 playback items, position 3 opens preview
                // index 1 and position 6 opens playback index 1.
                Intent intent = new Intent();
                switch (position) {
                    // Position 0 opens the first item of the first non-empty group, so it still
                    // works when there are no live items; the extra keys StartBean, WaitBean and
                    // EndBean tell each target activity what kind of item it gets.
                    case 0:
                        // 第一项按直播中、即将播出、回放的顺序跳转
                        if (livesBean.getLive().size() > 0) {
                            intent.putExtra("StartBean", livesBean.getLive().get(position));
                            intent.setClass(getContext(), LiveVideoActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.activity_start, 0);
                        } else if (livesBean.getPreview().size() > 0) {
                            intent.putExtra("WaitBean", livesBean.getPreview().get(position));
                            intent.setClass(getContext(), SubscribeActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.activity_start, 0);
                        } else if (livesBean.getPlayback().size() > 0) {
                            intent.putExtra("EndBean", livesBean.getPlayback().get(position));
                            intent.setClass(getContext(), VideoActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.activity_start, 0);
                        }
                        break;
                    default:
                        // 直播中视频界面跳转
                        if (position > 0 && position < livesBean.getLive().size()) {
                            intent.putExtra("StartBean", livesBean.getLive().get(position));
                            intent.setClass(getContext(), LiveVideoActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.activity_start, 0);
                        } else if (position >= livesBean.getLive().size() && position < livesBean.getLive().size() + livesBean.getPreview().size()) {
                            // 即将播出页面界面跳转
                            int mPosition = position - livesBean.getLive().size();
                            // Subtracting the live count turns the flat position into a preview
                            // index; with 2 live items, position 2 gives preview index 0.
                            LivesBean.LiveBean liveBean = livesBean.getPreview().get(mPosition);
                            liveBean.getIs_subscribe();
                            intent.putExtra("WaitBean", liveBean);
                            intent.setClass(getContext(), SubscribeActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.activity_start, 0);
                        } else if (position >= livesBean.getLive().size() + livesBean.getPreview().size() && position < livesBean.getLive().size() + livesBean.getPreview().size() + livesBean.getPlayback().size()) {
                            // 回放界面跳转
                            int mPosition = position - livesBean.getLive().size() - livesBean.getPreview().size();
                            // The playback index is the position minus the live and preview
                            // counts; a position past all three groups matches no branch and opens
                            // nothing.
                            intent.putExtra("EndBean", livesBean.getPlayback().get(mPosition));
                            intent.setClass(getContext(), VideoActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.activity_start, 0);
                        }
                        break;
                }

            }
        });
        // 设置刷新属性
        refreshLayout.setDragRate(0.35f);
        // 设置监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Setting the adapter to null makes showLives build a new layout manager and
                // adapter, instead of only notifying the old adapter.
                adapter = null;
                ((LiveListPresenter) getPresenter()).loadLives(false);
            }
        });
    }

    @Override
    protected void initListeners() {
        ((LiveListPresenter) getPresenter()).loadLives(true);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // 视图对象创建
        View rootView = inflater.inflate(R.layout.fragment_live_layout, container, false);
        // Fills every @ViewInject field from rootView; the view fields in this class stay null
        // until this has run.
        x.view().inject(this, rootView);
        // 刷新广播注册
        IntentFilter filter = new IntentFilter("REFRESH_LIVE_DATA");
        // Registered here and paired with unregisterReceiver in onDestroy; senders must use this
        // exact action string for the list to reload.
        getContext().registerReceiver(refreshReceiver, filter);
        return rootView;
    }

    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.search_button:
                ToastUtils.INSTANCE.showToast(getContext(), "暂未开放，敬请期待...");
                break;
            case R.id.no_net_button:
                // Hides the no-network view before retrying; showLives, showMessage or
                // hideProgress then decide what is shown.
                noNetView.setVisibility(View.GONE);
                ((LiveListPresenter) getPresenter()).loadLives(true);
                break;
            case R.id.live_pvk:
                // Runtime permission checks apply only from Android M on; on older versions the
                // manifest permission is granted at install, so the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    /**
                     * 第一步 检查是否有相机的权限
                     */
                    int cameraPermissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
                    if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                        /**
                         * 第二步 申请相机权限
                         */
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 17);
                    } else {
                        // 有调用相机内核类的权限

                        /**
                         * 第三步 跳转到二维码扫描界面
                         */
                        QrCodeUtils.startCaptureActivity(getContext());
                    }
                } else {
                    // 有调用相机内核类的权限

                    /**
                     * 第三步 跳转到二维码扫描界面
                     */
                    QrCodeUtils.startCaptureActivity(getContext());
                }
                break;
        }
    }

    public LivesView getLivesView() {
        return this;
    }

    public LiveListPresenter newPresenter() {
        // The presenter is built with the fragment's context, which getContext returns only while
        // the fragment is attached.
        return new LiveListPresenter(getContext(), this);
    }

    @Override
    public void showLives(LivesBean livesBean) {
        // Success hides the error view, stores the bean that onItemClick maps positions onto, and
        // stops the refresh animation.
        noNetView.setVisibility(View.GONE);
        this.livesBean = livesBean;
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        // 设置下拉刷新控件
        refreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));
        // 添加集合对象
        if (livesList == null) {
            // After this step livesList holds exactly one LivesBean, the latest response. The list
            // is cleared and reused rather than replaced, and this same list object was passed to
            // the adapter when it was created, before notifyDataSetChanged is called.
            livesList = new ArrayList<>();
        } else {
            livesList.clear();
        }
        livesList.add(livesBean);
        // 创建列表List
        if (adapter == null) {
            // The adapter is null on the first load and after each pull-to-refresh, so the layout
            // manager and adapter are set up again in those cases.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new LiveListAdapter(livesList, getContext());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // 当前页面没有数据时
        if (livesBean.getLive().size() > 0 || livesBean.getPlayback().size() > 0 || livesBean.getPreview().size() > 0) {
            // The empty view shows only when all three groups are empty; a single item in any
            // group hides it.
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新直播数据广播接收
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only REFRESH_LIVE_DATA is registered in the filter, and it reloads with false, as
            // onResume does.
            String action = intent.getAction();
            if (action.equals("REFRESH_LIVE_DATA")) {
                ((LiveListPresenter) getPresenter()).loadLives(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        // After the base teardown, this removes the receiver registered in createContentView and
        // releases the presenter.
        super.onDestroy();
        // 刷新广播取消注册
        getContext().unregisterReceiver(refreshReceiver);
        ((LiveListPresenter) getPresenter()).release();
    }
}
