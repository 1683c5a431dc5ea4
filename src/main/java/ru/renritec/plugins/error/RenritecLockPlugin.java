/*
 * Player plugin that turns an error state into an on-screen message and locks the player while the
 * message shows. Once activated, its listener reacts to ErrorState by choosing text: a localized
 * block title when the options say playback is blocked, otherwise a text picked from the
 * MediaPlayer error codes. The first I/O error on a video triggers one silent reconnect at the
 * current quality instead of a message, and changeVideo hides the message and re-arms that retry.
 * The overlay view is created lazily in getView and is needed before anything can be shown.
 */
package ru.renritec.plugins.error;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import java.util.Locale;

import ru.renritec.RenritecPlayerListenerHelper;
import ru.renritec.interfaces.IOptionsModel;
import ru.renritec.interfaces.IRenritecPlayer;
import ru.renritec.interfaces.IRenritecPlayerListener;
import ru.renritec.interfaces.IRenritecPlayerPlugin;
import ru.renritec.models.RenritecPlayerError;
import ru.renritec.models.RenritecPlayerOperation;
import ru.renritec.models.RenritecPlayerState;
import ru.renritec.models.context.RenritecBlockLocalizedMessage;
import ru.renritec.plugins.error.ui.UILockView;

/*
 * 	Этот плагин предназначен для отображения информации о видами ошибок в плеере
 * 	Ошибка может быть "прервана" с помощью вызова метода changeVideo.
 * 	
 */


public class RenritecLockPlugin implements IRenritecPlayerPlugin {

	/**
	 * Set in activate and cleared in deactivate; the listener reads it on every state change.
	 */
	private IRenritecPlayer renritecPlayer;
	/**
	 * Holds this plugin so the anonymous listener, where this means the listener, can pass the
	 * plugin to lock, unlock and changeQuality.
	 */
	private IRenritecPlayerPlugin plugin;
	
	private UILockView _view;
	/**
	 * True once a reconnect has been tried for the current video, so a second I/O error shows the
	 * message instead of retrying again.
	 */
	private boolean retryStream;

	private IRenritecPlayerListener listener = new RenritecPlayerListenerHelper()
	{
		@Override
		public void changeVideo()
		{
			// Скрываем сообщение и сбрасываем флаг повторной попытки
			// The view exists only once the player has asked for it through getView.
			if(_view != null)
			{
				_view.setVisibility(View.INVISIBLE);
			}
			retryStream = false;
		}
		
		@Override
		public void changePlayerState(RenritecPlayerState _newState)
		{
			// Проверяем статус плеера
			String message = null;
			boolean run = false;
			
			switch(_newState)
			{
			case ErrorState:
				// Read on each error, so the options current at that moment decide between the
				// block text and the playback error text.
				IOptionsModel options = renritecPlayer.getPlayerContext().getOptionsModel();
			
				if(options.isBlocked())
				{
					if(options.getBlockDetails() != null)
					{
						// Запрещено загружать контекст, определяем текущий язык и выводим соответствующее сообщение
						String deviceLocale = Locale.getDefault().getLanguage();
						RenritecBlockLocalizedMessage localizedMessage = null;
					
						for(RenritecBlockLocalizedMessage mess : options.getBlockDetails().localizedMessages)
						{
							if(mess.name.compareTo(deviceLocale) == 0)
							{
								localizedMessage = mess;
								break;
							}
						}
					
						if(localizedMessage == null)
						{
							// Falls back to the first localized message when none matches, so the
							// list must hold at least one entry.
							localizedMessage = options.getBlockDetails().localizedMessages.get(0);
						}
					
						message = localizedMessage.title;
					}
					else
					{
						message = "Context loading error";
					}
				}
				else
				{
					// Оповещаем пользователя о возникшей ошибке плеера
					RenritecPlayerError error = renritecPlayer.getError();
					
					// what picks the error group; only MEDIA_ERROR_UNKNOWN looks at extra to
					// narrow the text.
					switch(error.what)
					{
						case MediaPlayer.MEDIA_ERROR_UNKNOWN:
						{
							switch(error.extra)
							{
								case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
								{
									message = "Video download timeout";
									break;
								}
								case MediaPlayer.MEDIA_ERROR_IO:
								{
									message = "Video download error";
									// First I/O error: set the flag, release the lock and reload
									// the current quality, returning before the lock and message
									// below.
									if(!retryStream)
									{
										retryStream = true;
										// Пытаемся переподключиться к потоку
										renritecPlayer.unlock(plugin);
										renritecPlayer.changeQuality(renritecPlayer.getQualityIndex(), plugin);
										return;
									}
									break;
								}
								case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
								{
									message = "Video format unsupported";
									break;
								}
								default:
								{
									message = "Video playback error";
									break;
								}
							}
							break;
						}
						case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						{
							// Every extra value gets the same decode text.
							switch(error.extra)
							{
								default:
								{
									message = "Video decode error";
									break;
								}
							}
							break;
						}
						default:
						{
							message = "Video playback error";
							break;
						}
					}
				}
				
				// Оповещаем юзера о ошибке
				run = true;
				
				break;

			default:

				break;
			}
			
			// Without a view created through getView, neither the lock nor the message happens and
			// the chosen text is dropped.
			if(run && _view != null)
			{
				// Блокируем плеер
				renritecPlayer.lock(plugin);
				
				// Отобразить сообщение об ошибке
				renritecPlayer.viewBringToTop(plugin);
				_view.setVisibility(View.VISIBLE);
				_view.updateText(message);
			}
		}
	};

	@Override
	public void activate(IRenritecPlayer _player)
	{
		_player.addListener(listener);
		
		renritecPlayer = _player;
		plugin = this;
	}

	@Override
	public void deactivate(IRenritecPlayer _player)
	{
		renritecPlayer = null;
		
		_player.removeListener(listener);
	}

	@Override
	public boolean hasView()
	{
		return true;
	}

	@Override
	public View getView(Context _context)
	{
		View v;
		
		// The first call builds the view with its context; later calls return the same view.
		if (_view != null)
		{
			v = _view;
		}
		else
		{
			_view = new UILockView(_context);
			v = _view;
		}
		
		return v;
	}

	/**
	 * Answers true only for the change-video operation and false for any other.
	 */
	@Override
	public boolean requestOperation(RenritecPlayerOperation _operation)
	{
		// Этот плагин отвечает только за запрос на смену видео
		return (_operation == RenritecPlayerOperation.OPERATION_CHANGE_VIDEO);
	}
}
