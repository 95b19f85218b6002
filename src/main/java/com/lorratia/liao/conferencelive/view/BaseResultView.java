/*
 * Reports an outcome through one of two callbacks, each carrying a BaseBean.
 */
package com.lorratia.liao.conferencelive.view;

import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.framelibrary.mvp.MvpView;

public interface BaseResultView extends MvpView {
    void onSuccess(BaseBean bean);
    void onFailure(BaseBean bean);
}
