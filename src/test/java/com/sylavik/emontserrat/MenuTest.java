/*
 * Tests where the menu buttons lead. School pages load in WebViewDialogActivity, whose URL is read
 * from Robolectric's WebView shadow, and the Documents page carries the stored phone
 * Base64-encoded. A link outside the school site goes out as an ACTION_VIEW intent, and Back
 * leaves only on a second press made soon after the first.
 */
package com.sylavik.emontserrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MenuTest extends Device {

    private String loadedUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void schoolPageOpensInTheApp() {
        tap(menu(), "Calendari");
        assertEquals("http://www.schoolapp.example/app_school/infocaps_android.php?id=11875", loadedUrl(next()));
    }

    @Test
    public void familyPageIsKeyedByTheStoredPhone() {
        tap(menu(), "Documents");
        // Base64.DEFAULT ends its output with a newline, so the expected URL contains that newline
        // too.
        String phone = Base64.encodeToString("600111222".getBytes(), Base64.DEFAULT);
        assertEquals("https://www.schoolapp.example/app_school/documents.php?tel=" + phone, loadedUrl(next()));
    }

    @Test
    public void outsideLinkOpensTheBrowser() {
        tap(menu(), "Moodle");
        // Read directly rather than through next(), because start() cannot handle an intent
        // without a component.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://agora-eoi.xtec.cat/exampleschool/moodle/", intent.getDataString());
    }

    @Test
    public void secondBackLeaves() {
        Activity menu = menu();
        menu.onBackPressed();
        // The first Back only shows the exit toast.
        assertEquals(menu.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());

        // after 3 s a back only shows the message again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}
