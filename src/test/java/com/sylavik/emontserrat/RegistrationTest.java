/*
 * Tests start-up routing through MainActivity. With no stored user the app opens RegisterActivity.
 * Registering posts the name, phone and push token to SchoolServer, opens MenuInici and remembers
 * the user. A failed post still opens the menu but asks again at the next start. A blank field is
 * refused, and missing Play services shows Google's dialog.
 */
package com.sylavik.emontserrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class RegistrationTest extends Device {

    @Test
    public void noStoredUserGoesToRegistration() {
        launch(null, null);
        assertTrue(next() instanceof RegisterActivity);
    }

    @Test
    public void registersOnTheServerAndRemembersTheUser() {
        // The token is delivered before registration so that the post can carry it as regId.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        launch(null, null);
        Activity register = next();
        ((EditText) register.findViewById(R.id.nom)).setText("Anna");
        ((EditText) register.findViewById(R.id.telefon)).setText("600111222");
        register.findViewById(R.id.registra).performClick();

        Activity main = next();
        assertTrue(main instanceof MainActivity);
        // SchoolServer keys the posts by phone.
        Map<String, String> posted = server.registered.get("600111222");
        assertEquals("Anna", posted.get("nom"));
        assertEquals("token-1", posted.get("regId"));
        assertTrue(next() instanceof MenuInici);

        // the next start goes straight to the menu
        launch(null, null);
        assertTrue(next() instanceof MenuInici);
    }

    @Test
    public void failedRegistrationIsAskedForAgainAtTheNextStart() {
        // With the server down the register post fails, yet the menu still opens.
        server.stop();
        launch("Anna", "600111222");
        assertTrue(next() instanceof MenuInici);

        // Because the failed registration was not remembered, a launch without extras shows the
        // form again.
        launch(null, null);
        assertTrue(next() instanceof RegisterActivity);
    }

    @Test
    public void emptyFieldIsRefused() {
        launch(null, null);
        Activity register = next();
        ((EditText) register.findViewById(R.id.nom)).setText("Anna");
        register.findViewById(R.id.registra).performClick();

        assertEquals(register.getString(R.string.falten_dades), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        assertFalse(register.isFinishing());
    }

    @Test
    public void withoutPlayServicesShowsGooglesDialogAndGoesNowhere() {
        // Device.setUp sets this back to SUCCESS for the next test.
        ShadowGoogleApiAvailability.status = ConnectionResult.SERVICE_MISSING;
        launch("Anna", "600111222");
        assertNull(next());
        assertNotNull(ShadowDialog.getLatestDialog());
        // Nothing reached the server, because the app stopped at the dialog.
        assertTrue(server.registered.isEmpty());
    }
}
