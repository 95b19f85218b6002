/*
 * Runs a user-requested update check: it asks AppUpdateApi for the latest release, compares its
 * version with the installed versionName, and either opens an UpdateDialog or shows a fixed
 * "already latest" toast. There is no launch counter, so every call with a newer server version
 * shows the dialog. The dialog's app icon is hidden when the dialog provides one. Server messages
 * show the same toast as an up-to-date result, and network errors show nothing.
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lorratia.liao.conferencelive.api.AppUpdateApi;
import com.lorratia.liao.conferencelive.bean.AppUpdateBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.utils.UpdateDialog;
import com.lorratia.liao.conferencelive.view.NoticeView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class VersionCheckPresenter extends BasePresenter<NoticeView> {

    private Context mContext;
    private AppUpdateApi updateModel;

    public VersionCheckPresenter(Context mContext) {
        this.mContext = mContext;
        updateModel = new AppUpdateApi(mContext);
    }

    /**
     * Nothing is shown before the request; the user only sees a result when the reply or a server
     * message arrives.
     */
    public void checkVersion() {
        if (updateModel == null) return;
        updateModel.checkUpdate(new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleVersionInfo((AppUpdateBean) data);
            }

            @Override
            public void showMessage(String msg) {
                // Any server message, error or not, gives the same toast as an up-to-date result.
                ToastUtils.INSTANCE.showToast(mContext, "已是最新版本");
            }

            // A network error gives no feedback at all.
            @Override
            public void onNetworkError() {

            }

            public void handleVersionInfo(AppUpdateBean appUpdateBean) {
                PackageManager packageManager = mContext.getPackageManager();
                try {
                    PackageInfo packageinfo = packageManager.getPackageInfo(
                            mContext.getPackageName(), 0);
                    String currentVersion = packageinfo.versionName;

                    // Missing version text on either side ends the check without a toast or
                    // dialog.
                    if (TextUtils.isEmpty(currentVersion)
                            || TextUtils.isEmpty(appUpdateBean.getVersion())) {
                        return;
                    }
                    // versions are compared part by part: the first differing part decides, and
                    // a missing part counts as 0
                    String[] v_current = currentVersion.split("\\.");
                    // For example, "1.10.0" is newer than "1.9.2". A non-numeric part throws
                    // NumberFormatException, which is caught below, so neither dialog nor toast
                    // appears.
                    String[] v_new = appUpdateBean.getVersion().split("\\.");
                    int currentVersionInt = 0;
                    int newVersionInt = 0;
                    // For example, current "3.0.1" and new "3.0": parts 0 and 1 are equal, then
                    // part 2 gives 1 against 0, so the current build counts as newer and the toast
                    // is shown.
                    for (int index = 0; currentVersionInt == newVersionInt && index < Math.max(v_current.length, v_new.length); index++) {
                        currentVersionInt = index < v_current.length ? Integer.parseInt(v_current[index]) : 0;
                        newVersionInt = index < v_new.length ? Integer.parseInt(v_new[index]) : 0;
                    }
                    // A newer server version shows the dialog on every check, forced or not.
                    if (newVersionInt > currentVersionInt) {
                        UpdateDialog updateDialog = new UpdateDialog(
                                mContext, appUpdateBean.isForce(),
                                appUpdateBean.getDescription(),
                                appUpdateBean.getPath());
                        // getAppIcon may return null, so the icon is hidden only when the dialog
                        // has one.
                        ImageView appIcon = updateDialog.getAppIcon();
                        if (appIcon != null) {
                            appIcon.setVisibility(View.GONE);
                        }
                        updateDialog.show();
                    } else {
                        // Reached when the versions are equal or the installed build is newer.
                        ToastUtils.INSTANCE.showToast(mContext, "已是最新版本");
                    }
                } catch (Exception e) {
                    // Any exception, including a failed version parse or package lookup, is
                    // printed and the user sees nothing.
                    e.printStackTrace();
                }
            }

        });
    }
}
