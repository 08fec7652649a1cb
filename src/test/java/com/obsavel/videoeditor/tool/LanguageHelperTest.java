/*
 * With the device locale set to zh-CN, checks that LanguageHelper.init keeps the device language
 * until mode 1 is stored, and that a later init switches to English. The test expects
 * AppUtils.isAdAllowed to be false for zh-CN and true for en, and shouldSkipAd to be true right
 * after the switch.
 */
package com.obsavel.videoeditor.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obsavel.videoeditor.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LanguageHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "zh-rCN")
    public void englishChoiceIsAppliedAndSkipsOneAdLoad() {
        LanguageHelper.init(context);
        assertEquals("zh-CN", AppUtils.getLangCountry(context));
        assertFalse(AppUtils.isAdAllowed(context));

        // The stored mode is checked only after init runs again, so the test does not show whether
        // setLanguageMode alone changes the locale.
        LanguageHelper.setLanguageMode(context, 1);
        LanguageHelper.init(context);
        assertEquals("en", AppUtils.getLangCountry(context));
        assertTrue(AppUtils.isAdAllowed(context));

        assertTrue(LanguageHelper.shouldSkipAd(context));
    }
}
