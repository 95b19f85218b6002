/*
 * First-run guide: four layouts are inflated into a ViewPager, with a row of dots under it marking
 * the current page. Swipes reach updateIndicator through PageChangeListener; a tap on a dot goes
 * through onClick, which moves the pager and the selected dot. The button on the last page opens
 * SplashActivity. The first_open preference is written both on enter and in onPause, and onPause
 * also finishes the activity, so the guide ends however it is left.
 */
package com.lorratia.liao.conferencelive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.adapter.ViewPagerAdapter;
import com.lorratia.liao.conferencelive.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener {

  private ViewPager viewPager;
  // 适配器
  private ViewPagerAdapter pagerAdapter;
  // 每个页面的布局
  private static final int[] guideLayouts =
      new int[] {
          R.layout.guid_view1, R.layout.guid_view2, R.layout.guid_view3,
          R.layout.guid_view4
      };

  private List<View> pageViews;

  private Button enterButton;
  // 底部小点的图片
  private ImageView[] indicators;
  // 记录当前选中位置
  private int currentIndex;

  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_guide);

    pageViews = new ArrayList<View>();

    for (int i = 0; i < guideLayouts.length; i++) {
      final View view = LayoutInflater.from(this).inflate(guideLayouts[i], null);
      // Only the last page has the enter button, so btn_login is looked up there alone.
      if (i == guideLayouts.length - 1) {
        enterButton = view.findViewById(R.id.btn_login);
        enterButton.setTag("enter");
        enterButton.setOnClickListener(this);
      }
      pageViews.add(view);
    }

    viewPager = findViewById(R.id.vp_guide);

    pagerAdapter = new ViewPagerAdapter(pageViews);
    viewPager.setAdapter(pagerAdapter);

    viewPager.setOnPageChangeListener(new PageChangeListener());

    initIndicators();
  }

  @Override protected void onResume() {
    MobclickAgent.onResume(this);
    super.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
    PreferenceUtils.putBoolean(this, "first_open", true);
    MobclickAgent.onPause(this);
    this.finish();
  }

  @Override protected void onStop() {
    super.onStop();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  private void initIndicators() {
    final LinearLayout ll = findViewById(R.id.ll);
    indicators = new ImageView[guideLayouts.length];
    for (int i = 0; i < guideLayouts.length; i++) {
      // Dot i is the i-th child of R.id.ll; the enabled state marks the selected dot.
      indicators[i] = (ImageView) ll.getChildAt(i);
      indicators[i].setEnabled(false);
      indicators[i].setOnClickListener(this);
      // onClick reads this Integer tag back as the page index.
      indicators[i].setTag(i);
    }
    currentIndex = 0;
    // Page 0 starts selected, so its dot is enabled first.
    indicators[currentIndex].setEnabled(true);
  }

  private void selectPage(final int position) {
    if (position < 0 ||
        position >= guideLayouts.length) {
      return;
    }
    viewPager.setCurrentItem(position);
  }

  /**
   * Does nothing when the index is already current; otherwise, e.g. moving from 0 to 2, it enables
   * dot 2, disables dot 0 and sets currentIndex to 2.
   */
  private void updateIndicator(final int index) {
    if (index < 0 ||
        index > guideLayouts.length ||
        currentIndex == index) {
      return;
    }
    indicators[index].setEnabled(true);
    indicators[currentIndex].setEnabled(false);
    currentIndex = index;
  }

  @Override public void onClick(final View v) {
    // The enter button carries the String tag "enter"; any other view here is a dot with an
    // Integer tag, for which equals returns false.
    if (v.getTag().equals("enter")) {
      enterMainActivity();
    } else {
      final int position = (Integer) v.getTag();
      selectPage(position);
      // Runs alongside onPageSelected for the same page; whichever call comes second finds
      // currentIndex already equal and returns early.
      updateIndicator(position);
    }
  }

  private void enterMainActivity() {
    final Intent intent = new Intent(this, SplashActivity.class);
    startActivity(intent);
    // Written before finishing, as in onPause.
    PreferenceUtils.putBoolean(GuideActivity.this, "first_open", true);
    GuideActivity.this.finish();
  }

  private class PageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position,
                               final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
      updateIndicator(position);
    }

  }
}
