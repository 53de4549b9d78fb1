/*
 * Opens the about screen from the drawer, with the server unreachable, and checks the version line
 * and the intent each button starts. The intents are taken back from the shadow activity one at a
 * time, in the order they were started.
 */
package com.garvalix.quran_hakim.view.main.ui;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.garvalix.quran_hakim.AppTestBase;
import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.view.main.QuranHakimActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTestBase {

    @Test
    public void aboutShowsTheVersionAndItsButtonsSendTheirIntents() throws Exception {
        // The about screen does not use the sura list, so the server is made unreachable.
        serverUnreachable();
        QuranHakimActivity activity = startMainActivity().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.list_navigation_about, 0);
        idle();
        View about = activity.getSupportFragmentManager().findFragmentByTag("AboutFragmentBase").getView();
        // The version line is the version label string, a space, then the version name.
        assertEquals(app.getString(R.string.version_text) + " 1.0.0",
                ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        ShadowActivity shadow = shadowOf(activity);

        about.findViewById(R.id.rate_button).performClick();
        // Each getNextStartedActivity call takes the next started intent, so each check has to
        // follow its own click.
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link is built from the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.garvalix.quran_hakim", rate.getDataString());
        about.findViewById(R.id.web_button).performClick();
        assertEquals(app.getString(R.string.website_url), shadow.getNextStartedActivity().getDataString());
        about.findViewById(R.id.youtube_button).performClick();
        Intent youtube = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals(app.getString(R.string.youtube_url), youtube.getDataString());

        about.findViewById(R.id.share_button).performClick();
        // Share goes through a chooser. The wrapped send intent is read from EXTRA_INTENT, and its
        // text must contain the app link string.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_url_android)));
    }
}
