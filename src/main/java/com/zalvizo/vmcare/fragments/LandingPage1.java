/*
 * Supplies the first landing page by inflating fragment_landing_1; it keeps no state.
 */
package com.zalvizo.vmcare.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvizo.vmcare.R;

public class LandingPage1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_landing_1,
                container, false);
        return v;
    }
}
