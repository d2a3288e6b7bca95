// Stand-in for Connect SDK's com.connectsdk.service.command.ServiceCommandError (not served here).
package com.connectsdk.service.command;

/**
 * The error of a service call: a code (the device's or library's status), a text and an
 * optional payload.
 */
public class ServiceCommandError extends Error {
    private static final long serialVersionUID = 1L;

    private final int code;
    private final Object payload;

    public ServiceCommandError(int code, String desc, Object payload) {
        super(desc);
        this.code = code;
        this.payload = payload;
    }

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "ServiceCommandError{code=" + code + ", message=" + getMessage() + "}";
    }
}
