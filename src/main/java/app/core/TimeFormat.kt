package app.core

import java.util.Locale

/** Countdown text: 90_000 ms gives "00:01:30". */
object TimeFormat {
    @JvmStatic
    fun format(millis: Long): String {
        val s = millis.coerceAtLeast(0) / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
    }
}
