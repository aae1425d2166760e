/*
 * Shows a shared document page or whiteboard with its annotations in an ImageZoomView and keeps
 * that view in step with a TBConfMgr conference manager. setup must run first, onLayoutChanged
 * supplies the size, and onAntSyncInfoChanged chooses the page held in syncInfo. The onAnt* event
 * handlers act only when an event matches that page and isInitialized passes, then redraw the
 * background, whiteboard pictures or strokes. Strokes drawn locally go back to the manager through
 * the AnnotationCallback methods. Module type 2 (whiteboard) draws onto wbBitmap and, ten seconds
 * after it is shown, saves the cache bitmap as a JPEG through the handler.
 */
package renmelio.core.ant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tb.conf.api.TBConfMgr;
import com.tb.conf.api.struct.TBSyncInfo;
import com.tb.conf.api.struct.ant.CAntBgPicInfo;
import com.tb.conf.api.struct.ant.CAntPageInfo;
import com.tb.conf.api.struct.ant.CAntWBBgPicInfo;
import com.tb.conf.api.struct.ant.CTBAntObj;
import com.tb.conf.api.struct.ant.CTBAntObjText;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tb.base.cache.BitmapCache;
import tb.base.utils.BitmapUtils;
import tb.res.R;
import renmelio.sdk.ConfSdk;
import renmelio.conf.module.annotate.AnnotateController;
import renmelio.core.ant.AntWbDrawer;
import renmelio.core.ant.view.zoom.AspectQuotient;
import renmelio.core.ant.view.zoom.ImageZoomView;
import renmelio.core.ant.view.zoom.ZoomControl;

/**
 * Owns the background, whiteboard and cache bitmaps it creates and recycles them in release; most
 * drawing goes through zoomView, so that field must be set before any pen or drawing call.
 */
public class ConfDsBaseFrameLayout extends FrameLayout implements ImageZoomView.AnnotationCallback {
    /**
     * viewHeight and viewWidth are set only in onLayoutChanged; until both are above zero
     * isInitialized refuses every draw.
     */
    private int viewHeight;
    private int viewWidth;
    private AntWbDrawer wbDrawer;
    private BitmapCache bitmapCache;
    private String localTempDirPath;
    private boolean longpressEnabled = false;
    protected int currentPageIndex;
    protected boolean initialized = false;
    private BitmapUtils.BgBitmapHolder cachedBgHolder = null;
    /**
     * True once createCacheBitmap has run for the current document; clearing it makes the next
     * background draw rebuild the zoom control and cache bitmap.
     */
    private boolean cacheReady = false;
    /**
     * The page now shown (module type, document, page, step and visible region); every event is
     * checked against it.
     */
    protected TBSyncInfo syncInfo = null;
    /**
     * Name of the JPEG that saveCacheToFile writes, rebuilt by updateCacheFileName whenever
     * syncInfo is replaced.
     */
    protected String cacheFileName = "";
    private Bitmap arrowBitmap = null;
    protected Bitmap cacheBitmap = null;
    /**
     * Whiteboard drawing surface of fixed size, painted through wbCanvas by wbDrawer; created
     * lazily by ensureWbCanvas.
     */
    public Bitmap wbBitmap = null;
    private Canvas wbCanvas = null;
    protected Bitmap saveBitmap = null;
    /**
     * Message 2 on this handler asks for a delayed save of the cache bitmap to file.
     */
    protected Handler handler = new Handler(new DelayedRefreshCallback());
    protected ImageZoomView zoomView = null;
    protected TouchListener doubleTapListener = new TouchListener();
    /**
     * Clamped to at most 90 in setup and used to scale every bitmap size and the region-change
     * tolerance.
     */
    private int displayDpi = 90;
    protected TBConfMgr confMgr = null;
    private int penWidth = 1;
    protected Logger logger = LoggerFactory.getLogger(ConfDsBaseFrameLayout.class);

