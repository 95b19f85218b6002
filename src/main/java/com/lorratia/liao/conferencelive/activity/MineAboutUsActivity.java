/*
 * Shows an about screen: the title is built from app_name, and the version label comes from this
 * package's versionName. The header is resized to a fraction of the screen height once it has been
 * laid out, and back closes the screen with the activity_end exit animation.
 */
package com.lorratia.liao.conferencelive.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.baselibrary.base.BaseActivity;
import com.lorratia.liao.conferencelive.R;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class MineAboutUsActivity extends BaseActivity {

    @ViewInject(R.id.head_layout)
    private View headLayout;
    @ViewInject(R.id.version)
    private TextView versionText;
    @ViewInject(R.id.m_title)
    private TextView titleText;
    @ViewInject(R.id.back)
    private View backButton;
    @ViewInject(R.id.back_text)
    private TextView backText;
    @ViewInject(R.id.back_img)
    private ImageView backImage;
    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        String versionName = "";
        try {
            // Looks up this app's own package with flags 0. If the lookup throws, versionName
            // stays empty and the label shows the error text instead of the Ver prefix; for
            // example, "1.2" becomes "Ver1.2".
            pi = pm.getPackageInfo(getPackageName(),0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(versionName)){
            versionText.setText("版本号错误");
        }else {
            versionText.setText("Ver"+versionName);
        }
    }

    @Override
    protected void initViews() {
        // Posted so it runs after layout, when getLayoutParams holds the header's real params.
        headLayout.post(new Runnable() {
            @Override
            public void run() {
                int height = getResources().getDisplayMetrics().heightPixels;
                ViewGroup.LayoutParams params = headLayout.getLayoutParams();
                // The cast truncates the result: a 1920px screen gives 1920 / 3.5 = 548.57, so the
                // header is 548px tall.
                params.height = (int) (height/3.5);
                headLayout.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void initParams() {
        // The layout must be set before injection so the @ViewInject fields resolve.
        setContentView(R.layout.activity_about_us);
        x.view().inject(this);
        attachSwipeBack();
    }

    @Override
    protected void initToolbar() {
        titleText.setText("关于"+getString(R.string.app_name));
        backImage.setImageResource(R.drawable.back);
        backText.setText("返回");
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(0, R.anim.activity_end);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//友盟服务统计
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//友盟服务统计
    }
}
