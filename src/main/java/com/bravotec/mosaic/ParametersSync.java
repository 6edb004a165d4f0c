/*
 * Binds a public field of any object, found by name through reflection, to a custom widget so that
 * the two stay in step. Most linkFieldTo methods work in three steps. They copy the field's
 * current value into the widget, register a widget listener that writes edits back into the field,
 * and add an Observer on the model that copies the field into the widget again whenever a
 * PARAMETERS message arrives. The fieldValueTo and ToFieldValue helpers do the one-shot copies in
 * each direction. The visibility helpers show or hide views from a spinner selection or a checkbox
 * state. Most reflection errors are caught and ignored, so a wrong name or type leaves the widget
 * unlinked without any error.
 */
package com.bravotec.mosaic;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bravotec.gui.ColorButton;
import com.bravotec.gui.FieldView;
import com.bravotec.gui.ImageButton;
import com.bravotec.gui.LabelledSeekBar;
import com.bravotec.gui.LabelledSpinner;
import com.bravotec.gui.LabelledTextField;
import com.bravotec.gui.LabelledTextView;
import com.bravotec.mosaic.model.Message;
import com.bravotec.mosaic.model.MessageType;
import com.bravotec.mosaic.model.Model;
import com.bravotec.mosaic.model.Parameters;

import java.lang.reflect.Field;
import java.util.Observable;
import java.util.Observer;

public class ParametersSync {

    /**
     * Class.toString yields "class " followed by the fully qualified name, so log lines carry that
     * whole string as their tag.
     */
    public static final String TAG = ParametersSync.class.toString();

    //////////////////////////////////////////// Seekbar linking

    public static void linkFieldToSeekBar(Model model, final Object object, final String fieldName, View linearLayout, int seekbarId) {
        // The id must resolve to a LabelledSeekBar inside linearLayout, otherwise the cast throws.
        // A null result reaches addListener in the overload, which sits outside any catch that
        // matches it.
        final LabelledSeekBar seekBar = (LabelledSeekBar) (linearLayout.findViewById(seekbarId));
        linkFieldToSeekBar(model, object, fieldName, seekBar);
    }

