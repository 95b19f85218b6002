/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which Maven Central does not
 * serve. Written from the app's calls (1.0.4 member names): a layout that holds one content view
 * and a header. Pulling the content down past the header and letting go fires the refresh
 * listener; reaching the end of the content fires the load-more listener when enabled.
 * finishRefresh / finishLoadmore end them.
 */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private View contentView;
    private RefreshHeader refreshHeader;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;

    private float dragRate = 0.5f;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableHeaderTranslationContent = true;

    private RefreshState state = RefreshState.None;
    private boolean loading = false;
    private boolean noMoreData = false;

    private int headerHeight;
    private boolean headerInitialized = false;
    private float spinner = 0;
    private ValueAnimator spinnerAnimator;
    // Also runs while the layout is detached, unlike View.postDelayed.
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final int touchSlop;
    private float downY;
    private boolean dragging = false;

    /**
     * Implements none of the kernel's methods in this stub, unlike the library's RefreshKernel, so
     * a header handed this object can neither move the spinner nor change the state through it.
     */
    private final RefreshKernel kernel = new RefreshKernel() {
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- RefreshLayout ----

    @Override
    public RefreshLayout setDragRate(float rate) {
        dragRate = rate;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableHeaderTranslationContent(boolean enable) {
        enableHeaderTranslationContent = enable;
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        headerInitialized = false;
        if (header != null) {
            // Added last, so the header draws over the content when the content stays put.
            addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state != RefreshState.Refreshing) {
            return this;
        }
        int delay = refreshHeader != null ? refreshHeader.onFinish(this, true) : 0;
        setState(RefreshState.RefreshFinish);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.RefreshFinish) {
                    animateSpinner(0, RefreshState.None);
                }
            }
        }, Math.max(0, delay));
        return this;
    }

    /**
     * Only clears the flag in this stub, which has no footer; the library also slides its footer
     * back closed when a load-more ends.
     */
    @Override
    public RefreshLayout finishLoadmore() {
        loading = false;
        return this;
    }

    /**
     * Only sets flags in this stub; the library's footer also shows that no more data is left.
     */
    @Override
    public RefreshLayout finishLoadmoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        return this;
    }

    public RefreshLayout resetNoMoreData() {
        noMoreData = false;
        return this;
    }

    // ---- refresh and load-more ----

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (refreshHeader != null) {
            refreshHeader.onStateChanged(this, oldState, newState);
        }
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        // A new first page may have more behind it again.
        noMoreData = false;
        animateSpinner(headerHeight(), null);
        if (refreshHeader != null) {
            refreshHeader.onStartAnimator(this, headerHeight(), extendHeight());
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /**
     * Load-more is marked by the loading flag alone: the state stays None and nothing slides into
     * view, unlike the library, which moves to the Loading state and shows a footer.
     */
    private void startLoadmore() {
        if (!enableLoadmore || loadmoreListener == null || loading || noMoreData
                || state != RefreshState.None) {
            return;
        }
        loading = true;
        loadmoreListener.onLoadmore(this);
    }

    private int headerHeight() {
        if (headerHeight > 0) {
            return headerHeight;
        }
        return DensityUtil.dp2px(60);
    }

    /**
     * Equals the header height in this stub; the library derives the extend height from the header
     * height and its maximum drag rate.
     */
    private int extendHeight() {
        return headerHeight();
    }

    /**
     * Moves the header (and the content, if it follows) down by offset pixels.
     */
    private void moveSpinner(float offset) {
        spinner = Math.max(0, offset);
        if (refreshHeader != null) {
            refreshHeader.getView().setTranslationY(spinner);
        }
        if (contentView != null) {
            contentView.setTranslationY(enableHeaderTranslationContent ? spinner : 0);
        }
    }

    private void animateSpinner(final int target, final RefreshState endState) {
        if (spinnerAnimator != null) {
            spinnerAnimator.cancel();
        }
        spinnerAnimator = ValueAnimator.ofFloat(spinner, target);
        spinnerAnimator.setDuration(250);
        spinnerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                moveSpinner(value);
                if (refreshHeader != null && target == 0) {
                    refreshHeader.onReleasing(value / headerHeight(), (int) value, headerHeight(), extendHeight());
                }
            }
        });
        spinnerAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && endState != null) {
                    setState(endState);
                }
            }
        });
        spinnerAnimator.start();
    }

    // ---- touch ----

    /**
     * The view that scrolls: the content itself, or the first scrolling view inside it.
     */
    private View scrollingView(View view) {
        if (view instanceof ScrollingView || view instanceof AbsListView || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE) {
                    View found = scrollingView(child);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    private boolean canContentScroll(int direction) {
        if (contentView == null) {
            return false;
        }
        View target = scrollingView(contentView);
        return (target != null ? target : contentView).canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && enableRefresh && state == RefreshState.None && !canContentScroll(-1)) {
                    dragging = true;
                    downY = ev.getY();
                    return true;
                }
                if (dy < -touchSlop && !canContentScroll(1)) {
                    startLoadmore();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing under the finger took the touch (e.g. an empty list): keep the gesture.
                downY = ev.getY();
                dragging = false;
                return enableRefresh || enableLoadmore;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging) {
                    if (dy > touchSlop && enableRefresh && state == RefreshState.None) {
                        dragging = true;
                        downY = ev.getY();
                    } else if (dy < -touchSlop) {
                        startLoadmore();
                    }
                    return true;
                }
                float offset = Math.max(0, dy * dragRate);
                moveSpinner(offset);
                setState(offset >= headerHeight() ? RefreshState.ReleaseToRefresh
                        : offset > 0 ? RefreshState.PullDownToRefresh : RefreshState.None);
                if (refreshHeader != null) {
                    refreshHeader.onPullingDown(offset / headerHeight(), (int) offset, headerHeight(), extendHeight());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == RefreshState.ReleaseToRefresh) {
                        startRefresh();
                    } else {
                        animateSpinner(0, RefreshState.None);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    // Scrolling lists report here when they hit their end while the finger drags them.

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    /**
     * Only an unconsumed upward scroll is used in this stub, to start a load-more; the library
     * also turns unconsumed nested scrolling at the top into a header pull.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (dyUnconsumed > 0) {
            startLoadmore();
        }
    }

    // ---- layout ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    private void findContent() {
        if (contentView != null && contentView.getParent() == this) {
            return;
        }
        contentView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (refreshHeader == null || child != refreshHeader.getView()) {
                contentView = child;
                return;
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (contentView == null && (refreshHeader == null || child != refreshHeader.getView())) {
            contentView = child;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findContent();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        if (contentView != null) {
            contentView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        if (refreshHeader != null) {
            View header = refreshHeader.getView();
            header.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerHeight = header.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (contentView != null) {
            contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
        }
        if (refreshHeader != null) {
            View header = refreshHeader.getView();
            // Sits just above the top edge; pulling translates it into view.
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
            if (!headerInitialized) {
                headerInitialized = true;
                refreshHeader.onInitialized(kernel, headerHeight(), extendHeight());
            }
        }
        moveSpinner(spinner);
    }
}
