/*
 * Enumerates the five algorithm kinds that model code can choose between.
 */
package com.bravotec.mosaic.model;

public enum Algo {
    GRID, RANDOM, CRISSCROSS, SUBSAMPLING, HALFTONE
}
