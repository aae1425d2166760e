/*
 * Builds the server-recording request from three write-only objects: a layout holds a Profile, and
 * the Profile holds the format string and a Video with width and height.
 */
package tb.mtguiengine.mtgui.model;

/**
 * The server-recording request, sent to the engine as JSON: {"profile":{"format":..,"video":{"width":..,"height":..}}}.
 */
public class MtgSvrRecordStartLayout {
    private Profile profile;

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    /**
     * Profile and Video are inner classes, not static ones, so each needs an enclosing layout
     * instance, as in layout.new Profile().
     */
    public class Profile {
        private String format;
        private Video video;

        public void setFormat(String format) {
            this.format = format;
        }

        public void setVideo(Video video) {
            this.video = video;
        }
    }

    public class Video {
        private int width;
        private int height;

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
