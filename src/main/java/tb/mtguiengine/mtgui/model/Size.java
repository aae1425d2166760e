/*
 * Holds a width and a height in ints as public, mutable fields.
 */
package tb.mtguiengine.mtgui.model;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
