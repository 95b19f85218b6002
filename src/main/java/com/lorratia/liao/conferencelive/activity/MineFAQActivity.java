/*
 * Shows a fixed FAQ screen: a vertical WrapRecyclerView filled by FqaAdapter under a header with a
 * back button, with Umeng page tracking in onResume and onPause.
 */
package com.lorratia.liao.conferencelive.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.baselibrary.base.BaseActivity;
import com.lorratia.liao.baselibrary.view.recycler_view.WrapRecyclerView;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.adapter.FqaAdapter;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class MineFAQActivity extends BaseActivity {

    @ViewInject(R.id.back)
    private View backView;

    @ViewInject(R.id.back_img)
    private ImageView backImage;

    @ViewInject(R.id.back_text)
    private TextView backText;

    @ViewInject(R.id.m_title)
    private TextView titleText;

    @ViewInject(R.id.m_list_view)
    private WrapRecyclerView listView;


    @Override
    protected void initData() {
        // The back view sends its click to this activity, and onViewClicked closes the screen with
        // the exit animation.
        backView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // The layout manager and adapter are set once; the adapter takes only the context.
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new FqaAdapter(this));
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initParams() {
        // The layout must be set before x.view().inject so the injected views can be found in it.
        setContentView(R.layout.activity_faq);
        x.view().inject(this);
        attachSwipeBack();
    }


    @Override
    protected void initToolbar() {
        // The header text and icon are set here; initViews is left empty.
        titleText.setText("FAQ");
        backImage.setImageResource(R.drawable.back);
        backText.setText("返回");
    }

    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(0,R.anim.activity_end);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each MobclickAgent.onResume here is matched by an onPause below, so Umeng can time the
        // page.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
