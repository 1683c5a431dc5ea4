/*
 * Headless plugin that sends one statistics request per video through the shared player API. The
 * newVideo flag, raised by changeVideo or FinishedState, is checked when playback reaches
 * PlayingState, and it sends the track id from the current options before clearing the flag. The
 * flag starts false, so nothing is sent until one of those events has happened.
 */
package ru.renritec.plugins.statistic;

import android.content.Context;
import android.view.View;

import ru.renritec.RenritecPlayerListenerHelper;
import ru.renritec.api.RenritecPlayerApi;
import ru.renritec.interfaces.IRenritecPlayer;
import ru.renritec.interfaces.IRenritecPlayerListener;
import ru.renritec.interfaces.IRenritecPlayerPlugin;
import ru.renritec.models.RenritecPlayerOperation;
import ru.renritec.models.RenritecPlayerState;

public class RenritecYastPlugin implements IRenritecPlayerPlugin {

	/**
	 * Trace: changeVideo sets true, the first PlayingState sends and clears it, a later resume
	 * sends nothing, and FinishedState re-arms it so a replay sends again.
	 */
	private boolean newVideo = false; 
	private IRenritecPlayer renritecPlayer;

	private IRenritecPlayerListener listener = new RenritecPlayerListenerHelper() {
		@Override
		public void changeVideo() {
			newVideo = true;
		}

		@Override
		public void changePlayerState(RenritecPlayerState _newState) {
			switch (_newState) {
				case PlayingState:
					if (newVideo) 
					{
						// The track id is read when playback starts, not when the video changed.
						RenritecPlayerApi.getInstance().requestYast(renritecPlayer.getPlayerContext().getOptionsModel().getTrackId());
						newVideo = false;
					}
					break;
				case FinishedState:
				{
					newVideo = true;
					break;
				}
			}
		}
	};
	/**
	 * Вызывается при подключении плагина.
	 *
	 * @param _player
	 *            экземпляр плеера.
	 */
	@Override
	public void activate(IRenritecPlayer _player) {
		_player.addListener(listener);
		renritecPlayer = _player;
	}

	/**
	 * Вызывается при отключении плагина.
	 *
	 * @param _player
	 *            экземпляр плеера.
	 */
	@Override
	public void deactivate(IRenritecPlayer _player) {
		renritecPlayer = null;
		_player.removeListener(listener);
	}

	@Override
	public boolean hasView() {
		return false;
	}

	@Override
	public View getView(Context _context) {
		return null;
	}

	@Override
	public boolean requestOperation(RenritecPlayerOperation _operation) {
		// Allows every operation the player asks about.
		return true;
	}

}
