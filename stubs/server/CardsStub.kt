/*
 * Stand-in for the greeting cards server (cards.example), which cannot be had here. It answers the
 * six calls the greetyfy module's Api sends, in the envelope its parsers read ("status",
 * "status_msg", "data"), from stubs/data/cards/cards.json: the two sections' category lists, the
 * holiday list kept to the only[i] types and cut by offset and size, a section's card pages (kept
 * to addresist_id, newest first for order_by=new, otherwise shuffled by rand_seed, page_size cards
 * a page, an empty page past the last) and a holiday's cards. The card images are the plain
 * placeholder images beside the data, served under /images/; "dimentions" are read from them. It
 * has no videos: "video" names the still image.
 */
package stubs.server

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

object CardsStub {

    private val dir = File(StubServer.data, "cards")
    private val db by lazy { JSONObject(File(dir, "cards.json").readText()) }

    /** A slow network for tests: answers for a path wait this many milliseconds. */
    val delays = ConcurrentHashMap<String, Long>()

    fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        delays[path]?.let { Thread.sleep(it) }
        if (path.startsWith("/images/")) return StubServer.sendFile(ex, File(dir, path.removePrefix("/images/")))
        val query = StubServer.query(ex)
        val parts = path.removePrefix("/api/").split('/')
        val section = db.getJSONObject("sections").optJSONObject(parts[0])
        when {
            section != null && parts.size == 2 && parts[1] == "addressists" -> addressists(ex, section)
            section != null && parts.size == 2 && parts[1] == "gift_sources" -> cards(ex, section, query)
            parts == listOf("holidays") -> holidays(ex, query)
            parts.size == 3 && parts[0] == "holiday" && parts[2] == "gift_sources" -> holidayCards(ex, parts[1])
            else -> answer(ex, 404, "unknown call $path", JSONObject.NULL)
        }
    }

    private fun answer(ex: HttpExchange, status: Int, message: String, data: Any) {
        val body = JSONObject().put("status", status).put("status_msg", message).put("data", data)
        StubServer.sendJson(ex, status, body.toString())
    }

    private fun objects(arr: JSONArray) = (0 until arr.length()).map { arr.getJSONObject(it) }

    private fun image(name: String): JSONObject {
        val img = ImageIO.read(File(dir, name))
        return JSONObject().put("url", "/images/$name")
            .put("dimentions", JSONObject().put("width", img.width).put("height", img.height))
    }

    private fun addressists(ex: HttpExchange, section: JSONObject) {
        val list = objects(section.getJSONArray("addressists")).map {
            JSONObject().put("id", it.getInt("id")).put("name", it.getString("name"))
                .put("preview_image", JSONObject().put("url", "/images/" + it.getString("preview")))
        }
        answer(ex, 200, "OK", JSONArray(list))
    }

    private fun cards(ex: HttpExchange, section: JSONObject, query: Map<String, String>) {
        var cards = objects(section.getJSONArray("cards"))
        val id = query["addresist_id"]
        if (id != null) {
            if (objects(section.getJSONArray("addressists")).none { it.getInt("id").toString() == id }) {
                return answer(ex, 404, "addressist $id not found", JSONObject.NULL)
            }
            cards = cards.filter { card ->
                val ids = card.getJSONArray("addressists")
                (0 until ids.length()).any { ids.getInt(it).toString() == id }
            }
        }
        cards = if (query["order_by"] == "new") cards.sortedByDescending { it.getString("added") }
        else cards.shuffled(Random(query["rand_seed"]?.toLongOrNull() ?: 0L))
        val size = db.getInt("page_size")
        val page = cards.drop((query["page"]?.toIntOrNull() ?: 0) * size).take(size).map {
            val image = image(it.getString("image"))
            JSONObject().put("id", it.getInt("id")).put("image", image.put("video", image.getString("url")))
        }
        answer(ex, 200, "OK", JSONObject().put("post_card", JSONArray(page)))
    }

    private fun holidays(ex: HttpExchange, query: Map<String, String>) {
        val only = query.filterKeys { it.startsWith("only[") }.values
        val list = objects(db.getJSONArray("holidays"))
            .filter { only.isEmpty() || it.getString("type") in only }
            .drop(query["offset"]?.toIntOrNull() ?: 0).take(query["size"]?.toIntOrNull() ?: Int.MAX_VALUE)
            .map {
                JSONObject().put("element_id", it.getInt("element_id")).put("title", it.getString("title"))
                    .put("url", "/images/" + it.getString("preview"))
                    .put("month", it.getInt("month")).put("day", it.getInt("day"))
            }
        answer(ex, 200, "OK", JSONArray(list))
    }

    private fun holidayCards(ex: HttpExchange, id: String) {
        val holiday = objects(db.getJSONArray("holidays")).firstOrNull { it.getInt("element_id").toString() == id }
            ?: return answer(ex, 404, "holiday $id not found", JSONObject.NULL)
        val cards = objects(holiday.getJSONArray("cards")).map {
            val image = image(it.getString("image"))
            JSONObject().put("id", it.getInt("id")).put("video", image.getString("url")).put("image", image)
        }
        answer(ex, 200, "OK", JSONObject().put("holiday_post_card", JSONArray(cards)))
    }
}
