package com.landario.ruvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    @Test
    public void startWithNothingStoredEndsOnSignIn() throws Exception {
        Activity screen = AppRun.start();

        assertEquals(SigninActivity.class, screen.getClass());
        assertTrue(screen.findViewById(R.id.et_id).isShown());
        assertTrue(screen.findViewById(R.id.btn_next).isShown());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_country_code).getVisibility());
    }
}
