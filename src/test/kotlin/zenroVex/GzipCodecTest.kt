/*
 * Round-trips an empty string and a non-ASCII JSON string through GzipCodec's compress, decompress
 * and decompressStream, and checks that readAllBytes returns raw bytes unchanged.
 */
package zenroVex

import java.io.ByteArrayInputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class GzipCodecTest {

    @Test
    fun compressedTextComesBackWhole() {
        // The non-ASCII characters check that text is encoded and decoded the same way.
        for (text in listOf("", "{\"command\":\"VSKOR\",\"name\":\"Zoë ✓\"}")) {
            val bytes = GzipCodec.compress(text)
            assertEquals(text, GzipCodec.decompress(bytes))
            assertEquals(text, GzipCodec.decompressStream(ByteArrayInputStream(bytes)))
        }
        // 0xFF reads as 255, not as the end of the stream.
        val raw = byteArrayOf(1, 0, -1, 2)
        assertArrayEquals(raw, GzipCodec.readAllBytes(ByteArrayInputStream(raw)))
    }
}
