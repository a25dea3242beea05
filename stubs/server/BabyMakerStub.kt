/*
 * Stand-in for the baby maker's server (api-host.example/api/v1/: celebs, search, match2) and its
 * image host (images.example). It works from stubs/data/baby/baby.json and the pictures beside it.
 * match2 does not generate a baby face, which no served package can do: in its place it makes a
 * plain computed blend (pixel average) of the two uploaded photos, stores it and serves it from
 * images.example. An upload that holds no usable image (not decodable, or blank: one flat colour
 * with nothing pictured) gets 422, as a photo without a face does.
 */
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

object BabyMakerStub {

    private const val IMAGES_HOST = "http://images.example/"
    private const val SIZE = 256

    private val dir = File(StubServer.data, "baby")
    private val images = File(dir, "images")
    private val made: File by lazy { Files.createTempDirectory("baby-made").toFile().apply { deleteOnExit() } }
    private val count = AtomicInteger()

    private val data: JsonObject by lazy { Gson().fromJson(File(dir, "baby.json").readText(), JsonObject::class.java) }

    fun handle(ex: HttpExchange) {
        val host = (ex.requestHeaders.getFirst("Host") ?: "").substringBefore(':')
        val path = ex.requestURI.path
        when {
            host == "images.example" -> image(ex, path.removePrefix("/"))
            path == "/api/v1/celebs" -> StubServer.sendJson(ex, 200, data.getAsJsonArray("celebs").toString())
            path == "/api/v1/search" -> search(ex)
            path == "/api/v1/match2" && ex.requestMethod == "POST" -> match2(ex)
            else -> StubServer.send(ex, 404, "not found".toByteArray(), "text/plain")
        }
    }

    private fun image(ex: HttpExchange, name: String) {
        if (name.contains("..")) return StubServer.send(ex, 404, "not found".toByteArray(), "text/plain")
        val file = if (name.startsWith("made/")) File(made, name.removePrefix("made/")) else File(images, name)
        StubServer.sendFile(ex, file)
    }

    /** The photos whose title holds the query, ignoring case, with the sizes read from their files. */
    private fun search(ex: HttpExchange) {
        val q = (StubServer.query(ex)["q"] ?: "").lowercase()
        val result = data.getAsJsonArray("photos").map { it.asJsonObject }
            .filter { it.get("title").asString.lowercase().contains(q) }
            .map { photo ->
                val name = photo.get("image").asString
                val picture = ImageIO.read(File(images, name))
                val img = JsonObject().apply {
                    addProperty("src", IMAGES_HOST + name)
                    addProperty("with", picture.width)
                    addProperty("height", picture.height)
                }
                JsonObject().apply {
                    add("image", img)
                    add("thumbnail", img)
                    add("meta", JsonObject().apply {
                        addProperty("title", photo.get("title").asString)
                        addProperty("cite_url", photo.get("cite_url").asString)
                        addProperty("cite_name", photo.get("cite_name").asString)
                    })
                }
            }
        StubServer.sendJson(ex, 200, result.toString())
    }

    private fun match2(ex: HttpExchange) {
        val parts = StubServer.multipart(ex)
        val first = parts["file1"]?.let { ImageIO.read(ByteArrayInputStream(it.bytes)) }
        val second = parts["file2"]?.let { ImageIO.read(ByteArrayInputStream(it.bytes)) }
        if (!usable(first) || !usable(second)) return StubServer.sendJson(ex, 422, """{"error":"face not detected"}""")
        val gender = parts["gender"]?.text ?: "male"
        val a = scaled(first!!)
        val b = scaled(second!!)
        val baby = BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until SIZE) for (x in 0 until SIZE) {
            val p = a.getRGB(x, y)
            val q = b.getRGB(x, y)
            val r = ((p shr 16 and 0xFF) + (q shr 16 and 0xFF)) / 2
            val g = ((p shr 8 and 0xFF) + (q shr 8 and 0xFF)) / 2
            val bl = ((p and 0xFF) + (q and 0xFF)) / 2
            baby.setRGB(x, y, (r shl 16) or (g shl 8) or bl)
        }
        val name = "baby_${count.incrementAndGet()}.jpg"
        ImageIO.write(baby, "jpg", File(made, name))
        val answer = JsonObject().apply {
            addProperty("url", "made/$name")
            addProperty("gender", gender)
        }
        StubServer.sendJson(ex, 200, answer.toString())
    }

    /** Decodable and not blank: its channels vary by more than JPEG noise. */
    private fun usable(image: BufferedImage?): Boolean {
        if (image == null) return false
        val first = image.getRGB(0, 0)
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val p = image.getRGB(x, y)
            if ((0..16 step 8).any { Math.abs((p shr it and 0xFF) - (first shr it and 0xFF)) > 24 }) return true
        }
        return false
    }

    private fun scaled(src: BufferedImage): BufferedImage {
        val out = BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB)
        val g = out.createGraphics()
        g.drawImage(src, 0, 0, SIZE, SIZE, null)
        g.dispose()
        return out
    }
}
