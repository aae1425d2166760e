package renmelio.core.ant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.LinkedHashMap;
import java.util.Map;

import tb.base.cache.BitmapCache;

/**
 * Stand-in for the conference SDK's whiteboard picture drawer: draws the pictures placed on a
 * whiteboard (positions in 1440-per-inch units) onto its canvas, and redraws them when one moves
 * or goes.
 */
public class AntWbDrawer {
	private final BitmapCache cache;
	private final int dpi;
	private final Map<Integer, String> paths = new LinkedHashMap<Integer, String>();
	private final Map<Integer, Rect> positions = new LinkedHashMap<Integer, Rect>();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public AntWbDrawer(Context context, BitmapCache cache, int dpi) {
		this.cache = cache;
		this.dpi = dpi;
	}

	public void drawPicture(Canvas canvas, int picKey, String filePath, Rect position, long tickCount) {
		paths.put(picKey, filePath);
		positions.put(picKey, new Rect(position));
		draw(canvas, filePath, position);
	}

	public void movePicture(Canvas canvas, int picKey, Rect position) {
		if (paths.containsKey(picKey)) {
			positions.put(picKey, new Rect(position));
			redraw(canvas);
		}
	}

	public void removePicture(Canvas canvas, int picKey, String filePath) {
		paths.remove(picKey);
		positions.remove(picKey);
		redraw(canvas);
	}

	public void clear() {
		paths.clear();
		positions.clear();
	}

	private void redraw(Canvas canvas) {
		if (null == canvas) {
			return;
		}
		canvas.drawColor(Color.WHITE);
		for (Map.Entry<Integer, String> entry : paths.entrySet()) {
			draw(canvas, entry.getValue(), positions.get(entry.getKey()));
		}
	}

	private void draw(Canvas canvas, String filePath, Rect position) {
		if (null == canvas || null == filePath) {
			return;
		}
		Bitmap bitmap = cache.get(filePath);
		if (null == bitmap || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeFile(filePath);
			if (null == bitmap) {
				return;
			}
			cache.put(filePath, bitmap);
		}
		Rect dst = new Rect(position.left * dpi / 1440, position.top * dpi / 1440,
				position.right * dpi / 1440, position.bottom * dpi / 1440);
		canvas.drawBitmap(bitmap, null, dst, paint);
	}
}
