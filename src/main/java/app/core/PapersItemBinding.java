/*
 * Holds the papers_item row's text view and binds it by hand. Each setter stores its value and
 * rebinds at once. Nothing is drawn until a paper is set, so a selected flag set earlier applies
 * when setPaper runs.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Binding of papers_item (variables paper, selected): the card type's icon and title. */
public class PapersItemBinding extends ViewDataBinding {
    public final TextView tvPaper;
    private CardType mPaper;
    private boolean mSelected;

    public PapersItemBinding(DataBindingComponent bindingComponent, View root) {
        // Passes 0 because the binding observes no fields; updates come only through the setters.
        super(bindingComponent, root, 0);
        tvPaper = root.findViewById(R.id.tv_paper);
    }

    public void setPaper(CardType paper) {
        mPaper = paper;
        executeBindings();
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
        executeBindings();
    }

    @Override
    protected void executeBindings() {
        if (mPaper == null) return;
        tvPaper.setText(mPaper.getTitle());
        // The card's icon is drawn above the title text.
        tvPaper.setCompoundDrawablesWithIntrinsicBounds(0, mPaper.getIcon(), 0, 0);
        // Sets the view's selected state, which state-based drawables and colours in the row can
        // react to.
        tvPaper.setSelected(mSelected);
    }
}
