/*
 * Hosts an AliVcMediaPlayer on a SurfaceView inside a FrameLayout and layers playback UI over it:
 * a loading animation, an error panel with a retry button, a "rest" placeholder panel, top and
 * bottom controllers, and separate portrait and landscape control sets. setData stores the video
 * id, and VideoUrlPresenter is built with this view as its VideoUrlView. When showPlayUrl is
 * called, setVideoStateData stores the chosen link and startDelayed calls start one second later;
 * playVideo takes a URL directly. Player listeners, a Handler and network callbacks all change the
 * same boolean flags, such as completed, needReplay, seekLocked and networkPromptPending, and
 * these flags decide whether a tap on the error panel resumes or reloads. release stops and
 * destroys the player, unregisters the listeners and drops pending messages.
 */
package com.lorratia.liao.conferencelive.utils.video.video;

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
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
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
import android.widget.SeekBar;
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
import com.lorratia.liao.conferencelive.utils.TwoButtonDialog;
import com.lorratia.liao.conferencelive.utils.DisplayUtils;
import com.lorratia.liao.conferencelive.utils.ConnectivityChecker;
import com.lorratia.liao.conferencelive.utils.NetworkUtils;
import com.lorratia.liao.conferencelive.utils.video.DurationFormatter;
import com.lorratia.liao.conferencelive.utils.video.InputMethodUtils;
import com.lorratia.liao.conferencelive.utils.video.NetworkStateMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Many methods cast getContext() to Activity, including code reached from the constructor, so the
 * view must be created with an Activity context or those casts throw ClassCastException.
 */
public class NewVideo extends FrameLayout implements VideoUrlView {

    //视频Url地址
    private String mUrl;
    /**
     * Set from the same id as mId in setData; passed to VideoUrlPresenter.loadVideoUrl when a tap
     * on the error panel asks for a reload.
     */
    private String mVideoId;
	/**
	 * Sent to LiveViewPresenter.recordView on the first successful preparation.
	 */
	private String mId;

    private SurfaceView mSurfaceView;
    private VideoUrlPresenter videoPresenter;
	private LiveViewPresenter historyRecorder;
	/**
	 * Cleared after the first onPrepared, so the view is recorded once per instance, even when the
	 * video is reloaded or replayed.
	 */
	private boolean firstLoad = true;

    //网络状态监听
    private NetworkStateMonitor networkMonitor;

    //单击屏幕手势
    private GestureDetector gestureDetector;

    //点击屏幕时间
    private long lastTapTime = 0;
    /**
     * Tracks the landscape state set by the fill/fit buttons and setLayoutFullScreen; showError
     * and showRest read it to choose what the back button does.
     */
    private boolean fullScreen = false;
    /**
     * restShown is true while the rest panel is visible; if either flag is set, the controllers
     * show the back icon on otherBack instead of an empty image.
     */
    private boolean restShown = false, backShown = false;
    private boolean controllerVisible = true;
    /**
     * While true, updateProgress leaves the main time text and the seek bar alone, so a pending
     * seek isn't overwritten by the old position; a user drag sets it, and seek completion or
     * preparation clears it.
     */
    private boolean seekLocked = false;
    /**
     * Set on playback completion and not cleared in this view; a drag after completion then leaves
     * seekLocked false, and a tap on the error panel reloads the URL.
     */
    private boolean completed = false;
    /**
     * True until the first preparation and again after completion; while it is true, a tap on the
     * error panel reloads the URL instead of resuming.
     */
    private boolean needReplay = true;
    /**
     * Consumed by whichever of onPrepared or onMobileConnected shows the mobile-data dialog first,
     * and never set back, so the dialog appears at most once per instance.
     */
    private boolean networkPromptPending = true;

    /**视频准备状态*/
    private boolean prepared = true;

	/**
	 * Set by NetworkStateMonitor callbacks: true on a mobile connection, false on Wi-Fi;
	 * onPrepared uses it to decide whether to hold playback behind the dialog.
	 */
	private boolean onMobileData = false;
	private  boolean restHintReset = true;
    private ImageView loadingAnim;
    private View errorLayout;
    private TextView errorText;
    private TextView errorButton;
    private View restLayout;
    private TextView restTopHint;
    private TextView restBottomHint;
    private ImageView backImage;
    private View videoFillLayout;
    private View videoFitLayout;
    private View fitControllerLayout;
    private View bottomControllerLayout;
    private View topControllerLayout;
    private CircleImage fillUserIcon;
    private CircleImage fitUserIcon;
    private View fillLayout;
    private View fitLayout;
    private ImageView otherBack;
    private TextView titleText;
    private ImageView thumbUpImage;
    private ImageView fillVideoImage;
    private View shareLayout;



	private SeekBar progressBar;
	private TextView currentPosition;
	private TextView totalDuration;
	private ImageView playStateImage;

	private TextView fillTime;
	private TextView fitTime;
	private AliVcMediaPlayer player;


