/*
 * Converts a batch of picked files into output files on an IO coroutine. The remaining, finished
 * and failed paths and the progress are kept in a SavedStateHandle, so a recreated ViewModel
 * resumes with the files still left. startImport sets the total, picks up any saved remainder,
 * starts the loop and returns the progress LiveData. A file whose conversion yields no image moves
 * to the failed list, and cancelImport makes the loop delete every finished path.
 */
package app.core

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixvafen.scanner.model.FileBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.ArrayList
import java.util.concurrent.CancellationException

class DocImportViewModel(
    app: Application, private val handler: SavedStateHandle
) : AndroidViewModel(app) {

    companion object {
        private const val UNFINISHED_FILE_LIST = "UNFINISHED_FILE_LIST"
        private const val FINISHED_FILE_LIST = "FINISHED_FILE_LIST"
        private const val FAILED_FILE_LIST = "FAILED_FILE_LIST"
        private const val PROGRESS = "PROGRESS"
        private const val FIRST_IMAGE = "FIRST_IMAGE"
    }

    private var totalCount: Int = 0

    /**
     * Seeds empty lists so that the later get(...)?.add calls in the loop have a list to append
     * to; lists restored from saved state are kept.
     */
    init {
        if (!handler.contains(FINISHED_FILE_LIST)) {
            handler.set(FINISHED_FILE_LIST, ArrayList<String>())
        }
        if (!handler.contains(FAILED_FILE_LIST)) {
            handler.set(FAILED_FILE_LIST, ArrayList<String>())
        }
    }

    /**
     * Clears the import lists and progress; FIRST_IMAGE stays in the handle.
     */
    override fun onCleared() {
        super.onCleared()
        handler.remove<Any>(UNFINISHED_FILE_LIST)
        handler.remove<Any>(FINISHED_FILE_LIST)
        handler.remove<Any>(PROGRESS)
        handler.remove<Any>(FAILED_FILE_LIST)
    }

    val failedCount: Int
        get() {
            val failedCount = handler.get<List<*>>(FAILED_FILE_LIST)?.size ?: 0
            // Reports 0 when every file failed: 3 failures of 3 files gives 0, while 1 of 3 gives
            // 1. Before startImport runs, totalCount is 0, which also gives 0.
            return if (failedCount < totalCount) failedCount else 0
        }

    val firstImagePath: String?
        get() = handler.get<String>(FIRST_IMAGE)

    fun deleteFinishedFiles() {
        handler.get<List<String>>(FINISHED_FILE_LIST)?.forEach { path ->
            FileUtils.deleteFile(path)
        }
    }

    fun startImport(fileList: ArrayList<FileBean>): LiveData<Int> {
        totalCount = fileList.size
        val unfinishedList = arrayListOf<FileBean>().apply {
            addAll(fileList)
        }
        // A saved remainder replaces the passed list, so a restored run converts only the files
        // not yet processed; a first run stores the full list as the remainder.
        if (handler.contains(UNFINISHED_FILE_LIST)) {
            handler.get<List<FileBean>>(UNFINISHED_FILE_LIST).let {
                if (it != null) {
                    unfinishedList.clear()
                    unfinishedList.addAll(it)
                }
            }
        } else {
            handler.set(UNFINISHED_FILE_LIST, mutableListOf(*fileList.toTypedArray())) // 浅拷贝即可
        }
        // Counts the files handled before restoration and is used as an offset, so progress
        // continues from where it stopped.
        val preCount = fileList.size - unfinishedList.size
        viewModelScope.launch(Dispatchers.IO) {
            try {
                unfinishedList.forEachIndexed { index, fileBean ->
                    if (!coroutineContext.isActive) {
                        throw CancellationException("User cancel")
                    }
                    val pdfFile = FileFactory.createSavePath(
                        File(
                            FileFactory.getImportPath(
                                fileBean.fileName
                            )
                        ).absolutePath,
                        true
                    )
                    // The path is recorded as finished before conversion starts, so a cancellation
                    // mid-file still deletes the partial output.
                    handler.get<MutableList<String>>(FINISHED_FILE_LIST)?.add(
                        pdfFile
                    )
                    val img: String? = DocConverter.convert(
                        fileBean.filePath, pdfFile, object : DocConverter.ProgressListener {
                            override fun onProgress(progress: Double) {
                                // Gives the overall percentage: with totalCount 4, preCount 1,
                                // index 1 and file progress 50, this is (200 + 50) / 4 = 62.
                                updateProgress(((preCount + index) * 100 + progress.toInt()) / totalCount)
                            }
                        }, coroutineContext
                    ).let {
                        // The first returned entry becomes the file's image; an empty result
                        // counts as a failure.
                        if (it.size > 0) it[0] else null
                    }
                    // 一个文件转换失败，则把之前的图片废弃
                    if (img == null) {
                        File(pdfFile).delete()
                        handler.get<MutableList<String>>(FINISHED_FILE_LIST)?.remove(
                            pdfFile
                        )
                        handler.get<MutableList<String>>(FAILED_FILE_LIST)?.add(
                            pdfFile
                        )
                    } else {
                        if (!handler.contains(FIRST_IMAGE)) {
                            handler.set(FIRST_IMAGE, img)
                        }
                    }
                    // The file is removed only after its outcome is recorded, so a restored run
                    // skips it.
                    handler.get<MutableList<FileBean>>(UNFINISHED_FILE_LIST)?.remove(
                        fileBean
                    )
                }
                handler.get<List<String>>(FINISHED_FILE_LIST)?.forEach { path ->
                    FileFactory.tagFile(path, AppContext.get().getString(R.string.import_file_tag))
                }
                updateProgress(100)
            } catch (cancel: CancellationException) {
                // NonCancellable lets the cleanup run inside the already cancelled coroutine; it
                // deletes every finished file, including ones that converted successfully.
                withContext(NonCancellable) {
                    deleteFinishedFiles()
                }
            }
        }
        return handler.getLiveData(PROGRESS, 0)
    }

    fun cancelImport() {
        // Cancels the whole viewModelScope, which stops the loop at its next isActive check; later
        // launches in this scope, such as updateProgress, do not run.
        viewModelScope.cancel()
    }

    private fun updateProgress(progress: Int) {
        // Moves from the IO loop onto viewModelScope's dispatcher before writing the value behind
        // the progress LiveData.
        viewModelScope.launch { handler.set(PROGRESS, progress) }
    }
}
