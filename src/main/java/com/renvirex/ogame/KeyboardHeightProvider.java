/*
 * Reports the soft keyboard's height to a single listener by re-measuring the window each time the
 * activity's root view finishes a layout pass. startListening stores the listener and registers a
 * global layout callback on the root view's tree observer; stopListening clears the listener and
 * unregisters that callback. The callback and stopListening share the listener and callback
 * fields.
 */
package com.renvirex.ogame;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches keyboard height via global layout changes.
 */
public class KeyboardHeightProvider {

    /**
     * Receives the height in pixels, clamped so it is never negative; zero means no keyboard
     * space.
     */
    public interface OnKeyboardHeightChangeListener {
        void onKeyboardHeightChanged(int heightPx);
    }

    private final Activity activity;
    private OnKeyboardHeightChangeListener listener;
    /**
     * Kept so that stopListening can remove the exact instance that was registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public KeyboardHeightProvider(Activity activity) {
        this.activity = activity;
    }

    public void startListening(OnKeyboardHeightChangeListener listener) {
        this.listener = listener;
        listenForKeyboardHeightChanges();
    }

    public void stopListening() {
        // Cleared first so a layout callback that is still delivered returns without notifying.
        listener = null;
        if (globalLayoutListener != null) {
            activity.getWindow().getDecorView().getRootView()
                    .getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }
    }

    private void listenForKeyboardHeightChanges() {
        View rootView = activity.getWindow().getDecorView().getRootView();
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (listener == null) return;
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                int rootViewHeight = rootView.getHeight();
                // Keyboard height is the root view's height minus the visible frame's bottom, e.g.
                // 2000 - 1200 = 800 px.
                int keyboardHeight = rootViewHeight - visibleFrame.bottom;
                // Clamps negative results, e.g. 2000 - 2050 = -50 becomes 0.
                keyboardHeight = Math.max(keyboardHeight, 0);
                listener.onKeyboardHeightChanged(keyboardHeight);
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
}
