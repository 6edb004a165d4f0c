/*
 * Shows the presets in a grid backed by a PresetAdapter built from the hosting activity, and
 * refreshes that grid when the activity's model sends a PRESETS message. The observer is added in
 * onResume and removed in onPause, so refreshes arrive only while the fragment is in the
 * foreground. Because notifications may come from another thread, each refresh is posted to the UI
 * thread. Tapping a cell only shows a toast with its position. scrollToSelection scrolls the grid
 * to the first selected PresetView among the children that are currently laid out.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.bravotec.mosaic.PresetView;
import com.bravotec.mosaic.R;
import com.bravotec.mosaic.TabbedActivity;
import com.bravotec.mosaic.model.Message;
import com.bravotec.mosaic.model.MessageType;
import com.bravotec.util.Log;

import java.util.Observable;
import java.util.Observer;

public class FragmentPresets extends Fragment {

    private static final String TAG = FragmentPresets.class.toString();

    /**
     * Set only in onCreateView when the host passes the TabbedActivity check, and null otherwise.
     */
    private MosaicActivity mosaicActivity;
    /**
     * A new instance is made on every onResume, and onPause removes the same instance, so each
     * resume must be matched by a pause or an older observer stays on the model.
     */
    private Observer observer;
    private GridView gridview;
    protected PresetAdapter presetAdapter;

    public FragmentPresets(){
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_presets2, container, false);
        Activity activity = getActivity();
        if (activity != null && activity instanceof TabbedActivity) {
            mosaicActivity = (MosaicActivity) activity;
            // The returned model is not kept here; onResume fetches it again from the activity.
            mosaicActivity.getModel();

            gridview = (GridView) rootView.findViewById(R.id.presets_gridview);

            presetAdapter = new PresetAdapter(mosaicActivity);

            gridview.setAdapter(presetAdapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View v, int position, long id)
                {
                    // Positions start at zero, so tapping the third cell shows "2"; the
                    // empty-string prefix turns the int into text.
                    Toast.makeText(activity, "" + position, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity act = getActivity();
        if (act instanceof MosaicActivity) {
            final MosaicActivity activity = (MosaicActivity) act;
            observer = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    Message message = (Message) data;
                    // The data is cast to Message without a check, so every notification from the
                    // model must carry a Message; messages of any type other than PRESETS are
                    // ignored.
                    if (message.type == MessageType.PRESETS) {
                        // Adapter changes must be reported on the UI thread, and the model may
                        // notify from a worker thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // presetAdapter is set only when onCreateView saw a
                                // TabbedActivity. Otherwise this would hit a null presetAdapter.
                                presetAdapter.notifyDataSetChanged();
                            }
                        });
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
            activity.getModel().deleteObserver(observer);
        }
    }

    /**
     * A GridView has child views only for the cells currently laid out, so a selected preset that
     * is off-screen is not found and nothing scrolls. The content is moved by the selected child's
     * top offset.
     */
    protected void scrollToSelection(View rootView) {
        GridView gridView = (GridView) rootView.findViewById(R.id.presets_gridview);
        if(gridView != null){
            Log.d("PRESETS", ">>>>>>>>>>>>>>>>>child count : " + gridView.getChildCount());
            for(int i = 0; i < gridView.getChildCount(); i++){
                View v = gridView.getChildAt(i);
                if(v instanceof PresetView){
                    PresetView presetView = (PresetView) v;
                    if(presetView.isSelected()){
                        Log.d("PRESETS", ">>>>>>>>>>>>>>>>>found selection : " + presetView.getTop());
                        gridView.scrollTo(0, presetView.getTop());
                        // Stops at the first match, so only one selected preset is ever used.
                        return;
                    }
                }
            }
        }
    }
}
