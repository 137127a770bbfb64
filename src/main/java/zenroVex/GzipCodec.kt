package zenroVex

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object GzipCodec {


    fun compress(text: String): ByteArray {
        val bos = ByteArrayOutputStream()
        // close() must run before toByteArray(), since it writes the gzip trailer; reading bos
        // earlier gives truncated output.
        GZIPOutputStream(bos).apply { write(text.toByteArray(Charsets.UTF_8)); close() }
        return bos.toByteArray()
    }


    @Throws(IOException::class)
    fun decompressStream(stream: InputStream?): String {
        // 0x10000 sets a 64 KiB inflater input buffer; the gzip header is read at construction.
        return String(readAllBytes(GZIPInputStream(
            stream, 0x10000)), Charsets.UTF_8)
    }


    fun decompress(bytes: ByteArray): String {
        return String(readAllBytes(GZIPInputStream(
            ByteArrayInputStream(bytes, 0, bytes.size), 0x10000)), Charsets.UTF_8)
    }


    // Reads the stream byte by byte until the end, then closes it.
    fun readAllBytes(inputStream: InputStream): ByteArray {
        val buffer = ByteArrayOutputStream()
        var nRead = 0

        // read() returns -1 only at end of stream, so an empty payload yields an empty array.
        try {
            while (nRead != -1) {
                nRead = inputStream.read()
                if (nRead != -1) buffer.write(nRead)
            }
        } finally {
            // Closing the gzip wrapper also closes the stream it wraps, even when a read fails.
            inputStream.close()
        }
        buffer.close()
        return buffer.toByteArray()
    }
}
