/*
 * Shows the photos of one part of a meeting replay, with a header strip of part numbers that picks
 * which part is loaded. initListeners reads the live flag, meeting id and part count from the
 * arguments, starts loading part 1 through MediaPresenter and builds the header. The presenter
 * reports back through showPictures, showMessage or hideProgress. Each of these ends the refresh
 * animation and, in live mode, re-arms a delayed message 1 that reloads selectedPart, so a live
 * page keeps polling while responses keep arriving. onDestroyView cancels any reload still
 * pending. The pictures list is shared with PhotoSectionAdapter, so it is changed in place and the
 * adapter is then notified.
 */
package com.lorratia.liao.conferencelive.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorratia.liao.baselibrary.view.recycler_view.OnItemClickListener;
import com.lorratia.liao.baselibrary.view.recycler_view.WrapRecyclerView;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.adapter.PhotoSectionAdapter;
import com.lorratia.liao.conferencelive.adapter.TuwenChooseAdapter;
import com.lorratia.liao.conferencelive.bean.PictureListBean;
import com.lorratia.liao.conferencelive.bean.VideoDetailBean;
import com.lorratia.liao.conferencelive.presenter.MediaPresenter;
import com.lorratia.liao.conferencelive.utils.FastScrollManger;
import com.lorratia.liao.conferencelive.utils.GoTopButtonHelper;
import com.lorratia.liao.conferencelive.utils.RefreshHeaderView;
import com.lorratia.liao.conferencelive.utils.TimeRangeFormatter;
import com.lorratia.liao.conferencelive.view.PictureVideoView;
import com.lorratia.liao.framelibrary.base.BaseMvpFragment;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class ReplayPictureListFragment extends BaseMvpFragment implements PictureVideoView {


    @ViewInject(R.id.picture_list_recycler_view)
    private WrapRecyclerView pictureListRecyclerView;
    @ViewInject(R.id.avi)
    private AVLoadingIndicatorView loadingIndicator;
    @ViewInject(R.id.out_refresh)
    private SmartRefreshLayout refreshLayout;
    private View headerView;
    @ViewInject(R.id.no_net_button)
    private View noNetButton;
    @ViewInject(R.id.go_top_iv)
    private ImageButton goTopButton;
    /**
     * No-data view that is added as a list header when a part has no photos; showPictures inflates
     * a new one for each empty response.
     */
    private View emptyView;
    /**
     * Label in the header that shows the time range of the loaded part; null until initHeaderView
     * has run.
     */
    private TextView timeText;
    private boolean hasLoaded = false;
    private boolean isLive;
    /**
     * 600 * 1000 = 600,000 ms, so a live page reloads ten minutes after the last callback.
     */
    private int refreshDelay = 600 * 1000;
    private String meeting_id;
    /**
     * Number of parts, as a string from the arguments; initHeaderView parses it to build the part
     * strip.
     */
    private String part_count;
    // 当前选中的分段，刷新、重试和定时刷新都加载它
    private String selectedPart = "1";
    @ViewInject(R.id.no_data)
    private View noDataView;
    @ViewInject(R.id.no_net)
    private View noNetView;
    private View mView;


    private PhotoSectionAdapter pictureAdapter = null;
    /**
     * The same list object is handed to the adapter, so it is only cleared and refilled, never
     * reassigned.
     */
    private List<PictureListBean.PhotosBean> pictures = new ArrayList<>();

    /**
     * Message 1 is the only message handled. It reloads the part selected in the header.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ((MediaPresenter) getPresenter()).loadPictures(meeting_id, selectedPart, loadingIndicator);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public MvpView createView() {
        // The fragment itself is the view that the presenter reports to.
        return asListView();
    }

    @Override
    protected void initData() {
        pictureListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                // 靠近顶部时隐藏返回顶部按钮，否则显示
                if (firstPos <= 1) {

                    GoTopButtonHelper.hide(goTopButton, 800);
                } else {
                    GoTopButtonHelper.show(goTopButton);
                }
            }
        });
        // Taps on the retry button reach onViewClicked, which reloads the selected part.
        noNetButton.setOnClickListener(this);

        // initViews switches pull-to-refresh off, so this listener only fires once refresh is
        // enabled again.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ((MediaPresenter) getPresenter()).loadPictures(meeting_id, selectedPart, loadingIndicator);
            }
        });

        goTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Scrolls smoothly to position 0, the very top of the list.
                pictureListRecyclerView.getLayoutManager().smoothScrollToPosition(pictureListRecyclerView, null, 0);
            }
        });
    }

    @Override
    protected void initListeners() {
        // Without a bundle, isLive stays false and meeting_id and part_count keep their defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isLive = bundle.getBoolean("isLive");
            meeting_id = (String) bundle.get("meeting_id");
            part_count = bundle.getString("part_count");
        }

        // The adapter is set before the first request, so showPictures always has an adapter to
        // notify.
        pictureAdapter = new PhotoSectionAdapter(pictures, R.layout.fragment_picture_list_item, getContext());
        pictureListRecyclerView.setAdapter(pictureAdapter);
        ((MediaPresenter) getPresenter()).loadPictures(meeting_id, "1", loadingIndicator);

        // Runs after the first request has been sent; it needs part_count from the arguments
        // above.
        initHeaderView();
    }

    @Override
    protected void initViews() {
        // Pull-to-refresh and load-more both start disabled, but the custom refresh header is
        // still installed.
        refreshLayout.setDragRate(0.85f);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));
        FastScrollManger fastScrollManger = new FastScrollManger(
                getContext(), LinearLayoutManager.VERTICAL, false);
        pictureListRecyclerView.setLayoutManager(fastScrollManger);

        // Hidden at once with no delay, because the list starts at the top.
        GoTopButtonHelper.hide(goTopButton, 0);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching; the container only supplies the layout parameters.
        mView = inflater.inflate(R.layout.fragment_picture_list, container, false);
        x.view().inject(this, mView);

        return mView;
    }

    @Override
    protected void onViewClicked(View v) {
        // The retry button on the no-network view is the only click handled.
        switch (v.getId()) {
            case R.id.no_net_button:
                ((MediaPresenter) getPresenter()).loadPictures(meeting_id, selectedPart, loadingIndicator);
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessage(String message) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        noNetView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        if (isLive && handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, refreshDelay);
        }
    }

    @Override
    public void hideProgress() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        noNetView.setVisibility(View.VISIBLE);
        if (isLive && handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, refreshDelay);
        }
    }

    public PictureVideoView asListView() {
        return this;
    }

    public MediaPresenter newPresenter() {
        return new MediaPresenter(getContext());
    }

    @Override
    public void showPictures(PictureListBean pictureListBean) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        noNetView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        // The list is replaced rather than appended to, because each response holds a whole part.
        // A response without a photo list counts as empty.
        pictures.clear();
        if (pictureListBean.getPhotos() != null) {
            pictures.addAll(pictureListBean.getPhotos());
        }
        pictureAdapter.notifyDataSetChanged();

        // The previous no-data header is removed before a new one is added, so repeated empty
        // responses leave one empty view in the list.
        if (pictures.size() == 0) {
            pictureListRecyclerView.removeHeaderView(emptyView);
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.common_no_data_layout, pictureListRecyclerView, false );
            pictureListRecyclerView.addHeaderView(emptyView);
            refreshLayout.setEnableLoadmore(false);

        } else {
            // Load-more stays off in both branches, because each part arrives in one response.
            refreshLayout.setEnableLoadmore(false);
            pictureListRecyclerView.removeHeaderView(emptyView);
        }
        if (isLive && handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, refreshDelay);
        }
        if (pictureListBean != null) {
            // The part's start and end times from the response are joined by TimeRangeFormatter
            // into the header label.
            String start_time_source = pictureListBean.getPart().getStart_time();
            Log.e("start_time",start_time_source);
            String end_time_source = pictureListBean.getPart().getEnd_time();
            Log.e("end_time",end_time_source);
            String final_time_source = TimeRangeFormatter.formatRange(start_time_source, end_time_source);

            // timeText is set only after initHeaderView has run.
            if(timeText != null){
                timeText.setText(final_time_source);
            }

        }
    }


    @Override
    public void showVideoDetail(VideoDetailBean videoDetailBean) {
    }

    /**
     * Builds a horizontal strip labelled "1" to part_count and adds it as the list header. For
     * example, part_count "3" gives the labels "1", "2" and "3". With "0" or "1" the title and
     * strip are hidden, but the header that holds the time label is still added.
     */
    private void initHeaderView() {
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.common_no_data_layout, pictureListRecyclerView, false );
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.tuwen_recycleview_header, pictureListRecyclerView, false);

        WrapRecyclerView header = headerView.findViewById(R.id.header);
        TextView headerTitle = headerView.findViewById(R.id.tv_xuanji);
        timeText = headerView.findViewById(R.id.time);
        LinearLayoutManager imgManager = new LinearLayoutManager(getContext());
        imgManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        header.setLayoutManager(imgManager);
        if (part_count.equals("0") || part_count.equals("1")) {
            headerTitle.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
        }
        int partCountInt = Integer.parseInt(part_count);
        ArrayList<String> dataList = new ArrayList<>();
        for (int i = 1; i <= partCountInt; ++i) {
            dataList.add(Integer.toString(i));
        }
        final TuwenChooseAdapter partAdapter = new TuwenChooseAdapter(getContext(), dataList);
        header.setAdapter(partAdapter);
        // Position 0 is preselected to match the first request, which loads part "1".
        partAdapter.setSelectedPosition(0);

        pictureListRecyclerView.addHeaderView(headerView);

        if (pictureAdapter != null) {
            pictureAdapter.notifyDataSetChanged();
        }

        // A tap at position p loads part p + 1; for example, position 2 loads part "3".
        // selectedPart keeps that part for retry, refresh and live reload. The list is cleared and
        // notified at once, so the old photos disappear before the response arrives.
        header.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int thisItemPosition) {
                Log.e("position", thisItemPosition + "");
                pictures.clear();
                selectedPart = "" + (thisItemPosition + 1);
                //请求部分数据
                ((MediaPresenter) getPresenter()).loadPictures(meeting_id, selectedPart, loadingIndicator);
                pictureAdapter.notifyDataSetChanged();

                partAdapter.setSelectedPosition(thisItemPosition);
                partAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

}
