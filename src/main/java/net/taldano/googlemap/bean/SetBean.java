/*
 * One settings row: drawable resource ID and label for SetAdapter.
 */
package net.taldano.googlemap.bean;

public class SetBean {
    public int iconId; //图片的ID
    public String menuName; //菜单名称
}
