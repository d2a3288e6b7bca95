// Stand-in for Connect SDK's com.connectsdk.service.command.ServiceCommand (not served here): a
// request a service carries out.
package com.connectsdk.service.command;

import com.connectsdk.service.capability.listeners.ResponseListener;

/**
 * A command for a processor (a service): target, method, payload and the listener of its
 * answer. {@link #send()} hands it to the processor.
 */
public class ServiceCommand<T extends ResponseListener<? extends Object>> {

    /**
     * Carries out commands.
     */
    public interface ServiceCommandProcessor {
        void sendCommand(ServiceCommand<?> command);
    }

    private final ServiceCommandProcessor processor;
    private final String target;
    private final Object payload;
    private final ResponseListener<Object> responseListener;
    private String httpMethod;

    public ServiceCommand(ServiceCommandProcessor processor, String targetURL, Object payload, ResponseListener<Object> listener) {
        this.processor = processor;
        this.target = targetURL;
        this.payload = payload;
        this.responseListener = listener;
    }

    public Object getPayload() {
        return payload;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public ResponseListener<Object> getResponseListener() {
        return responseListener;
    }

    public void send() {
        processor.sendCommand(this);
    }
}
