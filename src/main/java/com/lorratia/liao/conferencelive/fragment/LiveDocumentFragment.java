/*
 * Shows a paged, pull-to-refresh list of documents for the id passed in the fragment arguments,
 * and lets the user pick one. createContentView inflates the layout. Then initViews binds the
 * widgets and configures the refresh layout, and initListeners builds a fresh list and adapter and
 * asks the DocumentPresenter for page "1". Results come back through showDocuments, which fills or
 * extends the shared documents list and registers the refresh and load-more listeners again.
 * showMessage and hideProgress switch to the empty and no-network layouts instead.
 */
package com.lorratia.liao.conferencelive.fragment;

import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.adapter.DocumentAdapter;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.DucumentsBean_out;
import com.lorratia.liao.conferencelive.presenter.DocumentPresenter;
import com.lorratia.liao.conferencelive.utils.RefreshHeaderView;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.view.DocumentsView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.base.BaseMvpFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：文档展示
 */

public class LiveDocumentFragment extends BaseMvpFragment implements DocumentsView{
    /**
     * Root view inflated in createContentView; initViews looks up every widget from it, so it must
     * be set first.
     */
    private View view;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noDataLayout;
    private LinearLayout noNetLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list handed to the adapter; initListeners replaces it with a new empty list, so each
     * reload starts from zero items.
     */
    private ArrayList<DucumentsBean_out.DocumentsBean> documents;
    private DocumentAdapter adapter;
    private AVLoadingIndicatorView loadingView;
    /**
     * Read from the "id" argument; when null, no page is requested and document selections are
     * ignored.
     */
    private String id;
    @Override
    protected void initData() {

    }

