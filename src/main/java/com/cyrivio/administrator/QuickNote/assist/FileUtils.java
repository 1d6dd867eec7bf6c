/*
 * Turns a Uri returned by a picker into a file path string. getPath sorts the Uri by scheme and by
 * document provider, then getDataColumn reads the MediaStore _data column for the resolved row.
 * Anything it cannot resolve comes back as null.
 */
package com.cyrivio.administrator.QuickNote.assist;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 由选择返回的 Uri 取得文件路径
 */
public class FileUtils {

    /**
     * "file" Uri: its path. "content" Uri: the MediaStore _data column, or for a media document
     * ("audio:123", "image:..", "video:..") the _data of that row. Null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than file or content has no local path here.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Only documents from the media documents provider are resolved; any other document
            // authority gives null.
            if (!"com.android.providers.media.documents".equals(uri.getAuthority())) {
                return null;
            }
            // A document ID such as "image:42" splits into the type "image" and the row ID "42";
            // an ID without a colon gives a single part and so null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length < 2) {
                return null;
            }
            Uri contentUri;
            switch (split[0]) {
                case "audio":
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "image":
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "video":
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    return null;
            }
            // Selects the row by _ID in the external media table that matches the type.
            return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }
        // A plain content Uri is queried directly, with no selection.
        return getDataColumn(context, uri, null, null);
    }

    //查询 _data 列
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first row is read, and an empty result leaves moveToFirst false, so the
            // method returns null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider has no _data column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any failure of the query is printed and the method falls through to return null.
            e.printStackTrace();
        } finally {
            // The finally block also closes the cursor on the early return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
