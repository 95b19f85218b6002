/*
 * Hosts a live meeting page: a player view on top and a swipeable tab strip of fragments below,
 * all set up from the LivesBean.LiveBean passed in the "StartBean" extra. onCreate wires the views
 * and tabs and copies the bean's ids into fragment arguments. Each onResume then asks
 * VideoUrlPresenter for the play URL, and the presenter answers through the VideoUrlView callbacks
 * at the bottom, which hand the result to the player. Orientation drives fullscreen: configuration
 * changes switch the player layout and isFullScreen, and Back first returns to portrait before it
 * closes the page. The static reloadOnResume flag lets a single stop/resume cycle keep playback
 * running.
 */
package com.lorratia.liao.conferencelive.utils.video.live;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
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
import com.lorratia.liao.conferencelive.fragment.LiveGuestFragment;
import com.lorratia.liao.conferencelive.fragment.LiveParticularsFragment;
import com.lorratia.liao.conferencelive.fragment.LiveTuenFragment;
import com.lorratia.liao.conferencelive.fragment.PictureListFragment;
import com.lorratia.liao.conferencelive.utils.ShareDialog;
import com.lorratia.liao.conferencelive.utils.BroadcastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LiveVideoActivity extends FragmentActivity implements VideoUrlView {

    /**
     * Filled by x.view().inject(this) in onCreate, so any use before that call sees null.
     */
    @ViewInject(R.id.live_video) private NewLiveVideo liveVideo;
    @ViewInject(R.id.sliding_tabs) private TabLayout tabLayout;
    @ViewInject(R.id.live_pager) private ViewPager livePager;

    @ViewInject(R.id.share) private View shareButton;

    private LiveParticularsFragment particularsFragment;
    private PictureListFragment pictureListFragment;
    private LiveChatFragment chatFragment;
    private LiveGuestFragment guestFragment;
    private VideoUrlPresenter liveDataPresenter;
    private LiveTuenFragment tuenFragment;
    private String id;
    private String part_count;
    private String live_id;
    /**
     * Static, so every instance of this activity shares it. When false, onStop keeps audio focus
     * and does not pause the player, and the next onResume skips the reload and sets the flag back
     * to true, so a cleared flag covers exactly one stop/resume cycle.
     */
    public static boolean reloadOnResume = true;

    /**
     * True while the configuration is landscape. It is set in onConfigurationChanged and cleared
     * by Back, and it decides whether Back leaves fullscreen or closes the page.
     */
    private boolean isFullScreen = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video2);
        // Must run after setContentView, because it looks up the annotated ids in the inflated
        // layout, and before setupTabs and setupShareButton, which use those fields.
        x.view().inject(this);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Transient audio focus is requested with no listener; onStop gives it up again unless
        // reloadOnResume is false.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Posted so it runs after the player has been laid out; a page that opens in portrait gets
        // the inline layout here, and later rotations go through onConfigurationChanged.
        liveVideo.post(new Runnable() {
            @Override
            public void run() {
                if (LiveVideoActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    liveVideo.setFullscreen(false, liveVideo);
                }
            }
        });
        // setupTabs also reads the intent extra and fills id, which onResume then uses; onResume
        // always follows onCreate, so id is set before the first load.
        setupTabs();
        setupShareButton();
    }

    private void setupShareButton() {
        shareButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
            // Without the StartBean extra there is no meeting to share.
            if (liveBean == null) {
                return;
            }
            new Thread(new Runnable() {
                @Override public void run() {
                // The cover is fetched on this worker thread; the share dialog is shown on the main thread
                String title = liveBean.getSubject();
                // The summary has three lines: the start time, the address, then the app name
                // followed by a tap prompt.
                String summary ="时间：" + liveBean.getStart_time() + "\n" + "地点：" + liveBean.getAddress() + "\n" +getString(R.string.app_name)+"点击进入>>";
                // The share link ends with the bean's live id, not its meeting id.
                String targetUrl = "http://h5.portal.example/live/" + liveBean.getLive_id();
                Bitmap bitmap = null;
                String coverImg = "https://static.media.example/common/light-200.jpg";
                // When the bean has a poster image it replaces the default cover, both for the
                // downloaded thumbnail and for the URL passed to the dialog.
                if (liveBean != null && liveBean.getPoster_img() != null) {
                    coverImg = liveBean.getPoster_img();
                }
                // If the cover cannot be loaded or decoded, bitmap stays null and the dialog is still shown.
                try (InputStream in = new URL(coverImg).openStream()) {
                    Bitmap source = BitmapFactory.decodeStream(in);
                    if (source != null) {
                        // Scaled to a fixed 120 by 150 thumbnail; the full-size decode is recycled
                        // at once because only the scaled copy is passed on.
                        bitmap = Bitmap.createScaledBitmap(source, 120, 150, true);
                        source.recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ShareDialog shareDialog = new ShareDialog(LiveVideoActivity.this, title, summary, targetUrl,bitmap,coverImg);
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

    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // With the flag set, each resume builds a fresh presenter and fetches the play URL for id
        // again. The answer comes back through showPlayUrl, showMessage or hideProgress.
        if (reloadOnResume) {
            liveDataPresenter = new VideoUrlPresenter(this, this);
            liveDataPresenter.loadVideoUrl(id);
        }
        else {
            reloadOnResume = true;
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override protected void onStop() {
        super.onStop();
        // Skipped while reloadOnResume is false, so playback and audio focus survive that stop.
        if (reloadOnResume) {
            mAudioManager.abandonAudioFocus(null);
            liveVideo.pauseForBackground();
        }
    }

    private void setupTabs() {
        // titles and fragmentList are paired by index, so a title's position must match its
        // fragment's: the first title goes with tuenFragment and the last with guestFragment.
        List<String> titles = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();
        titles.add("图文");
        titles.add("相册");
        titles.add("详情");
        titles.add("嘉宾");
        particularsFragment = new LiveParticularsFragment();
        chatFragment = new LiveChatFragment();
        pictureListFragment = new PictureListFragment();
        guestFragment = new LiveGuestFragment();
        tuenFragment = new LiveTuenFragment();
        fragmentList.add(tuenFragment);
        fragmentList.add(pictureListFragment);
        fragmentList.add(particularsFragment);
        fragmentList.add(guestFragment);

        TabFragmentAdapter fragmentAdapter = new TabFragmentAdapter(
                getSupportFragmentManager(), titles, fragmentList);
        livePager.setAdapter(fragmentAdapter);
        // With four pages, a limit of 3 on each side keeps every page alive whichever tab is
        // selected, so switching tabs does not recreate fragments.
        livePager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(livePager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Without the StartBean extra, no fragment gets arguments here, id, part_count and live_id
        // stay null, and the player is not bound.
        liveBean = (LivesBean.LiveBean) getIntent().getSerializableExtra("StartBean");
        if (liveBean != null) {
            if (liveBean != null) {
                final Bundle bundle = new Bundle();
                // The details page gets the marker LIVE_KEY = START together with the full bean
                // under LIVE_DATA.
                bundle.putString("LIVE_KEY", "START");
                bundle.putSerializable("LIVE_DATA",liveBean);
                particularsFragment.setArguments(bundle);
                Bundle guestBundle = new Bundle();
                // The guest page always gets arguments; GUEST_DATA only when guest data exists.
                if (liveBean.getGuest()!=null) {
                    guestBundle.putString("GUEST_DATA", liveBean.getGuest());
                }
                guestFragment.setArguments(guestBundle);
            }
            // id is the meeting id, which onResume uses for the play URL. live_id is a separate
            // value, used by the share link and the tuen page.
            id = liveBean.getId();
            part_count=liveBean.getPart_count();
            live_id=liveBean.getLive_id();

            String meeting_id = liveBean.getId();

            Bundle bundle=new Bundle();
            bundle.putSerializable("startbean",liveBean);
            // The "id" key here carries live_id, while the picture page below gets the meeting id
            // under the same key, so keep the two apart when changing either bundle.
            bundle.putString("id",live_id);
            bundle.putString("meeting_id",meeting_id);
            bundle.putString("part_count", part_count);
            tuenFragment.setArguments(bundle);

            Bundle pictureBundle=new Bundle();
            pictureBundle.putBoolean("isLive",true);
            pictureBundle.putString("id",id);
            pictureBundle.putString("part_count", part_count);
            pictureBundle.putString("meeting_id", meeting_id);
            pictureListFragment.setArguments(pictureBundle);



            if (liveVideo != null) {
                // Binds the bean to the player before any play URL arrives from the presenter.
                liveVideo.bindLive(liveBean);
            }
        }
    }

    private LivesBean.LiveBean liveBean;
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait selects the inline player layout and any other orientation the fullscreen one;
        // isFullScreen mirrors that choice for onKeyDown.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isFullScreen = false;
            liveVideo.setFullscreen(false, liveVideo);
        } else {
            isFullScreen = true;
            liveVideo.setFullscreen(true, liveVideo);
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in fullscreen only forces portrait, and the orientation change that follows
        // restores the inline layout while the page stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) {
            isFullScreen = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if (keyCode == KeyEvent.KEYCODE_BACK && !isFullScreen){
            // Before closing, the page broadcasts the REFRESH_LIVE_DATA action, so its receivers
            // learn that the page is being left.
            BroadcastUtils.sendActionBroadcast(this, "REFRESH_LIVE_DATA");
            finish();
            overridePendingTransition(0, R.anim.activity_end);
        }
        return false;
    }

    private  AudioManager mAudioManager;
    @Override protected void onDestroy() {
        super.onDestroy();
        liveVideo.releaseAll();
    }

    @Override public void showMessage(String message) {
        // showMessage and hideProgress both clear the player's data to null and still schedule a
        // delayed refresh, in the same stop, set, schedule order as a successful result.
        liveVideo.stop();
        liveVideo.setData(null);
        liveVideo.scheduleDelayedRefresh();
    }

    @Override public void hideProgress() {
        liveVideo.stop();
        liveVideo.setData(null);
        liveVideo.scheduleDelayedRefresh();
    }

    @Override public void showPlayUrl(VideoUrlBean videoUrlBean) {
        // A null result is ignored, which leaves the player's current data and refresh state as
        // they were.
        if (videoUrlBean != null) {
            liveVideo.stop();
            liveVideo.setData(videoUrlBean);
            liveVideo.scheduleDelayedRefresh();
        }
    }
}
