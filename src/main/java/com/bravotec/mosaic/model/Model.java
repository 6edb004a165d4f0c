/*
 * Holds the app's shared state and notifies observers, through java.util.Observable with a typed
 * Message, whenever any part of it changes. That state is the source and result bitmaps, the live
 * parameter set, the preset list and the settings. Loading or cropping a source replaces it and
 * clears both results. makeMosaic picks a producer by parameters.algo, renders from the source,
 * and splits the output into a view bitmap and a save bitmap scaled by the resolution settings;
 * saveMosaic then writes the save bitmap to the public Pictures folder. Presets come from assets
 * and the private presets directory and are kept in a sorted list plus a map keyed by name.
 * Parameter changes are copied into the one existing `parameters` object instead of replacing it,
 * so any holder of that reference sees each update.
 */
package com.bravotec.mosaic.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.bravotec.gui.Utils;
import com.bravotec.mosaic.BitmapUtils;
import com.bravotec.mosaic.TabbedActivity;
import com.bravotec.mosaic.engine.CrissCrossMosaicProducer;
import com.bravotec.mosaic.engine.HalfToneMosaicProducer;
import com.bravotec.mosaic.engine.RandomPlacementMosaicProducer;
import com.bravotec.mosaic.engine.SubdivisableGridMosaicProducer;
import com.bravotec.mosaic.engine.SubsamplingMosaicProducer;
import com.bravotec.mosaic.engine.Task;
import com.bravotec.util.Files;
import com.bravotec.util.JSON;
import com.bravotec.util.Log;
import com.bravotec.util.Objects;
import com.bravotec.util.Storage;
import com.bravotec.util.Strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;

import org.json.JSONObject;

/**
 * Each fire method calls setChanged, then notifyObservers, then clearChanged, so observers are
 * called on the caller's thread before the method returns, and each one receives a Message
 * wrapping a MessageType.
 */
public class Model extends Observable {
    private static final String TAG = Model.class.toString();

    // bitmaps

    public Bitmap sourceBitmap = null;
    /**
     * The bitmap shown on screen, sized for destinationViewResolution.
     */
    public Bitmap resultBitmap = null;
    /**
     * The bitmap written by saveMosaic. It may be the very same object as resultBitmap, for
     * example when both resolutions are equal or after an out-of-memory fallback, so every setter
     * compares identity before recycling.
     */
    public Bitmap resultForSaveBitmap = null;

    /**
     * Used only to name the saved file. When it is null the name falls back to "mosaic".
     */
    public String sourcePath = null;

    // parameters

    public Parameters parameters;      // current parameter set
    /**
     * Set by setPresetSelection as a copy kept apart from `parameters`, so edits to the live set
     * leave it unchanged.
     */
    public Parameters presetSelection = null; // selected parameter set (can be different then current parameters)

    /**
     * Resized to parameterizations.length, and filled with nulls, by setParameters. Entry i holds
     * the user's choice for parameterizations[i]; a null entry is skipped by
     * applyParameterizationWithCurrentOptions.
     */
    public Object[] parameterizationValues = null; // values for the parameterization options for the currently selected filter

    /**
     * Sorted by sortPresets. Changes and iteration happen inside synchronized(presets).
     */
    public ArrayList<Parameters> presets = new ArrayList<Parameters>();
    /**
     * Keyed by metaParameters.name, and used by addPreset to reject a second preset with the same
     * name; removals find the entry by fileName and then remove its name here.
     */
    public HashMap<String, Parameters> presetsByName = new HashMap<String, Parameters>();

    // settings

    public Settings settings = new Settings();

    // usage

    public UsageStats usageStats = new UsageStats();

    // interface

    public InterfaceState interfaceState = InterfaceState.NORMAL;

    /**
     * Instance field initializers run before this body, so diffHandlers and diffHandler are
     * already set even though they are declared below. The live set starts from defaults with a
     * single "Square" tile generation entry.
     */
    public Model(Context context) {
        parameters = new Parameters();
        parameters.tileGenerationParameters = new Parameters.TileGenerationParameters[]{new Parameters.TileGenerationParameters("Square")};

        // Both diff value keys share one handler, which types the JSON value when
        // applyParameterizationWithCurrentOptions decodes Diff arrays.
        diffHandlers.put("changedValue", diffHandler);
        diffHandlers.put("referenceValue", diffHandler);

    }

