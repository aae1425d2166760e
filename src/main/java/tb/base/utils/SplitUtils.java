package tb.base.utils;

/** Sizes for laying out video: fitting a picture into a box, or splitting the screen. */
public class SplitUtils {

    public static class SplitSize {
        public int width;
        public int height;

        public SplitSize() {
        }

        public SplitSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static SplitSize createSize(int width, int height) {
        return new SplitSize(width, height);
    }

    /**
     * The largest size with the picture's aspect (pictureWidth:pictureHeight) inside width x
     * height; null when the picture has no size.
     */
    public static SplitSize calculateSize(int width, int height, int pictureWidth, int pictureHeight) {
        if (pictureWidth <= 0 || pictureHeight <= 0) {
            return null;
        }
        if ((long) width * pictureHeight <= (long) height * pictureWidth) {
            return new SplitSize(width, (int) ((long) width * pictureHeight / pictureWidth));
        }
        return new SplitSize((int) ((long) height * pictureWidth / pictureHeight), height);
    }
}
