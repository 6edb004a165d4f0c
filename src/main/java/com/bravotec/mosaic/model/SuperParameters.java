/*
 * Plain mutable holder for one public int field, largestDimensionResolution, with no logic.
 */
package com.bravotec.mosaic.model;

public class SuperParameters {
    public int largestDimensionResolution;
}
