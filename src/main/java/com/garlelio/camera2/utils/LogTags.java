/*
 * Builds Android log tags from class names.
 */
package com.garlelio.camera2.utils;

public class LogTags {

    /**
     * Log tag of a class: its simple name, cut to the 23 characters that Android allows.
     */
    public static String forClass(Class<?> cls) {
        String name = cls.getSimpleName();
        // For example, a 30-character name keeps its first 23 characters; shorter names pass
        // unchanged.
        return name.length() > 23 ? name.substring(0, 23) : name;
    }
}