    /**
     * Rebuilds the list and adapter, then requests page 1. It runs again on retry and on refresh,
     * so each call discards the items already loaded. It needs recyclerView and layoutManager from
     * initViews, and the cast fails with a ClassCastException if the "id" argument is not a
     * String.
     */
    @Override
    protected void initListeners() {
        documents = new ArrayList<>();
        id = (String) getArguments().get("id");
        adapter = new DocumentAdapter(getContext(), this, documents, id);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        //加载文档
        if (id != null) {
            ((DocumentPresenter)getPresenter()).loadDocuments(id, "1");
        }
        // Turned off again by hideLoading in showDocuments, showMessage or hideProgress.
        showLoading();
        //监听文档选择
        adapter.setSelectListener(new DocumentAdapter.OnDocumentSelectListener() {
            @Override
            public void onDocumentSelected(String documentId) {
                // addDocument is sent only when both ids are present; a null documentId from the
                // adapter is dropped.
                if (id != null) {
                    if (documentId != null) {
                        //选择文档
                        ((DocumentPresenter)getPresenter()).addDocument(id, documentId);
                    }
                }
            }
        });
    }
    /**
     * Looks up widgets from view and configures the refresh layout: drag rate 0.35, a header that
     * does not shift the content, a custom header, and refresh and load-more enabled. It also
     * creates the layoutManager that initListeners attaches, and refresh runs it again.
     */
    @Override
    protected void initViews() {
        recyclerView = view.findViewById(R.id.recyclerView);

        refreshLayout = view.findViewById(R.id.out_refresh);
        noDataLayout = view.findViewById(R.id.no_data);
        noNetLayout = view.findViewById(R.id.no_net);
        loadingView = view.findViewById(R.id.avi);
        // The layout's go-to-top button is kept hidden on this screen.
        view.findViewById(R.id.go_top_iv).setVisibility(View.INVISIBLE);
        refreshLayout.setDragRate(0.35f);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));//自定义刷新头部
        layoutManager = new LinearLayoutManager(getContext());
        loadingView.hide();
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
    }
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false, so the fragment returns the view itself.
        view = LayoutInflater.from(getContext()).inflate(R.layout.fragmet_tuenout_layout, container,false);
        // initViews must run before initListeners, which attaches layoutManager and the adapter to
        // the recyclerView found here.
        initViews();
        initListeners();
        return view;
    }
    public DocumentsView getMvpView() {
        return this;
    }
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }
    @Override
    protected void onViewClicked(View view) {

    }

    /**
     * Returns the fragment itself as the MvpView.
     */
    @Override
    public MvpView createView() {
        return getMvpView();
    }

    /**
     * Built with the fragment's context; getPresenter() is cast to DocumentPresenter throughout
     * this class, so the type must match.
     */
    public DocumentPresenter newPresenter() {
        return new DocumentPresenter(getContext());
    }
    /**
     * Any message, whatever its text, switches to the empty-data layout and hides the list.
     */
    @Override
    public void showMessage(String message) {

        hideLoading();
        noDataLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
    /**
     * Shows the no-network layout and sets its retry button, replacing any earlier click listener.
     * Retry shows loading, runs initListeners again (clearing the list and requesting page 1) and
     * hides the layout.
     */
    @Override
    public void hideProgress() {
        try {
            hideLoading();
            TextView retryButton = noNetLayout.findViewById(R.id.no_net_button);
            noNetLayout.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingView.setVisibility(View.VISIBLE);
                    showLoading();
                    initListeners();
                    noNetLayout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * Handles one page of results. If the list is empty, the page is copied in whole; if the list
     * already has items and the page number is not 1, the page is appended. Example: page 1 with
     * 10 items fills the list to 10 and the append branch skips it; page 2 with 10 more skips the
     * copy and is appended, giving 20. An empty list plus an empty page shows the no-data layout.
     */
    @Override
    public void showDocuments(final DucumentsBean_out bean) {
        hideLoading();
        if (bean != null) {
            if (documents.size() == 0) {
                if (bean.getDocuments() != null) {
                    for (int i = 0; i < bean.getDocuments().size(); i++) {
                        documents.add(bean.getDocuments().get(i));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // When the page's list is null, nothing below runs: the layouts and the refresh header
        // keep their state.
        if (bean.getDocuments() != null) {
            if (documents.size() == 0 && bean.getDocuments().size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Both finish calls end whichever gesture led to this page.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                //非第一页时追加数据
                if (bean != null) {
                    if (documents.size() != 0) {
                        if (bean.getDocuments() != null) {
                            if (!(bean.getPage() == 1)) {
                                if (bean.getDocuments() != null) {
                                    if (bean.getDocuments().size() > 0) {
                                        List<DucumentsBean_out.DocumentsBean> list = new ArrayList<>();
                                        for (int i = 0; i < bean.getDocuments().size(); i++) {
                                            list.add(bean.getDocuments().get(i));
                                        }
                                        documents.addAll(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                }
                // Listeners are set again on every page, so the load-more listener always reads
                // the latest bean.
                refreshLayout.setOnRefreshListener(new OnRefreshListener() {//设置刷新监听器
                    @Override
                    public void onRefresh(RefreshLayout refreshlayout) {
                        //调用刷新方法
                        if (documents.size() > 0) {
                            // Refresh reloads only when something is already loaded: it reruns
                            // view setup and initListeners, which resets the list and requests
                            // page 1.
                            initViews();
                            initListeners();
                            initData();
                        }
                    }
                });
                refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
                    @Override
                    public void onLoadmore(RefreshLayout refreshlayout) {
                        // page and pageCount come from the last page received. Example: page 2 of
                        // 3 requests "3", while page 3 of 3 marks the footer as having no more
                        // data.
                        if (documents.size() > 0) {
                            //调用加载更多方法
                            if (bean.getPage() < bean.getPageCount()) {
                                int current = bean.getPage() + 1;
                                ((DocumentPresenter)getPresenter()).loadDocuments(id, "" + current);
                            } else {
                                refreshlayout.finishLoadmoreWithNoMoreData();
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Shows a completion toast without reading the info bean.
     */
    @Override
    public void onDownloadSuccess(BaseBean info) {
        ToastUtils.INSTANCE.showToast(getContext(), "下载完成");
    }
    void showLoading() {
        loadingView.show();
    }
    void hideLoading() {
        loadingView.hide();
    }
    /**
     * For request code 0x12, an empty result array or a denied first entry shows a toast saying
     * some features will not work until the permission is enabled in settings. Every code then
     * reaches the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0x12:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getContext(), "禁止权限后，部分功能将不能正常使用,请在系统设置中开启权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