    private final HashMap<String, JSON.JSONFieldHandler> diffHandlers = new HashMap<String, JSON.JSONFieldHandler>();

    /**
     * Turns a raw JSON value into the Java type of the Parameters field named by the sibling
     * "fieldFullName" key. The field is looked up on the current getParameters() at decode time.
     * Any failure is logged and gives null.
     */
    private final JSON.JSONFieldHandler diffHandler = new JSON.JSONFieldHandler() {

        @Override
        public Object makeObjectForField(JSONObject obj, Class<?> fieldType, Object value) {
            Object valueObj = null;
            try {
                String fieldFullName = obj.getString("fieldFullName");
                Field dstField = Objects.getField(getParameters(), fieldFullName);
                Class<?> dstClass = dstField.getType();
                valueObj = JSON.jSONObjectToObject(value, dstClass);
            } catch (Exception e) {
                Log.w(TAG, "Problem handing json value " + obj + " in diffHandler.");
            }
            return valueObj;
        }
    };

    // ------------- Images -------------

    /**
     * loads or reloads the source image from disk
     */
    public void loadImage(final Context context, final Uri selectedImage) {
        // Same as the three-argument form with no explicit orientation.
        loadImage(context, selectedImage, null);
    }

    public void loadImage(final Context context, final Uri selectedImage, Integer orientation) {
        // Clearing first recycles the old source and results before the new bitmap is decoded,
        // which lowers peak memory. Observers are therefore notified once with a null source and
        // again with the new one.
        setSource(null);
        // Both width and height are bounded by sourceViewResolution.
        Bitmap bitmap = Utils.loadBitmap(context, selectedImage, settings.sourceViewResolution, settings.sourceViewResolution, orientation);
        setSource(bitmap);
    }

    /**
     * Recycles the old source unless it is the incoming bitmap, then drops both results. The
     * identity checks matter for setResultAsSource, which passes resultBitmap itself: that bitmap
     * is only dereferenced, not recycled, so the new source stays usable.
     */
    public void setSource(Bitmap bitmap){
        if (sourceBitmap != null && sourceBitmap != bitmap){
            sourceBitmap.recycle();
            System.gc();
        }
        sourceBitmap = bitmap;

        if (resultBitmap != null){
            if (resultBitmap != bitmap){
                resultBitmap.recycle();
            }
            resultBitmap = null;
            System.gc();
        }

        if (resultForSaveBitmap != null){
            if (resultForSaveBitmap != bitmap){
                resultForSaveBitmap.recycle();
            }
            resultForSaveBitmap = null;
            System.gc();
        }

        Log.d(TAG, "**** fireSource & Result bitmaps changed");
        // Both notifications go out so views showing either image refresh, since the results were
        // just cleared.
        fireSourceBitmapChanged();
        fireResultBitmapChanged();
        Log.d(TAG, "**** resultBitmap=" + resultBitmap);
    }

    /**
     * Does nothing while there is no result. The old source is recycled and the results are
     * cleared.
     */
    public void setResultAsSource(){
        if (resultBitmap != null){
            setSource(resultBitmap);
        }
    }

    public void setResult(Bitmap bitmap){
        // Reassigning the same bitmap keeps it alive; only a different previous bitmap is
        // recycled.
        if (resultBitmap != null && resultBitmap != bitmap) {
            resultBitmap.recycle();
            resultBitmap = null;
            System.gc();
        }
        resultBitmap = bitmap;
        fireResultBitmapChanged();
    }

    /**
     * Unlike setResult, this sends no notification, because the save bitmap is not displayed.
     */
    public void setResultForSave(Bitmap bitmap){
        if (resultForSaveBitmap != null && resultForSaveBitmap != bitmap) {
            resultForSaveBitmap.recycle();
            resultForSaveBitmap = null;
            System.gc();
        }
        resultForSaveBitmap = bitmap;
    }

