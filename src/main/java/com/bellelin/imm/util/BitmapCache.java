/*
 * Keeps one shared instance that caches decoded pictures by file path in an LRU cache bounded by
 * bytes, and also offers a reflective video thumbnail reader and a width-only comparator for
 * camera sizes. On a cache miss, get decodes through BitmapUtils and stores only non-null results.
 */
package com.bellelin.imm.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.util.LruCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * 位图缓存
 */
public class BitmapCache {

	private BitmapCache() {
	}

	private static BitmapCache mediaCache;

	/**
	 * Creates the shared instance on the first call and hands back that same object on every later
	 * call.
	 */
	public static BitmapCache getInstance() {
		if (mediaCache == null) {
			mediaCache = new BitmapCache();
			return mediaCache;
		} else {
			return mediaCache;
		}
	}

	@SuppressLint("NewApi")
	public Bitmap getVideoThumbnail(String uri) {
		// Loads MediaMetadataRetriever by reflection and points it at uri. Above API level 9 it
		// tries the embedded picture first and falls back to a frame. Older levels use
		// captureFrame. Any failure is swallowed, so the result is null or whatever bitmap was set
		// before the failure.
		Bitmap bitmap = null;
		Class<?> m_Class = null;
		Object object = null;
		try {
			try {
				m_Class = Class.forName("android.media.MediaMetadataRetriever");
				object = m_Class.newInstance();
				// 尝试根据路径获取资源
				Method m_SetDataSource = m_Class.getMethod("setDataSource",
						String.class);
				m_SetDataSource.invoke(object, uri);
				// 尝试获取系统缩略图
				Method m_CaptureFrame;
				if (Build.VERSION.SDK_INT > 9) {
					Method m_GetIMage = m_Class
							.getMethod("getEmbeddedPicture");
					byte[] m_Bit = (byte[]) m_GetIMage.invoke(object);
					if (m_Bit != null) {
						bitmap = BitmapFactory.decodeByteArray(m_Bit, 0,
								m_Bit.length);
						// Embedded bytes that do not decode as an image still fall back to a video
						// frame rather than returning null.
						if (bitmap == null) {
							m_CaptureFrame = m_Class.getMethod("getFrameAtTime");
							bitmap = (Bitmap) m_CaptureFrame.invoke(object);
						}
					} else {
						m_CaptureFrame = m_Class.getMethod("getFrameAtTime");
						bitmap = (Bitmap) m_CaptureFrame.invoke(object);
					}
				} else {
					m_CaptureFrame = m_Class.getMethod("captureFrame");
					bitmap = (Bitmap) m_CaptureFrame.invoke(object);
				}
			} catch (IllegalArgumentException ex) {
			} catch (RuntimeException ex) {
			} catch (InstantiationException e) {
			} catch (InvocationTargetException e) {
			} catch (ClassNotFoundException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} finally {
				// Release runs after success or failure, but only once the retriever instance
				// exists.
				try {
					if (object != null) {
						m_Class.getMethod("release").invoke(object);
					}
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
			return null;
		}
		return bitmap;
	}

	/**
	 * Orders sizes by width only, so 640x480 and 640x360 compare as equal (0), and sorting keeps
	 * their relative order.
	 */
	public class CameraSizeComparator implements Comparator<Camera.Size> {

		@Override
		public int compare(Camera.Size size1, Camera.Size size2) {
			return compareSize(size1, size2);
		}

		public int compareSize(Camera.Size size1, Camera.Size size2) {
			if (size1.width == size2.width) {
				return 0;
			} else if (size1.width > size2.width) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	private CameraSizeComparator sizeComparator = new CameraSizeComparator();

	/** Decoded pictures by path, up to an eighth of the heap. */
	private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		// Entries are weighed in bytes, so the cap is bytes: with a 256 MB heap the limit is 32
		// MB, and one 1024x768 ARGB_8888 bitmap takes 3 MB of it.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** The picture at path, decoded at most about 1024 px wide or high; null when it is none. */
	public Bitmap get(String path) {
		if (path == null) {
			return null;
		}
		Bitmap bitmap = bitmaps.get(path);
		if (bitmap == null) {
			bitmap = BitmapUtils.decodeBitmap(path, 1024, 1024);
			// Failed decodes are not cached, so a bad path is decoded again on every call.
			if (bitmap != null) {
				bitmaps.put(path, bitmap);
			}
		}
		return bitmap;
	}

	public Bitmap getBitmap(String path) {
		// Same result as get, including null for a null path.
		return get(path);
	}

}
