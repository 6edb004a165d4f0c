/*
 * Builds the tab where the user picks the mosaic algorithm, the tile pick randomness and the set
 * of tile generators in use. onCreateView ties the spinner and the field view to the activity's
 * parameters through ParametersSync. For each tile checkbox it stores a generator-name/checkbox
 * pair in links, sets the box from the current parameters and adds a click listener that adds or
 * removes the named TileGenerationParameters entry. Between onResume and onPause an observer on
 * the activity's model re-reads every linked box when a PARAMETERS message arrives, so the boxes
 * follow changes made elsewhere.
 */
package com.bravotec.mosaic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bravotec.gui.LabelledSpinner;
import com.bravotec.mosaic.gui.MosaicActivity;
import com.bravotec.mosaic.model.Algo;
import com.bravotec.mosaic.model.Message;
import com.bravotec.mosaic.model.MessageType;
import com.bravotec.mosaic.model.Parameters.TileGenerationParameters;
import com.bravotec.util.Pair;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class AlgoAndTilesFragment extends Fragment {

    private static final String TAG = AlgoAndTilesFragment.class.toString();

    protected View rootView;
    /**
     * Created in each onResume and detached in onPause; null until the first resume.
     */
    protected Observer observer;

    /**
     * One pair per handleCheckBox call, in call order; the observer walks this list to refresh
     * every box.
     */
    private ArrayList<Pair<String, CheckBox>> links = new ArrayList<Pair<String, CheckBox>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_algo_and_tiles, container, false);
        // A recreated view links its own checkboxes, not those of the view before.
        links.clear();

        Activity activity = getActivity();
        // Every binding below needs a TabbedActivity for its model and parameters; with any other
        // host the bare view is returned and links stays empty.
        if (activity != null && activity instanceof TabbedActivity) {
            TabbedActivity tabbedActivity = (TabbedActivity) activity;

            LabelledSpinner spinnerAlgo =
                    (LabelledSpinner) rootView.findViewById(R.id.spinnerAlgo);

            Object[] array = Algo.values();
            spinnerAlgo.addArrayAdapter(tabbedActivity, R.array.algos, array);

            // The field is named by a string, not a compile-time reference, so a rename of the
            // parameters field is not caught by the compiler.
            ParametersSync.linkFieldToSpinner(tabbedActivity.getModel(),
                    tabbedActivity.getParameters(), "algo", spinnerAlgo);

            // tilePickRandomness lives on the nested tileParameters object, not on the top-level
            // parameters passed above.
            ParametersSync.linkFieldToFieldView(tabbedActivity.getModel(),
                    tabbedActivity.getParameters().tileParameters, "tilePickRandomness",
                    rootView, R.id.tile_pick_randomness_fieldView);
            // The string is compared with TileGenerationParameters.name using equals, so it must
            // match exactly, case included; a mismatch leaves the box unticked and makes clicks
            // add entries no other code may recognise.
            handleCheckBox(rootView, R.id.tileSquareCheckBox,"Square");
            handleCheckBox(rootView, R.id.tileCircleInSquareCheckBox,"CircleInASquare");
            handleCheckBox(rootView, R.id.tileMediumCircleInSquareCheckBox,"MediumCircleInASquare");
            handleCheckBox(rootView, R.id.tileSmallCircleInSquareCheckBox,"SmallCircleInASquare");
            handleCheckBox(rootView, R.id.tileTinyCircleInSquareCheckBox,"TinyCircleInASquare");
            handleCheckBox(rootView, R.id.tileStar5InSquareCheckBox,"StarInASquare");
            handleCheckBox(rootView, R.id.tileDiamondInSquareCheckBox,"DiamondInASquare");
            handleCheckBox(rootView, R.id.tileHeartInSquareCheckBox,"HeartInASquare");
            handleCheckBox(rootView, R.id.tileHalfCircleInSquareCheckBox,"HalfCircleInASquare");
            handleCheckBox(rootView, R.id.tileQuarterCircleInSquareCheckBox,"QuarterCircleInASquare");
            handleCheckBox(rootView, R.id.tileDiagonalSplitSquareCheckBox,"DiagonalSplitSquare");
            handleCheckBox(rootView, R.id.tileThirtyDegreeSplitsSquareCheckBox,"ThirtyDegreeSplitsSquare");
            handleCheckBox(rootView, R.id.tileDoubleDiagonalSplitSquareCheckBox,"DoubleDiagonalSplitSquare");
            handleCheckBox(rootView, R.id.tileIsocelesTriangleInSquareCheckBox,"IsocelesTriangleInSquare");
            handleCheckBox(rootView, R.id.tileLetterInSquareCheckBox,"LetterInASquare");
            handleCheckBox(rootView, R.id.tileCrissCrossedSquareCheckBox,"CrissCrossedSquare");
            handleCheckBox(rootView, R.id.tileFourCirclePartsSquareCheckBox,"FourCirclePartsInASquare");
            handleCheckBox(rootView, R.id.tileCircleCheckBox,"Circle");
            handleCheckBox(rootView, R.id.tileCircleInCircleCheckBox,"CircleInACircle");
            handleCheckBox(rootView, R.id.tileCircleInCircleInCircleCheckBox,"CircleInACircleInACircle");
            handleCheckBox(rootView, R.id.tileStar5InCircleCheckBox,"StarInACircle");
            handleCheckBox(rootView, R.id.tileHalfCircleInCircleCheckBox,"HalfCircleInACircle");
            handleCheckBox(rootView, R.id.tileSplitCircleCheckBox,"SplitCircle");
            handleCheckBox(rootView, R.id.tileYinYangCircleCheckBox,"YinYangInACircle");
            handleCheckBox(rootView, R.id.tileHexagonCheckBox,"Hexagon");
            handleCheckBox(rootView, R.id.tileHexagonLikeCubeCheckBox,"HexagonLikeCube");
            handleCheckBox(rootView, R.id.tileSquareSourceCheckBox, "SquareSourceCrop");
            handleCheckBox(rootView, R.id.tileCircleSourceCheckBox, "CircleSourceCrop");
            handleCheckBox(rootView, R.id.tileSphereCheckBox, "Sphere");
            handleCheckBox(rootView, R.id.tileCubeCheckBox, "Cube");

        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity act = getActivity();
        // The observer is only attached when the host is a MosaicActivity; each resume builds a
        // new one and the matching pause removes it, so views are not refreshed while paused.
        if (act instanceof MosaicActivity) {
            final MosaicActivity activity = (MosaicActivity) act;
            observer = new Observer() {
                @Override
                public void update(Observable o, Object data) {
                    // The cast assumes every notification from this model carries a Message; any
                    // other object throws ClassCastException here.
                    Message message = (Message) data;
                    if (message.type == MessageType.PARAMETERS) {
                        for (Pair<String, CheckBox> link : links) {
                            // The MosaicActivity is passed where a TabbedActivity is expected, so
                            // the refresh depends on MosaicActivity being a TabbedActivity.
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
        Activity act = getActivity();
        if (act instanceof MosaicActivity) {
            MosaicActivity activity = (MosaicActivity) act;
            // Removes the same instance that onResume added; without this the model would keep
            // calling into this fragment after it is paused.
            activity.getModel().deleteObserver(observer);
        }
    }

    /**
     * Pairs one checkbox with a generator name, sets its initial tick from the parameters and
     * installs the listener that keeps the parameters in step with later clicks.
     */
    private void handleCheckBox(View rootView, int id, final String generatorName) {
        final CheckBox checkBox = (CheckBox)
                rootView.findViewById(id);
        // Added on every onCreateView, after onCreateView has emptied links.
        links.add(new Pair<String, CheckBox>(generatorName, checkBox));

        Activity activity = getActivity();
        if (activity != null && activity instanceof TabbedActivity) {
            TabbedActivity tabbedActivity = (TabbedActivity) activity;
                // Done before the listener is set; setChecked does not fire an OnClickListener
                // anyway, so this never edits the parameters.
                tileGeneratorToCheckBox(generatorName, checkBox, tabbedActivity);
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null && activity instanceof TabbedActivity) {
                    TabbedActivity tabbedActivity = (TabbedActivity) activity;

                    // Read fresh on each click, since this fragment and the observer path replace
                    // the array rather than editing it.
                    TileGenerationParameters[] tileGenerationParameters = tabbedActivity.getParameters().tileGenerationParameters;
                    boolean contains = false;
                    for (TileGenerationParameters t : tileGenerationParameters) {
                        if (t.name.equals(generatorName)) {
                            contains = true;
                            break;
                        }
                    }
                    // isChecked already reflects the click, so a tick means add and an untick
                    // means remove; the contains test makes both idempotent.
                    if (checkBox.isChecked()) {
                        if (!contains) {
                            // Example: with [Square, Circle] ticking Cube builds an array of
                            // length 3 and puts Cube at index 2, keeping the earlier order.
                            TileGenerationParameters newTileGenerationParameters[] = new TileGenerationParameters[tileGenerationParameters.length + 1];
                            for (int i = 0; i < tileGenerationParameters.length; i++) {
                                newTileGenerationParameters[i] = tileGenerationParameters[i];
                            }
                            // The new entry is built from the name alone, so every other setting
                            // comes from the TileGenerationParameters constructor.
                            newTileGenerationParameters[tileGenerationParameters.length] = new TileGenerationParameters(generatorName);
                            tabbedActivity.getParameters().tileGenerationParameters = newTileGenerationParameters;
                            Log.d(TAG, "Added " + generatorName + " to tile set.");
                        }
                    } else {
                        if (contains) {
                            // Example: with [Square, Circle, Hexagon] unticking Circle copies
                            // Square and Hexagon into a length-2 array, order kept.
                            TileGenerationParameters newTileGenerationParameters[] = new TileGenerationParameters[tileGenerationParameters.length - 1];
                            int index = 0;
                            for (int i = 0; i < tileGenerationParameters.length; i++) {
                                if (!tileGenerationParameters[i].name.equals(generatorName)) {
                                    newTileGenerationParameters[index++] = tileGenerationParameters[i];
                                }
                            }

                            // Assigning a new array means code that kept a reference to the old
                            // one still sees the old set.
                            tabbedActivity.getParameters().tileGenerationParameters = newTileGenerationParameters;
                            Log.d(TAG, "Removed " + generatorName + " from tile set.");
                        }
                    }
                }
            }

        });
    }

    /**
     * Ticks the box when any entry's name equals generatorName and unticks it otherwise, including
     * when the array is empty.
     */
    private void tileGeneratorToCheckBox(String generatorName, CheckBox checkBox, TabbedActivity tabbedActivity) {
        TileGenerationParameters[] tileGenerationParameters = tabbedActivity.getParameters().tileGenerationParameters;
        boolean contains = false;
        for (TileGenerationParameters t : tileGenerationParameters) {
            if (t.name.equals(generatorName)) {
                contains = true;
                break;
            }
        }
        checkBox.setChecked(contains);
    }
}
