/*
 * Shows the article feed of a live session one part at a time, with a horizontal part selector
 * above the list, pull-down and load-more paging, and a repeating poll. createContentView inflates
 * the layout and reads the id, meeting_id and part_count arguments. It then issues the first load
 * for the last part and registers a receiver for the "PART_COUNT" broadcast. LiveDetailPresenter
 * results come back through showArticles, which merges articles into the list shared with
 * ArticlesAdapter and schedules the poll. They also come back through showVideoDetail, which
 * rebuilds the part numbers. onDestroy stops the poll and unregisters the receiver.
 */
package com.lorratia.liao.conferencelive.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratia.liao.baselibrary.view.recycler_view.OnItemClickListener;
import com.lorratia.liao.baselibrary.view.recycler_view.WrapRecyclerView;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.adapter.ArticlesAdapter;
import com.lorratia.liao.conferencelive.adapter.TuwenChooseAdapter;
import com.lorratia.liao.conferencelive.bean.GetArticlesBeanNew;
import com.lorratia.liao.conferencelive.bean.VideoDetailBean;
import com.lorratia.liao.conferencelive.presenter.LiveDetailPresenter;
import com.lorratia.liao.conferencelive.utils.FastScrollManger;
import com.lorratia.liao.conferencelive.utils.GoTopButtonHelper;
import com.lorratia.liao.conferencelive.utils.PreferenceUtils;
import com.lorratia.liao.conferencelive.utils.RefreshHeaderView;
import com.lorratia.liao.conferencelive.utils.TimeRangeFormatter;
import com.lorratia.liao.conferencelive.view.ArticleView;
import com.lorratia.liao.framelibrary.base.BaseMvpFragment;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveTuenFragment extends BaseMvpFragment implements ArticleView {
    /**
     * Static, so every instance of this fragment shares it, and the last createContentView with
     * arguments overwrites it; PartCountReceiver copies its value when constructed.
     */
    private static String meetingId;
    private WrapRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout no_data_layout;
    private LinearLayout no_net_layout;
    private LinearLayoutManager layoutManager;
    private View view;
    /**
     * The same list object is handed to ArticlesAdapter, so the code here mutates it and then
     * calls notifyDataSetChanged instead of passing new data to the adapter.
     */
    private List<GetArticlesBeanNew.ArticlesBean> articles;
    private ArticlesAdapter articleAdapter;
    private String live_id;
    private String part_count;
    /**
     * 1-based part number of the selected header item; selection index 2 gives 3.
     */
    private int currentPosition;
    /**
     * Part labels "1" to N, shared with partAdapter so showVideoDetail can refill it in place.
     */
    private ArrayList<String> partNames;
    private TuwenChooseAdapter partAdapter;
    private View headerView;
    private ImageButton goTopButton;
    /**
     * currentPosition as a string; it is the part sent by refresh, load-more and the poll, so a
     * header tap redirects all three.
     */
    private String positionText;
    private Bundle arguments;
    private PartCountReceiver partReceiver;
    private AVLoadingIndicatorView loadingIndicator;
    private View noDataView;

    @Override
    public BasePresenter createPresenter() {
        // Other methods cast getPresenter() to LiveDetailPresenter, so the presenter built here
        // must stay of that type.
        return newPresenter();
    }

    @Override
    public MvpView createView() {
        return getViewImpl();
    }

    @Override
    protected void initData() {
        // The listener reacts only when the scroll state changes, not on every scrolled pixel.
        // While the last visible position is 0 or 1 the list is at its top and the go-top button
        // is hidden; any deeper position shows it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem <= 1) {
                    GoTopButtonHelper.hide(goTopButton, 800);
                } else {
                    GoTopButtonHelper.show(goTopButton);
                }
            }
        });
        goTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
            }
        });
    }

    @Override
    protected void initViews() {
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.out_refresh);
        no_data_layout = view.findViewById(R.id.no_data);
        no_net_layout = view.findViewById(R.id.no_net);
        loadingIndicator = view.findViewById(R.id.avi);
        refreshLayout.setDragRate(0.85f);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));
        // layoutManager is set only here; the poll handler checks it for null before loading, so
        // no poll request is sent before the views exist.
        layoutManager = new FastScrollManger(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // view must be assigned before initViews, which looks everything up inside it, and
        // initViews must run before initListeners, which sets the adapter on recyclerView.
        view = LayoutInflater.from(getContext()).inflate(R.layout.fragmet_tuenout_layout, container, false);
        goTopButton = view.findViewById(R.id.go_top_iv);
        GoTopButtonHelper.hide(goTopButton, 0);
        // The action string must match the one compared in PartCountReceiver.onReceive.
        IntentFilter intentFilter = new IntentFilter("PART_COUNT");
        initViews();
        arguments = getArguments();
        if (arguments != null) {
            live_id = (String) arguments.get("id");
            meetingId = (String) arguments.get("meeting_id");
            // The meeting id is also stored via PreferenceUtils under the key "meetting_id".
            PreferenceUtils.putString(getContext(), "meetting_id", meetingId);
            part_count = (String) arguments.get("part_count");
        }
        initListeners();
        partReceiver = new PartCountReceiver(meetingId);
        // Registered on the context rather than tied to the view; onDestroy unregisters it through
        // the same getContext() call.
        getContext().registerReceiver(partReceiver, intentFilter);
        return view;
    }

    @Override
    protected void onViewClicked(View v) {
    }

    @Override
    protected void initListeners() {
        // The first request is for part part_count, the last one, which matches setupHeader
        // selecting the last item; with either argument missing no initial load is issued.
        if (live_id != null && part_count != null) {
            ((LiveDetailPresenter) getPresenter()).loadArticles(live_id, "pullup", part_count, null, LiveTuenFragment.this);
            showLoading();
        }
        // This also runs on every retry from the no-network view, and each time it replaces the
        // list and adapter with empty ones and calls setupHeader again.
        articles = new ArrayList<>();
        articleAdapter = new ArticlesAdapter(getContext(), articles);
        recyclerView.setAdapter(articleAdapter);

        // noDataView is inflated once here and added as a list header only when a response leaves
        // the list empty, see showArticles.
        noDataView = LayoutInflater.from(getContext()).inflate(R.layout.common_no_data_layout, recyclerView, false);
        setupHeader();
    }

    private void setupHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.tuwen_recycleview_header, recyclerView, false);
        WrapRecyclerView header = headerView.findViewById(R.id.header);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        header.setLayoutManager(layoutManager);
        if (part_count != null) {
            // Example: part_count "3" gives labels "1","2","3", selection index 2, currentPosition
            // 3 and positionText "3". A non-numeric part_count makes parseInt throw.
            int numParts = Integer.parseInt(part_count);
            partNames = new ArrayList<String>();
            for (int i = 1; i <= numParts; i++) {
                String partNumber = Integer.toString(i);
                partNames.add(partNumber);
            }
            partAdapter = new TuwenChooseAdapter(getContext(), partNames);
            partAdapter.setSelectedPosition(numParts - 1);
            header.setAdapter(partAdapter);
            recyclerView.addHeaderView(headerView);
            scrollToPosition(layoutManager, header, Integer.parseInt(part_count) - 1);
            header.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Log.e("position", "" + position);
                    // Adapter positions are 0-based and parts 1-based, so tapping position 0
                    // requests part "1".
                    String part = Integer.toString(position + 1);
                    ((LiveDetailPresenter) getPresenter()).loadArticles(live_id, "pullup", part, null, LiveTuenFragment.this);
                    // Emptying the list makes showArticles treat the response as a first load and
                    // fill the list, rather than merge it into the old part's rows.
                    articles.clear();
                    showLoading();
                    partAdapter.setSelectedPosition(position);
                    currentPosition = partAdapter.getSelectedPosition() + 1;
                    positionText = Integer.toString(currentPosition);
                    Log.e("thisItemPosition", positionText);
                    partAdapter.notifyDataSetChanged();
                }
            });
            currentPosition = partAdapter.getSelectedPosition() + 1;
            positionText = Integer.toString(currentPosition);
            Log.e("thisItemPosition", positionText);
        }
    }

    public static void scrollToPosition(LinearLayoutManager layoutManager, RecyclerView recyclerView, int position) {
        // findFirstVisibleItemPosition and findLastVisibleItemPosition return -1 when no child is
        // laid out, as right after setAdapter in setupHeader. In that case a non-negative target
        // takes the last branch and uses scrollToPosition.
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        if (position <= firstPosition) {
            recyclerView.scrollToPosition(position);
        } else if (position <= lastPosition) {
            // Target is already on screen: scroll its child view up to the top
            int movePosition = position - firstPosition;
            // getChildAt counts only attached children, so the index is relative to the first
            // visible one. With first 2, last 5 and target 4 this gives child 2, and scrolling by
            // its top puts it at the top edge.
            int top = recyclerView.getChildAt(movePosition).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void showMessage(String string) {
        // Shows the no-network view with a retry button; the retry re-runs initListeners to
        // reissue the first load and hides the view. Exceptions from these lookups are caught and
        // dropped.
        try {
            hideLoading();
            TextView no_net_button = no_net_layout.findViewById(R.id.no_net_button);
            no_net_layout.setVisibility(View.VISIBLE);
            no_net_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initListeners();
                    no_net_layout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void hideProgress() {
        // Shows the same no-network view as showMessage, but its retry also makes the loading
        // indicator visible before hiding the error view.
        try {
            hideLoading();
            TextView no_net_button = no_net_layout.findViewById(R.id.no_net_button);
            no_net_layout.setVisibility(View.VISIBLE);
            no_net_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initListeners();
                    loadingIndicator.setVisibility(View.VISIBLE);
                    showLoading();
                    no_net_layout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing message 1 and nulling the handler stops the poll; with refreshHandler null,
        // showArticles no longer schedules it.
        if (refreshHandler != null) {
            refreshHandler.removeMessages(1);
            refreshHandler = null;
        }
        if (partReceiver != null) {
            getContext().unregisterReceiver(partReceiver);
        }
    }

    public ArticleView getViewImpl() {
        return this;
    }

    public LiveDetailPresenter newPresenter() {
        return new LiveDetailPresenter(getContext(), this);
    }

    @Override
    public void showArticles(GetArticlesBeanNew getArticlesBean) {
        hideLoading();
        // The part's start_time to end_time range goes into the time view of headerView, which
        // only setupHeader assigns.
        if (getArticlesBean != null && getArticlesBean.getPart() != null) {
            String part = TimeRangeFormatter.formatRange(getArticlesBean.getPart().getStart_time(), getArticlesBean.getPart().getEnd_time());
            TextView time = headerView.findViewById(R.id.time);
            time.setText(part);
        }

        // First load: an empty list is filled in response order.
        if (getArticlesBean != null && articles.size() == 0 && getArticlesBean.getArticles() != null) {
            for (int i = 0; i < getArticlesBean.getArticles().size(); i++) {
                articles.add(getArticlesBean.getArticles().get(i));
                articleAdapter.notifyDataSetChanged();
            }
        }

        if (getArticlesBean != null && articles.size() != 0 && getArticlesBean.getAction() != null) {
            // Example: response A,B,C is inserted one by one at index 0, giving C,B,A. It is then
            // reversed back to A,B,C and put in front of the existing rows, so the response keeps
            // its order at the top.
            if (getArticlesBean.getAction().equals("pulldown")) {
                final List<GetArticlesBeanNew.ArticlesBean> data = new ArrayList<>();
                if (getArticlesBean.getArticles() != null) {
                    for (int i = 0; i < getArticlesBean.getArticles().size(); i++) {
                        data.add(0, getArticlesBean.getArticles().get(i));
                    }
                    Collections.reverse(data); //倒序排列
                    articles.addAll(0, data);
                    articleAdapter.notifyDataSetChanged();
                }
            }
            if (getArticlesBean.getAction().equals("pullup")) {
                if (getArticlesBean.getArticles() != null && getArticlesBean.getArticles().size() > 0) {
                    // Compares the response's first show_at with the list's first row. When the
                    // block above has just filled the list from this same response they match, so
                    // the rows are not appended a second time.
                    if (!getArticlesBean.getArticles().get(0).getShow_at().equals(articles.get(0).getShow_at())) {
                        List<GetArticlesBeanNew.ArticlesBean> nextArticles = new ArrayList<>();
                        for (int i = 0; i < getArticlesBean.getArticles().size(); i++) {
                            nextArticles.add(getArticlesBean.getArticles().get(i));
                        }
                        articles.addAll(nextArticles);
                        articleAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        if (getArticlesBean != null && getArticlesBean.getArticles() != null) {
            // Response and list both empty: noDataView becomes a list header and load-more is
            // turned off. Only the other branch finishes the refresh and load-more animations and
            // installs the paging listeners, so paging is wired after the first non-empty
            // response.
            if (articles.size() == 0 && getArticlesBean.getArticles().size() == 0) {
                if (noDataView != null) {
                    recyclerView.addHeaderView(noDataView);
                    refreshLayout.setEnableLoadmore(false);
                }
            } else {
                if (noDataView != null) {
                    refreshLayout.setEnableLoadmore(true);
                    recyclerView.removeHeaderView(noDataView);
                }
                no_data_layout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // The listeners are replaced on each such response. Refresh sends pulldown with
                // the first row's show_at and load-more sends pullup with the last row's show_at,
                // both for the part in positionText; with an empty list neither sends anything.
                refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                    @Override
                    public void onRefresh(RefreshLayout refreshLayout) {
                        if (articles.size() > 0) {
                            ((LiveDetailPresenter) getPresenter()).loadArticles(live_id, "pulldown", positionText, articles.get(0).getShow_at(), LiveTuenFragment.this);
                        }
                    }
                });
                refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
                    @Override
                    public void onLoadmore(RefreshLayout refreshLayout) {
                        if (articles.size() > 0) {
                            ((LiveDetailPresenter) getPresenter()).loadArticles(live_id, "pullup", positionText, articles.get(articles.size() - 1).getShow_at(), LiveTuenFragment.this);
                        }
                    }
                });
            }
        }

        // Schedule the first automatic refresh; once polling runs, the handler keeps its own pace
        if (refreshHandler != null && !refreshHandler.hasMessages(1)) {
            refreshHandler.sendEmptyMessageDelayed(1, 6000);
        }

    }

    @Override
    public void showVideoDetail(VideoDetailBean videoDetailBean) {
        // The rebuild happens in place because partAdapter holds this same list. partNames is
        // non-null only if setupHeader ran with a non-null part_count; without it there is no
        // selector to rebuild.
        if (videoDetailBean != null && partNames != null) {
            // The part count becomes the number of parts in the response, so 4 parts give labels
            // "1" to "4"; the selection and positionText are left as they were.
            part_count = Integer.toString(videoDetailBean.getParts().size());
            int numParts = Integer.parseInt(part_count);
            partNames.clear();
            for (int i = 1; i <= numParts; i++) {
                String partNumber = Integer.toString(i);
                partNames.add(partNumber);
            }
            partAdapter.notifyDataSetChanged();
        }
    }


    void showLoading() {
        loadingIndicator.show();
    }

    void hideLoading() {
        loadingIndicator.hide();
    }


    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment; message 1 is the only case handled.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Fetch newer articles, then poll again in a minute
                    if (layoutManager != null) {
                        // With rows present it polls for pulldown from the first row's show_at;
                        // with none it repeats a pullup with no show_at, as a first load does.
                        if (articles.size() > 0) {
                            ((LiveDetailPresenter) getPresenter()).loadArticles(live_id, "pulldown", positionText, articles.get(0).getShow_at(), LiveTuenFragment.this);
                        } else {
                            ((LiveDetailPresenter) getPresenter()).loadArticles(live_id, "pullup", positionText, null, LiveTuenFragment.this);
                        }
                    }
                    // Only one message 1 is ever pending. The what value 1 must match the
                    // hasMessages(1) check in showArticles and the removeMessages(1) in onDestroy.
                    refreshHandler.removeMessages(1);
                    refreshHandler.sendEmptyMessageDelayed(1, 60000);
                    break;
            }
        }
    };


    /**
     * Reacts to "PART_COUNT" by asking the presenter for video detail, whose result arrives in
     * showVideoDetail and rebuilds the part selector.
     */
    class PartCountReceiver extends BroadcastReceiver {
        private String meetingId;

        public PartCountReceiver(String meetingId) {
            this.meetingId = meetingId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PART_COUNT")) {
                String meetingIdFromDetail = intent.getStringExtra("MEETING_ID");
                // The meeting id captured at construction wins; the broadcast's MEETING_ID extra
                // is used only when that is null, and with both null nothing is loaded.
                if (meetingId != null) {
                    ((LiveDetailPresenter) getPresenter()).loadVideoDetail(meetingId);
                } else {
                    if (meetingIdFromDetail != null) {
                        ((LiveDetailPresenter) getPresenter()).loadVideoDetail(meetingIdFromDetail);
                    }
                }
            }
        }
    }
}
