package tb.base.utils;

/**
 * Converts between Android colours (0xAARRGGBB) and the conference's annotation colours, which
 * are stored as 0x00BBGGRR.
 */
public class ColorUtils {
    public static int toAnnotColor(int paintColor) {
        int r = (paintColor >> 16) & 0xFF;
        int g = (paintColor >> 8) & 0xFF;
        int b = paintColor & 0xFF;
        return (b << 16) | (g << 8) | r;
    }

    public static int toPaintColor(int annotColor) {
        int r = annotColor & 0xFF;
        int g = (annotColor >> 8) & 0xFF;
        int b = (annotColor >> 16) & 0xFF;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
