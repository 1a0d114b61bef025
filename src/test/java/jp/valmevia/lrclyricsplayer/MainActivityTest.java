package jp.valmevia.lrclyricsplayer;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void launcherShowsDrawerPlayerAndEffectorOnceStorageIsAllowed() throws Exception
    {
        Activity a = Device.launch();
        Device.answerPermissions(true);
        a.findViewById(R.id.buttonRestart).performClick();
        a = Device.next();
        Device.idle(300);

        assertTrue(a instanceof MainActivity);
        assertNotNull(a.findViewById(R.id.drawerMenu));
        assertTrue(a.findViewById(R.id.viewInterface).isShown());
        assertNotNull(a.findViewById(R.id.viewEffector));
        assertTrue(Device.audioService.get() != null);
    }

    @Test
    public void refusedStorageShowsRestartScreenThatRelaunches() throws Exception
    {
        Activity a = Device.launch();
        Device.answerPermissions(false);
        assertNotNull(a.findViewById(R.id.buttonRestart));
        assertNull(a.findViewById(R.id.viewInterface));

        a.findViewById(R.id.buttonRestart).performClick();
        assertTrue(a.isFinishing());
        Activity b = Device.next();
        assertEquals(MainActivity.class, b.getClass());
        assertNotNull(b.findViewById(R.id.buttonRestart));
    }
}
