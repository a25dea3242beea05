/*
 * Stand-in for the face restyle server's face_swap/batch (com.example.newface). The real server
 * swaps the uploaded face into pictures of an era; this one computes plain restylings of the
 * uploaded photo instead. `dataset` names "<style>_<gender>" (style centuries, cccr or decades,
 * gender m or g); for each of the first `count` pictures of that style in
 * stubs/data/newface/styles.json it tints the photo with the picture's era colour (duotone:
 * black, the tint at mid grey, white) and answers
 * {"images": [base64 JPEG, ...], "titles": [the picture's caption for that gender, ...]}.
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO

object NewFaceStub {

    private val styles: JsonObject by lazy {
        JsonParser().parse(File(StubServer.data, "newface/styles.json").readText()).asJsonObject
    }

    fun handle(ex: HttpExchange) {
        if (ex.requestMethod != "POST" || !ex.requestURI.path.endsWith("/face_swap/batch")) {
            return StubServer.send(ex, 404, "not found".toByteArray(), "text/plain")
        }
        val parts = StubServer.multipart(ex)
        val dataset = parts["dataset"]?.text ?: ""
        val style = styles.getAsJsonArray(dataset.substringBeforeLast('_'))
        val gender = dataset.substringAfterLast('_')
        val photo = parts.values.firstOrNull { it.filename != null }
            ?.let { ImageIO.read(ByteArrayInputStream(it.bytes)) }
        if (style == null || (gender != "m" && gender != "g") || photo == null) {
            return StubServer.sendJson(ex, 400, """{"error":"unknown dataset or no photo"}""")
        }
        val count = parts["count"]?.text?.toIntOrNull() ?: style.size()

        val answer = JsonObject()
        val images = JsonArray()
        val titles = JsonArray()
        for (picture in style.take(count).map { it.asJsonObject }) {
            images.add(Base64.getEncoder().encodeToString(jpeg(tint(photo, Color.decode(picture["tint"].asString)))))
            titles.add(picture[gender].asString)
        }
        answer.add("images", images)
        answer.add("titles", titles)
        StubServer.sendJson(ex, 200, answer.toString())
    }

    /** Maps each pixel's luminance onto black, then [tint], then white. */
    private fun tint(photo: BufferedImage, tint: Color): BufferedImage {
        val out = BufferedImage(photo.width, photo.height, BufferedImage.TYPE_INT_RGB)
        val tones = intArrayOf(tint.red, tint.green, tint.blue)
        for (y in 0 until photo.height) for (x in 0 until photo.width) {
            val c = Color(photo.getRGB(x, y))
            val l = (0.299 * c.red + 0.587 * c.green + 0.114 * c.blue) / 255.0
            val rgb = tones.map { t -> if (l < 0.5) 2 * l * t else t + (2 * l - 1) * (255 - t) }
            out.setRGB(x, y, Color(rgb[0].toInt(), rgb[1].toInt(), rgb[2].toInt()).rgb)
        }
        return out
    }

    private fun jpeg(image: BufferedImage): ByteArray {
        val bytes = ByteArrayOutputStream()
        ImageIO.write(image, "jpg", bytes)
        return bytes.toByteArray()
    }
}
