/*
 * Downloads from a URL for up to totalTestTime milliseconds, adds each chunk's size to the
 * caller's byte counter, and publishes live speed and progress through Compose state. Reads run on
 * the caller's dispatcher, and every state write switches to Dispatchers.Main. The loop stops when
 * time runs out or the stream ends. Any exception is logged and rethrown, and the connection is
 * disconnected either way.
 */
package com.milenix.wifiwn.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun downloadForSpeedTest(
    downloadUrl: URL,
    totalTestTime: Long,
    buffer: ByteArray,
    totalBytesRead: Ref.LongRef,
    currentSpeed: MutableState<Float>,
    testProgress: MutableState<Float>
) {
    var connection: HttpURLConnection? = null
    try {
        connection = downloadUrl.openConnection() as HttpURLConnection
        Log.d("SpeedTest", "Opening connection")
        connection.connect()
        val inputStream = connection.inputStream
        val downloadStartTime = System.currentTimeMillis()
        var lastUpdate = downloadStartTime
        Log.d("SpeedTest", "Starting download loop")

        // Time is checked only between reads, so a slow blocking read can run past totalTestTime.
        while (System.currentTimeMillis() - downloadStartTime < totalTestTime) {
            val bytesRead = inputStream.read(buffer)
            // End of stream ends the test early, keeping the bytes counted so far.
            if (bytesRead == -1) break

            // The counter is never reset here, so the speed includes whatever value the caller
            // passed in.
            totalBytesRead.element += bytesRead.toLong()
            val currentTime = System.currentTimeMillis()
            val elapsedSeconds = (currentTime - downloadStartTime) / 1000.0

            // This skips the division when the first read lands in the same millisecond; for
            // example, 2,500,000 bytes after 2.0 s gives 10 Mbps.
            if (elapsedSeconds > 0) {
                // Bits per second scaled down to megabits per second
                val currentMbps = ((totalBytesRead.element * 8) / elapsedSeconds / 1_000_000).toFloat()
                withContext(Dispatchers.Main) {
                    currentSpeed.value = currentMbps
                    Log.d("SpeedTest", "Current speed: ${currentSpeed.value} MB/s")
                }
            }

            // Progress is written at most about once per 100 ms, while speed is written after
            // every read.
            if (currentTime - lastUpdate > 100) {
                // Halfway through a 10,000 ms test, progress is 0.2 + 0.5 * 0.8 = 0.6.
                withContext(Dispatchers.Main) {
                    // The download phase fills the progress range from 0.2 to 1.0
                    testProgress.value = 0.2f + (((currentTime - downloadStartTime).toFloat() / totalTestTime) * 0.8f)
                    Log.d("SpeedTest", "Progress: ${testProgress.value * 100}%")
                }
                lastUpdate = currentTime
            }
        }

        Log.d("SpeedTest", "Download completed, closing streams")
        inputStream.close()
        connection.disconnect()
    } catch (e: Exception) {
        Log.e("SpeedTest", "Network error: ${e.message}", e)
        // Rethrown so the caller decides how a failed test is shown.
        throw e
    } finally {
        // Also on a failed read or a cancellation, so the socket is released.
        connection?.disconnect()
    }
}
