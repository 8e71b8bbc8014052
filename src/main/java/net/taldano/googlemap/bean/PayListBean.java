/*
 * One payment record; PayListAdapter treats status 1 as paid.
 */
package net.taldano.googlemap.bean;

public class PayListBean {
    public String orderid;
    public int paytotal;
    public String uid;
    public int status;
    public String create_time;
    public String pay_time;
}
