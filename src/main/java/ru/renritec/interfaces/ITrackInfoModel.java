/*
 * Read-only metadata for one video track, mostly string identifiers, plus an int duration, a tag
 * list and a licensed flag.
 */
package ru.renritec.interfaces;

import java.util.List;

import ru.renritec.models.context.RenritecVideoTag;

public interface ITrackInfoModel {
    String getVideoId();

    String getGpmdId();

    int getDuration();

    String getTitle();

    String getAuthorId();

    String getCategoryId();

    List<RenritecVideoTag> getTags();

    String getGpmdPuid1();
    
    boolean isLicensed();
}
