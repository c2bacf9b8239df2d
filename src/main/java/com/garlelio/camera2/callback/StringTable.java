package com.garlelio.camera2.callback;

/**
 * Resource abstraction for string lookup.
 */
public interface StringTable {
    /**
     * Gets a string by key.
     *
     * @param key the string key
     * @return the string value
     */
    String lookup(String key);

    /**
     * Gets all available string keys.
     *
     * @return array of string keys
     */
    String[] keys();

    /**
     * Gets the default string value.
     *
     * @return the default string value
     */
    String getDefaultValue();
}
