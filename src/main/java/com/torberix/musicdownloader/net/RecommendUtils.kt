package com.torberix.musicdownloader.net

import android.content.Context
import android.util.Xml

import com.torberix.musicdownloader.listener.RecommendListener

import java.io.StringReader
import java.util.ArrayList

import org.xmlpull.v1.XmlPullParser

class RecommendUtils(val context: Context, private val listener: RecommendListener) {

    /**
     * Hands the data attribute of each suggestion element, in order, to the listener. XML that
     * can't be read is dropped, like a failed request.
     */
    fun parseXML(xml: String) {
        val suggestions = ArrayList<String>()
        try {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml))
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "suggestion") {
                    parser.getAttributeValue(null, "data")?.let { suggestions.add(it) }
                }
            }
        } catch (e: Exception) {
            return
        }
        listener.onRecommendData(suggestions)
    }
}
