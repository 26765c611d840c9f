/*
 * Implements IDocConvertService as a router-registered entry point for other modules, and holds no
 * state of its own. Each method checks its non-null parameters with fv0.f. It then hands off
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
import app.core.DocPaths;
import app.core.FileConverter;
import app.core.PageExporter;
import app.core.PageSource;
import app.core.StorageDirs;
import app.core.TextFileWriter;
import app.core.fv0;
import app.core.hv0;
import app.core.hv2;
import app.core.li0;
import app.core.su;

/**
 * ARouter uses this route path to look up the implementation; changing it breaks callers that
 * fetch the service by that path.
 */
@Route(path = "/doc_convert/DocConvertService")
public final class DocConvertServiceImpl implements IDocConvertService {
    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public String writeTextFile(String content, String filePath) {
        fv0.f(content, "content");
        fv0.f(filePath, "filePath");
        // Returns whatever TextFileWriter produces for the given content and path.
        return TextFileWriter.INSTANCE.write(content, filePath);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public String getSignatureDir() {
        String dir = StorageDirs.getSignatureDir();
        fv0.e(dir, "getSignatureDir()");
        return dir;
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public void openDocument(Context context, String filepath, String from) {
        fv0.f(context, "context");
        fv0.f(filepath, "filepath");
        // from is not checked and is passed on as given.
        DocumentViewerActivity.Companion.startDocumentViewer(context, filepath, from);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public void startCloudConvert(Context context, ArrayList<FileBean> fileList, String targetType) {
        fv0.f(context, "context");
        fv0.f(fileList, "fileList");
        fv0.f(targetType, "targetType");
        DocConvertCloudProcessingActivity.Companion.start(context, fileList, targetType);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public String getOutputDir() {
        return DocPaths.INSTANCE.getOutputDir();
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public boolean isSupportedDocument(String path) {
        fv0.f(path, "path");
        // Uses the file-type test from DocumentViewerActivity.Companion, so this check and the
        // viewer agree on what can be opened.
        return DocumentViewerActivity.Companion.isSupportedFile(path);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public void startDocConvert(Context context, String prePage, String subDir, String originPath) {
        fv0.f(context, "context");
        fv0.f(prePage, "prePage");
        // subDir and originPath are not checked and go to DocConvertActivity as given.
        DocConvertActivity.Companion.start(context, prePage, subDir, originPath);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public void startImageConvert(Context context, ArrayList<String> imgPaths, String dirPath, String suffix, String convertType) {
        fv0.f(context, "context");
        fv0.f(imgPaths, "imgPaths");
        fv0.f(dirPath, "dirPath");
        fv0.f(suffix, "suffix");
        fv0.f(convertType, "convertType");
        DocConvertProcessingActivity.Companion.start(context, imgPaths, dirPath, suffix, convertType);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public String getWorkDir() {
        return DocPaths.INSTANCE.getWorkDir();
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public void init(Context context) {
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public Object exportPages(PageSource source, int pageCount, li0<? super Integer, Bitmap> bitmapProvider, su<? super String> continuation) {
        // Returns the exporter's value unchanged and passes the continuation through, so the
        // export can suspend.
        return PageExporter.INSTANCE.export(source, pageCount, bitmapProvider, continuation);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public Intent getMainIntent(Context context) {
        fv0.f(context, "context");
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
        fv0.f(selectedType, "selectedType");
        // The index i is passed on unchanged together with the selected type.
        return DocConvertMainActivity.Companion.getConvertTitle(selectedType, i);
    }

    @Override // com.ixvafen.scanner.router.interfaces.IDocConvertService
    public Object convertFile(FileBean fileBean, String target, ConvertCallback callback, su<? super hv2> continuation) {
        Object result = FileConverter.INSTANCE.convert(fileBean, target, callback, continuation);
        // If the converter returns the hv0.c() marker, that marker is returned as is. Any other
        // result is replaced by hv2.a, so the converter's own value never reaches the caller.
        return result == hv0.c() ? result : hv2.a;
    }
}
