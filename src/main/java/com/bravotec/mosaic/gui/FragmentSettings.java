/*
 * Loads the preference screen from XML and attaches click handlers. The purchase entry opens the
 * purchase screen only in free mode, the contact entry opens an email chooser, the rate entry
 * defers to the activity, and three open-source entries each show an info dialog with website and
 * license buttons. In free mode the resolution and file-format entries are disabled; otherwise the
 * purchase entry's summary says it has been bought. All handlers share the one activity captured
 * in onCreate.
 */
package com.bravotec.mosaic.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.bravotec.mosaic.R;
import com.bravotec.mosaic.model.Settings;

public class FragmentSettings extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The cast requires the host to be a MosaicActivity and throws ClassCastException
        // otherwise; the final reference is shared by every listener below.
        final MosaicActivity activity = (MosaicActivity) getActivity();
        // Each key must exist in the preferences XML. findPreference returns null for an unknown
        // key, and the following setter call would then throw.
        Preference purchase = findPreference("purchase_pro");
        purchase.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled. Outside free mode false is returned
                // and the preference's default click handling applies.
                if(activity.getModel().settings.appMode == Settings.AppMode.FREE){
                    activity.setScreenToPurchase();
                    return true;
                }
                return false;
            }
        });

        Preference contact = findPreference("contact");
        contact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent email = new Intent(Intent.ACTION_SEND);
                // This MIME type limits the chooser to apps that handle email messages.
                email.setType("message/rfc822");
                // EXTRA_EMAIL expects an array of recipient addresses, here the single support
                // address from resources.
                email.putExtra(Intent.EXTRA_EMAIL , new String[] { activity.getString(R.string.support_email) });
                email.putExtra(Intent.EXTRA_SUBJECT, "topic: " + activity.getString(R.string.app_name));
                email.putExtra(Intent.EXTRA_TEXT, "");

                // When no activity can handle the intent, the exception is swallowed and the click
                // has no effect.
                try {
                    activity.startActivity(Intent.createChooser(email, "Send Email"));
                } catch (ActivityNotFoundException ex) {
                }

                // Reports the click as handled even when nothing was launched.
                return true;
            }
        });

        Preference rate = findPreference("rate");
        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                activity.rateApp();
                return true;
            }
        });

        Preference rangeSeekBar = findPreference("os_range_seek_bar");
        rangeSeekBar.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The arguments are the dialog title, a description from resources, the project
                // website and the license text; the same pattern is used for the other two
                // components.
                showSoftwareComponentInfo(activity,
                        "Range Seek Bar",
                        activity.getString(R.string.about_range_seek_bar_info),
                        "https://code.google.com/p/range-seek-bar/",
                        "http://www.apache.org/licenses/LICENSE-2.0");
                return true;
            }
        });

        Preference univImageLoader = findPreference("os_android_universal_image_loader");
        univImageLoader.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showSoftwareComponentInfo(activity,
                        "Android Universal Image Loader",
                        activity.getString(R.string.about_android_universal_image_loader_info),
                        "https://github.com/nostra13/Android-Universal-Image-Loader",
                        "http://www.apache.org/licenses/LICENSE-2.0");
                return true;
            }
        });

        Preference colorPicker = findPreference("os_holo_colorpicker");
        colorPicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showSoftwareComponentInfo(activity,
                        "Holo ColorPicker",
                        activity.getString(R.string.about_holo_colorpicker_info),
                        "https://github.com/LarsWerkman/HoloColorPicker",
                        "http://www.apache.org/licenses/LICENSE-2.0");
                return true;
            }
        });

        // In any mode other than FREE the purchase entry only shows a summary; its click handler
        // then returns false.
        if(activity.getModel().settings.appMode != Settings.AppMode.FREE){
            purchase.setSummary(activity.getString(R.string.pref_purchase_pro_purchased_summary));
        }
        else{
            // In free mode these four output and format entries stay visible but cannot be
            // changed.
            Preference sourceResolution = findPreference("source_resolution");
            sourceResolution.setEnabled(false);
            Preference outputDisplayResolution = findPreference("output_display_resolution");
            outputDisplayResolution.setEnabled(false);
            Preference outputSaveResolution = findPreference("output_save_resolution");
            outputSaveResolution.setEnabled(false);
            Preference fileFormat = findPreference("file_format");
            fileFormat.setEnabled(false);
        }
    }


    /**
     * Logs an analytics event under the "Settings" category with the component title as its label,
     * then shows a dialog. The website button uses the negative slot and the license button the
     * positive slot, and each appears only when its link is non-null. The activity is cast to
     * MosaicActivity, so callers must pass one.
     */
    public void showSoftwareComponentInfo(final Activity activity, String title, String info, final String webLink, final String licenseLink) {
        ((MosaicActivity)activity).sendGoogleAnalyticsEvent("Settings",
                "Open Source Licenses",
                title);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(info);
        if(webLink != null){
            builder.setNegativeButton("View website", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(webLink));
                    // A missing browser is ignored; the dialog simply closes.
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
            });
        }

        if(licenseLink != null){
            builder.setPositiveButton("View license", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(licenseLink));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
            });
        }

        builder.show();
    }

}
