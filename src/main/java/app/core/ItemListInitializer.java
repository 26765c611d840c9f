/*
 * Builds the six feature entries shown in a list, in fixed order, each from a localized title, a
 * description and an icon read from app resources. SettingItemProvider passes INSTANCE to
 * LazyKt.lazy, so invoke runs once per provider. The resulting list is then reused by every
 * getItems call, each of which copies it into a new ArrayList.
 */
package app.core;

import android.content.res.Resources;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class ItemListInitializer extends Lambda<List<? extends FeatureItem>> implements Function0<List<? extends FeatureItem>> {
    /**
     * Single stateless instance; each invoke call builds a new list.
     */
    public static final ItemListInitializer INSTANCE = new ItemListInitializer();

    public ItemListInitializer() {
        // Arity 0 for the Kotlin Lambda base, matching Function0.
        super(0);
    }

    @Override
    public final List<FeatureItem> invoke() {
        Resources res = AppContext.get().getResources();
        String firstTitle = res.getString(R.string.first_tool_title);
        String firstDesc = res.getString(R.string.first_tool_desc);
        FeatureItem[] items = new FeatureItem[6];
        // The first item differs from the other five in passing -1 where they pass 0; the fifth
        // (card scan) alone names its scene, the ID card, as its title is no scene of the camera.
        items[0] = new FeatureItem(null, firstTitle, firstDesc, Integer.valueOf(R.drawable.ic_first_tool), null, -1);
        String secondTitle = res.getString(R.string.second_tool_title);
        String secondDesc = res.getString(R.string.second_tool_desc);
        items[1] = new FeatureItem(null, secondTitle, secondDesc, Integer.valueOf(R.drawable.ic_second_tool), null, 0);
        String thirdTitle = res.getString(R.string.third_tool_title);
        String thirdDesc = res.getString(R.string.third_tool_desc);
        items[2] = new FeatureItem(null, thirdTitle, thirdDesc, Integer.valueOf(R.drawable.ic_third_tool), null, 0);
        String fourthTitle = res.getString(R.string.fourth_tool_title);
        String fourthDesc = res.getString(R.string.fourth_tool_desc);
        items[3] = new FeatureItem(null, fourthTitle, fourthDesc, Integer.valueOf(R.drawable.ic_fourth_tool), null, 0);
        String fifthTitle = res.getString(R.string.fifth_tool_title);
        String fifthDesc = res.getString(R.string.fifth_tool_desc);
        items[4] = new FeatureItem(null, fifthTitle, fifthDesc, Integer.valueOf(R.drawable.ic_fifth_tool), res.getString(R.string.id), 0);
        String sixthTitle = res.getString(R.string.sixth_tool_title);
        String sixthDesc = res.getString(R.string.sixth_tool_desc);
        items[5] = new FeatureItem(null, sixthTitle, sixthDesc, Integer.valueOf(R.drawable.ic_sixth_tool), null, 0);
        // listOf over the array gives a fixed-size list, so callers that add to it copy it first,
        // as SettingItemProvider.addItems does.
        return CollectionsKt.listOf(items);
    }
}
