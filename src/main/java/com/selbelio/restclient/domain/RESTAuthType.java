/*
 * Turns the auth type strings "1" and "2" into two constants and offers a lenient parser and a
 * strict parser for any other input.
 */
package com.selbelio.restclient.domain;

import com.google.common.base.Preconditions;
import com.google.common.base.Verify;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum RESTAuthType {

    AUTH_TYPE_ONE,
    AUTH_TYPE_TWO;


    /**
     * A null argument throws NullPointerException, and any other unmatched string, such as "3" or
     * " 1", returns null.
     */
    @Nullable
    public static RESTAuthType getFromStringSafe(@NotNull final String string) {
        Preconditions.checkNotNull(string, "string");

        switch (string) {
            case "1":
                return AUTH_TYPE_ONE;
            case "2":
                return AUTH_TYPE_TWO;
        }

        return null;
    }


    /**
     * Where getFromStringSafe would return null, this throws Guava's VerifyException and names the
     * rejected string.
     */
    @NotNull
    public static RESTAuthType getFromString(@NotNull final String string) {
        return Verify.verifyNotNull(RESTAuthType.getFromStringSafe(string), "Unknown authtype string: [" + string + "]");
    }
}