    public void cropSource(Rect cropRect){
        if (sourceBitmap != null){
            Log.d(TAG, "cropping source to " + cropRect);
            // Clamps the rectangle to the bitmap. For example, (-10,5)-(900,700) on an 800x600
            // source becomes x 0..800 and y 5..600, giving an 800x595 crop.
            int x1 = Math.max(0, cropRect.left);
            int x2 = Math.min(sourceBitmap.getWidth(), cropRect.right);
            int y1 = Math.max(0, cropRect.top);
            int y2 = Math.min(sourceBitmap.getHeight(), cropRect.bottom);
            setSource(BitmapUtils.crop(sourceBitmap, x1, y1, x2-x1, y2-y1));
        }
    }

    public void cropResult(Rect cropRect){
        if (resultBitmap != null){
            // Captured before setResult replaces resultBitmap, because after that the identity
            // comparison would no longer be possible.
            boolean saveSameAsView = (resultForSaveBitmap == resultBitmap);
            // Kept as floats so the ratios below are fractional rather than integer divisions.
            float oldWidth = resultBitmap.getWidth();
            float oldHeight = resultBitmap.getHeight();
            Log.d(TAG, "cropping result to " + cropRect);
            int x1 = Math.max(0, cropRect.left);
            int x2 = Math.min(resultBitmap.getWidth(), cropRect.right);
            int y1 = Math.max(0, cropRect.top);
            int y2 = Math.min(resultBitmap.getHeight(), cropRect.bottom);
            setResult(BitmapUtils.crop(resultBitmap, x1, y1, x2-x1, y2-y1));
            if (!saveSameAsView){
                // Maps the view crop onto the larger or smaller save bitmap. With a 1000-wide view
                // and a 2000-wide save, view x 100..600 gives ratioX 2 and save x 200..1200.
                float ratioX = resultForSaveBitmap.getWidth()/oldWidth;
                float ratioY = resultForSaveBitmap.getHeight()/oldHeight;
                int sx1 = Math.round(x1* ratioX);
                int sx2 = Math.round(x2* ratioX);
                int sy1 = Math.round(y1* ratioY);
                int sy2 = Math.round(y2* ratioY);
                setResultForSave(BitmapUtils.crop(resultForSaveBitmap, sx1, sy1, sx2-sx1, sy2-sy1));
            } else {
                // When the two were shared, they stay shared by pointing the save reference at the
                // new cropped view bitmap.
                setResultForSave(resultBitmap);
            }
        }
    }
    // ------------- Parameters -------------

    public Parameters getParameters() {
        return parameters;
    }

    public Parameters getPresetSelection() {
        return presetSelection;
    }

    // ------------- Subdivisible Tile Production -------------

    /**
     * @return SuperParameters (internal application parameters derived from the current settings)
     */
    public SuperParameters getSuperParameters(){
        SuperParameters sp = new SuperParameters();
        // Producers render at the larger of the two resolutions; the other bitmap is derived by
        // scaling down. For example, save 4096 and view 2048 give 4096.
        sp.largestDimensionResolution = Math.max(settings.destinationSaveResolution, settings.destinationViewResolution);
        return sp;
    }