	/**初始化Handler*/
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            // Three messages are handled: 1 hides the controllers, 2 is the one-second progress
            // loop, and 3 is the delayed network check posted by networkReceiver.
            switch (msg.what) {
                // Hides the controllers and schedules itself again in 5 s; that later run finds
                // controllerVisible false and does nothing.
                case 1: //隐藏控制栏
                    if (controllerVisible) {
                        controllerVisible = false;
                        setControllersVisible(controllerVisible);
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessageDelayed(1,5000L);
                    }
                    break;
                case 2:

                    //更新播放进度
                    updateProgress();

                    // Removing before sending keeps a single pending tick, so repeated starts from
                    // onPrepared or onSeekCompleted don't stack extra loops.
                    mHandler.removeMessages(2);
                    mHandler.sendEmptyMessageDelayed(2,1000L);
                    break;
                case 3:
					// Runs 2 s after a network broadcast; only a lost connection changes the UI,
					// and a regained one leaves the error panel for the user to tap.
					if (!NetworkUtils.isNetworkAvailable((Activity) getContext())) {
						showError(true, true ,
								"重新加载", getResources().getString(R.string.live_no_net_error));
					}
                    break;
                default:
                    break;
            }
		}
	};



    //进度条滑动监听
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; the setProgress calls from updateProgress also arrive here
            // with fromUser false and are ignored.
            if(fromUser&&player!=null){

                if(mHandler!=null){
                    // The progress loop is stopped so it can't move the thumb back while the seek
                    // runs; onSeekCompleted starts it again.
                    mHandler.removeMessages(2);
                }

                // progress is in the units of getDuration, because updateProgress sets the bar's
                // max to the duration and its progress to getCurrentPosition.
                player.seekTo(progress);
                // After completion the lock stays off; otherwise updateProgress is held off until
                // the seek finishes.
                if(completed){
                    seekLocked = false;
                }else{
                    seekLocked = true;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //快速拖动不暂停

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Loading is shown when the thumb is released and hidden again by onSeekCompleted;
            // setLoading doesn't show it while the error or rest panel is up.
            setLoading(true);
        }
    };

    private ConnectivityChecker receiverRegistrar;

    /**
     * Field initialisers run first, so mHandler and networkReceiver already exist here. initViews
     * builds the player and the controllers before the presenters are created, and the receiver is
     * then registered at once.
     */
    public NewVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
		initViews();
        receiverRegistrar = ConnectivityChecker.create(networkReceiver, getContext());
		videoPresenter = new VideoUrlPresenter(getContext(),this);
		historyRecorder = new LiveViewPresenter(getContext());
		registerNetworkReceiver();

    }

    public NewVideo(Context context) {
        this(context, null);

    }

    public NewVideo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Height follows width at a 0.6 ratio; for example, a measured width of 1080 gives a
        // height of 648. The portrait size in setLayoutFullScreen uses the same ratio.
        int height = (int) (width*0.6);
        setMeasuredDimension(width,height);
    }

    private void initViews() {

        // Inflated without a parent and then added with addView, so the root's layout_ attributes
        // are dropped and FrameLayout's default params are used.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.video, null);

        videoFillLayout = view.findViewById(R.id.video_fill_layout);

        videoFitLayout = view.findViewById(R.id.video_fit_layout);
        fitControllerLayout = view.findViewById(R.id.live_fit_controller_layout);
        bottomControllerLayout = view.findViewById(R.id.live_bottom_controller_layout);
        topControllerLayout = view.findViewById(R.id.live_top_controller_layout);

        fillUserIcon = view.findViewById(R.id.live_fill_user_icon);
        fitUserIcon = view.findViewById(R.id.live_fit_user_icon);

        fillLayout = view.findViewById(R.id.live_fill_layout);
        fitLayout = view.findViewById(R.id.live_fit_layout);
        fillVideoImage = view.findViewById(R.id.video_fill);
        thumbUpImage = view.findViewById(R.id.video_thumb_up);
        backImage = view.findViewById(R.id.back_img);
	    otherBack = view.findViewById(R.id.other_back);
	    titleText = view.findViewById(R.id.back_text);
        loadingAnim = view.findViewById(R.id.login_anim);
        errorLayout = view.findViewById(R.id.video_error_layout);
        errorText = view.findViewById(R.id.video_error_text);
        errorButton = view.findViewById(R.id.video_error_button);
        restTopHint = view.findViewById(R.id.video_rest_top_hint);
        restBottomHint = view.findViewById(R.id.video_rest_bottom_hint);
        restLayout = view.findViewById(R.id.video_rest_layout);
        shareLayout = view.findViewById(R.id.video_share_layout);

	    progressBar = view.findViewById(R.id.progress);
	    currentPosition = view.findViewById(R.id.currentPosition);
	    totalDuration = view.findViewById(R.id.totalDuration);
	    playStateImage = view.findViewById(R.id.video_play_state_img);
	    fillTime = view.findViewById(R.id.live_fill_time);
	    fitTime = view.findViewById(R.id.live_fit_time);

        addView(view);

        gestureDetector = new GestureDetector(getContext(), new TapListener());

		mSurfaceView = view.findViewById(R.id.mSurfaceView);
		// The surface is handed to the player in surfaceCreated because it doesn't exist yet when
		// the player is built; surfaceChanged forwards size changes.
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				//当SurfaceView创建后，设置SurfaceView保持屏幕常亮
				holder.setKeepScreenOn(true);
				if(player!=null){
					player.setVideoSurface(holder.getSurface());
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if(player!=null){
					player.setSurfaceChanged();
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}

		});
		// initPlayer needs mSurfaceView and initControllers needs the inflated views, so both
		// follow the lookups above.
		initPlayer();
        initControllers();
    }

	/**
	 * Listeners are attached once here; each drives the overlays and flags described at its class.
	 */
	private void initPlayer(){
		player = new AliVcMediaPlayer(getContext(),mSurfaceView);
		//设置缩放模式
		player.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);

		//信息监听器
		player.setInfoListener(new InfoListener());

		// 准备完成监听器
		player.setPreparedListener(new PreparedListener());

		// 错误监听器
		player.setErrorListener(new ErrorListener());
		//播放完成监听器

		player.setCompletedListener(new CompletedListener());
		//拖动完成监听器
		player.setSeekCompleteListener(new SeekCompleteListener());
		// 缓冲进度监听器
		player.setBufferingUpdateListener(new BufferingListener());

	}

    class BufferingListener implements MediaPlayer.MediaPlayerBufferingUpdateListener {

		@Override
		public void onBufferingUpdateListener(int i) {

		}
	}

	class SeekCompleteListener implements MediaPlayer.MediaPlayerSeekCompleteListener {

		@Override
		public void onSeekCompleted() {
			// Ends a drag started in seekListener: it unlocks the bar, hides loading and restarts
			// the progress loop at once instead of waiting a second.
			seekLocked = false;
			setLoading(false);
			if(mHandler!=null){
				mHandler.removeMessages(2);
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	class PreparedListener implements MediaPlayer.MediaPlayerPreparedListener {

		@Override
		public void onPrepared() {
			// recordView runs on the first preparation only; firstLoad stays true if
			// historyRecorder is null.
			if (firstLoad && historyRecorder != null) {
				historyRecorder.recordView(mId);
				firstLoad = false;
			}

			// needReplay false lets a tap on the error panel resume instead of reload; prepared
			// false enables the mobile-data check in onMobileConnected.
			needReplay = false;
			prepared = false;
			if (mHandler != null) {
				// Starts the progress loop now; it reschedules itself every 1000 ms until a seek,
				// completion or release removes it.
				mHandler.removeMessages(2);
				mHandler.sendEmptyMessage(2);
			}

			// On mobile data with the prompt still pending, playback is paused behind a
			// confirmation dialog.
			if (onMobileData) {
				if (networkPromptPending) {
					setLoading(false);
					networkPromptPending = false;
					if (player.isPlaying()) {
						player.pause(); //暂停
					}

					setSurfaceBackground(false);

					TwoButtonDialog dialog = new TwoButtonDialog(getContext());
					dialog.getTitleView().setText("提示");
					dialog.getContentView().setText("你正在使用4G观看视频，是否继续播放?");
					dialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
						@Override
						public void onCancelClick(View v) {
							dialog.dismiss();
							// Cancel releases the player's surface and the player itself before
							// the Activity finishes.
							destroy();
							((Activity) getContext()).finish();
							((Activity) getContext()).overridePendingTransition(0, R.anim.activity_end);
						}
					});
					dialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
						@Override
						public void onOkClick(View v) {
							dialog.dismiss();
							// resume calls play on the already prepared player; the error panel is
							// hidden and the video picture uncovered.
							player.resume();
							showError(false, false, "", "");
							setSurfaceBackground(true);
						}
					});
					dialog.show();
				}
			} else {
				// When not on mobile data, any error is cleared, loading is hidden and the
				// placeholder background is removed so the video shows.
				showError(false, false, "", "");
				setLoading(false);
				setSurfaceBackground(true);
			}
			//解锁SeekBar
			seekLocked = false;
		}
	}


	class InfoListener implements MediaPlayer.MediaPlayerInfoListener {

		@Override
		public void onInfo(int type, int extra) {
			Log.e("test", "MediaPlayerInfoListener" + type);
			// Three types are handled: 101, logged as buffering start, shows loading; 102 hides
			// it; 104 is only logged. Other types only produce the first log line.
			switch (type) {
				case 101:
					Log.e("test", "MediaPlayerInfoListener-->开始缓冲");
					setLoading(true);
					break;
				case 104:
					Log.e("Test", "MEDIA_INFO_NETWORK_ERROR");
					break;
				case 102:
					setLoading(false);
					break;
			}

		}
	}

	class ErrorListener implements MediaPlayer.MediaPlayerErrorListener {

	    /**发生错误,弹窗处理*/
		@Override
		public void onError(int errorCode, String errorMsg) {
			setLoading(false);

			Log.e("test", "error" + errorCode);
			// Only codes 4003, 4004 and 0 change the UI: with a network, the rest panel shows the
			// end hints; without one, the error panel offers a reload. Other codes only hide the
			// loading animation.
			if (errorCode == 4003 || errorCode == 4004 || errorCode == 0) {
				if (NetworkUtils.isNetworkAvailable((Activity) getContext())) {
					showRest(true, getResources().getString(R.string.video_play_end_top_hint),
							"视频正在火速剪辑中");
				} else {
					showError(true, true, "重新加载",
							getResources().getString(R.string.live_no_net_error));
				}
			}
		}
	}

	class CompletedListener implements MediaPlayer.MediaPlayerCompletedListener {

		@Override
		public void onCompleted() {
			// Both flags send the next tap on the error panel down the reload path; the progress
			// loop stops, so the last shown position stays.
			needReplay = true;
			completed = true;

			if(mHandler!=null){
				mHandler.removeMessages(2);
			}
			// The completion prompt reuses the error panel, whose click handler restarts playback
			// by reloading the URL.
			showError(true, true ,
					"重新播放","视频播放完成,是否重新播放");
		}
	}

    private void initControllers() {

        // Callbacks from this monitor set onMobileData and may show the mobile-data dialog;
        // release unregisters it.
        networkMonitor = new NetworkStateMonitor((Activity) getContext());
        networkMonitor.setNetworkChangeListener(new NetworkStateMonitor.OnNetworkChangeListener() {
            @Override
            public void onMobileConnected() {
                onMobileData = true;
                // Runs only after a preparation and only while the prompt is pending: a switch to
                // mobile data during playback pauses and asks before continuing.
                if (!prepared && networkPromptPending) {
                    networkPromptPending = false;
                    if (player.isPlaying()) {
                        player.pause(); //暂停
                    }

                    if (NetworkUtils.isNetworkAvailable((Activity) getContext())) {
                        showError(false, false, "", "");
                        // Unregistering before registering avoids adding the same receiver twice.
                        unregisterNetworkReceiver(); //不监听
                        registerNetworkReceiver(); //重新监听网络状态
                        setSurfaceBackground(false);

                    }

                    TwoButtonDialog dialog = new TwoButtonDialog(getContext());
                    dialog.getTitleView().setText("提示");
                    dialog.getContentView().setText("你正在使用4G观看视频，是否继续播放?");
                    dialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
                        @Override
                        public void onCancelClick(View v) {
                            dialog.dismiss();
                            ((Activity) getContext()).finish();
                            ((Activity) getContext()).overridePendingTransition(0, R.anim.activity_end);
                        }
                    });
                    dialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
                        @Override
                        public void onOkClick(View v) {
                            dialog.dismiss();

                            setLoading(true);
                            player.resume();
                            setSurfaceBackground(true);
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onWifiConnected() {
                onMobileData = false;
            }

            @Override
            public void onDisconnected() {

            }
        });
        networkMonitor.register();

        // When offline, a tap only re-registers the receiver at the end; when online, it hides the
        // error and covers the surface before restarting.
        errorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //出错时，先判断网络，然后在展开
				if (NetworkUtils.isNetworkAvailable((Activity) getContext())) {
                    showError(false, false, "", "");
                    setSurfaceBackground(false); //先不显示播放画面

                    // Completed or never-prepared playback is reloaded: the player is stopped and
                    // the presenter is asked for the URL again. Otherwise the paused player just
                    // resumes and the picture is uncovered.
                    if (completed) {
                        stop();
                        videoPresenter.loadVideoUrl(mVideoId);

                    } else {
                        if (needReplay) {
                            stop();
                            videoPresenter.loadVideoUrl(mVideoId);

                        } else {
                            resume();
                            setSurfaceBackground(true);
                            setVideoPlayImgState(false);
                        }
                    }
                }
                unregisterNetworkReceiver();
                registerNetworkReceiver();
            }
        });

        // Only the requested orientation and which toggle is visible change here; sizing is left
        // to setLayoutFullScreen.
        videoFillLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                fullScreen = true;
                videoFillLayout.setVisibility(GONE);
                videoFitLayout.setVisibility(VISIBLE);
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        videoFitLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                fullScreen = false;
                videoFitLayout.setVisibility(GONE);
                videoFillLayout.setVisibility(VISIBLE);
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

	    shareLayout.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    videoFitLayout.setVisibility(GONE);
			    videoFillLayout.setVisibility(VISIBLE);
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			    // The share button pauses a playing video and shows the paused icon before the
			    // dialog is prepared.
			    if(player.isPlaying()){
				    pause();
                    playStateImage.setImageResource(R.drawable.video_pause);
			    }
			    // The share image is fetched on a worker thread; the dialog is shown on the main
			    // thread.
			    new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String title = getContext().getString(R.string.share_titel);
                        String summary = getContext().getString(R.string.share_summary);
                        Bitmap source = null;
                        try (InputStream in = new URL("https://static.example/common/light-200.jpg").openStream()) {
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            // The downloaded image is scaled to 120 x 150 for the share dialog; if
                            // the download fails or is no image, source stays null and null is
                            // passed on.
                            if (bitmap != null) {
                                source = Bitmap.createScaledBitmap(bitmap, 120, 150, true);
                                bitmap.recycle();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ShareDialog shareDialog = new ShareDialog(getContext(),
                                title, summary, "https://h5.example/downloa", source, "https://static.example/common/light-200.jpg");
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

	    // Toggles on the live isPlaying state, so the icon follows the player even if a callback
	    // changed it in between.
	    playStateImage.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    if(player!=null){

				    if(player.isPlaying()){
					    pause();
					    setVideoPlayImgState(true);
				    }else{
					    resume();
					    setVideoPlayImgState(false);
				    }
			    }
		    }
	    });

		if (progressBar != null) {
			progressBar.setOnSeekBarChangeListener(seekListener);
		}

        // Returning true consumes touches on the controllers, so they don't reach this view's
        // onTouchEvent, and a tap on a control doesn't toggle the controllers.
        bottomControllerLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        topControllerLayout.setOnTouchListener(new OnTouchListener() {
            @Override
			public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    /**
     * Entry point when the URL is already known: hides the rest panel, covers the surface, stops
     * any current playback and starts the new URL after one second.
     */
    public void playVideo(String url, String title) {
        mUrl = url;
	    titleText.setText(title);
        showRest(false,"","");
        setSurfaceBackground(false);
		stop();
		startDelayed();
    }


	/**
	 * Called on each progress tick. The play icon follows isPlaying, and the two compact time
	 * labels and the buffer mark update on every tick, but the main time labels and the seek bar
	 * update only while playing and not seekLocked.
	 */
	private void updateProgress(){

		if(player.isPlaying()){
			setVideoPlayImgState(false);
		}else{
			setVideoPlayImgState(true);
		}

		int currentPositionTime = player.getCurrentPosition();
		int totalDurationTime = player.getDuration();

		if(player.isPlaying()&&!seekLocked){
			if(currentPosition!=null){
				currentPosition.setText(DurationFormatter.formatDuration(currentPositionTime));
			}

			if(totalDuration!=null){
				totalDuration.setText(DurationFormatter.formatDuration(totalDurationTime));
			}

			if(progressBar!=null){
				// Max is reset on each tick to the duration, so progress and position share units;
				// for example, a duration of 120000 and a position of 30000 put the thumb a
				// quarter along.
				progressBar.setMax(totalDurationTime);
				progressBar.setProgress(currentPositionTime);
			}
		}

		if(fillTime!=null){
			fillTime.setText(DurationFormatter.formatDuration(currentPositionTime));
		}

		if(fitTime!=null){
			fitTime.setText(DurationFormatter.formatDuration(currentPositionTime));
		}

		if(progressBar!=null){
			int currentBufferTime = player.getBufferPosition();
			progressBar.setSecondaryProgress(currentBufferTime);
		}
	}


	/**
	 * paused true selects video_pause and false selects video_player; the drawables are used as
	 * named.
	 */
	private void setVideoPlayImgState(boolean paused){
		if(paused){
			if(playStateImage!=null){
				playStateImage.setImageResource(R.drawable.video_pause);
			}
		}else{
			if(playStateImage!=null){
				playStateImage.setImageResource(R.drawable.video_player);
			}
		}
	}


    /**
     * true uncovers the video by clearing the background after hiding loading; false paints
     * video_bg over the surface, which hides the picture.
     */
    private void setSurfaceBackground(boolean showPicture) {
        if (mSurfaceView != null) {
            if (showPicture) {
                setLoading(false);
                // Blocks the calling thread for 100 ms before the cover is removed.
                SystemClock.sleep(100);
                mSurfaceView.setBackgroundResource(0);
            } else {
                mSurfaceView.setBackgroundResource(R.drawable.video_bg);
            }
        }
    }

	/**
	 * Fades only alpha and leaves visibility unchanged. When showing, otherBack gets the back icon
	 * only if the rest or back flag is set; when hiding, it always gets the back icon.
	 */
	public void setControllersVisible(boolean visible) {
        if (visible) {

            if (restShown || backShown) {
                otherBack.setImageResource(R.drawable.video_back);
            } else {
                otherBack.setImageResource(0);
            }
            fadeIn(bottomControllerLayout);
            fadeIn(topControllerLayout);
        } else {
            otherBack.setImageResource(R.drawable.video_back);
            fadeOut(bottomControllerLayout);
            fadeOut(topControllerLayout);
        }
    }

	/**
	 * Stops playback, destroys the player, clears input method references, unregisters the network
	 * monitor, drops all three message types and unregisters the receiver.
	 */
	public void release() {

        stop();  //释放播放资源
        destroy(); //释放Surface资源

		InputMethodUtils.clearInputMethodRefs(getContext()); //清除资源

        if (networkMonitor != null) {
            networkMonitor.unregister(); //取消监听
        }

		if(mHandler!=null){
			mHandler.removeMessages(1);
			mHandler.removeMessages(2);
			mHandler.removeMessages(3);
		}

		// unregisterReceiver throws when the receiver isn't registered, so the exception is
		// ignored here.
		try{
			unregisterNetworkReceiver();

		}catch (Exception ex){
		}

	}
	public void stop() {
		if(player!=null){
			player.stop();
		}

	}

	/**
	 * The video surface is released before stop and destroy are called on the player.
	 */
	private void destroy() {
		if(player!=null){
			player.releaseVideoSurface();
			player.stop();
			player.destroy();

		}
	}

	/**
	 * Any exception from the player is swallowed, so pause never throws to the caller.
	 */
	public void pause() {
		try{
			if(player!=null){
				player.pause();
			}
		}catch (Exception ex){
		}
	}
    public void resume() {
	    if (player != null) {
            player.play();
		}
    }
    /**
     * true covers the video and hides loading, the rest panel and both controllers; it also shows
     * the back icon and sets the error and button texts. showRetry only decides whether the button
     * is visible. false hides the panel and brings the controllers back.
     */
    private void showError(boolean isShown, boolean showRetry, String buttonTxt, String errorTxt) {
        // Showing the error paints the placeholder over the surface; hiding it uncovers the video.
        setSurfaceBackground(!isShown);
        if (isShown) {
            setLoading(false);//隐藏Loading
            showRest(false, null, null); //Rest控制窗,隐藏
            setBackButton(true, fullScreen); //显示返回按钮

            bottomControllerLayout.setVisibility(GONE); //隐藏控制栏
            topControllerLayout.setVisibility(GONE);

            errorLayout.setVisibility(VISIBLE); //显示刷新按钮
            if (showRetry) {
                errorButton.setVisibility(VISIBLE);
            } else {
                errorButton.setVisibility(GONE);
            }
            errorText.setVisibility(VISIBLE); //网络提示

            errorButton.setText(buttonTxt);
            errorText.setText(errorTxt);

        } else {
            errorLayout.setVisibility(GONE);
            errorLayout.setVisibility(GONE);
            errorText.setVisibility(GONE);
            //显示底部控制栏

            bottomControllerLayout.setVisibility(VISIBLE); //显示控制栏
            topControllerLayout.setVisibility(VISIBLE);
        }

    }

    /**
     * 设置等待状态 true 显示 false 隐藏
     */
    public void setLoading(boolean isLoading) {
        // loadingAnim's background must be an AnimationDrawable or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingAnim.getBackground();
        //当视频播放完成，或者播放失败的时候，执行区间，不需要显示加载状态
        if (isLoading) {

            int errorLayoutVisibility = errorLayout.getVisibility();
            int restLayoutVisibility = restLayout.getVisibility();
            // Loading is never shown over the error or rest panel, so callers can ask for it
            // during those states without it appearing.
            if (errorLayoutVisibility == GONE && restLayoutVisibility == GONE) {
                loadingAnim.setVisibility(VISIBLE);
                animationDrawable.start();
            }
        } else { //隐藏loading
            loadingAnim.setVisibility(GONE);
            animationDrawable.stop();
        }
    }

    /**
     * Applies full-screen or portrait sizing to the given view; for example, in portrait on a 1080
     * px wide screen it becomes 1080 by 648. Full screen sets the window's FLAG_FULLSCREEN and
     * hides navigation; portrait only clears the window flag.
     */
    public void setLayoutFullScreen(boolean isFullScreen, View libVideoView) {
        setControllerViewState(isFullScreen);
        fullScreen = isFullScreen;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = libVideoView.getLayoutParams();

        if (isFullScreen) {
            restTopHint.setTextSize(DisplayUtils.spToPx(getContext(), 20));
            restBottomHint.setTextSize(DisplayUtils.spToPx(getContext(), 16));
            ((Activity) getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);  //全屏模式
            libVideoView.setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            restTopHint.setTextSize(DisplayUtils.spToPx(getContext(), 16));
            restBottomHint.setTextSize(DisplayUtils.spToPx(getContext(), 12));
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            layoutParams.width = screenWidth;
            layoutParams.height = (int) (screenWidth * 0.6);
        }
        libVideoView.setLayoutParams(layoutParams);
    }

    /**
     * Animates alpha from 1 to 0 over 500 ms; the update listener does nothing.
     */
    private void fadeOut(View view) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });
        animator.start();
    }

    /**
     * Reverse of fadeOut, from 0 to 1 over 500 ms; the view's visibility isn't touched, so it must
     * already be visible to be seen.
     */
    private void fadeIn(View view) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });
        animator.start();
    }

    /**
     * 监听手势识别
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every touch that reaches this view, but the return value comes from
        // FrameLayout, not from the detector.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Switches between the landscape set (fitControllerLayout and fillLayout, no back image) and
     * the portrait set (fitLayout, backImage and the fill button). In landscape otherBack returns
     * to portrait; in portrait it and backImage finish the Activity with the end animation.
     */
    public void setControllerViewState(boolean isFullScreen) {
        if (isFullScreen) {
            otherBack.setVisibility(VISIBLE);
            if (restShown || backShown) {
                otherBack.setImageResource(R.drawable.video_back);
            } else {
                otherBack.setImageResource(0);
            }
            fitControllerLayout.setVisibility(VISIBLE);
            fillLayout.setVisibility(VISIBLE);
            fitLayout.setVisibility(GONE);
            backImage.setVisibility(GONE);
            fillVideoImage.setVisibility(GONE);
            thumbUpImage.setVisibility(INVISIBLE);
            otherBack.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
        } else {
            otherBack.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
	                onExit();
	                ((Activity) getContext()).finish();
	                ((Activity) getContext()).overridePendingTransition(0, R.anim.activity_end);
                }
            });
            backImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
	                ((Activity) getContext()).finish();
	                ((Activity) getContext()).overridePendingTransition(0, R.anim.activity_end);
                }
            });
            fitControllerLayout.setVisibility(GONE);
            fillLayout.setVisibility(GONE);
            fitLayout.setVisibility(VISIBLE);
            backImage.setVisibility(VISIBLE);
            backImage.setImageResource(R.drawable.video_back);
            fillVideoImage.setVisibility(VISIBLE);
            thumbUpImage.setVisibility(GONE);
            otherBack.setVisibility(VISIBLE);
            if (restShown || backShown) {
                otherBack.setImageResource(R.drawable.video_back);
            } else {
                otherBack.setImageResource(0);
            }
        }
    }


    /**
     * A null bean leaves all fields unchanged. The same id goes to mId and mVideoId. The sponsor
     * field is parsed as a JSON array, and the first sponsor's non-empty avatar is loaded into
     * both icons, with default_icon as the placeholder and error image.
     */
    public void setData(LivesBean.LiveBean liveBean) {
        if (liveBean != null) {
	        mId = liveBean.getId();
	        mVideoId= liveBean.getId();
            if(liveBean.getSubject()!=null){
                String subject = liveBean.getSubject(); //课程名称
                if (titleText != null && !TextUtils.isEmpty(subject)) {
                    // The title gets a gray shadow before the subject text; an empty subject keeps
                    // the previous title.
                    titleText.setShadowLayer(2, 2, 3, Color.GRAY);
                    titleText.setText(subject);
                }
            }

            if (liveBean.getSponsor() != null) {
                List<SponsorBean> sponsorLists = com.alibaba.fastjson.JSONArray.parseArray(liveBean.getSponsor(), SponsorBean.class);
                if (sponsorLists != null && sponsorLists.size() > 0) {
                    String avatar = sponsorLists.get(0).getAvatar(); //直播老师头像
                    if (!TextUtils.isEmpty(avatar)) {

                        if (fillUserIcon != null) {
                            Glide.with(getContext()).load(avatar)
                                    .placeholder(R.drawable.default_icon)
                                    .error(R.drawable.default_icon).centerCrop().into(fillUserIcon);
                        }

                        if (fitUserIcon != null) {
                            Glide.with(getContext()).load(avatar)
                                    .placeholder(R.drawable.default_icon)
                                    .error(R.drawable.default_icon).centerCrop().into(fitUserIcon);
                        }
                    }
                }
            }

            if (liveBean.getSponsor() != null) {
                List<SponsorBean> sponsorLists = com.alibaba.fastjson.JSONArray.parseArray(liveBean.getSponsor(), SponsorBean.class);
                if (sponsorLists != null && sponsorLists.size() > 0) {
                }
            }
        }
    }

    /**
     * Picks the first main_video link, else the first focus_video link, else an empty string; a
     * null bean or null videos also yields an empty string, which start still passes to
     * prepareAndPlay.
     */
    public void setVideoStateData(VideoUrlBean videoUrlBean) {
        if (videoUrlBean != null&&videoUrlBean.getVideos() != null) {
            if (videoUrlBean.getVideos().getMain_video() != null && videoUrlBean.getVideos().getMain_video().size() > 0) {
                mUrl =  videoUrlBean.getVideos().getMain_video().get(0).getLink(); //优先返回正片视频

            } else if(videoUrlBean.getVideos().getFocus_video() != null &&videoUrlBean.getVideos().getFocus_video().size() > 0){

                mUrl = videoUrlBean.getVideos().getFocus_video().get(0).getLink(); //返回预告片视频
            } else{

                mUrl =  "" ;
            }

        }else{
            mUrl = "" ;
        }
    }


	/**
	 * Shows loading at once and calls start one second later; new Handler() binds to the calling
	 * thread's Looper, so this must run on a thread that has one.
	 */
	public void startDelayed() {
		setLoading(true);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				start();
			}
		}, 1000);
	}

    /**
     *  播放完成，位置占位
     * @param isVisible
     * @param topHint
     * @param bottomHint
     */
    private void showRest(boolean isVisible, String topHint, String bottomHint) {
        // true hides the error panel and loading, hides the controllers, shows both hints and
        // paints video_bg over the surface; false only hides the panel and shows the controllers,
        // leaving the background as it was.
        if (isVisible) {
            showError(false, false, "", ""); //隐藏错误提示框，隐藏刷新按钮
            setLoading(false);

            setBackButton(true, fullScreen);

            restShown = true;
            bottomControllerLayout.setVisibility(GONE); //隐藏控制栏
            topControllerLayout.setVisibility(GONE);
            restLayout.setVisibility(VISIBLE);
            restTopHint.setVisibility(VISIBLE);
            restBottomHint.setVisibility(VISIBLE);

            restTopHint.setText(topHint);
            restBottomHint.setText(bottomHint);

            mSurfaceView.setBackgroundResource(R.drawable.video_bg);
            this.setControllersVisible(false);


        } else {
            restShown = false;
            restHintReset = true;
            restLayout.setVisibility(GONE);
            restTopHint.setVisibility(GONE);
            restBottomHint.setVisibility(GONE);
            //显示底部控制栏

            bottomControllerLayout.setVisibility(VISIBLE); //显示控制栏
            topControllerLayout.setVisibility(VISIBLE);
        }
    }

	/**
	 * The first flag picks the back icon or none, and the second picks the action: in full screen
	 * it rotates to portrait, otherwise it finishes the Activity.
	 */
	private void setBackButton(boolean showRest, boolean fullScreen) {

		if (showRest) {
			otherBack.setImageResource(R.drawable.video_back);
		} else {
			otherBack.setImageResource(0);
		}

		if (fullScreen) {
			otherBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			});
		} else {
			otherBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					onExit();
                    ((Activity) getContext()).finish();
                    ((Activity) getContext()).overridePendingTransition(0, R.anim.activity_end);
				}
			});
		}
	}

    // 退出页面前调用，目前没有操作
    private void onExit() {
    }

	class TapListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * A tap within 500 ms of the last accepted one is refused without updating lastTapTime;
		 * for example, taps at 1000, 1400 and 1600 are accepted, refused and accepted.
		 */
		private boolean isTapAllowed() {
			if (System.currentTimeMillis() - lastTapTime <= 500) {
				return false;
			}
			lastTapTime = System.currentTimeMillis();
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Each accepted down toggles the controllers; showing them restarts the 5 s
					// auto-hide, while hiding them leaves any pending hide message in place.
					if (isTapAllowed()) {
						controllerVisible = !controllerVisible;
						setControllersVisible(controllerVisible);
						if (mHandler != null && controllerVisible) {
							mHandler.removeMessages(1);
							mHandler.sendEmptyMessageDelayed(1, 5000L);
						}
					}
					break;
			}
			return super.onDown(e);
		}
	}

	public void start(){
		if(player!=null){
			try{
				// Exceptions from prepareAndPlay are swallowed, so a bad or empty URL isn't
				// reported from here.
				player.prepareAndPlay(mUrl);
			}catch (Exception ex){
			}
		}
	}

    /**
     * A presenter message restarts playback with the current mUrl after one second.
     */
    @Override
	public void showMessage(String message) {
		startDelayed();
	}

	/**
	 * Reuses the no-network error panel with a reload button.
	 */
	@Override
	public void hideProgress() {
		showError(true, true ,"重新加载",
				getResources().getString(R.string.live_no_net_error));
	}

	/**
	 * Stores the chosen link before the delayed start, so start sees the new URL.
	 */
	@Override
	public void showPlayUrl(VideoUrlBean videoUrlBean) {
		setVideoStateData(videoUrlBean);
		startDelayed();
	}





    /**
     * 监听网络状态
     */
	public void registerNetworkReceiver() {
		// Listens for Wi-Fi state, Wi-Fi network state and connectivity changes; failures to
		// register are ignored.
		try{
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			getContext().registerReceiver(networkReceiver, filter);
		}catch (Exception ex){
		}
	}

	/**
	 * Exceptions, such as those from unregistering a receiver that isn't registered, are ignored,
	 * so this may be called before any registration.
	 */
	public void unregisterNetworkReceiver() {
		try{
			if (networkReceiver != null) {
				getContext().unregisterReceiver(networkReceiver);
			}
		}catch (Exception ex){
		}
	}
	/**
	 * Does no work itself: each broadcast posts message 3, and the Handler checks connectivity 2 s
	 * later. Earlier messages aren't removed first, so a burst of broadcasts gives one check per
	 * broadcast.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
	        try{
		        if(mHandler!=null){
                    mHandler.sendEmptyMessageDelayed(3,
                            2000L);
                }
	        }catch (Exception ex){
	        }
        }
    };
}
