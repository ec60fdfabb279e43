package com.torromex.clickercore.controller.fragments;

/**
 * Base class of fragment shop.
 */
public abstract class BaseShopFragment extends BaseFragment
{
    //enums
    public static final int ENUM_SHOP_KIND_NONE = 0x0;
    /**
     * Shop kinds run from 1 to 5, and 0 means none. getShopKind must return one of these values.
     */
    public static final int ENUM_SHOP_KIND_BUILDINGS_SHOP = 0x1;
    public static final int ENUM_SHOP_KIND_POWERUPS_SHOP = 0x2;
    public static final int ENUM_SHOP_KIND_BANK_SHOP = 0x3;
    public static final int ENUM_SHOP_KIND_MARKET_SHOP = 0x4;
    public static final int ENUM_SHOP_KIND_CHAT = 0x5;

    /**
     * Shop type of fragment.
     *
     * @return integer value from ENUM_SHOP_KIND_* constants
     */
    public abstract int getShopKind();
}