    public void makeMosaic(Context context, Task task){
        // Registers a small "save" progress item that is reported as complete at the end. Without
        // a source the item is never reported.
        task.declareTaskItem("save", 0.01f);
        Log.d(TAG, JSON.objectToJSON(getParameters()));
        // The live parameters are persisted before rendering, so they survive even if rendering
        // fails.
        saveCurrentParameters(context);
        if (sourceBitmap != null){
            Bitmap res = null;
            switch (parameters.algo){
                case GRID:
                    res = new SubdivisableGridMosaicProducer(getSuperParameters(), getParameters(), sourceBitmap).makeMosaic(task);
                    break;
                case RANDOM:
                    res = new RandomPlacementMosaicProducer(getSuperParameters(), getParameters(), sourceBitmap).makeMosaic(task);
                    break;
                case CRISSCROSS:
                    res = new CrissCrossMosaicProducer(getSuperParameters(), getParameters(), sourceBitmap).makeMosaic(task);
                    break;
                case SUBSAMPLING:
                    res = new SubsamplingMosaicProducer(getSuperParameters(), getParameters(), sourceBitmap).makeMosaic(task);
                    break;
                case HALFTONE:
                    res = new HalfToneMosaicProducer(getSuperParameters(), getParameters(), sourceBitmap).makeMosaic(task);
                    break;
            }
            // scale down to the resolution requested by the user
            if (settings.destinationSaveResolution < settings.destinationViewResolution){
				try{
					// Here the result was rendered at the view resolution. For example, view 2048,
					// save 1024 and a 2048x1536 result give a 1024x768 save bitmap.
					int width = (int)(((float)(res.getWidth()*settings.destinationSaveResolution))/settings.destinationViewResolution);
					int height = (int)(((float)(res.getHeight()*settings.destinationSaveResolution))/settings.destinationViewResolution);
					Log.d(TAG, "Making image for save at resolution "+width+" x "+height);
					Bitmap resultForSave = BitmapUtils.resize(res, width, height);
					setResultForSave(resultForSave);
					setResult(res);
				} catch (OutOfMemoryError ex){
					// failover for save if we can't create the save bitmap
					setResultForSave(res);
					setResult(res);
				}
            } else if (settings.destinationSaveResolution > settings.destinationViewResolution){
				try{
					// Here the result was rendered at the save resolution. For example, save 4096,
					// view 2048 and a 4096x3072 result give a 2048x1536 view bitmap.
					int width = (int)(((float)(res.getWidth()*settings.destinationViewResolution))/settings.destinationSaveResolution);
					int height = (int)(((float)(res.getHeight()*settings.destinationViewResolution))/settings.destinationSaveResolution);
					Log.d(TAG, "Making image for view at resolution "+width+" x "+height);
					Bitmap resultForView = BitmapUtils.resize(res, width, height);
					setResultForSave(res);
					setResult(resultForView);
				} catch (OutOfMemoryError ex){
					// failover for view if we can't create the view bitmap
					setResultForSave(res);
					setResult(res);
				}
            } else {
                // With equal resolutions one bitmap serves both roles, which is why the setters
                // compare identity before recycling.
                setResultForSave(res);
                setResult(res);
            }
            task.reportProgress("save", 1);
        }
    }