    /**
     * Inflates the layout that holds the ImageZoomView; setup must follow before any other call,
     * since zoomView is looked up there.
     */
    public ConfDsBaseFrameLayout(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tb_ant_ds, this);
    }

    /**
     * Wires the zoom view, bitmap cache, whiteboard drawer and pen, then reads the page the
     * manager currently shows.
     */
    public void setup(TBConfMgr tbconf, int penColor, int penWidth, String tempPath) {
        //        2.mizvShareData设置显示属性
        this.zoomView = (ImageZoomView) findViewById(R.id.izv_ds);
        this.zoomView.setAnnoateCallback(this);
        this.confMgr = tbconf;
        this.initialized = true;
        // displayDpi is capped at 90: a densityDpi of 480 gives 90, while 72 stays 72.
        int dpi = this.getContext().getResources().getDisplayMetrics().densityDpi;
        int zoom = 1;
        if(dpi > 90) {
            zoom = this.getContext().getResources().getDisplayMetrics().densityDpi / 90;
            dpi = 90;
        } else {
            dpi = this.getContext().getResources().getDisplayMetrics().densityDpi;
        }

        this.displayDpi = dpi;
        this.bitmapCache = new BitmapCache(this.getContext());
        this.wbDrawer = new AntWbDrawer(this.getContext(), this.bitmapCache, this.displayDpi);
        //        3.mizvShareData设置批注属性
        this.arrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.tb_white_direct);
        this.zoomView.setBmpArrow(this.arrowBitmap);
        this.zoomView.setAnnotateDpi(this.displayDpi);
        this.zoomView.setOnDoubleTapListener(this.doubleTapListener);
        this.zoomView.setIsLongpressEnabled(this.longpressEnabled);
        // The pen and any long-press permission set before setup are applied here, since zoomView
        // did not exist until now.
        this.setPenColor(penColor);
        this.setPenWidth(penWidth);
        this.setLocalTempDirPath(tempPath);
        this.currentPageIndex = confMgr.AntGetCurShowPageIndex();
        this.logger.debug("onViewCreated,mnCurrentIndex," + this.currentPageIndex);

    }

    /**
     * Stops any pending save, recycles owned bitmaps and detaches from zoomView; afterwards the
     * guarded handlers return false because initialized is false and zoomView is null.
     */
    public void release() {
        this.handler.removeMessages(2);
        this.initialized = false;
        this.longpressEnabled = false;
        this.zoomView.setBmpArrow(null);
        if(this.arrowBitmap != null && !this.arrowBitmap.isRecycled()) {
            this.arrowBitmap.recycle();
            this.arrowBitmap = null;
        }

        // clearCacheBitmap below still calls into zoomView, so zoomView must stay set until the
        // last step.
        this.zoomView.release();
        this.clearCacheBitmap();
        if(this.cachedBgHolder != null && this.cachedBgHolder.bitmap != null && !this.cachedBgHolder.bitmap.isRecycled()) {
            this.cachedBgHolder.bitmap.recycle();
            this.cachedBgHolder.bitmap = null;
            this.cachedBgHolder = null;
        }

        this.recycleWbBitmap();
        this.zoomView.setOnDoubleTapListener(null);
        this.doubleTapListener = null;
        this.confMgr = null;
        this.syncInfo = null;
        this.zoomView.setAnnoateCallback(null);
        this.zoomView = null;
    }

    public void setHandwriting(boolean handwritingEnabled) {
        this.zoomView.setHandwriting(handwritingEnabled);
    }

    public void recycleWbBitmap() {
        if(this.wbBitmap != null && !this.wbBitmap.isRecycled()) {
            this.wbBitmap.recycle();
            this.wbBitmap = null;
        }

    }

    /**
     * Drops the cache bitmap and forces createCacheBitmap on the next background draw; does
     * nothing after release.
     */
    public void invalidateCache() {
        if(this.zoomView != null) {
            this.clearCacheBitmap();
            this.cacheReady = false;
        }
    }

    /**
     * Only the presenter pushes its own sync info to the conference, so viewers follow its page
     * and region.
     */
    public void syncPresenterInfo() {
        if(this.confMgr.ConfIsSelfPresenter() && this.confMgr.AntGetMySyncInfo() != null) {
            this.confMgr.ConfSetSyncInfo(this.confMgr.AntGetMySyncInfo());
        }

    }

    @Override
    public void sendAnnotation(CTBAntObj obj) {
        this.confMgr.AntDelStrokeArrow();
        this.zoomView.setThisKind(0);
    }

    @Override
    public int createRemoteAnnot(CTBAntObj obj) {
        return this.sendStroke(obj, "addStroke");
    }

    @Override
    public int updateRemoteAnnot(CTBAntObj obj) {
        return this.sendStroke(obj, "appendStroke");
    }

    @Override
    public void flushAnnotations() {
        this.zoomView.clearAnnotations(false, false);
        this.drawOldStrokes(this.syncInfo, false);
    }

    @Override
    public int pagePrevious() {
        // The manager moves the page and returns the new index, which is stored so later reads
        // match it.
        this.currentPageIndex = this.confMgr.AntPagePrevious(false);
        this.logger.debug("pagePrevious,mnCurrentIndex," + this.currentPageIndex);
        return this.currentPageIndex;
    }

    @Override
    public int pageNext() {
        this.currentPageIndex = this.confMgr.AntPageNext(false);
        this.logger.debug("pageNext,mnCurrentIndex," + this.currentPageIndex);
        return this.currentPageIndex;
    }

    @Override
    public void onViewportChanged(Rect rect) {
        if(!this.isSyncRegionChanged(rect)) {
            this.logger.debug("has not change synchr rect");
        } else {
            if(this.confMgr.ConfIsSelfPresenter()) {
                if(this.syncInfo != null) {
                    this.syncInfo.showRegion = rect;
                    this.confMgr.ConfSetSyncInfo(this.syncInfo);
                }
            }
        }
    }

    @Override
    public void onLayoutChanged() {
        // Records the real size before drawing, because drawAntBackground and isInitialized need
        // both dimensions above zero.
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
        this.drawAntBackground(this.syncInfo, this.viewWidth, this.viewHeight);
    }

    @Override
    public TBSyncInfo getSyncInfo() {
        return this.syncInfo;
    }

    @Override
    public void setScrollLocked(boolean enable) {
        // Scroll locking is handled by the SDK's annotate controller; nothing happens when there
        // is none.
        AnnotateController controller = ConfSdk.getInstance().getAnnotateController();
        if(controller != null){
            controller.setScrollLocked(enable);
        }
    }

    /**
     * Returns true only when the page, document, module or step changed and the background was
     * redrawn; a change of region alone, or the first call, returns false.
     */
    public boolean onAntSyncInfoChanged(TBSyncInfo syncInfo) {
        if(this.confMgr != null) {
            // The page index is refreshed before any early return, so it follows the manager even
            // when nothing is redrawn.
            this.currentPageIndex = this.confMgr.AntGetCurShowPageIndex();
        }

        // The first sync info is only stored; nothing is drawn until a later change or
        // onLayoutChanged.
        if(this.syncInfo == null) {
            this.syncInfo = syncInfo;
            this.logger.debug("OnAntSyncInfoChanged,null == msyncInfo");
            this.updateCacheFileName(syncInfo);
            return false;
        } else if(syncInfo.equals(this.syncInfo)) {
            this.logger.debug("OnAntSyncInfoChanged,syncInfo == msyncInfo");
            return false;
        } else {
            // Uses the old module type: leaving a type-4 document for another document drops the
            // cache bitmap.
            if(this.syncInfo.nModuleType == 4) {
                if(syncInfo.nDocId != this.syncInfo.nDocId) {
                    this.invalidateCache();
                }
            }

            this.updateCacheFileName(syncInfo);
            if(this.zoomView == null) {
                this.syncInfo = syncInfo;
                this.logger.debug("OnAntSyncInfoChanged,null == mizvShareData");
                return false;
            } else {
                // Whiteboard pages restart a 10-second timer that saves the cache bitmap; any
                // other module cancels a pending save.
                if(2 == syncInfo.nModuleType) {
                    this.handler.removeMessages(2);
                    this.handler.sendEmptyMessageDelayed(2, 10000L);
                } else if(this.handler.hasMessages(2)) {
                    this.handler.removeMessages(2);
                }

                // Same module, document, page and step: only the visible region may differ, so the
                // background is kept.
                if(this.syncInfo.nModuleType == syncInfo.nModuleType && this.syncInfo.nDocId == syncInfo.nDocId &&
                   this.syncInfo.nPageId == syncInfo.nPageId && this.syncInfo.byteStepId == syncInfo.byteStepId) {
                    if(!this.syncInfo.showRegion.equals(syncInfo.showRegion)) {
                        this.syncInfo.showRegion = syncInfo.showRegion;
                        // An empty region from the remote side falls back to the region held in
                        // the local sync info.
                        if(this.syncInfo.showRegion.isEmpty()) {
                            this.syncInfo.showRegion.set(this.confMgr.AntGetMySyncInfo().showRegion);
                        }

                        this.zoomView.setViewRect(this.syncInfo.showRegion);
                    }

                    this.logger.debug("OnAntSyncInfoChanged,docid, pageid,stepid are the same");
                    return false;
                } else {
                    // A new document needs a new cache bitmap size, so the next createCacheBitmap
                    // must run.
                    if(this.syncInfo.nDocId != syncInfo.nDocId) {
                        this.cacheReady = false;
                    }

                    this.syncInfo = syncInfo;
                    this.drawAntBackground(this.syncInfo, this.viewWidth, this.viewHeight);
                    return true;
                }
            }
        }
    }

    /**
     * Clears annotations only when the event matches the shown page and the view is initialized.
     */
    public boolean onAntPageClearscreen(int nModule, int nDocId, int nPageId) {
        if(!this.isSamePage(nModule, nDocId, nPageId)) {
            this.logger.warn("OnAntPageClearscreen,_isTheSamePage,false");
            return false;
        } else if(!this.isInitialized(this.syncInfo)) {
            this.logger.warn("OnAntPageClearscreen,_isInit,false");
            return false;
        } else {
            this.refreshZoomView(false);
            return true;
        }
    }

    /**
     * Draws one incoming stroke on the shown page; false means the event was ignored.
     */
    public boolean onAntStrokeAdd(int nModule, int nDocId, int nPageId, CTBAntObjText antObj) {
        if(!this.isSamePage(nModule, nDocId, nPageId)) {
            this.logger.warn("OnAntStrokeAdd,_isTheSamePage,false");
            return false;
        } else if(!this.isInitialized(this.syncInfo)) {
            this.logger.warn("OnAntStrokeAdd,_isInit,false");
            return false;
        } else {
            if(this.zoomView != null) {
                this.zoomView.drawAnnotation(antObj);
            }

            // When following the presenter, a presenter stroke also moves the view to the synced
            // region if it moved by more than the tolerance.
            if(this.confMgr.ConfGetSynchr() && this.confMgr.ConfIsPresenterUid(antObj.sUid) && this.isSyncRegionChanged(this.syncInfo.showRegion)) {
                this.zoomView.setViewRect(this.syncInfo.showRegion);
            }

            return true;
        }
    }

    /**
     * Redraws the modified stroke in place; follows the same page and presenter checks as
     * onAntStrokeAdd.
     */
    public boolean onAntStrokeModify(int nModule, int nDocId, int nPageId, CTBAntObj antObj) {
        if(!this.isSamePage(nModule, nDocId, nPageId)) {
            this.logger.warn("OnAntStrokeModify,_isTheSamePage,false");
            return false;
        } else if(!this.isInitialized(this.syncInfo)) {
            this.logger.warn("OnAntStrokeModify,_isInit,false");
            return false;
        } else {
            if(this.zoomView != null) {
                this.zoomView.drawAnnotation(antObj);
            }

            if(this.confMgr.ConfGetSynchr() && this.confMgr.ConfIsPresenterUid(antObj.sUid) && this.isSyncRegionChanged(this.syncInfo.showRegion)) {
                this.zoomView.setViewRect(this.syncInfo.showRegion);
            }

            return true;
        }
    }

    /**
     * Instead of removing one stroke, clears all annotations and redraws the strokes the manager
     * still holds for the page.
     */
    public boolean onAntStrokeDel(int nModule, int nDocId, int nPageId, CTBAntObj antObj) {
        if(!this.isSamePage(nModule, nDocId, nPageId)) {
            this.logger.warn("OnAntStrokeDel,_isTheSamePage,false");
            return false;
        } else if(!this.isInitialized(this.syncInfo)) {
            this.logger.warn("OnAntStrokeDel,_isInit,false");
            return false;
        } else {
            this.clearAnnotations();
            // Checks ConfGetConfSynchr here, where the add and modify handlers check
            // ConfGetSynchr.
            if(this.confMgr.ConfGetConfSynchr() && this.confMgr.ConfIsPresenterUid(antObj.sUid) && this.isSyncRegionChanged(this.syncInfo.showRegion)) {
                this.zoomView.setViewRect(this.syncInfo.showRegion);
            }

            return true;
        }
    }

    /**
     * Needs the step to match as well as the page, since a document page can carry a background
     * per step.
     */
    public boolean onAntBgPicAdd(CAntBgPicInfo pAntBgPicInfo, String pszFilePath) {
        if(!this.isSameStep(pAntBgPicInfo.nModule, pAntBgPicInfo.nDocId, pAntBgPicInfo.nPageId, pAntBgPicInfo.byteStepId)) {
            this.logger.warn("OnAntBgPicAdd,_isTheSamePage,false");
            return false;
        } else if(!this.isInitialized(this.syncInfo)) {
            this.logger.warn("OnAntBgPicAdd,_isInit,false");
            return false;
        } else if(this.zoomView == null) {
            this.logger.warn("OnAntBgPicAdd,null == mizvShareData");
            return false;
        } else {
            // Skips reloading when zoomView already shows this file, which avoids decoding the
            // same picture again.
            boolean bExist = !TextUtils.isEmpty(this.zoomView.getBgFilePath()) && this.zoomView.getBgFilePath().equals(pszFilePath);
            if(!bExist) {
                this.zoomView.setDrawCacheBmp(true);
                this.loadBackgroundPicture(pszFilePath, this.viewWidth, this.viewHeight);
                this.finishBackgroundDraw(this.syncInfo, true);
            }

            return true;
        }
    }

    /**
     * Draws one whiteboard picture onto wbCanvas and repaints; returns false on every path,
     * including after drawing.
     */
    public boolean onAntWbBgPicAdd(CAntWBBgPicInfo pAntWbBgPicInfo) {
        this.logger.error("OnAntWbBgPicAdd, fileapath," + pAntWbBgPicInfo.filePath);
        if(!this.isSamePage(pAntWbBgPicInfo.nModule, pAntWbBgPicInfo.nDocId, pAntWbBgPicInfo.nPageId)) {
            this.logger.warn("OnAntWbBgPicAdd,_isTheSamePage,false");
            return false;
        } else if(!this.isInitialized(this.syncInfo)) {
            this.logger.warn("OnAntBgPicAdd,_isInit,false");
            return false;
        } else if(this.zoomView == null) {
            this.logger.warn("OnAntWbBgPicAdd,null == mizvShareData");
            return false;
        } else if(pAntWbBgPicInfo.filePath == null) {
            this.logger.warn("OnAntWbBgPicAdd,null == pszFilePath");
            return false;
        } else {
            this.wbDrawer.drawPicture(this.wbCanvas, pAntWbBgPicInfo.picKey, pAntWbBgPicInfo.filePath, pAntWbBgPicInfo.rcPos, pAntWbBgPicInfo.lPicTickCount);
            this.zoomView.invalidate();
            return false;
        }
    }

    /**
     * Moves an existing whiteboard picture, found by picKey, to rcPos and repaints.
     */
    public boolean onAntWbBgPosModify(CAntWBBgPicInfo pAntWbBgPicInfo) {
        this.logger.error("TbAntSink_OnAntWbBgPosModify");
        if(!this.isSamePage(pAntWbBgPicInfo.nModule, pAntWbBgPicInfo.nDocId, pAntWbBgPicInfo.nPageId)) {
            this.logger.warn("OnAntWbBgPosModify,_isTheSamePage,false");
            return false;
        } else if(!this.isInitialized(this.syncInfo)) {
            this.logger.warn("OnAntWbBgPosModify,_isInit,false");
            return false;
        } else if(this.zoomView == null) {
            this.logger.warn("OnAntWbBgPosModify,null == mizvShareData");
            return false;
        } else {
            this.wbDrawer.movePicture(this.wbCanvas, pAntWbBgPicInfo.picKey, pAntWbBgPicInfo.rcPos);
            this.zoomView.invalidate();
            return true;
        }
    }

    /**
     * Removes a whiteboard picture by key and file path and repaints.
     */
    public boolean onAntWbBgPicDel(CAntWBBgPicInfo pAntWbBgPicInfo) {
        this.logger.error("TbAntSink_OnAntWbBgPicDel");
        if(!this.isSamePage(pAntWbBgPicInfo.nModule, pAntWbBgPicInfo.nDocId, pAntWbBgPicInfo.nPageId)) {
            this.logger.warn("OnAntStrokeDel,_isTheSamePage,false");
            return false;
        } else if(!this.isInitialized(this.syncInfo)) {
            this.logger.warn("OnAntWbBgPicDel,_isInit,false");
            return false;
        } else if(this.zoomView == null) {
            this.logger.warn("OnAntWbBgPicDel,null == mizvShareData");
            return false;
        } else {
            this.wbDrawer.removePicture(this.wbCanvas, pAntWbBgPicInfo.picKey, pAntWbBgPicInfo.filePath);
            this.zoomView.invalidate();
            return true;
        }
    }

    /**
     * Any change of drawing kind also removes the stroke arrow held by the manager.
     */
    public void setThisKind(int kind) {
        if(this.zoomView != null) {
            this.zoomView.setThisKind(kind);
            this.confMgr.AntDelStrokeArrow();
        }

    }

    public void setLocalTempDirPath(String downloadDir) {
        this.localTempDirPath = downloadDir;
    }

    public void setPenColor(int curPenColor) {
        this.zoomView.setPenColor(curPenColor);
    }

    public void setPenWidth(int penWidth) {
        // Stored so the width can be reapplied after each background load, since a new image is
        // set on zoomView.
        this.penWidth = penWidth;
        this.zoomView.setPenWidth(penWidth);
    }

    /**
     * Stored as well as applied, so a permission set before setup takes effect in setup.
     */
    public void setAnnotatePermission(boolean enabled) {
        this.longpressEnabled = enabled;
        if(this.zoomView != null) {
            this.zoomView.setIsLongpressEnabled(enabled);
        }

    }

    public void setInDicate(boolean isDrawArrow) {
        this.zoomView.setIsDrawArrow(isDrawArrow);
    }

    public void refreshAnnotate() {
        // Clears annotations with erase false and the second flag true, the same call
        // refreshZoomView makes.
        this.zoomView.clearAnnotations(false, true);
    }

    /**
     * Detaches the cache bitmap from zoomView before recycling it, so the view no longer holds it
     * once recycled.
     */
    private void clearCacheBitmap() {
        this.zoomView.setCacheAnotate(null);
        if(this.cacheBitmap != null && !this.cacheBitmap.isRecycled()) {
            this.cacheBitmap.recycle();
            this.cacheBitmap = null;
        }

    }

    /**
     * Returns false only when zoomView is gone; otherwise clears and redraws the stored strokes.
     */
    private boolean clearAnnotations() {
        if(this.zoomView == null) {
            return false;
        } else {
            this.zoomView.clearAnnotations(false, false);
            this.drawOldStrokes(this.syncInfo, false);
            return true;
        }
    }

    /**
     * Passes erase straight to zoomView.clearAnnotations; drawAntBackground uses true and
     * clear-screen uses false.
     */
    private boolean refreshZoomView(boolean erase) {
        if(this.zoomView == null) {
            return false;
        } else {
            this.zoomView.clearAnnotations(erase, true);
            return true;
        }
    }

    /**
     * The action string picks the manager call: "addStroke" or "appendStroke"; any other value
     * sends nothing and returns 0.
     */
    private int sendStroke(CTBAntObj antObj, String action) {
        if(antObj == null) {
            return -1;
        } else if(antObj.pointList == null) {
            return -1;
        } else if(antObj.pointList.isEmpty()) {
            return -1;
        } else {
            int nRet = 0;
            if(action.equals("addStroke")) {
                nRet = this.confMgr.AntAddStroke(antObj);
                this.logger.debug("_sendStroke,point size, " + antObj.pointList.size() + ",idx:" + nRet);
            } else if(action.equals("appendStroke")) {
                int nAppendRet = this.confMgr.AntAppendStroke(antObj);
                this.logger.debug("_appendStroke,point size, " + antObj.pointList.size() + ",nRet:" + nAppendRet);
            }

            return nRet;
        }
    }

    /**
     * Fetches each stored stroke of the page by index from the manager; with bTocacheBitmap true
     * the loop fetches strokes but draws none.
     */
    private void drawOldStrokes(TBSyncInfo syncInfo, boolean bTocacheBitmap) {
        long pageHandle = this.confMgr.AntGetPageHandleByPageId(syncInfo.nModuleType, syncInfo.nDocId, syncInfo.nPageId);
        int nStrokeCount = this.confMgr.AntGetStrokeCount(pageHandle);
        this.logger.debug("_drawOldStroke,stroke count" + nStrokeCount);

        for(int i = 0; i < nStrokeCount; ++i) {
            CTBAntObjText obj = this.confMgr.AntGetStrokeInfo(pageHandle, i);
            if(!bTocacheBitmap && this.zoomView != null) {
                this.zoomView.drawAnnotation(obj);
            }
        }

        this.logger.debug("_drawOldStroke,end");
    }

    /**
     * Returns false when there is no sync info, the view is not ready, or a document page has no
     * background file; otherwise draws and returns true.
     */
    private boolean drawAntBackground(TBSyncInfo syncInfo, int width, int height) {
        if(syncInfo == null) {
            return false;
        } else if(!this.isInitialized(syncInfo)) {
            this.logger.warn("_drawAntBg,_isInit,false");
            return false;
        } else {
            // Clears all annotations first, so only strokes redrawn in finishBackgroundDraw
            // remain.
            this.zoomView.setDrawCacheBmp(true);
            this.refreshZoomView(true);
            long pageHandle = this.confMgr.AntGetPageHandleByPageId(syncInfo.nModuleType, syncInfo.nDocId, syncInfo.nPageId);
            boolean loadSuccess;
            if(2 == syncInfo.nModuleType) {
                // A whiteboard has no background file; clearing the path makes a later document
                // load of the same file happen again.
                if(!TextUtils.isEmpty(this.zoomView.getBgFilePath())) {
                    this.zoomView.setBgFilePath("");
                }

                int wbbigPicCount = this.confMgr.AntGetPageWBBgPicCount(pageHandle);
                this.logger.debug("_drawAntBg,wb big count" + wbbigPicCount);
                if(!this.cacheReady) {
                    // Whiteboard cache size is a 1920 by 1080 area at displayDpi: at 90 dpi, 90 *
                    // 1920 / 96 = 1800 and 90 * 1080 / 96 = 1012.
                    float cacheWidth = (float)(this.displayDpi * 1920 / 96);
                    float cacheHeight = (float)(this.displayDpi * 1080 / 96);
                    this.createCacheBitmap(width, height, (int)cacheWidth, (int)cacheHeight);
                    this.logger.info("_drawAntBg, create wb");
                }

                // The drawer is cleared and the canvas whitened so the pictures are drawn again
                // from scratch on every redraw.
                this.wbDrawer.clear();
                this.ensureWbCanvas();
                // Opaque white, so each redraw starts the whiteboard from a blank page before its
                // pictures are drawn.
                this.wbCanvas.drawColor(Color.WHITE);
                this.zoomView.setImage(this.wbBitmap);
                this.zoomView.setInSampleSize(1.0F);
                this.zoomView.setPenWidth(this.penWidth);
                this.logger.debug("_drawAntBg ,  wbbgPicCount= " + wbbigPicCount);

                // Pictures are drawn in manager index order, so later ones paint over earlier ones
                // where they overlap.
                for(int i = 0; i < wbbigPicCount; ++i) {
                    CAntWBBgPicInfo bigpicinfo = this.confMgr.AntGetPageWBBgPicByIdx(pageHandle, i);
                    this.logger.debug("_drawAntBg ,num= " + i + ", filepath=  " + bigpicinfo.filePath);
                    this.wbDrawer.drawPicture(this.wbCanvas, bigpicinfo.picKey, bigpicinfo.filePath, bigpicinfo.rcPos, bigpicinfo.lPicTickCount);
                }

                this.zoomView.invalidate();
                loadSuccess = true;
            } else {
                int pageBgPicCount = this.confMgr.AntGetPageBgPicCount(pageHandle);
                String wbBgFileName = null;
                if(pageBgPicCount > 0) {
                    // Module type 4 takes the background for the current step; other modules take
                    // the first background.
                    if(4 == syncInfo.nModuleType) {
                        wbBgFileName = this.confMgr.AntGetPageBgPicByStepId(pageHandle, this.syncInfo.byteStepId);
                    } else {
                        wbBgFileName = this.confMgr.AntGetPageBgPicByIdx(pageHandle, 0);
                    }
                }

                if(wbBgFileName == null) {
                    wbBgFileName = "";
                }

                this.logger.debug("_drawAntBg,fiepath:" + wbBgFileName);
                // With no file, the cache bitmap is not drawn and finishBackgroundDraw is skipped,
                // so strokes are not redrawn here.
                if(TextUtils.isEmpty(wbBgFileName)) {
                    this.zoomView.setDrawCacheBmp(false);
                    this.logger.debug("_drawAntBg,TextUtils.isEmpty( filePath )");
                    return false;
                }

                loadSuccess = this.loadBackgroundPicture(wbBgFileName, width, height);
            }

            this.finishBackgroundDraw(syncInfo, loadSuccess);
            return true;
        }
    }

    /**
     * Creates the whiteboard bitmap and its canvas together only once; after recycleWbBitmap
     * clears wbBitmap, both are made again.
     */
    private void ensureWbCanvas() {
        if(this.wbBitmap == null) {
            int wWidth = this.displayDpi * 1920 / 96;
            int wHeight = this.displayDpi * 1080 / 96;
            this.wbBitmap = Bitmap.createBitmap(wWidth, wHeight, Bitmap.Config.ARGB_8888);
            this.wbCanvas = new Canvas(this.wbBitmap);
            this.wbCanvas.drawColor(Color.WHITE);
        }

    }

    /**
     * Redraws stored strokes, fits the image only when loading worked, then applies the synced
     * region.
     */
    private void finishBackgroundDraw(TBSyncInfo syncInfo, boolean success) {
        this.drawOldStrokes(syncInfo, false);
        if(success) {
            this.zoomView.fitToView();
        }

        // An empty synced region is filled from the local sync info before it is applied.
        if(this.syncInfo.showRegion.isEmpty()) {
            this.syncInfo.showRegion.set(this.confMgr.AntGetMySyncInfo().showRegion);
        }

        this.zoomView.setViewRect(this.syncInfo.showRegion);
    }

    /**
     * Decodes the background scaled to the view, sizes the cache bitmap to match and hands both to
     * zoomView; returns false for an empty path or zero size.
     */
    private boolean loadBackgroundPicture(String filePath, int width, int height) {
        if(2 == this.syncInfo.nModuleType) {
            int wWidth = this.displayDpi * 1920 / 96;
            int wHeight = this.displayDpi * 1080 / 96;
            if(!this.cacheReady) {
                this.createCacheBitmap(width, height, wWidth, wHeight);
                this.logger.info("_setBackgroundDrawable, create wb");
            }
        }

        if(TextUtils.isEmpty(filePath)) {
            this.logger.warn("_setBackgroundDrawable, path is null");
            return false;
        } else {
            this.logger.debug("_setBackgroundDrawable,load ant bg");
            // Decodes only when the file differs from the one shown; otherwise the held bitmap is
            // reused.
            if(TextUtils.isEmpty(this.zoomView.getBgFilePath()) || !this.zoomView.getBgFilePath().equals(filePath)) {
                // The old decoded bitmap is recycled before decoding, so only one background
                // bitmap is held at a time.
                if(this.cachedBgHolder != null && this.cachedBgHolder.bitmap != null && !this.cachedBgHolder.bitmap.isRecycled()) {
                    this.cachedBgHolder.bitmap.recycle();
                    this.cachedBgHolder.bitmap = null;
                    this.cachedBgHolder = null;
                }

                this.cachedBgHolder = BitmapUtils.decodeBitmap(filePath, width, height);
                long pageHandle = this.confMgr.AntGetPageHandleByPageId(this.syncInfo.nModuleType, this.syncInfo.nDocId, this.syncInfo.nPageId);
                CAntPageInfo pageInfo = this.confMgr.AntGetPageInfoByHandle(pageHandle);
                // Example: sampleSize 2, nWidth 14400 and nPixWidth 1920 give 2 * 14400 * 96 /
                // (1920 * 1440) = 1.0.
                this.zoomView.setInSampleSize((float)(this.cachedBgHolder.sampleSize * pageInfo.nWidth * 96) / (float)(pageInfo.nPixWidth * 1440));
                this.zoomView.setBitmapDecodeEnabled(this.cachedBgHolder.sampleSize > 1);
                this.zoomView.setPenWidth(this.penWidth);
            } else {
                this.logger.warn("_setBackgroundDrawable, mizvShareData.getBgFilePath() null or not equal");
            }

            // The decoded size is scaled by displayDpi / 96: a width of 960 at 90 dpi gives 900.
            float bmpWidth = this.cachedBgHolder.width * this.displayDpi / 96;
            float bmpHeight = this.cachedBgHolder.height * this.displayDpi / 96;
            if(bmpWidth <= 0.0F || bmpHeight <= 0.0F) {
                return false;
            } else {
                this.zoomView.setBgFilePath(filePath);
                // A cache bitmap of another size forces createCacheBitmap to make a new one of the
                // decoded size.
                if(this.cacheBitmap != null && (bmpWidth != (float)this.cacheBitmap.getWidth() || bmpHeight != (float)this.cacheBitmap.getHeight())) {
                    this.cacheReady = false;
                }

                if(!this.cacheReady) {
                    this.createCacheBitmap(width, height, (int)bmpWidth, (int)bmpHeight);
                }

                this.zoomView.setBitmapFilePath(filePath);
                this.zoomView.setImage(this.cachedBgHolder.bitmap, (int)bmpWidth, (int)bmpHeight, this.cachedBgHolder.originWidth, this.cachedBgHolder.originHeight);
                return true;
            }
        }
    }

    /**
     * Installs a fresh ZoomControl each call, which resets zoom, and replaces the cache bitmap
     * only when its size differs.
     */
    private void createCacheBitmap(int width, int height, int widthBmp, int heightBmp) {
        // Set first, so the flag stays true even if bitmap creation throws.
        this.cacheReady = true;
        ZoomControl control = new ZoomControl();
        this.zoomView.setZoomControl(control);
        this.zoomView.setZoomState(control.getZoomState());
        if(this.cacheBitmap == null || widthBmp != this.cacheBitmap.getWidth() || heightBmp != this.cacheBitmap.getHeight()) {
            if(2 == this.syncInfo.nModuleType) {
                // The whiteboard cache is shared through BitmapCache under "wbbitmap"; a recycled
                // entry is not reused, and a new one is made and stored.
                if(this.bitmapCache.get("wbbitmap") != null && !this.bitmapCache.get("wbbitmap").isRecycled()) {
                    this.logger.warn("_createCacheBmp, SYNC_MODULETYPE_WB  from cache ");
                    this.cacheBitmap = this.bitmapCache.get("wbbitmap");
                } else {
                    try {
                        this.cacheBitmap = Bitmap.createBitmap(widthBmp, heightBmp, Bitmap.Config.ARGB_8888);
                        this.logger.warn("_createCacheBmp, SYNC_MODULETYPE_WB  from new create ----try");
                    } catch (OutOfMemoryError ex) {
                        this.logger.warn("_createCacheBmp, SYNC_MODULETYPE_WB  from new create ----catch1");
                        this.cacheBitmap = Bitmap.createBitmap(widthBmp, heightBmp, Bitmap.Config.ARGB_4444);
                        this.logger.warn("_createCacheBmp, SYNC_MODULETYPE_WB  from new create ----catch2");
                    }

                    this.bitmapCache.put("wbbitmap", this.cacheBitmap);
                }
            } else {
                this.logger.warn("_createCacheBmp, SYNC_MODULETYPE_DS  width= " + widthBmp + "    widthCache= " + widthBmp);
                this.cacheBitmap = Bitmap.createBitmap(widthBmp, heightBmp, Bitmap.Config.ARGB_8888);
            }

            this.zoomView.setCacheAnotate(this.cacheBitmap);
        }

        // Connects the new control to the view's aspect quotient, so zoom follows the image's
        // shape.
        AspectQuotient aspectquotient = this.zoomView.getAspectQuotient();
        control.setAspectQuotient(aspectquotient);
    }

    private boolean isSamePage(int nModuleType, int nDocId, int nPageId) {
        // An event that arrives before the first onAntSyncInfoChanged, or after release, is on no
        // shown page.
        if(this.syncInfo != null && nModuleType == this.syncInfo.nModuleType && nDocId == this.syncInfo.nDocId && nPageId == this.syncInfo.nPageId) {
            return true;
        } else {
            this.logger.warn("_isTheSamePage,module,docid,pageid not the same");
            return false;
        }
    }

    /**
     * Like isSamePage but also requires the step to match.
     */
    private boolean isSameStep(int nModuleType, int nDocId, int nPageId, int byteStep) {
        if(this.syncInfo != null && nModuleType == this.syncInfo.nModuleType && nDocId == this.syncInfo.nDocId && nPageId == this.syncInfo.nPageId && byteStep == this.syncInfo.byteStepId) {
            return true;
        } else {
            this.logger.warn("_isTheSameStep,module,docid,pageid, step not the same");
            return false;
        }
    }

    /**
     * Ready means setup has run, release has not, and a layout with non-zero size has happened.
     */
    private boolean isInitialized(TBSyncInfo syncInfo) {
        if(!this.initialized) {
            this.logger.warn("_isInit,view has not create");
            return false;
        } else if(this.zoomView == null) {
            this.logger.warn("_isInit,null == mizvShareData");
            return false;
        } else if(this.viewWidth > 0 && this.viewHeight > 0) {
            return true;
        } else {
            this.logger.warn("_isInit,width or height is 0");
            return false;
        }
    }

    private void updateCacheFileName(TBSyncInfo syncInfo) {
        // Example: module 1, document 5, page 3, step 0 gives "1_5_3_0.jpg".
        this.cacheFileName = String.format(Locale.getDefault(), "%d_%d_%d_%d.%s", syncInfo.nModuleType, syncInfo.nDocId, syncInfo.nPageId, syncInfo.byteStepId, "jpg");
    }

    /**
     * Compares rc with the local sync info's region; when it moved by more than the tolerance,
     * stores rc there and in the manager and returns true.
     */
    private boolean isSyncRegionChanged(Rect rc) {
        TBSyncInfo syncInfo = this.confMgr.AntGetMySyncInfo();
        // A region on another page is never treated as changed.
        if(!this.isSamePage(syncInfo.nModuleType, syncInfo.nDocId, syncInfo.nPageId)) {
            this.logger.debug("_isChangeSynchrRect,not same page");
            return false;
        } else {
            float curZoomRatioDpi = this.zoomView.getInSampleSize() * 1440.0F / (float)this.displayDpi;
            // The tolerance scales with zoom: with inSampleSize 1.0 and displayDpi 90 it is 1 *
            // 1440 / 90 = 16, so width, height, left or top moves under 16 units count as
            // unchanged.
            if(Math.abs(rc.width() - syncInfo.showRegion.width()) < curZoomRatioDpi && Math.abs(rc.height() - syncInfo.showRegion.height()) < curZoomRatioDpi && Math.abs(rc.left - syncInfo.showRegion.left) < curZoomRatioDpi && Math.abs(rc.top - syncInfo.showRegion.top) < curZoomRatioDpi) {
                this.logger.debug("_isChangeSynchrRect,showRc.equals( rc )");
                return false;
            } else {
                this.logger.debug("_isChangeSynchrRect()");
                syncInfo.showRegion = rc;
                this.confMgr.AntSetSyncInfo(syncInfo);
                return true;
            }
        }
    }

    /**
     * Copies the cache bitmap onto white in RGB_565, so transparent parts save as white, then
     * compresses and writes it as cacheFileName in the temp folder.
     */
    private void saveCacheToFile() {
        if(this.cacheBitmap != null && this.syncInfo != null) {
            try {
                this.saveBitmap = Bitmap.createBitmap(this.cacheBitmap.getWidth(), this.cacheBitmap.getHeight(), Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError ex) {
                // On out of memory, message 0 is posted after 10 seconds and no file is written.
                this.handler.sendEmptyMessageDelayed(0, 10000L);
                return;
            }

            Rect rc = new Rect(0, 0, this.cacheBitmap.getWidth(), this.cacheBitmap.getHeight());
            Canvas canvas = new Canvas(this.saveBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(this.cacheBitmap, rc, rc, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            BitmapUtils.saveToFile(this.localTempDirPath, this.cacheFileName, BitmapUtils.compress(this.saveBitmap, this.cacheBitmap.getWidth(), this.cacheBitmap.getHeight()));
            this.handler.sendEmptyMessageDelayed(0, 60000L);
            // The copy is recycled right after saving, so only the cache bitmap stays in memory.
            if(this.saveBitmap != null && !this.saveBitmap.isRecycled()) {
                this.saveBitmap.recycle();
                this.saveBitmap = null;
            }
        } else {
            // Without a cache bitmap or sync info, the save is tried again through message 2 after
            // 10 seconds.
            this.handler.sendEmptyMessageDelayed(2, 10000L);
        }

    }

    /**
     * Consumes double taps and leaves single taps and double-tap events to the zoom view.
     */
    private class TouchListener implements ImageZoomView.GestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

    }
    /**
     * Runs the cache save for message 2 and marks every message as handled.
     */
    private class DelayedRefreshCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 2) {
                ConfDsBaseFrameLayout.this.saveCacheToFile();
            }

            return true;
        }
    }
}
