package com.tb.conf.api.struct.ant;

/** Stand-in for the native SDK's annotation point, in annotation units (1440 per inch). */
public class CPointTrack {
	public int x;
	public int y;

	public CPointTrack(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CPointTrack && ((CPointTrack) o).x == x && ((CPointTrack) o).y == y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}
}
