package app.json

import org.json.JSONObject

object JsonUtils {

    /** A JSON object describing a rectangle on screen: its position and its size, in pixels. */
    @JvmStatic
    fun createObject(x: Int, y: Int, width: Int, height: Int): JSONObject {
        val json = JSONObject()
        json.put("x", x)
        json.put("y", y)
        json.put("width", width)
        json.put("height", height)
        return json
    }
}
