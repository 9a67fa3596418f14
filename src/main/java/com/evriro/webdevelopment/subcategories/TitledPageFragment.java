/*
 * Each subclass factory stores the title in the arguments through withTitle. onCreateView and
 * onStart later read it back with getTitle.
 */
package com.evriro.webdevelopment.subcategories;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evriro.webdevelopment.activities.HomeActivity;

import evriro.webdevelopment.R;

/** A plain page that shows the title stored under "Title" in its body and in HomeActivity's header. */
public class TitledPageFragment extends Fragment {

    /**
     * Arguments are kept by the framework when the fragment is re-created, so the title survives
     * that.
     */
    static Fragment withTitle(Fragment frag, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        frag.setArguments(bundle);
        return frag;
    }

    String getTitle() {
        // Missing arguments or a missing key both give "".
        return getArguments() == null ? "" : getArguments().getString("Title", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_titled_page, container, false);
        ((TextView) rootView.findViewById(R.id.txtPageTitle)).setText(getTitle());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the page becomes visible, so the header is restored on return.
        // The null check skips the header when none has been set.
        if (HomeActivity.headerText != null) HomeActivity.headerText.setText(getTitle());
    }
}
