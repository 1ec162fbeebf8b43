/*
 * Checks KeyboardHeightProvider by changing the display height and dispatching a global layout on
 * the root view. The listener should get the root height minus the visible height, 0 when nothing
 * is hidden, and nothing after stopListening.
 */
package com.renvirex.ogame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class KeyboardHeightProviderTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final View root = activity.getWindow().getDecorView().getRootView();
    private final List<Integer> heights = new ArrayList<>();

    /** The visible frame is the display's: a shorter display stands for a shown keyboard. */
    private void layoutWithVisibleHeight(int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void reportsKeyboardHeightUntilStopped() {
        KeyboardHeightProvider provider = new KeyboardHeightProvider(activity);
        provider.startListening(heights::add);

        layoutWithVisibleHeight(270);
        layoutWithVisibleHeight(root.getHeight());
        provider.stopListening();
        // After stopListening this layout reports nothing; the expected list holds only the two
        // earlier heights.
        layoutWithVisibleHeight(270);

        assertEquals(List.of(root.getHeight() - 270, 0), heights);
    }

    @Test
    public void visibleFrameTallerThanRootReportsZero() {
        new KeyboardHeightProvider(activity).startListening(heights::add);

        // A visible frame 100 pixels taller than the root would give minus 100; the expected 0
        // shows that it is clamped.
        layoutWithVisibleHeight(root.getHeight() + 100);

        assertEquals(List.of(0), heights);
    }
}
