/*
 * Resolves an Android Uri to a path of a file that exists on disk. It falls back to copying the
 * content into the app cache when no such path is found. getPathFromUri branches on the document
 * provider authority or the uri scheme, turning document ids into paths or MediaStore queries, and
 * sends the rest to queryDataPath. queryDataPath first maps the uri path onto the external storage
 * root, then reads the DATA column, then copies the stream through copyStreamToCache when that
 * column is missing. Only the final existence check in getPathFromUri decides what the caller
 * receives.
 */
package app.core

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object UriPathResolver {

    /**
     * Copies the stream into a file under the "cacheFile" cache folder and returns its path.
     */
    fun copyStreamToCache(src: InputStream?, name: String?): String? {
        // A null stream returns null without creating anything in the cache folder.
        if (src == null) {
            return null
        }
        val cacheDir = AppContext.get().getCacheDir().absolutePath + File.separator + "cacheFile"
        var dst: File? = null
        var out: FileOutputStream? = null
        try {
            // The name must resolve directly inside the cache folder, so "../x" or "a/b" throws; a
            // null name skips this check.
            if (name != null && File(cacheDir, name).canonicalFile.parentFile != File(cacheDir).canonicalFile) {
                throw IOException("Invalid file name: $name")
            }
            dst = FileFactory.createFile(name, cacheDir)
            out = FileOutputStream(dst)
            val buffer = ByteArray(1024 * 512)
            var len: Int
            // The loop ends when read returns 0 or -1, copying in 512 KiB chunks.
            while ((src.read(buffer).also { len = it }) > 0) {
                out.write(buffer, 0, len)
            }
        } catch (e: IOException) {
            Logger.log("copyByStream", e.message ?: "")
            // A copy cut short is no file: it is dropped and no path is returned.
            dst?.delete()
            dst = null
        } finally {
            // The source stream is closed here even when the copy failed, so callers must not
            // reuse it.
            if (out != null) {
                out.close()
            }
            src.close()
        }
        return dst?.getAbsolutePath()
    }

    /**
     * 路径
     */
    fun queryDataPath(
        context: Context, uri: Uri,
        selection: String?, selectionArgs: Array<String?>?
    ): String? {
        var p: String? = uri.path.toString()
        // 如果路径是“/storage/emulated/0/...”
        // 则说明已经是数据路径
        val sdcard =
            Environment.getExternalStorageDirectory().absolutePath
        // A path outside external storage has its first segment replaced by the storage root, e.g.
        // "/external_files/DCIM/a.jpg" becomes "<root>/DCIM/a.jpg"; a path with no second
        // separator, like "/abc", gives null.
        if(!p!!.startsWith(sdcard)) {
            val index = p.indexOf(File.separator, 1)
            p = if (index == -1) null else sdcard + p.substring(index)
        }
        if (p != null) {
            // A rewritten path that does not exist falls through to the provider query.
            if(File(p).exists()) {
                return p
            }
        }
        val projection = arrayOf(MediaStore.Files.FileColumns.DATA)
        val cursor = context.contentResolver.query(
            uri, projection,
            selection, selectionArgs, null
        )
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
                    // which leads to the cache copy below.
                    val dataColumn = cursor.getColumnIndexOrThrow(projection[0])
                    if (dataColumn != -1) {
                        p = cursor.getString(dataColumn)
                    }
                } catch (iae: IllegalArgumentException) {
                    Logger.log("patherror", iae.message ?: "")
                    // No data column: copy the content into the cache instead
                    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme(), ignoreCase = true) &&
                        uri.path != null && uri.path!!.lastIndexOf(File.separator) != -1
                    ) {
                        // The last path segment becomes the cache file name, e.g.
                        // "/document/photo.jpg" gives "photo.jpg"; a path ending in a separator
                        // copies nothing.
                        val index = uri.path!!.lastIndexOf(File.separator)
                        if (uri.path!!.length > index + 1) {
                            p = copyStreamToCache(
                                context.contentResolver.openInputStream(uri),
                                uri.path!!.substring(index + 1)
                            )
                        }
                    }
                } finally {
                    cursor.close()
                    // Last fallback: drop "/external_files" from the uri path and keep the result
                    // only if that file exists.
                    if (p == null) {
                        val replaced = if (uri.path != null) uri.path!!.replace("/external_files", "", false) else null
                        p = if (File(replaced).exists()) replaced else null
                    }
                }
            } else {
                cursor.close()
            }
        }
        // Without a cursor, p can still hold the rewritten path that was found missing;
        // getPathFromUri checks it again.
        return p
    }

    fun getPathFromUri(
        context: Context,
        uri: Uri,
        needCached: Boolean = true
    ): String? {
        var result: String? = null
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            var type: String? = null
            var id: String? = null
            // A document id such as "image:42" yields type "image" and id "42"; any other number
            // of parts leaves both null.
            val split = docId.split(":").toTypedArray()
            if (split.size == 2) {
                type = split.get(0)
                id = split.get(1)
            }
            when (uri.getAuthority()) {
                "com.android.externalstorage.documents" -> {
                    if ("primary" == type) {
                        // "primary:DCIM/a.jpg" maps to the storage root plus "/DCIM/a.jpg"; other
                        // volumes leave result null.
                        result = Environment.getExternalStorageDirectory().toString()+ File.separator + id
                    }
                }

                "com.android.providers.media.documents" -> {
                    var contentUri: Uri? = null
                    when (type) {
                        "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    if (contentUri != null) {
                        // The id is bound to _id, so the query targets that one row of the chosen
                        // media table.
                        result = queryDataPath(context, contentUri, "_id=?", arrayOf(id))
                    }
                }

                "com.android.providers.downloads.documents" -> {
                    if("raw" == type) {
                        // A "raw" id is already a filesystem path.
                        result = id
                    } else {
                        val contentUri: Uri = Uri.parse(
                            "content://downloads/public_downloads"
                        )
                        val uri1 =
                            ContentUris.withAppendedId(contentUri, java.lang.Long.valueOf(docId.substringAfter(':')))
                        result = queryDataPath(context, uri1, null, null)
                    }
                }
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme(), ignoreCase = true)) {
            result = queryDataPath(context, uri, null, null)
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme(), ignoreCase = true)) {
            result = queryDataPath(context, uri, null, null)
        }
        // Every branch's result, including cache copies, must exist on disk before it is returned.
        if (result != null) {
            if(File(result).exists()) {
                return result
            }
        }
        return null
    }
}
