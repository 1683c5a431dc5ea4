/*
 * Builds a lookup of advertisement records keyed by name from a JSON array. Entries that are not
 * JSON objects, or whose record fails its validity check, are skipped.
 */
package ru.renritec.models.advertisement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class RenritecAdvertisement {

	public RenritecAdvertisement(JSONArray rawJsonArray){
		if(rawJsonArray != null ){
			for (int i = 0; i < rawJsonArray.length(); i++) {
				RenritecAdvertisementRecord advertisementRecord = null;
				try {
					advertisementRecord = new RenritecAdvertisementRecord(rawJsonArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// With duplicate names, the later entry replaces the earlier one, because
				// HashMap.put overwrites the key.
				if(advertisementRecord!=null && advertisementRecord.isValid()){								
					advertisementRecords.put(advertisementRecord.name, advertisementRecord);
				}
			}
		}
	}
	
	public RenritecAdvertisementRecord getAdvertisementRecord(String name){
		// Unknown names give null, so callers must check before reading fields.
		return advertisementRecords.containsKey(name) ? advertisementRecords.get(name) : null;
	}
	
	/**
	 * The initializer runs before the constructor body despite being declared last, so the map
	 * exists when the loop fills it. A null array leaves it empty.
	 */
	private HashMap<String, RenritecAdvertisementRecord> advertisementRecords = new HashMap<String, RenritecAdvertisementRecord>(2);
}
