package com.bellelin.imm.ui.contact;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bellelin.basdk.data.BAOrganize;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.util.ContactSelectionUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads contact lists and the breadcrumb path for an organize, chosen by organize type.
 */
public class ContactListLoader {
    private Context appContext;

    public ContactListLoader(Context context) {
        // Keeps the application context so the loader does not hold an activity alive.
        appContext = context.getApplicationContext();
    }

    public List<BAContact> loadContacts(final String organizeId, int organizeType) {
        List<BAContact> list = new ArrayList<>();
        // Types 3 and 8 load the same members. A type not listed returns the empty list created
        // above.
        switch (organizeType) {
            case 2:
                list = ContactSelectionUtils.getAllOrganizeContacts(appContext);
                break;
            case 3:
                list = ContactSelectionUtils.getContactsInOrganize(appContext, organizeId);
                break;
            case 5:
                list = ContactSelectionUtils.getGroupContacts(appContext);
                break;
            case 6:
                list = ContactSelectionUtils.getTypedGroupContacts(appContext);
                break;
            case 7:
                list = ContactSelectionUtils.getFriendGroupingContacts(appContext);
                break;
            case 8:
                list = ContactSelectionUtils.getContactsInOrganize(appContext, organizeId);
                break;
            case 9:
                list = ContactSelectionUtils.getFriendContactsOf(appContext, organizeId);
                break;
            case 20:
                list = ContactSelectionUtils.getOrganizeContacts(appContext, organizeId);
                break;
        }
        return list;
    }

    public LinkedList<BAContact> loadNavigation(String organizeId, int organizeType) {
        LinkedList<BAContact> navigations = new LinkedList<>();
        Log.i("hhhhh", "initNavigation: start");
        // Only type 3 builds a path. Every other type gets an empty list.
        if (organizeType == 3) {
            // walk up from the given organize to its root, building the path
            BAOrganize organize;
            // addFirst puts the root first. For C under B under A the result is [A, B, C]. Parent
            // links must end at an empty id or an unknown organize, because the loop has no other
            // stop.
            do {
                organize = BADataHelper.getOrganizeById(appContext, organizeId);
                if (organize != null) {
                    BAContact org = new BAContact(BAContact.ITEM_ORG);
                    org.setID(organize.getID());
                    org.setSsid(organize.getSsid());
                    org.setName(organize.getName());
                    org.setIndex(organize.getIndex());
                    navigations.addFirst(org);
                    organizeId = organize.getParentID();
                }
            } while (organize != null && !TextUtils.isEmpty(organizeId));
        }
        Log.i("hhhhh", "initNavigation: end");
        return navigations;
    }
}
