/*
 * Holds a menu entry's icon resource id and display name.
 */
package net.taldano.googlemap;

public class MenuBean {
    public int iconId;
    public String menuName;
}
