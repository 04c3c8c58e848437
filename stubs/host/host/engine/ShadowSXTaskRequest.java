// Engine stand-in: the native task manager behind SXTaskRequest under Robolectric. nativeRun, on
// the request's own thread, reports progress to the real request, then writes the collected
// arguments to a new output directory under the task cache path and reports it as the success.
// nativeRelease frees the handle: a freed handle used again throws, as native memory would not.
package host.engine;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.task.SXTaskRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = SXTaskRequest.class, isInAndroidSdk = false)
public class ShadowSXTaskRequest {
    private static final AtomicLong handles = new AtomicLong();
    private static final int STEPS = 4;

    @RealObject private SXTaskRequest realRequest;
    private String taskID;
    private final List<String> arguments = new ArrayList<>();
    private boolean released;

    @Implementation
    protected long nativeCreate(String taskID, boolean highPriority) {
        this.taskID = taskID;
        return handles.incrementAndGet();
    }

    @Implementation
    protected void nativeAddIntArgument(long nativePtr, int argument) {
        checkNotReleased(nativePtr);
        arguments.add(String.valueOf(argument));
    }

    @Implementation
    protected void nativeAddStringArgument(long nativePtr, String argument) {
        checkNotReleased(nativePtr);
        arguments.add(argument);
    }

    @Implementation
    protected void nativeRun(long nativePtr) {
        checkNotReleased(nativePtr);
        for (int i = 1; i <= STEPS; i++) {
            ReflectionHelpers.callInstanceMethod(realRequest, "onProgress",
                    ClassParameter.from(double.class, i / (double) STEPS));
        }
        File outputDirectory = new File(SXAndroidBridge.LIB_CACHE_PATH + "tasks", taskID + "_" + nativePtr);
        outputDirectory.mkdirs();
        try (Writer writer = new FileWriter(new File(outputDirectory, "arguments"))) {
            for (String argument : arguments) {
                writer.write(argument + "\n");
            }
        } catch (IOException e) {
            ReflectionHelpers.callInstanceMethod(realRequest, "onError",
                    ClassParameter.from(String.class, "Task " + taskID + " failed: " + e.getMessage()));
            return;
        }
        ReflectionHelpers.callInstanceMethod(realRequest, "onSuccess",
                ClassParameter.from(String.class, outputDirectory.getAbsolutePath()));
    }

    @Implementation
    protected void nativeRelease(long nativePtr) {
        checkNotReleased(nativePtr);
        released = true;
    }

    private void checkNotReleased(long nativePtr) {
        if (released) {
            throw new IllegalStateException("TaskRequest " + nativePtr + " used after release");
        }
    }
}
