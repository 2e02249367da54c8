/*
 * Generic response envelope holding an error code, its message and a payload of type T.
 */
package com.velvero.enity;

public class HttpResponse<T> {
    public int errCode;
    public String errMsg;
    public T res;
}
