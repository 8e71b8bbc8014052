/*
 * Status fields shared by the server's JSON answers; subclasses add their payloads.
 */
package net.taldano.googlemap.model;

public class BaseResp {
    //0 为成功
    public int code;
    public String msg;
}
