/*
 * Stand-in for the celebrity lookalike's face-match server (photo-api.example) and its picture
 * host (photos.example). The real server matches faces; this one compares the uploaded photo with
 * each celebrity picture in stubs/data/twin by a plain pixel measure: both are reduced to a 4x4
 * grid of mean colours, and the similarity is 100% less the mean colour difference. It answers the
 * three closest, best first, with names in the accept-language of the request (ru or en). A photo
 * with no contrast stands for one with no face and gets 422.
 */
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

object TwinStub {

    private const val GRID = 4

    /** Below this spread of brightness (0..255) over the grid, the photo counts as faceless. */
    private const val MIN_CONTRAST = 10.0

    private val dir = File(StubServer.data, "twin")

    private class Celebrity(val file: String, val nameEn: String, val nameRu: String)

    private val celebrities: List<Celebrity> by lazy {
        File(dir, "celebrities.tsv").readLines(Charsets.UTF_8)
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { it.split('\t').let { f -> Celebrity(f[0], f[1], f[2]) } }
    }

    fun handle(ex: HttpExchange) {
        val host = (ex.requestHeaders.getFirst("Host") ?: "").substringBefore(':')
        if (host == "photos.example") return servePicture(ex)
        if (ex.requestMethod != "POST" || ex.requestURI.path != "/api/v1/twins")
            return StubServer.send(ex, 404, "no such endpoint".toByteArray(), "text/plain")

        val photo = StubServer.multipart(ex)["file"]?.bytes?.let { ImageIO.read(ByteArrayInputStream(it)) }
            ?: return StubServer.sendJson(ex, 400, """{"error":"no image in part file"}""")
        val features = grid(photo)
        if (contrast(features) < MIN_CONTRAST)
            return StubServer.sendJson(ex, 422, """{"error":"no face found"}""")

        val ru = (ex.requestHeaders.getFirst("accept-language") ?: "").startsWith("ru")
        val result = celebrities
            .map { it to similarity(features, grid(ImageIO.read(File(dir, it.file)))) }
            .sortedByDescending { it.second }
            .take(3)
            .map { (c, s) -> mapOf("url" to c.file, "name" to if (ru) c.nameRu else c.nameEn, "similarity" to s) }
        StubServer.sendJson(ex, 200, Gson().toJson(mapOf("result" to result)))
    }

    /** photos.example/<file>: only the pictures the data file names. */
    private fun servePicture(ex: HttpExchange) {
        val name = ex.requestURI.path.removePrefix("/")
        val celebrity = celebrities.firstOrNull { it.file == name }
            ?: return StubServer.send(ex, 404, "not found".toByteArray(), "text/plain")
        StubServer.sendFile(ex, File(dir, celebrity.file))
    }

    /** Mean red, green and blue of each cell of a GRID x GRID split of the image. */
    private fun grid(image: BufferedImage): DoubleArray {
        val sums = DoubleArray(GRID * GRID * 3)
        val counts = IntArray(GRID * GRID)
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val cell = (y * GRID / image.height) * GRID + x * GRID / image.width
            val rgb = image.getRGB(x, y)
            sums[cell * 3] += (rgb shr 16 and 0xFF).toDouble()
            sums[cell * 3 + 1] += (rgb shr 8 and 0xFF).toDouble()
            sums[cell * 3 + 2] += (rgb and 0xFF).toDouble()
            counts[cell]++
        }
        return DoubleArray(sums.size) { sums[it] / maxOf(1, counts[it / 3]) }
    }

    /** Standard deviation of the cells' brightness. */
    private fun contrast(grid: DoubleArray): Double {
        val light = (0 until GRID * GRID).map { (grid[it * 3] + grid[it * 3 + 1] + grid[it * 3 + 2]) / 3 }
        val mean = light.average()
        return sqrt(light.sumOf { (it - mean) * (it - mean) } / light.size)
    }

    /** 100 less the mean colour difference, as a percentage of the full range. */
    private fun similarity(a: DoubleArray, b: DoubleArray): Int =
        (100 * (1 - a.indices.sumOf { abs(a[it] - b[it]) } / a.size / 255)).roundToInt()
}
