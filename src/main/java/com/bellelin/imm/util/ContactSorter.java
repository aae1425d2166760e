package com.bellelin.imm.util;

import com.bellelin.basdk.data.BAEntity;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.imm.data.BAContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders people by their index (the organisation's order), then by the pinyin of their names.
 */
public class ContactSorter {

    /** Sorts the list in place; each name is turned into pinyin once. */
    private static <T extends BAEntity> void sort(List<T> list) {
        final Map<BAEntity, String> keys = new IdentityHashMap<>();
        for (T entity : list) {
            keys.put(entity, entity.getName() == null ? "" : PinyinUtil.toPinyin(entity.getName()).toLowerCase());
        }
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                if (a.getIndex() != b.getIndex()) {
                    return a.getIndex() < b.getIndex() ? -1 : 1;
                }
                return keys.get(a).compareTo(keys.get(b));
            }
        });
    }

    public static List<BAUser> sortUsers(List<BAUser> users) {
        List<BAUser> sorted = new ArrayList<>(users);
        sort(sorted);
        return sorted;
    }

    /**
     * A contact list holds titles, groups and people in sections: each run of neighbouring items
     * of one type is sorted in place, so the sections keep their places.
     */
    public static List<BAContact> sortContacts(List<BAContact> contacts) {
        List<BAContact> sorted = contacts == null ? new ArrayList<BAContact>() : new ArrayList<>(contacts);
        int start = 0;
        for (int i = 1; i <= sorted.size(); i++) {
            if (i == sorted.size() || sorted.get(i).getItemType() != sorted.get(start).getItemType()) {
                sort(sorted.subList(start, i));
                start = i;
            }
        }
        return sorted;
    }
}
