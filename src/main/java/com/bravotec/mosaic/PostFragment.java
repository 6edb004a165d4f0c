/*
 * Fragment that inflates the post layout into its container and tags the root view with a marker
 * object unique to this instance. It returns no view when there is no container.
 */
package com.bravotec.mosaic;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PostFragment extends Fragment {

    /**
     * Compared by identity, so the tag picks out this fragment instance's view.
     */
    public final Object VIEWTAG = new Object();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) return null;
        View view = inflater.inflate(R.layout.fragment_post, container, false);
        view.setTag(VIEWTAG);
        return view;
    }

}
