package com.bravotec.mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bravotec.mosaic.engine.Edge;
import com.bravotec.mosaic.engine.HalfToneMosaicProducer;
import com.bravotec.mosaic.engine.NColorTile;
import com.bravotec.mosaic.engine.RandomPlacementMosaicProducer;
import com.bravotec.mosaic.engine.SubdivisableGridMosaicProducer;
import com.bravotec.mosaic.engine.Task;
import com.bravotec.mosaic.engine.TileGenerator;
import com.bravotec.mosaic.model.Parameters;
import com.bravotec.mosaic.model.SuperParameters;
import com.bravotec.mosaic.tiles.DiscreteGradientSquare;
import com.bravotec.mosaic.tiles.HalfCircleInACircle;
import com.bravotec.mosaic.tiles.IsocelesTriangleInSquare;

import com.bravotec.util.GridCircleContainer;
import com.bravotec.util.Numeric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics so that the tests below read pixels that were really drawn.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ProducersTest {

    @Test
    public void eachProducerMakesAMosaicOfTheSource() {
        Bitmap source = TestSupport.twoHalves(400, 200);
        // the random producers get a photo under 400 px, where their smallest tile radius was once zero
        Bitmap small = TestSupport.twoHalves(300, 150);
        RecursiveTileParameters params = new RecursiveTileParameters();
        params.destinationLargestDimension = 200;
        // square borders that grow with depth, so construction lines stop subdividing at the source's tone
        params.borderStyle = RecursiveTileParameters.BorderStyle.SQUARE;
        params.constantBorderThickness = true;
        // producer, width, height, whether red stays left and blue right (not for palette stripes and
        // black and white construction lines); the tile sets give the longer side destinationLargestDimension
        Object[][] cases = {
                {new TileSetMosaicProducer(params), 200, 100, true}, {new BasicMosaicProducer(params), 200, 100, true},
                {new CircleMosaicProducer(params), 200, 100, true}, {new DiamondMosaicProducer(params), 200, 100, true},
                {new ManyCirclesMosaicProducer(params), 200, 100, true}, {new PolygonMosaicProducer(params), 200, 100, true},
                {new QuadriTriangleMosaicProducer(params), 200, 100, true}, {new Star5MosaicProducer(params), 200, 100, true},
                {new Star6MosaicProducer(params), 200, 100, true}, {new RandomMosaicProducer(params), 200, 100, true},
                {new BasicRandomMosaicProducer(params), 200, 100, true}, {new CircleOnUniformMosaicProducer(), 400, 200, true},
                {new CirclesMosaicProducer(), 400, 200, true}, {new SubsamplingMosaicProducer(), 400, 200, true},
                {new ColorMapProducer(2), 400, 200, false},
                // 400 px tiles for source tiles of a quarter of the shorter side
                {new ConstructionLinesMosaicProducer(params), 3200, 1600, false}};
        for (Object[] c : cases) {
            String name = c[0].getClass().getSimpleName();
            // The instanceof check also gives subclasses of RandomMosaicProducer the smaller
            // photo.
            Bitmap mosaic = ((MosaicProducer) c[0]).makeMosaic(c[0] instanceof RandomMosaicProducer ? small : source);
            assertEquals(name, c[1], mosaic.getWidth());
            assertEquals(name, c[2], mosaic.getHeight());
            // Each half is tallied apart, so red must win on the left and blue on the right.
            int[] left = tally(mosaic, 0, mosaic.getWidth() / 2);
            int[] right = tally(mosaic, mosaic.getWidth() / 2, mosaic.getWidth());
            assertEquals(name + " uses colours not from the source", 0, left[2] + right[2]);
            assertTrue(name + " is one flat colour", left[3] + right[3] > 0);
            // When c[3] is false, only the colour and flatness checks apply.
            assertTrue(name + " keeps red left, blue right", !(Boolean) c[3] || left[0] > left[1] && right[1] > right[0]);
        }
    }

    @Test
    public void randomPlacementGivesUpMarginTilesAndRandomPicksStayInRange() throws Exception {
        // 3 by 3 tiles of 10 with a margin of 10: the middle tile alone is inside, and a circle fills it
        GridCircleContainer grid = new GridCircleContainer(30, 30, 10, 10, 50);
        grid.addCircle(15, 15, 10);
        // A non-null start value, so a null result can only come from the search itself. If the
        // search is still running after the join, the assertion fails.
        Object[] found = {"nothing yet"};
        // searched on a thread of its own, so that a search without end fails the test
        Thread search = new Thread(() -> found[0] = grid.getRandomClearPosition(10));
        search.setDaemon(true);
        search.start();
        search.join(10000);
        assertNull(found[0]);

        // this seed's first raw numbers include negative ones
        Numeric.Rnd rnd = new Numeric.Rnd(1, 1);
        for (int i = 0; i < 20; i++) {
            // next(10) must stay in 0..9 even when the raw numbers are negative.
            int pick = rnd.next(10);
            assertTrue(pick + " out of 0..9", pick >= 0 && pick < 10);
        }
    }

    @Test
    public void producersEndOnAThinSourceAndOnASmallDestination() throws Exception {
        RecursiveTileParameters params = new RecursiveTileParameters();
        params.tileCount = 20;
        params.destinationLargestDimension = 200;
        // a source 15 px high for 20 tiles across its shorter side
        Bitmap mosaic = makeWithin(new BasicMosaicProducer(params), TestSupport.twoHalves(40, 15));
        assertEquals(200, mosaic.getWidth());
        // a destination a tenth of the source, so clear spots of the smallest radius run out
        params.destinationLargestDimension = 40;
        mosaic = makeWithin(new RandomMosaicProducer(params), TestSupport.twoHalves(400, 200));
        assertEquals(40, mosaic.getWidth());
    }

    @Test
    public void continuityComparesWithTilesDrawnWithoutBorders() {
        RecursiveTileParameters params = new RecursiveTileParameters();
        params.destinationLargestDimension = 200;
        params.tileContinuity = 0.5f;
        params.borderColor = RecursiveTileParameters.BorderColor.WHITE;
        // An array, so the anonymous subclasses can store the continuity bitmap they are handed.
        final Bitmap[] read = new Bitmap[1];
        MosaicProducer[] producers = {new BasicMosaicProducer(params) {
            @Override
            public float getTileFit(int[] original, Bitmap continuity, int tile, int[] colors, float dx, float dy, float dw, float dh, float best) {
                read[0] = continuity;
                return super.getTileFit(original, continuity, tile, colors, dx, dy, dw, dh, best);
            }
        }, new RandomMosaicProducer(params) {
            @Override
            public float getTileFit(int[] rgb, Bitmap continuity, int tile, int[] colors, float dx, float dy, float dw, float dh, float giveUp) {
                read[0] = continuity;
                return super.getTileFit(rgb, continuity, tile, colors, dx, dy, dw, dh, giveUp);
            }
        }};
        for (MosaicProducer producer : producers) {
            producer.makeMosaic(TestSupport.twoHalves(300, 150));
            // the source is red and blue, only the borders are white
            int[] pixels = new int[read[0].getWidth() * read[0].getHeight()];
            read[0].getPixels(pixels, 0, read[0].getWidth(), 0, 0, read[0].getWidth(), read[0].getHeight());
            // White borders would give green 255, and the red and blue source stays below 200. The
            // superclass name is used because an anonymous class's simple name is empty.
            for (int c : pixels) assertTrue(producer.getClass().getSuperclass().getSimpleName(), Color.green(c) < 200);
        }
    }

    @Test
    public void tileMatchingTakesEdgesEndingApartWideNeighboursAndStrayPatternValues() throws Exception {
        // Private static methods, reached by reflection and invoked with a null receiver.
        Method distance = Edge.class.getDeclaredMethod("edgeDistance", Edge.class, Edge.class, float.class);
        distance.setAccessible(true);
        Method fuse = SubdivisableGridMosaicProducer.class.getDeclaredMethod("fuseEdges", ArrayList.class);
        fuse.setAccessible(true);
        Edge red = new Edge(new Edge.Stake(0, null, Color.RED), new Edge.Stake(1, null, Color.RED));
        // an edge that ends at 0.6, blue from 0.3 on: blue against red over 0.7 of the red edge
        Edge ending = new Edge(new Edge.Stake(0, null, Color.RED), new Edge.Stake(0.3f, null, Color.BLUE), new Edge.Stake(0.6f, null, Color.BLUE));
        // The edge is blue over 0.3..0.6, and past its end at 0.6 its last colour counts up to 1.
        // That is 0.3 + 0.4 = 0.7 against red.
        assertEquals(0.7f * BitmapUtils.rgbDistanceInt(Color.RED, Color.BLUE), (Float) distance.invoke(null, ending, red, 0f), 0.01f);
        // a neighbour over two thirds of the side, turning blue at its middle, then one over the last third
        Edge wide = new Edge(new Edge.Stake(0, null, Color.RED), new Edge.Stake(0.5f, null, Color.BLUE), new Edge.Stake(1, null, Color.BLUE));
        // Length 2 against red's 1, so the fused side is 3 long. wide covers 0..2/3 and turns blue
        // at 1/3, and red covers 2/3..1.
        wide.length = 2;
        Edge fused = (Edge) fuse.invoke(null, new ArrayList<>(Arrays.asList(wide, red)));
        float[] positions = {0, 1 / 3f, 2 / 3f, 1};
        for (int i = 0; i < positions.length; i++)
            assertEquals(positions[i], fused.stakes.get(i).position, 0.001f);
        // a two-colour tile's pattern pixel of a third value counts for no colour
        int[] source = {255, 0, 0, 0, 0, 255, 0, 255, 0, 0, 0, 0};
        assertEquals(0f, TileGenerator.getTileToSourceDistance(new int[]{1, 2, 3, 0}, 2, source, new int[]{255, 0, 0, 0, 0, 255}, 2, 2, Float.MAX_VALUE), 0f);
    }

    @Test
    public void gridWithPaletteAndContinuityMakesFlatAreas() {
        Parameters parameters = gridParameters("IsocelesTriangleInSquare");
        parameters.colorParameters.palette.paletteStyle = Parameters.PaletteStyle.USER_SET;
        parameters.colorParameters.palette.colors = new int[]{Color.RED, Color.BLUE};
        parameters.subdivideParameters.continuityPonderation = 0.5f;
        Bitmap mosaic = new SubdivisableGridMosaicProducer(resolution(80), parameters, TestSupport.twoHalves(80, 40)).makeMosaic(task());
        // The palette has only red and blue, so exact colours are expected: x 30 lies in the red
        // half and x 50 in the blue half of the 80 px mosaic.
        assertEquals(Color.RED, mosaic.getPixel(30, 20));
        assertEquals(Color.BLUE, mosaic.getPixel(50, 20));
    }

    @Test
    public void tilesDrawWhatTheirEdgesTellAndHalfDiscs() {
        int[] colors = {Color.BLUE, Color.RED};
        // the stripes and the triangles' bases turned a quarter clockwise lie right, three quarters left
        for (NColorTile example : new NColorTile[]{new DiscreteGradientSquare(1), new IsocelesTriangleInSquare(1), new IsocelesTriangleInSquare(3)}) {
            NColorTile tile = example.cloneWithColors(colors);
            Bitmap drawn = draw(tile, 60);
            String name = example.getClass().getSimpleName();
            // The colour after each side's first stake must be the colour drawn 1 px inside that
            // side, at x 1 and x 58 of 60.
            assertEquals(name + " left", drawn.getPixel(1, 10), tile.getEdgeInfo(Edge.Location.LEFT).stakes.get(0).followingColor);
            assertEquals(name + " right", drawn.getPixel(58, 10), tile.getEdgeInfo(Edge.Location.RIGHT).stakes.get(0).followingColor);
        }
        // the half disc fills the circle up to the vertical diameter
        Bitmap halfDisc = draw(new HalfCircleInACircle(0).cloneWithColors(colors), 60);
        // In a 60 px circle of radius 30, row 9 is 21 from the centre, so the circle spans about
        // 30 ± 21. Columns 27 and 33 lie just either side of the diameter.
        assertEquals(Color.RED, halfDisc.getPixel(27, 9));
        assertEquals(Color.BLUE, halfDisc.getPixel(33, 9));
    }

    @Test
    public void tilesWithBorderAndShadowDrawOnTheAppsTarget() {
        // as a device does for the app: from Android 9 on, clips that replace the clip throw
        Object before = ReflectionHelpers.getStaticField(Canvas.class, "sCompatibilityVersion");
        setCanvasCompatibility(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion);
        try {
            Bitmap source = TestSupport.twoHalves(80, 40);
            for (String shape : new String[]{"Square", "Star", "Heart", "Circle", "Hexagon", "Cube", "Sphere", "DullSphere", "SquareSourceCrop", "CircleSourceCrop"}) {
                Parameters parameters = gridParameters(shape);
                parameters.tileParameters.drawBorder = true;
                parameters.tileParameters.drawShadow = true;
                Bitmap mosaic = new SubdivisableGridMosaicProducer(resolution(80), parameters, source).makeMosaic(task());
                // Sampled in the left and right quarters of the 80 px mosaic. The margin of 50
                // allows for border and shadow shading.
                int left = mosaic.getPixel(10, 10), right = mosaic.getPixel(70, 10);
                assertTrue(shape + " red left", Color.red(left) > Color.blue(left) + 50);
                assertTrue(shape + " blue right", Color.blue(right) > Color.red(right) + 50);
            }
            // a half transparent source crop over white keeps its transparency beside its shadow
            Parameters parameters = gridParameters("SquareSourceCrop");
            parameters.tileParameters.drawShadow = true;
            parameters.tileParameters.alpha.fieldStyle = Parameters.FieldStyle.CONSTANT;
            parameters.tileParameters.alpha.value = 0.5f;
            parameters.backgroundParameters.userColor = Color.WHITE;
            int centre = new SubdivisableGridMosaicProducer(resolution(80), parameters, source).makeMosaic(task()).getPixel(10, 10);
            // Red at half alpha over white gives about (255, 128, 128). Green above 40 shows the
            // white still comes through.
            assertTrue(Integer.toHexString(centre), Color.red(centre) > 200 && Color.green(centre) > 40);
        } finally {
            setCanvasCompatibility((Integer) before);
        }
    }

    @Test
    public void kMeansCentresAreTheMeansOfTheirLastGroups() {
        // black, dark grey and white: the grey goes with the black, mean 30
        int[] samples = new int[30];
        for (int i = 0; i < samples.length; i++) samples[i] = new int[]{Color.BLACK, Color.rgb(60, 60, 60), Color.WHITE}[i % 3];
        int[] greys = {Color.rgb(30, 30, 30), Color.WHITE};
        // the centres start at random, so that some runs take several passes
        for (int run = 0; run < 20; run++) {
            int[] centres = BitmapUtils.getKMeansColors(null, 2, samples, 0, 0, 0, 0);
            // Sorted because the centres come in any order. As signed ints, 0xFF1E1E1E is negative
            // and white is -1, so grey comes first.
            Arrays.sort(centres);
            assertArrayEquals(greys, centres);
        }
    }

    /** Makes the mosaic on a thread of its own, so that a producer that never ends fails the test. */
    private static Bitmap makeWithin(final MosaicProducer producer, final Bitmap source) throws InterruptedException {
        final Bitmap[] mosaic = new Bitmap[1];
        Thread thread = new Thread(() -> mosaic[0] = producer.makeMosaic(source));
        thread.setDaemon(true);
        thread.start();
        // The thread is a daemon and the limit is 60 seconds, so a producer that hangs fails the
        // test without keeping the JVM alive.
        thread.join(60000);
        assertFalse(producer.getClass().getSimpleName() + " never ends", thread.isAlive());
        return mosaic[0];
    }

    @Test
    public void randomPlacementOnALargerSourceEnds() throws Exception {
        // the source is four times the mosaic, so the clear spots found are small in source pixels
        Bitmap source = TestSupport.twoHalves(400, 200);
        Bitmap[] mosaic = new Bitmap[1];
        Thread run = new Thread(() -> mosaic[0] = new RandomPlacementMosaicProducer(resolution(100), new Parameters(), source).makeMosaic(task()));
        run.setDaemon(true);
        run.start();
        run.join(60000);
        assertFalse("still placing tiles", run.isAlive());
        assertEquals(100, mosaic[0].getWidth());
    }

    @Test
    public void halfToneLayersTakeNegativeAlphaAndWidening() {
        Bitmap source = TestSupport.twoHalves(100, 50);
        // cyan, magenta and yellow dots multiplied on white give red on red and blue on blue
        Parameters parameters = new Parameters();
        parameters.halfToneParameters.halfToneLayout = Parameters.HalfToneLayout.CYM_GRID;
        parameters.halfToneParameters.lineCount = 10;
        parameters.backgroundParameters.userColor = Color.WHITE;
        Bitmap mosaic = new HalfToneMosaicProducer(resolution(100), parameters, source).makeMosaic(task());
        int[] left = tally(mosaic, 0, 50);
        int[] right = tally(mosaic, 50, 100);
        assertTrue(left[0] > left[1] && right[1] > right[0]);
        // red, green and blue dots added at half alpha reach half of a channel at most
        parameters.halfToneParameters.halfToneLayout = Parameters.HalfToneLayout.RGB_GRID;
        parameters.halfToneParameters.alpha = 0.5f;
        parameters.backgroundParameters.userColor = Color.BLACK;
        mosaic = new HalfToneMosaicProducer(resolution(100), parameters, source).makeMosaic(task());
        int brightest = 0;
        for (int y = 0; y < mosaic.getHeight(); y++)
            for (int x = 0; x < mosaic.getWidth(); x++)
                brightest = Math.max(brightest, Math.max(Color.red(mosaic.getPixel(x, y)), Color.blue(mosaic.getPixel(x, y))));
        // Half alpha caps each channel near 255 / 2 = 127.5. 140 leaves room for rounding.
        assertTrue("brightest " + brightest, brightest < 140);
        // a spiral 1.5 times wider each turn reaches the corners of 400 x 400 in about 70 dots
        HalfToneMosaicProducer.SpiralPointPath spiral = new HalfToneMosaicProducer.SpiralPointPath(400, 400, 10, 1.5f);
        HalfToneMosaicProducer.Point point = new HalfToneMosaicProducer.Point(0, 0);
        int dots = 0;
        for (; spiral.hasNext(); dots++)
            spiral.next(point);
        // More than 50 dots shows the widening spiral still covers the area.
        assertTrue("dots " + dots, dots > 50);
    }

    private static Parameters gridParameters(String tile) {
        Parameters parameters = new Parameters();
        parameters.tileGenerationParameters = new Parameters.TileGenerationParameters[]{new Parameters.TileGenerationParameters(tile)};
        // Min and max tile counts are equal, so the sampled pixels fall in known tiles.
        parameters.subdivideParameters.minTileCount = 4;
        parameters.subdivideParameters.maxTileCount = 4;
        return parameters;
    }

    private static SuperParameters resolution(int largestDimension) {
        SuperParameters superParameters = new SuperParameters();
        superParameters.largestDimensionResolution = largestDimension;
        return superParameters;
    }

    private static Task task() {
        // A Task whose run does nothing, only to satisfy makeMosaic's parameter.
        return new Task() {
            @Override
            public void run() {
            }
        };
    }

    private static Bitmap draw(NColorTile tile, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        tile.setLocation(null, 0, 0, size, size, size, size);
        tile.draw(new Canvas(bitmap), new Paint(), null);
        return bitmap;
    }

    private static void setCanvasCompatibility(int apiLevel) {
        // Canvas.setCompatibilityVersion is hidden and reached through reflection.
        ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion", ReflectionHelpers.ClassParameter.from(int.class, apiLevel));
    }

    /**
     * Counts in columns from..to: pixels mostly red, mostly blue, of another colour than the source's red
     * and blue mixed with black or white, and unlike the mosaic's first pixel.
     */
    private static int[] tally(Bitmap mosaic, int from, int to) {
        // Index 0 counts red, 1 blue, 2 foreign colours, and 3 pixels unlike the first.
        int[] counts = new int[4];
        int[] row = new int[to - from];
        int first = mosaic.getPixel(0, 0);
        for (int y = 0; y < mosaic.getHeight(); y++) {
            // Rows are read one at a time into a buffer the width of the range.
            mosaic.getPixels(row, 0, row.length, from, y, row.length, 1);
            for (int c : row) {
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // Greys pass because all three channels are close, and pure red or blue passes
                // with green 0. (0, 200, 0) counts as foreign.
                if (g > 40 && (Math.abs(r - g) > 24 || Math.abs(b - g) > 24)) counts[2]++;
                else if (r > b + 100) counts[0]++;
                else if (b > r + 100) counts[1]++;
                // Counted apart from the colour tests, so every pixel unlike the first counts.
                if (c != first) counts[3]++;
            }
        }
        return counts;
    }
}
