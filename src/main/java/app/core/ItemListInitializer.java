package app.core;

import android.content.res.Resources;

import java.util.List;

/**
 * Builds six tool items once, in this order; getItems keeps that order.
 */
public final class ItemListInitializer extends Lambda<List<? extends FeatureItem>> implements Function0<List<? extends FeatureItem>> {
    public static final ItemListInitializer INSTANCE = new ItemListInitializer();

    public ItemListInitializer() {
        super(0);
    }

    @Override
    public final List<FeatureItem> invoke() {
        Resources res = AppGlobals.getResources();
        // Unlike the card titles, these strings are passed on without a not-null check.
        String firstTitle = res.getString(ToolStrings.first_tool_title);
        String firstDesc = res.getString(ToolStrings.first_tool_desc);
        FeatureItem[] items = new FeatureItem[6];
        // The first item differs from the other five only in passing -1 and 17 where they pass 0
        // and 49.
        items[0] = new FeatureItem(null, firstTitle, firstDesc, Integer.valueOf(ToolIcons.ic_first_tool), null, -1, 17, null);
        String secondTitle = res.getString(ToolStrings.second_tool_title);
        String secondDesc = res.getString(ToolStrings.second_tool_desc);
        items[1] = new FeatureItem(null, secondTitle, secondDesc, Integer.valueOf(ToolIcons.ic_second_tool), null, 0, 49, null);
        String thirdTitle = res.getString(ToolStrings.third_tool_title);
        String thirdDesc = res.getString(ToolStrings.third_tool_desc);
        items[2] = new FeatureItem(null, thirdTitle, thirdDesc, Integer.valueOf(ToolIcons.ic_third_tool), null, 0, 49, null);
        String fourthTitle = res.getString(ToolStrings.fourth_tool_title);
        String fourthDesc = res.getString(ToolStrings.fourth_tool_desc);
        items[3] = new FeatureItem(null, fourthTitle, fourthDesc, Integer.valueOf(ToolIcons.ic_fourth_tool), null, 0, 49, null);
        String fifthTitle = res.getString(ToolStrings.fifth_tool_title);
        String fifthDesc = res.getString(ToolStrings.fifth_tool_desc);
        items[4] = new FeatureItem(null, fifthTitle, fifthDesc, Integer.valueOf(ToolIcons.ic_fifth_tool), null, 0, 49, null);
        String sixthTitle = res.getString(ToolStrings.sixth_tool_title);
        String sixthDesc = res.getString(ToolStrings.sixth_tool_desc);
        items[5] = new FeatureItem(null, sixthTitle, sixthDesc, Integer.valueOf(ToolIcons.ic_sixth_tool), null, 0, 49, null);
        return CollectionsKt.listOf(items);
    }
}
