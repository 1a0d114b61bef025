package stubs;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stand-in for the device's visualizer effect (a Robolectric shadow of Visualizer, named in
 * robolectric.properties): on top of Robolectric's own shadow, it reports the capture size range
 * and the highest capture rate, as a device does. Not part of the app.
 */
@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer
{
    @Implementation
    protected static int[] getCaptureSizeRange()
    {
        return new int[] {128, 1024};
    }

    /** In milliHertz. */
    @Implementation
    protected static int getMaxCaptureRate()
    {
        return 20000;
    }
}
