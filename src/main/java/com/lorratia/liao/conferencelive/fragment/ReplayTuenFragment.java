/*
 * Shows the articles of a meeting replay page by page, with a header strip that chooses the part.
 * createContentView does the setup: it finds the views, reads the arguments and calls
 * initListeners. initListeners requests page 1 of part 1 through presenter2 (when id is set) and
 * rebuilds the adapter and header. Responses reach showReplayArticles, which sets the header time,
 * fills or extends the list, and installs refresh and load-more listeners bound to that response.
 * Load-more asks getPresenter() for the next page of selectedPage. Failures reach showMessage or
 * hideProgress, whose retry button runs initListeners again.
 */
package com.lorratia.liao.conferencelive.fragment;

import android.os.Bundle;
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
import com.lorratia.liao.conferencelive.adapter.ReplayArticlesAdapter;
import com.lorratia.liao.conferencelive.adapter.TuwenChooseAdapter;
import com.lorratia.liao.conferencelive.bean.GetRepalyArticalsBean;
import com.lorratia.liao.conferencelive.presenter.ReplayArticlesPresenter;
import com.lorratia.liao.conferencelive.utils.FastScrollManger;
import com.lorratia.liao.conferencelive.utils.GoTopButtonHelper;
import com.lorratia.liao.conferencelive.utils.RefreshHeaderView;
import com.lorratia.liao.conferencelive.utils.TimeRangeFormatter;
import com.lorratia.liao.conferencelive.view.ReplayArticlesView;
import com.lorratia.liao.framelibrary.base.BaseMvpFragment;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class ReplayTuenFragment extends BaseMvpFragment implements ReplayArticlesView {

    /**
     * The view fields are looked up in initViews, which createContentView calls first.
     */
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noNetView;
    private LinearLayout noDataView;
    private AVLoadingIndicatorView loadingIndicator;
    private WrapRecyclerView articleRecyclerView;
    private View view;
    /**
     * A new list is made on each initListeners call and shared with the adapter created with it.
     */
    private List<GetRepalyArticalsBean.ArticlesBean> articles;
    /**
     * Created in initListeners only when id is non-null; it serves the first load and part
     * switches, while load-more uses getPresenter().
     */
    private ReplayArticlesPresenter presenter2;
    private ReplayArticlesAdapter articleAdapter;
    /**
     * Only tested for null, to decide whether initListeners starts a load.
     */
    private String id;
    private LinearLayoutManager layoutManager;
    private List<Object> items = new ArrayList<>();
    private ImageButton goTopButton;
    private View headerView;
    private WrapRecyclerView headerRecyclerView;
    private TextView headerTitleText;
    private String meeting_id;
    private Bundle arguments;
    /**
     * Reset to 0 by initListeners; after a header tap it holds the 1-based part number.
     */
    private int currentPage;
    private String part_count;
    /**
     * The selected part number as a string; load-more sends it as the part argument, with the page
     * number before it.
     */
    private String selectedPage;
    private TuwenChooseAdapter headerAdapter;
    private ArrayList<String> pageNumbers;
    /**
     * No-data view added as a list header when a response has no articles.
     */
    private View emptyView;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public MvpView createView() {
        return asArticleView();
    }

    @Override
    protected void initData() {
        articleRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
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

        goTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                articleRecyclerView.getLayoutManager().smoothScrollToPosition(articleRecyclerView, null, 0);
            }
        });
    }

    @Override
    protected void initViews() {
        // Also re-run by the refresh listener, so the views are looked up again and a new layout
        // manager is installed.
        articleRecyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.out_refresh);
        noDataView = view.findViewById(R.id.no_data);
        noNetView = view.findViewById(R.id.no_net);
        loadingIndicator = view.findViewById(R.id.avi);

        refreshLayout.setDragRate(0.85f);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));
        this.layoutManager = new FastScrollManger(
                getContext(), LinearLayoutManager.VERTICAL, false);
        articleRecyclerView.setLayoutManager(layoutManager);

        // Pull-to-refresh starts disabled and load-more enabled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(true);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {

        view = LayoutInflater.from(getContext()).inflate(R.layout.fragmet_tuenout_layout, container, false);
        goTopButton = view.findViewById(R.id.go_top_iv);
        GoTopButtonHelper.hide(goTopButton, 0);
        // Must run before initListeners, which uses articleRecyclerView and loadingIndicator.
        initViews();

        // The arguments are expected to be present; "id", "meeting_id" and "part_count" are read
        // as strings.
        arguments = this.getArguments();
        id = (String) arguments.get("id");
        meeting_id = (String) arguments.get("meeting_id");

        part_count = (String) arguments.get("part_count");

        initListeners();
        return view;
    }

    @Override
    protected void onViewClicked(View v) {

    }

    @Override
    protected void initListeners() {
        // Each call goes back to part 1.
        currentPage = 0;
        selectedPage = "1";

        if (id != null) {
            this.presenter2 = new ReplayArticlesPresenter(getActivity());
            // The arguments after the meeting id are the page and then the part, so this asks for
            // page 1 of part 1.
            presenter2.loadArticles(meeting_id, "1", "1", null, this);

            showLoading();

        }

        // A fresh list and adapter mean that a retry or refresh starts from an empty list.
        articles = new ArrayList<>();
        articleAdapter = new ReplayArticlesAdapter(getContext(), articles);
        articleRecyclerView.setAdapter(articleAdapter);

        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.common_no_data_layout, articleRecyclerView, false );
        initHeaderView();
    }

    /**
     * Builds a strip of labels "1" to part_count (for example "1" to "4" for part_count "4") and
     * adds it as a list header. The strip and its title are hidden when there are 0 or 1 parts.
     */
    private void initHeaderView() {
        //header
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.tuwen_recycleview_header, articleRecyclerView, false);

        headerRecyclerView = headerView.findViewById(R.id.header);
        headerTitleText = headerView.findViewById(R.id.tv_xuanji);
        LinearLayoutManager imgManager = new LinearLayoutManager(getContext());
        imgManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headerRecyclerView.setLayoutManager(imgManager);

        if (part_count.equals("0") || part_count.equals("1")) {

            headerTitleText.setVisibility(View.GONE);
            headerRecyclerView.setVisibility(View.GONE);

        }
        int partCountInt = Integer.parseInt(part_count);
        pageNumbers = new ArrayList<>();
        for (int i = 1; i <= partCountInt; ++i) {
            String temp = Integer.toString(i);
            pageNumbers.add(temp);
        }
        headerAdapter = new TuwenChooseAdapter(getContext(), pageNumbers);
        headerRecyclerView.setAdapter(headerAdapter);
        articleRecyclerView.addHeaderView(headerView);
        //适配器设置空view
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.common_no_data_layout, null);
        articleRecyclerView.setEmptyView(emptyView);
        headerAdapter.notifyDataSetChanged();

        // A tap clears the articles, installs a new adapter and rebuilds the header, which
        // replaces headerView, headerAdapter and headerRecyclerView. It then requests page 1 of
        // the tapped part. For example, position 1 requests part "2" and sets currentPage to 2 and
        // selectedPage to "2".
        headerRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int thisItemPosition) {

                articles.clear();
                // The new part pages from its start.
                refreshLayout.resetNoMoreData();

                String thisPosition = Integer.toString(thisItemPosition + 1);


                articleAdapter = new ReplayArticlesAdapter(getContext(), articles);

                articleRecyclerView.setAdapter(articleAdapter);

                initHeaderView();

                //请求部分数据
                presenter2.loadArticles(meeting_id, "1", thisPosition, null, ReplayTuenFragment.this);
                articleAdapter.notifyDataSetChanged();

                showLoading();
                currentPage = thisItemPosition + 1;
                selectedPage = Integer.toString(currentPage);
                // headerAdapter now refers to the adapter built by the initHeaderView call above.
                headerAdapter.setSelectedPosition(thisItemPosition);


                Log.e("thisItemPosition", selectedPage);

                headerRecyclerView.selectHeaderItem(thisItemPosition);
                headerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showMessage(String message) {
        noNetView.setVisibility(View.VISIBLE);
        hideLoading();
        TextView button = noNetView.findViewById(R.id.no_net_button);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initListeners();
                noNetView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void hideProgress() {
        noNetView.setVisibility(View.VISIBLE);
        hideLoading();
        TextView button = noNetView.findViewById(R.id.no_net_button);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                initListeners();
                loadingIndicator.setVisibility(View.VISIBLE);
                showLoading();

                noNetView.setVisibility(View.GONE);
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public ReplayArticlesView asArticleView() {
        return this;
    }

    public ReplayArticlesPresenter newPresenter() {
        return new ReplayArticlesPresenter(getContext());
    }

    @Override
    public void showReplayArticles(final GetRepalyArticalsBean bean) {
        loadingIndicator.hide();

        String start_time_source = bean.getPart().getStart_time();
        String end_time_source = bean.getPart().getEnd_time();
        String final_time_source = TimeRangeFormatter.formatRange(start_time_source, end_time_source);
        TextView time = headerView.findViewById(R.id.time);
        time.setText(final_time_source);

        // An empty or missing article list adds the no-data header and turns load-more off.
        if (bean.getArticles() == null || bean.getArticles().size() == 0) {
            articleRecyclerView.addHeaderView(emptyView);
            refreshLayout.setEnableLoadmore(false);

        } else {
            refreshLayout.setEnableLoadmore(true);
            articleRecyclerView.removeHeaderView(emptyView);
        }
        if (bean != null) {
            // The list is filled straight from the response only while it is empty, that is for
            // the first page after a reset.
            if (articles.size() == 0 && bean.getArticles() != null) {
                for (int i = 0; i < bean.getArticles().size(); ++i) {
                    articles.add(bean.getArticles().get(i));
                    articleAdapter.notifyDataSetChanged();
                }
            }
        }

        // When both the list and the response are empty nothing more happens, so the refresh and
        // load-more listeners are not reinstalled.
        if (bean.getArticles() != null) {
            if (articles.size() == 0 && bean.getArticles().size() == 0) {

            } else {
                noDataView.setVisibility(View.GONE);
                articleRecyclerView.setVisibility(View.VISIBLE);
                //收起refresh
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();

                if (bean != null) {
                    if (articles.size() == 0 && bean.getArticles() != null) {

                    } else {
                        // Page 1 was already copied by the block above, so only later pages are
                        // appended. For example, page 1 with 10 articles gives 10, then page 2
                        // with 10 more gives 20.
                        if (bean.getPage() == 1) {

                        } else {
                            if (bean.getArticles() != null) {
                                if (bean.getArticles().size() > 0) {
                                    List<GetRepalyArticalsBean.ArticlesBean> list = new ArrayList<>();
                                    for (int i = 0; i < bean.getArticles().size(); ++i) {
                                        articles.add(bean.getArticles().get(i));
                                    }
                                    articles.addAll(list);

                                    articleAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }


                // Installed again on every response. A refresh with articles shown reruns
                // initViews, initListeners and initData, which reloads page 1 of part 1.
                refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                    @Override
                    public void onRefresh(RefreshLayout refreshLayout) {


                        //当articles.size>0表示有数据显示时，才可以刷新
                        if (articles.size() > 0) {
                            initViews();
                            initListeners();
                            initData();
                        }
                    }
                });

                // Captures this response's bean, so page and pageCount come from the latest
                // response. For example, page 2 of 3 requests "3", while page 3 of 3 marks the
                // list as having no more data.
                refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
                    @Override
                    public void onLoadmore(RefreshLayout refreshLayout) {
                        //当articles.size>0表示有数据显示时，才可以加载更多
                        if (articles.size() > 0) {
                            if (bean.getPage() < bean.getPageCount()) {

                                String next = Integer.toString(bean.getPage() + 1);//加载下一页
                                ((ReplayArticlesPresenter) getPresenter()).loadArticles(meeting_id, next, selectedPage, null, ReplayTuenFragment.this);

                            } else {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                });
            }
        }

    }

    void showLoading() {
        loadingIndicator.show();
    }

    void hideLoading() {
        loadingIndicator.hide();
    }
}
