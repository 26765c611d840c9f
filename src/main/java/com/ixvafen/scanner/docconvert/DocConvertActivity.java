/*
 * Lists converted documents in a pager with a finished tab and an unfinished tab, or with the
 * finished list alone when started with a directory path. onCreate reads that path before
 * initViews, which wires the views, the pager adapter, the TabLayoutMediator and the page
 * callback. Each onResume calls refreshData, which reloads both fragments' items and rewrites the
 * tab titles with their counts. Page changes update currentTabIndex, and clicks on the title's
 * select controls use it to toggle selection in the matching fragment. Every analytics event
 * carries the previous page and a "from" value derived from the directory path.
 */
package com.ixvafen.scanner.docconvert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.Analytics;
import app.core.BaseActivity;
import app.core.BaseListFragment;
import app.core.DocConvertFinishedFragment;
import com.ixvafen.scanner.ui.home.document.model.DocumentBean;
import app.core.DocConvertUnfinishedFragment;
import app.core.EventName;
import app.core.PageName;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ixvafen.scanner.R;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DocConvertActivity extends BaseActivity implements View.OnClickListener {
    public ConstraintLayout titleBar;
    public ImageView convertBack;
    public TextView convertTitleDesc;
    public TextView convertTitleSelect;
    public ImageView convertTitleSelectIcon;
    public TabLayout convertTabs;
    public LinearLayout convertTabsLl;
    public ViewPager2 convertVp;
    public TextView convertTabsSelectTitle;
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * Created in initViews. refreshData, onClick and the pager's providers all use these same
     * instances, so initViews must run before any of them.
     */
    public DocConvertFinishedFragment finishedFragment;
    public DocConvertUnfinishedFragment unfinishedFragment;
    /**
     * Indexed by tab position. Each entry is a format string that takes an item count, which
     * refreshTabStyles fills in.
     */
    public static final List<Integer> tabTitles = CollectionsKt.listOf(new Integer[]{R.string.tab_finished_count, R.string.tab_unfinished_count});
    /**
     * Hold the lists last loaded from the fragments; their sizes become the tab counts.
     */
    public ArrayList<DocumentBean> finishedItems = new ArrayList<>();
    public ArrayList<DocumentBean> unfinishedItems = new ArrayList<>();
    /**
     * 0 for the finished page and 1 for any other page. The page callback sets it, and onClick
     * reads it to choose which fragment toggles selection.
     */
    public int currentTabIndex;
    /**
     * Null means two-tab mode. A non-null value hides the tab strip and leaves only the finished
     * page.
     */
    public String dirPath;
    /**
     * Read from KEY_PRE_PAGE in initViews, empty when the extra is absent, and attached to every
     * analytics event.
     */
    public String prePage = "";
    public static final Launcher companion = new Launcher(null);

    @Override
    public String getPageFrom() {
        // Example: launched with a directory path, the value is "excel"; otherwise it is
        // "convert". Both event helpers put it under "from".
        return this.dirPath == null ? "convert" : "excel";
    }

    public static void sendPageEventWithDefault(DocConvertActivity docConvertActivity, String str, String str2, int i, Object obj) {
        // Bit 2 set means the caller left out the action, which then becomes "click". onClick
        // passes mask 2, so its events use "click".
        if ((i & 2) != 0) {
            str2 = "click";
        }
        docConvertActivity.sendPageEvent(str, str2);
    }

    public final void logRecordEvent(String str, String str2, String str3) {
        HashMap hashMap = new HashMap();
        hashMap.put("from", getPageFrom());
        Analytics analytics = Analytics.INSTANCE;
        // Arguments pass through by position. The page callback sends ("click", "done", "") or
        // ("click", "undone", "").
        analytics.trackEvent(EventName.RECORD_EVENT.getValue(), PageName.RECORD.getValue(), str, str2, str3, hashMap, this.prePage);
    }

    public final void sendPageEvent(String str, String str2) {
        HashMap hashMap = new HashMap();
        hashMap.put("from", getPageFrom());
        // Note the order: str2, the action, is passed before str, the element such as "choice" or
        // "back".
        Analytics.trackActionWithDefaults(Analytics.INSTANCE, EventName.RECORD_EVENT.getValue(), PageName.RECORD.getValue(), this.prePage, str2, str, hashMap, false, 64, null);
    }

    public final void initViews() {
        String stringExtra = getIntent().getStringExtra("KEY_PRE_PAGE");
        if (stringExtra == null) {
            stringExtra = "";
        }
        this.prePage = stringExtra;
        View findViewById = findViewById(R.id.document_convert_tabs);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.document_convert_tabs)");
        this.convertTabs = (TabLayout) findViewById;
        View findViewById2 = findViewById(R.id.document_convert_tabs_ll);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.document_convert_tabs_ll)");
        this.convertTabsLl = (LinearLayout) findViewById2;
        // dirPath is set in onCreate before this runs. Visibility 8 is View.GONE, which takes the
        // tab strip out of the layout.
        if (this.dirPath != null) {
            LinearLayout linearLayout = this.convertTabsLl;
            if (linearLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("convertTabsLl");
                linearLayout = null;
            }
            linearLayout.setVisibility(8);
        }
        View findViewById3 = findViewById(R.id.document_convert_title_select);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(R.id.document_convert_title_select)");
        this.convertTitleSelect = (TextView) findViewById3;
        View findViewById4 = findViewById(R.id.document_convert_title_select_icon);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(R.id.docume…onvert_title_select_icon)");
        this.convertTitleSelectIcon = (ImageView) findViewById4;
        View findViewById5 = findViewById(R.id.document_convert_titlebar);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(R.id.document_convert_titlebar)");
        this.titleBar = (ConstraintLayout) findViewById5;
        View findViewById6 = findViewById(R.id.document_convert_back);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(R.id.document_convert_back)");
        this.convertBack = (ImageView) findViewById6;
        View findViewById7 = findViewById(R.id.document_convert_title_desc);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "findViewById(R.id.document_convert_title_desc)");
        this.convertTitleDesc = (TextView) findViewById7;
        String stringExtra2 = getIntent().getStringExtra("KEY_TITLE");
        // Without the extra, the title keeps the text from the layout.
        if (stringExtra2 != null) {
            TextView textView = this.convertTitleDesc;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("convertTitleDesc");
                textView = null;
            }
            textView.setText(stringExtra2);
        }
        View findViewById8 = findViewById(R.id.document_convert_vp);
        Intrinsics.checkNotNullExpressionValue(findViewById8, "findViewById(R.id.document_convert_vp)");
        this.convertVp = (ViewPager2) findViewById8;
        View findViewById9 = findViewById(R.id.convert_tabs_select_title);
        Intrinsics.checkNotNullExpressionValue(findViewById9, "findViewById(R.id.convert_tabs_select_title)");
        this.convertTabsSelectTitle = (TextView) findViewById9;
        TextView textView2 = this.convertTitleSelect;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("convertTitleSelect");
            textView2 = null;
        }
        // All three clickable views share onClick, which tells them apart by id.
        textView2.setOnClickListener(this);
        ImageView imageView = this.convertTitleSelectIcon;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("convertTitleSelectIcon");
            imageView = null;
        }
        imageView.setOnClickListener(this);
        ImageView imageView2 = this.convertBack;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("convertBack");
            imageView2 = null;
        }
        imageView2.setOnClickListener(this);
        // The finished list receives dirPath, which is null in two-tab mode.
        this.finishedFragment = DocConvertFinishedFragment.Companion.newInstance(this.dirPath);
        this.unfinishedFragment = new DocConvertUnfinishedFragment();
        ViewPager2 viewPager2 = this.convertVp;
        if (viewPager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("convertVp");
            viewPager2 = null;
        }
        // The adapter serves the fragments created just above instead of building new ones, so the
        // activity and the pager work on the same instances.
        viewPager2.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                // One page when a directory is given, two otherwise.
                return DocConvertActivity.this.dirPath != null ? 1 : 2;
            }

            @Override
            public Fragment createFragment(int i) {
                // Position 0 gives the finished list, and position 1 gives the unfinished list in
                // two-tab mode. Any other position falls back to the finished list.
                switch (i) {
                    case 0:
                        return finishedFragment();
                    case 1:
                        if (DocConvertActivity.this.dirPath != null) {
                            return finishedFragment();
                        }
                        return unfinishedFragment();
                }
                return finishedFragment();
            }

            private final DocConvertFinishedFragment finishedFragment() {
                return (DocConvertFinishedFragment) this.finishedFragmentLazy.getValue();
            }

            private final DocConvertUnfinishedFragment unfinishedFragment() {
                return (DocConvertUnfinishedFragment) this.unfinishedFragmentLazy.getValue();
            }

            // Each lazy runs its provider once, on first use, and returns the activity's fragment
            // field.
            private final Lazy finishedFragmentLazy = LazyKt.lazy(new FinishedFragmentProvider());

            private final Lazy unfinishedFragmentLazy = LazyKt.lazy(new UnfinishedFragmentProvider());
        });
        TabLayout tabLayout = this.convertTabs;
        if (tabLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("convertTabs");
            tabLayout = null;
        }
        ViewPager2 viewPager22 = this.convertVp;
        if (viewPager22 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("convertVp");
            viewPager22 = null;
        }
        // The mediator makes one tab per adapter page and gives each tab a plain TextView. The
        // text set here is the raw resource string, which refreshTabStyles later replaces with the
        // counted text.
        new TabLayoutMediator(tabLayout, viewPager22, (tab, position) -> {
            TextView tabTextView = new TextView(this);
            tabTextView.setText(((Number) tabTitles.get(position)).intValue());
            tab.setCustomView(tabTextView);
        }).attach();
        ViewPager2 viewPager23 = this.convertVp;
        if (viewPager23 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("convertVp");
            viewPager23 = null;
        }
        // Unregistered again in onDestroy.
        viewPager23.registerOnPageChangeCallback(this.pageChangeCallback);
    }

    public final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int i) {
            super.onPageSelected(i);
            // Every position other than 0 counts as tab 1. Each change logs "done" or "undone" and
            // restyles the tabs, so the selected color follows the page.
            if (i == 0) {
                DocConvertActivity.this.currentTabIndex = 0;
                DocConvertActivity.this.logRecordEvent("click", "done", "");
            } else {
                DocConvertActivity.this.currentTabIndex = 1;
                DocConvertActivity.this.logRecordEvent("click", "undone", "");
            }
            DocConvertActivity.this.refreshTabStyles(i);
        }
    };

    public final void refreshData() {
        // Loads both lists first, then pushes them back into the fragments, then redraws the tab
        // titles so the counts match the fresh data. The fragments must already have been created
        // by initViews.
        DocConvertFinishedFragment finished = this.finishedFragment;
        if (finished == null) {
            Intrinsics.throwUninitializedPropertyAccessException("docConvertFinishedFragment");
            finished = null;
        }
        this.finishedItems = finished.loadItems();
        DocConvertUnfinishedFragment unfinished = this.unfinishedFragment;
        if (unfinished == null) {
            Intrinsics.throwUninitializedPropertyAccessException("docConvertUnFinishedFragment");
            unfinished = null;
        }
        this.unfinishedItems = unfinished.loadItems();
        BaseListFragment finishedBase = this.finishedFragment;
        if (finishedBase == null) {
            Intrinsics.throwUninitializedPropertyAccessException("docConvertFinishedFragment");
            finishedBase = null;
        }
        finishedBase.setItems(this.finishedItems);
        BaseListFragment unfinishedBase = this.unfinishedFragment;
        if (unfinishedBase == null) {
            Intrinsics.throwUninitializedPropertyAccessException("docConvertUnFinishedFragment");
            unfinishedBase = null;
        }
        unfinishedBase.setItems(this.unfinishedItems);
        // Restyles with the stored tab index, so the highlight stays on the page already showing.
        refreshTabStyles(this.currentTabIndex);
    }

    public final void refreshTabStyles(int i) {
        TabLayout tabLayout = this.convertTabs;
        if (tabLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("convertTabs");
            tabLayout = null;
        }
        // A tab without a TextView custom view is passed over by the null checks that follow.
        int tabCount = tabLayout.getTabCount();
        for (int i2 = 0; i2 < tabCount; i2++) {
            TextView textView = null;
            TabLayout tabLayout2 = this.convertTabs;
            if (tabLayout2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("convertTabs");
                tabLayout2 = null;
            }
            TabLayout.Tab tabAt = tabLayout2.getTabAt(i2);
            if (tabAt != null) {
                textView = (TextView) tabAt.getCustomView();
            }
            if (textView != null) {
                // setTextSize(float) uses sp, and gravity 17 below is Gravity.CENTER.
                textView.setTextSize(14.0f);
            }
            if (textView != null) {
                textView.setGravity(17);
            }
            // The tab whose position equals i gets the selected color; all others get the normal one.
            if (tabAt != null && tabAt.getPosition() == i) {
                if (textView != null) {
                    textView.setTextColor(getBaseContext().getResources().getColor(R.color.tab_text_selected));
                }
            } else {
                if (textView != null) {
                    textView.setTextColor(getBaseContext().getResources().getColor(R.color.tab_text_normal));
                }
            }
            // Position 0 shows the finished count, and any other position shows the unfinished
            // count. Example: 3 finished items fill tab_finished_count with 3.
            if (tabAt != null && tabAt.getPosition() == 0) {
                if (textView != null) {
                    textView.setText(getString(R.string.tab_finished_count, Integer.valueOf(this.finishedItems.size())));
                }
            } else {
                if (textView != null) {
                    textView.setText(getString(R.string.tab_unfinished_count, Integer.valueOf(this.unfinishedItems.size())));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        int id = view.getId();
        if (id == R.id.document_convert_title_select || id == R.id.document_convert_title_select_icon) {
            // Selection mode toggles in whichever list is showing, and the "choice" event is
            // logged afterwards in both cases.
            int i = this.currentTabIndex;
            if (i == 0) {
                DocConvertFinishedFragment finished = this.finishedFragment;
                if (finished == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("docConvertFinishedFragment");
                    finished = null;
                }
                finished.toggleSelect();
            } else if (i == 1) {
                BaseListFragment fragment = this.unfinishedFragment;
                if (fragment == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("docConvertUnFinishedFragment");
                    fragment = null;
                }
                fragment.toggleSelect();
            }
            sendPageEventWithDefault(this, "choice", null, 2, null);
        } else if (id == R.id.document_convert_back) {
            sendPageEventWithDefault(this, "back", null, 2, null);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before initViews looks up views. dirPath must be read before
        // initViews too, since the tab strip, the page count and the finished fragment depend on
        // it.
        setContentView(R.layout.activity_doc_convert);
        this.dirPath = getIntent().getStringExtra("KEY_DIR_PATH");
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewPager2 viewPager2 = this.convertVp;
        if (viewPager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("convertVp");
            viewPager2 = null;
        }
        // Removes the callback registered in initViews, so it no longer fires for this activity.
        viewPager2.unregisterOnPageChangeCallback(this.pageChangeCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the lists and counts pick up changes made
        // elsewhere.
        refreshData();
    }

    @Override
    public String getPageId() {
        return EventName.RECORD_EVENT.getValue();
    }

    @Override
    public String getFileShowPageId() {
        return PageName.RECORD.getValue();
    }

    public final class FinishedFragmentProvider extends Lambda<DocConvertFinishedFragment> implements Function0<DocConvertFinishedFragment> {
        public FinishedFragmentProvider() {
            super(0);
        }

        @Override
        public final DocConvertFinishedFragment invoke() {
            // Gives the adapter the fragment built in initViews. If the field is not yet set, the
            // call throws, so the return after it is never reached.
            DocConvertFinishedFragment fragment = finishedFragment;
            if (fragment != null)
                return fragment;
            Intrinsics.throwUninitializedPropertyAccessException("docConvertFinishedFragment");
            return null;
        }
    }

    public final class UnfinishedFragmentProvider extends Lambda<DocConvertUnfinishedFragment> implements Function0<DocConvertUnfinishedFragment> {
        public UnfinishedFragmentProvider() {
            super(0);
        }

        @Override
        public final DocConvertUnfinishedFragment invoke() {
            // Same rule for the unfinished fragment.
            DocConvertUnfinishedFragment fragment = unfinishedFragment;
            if (fragment != null)
                return fragment;
            Intrinsics.throwUninitializedPropertyAccessException("docConvertUnFinishedFragment");
            return null;
        }
    }

    public static void launch(Context context, String prePage) {
        // Without a directory or a title, the screen opens in two-tab mode with the layout's
        // title.
        companion.launch(context, prePage, null, null);
    }

    public static void launch(Context context, String prePage, String dirPath, String title) {
        companion.launch(context, prePage, dirPath, title);
    }

    public static final class Launcher {

        /**
         * prePage must be non-null. dirPath and title are added only when non-null, so the
         * activity reads null for any left out. Example: launch(ctx, "home", "/docs", null) opens
         * the single-list view with the default title.
         */
        public final void launch(Context context, String prePage, String dirPath, String title) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(prePage, "prePage");
            Intent intent = new Intent(context, DocConvertActivity.class);
            intent.putExtra("KEY_PRE_PAGE", prePage);
            if (dirPath != null) {
                intent.putExtra("KEY_DIR_PATH", dirPath);
            }
            if (title != null) {
                intent.putExtra("KEY_TITLE", title);
            }
            context.startActivity(intent);
        }

        public Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public static void launchWithDefaults(DocConvertActivity.Launcher launcher, Context context, String str, String str2, String str3, int i, Object obj) {
            // Bit 4 nulls dirPath and bit 8 nulls title. Mask 12 does both, matching the
            // two-argument launch.
            if ((i & 4) != 0) {
                str2 = null;
            }
            if ((i & 8) != 0) {
                str3 = null;
            }
            launcher.launch(context, str, str2, str3);
        }
    }
}
