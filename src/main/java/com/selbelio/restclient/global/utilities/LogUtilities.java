/*
 * Turns a class's simple name into an upper-case log prefix by inserting a space before each
 * capital that follows a non-capital, so LogUtilities becomes "LOG UTILITIES: " while
 * RESTUtilities stays one word.
 */
package com.selbelio.restclient.global.utilities;

import com.google.common.base.Preconditions;

public class LogUtilities {

    private static final String START_WORD_REGEX = "([^A-Z])([A-Z]{1})";
    private static final String ADD_SPACE_REPLACEMENT = "$1 $2";

    private LogUtilities() {
    }

    public static String createLogPrefix(Class<?> clazz) {
        return createLogPrefix(Preconditions.checkNotNull(clazz).getSimpleName());
    }

    private static String createLogPrefix(String simpleClassName){
        return Preconditions.checkNotNull(simpleClassName).replaceAll(START_WORD_REGEX, ADD_SPACE_REPLACEMENT).toUpperCase() + ": ";
    }
}
