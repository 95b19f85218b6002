/*
 * Static helpers for form screens. They toggle password masking, scroll a container so a focused
 * field stays above the soft keyboard, hide the keyboard, and place toasts just above a view using
 * DisplayUtils and ToastUtils. The only shared state is the static passwordVisible flag used by
 * the toggle.
 */
package com.lorratia.liao.conferencelive.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorratia.liao.conferencelive.R;

public class InputUtils {

    /**
     * One flag for the whole process, shared by every field passed to togglePasswordVisibility. It
     * starts false, so the first toggle masks the text and shows login_close, and later calls
     * alternate from whatever state the previous call left.
     */
    private static boolean passwordVisible = false;

    // 切换输入框内文字可见性
    public static void togglePasswordVisibility(ImageView imageView, EditText editText){
        if(imageView == null || editText == null)
            return;
        if(!passwordVisible){
            imageView.setImageResource(R.drawable.login_close);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Changing the input type can move the cursor, so it is placed back at the end of the
            // existing text.
            editText.setSelection(editText.getText().length());
            passwordVisible = true;
        }else{
            imageView.setImageResource(R.drawable.login_show);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setSelection(editText.getText().length());
            passwordVisible = false;
        }
    }

    //设置密码的输入属性
    public static void setPasswordInputType(EditText editText){
        if(editText == null)
            return;
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setSelection(editText.getText().length());
    }

    // 绑定键盘弹出后滚动视图的监听事件
    public static void bindKeyboardScroll(final View scrollView, final View focusView){
        // The listener is never removed and runs on every global layout pass of the tree,
        // including each time the keyboard opens or closes.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                scrollView.getWindowVisibleDisplayFrame(r);
                int screenHeight = scrollView.getRootView().getHeight();
                // Keyboard height is the root view height minus the bottom of the visible frame.
                // For example, root 1920 and visible bottom 1200 give 720, which is more than
                // 1920/4 = 480, so it is treated as open.
                int keyboardHeight = scrollView.getRootView().getHeight() - r.bottom;
                if(keyboardHeight > screenHeight/4){
                    // 获取资料的控件在窗口中的位置
                    int[] location = new int[2];
                    focusView.getLocationInWindow(location);
                    // 计算编辑框底部的位置
                    int y = location[1] + focusView.getHeight() - r.bottom;
                    scrollView.scrollTo(0, y);
                }else{
                    // When no keyboard is detected, the container returns to its top.
                    scrollView.scrollTo(0, 0);
                }
            }
        });
    }

    //隐藏软键盘
    public static void hideSoftInput(Activity mActivity){
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing unless the input method is active and the Activity has a focused view with
        // a window token.
        if (imm.isActive()&&mActivity.getCurrentFocus()!=null){
            if (mActivity.getCurrentFocus().getWindowToken()!=null) {
                imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    //显示toast在给定view的上方
    public static void showToastAboveView(final View view, final Context context, final String text) {
        // Posting delays the work until the view has been laid out, so its measured height and
        // offset are available.
        view.post(new Runnable() {
            @Override
            public void run() {
                int offsetY = DisplayUtils.getViewOffset(view, context);
                // Subtracts the view's height and a 20dp gap from DisplayUtils' offset, and
                // ToastUtils uses the result as the y of a top-centred toast.
                offsetY = offsetY - view.getMeasuredHeight() - DisplayUtils.dpToPx(context, 20);
                ToastUtils.INSTANCE.showToastAt(context, text, offsetY);
            }
        });
    }

    /**
     * Same as showToastAboveView, but the text comes from a string resource.
     */
    public static void showResToastAboveView(final View view, final Context context, final int resId) {
        view.post(new Runnable() {
            @Override
            public void run() {
                int offsetY = DisplayUtils.getViewOffset(view, context);
                offsetY = offsetY - view.getMeasuredHeight() - DisplayUtils.dpToPx(context, 20);
                ToastUtils.INSTANCE.showResToastAt(context, resId, offsetY);
            }
        });
    }

}
