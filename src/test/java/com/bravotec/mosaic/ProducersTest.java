package com.bravotec.mosaic;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravotec.util.GridCircleContainer;
import com.bravotec.util.Numeric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
            Bitmap mosaic = ((MosaicProducer) c[0]).makeMosaic(c[0] instanceof RandomMosaicProducer ? small : source);
            assertEquals(name, c[1], mosaic.getWidth());
            assertEquals(name, c[2], mosaic.getHeight());
            int[] left = tally(mosaic, 0, mosaic.getWidth() / 2);
            int[] right = tally(mosaic, mosaic.getWidth() / 2, mosaic.getWidth());
            assertEquals(name + " uses colours not from the source", 0, left[2] + right[2]);
            assertTrue(name + " is one flat colour", left[3] + right[3] > 0);
            assertTrue(name + " keeps red left, blue right", !(Boolean) c[3] || left[0] > left[1] && right[1] > right[0]);
        }
    }

    @Test
    public void randomPlacementGivesUpMarginTilesAndRandomPicksStayInRange() throws Exception {
        // 3 by 3 tiles of 10 with a margin of 10: the middle tile alone is inside, and a circle fills it
        GridCircleContainer grid = new GridCircleContainer(30, 30, 10, 10, 50);
        grid.addCircle(15, 15, 10);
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
            for (int c : pixels) assertTrue(producer.getClass().getSuperclass().getSimpleName(), Color.green(c) < 200);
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
        thread.join(60000);
        assertFalse(producer.getClass().getSimpleName() + " never ends", thread.isAlive());
        return mosaic[0];
    }

    /**
     * Counts in columns from..to: pixels mostly red, mostly blue, of another colour than the source's red
     * and blue mixed with black or white, and unlike the mosaic's first pixel.
     */
    private static int[] tally(Bitmap mosaic, int from, int to) {
        int[] counts = new int[4];
        int[] row = new int[to - from];
        int first = mosaic.getPixel(0, 0);
        for (int y = 0; y < mosaic.getHeight(); y++) {
            mosaic.getPixels(row, 0, row.length, from, y, row.length, 1);
            for (int c : row) {
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                if (g > 40 && (Math.abs(r - g) > 24 || Math.abs(b - g) > 24)) counts[2]++;
                else if (r > b + 100) counts[0]++;
                else if (b > r + 100) counts[1]++;
                if (c != first) counts[3]++;
            }
        }
        return counts;
    }
}
