/*
 * Decides at launch where the user goes and registers the device with the school server. onCreate
 * checks Google Play services, then reads the messaging token and any saved name and phone from
 * default SharedPreferences. When a name and phone arrive in the launching intent, it saves them
 * and starts GuardaRegistreServidor, whose background call to registroServidor saves the token and
 * sends a form-encoded POST through post. If that fails, onPostExecute drops the saved name so
 * registration is asked for again. The activity then hands over to MenuInici when a name and phone
 * are known, otherwise to RegisterActivity, and finishes.
 */
package com.sylavik.emontserrat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    static final String TAG = "PROVADemo GCM";

    private Context context;

    private String regid;    
    /**
     * Preference keys: registration_id is also written by MyFirebaseMessagingService and telefon
     * is read by MenuInici, so the strings must stay in step.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_USER = "nom";
    private static final String PROPERTY_TELEFON = "telefon";
    private static final String PROPERTY_CODI = "codi";

    /**
     * Request code passed along with the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Static so the values outlive this activity, which finishes inside onCreate; nom and telefon
     * come from the launching intent, nom_prefs and tel_prefs from preferences, and codi is sent
     * as it stands.
     */
    public static String nom;
    public static String telefon;
    public static String codi;
    public static String nom_prefs;
    public static String tel_prefs;
    public static String codi_prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Application context rather than the activity, so onPostExecute can still use it after
        // finish() has run.
        context = getApplicationContext();

        Intent intent = getIntent();
        nom = intent.getStringExtra("nom");
        telefon = intent.getStringExtra("telefon");

        if (checkPlayServices()) {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            regid = settings.getString(PROPERTY_REG_ID, null);

            nom_prefs = settings.getString(PROPERTY_USER, null);
            tel_prefs = settings.getString(PROPERTY_TELEFON, null);

            Log.i("REGID", "REGID: " + regid);

            // Goes on to the menu when either a saved name and phone or a fresh pair from the
            // intent exists; a name without its phone, or the reverse, counts as missing. Example:
            // nothing saved but the intent carries both, so the pair is registered and saved
            // before the menu opens.
            if ((nom_prefs != null && tel_prefs != null) || (telefon != null && nom != null))
            {
                // nom and telefon received in the intent: register them on the server
                if (telefon !=null && nom !=null)
                {
                    // The task runs off the main thread, but its onPostExecute runs on the main
                    // thread only after onCreate returns, so the commits below always land before
                    // a failure can remove the saved name.
                    new GuardaRegistreServidor().execute(nom, telefon, codi, regid);
                    //guardem currentuser
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putString(PROPERTY_TELEFON, telefon);
                    editor.putString(PROPERTY_USER, nom);
                    editor.commit();
                }
                // finish() drops this activity from the back stack, so going back from the next
                // screen does not return here.
                Intent i = new Intent(this, MenuInici.class);
                startActivity(i);
                finish();
            }
            else
            {
                Intent i = new Intent(this, RegisterActivity.class);
                startActivity(i);
                finish();
            }
        } else {
            // Without Play services nothing is read or started and this activity stays open;
            // checkPlayServices has already shown a dialog when the user can fix the error.
            Log.i(TAG, "No se ha encontrado Google Play Services.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks again each time the activity comes back, so a resolvable-error dialog can
        // reappear; the result is not used here.
        checkPlayServices();

    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; for any other code it returns false, first
     * showing the platform's fix-it dialog when the code is user-resolvable.
     */
    private boolean checkPlayServices() {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();

            }
            return false;
        }
        return true;
    }

    /**
     * Runs on the background thread of GuardaRegistreServidor. It saves the token locally whatever
     * the outcome, then posts the four values plus usu_pk, and returns false only when post throws
     * IOException, which covers network errors and any reply other than HTTP 200.
     */
    private boolean registroServidor(String nom, String telefon, String codi, String regid) {
        boolean ok = true;
        // Envia en un HashMap con clave-valor el usuario y regId
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("regId", regid);
        paramsMap.put("telefon", telefon);
        paramsMap.put("nom", nom);
        paramsMap.put("codi", codi);

        paramsMap.put("usu_pk", "YOUR_USU_PK");



        // let's store in SharedPreferences too
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Log.d(TAG, "Guardem regId2:" + regid);
        SharedPreferences.Editor editor = settings.edit();
        // A null regid removes the key, since SharedPreferences treats putString with null as
        // remove.
        editor.putString(PROPERTY_REG_ID, regid);
        editor.commit();

        // and post to server
        try {
            post("http://www.schoolapp.example/app_escoles/register.php", paramsMap);
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        }

        return ok;
    }

    /**
     * Takes nom, telefon, codi and regid, in that order, as its four string arguments.
     */
    private class GuardaRegistreServidor extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... val) {
            boolean ok = registroServidor(val[0], val[1], val[2], val[3]);
            Log.d(TAG, "Guardem dades POST: registration_id=" + regid);
            // An empty string marks success and null marks failure; onPostExecute only tests for
            // null.
            return ok ? "" : null;
        }

        @Override
        protected void onPostExecute(String result) {
            // the server never got the user: ask for the registration again at the next start
            if (result == null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PROPERTY_USER).commit();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Issues a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params request parameters.
     *
     * @throws IOException propagated from POST.
     */
    private static void post(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        // A malformed endpoint becomes IllegalArgumentException, which is not an IOException and
        // so passes through the catch in registroServidor.
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }

        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            // Each pair becomes key=value with only the value URL-encoded as UTF-8, and a null
            // value is sent as the text null; pairs are joined by & in HashMap order. Example: nom
            // Anna Puig and telefon 600 give nom=Anna+Puig&telefon=600, or the same pairs
            // reversed.
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();

        Log.v(TAG, "Posting '" + body + "' to " + url);
        // Once the values are URL-encoded the body is plain ASCII when the keys are, so this byte
        // count is the length announced below.
        byte[] bytes = body.getBytes();

        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The fixed length must be set before getOutputStream opens the connection; it makes
            // the request carry a Content-Length instead of being chunked.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            // handle the response
            int status = conn.getResponseCode();
            // Only 200 counts as success; any other status, including other 2xx codes, is turned
            // into IOException.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // Runs on success and after every exception, releasing the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
