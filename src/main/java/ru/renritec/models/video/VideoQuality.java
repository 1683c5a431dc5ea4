/*
 * Fixed set of five shared quality constants with ids 0 to 4 and short names, plus a lookup from
 * id to constant that falls back to UNKNOWN.
 */
package ru.renritec.models.video;

public class VideoQuality {

	public static final VideoQuality LOW = new VideoQuality(0, "LQ");
	public static final VideoQuality MIDDLE = new VideoQuality(1, "MQ");
	public static final VideoQuality HIGH = new VideoQuality(2, "HQ");
	public static final VideoQuality HD = new VideoQuality(3, "HD");
	public static final VideoQuality UNKNOWN = new VideoQuality(4, "UNKNOWN");

	/**
	 * Уникальный id качества видео.
	 */
	public final int id;

	/**
	 * Название качества видео.
	 */
	public final String name;

	/**
	 * Returns the shared constant, so results can be compared with ==; 3 gives HD, while 5 or -1
	 * gives UNKNOWN.
	 */
	public static VideoQuality getQualityById(int _qualityId)
	{
		VideoQuality q;

		switch (_qualityId)
		{
			case 0:
				q = LOW;
				break;
			case 1:
				q = MIDDLE;
				break;
			case 2:
				q = HIGH;
				break;
			case 3:
				q = HD;
				break;
			default:
				q = UNKNOWN;
				break;
		}

		return q;
	}

	/**
	 * Instances made here are separate objects and are never == to the constants.
	 */
	public VideoQuality(int _id, String _name)
	{
		id = _id;
		name = _name;
	}

}
