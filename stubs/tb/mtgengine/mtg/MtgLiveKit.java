package tb.mtgengine.mtg;

/**
 * Stand-in for the native meeting engine's live-streaming kit. Live streaming needs the media
 * server, so no stream is ever live here.
 */
public class MtgLiveKit {
    MtgLiveKit() {
    }
}
