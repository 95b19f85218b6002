/*
 * Plays a live stream in a frame whose measured height is forced to 0.6 of its width, with an
 * AliVc player drawing into a SurfaceView under loading, error, rest-state and controller layers.
 * A VideoUrlPresenter fetches stream info and reports back through showPlayUrl, hideProgress or
 * showMessage. These feed setData and setVideoRestState, which either start playback or show a
 * rest hint, then queue another fetch through messageHandler message 3. Message 2 ticks the clock
 * every second and message 1 hides the controllers after 5 s. Broadcast receivers and
 * NetworkStateMonitor restart, reload or prompt on network changes, and the host must call
 * releaseAll to stop the player, both receivers and all queued messages.
 */
package com.lorratia.liao.conferencelive.utils.video.live;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.bumptech.glide.Glide;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.bean.SponsorBean;
import com.lorratia.liao.conferencelive.bean.VideoUrlBean;
import com.lorratia.liao.conferencelive.presenter.LiveViewPresenter;
import com.lorratia.liao.conferencelive.presenter.VideoUrlPresenter;
import com.lorratia.liao.conferencelive.view.VideoUrlView;
import com.lorratia.liao.conferencelive.utils.CircleImage;
import com.lorratia.liao.conferencelive.utils.ShareDialog;
import com.lorratia.liao.conferencelive.utils.BroadcastUtils;
import com.lorratia.liao.conferencelive.utils.TwoButtonDialog;
import com.lorratia.liao.conferencelive.utils.DisplayUtils;
import com.lorratia.liao.conferencelive.utils.ImageUtil;
import com.lorratia.liao.conferencelive.utils.ConnectivityChecker;
import com.lorratia.liao.conferencelive.utils.NetworkUtils;
import com.lorratia.liao.conferencelive.utils.video.NetworkStateMonitor;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 直播
 */
public class NewLiveVideo extends FrameLayout implements VideoUrlView {

    /**
     * Created in initPlayer and replaced by reloadPlayer. Every start() attaches fresh info,
     * prepared, error and completed listeners after prepareAndPlay, so a replaced player gets its
     * full listener set on its first start.
     */
    private AliVcMediaPlayer player;
    //播放地址
    private String mUrl;
    //视频ID
    private String mVideoId;
    //流状态
    private String playStatus = "";
    //视频重新开始时间
    private String restartTime;
    //视频标题
    private TextView backText;
    //顶部控制栏
    private View liveTopLayout;
    //播放控件
    private SurfaceView mSurfaceView;

    /**
     * Filled by setData with the view count, or "0" when the bean carries none.
     */
    private TextView liveWatchNumber;
    /**
     * Consumes its own touches while shown, so taps on the bar never reach this view's gesture
     * detector and never toggle the controllers.
     */
    private View liveBottomLayout;

    private ImageView backImage;
    private View otherBackLayout;
    private ImageView otherBackImage;

    //点赞
    private ImageView thumbUpView;

    //用户头像
    private CircleImage liveFillUserIcon;
    private CircleImage liveFitUserIcon;
    //现在时间
    private TextView liveFillTime;
    private TextView liveFitTime;
    //分享
    private View videoShareLayout;
    //异常画面
    private View videoErrorLayout;
    private View videoErrorView;

    private TextView videoErrorText;
    private TextView videoErrorButton;

    //视频填充/适应
    private ImageView videoFill;
    private View videoFillLayout;
    private View videoFitLayout;

    //全屏播放控制栏
    private View liveFitControllerLayout;
    private View liveFillLayout;
    private View liveFitLayout;

    //loading动画
    private ImageView loginAnim;

    //视频播放停止标语
    private View videoRestLayout;
    private TextView videoRestTopHint;
    private TextView videoRestBottomHint;

    /**
     * Set only by bindLive. The share click returns early and the poster load is skipped while
     * this is null.
     */
    private LivesBean.LiveBean liveBean;

    //手势检测
    private GestureDetector gestureDetector;

    //是否显示画面停播
    private boolean restShown = false;

    /**
     * Id from the latest VideoUrlBean. onPrepared hands it to playRecorder once, on the first
     * prepare. Fetches use mVideoId from the live bean instead.
     */
    private String mId;
    /**
     * Read together with restShown to decide whether the other back button shows the back icon or
     * an empty image.
     */
    private boolean isErrorShown = false;

    //网络监听
    private NetworkStateMonitor networkStateMonitor;

    //控制栏是否显示，5s后自动消失
    private boolean controlsVisible = true;

    //上次点击的时间戳
    private long lastTapTime = 0;

    //用来获取视频接口
    private VideoUrlPresenter liveDataPresenter;

    /**
     * While true, a switch to mobile data only sets promptPending, and the prompt is left to
     * onPrepared. onPrepared clears it when it shows the mobile-data dialog.
     */
    private boolean firstPlayPending = true;

    /**
     * Lets the mobile-data dialog appear at most once for this view. Whichever of
     * onMobileConnected or onPrepared shows it first clears this flag before showing it, and
     * nothing sets it back to true.
     */
    private boolean mobileDataPromptPending = true;

    /**
     * Set on every switch to mobile data. It is cleared on wifi, and on a later mobile switch that
     * restarts without asking. onPrepared reads it to choose between pausing behind the prompt and
     * revealing the picture.
     */
    private boolean promptPending = false;

    /**
     * Judges from a connectivity broadcast intent whether the network can be used.
     */
    private ConnectivityChecker networkMonitor;

