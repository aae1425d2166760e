package tb.mtguiengine.mtgui.view.chat.jupiter;

/**
 * Told when a chat message arrives, so the toolbar can mark its chat button.
 */
public interface MtgUIToolBarRedInterface {
    void showRed();
}