    public static void linkFieldToSeekBar(Model model, final Object object, final String fieldName, final LabelledSeekBar seekBar) {
        // Seeds the bar with the field's current value before any listener or observer exists. If
        // the field is missing, this helper returns quietly.
        fieldValueToSeekBar(object, fieldName, seekBar);
        try {
            // getField resolves only public fields, inherited ones included. A missing name jumps
            // to the NoSuchFieldException catch, so no listener or observer is registered.
            final Field field = object.getClass().getField(fieldName);
            seekBar.addListener(new LabelledSeekBar.Listener() {
                @Override
                public void onIntValueChange(int value) {
                    // The type is checked on every callback. Integer callbacks reach only
                    // primitive int fields; float and double fields are handled in
                    // onFloatValueChange, and any other type is left alone.
                    if (int.class == field.getType()) {
                        try {
                            field.setInt(object, value);
                        } catch (IllegalAccessException e1) {
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                }

                @Override
                public void onFloatValueChange(float value) {
                    if (float.class == field.getType()) {
                        try {
                            field.setFloat(object, value);
                        } catch (IllegalAccessException e1) {
                        } catch (IllegalArgumentException e1) {
                        }
                    } else if (double.class == field.getType()) {
                        try {
                            field.setDouble(object, value);
                        } catch (IllegalAccessException e1) {
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                }
            });
            // hooks into the all models' notification mechanism
            // if PARAMETERS transition then re-graft
            // whatever that object/field is
            model.addObserver(new Observer() {

                @Override
                public void update(Observable observable, Object data) {
                    // The notification argument is cast without a check. A non-Message argument
                    // throws ClassCastException, and a null one throws NullPointerException on
                    // message.type.
                    Message message = (Message) data;
                    if (message.type == MessageType.PARAMETERS) {
                        fieldValueToSeekBar(object, fieldName, seekBar);
                    }
                }

            });
        } catch (NoSuchFieldException e) {
            // Linking is abandoned with no log. The earlier seed attempt has already failed just
            // as quietly.
            return;
        }
    }

    /**
     * One-shot copy of the bar's current value into the field; the model argument is not used.
     * Float and double fields take floatValue(), int fields take intValue(), and other types stay
     * unchanged.
     */
    public static void seekBarToFieldValue(Model model, final Object object, final String fieldName, final LabelledSeekBar seekBar) {
        try {
            final Field field = object.getClass().getField(fieldName);
            if (float.class == field.getType()) {
                field.setFloat(object, seekBar.floatValue());
            } else if (double.class == field.getType()) {
                field.setDouble(object, seekBar.floatValue());
            } else if (int.class == field.getType()) {
                field.setInt(object, seekBar.intValue());
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reads the field through the accessor that matches its primitive type and hands the value to
     * the matching setValue overload. A field of any other type leaves the bar untouched.
     */
    public static void fieldValueToSeekBar(Object object, String fieldName, LabelledSeekBar seekBar) {
        try {
            Field field = object.getClass().getField(fieldName);
            if (float.class == field.getType()) {
                float fieldValue = field.getFloat(object);
                seekBar.setValue(fieldValue);
            } else if (double.class == field.getType()) {
                // Narrowing cast: precision beyond float is lost, and a double outside float range
                // becomes infinity. For example, 1e40 displays as Infinity.
                float fieldValue = (float) field.getDouble(object);
                seekBar.setValue(fieldValue);
            } else if (int.class == field.getType()) {
                int fieldValue = field.getInt(object);
                seekBar.setValue(fieldValue);
            }
        } catch (Exception ex) {
            return;
        }
    }

    //////////////////////////////////////////// Checkbox linking

    public static void linkFieldToCheckBox(Model model, final Object object, final String fieldName, View linearLayout, int checkboxId) {
        final CheckBox checkbox = (CheckBox) (linearLayout.findViewById(checkboxId));
        linkFieldToCheckBox(model, object, fieldName, checkbox);
    }

    /**
     * Unlike the other link methods, this reads the initial value inline. A field that is not a
     * primitive boolean makes getBoolean throw, and the outer catch then skips both the listener
     * and the observer.
     */
    public static void linkFieldToCheckBox(Model model, final Object object, final String fieldName, final CheckBox checkbox) {
        try {
            final Field field = object.getClass().getField(fieldName);
            checkbox.setChecked(field.getBoolean(object));
            // A click listener is used, not a checked-change listener, so only user clicks write
            // back. CompoundButton toggles its state before onClick runs, so isChecked already
            // holds the new value. Because the observer's setChecked fires no click, the field is
            // not written again. Clicks replace any earlier click listener on this checkbox, while
            // a checked-change listener from linkCheckBoxValueToViewVisibility stays in place
            // alongside.
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (boolean.class == field.getType()) {
                        try {
                            field.setBoolean(object, checkbox.isChecked());
                        } catch (Exception ex) {
                        }
                    }
                }
            });
            // hooks into the all models' notification mechanism
            // if PARAMETERS transition then re-graft
            // whatever that object/field is
            model.addObserver(new Observer() {

                @Override
                public void update(Observable observable, Object data) {
                    Message message = (Message) data;
                    if (message.type == MessageType.PARAMETERS) {
                        try {
                            boolean fieldValue = field.getBoolean(object);
                            checkbox.setChecked(fieldValue);
                        } catch (Exception ex) {
                            // Unlike the other observers, a failure here is printed rather than
                            // silently ignored.
                            ex.printStackTrace();
                        }
                    }
                }

            });
        } catch (Exception ex) {
            // Catches every exception, including a missing field and a non-boolean field, and
            // leaves the checkbox unlinked.
            return;
        }
    }

    //////////////////////////////////////////// Spinner linking

    public static void linkFieldToSpinner(Model model, final Object object, final String fieldName, final LabelledSpinner spinner) {
        fieldValueToSpinner(object, fieldName, spinner);
        try {
            final Field field = object.getClass().getField(fieldName);
            spinner.addListener(new LabelledSpinner.Listener() {
                @Override
                public void onValueChange(Object value) {
                    try {
                        // Field.set unboxes wrapper values for primitive fields. A value whose
                        // type does not fit the field throws IllegalArgumentException, which is
                        // ignored, so the field keeps its old value.
                        field.set(object, value);
                    } catch (Exception e) {
                    }
                }
            });
            // hooks into the all models' notification mechanism
            // if PARAMETERS transition then re-graft
            // whatever that object/field is
            model.addObserver(new Observer() {

                @Override
                public void update(Observable observable, Object data) {
                    Message message = (Message) data;
                    if (message.type == MessageType.PARAMETERS) {
                        fieldValueToSpinner(object, fieldName, spinner);
                    }
                }

            });
        } catch (NoSuchFieldException e) {
            return;
        }
    }

    /**
     * Field.get boxes primitive values, so the spinner always receives an object, or null for an
     * unset reference field.
     */
    public static void fieldValueToSpinner(Object object, String fieldName, LabelledSpinner spinner) {
        try {
            Field field = object.getClass().getField(fieldName);
            Object fieldValue = field.get(object);
            spinner.setSelected(fieldValue);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * One-shot copy of the current selection. The selected object must be assignable to the
     * field's type, or nothing changes.
     */
    public static void spinnerToFieldValue(Object object, String fieldName, LabelledSpinner spinner) {
        try {
            Field field = object.getClass().getField(fieldName);
            field.set(object, spinner.getSelected());
        } catch (Exception ex) {
            return;
        }
    }

    //////////////////////////////////////////// Visibility linking
    public static void linkSpinnerValueToViewVisibility(final View view, int spinnerId, final Object[] visibleValues, final int[] visibleViewIds) {
        final LabelledSpinner spinner = (LabelledSpinner) (view.findViewById(spinnerId));
        linkSpinnerValueToViewVisibility(view, spinner, visibleValues, visibleViewIds);
    }

    /**
     * Reacts only to later selection changes; nothing is applied at link time. The checkbox
     * variant, by contrast, applies its current state at once.
     */
    public static void linkSpinnerValueToViewVisibility(final View view, LabelledSpinner spinner, final Object[] visibleValues, final int[] visibleViewIds) {
        spinner.addListener(new LabelledSpinner.Listener() {
            @Override
            public void onValueChange(Object value) {
                // Every id gets the same decision, because visibility depends only on the value.
                // The search is repeated for each id.
                for (int viewId : visibleViewIds) {
                    View v = view.findViewById(viewId);
                    boolean visible = false;
                    for (Object visibleValue : visibleValues) {
                        // Uses identity, not equals. The selected object must be the very instance
                        // held in visibleValues, which suits enum constants. Two equal strings or
                        // boxed numbers that are separate objects count as different.
                        if (visibleValue == value) {
                            visible = true;
                            break;
                        }
                    }
                    if (!visible) {
                        // if selected value is not in the array of visible ones, set disappear
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                    } else {
                        // if it is in the array then make visible
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        });
    }

    /**
     * setOnCheckedChangeListener replaces any earlier checked-change listener on this checkbox.
     * Unlike a click listener, it also fires on programmatic setChecked, so a model-driven refresh
     * in linkFieldToCheckBox updates visibility too.
     */
    public static void linkCheckBoxValueToViewVisibility(final View view, final int checkBoxId, final boolean onCheckBoxValue, final int[] visibleViewIds) {
        final CheckBox checkbox = (CheckBox) (view.findViewById(checkBoxId));
        // if checkbox equals onCheckBoxValue, make others visible,
        // otherwise set hidden. Make sure we react to checkbox status change
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyCheckBoxValueToViewVisibility(view, checkbox, onCheckBoxValue, visibleViewIds);
            }
        });
        // Applied once now, so the views match the checkbox's state before the user touches it.
        applyCheckBoxValueToViewVisibility(view, checkbox, onCheckBoxValue, visibleViewIds);

    }

    /**
     * Views are visible exactly when isChecked equals onCheckBoxValue. For example, with
     * onCheckBoxValue false, an unchecked box shows them and a checked box hides them. Unlike the
     * spinner variant, there is no null check here, so every id must resolve under view.
     */
    public static void applyCheckBoxValueToViewVisibility(View view, CheckBox checkbox, boolean onCheckBoxValue, int[] visibleViewIds) {
        if (checkbox.isChecked() != onCheckBoxValue) {
            for (int viewId : visibleViewIds) {
                view.findViewById(viewId).setVisibility(View.GONE);
            }
        } else {
            for (int viewId : visibleViewIds) {
                // if checkbox matches onCheckBoxValue, make views visible
                View v = view.findViewById(viewId);
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    ////////////////////////////////////////////ColorButton linking

    public static void linkFieldToColorButton(Model model, final Object object, final String fieldName, View linearLayout, int buttonId) {
        final ColorButton colorSelectionButton = (ColorButton) (linearLayout.findViewById(buttonId));
        linkFieldToColorButton(model, object, fieldName, colorSelectionButton);
    }

    public static void linkFieldToColorButton(Model model, final Object object, final String fieldName, final ColorButton colorSelectionButton) {
        fieldValueToColorButton(object, fieldName, colorSelectionButton);
        try {
            final Field field = object.getClass().getField(fieldName);
            colorSelectionButton.setListener(new ColorButton.Listener() {

                @Override
                public void onColorChange(int value) {
                    // Integer.TYPE is int.class, so only a primitive int field accepts the colour.
                    // An Integer wrapper field is ignored.
                    if (Integer.TYPE == field.getType()) {
                        try {
                            field.setInt(object, value);
                        } catch (IllegalAccessException e1) {
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                }
            });
            // hooks into the all models' notification mechanism
            // if PARAMETERS transition then re-graft
            // whatever that object/field is
            model.addObserver(new Observer() {

                @Override
                public void update(Observable observable, Object data) {
                    Message message = (Message) data;
                    if (message.type == MessageType.PARAMETERS) {
                        fieldValueToColorButton(object, fieldName, colorSelectionButton);
                    }
                }

            });
        } catch (NoSuchFieldException e) {
            return;
        }
    }

    public static void fieldValueToColorButton(Object object, String fieldName, ColorButton colorSelectionButton) {
        try {
            Field field = object.getClass().getField(fieldName);
            // getInt also accepts byte, short and char fields by widening. Any other type throws
            // and leaves the button's colour unchanged.
            int fieldValue = field.getInt(object);
            colorSelectionButton.setColor(fieldValue);
        } catch (Exception ex) {
            return;
        }
    }

    ////////////////////////////////////////////ImageButton linking

    public static void linkFieldToImageButton(Model model, Object object, String fieldName, View linearLayout, int buttonId) {
        final ImageButton imageSelectButton = (ImageButton) (linearLayout.findViewById(buttonId));
        linkFieldToImageButton(model, object, fieldName, imageSelectButton);
    }

    public static void linkFieldToImageButton(Model model, final Object object, final String fieldName, final ImageButton imageSelectButton) {
        fieldValueToImageButton(object, fieldName, imageSelectButton);
        try {
            final Field field = object.getClass().getField(fieldName);
            imageSelectButton.addListener(new ImageButton.Listener() {
                @Override
                public void onImageChange(Uri value) {
                    Class<?> type = field.getType();
                    // Only String fields are written. The Uri is stored in its string form, and a
                    // null Uri is stored as an empty string rather than null.
                    if (String.class == type) {
                        try {
                            if (value != null) {
                                field.set(object, value.toString());
                            } else {
                                field.set(object, "");
                            }
                            // Reads the value back for the debug log, showing what the field
                            // actually holds after the set.
                            Log.d(TAG, "field set to " + field.get(object));
                        } catch (IllegalAccessException e1) {
                        } catch (IllegalArgumentException e1) {
                        }
                    }
                }
            });
            // hooks into the all models' notification mechanism
            // if PARAMETERS transition then re-graft
            // whatever that object/field is
            model.addObserver(new Observer() {

                @Override
                public void update(Observable observable, Object data) {
                    Message message = (Message) data;
                    if (message.type == MessageType.PARAMETERS) {
                        fieldValueToImageButton(object, fieldName, imageSelectButton);
                    }
                }

            });
        } catch (NoSuchFieldException e) {
            return;
        }
    }

    public static void fieldValueToImageButton(Object object, String fieldName, ImageButton imageSelectButton) {
        try {
            Field field = object.getClass().getField(fieldName);
            // A null field value throws inside the try, so the button keeps its image. Otherwise
            // the value is turned into a string and parsed back into a Uri.
            String fieldValue = field.get(object).toString();
            imageSelectButton.setImageUri(Uri.parse(fieldValue));
        } catch (Exception ex) {
            return;
        }
    }

    //////////////////////////////////////////// LabelledTextField linking

    public static void linkFieldToTextField(Model model, Object object, String fieldName, View linearLayout, int textViewId) {
        final LabelledTextField textField = (LabelledTextField) (linearLayout.findViewById(textViewId));
        linkFieldToTextField(model, object, fieldName, textField);
    }

    public static void linkFieldToTextField(Model model, final Object object, final String fieldName, final LabelledTextField textField) {
        fieldValueToTextField(object, fieldName, textField);
        try {
            final Field field = object.getClass().getField(fieldName);
            textField.addListener(new LabelledTextField.Listener() {
                @Override
                public void onTextChange(CharSequence value) {
                    try {
                        // Every edit stores a String. A field that cannot hold a String makes set
                        // throw; the failure is logged as a warning and the field is unchanged.
                        field.set(object, value.toString());
                    } catch (Exception e) {
                        Log.w(TAG, "problemo setting field : " + e.getMessage());
                    }
                }
            });
            // hooks into the all models' notification mechanism
            // if PARAMETERS transition then re-graft
            // whatever that object/field is
            model.addObserver(new Observer() {

                @Override
                public void update(Observable observable, Object data) {
                    Message message = (Message) data;
                    if (message.type == MessageType.PARAMETERS) {
                        fieldValueToTextField(object, fieldName, textField);
                    }
                }

            });
        } catch (NoSuchFieldException e) {
            return;
        }
    }

    public static void fieldValueToTextField(Object object, String fieldName, LabelledTextField textField) {
        try {
            Field field = object.getClass().getField(fieldName);
            Object fieldValue = field.get(object);
            // Any field type is shown through toString. A null value throws inside the try and
            // leaves the text as it was.
            textField.setText(fieldValue.toString());
        } catch (Exception ex) {
            return;
        }
    }

    public static void textFieldToFieldValue(Object object, String fieldName, LabelledTextField textField) {
        try {
            Field field = object.getClass().getField(fieldName);
            // The value returned by getText is stored as it is, so it must be assignable to the
            // field's type, or the call is ignored.
            field.set(object, textField.getText());
        } catch (Exception ex) {
            return;
        }
    }

    //////////////////////////////////////////// LabelledTextView linking

    public static void linkFieldToTextView(Model model, Object object, String fieldName, View linearLayout, int textViewId) {
        final LabelledTextView textField = (LabelledTextView) (linearLayout.findViewById(textViewId));
        linkFieldToTextView(model, object, fieldName, textField);
    }

    /**
     * Display only: there is no listener, so the field is never written from here. The field is
     * looked up again on each refresh, so a missing name just leaves the text unchanged every
     * time.
     */
    public static void linkFieldToTextView(Model model, final Object object, final String fieldName, final LabelledTextView textField) {
        fieldValueToTextView(object, fieldName, textField);
        // hooks into the all models' notification mechanism
        // if PARAMETERS transition then re-graft
        // whatever that object/field is
        model.addObserver(new Observer() {

            @Override
            public void update(Observable observable, Object data) {
                Message message = (Message) data;
                if (message.type == MessageType.PARAMETERS) {
                    fieldValueToTextView(object, fieldName, textField);
                }
            }

        });
    }

    public static void fieldValueToTextView(Object object, String fieldName, LabelledTextView textField) {
        try {
            Field field = object.getClass().getField(fieldName);
            Object fieldValue = field.get(object);
            textField.setText(fieldValue.toString());
        } catch (Exception ex) {
            return;
        }
    }

    public static void textFieldToFieldValue(Object object, String fieldName, LabelledTextView textField) {
        try {
            Field field = object.getClass().getField(fieldName);
            // Same one-shot copy as the LabelledTextField overload, reading from a
            // LabelledTextView.
            field.set(object, textField.getText());
        } catch (Exception ex) {
            return;
        }
    }

    //////////////////////////////////////////// FieldView linking

    public static void linkFieldToFieldView(Model model, Object object, String fieldName, View linearLayout, int textViewId) {
        final FieldView fieldView = (FieldView) (linearLayout.findViewById(textViewId));
        linkFieldToFieldView(model, object, fieldName, fieldView);
    }

    public static void linkFieldToFieldView(Model model, final Object object, final String fieldName, final FieldView fieldView) {
        fieldValueToFieldView(object, fieldName, fieldView);
        // The listener ignores its fp argument. On each change it looks the field up again and
        // passes the field's existing FieldParameters object to copyInto on the view's instance,
        // so the field reference itself is never reassigned.
        fieldView.addListener(new FieldView.Listener() {
            @Override
            public void onChange(Parameters.FieldParameters fp) {
                try {
                    Field field = object.getClass().getField(fieldName);
                    Object fieldValue = field.get(object);
                    // A null field value or one of another type fails instanceof and is skipped.
                    if (fieldValue instanceof Parameters.FieldParameters) {
                        fieldView.getField().copyInto((Parameters.FieldParameters) fieldValue);
                    }
                } catch (Exception ex) {
                    return;
                }
            }
        });
        // hooks into the all models' notification mechanism
        // if PARAMETERS transition then re-graft
        // whatever that object/field is
        model.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                Message message = (Message) data;
                if (message.type == MessageType.PARAMETERS) {
                    fieldValueToFieldView(object, fieldName, fieldView);
                }
            }
        });
    }

    public static void fieldValueToFieldView(Object object, String fieldName, FieldView fieldView) {
        try {
            Field field = object.getClass().getField(fieldName);
            Object fieldValue = field.get(object);
            if (fieldValue instanceof Parameters.FieldParameters) {
                // The field's object is passed to setField only when it is a FieldParameters; null
                // and other types leave the view unchanged.
                fieldView.setField((Parameters.FieldParameters) fieldValue);
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Same copy as the change listener in linkFieldToFieldView, run once on demand.
     */
    public static void fieldViewToFieldValue(Object object, String fieldName, FieldView fieldView) {
        try {
            Field field = object.getClass().getField(fieldName);
            Object fieldValue = field.get(object);
            if (fieldValue instanceof Parameters.FieldParameters) {
                fieldView.getField().copyInto((Parameters.FieldParameters) fieldValue);
            }
        } catch (Exception ex) {
            return;
        }
    }

}
