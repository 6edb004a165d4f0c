/*
 * Unchecked exception thrown by Task.reportProgress once cancel() has been called.
 */
package com.bravotec.mosaic.engine;

public class TaskCanceledException extends RuntimeException {
    static final long serialVersionUID = 1L;
}
