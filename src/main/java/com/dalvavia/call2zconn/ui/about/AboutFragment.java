/*
 * Shows the About screen's text, taken from a view model, and updates the label whenever the
 * observed text changes.
 */
package com.dalvavia.call2zconn.ui.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dalvavia.call2zconn.R;

public class AboutFragment extends Fragment {

    private AboutViewModel aboutViewModel;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, so the view model lasts through view re-creation but not beyond
        // the fragment.
        aboutViewModel =
                ViewModelProviders.of(this).get(AboutViewModel.class);
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        final TextView textView = root.findViewById(R.id.text_about);

        // Tied to the view's lifecycle, so the observer goes away with the view and never writes
        // to a TextView that is gone.
        aboutViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });
        return root;
    }
}