    //查看网络是否变化
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        // A broadcast the checker judges unusable shows the error overlay with a reload button. A
        // usable one does nothing here, because recovery comes from that button or from
        // NetworkStateMonitor.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!networkMonitor.isNetworkUsable(intent)) {
                showError(true, true, "重新加载", getResources().getString(R.string.live_no_net_error));
            }
        }
    };

    //保存用户播放记录的类
    private LiveViewPresenter playRecorder;
    //保存现在界面的封面图
    private BitmapDrawable posterDrawable;
    //是否需要生成封面图
    private boolean posterLoadPending = true;
    //开启后是不是第一次播放
    private boolean firstPrepare = true;

    /**
     * Both shorter constructors chain to the three-argument one, so every creation path runs the
     * same setup.
     */
    public NewLiveVideo(Context context) {
        this(context, null);
    }

    public NewLiveVideo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initLayout must run first because it creates the views, the player and the listeners. The
     * receiver is registered from the constructor, so the host must later call releaseAll to
     * unregister it.
     */
    public NewLiveVideo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
        liveDataPresenter = new VideoUrlPresenter(getContext(), this);
        playRecorder = new LiveViewPresenter(getContext());
        networkMonitor = ConnectivityChecker.create(networkReceiver, getContext());
        registerNetworkReceiver();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures normally to learn the width, then overrides whatever height the parent allowed.
        // For example, a measured width of 1080 px gives a height of 1080 × 0.6 = 648 px.
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * (0.6)));
    }

    /**
     * Order matters here: inflateViews supplies mSurfaceView before initPlayer needs it, and the
     * child views before listeners are bound. Java field initializers have already run before the
     * constructor body, so messageHandler exists when updateTime starts the one-second clock loop.
     */
    private void initLayout() {

        inflateViews();
        setLoading(true);

        //初始化播放器
        initPlayer();

        //添加surface监听
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            // The player can draw only after it receives the surface. Keeping the screen on is
            // tied to the holder, so it lasts only while the surface exists.
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //保持屏幕常量
                holder.setKeepScreenOn(true);
                if (player != null) {
                    player.setVideoSurface(holder.getSurface());
                }
            }

            // Forwards size or format changes so the player can adjust its output to the new
            // surface.
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (player != null) {
                    player.setSurfaceChanged();
                }

            }

            // Nothing is freed here, because the player's surface is released in destroy().
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });

        //设置手势监听
        gestureDetector = new GestureDetector(getContext(), new GestureListener());

        //绑定监听
        bindClickListeners();

        //开启时间
        updateTime();
    }

    //绑定监听
    private void bindClickListeners() {

        // Share click: locks portrait, then builds the share text and thumbnail on a worker
        // thread, because the thumbnail download cannot run on the main thread.
        findViewById(R.id.video_share_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until bindLive supplies the live bean there is nothing to share.
                if (liveBean == null) {
                    return;
                }
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


                //开启新线程
                new Thread(new Runnable() {
                    // Title, description and share link all come from liveBean. The link path ends
                    // with the live id.
                    @Override
                    public void run() {

                        // The image is fetched on this worker thread; the dialog is shown on the
                        // main thread.
                        //标题
                        String title = liveBean.getSubject();
                        //内容
                        String content = "时间：" + liveBean.getStart_time() + "\n" +
                                "地点：" + liveBean.getAddress() + "\n" + getContext().getString(R.string.app_name) + "点击进入>>";
                        //分享的链接
                        String url = "http://h5.conference.example/live/" + liveBean.getLive_id();

                        //保存分享的图
                        Bitmap bmp = null;
                        //传入的链接
                        String sharelink;

                        // A missing poster URL falls back to the fixed default image, so there is
                        // always a URL to download.
                        if (liveBean == null) {
                            sharelink = "https://static.conference.example/common/light-200.jpg";
                        } else {
                            if (liveBean.getPoster_img() != null) {
                                sharelink = liveBean.getPoster_img();
                            } else {
                                sharelink = "https://static.conference.example/common/light-200.jpg";
                            }
                        }

                        //需要联网加载图片
                        try (InputStream in = new URL(sharelink).openStream()) {
                            // try-with-resources closes the stream. An IOException or undecodable
                            // data leaves bmp null, and the dialog is still created and shown
                            // without a thumbnail.
                            Bitmap source = BitmapFactory.decodeStream(in);
                            // The share thumbnail is scaled to 120×150 px with filtering, and the
                            // full-size source is recycled. Data that is no image leaves bmp null.
                            if (source != null) {
                                bmp = Bitmap.createScaledBitmap(source, 120, 150, true);
                                source.recycle();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        //打开Dialog
                        ShareDialog shareDialog = new ShareDialog(getContext(), title, content, url,
                                bmp, liveBean.getPoster_img());

                        // The dialog is built on the worker, but showing it is posted to this
                        // view's handler so that show() runs on the main thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                shareDialog.show();
                            }
                        });
                    }
                }).start();

            }
        });

        //绑定网络检测的监听
        networkStateMonitor = new NetworkStateMonitor((Activity) getContext());


        // Network-change handling: mobile data may prompt or restart, wifi restarts, and losing
        // the network reloads the player.
        networkStateMonitor.setNetworkChangeListener(new NetworkStateMonitor.OnNetworkChangeListener() {
            @Override
            public void onMobileConnected() {
                // The receiver is unregistered and then registered again, so it is added once more
                // after the network switch.
                unregisterNetworkReceiver();
                registerNetworkReceiver();

                promptPending = true;

                // Before the first prepare, the empty branch leaves the prompt to onPrepared, so a
                // switch at startup does not show two dialogs.
                if (firstPlayPending) {
                    //避免切换时也弹出框
                } else {
                    // The first mobile switch after playback began pauses the player and asks the
                    // user. Cancel closes the activity with the exit animation; OK stops the
                    // player and starts again after 1 s.
                    if (mobileDataPromptPending) {
                        mobileDataPromptPending = false;
                        if (player.isPlaying()) {
                            player.pause();
                        }

                        final TwoButtonDialog dialog = new TwoButtonDialog(getContext());

                        dialog.getTitleView().setText("提示");
                        dialog.getContentView().setText("你正在使用4G观看视频，是否继续播放?");

                        dialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
                            @Override
                            public void onCancelClick(View v) {
                                //不再使用GPRS播放
                                dialog.dismiss();
                                ((Activity) getContext()).finish();
                                ((Activity) getContext()).overridePendingTransition(0, R.anim.activity_end);
                            }
                        });

                        dialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
                            @Override
                            public void onOkClick(View v) {
                                //重新开始播放
                                dialog.dismiss();
                                // OK restarts from scratch instead of resuming: loading is shown,
                                // the player stops, and startDelayed prepares the URL again.
                                setLoading(true);
                                stop();
                                startDelayed();
                            }
                        });

                        dialog.show();
                    } else {

                        // Once the prompt has been used, later switches to mobile data restart
                        // without asking. Clearing promptPending lets onPrepared reveal the
                        // picture directly.
                        setLoading(true);
                        //已经请求过4G网络播放，不再提醒
                        promptPending = false;

                        stop();
                        startDelayed();

                    }
                }
            }

            // Wifi never prompts. The stream is stopped and prepared again after 1 s on the new
            // network.
            @Override
            public void onWifiConnected() {
                //已经切换为wifi状态
                setLoading(true);
                //wifi状态不予提醒
                promptPending = false;
                stop();
                startDelayed();
            }

            // reloadPlayer acts only while the player reports it is playing; otherwise this
            // callback changes nothing.
            @Override
            public void onDisconnected() {

                reloadPlayer();
            }
        });

        //异常的按钮点击监听
        videoErrorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //先监测网络是否可用
                if (NetworkUtils.isNetworkAvailable((Activity) getContext())) {
                    // The retry button works only when NetworkUtils reports a network; otherwise
                    // taps do nothing. On retry it hides the error, re-registers the receiver,
                    // puts the cover background back, stops the player and prepares again after 1
                    // s with loading shown.
                    showError(false, false, "", "");
                    unregisterNetworkReceiver();
                    registerNetworkReceiver();

                    setCoverBackground(false);
                    stop();
                    startDelayed();
                    setLoading(true);
                }
            }
        });

        // Returning true consumes every touch on the bottom bar, so it does not fall through to
        // this view's onTouchEvent and the gesture detector.
        liveBottomLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        liveTopLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Fill button: shows the fit layout and locks the activity to landscape.
        videoFillLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFillFit(false);
                //锁定成横屏
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        // Fit button: the mirror of the fill button, locking the activity to portrait.
        videoFitLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the fill layout, then requests portrait.
                switchFillFit(true);

                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    //动态填充布局
    private void inflateViews() {

        // Inflated without a parent and attached with addView below, so the layout fills this
        // FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.new_live_video, null);

        mSurfaceView = view.findViewById(R.id.surface_view);
        loginAnim = view.findViewById(R.id.login_anim);
        // videoErrorView and videoErrorLayout are both looked up from video_error_layout, so
        // setLoading's visibility check sees what showError sets.
        videoErrorView = view.findViewById(R.id.video_error_layout);

        //后退
        otherBackImage = view.findViewById(R.id.other_back);
        backImage = view.findViewById(R.id.back_img);
        otherBackLayout = view.findViewById(R.id.other_back_layout);

        //直播
        liveFitControllerLayout = view.findViewById(R.id.live_fit_controller_layout);
        liveFillLayout = view.findViewById(R.id.live_fill_layout);
        liveFitLayout = view.findViewById(R.id.live_fit_layout);

        //横竖屏转换
        videoFill = view.findViewById(R.id.video_fill);

        thumbUpView = view.findViewById(R.id.video_thumb_up);
        liveBottomLayout = view.findViewById(R.id.live_bottom_controller_layout);
        liveTopLayout = view.findViewById(R.id.live_top_controller_layout);

        //用户头像
        liveFillUserIcon = view.findViewById(R.id.live_fill_user_icon);
        liveFitUserIcon = view.findViewById(R.id.live_fit_user_icon);


        //现在时间
        liveFillTime = view.findViewById(R.id.live_fill_time);
        liveFitTime = view.findViewById(R.id.live_fit_time);

        //live标题
        backText = view.findViewById(R.id.back_text);
        videoShareLayout = view.findViewById(R.id.video_share_layout);
        videoErrorView = view.findViewById(R.id.video_error_layout);

        videoFillLayout = view.findViewById(R.id.video_fill_layout);
        videoFitLayout = view.findViewById(R.id.video_fit_layout);

        liveWatchNumber = view.findViewById(R.id.live_watch_number);
        videoRestTopHint = view.findViewById(R.id.video_rest_top_hint);
        videoRestBottomHint = view.findViewById(R.id.video_rest_bottom_hint);
        videoRestLayout = view.findViewById(R.id.video_rest_layout);

        videoErrorLayout = view.findViewById(R.id.video_error_layout);

        videoErrorText = view.findViewById(R.id.video_error_text);
        videoErrorButton = view.findViewById(R.id.video_error_button);

        // Only after this call do the inflated views belong to this frame, so findViewById on this
        // view works for the share button in bindClickListeners.
        addView(view);

        //显示
        setLoading(true);
    }

    //播放器
    private void initPlayer() {
        //开启播放器
        player = new AliVcMediaPlayer(getContext(), mSurfaceView);
        //设置画面缩放模式
        player.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        player.setInfoListener(new InfoListener());
        player.setPreparedListener(new PreparedListener());
        player.setErrorListener(new ErrorListener());
        player.setCompletedListener(new CompletedListener());

        bindClickListeners();
    }

    //设置控制栏显示与否
    public void setControlsVisible(boolean visible) {
        if (visible) {

            if (!isErrorShown && !restShown) {
                otherBackImage.setImageResource(0);
            } else {
                otherBackImage.setImageResource(R.drawable.video_back);
            }

            liveTopLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            fadeIn(liveBottomLayout);
            fadeIn(liveTopLayout);

        } else {
            otherBackImage.setImageResource(R.drawable.video_back);

            liveTopLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            fadeOut(liveBottomLayout);
            fadeOut(liveTopLayout);
        }
    }

    //设置异常界面是否可见（是否显示，是否显示按钮，按钮文字，异常提示）
    private void showError(boolean visible, boolean isButtonShown, String buttonText, String errorText) {
        setCoverBackground(!visible);

        if (visible) {
            setLoading(false);
            showRestState(false, null, null);

            liveBottomLayout.setVisibility(GONE);
            liveTopLayout.setVisibility(GONE);

            videoErrorLayout.setVisibility(VISIBLE);

            if (isButtonShown) {
                videoErrorButton.setVisibility(VISIBLE);
            } else {
                videoErrorButton.setVisibility(GONE);
            }
            videoErrorText.setVisibility(VISIBLE);

            videoErrorButton.setText(buttonText);
            videoErrorText.setText(errorText);
        } else {
            // Hiding the error brings both controller bars back to VISIBLE, without fading or
            // touching their alpha.
            videoErrorLayout.setVisibility(GONE);

            videoErrorLayout.setVisibility(GONE);
            videoErrorText.setVisibility(GONE);

            liveBottomLayout.setVisibility(VISIBLE);

            liveTopLayout.setVisibility(VISIBLE);
        }
    }

    //重载播放器
    public void reloadPlayer() {
        if (player != null && player.isPlaying()) {
            //直接调停止
            destroy();

            player = new AliVcMediaPlayer(getContext(), mSurfaceView);
            player.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            //设置准备完成监听
            player.setPreparedListener(new PreparedListener());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            }, 1000);
        }
    }

    //注册网络接受者
    public void registerNetworkReceiver() {
        // Listens for wifi state, wifi network state and connectivity actions. Any failure to
        // register is only logged, so the view keeps working without the broadcast check.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);


            getContext().registerReceiver(networkReceiver, intentFilter);
        } catch (Exception e) {
            Log.e("test", "registerReceiver error");
        }
    }

    //注销网络接收者
    public void unregisterNetworkReceiver() {
        // The null guard matters after releaseAll sets networkReceiver to null, which turns later
        // calls into no-ops.
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
        }
    }

    //30s后再次获取视频信息
    private void scheduleRefresh() {
        // Removing any pending message 3 before posting keeps a single fetch queued. The delay is
        // 30 × 1000 = 30000 ms.
        if (messageHandler != null) {
            messageHandler.removeMessages(3);
            messageHandler.sendEmptyMessageDelayed(3, 30 * 1000);
        }
    }

    //直播停播时显示的字体状态(true显示)
    private void showRestState(boolean visible, String topHint, String bottomHint) {

        // Showing the rest state hides the error and loading, sets restShown, hides the bars and
        // writes both hints. The surface shows the downloaded poster, or the default live
        // background while no poster exists.
        if (visible) {
            showError(false, false, "", "");
            setLoading(false);
            restShown = true;
            liveBottomLayout.setVisibility(GONE);
            liveTopLayout.setVisibility(GONE);
            videoRestLayout.setVisibility(VISIBLE);

            videoRestTopHint.setVisibility(VISIBLE);
            videoRestBottomHint.setVisibility(VISIBLE);

            videoRestTopHint.setText(topHint);
            videoRestBottomHint.setText(bottomHint);

            if(posterDrawable != null){
                mSurfaceView.setBackground(posterDrawable);
            }else {
                mSurfaceView.setBackgroundResource(R.drawable.live_default_bg);
            }

            //不显示控制栏
            setControlsVisible(false);

        } else {
            //允许重新生成封面图
            posterLoadPending = true;
            videoRestLayout.setVisibility(GONE);
            videoRestTopHint.setVisibility(View.GONE);

            restShown = false;
            videoRestBottomHint.setVisibility(View.GONE);
            liveBottomLayout.setVisibility(VISIBLE);
            liveTopLayout.setVisibility(VISIBLE);
        }
    }

    //发送给主界面刷新直播状态信息
    private void notifyRefreshLiveData() {
        // Broadcasts REFRESH_LIVE_DATA before the activity is closed from the back buttons, so the
        // list screen can update the live status.
        BroadcastUtils.sendActionBroadcast(getContext(), "REFRESH_LIVE_DATA");
    }

    //设置全屏显示
    public void setFullscreen(boolean fullscreen, View view) {
        // The passed view's layout params are changed, not this view's. Fullscreen uses
        // MATCH_PARENT with the fullscreen window flag and hidden navigation. Otherwise the width
        // is the screen width and the height 0.6 of it, so 1080 px wide gives 648 px. Controls
        // start hidden in both modes.
        setControllerViewState(fullscreen);

        int width = getResources().getDisplayMetrics().widthPixels;

        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (fullscreen) {
            setControlsVisible(false);

            videoRestTopHint.setTextSize(DisplayUtils.spToPx(getContext(), 20));
            videoRestBottomHint.setTextSize(DisplayUtils.spToPx(getContext(), 16));

            ((Activity) getContext()).getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            view.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;

        } else {
            setControlsVisible(false);
            videoRestTopHint.setTextSize(DisplayUtils.spToPx(getContext(), 16));
            videoRestBottomHint.setTextSize(DisplayUtils.spToPx(getContext(), 12));
            ((Activity) getContext()).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            params.width = width;
            params.height = (int) (width * (0.6));
        }
        view.setLayoutParams(params);
    }

    //设置控制栏的部分判断
    public void setControllerViewState(boolean fullscreen) {

        switchFillFit(fullscreen);

        if (fullscreen) {
            otherBackImage.setVisibility(VISIBLE);
            if (!(isErrorShown || restShown)) {
                otherBackImage.setImageResource(0);
            } else {
                otherBackImage.setImageResource(R.drawable.video_back);
            }
            otherBackLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });

            liveFitControllerLayout.setVisibility(VISIBLE);

            backImage.setVisibility(GONE);
            videoFill.setVisibility(GONE);

            thumbUpView.setVisibility(INVISIBLE);

        } else {

            otherBackLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyRefreshLiveData();
                    ((Activity) getContext()).finish();
                    ((Activity) getContext()).overridePendingTransition(0, R.anim.activity_end);
                }
            });

            backImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyRefreshLiveData();
                    ((Activity) getContext()).finish();
                    ((Activity) getContext()).overridePendingTransition(0, R.anim.activity_end);
                }
            });
            
            liveFitControllerLayout.setVisibility(GONE);

            backImage.setVisibility(VISIBLE);
            backImage.setImageResource(R.drawable.video_back);

            otherBackImage.setVisibility(VISIBLE);
            otherBackImage.setImageResource(0);

            videoFill.setVisibility(VISIBLE);

            thumbUpView.setVisibility(GONE);
        }
    }

    //是否显示全屏
    public void switchFillFit(boolean isFit) {
        // true shows the fill layout and false shows the fit layout; exactly one of the two is
        // VISIBLE after each call.
        if (isFit) {
            liveFillLayout.setVisibility(VISIBLE);
            liveFitLayout.setVisibility(GONE);
        } else {
            liveFillLayout.setVisibility(GONE);
            liveFitLayout.setVisibility(VISIBLE);
        }
    }

    private void fadeOut(View view) {

        // 500 ms fade from opaque to transparent. Only alpha changes and visibility stays the
        // same; the update listener does nothing.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });
        anim.start();
    }

    private void fadeIn(View view) {
        // 500 ms fade from transparent to opaque, the mirror of fadeOut.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

            }
        });

        anim.start();
    }

    //界面开启延时加载
    public void startDelayed() {
        // Waits 1000 ms on the calling thread's looper before start(). Each call queues its own
        // start, and nothing removes earlier ones.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, 1000);
    }

    //loading
    public void setLoading(boolean isLoading) {

        // The login_anim background must be an AnimationDrawable. Loading is shown only while the
        // error layout is GONE, so an open error screen keeps the spinner hidden. Hiding always
        // stops the animation.
        AnimationDrawable background = (AnimationDrawable) loginAnim.getBackground();
        if (isLoading) {
            //异常界面未开启
            if (videoErrorView.getVisibility() == GONE) {
                loginAnim.setVisibility(VISIBLE);
                background.start();
            }
        } else {
            loginAnim.setVisibility(GONE);
            background.stop();
        }
    }

    //重写点击监听（手势检测）
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every touch first, for the tap toggle, and the return value still
        // comes from the FrameLayout handling.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * 设置视频播放数据，供播放器使用
     */
    public void setData(VideoUrlBean videoUrlBean) {

        // A null bean updates nothing except mUrl, which becomes "". Otherwise the id, restart
        // time and status are copied, and the viewer count is shown.
        if (videoUrlBean != null) {
            mId = videoUrlBean.getId();
            restartTime = videoUrlBean.getRestart_time();
            playStatus = videoUrlBean.getPlay_status();

            if (videoUrlBean.getView_number() != null) {
                liveWatchNumber.setText("" + videoUrlBean.getView_number());
            } else {
                liveWatchNumber.setText("0");
            }

            // The poster is fetched at most once per pending flag, on a worker thread because
            // ImageUtil reads from the network. A null result re-arms the flag so a later setData
            // tries again. The catch covers only starting the thread.
            if(posterLoadPending){
                posterLoadPending = false;
                if(mSurfaceView != null && liveBean != null){
                    try {
                        //因为要请求网络，so开一条线程
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap poster = ImageUtil.getBitmapFromUrl(liveBean.getPoster_img());
                                posterDrawable = poster == null ? null : new BitmapDrawable(getResources(), poster);

                                //封面图未生成时允许重新生成
                                if(posterDrawable == null){
                                    posterLoadPending = true;
                                }
                            }
                        }).start();
                    }catch (Exception e){
                        //加载失败时为空
                        if(posterDrawable == null){
                            posterLoadPending = true;
                        }
                    }
                }
            }
        }

        if (videoUrlBean != null) {

            // The URL is the rtmp address from the pull config's lsd entry. Any missing level
            // gives "", which start() still passes to the player.
            if (videoUrlBean.getPull_config() != null) {
                if (videoUrlBean.getPull_config().getLsd() != null) {

                    mUrl = videoUrlBean.getPull_config().getLsd().getRtmp();
                } else {
                    mUrl = "";
                }
            } else {
                mUrl = "";
            }
        } else {
            mUrl = "";
        }
    }

    //设定播放画面背景
    private void setCoverBackground(boolean showPicture) {

        // true hides loading, sleeps 100 ms on the calling thread, then clears the surface
        // background so the video shows. false puts the video_bg drawable over the surface.
        if (mSurfaceView != null) {
            if (showPicture) {
                setLoading(false);

                SystemClock.sleep(100);
                mSurfaceView.setBackgroundResource(0);
            } else {
                mSurfaceView.setBackgroundResource(R.drawable.video_bg);
            }
        }
    }

    //播放器开始
    private void start() {
        // A null URL is skipped, but "" is passed on. Any exception from prepareAndPlay is
        // swallowed and the listeners are then not reattached.
        if (player != null && mUrl != null) {
            try {
                player.prepareAndPlay(mUrl);
                player.setInfoListener(new InfoListener());
                player.setPreparedListener(new PreparedListener());
                player.setErrorListener(new ErrorListener());
                player.setCompletedListener(new CompletedListener());
            } catch (Exception e) {
            }
        }
    }

    //控制栏暂停
    private void pause() {
        // Exceptions from pause are ignored, so backgrounding never crashes the view.
        try {
            if (player != null)
                player.pause();
        } catch (Exception e) {
        }
    }

    //停止
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    //销毁
    private void destroy() {
        // The surface is released before stop and destroy, so the old player stops drawing before
        // it is torn down.
        if (player != null) {
            player.releaseVideoSurface();
            player.stop();
            player.destroy();
        }
    }

    //回调关闭
    public void releaseAll() {
        // Tears everything down: the player, both network listeners, and messages 1 to 3. Removing
        // message 2 ends the clock loop that would otherwise repost itself every second.
        stop();
        destroy();
        // Both receivers go with the view, so a later network change restarts nothing; with the
        // receiver gone, a late callback's unregister/register pair does nothing.
        networkStateMonitor.unregister();
        unregisterNetworkReceiver();
        networkReceiver = null;
        if (messageHandler != null) {
            messageHandler.removeMessages(1);
            messageHandler.removeMessages(2);
            messageHandler.removeMessages(3);
        }
    }

    /**
     * 退到后台时暂停播放
     */
    public void pauseForBackground() {
       // Pauses without stopping, so the player keeps its prepared stream.
       pause();
    }

    //日期
    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");//设置日期格式

    //获取系统时间
    public String getSystemTime() {
        // Formats the current time with the pattern HH:mm:ss, for example 14:05:09.
        long currentTime = System.currentTimeMillis();
        return df.format(new Date(currentTime));
    }

    //更新时间
    private void updateTime() {
        //定时一秒设置时间
        liveFillTime.setText(getSystemTime());
        // Both clock views get the same text, and message 2 is posted again after 1000 ms, so the
        // clock keeps ticking once a second until releaseAll removes it.
        liveFitTime.setText(getSystemTime());
        if (messageHandler != null) {
            messageHandler.removeMessages(2);
            messageHandler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    //绑定直播的信息
    public void bindLive(LivesBean.LiveBean liveBean) {
        // A null bean is ignored. mVideoId set here is the id that message 3 fetches with. Sponsor
        // is a JSON array; the first sponsor's avatar is loaded into both user icons, with the
        // default icon as placeholder and on error.
        if (liveBean != null) {
            //传入BEAN
            this.liveBean = liveBean;
            mVideoId = liveBean.getId();

            //底部消息
            String subject = liveBean.getSubject();
            if (subject != null) {
                backText.setShadowLayer(2, 2, 3, Color.GRAY);
                backText.setText(subject);
            }

            //图像加载
            if (liveBean.getSponsor() != null) {
                List<SponsorBean> sponsorBeen = JSON.parseArray(liveBean.getSponsor(), SponsorBean.class);
                if (sponsorBeen != null && sponsorBeen.size() > 0) {
                    String url = sponsorBeen.get(0).getAvatar();
                    if (url != null) {
                        if (liveFillUserIcon != null) {
                            //设定图片
                            Glide.with(getContext()).load(url).placeholder(R.drawable.default_icon).error(R.drawable.default_icon)
                                    .centerCrop().into(liveFillUserIcon);
                        }
                        if (liveFitUserIcon != null) {
                            Glide.with(getContext()).load(url).placeholder(R.drawable.default_icon).error(R.drawable.default_icon)
                                    .centerCrop().into(liveFitUserIcon);
                        }
                    }
                }
            }
        }
    }

    //根据直播状态切换显示
    public void setVideoRestState(String state) {
        // Every non-playing state stops the player, shows a rest hint and queues a fetch 30 s
        // later. All except PLAY_READY also broadcast PART_COUNT with mVideoId. PLAY_ING restarts
        // after 1 s only when nothing is playing, and an unknown state does nothing.
        Log.e("test", state);
        switch (state) {
            case "PLAY_OFF":
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    player.stop();
                }

                //直播正在准备中
                showRestState(true, "直播正在准备中", "请稍等片刻哦...");

                scheduleRefresh();

                Intent intent = new Intent("PART_COUNT");
                intent.putExtra("MEETING_ID", mVideoId);

                getContext().sendBroadcast(intent);
                break;
            case "PLAY_READY":
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    player.stop();
                }

                //直播正在准备中
                showRestState(true, "直播正在准备中", "请稍等片刻哦...");

                scheduleRefresh();
                break;
            case "PLAY_ING":
                if (player != null) {
                    //没有播放时重新见加载
                    if(!player.isPlaying()){
                        startDelayed();
                    }
                }
                break;
            case "PLAY_PAUSE":
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    player.stop();
                }
                // Keeps hours and minutes from the last space-separated part. For example "x
                // 09:30:00" becomes "09:30". restartTime is overwritten, so a later call sees
                // "09:30" and keeps it.
                if (restartTime != null) {
                    try {
                        //时间格式处理
                        String[] parts = restartTime.split(" ");
                        if (parts.length >= 1) {
                            String[] timeParts = parts[parts.length - 1].split(":");
                            if (timeParts.length >= 2) {
                                restartTime = timeParts[0] + ":" + timeParts[1];
                            }
                        }
                    } catch (Exception e) {
                        restartTime = "";
                    }
                }
                showRestState(true, "直播已暂停", restartTime + "精彩继续");

                scheduleRefresh();

                Intent intent1 = new Intent("PART_COUNT");
                intent1.putExtra("MEETING_ID", mVideoId);

                getContext().sendBroadcast(intent1);

                break;

            case "PLAY_PAUSE_CLOSED_DOOR":
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    player.stop();
                }

                showRestState(true, "直播未开放", "本场为闭门会议");

                scheduleRefresh();

                Intent intent2 = new Intent("PART_COUNT");
                intent2.putExtra("MEETING_ID", mVideoId);

                getContext().sendBroadcast(intent2);

                break;
            case "PLAY_PAUSE_TODAY_OVER":
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    player.stop();
                }


                // The first part is split on "-", and its second and third fields become "b/c"
                // from "a-b-c". Joined with the hours and minutes of the last part, the result
                // reads "b/c 09:30".
                if (restartTime != null) {
                    try {
                        String[] parts = restartTime.split(" ");
                        if (parts.length >= 1) {
                            String restTime = parts[parts.length - 1];
                            String restDate = parts[0];
                            String[] timeParts = restTime.split(":");
                            String[] dateParts = restDate.split("-");

                            String month = null;
                            if (dateParts.length > 2) {
                                month = dateParts[1] + "/" + dateParts[2];
                            }
                            if (timeParts.length >= 2) {
                                restartTime = month + " " + timeParts[0] + ":" + timeParts[1];
                            }
                        }
                    } catch (Exception e) {
                        restartTime = "";
                    }
                }
                showRestState(true, "今日已结束", restartTime + "精彩继续");

                scheduleRefresh();

                Intent intent3 = new Intent("PART_COUNT");
                intent3.putExtra("MEETING_ID", mVideoId);

                getContext().sendBroadcast(intent3);

                break;

            case "PLAY_END":

                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    player.stop();
                }

                showRestState(true, "直播已结束", "视频正在火速剪辑中");
                scheduleRefresh();

                Intent intent4 = new Intent("PART_COUNT");
                intent4.putExtra("MEETING_ID", mVideoId);

                getContext().sendBroadcast(intent4);

                break;
        }
    }


    /**
     * Callback method invoked when an error occurs during an asynchronous operation
     */
    @Override
    public void showMessage(String message) {
        //进入关闭状态
        setVideoRestState("PLAY_OFF");
        // Called when the request reports an error: the view enters the preparing state and
        // retries in 30 s, the same delay setVideoRestState already queued.
        scheduleRefresh();
        Log.e("test", "video_state_error" + message);
    }

    /**
     * Callback method invoked when the request fails
     */
    @Override
    public void hideProgress() {

        // Called when the request fails: the error overlay offers a reload, and a fetch is still
        // queued for 30 s later.
        showError(true, true, "重新加载", getResources().getString(R.string.live_no_net_error));
        scheduleRefresh();
        Log.e("test", "video_state_failure");
    }

    /**
     * Callback method invoked when data is received from the method
     */
    @Override
    public void showPlayUrl(VideoUrlBean videoUrlBean) {
        Log.e("test", "video_state_Success");
        // Status is read only after setData has stored it. The refresh is queued even while
        // playing, so the live status keeps being polled every 30 s.
        setData(videoUrlBean);

        setVideoRestState(playStatus);
        //定时刷新状态
        scheduleRefresh();
    }

    //定时时长
    public void scheduleDelayedRefresh() {
        //0.5s后刷新状态
        if (messageHandler != null) {
            // Replaces any queued fetch with one 500 ms away, so the next status check comes
            // sooner than the 30 s poll.
            messageHandler.removeMessages(3);
            messageHandler.sendEmptyMessageDelayed(3, 500);
        }
    }

    //用来轮询显示状态和刷新数据等
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that created this view. Message 1 hides the
            // controllers, 2 ticks the clock, and 3 fetches the stream info.
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:

                    // Only acts while the controls are showing. After hiding them it posts message
                    // 1 again, but that later message finds controlsVisible false and does nothing
                    // until a tap shows the controls.
                    if (controlsVisible) {

                        controlsVisible = false;

                        setControlsVisible(controlsVisible);
                        messageHandler.removeMessages(1);
                        messageHandler.sendEmptyMessageDelayed(1, 5000);
                    }
                    break;
                case 2:
                    //更新时间
                    updateTime();
                    break;
                case 3:
                    if (liveDataPresenter != null) {

                        // Fetches with mVideoId, which stays null until bindLive has run.
                        liveDataPresenter.loadVideoUrl(mVideoId);

                    }
                    break;
            }
        }
    };

    //手势检测
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {

            // onDown receives the down event, which is the first event of a gesture. An allowed
            // tap toggles the controls, and showing them queues auto-hide 5 s later.
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    //500毫秒内的重复点击不处理
                    if (isTapAllowed()) {

                        controlsVisible = !controlsVisible;
                        setControlsVisible(controlsVisible);

                        if (messageHandler != null && controlsVisible) {

                            messageHandler.removeMessages(1);
                            messageHandler.sendEmptyMessageDelayed(1, 5 * 1000);
                        }
                    }
                    break;
            }

            return super.onDown(e);
        }

        //距上次点击超过500毫秒时返回true
        private boolean isTapAllowed() {
            // lastTapTime moves only on allowed taps. For example, taps at 1000 and 1300 ms: the
            // second is ignored (300 ≤ 500), while a tap at 1600 ms passes (600 > 500).
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastTapTime) > 500) {
                lastTapTime = System.currentTimeMillis();
                return true;
            } else {
                return false;
            }
        }
    }

    //准备完成监听
    class PreparedListener implements MediaPlayer.MediaPlayerPreparedListener {

        /**
         * On each prepare: the first successful prepare records the view once, the monitor
         * registers, overlays clear, the receiver re-registers and auto-hide is queued.
         * showError(false) already clears the cover and loading through setCoverBackground(true).
         */
        @Override
        public void onPrepared() {

            //记录用户的播放记录
            if (firstPrepare) {
                if (playRecorder != null) {
                    //上传播放记录
                    playRecorder.recordView(mId);
                    firstPrepare = false;
                }
            }
            //网络监听
            networkStateMonitor.register();
            //画面异常

            showRestState(false, "", "");

            //加载异常
            showError(false, false, "", "");

            //wifi加载检测
            unregisterNetworkReceiver();
            registerNetworkReceiver();

            if (messageHandler != null) {
                messageHandler.sendEmptyMessageDelayed(1, 5 * 1000);
            }

            // With a pending mobile prompt, playback pauses behind the cover and waits for the
            // user. Cancel destroys the player and closes the activity; OK resumes without
            // preparing again and reveals the picture.
            if (promptPending) {
                if (mobileDataPromptPending) {
                    firstPlayPending = false;

                    mobileDataPromptPending = false;
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    //依然显示封面
                    setCoverBackground(false);

                    final TwoButtonDialog dialog = new TwoButtonDialog(getContext());

                    dialog.getTitleView().setText("提示");
                    dialog.getContentView().setText("你正在使用4G观看视频，是否继续播放?");

                    dialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
                        @Override
                        public void onCancelClick(View v) {
                            //不再使用GPRS播放
                            dialog.dismiss();

                            destroy();


                            ((Activity) getContext()).finish();
                            ((Activity) getContext()).overridePendingTransition(0, R.anim.activity_end);
                        }
                    });

                    dialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
                        @Override
                        public void onOkClick(View v) {
                            //重新开始播放
                            dialog.dismiss();

                            //继续播放
                            player.resume();

                            setCoverBackground(true);

                            showError(false, false, "", "");
                            setLoading(false);
                        }
                    });

                    dialog.show();
                }
            } else {
                // Without a prompt, the picture is uncovered and loading hidden.
                showError(false, false, "", "");
                setCoverBackground(true);
                setLoading(false);
            }
        }
    }

    //播放器缓冲状态回调
    class InfoListener implements MediaPlayer.MediaPlayerInfoListener {

        @Override
        public void onInfo(int type, int extra) {

            Log.e("test", "MediaPlayerInfoListener" + type);

            // Type 101, which the log marks as buffering start, shows loading. Type 102 hides it,
            // and other types are only logged.
            switch (type) {
                case 101:
                    Log.e("test", "MediaPlayerInfoListener-->开始缓冲");
                    setLoading(true);
                    break;
                case 102:

                    setLoading(false);
                    break;
                default:
                    break;
            }
        }
    }

    //设置播放器错误监听
    class ErrorListener implements MediaPlayer.MediaPlayerErrorListener {
        @Override
        public void onError(int errorCode, String errorMsg) {

            Log.e("test", "error" + errorCode);

            // Only code 4003 is handled; other codes are only logged. If the status is not
            // PLAY_ING, the pause hints show. Otherwise the error overlay shows, with its message
            // chosen by whether the network is available.
            switch (errorCode) {
                case 4003:
                    stop();
                    if (!playStatus.equals("PLAY_ING")) {
                        showRestState(true, getResources().getString(R.string.video_play_pause_top_hint),
                                getResources().getString(R.string.video_play_pause_bottom_hint));
                    } else {
                        if (NetworkUtils.isNetworkAvailable((Activity) getContext())) {
                            showError(true, true, "重新加载", getResources().getString(R.string.live_load_error));
                        } else {
                            showError(true, true, "重新加载", getResources().getString(R.string.live_no_net_error));
                        }
                    }
                    break;
            }
        }
    }

    //设置播放器完成监听
    class CompletedListener implements MediaPlayer.MediaPlayerCompletedListener {
        @Override
        public void onCompleted() {
            // While the status is PLAY_ING, completion means the live feed ended unexpectedly. The
            // player stops and the reload error is shown, chosen by network availability as in
            // ErrorListener.
            if (playStatus.equals("PLAY_ING")) {
                stop();
                if (NetworkUtils.isNetworkAvailable((Activity) getContext())) {
                    showError(true, true, "重新加载", getResources().getString(R.string.live_load_error));
                } else {
                    showError(true, true, "重新加载", getResources().getString(R.string.live_no_net_error));
                }
            }
        }
    }
}
