/*
 * Gson fills data, then menu_list, and each entry may hold sub_menu_list. Names are the JSON keys,
 * so renaming a field leaves it null. The shown code does not limit the number of entries.
 */
package com.bellelin.imm.data;

import java.util.List;

/**
 * An official account's menu: up to three entries, each a link or a list of sub-entries (Gson bean).
 */
public class BAOfficialMenuList {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<MenuListBean> menu_list;

        public List<MenuListBean> getMenu_list() {
            return menu_list;
        }

        public static class MenuListBean {
            private String menu_name;
            private String menu_url;
            /**
             * Both menu_url and this list may be filled or null. Nothing here chooses between
             * them.
             */
            private List<SubMenuListBean> sub_menu_list;

            public String getMenu_name() {
                return menu_name;
            }

            public String getMenu_url() {
                return menu_url;
            }

            public List<SubMenuListBean> getSub_menu_list() {
                return sub_menu_list;
            }

            /**
             * Sub-entries have only a name and a URL, so the menu stops at two levels.
             */
            public static class SubMenuListBean {
                private String menu_name;
                private String menu_url;

                public String getMenu_name() {
                    return menu_name;
                }

                public String getMenu_url() {
                    return menu_url;
                }
            }
        }
    }
}
