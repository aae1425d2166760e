/*
 * Carries a chat attachment's priviteId, priviteName and type. They are read from an org.json
 * object and written back through Gson under identical keys, so the two directions round-trip.
 */
package tb.mtguiengine.mtgui.view.chat.jupiter.message;

import com.google.gson.JsonObject;

import org.json.JSONObject;

public class ChatAttachment {

    public long priviteId;
    public String priviteName;
    public String type;

    public ChatAttachment() {
    }

    /**
     * optLong leaves priviteId at 0 when the key is absent or not a number, instead of throwing.
     */
    public ChatAttachment parserByJson(JSONObject data){
        priviteId = data.optLong("priviteId");
        priviteName = data.optString("priviteName");
        type = data.optString("type");

        return this;
    }

    public String getJsonString() {
        JsonObject object = new JsonObject();
        object.addProperty("priviteId", priviteId);
        object.addProperty("priviteName", priviteName);
        object.addProperty("type", type);
        return object.toString();
    }
}
