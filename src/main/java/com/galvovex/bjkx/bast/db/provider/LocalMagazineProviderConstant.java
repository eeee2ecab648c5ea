/*
 * Names a content provider and its magazine data: the authority, a path for the whole list and one
 * for a single item, the full list URI, two match codes, and the column names with a four-column
 * projection.
 */
package com.galvovex.bjkx.bast.db.provider;

import android.net.Uri;

public class LocalMagazineProviderConstant
{

    public static final String AUTHORITY = "com.wefound.epaper.magazine.huawei.db.provider.LocalMagazineProvider";

    public static final String MAGAZINE = "magazine";

    public static final String MAGAZINE_SIGN = "magazine/#";

    public static final String PROVIDER_NAME = "LocalMagazineProvider";

    public static final Uri RECENT_MAG_LIST_URI = Uri.parse((new StringBuilder()).append("content://").append(AUTHORITY).append("/").append(MAGAZINE).toString());

    protected static final int CODE_MAGAZINE = 0;

    protected static final int CODE_MAGAZINE_SIGN = 1;

    public static final class LocalMagazineColumns
    {

        public static final String COVER = "coverPath";

        public static final String ID = "id";

        public static final String LASTREADTIME = "lastReadTime";

        /**
         * The order is id, title, cover path, last read time; the literals equal the ID, TITLE,
         * COVER and LASTREADTIME constants.
         */
        public static final String[] LOCAL_MAGAZINE_PROJECTIONS = {
            "id", "productName", "coverPath", "lastReadTime"
        };

        public static final String TITLE = "productName";

        public LocalMagazineColumns()
        {
        }
    }

}
