/*
 * Four constants whose ordinal rises from NONE to BODY in declaration order.
 */
package com.calvenor.basemvvm.network.interceptor.logging;

public enum Level {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
