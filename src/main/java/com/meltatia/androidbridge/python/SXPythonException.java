/*
 * Wraps a Python traceback, passed as an array of text lines, in a Java RuntimeException so it can
 * be thrown and logged like a Java error. The message is the last traceback line followed by the
 * input JSON. The Java stack trace is rebuilt from the traceback's frame lines, innermost call
 * first, with an optional frame for a named failed task at the end.
 */
package com.meltatia.androidbridge.python;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SXPythonException extends RuntimeException {
    public SXPythonException(String inputJson, String[] trace) {
        // The trace must hold at least one line, since its last line is read both here and in
        // parsePythonTrace.
        super(trace[trace.length -1] + "\n" + inputJson);
        StackTraceElement[] elements = parsePythonTrace(trace);
        this.setStackTrace(elements);
    }

    private StackTraceElement[] parsePythonTrace(String[] trace){
        List<StackTraceElement> elements = new ArrayList<StackTraceElement>();

        // If the last line names a failing task, that task becomes the last, outermost frame,
        // under the class name "MobileTaskManager".
        Pattern pattern = Pattern.compile(".*?Task (.*?) failed.*?");
        Matcher matcher = pattern.matcher(trace[trace.length -1]);
        StackTraceElement taskElement = null;
        if (matcher.find() && matcher.groupCount() == 1){
            String taskName = matcher.group(1);
            taskElement = new StackTraceElement("MobileTaskManager", taskName, taskName, 0);
        }

        pattern = Pattern.compile("\".*python_lib/(.*?)\", line ([0-9]+), in (.*)");
        // Python tracebacks list the most recent call last, so walking backwards puts the
        // innermost call first, as Java stack traces do.
        for (int i = trace.length -1; i >= 0; i--) {
            String line = trace[i];
            matcher = pattern.matcher(line);
            if (matcher.find() && matcher.groupCount() == 3){
                elements.add(createPythonStackTraceElement(matcher));
            }
        }
        if (taskElement != null) {
            elements.add(taskElement);
        }

        return elements.toArray(new StackTraceElement[elements.size()]);
    }

    private StackTraceElement createPythonStackTraceElement(Matcher matcher){
        String filePath = matcher.group(1);
        String fileName = new File(filePath).getName();

        // For example, "pkg/mod.py" becomes the class name "pkg.mod", while fileName stays
        // "mod.py".
        int dotIndex = filePath.lastIndexOf('.');
        if (dotIndex != -1){
            filePath = filePath.substring(0, dotIndex);
        }
        filePath = filePath.replace('/', '.');

        int line = Integer.valueOf(matcher.group(2));

        String function = matcher.group(3);

        return new StackTraceElement(filePath, function, fileName, line);
    }
}
