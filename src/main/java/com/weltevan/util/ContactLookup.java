/*
 * Queries the contacts PhoneLookup filter with the URL-encoded number and reads the display name
 * and thumbnail uri from the first matching row only.
 */
package com.weltevan.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Finds the contact of a phone number.
 */
public class ContactLookup {
    /**
     * The contact's name and thumbnail, or null when no contact has the number.
     */
    public static ContactInfo lookup(Context c, String number) {
        // Encoding keeps characters such as + or # from breaking the uri path.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = c.getContentResolver().query(uri,
                new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_THUMBNAIL_URI }, null, null, null);
        // A null cursor is treated the same as no match.
        if (cursor == null) {
            return null;
        }
        // The finally closes the cursor on every path, including the no-row return.
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContactInfo info = new ContactInfo();
            info.name = cursor.getString(0);
            info.thumbnailUri = cursor.getString(1);
            return info;
        } finally {
            cursor.close();
        }
    }
}
