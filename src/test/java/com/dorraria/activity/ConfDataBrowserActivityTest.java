/*
 * Joins a conference as "Ann" and adds two whiteboard pages. It then checks that the data
 * browser's grid lists both pages under the whiteboard-share title, and that clicking the first
 * page's image makes it the synced page and finishes the browser.
 */
package com.dorraria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tb.conf.api.TBConfMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renmelio.sdk.ConfSdk;

@RunWith(RobolectricTestRunner.class)
public class ConfDataBrowserActivityTest {

    @Test
    public void choosingAPageShowsItToTheConferenceAndCloses() {
        ConfSdk sdk = ConfSdk.getInstance();
        TBConfMgr confMgr = sdk.getConfModule().h();
        confMgr.ConfJoin("Ann");
        sdk.getWhiteboardModule().addWhiteboardPage();
        // The first page's id is read before the second page is added. Adding the second page
        // moves the shown page away, so the final check cannot pass by default.
        int firstPage = confMgr.AntGetMySyncInfo().nPageId;
        sdk.getWhiteboardModule().addWhiteboardPage();

        ConfDataBrowserActivity browser = Robolectric.buildActivity(ConfDataBrowserActivity.class).setup().get();
        GridView pages = (GridView) browser.findViewById(tb.sdk.R.id.gridview);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(browser.getString(tb.sdk.R.string.tb_doc_bowser_doc_name_wbshare),
                ((TextView) browser.findViewById(com.tb.res.R.id.tb_doc_browser_toolbar_title)).getText().toString());

        // A null convertView makes the adapter build a fresh item view, whose image container is
        // then clicked.
        View first = pages.getAdapter().getView(0, null, pages);
        first.findViewById(tb.sdk.R.id.iv_container).performClick();
        assertEquals(firstPage, confMgr.AntGetMySyncInfo().nPageId);
        assertTrue(browser.isFinishing());

        // The test leaves the conference so that later tests using the same getInstance() SDK do
        // not start already joined.
        confMgr.ConfLeave(0);
    }
}
