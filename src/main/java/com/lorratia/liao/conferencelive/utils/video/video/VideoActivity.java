/*
 * Plays back a finished meeting: a player view above a five-tab strip of fragments, all set up
 * from the LivesBean.LiveBean in the "EndBean" extra. setupTabs fills each fragment's arguments,
 * hands the bean to the player and asks VideoUrlPresenter once for the play URL. The VideoUrlView
 * callbacks pass that result, or null in the other two callbacks, to the player and start it after
 * a delay. Rotation switches the player between its inline and fullscreen layouts, and Back leaves
 * fullscreen before it closes the page. The static reloadOnResume flag decides whether stop and
 * resume pause and resume the player.
 */
package com.lorratia.liao.conferencelive.utils.video.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.adapter.TabFragmentAdapter;
import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.bean.VideoUrlBean;
import com.lorratia.liao.conferencelive.presenter.VideoUrlPresenter;
import com.lorratia.liao.conferencelive.view.VideoUrlView;
import com.lorratia.liao.conferencelive.fragment.LiveChatFragment;
import com.lorratia.liao.conferencelive.fragment.LiveDocumentFragment;
import com.lorratia.liao.conferencelive.fragment.LiveGuestFragment;
import com.lorratia.liao.conferencelive.fragment.LiveParticularsFragment;
import com.lorratia.liao.conferencelive.fragment.ReplayPictureListFragment;
import com.lorratia.liao.conferencelive.fragment.ReplayTuenFragment;
import com.lorratia.liao.conferencelive.fragment.VideoDetailFragment;
import com.lorratia.liao.conferencelive.utils.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoActivity extends FragmentActivity implements VideoUrlView {

    /**
     * Public static fields that are reassigned in each onCreate, so they refer to the views of the
     * most recently created instance and can be reached without one.
     */
    public static NewVideo videoView;
    public static ViewPager livePager;
    /**
     * Filled by x.view().inject(this), while videoView and livePager are looked up by hand before
     * injection runs.
     */
    @ViewInject(R.id.sliding_tabs) private TabLayout tabLayout;
    @ViewInject(R.id.share) private View shareButton;
    private LiveParticularsFragment particularsFragment;
    private LiveChatFragment chatFragment;
    private LiveGuestFragment guestFragment;
    private VideoUrlPresenter liveDataPresenter;
    private LivesBean.LiveBean endBean;
    private String meetingId;
    private String part_count;
    /**
     * All instances share this flag. When false, onStop leaves the player running, and the next
     * onResume skips resume and sets the flag back to true.
     */
    public static boolean reloadOnResume = true;

    private boolean isFullScreen = false;
    private ReplayTuenFragment replayTuenFragment;
    private LiveDocumentFragment documentFragment;
    private ReplayPictureListFragment replayPictureListFragment;
    private VideoDetailFragment videoDetailFragment;
    private String id;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video2);
        videoView = findViewById(R.id.video);
        livePager = findViewById(R.id.live_pager);
        x.view().inject(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        videoView.post(new Runnable() {
            @Override
            public void run() {
                if (VideoActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    videoView.setLayoutFullScreen(false, videoView);
                }
            }
        });
        setupTabs();
        setupShareButton();
    }

    private void setupShareButton() {
        shareButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
            // Playback is paused before the worker thread starts building the share dialog.
            videoView.pause();

            new Thread(new Runnable() {
                @Override public void run() {
                // The cover is fetched on this worker thread; the share dialog is shown on the main thread
                String title = getString(R.string.share_titel);
                String summary = getString(R.string.share_summary);
                Bitmap bitmap = null;
                String coverImg = "https://static.media.example/common/light-200.jpg";
                String targetUrl = "https://h5.media.example/downloa";

                // The default image is downloaded, scaled to 120 by 150 and its full-size decode
                // recycled; on an IOException bitmap stays null and the dialog is still shown.
                try (InputStream in = new URL("https://static.media.example/common/light-200.jpg").openStream()) {
                    Bitmap source = BitmapFactory.decodeStream(in);
                    if (source != null) {
                        bitmap = Bitmap.createScaledBitmap(source, 120, 150, true);
                        source.recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ShareDialog shareDialog = new ShareDialog(VideoActivity.this, title, summary, targetUrl,bitmap,coverImg);
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        shareDialog.show();
                    }
                });
                }
            }).start();
            }
        });
    }

    private void setupTabs() {
        List<String> titles = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();
        // Paired by index with fragmentList below, so the five titles and five fragments must stay
        // in the same order.
        titles.add("详情");
        titles.add("图文");
        titles.add("相册");
        titles.add("嘉宾");
        titles.add("文档");
        videoDetailFragment = new VideoDetailFragment();
        particularsFragment = new LiveParticularsFragment();
        replayPictureListFragment = new ReplayPictureListFragment();
        chatFragment = new LiveChatFragment();
        guestFragment = new LiveGuestFragment();
        documentFragment = new LiveDocumentFragment();
        replayTuenFragment = new ReplayTuenFragment();
        fragmentList.add(videoDetailFragment);
        fragmentList.add(replayTuenFragment);
        fragmentList.add(replayPictureListFragment);
        fragmentList.add(guestFragment);
        fragmentList.add(documentFragment);

        TabFragmentAdapter fragmentAdapter = new TabFragmentAdapter(
                getSupportFragmentManager(), titles, fragmentList);
        livePager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(livePager);
        // With five pages, a limit of 5 on each side keeps every page alive from any selected tab.
        livePager.setOffscreenPageLimit(5);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Without the EndBean extra, no fragment gets arguments, the player gets no data, and the
        // presenter is still called with id left null.
        endBean = (LivesBean.LiveBean) getIntent().getSerializableExtra("EndBean");
        if (endBean != null) {
            id = endBean.getId();

            Bundle bundle = new Bundle();
            // The detail page gets the meeting id under LIVE_ID.
            bundle.putString("LIVE_ID", id);
            videoDetailFragment.setArguments(bundle);
            Bundle guestBundle = new Bundle();
            // The guest page receives arguments only when the bean has guest data; otherwise it
            // has none.
            if (endBean.getGuest() != null) {
                guestBundle.putString("GUEST_DATA", endBean.getGuest());
                guestFragment.setArguments(guestBundle);
            }
            String live_id=endBean.getLive_id();
            part_count=endBean.getPart_count();
            Bundle tuenBundle = new Bundle();
            // tuenBundle carries the bean, live_id under "id", part_count and the meeting id. The
            // same Bundle object also goes to the document page below, so a key added here reaches
            // both pages.
            tuenBundle.putSerializable("endBean",endBean);
            meetingId = endBean.getId();
            tuenBundle.putString("id", live_id);
            tuenBundle.putString("part_count", part_count);
            tuenBundle.putString("meeting_id", meetingId);
            replayTuenFragment.setArguments(tuenBundle);
            Bundle pictureBundle = new Bundle();
            // The picture page gets isLive false and the meeting id under "id", whereas the tuen
            // bundle uses live_id for that key.
            pictureBundle.putBoolean("isLive", false);
            pictureBundle.putString("id",id);
            pictureBundle.putString("part_count", part_count);
            pictureBundle.putString("meeting_id", meetingId);
            replayPictureListFragment.setArguments(pictureBundle);
            documentFragment.setArguments(tuenBundle);

            // The player gets the bean before the play URL is requested.
            videoView.setData(endBean);
        }
        // The URL is loaded once here, not on every resume as on the live page, and the answer
        // arrives through showPlayUrl, showMessage or hideProgress.
        liveDataPresenter = new VideoUrlPresenter(this, this);
        liveDataPresenter.loadVideoUrl(id);
    }
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait selects the inline layout and landscape the fullscreen one; isFullScreen
        // records the choice for onKeyDown.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isFullScreen = false;
            videoView.setLayoutFullScreen(false, videoView);
        } else {
            isFullScreen = true;
            videoView.setLayoutFullScreen(true, videoView);
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in fullscreen only switches to portrait. Otherwise it closes the page with the exit
        // animation, without the refresh broadcast that the live page sends.
        if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) {
            isFullScreen = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if (keyCode == KeyEvent.KEYCODE_BACK && !isFullScreen) {
            finish();
            overridePendingTransition(0, R.anim.activity_end);
        }
        return false;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        videoView.release();
    }

    @Override public void showMessage(String message) {
        // showMessage and hideProgress both clear the player's state data to null and still call
        // startDelayed.
        videoView.setVideoStateData(null);
        videoView.startDelayed();
    }

    @Override public void hideProgress() {
        videoView.setVideoStateData(null);
        videoView.startDelayed();
    }

    @Override public void showPlayUrl(VideoUrlBean videoUrlBean) {
        // A null result is ignored and the player keeps its current state data.
        if (videoUrlBean != null) {
            videoView.setVideoStateData(videoUrlBean);
            videoView.startDelayed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (reloadOnResume) {
            // The player is resumed when the page returns; if the flag was cleared, only the flag
            // is reset.
            if (videoView != null) {
                videoView.resume();
            }
        }
        else {
            reloadOnResume = true;
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override protected void onStop() {
        super.onStop();
        // Paused only while reloadOnResume is true, which matches the skip in onResume.
        if (reloadOnResume) {
            if (videoView != null) {
                videoView.pause();
            }
        }
    }
}
