/*
 * Server configuration holder with menu, pay, tips and vip fields.
 */
package net.taldano.googlemap.bean;

public class ConfigBean {
    //显示配置
    public String menu;
    public int[] pay;
    public String tips;
    public int vip;
}
