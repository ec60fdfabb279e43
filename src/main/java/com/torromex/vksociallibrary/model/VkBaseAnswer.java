package com.torromex.vksociallibrary.model;

/**
 * What the host app receives after the VK screen closes.
 */
public class VkBaseAnswer {
    /** Money earned during the visit, in the currency of VkBaseInput.getTypeMoney(). */
    public double countCoins;
}
