/*
 * Gson fills these public fields from the common response envelope; code 0 means success.
 */
package com.calvenor.basemvvm.network;

/**
 * 接口返回的统一结构
 */
public class Result<T> {

    public int code;

    public String error_code;

    public String message;

    public T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getError_code() {
        return error_code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * getMsg and errorMsg both return message, the same as getMessage.
     */
    public String getMsg() {
        return message;
    }

    public String errorMsg() {
        return message;
    }

    public T getData() {
        return data;
    }
}
