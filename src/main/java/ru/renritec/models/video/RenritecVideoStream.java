package ru.renritec.models.video;

/**
 * Структура данных, содержащая информацию о видеопотоке.
 */
public class RenritecVideoStream
{



	public final VideoQuality quality;

	public final String url;

	/**
	 * Both fields are final, so a stream never changes after construction.
	 */
	public RenritecVideoStream(VideoQuality _quality, String _url)
	{
		quality = _quality;
		url = _url;
	}
}
