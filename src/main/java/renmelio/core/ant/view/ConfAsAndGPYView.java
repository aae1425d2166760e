/*
 * Shows one conference media stream on a translucent SurfaceView through TBConfMgr, and turns
 * horizontal flings into page-next or page-previous calls. startPlayVideo records the requested
 * media index, stream index and data type, but playback starts only once a surface holder exists.
 * A request made before surfaceCreated is therefore replayed from the stored fields when the
 * surface appears. surfaceChanged re-binds the render window, and surfaceDestroyed stops playback
 * before dropping the holder. playState, the three indices and surfaceHolder are shared by these
 * paths and guard against a double start or stop.
 */
package renmelio.core.ant.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tb.conf.api.TBConfMgr;
import com.tb.conf.api.struct.video.VideoPlayConfigure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfAsAndGPYView extends SurfaceView implements
		SurfaceHolder.Callback {

	private VideoPlayConfigure playConfigure = null;// 播放方式配置，可以是正常渲染，也可以是缩放和平移

	/**
	 * A value of -1 in mediaIndex or streamIndex means no stream has been chosen yet, and every
	 * call into confMgr is skipped while either is -1.
	 */
	private short mediaIndex = -1;
	private int streamIndex = -1;
	private int dataType = 0;
	/**
	 * 0 means stopped. It is set to 1 once doStartPlayVideo has issued its start calls, and reset
	 * to 0 by stopPlayVideo.
	 */
	private int playState = 0;
	private SurfaceHolder surfaceHolder = null;

	private GestureDetector gestureDetector = null;
	private TBConfMgr confMgr = null;

	private Logger logger = LoggerFactory.getLogger(ConfAsAndGPYView.class);

	public ConfAsAndGPYView(Context context, TBConfMgr confMgr) {
		super(context);
		this.confMgr = confMgr;
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// A fling counts only if it moves more than 100 pixels horizontally at
						// more than 3500 px/s. For example, down at x=500 and up at x=350 with
						// velocityX=-4000 is a 150 px leftward swipe and asks for the next page.
						if ((e1.getX() - e2.getX() > 100)
								&& (Math.abs(velocityX) > 3500)) {
							int ret = ConfAsAndGPYView.this.confMgr
									.AntPageNext(false);
							logger.debug("pageNext,ret," + ret);
						} else if ((e2.getX() - e1.getX() > 100)
								&& (Math.abs(velocityX) > 3500)) {
							int ret = ConfAsAndGPYView.this.confMgr
									.AntPagePrevious(false);
							logger.debug("pagePrevious,ret," + ret);
						}

						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Double taps are reported as handled but trigger nothing.
						return true;
					}
				});

		getHolder().addCallback(this);
		getHolder().setFormat(PixelFormat.TRANSLUCENT); // 使这个Surface支持透明

		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch is passed to the detector and consumed, so the view keeps receiving
				// the rest of each gesture after ACTION_DOWN.
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	// 创建Surface
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		logger.debug("surfaceCreated");
		if (null == holder) {
			return;
		}
		this.surfaceHolder = holder;
		// Replays any stream requested before the surface existed. With no earlier request, the -1
		// indices make this a no-op.
		startPlayVideo(mediaIndex, streamIndex, dataType, playConfigure);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (null == holder) {
			return;
		}
		if (-1 == mediaIndex || -1 == streamIndex) {
			return;
		}

		// Re-binds the current stream to the possibly resized surface. playState is not checked
		// here.
		int ret = confMgr.MediaUpdateRenderWindow(holder.getSurface(),
				mediaIndex, streamIndex, dataType, 1);
		logger.debug("surfaceChanged,MediaUpdateRenderWindow, ret," + ret);
	}

	// Surface被释放
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		logger.debug("surfaceDestroyed");
		// Must run before surfaceHolder is cleared, because stopPlayVideo needs the holder's
		// surface.
		stopPlayVideo(mediaIndex, streamIndex, dataType);
		this.surfaceHolder = null;

	}

	public void stopPlayVideo(short mediaIndex, int streamIndex, int dataType) {

		// Works on the stored fields, not on its arguments. It does nothing unless a stream is
		// playing on a live surface.
		if (0 != playState && null != this.surfaceHolder
				&& -1 != this.mediaIndex && -1 != this.streamIndex) {

			int ret = confMgr.MediaUpdateRenderWindow(
					this.surfaceHolder.getSurface(), this.mediaIndex,
					this.streamIndex, this.dataType, 1);
			logger.debug("stopPlayVideo,MediaUpdateRenderWindow, ret," + ret);

			ret = confMgr.MediaStopPlayVideo(this.mediaIndex, this.streamIndex,
					this.dataType);
			logger.debug("stopPlayVideo,MediaStopPlayVideo, ret," + ret);
			playState = 0;

		}

	}

	public void startPlayVideo(short mediaIndex, int streamIndex, int dataType,
			VideoPlayConfigure playConfigure) {
		if (0 == playState) {
			doStartPlayVideo(mediaIndex, streamIndex, dataType, playConfigure);
		} else if (this.mediaIndex != mediaIndex
				|| this.streamIndex != streamIndex || this.dataType != dataType) {
			stopPlayVideo(this.mediaIndex, this.streamIndex, this.dataType);
			doStartPlayVideo(mediaIndex, streamIndex, dataType, playConfigure);
		}
	}

	public int getDataType() {
		return this.dataType;
	}

	private void doStartPlayVideo(short mediaIndex, int streamIndex,
			int dataType, VideoPlayConfigure playConfigure) {
		// The fields are stored before the guard, so surfaceCreated can start this stream later
		// even when no surface exists yet.
		this.mediaIndex = mediaIndex;
		this.streamIndex = streamIndex;
		this.dataType = dataType;
		this.playConfigure = playConfigure;

		if (0 != playState || null == surfaceHolder || -1 == this.mediaIndex
				|| -1 == this.streamIndex) {
			return;
		}

		// Starts the stream, then attaches it to the surface. Both return codes are only logged.
		int ret = confMgr.MediaStartPlayVideo(this.mediaIndex,
				this.streamIndex, this.dataType, this.playConfigure);
		logger.debug("startPlayVideo,MediaStartPlayVideo, ret," + ret);

		ret = confMgr.MediaUpdateRenderWindow(surfaceHolder.getSurface(),
				this.mediaIndex, this.streamIndex, this.dataType, 1);
		logger.debug("startPlayVideo,MediaUpdateRenderWindow, ret," + ret);

		// Any non-zero playState marks the stream as playing, whatever its data type.
		playState = 1;
	}
}
