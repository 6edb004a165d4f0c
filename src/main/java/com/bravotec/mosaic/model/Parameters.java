/*
 * Holds the full set of mosaic rendering settings as a tree of public mutable fields, one nested
 * group per concern, with enums for the choice-valued options. Each group's copyInto writes into
 * the target's existing sub-objects, so copyInto and copy give a result whose nested groups are
 * separate objects, while a few arrays stay shared by reference. FieldParameters.getValue turns a
 * group's style into a per-position value clamped to a caller-supplied range. Persistence uses
 * JSON: saveParametersToFile serializes the whole object, jsonStringToParameters rebuilds it, and
 * handleVersionCompatibility then patches in values stored in older layouts.
 */
package com.bravotec.mosaic.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.bravotec.mosaic.BitmapUtils;
import com.bravotec.mosaic.engine.TileGenerator;
import com.bravotec.util.Equality;
import com.bravotec.util.Files;
import com.bravotec.util.JSON;
import com.bravotec.util.Log;
import com.bravotec.util.Numeric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parameters {
    /**
     * Class.toString includes the "class " prefix, so log lines carry "class
     * com.bravotec.mosaic.model.Parameters" as their tag.
     */
    private final static String TAG = Parameters.class.toString();

    public Algo algo = Algo.GRID;
    public int tileCount = 4;
    public int maxTileCount = 64;
    public int backgroundColor = 0xFF000000;
    public boolean randomOrderPainting = true;
    public boolean paintLargestTilesFirst = false;
    public float tilePickRandomness = 0f;
    public MetaParameters metaParameters = new MetaParameters();
    public BackgroundParameters backgroundParameters = new BackgroundParameters();
    public ColorParameters colorParameters = new ColorParameters();
    public SubdivideParameters subdivideParameters = new SubdivideParameters();
    public CrissCrossParameters crissCrossParameters = new CrissCrossParameters();
    public HalfToneParameters halfToneParameters = new HalfToneParameters();
    public TileParameters tileParameters = new TileParameters();
    public RandomPlacementParameters randomPlacementParameters = new RandomPlacementParameters();
    /**
     * The default single entry resolves through getTileGenerator to the GENERATOR field of
     * com.bravotec.mosaic.tiles.Square.
     */
    public TileGenerationParameters[] tileGenerationParameters = new TileGenerationParameters[] {new TileGenerationParameters("Square")};
    /**
     * Starts empty and is only grown or shrunk by replacing the whole array, never by writing into
     * it.
     */
    public Parameterization[] parameterizations = new Parameterization[0];

    /**
     * Scalar fields are assigned directly, and nested groups are copied into the instances out
     * already holds, so out must have all its group fields non-null, as a fresh Parameters does.
     * The parameterizations array is shared, not cloned. A later add or remove on either object
     * swaps in a new array there, so the two objects diverge from then on, but the
     * Parameterization elements themselves stay shared.
     */
    public void copyInto(Parameters out) {
        out.algo = algo;
        out.tileCount = tileCount;
        out.maxTileCount = maxTileCount;
        out.backgroundColor = backgroundColor;
        out.randomOrderPainting = randomOrderPainting;
        out.paintLargestTilesFirst = paintLargestTilesFirst;
        out.tilePickRandomness = tilePickRandomness;
        out.parameterizations = parameterizations;
        metaParameters.copyInto(out.metaParameters);
        backgroundParameters.copyInto(out.backgroundParameters);
        colorParameters.copyInto(out.colorParameters);
        tileParameters.copyInto(out.tileParameters);
        subdivideParameters.copyInto(out.subdivideParameters);
        crissCrossParameters.copyInto(out.crissCrossParameters);
        halfToneParameters.copyInto(out.halfToneParameters);
        randomPlacementParameters.copyInto(out.randomPlacementParameters);
        // The array is rebuilt with fresh elements, so renaming a generator entry in the copy does
        // not affect the source. Every source element must be non-null, because copyInto is called
        // on each one.
        out.tileGenerationParameters = new TileGenerationParameters[tileGenerationParameters.length];
        for (int i=0; i<out.tileGenerationParameters.length; i++) {
            out.tileGenerationParameters[i] = new TileGenerationParameters();
            tileGenerationParameters[i].copyInto(out.tileGenerationParameters[i]);
        }
    }

    public Parameters copy() {
        Parameters out = new Parameters();
        copyInto(out);
        return out;
    }

    /**
     * Deferred drawing is tied only to randomOrderPainting. None of the other painting flags
     * affect it.
     */
    public boolean hasDeferredDrawing() {
        return randomOrderPainting;
    }

    public enum Access { FREE, PRO, DEV };
    public enum HalfToneLayout { STRAIGHT, WAVE, CIRCULAR, MIXED_RGB, WAVE_RGB, CIRCULAR_RGB, L3, L5, GRID, CIRCULAR_POINTS, SPIRAL_POINTS, RGB_GRID, CYM_GRID,  CIRCULAR_POINTS_RGB, RGB_GRID_MIXED_RESOLUTION, L6 }
    public enum HalfTonePointStyle { CIRCLE, SQUARE, DIAMOND, RING, STAR };
    public enum BackgroundColor { BLACK, WHITE, DARKEN, LIGHTEN, VIGNETTE, AVERAGE, DOMINANT, BLUR, STRONG_BLUR, SOURCE, USER_SET }
    public enum BorderColor { BLACK, WHITE, DARKEN, LIGHTEN, VIGNETTE, OUTSET, INSET, OUTSET_SMOOTH, INSET_SMOOTH, RANDOM_CLOSE, RANDOM_FAR}
    public enum PaletteStyle { NONE, AUTO, AUTO_ALT, USER_SET }
    public enum BorderStyle { NONE, CIRCLE, SQUARE, CIRCLE_EMPTY }
    public enum DitheringType { NONE, RANDOM, DIFFUSION, WEAK_DIFFUSION };
    public enum RibbonStyle { PLAIN, OUTSET, DARK_BORDER, LIGHT_BORDER }
    public enum GridType { SQUARE, EQUILATERAL, EQUILATERAL_90 }
    public enum FieldStyle { DEFAULT, CONSTANT, RADIAL, RADIAL_INVERSE, DIRECTIONAL, RANDOM }

    public static class TileGenerationParameters {
        public String name;
        public TileGenerationParameters() {}
        public TileGenerationParameters(String name) { this.name = name; }

        /**
         * Equality is decided by name alone, through Equality.equal, which receives both names
         * even when either is null.
         */
        @Override public boolean equals(Object o) {
            if (!(o instanceof TileGenerationParameters))
                return false;
            TileGenerationParameters rhs = (TileGenerationParameters) o;
            return Equality.equal(name, rhs.name);
        }

        public void copyInto(TileGenerationParameters out) {
            out.name = name;
        }

        /**
         * Reflection resolves name to a class in com.bravotec.mosaic.tiles and reads its static
         * GENERATOR field. A null or unknown name, or a missing field, prints the exception and
         * returns null, so callers must handle null.
         */
        public TileGenerator getTileGenerator() {
            TileGenerator ret = null;
            try {
                ret = (TileGenerator) Class.forName("com.bravotec.mosaic.tiles." + name).getField("GENERATOR").get(null);
            } catch (Exception e) { e.printStackTrace(); }
            return ret;
        }
    }

    public static class ParameterOption {
        public static final String DEFAULT = "DEFAULT";
        public String name;
        public String value;
        public String toString() {
            return name;
        }
    }

    public enum ParameterType { NONE, OPTIONS, SEEKBAR, TEXTFIELD }

    public static class Parameterization {
        public String fieldFullName;
        public String parameterName;
        public ParameterType parameterType = ParameterType.NONE;
        public float min = 0f;
        public float max = 0f;
        public ParameterOption [] options = new ParameterOption[0];

        /**
         * Builds a new array one slot longer and appends, so an object that read the old options
         * array keeps seeing the old contents.
         */
        public void addOption(ParameterOption option) {
            ParameterOption [] tmp = new ParameterOption[options.length + 1];
            for (int i=0; i<options.length; i++)
                tmp[i] = options[i];
            tmp[options.length] = option;
            options = tmp;
            Log.d("TAB", "++option count: " + options.length);
        }

        /**
         * Matching is by reference identity, and the result is sized one shorter than the current
         * array, so the given option is expected to appear in it exactly once.
         */
        public void removeOption(ParameterOption option) {
            ParameterOption [] tmp = new ParameterOption[options.length - 1];
            int index = 0;
            for (int i=0; i<options.length; i++)
                if (options[i] != option)
                    tmp[index++] = options[i];
            options = tmp;
            Log.d("TAB", "--parameterization count: " + options.length);
        }
    }

    public static class PaletteParameters {
        public PaletteStyle paletteStyle = PaletteStyle.NONE;
        public int colorCount = 20;
        public int [] colors;

        public void copyInto(PaletteParameters out) {
            out.paletteStyle = paletteStyle;
            out.colorCount = colorCount;
            // The colors array is shared with the target rather than cloned, so editing its
            // entries in place changes both objects.
            out.colors = colors;
        }
    }

    public static class ColorParameters {
        public PaletteParameters palette = new PaletteParameters();
        public float dualColorMinDistance = 0f;
        public boolean inTileColorExclusion = false;

        public void copyInto(ColorParameters out) {
            // The palette is copied into out's existing PaletteParameters, so out.palette must
            // already exist.
            palette.copyInto(out.palette);
            out.dualColorMinDistance = dualColorMinDistance;
            out.inTileColorExclusion = inTileColorExclusion;
        }
    }

    public static class MetaParameters {
        public String name = "";
        public String author = "";
        public String comment = "";
        public long date;
        public String fileName = "";
        public String imageUri = "";
        public Access access = Access.FREE;
        public boolean protect = false;
        public boolean writeable = true;
        public String version = "1.0";

        /**
         * The target is the parameter itself here, not an out-named argument. Only the fields
         * assigned below carry over.
         */
        public void copyInto(MetaParameters metaParameters) {
            metaParameters.name = name;
            metaParameters.author = author;
            metaParameters.comment = comment;
            metaParameters.date = date;
            metaParameters.fileName = fileName;
            metaParameters.imageUri = imageUri;
            metaParameters.protect = protect;
            metaParameters.writeable = writeable;
            metaParameters.access = access;
        }
    }

    public static class BackgroundParameters {
        public BackgroundColor backgroundColor = BackgroundColor.USER_SET;
        public int userColor = 0xFF000000;
        public FieldParameters absorptionRate = new FieldParameters();
        public float borderSize = 0f;

        /**
         * absorptionRate is copied value by value into the target's own FieldParameters, so the
         * two objects do not share it.
         */
        public void copyInto(BackgroundParameters out) {
            out.backgroundColor = backgroundColor;
            out.userColor = userColor;
            absorptionRate.copyInto(out.absorptionRate);
            out.borderSize = borderSize;
        }
    }

    public static class TileParameters {
        public FieldParameters tilePickRandomness = new FieldParameters();
        public TileTransformParameters tileTransform = new TileTransformParameters();
        public boolean applyTileTransforms = false;
        public float angle = 0f;
        public float angleRange = 0f;
        public float scaling = 1.0f;
        public float scalingRange = 0f;
        public boolean drawBorder = false;
        public BorderColor borderColor = BorderColor.BLACK;
        public FieldParameters borderThickness = new FieldParameters();
        public boolean constantBorderThickness = false;
        public boolean drawShadow = false;
        public int shadowColor = 0xFF000000;
        public float shadowSteps = 10;
        public float shadowSpread = 1.05f;
        public float shadowAngle = 300;
        public float shadowLength = 0.15f;
        public FieldParameters alpha = new FieldParameters();

        /**
         * Three FieldParameters and the transform group are copied into the target's existing
         * instances. Every other field is a primitive or enum assignment.
         */
        public void copyInto(TileParameters out) {
            tilePickRandomness.copyInto(out.tilePickRandomness);
            tileTransform.copyInto(out.tileTransform);
            out.applyTileTransforms = applyTileTransforms;
            out.angle = angle;
            out.angleRange = angleRange;
            out.scaling = scaling;
            out.scalingRange = scalingRange;
            out.drawBorder = drawBorder;
            out.borderColor = borderColor;
            borderThickness.copyInto(out.borderThickness);
            out.constantBorderThickness = constantBorderThickness;
            out.drawShadow = drawShadow;
            out.shadowColor = shadowColor;
            out.shadowSteps = shadowSteps;
            out.shadowSpread = shadowSpread;
            out.shadowAngle = shadowAngle;
            out.shadowLength = shadowLength;
            alpha.copyInto(out.alpha);
        }
    }

    public static class TileTransformParameters {
        public boolean applyTileTransforms = false;
        public FieldParameters angle = new FieldParameters();
        public FieldParameters scaling = new FieldParameters();

        public void copyInto(TileTransformParameters out) {
            out.applyTileTransforms = applyTileTransforms;
            angle.copyInto(out.angle);
            scaling.copyInto(out.scaling);
        }
    }

    public static class SubdivideParameters {
        public GridType gridType = GridType.SQUARE;
        public int minTileCount = 10;
        public int maxTileCount = 20;
        public boolean drawSubdividedTile = false;
        public float recursionMismatchThreshold = 50.0f;
        public float recursionCenterFavoring = 0.0f;
        public float continuityPonderation = 0.0f;
        public FieldParameters subdivisionThreshold = new FieldParameters();
        public float focusRadius = 0.25f;

        public void copyInto(SubdivideParameters out) {
            out.gridType = gridType;
            out.minTileCount = minTileCount;
            out.maxTileCount = maxTileCount;
            out.drawSubdividedTile = drawSubdividedTile;
            out.recursionMismatchThreshold = recursionMismatchThreshold;
            out.recursionCenterFavoring = recursionCenterFavoring;
            out.continuityPonderation = continuityPonderation;
            subdivisionThreshold.copyInto(out.subdivisionThreshold);
            out.focusRadius = focusRadius;
        }
    }

    public static class CrissCrossParameters {
        public RibbonStyle ribbonStyle = RibbonStyle.PLAIN;
        public float ribbonCount = 50f;
        public float gapWidth = 0.3f;
        public float ribbonWidthRange = 0f;
        public boolean shadows = false;
        public float changeColorThreshold = 0.15f;
        public float alternateOverUnder = 0f;
        public float underRibbonContrastThreshold = 1f;
        public float orderedBorderColors = 0f;
        public DitheringType ditheringType = DitheringType.NONE;

        public void copyInto(CrissCrossParameters out) {
            out.ribbonStyle = ribbonStyle;
            out.ribbonCount = ribbonCount;
            out.gapWidth = gapWidth;
            out.ribbonWidthRange = ribbonWidthRange;
            out.shadows = shadows;
            out.changeColorThreshold = changeColorThreshold;
            out.alternateOverUnder = alternateOverUnder;
            out.underRibbonContrastThreshold = underRibbonContrastThreshold;
            out.orderedBorderColors = orderedBorderColors;
            out.ditheringType = ditheringType;
        }
    }

    public static class HalfToneParameters {
        public HalfToneLayout halfToneLayout = HalfToneLayout.STRAIGHT;
        public HalfTonePointStyle halfTonePointStyle = HalfTonePointStyle.CIRCLE;
        public float lineCount = 50;
        public float minLineWidth = 0;
        public float maxLineWidth = 1;
        public float angle = 0f;
        public float waveAmplitude = 0.03f;
        public float waveFrequency = 6;
        public float widening = 1f;
        public int smoothing = 0;
        public int outColor = 0xFFFFFFFF;
        public float alpha = 1f;

        public void copyInto(HalfToneParameters out) {
            out.halfToneLayout = halfToneLayout;
            out.halfTonePointStyle = halfTonePointStyle;
            out.lineCount = lineCount;
            out.minLineWidth = minLineWidth;
            out.maxLineWidth = maxLineWidth;
            out.angle = angle;
            out.waveAmplitude = waveAmplitude;
            out.waveFrequency = waveFrequency;
            out.widening = widening;
            out.smoothing = smoothing;
            out.outColor = outColor;
            out.alpha = alpha;
        }
    }

    public static class RandomPlacementParameters {
        public float minTileSize = 0.01f;
        public float maxTileSize = 0.5f;
        public int clearPositionRetries = 50;
        public FieldParameters spacing = new FieldParameters();
        public boolean proportionalSpacing = true;
        public FieldParameters circleGrowthThreshold = new FieldParameters();
        public int sizeCount = 0;

        public void copyInto(RandomPlacementParameters out) {
            out.minTileSize = minTileSize;
            out.maxTileSize = maxTileSize;
            out.clearPositionRetries = clearPositionRetries;
            spacing.copyInto(out.spacing);
            out.proportionalSpacing = proportionalSpacing;
            circleGrowthThreshold.copyInto(out.circleGrowthThreshold);
            out.sizeCount = sizeCount;
        }
    }

    public static class FieldParameters {
        public FieldStyle fieldStyle = FieldStyle.DEFAULT;
        public float value = 1.0f;
        /**
         * For example, with min 0, max 10 and range 0.5, getValue passes a span of 5 to the range
         * mapping.
         */
        public float range = 1.0f;  // fraction of max-min
        public float angle = 0;     // degrees
        public float sShapedness = 0f;
        public float imbalance = 0;

        /**
         * Computes a value based on the provided parameters and coordinates. The resulting value lies in the bounded range [min..max].
         *
         * @param min minimum value
         * @param max maximum value
         * @param defaultValue value to use if field parameters are default
         * @param width image width
         * @param height image height
         * @param tx horizontal tile coordinate
         * @param ty vertical tile coordinate
         * @return a value, possibly randomly chosen, depending on the field parameters.
         */
        public float getValue(float min, float max, float defaultValue, float width, float height, float tx, float ty) {
            // DEFAULT and any other unhandled style fall to the default branch and return
            // defaultValue. Every branch, including CONSTANT, is clamped at the end.
            float ret;
            switch(fieldStyle) {
                case CONSTANT:
                    ret = value;
                    break;
                case DIRECTIONAL:
                    // Builds a gradient along the angle direction. maxDivider is the image extent
                    // along that direction, and the branches for exact zero sin or cos avoid
                    // dividing by zero.
                    float angleInRadians = (float)(angle * Math.PI / 180.0);
                    float cos = (float)Math.cos(angleInRadians);
                    float sin = (float)Math.sin(angleInRadians);
                    float maxDivider;
                    if (sin == 0f)
                        maxDivider = Math.abs(width / cos);
                    else if (cos == 0f)
                        maxDivider = Math.abs(height / sin);
                    else
                        maxDivider = Math.min(Math.abs(height / sin), Math.abs(width / cos));

                    // Coordinates are moved so the image centre is the origin. For width 100 and
                    // angle 0, tx 0 becomes -50. The perpendicular then gives fraction (-50)/100 +
                    // 0.5 = 0, and tx 100 gives 1, so angle 0 runs from the left edge to the
                    // right.
                    tx -= width / 2; ty -= height / 2;
                    // projection of the centered point onto the field direction
                    double perpendicularAngle = angleInRadians - Math.PI / 2;
                    float fraction = (float) ((ty * Math.cos(perpendicularAngle) - tx * Math.sin(perpendicularAngle)) / maxDivider + 0.5);
                    // The projection can fall outside the image extent, so it is clamped to [0, 1]
                    // before shaping.
                    fraction = Math.min(Math.max(0, fraction), 1);
                    // The fraction is shaped by the imbalance curve first and then by the S-curve.
                    // Both keep the ratio meaning that valueOfRatioInBoundedRange expects.
                    fraction = Numeric.sCurve(this.sShapedness, Numeric.imbalanceCurve(this.imbalance, fraction));
                    ret = Numeric.valueOfRatioInBoundedRange(fraction, value, this.range * (max - min), min, max);
                    break;
                case RANDOM:
                    // Same mapping as the spatial styles, but the ratio is a fresh random number
                    // on each call, so position is ignored and results vary from call to call.
                    ret = Numeric.valueOfRatioInBoundedRange(Numeric.rndReal(1f), value, this.range * (max - min), min, max);
                    break;
                case RADIAL:
                    // The distance from the centre is divided by the larger image side, not the
                    // half-diagonal. In a 100×100 image a corner gives about 70.7 / 100 = 0.707,
                    // so this style never reaches 1 inside the image.
                    fraction = Numeric.distance(tx, ty, width / 2, height / 2) / Math.max(width, height);
                    fraction = Math.min(1, fraction);
                    fraction = Numeric.sCurve(this.sShapedness, Numeric.imbalanceCurve(this.imbalance, fraction));
                    ret = Numeric.valueOfRatioInBoundedRange(fraction, value, this.range * (max - min), min, max);
                    break;
                case RADIAL_INVERSE:
                    fraction = Numeric.distance(tx, ty, width / 2, height / 2) / Math.max(width, height);
                    // Inverts the radial ratio, so the centre gives 1 and a corner of a square
                    // image gives about 0.29. Negative values from points far outside are floored
                    // at 0.
                    fraction = Math.max(0, 1 - fraction);
                    fraction = Numeric.sCurve(this.sShapedness, Numeric.imbalanceCurve(this.imbalance, fraction));
                    ret = Numeric.valueOfRatioInBoundedRange(fraction, value, this.range * (max - min), min, max);
                    break;
                default:
                    ret = defaultValue;
                    break;
            }
            // The final clamp also bounds CONSTANT and default results. For example, value 1.0
            // with min 0 and max 0.5 returns 0.5.
            return Math.max(min, Math.min(max, ret));
        }

        public void copyInto(FieldParameters out) {
            out.fieldStyle = fieldStyle;
            out.value = value;
            out.range = range;
            out.angle = angle;
            out.sShapedness = sShapedness;
            out.imbalance = imbalance;
        }
        public FieldParameters copy() {
            FieldParameters out = new FieldParameters();
            copyInto(out);
            return out;
        }
    }

    /**
     * Copies into a new array one longer and appends. Other Parameters objects that shared the old
     * array through copyInto keep the old contents.
     */
    public void addParameterization(Parameterization parameterization) {
        Parameterization [] tmp = new Parameterization[parameterizations.length + 1];
        for (int i=0; i<parameterizations.length; i++)
            tmp[i] = parameterizations[i];
        tmp[parameterizations.length] = parameterization;
        parameterizations = tmp;
        com.bravotec.util.Log.d("TAB", "++parameterization count: " + parameterizations.length);
    }

    /**
     * Removal is by reference identity into an array sized one shorter, so the given
     * parameterization is expected to be present exactly once.
     */
    public void removeParameterization(Parameterization parameterization) {
        Parameterization [] tmp = new Parameterization[parameterizations.length - 1];
        int index = 0;
        for (int i=0; i<parameterizations.length; i++)
            if (parameterizations[i] != parameterization)
                tmp[index++] = parameterizations[i];
        parameterizations = tmp;
        com.bravotec.util.Log.d("TAB", "--parameterization count: " + parameterizations.length);
    }

    /**
     * Returns null when the bitmap is null or the style is NONE, even for USER_SET. The two AUTO
     * styles extract colorCount colors from the whole bitmap with different BitmapUtils routines.
     * USER_SET returns the stored colors array itself, not a copy.
     */
    public int [] getPalette(Bitmap bitmap) {
        int [] palette = null;
        if (bitmap != null)
            switch (colorParameters.palette.paletteStyle) {
                case AUTO:
                    palette = BitmapUtils.getPrincipalColors(bitmap, colorParameters.palette.colorCount, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    break;
                case AUTO_ALT:
                    palette = BitmapUtils.getPrincipalColors2(bitmap, colorParameters.palette.colorCount, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    break;
                case USER_SET:
                    palette = colorParameters.palette.colors;
                    break;
            }
        return palette;
    }

    /**
     * Reports only four tileParameters fields, tab-separated on one line after a header line.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("tileParameters\n");
        sb.append("\tangle: " + tileParameters.angle);
        sb.append("\tangleRange: " + tileParameters.angleRange);
        sb.append("\tscaling: " + tileParameters.scaling);
        sb.append("\tscalingRange: " + tileParameters.scalingRange);
        return sb.toString();
    }

    /**
     * On an error the stack trace is printed, and a toast tells of the failure when displayToast
     * is set. The file uses the platform default charset.
     */
    public void saveParametersToFile(Context context, File baseDirectory, String fileName, boolean displayToast) {
        // The whole object graph is serialized, including nested groups and parameterizations. An
        // existing file of the same name is overwritten.
        String sParameters = JSON.objectToJSON(this);
        File file = new File(baseDirectory, fileName);
        try {
            // Try-with-resources closes the stream before success is logged, so the success toast
            // only appears after the data has been written and the stream closed.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(sParameters.getBytes());
            }
            if (Log.hasDebug())
                Log.d(TAG, "Parameters written to " + fileName);
            if (displayToast)
                Toast.makeText(context, "Saved filter " + metaParameters.name + " to " + fileName + ".", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            if (displayToast)
                Toast.makeText(context, "Could not save filter " + metaParameters.name + " to " + fileName + ".", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when the file does not exist or cannot be read. Malformed JSON also yields
     * null, because jsonStringToParameters catches it.
     */
    public static Parameters loadParametersFromFile(Context context, File baseDirectory, String fileName) {
        Parameters ret = null;
        File file = new File(baseDirectory, fileName);
        if (file.exists()) {
            try {
                String sParameters = Files.readFileToString(file);
                ret = jsonStringToParameters(sParameters);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Any failure in parsing or mapping is logged as a warning and gives null. Compatibility
     * patching runs only after the mapping produced a Parameters, and it reads the raw JSON object
     * rather than the mapped result.
     */
    public static Parameters jsonStringToParameters(String sParameters) {
        Parameters result = null;
        try {
            JSONObject jsonObject = new JSONObject(sParameters);
            Object o = JSON.jSONObjectToObject(jsonObject, Parameters.class);
            if (o instanceof Parameters) {
                result = (Parameters) o;
                handleVersionCompatibility(result, jsonObject);
            }
        } catch (Exception e) {
            com.bravotec.util.Log.w(TAG, "Error loading JSON: " + e.getMessage());
        }
        return result;
    }

    public static void handleVersionCompatibility(Parameters params, JSONObject json) {
        // Older files store the name at top level
        try {
            // getString throws when the key is absent, and the empty catch turns that into a
            // no-op. A non-empty top-level name fills metaParameters.name only when that is still
            // empty, so a name stored in metaParameters wins.
            String name = json.getString("name");
            if (!name.isEmpty() && params.metaParameters.name.isEmpty())
                params.metaParameters.name = name;
        } catch (JSONException e) {}

        // Older files store the palette as a plain color array
        try {
            // If the stored palette is a bare JSON array rather than an object, it becomes a
            // user-set palette. For example, [a, b, c] gives style USER_SET, colorCount 3 and
            // those three colors.
            Object oColorParameters = json.get("colorParameters");
            if (oColorParameters instanceof JSONObject) {
                JSONObject jColorParameters = (JSONObject) oColorParameters;
                Object oPalette = jColorParameters.get("palette");
                if (oPalette instanceof JSONArray) {
                    JSONArray jPalette = (JSONArray) oPalette;
                    // All entries are read before any field is assigned, so a non-integer entry
                    // throws into the empty catch and leaves params unchanged.
                    int [] palette = new int[jPalette.length()];
                    for (int k=0; k<jPalette.length(); k++)
                        palette[k] = jPalette.getInt(k);
                    params.colorParameters.palette.paletteStyle = PaletteStyle.USER_SET;
                    params.colorParameters.palette.colorCount = palette.length;
                    params.colorParameters.palette.colors = palette;
                }
            }
        } catch (JSONException e) {}
    }
}
