package tb.mtgengine.mtg.util.audioroute;

/**
 * One state of the audio router: 1 started, 2 stopped, 4 routing.
 */
interface AudioState {
    void setState(int newState);

    void reset();

    void onEvent(int event, int info, Object obj);

    int getState();
}
