/*
 * Posts a JSONObject as a UTF-8 JSON body to a URL taken from a system property with a fixed
 * fallback. Each sendData call builds a new OkHttpClient and replaces client, then returns at
 * once. The reply is handled on OkHttp's background thread, and failures are only printed.
 */
package com.jaltavo.superconnext.source

import android.util.Log

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

class SendDataHttp {
    /**
     * The getter reads the property on every access, so a change applies to the next request.
     */
    val sUrl: String get()= System.getProperty("superconnext.rundata.url", "https://data.vendor.example/api/data")
    var client  : OkHttpClient? = null
    fun sendData(json: JSONObject){
        client = OkHttpClient()

        val JSON = MediaType.get("application/json; charset=utf-8")
        val body = RequestBody.create(JSON, json.toString())
        val request = Request.Builder()
            .url(sUrl)
            .post(body)
            .build()
        var size = json.length()
        // enqueue runs the request asynchronously; results arrive only through the callbacks
        // below.
        client!!.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                e?.printStackTrace()
            }
            // A non-success status is ignored silently, and any exception while reading the body
            // is swallowed; the response is closed either way.
            override fun onResponse(call: Call?, response: Response?) {
                try {
                    if (response!!.isSuccessful){
                        // string() reads the whole body into memory and can be read once.
                        Log.i("DataInCome", response.body()!!.string())
                    }
                    response.close()
                }catch (e : Exception){
                }

            }
        })
    }
}
