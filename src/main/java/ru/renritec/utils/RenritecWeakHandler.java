package ru.renritec.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that keeps its owner weakly and hands each message to handleEvent while the owner lives.
 */
public abstract class RenritecWeakHandler<T> extends Handler
{
	private final WeakReference<T> owner;

	protected RenritecWeakHandler(T _owner)
	{
		owner = new WeakReference<T>(_owner);
	}

	@Override
	public final void handleMessage(Message _message)
	{
		T _owner = owner.get();
		if (_owner != null)
		{
			handleEvent(_owner, _message.what, _message.getData());
		}
	}

	public abstract void handleEvent(T _owner, int _eventId, Bundle _data);
}
