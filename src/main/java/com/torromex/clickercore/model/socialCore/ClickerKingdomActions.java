/*
 * Plain enum of five game event kinds, with no fields or methods.
 */
package com.torromex.clickercore.model.socialCore;

public enum ClickerKingdomActions {
    Building, Achievement, NewLeague, Battle, NewTitle
}
