// Stand-in for an ad and promotion SDK's entry point (no registry serves it): plain, does nothing.
package com.intromakeruntils.untils;

import android.app.Activity;

public class Start {
    public static void run(Activity activity, String appName) {
    }
}
