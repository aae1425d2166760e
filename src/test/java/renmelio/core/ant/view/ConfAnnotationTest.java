/*
 * Drives the annotation view against a conference manager from ConfControl, with an
 * AnnotateController linking the two. Setup joins as "Ann", adds two whiteboard pages so the
 * second is shown, and lays the view out at 800x600. The tests check that a page turn reaches the
 * view's sync info, and that strokes are accepted only for the shown page. They also check that a
 * pinch halves the source rect and a later drag moves the synced region, and that release clears a
 * queued save. The event helper builds multi-pointer MotionEvents from x,y pairs.
 */
package renmelio.core.ant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tb.conf.api.TBConfMgr;
import com.tb.conf.api.struct.ant.CPointTrack;
import com.tb.conf.api.struct.ant.CTBAntObjText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renmelio.conf.module.annotate.AnnotateController;
import renmelio.core.ant.view.zoom.ImageZoomView;
import renmelio.core.confcontrol.ConfControl;

@RunWith(RobolectricTestRunner.class)
public class ConfAnnotationTest {
    private TBConfMgr confMgr;
    private ConfDsBaseFrameLayout view;
    private int firstPage;

    @Before
    public void joinWithTwoWhiteboardPages() {
        AnnotateController annotate = new AnnotateController();
        confMgr = new ConfControl(annotate).h();
        view = new ConfDsBaseFrameLayout(RuntimeEnvironment.getApplication());
        view.setup(confMgr, Color.RED, 1, RuntimeEnvironment.getApplication().getCacheDir().getPath());
        // The view is registered with the controller so that manager callbacks arrive at the view,
        // which the page-turn test checks.
        annotate.setAnnotateView(view);
        assertEquals(0, confMgr.ConfJoin("Ann"));
        confMgr.AntAddWhiteboardPage();
        firstPage = confMgr.AntGetMySyncInfo().nPageId;
        confMgr.AntAddWhiteboardPage();
        // The view needs a real size before the zoom math in the tests can run.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
    }

    @Test
    public void pageTurnReachesTheViewThroughTheSink() {
        // Index 1 is the second page. Turning back returns 0, and the view's sync info then names
        // the first page.
        assertEquals(1, confMgr.AntGetCurShowPageIndex());
        assertEquals(0, confMgr.AntPagePrevious(false));
        assertEquals(firstPage, view.getSyncInfo().nPageId);
    }

    @Test
    public void strokesDrawOnTheShownPageAndPinchZoomsIn() {
        CTBAntObjText stroke = new CTBAntObjText();
        stroke.nThisKind = 1;
        stroke.nPenWidth = 44;
        // The points run from (1000, 1000) to (9000, 5000) in page coordinates.
        stroke.pointList.add(new CPointTrack(1000, 1000));
        stroke.pointList.add(new CPointTrack(9000, 5000));
        int shown = view.getSyncInfo().nPageId;
        assertTrue(view.onAntStrokeAdd(2, view.getSyncInfo().nDocId, shown, stroke));
        // The same stroke is refused for the page that is not shown.
        assertFalse(view.onAntStrokeAdd(2, view.getSyncInfo().nDocId, firstPage, stroke));

        ImageZoomView zoomView = (ImageZoomView) view.findViewById(tb.res.R.id.izv_ds);
        // Fitting resets the zoom, so fitWidth is the unzoomed baseline.
        zoomView.fitToView();
        int fitWidth = zoomView.getRectSrc().width();
        int pageWidth = confMgr.AntGetMySyncInfo().showRegion.width();
        long t = SystemClock.uptimeMillis();
        zoomView.onTouchEvent(event(t, MotionEvent.ACTION_DOWN, 350, 300));
        // Setting the pointer index to 1 marks the second finger going down. The fingers start at
        // x 350 and 450, 100 px apart.
        zoomView.onTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 350, 300, 450, 300));
        // The fingers spread to x 300 and 500, a 200 px gap. That doubles the scale, so the source
        // rect should shrink to half width, allowing 1 px for rounding.
        zoomView.onTouchEvent(event(t, MotionEvent.ACTION_MOVE, 300, 300, 500, 300));
        zoomView.onTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 300, 500, 300));

        assertEquals(fitWidth / 2, zoomView.getRectSrc().width(), 1);
        // The synced region must also shrink, to under three quarters of the width before the
        // zoom.
        assertTrue(confMgr.AntGetMySyncInfo().showRegion.width() < pageWidth * 3 / 4);

        // A drag straight up then shows a lower part of the page, and the new region is synced.
        zoomView.onTouchEvent(event(t, MotionEvent.ACTION_UP, 300, 300));
        Rect zoomed = new Rect(confMgr.AntGetMySyncInfo().showRegion);
        // The drag starts as a new gesture, one second after the pinch.
        t += 1000;
        zoomView.onTouchEvent(event(t, MotionEvent.ACTION_DOWN, 400, 400));
        zoomView.onTouchEvent(event(t + 50, MotionEvent.ACTION_MOVE, 400, 350));
        // The finger moves up 150 px with x unchanged, so the synced left edge stays the same and
        // the top grows.
        zoomView.onTouchEvent(event(t + 100, MotionEvent.ACTION_MOVE, 400, 250));
        zoomView.onTouchEvent(event(t + 150, MotionEvent.ACTION_UP, 400, 250));
        // The view reports where it rests a second after the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(zoomed.left, confMgr.AntGetMySyncInfo().showRegion.left);
        assertTrue(confMgr.AntGetMySyncInfo().showRegion.top > zoomed.top);
    }

    @Test
    public void releaseLeavesNoWhiteboardSaveQueued() {
        // The second whiteboard page synced into module 2 and queued the 10 s save.
        assertTrue(view.handler.hasMessages(2));
        view.release();
        // After release, no save message is left in the handler.
        assertFalse(view.handler.hasMessages(2));
        // A stroke that reaches the released view is on no shown page.
        assertFalse(view.onAntStrokeAdd(2, 0, firstPage, new CTBAntObjText()));
    }

    /**
     * The coordinates are read as x,y pairs, so count is half the array length and an odd trailing
     * value is ignored. Pointer ids equal their indices.
     */
    private static MotionEvent event(long time, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both set to time, with x and y precision 1 and all other
        // fields 0.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
