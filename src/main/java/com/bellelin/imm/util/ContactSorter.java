package com.bellelin.imm.util;

import com.bellelin.basdk.data.BAEntity;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.imm.data.BAContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders people by their index (the organisation's order), then by the pinyin of their names.
 */
public class ContactSorter {

    private static final Comparator<BAEntity> ORDER = new Comparator<BAEntity>() {
        @Override
        public int compare(BAEntity a, BAEntity b) {
            if (a.getIndex() != b.getIndex()) {
                return a.getIndex() < b.getIndex() ? -1 : 1;
            }
            return key(a).compareTo(key(b));
        }
    };

    private static String key(BAEntity entity) {
        return entity.getName() == null ? "" : PinyinUtil.toPinyin(entity.getName()).toLowerCase();
    }

    public static List<BAUser> sortUsers(List<BAUser> users) {
        List<BAUser> sorted = new ArrayList<>(users);
        Collections.sort(sorted, ORDER);
        return sorted;
    }

    /**
     * A contact list holds titles, groups and people in sections: each run of neighbouring items
     * of one type is sorted in place, so the sections keep their places.
     */
    public static List<BAContact> sortContacts(List<BAContact> contacts) {
        List<BAContact> sorted = new ArrayList<>(contacts);
        int start = 0;
        for (int i = 1; i <= sorted.size(); i++) {
            if (i == sorted.size() || sorted.get(i).getItemType() != sorted.get(start).getItemType()) {
                Collections.sort(sorted.subList(start, i), ORDER);
                start = i;
            }
        }
        return sorted;
    }
}
