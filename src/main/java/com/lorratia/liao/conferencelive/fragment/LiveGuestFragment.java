/*
 * Shows the guest list passed in as a JSON string under the GUEST_DATA argument. initListeners
 * parses it into LiveGuestBean items for a vertical list, or shows the no-data view when the array
 * is empty.
 */
package com.lorratia.liao.conferencelive.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.lorratia.liao.baselibrary.base.BaseFragment;
import com.lorratia.liao.baselibrary.view.recycler_view.WrapRecyclerView;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.adapter.LiveGuestAdapter;
import com.lorratia.liao.conferencelive.bean.LiveGuestBean;

import java.util.List;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * <p>描述：嘉宾列表页面Fragment</p>
 */
public class LiveGuestFragment extends BaseFragment {

    // 嘉宾列表内容布局
    @ViewInject(R.id.guest_recycler_layout)
    private WrapRecyclerView guestRecycler;
    // 无数据
    @ViewInject(R.id.no_data)
    private View noDataView;

    @Override
    protected void initData() {

    }

    /**
     * GUEST_DATA holds serialized guest data that JSONArray.parseArray turns into a list.
     */
    @Override
    protected void initListeners() {
        // The fragment's arguments must be set before this runs; a missing GUEST_DATA key leaves
        // both the list and the no-data view as laid out.
        Bundle bundle = getArguments();
        String mDataBean = bundle.getString("GUEST_DATA");
        if (mDataBean != null) {
            List<LiveGuestBean> guests = JSONArray.parseArray(mDataBean, LiveGuestBean.class);
            // A non-empty list hides the no-data view and gets a vertical layout manager and a
            // LiveGuestAdapter using fragment_live_guest_item; with zero guests, only the no-data
            // view is shown.
            if (guests.size() > 0) {
                noDataView.setVisibility(View.GONE);
                guestRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                guestRecycler.setAdapter(new LiveGuestAdapter(guests, R.layout.fragment_live_guest_item, getContext()));
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_live_guest_layout, container, false);
        x.view().inject(this, rootView);
        return rootView;
    }

    @Override
    protected void onViewClicked(View view) {

    }
}
