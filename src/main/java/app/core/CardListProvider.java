/*
 * Builds the card catalogue: four CardType entries, each with a scene key, a localized title and
 * an icon, wrapped in a new MutableLiveData. CardRepository hands INSTANCE to LazyKt.lazy. The
 * list is therefore built on the first getCardList call and then kept for that repository. There,
 * findCardByScene matches a query against the keys and titles set here.
 */
package app.core;

import android.content.res.Resources;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CardListProvider extends Lambda<MutableLiveData<List<? extends CardType>>> implements Function0<MutableLiveData<List<? extends CardType>>> {
    /**
     * Single stateless instance; each invoke call builds a new list and a new LiveData.
     */
    public static final CardListProvider INSTANCE = new CardListProvider();

    public CardListProvider() {
        // Arity 0 for the Kotlin Lambda base, matching Function0.
        super(0);
    }

    @Override
    public final MutableLiveData<List<? extends CardType>> invoke() {
        Resources res = AppContext.get().getResources();
        // Entries are in the order id_card, bank_card, household_register, business_license.
        // findCardByScene returns the first match, so an earlier entry wins when a title equals
        // another entry's key.
        CardType[] cards = new CardType[4];
        String idCardTitle = res.getString(R.string.id_card);
        // Throws if getString yields null, so every title passed to CardType is non-null.
        Intrinsics.checkNotNullExpressionValue(idCardTitle, "resources.getString(R.string.id_card)");
        cards[0] = new CardType("id_card", idCardTitle, R.drawable.ic_id_card);
        String bankCardTitle = res.getString(R.string.bank_card);
        Intrinsics.checkNotNullExpressionValue(bankCardTitle, "resources.getString(R.string.bank_card)");
        cards[1] = new CardType("bank_card", bankCardTitle, R.drawable.ic_bank_card);
        String bookletTitle = res.getString(R.string.residents_booklet);
        Intrinsics.checkNotNullExpressionValue(bookletTitle, "resources.getString(R.string.residents_booklet)");
        cards[2] = new CardType("household_register", bookletTitle, R.drawable.ic_household_register);
        String licenseTitle = res.getString(R.string.business_license);
        Intrinsics.checkNotNullExpressionValue(licenseTitle, "resources.getString(R.string.business_license)");
        cards[3] = new CardType("business_license", licenseTitle, R.drawable.ic_business_license);
        List<CardType> cardList = CollectionsKt.listOf(cards);
        return new MutableLiveData<>(cardList);
    }
}
