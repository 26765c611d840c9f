/*
 * Routes translation calls from the ARouter path to the TranslateRepository singleton and opens
 * the result screen through TranslateResultActivity. translate is a Kotlin suspend function
 * written in Java form: it hands its continuation to the repository and returns either the
 * suspension marker or Unit. saveTranslateResult and loadResultData both pass the image path
 * straight through to the repository. The class keeps no state, and init does nothing.
 */
package com.ixvafen.scanner.translate;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvafen.scanner.router.interfaces.ITranslateService;
import com.ixvafen.scanner.translate.activity.TranslateResultActivity;

import app.core.TransLanguageData;
import app.core.TranslateRepository;
import app.core.TranslateRequest;
import app.core.TranslateResultData;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

@Route(path = "/translate/TranslateService")
public final class TranslateServiceImpl implements ITranslateService {

    @Override
    public void init(Context context) {

    }

    @Override
    public Object translate(Activity activity, String targetPath, String currFilePath, TranslateRequest transRequest, String filePath, boolean isShowVipDialog, String scene, Continuation<? super Unit> continuation) {
        Object translateText = TranslateRepository.INSTANCE.translateText(activity, targetPath, currFilePath, transRequest, filePath, isShowVipDialog, scene, continuation);
        // If the repository suspends, the COROUTINE_SUSPENDED marker must go back to the caller
        // unchanged so that the coroutine can be resumed later. Any other value means the call
        // already finished; that value is dropped and Unit is returned instead.
        if (translateText == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return translateText;
        return Unit.INSTANCE;
    }

    @Override
    public void saveTranslateResult(String imgPath, String src, String transResultText, TransLanguageData sourceLang, TransLanguageData targetLang) {
        // Each check throws at once, naming the parameter, if a non-null argument arrives as null.
        // sourceLang and targetLang are not checked, so they may be null.
        Intrinsics.checkNotNullParameter(imgPath, "imgPath");
        Intrinsics.checkNotNullParameter(src, "src");
        Intrinsics.checkNotNullParameter(transResultText, "transResultText");
        TranslateRepository.INSTANCE.saveResult(imgPath, src, transResultText, sourceLang, targetLang);
    }

    @Override
    public TranslateResultData loadResultData(String imgPath) {
        Intrinsics.checkNotNullParameter(imgPath, "imgPath");
        return TranslateRepository.INSTANCE.loadResult(imgPath);
    }

    @Override
    public void openTranslateResult(Context context, TranslateResultData resultData, String rootPath, String scene) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(resultData, "resultData");
        Intrinsics.checkNotNullParameter(rootPath, "rootPath");
        Intrinsics.checkNotNullParameter(scene, "scene");
        TranslateResultActivity.Companion.launch(context, resultData, rootPath, scene);
    }
}
