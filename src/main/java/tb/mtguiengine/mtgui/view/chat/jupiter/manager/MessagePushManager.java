package tb.mtguiengine.mtgui.view.chat.jupiter.manager;

import java.util.ArrayList;
import java.util.List;

import tb.mtguiengine.mtgui.view.chat.jupiter.message.BaseMessage;

/**
 * Hands each pushed chat message to the registered listeners.
 */
public final class MessagePushManager {
    public interface IMessagePushListener {
        void onMessagePush(BaseMessage message);
    }

    private static final MessagePushManager sInstance = new MessagePushManager();
    private final List<IMessagePushListener> mListeners = new ArrayList<>();

    public static MessagePushManager getInstance() {
        return sInstance;
    }

    public void registerMessagePushListener(IMessagePushListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterMessagePushListener(IMessagePushListener listener) {
        mListeners.remove(listener);
    }

    public void dispatch(BaseMessage message) {
        for (IMessagePushListener listener : new ArrayList<>(mListeners)) {
            listener.onMessagePush(message);
        }
    }
}
