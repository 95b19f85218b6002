/*
 * Shows the user's saved documents as a paged, pull-to-refresh list and lets the user select and
 * delete them. initListeners builds a fresh documents list and adapter and asks MineDataPresenter
 * for page 1. The answer comes back through the MineDatabaseView callbacks: showMineDatabase fills
 * the list, showMessage shows the empty view and hideProgress shows the no-network view. Edit
 * mode, selectedCount and allSelected are shared by the click handlers and must stay in step with
 * the items' select flags. Deleting, refreshing and retrying all rebuild the screen by calling
 * initViews, initListeners and initData in that order.
 */
package com.lorratia.liao.conferencelive.activity;

import android.graphics.Color;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.adapter.DocumentAdapter2;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.MineDatabaseBean;
import com.lorratia.liao.conferencelive.bean.MyLiveList;
import com.lorratia.liao.conferencelive.presenter.MineDataPresenter;
import com.lorratia.liao.conferencelive.utils.DividerItemDecoration;
import com.lorratia.liao.conferencelive.utils.RefreshHeaderView;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.utils.TwoButtonDialog;
import com.lorratia.liao.conferencelive.view.MineDatabaseView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.BaseView;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * Acts as its own MVP view and as the click target for the header, the bottom bar and the list
 * items.
 */
public class MineDatabaseActivity extends BaseMvpActivity implements View.OnClickListener, DocumentAdapter2.OnDocumentClickListener, MineDatabaseView {

    @ViewInject(R.id.back)
    RelativeLayout backLayout;
    @ViewInject(R.id.back_img)
    ImageView backImage;
    @ViewInject(R.id.back_text)
    private TextView backText;
    @ViewInject(R.id.m_title)
    TextView titleText;

    @ViewInject(R.id.recyclerview)
    RecyclerView recyclerView;

    @ViewInject(R.id.m_right_tv)
    TextView rightText;
    /**
     * Stays null until initListeners runs, and is replaced on every rebuild.
     */
    private DocumentAdapter2 adapter = null;
    private List<MyLiveList> liveList = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    /**
     * 0 is normal browsing and 1 is edit mode; only toggleEditMode changes it, and it is passed to
     * the adapter as the check mode.
     */
    private int editMode = 0;
    private boolean allSelected = false;
    private boolean selectMode = false;
    @ViewInject(R.id.tv_select_num)
    TextView selectNumText;
    @ViewInject(R.id.btn_delete)
    Button deleteButton;
    @ViewInject(R.id.select_all)
    TextView selectAllText;
    /**
     * Number of items flagged as selected; onItemClick, toggleSelectAll and the delete handler
     * keep it up to date, and it drives the delete button and the counter text.
     */
    private int selectedCount = 0;
    /**
     * The list handed to DocumentAdapter2's constructor; showMineDatabase appends each page to it
     * and then notifies the adapter.
     */
    private ArrayList<MineDatabaseBean.DocumentsBean> documents;


    @ViewInject(R.id.out_refresh)
    SmartRefreshLayout refreshLayout;
    private TwoButtonDialog deleteDialog;
    /**
     * Reassigned for each item during deletion to that item's meeting_id/md5 folder.
     */
    private File documentDir;
    @ViewInject(R.id.avi)
    AVLoadingIndicatorView loadingIndicator;

    @ViewInject(R.id.ll_mycollection_bottom_dialog)
    LinearLayout bottomLayout;

    private TextView dialogTitleText;

    @ViewInject(R.id.no_data)
    LinearLayout noDataLayout;

    @ViewInject(R.id.no_net)
    LinearLayout noNetLayout;
    private TextView dialogContentText;
    static  int page =1;

    @Override
    public BasePresenter createPresenter() {
        // Code elsewhere casts getPresenter() to MineDataPresenter, which works because this
        // returns one bound to this activity.
        return createDatabasePresenter();

    }

    @Override
    public BaseView createView() {
        return getView();
    }



