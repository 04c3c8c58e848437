/*
 * Gives export code one shared Otto bus and three immutable events: progress as an int, an error
 * message, and completion with the output path and format. The private constructor keeps the class
 * from being instantiated.
 */
package com.meltatia.legend.events;

import com.squareup.otto.Bus;

public class ExportBus {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private ExportBus() {
    }

    public static class ErrorEvent {
        public final String error;

        public ErrorEvent(String error) {
            this.error = error;
        }
    }

    public static class FinishedEvent {
        public final String path;
        public final String format;

        public FinishedEvent(String path, String format) {
            this.path = path;
            this.format = format;
        }
    }

    public static class ProgressEvent {
        public final int progress;
        public ProgressEvent(int progress) {
            this.progress = progress;
        }
    }
}
