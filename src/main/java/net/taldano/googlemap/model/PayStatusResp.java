/*
 * Answer that holds only the shared code and msg fields.
 */
package net.taldano.googlemap.model;

public class PayStatusResp extends BaseResp {
}
