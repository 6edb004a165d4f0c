/*
 * Builds an editor block for one parameterization of the model's parameters. The block has a name
 * field with a remove button, and buttons that bind the parameterization to one numeric field or
 * add options captured from the current parameter differences. Below these sit a description line,
 * min/max fields and one nested row per option. Edits to the name, min, max and option names are
 * written directly into the objects passed to sync, so the view holds live references to model
 * data. sync must run before the buttons or min/max fields are used, because their handlers
 * dereference the parameterization field, which starts null.
 */
package com.bravotec.mosaic;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotec.gui.LabelledTextField;
import com.bravotec.mosaic.model.Model;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.util.JSON;
import com.bravotec.util.Objects;

import java.util.ArrayList;

/**
 * Vertical stack of four fixed children built in init: top row, button row, description, min/max
 * container. Option rows are inserted between the button row and the description.
 */
public class ParameterizationView extends LinearLayout
{
    /**
     * Class.toString() prefixes the name with "class ", and that text is the log tag for the
     * null-option warning in sync.
     */
    private static final String TAG = ParameterizationView.class.toString();

    /**
     * Only the two-argument constructor sets this; the other constructors leave it null, and the
     * remove button's click handler dereferences it.
     */
    protected ParameterizationsView parameterizationsView;
    /**
     * Null until sync binds an object. Only the name watcher checks for null before writing.
     */
    protected Parameters.Parameterization parameterization = null;
    protected EditText nameEdit;
    protected LinearLayout minMaxContainer;
    protected TextView descriptionView;
    protected Button removeButton;
    protected Button addOptionButton;
    protected Button setFieldButton;
    /**
     * Tracks the option rows currently added as children, so sync and removeOption can take them
     * out of the layout again.
     */
    protected ArrayList<OptionView> optionViews = new ArrayList<>();
    /**
     * Filled in init only when the context is a TabbedActivity. OptionView.init also assigns this
     * same outer field.
     */
    protected Model model;
    LabelledTextField minTextField;
    LabelledTextField maxTextField;

    public ParameterizationView(Context context) {
        super(context);
        init(context);
    }

    public ParameterizationView(Context context, ParameterizationsView view) {
        super(context);
        parameterizationsView = view;
        init(context);
    }

