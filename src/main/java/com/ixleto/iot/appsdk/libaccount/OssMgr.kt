/*
 * Asks the authenticated gateway for an upload URL or a download URL, and uploads local data to a
 * given URL as a raw HTTP PUT. Callers fetch the upload URL first and pass it to putFile. The path
 * and Bitmap overloads both end in the File overload, so every upload shares one existence check,
 * one request shape and one success rule. putFile runs a synchronous request and blocks the
 * calling thread until the server answers or an IOException ends it.
 */
package com.ixleto.iot.appsdk.libaccount

import android.graphics.Bitmap

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libaccount.model.OssGetDownloadUrlReq
import com.ixleto.iot.appsdk.libaccount.model.OssGetUploadUrlReq
import com.ixleto.iot.appsdk.libaccount.model.OssGetUploadUrlRsp
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

object OssMgr {

    suspend fun getUploadUrl(req: OssGetUploadUrlReq): OssGetUploadUrlRsp? {
        val iotResponse = GatewayAPIUtil.authRequest("/client/upload/url/get", req, OssGetUploadUrlRsp::class.java)
        // Yields null when the reply carries no data or data of another type.
        return iotResponse.response?.data as? OssGetUploadUrlRsp
    }

    suspend fun getDownloadUrl(req: OssGetDownloadUrlReq): String? {
        val iotResponse = GatewayAPIUtil.authRequest("/client/download/url/get", req,null)
        // No response class is passed, so data is cast to a fastjson JSONObject and only its "url"
        // field is read; a missing object or field gives null.
        return (iotResponse.response?.data as? JSONObject)?.getString("url")
    }

    fun putFile(uploadUrl: String, filePath: String): Boolean {
        return putFile(uploadUrl, File(filePath))
    }

    fun putFile(uploadUrl: String, file: File): Boolean {
        val fileExists = file.exists()
        IoTLogger.d("OssMgr", "putFile start upload $file $fileExists")
        // A missing file returns false before any client or request is built.
        if(!file.exists()) return false
        val client = OkHttpClient()
        IoTLogger.d("OssMgr", "putFile start upload")
        val put = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
        val request = Request.Builder()
            .url(uploadUrl)
            .put(put)
            .build()

        return try {
            // execute() is synchronous, so this overload and both wrappers block the caller and
            // must run off the main thread.
            val response = client.newCall(request).execute()
            val code = response.code
            val bodyStr = response.body
            // string() consumes the body, so it is read once and only for logging.
            IoTLogger.d("OssMgr", "putFile response code=$code body=${bodyStr?.string()}")
            // Success means an HTTP status in 200..299; the body content is not checked.
            response.isSuccessful
        } catch (e: IOException) {
            IoTLogger.e("OssMgr", "putFile upload error", e)
            false
        }
    }

    fun putFile(uploadUrl: String, bitmap: Bitmap, format: Bitmap.CompressFormat):Boolean {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Quality 100 is the best setting for lossy formats; PNG ignores the quality value.
        bitmap.compress(format, 100, byteArrayOutputStream)
        val bytes = byteArrayOutputStream.toByteArray();
        // Every format other than JPEG or PNG gets the ".webp" suffix.
        val fileTail = if(format==Bitmap.CompressFormat.JPEG) ".jpg" else if(format==Bitmap.CompressFormat.PNG) ".png" else ".webp"
        var tmpFile: File? = null
        return try {
            tmpFile = File.createTempFile("img${System.currentTimeMillis()}", fileTail)
            FileOutputStream(tmpFile).use { outputStream ->
                outputStream.write(bytes)
                outputStream.flush()
            }
            putFile(uploadUrl, tmpFile)
        } catch (e: IOException) {
            IoTLogger.e("OssMgr", "putFile upload error", e)
            false
        } finally {
            // The temporary file is deleted whether the upload succeeded, returned false or threw.
            tmpFile?.delete()
        }
    }
}
