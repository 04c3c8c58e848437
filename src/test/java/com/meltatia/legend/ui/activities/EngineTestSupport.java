package com.meltatia.legend.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.androidbridge.widgets.SXPreview;
import com.meltatia.legend.services.ExportService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import text.intromaker.video.intro.R;

/** What the OS and the display would do around the engine stand-in, for the engine's job tests. */
public final class EngineTestSupport {

    /** Runs the main looper, its clock advancing, until the condition holds (the engine works on its own threads). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // 1500 rounds of 20 ms looper time and 10 ms sleep come to about 30 s on the looper clock
        // and at least 15 s of real time.
        for (int i = 0; !condition.call(); i++) {
            if (i == 1500) throw new AssertionError("timed out waiting for the engine");
            // idleFor advances the clock so delayed posts run. The sleep gives the engine's
            // threads real time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** A text legend, as MainActivity makes it. */
    public static SXLegendProject legend(String text) {
        SXLegendProject project = new SXLegendProject();
        project.setLegendText(text);
        return project;
    }

    /** ShareActivity as MainActivity starts it, once the effect names are in. */
    public static ActivityController<ShareActivity> startShareActivity(SXLegendProject project) throws Exception {
        SXDirectorInput<SXLegendProject> input = new SXDirectorInput<>(project);
        // The project is passed under EXTRA_DIRECTOR_INPUT, the same key ShareActivity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra(BaseActivity.EXTRA_DIRECTOR_INPUT, input);
        final ActivityController<ShareActivity> controller =
                Robolectric.buildActivity(ShareActivity.class, intent).setup();
        // The effect names are in once the effect progress bar is gone.
        idleUntil(() -> controller.get().findViewById(R.id.pbEffectProgress).getVisibility() == View.GONE);
        return controller;
    }

    /**
     * The display's part: the preview's TextureView gets its SurfaceTexture, as a hardware draw gives it, and
     * frames come at the display's pace (the preview asks for one each frame).
     */
    public static SurfaceTexture deliverSurface(final SXPreview preview) throws Exception {
        // With the choreographer paused, frame callbacks run only as idleFor advances the looper
        // clock, one frame at a time.
        ShadowChoreographer.setPaused(true);
        // The TextureView must be laid out with a width first, since its size is passed to the
        // listener.
        idleUntil(() -> preview.getChildAt(0) instanceof TextureView && preview.getChildAt(0).getWidth() > 0);
        TextureView view = (TextureView) preview.getChildAt(0);
        SurfaceTexture surface = new SurfaceTexture(0);
        // Setting the private mSurface field makes the view report the texture as it would after a
        // hardware draw. This depends on that framework field name.
        ReflectionHelpers.setField(view, "mSurface", surface);
        // No hardware draw happens here, so the listener is called by hand.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        return surface;
    }

    /** The OS's part: starts ExportService from the intent the app sent. */
    public static ServiceController<ExportService> startExportService() {
        Application app = RuntimeEnvironment.getApplication();
        // The arguments are flags 0 and start id 1. The service is built from the intent the app
        // sent, so that intent must exist.
        return Robolectric.buildService(ExportService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /** Runs the export until the service stops itself, then destroys it as the OS does. */
    public static void finishExportService(final ServiceController<ExportService> service) throws Exception {
        idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        // Stopping itself does not destroy the service here, so it is destroyed by hand.
        service.destroy();
    }
}
