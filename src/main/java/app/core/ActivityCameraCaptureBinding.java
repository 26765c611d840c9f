/*
 * Holds the capture screen's thumbnail and papers list and pushes three variables into them. Each
 * setter stores its value and reruns executeBindings at once, so the views follow every change.
 * executeBindings sets the list's visibility from showPapers, attaches the adapter and
 * re-subscribes cardsObserver to the view model's card list, whose updates reach the adapter
 * through submitList. The subscription needs a lifecycle owner; without one the observer stays
 * detached.
 */
package app.core;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.online.image.glide.widget.RoundedImageView;

import java.util.List;

/**
 * Binding of activity_camera_capture (variables viewModel, adapter, showPapers): the papers list
 * shows the view model's cards through the adapter and is visible while showPapers is set.
 */
public class ActivityCameraCaptureBinding extends ViewDataBinding {
    public final RoundedImageView ivThumbnail;
    public final RecyclerView rvPapers;
    private CardRepository mViewModel;
    private PapersAdapter mAdapter;
    private boolean mShowPapers;
    /**
     * A single observer instance, so that removeObserver in executeBindings finds and detaches the
     * one added earlier.
     */
    private final Observer<List<CardType>> cardsObserver = this::updatePapers;

    public ActivityCameraCaptureBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        ivThumbnail = root.findViewById(R.id.iv_thumbnail);
        rvPapers = root.findViewById(R.id.rv_papers);
        executeBindings();
    }

    public void setViewModel(CardRepository viewModel) {
        mViewModel = viewModel;
        executeBindings();
    }

    public CardRepository getViewModel() {
        return mViewModel;
    }

    public void setAdapter(PapersAdapter adapter) {
        mAdapter = adapter;
        executeBindings();
    }

    public PapersAdapter getAdapter() {
        return mAdapter;
    }

    public void setShowPapers(boolean showPapers) {
        mShowPapers = showPapers;
        executeBindings();
    }

    public boolean getShowPapers() {
        return mShowPapers;
    }

    private void updatePapers(List<CardType> cards) {
        // Cards that arrive while no adapter is set are not kept here.
        if (mAdapter != null) mAdapter.submitList(cards);
    }

    @Override
    protected void executeBindings() {
        rvPapers.setVisibility(mShowPapers ? View.VISIBLE : View.GONE);
        if (rvPapers.getAdapter() != mAdapter) rvPapers.setAdapter(mAdapter);
        if (mViewModel != null) {
            // Removing first keeps repeated executeBindings calls from leaving more than one
            // subscription.
            mViewModel.getCardList().removeObserver(cardsObserver);
            if (getLifecycleOwner() != null) mViewModel.getCardList().observe(getLifecycleOwner(), cardsObserver);
        }
    }
}
