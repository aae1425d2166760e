package tb.mtguiengine.mtgui.view.chat.okhttp;

import android.net.Uri;

import java.util.Map;

/**
 * Makes the GET URL of a Builder: its URL followed by the encoded parameters ("k=v&k2=v2").
 */
public class GetRequestUrlUtil {
    private final Builder mBuilder;

    public GetRequestUrlUtil(Builder builder) {
        mBuilder = builder;
    }

    public String buildGetRequestParam() {
        StringBuilder sb = new StringBuilder(mBuilder.url);
        boolean first = true;
        for (Map.Entry<String, Object> e : mBuilder.params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(String.valueOf(e.getValue())));
        }
        return sb.toString();
    }
}
