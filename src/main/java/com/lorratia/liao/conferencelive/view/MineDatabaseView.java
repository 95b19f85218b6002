/*
 * Two callbacks: showMineDatabase receives a MineDatabaseBean, and onBaseResult receives a plain
 * BaseBean result.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.MineDatabaseBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface MineDatabaseView extends MvpView {
    public void showMineDatabase(MineDatabaseBean bean);
    void onBaseResult(BaseBean bean);
}
