/*
 * Checks how SplitScreenLayout divides an 800x600 box between a video pane (first child) and a
 * content pane (second child) when the second pane is toggled around mode changes. With one video
 * and split type 4, the toggled full screen survives the mode being re-applied and content gets
 * all 800 px. With no videos the pending full screen is dropped, and mode 18 then gives the video
 * pane half the width, 400 px.
 */
package com.dorraria.base.ui.control;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dorraria.controller.ConfSplitScreenEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplitScreenLayoutTest {

    @Test
    public void contentFullScreenOutlivesAModeChangeOnlyWhileVideosShow() {
        SplitScreenLayout layout = new SplitScreenLayout(RuntimeEnvironment.getApplication());
        View videos = new View(RuntimeEnvironment.getApplication());
        View content = new View(RuntimeEnvironment.getApplication());
        // Child order matters: index 0 is the video pane and index 1 the content pane, as the
        // width checks assume.
        layout.addView(videos);
        layout.addView(content);
        ConfSplitScreenEvent event = new ConfSplitScreenEvent();
        layout.setConfSplitScreenEvent(event);
        event.setVideoCount(1);
        event.setSplitType(4);
        layout.setSplitScreenMode(event.getSplitMode());

        layout.toggleSecondPane(true);
        layout.setSplitScreenMode(event.getSplitMode());
        measureAndLayout(layout);
        assertEquals(0, videos.getWidth());
        // Full screen for the content leaves the video pane with zero width.
        assertEquals(800, content.getWidth());

        // Without videos the pending full screen is dropped and the new mode shows as it is.
        layout.toggleSecondPane(true);
        layout.toggleSecondPane(true);
        event.setVideoCount(0);
        layout.setSplitScreenMode(event.getSplitMode());
        measureAndLayout(layout);
        assertEquals(800, content.getWidth());
        layout.setSplitScreenMode(18);
        measureAndLayout(layout);
        assertEquals(400, videos.getWidth());
    }

    /**
     * EXACTLY specs force the box to 800x600, so child widths can be compared with fixed numbers.
     * layout() then assigns the children their frames.
     */
    private static void measureAndLayout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
    }
}
