/*
 * Contract for entities that are built from a JSON dictionary and identified by an int.
 */
package com.torromex.clickercore.model.core;

import org.json.JSONObject;

public interface FastEntityInterface<T> {

    T entityFromDictionary(JSONObject dictionary);

    int getIdentifier();

    void setIdentifier(int identifier);

    boolean isPrototype();

}
