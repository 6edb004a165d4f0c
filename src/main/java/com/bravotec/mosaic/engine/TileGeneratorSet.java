/*
 * Combines several generators behind the TileGenerator interface and returns either one member's
 * tile or the best-fitting tile across all members. Adding a member ORs its colour-sample flags
 * into the set's own flags.
 */
package com.bravotec.mosaic.engine;

import com.bravotec.util.Numeric;

import java.util.ArrayList;

public class TileGeneratorSet extends TileGenerator {

    protected ArrayList<TileGenerator> tileGenerators = new ArrayList<TileGenerator>();

    public TileGeneratorSet() {    }

    public void addTileGenerator(TileGenerator tileGenerator) {
        tileGenerators.add(tileGenerator);
        colorSampleFlags |= tileGenerator.colorSampleFlags;
    }

    public void remove(TileGenerator tileGenerator) {
        tileGenerators.remove(tileGenerator);
    }

    public void clear() {
        tileGenerators.clear();
    }

    public boolean contains(TileGenerator tileGenerator) {
        return tileGenerators.contains(tileGenerator);
    }

    /**
     * With probability tilePickRandomness, one randomly chosen generator decides the tile alone.
     * Otherwise every generator is asked in order and is passed the best fit found so far as its
     * bound, and the tile with the lowest tileFit wins. An empty set on this path returns null.
     */
    @Override
    public Tile getTile(ColorSample colorSample, float knownTileFit, TileAttributes tileAttributes) {
        Tile bestTile = null;
        if (tileAttributes.tilePickRandomness > 0 && Numeric.rndReal(1) < tileAttributes.tilePickRandomness) {
            int tileIndex = Numeric.rnd(tileGenerators.size());
            TileGenerator tileGenerator = tileGenerators.get(tileIndex);
            bestTile = tileGenerator.getTile(colorSample, (bestTile != null ? bestTile.tileFit : knownTileFit), tileAttributes);
        } else {
            // find the best tile among chosen tiles
            for (TileGenerator tileGenerator : tileGenerators) {
                Tile tile = tileGenerator.getTile(colorSample, (bestTile == null ? knownTileFit : bestTile.tileFit), tileAttributes);
                if (bestTile == null || (tile != null && tile.getTileFit() < bestTile.getTileFit())) {
                    bestTile = tile;
                }
            }
        }
        return bestTile;
    }
}
