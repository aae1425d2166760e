// Stand-in for the call media engine's configuration (native engine, cannot be had): the fields
// the app sets.
package tb.sccengine.scc;

public class SccEngineConfig {
    public String appKey;
    public boolean onlyTwoParticipants;
}
