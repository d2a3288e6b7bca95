/*
 * Stand-in for ch.boye.httpclientandroidlib.Header (httpclientandroidlib, not served here): the response header type
 * that the request library hands to its listeners. Only the members the project calls.
 */
package ch.boye.httpclientandroidlib;

/**
 * A name/value HTTP header.
 */
public interface Header {

    String getName();

    String getValue();
}