    public void saveMosaic(TabbedActivity context){
        if(resultForSaveBitmap != null){
            // first make sure that external storage is available
            if (!Storage.isExternalStorageWritable()){
                context.toastShort("Cannot save picture, the external storage is not available.");
                return;
            }

            // check if mosaic directory exists on external storage, create one if needed
            File pictureMosaicsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mosaics");

            // mkdirs returns false both on failure and when the directory already exists, so
            // exists() separates the two cases.
            if (!pictureMosaicsDir.mkdirs()) {
                if (!pictureMosaicsDir.exists()){
                    context.toastShort("There was a problem creating a Mosaics directory on the external storage.");
                    return;
                }
            }

            // figure out filename
            String filename = "mosaic";
            if (sourcePath != null){
                File sourceFile = new File(sourcePath);
                filename = sourceFile.getName();
            }
            // Strips only the last extension. "IMG_01.jpeg" becomes "IMG_01", "archive.tar.gz"
            // becomes "archive.tar", and "mosaic" is unchanged.
            filename = filename.replaceFirst("[.][^.]+$", "");
            String filenameWithOutExt = filename;
            
            // JPEG at quality 95 is kept if saveFormat matches neither case.
            String ext = "jpg";
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            int quality = 95;
            switch (settings.saveFormat){
                case PNG:
                    ext = "png";
                    format = Bitmap.CompressFormat.PNG;
                    quality = settings.pngSaveQuality;
                    break;
                case JPEG:
                    ext = "jpg";
                    format = Bitmap.CompressFormat.JPEG;
                    quality = settings.jpegSaveQuality;
                    break;
            }
            // For example, "IMG_01" with PNG gives "IMG_01_mosaic.png".
            filename = filenameWithOutExt+"_mosaic."+ext;
            
            // make sure there is no filename conflict
            int conflict=2;
            // Numbering starts at 2 and never overwrites a file. If "IMG_01_mosaic.jpg" exists the
            // name tries "IMG_01_mosaic2.jpg", then "IMG_01_mosaic3.jpg", and so on.
            while (new File(pictureMosaicsDir, filename).exists()) {
                filename = filenameWithOutExt+"_mosaic"+conflict+"."+ext;
                conflict++;
            }

            // save file
            try {
                File file = new File(pictureMosaicsDir, filename);
                // try-with-resources closes the stream even if compress throws.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    resultForSaveBitmap.compress(format, quality, out);
                }
                
                // Asks the media scanner to index the new file so gallery apps can list it.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
                
                context.toastShort("Mosaic saved to "+filename);
            }
            catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
                context.toast("Save Failed");
            }
            catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
                context.toast("Save Failed");
            }
        }        
    }
    
    // ------------- Parameter Management and Presets -------------

    public void saveCurrentParameters(Context context){
        // Overwrites current_parameters.json in the app's internal files directory on every call;
        // makeMosaic calls this before each render.
        getParameters().saveParametersToFile(context, context.getFilesDir(), "current_parameters.json", false);
    }

    public void loadCurrentParameters(Context context){
        // A null result, from a missing or unreadable file, keeps the current parameters
        // unchanged.
        Parameters loadedParameters = Parameters.loadParametersFromFile(context, context.getFilesDir(), "current_parameters.json");
        if (loadedParameters != null) {
            setParameters(loadedParameters);
        }
    }

    public void resetParameters(Context context) {
        // Copies defaults into the existing object rather than replacing it, so holders of
        // `parameters` see the reset.
        new Parameters().copyInto(parameters);
        fireParametersChanged();
    }

    public void loadParametersAsPreset(Context context, String filename){
        // Reads from the app-private "presets" directory. A preset whose name is already present
        // is dropped by addPreset.
        File presetsDir = context.getDir("presets", Context.MODE_PRIVATE);
        Parameters parameters = Parameters.loadParametersFromFile(context, presetsDir, filename);
        if (parameters != null){
            addPreset(parameters);
            Log.d(TAG, "Loaded preset "+parameters.metaParameters.name);
        }
    }

    @SuppressLint("NewApi")
	public void saveParameters(Context context,File presetsDir, String filename, boolean newPreset){
        Parameters paramToSave = newPreset ? getParameters().copy() : getParameters();
        paramToSave.metaParameters.date = new Date().getTime();
        paramToSave.metaParameters.fileName = filename;
        if (newPreset){
            // to be sure we don't save a reference to the source image
            paramToSave.metaParameters.imageUri = "";
            
            // if we're not in dev mode, reset the parameterization options before saving it
            if (settings.appMode != Settings.AppMode.DEV){
                paramToSave.parameterizations = new Parameters.Parameterization[0];
            }
        }
        Log.d(TAG, "saving parameters "+paramToSave.metaParameters.name+" as "+filename);
        // save in <presetsDir> directory
        paramToSave.saveParametersToFile(context, presetsDir, filename, true);
        
        // save in alternate directory for development purpose
        if (settings.appMode == Settings.AppMode.DEV){
            File altDir = new File("/sdcard/MosaicArtLab");
            if (!altDir.exists()){
                altDir.mkdir();
            }
            Log.d(TAG, ">>>>>> altDir="+altDir);
            paramToSave.saveParametersToFile(context, altDir, filename, true);
        }

        if (newPreset){
            // The live parameters now carry the new fileName, date and cleared fields, so
            // isCurrentParameters and getExistingParameters point at the file just written.
            paramToSave.copyInto(getParameters());
        }
        fireParametersChanged();
        if (newPreset){
            addPreset(paramToSave);
        } else {
            // Finds the existing preset by fileName and updates it in place.
            updatePreset(paramToSave);
        }
    }

    public void deleteParameters(TabbedActivity context, File presetsDir, Parameters preset){
        // A preset with an empty fileName is left untouched and gets no toast.
        if (!preset.metaParameters.fileName.isEmpty()){
            // delete json file for the preset
            File docFile = new File(presetsDir, preset.metaParameters.fileName);
            docFile.delete();
            Log.d(TAG, "Parameters "+preset.metaParameters.fileName+" deleted");
            context.toastShort("Deleted filter "+preset.metaParameters.name);

            deletePreset(preset);
        }
    }

    public void deleteAllParameters(TabbedActivity context, File presetsDir){
        // delete all files in the presets directory
        String[] presetFileNames = presetsDir.list();
        int deletedCount = 0;
        for (String filename : presetFileNames){
            Parameters preset = Parameters.loadParametersFromFile(context, presetsDir, filename);
            // A file that fails to load gives a null preset and is kept, like protected presets.
            if (preset != null && !preset.metaParameters.protect){
                File file = new File(presetsDir, filename);
                boolean deleted = file.delete();
                if (deleted){
                    Log.d(TAG, "Parameters "+file.getAbsolutePath()+" deleted");
                    // The silent variant avoids one notification per file; a single
                    // firePresetsChanged follows when anything was deleted.
                    silentDeletePreset(preset);
                    deletedCount++;
                } else {
                    Log.w(TAG, "Parameters "+file.getAbsolutePath()+" NOT DELETED!"+file.exists());
                }
            }
        }
        if (deletedCount > 0){
            context.toastShort("Deleted "+deletedCount+" filters.");
            firePresetsChanged();
        }
    }

    /**
     * Makes two independent copies. One goes into the live set, and setParameters copies it again;
     * the other is kept as presetSelection, so later edits to the live set leave it alone.
     * PARAMETERS is notified before PRESETS_SELECTION.
     */
    public void setPresetSelection(Parameters paramSelection) {
        setParameters(paramSelection.copy());
        // maintain a copy of the selected parameter set in this.presetSelection
        this.presetSelection = paramSelection.copy();
        firePresetsSelected();
    }

    public void setParameters(Parameters parameters) {
        // Copies into the existing object so the reference stays the same.
        parameters.copyInto(this.parameters);
        // Discards earlier option choices: every entry starts null and is skipped when options are
        // applied.
        parameterizationValues = new Object[this.parameters.parameterizations.length];        
        fireParametersChanged();
    }

    public Parameters getPresetByName(String name){
        return presetsByName.get(name);
    }

    public void addPreset(Parameters preset){
        // The first preset with a given name wins. A later one is logged and ignored, with no
        // notification.
        if (presetsByName.containsKey(preset.metaParameters.name)){
            Log.w(TAG, "Tried to add a preset with name "+preset.metaParameters.name+" but it already exists.");
        } else {
            presetsByName.put(preset.metaParameters.name, preset);
            synchronized(presets){
                presets.add(preset);
            }
            sortPresets();
            firePresetsChanged();
        }
    }

    public void sortPresets(){
        synchronized(presets){
            // Enum compareTo uses declaration order of Access. String compareTo is case-sensitive,
            // so "Zebra" sorts before "apple".
            Collections.sort(presets, new Comparator<Parameters>() {
                @Override
                public int compare(Parameters lhs, Parameters rhs) {
                    // in free mode, group by access level first
                    if (settings.appMode == Settings.AppMode.FREE) {
                        int c = lhs.metaParameters.access.compareTo(rhs.metaParameters.access);
                        if (c != 0) {
                            return c;
                        }
                    }
                    // sort by name
                    return lhs.metaParameters.name.compareTo(rhs.metaParameters.name);
                }
            });
        }
    }

    /**
     * Matches by fileName and copies into the existing object, so references held by views see the
     * update. firePresetsChanged runs once per match. presetsByName keys are not changed here.
     */
    public void updatePreset(Parameters preset){
        synchronized(presets){
            for (Parameters prev : presets){
                if (prev.metaParameters.fileName.equals(preset.metaParameters.fileName)){
                    preset.copyInto(prev);
                    firePresetsChanged();
                }
            }
        }
    }

    public void silentDeletePreset(Parameters preset){
        synchronized(presets){
            for (Parameters prev : presets){
                if (prev.metaParameters.fileName.equals(preset.metaParameters.fileName)){
                    // The break right after remove is required: continuing a for-each loop after
                    // removing from the list would throw ConcurrentModificationException. Only the
                    // first match is removed.
                    presets.remove(prev);
                    presetsByName.remove(prev.metaParameters.name);
                    break;
                }
            }
        }
    }

    /**
     * Same removal as silentDeletePreset, but it notifies observers, still inside the lock and
     * before the break.
     */
    public void deletePreset(Parameters preset){
        synchronized(presets){
            for (Parameters prev : presets){
                if (prev.metaParameters.fileName.equals(preset.metaParameters.fileName)){
                    presets.remove(prev);
                    presetsByName.remove(prev.metaParameters.name);
                    firePresetsChanged();
                    break;
                }
            }
        }
    }

    /**
     * Rewrites only the file with the new flag; presets already loaded in memory keep their old
     * flag.
     */
    public void setProtectedFlagOnParametersFile(Context context, File dir, String fileName, boolean protect){
        Parameters preset = Parameters.loadParametersFromFile(context, dir, fileName);
        preset.metaParameters.protect = protect;
        preset.saveParametersToFile(context, dir, fileName, false);
        Log.d(TAG, "setProtectedFlagOnParametersFile on "+fileName);
    }

    /**
     * Asset presets are added before saved ones, so with a duplicate name the asset preset is
     * kept. Assets marked DEV load only in DEV mode. An IOException while listing or reading
     * assets skips the remaining assets but still loads the saved presets.
     */
    public void loadPresets(Context context){
        // load static presets from assets
        try{
            String[] files = context.getAssets().list("presets");
            for (String filename : files){
                String json = Files.fileFromAssetFolderToString("presets/"+filename, context);
                Parameters preset = Parameters.jsonStringToParameters(json);
                if (preset != null && (preset.metaParameters.access != Parameters.Access.DEV || settings.appMode == Settings.AppMode.DEV)){
                    addPreset(preset);
                    Log.d(TAG, "loading preset "+preset.metaParameters.name);
                }
            }
        } catch (IOException ex){
            ex.printStackTrace();
        }
        // load saved presets
        File presetsDir = context.getDir("presets", Context.MODE_PRIVATE);
        String[] presetFileNames = presetsDir.list();
        for (String filename : presetFileNames){
            loadParametersAsPreset(context, filename);
        }
    }

    // ------------- Settings -------------

    public void loadSettings(Activity activity){
        // The values are stored as strings and parsed, so a non-numeric value throws
        // NumberFormatException. The defaults are 1600, 2048 and 2048.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        settings.sourceViewResolution = Integer.parseInt(sharedPref.getString("source_resolution", "1600"));
        Log.d(TAG, "settings: sourceViewResolution="+settings.sourceViewResolution);
        settings.destinationViewResolution = Integer.parseInt(sharedPref.getString("output_display_resolution", "2048"));
        Log.d(TAG, "settings: destinationViewResolution="+settings.destinationViewResolution);
        settings.destinationSaveResolution = Integer.parseInt(sharedPref.getString("output_save_resolution", "2048"));
        Log.d(TAG, "settings: destinationResolution="+settings.destinationSaveResolution);
        String fileFormat = sharedPref.getString("file_format", "JPEG");
        // Any other stored format leaves saveFormat unchanged. No settings notification is sent
        // here.
        if ("JPEG".equals(fileFormat)){
            settings.saveFormat = Settings.SaveFormat.JPEG;
        } else if ("PNG".equals(fileFormat)){
            settings.saveFormat = Settings.SaveFormat.PNG;
        }
        Log.d(TAG, "settings: saveFormat="+settings.saveFormat);
    }

    // ------------- Helpers -------------

    public boolean isCurrentParameters(Parameters param){
        // Both fileName and name must match; a copy renamed under the same file does not count.
        return param.metaParameters.fileName.equals(parameters.metaParameters.fileName) && param.metaParameters.name.equals(parameters.metaParameters.name);
    }

    /**
     * Loads the existing parameter set corresponding to the filename of the current parameters
     * @return parameters from file or null if the filename is blank
     */
    public Parameters getExistingParameters(TabbedActivity context){
        String fileName = getParameters().metaParameters.fileName;
        if (fileName == null || fileName.isEmpty()){
            return null;
        }
        // Reads the file again from disk, so the result is the saved state, not the in-memory
        // preset.
        return Parameters.loadParametersFromFile(context, context.presetsDir, fileName);
    }

    public ArrayList<Objects.Diff> getCurrentParametersDiff(TabbedActivity context){
        Parameters existingParameters = getExistingParameters(context);
        if (existingParameters != null){
            // Ignores the parameterizations and metaParameters fields, so only rendering values
            // count as changes. The result is null when there is no file name or the file does not
            // load.
            return Objects.diffObjects(existingParameters, getParameters(), new String[] {"parameterizations", "metaParameters"});
        } else {
            return null;
        }
    }

    // ------------- notifyObservers -------------

    public void fireParametersChanged(){
        // Observable.notifyObservers delivers nothing unless setChanged was called first.
        setChanged();
        notifyObservers(new Message(MessageType.PARAMETERS));
        clearChanged();
    }

    public void firePresetsChanged(){
        setChanged();
        notifyObservers(new Message(MessageType.PRESETS));
        clearChanged();
    }

    public void firePresetsSelected(){
        setChanged();
        notifyObservers(new Message(MessageType.PRESETS_SELECTION));
        clearChanged();
    }

    public void fireResultBitmapChanged() {
        setChanged();
        notifyObservers(new Message(MessageType.RESULT));
        clearChanged();
    }

    public void fireSourceBitmapChanged() {
        setChanged();
        notifyObservers(new Message(MessageType.SOURCE));
        clearChanged();
    }

    public void fireSettingsChanged() {
        setChanged();
        notifyObservers(new Message(MessageType.SETTINGS));
        clearChanged();
    }

    /**
     * Lets callers broadcast any MessageType, not only the model's own change kinds.
     */
    public void fireUserAction(MessageType userAction) {
        setChanged();
        notifyObservers(new Message(userAction));
        clearChanged();
    }

    // ------------- Parameterization -------------

    /**
     * executed after the user has observed and set the parameterization options for the selected parameter set
     */
    public void applyParameterizationWithCurrentOptions(Parameters preset){
        // start from the parameter set unmodified
        preset.copyInto(getParameters());
        
        Log.d(TAG, "------------ parameterizationValues:");
        // Both loops index parameterizationValues by the preset's parameterization count, so the
        // array must be at least that long, as it is after setParameters on the same preset.
        for (int i=0; i<preset.parameterizations.length; i++){
            Object val = parameterizationValues[i];
            Log.d(TAG, "------------ "+val);
        }

        // Options are applied in index order on top of the unmodified preset, so a later entry
        // that touches the same field overwrites an earlier one.
        for (int i=0; i<preset.parameterizations.length; i++){
            Parameters.Parameterization p = preset.parameterizations[i];
            Object val = parameterizationValues[i];
            if (val != null){
                switch (p.parameterType){
                case OPTIONS:
                    if (val instanceof Parameters.ParameterOption){
                        Parameters.ParameterOption po = (Parameters.ParameterOption)val;
                        // DEFAULT leaves the preset's values untouched. Any other value is a JSON
                        // array of Diffs, typed field by field through diffHandlers, that is
                        // applied to the live parameters.
                        if (!Parameters.ParameterOption.DEFAULT.equals(po.value)){
                            Object ret = JSON.jSONtoObject(po.value, Objects.Diff[].class, diffHandlers);
                            if (ret != null){
                                Objects.Diff[] diffs = (Objects.Diff[])ret;
                                ArrayList<Objects.Diff> diffsArray = com.bravotec.util.Collections.arrayList(diffs);
                                Log.d(TAG, "<<< Applying diff: "+Strings.commaSeparate(diffsArray));
                                Objects.applyDiff(getParameters(), diffsArray);
                            } else {
                                Log.w(TAG, "There was a problem converting the selected option diff from JSON.");
                            }
                            
                        }
                    }
                    break;
                case SEEKBAR:
                    // A seekbar writes its number straight into the field named by fieldFullName;
                    // values that are not numbers are ignored.
                    if (val instanceof Number){
                        Objects.setValue(getParameters(), p.fieldFullName, val);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Maps preset access to app mode. FREE presets are open to all, PRO needs PRO or DEV mode, DEV
     * needs DEV mode; for example, a FREE-mode user on a PRO preset gets false.
     */
    public boolean userHasAccess(Parameters preset){
        boolean access = false;
        switch (preset.metaParameters.access){
        case FREE:
            // anyone can access free presets
            access = true;
            break;
        case PRO:
            // only PRO and DEV user can access PRO presets
            access = (settings.appMode != Settings.AppMode.FREE);
            break;
        case DEV:
            // only DEV user can access dev presets
            access = (settings.appMode == Settings.AppMode.DEV);
            break;
        }
        return access;
    }

    /**
     * Only upgrades FREE to PRO. Passing false, or calling it in PRO or DEV mode, changes nothing
     * and sends no notification.
     */
    public void enableProAppMode(boolean proAppMode){
        if (proAppMode){
            if (settings.appMode == Settings.AppMode.FREE){
                settings.appMode = Settings.AppMode.PRO;
                fireSettingsChanged();
            }
        }
    }

}
