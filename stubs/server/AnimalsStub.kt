/*
 * Stand-in for the animal lookalike server (api-host.example /api/v1/animals) and its picture host
 * (media.example). In place of the real face detection and animal matching it computes plain image
 * measures from the uploaded pixels: the face rectangle is the box around the skin-coloured pixels,
 * the animal is the picture in stubs/data/animals whose mean colour is nearest the upload's mean
 * colour, and the "emotion" is read from the face's brightness. An upload with no skin-coloured
 * pixels (a blank image) gets 422. The title follows the accept-language header (ru or en).
 */
package stubs.server

import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import javax.imageio.ImageIO

object AnimalsStub {

    private val dir = File(StubServer.data, "animals")

    /** One animal picture: file name, English and Russian title, from animals.txt. */
    private class Animal(val file: String, val en: String, val ru: String)

    fun handle(ex: HttpExchange) {
        val host = (ex.requestHeaders.getFirst("Host") ?: "").substringBefore(':')
        when {
            host == "media.example" -> StubServer.sendFile(ex, File(dir, ex.requestURI.path.substringAfterLast('/')))
            ex.requestMethod == "POST" && ex.requestURI.path == "/api/v1/animals" -> findAnimal(ex)
            else -> StubServer.send(ex, 404, "no such endpoint".toByteArray(), "text/plain")
        }
    }

    private fun findAnimal(ex: HttpExchange) {
        val file = StubServer.multipart(ex)["file"]
            ?: return StubServer.sendJson(ex, 400, """{"error":"no file part"}""")
        val image = ImageIO.read(ByteArrayInputStream(file.bytes))
            ?: return StubServer.sendJson(ex, 422, """{"error":"not an image"}""")
        val face = faceRect(image)
            ?: return StubServer.sendJson(ex, 422, """{"error":"no face found"}""")
        val mean = meanColour(image)
        val animal = animals().minByOrNull { distance(mean, meanColour(ImageIO.read(File(dir, it.file)))) }!!
        val title = if (ex.requestHeaders.getFirst("accept-language") == "ru") animal.ru else animal.en
        val brightness = meanColour(image, face[0], face[1], face[2], face[3]).sum() / (3 * 255.0)
        val emotion = if (brightness > 0.5) "happy" else "calm"
        StubServer.sendJson(ex, 200, """{"meta":{"face_rect":{"x":${face[0]},"y":${face[1]},"w":${face[2]},"h":${face[3]}}},""" +
                """"result":{"emotion":{"name":"$emotion","probability":${"%.2f".format(java.util.Locale.ROOT, brightness)}},""" +
                """"url":"/animals/${animal.file}","title":"$title"}}""")
    }

    /** x, y, w, h of the box holding the middle 98% of the skin-coloured pixels, or null when under 0.5% of the image is skin. */
    private fun faceRect(image: BufferedImage): IntArray? {
        val xs = ArrayList<Int>()
        val ys = ArrayList<Int>()
        for (y in 0 until image.height) for (x in 0 until image.width) {
            if (isSkin(image.getRGB(x, y))) { xs.add(x); ys.add(y) }
        }
        if (xs.size < image.width * image.height / 200) return null
        xs.sort(); ys.sort()
        val cut = xs.size / 100
        val left = xs[cut]; val top = ys[cut]
        return intArrayOf(left, top, xs[xs.size - 1 - cut] - left + 1, ys[ys.size - 1 - cut] - top + 1)
    }

    /** The common RGB skin rule: reddish, not grey, not dark. */
    private fun isSkin(rgb: Int): Boolean {
        val r = rgb shr 16 and 0xFF; val g = rgb shr 8 and 0xFF; val b = rgb and 0xFF
        return r > 95 && g > 40 && b > 20 && r - g > 15 && r > b && maxOf(r, g, b) - minOf(r, g, b) > 15
    }

    private fun meanColour(image: BufferedImage, x0: Int = 0, y0: Int = 0, w: Int = image.width, h: Int = image.height): DoubleArray {
        val sum = DoubleArray(3)
        for (y in y0 until y0 + h) for (x in x0 until x0 + w) {
            val rgb = image.getRGB(x, y)
            sum[0] += (rgb shr 16 and 0xFF).toDouble(); sum[1] += (rgb shr 8 and 0xFF).toDouble(); sum[2] += (rgb and 0xFF).toDouble()
        }
        return DoubleArray(3) { sum[it] / (w * h) }
    }

    private fun distance(a: DoubleArray, b: DoubleArray) = (0..2).sumOf { (a[it] - b[it]) * (a[it] - b[it]) }

    private fun animals() = File(dir, "animals.txt").readLines(Charsets.UTF_8)
        .filter { it.isNotBlank() && !it.startsWith("#") }
        .map { it.split('|').let { f -> Animal(f[0], f[1], f[2]) } }
}
