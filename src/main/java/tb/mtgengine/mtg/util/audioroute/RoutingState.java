/*
 * A state that reports number 4 and keeps all event, reset and transition behaviour inherited from
 * BaseState.
 */
package tb.mtgengine.mtg.util.audioroute;

final class RoutingState extends BaseState {
    final AudioRouter router;

    private RoutingState(AudioRouter owner) {
        super(owner, ((byte)0));
        router = owner;
    }

    RoutingState(AudioRouter owner, byte unused) {
        this(owner);
    }

    @Override
    public final int getState() {
        return 4;
    }
}
