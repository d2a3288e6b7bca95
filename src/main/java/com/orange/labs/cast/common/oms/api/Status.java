package com.orange.labs.cast.common.oms.api;

/**
 * Status code of a call: 0 is a success. Others seen: 2100 failed, 2002 canceled, 4 replaced,
 * 3 timed out, 7 network error, 13 the application said it is disconnected, 2005 DIAL says the
 * application is not running.
 */
public class Status implements Result {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == 0;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + "}";
    }
}