    public ParameterizationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParameterizationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The order of the addView calls here fixes the child indexes that addOption relies on. The
     * description and min/max container must stay the last two children.
     */
    protected void init(final Context context) {
        setOrientation(VERTICAL);
        RelativeLayout topLayout = new RelativeLayout(context);
        {
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(topLayout, params);
            removeButton = new Button(context);
            // The ids let the RelativeLayout rules below refer to the remove button. They only
            // need to be unique within topLayout, so OptionView reuses the same numbers.
            removeButton.setId(2);
            removeButton.setText("-");
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            // MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so this acts as a plain
            // on/off rule.
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, ViewGroup.LayoutParams.MATCH_PARENT);
            topLayout.addView(removeButton, params1);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is taken out of the parent list first, then the bound
                    // parameterization is removed from the model's parameters.
                    parameterizationsView.removeParameterization(ParameterizationView.this);
                    model.parameters.removeParameterization(
                            ParameterizationView.this.parameterization);
                }
            });
            nameEdit = new EditText(context);
            nameEdit.setId(1);
            nameEdit.setSingleLine();
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Together with ALIGN_PARENT_LEFT, this stretches the name field from the left edge up
            // to the remove button, with both tops aligned.
            params2.addRule(RelativeLayout.LEFT_OF, removeButton.getId());
            params2.addRule(RelativeLayout.ALIGN_TOP, removeButton.getId());
            topLayout.addView(nameEdit, params2);
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // sync assigns the parameterization before calling setText, so the echo from
                    // setText writes the same name back. Typing before any sync is ignored.
                    if (ParameterizationView.this.parameterization != null) {
                        ParameterizationView.this.parameterization.parameterName =
                                charSequence.toString();
                    }
                }
                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
        LinearLayout buttonLayout = new LinearLayout(context);
        {
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(buttonLayout, params);
            setFieldButton = new Button(context);
            setFieldButton.setId(3);
            setFieldButton.setText(R.string.set_field_button_text);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLayout.addView(setFieldButton, params1);
            // Compares the current parameters with the saved ones. Exactly one difference whose
            // changed value is a Number binds this parameterization to that field as a SEEKBAR.
            // Null, empty or multiple differences each show a toast instead.
            setFieldButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = ParameterizationView.this.getContext();
                    if (context instanceof TabbedActivity) {
                        TabbedActivity activity = (TabbedActivity) context;
                        // This local shadows the model field; the model is fetched again from the
                        // activity on every click.
                        Model model = activity.getModel();
                        ArrayList<Objects.Diff> diffs = model.getCurrentParametersDiff(activity);
                        if (diffs != null) {
                            if (!diffs.isEmpty()) {
                                if (diffs.size() == 1) {
                                    Objects.Diff diff = diffs.get(0);
                                    // A single difference with a non-numeric value falls through
                                    // silently: nothing is bound and no toast is shown.
                                    if (diff.changedValue instanceof Number) {
                                        ParameterizationView.this.parameterization.fieldFullName =
                                                diff.fieldFullName;
                                        ParameterizationView.this.parameterization.parameterType =
                                                Parameters.ParameterType.SEEKBAR;
                                        // Re-syncing switches the visible controls to the SEEKBAR
                                        // layout and rebuilds the option rows.
                                        ParameterizationView.this.sync(context,
                                                ParameterizationView.this.parameterization);
                                        // Applies the same diff list back to the model's
                                        // parameters in reverse, then notifies the model's
                                        // listeners.
                                        Objects.applyReverseDiff(model.getParameters(), diffs);
                                        model.fireParametersChanged();
                                    }
                                } else {
                                    activity.toastShort("More than one difference with existing parameters.");
                                }
                            } else {
                                activity.toastShort("No difference with existing parameters. Change one parameter and start over.");
                            }
                        } else {
                            activity.toastShort("No existing parameters to compare to. Please save your parameters first.");
                        }
                    }
                }
            });
            addOptionButton = new Button(context);
            addOptionButton.setId(4);
            addOptionButton.setText(R.string.add_option_button_text);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLayout.addView(addOptionButton, params2);
            // Turns this parameterization into an OPTIONS type with no field name and appends one
            // option. The option is named from the current option count, so a parameterization
            // with no options gets "option 0".
            addOptionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = ParameterizationView.this.getContext();
                    if (context instanceof TabbedActivity) {
                        TabbedActivity activity = (TabbedActivity) context;
                        Model model = activity.getModel();
                        ArrayList<Objects.Diff> diffs = model.getCurrentParametersDiff(activity);
                        if (diffs != null) {
                            // With any differences, the option's value is the JSON array text of
                            // the whole diff list, then the diffs are reversed on the model as in
                            // the set-field handler.
                            if (!diffs.isEmpty()) {
                                ParameterizationView.this.parameterization.fieldFullName = "";
                                ParameterizationView.this.parameterization.parameterType =
                                        Parameters.ParameterType.OPTIONS;
                                Parameters.ParameterOption option = new Parameters.ParameterOption();
                                option.name = "option " +
                                        ParameterizationView.this.parameterization.options.length;
                                option.value = JSON.listToJSONArray(diffs).toString();
                                ParameterizationView.this.parameterization.addOption(option);
                                ParameterizationView.this.sync(context, ParameterizationView.this.parameterization);
                                Objects.applyReverseDiff(model.getParameters(), diffs);
                                model.fireParametersChanged();
                            } else {
                                ParameterizationView.this.parameterization.fieldFullName = "";
                                ParameterizationView.this.parameterization.parameterType =
                                        Parameters.ParameterType.OPTIONS;
                                Parameters.ParameterOption option = new Parameters.ParameterOption();
                                option.name = "option " +
                                        ParameterizationView.this.parameterization.options.length;
                                option.value = Parameters.ParameterOption.DEFAULT;
                                ParameterizationView.this.parameterization.addOption(option);
                                ParameterizationView.this.sync(context, ParameterizationView.this.parameterization);
                            }
                        } else {
                            // A null diff list adds nothing and only shows this toast.
                            activity.toastShort("No existing parameters to compare to. Please save your parameters first.");
                        }
                    }
                }
            });
            descriptionView = new TextView(context);
            descriptionView.setId(5);
            descriptionView.setTextAppearance(context,
                    android.R.style.TextAppearance_DeviceDefault_Small);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(descriptionView, params3);

            // floating point controllers
            minMaxContainer = new LinearLayout(context);
            minMaxContainer.setOrientation(VERTICAL);
            addView(minMaxContainer, params3);
            {
                minTextField = new LabelledTextField(context);
                minTextField.setLabel("min");
                minTextField.setNumbersOnly();
                minMaxContainer.addView(minTextField);
                minTextField.addListener(new LabelledTextField.Listener() {
                    @Override
                    public void onTextChange(CharSequence charSequence) {
                        try {
                            // Text that fails to parse, such as an empty field, leaves the
                            // previous min unchanged.
                            ParameterizationView.this.parameterization.min =
                                    Float.parseFloat(charSequence.toString());
                        } catch (NumberFormatException e) {
                            // be quiet
                        }
                    }
                });
                maxTextField = new LabelledTextField(context);
                maxTextField.setLabel("max");
                maxTextField.setNumbersOnly();
                minMaxContainer.addView(maxTextField);
                maxTextField.addListener(new LabelledTextField.Listener() {
                    @Override
                    public void onTextChange(CharSequence charSequence) {
                        try {
                            // Same rule as min: unparsable text keeps the old max.
                            ParameterizationView.this.parameterization.max =
                                    Float.parseFloat(charSequence.toString());
                        } catch (NumberFormatException e) {
                            // be quiet
                        }
                    }
                });
            }
        }
        // Without a TabbedActivity context the model field stays null.
        if (context instanceof TabbedActivity) {
            TabbedActivity activity = (TabbedActivity)context;
            model = activity.getModel();
        }
    }

    /**
     * Binds the view to the given parameterization and refreshes every control from it. NONE shows
     * both buttons; TEXTFIELD shows only the description; OPTIONS shows only the add-option
     * button; SEEKBAR shows the description and the min/max fields.
     */
    public void sync(Context context, Parameters.Parameterization parameterization) {
        this.parameterization = parameterization;
        nameEdit.setText(parameterization.parameterName);
        // Float.toString renders whole numbers with a decimal, so a min of 0 shows as "0.0".
        minTextField.setText(Float.toString(parameterization.min));
        maxTextField.setText(Float.toString(parameterization.max));
        switch (parameterization.parameterType) {
            case NONE:
                addOptionButton.setVisibility(VISIBLE);
                setFieldButton.setVisibility(VISIBLE);
                descriptionView.setVisibility(GONE);
                minMaxContainer.setVisibility(GONE);
                break;
            case TEXTFIELD:
                descriptionView.setText("text field: " + parameterization.fieldFullName);
                addOptionButton.setVisibility(GONE);
                setFieldButton.setVisibility(GONE);
                descriptionView.setVisibility(VISIBLE);
                minMaxContainer.setVisibility(GONE);
                break;
            case OPTIONS:
                addOptionButton.setVisibility(VISIBLE);
                setFieldButton.setVisibility(GONE);
                descriptionView.setVisibility(GONE);
                minMaxContainer.setVisibility(GONE);
                break;
            case SEEKBAR:
                // The description lists the field name followed by the min and max on separate
                // lines.
                descriptionView.setText("numeric field: " + parameterization.fieldFullName +
                        "\nmin: " + parameterization.min + "\nmax: " + parameterization.max);
                addOptionButton.setVisibility(GONE);
                setFieldButton.setVisibility(GONE);
                descriptionView.setVisibility(VISIBLE);
                minMaxContainer.setVisibility(VISIBLE);
                break;
        }
        // Old option rows are removed before rebuilding, so repeated syncs do not stack duplicate
        // rows.
        for (OptionView optionView: optionViews) {
            removeView(optionView);
        }
        optionViews.clear();
        // Option rows are created in array order, so they appear in the same order as the options.
        for (Parameters.ParameterOption option: parameterization.options) {
            if (option != null) {
                addOption(context, option);
            } else {
                // A null entry gets no row but stays in the parameterization's array.
                Log.w(TAG, "Null option in parameterization " + parameterization.parameterName);
            }
        }
    }

    /**
     * Inserting at childCount minus two keeps the description and min/max container last. For
     * example, with the four fixed children the first option goes to index 2, and with five
     * children the next goes to index 3, after the first option.
     */
    public void addOption(Context context, Parameters.ParameterOption option) {
        OptionView optionView = new OptionView(context, this);
        optionView.sync(option);
        optionViews.add(optionView);
        addView(optionView, getChildCount() - 2);
    }

    /**
     * Updates only the layout and the tracking list. OptionView's remove handler also removes the
     * option from the parameterization.
     */
    public void removeOption(OptionView optionView) {
        removeView(optionView);
        optionViews.remove(optionView);
    }

    /**
     * Inner class, so it can reach the enclosing view's parameterization and model fields. Each
     * row shows an option's name, its value text and a remove button.
     */
    class OptionView extends LinearLayout
    {
        /**
         * Set only by the two-argument constructor, which is the one addOption uses.
         */
        public ParameterizationView parameterizationView;
        public Parameters.ParameterOption option;
        protected EditText nameEdit;
        protected TextView descriptionView;
        protected Button removeButton;

        public OptionView(Context context) {
            super(context);
            init(context);
        }

        public OptionView(Context context, ParameterizationView view) {
            super(context);
            parameterizationView = view;
            init(context);
        }

        public OptionView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public OptionView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        protected void init(final Context context) {
            setOrientation(VERTICAL);
            RelativeLayout topLayout = new RelativeLayout(context);
            {
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                addView(topLayout, params);
                removeButton = new Button(context);
                // Same id numbers as the outer top row. That is enough here because the rules only
                // look inside this row's own RelativeLayout.
                removeButton.setId(2);
                removeButton.setText("-");
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, ViewGroup.LayoutParams.MATCH_PARENT);
                topLayout.addView(removeButton, params1);
                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is removed from the enclosing view first, then the option is
                        // removed from the bound parameterization.
                        OptionView.this.parameterizationView.removeOption(OptionView.this);
                        ParameterizationView.this.parameterization.removeOption(OptionView.this.option);
                    }
                });
                nameEdit = new EditText(context);
                nameEdit.setId(1);
                nameEdit.setSingleLine();
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, ViewGroup.LayoutParams.MATCH_PARENT);
                params2.addRule(RelativeLayout.LEFT_OF, removeButton.getId());
                params2.addRule(RelativeLayout.ALIGN_TOP, removeButton.getId());
                topLayout.addView(nameEdit, params2);
                nameEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // sync assigns the option before setText, so the echo writes the same name
                        // back. Typing before any sync is ignored.
                        if (OptionView.this.option != null) {
                            OptionView.this.option.name = charSequence.toString();
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
                descriptionView = new TextView(context);
                descriptionView.setId(5);
                descriptionView.setTextAppearance(context,
                        android.R.style.TextAppearance_DeviceDefault_Small);
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                addView(descriptionView, params3);
            }
            if (context instanceof TabbedActivity) {
                TabbedActivity activity = (TabbedActivity)context;
                // OptionView declares no model field, so this assigns the enclosing
                // ParameterizationView's model.
                model = activity.getModel();
            }
        }

        /**
         * Binds the row to the option and shows its value's toString text as the description.
         */
        public void sync(Parameters.ParameterOption option) {
            this.option = option;
            nameEdit.setText(option.name);
            descriptionView.setText(option.value.toString());
        }
    }

}
