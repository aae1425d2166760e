package tb.mtguiengine.mtgui.view.chat.jupiter.message;

import com.google.gson.m;

import org.json.JSONObject;

public class AskAttachment {
    public String sendUser;
    public String id;
    public String type;
    public String content;

    public AskAttachment() {
    }

    public AskAttachment parserByJson(JSONObject data) {
        sendUser = data.optString("sendUser");
        id = data.optString("id");
        type = data.optString("type");
        content = data.optString("content");

        return this;
    }

    public String getJsonString() {
        m object = new m();
        object.a("sendUser", sendUser);
        object.a("id", id);
        object.a("type", type);
        object.a("content", content);
        return object.toString();
    }
}
