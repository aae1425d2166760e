/*
 * Exposes the current select mode, plus checks by ID for whether an entry is excluded or already
 * selected as an org or a user.
 */
package com.bellelin.imm.listener;

public interface ContactSelector {

    int getSelectMode();

    boolean isInExcludedList(String id);

    boolean isOrgSelected(String id);

    boolean isUserSelected(String id);
}
