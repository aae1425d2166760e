package tb.mtguiengine.mtgui.view.chat.jupiter.message;

import com.talriro.jupiter.client.WDMessage;

/**
 * A chat message with the chat service's message.
 */
public class GeneralMessage extends BaseMessage {
    public WDMessage wdMessage;

    public GeneralMessage(int messageType, WDMessage wdMessage) {
        super(messageType);
        this.wdMessage = wdMessage;
    }
}
