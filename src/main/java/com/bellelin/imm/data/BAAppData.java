/*
 * Holds one app entry's display settings: a title, a background color kept as a string, separate
 * left and right menus of item data, and a hidden flag. It only stores what its setters receive,
 * with no validation, so both menu getters return null until they are set.
 */
package com.bellelin.imm.data;

import java.util.List;

public class BAAppData {
    private String title;
    private String backgroundcolor;
    private List<BAAppItemData> leftMenu;
    private List<BAAppItemData> rightMenu;
    /**
     * Defaults to false, so an entry counts as shown unless setHidden(true) is called.
     */
    private boolean hidden;

    /**
     * @return 应用名称
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return 应用背景颜色
     */
    public String getBackgroundcolor() {
        return backgroundcolor;
    }

    public void setBackgroundcolor(String backgroundcolor) {
        this.backgroundcolor = backgroundcolor;
    }

    /**
     * @return 左菜单
     */
    public List<BAAppItemData> getLeftMenu() {
        return leftMenu;
    }

    public void setLeftMenu(List<BAAppItemData> leftMenu) {
        this.leftMenu = leftMenu;
    }

    /**
     * @return 右菜单
     */
    public List<BAAppItemData> getRightMenu() {
        return rightMenu;
    }

    public void setRightMenu(List<BAAppItemData> rightMenu) {
        this.rightMenu = rightMenu;
    }

    /**
     * @return 应用是否隐藏
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
