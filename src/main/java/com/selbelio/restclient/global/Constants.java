/*
 * Shared sentinel numbers, boolean success and failure flags and string constants; the private
 * constructor keeps the class from being instantiated.
 */
package com.selbelio.restclient.global;

public class Constants {
    public static final int UNDEFINED = -1;
    public static final int ZERO = 0;
    public static final boolean SUCCESS = true;
    public static final boolean FAILURE = false;
    public static final String EMPTY_STRING = "";
    public static final String NEWLINE = "\n";

    private Constants()    {}
}
