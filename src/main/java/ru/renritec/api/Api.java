/*
 * Forwards requests to one Volley-based Transport and holds the catalogue of server commands.
 * getInstance lazily creates a single Api under a class lock. The protected constructor lets
 * subclasses such as RenritecPlayerApi keep their own singletons, each with its own Transport.
 * Callers wrap one of the Constants commands in a Request and pass it to sendRequest together with
 * a Processor and a listener.
 */
package ru.renritec.api;

import ru.renritec.api.models.Command;
import ru.renritec.api.models.Command.Method;
import ru.renritec.api.models.Command.Type;
import ru.renritec.api.models.Request;
import ru.renritec.api.process.Processor;
import ru.renritec.api.process.ResponseListener;
import ru.renritec.api.transport.Transport;
import ru.renritec.api.transport.VolleyTransport;

public class Api
{

	private static Api							instance	= null;
	private final Transport						transport	= new VolleyTransport();

	public static synchronized Api getInstance()
	{
		if (instance == null)
		{
			instance = new Api();
		}
		return instance;
	}

	protected Api()
	{
	}

	public void callUrlIgnoringResponse(String _url)
	{
		transport.callUrlIgnoringResponse(_url);
	}

	public void sendRequest(Request _request, Processor _processor, ResponseListener _responseHandler)
	{
		transport.sendRequest(_request, _processor, _responseHandler);
	}

	/**
	 * Only the command id is passed, so the transport cannot tell apart several requests built
	 * from the same command.
	 */
	public void cancel(Command _command)
	{
		transport.cancel(_command.id);
	}

	public static class Constants
	{
		public static final String	REFERER				= "http://android.renritec.ru/";
		public static final String	USER_AGENT			= "android.renritec.ru";
		/**
		 * Read once, when Constants is initialized; setting the system property later does not
		 * change any command URL.
		 */
		public static final String	RENRITEC_URL			= System.getProperty("renritec.url", "https://renritec.ru/");
		public static final Command	LOGIN				= new Command(1, "login", Method.POST, Type.PUBLIC,
																RENRITEC_URL + "api/accounts/token_auth/", false);
		public static final Command	VISITOR				= new Command(2, "visitor", Method.GET, Type.PRIVATE,
																RENRITEC_URL + "api/accounts/visitor/", false);
		/**
		 * Commands flagged true carry one %s, which Request.getParametrizedUrl fills by
		 * String.format with the request's URL parameter.
		 */
		public static final Command USER_PROFILE		= new Command(3, "user_profile", Method.GET, Type.PRIVATE,
				RENRITEC_URL + "api/profile/user/%s/", true);
		public static final Command	PLAY_OPTIONS		= new Command(20, "play_options", Method.GET, Type.PUBLIC,
																RENRITEC_URL + "api/play/options/%s/?sqr4374_compat=1", true);
		public static final Command	TRACK_INFO			= new Command(21, "track_info", Method.GET, Type.PUBLIC,
																RENRITEC_URL + "api/play/trackinfo/%s/?sqr4374_compat=1", true);
		public static final Command	VIDEO				= new Command(22, "video", Method.GET, Type.PUBLIC,
				RENRITEC_URL + "api/video/%s/", true);
		/**
		 * A null URL means the caller must supply a full URL through Request.setUrl before
		 * sending.
		 */
		public static final Command	VIDEO_STREAMS		= new Command(23, "video_streams", Method.GET, Type.PUBLIC,
				null, false);
		/**
		 * Its host comes from its own system property, not from RENRITEC_URL.
		 */
		public static final Command	YAST				= new Command(24, "yast", Method.GET, Type.PUBLIC,
				System.getProperty("renritec.yast.url", "http://yast.renritec.ru/track/%s/viewed/"), true);
		public static final Command	NAVIGATION			= new Command(30, "navigation", Method.GET, Type.PUBLIC,
				RENRITEC_URL + "api/mainpage/linksgroup/15/", false);
		public static final Command	SPLASH_BANNER		= new Command(40, "splash", Method.GET, Type.PUBLIC,
				RENRITEC_URL + "api/feeds/promo/66", false);
		public static final Command SHOWCASE 			= new Command(50, "showcase", Method.GET, Type.PUBLIC,
				RENRITEC_URL + "api/%s", true);
		public static final Command FEED				= new Command(51, "feed", Method.GET, Type.PUBLIC,
				null, false);

	}
}
