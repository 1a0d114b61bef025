/*
 * Delivers one callback carrying a caller-supplied object after a delay, and can be restarted so
 * that only the latest start fires. Each start cancels the previous Timer and builds a new one,
 * whose constructor posts the callback through a Handler on the calling thread's looper.
 * Cancelling a Timer clears its active flag, so its pending post does nothing.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.os.Handler;

import java.util.TimerTask;

public class TimerDelay
{
	Timer timer;
	private Callback notify;

	public TimerDelay(Callback callback)
	{
		notify = callback;
	}

	public void start(long delay, Object object)
	{
		if (timer != null) timer.cancel();
		timer = new Timer(delay, object, notify);
	}

	public void cancel()
	{
		timer.cancel();
		timer = null;
	}

	private static class Timer extends TimerTask
	{
		private long time;
		private Object object;
		private boolean active;
		private Callback notify;

		public Timer(long delay, Object object, Callback callback)
		{
			time = delay;
			this.object = object;
			active = true;
			notify = callback;
			// The TimerTask is not scheduled on a java.util.Timer; run() posts to a Handler, which
			// needs a Looper on the constructing thread.
			this.run();
		}

		@Override
		public boolean cancel()
		{
			active = false;
			notify = null;
			return super.cancel();
		}

		@Override
		public void run()
		{
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run()
				{
					if( active && notify != null )
					{
						notify.onTimerExpired(object);
					}
					notify = null;
				}
			}, time);
		}
	}

	public interface Callback
	{
		public void onTimerExpired(Object object);
	}
}
