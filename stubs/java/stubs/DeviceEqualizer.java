package stubs;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-in for the device's equalizer effect (a Robolectric shadow of Equalizer, named in
 * robolectric.properties): on top of Robolectric's own shadow, which has five bands, it reports a
 * band level range and the bands' centre frequencies, as a device does. Not part of the app.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer
{
    private static final int PARAM_LEVEL_RANGE = 1;
    private static final int PARAM_CENTER_FREQ = 3;
    /** Band level range in millibels. */
    private static final short LEVEL_MIN = -1500, LEVEL_MAX = 1500;
    /** Centre frequencies of the five bands in milliHertz. */
    private static final int[] CENTER = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter)
    {
        ByteBuffer p = parameter.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        switch (p.getInt(0)) {
            case PARAM_LEVEL_RANGE:
                value.putShort(LEVEL_MIN).putShort(LEVEL_MAX);
                break;
            case PARAM_CENTER_FREQ:
                value.putInt(CENTER[p.getInt(4)]);
                break;
            default:
                return super.getDefaultParameter(parameter);
        }
        value.rewind();
        return Optional.of(value);
    }
}
