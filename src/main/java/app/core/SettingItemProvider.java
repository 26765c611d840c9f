/*
 * ViewModel that assembles the feature list: the six items from ItemListInitializer followed by
 * one default item. The default is the primary item when FeatureSwitch is enabled and the
 * secondary item otherwise. Each of the three lazy values is built at most once per ViewModel, but
 * the default item is chosen again on every getItems call.
 */
package app.core;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class SettingItemProvider extends ViewModel {

    public final Lazy listItems$delegate = LazyKt.lazy(ItemListInitializer.INSTANCE);
    public final Lazy primaryItem$delegate = LazyKt.lazy(PrimaryItemInitializer.INSTANCE);
    public final Lazy secondaryItem$delegate = LazyKt.lazy(SecondaryItemInitializer.INSTANCE);

    public final List<FeatureItem> getListItems() {
        return (List) listItems$delegate.getValue();
    }

    public final FeatureItem getPrimaryItem() {
        return (FeatureItem) primaryItem$delegate.getValue();
    }

    public final FeatureItem getSecondaryItem() {
        return (FeatureItem) secondaryItem$delegate.getValue();
    }

    public final void addItems(List<FeatureItem> array) {
        // The shared list is copied into the caller's list rather than modified, and the default
        // item goes last, making seven entries.
        array.addAll(this.getListItems());
        array.add(this.getDefaultItem());
    }

    public final FeatureItem getDefaultItem() {
        Object enabled = FeatureSwitch.INSTANCE.getEnabled().getValue();
        // Throws if the switch LiveData holds no value yet.
        Intrinsics.checkNotNull(enabled);
        return ((Boolean) enabled).booleanValue() ? this.getPrimaryItem() : this.getSecondaryItem();
    }

    public final MutableLiveData<List<FeatureItem>> getItems() {
        ArrayList<FeatureItem> list = new ArrayList();
        this.addItems(list);
        // Returns a new LiveData on each call, so observers of an earlier one see no later change.
        return new MutableLiveData<>(list);
    }
}
