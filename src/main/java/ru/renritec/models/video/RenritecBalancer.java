/*
 * Holds one balancer link taken from the "json" key and turns the server's reply to it into a list
 * of video streams. load sets the inherited _isLoading flag and requests the link through the
 * shared player API, passing this model as the receiver. onSuccess reads the "results" array,
 * pairing each URL with a quality chosen by its position, then hands the reply to the base class.
 */
package ru.renritec.models.video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.renritec.api.RenritecPlayerApi;
import ru.renritec.interfaces.IPlayerCallback;
import ru.renritec.models.RenritecModelImp;

public class RenritecBalancer extends RenritecModelImp {

	private IPlayerCallback _callback;
	private String balancerUrl;
	private List<RenritecVideoStream> videoStreams;

	//	@jsname:'json'
	//	@type:String
	//	@description:ссылка для построения балансера

	public RenritecBalancer(JSONObject rawJson, IPlayerCallback callback) {
	super(callback);

		try
		{
			// A missing or non-string "json" key leaves an empty link instead of a null one.
			balancerUrl = rawJson.getString("json");
		}
		catch (JSONException e)
		{
			balancerUrl = "";

			e.printStackTrace();
		}
	}

	@Override
	public void load(String videoHash) {
		_isLoading = true;

		// The videoHash argument is not used; only the link read in the constructor is requested.
		RenritecPlayerApi.getInstance().requestVideoStreams(balancerUrl, this);
	}

	@Override
	public void onSuccess(int statusCode, JSONObject rawJson) {
		try {
//Собираем результаты
			JSONArray results = rawJson.getJSONArray("results");

			// If "results" is missing, the exception fires before this line and any earlier list
			// stays in place.
			videoStreams = new ArrayList<RenritecVideoStream>();
//		Переводим в нормальные таблицы
			for (int i = 0; i < results.length(); i++)
			{
				// Quality comes from array position: three URLs give LOW, MIDDLE and HIGH, and a
				// fifth or later URL gets UNKNOWN.
				VideoQuality quality = VideoQuality.getQualityById(i);
				String url = results.getString(i);
				videoStreams.add(new RenritecVideoStream(quality, url));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	// Runs even when parsing threw, so the base class sees every reply.
	super.onSuccess(statusCode, rawJson);
	}

	/**
	 * Метод возвращает список видеопотоков
	 *
	 * @return копия списка полученных по запросу потоков.
	 */
	public List<RenritecVideoStream> getVideoStreams()
	{
		// Empty until a response has carried a "results" list.
		return new ArrayList<RenritecVideoStream>(videoStreams != null ? videoStreams : new ArrayList<RenritecVideoStream>());
	}
}
