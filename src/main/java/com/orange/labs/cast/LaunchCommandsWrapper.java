/*
 * Wraps DIAL REST requests that launch, stop, query and check applications on a cast device,
 * turning each request's integer status code and XML body into result objects handed to a
 * ResultCallback. launchApplication fetches the application's details, stores metadata built from
 * them in the client's controller, and then reports the running app, stops and relaunches it, or
 * launches it. stopApplication reads the application id back from that stored metadata, so it
 * depends on launchApplication having stored it first. A status of 0 counts as success; failures
 * carry the request's own code or 2100.
 */
package com.orange.labs.cast;

import com.orange.labs.cast.common.OCastLog;
import com.orange.labs.cast.common.oms.api.OrangeApiClient;
import com.orange.labs.cast.common.oms.api.Result;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;
import com.orange.labs.cast.network.dial.DialRestClient;
import com.orange.labs.cast.network.dial.responses.ApplicationDetails;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LaunchCommandsWrapper {

    private static final String TAG = "LaunchCommandsWrapper";

    /**
     * Runs in two or three asynchronous steps: a details request, an optional stop, then an
     * optional launch, with exactly one result delivered to callback. For example, with
     * applicationId "appA" and details naming "appA" as running, relaunchIfRunning false gives
     * status 0 without a launch, and true stops then relaunches; details naming another app, or
     * "appA" not running, lead straight to a launch.
     */
    public static void launchApplication(final OrangeApiClient apiClient,
                                         final CastDevice castDevice,
                                         final String applicationId, final boolean relaunchIfRunning,
                                         final ResultCallback<Cast.ApplicationConnectionResult> callback) {

        DialRestClient.getAppDetails(apiClient.getContext(), castDevice, applicationId, new DialRestClient.RequestCallback() {
            @Override
            public void onResult(final int castStatusCode, String xmlResponse) {
                // A failed details request is passed on with its own code; nothing is parsed and
                // the controller's metadata is left unchanged.
                if (castStatusCode != 0) {

                    callback.onResult(new Cast.ApplicationConnectionResult() {
                        @Override
                        public ApplicationMetadata getApplicationMetadata() {
                            return null;
                        }

                        @Override
                        public String getApplicationStatus() {
                            return null;
                        }

                        @Override
                        public String getSessionId() {
                            return null;
                        }

                        @Override
                        public boolean getWasLaunched() {
                            return false;
                        }

                        @Override
                        public Status getStatus() {
                            return new Status(castStatusCode);
                        }
                    });
                } else {
                    try {

                        // Parsing can throw; every exception from here to the end of the try ends
                        // in reportApplicationConnectionError.
                        final ApplicationDetails appDetails = new ApplicationDetails(xmlResponse);
                        // The name comes from the device's answer, while the id is the one
                        // requested; the other fields are left null.
                        final ApplicationMetadata applicationMetadata = new ApplicationMetadata(appDetails.getName(),
                                null, applicationId, null, null);
                        // This must happen before any stop: stopApplication takes the application
                        // id from the controller's metadata and fails with 2100 when there is
                        // none.
                        apiClient.getController().setApplicationMetadata(applicationMetadata);
                        OCastLog.d(TAG, "Application (" + applicationId + ") is " + (appDetails.isRunning() ? "already" : "not") + " running");

                        // Both tests must pass to count as running; if the device reports another
                        // name, the requested app is launched as if it were stopped.
                        if (appDetails.getName().equals(applicationId) && appDetails.isRunning()) {
                            if (relaunchIfRunning) {
                                // The stop request sends the id from the controller metadata set
                                // just above.
                                stopApplication(apiClient, castDevice, applicationId, new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(Status result) {
                                        // A launch is sent only after a successful stop, and its
                                        // outcome becomes the single result for the original
                                        // callback.
                                        if (result.isSuccess()) {
                                            startApplication(apiClient, castDevice, applicationId,
                                                    callback, applicationMetadata);
                                        } else {
                                            // A failed stop is reported as 2100, whatever code the
                                            // stop request returned. The application status always
                                            // reads "running", because this branch is reached only
                                            // when the details said the app was running.
                                            callback.onResult(new Cast.ApplicationConnectionResult() {
                                                @Override
                                                public ApplicationMetadata getApplicationMetadata() {
                                                    return applicationMetadata;
                                                }

                                                @Override
                                                public String getApplicationStatus() {
                                                    return appDetails.isRunning() ? "running" : "stopped";
                                                }

                                                @Override
                                                public String getSessionId() {
                                                    return null;
                                                }

                                                @Override
                                                public boolean getWasLaunched() {
                                                    return false;
                                                }

                                                @Override
                                                public Status getStatus() {
                                                    return new Status(2100);
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                // The app is already running and no relaunch was asked for, so
                                // success is reported at once and no request is sent.
                                callback.onResult(new Cast.ApplicationConnectionResult() {
                                    @Override
                                    public ApplicationMetadata getApplicationMetadata() {
                                        // Read from the controller each time the getter is called,
                                        // so it returns whatever metadata the controller holds at
                                        // that moment.
                                        return apiClient.getController().getApplicationMetadata();
                                    }

                                    @Override
                                    public String getApplicationStatus() {
                                        return "running";
                                    }

                                    @Override
                                    public String getSessionId() {
                                        return null;
                                    }

                                    @Override
                                    public boolean getWasLaunched() {
                                        // No launch request is sent in this branch; the app was
                                        // joined.
                                        return false;
                                    }

                                    @Override
                                    public Status getStatus() {
                                        return new Status(0);
                                    }
                                });
                            }
                        } else {
                            startApplication(apiClient, castDevice, applicationId, callback, applicationMetadata);
                        }

                    } catch (SAXException e) {
                        // All four catches report in the same way: status 2100 with no metadata.
                        // The last one also takes runtime exceptions raised anywhere in the try.
                        reportApplicationConnectionError(e, callback);
                    } catch (ParserConfigurationException e) {
                        reportApplicationConnectionError(e, callback);
                    } catch (IOException e) {
                        reportApplicationConnectionError(e, callback);
                    } catch (Exception e) {
                        reportApplicationConnectionError(e, callback);
                    }
                }
            }
        });
    }

    /**
     * Reports the device's currently running app, identified only by name. If the device says
     * nothing is running, the result has no application metadata.
     */
    public static void getRunningApplication(OrangeApiClient apiClient, CastDevice castDevice, final ResultCallback<Cast.ApplicationMetadataResult> callback) {
        // Asks the device which application is running and delivers exactly one
        // ApplicationMetadataResult.
        DialRestClient.getRunningAppDetails(apiClient.getContext(), castDevice, new DialRestClient.RequestCallback() {
            @Override
            public void onResult(final int castStatusCode, String xmlResponse) {
                if (castStatusCode != 0) {

                    callback.onResult(new Cast.ApplicationMetadataResult() {
                        @Override
                        public ApplicationMetadata getApplicationMetadata() {
                            return null;
                        }

                        @Override
                        public Status getStatus() {
                            return new Status(castStatusCode);
                        }
                    });
                } else {
                    try {

                        // Only the three checked parser exceptions are caught below; any other
                        // exception leaves this method without a result.
                        final ApplicationDetails appDetails = new ApplicationDetails(xmlResponse);
                        // With nothing running, the result has no application metadata.
                        final ApplicationMetadata applicationMetadata = appDetails.isRunning()
                                ? new ApplicationMetadata(appDetails.getName(), null, null, null, null) : null;

                        // The message is logged whether or not an app is running, so reading it is
                        // the only way to tell the two success cases apart besides a null
                        // metadata.
                        OCastLog.d(TAG, "Application is " + (appDetails.isRunning() ? "already" : "not") + " running");

                        callback.onResult(new Cast.ApplicationMetadataResult() {
                            @Override
                            public ApplicationMetadata getApplicationMetadata() {
                                return applicationMetadata;
                            }

                            @Override
                            public Status getStatus() {
                                return new Status(0);
                            }
                        });
                    } catch (SAXException | ParserConfigurationException | IOException e) {
                        // A body that cannot be parsed gives status 2100 with no metadata, unlike
                        // a failed request, which keeps its own code.
                        callback.onResult(new Cast.ApplicationMetadataResult() {
                            @Override
                            public ApplicationMetadata getApplicationMetadata() {
                                return null;
                            }

                            @Override
                            public Status getStatus() {
                                return new Status(2100);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * It delivers a failed connection result with status
     * 2100, then prints the stack trace.
     */
    private static void reportApplicationConnectionError(Exception e, ResultCallback<Cast.ApplicationConnectionResult> callback) {
        callback.onResult(new Cast.ApplicationConnectionResult() {
            @Override
            public ApplicationMetadata getApplicationMetadata() {
                return null;
            }

            @Override
            public String getApplicationStatus() {
                return null;
            }

            @Override
            public String getSessionId() {
                return null;
            }

            @Override
            public boolean getWasLaunched() {
                return false;
            }

            @Override
            public Status getStatus() {
                return new Status(2100);
            }
        });
        // The trace is printed only after the callback returns, so a callback that throws prevents
        // it.
        e.printStackTrace();
    }

    /**
     * Sends the launch request and reports its outcome with the metadata the caller built; the
     * session id is always null.
     */
    private static void startApplication(final OrangeApiClient apiClient, CastDevice castDevice,
                                         String applicationId, final ResultCallback<Cast.ApplicationConnectionResult> callback,
                                         final ApplicationMetadata applicationMetadata) {
        OCastLog.d(TAG, "Launching application, timestamp=" + System.currentTimeMillis());
        DialRestClient.launchApp(apiClient.getContext(), castDevice, applicationId, new DialRestClient.RequestCallback() {
            @Override
            public void onResult(final int responseCode, String result) {
                OCastLog.v(TAG, "startApplication responseCode = " + responseCode + " result = " + result);
                callback.onResult(new Cast.ApplicationConnectionResult() {
                    @Override
                    public ApplicationMetadata getApplicationMetadata() {
                        return applicationMetadata;
                    }
                    @Override
                    public String getApplicationStatus() {
                        // A launch code of 0 reads as "running"; any other code, such as 2100,
                        // reads as "stopped".
                        return responseCode == 0 ? "running" : "stopped";
                    }
                    @Override
                    public String getSessionId() {
                        return null;
                    }
                    @Override
                    public boolean getWasLaunched() {
                        // Follows the same rule as the application status, so a launch is reported
                        // as done only when the code is 0.
                        return responseCode == 0;
                    }
                    @Override
                    public Status getStatus() {
                        return new Status(responseCode);
                    }
                });
            }
        });
    }

    /**
     * Stops the application whose id the controller's metadata holds, and reports the stop
     * request's code as a Status.
     */
    public static void stopApplication(final OrangeApiClient apiClient, CastDevice castDevice, final String sessionId,
                                       final ResultCallback<Status> callback) {
        OCastLog.d(TAG, "Stopping application, timestamp=" + System.currentTimeMillis());
        // Without a device or stored metadata there is no id to send, so 2100 is delivered
        // immediately, before this method returns, and no request is made.
        if (castDevice == null || apiClient.getController().getApplicationMetadata() == null) {
            callback.onResult(new Status(2100));
            return;
        }

        // The id is read at call time, so a later launchApplication for another app changes what
        // gets stopped.
        String applicationId = apiClient.getController().getApplicationMetadata().getApplicationId();

        DialRestClient.stopApp(apiClient.getContext(), castDevice, applicationId, new DialRestClient.RequestCallback() {
            @Override
            public void onResult(int castStatusCode, String response) {
                // The stop request's code is passed on unchanged; 0 is what launchApplication
                // treats as success before relaunching.
                callback.onResult(new Status(castStatusCode));
            }
        });
    }

    public static void leaveApplication(OrangeApiClient apiClient, CastDevice castDevice, final ResultCallback<Status> callback) {
        // Success is reported at once and no request is sent to the device.
        callback.onResult(new Status(0));
    }

    /**
     * Checks an application by fetching its details, treating a successful request as existence.
     */
    public static void applicationExists(OrangeApiClient apiClient, CastDevice castDevice, String applicationId,
                                         final ResultCallback<Result> callback) {
        // Only the request's status code is passed on; the details body is not parsed, so a
        // reachable but malformed answer still counts as success.
        DialRestClient.getAppDetails(apiClient.getContext(), castDevice, applicationId, new DialRestClient.RequestCallback() {
            @Override
            public void onResult(final int castStatusCode, String details) {
                callback.onResult(new Result() {
                    @Override
                    public Status getStatus() {
                        return new Status(castStatusCode);
                    }
                });
            }
        });
    }
}
