/*
 * Lists the photos of one part of a meeting and lets the user switch parts from a horizontal row
 * of part numbers in the list header. The meeting id, live flag and part count come from the
 * fragment arguments. The first load requests the last part, and pull-to-refresh, the retry button
 * and part taps call MediaPresenter.loadPictures for the chosen part. Replies arrive in
 * showPictures, showMessage or hideProgress. While the meeting is live, each of these schedules
 * message 1 on the handler, which reloads the current part after refreshDelayMillis. A
 * "PART_COUNT" broadcast asks for the meeting details, and showVideoDetail rebuilds the part
 * numbers from them.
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
import com.lorratia.liao.conferencelive.view.PictureVideoView;
import com.lorratia.liao.conferencelive.utils.FastScrollManger;
import com.lorratia.liao.conferencelive.utils.GoTopButtonHelper;
import com.lorratia.liao.conferencelive.utils.RefreshHeaderView;
import com.lorratia.liao.conferencelive.utils.TimeRangeFormatter;
import com.lorratia.liao.framelibrary.base.BaseMvpFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class PictureListFragment extends BaseMvpFragment<MediaPresenter,PictureVideoView> implements PictureVideoView{
    @ViewInject(R.id.picture_list_recycler_view)
    private WrapRecyclerView recyclerView;
    @ViewInject(R.id.out_refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.no_data)
    private View emptyView;
    @ViewInject(R.id.no_net)
    private View noNetView;
    @ViewInject(R.id.no_net_button)
    private View noNetButton;
    @ViewInject(R.id.go_top_iv)
    private ImageButton goTopButton;
    @ViewInject(R.id.avi)
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Never read or changed in the shown code.
     */
    private boolean hasLoaded = false;

    /**
     * One-based number of the selected part; currentPartText holds the same value as a string for
     * loadPictures.
     */
    private int currentPartIndex;
    private ArrayList<String> partNumbers;
    private TuwenChooseAdapter partNumberAdapter;
    private String currentPartText;
    private PartCountReceiver partCountReceiver;
    private TextView timeText;

    private boolean isLive;
    private String meetingId;
    private String part_count;
    private View mView;
    private View noDataHeaderView;

    /**
     * Delay in milliseconds between a reply and the next automatic reload while the meeting is
     * live.
     */
    private int refreshDelayMillis = 6000;

    private PhotoSectionAdapter photoAdapter = null;
    /**
     * Backing list shared with photoAdapter, so it is changed in place and the adapter is
     * notified, never replaced.
     */
    private List<PictureListBean.PhotosBean> photos = new ArrayList<>();

    @Override
    public MediaPresenter createPresenter() {
        return new MediaPresenter(getContext());
    }

    @Override
    public PictureVideoView createView() {
        return this;
    }

    @Override
    protected void initData() {
        // The button hides, over 800 ms, when the last visible position is 0 or 1, and shows once
        // the list scrolls past that.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (lastVisiblePosition <= 1 ) {
                    GoTopButtonHelper.hide(goTopButton,800);
                }else {
                    GoTopButtonHelper.show(goTopButton);
                }
            }
        });

        noNetButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh reloads the part selected now, not the one from the arguments.
                getPresenter().loadPictures(meetingId, currentPartText,loadingIndicator);
            }
        });

        goTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView,null,0);
            }
        });
    }

    @Override
    protected void initListeners() {

        // The first request uses the part count as the part number, so with part_count "3" it asks
        // for part 3, the last one.
        if (meetingId!=null && part_count!=null){
            getPresenter().loadPictures(meetingId, part_count,loadingIndicator);
        }

        photoAdapter = new PhotoSectionAdapter(photos, R.layout.fragment_picture_list_item, getContext());
        FastScrollManger layoutManager = new FastScrollManger(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);
        // Kept ready for showPictures, which adds or removes it as a header depending on whether
        // there is anything to show.
        noDataHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.common_no_data_layout,recyclerView,false);


        View recyclerViewHeader = LayoutInflater.from(getContext()).inflate(R.layout.tuwen_recycleview_header, recyclerView, false);

        WrapRecyclerView partNumberRecycler = recyclerViewHeader.findViewById(R.id.header);
        timeText = recyclerViewHeader.findViewById(R.id.time);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        partNumberRecycler.setLayoutManager(manager);

        // Without a count in the arguments the header offers a single part. Integer.parseInt below
        // throws on any non-numeric count.
        if (part_count == null) {
            part_count = "1";
        }

        int partCountNum = Integer.parseInt(part_count);


        partNumbers = new ArrayList<>();
        // Builds the labels 1 through the count; "3" gives "1", "2", "3".
        for (int i=1; i<=partCountNum; i++){
            String item = Integer.toString(i);
            partNumbers.add(item);
        }

        partNumberAdapter = new TuwenChooseAdapter(getContext(), partNumbers);
        partNumberRecycler.setAdapter(partNumberAdapter);
        // The last part is selected, so for count 3 the adapter position is 2, currentPartIndex is
        // 3 and currentPartText is "3".
        partNumberAdapter.setSelectedPosition(partCountNum - 1);
        currentPartIndex = partNumberAdapter.getSelectedPosition()+1;
        currentPartText = Integer.toString(currentPartIndex);

        recyclerView.addHeaderView(recyclerViewHeader);
        scrollToPosition(manager,partNumberRecycler,Integer.parseInt(part_count)-1);
        partNumberAdapter.notifyDataSetChanged();
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }

        partNumberRecycler.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Adapter positions start at 0, so position 0 requests part "1".
                String itemText = Integer.toString(position+1);
                getPresenter().loadPictures(meetingId,itemText, loadingIndicator);
                // The old part's photos are removed at once, and the list stays empty until the
                // reply for the new part arrives.
                photos.clear();

                partNumberAdapter.setSelectedPosition(position);
                currentPartIndex = partNumberAdapter.getSelectedPosition()+1;
                currentPartText = Integer.toString(currentPartIndex);
                photoAdapter.notifyDataSetChanged();
                partNumberAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected void initViews() {
        // The content stays still while the header is dragged; the go-top button starts hidden
        // with no animation.
        refreshLayout.setDragRate(0.85f);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));
        GoTopButtonHelper.hide(goTopButton,0);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_picture_list,container,false);
        x.view().inject(this, mView);

        IntentFilter intentFilter = new IntentFilter("PART_COUNT");
        Bundle bundle = getArguments();
        if (bundle!=null){
            isLive = bundle.getBoolean("isLive");
            meetingId = bundle.getString("meeting_id");
            // Any of these missing leaves isLive false and the strings null; part_count is then
            // defaulted in initListeners.
            part_count = bundle.getString("part_count");
        }
        // The receiver keeps the meeting id as read here, even if it is null.
        partCountReceiver = new PartCountReceiver(meetingId);
        getContext().registerReceiver(partCountReceiver, intentFilter);
        return mView;
    }

    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()){
            case R.id.no_net_button:
                // part_count is no longer null once initListeners has run, so in practice only the
                // meeting id gates the retry.
                if (meetingId!=null && part_count!=null){
                    getPresenter().loadPictures(meetingId, currentPartText,loadingIndicator);
                }
                break;
        }
    }

    @Override
    public void showMessage(String message) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        noNetView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Every scheduling of message 1 first removes any pending one, so at most one automatic
        // reload is ever queued. The chain only continues while the presenter keeps calling one of
        // these reply methods.
        if (isLive && handler!=null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, refreshDelayMillis);
        }
    }

    @Override
    public void hideProgress() {
        if (refreshLayout!=null){
            refreshLayout.finishRefresh();
        }
        // A failed request shows the no-network view, but live polling still goes on so it can
        // recover without a tap.
        noNetView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        if (isLive && handler!=null){
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1,refreshDelayMillis);
        }
    }

    @Override
    public void showPictures(PictureListBean pictureList) {
        // The no-data header appears only when both the reply and the current list are empty; a
        // reply without a photo list counts as empty. An empty reply never clears photos already
        // shown (see the size check below).
        if ((pictureList.getPhotos() == null || pictureList.getPhotos().size() == 0) && photos.size() == 0){
            if (noDataHeaderView!=null){
                recyclerView.addHeaderView(noDataHeaderView);
                refreshLayout.setEnableLoadmore(false);
            }
        }else {
            if (noDataHeaderView!=null){
                // Load-more is turned off in both branches.
                refreshLayout.setEnableLoadmore(false);
                recyclerView.removeHeaderView(noDataHeaderView);
            }
        }

        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        noNetView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        if (pictureList != null){
            // Photos are replaced only by a non-empty reply.
            if (pictureList.getPhotos()!=null && pictureList.getPhotos().size()>0){
                photos.clear();
                photos.addAll(pictureList.getPhotos());
                photoAdapter.notifyDataSetChanged();
            }
        }

        if (isLive && handler!=null){
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1,refreshDelayMillis);
        }

        if (pictureList!=null){
            // The header time text shows the current part's start and end times, formatted as a
            // range.
            String formattedTimeRange = TimeRangeFormatter.formatRange(pictureList.getPart().getStart_time(), pictureList.getPart().getEnd_time());
            timeText.setText(formattedTimeRange);
        }
    }

    @Override
    public void showVideoDetail(VideoDetailBean bean) {
        if (bean!=null){
            // The count is the size of the parts list from the details reply; four parts give the
            // labels "1" to "4".
            part_count = Integer.toString(bean.getParts().size());
            int partCountNum = Integer.parseInt(part_count);

            partNumbers.clear();
            for (int i = 1; i<=partCountNum; i++){
                String text = Integer.toString(i);
                partNumbers.add(text);
            }
            // The selected position and currentPartText are left unchanged, so the list keeps
            // loading the same part.
            partNumberAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (partCountReceiver!=null){
            getContext().unregisterReceiver(partCountReceiver);
        }
        if (handler!=null){
            // Drops any pending reload, so the handler does not call the presenter after the view
            // is gone.
            handler.removeMessages(1);
        }
    }

    // Reloads the selected part again and again while the meeting is live.
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Reloads only the part selected at the time the message is handled.
                    getPresenter().loadPictures(meetingId,currentPartText, loadingIndicator);
                    break;
            }
        }
    };


    // Reloads the meeting details when the number of parts has changed.
    class PartCountReceiver extends BroadcastReceiver{
        /**
         * Shadows the fragment's field; it holds the id captured when the receiver was created.
         */
        private String meetingId;

        public PartCountReceiver(String meetingId){
            this.meetingId = meetingId;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PART_COUNT")){
                String id = intent.getStringExtra("MEETING_ID");
                // The captured id wins, and the broadcast's MEETING_ID extra is used only when
                // none was captured.
                if (meetingId!=null){
                    getPresenter().loadVideoDetail(meetingId);
                }else {
                    if (id!=null){
                        getPresenter().loadVideoDetail(id);
                    }
                }
            }
        }
    }

    // Brings the item at the given position to the top of the list.
    public static void scrollToPosition(LinearLayoutManager layoutManager, RecyclerView recyclerView, int n) {
        // Visible positions are adapter positions, and child views are indexed from the first
        // visible one.
        int firstItem = layoutManager.findFirstVisibleItemPosition();

        int lastItem = layoutManager.findLastVisibleItemPosition();

        if (n <= firstItem) {
            recyclerView.scrollToPosition(n);
        } else if (n <= lastItem) {
            // With first 2, last 6 and n 4, the child at index 2 is item 4, and scrolling by its
            // top offset moves it to the top edge.
            int top = recyclerView.getChildAt(n - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            // Targets before the first visible item or past the last one are left to the layout
            // manager's own scroll.
            recyclerView.scrollToPosition(n);
        }
    }
}
