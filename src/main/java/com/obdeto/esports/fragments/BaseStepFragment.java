/*
 * Provides a shared shell for step-based screens. onCreateView inflates a common layout with a
 * three-step progress indicator, asks the subclass for its content through createContentView and
 * fills the container with it at full size. Subclasses then move the indicator with setStep, which
 * works only after the step views are looked up at the end of onCreateView. Rx subscriptions that
 * subclasses add to disposables are disposed together when the fragment detaches.
 */
package com.obdeto.esports.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obdeto.esports.R;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public abstract class BaseStepFragment extends Fragment {

    private TextView step1Text;
    private TextView step2Text;
    private ImageView step3Icon;
    private View line1;
    private View line2;

    /**
     * Subclasses add their subscriptions here so that onDetach can cancel all of them at once.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_base, null);
        FrameLayout layoutContainer = view.findViewById(R.id.layout_container);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The subclass content is built before the step views are found, so createContentView must
        // not call setStep, whose fields would still be null.
        View contentView = createContentView();
        layoutContainer.addView(contentView, layoutParams);
        step1Text = view.findViewById(R.id.tv_step1);
        line1 = view.findViewById(R.id.line1_2);
        step2Text = view.findViewById(R.id.tv_step2);
        line2 = view.findViewById(R.id.line2_3);
        step3Icon = view.findViewById(R.id.iv_step3);
        return view;
    }

    protected abstract View createContentView();

    /**
     * Each step selects everything up to and including itself and clears the rest; for example
     * step 2 selects step1Text, line1 and step2Text but not line2 or step3Icon. Any value other
     * than 1 to 3 leaves the states as they were.
     */
    protected final void setStep(int step) {
        switch (step) {
            case 1:
                step1Text.setSelected(true);
                line1.setSelected(false);
                step2Text.setSelected(false);
                line2.setSelected(false);
                step3Icon.setSelected(false);
                break;
            case 2:
                step1Text.setSelected(true);
                line1.setSelected(true);
                step2Text.setSelected(true);
                line2.setSelected(false);
                step3Icon.setSelected(false);
                break;
            case 3:
                step1Text.setSelected(true);
                line1.setSelected(true);
                step2Text.setSelected(true);
                line2.setSelected(true);
                step3Icon.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // Disposal runs only when at least one subscription was added.
        if (disposables.size() > 0) {
            disposables.dispose();
        }
    }
}