    @Override
    protected void initData() {
        // Uses the adapter created in initListeners, so initListeners must run first or this
        // throws a NullPointerException.
        adapter.setOnDocumentClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // A new list and adapter are created on each call, so a rebuild drops loaded pages and
        // selection flags.
        documents = new ArrayList<>();
        adapter = new DocumentAdapter2(this, documents);
        layoutManager = new LinearLayoutManager(this);
        refreshLayout.setDragRate(0.35f);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(this));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        divider.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.divider_main_bg_height_1));
        // This runs again on every rebuild, so the divider is added only the first time.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(divider);
        }
        recyclerView.setAdapter(adapter);
        ((MineDataPresenter) getPresenter()).loadMineData("1");
        showLoading();
    }

    @Override
    protected void initViews() {
        backImage.setImageResource(R.drawable.back);
        backText.setText("返回");
        titleText.setText("资料库");
        rightText.setText("编辑");
        backLayout.setOnClickListener(this);
        // A new dialog is made on each call, and the title and content views are taken from that
        // same instance.
        deleteDialog = new TwoButtonDialog(this);
        dialogTitleText = deleteDialog.getTitleView();
        dialogContentText = deleteDialog.getContentView();
    }

    @Override
    protected void initParams() {
        // The layout must be set before x.view().inject so the injected views can be found in it.
        setContentView(R.layout.activity_mine_database);
        attachSwipeBack();
        x.view().inject(this);
    }

    @Override
    protected void initToolbar() {

    }


    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.btn_delete:
                deleteSelected();
                break;
            case R.id.select_all:
                toggleSelectAll();
                break;
            case R.id.m_right_tv:
                toggleEditMode();
                break;
        }
    }

    public MineDatabaseView getView() {
        return this;
    }

    public MineDataPresenter createDatabasePresenter() {
        return new MineDataPresenter(this);
    }

    /**
     * Any non-zero count enables the button and gives it the active style; zero disables it and
     * greys out the text.
     */
    private void updateDeleteButton(int i) {
        if (i != 0) {
            deleteButton.setBackgroundResource(R.drawable.button_shape2);
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(Color.WHITE);
        } else {
            deleteButton.setBackgroundResource(R.drawable.button_noclickable_shape);
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(ContextCompat.getColor(this, R.color.color_b7b8bd));
        }
    }

    /**
     * Flips between flagging every adapter item and clearing every item. For example, with 5 items
     * and none selected, all five are flagged, selectedCount becomes 5 and the label reads "取消全选".
     */
    private void toggleSelectAll() {
        if (adapter != null) {
            if (!allSelected) {
                int size = adapter.getDocuments().size();
                for (int i = 0; i < size; i++) {
                    adapter.getDocuments().get(i).setSelect(true);
                }
                selectedCount = adapter.getDocuments().size();
                deleteButton.setEnabled(true);
                selectAllText.setText("取消全选");
                allSelected = true;
            } else {
                int size = adapter.getDocuments().size();
                for (int i = 0; i < size; i++) {
                    adapter.getDocuments().get(i).setSelect(false);
                }
                selectedCount = 0;
                deleteButton.setEnabled(false);
                selectAllText.setText("全选");
                allSelected = false;
            }
            // Redraws every row so the check states match the new flags.
            adapter.notifyDataSetChanged();
            updateDeleteButton(selectedCount);
            selectNumText.setText(String.valueOf(selectedCount));
        }
    }

    /**
     * With nothing selected it only disables the button; otherwise it sets up the confirm dialog,
     * and all the deleting happens in its OK handler.
     */
    private void deleteSelected() {
        // Collects the ids of the removed items, which are sent to the presenter as one JSON
        // array.
        List<String> list = new ArrayList<>();
        if (selectedCount == 0) {
            deleteButton.setEnabled(false);
        } else {
            this.dialogTitleText.setText("提示");
            deleteDialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
                @Override
                public void onCancelClick(View v) {
                    deleteDialog.dismiss();
                }
            });
            deleteDialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
                @Override
                public void onOkClick(View v) {
                    // Walks backward so removing an item does not shift the items still to be
                    // visited. With 3 items, i=3 reads index 2 first.
                    for (int i = adapter.getDocuments().size(); i > 0; i--) {
                        MineDatabaseBean.DocumentsBean documentsBean = adapter.getDocuments().get(i - 1);
                        // Items without a meeting document, meeting id, md5 or name are skipped:
                        // they are not removed, not counted and their ids are not sent.
                        if (documentsBean.getMeetingDocument() != null && documentsBean.isSelect()) {
                            if (documentsBean.getMeetingDocument().getMeeting_id() != null && documentsBean.getMeetingDocument().getMd5() != null) {

                                // Root folder under external storage; each item's file sits in
                                // meeting_id/md5 below it.
                                File baseDir = new File(Environment.getExternalStorageDirectory()
                                        .getAbsolutePath(), "hzbdoc/" + "documents");
                                documentDir = new File(Environment.getExternalStorageDirectory()
                                        .getAbsolutePath(),
                                        "hzbdoc/" + "documents/" + documentsBean.getMeetingDocument().getMeeting_id() + "/"
                                                + (documentsBean.getMeetingDocument().getMd5()) + "/");
                                // The folder is created and the file deleted only if the resolved
                                // path lies under the root folder.
                                boolean dirInBase = isInsideDir(baseDir, documentDir);
                                if (!documentDir.exists() && dirInBase)
                                    documentDir.mkdirs();
                                if (documentsBean.getMeetingDocument().getName() != null) {
                                    String filePath = documentDir.getAbsolutePath().concat("/").concat(documentsBean.getMeetingDocument().getName());
                                    File file = new File(filePath);
                                    // The item is removed from the list and its id recorded even
                                    // if the file is absent or delete() returns false.
                                    if (dirInBase && isInsideDir(documentDir, file)) {
                                        file.delete();
                                    }
                                    list.add((documentsBean.getId()));
                                    adapter.getDocuments().remove(documentsBean);
                                    selectedCount--;
                                }
                            }
                        }
                    }
                    // The counter is reset to 0 whatever the per-item decrements left.
                    selectedCount = 0;
                    selectNumText.setText(String.valueOf(0));
                    updateDeleteButton(selectedCount);
                    // An empty list leaves nothing to select, so the bottom bar is hidden.
                    if (adapter.getDocuments().size() == 0) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    // Serialised with fastjson; two ids a and b become ["a","b"].
                    String jsonStrArray = com.alibaba.fastjson.JSON.toJSONString(list);
                    ((MineDataPresenter) getPresenter()).removeDocuments(jsonStrArray);
                    adapter.notifyDataSetChanged();
                    deleteDialog.dismiss();
                    // Rebuilds the screen and reloads page 1, out of edit mode. initListeners
                    // replaces documents and the adapter, so initData must follow it to attach the
                    // click listener to the new adapter.
                    toggleEditMode();
                    initViews();
                    initListeners();
                    initData();
                }

            });
            deleteDialog.show();
            // The text is set after show() and uses the selection count, e.g. 3 selected gives
            // "是否删除这3个条目？".
            if (selectedCount == 1) {
                dialogContentText.setText("删除后不可恢复，是否删除该条目？");
            } else {
                dialogContentText.setText("删除后不可恢复，是否删除这" + selectedCount + "个条目？");
            }

        }
    }

    /**
     * Compares canonical paths with a trailing separator added to the base, so /x/documents2/f is
     * not counted as inside /x/documents. The base folder itself is not counted as inside, and an
     * IOException gives false, so nothing is created or deleted.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Entering edit mode shows the bottom bar and turns on item selection. Leaving it hides the
     * bar and calls clearAll to reset the counter text, the select-all label and the delete
     * button.
     */
    private void toggleEditMode() {
        editMode = editMode == 0 ? 1 : 0;
        if (editMode == 1) {
            rightText.setText("取消");
            bottomLayout.setVisibility(View.VISIBLE);
            selectMode = true;
        } else {
            rightText.setText("编辑");
            bottomLayout.setVisibility(View.GONE);
            selectMode = false;
            clearAll();
        }
        adapter.setCheckMode(editMode);
    }

    private void clearAll() {
        selectNumText.setText(String.valueOf(0));
        allSelected = false;
        selectAllText.setText("全选");
        updateDeleteButton(0);
    }

    @Override
    public void onItemClick(int position, List<MineDatabaseBean.DocumentsBean> meetingList) {
        if (selectMode) {
            MineDatabaseBean.DocumentsBean bean = meetingList.get(position);
            if (!bean.isSelect()) {
                selectedCount++;
                bean.setSelect(true);
                if (selectedCount == meetingList.size()) {
                    allSelected = true;
                    selectAllText.setText("取消全选");
                }
            } else {
                bean.setSelect(false);
                selectedCount--;
                allSelected = false;
                selectAllText.setText("全选");
            }
            updateDeleteButton(selectedCount);
            selectNumText.setText(String.valueOf(selectedCount));
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void showMessage(String message) {
        hideLoading();
        rightText.setText("");
        noDataLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows the no-network view. Its button reruns initViews, initListeners and initData, which
     * request page 1 again and attach the item clicks to the new adapter.
     */
    @Override
    public void hideProgress() {
        try {
            hideLoading();
            TextView retryButton = noNetLayout.findViewById(R.id.no_net_button);
            noNetLayout.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                    showLoading();
                    initViews();
                    initListeners();
                    initData();
                    noNetLayout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {

        }

    }

    @Override
    public void showMineDatabase(MineDatabaseBean mineDatabaseBean) {
        Log.e("database__服务器获取的数据",""+(mineDatabaseBean.getDocuments()==null?0:mineDatabaseBean.getDocuments().size()));
        Log.e("database__总页数",""+mineDatabaseBean.getPageCount());
        Log.e("database__总条数",""+mineDatabaseBean.getCount());
        Log.e("database__当前页码",""+mineDatabaseBean.getPage());
        hideLoading();
        // Fills the list only when it is empty, which happens on a new or rebuilt screen. Page 1
        // with 10 items adds 10 here and skips the branch below, because that branch needs a page
        // other than 1.
        if(mineDatabaseBean!=null&&documents.size()==0&&mineDatabaseBean.getDocuments()!=null) {
            for(int i= 0;i<mineDatabaseBean.getDocuments().size();i++) {
                documents.add(mineDatabaseBean.getDocuments().get(i));
                adapter.notifyDataSetChanged();
            }
        }
        if(mineDatabaseBean.getDocuments() != null) {
            // Shows the no-data view only when both the list and this response are empty.
            if(documents.size()==0 &&mineDatabaseBean.getDocuments().size()==0) {
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            } else {
                noDataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Ends any running pull-down or load-more animation.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // Appends later pages to a list that already has items. Page 2 with 10 items
                // brings a list of 10 to 20.
                if(mineDatabaseBean!=null &&documents.size()!=0&&mineDatabaseBean.getDocuments()!=null
                        &&mineDatabaseBean.getPage()!=1&&mineDatabaseBean.getDocuments()!=null) {
                    if(mineDatabaseBean.getDocuments().size()>0) {
                        List<MineDatabaseBean.DocumentsBean> list = new ArrayList<>();
                        for(int i= 0;i<mineDatabaseBean.getDocuments().size();i++) {
                            list.add(mineDatabaseBean.getDocuments().get(i));

                        }
                        documents.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }
                //下拉刷新
                refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
                    @Override
                    public void onRefresh(RefreshLayout refreshLayout) {
                        if(documents.size()>0)
                        {
                            initViews();
                            initListeners();
                            initData();
                        }
                    }
                });
                //上拉加载
                refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
                    @Override
                    public void onLoadmore(RefreshLayout refreshLayout) {
                        // Uses the page numbers from the response that set this listener. Page 2
                        // of 5 requests "3"; on the last page load-more is closed with no more
                        // data.
                        if(documents.size()>0)
                        {
                            if(mineDatabaseBean.getPage()<mineDatabaseBean.getPageCount()) {
                                int nextPage = mineDatabaseBean.getPage();
                                nextPage++;
                                ((MineDataPresenter) getPresenter()).loadMineData(""+nextPage);
                            } else {
                                Log.e("database","总页数："+mineDatabaseBean.getPageCount()+"当前页数："+mineDatabaseBean.getPage());
                                refreshLayout.finishLoadmoreWithNoMoreData();  //加载完全部数据
                            }
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onBaseResult(BaseBean baseBean) {
        // Confirms the delete request with a toast; the returned bean is not read.
        ToastUtils.INSTANCE.showToast(this, "删除成功");
    }



    /**
     * Both loading helpers simply show or hide the AVLoadingIndicatorView.
     */
    void showLoading() {
        loadingIndicator.show();
    }

    void hideLoading() {
        loadingIndicator.hide();
    }
}
