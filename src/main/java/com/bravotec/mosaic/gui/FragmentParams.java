/*
 * Builds the parameters menu, in which tapping a section title tells MosaicActivity to display
 * that section's screen. Sections that do not apply are hidden once in onCreateView, based on the
 * model's current algorithm and app mode. Nothing here observes the model, so a later change of
 * algorithm or mode shows only after the view is created again.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravotec.mosaic.R;
import com.bravotec.mosaic.model.Algo;
import com.bravotec.mosaic.model.Settings;

public class FragmentParams extends Fragment {

    public FragmentParams() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_params, container, false);

        // Titles are wired before the host check because linkTitleToScreen checks the view's
        // context on its own.
        linkTitleToScreen(rootView, R.id.algos_title, MosaicActivity.Screen.PARAMETERS_ALGO);
        linkTitleToScreen(rootView, R.id.tiles_title, MosaicActivity.Screen.PARAMETERS_TILES);
        linkTitleToScreen(rootView, R.id.background_title, MosaicActivity.Screen.PARAMETERS_BACKGROUND);
        linkTitleToScreen(rootView, R.id.color_and_transparency_title, MosaicActivity.Screen.PARAMETERS_COLOR_AND_TRANSPARENCY);
        linkTitleToScreen(rootView, R.id.tile_transform_title, MosaicActivity.Screen.PARAMETERS_TILE_TRANSFORM);
        linkTitleToScreen(rootView, R.id.tile_border_title, MosaicActivity.Screen.PARAMETERS_TILE_BORDER);
        linkTitleToScreen(rootView, R.id.tile_shadow_title, MosaicActivity.Screen.PARAMETERS_TILE_SHADOW);
        linkTitleToScreen(rootView, R.id.meta_title, MosaicActivity.Screen.PARAMETERS_META);
        linkTitleToScreen(rootView, R.id.parameterization_title, MosaicActivity.Screen.PARAMETERS_PARAMETERIZATION);

        Activity act = getActivity();

        if (act!=null && act instanceof MosaicActivity) {
            final MosaicActivity activity = (MosaicActivity)act;
            Algo algo = activity.getModel().getParameters().algo;

            // Only CRISSCROSS hides the tile section; every other algorithm keeps all sections
            // visible.
            switch(algo)
            {
                case CRISSCROSS:
                    hide(rootView, R.id.parameters_tile_section);
                    break;
                default:
                    break;
            }

            // The parameterization section is shown only in DEV mode.
            if (activity.getModel().settings.appMode != Settings.AppMode.DEV) {
                hide(rootView, R.id.parameters_parameterization_section);
            }



        }



        return rootView;
    }

    /**
     * Lets a title expand a content view. The title id must refer to a ParamTitleView, or the cast
     * throws ClassCastException.
     */
    public void linkTitleToExpandableView(View rootView, int title, int content) {
        ParamTitleView titleView = (ParamTitleView)rootView.findViewById(title);
        View contentView = rootView.findViewById(content);
        titleView.setExpandableView(contentView);
    }

    /**
     * Uses the root view's context rather than getActivity. If that context is not the
     * MosaicActivity itself, the title gets no click listener.
     */
    public void linkTitleToScreen(final View rootView, int title, final MosaicActivity.Screen screen) {
        Context ctx = rootView.getContext();
        if (ctx instanceof MosaicActivity) {
            final MosaicActivity activity = (MosaicActivity) ctx;

            final View titleView = rootView.findViewById(title);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.display(screen);
                }
            });
        }
    }

    /**
     * GONE also removes the view from layout, so the remaining sections close up. The id must
     * exist in rootView, or findViewById returns null and the call throws.
     */
    public void hide(View rootView, int id) {
        rootView.findViewById(id).setVisibility(View.GONE);
    }
}
