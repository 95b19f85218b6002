/*
 * Runs the startup screen's work: a scan-code login through ScanAuthApi and an update check
 * through AppUpdateApi. The constructor increments a launch counter kept in the "APP_UPDATE"
 * SharedPreferences. checkUpdate compares the server version with the installed versionName and
 * calls showUpdateDialog when the server's is newer. A forced update always shows the dialog,
 * while a non-forced one shows it only on launches where the counter is a multiple of four, and
 * showing it resets the counter. Login results go to the LoginView passed in the constructor;
 * update messages go through getView().
 */
package com.lorratia.liao.conferencelive.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorratia.liao.conferencelive.api.AppUpdateApi;
import com.lorratia.liao.conferencelive.api.ScanAuthApi;
import com.lorratia.liao.conferencelive.bean.AppUpdateBean;
import com.lorratia.liao.conferencelive.bean.LoginUserInfoBean;
import com.lorratia.liao.conferencelive.callback.DataCallback;
import com.lorratia.liao.conferencelive.utils.UpdateDialog;
import com.lorratia.liao.conferencelive.view.LoginView;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;

public class StartupPresenter extends BasePresenter<LoginView> {

    private Context mContext;
    /**
     * Held from the constructor; the login callbacks use it directly instead of getView().
     */
    private LoginView loginView;
    private SharedPreferences appUpdatePrefs;
    /**
     * One editor is kept for the presenter's life, so the constructor and showUpdateDialog both
     * write through it.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * The launch counter read in the constructor; showUpdateDialog checks it against multiples of
     * four.
     */
    private int type;
    private ScanAuthApi loginModel;
    private AppUpdateApi updateModel;

    public StartupPresenter(LoginView loginView, Context mContext){
        this.loginView = loginView;
        this.mContext = mContext;
        loginModel = new ScanAuthApi(mContext);
        updateModel = new AppUpdateApi(mContext);

        // launch counter: a non-forced update is offered when it is a multiple of four
        appUpdatePrefs = mContext.getSharedPreferences("APP_UPDATE", Context.MODE_PRIVATE);
        prefsEditor = appUpdatePrefs.edit();
        // 101 is used as the "no value stored" marker for this key.
        type = appUpdatePrefs.getInt("APP_UPDATE_TYPE", 101);
        // clear() removes every key in the "APP_UPDATE" file, so after commit this counter is the
        // only value kept there.
        prefsEditor.clear();
        // Field initializers run before the constructor body, so defaultType is already 0 here
        // even though it is declared at the end of the class.
        if(type==101){
            type = defaultType;
        } else {
            // For example, if 3 is stored, this launch gets 4 and can show a non-forced dialog;
            // the next launch gets 5.
            type++;
        }
        prefsEditor.putInt("APP_UPDATE_TYPE", type);
        // commit() writes synchronously, so the new counter is on disk before the constructor
        // returns.
        prefsEditor.commit();
    }

    /**
     * getView() is not null-checked, so this must only be called while a view is attached.
     */
    public void showGreeting() {
        getView().showLoginError("哈哈");
    }

    /**
     * Sends authCode to getScanAuthUser; the reply must be a LoginUserInfoBean, and a server
     * message is forwarded unchanged.
     */
    public void login(String authCode) {
        if(loginModel==null)return;
        loginModel.getScanAuthUser(new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleLogin((LoginUserInfoBean)data);
            }

            @Override
            public void showMessage(String msg) {
                if(loginView!=null){
                    loginView.showMessage(msg);
                }
            }

            @Override
            public void onNetworkError() {
                if(loginView!=null){
                    loginView.hideProgress();
                }
            }

            public void handleLogin(LoginUserInfoBean loginUserInfoBean){
                if(loginView!=null){
                    loginView.showLoginUser(loginUserInfoBean);
                }
            }
        }, authCode);
    }

    public void checkUpdate(){
        if(updateModel==null)return;
        updateModel.checkUpdate(new DataCallback() {
            @Override
            public void onDataLoaded(Object data) {
                handleUpdate((AppUpdateBean)data);
            }

            // Server messages and network errors during the update check are both ignored, so a
            // failed check shows nothing.
            @Override
            public void showMessage(String msg) {
            }

            @Override
            public void onNetworkError() {
            }

            // Called only with a parsed AppUpdateBean. A thrown exception is caught at the end of
            // the method and stops the check without a dialog.
            public void handleUpdate(AppUpdateBean appUpdateBean){
                PackageManager packageManager = mContext.getPackageManager();

                try {
                    // The update path is sent to the view on every reply, before and regardless of
                    // the version comparison.
                    getView().showLoginMessage(appUpdateBean.getPath());
                    PackageInfo packageinfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                    String currentVersion = packageinfo.versionName;

                    // An empty installed or server version ends the check silently.
                    if(TextUtils.isEmpty(currentVersion)||TextUtils.isEmpty(appUpdateBean.getVersion())){
                        return;
                    }
                    // versions are compared part by part: the first differing part decides, and
                    // a missing part counts as 0
                    String[] v_current = currentVersion.split("\\.");
                    // For example, "1.10.0" is newer than "1.9.2". A non-numeric part throws
                    // NumberFormatException, which is caught below, so no dialog appears.
                    String[] v_new = appUpdateBean.getVersion().split("\\.");
                    int currentVersionInt = 0;
                    int newVersionInt = 0;
                    // For example, current "2.1" and new "2.1.3": parts 0 and 1 are equal, then
                    // part 2 gives 0 against 3, the loop stops, and 3 > 0 offers the update.
                    for (int index = 0; currentVersionInt == newVersionInt && index < Math.max(v_current.length, v_new.length); index++) {
                        currentVersionInt = index < v_current.length ? Integer.parseInt(v_current[index]) : 0;
                        newVersionInt = index < v_new.length ? Integer.parseInt(v_new[index]) : 0;
                    }
                    // Equal versions leave the two ints equal, so no dialog is shown.
                    if(newVersionInt>currentVersionInt){
                        showUpdateDialog(appUpdateBean);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("test", "bbbbb");
                }
            }

        });
    }

    /**
     * Called only when the server version is newer.
     */
    private void showUpdateDialog(AppUpdateBean bean) {
        if(bean.isForce()){
            new UpdateDialog(mContext, bean.isForce(), bean.getDescription(), bean.getPath()).show();
        } else if(type%4==0){
            new UpdateDialog(mContext, bean.isForce(), bean.getDescription(), bean.getPath()).show();
            // The reset again clears the whole "APP_UPDATE" file before storing the counter.
            prefsEditor.clear();
            prefsEditor.putInt("APP_UPDATE_TYPE", defaultType);
            prefsEditor.commit();
        }
    }

    /**
     * The counter value stored on first launch and after a non-forced dialog is shown. A first
     * launch gets 0, which passes the multiple-of-four test.
     */
    private int defaultType = 0;
}
