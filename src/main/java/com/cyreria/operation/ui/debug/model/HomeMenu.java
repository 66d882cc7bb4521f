/*
 * Holds one menu entry as a function byte, a display name and an int icon resource id; all three
 * are set once in the constructor and only read afterwards.
 */
package com.cyreria.operation.ui.debug.model;

public class HomeMenu {

    private byte func;
    private String menuName;
    private int menuIconRes;

    public HomeMenu(byte func, String menuName, int menuIconRes) {
        this.func = func;
        this.menuName = menuName;
        this.menuIconRes = menuIconRes;
    }

    public byte func() {
        return func;
    }

    public String getMenuName() {
        return menuName;
    }

    public int getMenuIconRes() {
        return menuIconRes;
    }

    /**
     * func is printed as a signed byte, so a code of 0xC0 shows as -64.
     */
    @Override
    public String toString() {
        return "Menu{" +
                "func=" + func +
                ", menuName='" + menuName + '\'' +
                ", menuIconRes=" + menuIconRes +
                '}';
    }
}
