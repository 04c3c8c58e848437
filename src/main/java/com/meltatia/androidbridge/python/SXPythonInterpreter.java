package com.meltatia.androidbridge.python;

/**
 * Jni wrapper for the default python interpreter
 */
public class SXPythonInterpreter {
    /**
     * Call a function asynchronously
     * @param module            the path of the module as it whould be written after a python import clause
     *                          (path.to.mymodule in import path.to.mymodule)
     * @param function          the name of the python function
     * @param args              an array of strings to pass the python function
     * @param listener          a listener to handle function return
     * @return Uri              a uri that identify the call (can be used for cancellation)
     */
    public static native String executeFunction(String module, String function, String[] args, Listener listener);

    /**
     * Cancel the call identified by the given uri
     */
    public static native void cancelCall(String uri);

    /**
     * Cancel all currently executing calls
     */
    public static native void cancelAllCalls();

    /**
     * Callbacks for executeFunction results; the uri ties each callback to the call that produced
     * it.
     */
    public interface Listener {
        /**
         * Receives the uri returned by executeFunction and the function's result string.
         */
        void onSuccess(String uri, String result);
        void onError(String uri, String error);
    }
}
