/*
 * Implements IDocConvertService as a router-registered entry point for other modules, and holds no
 * state of its own. Each method checks its non-null parameters with Intrinsics.checkNotNullParameter. It then hands off
 * either to an activity companion that starts a screen, or to a helper singleton for paths, file
 * writing, exporting and converting. The two Object-returning methods pass a continuation through,
 * so the caller can suspend on them.
 */
package com.ixvafen.scanner.docconvert.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvafen.scanner.docconvert.DocConvertActivity;
import com.ixvafen.scanner.docconvert.DocConvertCloudProcessingActivity;
import com.ixvafen.scanner.docconvert.DocConvertMainActivity;
import com.ixvafen.scanner.docconvert.DocConvertProcessingActivity;
import com.ixvafen.scanner.docconvert.DocumentViewerActivity;
import com.ixvafen.scanner.model.FileBean;
import com.ixvafen.scanner.router.interfaces.IDocConvertService;

import java.util.ArrayList;

import app.core.ConvertCallback;
import app.core.FileConverter;
import app.core.FileFactory;
import app.core.PageExporter;
import app.core.PageSource;
import app.core.TextFileWriter;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * ARouter uses this route path to look up the implementation; changing it breaks callers that
 * fetch the service by that path.
 */
@Route(path = "/doc_convert/DocConvertService")
public final class DocConvertServiceImpl implements IDocConvertService {
    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public String writeTextFile(String content, String filePath) {
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        // Returns whatever TextFileWriter produces for the given content and path.
        return TextFileWriter.INSTANCE.write(content, filePath);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public String getSignatureDir() {
        String dir = FileFactory.getSignatureDir();
        Intrinsics.checkNotNullExpressionValue(dir, "getSignatureDir()");
        return dir;
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public void openDocument(Context context, String filepath, String from) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(filepath, "filepath");
        // from is not checked and is passed on as given.
        DocumentViewerActivity.Companion.startDocumentViewer(context, filepath, from);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public void startCloudConvert(Context context, ArrayList<FileBean> fileList, String targetType) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fileList, "fileList");
        Intrinsics.checkNotNullParameter(targetType, "targetType");
        DocConvertCloudProcessingActivity.Companion.start(context, fileList, targetType);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public String getOutputDir() {
        return FileFactory.getOutputDir();
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public boolean isSupportedDocument(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        // Uses the file-type test from DocumentViewerActivity.Companion, so this check and the
        // viewer agree on what can be opened.
        return DocumentViewerActivity.Companion.isSupportedFile(path);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public void startDocConvert(Context context, String prePage, String subDir, String originPath) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(prePage, "prePage");
        // subDir and originPath are not checked and go to DocConvertActivity as given.
        DocConvertActivity.launch(context, prePage, subDir, originPath);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public void startImageConvert(Context context, ArrayList<String> imgPaths, String dirPath, String suffix, String convertType) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imgPaths, "imgPaths");
        Intrinsics.checkNotNullParameter(dirPath, "dirPath");
        Intrinsics.checkNotNullParameter(suffix, "suffix");
        Intrinsics.checkNotNullParameter(convertType, "convertType");
        DocConvertProcessingActivity.Launcher.start(context, imgPaths, dirPath, suffix, convertType);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public String getWorkDir() {
        return FileFactory.getWorkDir();
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public void init(Context context) {
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public Object exportPages(PageSource source, int pageCount, Function1<? super Integer, Bitmap> bitmapProvider, Continuation<? super String> continuation) {
        // Returns the exporter's value unchanged and passes the continuation through, so the
        // export can suspend.
        return PageExporter.INSTANCE.export(source, pageCount, bitmapProvider, continuation);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public Intent getMainIntent(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intent intent = new Intent(context, DocConvertMainActivity.class);
        // Starting an activity from a non-Activity context, such as an Application, requires a new
        // task. So 268435456, Intent.FLAG_ACTIVITY_NEW_TASK, is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        return intent;
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public String getConvertTitle(String selectedType, int i) {
        Intrinsics.checkNotNullParameter(selectedType, "selectedType");
        // The index i is passed on unchanged together with the selected type.
        return DocConvertMainActivity.Companion.getEventCode(selectedType, i);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public Object convertFile(FileBean fileBean, String target, ConvertCallback callback, Continuation<? super Unit> continuation) {
        Object result = FileConverter.INSTANCE.convert(fileBean, target, callback, continuation);
        // If the converter returns the COROUTINE_SUSPENDED marker, that marker is returned as is. Any other
        // result is replaced by Unit, so the converter's own value never reaches the caller.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
