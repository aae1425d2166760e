package renmelio.sdk.listener;

/** Stand-in for the conference SDK's role listener: this client's id, host and presenter changes. */
public interface ConfRoleListener {
	boolean TbConfRole_OnRecvSelf(short userId);

	boolean TbConfRole_OnRecvModifyPresenter(short originalId, short userId);

	boolean TbConfRole_OnRecvModifyHost(short originalId, short userId);
}
