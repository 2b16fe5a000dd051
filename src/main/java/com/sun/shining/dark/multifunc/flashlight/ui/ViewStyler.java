/*
 * Builds state-dependent backgrounds in code. Each public method picks the Android state
 * attribute, and one helper pairs that state's image with a fallback image.
 */
package com.sun.shining.dark.multifunc.flashlight.ui;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class ViewStyler {

    /**
     * The view shows selectedRes while it is selected and normalRes otherwise.
     */
    public static void setSelectedBackground(Context context, View view, int normalRes, int selectedRes) {
        setStateBackground(context, view, android.R.attr.state_selected, normalRes, selectedRes);
    }

    /**
     * The view shows pressedRes while it is pressed and normalRes otherwise.
     */
    public static void setPressedBackground(Context context, View view, int normalRes, int pressedRes) {
        setStateBackground(context, view, android.R.attr.state_pressed, normalRes, pressedRes);
    }

    private static void setStateBackground(Context context, View view, int state, int normalRes, int stateRes) {
        // A new StateListDrawable is built on each call and replaces whatever background the view
        // had before.
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match, so the state entry must be
        // added first. The empty set added next matches every state; added first, it would hide
        // the state image for good.
        drawable.addState(new int[]{state}, context.getDrawable(stateRes));
        drawable.addState(new int[]{}, context.getDrawable(normalRes));
        // The view picks the entry for its present state, so if it is already selected or pressed
        // it shows stateRes at once.
        view.setBackground(drawable);
    }
}
