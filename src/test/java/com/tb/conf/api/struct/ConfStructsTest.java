/*
 * Checks the video channel bookkeeping of CTBUserEx and TBSyncInfo's Parcel round trip. The video
 * test covers adding to one channel twice, lookup, status changes, clone independence and removal.
 */
package com.tb.conf.api.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfStructsTest {

    @Test
    public void videoChannelsKeepTheirDeviceAndTheUsersMcuBit() throws Exception {
        CTBUserEx user = new CTBUserEx();
        user.uid = 7;
        user.name = "Bo";
        user.status = 0x40000;
        // Both adds target channel 3 and each returns 1. The devType of 0 is kept from the first
        // add, and the name "cam" comes from the second.
        assertEquals(1, user.AddVideo(0, 3, 0x400, null));
        assertEquals(1, user.AddVideo(2, 3, 0x200, "cam"));
        RosterVideoStatusEx channel = user.GetVideoInfoByChannelId(3);
        assertEquals(0, channel.devType);
        // The channel status is expected to be 0x40000 | 0x200 = 0x40200, which is the user's
        // status OR'd with the second add's status.
        assertEquals(0x40200, channel.status);
        assertEquals("cam", user.GetVideoName(3));
        assertTrue(user.IsVideoReq(3));
        assertFalse(user.ModifyVideoStatus(3, 0x200, 0x200));
        assertTrue(user.ModifyVideoStatus(3, 0, 0x400));

        CTBUserEx copy = (CTBUserEx) user.clone();
        copy.ModifyVideoStatus(3, 0x400, 0);
        // The clone is expected to get its own channel list, so a change on the copy leaves the
        // original's channel enabled.
        assertNotSame(user.listVideoInfo, copy.listVideoInfo);
        assertTrue(user.IsVideoEnabled(3));
        assertEquals(0, user.RemoveVideo(3));
    }

    @Test
    public void syncInfoSurvivesAParcel() {
        TBSyncInfo info = new TBSyncInfo();
        info.nModuleType = 2;
        info.nDocId = 5;
        info.nPageId = 9;
        info.byteStepId = 1;
        info.showRegion = new Rect(1, 2, 300, 400);
        info.zoomRate = 150;
        info.bAnntState = true;
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinding to position 0 makes createFromParcel read from the start of what was written.
        // Without it, reading would begin at the end. The equality check relies on
        // TBSyncInfo.equals.
        parcel.setDataPosition(0);
        assertEquals(info, TBSyncInfo.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}
