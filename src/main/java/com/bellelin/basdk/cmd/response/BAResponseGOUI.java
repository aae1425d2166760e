/*
 * A deprecated response type whose transResponse extracts nothing, so it carries no data beyond
 * its base class.
 */
package com.bellelin.basdk.cmd.response;

@Deprecated
public class BAResponseGOUI extends ABSResponse {

	public static final String TAG = "BAResponseGOUI";
	
	public BAResponseGOUI(BAResponse cmdLocation) {
		super(cmdLocation);
	}

	@Override
	protected void transResponse(BAResponse cmdLocation) {
		if(!isCorrect()) return;

	}
}
