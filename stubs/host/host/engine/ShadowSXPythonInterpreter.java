// Engine stand-in: the native side of SXPythonInterpreter (the engine's Python director) under
// Robolectric. Each call answers from its input on its own thread, after executeFunction returns.
package host.engine;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.meltatia.androidbridge.python.SXPythonInterpreter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(value = SXPythonInterpreter.class, isInAndroidSdk = false)
public class ShadowSXPythonInterpreter {
    private static final AtomicInteger calls = new AtomicInteger();
    private static final Map<String, Boolean> pending = new ConcurrentHashMap<>();

    /** Callers pass the function name first, then the module. */
    @Implementation
    protected static String executeFunction(final String function, final String module, final String[] args,
                                            final SXPythonInterpreter.Listener listener) {
        final String uri = "sxpy://" + module + "/" + function + "/" + calls.incrementAndGet();
        pending.put(uri, true);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String error = null;
                try {
                    result = call(function, args);
                } catch (Exception e) {
                    error = EngineInput.traceback(function, e);
                }
                if (pending.remove(uri) != null && listener != null) {
                    if (error == null) {
                        listener.onSuccess(uri, result);
                    } else {
                        listener.onError(uri, error);
                    }
                }
            }
        }, "sx-python-call");
        thread.setDaemon(true);
        thread.start();
        return uri;
    }

    private static String call(String function, String[] args) {
        switch (function) {
            case "dummy_preload":
                return "";
            case "get_text_effect_names":
                String bundlePath = JsonParser.parseString(args[0]).getAsJsonObject()
                        .getAsJsonObject("environment").get("bundle_path").getAsString();
                String[] names = new File(bundlePath, "effects").list();
                Arrays.sort(names);
                return new Gson().toJson(names);
            case "get_elements_end_times":
                return new Gson().toJson(new EngineInput(args[0]).elementEndTimes());
            default:
                throw new IllegalArgumentException("module 'director.api.mobile' has no attribute '" + function + "'");
        }
    }

    @Implementation
    protected static void cancelCall(String uri) {
        if (uri != null) pending.remove(uri);
    }

    @Implementation
    protected static void cancelAllCalls() {
        pending.clear();
    }
}
