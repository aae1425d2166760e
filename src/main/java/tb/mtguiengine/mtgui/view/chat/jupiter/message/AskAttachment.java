/*
 * Holds an ask attachment's four string fields and moves them between JSON and objects. org.json
 * reads them in and Gson writes them out under the same keys, so the output of getJsonString can
 * be read back by parserByJson.
 */
package tb.mtguiengine.mtgui.view.chat.jupiter.message;

import com.google.gson.JsonObject;

import org.json.JSONObject;

public class AskAttachment {
    public String sendUser;
    public String id;
    public String type;
    public String content;

    public AskAttachment() {
    }

    /**
     * Overwrites every field from the key of the same name and returns this for chaining; a
     * missing key does not throw.
     */
    public AskAttachment parserByJson(JSONObject data) {
        sendUser = data.optString("sendUser");
        id = data.optString("id");
        type = data.optString("type");
        content = data.optString("content");

        return this;
    }

    public String getJsonString() {
        JsonObject object = new JsonObject();
        object.addProperty("sendUser", sendUser);
        object.addProperty("id", id);
        object.addProperty("type", type);
        object.addProperty("content", content);
        return object.toString();
    }
}
