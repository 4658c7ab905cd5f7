/*
 * Names two kinds of diff request, each with a fixed numeric id that getTypeID returns.
 */
package com.selbelio.restclient.domain;

public enum DiffRequestType {

    PROPERTY_FILTER_DIFF(1),
    ZJSON_LIB_DIFF(2);

    private final int typeId;

    DiffRequestType(final int typeId) {
        this.typeId = typeId;
    }

    public int getTypeID() {
        return this.typeId;
    }
}
