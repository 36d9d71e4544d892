// Stand-in for the Places SDK's AutocompleteActivity (com.google.android.libraries.places; the
// served Places 6 no longer has it): a plain screen with a search box. Each change of the text
// asks the places server (GET <google_places_base_url>textsearch/json?query=..&key=.., the app's
// string resource, Google Places JSON) off the main thread and lists the results; a tapped result
// returns RESULT_OK with the Place (the asked-for fields), a failed search RESULT_ERROR with a
// Status, back RESULT_CANCELED.
package com.google.android.libraries.places.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Unlike the real widget, which lists autocomplete predictions from the Places SDK, each edit here
 * sends a Text Search request and shows its results as plain rows of the name and vicinity.
 */
class AutocompleteActivity : Activity() {

    private class Result(val name: String, val vicinity: String, val lat: Double, val lng: Double) {
        override fun toString() = if (vicinity.isEmpty()) name else "$name, $vicinity"
    }

    private lateinit var adapter: ArrayAdapter<Result>
    private var call: Call? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        val search = EditText(this).apply { isSingleLine = true }
        val list = ListView(this).apply { adapter = this@AutocompleteActivity.adapter }
        list.setOnItemClickListener { _, _, position, _ -> choose(adapter.getItem(position)!!) }
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) = search(s.toString().trim())
        })
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(search, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        search.requestFocus()
    }

    override fun onDestroy() {
        call?.cancel()
        super.onDestroy()
    }

    private fun search(text: String) {
        call?.cancel()
        adapter.clear()
        if (text.isEmpty()) return
        // The real SDK uses its own server, but this stub reads the base URL from the app's
        // google_places_base_url string; if that resource is missing, getIdentifier gives 0 and
        // getString throws.
        val base = getString(resources.getIdentifier("google_places_base_url", "string", packageName))
        val url = (base + "textsearch/json").toHttpUrl().newBuilder()
            .addQueryParameter("query", text)
            .addQueryParameter("key", Places.apiKey.orEmpty())
            .build()
        val newCall = client.newCall(Request.Builder().url(url).build())
        call = newCall
        newCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (!call.isCanceled()) runOnUiThread { fail(CommonStatusCodes.NETWORK_ERROR, e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val found = try {
                    response.use { parse(it) }
                } catch (e: Exception) {
                    if (!call.isCanceled()) runOnUiThread { fail(CommonStatusCodes.ERROR, e.message) }
                    return
                }
                runOnUiThread {
                    if (this@AutocompleteActivity.call === call && !isFinishing) {
                        adapter.clear()
                        adapter.addAll(found)
                    }
                }
            }
        })
    }

    private fun parse(response: Response): List<Result> {
        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        val json = JSONObject(response.body!!.string())
        val status = json.getString("status")
        if (status == "ZERO_RESULTS") return emptyList()
        if (status != "OK") throw IOException(json.optString("error_message", status))
        val results = json.getJSONArray("results")
        return (0 until results.length()).map { i ->
            val place = results.getJSONObject(i)
            val location = place.getJSONObject("geometry").getJSONObject("location")
            Result(place.getString("name"), place.optString("vicinity"), location.getDouble("lat"), location.getDouble("lng"))
        }
    }

    private fun choose(result: Result) {
        val fields = intent.getStringArrayExtra(Autocomplete.FIELDS).orEmpty()
        val data = Intent()
        if (Place.Field.NAME.name in fields) data.putExtra(Autocomplete.NAME, result.name)
        if (Place.Field.LAT_LNG.name in fields) data.putExtra(Autocomplete.LAT, result.lat).putExtra(Autocomplete.LNG, result.lng)
        setResult(RESULT_OK, data)
        finish()
    }

    private fun fail(code: Int, message: String?) {
        if (isFinishing) return
        setResult(RESULT_ERROR, Intent().putExtra(Autocomplete.STATUS, Status(code, message)))
        finish()
    }

    companion object {
        const val RESULT_ERROR = 2
        private val client by lazy { OkHttpClient() }
    }
}
