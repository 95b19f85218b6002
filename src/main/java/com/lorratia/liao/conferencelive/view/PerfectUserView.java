/*
 * Three callbacks, each receiving a different bean: a PerfectUserBean, a CommitFileBean for a file
 * commit result, and UserDataInfo for user data.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.CommitFileBean;
import com.lorratia.liao.conferencelive.bean.PerfectUserBean;
import com.lorratia.liao.conferencelive.bean.UserDataInfo;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface PerfectUserView extends MvpView {
    public void showPerfectUser(PerfectUserBean bean);
    public void showCommitFile(CommitFileBean bean);
    public void showUserInfo(UserDataInfo bean);
}
