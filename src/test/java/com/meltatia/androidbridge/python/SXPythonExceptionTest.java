/*
 * Shows how SXPythonException turns a Python traceback into Java form. The message is the
 * traceback's last line, a newline, then the first constructor argument. The stack trace holds the
 * frames under python_lib, innermost first, followed by a frame for the failing task.
 */
package com.meltatia.androidbridge.python;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SXPythonExceptionTest {

    /**
     * Compares class, method, file and line of one frame.
     */
    private static void assertFrame(StackTraceElement e, String cls, String method, String file, int line) {
        assertEquals(cls, e.getClassName());
        assertEquals(method, e.getMethodName());
        assertEquals(file, e.getFileName());
        assertEquals(line, e.getLineNumber());
    }

    @Test
    public void traceback_becomesInnermostPythonFramesThenFailingTask() {
        String[] trace = {
                "Traceback (most recent call last):",
                "  File \"/data/app/libsx_data/data_1/python_lib/director/api/mobile.py\", line 42, in get_text_effect_names",
                "    return run(x)",
                "  File \"/usr/lib/python2.7/json/__init__.py\", line 3, in loads",
                "  File \"/data/app/libsx_data/data_1/python_lib/director/core/task.py\", line 7, in run",
                "TaskError: Task render_gif failed: boom",
        };
        SXPythonException e = new SXPythonException("{\"a\":1}", trace);

        assertEquals("TaskError: Task render_gif failed: boom\n{\"a\":1}", e.getMessage());
        StackTraceElement[] frames = e.getStackTrace();
        // Three frames from three File lines, since the json library frame under /usr/lib is
        // dropped. The path after python_lib becomes the dotted class name, for example
        // director/core/task.py becomes director.core.task, and only the file's base name is kept.
        assertEquals(3, frames.length);
        assertFrame(frames[0], "director.core.task", "run", "task.py", 7);
        assertFrame(frames[1], "director.api.mobile", "get_text_effect_names", "mobile.py", 42);
        assertFrame(frames[2], "MobileTaskManager", "render_gif", "render_gif", 0);

        // Without a failing task in the last line there is no task frame.
        e = new SXPythonException("{}", new String[] { trace[1], "ValueError: bad" });
        assertEquals(1, e.getStackTrace().length);
        assertEquals("director.api.mobile", e.getStackTrace()[0].getClassName());
    }
}
