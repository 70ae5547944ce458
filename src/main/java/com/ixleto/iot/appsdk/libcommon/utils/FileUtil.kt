/*
 * Provides file helpers: deleting a file or a directory's contents, decoding an image file to a
 * full-size bitmap, copying a recording or screenshot into the shared MediaStore Movies or
 * Pictures collection, and reading or writing a whole file as text. The two album methods insert a
 * MediaStore row named after the file, with a MIME type from getMimeType. They then stream the
 * file into the returned Uri and remove the source through deleteSingleFile, so the file must be
 * complete before they are called. They rely on RELATIVE_PATH and android.os.FileUtils.copy, which
 * exist from API level 29. The object holds no state.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.FileUtils
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.util.Locale
import kotlin.jvm.JvmStatic

object FileUtil {
    @JvmStatic
    fun deleteSingleFile(filePath: String) = deleteSingleFile(File(filePath))

    @JvmStatic
    fun deleteSingleFile(file: File): Boolean {
        // Returns false both for a missing path and for a directory, so a false result does not by
        // itself mean a delete failed.
        return if (file.exists() && file.isFile) {
            file.delete()
        } else {
            false
        }
    }

    /**
     * Both logging methods write the same debug line under the tag "MediaScanner".
     */
    @JvmStatic
    fun logMediaScan(path: String, uri: Uri) {
        android.util.Log.d("MediaScanner", "Scanned: $path -> $uri")
    }

    @JvmStatic
    fun logMediaScanResult(path: String, uri: Uri) {
        android.util.Log.d("MediaScanner", "Scanned: $path -> $uri")
    }

    @JvmStatic
    fun getImage(imagePath: String): Bitmap? {
        val bitmap: Bitmap?
        val opts = BitmapFactory.Options()
        // ARGB_8888 keeps 4 bytes per pixel, and inScaled false stops density scaling, so a
        // 1920x1080 image decodes to 1920*1080*4 = 8,294,400 bytes at its stored size.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888
        opts.inScaled = false
        opts.inJustDecodeBounds = false
        bitmap = try {
            // decodeFile yields null for a missing or undecodable file, and the OutOfMemoryError
            // branch also returns null, so callers see null for every failure.
            BitmapFactory.decodeFile(imagePath, opts)
        } catch (e: OutOfMemoryError) {
            Log.e("FileUtil", "OutOfMemoryError $imagePath", e)
            return null
        }
        return bitmap
    }

    @JvmStatic
    @Throws(IOException::class)
    fun saveRecordToAlbum(context: Context, file: File) {
        val contentValues = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Video.Media.MIME_TYPE, getMimeType(file.name))
            put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
        }
        val contentResolver = context.contentResolver
        // When the insert yields no Uri, the method returns quietly and the source file stays in
        // place.
        val videoUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues) ?: return
        val outputStream: OutputStream? = contentResolver.openOutputStream(videoUri)
        // 将录像文件内容复制到 MediaStore 的输出流中
        val inputStream: InputStream = file.inputStream()
        // The copy runs before the delete, so an IOException from it propagates and leaves the
        // source file untouched; use closes both streams either way.
        inputStream.use { input -> outputStream!!.use { output -> FileUtils.copy(input, output) } }
        // The delete result is ignored, so a leftover source file is not reported.
        deleteSingleFile(file) // 保存完成后删除原文件
    }

    @JvmStatic
    @Throws(IOException::class)
    fun saveScreenshotToAlbum(context: Context, file: File) {
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Images.Media.MIME_TYPE, getMimeType(file.name))
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val contentResolver = context.contentResolver
        // Same flow as saveRecordToAlbum, but into the Images collection under Pictures.
        val imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues) ?: return
        val outputStream = contentResolver.openOutputStream(imageUri)
        // 将截图文件内容复制到 MediaStore 的输出流中
        val inputStream = file.inputStream()
        inputStream.use { input -> outputStream!!.use { output -> FileUtils.copy(input, output) } }
        deleteSingleFile(file) // 保存完成后删除原文件
    }

    /**
     * Walks the tree depth-first, deleting each file and recursing into each subdirectory, and
     * stops at the first entry that fails; the directories themselves are not removed. It returns
     * false only when path is not an existing directory or cannot be listed.
     */
    fun deleteDirectory(path: String): Boolean {
        var isFined = false
        val dirFile = File(path)
        if (!dirFile.exists() || !dirFile.isDirectory) {
            return isFined
        }
        val fileList = dirFile.listFiles() ?: return isFined
        for (i in fileList.indices) {
            val file = fileList[i]
            if (file.isFile) {
                isFined = deleteSingleFile(file.absolutePath)
                if (!isFined) {
                    return true
                }
            } else if (file.isDirectory) {
                isFined = deleteDirectory(file.absolutePath)
                if (!isFined) {
                    return true
                }
            }
        }
        return true
    }

    fun getMimeType(filePath: String): String? {
        // For "clip.MP4" the extension "MP4" is lowercased to "mp4" and maps to "video/mp4"; a
        // name with no extension gives an empty string and so a null type.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath)!!.lowercase(Locale.getDefault()))
    }

    @Throws(IOException::class)
    fun readFile(file: File): String {
        // Reads the whole file into one array sized from its length.
        val content = RandomAccessFile(file, "r").use { randomAccessFile ->
            ByteArray(randomAccessFile.length().toInt()).also { randomAccessFile.readFully(it) }
        }
        // Decodes with the platform default charset, which is UTF-8 on Android and matches the
        // encoding writeFile uses.
        return String(content)
    }

    @Throws(IOException::class)
    fun writeFile(file: File, content: String) {
        val parentPath = file.parent
        if (parentPath != null) {
            val parent = File(parentPath)
            // Only the immediate parent is created, and the mkdir result is not checked;
            // FileOutputStream then truncates any existing file.
            if (!parent.exists()) {
                parent.mkdir()
            }
        }
        FileOutputStream(file).use { it.write(content.toByteArray()) }
    }
}
