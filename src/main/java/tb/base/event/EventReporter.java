package tb.base.event;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Records application events (type, value and, when given, the screen) in the log. */
public class EventReporter {
    private static final EventReporter instance = new EventReporter();
    private final Logger logger = LoggerFactory.getLogger(EventReporter.class);

    public static EventReporter getInstance() {
        return instance;
    }

    public void report(int type, int value) {
        logger.info("event " + type + "," + value);
    }

    public void report(int type, int value, Class<?> screen) {
        logger.info("event " + type + "," + value + "," + screen.getName());
    }
}
