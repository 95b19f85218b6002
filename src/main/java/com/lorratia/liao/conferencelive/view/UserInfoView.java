/*
 * One callback, showUserInfo, delivering a UserDataInfo bean to the view.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.UserDataInfo;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface UserInfoView extends MvpView {
    void showUserInfo(UserDataInfo bean);

}
