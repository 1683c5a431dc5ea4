/*
 * Builds quality-of-service reports and sends each one as a single pipe-separated line in a URL
 * query, ignoring the response. getInstance lazily creates one shared instance, but the public
 * constructor also allows others. Each report starts with a client id kept in default shared
 * preferences, a fresh id per manager, a movie counter raised by nextMovie, a report counter, and
 * a short timestamp, followed by the given name and value pairs.
 */
package ru.renritec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;

import ru.renritec.api.RenritecPlayerApi;

public class QosManager {

	private static final String CID_KEY = "cid";

	private static final String SPLITTER = "|";

	/**
	 * The address can be replaced through the system property and uses the built-in one otherwise.
	 */
	private static final String QOS_API_URL = System.getProperty("renritec.qos.url", "http://renritec.ru/dbg/player_stat");

	private static QosManager instance;

	private final String cid;
	private final String pid;

	private int movieIndex;
	private int packageIndex;


	public synchronized static QosManager getInstance(Context _context) {
		if (instance == null) {
			instance = new QosManager(_context);
		}

		return instance;
	}

	public QosManager(Context _context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
		if (preferences.contains(CID_KEY))
		{
			// Reuses the stored id, so it stays the same across app restarts.
			cid = preferences.getString(CID_KEY, null);
		}
		else
		{
			cid = UUID.randomUUID().toString();

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(CID_KEY, cid);
			editor.apply();
		}

		// New on every construction, unlike cid.
		pid = UUID.randomUUID().toString();
	}

	public void nextMovie()
	{
		movieIndex++;
	}

	public void send(List<BasicNameValuePair> _params)
	{
		send(_params.toArray(new BasicNameValuePair[_params.size()]));
	}

	public void send(BasicNameValuePair... _params)
	{
		// Counts from 1, so the first report carries N:1.
		packageIndex++;

		StringBuilder sb = new StringBuilder();
		// Example header: A:ANDR|CID:x|PID:y|MID:0|N:1|TS:90123| followed by a:1|b:2, with no
		// separator after the last pair; with no pairs the line ends in the separator.
		sb.append("A:ANDR").append(SPLITTER);
		sb.append("CID:").append(cid).append(SPLITTER);
		sb.append("PID:").append(pid).append(SPLITTER);
		sb.append("MID:").append(movieIndex).append(SPLITTER);
		sb.append("N:").append(packageIndex).append(SPLITTER);
		sb.append("TS:").append(getClippedTimestamp()).append(SPLITTER);

		for (int i = 0; i < _params.length; i++)
		{
			BasicNameValuePair param = _params[i];
			sb.append(param.getName()).append(":").append(param.getValue());
			if (i != _params.length - 1) {
				sb.append(SPLITTER);
			}
		}

		// The whole line is encoded as one value and put right after "?" with no parameter name,
		// so separators become %7C and colons %3A.
		RenritecPlayerApi.getInstance().callUrlIgnoringResponse(QOS_API_URL + "?" + encodeIgnoringErrors(sb.toString()));
	}

	private String getClippedTimestamp()
	{
		String timestamp = Long.toString(System.currentTimeMillis());
		// Keeps only the last five digits of the millisecond clock, e.g. 1234567890123 gives
		// "90123", so the value wraps every 100000 ms.
		return timestamp.substring(timestamp.length() - 5);
	}

	private static String encodeIgnoringErrors(String _input)
	{
		String res = null;
		try {
			res = URLEncoder.encode(_input, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			// ошибка кодирования игнорируется, возвращается null
		}

		return res;
	}
}
