package tb.mtguiengine.mtgui.view.chat.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request being put together: the URL and its query parameters in order.
 */
public class Builder {
    String url;
    final Map<String, Object> params = new LinkedHashMap<>();

    public Builder url(String url) {
        this.url = url;
        return this;
    }

    public Builder addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }
}
