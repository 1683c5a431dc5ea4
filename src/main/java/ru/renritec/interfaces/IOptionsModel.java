/*
 * Exposes per-video option data, including block details and a thumbnail URL, plus validity and
 * blocked flags.
 */
package ru.renritec.interfaces;

import ru.renritec.models.context.RenritecBlockDetails;

public interface IOptionsModel {

    RenritecBlockDetails getBlockDetails();

    String getTrackId();
    
    String getVideoHash();
    
    String getThumbnailUrl();

    boolean isValid();
    
    boolean isBlocked();

}
