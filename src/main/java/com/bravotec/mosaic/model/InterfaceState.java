/*
 * Names the two interface states, NORMAL and CROPPING, for model code.
 */
package com.bravotec.mosaic.model;

public enum InterfaceState {NORMAL, CROPPING}
