/*
 * Starts Main2Activity and checks that the first child of its layout's root view group is a
 * TextView reading "Test screen".
 */
package com.prisanex.application.Test;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTest;

public class Main2ActivityTest extends AppTest {

    @Test
    public void showsTheTestScreen() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // The casts fail with ClassCastException if the layout root is not a ViewGroup.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Test screen", ((TextView) root.getChildAt(0)).getText().toString());
    }
}
