/*
 * Serves as the base activity for the mosaic editor: it holds a Model and turns user actions into
 * calls on it. Source images come from the gallery picker, a random MediaStore pick or the camera.
 * The camera's photo path is kept in currentPhotoPath between creating the capture file and
 * decoding the photo, and the random pick ends in loadImageFromURI. Presets are saved through a
 * chain of dialogs that re-enters saveParameters with forceOverwrite set once a name has been
 * chosen, and random presets are drawn against a short history of recent picks. The screen hooks
 * are empty here, so a subclass decides what each step shows.
 */
package com.bravotec.mosaic;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravotec.gui.Utils;
import com.bravotec.mosaic.gui.MosaicActivity;
import com.bravotec.mosaic.model.Model;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.util.Log;
import com.bravotec.util.Numeric;
import com.bravotec.util.Objects;
import com.bravotec.util.PermissionHandler;
import com.bravotec.util.Strings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class TabbedActivity extends Activity {

    /**
     * Shared formatter for preset file names; it gives second resolution, so every generated name
     * is "preset", the formatted time and ".json".
     */
    protected static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");

    protected static Random RND = new Random();

    static private final String TAG = TabbedActivity.class.getName();
    /**
     * Request code passed with the gallery pick intent, so a result handler can tell it apart from
     * REQUEST_IMAGE_CAPTURE.
     */
    static protected int RESULT_LOAD_IMAGE = 1;
    static protected final int REQUEST_IMAGE_CAPTURE = 111;

    /**
     * The model is built with this activity as its context and is shared by every action below;
     * most methods only delegate to it.
     */
    protected Model model = new Model(this);

    /**
     * Set by createImageFile just before the camera is launched, and read later by galleryAddPic
     * and getPhoto, so those two are only meaningful after a capture file has been created.
     */
    protected String currentPhotoPath;

    protected ActionBar actionBar;

    private static final float MIN_ZOOM = 1f, MAX_ZOOM = 1f;

    // Remembers last 5 presets chosen by random picker
    protected LinkedList<String> randomPresetNameHistory = new LinkedList<>();

    /**
     * Directory handed to every save and delete call on the model; none of the methods here assign
     * it.
     */
    public File presetsDir;

    // === Utils
    protected PermissionHandler permissionHandler;

    // ==== Activity & intents
    // ## LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and the permission handler are set up before any action can run, since
        // shareResult goes through permissionHandler.
        super.onCreate(savedInstanceState);

        // Global initialization
        setContentView(R.layout.tabbed_activity);
        permissionHandler = new PermissionHandler(this);

        // Locking to portrait means the activity is not recreated on rotation, so fields such as
        // currentPhotoPath and the random-preset history keep their values.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The action bar is kept but shows no title and no home button; the reference is stored
        // for subclasses.
        actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);

        actionBar.setDisplayShowTitleEnabled(false);
    }

    // ##########################################
    // Periodically logs memory info (debugging aid)
    public void startMemPoll() {
        // Starts a background thread that logs memory figures under the literal tag "TAG" rather
        // than the class tag.
        new Thread() {
            @SuppressLint("NewApi")
            public void run() {
                ActivityManager actman = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
                // The loop has no exit condition. An interrupt is printed and the loop carries on,
                // so the thread lives as long as the process.
                while (true) {
                    try {
                        Thread.sleep(2000);
                        actman.getMemoryInfo(mem);
                        Log.d("TAG", "~~~ MEM ~~~\navailable:" + mem.availMem + "\nthreshold:" + mem.threshold +
                            "\ntotal:" + mem.totalMem + "\nlow:" + mem.lowMemory);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }
    // ##########################################

    protected void invokeCamera() {
        // Camera and feature checks live in dispatchTakePictureIntent; this is only the entry
        // point subclasses call.
        dispatchTakePictureIntent();
    }


    // === Choose an image from gallery
    protected void chooseImage() {
        // The cast requires the running instance to be a MosaicActivity; on any other subclass it
        // throws ClassCastException before the picker opens.
        model.usageStats.imageLoad((MosaicActivity) this);
        Intent i = new Intent(
            Intent.ACTION_PICK,
            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    /**
     * Queries every image in external MediaStore and keeps the file path and orientation of each
     * one. It then picks one at random and loads it with that orientation, so the model can rotate
     * it.
     */
    protected void loadRandomImage() {
        ContentResolver cr = getContentResolver();
        String[] projection = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.TITLE,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.ORIENTATION
        };
        // No selection or sort order is given, so the cursor holds all external images in provider
        // order.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        final ArrayList<String> results = new ArrayList<String>();
        final ArrayList<Integer> orientations = new ArrayList<Integer>();

        // An empty cursor leaves both lists empty, which leads to the "no image in gallery" toast
        // below.
        if (cursor.moveToFirst()) {
            int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            int orientCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
            do {
                String data = cursor.getString(dataCol);
                int orient = cursor.getInt(orientCol);
                Log.d(TAG, "DATA=" + data + " orientation=" + orient);
                // The checks are case-sensitive substring tests on the whole path, so "mosaics" in
                // lower case and "Mosaic" with a capital are matched, but "MOSAIC" is not. The
                // continue still runs the moveToNext condition, so skipping does not end the loop.
                if(data.contains("mosaics") ||
                       data.contains("Mosaic")) continue; // Skip images found in mosaics dir
                results.add(data);
                orientations.add(orient);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // results and orientations are filled in step, so one random index picks matching entries
        // from both.
        if (!results.isEmpty()) {
            // For example, with 7 kept images, an index in 0..6 is expected, and entry 3 of both
            // lists is used together.
            int rnd = Numeric.rnd(results.size());
            String s = results.get(rnd);
            int orientation = orientations.get(rnd);
            Log.d(TAG, "loading: " + s);
            Uri uri = Uri.fromFile(new File(s));
            Log.d(TAG, "uri="+uri);

            loadImageFromURI(uri, orientation);
        } else {
            toast(getString(R.string.main_no_image_in_gallery));
        }
    }

    // === Choose random parameters
    public void loadRandomPreset() {

        // Picks a random accessible preset that is not among the recent picks, records it in the
        // history capped at five names, and makes it the current selection.
        final Parameters randomParameters;
        // Drawing from the presets list happens under its lock so the list cannot change between
        // size() and get(). The history is updated after the lock is released.
        synchronized (model.presets) {
            if (model.presets.isEmpty()) return;
            // While every accessible preset is among the last picks, the oldest pick is forgotten.
            boolean fresh = false;
            while (!fresh && !randomPresetNameHistory.isEmpty()) {
                for (Parameters parameters : model.presets) {
                    fresh |= model.userHasAccess(parameters) && !randomPresetNameHistory.contains(parameters.metaParameters.name);
                }
                if (!fresh) randomPresetNameHistory.removeLast();
            }
            // For example, with presets A, B, C all accessible and history [C, B, A], the loop
            // above drops A, leaving only A as fresh, so this loop draws until it hits A.
            while (true) {
                // Keeps drawing until a preset passes both checks; if no preset is accessible at
                // all, this loop never ends while holding the presets lock.
                int idx = Numeric.rnd(model.presets.size());
                Parameters parameters = model.presets.get(idx);

                // Make sure the user has access and we haven't recently chosen this preset
                if(model.userHasAccess(parameters) && !randomPresetNameHistory.contains(parameters.metaParameters.name)) {
                    randomParameters = parameters;
                    break;
                }
            }
            Log.d(TAG, "**** chose " + randomParameters.metaParameters.name +
                    " history=" + Strings.commaSeparate(randomPresetNameHistory));
        }
        // The newest pick goes to the front and the oldest is dropped at the back. Once a sixth
        // name is added, the list is trimmed back to five.
        randomPresetNameHistory.addFirst(randomParameters.metaParameters.name);
        if(randomPresetNameHistory.size() > 5) randomPresetNameHistory.removeLast();
        // The selection is handed to the model only after the history is updated.
        model.setPresetSelection(randomParameters);
    }

    // === Share result ===
    protected void shareResult() {
        // The share work runs only through the permission handler, with external-storage write
        // permission requested.
        permissionHandler.checkAndRun(new Runnable() {
            @Override
            public void run() {
                model.usageStats.imageShare((MosaicActivity) TabbedActivity.this);

                if(model.resultBitmap != null) {}

                // The save-sized result bitmap is shared, not the displayed resultBitmap.
                Bitmap bmResult = model.resultForSaveBitmap;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Made with #MosaicArtLab");

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The JPEG is built fully in memory first, at the quality from settings, and then
                // written out in one call.
                bmResult.compress(Bitmap.CompressFormat.JPEG, model.settings.jpegShareQuality, bytes);

                // One fixed file at the root of external storage is used, so each share overwrites
                // the previous shared image.
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "mosaic.jpg");
                FileOutputStream fo = null;
                // On a write failure the user gets a toast and the method returns before any
                // intent is built. The finally block still closes the stream.
                try {
                    file.createNewFile();
                    fo = new FileOutputStream(file);
                    fo.write(bytes.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                    toast("Share failed");
                    return;
                }
                finally {
                    if(fo != null){
                        try { fo.close(); }
                        catch (IOException e) { e.printStackTrace(); }
                    }
                }
                // The file is exposed through the app's FileProvider as a content URI, because a
                // plain file URI cannot be handed to another app.
                Uri uri = FileProvider.getUriForFile(TabbedActivity.this, "com.bravotec.mosaic.provider", file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // === Parameters save/load/delete
    protected void saveParameters() {
        // The public save path never forces an overwrite; only the name prompt calls the private
        // overload with true.
        saveParameters(false);
    }

    /**
     * Deletes whatever preset the model currently holds. Unlike deleteParameters(Parameters), it
     * does not reset the model afterwards.
     */
    protected void deleteParameters() {
        model.deleteParameters(this, presetsDir, model.getParameters());
    }

    /**
     * Chooses among saving as new, overwriting, or prompting for a name, from three facts: whether
     * the current parameters already have a file name, whether another preset has the same name,
     * and what is stored under that file name. forceOverwrite is true only when re-entered from
     * the name prompt, which skips the overwrite question.
     */
    private void saveParameters(final boolean forceOverwrite) {
        final Parameters parameters = model.getParameters();

        // 2. Else if the preset did not exists [totally new or save under new name]
        if (parameters.metaParameters.fileName.isEmpty()) {
            // This new file name is passed to the prompt, so the preset keeps it even if the user
            // must retype the name several times.
            String fileName = "preset" + dateFormat.format(new Date()) + ".json";
            // No name?
            if (parameters.metaParameters.name.isEmpty()) {
                // Whether the name is empty or taken, the user is prompted; a valid name then
                // re-enters this method with the file name set.
                promptForParametersNameAndSave(parameters, presetsDir, fileName, true);
            }
            else if (model.getPresetByName(parameters.metaParameters.name) != null) {
                // Duplicate name
                promptForParametersNameAndSave(parameters, presetsDir, fileName, true);
            } else {
                // New parameters with a name and a unique name
                model.fireParametersChanged();
                // Only here, with a fresh file name and a unique name, is the save done without
                // any dialog. It passes true, as every save to a new file name here does.
                model.saveParameters(this, presetsDir, fileName, true);
            }
        }
        else {
            // From here on the parameters already have a file name, so the choice is between
            // reusing it and saving elsewhere.
            String fileName = parameters.metaParameters.fileName;
            // Find previous preset with same name if any
            Parameters parametersWithSameName = model.getPresetByName(parameters.metaParameters.name);
            // For example, if the current parameters are stored in file X but are named like a
            // preset stored in file Y, the user must pick another name. The prompt gets a null
            // file name, so it generates a new one.
            if (parametersWithSameName != null && !parametersWithSameName.metaParameters.fileName.equals(fileName)) {
                // Prompt for name change
                new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.main_save_parameters_title))
                    .setMessage(getString(R.string.main_parameters_with_same_name_exist))
                    .setPositiveButton(getString(R.string.general_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            promptForParametersNameAndSave(parameters, presetsDir, null, true);
                        }
                    })
                    .show();
            } else {
                // Load the preset currently stored under this file name
                Parameters existingParameters = Parameters.loadParametersFromFile(this, presetsDir, fileName);

                // TEST
                ArrayList<Objects.Diff> diffs = Objects.diffObjects(existingParameters, parameters, new String[]{});
                // The diff between the stored and current parameters is only logged and does not
                // affect which branch runs.
                Log.d(TAG, "######## DIFF:\n" + Strings.strSeparate(diffs, "\n"));

                // A null existingParameters fails both this test and the next one, so it falls
                // through to the final else and saves as new.
                if (existingParameters != null && existingParameters.metaParameters.name.equals(parameters.metaParameters.name)) {
                    // 3. If the preset already exists for this name:
                    if (existingParameters.metaParameters.protect) {
                        // - protected --> force prompt for name
                        promptForParametersNameAndSave(parameters, presetsDir, null, true);
                    } else if(forceOverwrite) {
                        // - caller has prompted already for already-existing name
                        model.saveParameters(this, presetsDir, fileName, false);
                    } else {
                        // - prompt for overwrite or save as new
                        new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.main_save_parameters_title))
                            .setMessage(getString(R.string.main_overwrite_filter_question))
                            .setPositiveButton(getString(R.string.main_overwrite_filter_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    model.saveParameters(TabbedActivity.this, presetsDir, fileName, false);
                                }
                            })
                            .setNegativeButton(getString(R.string.main_overwrite_filter_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    promptForParametersNameAndSave(parameters, presetsDir, null, true);
                                }
                            })
                            .show();
                    }
                } else if (existingParameters != null && !existingParameters.metaParameters.name.equals(parameters.metaParameters.name)) {
                    // 4. If the preset already exists for another name or totally new:
                    if (existingParameters.metaParameters.protect) {
                        // - protected --> just save new name under different name
                        String newFileName = "preset" + dateFormat.format(new Date()) + ".json";
                        // A protected stored preset is never overwritten; the parameters get a new
                        // file name and are saved as new without a prompt.
                        model.saveParameters(this, presetsDir, newFileName, true);
                    } else if (forceOverwrite) {
                        // - caller has prompted already for already-existing name
                        model.saveParameters(this, presetsDir, fileName, false);
                    } else {
                        // - NOT protected: prompt for overwrite preset but name differs...
                        // -- Overwrite ? or save under NEW name ?
                        new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.main_save_parameters_title))
                            .setMessage(String.format(getString(R.string.main_overwrite_named_filter_question), existingParameters.metaParameters.name))
                            .setPositiveButton(getString(R.string.main_overwrite_filter_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    model.saveParameters(TabbedActivity.this, presetsDir, fileName, false);
                                }
                            })
                            .setNegativeButton(getString(R.string.main_overwrite_filter_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Choosing not to overwrite saves the parameters under a
                                    // freshly generated file name, keeping the stored preset with
                                    // the other name intact.
                                    model.fireParametersChanged();
                                    String newFileName = "preset" + dateFormat.format(new Date()) + ".json";
                                    model.saveParameters(TabbedActivity.this, presetsDir, newFileName, true);
                                }
                            })
                            .show();
                    }
                } else {
                    // Normal case: brand new preset, adding to list of presets
                    model.fireParametersChanged();
                    // Reached when nothing could be read under the existing file name; the
                    // parameters are saved there and added as a new preset.
                    model.saveParameters(this, presetsDir, fileName, true);
                }
            }
        }
    }

    /**
     * Shows a single-line name dialog. On OK it either re-prompts with a toast, for an empty or
     * taken name, or stores the name and file name on the parameters and calls
     * saveParameters(true). Cancel leaves the parameters untouched.
     */
    private void promptForParametersNameAndSave(final Parameters parameters, final File presetsDir,
                                                final String fileName, final boolean newPreset) {

        // The input field is created new for each prompt, so a re-prompt starts with an empty box.
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.main_save_parameters_title))
            .setMessage(getString(R.string.main_choose_parameters_name))
            .setView(input)

            .setPositiveButton(getString(R.string.general_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Editable value = input.getText();
                    String name = value.toString();
                    String actualFileName;
                    // A null fileName means "make a new file". The generated name is then passed
                    // on to any re-prompt, so retries reuse it.
                    if(fileName == null) {
                        actualFileName = "preset" + dateFormat.format(new Date()) + ".json";
                    }
                    else {
                        actualFileName = fileName;
                    }

                    // An empty name is rejected with a toast and the dialog is shown again; there
                    // is no limit on retries.
                    if(name.isEmpty()) {
                        toastShort(getString(R.string.main_name_must_have_at_least_one_char));
                        // A name counts as taken only if the preset holding it is stored in a
                        // different file from these parameters, so keeping a preset's own name is
                        // allowed.
                        promptForParametersNameAndSave(parameters, presetsDir, actualFileName, newPreset);
                    } else if(model.getPresetByName(name) != null &&
                                  !model.getPresetByName(name).metaParameters.fileName.equals(parameters.metaParameters.fileName)) {
                        toastShort(getString(R.string.main_name_already_exists));
                        promptForParametersNameAndSave(parameters, presetsDir, actualFileName, newPreset);
                    } else {
                        // Name and file name are written onto the parameters before the re-entry,
                        // so saveParameters sees a non-empty file name and takes its existing-file
                        // branch.
                        parameters.metaParameters.name = name;
                        parameters.metaParameters.fileName = actualFileName;
                        // forceOverwrite is true, so any overwrite question in saveParameters is
                        // skipped, since the user has just confirmed a name.
                        saveParameters(true);
                    }
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Abort
                }
            }).show();
    }

    /**
     * After deleting the given preset, the model is reset so the editor no longer holds the
     * deleted parameters.
     */
    public void deleteParameters(Parameters parameters) {
        model.deleteParameters(this, presetsDir, parameters);
        model.resetParameters(this);
    }

    public void deleteAllParameters() {
        model.deleteAllParameters(this, presetsDir);
    }

    /**
     * The View parameter lets this method serve as a layout onClick handler; the view itself is
     * not used.
     */
    public void resetParameters(View view) {
        Log.d(TAG, "reset parameters ");
        model.resetParameters(this);
    }

    /**
     * Builds a palette of k colours from the current source image, shows it in the palette view if
     * that view exists, and stores the colours in the color parameters. With no source bitmap,
     * nothing changes.
     */
    public void setPalette(int k) {
        if(model.sourceBitmap != null) {
            // A new producer is made for each call, so the palette read back with getPalette
            // matches the bitmap just shown.
            ColorMapProducer cmProducer = new ColorMapProducer(k);
            Bitmap paletteBitmap = cmProducer.makeMosaic(model.sourceBitmap);
            ImageView paletteView = (ImageView) findViewById(R.id.palette_imageView);
            if(paletteView != null) {
                paletteView.setImageBitmap(paletteBitmap);
            }
            // Update parameters
            getParameters().colorParameters.palette.colors = cmProducer.getPalette();
        }
    }

    /**
     * Undoes setPalette: the stored colours become null and the palette view is cleared, if it is
     * present.
     */
    public void clearPalette() {
        getParameters().colorParameters.palette.colors = null;
        ImageView paletteView = (ImageView) findViewById(R.id.palette_imageView);
        if(paletteView != null) {
            paletteView.setImageBitmap(null);
        }
    }

    // === Camera, photo, image

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // File.createTempFile puts a random part between this prefix and ".jpg", so two captures
        // in the same second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path of the photo file
        currentPhotoPath = image.getAbsolutePath();
        // The path is stored before the file is returned, so it is set before the camera intent is
        // sent.
        return image;
    }

    /**
     * Launches the camera only when the device reports a camera feature, some app can handle the
     * capture intent, and the target file could be created. Each failed check ends the method with
     * no activity started.
     */
    private void dispatchTakePictureIntent() {

        // Check if system has camera
        boolean fCanTakePhoto = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        // Without a camera feature the user is told, and no file is created.
        if (!fCanTakePhoto) {
            toastShort(getString(R.string.main_no_camera));
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app resolves the intent, the method ends silently, without a toast.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                toast(getString(R.string.main_camera_error) + " (" + ex.getMessage() + ")");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera writes the full picture to this file instead of returning only a
                // thumbnail. It gets the file as a content URI of the app's FileProvider, since
                // handing a file URI to another app throws.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, "com.bravotec.mosaic.provider", photoFile));
                // The write grant lets the camera app write into the FileProvider URI it received
                // as EXTRA_OUTPUT.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Asks the media scanner to index the captured photo so it appears in gallery queries, such as
     * the one in loadRandomImage.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Uses the path saved by createImageFile, so it must run after a capture has set
        // currentPhotoPath.
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Decodes the captured photo in two passes: first for its size only, then subsampled near the
     * source-view resolution from settings, before a final scale by Utils.scaleIfNeeded.
     */
    protected Bitmap getPhoto() {
        // Get the dimensions of the View
        int targetW = model.settings.sourceViewResolution;
        int targetH = model.settings.sourceViewResolution;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode fills only outWidth and outHeight and
        // allocates no pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.max(1, Math.min(photoW / targetW, photoH / targetH));

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // The smaller of the two width and height ratios is used, but never less than 1. For
        // example, a 4000x3000 photo with a target of 1024 gives min(3, 2) = 2, decoding at about
        // 2000x1500. BitmapFactory treats the sample size as a power of two.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // The second decode reuses the same options with bounds-only decoding turned off, so it
        // returns real pixels at the subsampled size.
        Bitmap srcBitmap = BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
        srcBitmap = Utils.scaleIfNeeded(srcBitmap, targetW, targetH);

        return srcBitmap;
    }

    /**
     * Loads without an orientation, leaving any rotation to the model.
     */
    protected void loadImageFromURI(Uri sourceUri) {
        loadImageFromURI(sourceUri, null);
    }

    protected void loadImageFromURI(Uri sourceUri, Integer orientation) {
        Log.d(TAG, "############## loadImageFromURI : " + sourceUri);
        // The model loads the image first, then the screen hook runs, so a subclass hook sees the
        // new source bitmap.
        model.loadImage(this, sourceUri, orientation);
        setScreenAfterChooseImage();
    }

    public Bitmap getSourceBitmap() {
        return model.sourceBitmap;
    }

    public Bitmap getResultBitmap() {
        return model.resultBitmap;
    }

    /**
     * Shows the mosaic once one exists, and the source image otherwise; it is null when neither is
     * loaded.
     */
    public Bitmap getDisplayedBitmap() {
        return model.resultBitmap != null ? model.resultBitmap : model.sourceBitmap;
    }

    /**
     * The three button handlers only forward to screen hooks; what each screen shows is up to the
     * subclass.
     */
    public void onDiceButton(View view) {
        setScreenToDice();
    }

    public void onBackToPick(View view) {
        setScreenToPick();
    }

    public void onBackToFilters(View view) {
        setScreenToViewAndFilters();
    }

    // ==== Events ====
    // ================
    // Screens
    protected void setScreenAfterInvokeCamera() {}
    /**
     * All screen hooks are empty here and are called from this class at fixed points, such as
     * after an image load or a result swap, so overriding them in a subclass changes the flow.
     */
    protected void setScreenAfterChooseImage() {}
    protected void setScreenAfterMakeMosaic() {}

    protected void setScreenToDice() {}
    protected void setScreenToPick() {}
    protected void setScreenToViewAndFilters() {}
    protected void setScreenToFilters() {}
    protected void setScreenToParameters() {}
    protected void setScreenAfterResult() {}

    protected void setScreenToPost() {}
    protected void setScreenToCrop() {}
    protected void setScreenBackFromCrop() {}
    protected void setScreenToSettings() {}
    public void setScreenToPurchase() {}

    // Getters
    public Parameters getParameters() {
        // Returns the model's live parameters object, so changes made through it, as setPalette
        // does, go straight into the model.
        return model.parameters;
    }

    public Model getModel() {
        return model;
    }

    /**
     * Always shows a short toast; toastLong is the only long variant.
     */
    public void toast(final String message) {
    	toastShort(message);
    }

    /**
     * Posting to the UI thread lets background code, such as a permission callback or worker
     * thread, call this safely.
     */
    public void toastShort(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TabbedActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void toastLong(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TabbedActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The model swaps the result in as the new source, and then the view-and-filters screen hook
     * runs.
     */
    protected void setResultAsSource() {
        model.setResultAsSource();
        setScreenToViewAndFilters();
    }
}
