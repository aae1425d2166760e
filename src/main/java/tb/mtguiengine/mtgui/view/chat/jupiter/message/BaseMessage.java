package tb.mtguiengine.mtgui.view.chat.jupiter.message;

/**
 * A message pushed by the chat service; messageType 1 is a group (chat) message, 2 an ask-room
 * message.
 */
public class BaseMessage {
    public int messageType;

    public BaseMessage(int messageType) {
        this.messageType = messageType;
    }
}
