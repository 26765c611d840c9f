/*
 * Shows a VIP icon and a free-use count, choosing between them from the VIP service's isVip state
 * and the count the caller passes in. The constructor inflates the layout and binds both child
 * views through initViews. updateVipState relies on those fields and throws an
 * uninitialized-property exception if they are still null. The VIP service is looked up lazily
 * from VipServiceProvider the first time it is needed.
 */
package com.ixvafen.scanner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvafen.scanner.router.interfaces.IVipService;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ixvafen.scanner.R;

import app.core.VipServiceProvider;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * VIP标识
 */
public final class VipTagView extends FrameLayout {
   /**
    * The provider is evaluated once, on the first getValue call, and the same service object is
    * reused after that.
    */
   public final Lazy vipServiceLazy = LazyKt.lazy(
      VipServiceProvider.INSTANCE
   );
   public Map<Integer, View> cachedViews;
   public ImageView mVipIcon;
   public TextView mFreeCount;

   /**
    * Calls {@link #updateVipState(int, boolean)}, using false for {@code callback} when bit 2 of the mask is set.
    */
   public static void updateVipState$default(
      VipTagView view, int freeCount, boolean callback, int mask, Object marker
   ) {
      view.updateVipState(freeCount, (mask & 2) != 0 ? false : callback);
   }

   private final IVipService getVipService() {
      return (IVipService) this.vipServiceLazy.getValue();
   }

   public final void initViews() {
      // The layout is attached to this view as its root, so the findViewById calls below find its
      // children.
      View.inflate(this.getContext(), R.layout.view_vip_tag, this);
      View view = this.findViewById(R.id.item_vip);
      Intrinsics.checkNotNullExpressionValue(
         view, "findViewById(R.id.item_vip)"
      );
      this.mVipIcon = (ImageView) view;
      view = this.findViewById(R.id.item_free_count);
      Intrinsics.checkNotNullExpressionValue(
         view, "findViewById(R.id.item_free_count)"
      );
      this.mFreeCount = (TextView) view;
   }

   /** The form with no callback flag, as updateVipState(freeCount, false). */
   public final void updateVipState(int freeCount) {
      updateVipState(freeCount, false);
   }

   public final void updateVipState(int freeCount, boolean callback) {
      // The tag itself is made visible on every update, even when both children end up invisible,
      // for example for a VIP user.
      this.setVisibility(VISIBLE);
      ImageView vipIcon = this.mVipIcon;
      TextView freeCountView = null;
      if (vipIcon == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mVipIcon");
         vipIcon = null;
      }

      byte iconVisibility;
      // The icon is VISIBLE (0) only for a non-VIP user with no free uses left and no callback
      // flag. Otherwise it is INVISIBLE (4) and keeps its layout space. Example: non-VIP with
      // freeCount 0 shows the icon; non-VIP with freeCount 3 hides the icon and shows "3".
      if (!this.getVipService().isVip() && freeCount <= 0 && !callback) {
         iconVisibility = 0;
      } else {
         iconVisibility = 4;
      }

      vipIcon.setVisibility(iconVisibility);
      // The count is shown only to a non-VIP user with a positive count. A VIP user, or a count of
      // zero or less, hides it.
      if (!this.getVipService().isVip() && freeCount > 0) {
         freeCountView = this.mFreeCount;
         if (freeCountView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFreeCount");
            freeCountView = null;
         }

         freeCountView.setVisibility(VISIBLE);
         freeCountView = this.mFreeCount;
         if (freeCountView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFreeCount");
         }

         freeCountView.setText(String.valueOf(freeCount));
      } else {
         freeCountView = this.mFreeCount;
         if (freeCountView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFreeCount");
         }

         freeCountView.setVisibility(4);
      }
   }

   public VipTagView(Context context, AttributeSet attrs) {
      super(context, attrs);
      Intrinsics.checkNotNullParameter(context, "context");
      // attrs must be non-null, so this view can only be built from a layout inflation that passes
      // attributes.
      Intrinsics.checkNotNullParameter(attrs, "attrs");
      this.cachedViews = new LinkedHashMap<>();
      this.initViews();
   }
}
