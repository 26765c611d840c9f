package app.core

import java.io.File

/** Exports the text as a .doc file; the text is stored as plain text, which Word opens. */
class WordExporter : Exporter("doc") {
    override suspend fun writeFile(content: String, filePath: String) = File(filePath).writeText(content)
}
