/*
 * A FrameLayout that wraps an activity's window content and lets a rightward horizontal drag slide
 * it away to close the activity. attachToActivity moves the decor view's first child inside this
 * layout, onInterceptTouchEvent claims a drag once it passes the touch slop to the right, and
 * onTouchEvent scrolls the content with the finger. On release the position picks a Scroller
 * animation either off screen or back to rest; computeScroll drives it frame by frame and finishes
 * the activity when an off-screen slide ends. Shared state holds the touch positions, the width
 * from onLayout and the ViewPagers that can veto the gesture.
 */
package com.lorratia.liao.baselibrary.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lorratia.liao.baselibrary.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 拓展的FrameLayout布局，加入手势侧滑返回功能
 */
public class SwipeBackLayout extends FrameLayout {

    private static final String TAG = SwipeBackLayout.class.getSimpleName();
    /**
     * Every ViewPager below this layout, rebuilt in onLayout; a touch inside one showing a page
     * past the first is left to that pager.
     */
    private List<ViewPager> viewPagers = new LinkedList<>();
    /**
     * 用于完成滚动操作的实例
     */
    private Scroller mScroller;
    private int mTouchSlop;
    private int screenWidth;

    /**
     * Raw screen X of the previous touch event, used for per-move scroll steps; downX and downY
     * hold the gesture's starting point for the slop test.
     */
    private int lastX;
    private int downX;
    private int downY;
    /**
     * 是否正在拖动
     */
    private boolean isDragging;
    private Activity mActivity;
    /**
     * 侧滑返回阴影
     */
    private Drawable shadowDrawable;
    /**
     * Set by setContentView to the parent of the moved content, which is this layout itself, so
     * scrolling it shifts all its children.
     */
    private View contentView;
    /**
     * Chosen on release; computeScroll reads it when the animation ends to decide whether to
     * finish the activity.
     */
    private boolean shouldFinish;

    public SwipeBackLayout(@NonNull Context context) {
        this(context, null);
    }

