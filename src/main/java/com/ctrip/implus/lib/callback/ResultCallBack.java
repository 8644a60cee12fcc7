/*
 * Every result comes through onResult, and StatusCode has just two values, SUCCESS and FAILED.
 */
package com.ctrip.implus.lib.callback;

/**
 * The answer of an asynchronous implus call: a status, the data it brought and the error text.
 */
public interface ResultCallBack<T> {

    enum StatusCode {
        SUCCESS,
        FAILED
    }

    void onResult(StatusCode statusCode, T data, String errorMsg);
}
