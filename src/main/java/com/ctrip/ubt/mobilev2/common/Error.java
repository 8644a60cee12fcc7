package com.ctrip.ubt.mobilev2.common;

import com.ctrip.ubt.mobile.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * An SDK-internal error (socket, HTTP, queue). Errors with the same domain, message, code and
 * server are the same error, so ErrorHandler counts repeats of one error.
 */
public class Error {
    private final String domain;
    private final String message;
    private final Throwable exception;
    private final String socket;
    private String code = "";
    private String customerMessage = "";

    public Error(String domain, String message) {
        this(domain, message, null, "");
    }

    public Error(String domain, String message, Throwable exception) {
        this(domain, message, exception, "");
    }

    public Error(String domain, String message, Throwable exception, String socket) {
        this.domain = domain;
        this.message = message;
        this.exception = exception;
        this.socket = socket == null ? "" : socket;
    }

    public String getDomain() { return domain; }

    public String getMessage() { return message; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getCustomerMessage() { return customerMessage; }

    public void setCustomerMessage(String customerMessage) { this.customerMessage = customerMessage; }

    public String getStackString() {
        return exception == null ? "" : SystemUtil.getStackTrace(exception);
    }

    /** The error's details as the malfunction's tags. */
    public Map<String, Object> toUserData() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("domain", domain);
        data.put("code", code);
        data.put("server", socket);
        data.put("errorInfo", customerMessage);
        if (exception != null) {
            data.put("exception", exception.getClass().getName());
        }
        return data;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Error)) return false;
        Error e = (Error) o;
        return same(domain, e.domain) && same(message, e.message) && same(code, e.code) && same(socket, e.socket);
    }

    @Override
    public int hashCode() {
        int h = domain == null ? 0 : domain.hashCode();
        h = h * 31 + (message == null ? 0 : message.hashCode());
        h = h * 31 + (code == null ? 0 : code.hashCode());
        return h * 31 + socket.hashCode();
    }
}
