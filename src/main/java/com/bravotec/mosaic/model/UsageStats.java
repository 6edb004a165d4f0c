/*
 * Counts user actions, groups them into sessions and persists everything to the private "usage"
 * SharedPreferences file. Each action method bumps its counter, runs handleSession, saves, and
 * sends an analytics event when the count hits a milestone. Image saves and shares also run
 * handleRating, which may show a rate-the-app dialog. Saving writes every field, so
 * loadFromPreferences must run before any action method, or the stored counts are overwritten with
 * the in-memory defaults. Only load and save are synchronized; the counters themselves are updated
 * without locking.
 */
package com.bravotec.mosaic.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravotec.mosaic.R;
import com.bravotec.mosaic.gui.MosaicActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UsageStats {

    /**
     * Class.toString() yields "class " followed by the fully qualified name.
     */
    private static final String TAG = UsageStats.class.toString();

    /**
     * handleSession multiplies this by 1000, so the gap is 30*60*1000 = 1,800,000 ms.
     */
    private static final int SESSION_TIME_GAP_IN_S = 30 * 60; // start a new session if last action was  more than this value in seconds

    // stats
    public int filtersRunCount = 0;
    public int makeMosaicButtonCount = 0;
    public int doneButtonCount = 0;
    public int parametersSetCount = 0;
    public int imagesSaved = 0;
    public int imagesShared = 0;
    public int imagesLoaded = 0;
    public int sessionCount = 0;
    public int proposedRatingCount = 0;
    /**
     * Snapshot of filtersRunCount at the last rating prompt; handleRating needs 60 more runs past
     * it.
     */
    public int filterRunCountForLastRatingProposal = 0;
    /**
     * Set by both the Yes and Never buttons; once true, handleRating never prompts again.
     */
    public boolean dontProposeRating = false;
    /**
     * Set as soon as the dialog is shown, not when it is answered.
     */
    public boolean dontPropose8BitPhotoLab = false;

    /**
     * handleSession appends one entry each time it starts a new session.
     */
    public ArrayList<Long> lastSessionStartDates = new ArrayList<>(); // a list of the millis since the epoch of the last sessions
    /**
     * Distinct filter names in first-use order; filterRun adds a name only if it is absent.
     */
    public ArrayList<String> usedFilterNames = new ArrayList<>();

    // internal values
    public long lastActionDate = 0; // in millis since the epoch

    public UsageStats() {
    }

    /**
     * Every missing key falls back to 0, false or "[]", so a first launch yields zeroed stats and
     * empty lists.
     */
    public synchronized void loadFromPreferences(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("usage", Context.MODE_PRIVATE);
        filtersRunCount = prefs.getInt("filtersRunCount", 0);
        makeMosaicButtonCount = prefs.getInt("makeMosaicButtonCount", 0);
        doneButtonCount = prefs.getInt("doneButtonCount", 0);
        parametersSetCount = prefs.getInt("parametersSetCount", 0);
        imagesSaved = prefs.getInt("imagesSaved", 0);
        imagesShared = prefs.getInt("imagesShared", 0);
        imagesLoaded = prefs.getInt("imagesLoaded", 0);
        sessionCount = prefs.getInt("sessionCount", 0);
        lastActionDate = prefs.getLong("lastActionDate", 0);
        proposedRatingCount = prefs.getInt("proposedRatingCount", 0);
        filterRunCountForLastRatingProposal = prefs.getInt("filterRunCountForLastRatingProposal", 0);
        dontProposeRating = prefs.getBoolean("dontProposeRating", false);
        dontPropose8BitPhotoLab = prefs.getBoolean("dontPropose8BitPhotoLab", false);

        String lastSessionStartDatesStr = prefs.getString("lastSessionStartDates", "[]");
        try {
            // The anonymous TypeToken subclass keeps the generic element type, which erasure would
            // otherwise lose, so Gson builds Long elements.
            Type listType = new TypeToken<ArrayList<Long>>() {}.getType();
           Object obj = new Gson().fromJson(lastSessionStartDatesStr, listType);
			// If fromJson returns null or throws, the current list is kept rather than replaced.
			if (obj instanceof ArrayList<?>) {
				lastSessionStartDates = (ArrayList<Long>)obj;
			}
        } catch (Exception e) {
            // ignore
        }

        String usedFilterNamesStr = prefs.getString("usedFilterNames", "[]");
        try {
            Type listType = new TypeToken<ArrayList<String>>() {}.getType();
           Object obj = new Gson().fromJson(usedFilterNamesStr, listType);
			if (obj instanceof ArrayList<?>) {
				usedFilterNames = (ArrayList<String>)obj;
			}
        } catch (Exception e) {
            // ignore
        }

        Log.d(TAG, "Loaded UsageStats: " + new Gson().toJson(this));
    }

    /**
     * All keys are written in one editor transaction, and commit() blocks the calling thread until
     * the write finishes.
     */
    public synchronized void saveToPreferences(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("usage", Context.MODE_PRIVATE);

        // If serialization fails, an empty JSON list is stored, so the next load starts that list
        // empty.
        String lastSessionStartDatesStr = "[]";
        try {
            lastSessionStartDatesStr = new Gson().toJson(lastSessionStartDates);
        } catch (Exception e) {
            // ignore
        }

        String usedFilterNamesStr = "[]";
        try {
            usedFilterNamesStr = new Gson().toJson(usedFilterNames);
        } catch (Exception e) {
            // ignore
        }

        prefs.edit()
                .putInt("filtersRunCount", filtersRunCount)
                .putInt("makeMosaicButtonCount", makeMosaicButtonCount)
                .putInt("doneButtonCount", doneButtonCount)
                .putInt("parametersSetCount", parametersSetCount)
                .putInt("imagesSaved", imagesSaved)
                .putInt("imagesShared", imagesShared)
                .putInt("imagesLoaded", imagesLoaded)
                .putInt("sessionCount", sessionCount)
                .putLong("lastActionDate", lastActionDate)
                .putInt("proposedRatingCount", proposedRatingCount)
                .putBoolean("dontProposeRating", dontProposeRating)
                .putBoolean("dontPropose8BitPhotoLab", dontPropose8BitPhotoLab)
                .putString("lastSessionStartDates", lastSessionStartDatesStr)
                .putString("usedFilterNames", usedFilterNamesStr)
                .putInt("filterRunCountForLastRatingProposal", filterRunCountForLastRatingProposal)
                .commit();

        Log.d(TAG, "Saved UsageStats: " + new Gson().toJson(this));
    }

    /**
     * handleSession runs before the save so the updated lastActionDate and any new session go into
     * the same commit.
     */
    public void filterRun(MosaicActivity activity, Parameters parameters) {
        filtersRunCount++;

        String name = parameters.metaParameters.name;
        // This is a linear scan, which keeps the names unique.
        if (!usedFilterNames.contains(name)) {
            usedFilterNames.add(name);
        }

        handleSession(activity);
        saveToPreferences(activity);

        // For example, the 10th, 50th and 100th runs each send one event.
        if (isNotableCount(filtersRunCount)) {
            activity.sendGoogleAnalyticsEvent("Filters", "Make count", "attained " + filtersRunCount, filtersRunCount);
        }
    }

    /**
     * Counted and saved only; no milestone event is sent.
     */
    public void makeMosaicButtonUsed(MosaicActivity activity) {
        makeMosaicButtonCount++;
        handleSession(activity);
        saveToPreferences(activity);
    }

    public void doneButtonUsed(MosaicActivity activity) {
        doneButtonCount++;
        handleSession(activity);
        saveToPreferences(activity);
    }

    public void parameterSet(MosaicActivity activity) {
        parametersSetCount++;
        handleSession(activity);
        saveToPreferences(activity);

        if (isNotableCount(parametersSetCount)) {
            activity.sendGoogleAnalyticsEvent("Parameters", "Parameters count", "attained " + parametersSetCount, parametersSetCount);
        }
    }

    /**
     * Only saves and shares call handleRating. It runs before saveToPreferences so that the fields
     * proposeRating changes are persisted by this same save.
     */
    public void imageSave(MosaicActivity activity) {
        imagesSaved++;
        handleSession(activity);
        handleRating(activity);
        saveToPreferences(activity);

        if (isNotableCount(imagesSaved)) {
            activity.sendGoogleAnalyticsEvent("Result", "Save count", "attained " + imagesSaved, imagesSaved);
        }
    }

    public void imageShare(MosaicActivity activity) {
        imagesShared++;
        handleSession(activity);
        handleRating(activity);
        saveToPreferences(activity);

        if (isNotableCount(imagesShared)) {
            activity.sendGoogleAnalyticsEvent("Result", "Share count", "attained " + imagesShared, imagesShared);
        }
    }

    public void imageLoad(MosaicActivity activity) {
        imagesLoaded++;
        handleSession(activity);
        saveToPreferences(activity);

        if (isNotableCount(imagesLoaded)) {
            activity.sendGoogleAnalyticsEvent("Source", "Load count", "attained " + imagesLoaded, imagesLoaded);
        }
    }

    /**
     * The first call ever always starts a session because lastActionDate is 0, making the gap the
     * whole epoch time. A gap of 45 minutes (2,700,000 ms) starts a session labelled "30 MINUTES+
     * ago". A gap of 10 minutes does not.
     */
    public void handleSession(MosaicActivity activity) {
        long currentDate = System.currentTimeMillis();
        long timeSinceLastAction = currentDate - lastActionDate;

        Log.d(TAG, "time since last action = " + timeSinceLastAction);

        // The test is strictly greater, so a gap of exactly 30 minutes, or a negative gap after a
        // clock change, stays in the current session.
        if (timeSinceLastAction > SESSION_TIME_GAP_IN_S * 1000) {
            // time gap since last action - it's a new session
            lastSessionStartDates.add(currentDate);
            sessionCount += 1;

            String timeSinceStr = (lastActionDate == 0) ? "First session" : getTimeSinceLabel(timeSinceLastAction);

            Log.d(TAG, "GA: time since last action = " + timeSinceStr);
            activity.sendGoogleAnalyticsEvent("Session", "Last session", timeSinceStr);

            activity.sendGoogleAnalyticsEvent("Session", "Session count", "attained " + sessionCount, sessionCount);
        }

        // This is updated after the check so the gap is measured from the previous action, which
        // lets a session run on as long as actions keep coming within 30 minutes.
        lastActionDate = currentDate;
    }

    public void handleRating(MosaicActivity activity) {
        // Example: with 3 sessions, 60 runs, the last proposal at 0 and saves plus shares at 60,
        // the dialog is proposed; the next proposal then needs 120 runs. The save/share threshold
        // is not reset, so after the first prompt only the 60-run gap gates later prompts.
        if (!dontProposeRating && sessionCount >= 3 && filtersRunCount >= filterRunCountForLastRatingProposal + 60 && (imagesSaved + imagesShared) >= 60) {
            // we expect only to ask users for a review when they've at least started a few sessions / run a few filters / saved/shared images
            proposeRating(activity);
        }
    }

    /**
     * The counters are moved before the dialog appears, so even "Not now" or dismissing the dialog
     * delays the next prompt by 60 runs. show() returns at once, and the buttons act later.
     */
    public void proposeRating(final MosaicActivity activity) {
        proposedRatingCount++;
        filterRunCountForLastRatingProposal = filtersRunCount;

        activity.sendGoogleAnalyticsEvent("User", "Propose rating", "s:" + sessionCount + "/f:" + filtersRunCount + "/ss:" + (imagesSaved + imagesShared));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_rate_title));
        builder.setMessage(activity.getString(R.string.dialog_rate_text));
        builder.setPositiveButton(activity.getString(R.string.dialog_rate_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The flag is saved before rateApp is called so the choice persists even if the
                // app is left.
                dontProposeRating = true;
                saveToPreferences(activity);

                activity.rateApp();
                activity.sendGoogleAnalyticsEvent("User", "Rating response", "Yes");
                dialog.dismiss();
            }
        });
        // The flag is left unchanged, so the prompt can return after another 60 filter runs.
        builder.setNeutralButton(activity.getString(R.string.dialog_rate_not_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                activity.sendGoogleAnalyticsEvent("User", "Rating response", "Later");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.dialog_rate_never), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dontProposeRating = true;
                saveToPreferences(activity);

                activity.sendGoogleAnalyticsEvent("User", "Rating response", "Never");
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * The flag is set before the dialog is shown, so it appears at most once. If the dialog is
     * closed without a button, the flag is still written by the next action method's save.
     */
    public void propose8BitPhotoLab(final MosaicActivity activity) {
        if (!dontPropose8BitPhotoLab) {
            dontPropose8BitPhotoLab = true;

            activity.sendGoogleAnalyticsEvent("User", "Propose 8Bit Photo Lab", "s:" + sessionCount);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.dialog_8bit_photo_lab_title));
            builder.setMessage(activity.getString(R.string.dialog_8bit_photo_lab_text));
            builder.setPositiveButton(activity.getString(R.string.dialog_8bit_photo_lab_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    saveToPreferences(activity);

                    activity.show8BitPhotoLab(null);
                    activity.sendGoogleAnalyticsEvent("User", "8Bit Photo Lab response", "Yes");
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(activity.getString(R.string.dialog_8bit_photo_lab_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    saveToPreferences(activity);

                    activity.sendGoogleAnalyticsEvent("User", "8Bit Photo Lab response", "No");
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    /**
     * Thresholds are checked from the largest down, and the first match wins. The (long) casts
     * keep the products in long: 90 days is 7,776,000,000 ms, above the int maximum of
     * 2,147,483,647. Example: 5 days is 432,000,000 ms, which is under 7 days (604,800,000) but at
     * least 3 days (259,200,000), giving "3 DAYS+ ago". Anything under 3 hours gets the 30-minute
     * label.
     */
    public static String getTimeSinceLabel(long time) {
        String label = "";
        if (time >= (long)90 * 24 * 60 * 60 * 1000) {
            label = "3 MONTHS+ ago";
        } else if (time >= (long)30 * 24 * 60 * 60 * 1000) {
            label = "1 MONTH+ ago";
        } else if (time >= (long)7 * 24 * 60 * 60 * 1000) {
            label = "1 WEEK+ ago";
        } else if (time >= (long)3 * 24 * 60 * 60 * 1000) {
            label = "3 DAYS+ ago";
        } else if (time >= (long)24 * 60 * 60 * 1000) {
            label = "1 DAY+ ago";
        } else if (time >= (long)3 * 60 * 60 * 1000) {
            label = "3 HOURS+ ago";
        } else {
            label = "30 MINUTES+ ago";
        }

        return label;
    }

    /**
     * True only for 10 and 50 times each power of ten up to 500,000,000. Because counters rise by
     * one, each milestone fires once.
     */
    public static boolean isNotableCount(int count) {
        return count == 10 || count == 50 || count == 100 || count == 500 || count == 1000 || count == 5000 || count == 10000 || count == 50000 || count == 100000 || count == 500000 || count == 1000000 || count == 5000000 || count == 10000000 || count == 50000000 || count == 100000000 || count == 500000000;
    }
}
