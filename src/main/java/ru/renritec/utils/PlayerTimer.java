/*
 * Repeating or one-shot timer that calls a listener after a fixed delay, driven by delayed message
 * 0 on its handler. start and startForSingleTick post the first message only when the timer is
 * idle; each handled message calls the listener and then posts the next one or stops. stop clears
 * the flag and removes pending messages, so a queued tick does nothing.
 */
package ru.renritec.utils;

import android.os.Bundle;

public class PlayerTimer {
	private TimerHandler handler;

	private int delay;
	private OnTimerTickListener listener;

	private boolean isRunning;
	private boolean stopAfterTick;

	public PlayerTimer(int _delay, OnTimerTickListener _listener) {
		delay = _delay;
		listener = _listener;
		handler = new TimerHandler(this);
	}

	public void start () {
		// A running timer ignores this call, keeping its current mode and pending tick.
		if (!isRunning) {
			isRunning = true;
			stopAfterTick = false;
			handler.sendEmptyMessageDelayed(0, delay);
		}
	}

	public void startForSingleTick () {
		if (!isRunning) {
			isRunning = true;
			stopAfterTick = true;

			handler.sendEmptyMessageDelayed(0, delay);
		}
	}

	public void stop () {
		isRunning = false;
		handler.removeMessages(0);
	}

	/**
	 * Cancels any pending tick and counts the full delay again from now, even when stopped, and
	 * keeps the single-tick mode set by the last start.
	 */
	public void restart ()
	{
		isRunning = true;
		handler.removeMessages(0);

		handler.sendEmptyMessageDelayed(0, delay);
	}

	public interface OnTimerTickListener
	{
		void onTimerTick ();
	}

	private static class TimerHandler extends RenritecWeakHandler<PlayerTimer>
	{

		private TimerHandler(PlayerTimer _owner)
		{
			super(_owner);
		}

		@Override
		public void handleEvent(PlayerTimer _owner, int _eventId, Bundle _data)
		{
			// A tick that arrives after stop does nothing and is not re-posted.
			if (_owner.isRunning) {
				_owner.listener.onTimerTick();

				if (_owner.stopAfterTick) {
					// The listener runs before this stop, so a restart called from the callback in
					// single-tick mode is cancelled here.
					_owner.stop();
				} else {
					_owner.handler.sendEmptyMessageDelayed(0, _owner.delay);
				}
			}
		}
	}

}
