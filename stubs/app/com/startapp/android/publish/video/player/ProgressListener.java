// Stand-in for an ad SDK's video player listener type that VideoPlayer names (no registry serves
// the SDK): plain, empty.
package com.startapp.android.publish.video.player;

public interface ProgressListener {
}
