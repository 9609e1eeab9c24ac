/*
 * Holds the three string fields of a pen-binding reply, with no logic.
 */
package com.calvenor.app.bean;

public class BindPenResult {

    public String resultCode;

    public String errorMsg;

    public String bindResult;
}
