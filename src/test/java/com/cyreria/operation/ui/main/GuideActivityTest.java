/*
 * Builds each guide activity through Robolectric's full setup and checks two things: the title
 * text view holds the guide's string resource, and the guide image's background was loaded from
 * the expected resource. The title helper reads that shared title view for both tests.
 */
package com.cyreria.operation.ui.main;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyreria.operation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The two guide screens: their title and their image. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void installGuideShowsItsTitleAndImage() {
        Activity guide = Robolectric.buildActivity(GuideConcentratorInstallActivity.class).setup().get();
        assertEquals(guide.getString(R.string.main_guide_concentrator_install), title(guide));
        ImageView image = guide.findViewById(R.id.iv_guide_concentrator_install);
        // The shadow of the background drawable records the resource id it was created from, so
        // the check compares ids rather than pixels.
        assertEquals(R.drawable.bg_guide_concentrator_install, shadowOf(image.getBackground()).getCreatedFromResId());
    }

    @Test
    public void commonProblemsGuideShowsItsImage() {
        Activity guide = Robolectric.buildActivity(GuideCommonProblemsActivity.class).setup().get();
        assertEquals(guide.getString(R.string.main_guide_common_problems), title(guide));
        // The common-problems screen looks up the install guide's image view id. Only the expected
        // background differs: a mipmap here instead of a drawable.
        ImageView image = guide.findViewById(R.id.iv_guide_concentrator_install);
        assertEquals(R.mipmap.bg_guide_common_problems, shadowOf(image.getBackground()).getCreatedFromResId());
    }

    private static String title(Activity guide) {
        return ((TextView) guide.findViewById(R.id.tv_title_text)).getText().toString();
    }
}
