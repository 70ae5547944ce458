package com.prilevik.tobservice.interfaces;

import com.google.gson.JsonObject;

/**
 * Reads a model back from the "content" object of a message entry. Implementations need a public
 * no-argument constructor: BundleUtils creates them by reflection.
 */
public interface IParser<T> {
    T parseContent(JsonObject cnt);
}
