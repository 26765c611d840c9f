package app.core;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds one card list per repository; the list is built only on the first getCardList call.
 */
public final class CardRepository extends ViewModel {

    public final Lazy cards$delegate = LazyKt.lazy(CardListProvider.INSTANCE);

    public final MutableLiveData<List<CardType>> getCardList() {
        return (MutableLiveData) cards$delegate.getValue();
    }

    /**
     * Returns the first card whose scene or title equals the argument (the camera passes titles). Returns null if none matches or the
     * list value is null.
     */
    public final CardType findCardByScene(String scene) {
        Intrinsics.checkNotNullParameter(scene, "scene");
        List<CardType> list = this.getCardList().getValue();
        if (list != null) {
            for (CardType item : list) {
                if (Intrinsics.areEqual(item.getScene(), scene) || Intrinsics.areEqual(item.getTitle(), scene)) {
                    return item;
                }
            }
            return null;
        }
        return null;
    }
}
