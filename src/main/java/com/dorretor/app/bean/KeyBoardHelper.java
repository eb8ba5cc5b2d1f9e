/*
 * Reports soft keyboard open and close to a single listener by comparing, on each global layout of
 * the decor view, the window height with the bottom of the visible display frame. keyBoardHeight
 * holds the last reported height, so a pop is reported again only when the height changes, and a
 * close only once after a pop. onCreate must be called to attach the watcher; the listener may be
 * set before or after it.
 */
package com.dorretor.app.bean;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's window for the soft keyboard: when the visible display frame shrinks by
 * more than a quarter of the window, the keyboard is taken to be open with that height.
 */
public class KeyBoardHelper {
    private final Activity activity;
    private OnKeyBoardStatusChangeListener listener;
    private int keyBoardHeight;

    public KeyBoardHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        final View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decor.getWindowVisibleDisplayFrame(frame);
                int windowHeight = decor.getRootView().getHeight();
                // Example: root height 1920 and frame bottom 1100 leave 820 hidden, above 1920/4 =
                // 480, so a pop of 820; a bottom of 1800 leaves 120, under the threshold, so a
                // close if one was open.
                int hidden = windowHeight - frame.bottom;
                if (hidden > windowHeight / 4) {
                    if (hidden != keyBoardHeight) {
                        keyBoardHeight = hidden;
                        if (listener != null) listener.OnKeyBoardPop(hidden);
                    }
                } else if (keyBoardHeight > 0) {
                    int old = keyBoardHeight;
                    keyBoardHeight = 0;
                    if (listener != null) listener.OnKeyBoardClose(old);
                }
            }
        });
    }

    public void setOnKeyBoardStatusChangeListener(OnKeyBoardStatusChangeListener listener) {
        this.listener = listener;
    }

    public interface OnKeyBoardStatusChangeListener {
        void OnKeyBoardPop(int keyBoardheight);

        void OnKeyBoardClose(int oldKeyBoardheight);
    }
}
