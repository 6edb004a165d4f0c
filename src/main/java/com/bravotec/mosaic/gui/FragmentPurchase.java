/*
 * Inflates the purchase screen and, when the host is a MosaicActivity that reports a price, shows
 * that price on a second line under the purchase button's label. With a null price the button
 * keeps the text from the layout.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.bravotec.mosaic.R;
import com.bravotec.util.Pair;

import java.util.ArrayList;

public class FragmentPurchase extends Fragment {

    private static final String TAG = FragmentPurchase.class.toString();
    private ArrayList<Pair<String, CheckBox>> links = new ArrayList<Pair<String, CheckBox>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchase_pro, container, false);
        Activity activity = getActivity();
        if(activity != null && activity instanceof MosaicActivity){
            MosaicActivity mosaicActivity = (MosaicActivity) activity;
            Button purchaseProButton = (Button) rootView.findViewById(R.id.purchase_pro_button);
            String proPrice = mosaicActivity.getProPrice();
            if(proPrice != null){
                // For example, the label "Buy" and the price "1.99" give a two-line button reading
                // "Buy" then "1.99".
                purchaseProButton.setText(getString(R.string.purchase_button_text) + "\n" + proPrice);
            }
        }
        return rootView;
    }
}
