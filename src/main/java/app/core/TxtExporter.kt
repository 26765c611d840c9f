package app.core

import java.io.File

/** Exports the text as a .txt file. */
class TxtExporter : Exporter("txt") {
    override suspend fun writeFile(content: String, filePath: String) = File(filePath).writeText(content)
}
