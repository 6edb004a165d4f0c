/*
 * Shows one checkbox per tile generator and keeps the checkboxes in step with the host's array of
 * TileGenerationParameters, matched by generator name. onCreateView records each name and checkbox
 * pair in links, sets each box from the current array and installs a click handler that rebuilds
 * the array with the name added or removed. Between onResume and onPause an Observer on the model
 * re-reads the array for every recorded pair whenever a PARAMETERS message arrives, so changes
 * made elsewhere show up on this screen. A click replaces the array with a new one rather than
 * editing it in place.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bravotec.mosaic.R;
import com.bravotec.mosaic.TabbedActivity;
import com.bravotec.mosaic.model.Message;
import com.bravotec.mosaic.model.MessageType;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.util.Pair;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment showing Tile settings
 */
public class FragmentTiles extends Fragment {
    private static final String TAG = FragmentTiles.class.toString();

    protected MosaicActivity activity;
    /**
     * Kept between onResume and onPause so the same instance can be removed from the model; a
     * fresh one is made on each resume.
     */
    protected Observer observer;

    /**
     * Pairs of generator name and checkbox from the current view; the observer walks this list to
     * refresh every box.
     */
    private ArrayList<Pair<String, CheckBox>> links = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tiles, container, false);
        // A recreated view links its own checkboxes, not those of the view before.
        links.clear();

        Activity act = this.getActivity();
        // Only a MosaicActivity host gets the checkboxes wired; otherwise the layout comes back
        // with default states and no click handlers.
        if (act != null && act instanceof MosaicActivity) {
            // The strings are the generator names compared with TileGenerationParameters.name, so
            // a typo leaves the box unchecked and adds an entry under the misspelt name when it is
            // clicked.
            handleCheckBox(rootView, R.id.tileSquareCheckBox, "Square");
            handleCheckBox(rootView, R.id.tileCircleInSquareCheckBox, "CircleInASquare");
            handleCheckBox(rootView, R.id.tileMediumCircleInSquareCheckBox, "MediumCircleInASquare");
            handleCheckBox(rootView, R.id.tileSmallCircleInSquareCheckBox, "SmallCircleInASquare");
            handleCheckBox(rootView, R.id.tileTinyCircleInSquareCheckBox, "TinyCircleInASquare");
            handleCheckBox(rootView, R.id.tileStar5InSquareCheckBox, "StarInASquare");
            handleCheckBox(rootView, R.id.tileDiamondInSquareCheckBox, "DiamondInASquare");
            handleCheckBox(rootView, R.id.tileHeartInSquareCheckBox, "HeartInASquare");
            handleCheckBox(rootView, R.id.tileHalfCircleInSquareCheckBox, "HalfCircleInASquare");
            handleCheckBox(rootView, R.id.tileQuarterCircleInSquareCheckBox, "QuarterCircleInASquare");
            handleCheckBox(rootView, R.id.tileDiagonalSplitSquareCheckBox, "DiagonalSplitSquare");
            handleCheckBox(rootView, R.id.tileThirtyDegreeSplitsSquareCheckBox, "ThirtyDegreeSplitsSquare");
            handleCheckBox(rootView, R.id.tileFiveRectangleSquareCheckBox, "FiveRectSquare");
            handleCheckBox(rootView, R.id.tileDiscreteGradientSquareCheckBox, "DiscreteGradientSquare");
            handleCheckBox(rootView, R.id.tileDoubleDiagonalSplitSquareCheckBox, "DoubleDiagonalSplitSquare");
            handleCheckBox(rootView, R.id.tileIsocelesTriangleInSquareCheckBox, "IsocelesTriangleInSquare");
            handleCheckBox(rootView, R.id.tileLetterInSquareCheckBox, "LetterInASquare");
            handleCheckBox(rootView, R.id.tileCrissCrossedSquareCheckBox, "CrissCrossedSquare");
            handleCheckBox(rootView, R.id.tileFourCirclePartsSquareCheckBox, "FourCirclePartsInASquare");

            handleCheckBox(rootView, R.id.tileCircleCheckBox, "Circle");
            handleCheckBox(rootView, R.id.tileCircleInCircleCheckBox, "CircleInACircle");
            handleCheckBox(rootView, R.id.tileCircleInCircleInCircleCheckBox, "CircleInACircleInACircle");
            handleCheckBox(rootView, R.id.tileStar5InCircleCheckBox, "StarInACircle");
            handleCheckBox(rootView, R.id.tileHalfCircleInCircleCheckBox, "HalfCircleInACircle");
            handleCheckBox(rootView, R.id.tileSplitCircleCheckBox, "SplitCircle");
            handleCheckBox(rootView, R.id.tileYinYangCircleCheckBox, "YinYangInACircle");

            handleCheckBox(rootView, R.id.tileHexagonCheckBox, "Hexagon");
            handleCheckBox(rootView, R.id.tileHexagonLikeCubeCheckBox, "HexagonLikeCube");

            handleCheckBox(rootView, R.id.tileStarCheckBox, "Star");
            handleCheckBox(rootView, R.id.tileStarInStarCheckBox, "StarInAStar");

            handleCheckBox(rootView, R.id.tileHeartCheckBox, "Heart");
            handleCheckBox(rootView, R.id.tileHeartInHeartCheckBox, "HeartInAHeart");
            handleCheckBox(rootView, R.id.tileStarInHeartCheckBox, "StarInAHeart");

            handleCheckBox(rootView, R.id.tileSquareSourceCheckBox, "SquareSourceCrop");
            handleCheckBox(rootView, R.id.tileCircleSourceCheckBox, "CircleSourceCrop");

            handleCheckBox(rootView, R.id.tileSphereCheckBox, "Sphere");
            handleCheckBox(rootView, R.id.tileDullSphereCheckBox, "DullSphere");
            handleCheckBox(rootView, R.id.tileCubeCheckBox, "Cube");
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity act = this.getActivity();
        if (act instanceof MosaicActivity) {
            final MosaicActivity activity = (MosaicActivity) act;

            // The observer handles only PARAMETERS messages and ignores every other message type.
            observer = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    // Data that is not a Message makes this cast throw ClassCastException.
                    Message message = (Message) data;
                    if (message.type == MessageType.PARAMETERS) {
                        for (Pair<String, CheckBox> link : links) {
                            // Passing the MosaicActivity where a TabbedActivity is expected
                            // compiles only because MosaicActivity is a TabbedActivity.
                            tileGeneratorToCheckBox(link.left, link.right, activity);
                        }
                    }
                }
            };
            activity.getModel().addObserver(observer);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity act = this.getActivity();
        if (act instanceof MosaicActivity) {
            final MosaicActivity activity = (MosaicActivity) act;
            // Removing the observer here keeps the model from calling back into a paused fragment;
            // without it each resume would add one more observer.
            activity.getModel().deleteObserver(observer);
        }
    }

    /**
     * Records the pair, sets the box from the current array and installs the click handler, which
     * looks the host up again at click time rather than reusing the one seen here.
     */
    private void handleCheckBox(View rootView, int id, String generatorName) {
        final CheckBox checkBox = (CheckBox) rootView.findViewById(id);
        links.add(new Pair<>(generatorName, checkBox));

        Activity activity = this.getActivity();
        if (activity != null && activity instanceof TabbedActivity) {
            final TabbedActivity tabbedActivity = (TabbedActivity) activity;

            tileGeneratorToCheckBox(generatorName, checkBox, tabbedActivity);
        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = FragmentTiles.this.getActivity();
                if (activity != null && activity instanceof TabbedActivity) {
                    TabbedActivity tabbedActivity = (TabbedActivity) activity;

                    // The array is read afresh on every click because earlier clicks replace it
                    // with a new array.
                    Parameters.TileGenerationParameters[] tileGenerationParameters = tabbedActivity.getParameters().tileGenerationParameters;
                    boolean contains = false;
                    for (Parameters.TileGenerationParameters t: tileGenerationParameters) {
                        if (t.name.equals(generatorName)) {
                            contains = true;
                            break;
                        }
                    }

                    // isChecked already reflects the new state when onClick runs, so a checked box
                    // means the generator was just turned on.
                    if (checkBox.isChecked()) {
                        // add to set
                        if (!contains) {
                            // Copies into an array one longer and appends a new entry built from
                            // the name alone; for example [Square, Circle] plus Hexagon gives
                            // [Square, Circle, Hexagon]. The contains check stops a repeat from
                            // adding a duplicate.
                            Parameters.TileGenerationParameters[] newTileGenerationParameters = new Parameters.TileGenerationParameters[tileGenerationParameters.length + 1];
                            for (int i = 0; i< tileGenerationParameters.length; i++) {
                                newTileGenerationParameters[i] = tileGenerationParameters[i];
                            }
                            newTileGenerationParameters[tileGenerationParameters.length] = new Parameters.TileGenerationParameters(generatorName);
                            tabbedActivity.getParameters().tileGenerationParameters = newTileGenerationParameters;
                            Log.d(TAG, "Added " + generatorName + " to tile set.");
                        }
                    } else {
                        // remove from set
                        if (contains) {
                            // Builds an array one shorter and copies every other entry in order,
                            // so [Square, Circle, Hexagon] minus Circle gives [Square, Hexagon];
                            // the contains check skips this when the name is absent.
                            Parameters.TileGenerationParameters[] newTileGenerationParameters = new Parameters.TileGenerationParameters[tileGenerationParameters.length - 1];
                            int j = 0;
                            for (int i = 0; i < tileGenerationParameters.length; i++) {
                                if (!tileGenerationParameters[i].name.equals(generatorName)) {
                                    newTileGenerationParameters[j++] = tileGenerationParameters[i];
                                }
                            }
                            tabbedActivity.getParameters().tileGenerationParameters = newTileGenerationParameters;
                            Log.d(TAG, "Removed " + generatorName + " from tile set.");
                        }
                    }
                }
            }
        });
    }
    /**
     * Sets the checkbox to whether any entry's name equals generatorName; the comparison is
     * case-sensitive, and an empty array leaves the box unchecked.
     */
    private void tileGeneratorToCheckBox(String generatorName, CheckBox checkBox, TabbedActivity tabbedActivity) {
        Parameters.TileGenerationParameters[] tileGenerationParameters = tabbedActivity.getParameters().tileGenerationParameters;
        boolean contains = false;
        for (Parameters.TileGenerationParameters t: tileGenerationParameters) {
            if (t.name.equals(generatorName)) {
                contains = true;
                break;
            }
        }
        checkBox.setChecked(contains);
    }

}
