/*
 * One callback, showUserDataUpdate, receiving the updated user data as UserDataInfo.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.UserDataInfo;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface UserDataView extends MvpView {
    void showUserDataUpdate(UserDataInfo bean);
}
