/*
 * Main menu screen: it shows the menu layout, and each public method taking a View is a tap
 * handler that opens one destination. Most handlers start WebViewDialogActivity with the page
 * address in the URL extra. A few open the message list screens, and several hand an address to
 * the system with ACTION_VIEW so another app shows it. Handlers that need the user's identity read
 * the phone saved under telefon by MainActivity and send it either raw or Base64-encoded. Back
 * must be pressed twice within three seconds to close the screen.
 */
package com.sylavik.emontserrat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MenuInici extends AppCompatActivity {

    /**
     * True during the three seconds after a first back press; while it is true, a second press
     * finishes the activity.
     */
    private Boolean exit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu);

    }

    public void MostraHoraris(View v){
    }

    /**
     * WebViewDialogActivity reads the address from the URL extra; every handler below that opens
     * it follows the same pattern.
     */
    public void MostraEOIBD(View v){
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "http://www.schoolapp.example/app_school/infocaps_android.php?id=11874");
        startActivity(in);
    }

    public void MostraMesEOI(View v){
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "http://www.schoolapp.example/app_school/infocaps_android.php?id=11881");
        startActivity(in);
    }

    /**
     * Opens the list screen directly, with no extras.
     */
    public void MostraComunicats(View v){
        Intent in = new Intent(this, AndroidXMLParsingActivity.class);
        startActivity(in);
    }

    public void MostraCalendari(View v){
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "http://www.schoolapp.example/app_school/infocaps_android.php?id=11875");
        startActivity(in);
    }

    public void MostraElsVespres(View v){
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "http://www.schoolapp.example/app_school/infocaps_android.php?id=11882");
        startActivity(in);
    }

    public void MostraAgenda(View v){
        // Opens the agenda list screen, also without extras.
        Intent in = new Intent(this, AndroidXMLParsingActivityAgenda.class);
        startActivity(in);
    }

    public void MostraTutor(View v){
        Intent in = new Intent(this, AndroidXMLParsingActivityMessages.class);
        startActivity(in);
    }

    public void MostraWeb(View v){
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "http://www.schoolapp.example/app_school/infocaps_android.php?id=12336");
        startActivity(in);
    }

    public void MostraAMPA(View v){
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "http://www.schoolapp.example/app_school/infocaps_android.php?id=12337");
        startActivity(in);
    }

    public void MostraContacta(View v){
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "http://www.schoolapp.example/app_school/contacta.php");
        startActivity(in);
    }


    /**
     * The phone goes into the query as stored, without encoding; if none was saved, the string
     * concatenation inserts the text null.
     */
    public void MostraAlumnes(View v){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String telefon = prefs.getString("telefon", null);

        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "http://www.schoolapp.example/app_school/alumnes.php?tel=" + telefon);
        startActivity(in);
    }

    public void MostraInfo(View v){
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "http://www.schoolapp.example/app_school/infocaps_android.php?id=12342");
        startActivity(in);
    }

    public void MostraMenjador(View v){
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "http://www.schoolapp.example/app_school/infocaps_android.php?id=12339");
        startActivity(in);
    }

    public void MostraExtraescolars(View v){
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "http://www.schoolapp.example/app_school/infocaps_android.php?id=12341");
        startActivity(in);
    }

    public void MostraVoluntariat(View v){
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "http://www.schoolapp.example/app_school/infocaps_android.php?id=12338");
        startActivity(in);
    }

    /**
     * Base64-encodes the bytes of the stored phone before putting it in the query; for example 600
     * becomes NjAw. A phone must already be saved under telefon, because getBytes is called on it
     * directly.
     */
    public void MostraDocuments(View v){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String telefon = prefs.getString("telefon", null);
        String urlstring = Base64.encodeToString(telefon.getBytes(), Base64.DEFAULT);
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "https://www.schoolapp.example/app_school/documents.php?tel=" + urlstring);
        Log.i("URL", "https://www.schoolapp.example/app_school/documents.php?tel=" + urlstring);
        startActivity(in);

    }

    public void MostraAutoritzacions(View v){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String telefon = prefs.getString("telefon", null);
        String urlstring = Base64.encodeToString(telefon.getBytes(), Base64.DEFAULT);
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "https://www.schoolapp.example/app_school/documents_autoritzacions.php?tel=" + urlstring);
        Log.i("URL", "https://www.schoolapp.example/app_school/documents_autoritzacions.php?tel=" + urlstring);
        startActivity(in);

    }

    /**
     * Uses the same encoding as MostraDocuments, but the value goes in the s parameter.
     */
    public void MostraProfessorat(View v){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String telefon = prefs.getString("telefon", null);
        String urlstring = Base64.encodeToString(telefon.getBytes(), Base64.DEFAULT);
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "https://www.schoolapp.example/app_school/acces_professorat.php?s=" + urlstring);
        startActivity(in);

    }

    public void MostraPagaments(View v){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String telefon = prefs.getString("telefon", null);
        String urlstring = Base64.encodeToString(telefon.getBytes(), Base64.DEFAULT);
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "https://www.schoolapp.example/app_school/payment_menu.php?s=" + urlstring);
        startActivity(in);
    }

    /**
     * ACTION_VIEW lets the system pick an app for the address, so the user leaves this app; the
     * handlers below built the same way behave alike.
     */
    public void MostraSeguiment(View v){

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://seguiment.school.example/usuaris/login/")));

    }

    public void MostraInstagram(View v){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.instagram.com/exampleschool/")));
    }

    public void MostraMoodle(View v){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://agora-eoi.xtec.cat/exampleschool/moodle/")));
    }

    public void MostraNotes(View v){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.informaticacentros.com/centrosnet/ultralogin.php?tcentro=EOI&centro=B01")));
    }

    public void MostraXarxes(View v){
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "http://www.schoolapp.example/app_school/infocaps_android.php?id=12297");
        startActivity(in);
    }

    public void MostraServeis(View v){
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", "http://www.schoolapp.example/app_school/infocaps_android.php?id=11892");
        startActivity(in);
    }

    public void MostraTwitter(View v){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.twitter.com/ExampleSchool")));
    }

    public void MostraFacebook(View v){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/ExampleSchool/")));
    }

    public void MostraAlexia(View v){
        // Opens the school-hosted page in an outside app instead of WebViewDialogActivity.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.schoolapp.example/app_school/alexia.php")));
    }

    /**
     * Reports whether a package is present: getPackageInfo throws NameNotFoundException for an
     * unknown name, and that is turned into false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    protected void onDestroy() {
        super.onDestroy();


    }

    /**
     * The first press shows the exit toast and arms exit; a Runnable posted to a Handler disarms
     * it after 3000 ms. Example: presses at 0 s and 2 s close the screen, while presses at 0 s and
     * 4 s only show the toast twice.
     */
    public void onBackPressed() {
        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, R.string.exit,
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // The Handler is created on the main thread, so the reset runs there too and exit is
            // only touched from that thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }
    }

}