    public SwipeBackLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Touch slop is the distance a finger must travel before a move counts as a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
        shadowDrawable = ContextCompat.getDrawable(context, R.drawable.shadow_left);
    }

    /**
     * 将该拓展用FrameLayout融入到activity中
     *
     * @param activity Target activity
     */
    public void attachToActivity(Activity activity) {
        this.mActivity = activity;
        int[] attributes = new int[]{android.R.attr.windowBackground};
        TypedArray a = activity.getTheme().obtainStyledAttributes(attributes);
        // Resource id of the theme's windowBackground, or 0 if the theme sets none.
        int bg = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup realContentView = (ViewGroup) decorView.getChildAt(0);
        // Gives the moved content the theme's window background so it is painted with that
        // backdrop as it slides.
        realContentView.setBackgroundResource(bg);
        // Removed first, since a view that still has a parent cannot be added to another.
        decorView.removeView(realContentView);
        this.addView(realContentView);
        // Must follow addView: setContentView reads the content's parent, which is now this
        // layout.
        setContentView(realContentView);
        decorView.addView(this);

    }

    private void setContentView(View view) {
        this.contentView = (View) view.getParent();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ViewPager touchedPager = findTouchedViewPager(viewPagers, ev);
        // Swipe detection is skipped only when the touch lies in a ViewPager past its first page,
        // so that pager keeps its own horizontal paging.
        if (touchedPager == null || touchedPager.getCurrentItem() == 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = lastX = (int) ev.getRawX();
                    downY = (int) ev.getRawY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int deltaX = (int) ev.getRawX() - downX;
                    int deltaY = (int) ev.getRawY() - downY;
                    // Example with a slop of 16 px: a move 40 px right and 5 px down is claimed,
                    // while one 40 px left or 20 px down is not.
                    if (deltaX > mTouchSlop && Math.abs(deltaY) < mTouchSlop) {
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }

            return super.onInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * 递归收集布局中所有的ViewPager
     */
    private void collectViewPagers(List<ViewPager> list, ViewGroup view) {
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = view.getChildAt(i);
            if (childAt instanceof ViewPager) {
                list.add((ViewPager) childAt);
            } else if (childAt instanceof ViewGroup) {
                collectViewPagers(list, (ViewGroup) childAt);
            }
        }
    }

    /**
     * 判断事件是否发生在ViewPager区域内
     */
    private ViewPager findTouchedViewPager(List<ViewPager> viewPagers, MotionEvent ev) {
        if (viewPagers == null || viewPagers.size() == 0) {
            return null;
        }

        Rect rect = new Rect();
        int[] location = new int[2];
        for (ViewPager vp : viewPagers) {
            // The pager's bounds on screen, as the touch's raw position is.
            vp.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + vp.getWidth(), location[1] + vp.getHeight());
            if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return vp;
            }
        }

        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int curX = (int) event.getRawX();
                // dx is positive when the finger moves left; scrollBy with a negative dx moves the
                // content right, so scrollX goes negative as the screen slides off.
                int dx = lastX - curX;
                int curY = (int) event.getRawY();
                lastX = curX;
                int deltaX = curX - downX;
                int deltaY = curY - downY;
                if (deltaX > mTouchSlop && Math.abs(deltaY) < mTouchSlop) {
                    isDragging = true;
                }
                // Scrolling stops once the finger is back left of where it went down.
                if (deltaX >= 0 && isDragging) {
                    contentView.scrollBy(dx, 0);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                isDragging = false;
                // Example: a width of 1080 sets the threshold at -540; a release at scrollX -600
                // slides out, one at -300 springs back.
                if (contentView.getScrollX() <= -screenWidth / 2) {
                    shouldFinish = true;
                    scrollToFinish();
                } else {
                    scrollBack();
                    shouldFinish = false;
                }
                break;
            }
            default:
                break;
        }

        // Returning true claims the whole gesture, so later events of it keep arriving here.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width and the pager list are rebuilt only when the bounds change.
        if (changed) {
            screenWidth = getWidth();
            viewPagers.clear();
            collectViewPagers(viewPagers, this);
        }
    }

    /**
     * 绘制侧滑后阴影效果
     *
     * @param canvas Canvas to draw
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowDrawable != null && contentView != null) {
            // The shadow strip sits just left of the content's left edge at its full height and is
            // drawn after the children.
            int left = contentView.getLeft() - shadowDrawable.getIntrinsicWidth();
            int right = left + shadowDrawable.getIntrinsicWidth();
            int top = contentView.getTop();
            int bottom = contentView.getBottom();
            shadowDrawable.setBounds(left, top, right, bottom);
            shadowDrawable.draw(canvas);
        }
    }

    /**
     * 滑动退出
     */
    private void scrollToFinish() {
        // Example: width 1080 and scrollX -600 give delta 480; the scroll runs from -600 to -1079
        // over 480 ms, ending one pixel short of the full width.
        final int delta = screenWidth + contentView.getScrollX();
        // 调用startScroll方法来设置一些滚动的参数，我们在computeScroll()方法中调用scrollTo来滚动item
        mScroller.startScroll(contentView.getScrollX(), 0, -delta + 1, 0, Math.abs(delta));
        postInvalidate();
    }

    /**
     * 滑动复位
     */
    private void scrollBack() {
        final int delta = contentView.getScrollX();
        // Scrolls from the current position back to 0, taking one millisecond per pixel.
        mScroller.startScroll(contentView.getScrollX(), 0, -delta, 0, Math.abs(delta));
        postInvalidate();
    }

    /**
     * 重写computeScroll()方法，并在其内部完成平滑滚动的逻辑
     */
    @Override
    public void computeScroll() {
        // On the last frame computeScrollOffset still returns true while isFinished turns true, so
        // the finish check below runs once per animation; postInvalidate requests each next frame.
        if (mScroller.computeScrollOffset()) {
            contentView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            //滚动动画结束时关闭Activity
            if (mScroller.isFinished()) {
                if (shouldFinish) {
                    mActivity.finish();
                }
            }
        }
    }

}
