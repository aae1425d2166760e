/*
 * Shows a page bitmap that can be zoomed and panned, and lets the user draw annotation strokes,
 * erase, place arrows and render received annotations on top of it. A ZoomState holds the zoom and
 * a focus point as a fraction of the cache bitmap's size. computeSrcRect turns that state into the
 * visible cache region (srcRect) and its place on screen (dstRect); onDraw scales that region by
 * `scale` to sample the background bitmap and draws an optional region decoded from the source
 * file. Touches either pan, pinch and fling the view, or record strokes in screen, cache-pixel and
 * annotation units; finished strokes are drawn into the cache and sent through AnnotationCallback.
 * Three Handlers run the delayed work, and setZoomState, setZoomControl and setCacheAnotate must
 * be called first, since drawing, layout and touch all return early without them.
 */
package renmelio.core.ant.view.zoom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.tb.conf.api.struct.TBSyncInfo;
import com.tb.conf.api.struct.ant.CPointTrack;
import com.tb.conf.api.struct.ant.CTBAntObj;
import com.tb.conf.api.struct.ant.CTBAntObjText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import tb.base.utils.ColorUtils;

/**
 * Displays a bitmap which can be zoomed and scrolled, with an annotation layer drawn on top of it.
 */

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class ImageZoomView extends View implements Observer, ZoomControl.ZoomRefreshListener {


    private final static int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private final static int tapTimeout = ViewConfiguration.getTapTimeout();
    /**
     * The double-tap timeout is both the delay before a single tap is confirmed (message 3 in
     * onGestureDown) and the longest up-to-down gap that isDoubleTap accepts.
     */
    private final static int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    /**
     * refreshHandler runs refreshRegion for message 3. gestureHandler handles tap messages 1 to 3.
     * delayedHandler handles message 4 (periodic handwriting commit), 5 (deferred commit of a
     * short stroke) and 6 (arrow placement after an up). Each Handler is built without a Looper,
     * so it runs on the thread that creates the view.
     */
    private final Handler refreshHandler, gestureHandler, delayedHandler;

    //缓存可涂抹的stroke bitmap
    private boolean drawCacheBitmap = true;
    /**
     * Mutable bitmap that holds committed annotations. Its size sets imageWidth/imageHeight, which
     * is the pixel space for ZoomState, srcRect and strokePath, and the member canvas draws into
     * it.
     */
    private Bitmap cacheBitmap = null;

    //缓存当前页的背景图片bitmap
    private Bitmap bitmap = null;
    /**
     * Sub-region of the source file decoded for the current viewport and stretched over dstRect.
     * It is recycled on every pan, zoom or new image, so an old region is not drawn at a new
     * position.
     */
    private Bitmap regionBitmap = null;

    /**
     * Base size for the name text on an arrow. drawAnnotation divides it by the same factor it
     * uses to shrink the arrow bitmap.
     */
    private int arrowTextSize = 10;

    //bitmap的实际宽高
    private int imageWidth = 0, imageHeight = 0;

    /**
     * Divisor between annotation-unit coordinates and cache pixels. Every conversion in this class
     * has the form units * annotDpi / (inSampleSize * 1440), or the inverse of it.
     */
    private float inSampleSize = 1.0f;
    /**
     * Frame size over original size, set by the five-argument setImage. refreshRegion multiplies
     * srcRect by these to get decoder coordinates; for example, frameW 2000 over originalW 1000
     * gives ratioX 2, so a srcRect left of 100 decodes from x 200.
     */
    private float ratioX, ratioY;

    // 当背景图片清晰度和标注清晰度达不到一致时，按背景图的放大比例缩放标注
    // cacheBitmap需要乘以scale才能映射到背景bilmap，也就是实际画布的大小
    private double scale = -1;

    /**
     * Selects the live pen width and the nPenWidth that is sent: 1 gives 44 units and 2 gives 104
     * units. Any other value leaves both at their previous values.
     */
    private int penWidthLevel = 1;

    /**
     * Draws into cacheBitmap, not the view. It is bound in setCacheAnotate, and commits, erasing
     * and remote annotations all go through it.
     */
    private Canvas canvas = null;
    private Paint penPaint = null;
    private Paint markerPaint = null;
    /**
     * With alpha 0 and SRC_OUT, every pixel under the stroke becomes transparent, so this paint
     * erases cache content instead of adding color.
     */
    private Paint eraserPaint = null;
    private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private TextPaint arrowTextPaint = null;
    private TextPaint textPaint = null;

    private Path penPath = null;//记录画布上笔迹坐标用
    private Path strokePath = null;//记录点阵笔迹坐标用
    private Path annotPath = null;//远程笔迹
    /**
     * viewRect converted from annotation units to cache pixels at annotDpi (before dividing by
     * inSampleSize), computed by setViewRect.
     */
    private Rect scaledRect = new Rect();
    private Rect arrowRect = new Rect();
    private Rect viewRect = new Rect();
    /**
     * Reused in every onDraw so drawing the region bitmap allocates no Rect.
     */
    private Rect regionSrcRect = new Rect();

    private short rotation = 0;
    private String bitmapFilePath = "";

    /**
     * Stays -1 until the first onMeasure. Later measures compare against it to tell ZoomControl
     * whether the width changed.
     */
    private int lastMeasuredWidth = -1;

    private BitmapRegionDecoder regionDecoder = null;
    /**
     * The decoder is opened only if this is already true when setBitmapFilePath runs; the
     * one-argument setImage turns it off again.
     */
    private boolean decodeEnabled = false;

    /**
     * srcRect is the visible part of the cache bitmap in cache pixels, and dstRect is where that
     * part lands on screen. Both are rewritten by every computeSrcRect call; dstRect also serves
     * as the image hit area for touches and arrows.
     */
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    /**
     * srcRect multiplied by `scale`, that is, the same region expressed in background-bitmap
     * pixels.
     */
    private final Rect drawRect = new Rect();
    /**
     * Updated with view and image sizes in setCacheAnotate and layoutImage, and its observers are
     * notified after each update.
     */
    private final AspectQuotient aspectQuotient = new AspectQuotient();

    private ZoomState zoomState;
    private ZoomControl zoomControl;

    /**
     * Becomes PAN once a move passes touchSlop, and PINCHZOOM when a second finger lands more than
     * 10 px away while not annotating. It returns to UNDEFINED on up, on a secondary up outside
     * annotation mode, and on cancel.
     */
    private enumGestureMode gestureMode = enumGestureMode.UNDEFINED;

    /**
     * Finger distance at the previous pinch step; the ratio to the new distance is the zoom
     * multiplier, so fingers going from 200 to 220 px apart zoom by 1.1.
     */
    private float lastPinchDistance = 1f;
    /**
     * Set to now + 100 ms when a pinch finger lifts. A final up before that time skips the pan
     * fling, so the remaining finger does not throw the page.
     */
    private long pinchSuppressUntil = 0L;

    /**
     * Screen-pixel length of the current stroke, summed on each move and reset on up. Strokes of
     * 10 px or less are treated as a dot.
     */
    double pathLength = 0;

    /**
     * When false, the next onDraw paints penPath with the eraser paint on screen once and sets
     * this back to true. commitStroke sets it false when it drops a stroke because the page
     * changed.
     */
    private boolean needsRedraw = true;
    //对标注模式作一个处理，无标注功能的imagezoomview不初始化和操作标注
    private boolean annotating = false;
    //多指作业
    private boolean multiTouchActive = false;
    /**
     * Set when a secondary finger lifts outside annotation mode; moves are ignored until the final
     * up clears it.
     */
    private boolean pointerUp = false;
    /**
     * Set when an annotating down lands outside dstRect; later moves of that gesture draw nothing.
     */
    private boolean outsideTouch = false;
    //两指平移
    private boolean secondFingerPan = false;
    /**
     * True only after a down whose sync info was available; stroke points are added on move only
     * while it is set.
     */
    private boolean drawingStroke = false;

    /**
     * 0 turns annotating off. Kinds 1 and 7 draw with the pen paint (7 at alpha 120), kind 4
     * erases, and drawAnnotation also renders kind 5 as text and kind 6 as an arrow.
     */
    private int annotKind = 0;

    private Bitmap arrowBitmap = null;
    /**
     * Stroke points in annotation units. commitStroke and commitArrow assign this same list object
     * to currentAnnot.pointList, so clearing it also empties the annotation's list.
     */
    private ArrayList<CPointTrack> pointTrack = new ArrayList<CPointTrack>();
    //当前标注
    private CTBAntObj currentAnnot = new CTBAntObj();
    //标注与main交互
    private AnnotationCallback annotCallback = null;
    /**
     * A corner radius of 10 rounds the joints between the quad segments of live and committed
     * strokes.
     */
    private PathEffect cornerEffect = new CornerPathEffect(10);
    //服务端传给客户端的标注dpi
    private int annotDpi = 90;

    /**
     * downSyncInfo is read on down and upSyncInfo at commit time. commitStroke drops the stroke if
     * module type, page id or doc id differ between the two.
     */
    private TBSyncInfo downSyncInfo = null, upSyncInfo = null;

    private LinkedList<Object> undoStack;

    /**
     * A horizontal travel above 200 px with an x velocity above 3500 px/s counts as a page swipe
     * in handleFling.
     */
    private final int swipeDistanceThreshold = 200;
    private final int swipeVelocityThreshold = 3500;

    /**
     * Distance from the down point that turns an undefined gesture into PAN.
     */
    private int touchSlop;
    /**
     * Set when handleFling has turned the page, so the following up stops any fling instead of
     * starting one.
     */
    private boolean pageSwiping = false;
    private boolean drawArrow = false;
    /**
     * flingVelocityMax caps the velocity used for pan flings; minFlingVelocity decides whether an
     * up is checked for a swipe. The slop values are stored squared so they can be compared with
     * squared distances without a square root.
     */
    private int flingVelocityMax;
    private int minFlingVelocity, maxFlingVelocity;
    private int touchSlopSquare, doubleTapSlopSquare;
    /**
     * Arrow placement in message 6 runs only while this is true.
     */
    private boolean longPressEnabled;
    private GestureListener gestureListener;
    /**
     * Private copies made with MotionEvent.obtain. Each one is recycled when it is replaced and in
     * release.
     */
    private MotionEvent currentDownEvent, previousUpEvent;
    private boolean singleTapPending, inDoubleTapWindow, doubleTapInProgress, waitingForTap, touchActive = false;
    /**
     * 400 is 20 px squared; moving farther than that from the down point closes the double-tap
     * window.
     */
    private int moveCancelSquare = 400;
    /**
     * With kind 1, no arrow mode and this set, the stroke is committed every 200 ms while the
     * finger is down. The first commit creates the remote annotation and later ones update it.
     */
    private boolean handwriting;

    /**
     * Only stored and returned; no drawing code reads it.
     */
    private String bgFilePath = null;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Slop, handlers and gesture thresholds are set up before any paint or path, since nothing
        // else in the constructor depends on them.
        initTouchSlop(context);
        this.gestureHandler = new Handler(new GestureMessageCallback());
        this.refreshHandler = new Handler(new RefreshMessageCallback());
        this.delayedHandler = new Handler(new DelayedMessageCallback());
        initScaledConfig(context, false);
        canvas = new Canvas();
        penPath = new Path();
        strokePath = new Path();
        annotPath = new Path();

        // Live pen for kinds 1 and 7: round caps and joins plus the corner effect. The width stays
        // 6 until setPenWidth converts a level to cache pixels.
        penPaint = new Paint(Paint.DITHER_FLAG);
        penPaint.setColor(Color.RED);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeWidth(6.0f);
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setPathEffect(cornerEffect);

        // Used only by drawAnnotation, which sets its width and color for each received
        // annotation.
        markerPaint = new Paint(Paint.DITHER_FLAG);
        markerPaint.setColor(Color.BLUE);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(6.0f);
        markerPaint.setAntiAlias(true);
        markerPaint.setDither(true);
        markerPaint.setStrokeJoin(Paint.Join.ROUND);
        markerPaint.setStrokeCap(Paint.Cap.ROUND);
        markerPaint.setPathEffect(cornerEffect);

        // Default live eraser width is 22 cache pixels; drawAnnotation swaps in the annotation's
        // own width and restores this afterward.
        eraserPaint = new Paint(Paint.DITHER_FLAG);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeWidth(22.0f);
        eraserPaint.setDither(true);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        // Text paint for kind-5 annotations; drawAnnotation overwrites its color and size for each
        // object.
        textPaint = new TextPaint();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(32);
        textPaint.setAntiAlias(true);

        // Draws the display name in white over the arrow bitmap.
        arrowTextPaint = new TextPaint(Paint.DITHER_FLAG);
        arrowTextPaint.setColor(Color.WHITE);
    }

    public void setHandwriting(boolean handwriting) {
        this.handwriting = handwriting;
    }

    /**
     * The point conversions in onTouchEvent divide an int by this value, so 0 would make them
     * throw ArithmeticException. Set it before setPenWidth, which bakes it into the pen width.
     */
    public void setAnnotateDpi(int annotateDpi) {
        this.annotDpi = annotateDpi;
    }

    public void setBitmapFilePath(String filePath) {
        this.bitmapFilePath = filePath;
        // The old decoder is closed first, so a failed or disabled open leaves no decoder at all
        // and refreshRegion then skips region decoding.
        recycleDecoder();
        if (!decodeEnabled) return;
        try {
            regionDecoder = BitmapRegionDecoder.newInstance(bitmapFilePath, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setImage(Bitmap bitmap, int originalW, int originalH,
                         int frameW, int frameH) {
        if (bitmap == null)
            return;
        touchActive = false;
        removeDelayedMessages();
        resetStroke(true);
        recycleRegionBitmap();
        this.bitmap = bitmap;
        this.scale = ((1.0) * bitmap.getWidth() / this.imageWidth);
        ratioX = 1.0f * frameW / originalW;
        ratioY = 1.0f * frameH / originalH;
        this.invalidate();
    }

    public void setImage(Bitmap bitmap) {
        // Unlike the five-argument form, this clears decoding, the decoder and the region, and
        // resets scale to 1 even when the bitmap is null. In that case the previous background
        // bitmap stays in place.
        touchActive = false;
        decodeEnabled = false;
        removeDelayedMessages();
        resetStroke(true);
        recycleDecoder();
        recycleRegionBitmap();
        this.scale = 1;
        if (bitmap == null)
            return;
        this.bitmap = bitmap;
        this.invalidate();
    }

    public void setBgFilePath(String path) {
        this.bgFilePath = path;
    }

    public String getBgFilePath() {
        return bgFilePath;
    }

    public void setCacheAnotate(Bitmap cacheBitmap) {
        // A null bitmap unbinds the drawing canvas. An immutable bitmap is stored but the canvas
        // is not rebound and the sizes stay the same. Only a mutable bitmap updates
        // imageWidth/imageHeight and becomes the canvas target.
        this.cacheBitmap = cacheBitmap;
        if (cacheBitmap == null)
            canvas.setBitmap(this.cacheBitmap);
        if (this.cacheBitmap != null && cacheBitmap.isMutable()) {
            imageWidth = this.cacheBitmap.getWidth();
            imageHeight = this.cacheBitmap.getHeight();
            aspectQuotient.setSize(getWidth(), getHeight(), imageWidth,
                    imageHeight);
            aspectQuotient.notifyObservers();
            canvas.setBitmap(this.cacheBitmap);
        }
    }

    public void setInSampleSize(float sampleSize) {
        // Read by every later coordinate conversion and by setPenWidth, so set it before strokes
        // or pen widths.
        this.inSampleSize = sampleSize;
    }

    public void setBitmapDecodeEnabled(boolean enable) {
        decodeEnabled = enable;
    }

    public float getInSampleSize() {
        return this.inSampleSize;
    }

    /**
     * 小窗口作业
     */
    public void setViewRect(Rect viewRect) {
        // viewRect is in annotation units. The call does nothing for an empty rect or before
        // setZoomState, and the rect is kept so onLayout can apply it again.
        if (viewRect.isEmpty())
            return;
        if (this.zoomState == null)
            return;
        this.viewRect = viewRect;
        //scaledRect 是在文档区域上按注释dpi计算出小窗口区域坐标
        scaledRect.left = viewRect.left * annotDpi / 1440;
        // Integer math truncates; for example, left 1000 at 90 dpi gives 1000 * 90 / 1440 = 62.
        scaledRect.right = viewRect.right * annotDpi / 1440;
        scaledRect.top = viewRect.top * annotDpi / 1440;
        scaledRect.bottom = viewRect.bottom * annotDpi / 1440;
        // Chooses the largest zoom at which the whole window fits the view. A view of 1000x800 and
        // a scaledRect of 900x720 at inSampleSize 1 gives about 1.11 on both axes; the smaller one
        // is then clamped to the ZoomControl limits.
        float yScale = (float) (getHeight()) / (scaledRect.height() / inSampleSize);
        float xScale = (float) (getWidth()) / (scaledRect.width() / inSampleSize);
        float scale = Math.min(xScale, yScale);
        scale = scale < zoomControl.getMinScale() ? zoomControl
                .getMinScale() : scale;
        scale = scale > ZoomControl.maxScale ? ZoomControl.maxScale
                : scale;
        //zoom，focusX, Y都是按照图片大小为基准
        this.zoomState.setZoom(scale);
        zoomControl.refresh();
        // The focus is the viewport center as a fraction of the image, placed so the window's
        // top-left corner lands at the view's top-left corner; clampZoomState may then move it to
        // stay in range.
        this.zoomState.setFocusX((scaledRect.left / inSampleSize + getWidth() / scale / 2) / imageWidth);
        this.zoomState
                .setFocusY((scaledRect.top / inSampleSize + getHeight() / scale / 2) / imageHeight);
        clampZoomState();
        this.zoomState.notifyObservers();
        recycleRegionBitmap();
        // Restarting the one-second message means the region is decoded once, after the last of
        // several quick calls.
        if (this.refreshHandler.hasMessages(3))
            this.refreshHandler.removeMessages(3);
        this.refreshHandler.sendEmptyMessageDelayed(3, 1000);
    }

    public void fitToView() {
        // Fits the image to the current view size and then reports the resulting viewport through
        // the callback.
        layoutImage(0, 0, getWidth(), getHeight());
        syncViewport();
    }

    /**
     * Set the ZoomState.
     */
    public void setZoomState(final ZoomState state) {
        // The old state stops notifying this view, so only the current state triggers redraws.
        final ZoomState oldValue = zoomState;
        if (oldValue != null)
            oldValue.deleteObserver(this);
        zoomState = state;
        this.zoomState.addObserver(this);
        this.invalidate();
    }

    public void release() {
        // deleteObservers removes every observer of the zoom state, not just this view. All
        // pending messages on the three handlers are dropped, so no delayed commit, arrow or
        // region decode runs after release.
        setOnTouchListener(null);
        if (zoomState != null) {
            zoomState.deleteObservers();
        }
        if (this.undoStack != null)
            this.undoStack.clear();
        refreshHandler.removeCallbacksAndMessages(null);
        gestureHandler.removeCallbacksAndMessages(null);
        delayedHandler.removeCallbacksAndMessages(null);
        recycleDecoder();
        if (currentDownEvent != null) {
            currentDownEvent.recycle();
            currentDownEvent = null;
        }
        if (previousUpEvent != null) {
            previousUpEvent.recycle();
            previousUpEvent = null;
        }
    }

    public AspectQuotient getAspectQuotient() {
        return aspectQuotient;
    }

    public void setRotate(short rotate) {
        // Only stored and returned; no drawing or mapping here reads it.
        this.rotation = rotate;
    }

    public int getRotate() {
        return this.rotation;
    }

    public void setDrawCacheBmp(boolean draw) {
        // When false, onDraw skips the background bitmap and drawAnnotation returns without
        // drawing.
        this.drawCacheBitmap = draw;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers are drawn in order: background, then decoded region, then cache annotations, then
        // the live stroke. Each layer covers the previous one.
        super.onDraw(canvas);
        if (this.cacheBitmap == null)
            return;
        if (this.zoomState == null)
            return;

        // computeSrcRect fills srcRect and dstRect; drawRect maps srcRect into the background.
        // With scale 2, srcRect (10,20,510,420) becomes drawRect (20,40,1020,840).
        computeSrcRect();
        drawRect.left = (int) (srcRect.left * scale);
        drawRect.top = (int) (srcRect.top * scale);
        drawRect.right = (int) (srcRect.right * scale);
        drawRect.bottom = (int) (srcRect.bottom * scale);

        if (bitmap != null && !bitmap.isRecycled() && this.drawCacheBitmap)
            canvas.drawBitmap(this.bitmap, drawRect, dstRect, bitmapPaint);

        if (this.regionBitmap != null) {
            // The region was decoded for exactly the current viewport, so it is drawn whole into
            // dstRect.
            regionSrcRect.set(0, 0, regionBitmap.getWidth(),
                    regionBitmap.getHeight());
            canvas.drawBitmap(this.regionBitmap, regionSrcRect, dstRect,
                    bitmapPaint);
        }

        //绘制标注

        canvas.drawBitmap(cacheBitmap, srcRect, dstRect, bitmapPaint);

        if (annotating) {
            // penPath is in screen pixels while the pen width is in cache pixels, so the width is
            // multiplied by the zoom only for this draw. For example, 2.75 at zoom 2 draws 5.5 px.
            // Paths of 10 px or less are not shown live.
            if (this.annotKind == 1 || this.annotKind == 7) {
                //画布上的画笔跟随缩放
                if (pathLength > 10) {
                    float width = penPaint.getStrokeWidth();
                    penPaint.setStrokeWidth(this.zoomState.getZoom()
                            * width);
                    canvas.drawPath(penPath, penPaint);
                    penPaint.setStrokeWidth(width);
                }
            } else if (this.annotKind == 4) {
                // An eraser stroke is applied straight to the cache through the member canvas, so
                // erasing is visible while dragging. strokePath holds cache coordinates, so no
                // zoom scaling is needed.
                if (this.canvas != null && strokePath != null && pathLength > 10)
                    this.canvas.drawPath(strokePath, eraserPaint);
            }
            // Runs once after commitStroke drops a stroke. It wipes the live penPath from the
            // screen at zoom-scaled eraser width.
            if (!needsRedraw) {
                needsRedraw = true;
                float width = eraserPaint.getStrokeWidth();
                eraserPaint.setStrokeWidth(this.zoomState.getZoom()
                        * width);
                canvas.drawPath(penPath, eraserPaint);
                eraserPaint.setStrokeWidth(width);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The callback is told about every layout, even when no cache bitmap exists yet.
        if (annotCallback != null)
            annotCallback.onLayoutChanged();
        if (this.cacheBitmap == null)
            return;
        // Fits the image, then reapplies the stored window. setViewRect returns at once while
        // viewRect is still empty.
        layoutImage(l, t, r, b);
        setViewRect(viewRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any change notified by the zoom state triggers a redraw.
        invalidate();
    }

    private void resetStroke(boolean isCancelled) {
        // The remote index is always zeroed, so the next handwriting commit creates a new remote
        // annotation. Points and paths are cleared only when isCancelled is true.
        currentAnnot.nRemoteCreateIndex = 0;
        if (isCancelled) {
            pointTrack.clear();
            this.penPath.reset();
            this.strokePath.reset();
        }
    }

    private void layoutImage(int left, int top, int right, int bottom) {
        if (cacheBitmap == null)
            return;
        // Fits the whole image: the zoom is the smaller axis ratio, and maxScale is four times the
        // larger one. A 1080x1920 view with a 1000x1400 image gives zoom 1.08 and maxScale about
        // 5.49. maxScale is static, so every ZoomControl user shares it.
        final float width = right - left;
        final float height = bottom - top;
        aspectQuotient.setSize(width, height, imageWidth,
                imageHeight);

        final float xScale = width / imageWidth;

        final float yScale = height / imageHeight;
        zoomState.setZoom(Math.min(xScale, yScale));
        zoomControl.setBaseScale(Math.min(xScale, yScale));
        ZoomControl.maxScale = Math.max(xScale * 4.0f, yScale * 4.0f);
        aspectQuotient.notifyObservers();
        zoomControl.refresh();

    }

    private Rect computeSrcRect() {
        final int left = 0;
        final int top = 0;
        final int right = getWidth();
        final int bottom = getHeight();
        final int bitmapWidth = imageWidth;
        final int bitmapHeight = imageHeight;

        // The focus is the viewport center as a fraction of the image. Only Y is clamped here, and
        // only in a local copy; the stored state is not changed.
        final float panX = this.zoomState.getFocusX();
        float panY = this.zoomState.getFocusY();

        final float zoomX = this.zoomState.getZoom();
        if (zoomControl != null) {
            panY = panY > zoomControl.getMaxY() ? zoomControl.getMaxY()
                    : panY;
            panY = panY < zoomControl.getMinY() ? zoomControl.getMinY()
                    : panY;
        }

        // The visible width in cache pixels is viewWidth / zoom, centered on panX * imageWidth.
        this.srcRect.left = (int) (panX
                * bitmapWidth - (right - left) / (zoomX * 2));
        this.srcRect.top = (int) (panY
                * bitmapHeight - (bottom - top) / (zoomX * 2));
        this.srcRect.right = (int) (this.srcRect.left + Math.rint((right - left)
                / zoomX));
        this.srcRect.bottom = (int) (this.srcRect.top + Math.rint((bottom - top)
                / zoomX));

        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = dstRect.left + getWidth();
        dstRect.bottom = dstRect.top + getHeight();

        // Parts that fall outside the bitmap are cut from srcRect and the same amount, times zoom,
        // is cut from dstRect. With view 1000, zoom 0.5, image 1000 and panX 0.5, srcRect starts
        // as -500..1500 and ends as 0..1000, drawn into 250..750 on screen.
        if (this.srcRect.left < 0) {
            this.dstRect.left += -this.srcRect.left * zoomX;
            this.srcRect.left = 0;
        }

        if (this.srcRect.right > bitmapWidth) {
            this.dstRect.right -= (this.srcRect.right - bitmapWidth)
                    * zoomX;
            this.srcRect.right = bitmapWidth;
        }

        if (this.srcRect.top < 0) {
            this.dstRect.top += -this.srcRect.top * zoomX;
            this.srcRect.top = 0;
        }

        if (this.srcRect.bottom > bitmapHeight) {
            this.dstRect.bottom -= (this.srcRect.bottom - bitmapHeight)
                    * zoomX;
            this.srcRect.bottom = bitmapHeight;
        }

        return srcRect;
    }

    /**
     * Clamp focus values within appropriate range. This ensures that when
     * syncing another view it will remain in the correct state within those
     * view's constraints.
     */
    private void clampZoomState() {
        // Without a ZoomControl the state is left as it is. Unlike computeSrcRect, both axes are
        // clamped and written back to the state.
        if (zoomControl != null) {
            if (this.zoomState.getFocusX() > zoomControl.getMaxX())
                this.zoomState.setFocusX(zoomControl.getMaxX());
            if (this.zoomState.getFocusX() < zoomControl.getMinX())
                this.zoomState.setFocusX(zoomControl.getMinX());
            if (this.zoomState.getFocusY() > zoomControl.getMaxY())
                this.zoomState.setFocusY(zoomControl.getMaxY());
            if (this.zoomState.getFocusY() < zoomControl.getMinY())
                this.zoomState.setFocusY(zoomControl.getMinY());
        }
    }

    //在地image的小窗口与服务端同步与服务端的系列操作
    private void syncViewport() {
        // Inverse of setViewRect: cache pixels * 1440 * inSampleSize / annotDpi. For example, left
        // 62 at 90 dpi with inSampleSize 1 becomes 992, since truncation in both directions loses
        // a few units.
        clampZoomState();
        final Rect srcRect = computeSrcRect();
        //还原到文档区域
        if (annotCallback != null)
            annotCallback.onViewportChanged(new Rect((int) (((srcRect.left) * 1440 * inSampleSize) / annotDpi), (int) (((srcRect.top) * 1440 * inSampleSize) / annotDpi),
                    (int) (((srcRect.right) * 1440 * inSampleSize) / annotDpi), (int) (((srcRect.bottom) * 1440 * inSampleSize) / annotDpi)));
    }

    private void flushPendingStroke() {
        // Kinds 1, 4 and 7 are finished here; other kinds are not. For kind 1 a pending periodic
        // handwriting commit (message 4) is cancelled, so the last commit happens once, now.
        if (this.annotKind == 1) {
            delayedHandler.removeMessages(4);
        }
        if (this.annotKind == 1 || this.annotKind == 4 || this.annotKind == 7) {
            finishStroke();
        }
    }

    private void finishStroke() {
        // An empty point list does nothing. A path of 10 px or less is committed 200 ms later by
        // message 5 (commit and reset), or dropped while two fingers are in use. A longer path is
        // committed and cleared at once.
        if (this.pointTrack.size() > 0) {
            if (pathLength < 10) {
                if (!multiTouchActive) {
                    this.delayedHandler.sendEmptyMessageDelayed(5, 200);
                } else {
                    resetStroke(true);
                }
            } else {
                commitStroke();
                resetStroke(true);
            }
        }
    }


    private void commitStroke() {
        // The stroke is committed only when strokePath has content, a callback exists and both
        // sync infos are available.
        if (strokePath.isEmpty())
            return;

        if (annotCallback != null) {
            upSyncInfo = annotCallback.getSyncInfo();
        } else {
            return;
        }
        if (upSyncInfo != null && downSyncInfo != null) {
            // If the page, doc or module changed since the down, the stroke is discarded and
            // needsRedraw = false wipes it from the screen on the next frame.
            if (upSyncInfo.nModuleType != downSyncInfo.nModuleType
                    || upSyncInfo.nPageId != downSyncInfo.nPageId
                    || upSyncInfo.nDocId != downSyncInfo.nDocId) {
                needsRedraw = false;
                invalidate();
                resetStroke(true);
                return;
            }

        } else {
            return;
        }
        // A long path is already in cache coordinates and is drawn as is. A short one is reduced
        // to a 1 px diagonal at its first point, converted back from units; for example, x 8000 at
        // 90 dpi is 8000 * 90 / 1440 = 500.
        if (this.annotKind == 1 || this.annotKind == 7) {
            if (pathLength > 10) {
                canvas.drawPath(strokePath, penPaint);
            } else {    // 按点处理
                // The single point is duplicated because two equal leading points are the dot
                // encoding that drawAnnotation recognizes.
                if (1 == pointTrack.size()) {
                    // 只按一个点来处理
                    pointTrack.add(pointTrack.get(0));
                }

                CPointTrack ptSrc = pointTrack.get(0);

                float pixelX = ptSrc.x * annotDpi / inSampleSize / 1440f;
                float pixelY = ptSrc.y * annotDpi / inSampleSize / 1440f;
                // 走到这里说明，path的长度(pathLength)小于10像素了
                // 用一个点来代表这一段距离，其实用线也是可以的
                canvas.drawLine(pixelX, pixelY, pixelX + 1, pixelY + 1, penPaint);

                // More than two points are replaced by two copies of the first, so the sent list
                // also encodes a dot.
                if (pointTrack.size() > 2) {
                    pointTrack.clear();
                    // 重新放入两个点，用来表示要画一个点
                    pointTrack.add(ptSrc);
                    pointTrack.add(ptSrc);
                }
            }
        } else if (this.annotKind == 4) {
            if (pathLength > 10) {
                canvas.drawPath(strokePath, eraserPaint);
            } else {    // 按点处理
                if (1 == pointTrack.size()) {
                    // 只按一个点来处理
                    pointTrack.add(pointTrack.get(0));
                }

                CPointTrack ptSrc = pointTrack.get(0);

                float pixelX = ptSrc.x * annotDpi / inSampleSize / 1440f;
                float pixelY = ptSrc.y * annotDpi / inSampleSize / 1440f;
                // 走到这里说明，path的长度(pathLength)小于10像素了
                // 用一个点来代表这一段距离，其实用线也是可以的
                canvas.drawLine(pixelX, pixelY, pixelX + 1, pixelY + 1, eraserPaint);

                if (pointTrack.size() > 2) {
                    pointTrack.clear();
                    // 重新放入两个点，用来表示要画一个点
                    pointTrack.add(ptSrc);
                    pointTrack.add(ptSrc);
                }
            }
        }

        // Widths are sent in annotation units that match setPenWidth: 44 units is 2.75 px at 90
        // dpi. The eraser is sent as 420 units.
        if (annotKind == 1 || annotKind == 7) {
            currentAnnot.nColorPen = ColorUtils.toAnnotColor(penPaint.getColor());
            switch (penWidthLevel) {
                case 1:
                    currentAnnot.nPenWidth = 44;
                    break;
                case 2:
                    currentAnnot.nPenWidth = 104;
                    break;
            }
        } else if (annotKind == 4) {
            currentAnnot.nColorPen = ColorUtils.toAnnotColor(eraserPaint.getColor());
            currentAnnot.nPenWidth = 420;
        }
        currentAnnot.nThisKind = annotKind;

        // The same list object is shared, so a later clear of pointTrack also empties this
        // annotation's list.
        currentAnnot.pointList = pointTrack;

        if (annotCallback != null) {
            // In handwriting mode the first commit stores the index returned by createRemoteAnnot,
            // and the periodic commits that follow update that annotation. Otherwise each commit
            // creates a new annotation and the index is not kept.
            if (handwriting) {
                if (currentAnnot.nRemoteCreateIndex == 0) {
                    currentAnnot.nRemoteCreateIndex = annotCallback.createRemoteAnnot(currentAnnot);
                } else
                    annotCallback.updateRemoteAnnot(currentAnnot);
            } else {
                annotCallback.createRemoteAnnot(currentAnnot);
            }
        }
        invalidate();
    }

    private void initTouchSlop(Context context) {
        // touchSlop decides when a move becomes a pan; flingVelocityMax caps pan fling speed.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.flingVelocityMax = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    public void setZoomControl(final ZoomControl control) {
        // Registers this view as the control's refresh listener, which is how refreshRegion is
        // reached. A null control throws NullPointerException here.
        this.zoomControl = control;
        zoomControl.setRefreshListener(this);
    }

    public Rect getRectSrc() {
        // Returns the live rect that every computeSrcRect call rewrites.
        return srcRect;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Events are consumed but ignored until both zoom objects are set.
        if (zoomControl == null || zoomState == null)
            return true;
        boolean retval = true;
        // Masking keeps the pointer index out of the action, so secondary fingers arrive as
        // ACTION_POINTER_DOWN/UP.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        float y = event.getY();
        // x2/y2 hold the first pointer's position and anchor two-finger panning while annotating.
        float x2 = event.getX(0);
        float y2 = event.getY(0);
        if(event.getPointerCount() == 2){
            Log.i("onTouchEvent", "onTouchEvent = point 2");
            x2 = event.getX(0);
            y2 = event.getY(0);
        }

        // Created lazily on the first event after a recycle; up, secondary up in annotation mode,
        // and cancel recycle it.
        if (null == this.velocityTracker) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                secondFingerPan = false;
                // A down outside the image while annotating is flagged and consumed; nothing is
                // recorded and the tap logic is not fed.
                if (annotating && !dstRect.contains((int) x, (int) y)) {
                    outsideTouch = true;
                    return true;
                }
                if (annotating) {
                    zoomControl.stopFling();
                    clampZoomState();
                    // Starts the periodic commit: message 4 carries true, so its handler reposts
                    // itself every 200 ms until flushPendingStroke or removeDelayedMessages
                    // removes it.
                    if (this.annotKind == 1 && !drawArrow && handwriting)//单指传送
                    {
                        //移除前面其他消息
                        removeDelayedMessages();
                        Message delay = Message.obtain();
                        delay.what = 4;
                        delay.obj = true;//deliver up message;
                        this.delayedHandler.sendMessageDelayed(delay, 200);
                    }
                    if (pointTrack.size() > 0) {
                        pointTrack.clear();
                    }
                    // A null sync info aborts the down before drawingStroke is set, so later moves
                    // add no points.
                    this.downSyncInfo = annotCallback.getSyncInfo();
                    if (this.downSyncInfo == null)
                        return true;

                    drawingStroke = true;
                    penPath.moveTo(x, y);
                    final int bitmapWidth = imageWidth;
                    final int bitmapHeight = imageHeight;
                    final int w = getWidth();
                    final int h = getHeight();
                    final float panX = zoomState.getFocusX();
                    float panY = zoomState.getFocusY();
                    final float _zoom = zoomState.getZoom();
                    // Screen to cache: x / zoom + panX * imageWidth - viewWidth / (2 * zoom). With
                    // x 500, zoom 2, panX 0.5, image 1000 and view 1000, that is 250 + 500 - 250 =
                    // 500, which is 8000 units at 90 dpi.
                    strokePath.moveTo((x / _zoom + panX * bitmapWidth - w / (2 * _zoom)), (y
                            / _zoom + panY * bitmapHeight - h / (2 * _zoom)));
                    pointTrack.add(new CPointTrack(
                            ((int) ((int) ((x / _zoom + panX
                                    * bitmapWidth
                                    - w / (2 * _zoom))
                                    * 1440 * inSampleSize)) / annotDpi),
                            ((int) ((y / _zoom + panY
                                    * bitmapHeight - h
                                    / (2 * _zoom)) * 1440 * inSampleSize))
                                    / annotDpi));
                }
                zoomControl.stopFling();
                // prevX/prevY keep the down position for slop checks; lastX/lastY follow each
                // move.
                prevX = lastX = x;
                prevY = lastY = y;
                this.onGestureDown(event, annotating);
                break;
            case MotionEvent.ACTION_MOVE: {
                // onGestureMove returns false while an arrow tap is pending, and then the move is
                // ignored entirely.
                if (this.onGestureMove(event))
                    if (!pointerUp && touchActive) {//对于抬起多指的操作禁用move
                        if (!annotating && !drawArrow) {
                            // onMeasure sets lastX to -1, so the first move after a remeasure
                            // anchors at itself instead of jumping.
                            if (-1.0f == lastX) {
                                lastX = x;
                            }
                            // Deltas are fractions of the view size, and the sign is flipped so
                            // the content follows the finger.
                            final float distanceX = (x - lastX) / getWidth();
                            final float distanceY = (y - lastY) / getHeight();

                            if (gestureMode == enumGestureMode.PAN) {
                                recycleRegionBitmap();
                                zoomControl.scrollBy(-distanceX, -distanceY);
                            } else if (gestureMode == enumGestureMode.PINCHZOOM) {
                                // The multiplier is the current distance over the previous one,
                                // applied around the midpoint recorded when the second finger
                                // landed.
                                final float pinchDistance = getPinchDistance(event);
                                if (pinchDistance > 10) {
                                    final float multiplier = (pinchDistance / lastPinchDistance);
                                    final float relativeMoveX = pinchMidpoint.x / getWidth();
                                    final float relativeMoveY = pinchMidpoint.y / getHeight();
                                    zoomControl.zoomAt(multiplier, relativeMoveX, relativeMoveY);
                                    lastPinchDistance = pinchDistance;
                                    recycleRegionBitmap();
                                }
                            } else {
                                // Once the total distance from the down point reaches touchSlop
                                // the mode becomes PAN; scrolling starts on the next move.
                                final float deltaX = prevX - x;
                                final float deltaY = prevY - y;
                                final float dist = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                                if (dist >= touchSlop) {
                                    gestureMode = enumGestureMode.PAN;
                                }
                            }
                            lastX = x;
                            lastY = y;
                        } else {
                            if (!doubleTapInProgress && !outsideTouch) {
                                if (annotating && !dstRect.contains((int) x, (int) y))//图片外不处理
                                    return true;
                                // While annotating, two fingers pan the page as long as at most
                                // one stroke point exists. The first pointer drives the pan, and
                                // the break keeps it from adding stroke points.
                                if (event.getPointerCount() == 2 && pointTrack.size() <= 1) {//无多点作业且开启了两指底图平移
                                    secondFingerPan = true;
                                    final float distanceX = (x2 - lastX) / getWidth();
                                    final float distanceY = (y2 - lastY) / getHeight();

                                    if (gestureMode == enumGestureMode.PAN) {
                                        recycleRegionBitmap();
                                        zoomControl.scrollBy(-distanceX, -distanceY);
                                    } else {
                                        final float deltaX = prevX - x2;
                                        final float deltaY = prevY - y2;
                                        final float dist = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                                        if (dist >= touchSlop) {
                                            gestureMode = enumGestureMode.PAN;
                                        }
                                    }
                                    lastX = x2;
                                    lastY = y2;

                                    break;
                                }
                                // Arrow mode and two-finger mode record no stroke points.
                                if (drawArrow)
                                    break;
                                if (multiTouchActive)
                                    break;
                                if (gestureMode == enumGestureMode.PINCHZOOM) {
                                    final float pinchDistance = getPinchDistance(event);
                                    if (pinchDistance > 10) {
                                        final float multiplier = (pinchDistance / lastPinchDistance);
                                        final float relativeMoveX = pinchMidpoint.x
                                                / getWidth();
                                        final float relativeMoveY = pinchMidpoint.y
                                                / getHeight();
                                        zoomControl.zoomAt(multiplier, relativeMoveX,
                                                relativeMoveY);
                                        lastPinchDistance = pinchDistance;
                                    }
                                } else {
                                    if (secondFingerPan) break;
                                    if (!drawingStroke) break;
                                    if (multiTouchActive)
                                        break;
                                    // Each segment uses the previous point as its control point,
                                    // so it lies straight between the two samples; pathLength adds
                                    // that straight distance.
                                    penPath.quadTo(lastX, lastY, x, y);
                                    this.pathLength += Math.sqrt((lastX - x)
                                            * (lastX - x) + (lastY - y)
                                            * (lastY - y));
                                    final int bitmapWidth = imageWidth;
                                    final int bitmapHeight = imageHeight;
                                    final int w = getWidth();
                                    final int h = getHeight();
                                    final float panX = zoomState.getFocusX();
                                    final float panY = zoomState.getFocusY();
                                    final float _zoom = zoomState.getZoom();
                                    // The same segment is mapped into cache pixels with the
                                    // formula used on down, so the committed path matches what was
                                    // shown.
                                    strokePath
                                            .quadTo(lastX
                                                            / _zoom
                                                            + panX
                                                            * bitmapWidth
                                                            - w
                                                            / (2 * _zoom),
                                                    lastY
                                                            / _zoom
                                                            + panY
                                                            * bitmapHeight
                                                            - h
                                                            / (2 * _zoom),
                                                    x / _zoom + panX
                                                            * bitmapWidth
                                                            - w / (2 * _zoom),
                                                    y / _zoom + panY
                                                            * bitmapHeight
                                                            - h / (2 * _zoom));
                                    // Each point is truncated to whole annotation units after the
                                    // 1440 * inSampleSize / annotDpi conversion.
                                    pointTrack.add(new CPointTrack(
                                            ((int) ((int) ((x / _zoom + panX
                                                            * bitmapWidth
                                                            - w / (2 * _zoom))
                                                            * 1440 * inSampleSize)) / annotDpi),
                                            ((int) ((y / _zoom + panY
                                                    * bitmapHeight - h
                                                    / (2 * _zoom)) * 1440 * inSampleSize))
                                                    / annotDpi));
                                    lastX = x;
                                    lastY = y;
                                    invalidate();
                                }
                            }
                        }
                    }
            }
            break;
            case MotionEvent.ACTION_UP:
            // The tap logic runs first so arrow placement and swipe detection see this up before
            // the stroke state is cleared.
            onGestureUp(event);
                if (annotating) {
                    //防止超出图片的笔画绘画
                    outsideTouch = false;
                    drawingStroke = false;
                    this.upSyncInfo = annotCallback.getSyncInfo();
                    if (this.upSyncInfo == null)
                        return true;
                    // Ends the stroke for kinds 1, 4 and 7, and then resets the length for the
                    // next one.
                    flushPendingStroke();
                    Log.i("MotionEvent", "pathLength =" + pathLength);
                    pathLength = 0;
                    // After a two-finger gesture with the pen, scrolling is locked again; it was
                    // unlocked when the second finger landed.
                    if (multiTouchActive && this.annotKind == 1) {
                        if (annotCallback != null) annotCallback.setScrollLocked(true);
                    }
                    multiTouchActive = false;
                }

                // A pan fling is thrown only outside annotation mode and after the pinch
                // suppression has expired. The velocity is divided by the view size to match
                // scrollBy's fractions.
                if (gestureMode == enumGestureMode.PAN) {
                    if (!annotating) {
                        final long milliTime = System.currentTimeMillis();
                        if (pinchSuppressUntil < milliTime) {
                            this.velocityTracker.computeCurrentVelocity(1000,
                                    flingVelocityMax);

                            // When a swipe has already turned the page, the fling is replaced by a
                            // stop.
                            if (pageSwiping) {
                                pageSwiping = false;
                                if (zoomControl != null)
                                    zoomControl.fling(0, 0);
                            } else {
                                zoomControl.fling(
                                        -velocityTracker.getXVelocity()
                                                / getWidth(),
                                        -velocityTracker.getYVelocity()
                                                / getHeight());
                            }
                        }
                    }
                } else if (gestureMode != enumGestureMode.PINCHZOOM) {
                    // After an undefined gesture, a zero fling stops any earlier fling.
                    zoomControl.fling(0, 0); // stop any previous fling
                }
                gestureMode = enumGestureMode.UNDEFINED;
                velocityTracker.recycle();
                velocityTracker = null;
                pointerUp = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (annotating) {
                    // The second finger starts two-finger mode: the pan is anchored at the first
                    // pointer, scrolling is unlocked and the first finger's stroke is finished.
                    if (event.getPointerCount() == 2) {//设置两指起点位置
                        prevX = lastX = x2;
                        prevY = lastY = y2;
                        multiTouchActive = true;
                        if (annotCallback != null)
                            annotCallback.setScrollLocked(false);
                        flushPendingStroke();
                    }
                } else if (event.getPointerCount() > 1) {
                    // Pinch zoom starts only when the fingers are more than 10 px apart, which
                    // also keeps the later division by lastPinchDistance away from tiny values.
                    lastPinchDistance = getPinchDistance(event);
                    if (lastPinchDistance > 10) {
                        computeMidpoint(pinchMidpoint, event);
                        gestureMode = enumGestureMode.PINCHZOOM;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                if (annotating) {
                    // Lifting one of two fingers with no stroke in progress runs the same swipe
                    // and fling handling as a single-finger up. penPath then starts a new subpath
                    // at the anchor.
                    if (event.getPointerCount() == 2 && pointTrack.size() <= 1) {

                        this.velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        float velocityY = this.velocityTracker.getYVelocity();
                        float velocityX = this.velocityTracker.getXVelocity();

                        if ((Math.abs(velocityY) > this.minFlingVelocity)
                                || (Math.abs(velocityX) > this.minFlingVelocity)) {
                            if (null != this.currentDownEvent) {
                                this.handleFling(this.currentDownEvent, event, velocityX, velocityY);
                            } else {
                                Log.d(TAG, "\tif ( null == mCurrentDownEvent )");
                            }
                        }
                        if (gestureMode == enumGestureMode.PAN) {
                            final long milliTime = System.currentTimeMillis();
                            if (pinchSuppressUntil < milliTime) {
                                this.velocityTracker.computeCurrentVelocity(1000, flingVelocityMax);
                                if (pageSwiping) {
                                    pageSwiping = false;
                                    if (zoomControl != null)
                                        zoomControl.fling(0, 0);
                                } else {
                                    zoomControl.fling(
                                            -velocityTracker.getXVelocity()
                                                    / getWidth(),
                                            -velocityTracker.getYVelocity()
                                                    / getHeight());
                                }
                            }
                        }
                        penPath.moveTo(x2, y2);
                        velocityTracker.recycle();
                        velocityTracker = null;
                        pointerUp = false;
                    }
                } else {
                    // Ends the pinch and suppresses flings for 100 ms. pointerUp blocks moves from
                    // the remaining finger until the final up, and the new viewport is reported.
                    if (event.getPointerCount() > 1
                            && gestureMode == enumGestureMode.PINCHZOOM) {
                        pinchSuppressUntil = System.currentTimeMillis() + 100;
                    }
                    gestureMode = enumGestureMode.UNDEFINED;
                    penPath.reset();
                    strokePath.reset();
                    pointerUp = true;
                    syncViewport();
                }
                break;
            }

            default:
                // Cancel and any other action reset all gesture state, discard the live paths and
                // clear pending tap messages.
                pointerUp = false;
                velocityTracker.recycle();
                velocityTracker = null;
                gestureMode = enumGestureMode.UNDEFINED;
                penPath.reset();
                strokePath.reset();
                cancelPendingGestures();
                break;
        }

        return retval;
    }

    private float getPinchDistance(final MotionEvent event) {
        // Distance between the first two pointers; returns 0 with a single pointer.
        if (event.getPointerCount() <= 1) {
            return 0f;
        }
        final float x = event.getX(0) - event.getX(1);
        final float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void computeMidpoint(final PointF target, final MotionEvent event) {
        target.set((event.getX(0) + event.getX(1)) / 2,
                (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Set only when the second finger lands, so the pinch zooms around that point for the whole
     * gesture.
     */
    private PointF pinchMidpoint = new PointF();

    private VelocityTracker velocityTracker;

    private static final String TAG = "ImageZoomView";

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public boolean canScrollHorizontally(int direction) {
        // While annotating, the view reports that it can scroll horizontally in every direction,
        // so a parent that asks does not take the drag. Otherwise it is scrollable only above zoom
        // 1.05.
        if (annotating) return true;
        final boolean atEndOfScale = zoomControl.getState().getZoom() <= 1.05;
        return !atEndOfScale;
    }

    /**
     * lastX/lastY are the previous move position and prevX/prevY the down anchor. drawAnnotation
     * also uses prevX/prevY as its path cursor and overwrites them.
     */
    private float lastX, lastY, prevX, prevY;

    private enum enumGestureMode {
        UNDEFINED, PAN, PINCHZOOM
    }

    public void drawAnnotation(CTBAntObj antobj) {
        // Points arrive in annotation units; for example, 8000 at 90 dpi with inSampleSize 1 is
        // 8000 * 90 / 1440 = 500 cache pixels.
        if (!this.drawCacheBitmap)
            return;
        if (antobj.pointList.size() <= 0)
            return;
        CPointTrack ptSrc = antobj.pointList.get(0);
        float startX = ptSrc.x * annotDpi / (inSampleSize * 1440f);
        float startY = ptSrc.y * annotDpi / (inSampleSize * 1440f);
        if (antobj.nThisKind == 6)//draw arrow
        {
            if (arrowBitmap != null) {
                float x = antobj.ptCur.x * annotDpi / (inSampleSize * 1440f);
                float y = antobj.ptCur.y * annotDpi / (inSampleSize * 1440f);
                // The arrow shrinks with inSampleSize, but never by more than 1.5. A 120x60 arrow
                // at inSampleSize 2 becomes 80x40, with its right edge on the point and centered
                // vertically on it.
                float scaleF = inSampleSize > 1.5 ? 1.5f : inSampleSize;
                arrowRect.left = (int) (x - arrowBitmap.getWidth() / scaleF);
                arrowRect.top = (int) (y - arrowBitmap.getHeight() / 2 / scaleF);
                arrowRect.right = (int) (x);
                arrowRect.bottom = (int) (y + arrowBitmap
                        .getHeight() / 2 / scaleF);
                canvas.drawBitmap(arrowBitmap, new Rect(0, 0, arrowBitmap
                        .getWidth(), arrowBitmap.getHeight()), arrowRect, bitmapPaint);
                arrowTextPaint.setTextSize(arrowTextSize / scaleF);
                // The name is cut with an ellipsis to the arrow width minus 15 px, scaled by the
                // same factor.
                String dstName = (String) TextUtils
                        .ellipsize(antobj.szDisplayname, arrowTextPaint,
                                (arrowBitmap.getWidth() - 15) / scaleF,
                                TextUtils.TruncateAt.END);
                Paint.FontMetricsInt fm = arrowTextPaint.getFontMetricsInt();
                // Font metrics place the baseline so the text sits vertically centered in
                // arrowRect.
                int baseline = arrowRect.top
                        + ((arrowRect.bottom - arrowRect.top) - fm.bottom + fm.top)
                        / 2 - fm.top;
                canvas.drawText(dstName, (float) arrowRect.left + 1, baseline,
                        arrowTextPaint);

            }
            invalidate();
            return;
        } else if (5 == antobj.nThisKind) {//draw Text
            this.textPaint.setColor(ColorUtils.toPaintColor(antobj.nColorPen));
            // The text size is nPenWidth / inSampleSize, and lines wrap at the unscaled width of
            // rcTextRect. The layout is drawn offset by +2, -4 from the first point.
            this.textPaint.setTextSize(antobj.nPenWidth / this.inSampleSize);
            String text = ((CTBAntObjText) antobj).szText;
            StaticLayout textLayout = new StaticLayout(text, textPaint,
                    ((CTBAntObjText) antobj).rcTextRect.width(), Layout.Alignment.ALIGN_NORMAL, 0.9f, -0.5f, true);
            canvas.save();
            canvas.translate(startX + 2, startY - 4);
            textLayout.draw(canvas);
            canvas.restore();
            invalidate();
            return;
        }
        annotPath.moveTo(startX, startY);
        this.prevX = startX;
        this.prevY = startY;
        boolean computed = false;
        // For kinds 1, 4 and 7, a list of at most three points whose first two are equal is the
        // dot encoding from commitStroke, and it is drawn as a 1 px diagonal.
        if ((antobj.nThisKind == 7 || antobj.nThisKind == 1 || antobj.nThisKind == 4)
                && (antobj.pointList.size() <= 3)) {
            if ((antobj.pointList.size() > 1)
                    && ptSrc.equals(antobj.pointList.get(1))) {
                annotPath.quadTo(this.prevX, this.prevY, this.prevX + 1f, this.prevY + 1f);
                computed = true;
                this.prevX += 1f;
                this.prevY += 1f;
            }
        }
        if (!computed) {
            for (int i = 1; i < antobj.pointList.size(); i++) {
                float x = antobj.pointList.get(i).x * annotDpi / (inSampleSize * 1440f);
                float y = antobj.pointList.get(i).y * annotDpi / (inSampleSize * 1440f);
                annotPath.quadTo(this.prevX, this.prevY, x, y);
                this.prevX = x;
                this.prevY = y;
            }
        }
        // Width in units converted to cache pixels, with a minimum of 1: 44 units at 90 dpi is
        // 2.75 px.
        float pWidth = antobj.nPenWidth
                * annotDpi / (inSampleSize * 1440f);
        final float minPenWidth = 1f;
        if (pWidth < minPenWidth)
            pWidth = minPenWidth;
        markerPaint.setStrokeWidth(pWidth);

        // Kind 1 draws opaque, kind 7 at alpha 120 and kind 4 erases at the annotation's width.
        // For any other kind the path is built and then discarded.
        if (antobj.nThisKind == 1) {
            markerPaint.setColor(ColorUtils.toPaintColor(antobj.nColorPen));
            canvas.drawPath(annotPath, markerPaint);
        } else if (antobj.nThisKind == 4) {
            float width = eraserPaint.getStrokeWidth();
            eraserPaint.setStrokeWidth(pWidth);
            canvas.drawPath(annotPath, eraserPaint);
            eraserPaint.setStrokeWidth(width);

        } else if (antobj.nThisKind == 7) {
            markerPaint.setColor(ColorUtils.toPaintColor(antobj.nColorPen));
            markerPaint.setAlpha(120);
            canvas.drawPath(annotPath, markerPaint);
        }
        // Resetting the path keeps the next annotation's segments from joining this one.
        annotPath.reset();
        invalidate();
    }

    public void setThisKind(int kind) {
        this.annotKind = kind;
        // Kind 7 gives a translucent pen. Kind 0 turns off annotating and two-finger mode, and any
        // other kind turns annotating on.
        if (7 == this.annotKind) {
            this.penPaint.setAlpha(120);
        } else {
            this.penPaint.setAlpha(0xFF);
        }
        if (0 == kind) {
            annotating = false;
            multiTouchActive = false;
        } else {
            annotating = true;
        }
    }

    public int getThisKind() {
        return this.annotKind;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first measure only records the width. Later measures call refreshZoom(false) when
        // the width changed and refreshZoom(true) when it did not, and they set lastX to -1 so the
        // next pan re-anchors.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        if (lastMeasuredWidth == -1) {
            lastMeasuredWidth = width;
        } else {
            if (zoomControl == null)
                return;
            if (width != lastMeasuredWidth) {
                zoomControl.refreshZoom(false);
            } else {
                zoomControl.refreshZoom(true);
            }
            lastMeasuredWidth = width;
            lastX = -1.0f;
        }
    }

    public void setPenColor(int color) {
        // setColor also replaces the paint's alpha, so the kind-7 transparency is applied again
        // afterward.
        textPaint.setColor(color);
        penPaint.setColor(color);
        if (7 == this.annotKind) {
            this.penPaint.setAlpha(120);
        } else {
            this.penPaint.setAlpha(0xFF);
        }
    }

    public void setPenWidth(int widthIndex) {
        // Pen widths are defined in annotation units (44 and 104) and converted with the current
        // annotDpi and inSampleSize. Any other index leaves the width unchanged.
        penWidthLevel = widthIndex;
        switch (penWidthLevel) {
            case 1:
                penPaint.setStrokeWidth(44f * annotDpi
                        / (inSampleSize * 1440f));
                break;
            case 2:
                penPaint.setStrokeWidth(104f * annotDpi
                        / (inSampleSize * 1440f));
                break;
        }
    }

    public void clearAnnotations(boolean isSwitchPage, boolean isCancelled) {
        // Painting the whole cache with CLEAR makes it fully transparent; the xfermode is removed
        // afterward so later pen strokes draw normally. Without a cache bitmap, the canvas is left
        // alone.
        if (null != cacheBitmap) {
            penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(penPaint);
            penPaint.setXfermode(null);
        }
        if (this.undoStack != null && isSwitchPage)
            this.undoStack.clear();
        resetStroke(isCancelled);
        if (isCancelled) {
            this.drawingStroke = false;
        }
        invalidate();
    }

    private void commitArrow(final PointF arrowPoint) {
        // Without an arrow bitmap, nothing is sent. The point subtracts the bitmap width and half
        // its height from the numerator before the integer division; for example, x 100 with a 120
        // px arrow at 90 dpi gives (144000 - 120) / 90 = 1598.
        if (arrowBitmap == null)
            return;
        pointTrack.add(new CPointTrack(
                (int) (arrowPoint.x * inSampleSize * 1440
                        - arrowBitmap.getWidth()) / annotDpi,
                (int) (arrowPoint.y * inSampleSize * 1440
                        - arrowBitmap.getHeight() / 2) / annotDpi));
        currentAnnot.nThisKind = 6;

        currentAnnot.pointList = pointTrack;

        if (annotCallback != null) {
            annotCallback.sendAnnotation(currentAnnot);
            annotCallback.createRemoteAnnot(currentAnnot);
        }
        // The list is cleared after the callbacks return, so a callback that keeps the
        // annotation's point list sees it emptied.
        pointTrack.clear();
        if (annotCallback != null)
            annotCallback.flushAnnotations();
    }

    public void setBmpArrow(Bitmap bitmap) {
        // Without this bitmap, arrows are neither drawn nor committed.
        this.arrowBitmap = bitmap;
    }

    public void setAnnoateCallback(AnnotationCallback callback) {
        this.annotCallback = callback;
    }

    private void recycleRegionBitmap() {
        // Invalidates only when a region was actually recycled, so the background then shows
        // alone.
        if (this.regionBitmap != null && !this.regionBitmap.isRecycled()) {
            regionBitmap.recycle();
            regionBitmap = null;
            invalidate();
        }
    }

    private void recycleDecoder() {
        if (this.regionDecoder != null && !this.regionDecoder.isRecycled()) {
            regionDecoder.recycle();
            regionDecoder = null;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public void refreshRegion() {
        // Skipped while annotating. The viewport is reported even when no decoder exists.
        if (annotating)
            return;
        syncViewport();
        if (regionDecoder == null)
            return;
        recycleRegionBitmap();
        // srcRect, scaled by ratioX/ratioY, gives the region in decoder pixels.
        final Rect rect = new Rect((int)(srcRect.left * ratioX), (int) (srcRect.top * ratioY),
                (int)(srcRect.right * ratioX),(int) (srcRect.bottom * ratioY));
        final int regionWidth = rect.width();
        final int regionHeight = rect.height();
        int sampleSize = 1;
        int samW = regionWidth, samH = regionHeight;
        // The sample size doubles until the region fits the view. For 4000x3000 in a 1080x1920
        // view: 2000x1500, then 1000x750, so it ends at 4.
        while (samW > getWidth() || samH > getHeight()) {
            samW = samW / 2;
            samH = samH / 2;
            sampleSize = sampleSize * 2;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try {
            // On OutOfMemoryError or IllegalArgumentException the region stays null and only the
            // background shows.
            regionBitmap = regionDecoder.decodeRegion(rect, options);
        } catch (OutOfMemoryError ex) {
            regionBitmap = null;
            return;
        } catch (IllegalArgumentException ex) {
            regionBitmap = null;
            return;
        }
        invalidate();
    }

    public void setIsDrawArrow(boolean isDrawArrow) {
        this.drawArrow = isDrawArrow;
    }

    public void setIsLongpressEnabled(boolean isLongpressEnabled) {
        this.longPressEnabled = isLongpressEnabled;
    }

    public void setOnDoubleTapListener(GestureListener onDoubleTapListener) {
        // Single-tap confirmation (message 3) is scheduled only while a listener is set.
        this.gestureListener = onDoubleTapListener;
    }

    private void initScaledConfig(Context context, boolean ignoreMultitouchDistance) {
        longPressEnabled = true;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // Stored squared so onGestureMove can compare squared distances directly.
        this.touchSlopSquare = (touchSlop * touchSlop);
        this.doubleTapSlopSquare = (doubleTapSlop * doubleTapSlop);
    }

    private void removeDelayedMessages() {
        // Cancels the periodic handwriting commit (message 4) and the deferred short-stroke commit
        // (message 5); arrow messages are left in place.
        if (this.delayedHandler.hasMessages(4))
            this.delayedHandler.removeMessages(4);
        if (this.delayedHandler.hasMessages(5))
            this.delayedHandler.removeMessages(5);
    }

    private void handleArrowTap(PointF arrowPos) {
        // Cancels the pending single-tap confirmation and sets singleTapPending, which makes the
        // next move do nothing and the next up clear the flag.
        this.gestureHandler.removeMessages(3);
        this.singleTapPending = true;
        commitArrow(arrowPos);
    }

    private void handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A leftward swipe asks for the next page and counts as success only when the result is
        // above 1; a rightward swipe counts when pagePrevious returns 0 or more. On success the
        // focus moves to x -0.5 or 1.5 and observers are notified.
        if (e1.getX() - e2.getX() > this.swipeDistanceThreshold
                && Math.abs(velocityX) > this.swipeVelocityThreshold) {

            if (annotCallback != null) {
                if (1 < annotCallback.pageNext()) {
                    this.pageSwiping = true;
                    this.zoomState.setFocusX(-0.5f);
                    this.zoomState.setFocusY(0.5f);
                    this.zoomState.notifyObservers();
                }
            }
        } else if (e2.getX() - e1.getX() > this.swipeDistanceThreshold
                && Math.abs(velocityX) > this.swipeVelocityThreshold) {

            if (annotCallback != null) {
                if (annotCallback.pagePrevious() >= 0) {
                    this.pageSwiping = true;
                    this.zoomState.setFocusX(1.5f);
                    this.zoomState.setFocusY(0.5f);
                    this.zoomState.notifyObservers();
                }
            }
        }
    }

    private boolean isDoubleTap(MotionEvent e1, MotionEvent e2, MotionEvent e3) {

        // Accepts a tap as the second of a double tap while the window is still open and the new
        // down comes within doubleTapTimeout of the previous up.
        if (!inDoubleTapWindow)
            return false;

        long timePassed = e3.getEventTime() - e2.getEventTime();

        return timePassed <= doubleTapTimeout;
    }


    private void cancelPendingGestures() {

        // Drops all tap messages and clears every tap flag, so no tap or double tap fires for a
        // cancelled gesture.
        this.gestureHandler.removeMessages(1);
        this.gestureHandler.removeMessages(2);
        this.gestureHandler.removeMessages(3);

        doubleTapInProgress = false;
        waitingForTap = false;
        inDoubleTapWindow = false;

        if (this.singleTapPending)
            singleTapPending = false;

    }


    /**
     * Callbacks from the built-in tap logic: onSingleTapConfirmed and onDoubleTap receive the
     * saved down event, and onDoubleTapEvent receives each event of the second tap.
     */
    public interface GestureListener {

        boolean onSingleTapConfirmed(MotionEvent motionEvent);

        boolean onDoubleTap(MotionEvent motionEvent);

        boolean onDoubleTapEvent(MotionEvent motionEvent);
    }


    /**
     * Returns false from every case.
     */
    private class DelayedMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    ImageZoomView.this.commitStroke();
                    // Reposts itself only when obj is true, which is how the 200 ms handwriting
                    // loop keeps going until the message is removed.
                    if ((Boolean) msg.obj) {
                        Message delay = Message.obtain();
                        delay.what = 4;
                        delay.obj = true;//deliver up message;
                        ImageZoomView.this.delayedHandler.sendMessageDelayed(delay, 200);
                    }
                    break;
                case 5:
                    ImageZoomView.this.commitStroke();
                    ImageZoomView.this.resetStroke(true);
                    break;
                case 6:
                    // Places an arrow only in arrow mode, outside two-finger panning, with long
                    // press enabled and inside the image. The up position is mapped to cache
                    // pixels with the formula onTouchEvent uses.
                    if (ImageZoomView.this.drawArrow
                            && (!ImageZoomView.this.secondFingerPan)
                            && (ImageZoomView.this.longPressEnabled))
                    {
                        final int x = msg.arg1;
                        final int y = msg.arg2;
                        if (ImageZoomView.this.dstRect.contains(x, y)) {

                            final int bitmapWidth = imageWidth;
                            final int bitmapHeight = imageHeight;
                            final int w = ImageZoomView.this.getWidth();
                            final int h = ImageZoomView.this.getHeight();
                            final float panX = ImageZoomView.this.zoomState.getFocusX();
                            final float panY = ImageZoomView.this.zoomState.getFocusY();
                            final float zoom = ImageZoomView.this.zoomState.getZoom();

                            float x1 = x / zoom + panX * bitmapWidth - w / (2f * zoom);
                            float y1 = y / zoom + panY * bitmapHeight - h / (2f * zoom);
                            ImageZoomView.this.handleArrowTap(new PointF(x1, y1));
                        }
                    }
                    break;
            }

            return false;
        }
    }

    private void onGestureDown(MotionEvent motionEvent, boolean canScroll) {
        if (this.gestureListener != null) {
            // A second down while the confirmation is still pending and within the double-tap
            // limits is a double tap. It also removes the arrow message queued by the first up, so
            // a double tap places no arrow.
            boolean hadTapMessage = this.gestureHandler.hasMessages(3);

            if (hadTapMessage)
                this.gestureHandler.removeMessages(3);

            if ((this.currentDownEvent != null) && (this.previousUpEvent != null)
                    && (hadTapMessage) && (isDoubleTap(this.currentDownEvent, this.previousUpEvent, motionEvent))) {
                this.doubleTapInProgress = true;
                this.gestureListener.onDoubleTap(this.currentDownEvent);
                //避免发送多余的up消息
                this.delayedHandler.removeMessages(6);
                Log.d(TAG, "_onGestureDown, onDoubleTap");
                this.gestureListener.onDoubleTapEvent(motionEvent);
                Log.d(TAG, "_onGestureDown, onDoubleTapEvent");
            } else {
                // Otherwise the single tap is confirmed by message 3 after doubleTapTimeout,
                // unless a move or a second tap cancels it first.
                this.gestureHandler.sendEmptyMessageDelayed(3, doubleTapTimeout);
            }

        }

        if (this.currentDownEvent != null) {
            this.currentDownEvent.recycle();
        }

        // A copy is kept because the framework reuses the event object after dispatch.
        this.currentDownEvent = MotionEvent.obtain(motionEvent);
        this.waitingForTap = true;
        this.inDoubleTapWindow = true;
        this.singleTapPending = false;
    }

    private void onGestureUp(MotionEvent motionEvent) {
        // In arrow mode, every up outside a double tap schedules placement 200 ms later at the up
        // position.
        if (this.drawArrow && !this.doubleTapInProgress) {
            Message delay = Message.obtain();
            delay.what = 6;
            delay.arg1 = (int) motionEvent.getX();
            delay.arg2 = (int) motionEvent.getY();
            this.delayedHandler.sendMessageDelayed(delay, 200);
        }

        MotionEvent currentEvent = MotionEvent.obtain(motionEvent);

        if (this.doubleTapInProgress) {
            this.gestureListener.onDoubleTapEvent(motionEvent);
            Log.d(TAG, "_onGestureUp, onDoubleTapEvent");
        } else if (this.singleTapPending) {
            this.gestureHandler.removeMessages(3);
            singleTapPending = false;
        } else if (this.secondFingerPan || (!this.pointerUp && !this.annotating && !this.drawArrow)) {

            //do not double tap_up
            this.delayedHandler.removeMessages(6);
            this.velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            float velocityY = this.velocityTracker.getYVelocity();
            float velocityX = this.velocityTracker.getXVelocity();

            if ((Math.abs(velocityY) > this.minFlingVelocity)
                    || (Math.abs(velocityX) > this.minFlingVelocity)) {
                if (null != this.currentDownEvent) {
                    this.handleFling(this.currentDownEvent, motionEvent, velocityX, velocityY);
                } else {
                    Log.d("ImageZoomView", "\tif ( null == mCurrentDownEvent )");
                }
            }
        }

        if (this.previousUpEvent != null) {
            this.previousUpEvent.recycle();
        }

        // Kept as the reference up time for the next isDoubleTap check.
        this.previousUpEvent = currentEvent;

        this.doubleTapInProgress = false;
        this.gestureHandler.removeMessages(2);
    }

    private boolean onGestureMove(MotionEvent motionEvent) {

        // While an arrow tap is pending, moves do nothing and return false.
        if (this.singleTapPending) {
            return false;
        }

        float x = motionEvent.getX();
        float y = motionEvent.getY();

        if (this.doubleTapInProgress) {
            this.gestureListener.onDoubleTapEvent(motionEvent);
            this.gestureHandler.removeMessages(2);
            Log.d("ImageZoomView", "_onGestureMove, onDoubleTapEvent");
        } else if (this.waitingForTap) {
            int deltaX = (int) (x - this.currentDownEvent.getX());
            int deltaY = (int) (y - this.currentDownEvent.getY());
            int distance = (deltaX * deltaX + deltaY * deltaY);
            // Past touch slop the touch is no longer a tap, and its confirmation messages are
            // removed. Past 20 px the double-tap window also closes.
            if (distance > this.touchSlopSquare) {
                this.waitingForTap = false;

                this.gestureHandler.removeMessages(3);
                this.gestureHandler.removeMessages(1);
                this.gestureHandler.removeMessages(2);
            }

            if (distance > this.moveCancelSquare) {
                this.inDoubleTapWindow = false;
            }
        }

        return true;
    }



    /**
     * createRemoteAnnot returns an index kept for later updates. A null getSyncInfo stops a
     * stroke. setScrollLocked is called with false when a second finger lands and with true after
     * a two-finger pen gesture ends.
     */
    public interface AnnotationCallback {
        void onViewportChanged(Rect rect);

        void sendAnnotation(CTBAntObj antObj);

        void setScrollLocked(boolean isLocked);

        int createRemoteAnnot(CTBAntObj antObj);

        int updateRemoteAnnot(CTBAntObj antObj);

        void flushAnnotations();

        int pagePrevious();

        int pageNext();

        TBSyncInfo getSyncInfo();

        void onLayoutChanged();
    }

    /**
     * Handles message 3, posted by setViewRect, by decoding the region for the current viewport.
     */
    private class RefreshMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 3:
                    ImageZoomView.this.refreshRegion();
                    break;

                default:
                    return false;
            }

            return false;
        }

    }

    private class GestureMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 does nothing, message 2 places an arrow at the PointF in obj, and message
            // 3 confirms a single tap. Any other code throws.
            switch (msg.what) {
                case 1:

                    break;
                case 2:
                    ImageZoomView.this.handleArrowTap((PointF) msg.obj);
                    break;
                case 3:
                    if (ImageZoomView.this.gestureListener != null) {
                        ImageZoomView.this.gestureListener
                                .onSingleTapConfirmed(ImageZoomView.this.currentDownEvent);
                    }
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }

            return true;
        }
    }
}
