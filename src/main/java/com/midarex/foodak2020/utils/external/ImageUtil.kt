/*
 * Writes a bitmap to a PNG file, and shrinks an image file in place. compressFile keeps the file's
 * starting bytes and decodes them at a larger sample size on each pass. It re-encodes the result
 * as PNG over the same file until the size in whole kilobytes is at or below the limit.
 */
package com.midarex.foodak2020.utils.external

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageUtil {

    companion object {
        private const val SAMPLE_SIZE = 1
        private const val IMAGE_MAX_SIZE = 2000
        private const val IMAGE_QUALITY_100 = 100
        private const val IMAGE_QUALITY_99 = 99
        private const val VALUE_DIVISOR_KB = 1024

        fun createTempFile(bitmap: Bitmap, name: String?, directory: File?): File {
            // A null name gives a file called null.png. If the file already exists, createNewFile
            // returns false and the stream below overwrites it.
            val file = File(directory, "$name.png")
            file.createNewFile()
            val bos = ByteArrayOutputStream()
            // The whole PNG is built in memory and then written in one call.
            bitmap.compress(
                Bitmap.CompressFormat.PNG,
                IMAGE_QUALITY_100,
                bos
            )
            val bitMapData = bos.toByteArray()
            FileOutputStream(file).use { fos ->
                fos.write(bitMapData)
                fos.flush()
            }
            return file
        }

        /**
         * Re-encodes the file with a growing sample size until it is no larger than
         * [IMAGE_MAX_SIZE] kilobytes.
         */
        fun compressFile(file: File): File {
            val options = BitmapFactory.Options()
            options.inSampleSize = SAMPLE_SIZE
            val original = file.readBytes()
            // The division is integer: 2,049,024 bytes gives 2001 and loops again, while 2,049,023
            // bytes gives 2000 and stops.
            while (file.length() / VALUE_DIVISOR_KB > IMAGE_MAX_SIZE) {
                // The sample size starts at 1 and is raised before decoding, so the first pass
                // uses 2.
                options.inSampleSize += 1
                // Each pass decodes the first input, not the file as last written.
                val bitmap: Bitmap = BitmapFactory.decodeByteArray(original, 0, original.size, options)
                val bos = ByteArrayOutputStream()
                bitmap.compress(
                    Bitmap.CompressFormat.PNG,
                    IMAGE_QUALITY_99,
                    bos
                )
                file.delete()
                // If writing fails, the starting bytes are put back before the exception is
                // rethrown, so the deleted file is restored.
                try {
                    val fileOutputStream = FileOutputStream(file.path)
                    fileOutputStream.use { bos.writeTo(it) }
                } catch (e: IOException) {
                    file.writeBytes(original)
                    throw e
                }
            }
            return file
        }
    }
}
