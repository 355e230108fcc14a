package com.cynefen.meinschatz.helper;

import android.view.Gravity;
import android.widget.TextView;

/**
 * Layout adjustments shared by several screens.
 */
public class LayoutHelper {

    private LayoutHelper(){
        //NULL - make sure no object is created
    }

    /**
     * Centres the text of the view horizontally and vertically; called again after the text
     * changed.
     */
    public static void CenterTextView(TextView textView){

        textView.setGravity(Gravity.CENTER);
    }
}
