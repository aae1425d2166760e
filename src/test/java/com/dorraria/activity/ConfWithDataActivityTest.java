package com.dorraria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.base.ui.control.SplitScreenLayout;
import com.dorraria.helper.ConfSessionHelper;
import com.dorraria.video.LocalUserView;
import com.tb.res.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import renmelio.sdk.ConfSdk;

@RunWith(RobolectricTestRunner.class)
public class ConfWithDataActivityTest {

    @Test
    public void joinShowsTheLocalUserAndAServerLeaveShowsItsReason() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfWithDataActivity.class)
                .putExtra("displayName", "Ann")
                .putExtra("joinConf", ConfSessionHelper.buildJoinData("100001", "", "Ann", "ann", 0, ""));
        ActivityController<ConfWithDataActivity> controller = Robolectric.buildActivity(ConfWithDataActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ConfWithDataActivity activity = controller.get();

        assertEquals("Ann", ConfSdk.getInstance().getUserModule().getUserById((short) 1).name);
        ViewGroup users = (ViewGroup) activity.findViewById(R.id.tb_tag_first);
        assertEquals(1, users.getChildCount());
        assertTrue(users.getChildAt(0) instanceof LocalUserView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.conf_with_data_main_split).getVisibility());
        assertEquals("100001", ((TextView) activity.findViewById(R.id.conf_with_data_menu_title)).getText().toString());

        // A whiteboard shows beside the videos.
        ConfSdk.getInstance().getWhiteboardModule().addWhiteboardPage();
        assertTrue(((SplitScreenLayout) activity.findViewById(R.id.conf_with_data_main_split)).isSplitActive());

        // The conference server ends the session with its licence-expired code (0xCC).
        ConfSdk.getInstance().getConfModule().h().ConfLeave(0xCC);
        Intent alert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfAsertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(0x3000000CCL, alert.getLongExtra("leave_conf_reason", 0));

        ConfAsertActivity asert = Robolectric.buildActivity(ConfAsertActivity.class, alert).setup().get();
        assertEquals(asert.getString(R.string.conf_leave_conf_reason_serv_licence_expire),
                ((TextView) asert.findViewById(R.id.activity_asert_tv_msg)).getText().toString());
        asert.findViewById(R.id.activity_asert_btn_ok).performClick();
        assertEquals(1, shadowOf(asert).getResultCode());
    }
}
