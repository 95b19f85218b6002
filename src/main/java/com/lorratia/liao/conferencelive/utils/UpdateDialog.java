/*
 * Upgrade prompt that shows HTML release notes and offers to update now, postpone or, when the
 * update is forced, quit. Forced mode makes the dialog non-cancelable and sends the cancel button
 * to a second exit confirmation. Both update buttons check WRITE_EXTERNAL_STORAGE on Android M and
 * above. If it is missing, they request it with code 5000 and do not download; otherwise they hand
 * the URL to the ApkDownloader built in the constructor. The context must be an Activity.
 */
package com.lorratia.liao.conferencelive.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;

/**
 * 应用的升级对话框
 */
public class UpdateDialog extends Dialog {

    private Context mContext;
    private TextView contentView;

    /**
     * Rendered through Html.fromHtml; when it is null or empty, the layout's own text is left in
     * place.
     */
    private String updateContent;

    //是否强制更新
    private boolean forceUpdate;

    //软件图标
    private ImageView appIcon;

    //升级新版本标记
    public static String CONSTRAINT_UPDATE_KEY = "CONSTRAINT_UPDATE";

    //下载的路径
    private String downloadUrl;

    //apk下载工具
    private ApkDownloader downloader;

    /**
     * forceUpdate is stored before initView runs, because it chooses both the cancelability and
     * the button labels.
     */
    public UpdateDialog(Context context, boolean forceUpdate, String content, String url) {
        super(context, R.style.Dialog);
        mContext = context;
        this.forceUpdate = forceUpdate;
        updateContent = content;
        downloadUrl = url;
        // The downloader is built here, so it reads the app version once, when the dialog is
        // created.
        downloader = new ApkDownloader(context);
        if(forceUpdate){
            setCancelable(false);
        }else{
            setCancelable(true);
        }
        initView();
    }

    private void initView(){
        setContentView(R.layout.common_app_update_dialog);
        contentView = findViewById(R.id.update_content);
        TextView cancel = findViewById(R.id.dialog_cancel);
        TextView ok = findViewById(R.id.dialog_ok);
        appIcon = findViewById(R.id.app_icon_iv);
        if(forceUpdate){
            cancel.setText("退出程序");
            ok.setText("立即更新");
        }else{
            cancel.setText("以后再说");
            ok.setText("立即更新");
        }
        if(!TextUtils.isEmpty(updateContent)){
            contentView.setText(Html.fromHtml(updateContent));
        }
        //下次再说
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first in both modes; only forced mode then opens the
                // exit confirmation.
                dismiss();
                if(forceUpdate){
                    showExitConfirm();
                }
            }
        });

        //立即更新
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Runtime permissions exist only from M. Without the grant, the request result
                // goes to the hosting Activity's onRequestPermissionsResult under code 5000, and
                // this dismissed dialog does not start the download.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    //没有权限则申请权限
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ((Activity) mContext).requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5000);
                    } else {
                        downloader.downloadApk(downloadUrl);
                    }
                } else {
                    downloader.downloadApk(downloadUrl);
                }
            }
        });
    }

    /**
     * Returns null only if the layout has no app_icon_iv view.
     */
    public ImageView getAppIcon(){
        if(appIcon != null)
            return appIcon;
        return null;
    }

    //退出应用的二次确认对话框
    public void showExitConfirm(){
        // The confirmation hides its content text and relies on the title alone, with margins of
        // 30, 5, 30 and 20 dp.
        final TwoButtonDialog dialog = new TwoButtonDialog(getContext());
        dialog.setCancelable(false);
        TextView okView = dialog.getOkView();
        TextView cancelView = dialog.getCancelView();
        TextView titleView = dialog.getTitleView();
        TextView contentView = dialog.getContentView();
        contentView.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        layoutParams.setMargins(DisplayUtils.dpToPx(getContext(),30), DisplayUtils.dpToPx(getContext(),5),
                DisplayUtils.dpToPx(getContext(),30), DisplayUtils.dpToPx(getContext(),20));
        titleView.setLayoutParams(layoutParams);
        titleView.setText("是否退出"+mContext.getString(R.string.app_name)+"?");
        cancelView.setText("确定");
        okView.setText("立即更新");
        dialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
            @Override
            public void onCancelClick(View v) {
                dialog.dismiss();
                // System.exit ends the process at once, without finishing the open Activities.
                System.exit(0);
            }
        });
        dialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
            @Override
            public void onOkClick(View v) {
                dialog.dismiss();
                //立即更新
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    //没有权限则申请权限
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Same permission check and code 5000 as the main update button, sent
                        // through ActivityCompat with getContext cast to Activity.
                        ActivityCompat.requestPermissions((Activity) getContext(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5000);
                    } else {
                        downloader.downloadApk(downloadUrl);
                    }
                } else {
                    downloader.downloadApk(downloadUrl);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is forced to match the parent after showing, because the dialog style's width
        // would otherwise apply.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
}
