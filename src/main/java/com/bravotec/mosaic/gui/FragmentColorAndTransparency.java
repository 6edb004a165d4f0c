/*
 * Builds the color and transparency settings screen and binds its palette, color and transparency
 * controls to the activity's shared Parameters through ParametersSync. The palette style spinner
 * decides whether the color count bar and the user-set palette block are visible. A button asks
 * the activity to build a palette of the chosen size, and the current palette, if one exists, is
 * drawn as a strip image.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bravotec.gui.LabelledSeekBar;
import com.bravotec.gui.LabelledSpinner;
import com.bravotec.mosaic.BitmapUtils;
import com.bravotec.mosaic.ParametersSync;
import com.bravotec.mosaic.R;
import com.bravotec.mosaic.TabbedActivity;
import com.bravotec.mosaic.model.Parameters;

/**
 * Fragment for color and transparency settings
 */
public class FragmentColorAndTransparency extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_color_and_transparency, container, false);
        Activity activity = getActivity();
        // Without a TabbedActivity host nothing is bound, and the bare layout is returned.
        if (activity != null && activity instanceof TabbedActivity) {
            final TabbedActivity tabbedActivity = (TabbedActivity) activity;
            // palette
            LabelledSpinner paletteStyleSpinner = (LabelledSpinner) rootView.findViewById(R.id.palette_style_spinner);
            Object[] values = Parameters.PaletteStyle.values();
            paletteStyleSpinner.addArrayAdapter(tabbedActivity, R.array.palette_styles, values);
            ParametersSync.linkFieldToSpinner(tabbedActivity.getModel(), tabbedActivity.getParameters().colorParameters.palette, "paletteStyle", paletteStyleSpinner);
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().colorParameters.palette, "colorCount", rootView, R.id.palette_color_count_seekBar);
            // The color count bar is shown for the USER_SET, AUTO and AUTO_ALT styles; the
            // user-set block in the next call is shown only for USER_SET.
            ParametersSync.linkSpinnerValueToViewVisibility(rootView, paletteStyleSpinner,
                    new Object[]{Parameters.PaletteStyle.USER_SET, Parameters.PaletteStyle.AUTO, Parameters.PaletteStyle.AUTO_ALT},
                    new int[]{R.id.palette_color_count_seekBar});
            ParametersSync.linkSpinnerValueToViewVisibility(rootView, paletteStyleSpinner,
                    new Object[]{Parameters.PaletteStyle.USER_SET},
                    new int[]{R.id.palette_user_set_container});
            Button makePaletteButton = (Button) rootView.findViewById(R.id.make_palette_button);
            makePaletteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is read from the bar at click time, by looking the bar up through
                    // the activity rather than through Parameters.
                    LabelledSeekBar paletteColorCountSeekBar = ((LabelledSeekBar) tabbedActivity.findViewById(R.id.palette_color_count_seekBar));
                    int colorCount = paletteColorCountSeekBar.intValue();
                    // Counts below 2 are raised to 2, so a bar at 0 or 1 still asks for two
                    // colors.
                    tabbedActivity.setPalette(colorCount > 1 ? colorCount : 2);
                }
            });
            ImageView paletteView = (ImageView)rootView.findViewById(R.id.palette_imageView);
            paletteView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The preview is drawn once, when the view is created, from colors already in the
            // model; if there is no palette yet, the image stays empty.
            int[] colors = tabbedActivity.getModel().getParameters().colorParameters.palette.colors;
            if (colors != null) {
                // The 512 by 100 bitmap is stretched by FIT_XY to fill the view.
                Bitmap bitmap = BitmapUtils.makePaletteBitmap(colors, 512, 100);
                if (paletteView != null) {
                    Log.d("FragmentPalette", "palette imageView set");
                    paletteView.setImageBitmap(bitmap);
                }
            }

            //colors
            ParametersSync.linkFieldToSeekBar(tabbedActivity.getModel(), tabbedActivity.getParameters().colorParameters, "dualColorMinDistance", rootView, R.id.minDistanceSeekBar);
            ParametersSync.linkFieldToCheckBox(tabbedActivity.getModel(), tabbedActivity.getParameters().colorParameters, "inTileColorExclusion", rootView, R.id.inTileColorExclusionCheckBox);

            // transparency
            ParametersSync.linkFieldToFieldView(tabbedActivity.getModel(), tabbedActivity.getParameters().tileParameters, "alpha", rootView, R.id.transparency_fieldView);
        }

        return rootView;
    }
}
