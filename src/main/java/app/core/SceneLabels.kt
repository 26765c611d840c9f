package app.core

/** The label of where a document came from, shown on the import result. */
object SceneLabels {
    /** The scene a document folder was tagged with, or null. */
    fun forDir(path: String): String? = FileFactory.getScene(path)

    fun forScene(scene: String): String = scene
}
