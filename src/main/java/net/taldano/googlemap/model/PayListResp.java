/*
 * Server answer with a list of payment records besides code and msg.
 */
package net.taldano.googlemap.model;

import java.util.List;

import net.taldano.googlemap.bean.PayListBean;

public class PayListResp extends BaseResp {
    public List<PayListBean> payList;
}
