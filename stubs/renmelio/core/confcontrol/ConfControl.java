package renmelio.core.confcontrol;

import com.tb.conf.api.TBConfMgr;
import com.tb.conf.api.TBConfModuleSink;
import com.tb.conf.api.struct.CTBUserEx;
import com.tb.conf.api.struct.TBSyncInfo;

import renmelio.conf.module.annotate.AnnotateController;
import renmelio.core.b.ConfListener;

/**
 * Stand-in for the conference SDK's conference control: owns the native manager (TBConfMgr) and
 * the sink it reports through, and takes the sink's conference events; the shown page's sync info
 * goes on to the annotation controller.
 */
public class ConfControl implements ConfListener {
	private final TBConfModuleSink sink = new TBConfModuleSink();
	private final TBConfMgr confMgr = new TBConfMgr(sink);
	private final AnnotateController annotateController;

	public ConfControl(AnnotateController annotateController) {
		this.annotateController = annotateController;
		sink.setConfApi(this);
		sink.setConfSink(this);
		sink.setAntSink(annotateController);
	}

	/** The native manager. */
	public TBConfMgr h() {
		return confMgr;
	}

	public TBConfModuleSink getSink() {
		return sink;
	}

	@Override
	public boolean a(TBSyncInfo oldInfo, TBSyncInfo newInfo) {
		return annotateController.onSyncInfoChanged(newInfo);
	}

	@Override
	public boolean a(int joinResult, boolean isAs, int confModulePermission) {
		return false;
	}

	@Override
	public boolean a(int leftReason, boolean netClosed) {
		return false;
	}

	@Override
	public boolean a(CTBUserEx user) {
		return false;
	}

	@Override
	public boolean a(CTBUserEx user, boolean isSelf) {
		return false;
	}

	@Override
	public boolean a() {
		return false;
	}

	@Override
	public boolean b() {
		return false;
	}

	@Override
	public boolean c() {
		return false;
	}

	@Override
	public boolean a(byte videoType, int videoIndex) {
		return false;
	}

	@Override
	public boolean b(byte videoType, int videoIndex) {
		return false;
	}

	@Override
	public void b(CTBUserEx user) {
	}

	@Override
	public void a(int oldStatus, int newStatus) {
	}

	@Override
	public void b(int oldPermission, int newPermission) {
	}

	@Override
	public boolean a(byte videoType, int videoIndex, int oldStatus, int newStatus) {
		return false;
	}

	@Override
	public boolean a(CTBUserEx user, byte videoType, int videoIndex) {
		return false;
	}

	@Override
	public boolean a(CTBUserEx user, byte videoType, int videoIndex, boolean serverForce) {
		return false;
	}

	@Override
	public boolean d() {
		return false;
	}

	@Override
	public boolean a(short oldHost, short newHost) {
		return false;
	}

	@Override
	public boolean b(short oldPresenter, short newPresenter) {
		return false;
	}

	@Override
	public boolean c(int globalControl, int oldControl) {
		return false;
	}
}
