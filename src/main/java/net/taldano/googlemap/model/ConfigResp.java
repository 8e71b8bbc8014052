/*
 * Server answer carrying the latest configuration, such as the member flag.
 */
package net.taldano.googlemap.model;

import net.taldano.googlemap.bean.ConfigBean;

public class ConfigResp extends BaseResp {
    public ConfigBean config;
}
