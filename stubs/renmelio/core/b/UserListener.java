package renmelio.core.b;

import com.tb.conf.api.struct.CTBUserEx;

/**
 * Stand-in for the conference SDK's roster keeper; TBConfModuleSink calls it by these short names.
 * a() is this client's own record.
 */
public interface UserListener {
	CTBUserEx a();

	void d(CTBUserEx user);

	void e(CTBUserEx user);

	void b();

	void c();

	void d();

	void e();

	void f();

	void g();

	void a(byte videoType, int videoId);

	void b(byte videoType, int videoId);

	void a(int weight);

	void b(int permission);

	void a(int oldStatus, int newStatus, int reason);

	void a(byte videoType, int videoIndex, int oldStatus, int newStatus);

	void a(String oldName);

	void f(CTBUserEx user);

	void a(CTBUserEx user, int oldStatus);

	void g(CTBUserEx user);

	void h(CTBUserEx user);

	void a(CTBUserEx user, byte videoType, int videoIndex, int oldStatus, int newStatus);

	void i(CTBUserEx user);

	void j(CTBUserEx user);

	void a(CTBUserEx user, byte videoType, int videoId);

	void b(CTBUserEx user, byte videoType, int videoId);

	boolean a(CTBUserEx callee, CTBUserEx caller, boolean invited);
}
