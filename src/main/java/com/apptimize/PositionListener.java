/*
 * Declares one callback that receives a view object and an integer position.
 */
package com.apptimize;

public interface PositionListener {
    public void onPosition(Object view, int position);
}
