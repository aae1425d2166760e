package tb.mtguiengine.mtgui.view.chat.jupiter.message;

import com.google.gson.m;

import org.json.JSONObject;

public class ChatAttachment {

    public long priviteId;
    public String priviteName;
    public String type;

    public ChatAttachment() {
    }

    public ChatAttachment parserByJson(JSONObject data){
        priviteId = data.optLong("priviteId");
        priviteName = data.optString("priviteName");
        type = data.optString("type");

        return this;
    }

    public String getJsonString() {
        m object = new m();
        object.a("priviteId", priviteId);
        object.a("priviteName", priviteName);
        object.a("type", type);
        return object.toString();
    }
}
