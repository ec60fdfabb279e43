package com.torromex.clickercore.model.shop;

/**
 * The immutable object to store ShopManager state
 */
public interface IShopState {
    /**
     * Read-only view; ShopManager exposes its state only through this interface.
     */
    boolean isIapPurchased();
}
