/*
 * Holds a title, a fixed release date and an id that is 0 until assigned.
 */
package data.model;

import java.util.Date;

public final class Release {

    public long id;

    public final Date releaseDate;

    public String title;

    public Release(String str, Date date) {
        this.title = str;
        this.releaseDate = date;
    }
}
