/*
 * Lets the user choose a colour and returns it to the activity that started this one. The caller
 * supplies the starting colour under DEFAULT_COLOR (blue if absent) and an integer under
 * COLOR_TARGET (-1 if absent). The button returns RESULT_OK with the chosen colour under
 * COLOR_VALUE and the same integer under COLOR_TARGET, so a single result handler can tell which
 * colour it was editing. Leaving without pressing the button sets no result here.
 */
package com.bravotec.mosaic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

public class ColorPickerActivity extends Activity implements ColorPicker.OnColorChangedListener {

    /**
     * Intent extra keys shared with the calling activity for both the request and the result.
     */
    static public final String COLOR_VALUE = "COLOR_VALUE";
    static public final String DEFAULT_COLOR = "DEFAULT_COLOR";
    static public final String COLOR_TARGET = "COLOR_TARGET";

    private ColorPicker picker;
    private SVBar svBar;
    private OpacityBar opacityBar;
    private Button button;
    private static final String TAG = ColorPickerActivity.class.toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);

        final Intent intent = getIntent();
        final int id = intent.getIntExtra(COLOR_TARGET, -1);
        final int defaultColor = intent.getIntExtra(DEFAULT_COLOR, Color.BLUE);
        Log.d(TAG, "color picker got default color from intent + " + intent.hashCode() + "  = " + defaultColor);
        picker = (ColorPicker) findViewById(R.id.picker);
        svBar = (SVBar) findViewById(R.id.svbar);
        opacityBar = (OpacityBar) findViewById(R.id.opacitybar);
        button = (Button) findViewById(R.id.button1);

        // Linking the saturation/value and opacity bars makes dragging them change the picker's
        // colour.
        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);
        picker.setOnColorChangedListener(this);
        // The picker starts on the default colour, and both centre halves show it, so old and new
        // look the same until the user changes something.
        picker.setColor(defaultColor);
        picker.setNewCenterColor(defaultColor);
        picker.setOldCenterColor(defaultColor);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.setOldCenterColor(picker.getColor());
                Intent data = new Intent();
                data.putExtra(COLOR_VALUE, picker.getColor());
                data.putExtra(COLOR_TARGET, id);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Live changes need no handling; the colour is read only when the button is pressed.
     */
    @Override
    public void onColorChanged(int color) {
    }
}
