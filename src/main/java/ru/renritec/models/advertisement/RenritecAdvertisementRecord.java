/*
 * Reads one advertisement entry from a JSON object into final fields, all or nothing. If any of
 * the eight keys is missing or has the wrong type, every field falls back to an empty string, zero
 * or false.
 */
package ru.renritec.models.advertisement;

import org.json.JSONException;
import org.json.JSONObject;

public class RenritecAdvertisementRecord{
	
	/**
	 * Values go through locals first because each final field may be assigned only once, after the
	 * try/catch has chosen between parsed values and defaults.
	 */
	public RenritecAdvertisementRecord(JSONObject rawObject){			
		String name="";
		String urlTemplate="";		
		int start=0, count=0;
		double delay=0, xmlTimeout=0, adTimeout=0;
		boolean onlyFire=false;
		
		try {
			name=rawObject.getString("name");
			urlTemplate=rawObject.getString("url_template");
			
			start=rawObject.getInt("start");
			count=rawObject.getInt("count");
			
			delay=rawObject.getDouble("delay");
			onlyFire=rawObject.getBoolean("only_fire");
			
			xmlTimeout=rawObject.getDouble("xmltimeout");
			adTimeout=rawObject.getDouble("adtimeout");
		} catch (JSONException e) {
			// A partially parsed record is discarded entirely
			name="";
			urlTemplate="";
			start=0;
			count=0;
			delay=0;
			xmlTimeout=0;
			adTimeout=0;
			onlyFire=false;
			e.printStackTrace();
		}
		
		this.name=name;
		this.urlTemplate=urlTemplate;
		this.start=start;
		this.count=count;
		this.delay=delay;
		this.onlyFire=onlyFire;
		this.xmlTimeout=xmlTimeout;
		this.adTimeout=adTimeout;
	}
	
	/**
	 * A record reset by a parse failure has an empty name, so it is never valid. An entry that
	 * sends empty strings for name or url_template is rejected the same way.
	 */
	public boolean isValid(){ return name.length()>0 && urlTemplate.length()>0;}
	
	public final String name;
	public final String urlTemplate;		
	public final int start, count;
	public final double delay, xmlTimeout, adTimeout;
	public final boolean onlyFire;
}
