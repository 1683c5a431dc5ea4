package ru.renritec.models.context;

import java.util.UUID;

import ru.renritec.interfaces.IOptionsModel;
import ru.renritec.interfaces.IPlayerCallback;
import ru.renritec.interfaces.IPlayerContext;
import ru.renritec.interfaces.ITrackInfoModel;

public class PlayerContext implements IPlayerContext, IPlayerCallback
{
    /**
     * Static, so every context in the process shares one random session ID.
     */
    public static final String session = UUID.randomUUID().toString();

	public PlayerContext(IPlayerCallback callback)
	{
		this.callback 		= callback;
		this.optionsModel   = new OptionsModelImp(this, null);
		this.trackinfoModel = new TrackInfoModelImp(this, null);
	}
	
	/**
	 * Both models are cleared first, so a null or empty hash leaves the context empty and starts
	 * no request.
	 */
	public void loadContext(String videoHash)
	{
		this.optionsModel.reset();
		this.trackinfoModel.reset();
		
		if(videoHash != null && videoHash.length() > 0)
		{
			this.optionsModel.load(videoHash);
		}
	}
	
	//==================================================
	// IPlayerContext
	//==================================================

	public OptionsModelImp getOptions() { return this.optionsModel; }
	public TrackInfoModelImp getTrackinfo() { return this.trackinfoModel; }
	
	@Override
	public boolean isValid()
	{
		// Depends only on the loading flags, not on whether the loaded data is usable.
		return !this.optionsModel.isLoading() && !this.trackinfoModel.isLoading();
	}
	
	@Override
	public IOptionsModel getOptionsModel() { return this.optionsModel; }
	
	@Override
	public ITrackInfoModel getTrackInfoModel() { return this.trackinfoModel; }
	
	@Override
	public String getVideoHash()
	{
		return this.optionsModel != null ? this.optionsModel.getVideoHash() : "";
	}
	
	@Override
	public void completeBlock(Object sender, Object context)
	{
		if(sender == this.optionsModel) //Получены параметры воспроизведения
		{
			//Успешное получение - составляем остальные запросы
			if(!this.optionsModel.isBlocked())
			{
				// The balancer exists only after a successful options response, so these requests
				// can start only here.
				this.optionsModel.getBalancer().load(null);
				this.trackinfoModel.load(this.getVideoHash());
			}
			else if(this.callback != null) //Ошибка получения - выпускаем ошибку наверх
			{
				this.callback.completeBlock(this, null);
			}
		}
		else if(sender == this.optionsModel.getBalancer() ||
				sender == this.trackinfoModel) //Получен подзапрос по треку
		{
			// The upstream callback waits until both the balancer and the track info have
			// finished, whichever completes last. A track info request left from an earlier
			// loadContext may finish while the new options, and so the balancer, are still missing.
			if(this.optionsModel.getBalancer() != null &&
			   !this.optionsModel.getBalancer().isLoading() &&
			   !this.trackinfoModel.isLoading() &&
			   this.callback != null)
			{
				this.callback.completeBlock(this, null);
			}
		}
	}
	
	//--------------------------------
	// Data member
	//--------------------------------

    private IPlayerCallback callback;
	
	private OptionsModelImp optionsModel;
	private TrackInfoModelImp trackinfoModel;
}
