/*
 * Extends the image loader's downloader so that URIs with the contacts-api-v3 scheme resolve to a
 * contact's photo stream. The text after the scheme prefix is read as a contact id and appended to
 * the contacts content URI, and that photo is opened through the content resolver. Any other
 * scheme yields null.
 */
package com.nordezo.eortologio;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

public class ContactPhotoLoader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {
    public ContactPhotoLoader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri,
                               Object extra
                               ) {
        //Contact photos use a private protocol,
        //so they are handled here.
        InputStream photoStream = null;
        Uri proto = Uri.parse(imageUri);
        String scheme = proto.getScheme();
        if(scheme.equals("contacts-api-v3")) {
            long contactId = Integer.valueOf(imageUri.replace("contacts-api-v3://", ""));
            Uri contactUri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI,
                    contactId);
            photoStream   = ContactsContract.Contacts.openContactPhotoInputStream
                    (context.getContentResolver(), contactUri);
        }

        // Null when the scheme differs or the contact has no photo.
        return photoStream;
    }
}
