/*
 * Detaches views belonging to a given context from the system InputMethodManager by reflectively
 * nulling three of its internal view fields, so the manager no longer holds references to that
 * context's views.
 */
package com.lorratia.liao.conferencelive.utils.video;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class InputMethodUtils {

    public static void clearInputMethodRefs(Context context) {
        if (context == null) {
            return;
        }

        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }

        final String[] properties = {"mCurRootView", "mServedView", "mNextServedView"};
        for (String property : properties) {
            try {
                Field f = inputMethodManager.getClass().getDeclaredField(property);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                Object value = f.get(inputMethodManager);
                // A field whose view belongs to another context stops the loop, leaving the
                // remaining fields untouched.
                if (value != null && value instanceof View) {
                    View view = (View) value;
                    if (view.getContext() == context) {
                        f.set(inputMethodManager, null);
                    } else {
                        break;
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
