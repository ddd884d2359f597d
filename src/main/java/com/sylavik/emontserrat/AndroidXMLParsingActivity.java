/*
 * Builds the list URL from the server base, the page that pagina() names and the phone stored
 * under "telefon" in the default shared preferences, then fetches it off the main thread with
 * CarregaXML. getItems turns the XML into one map per <item>, and onPostExecute appends these rows
 * to menuItems before it installs the adapter from adaptador(). Subclasses change the page and the
 * row layout by overriding those two methods. A tapped row opens WebViewDialogActivity on the same
 * URL with that row's id added, and a failed fetch is logged and shows an empty list.
 */
package com.sylavik.emontserrat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Comunicats: the school's notices for the stored phone, fetched as XML from the school server.
 * The agenda and the tutor's messages are the same list from another page.
 */
public class AndroidXMLParsingActivity extends AppCompatActivity
        implements MyRecyclerViewAdapter.ItemClickListener, MyRecyclerViewAdapterMessages.ItemClickListener {

    static final String TAG = "XMLParsing";

    // the keys the adapters read; a row without img keeps it absent
    static final String[] KEYS = {"id", "data", "desc", "llegit", "remitent", "demanaresposta", "resposta"};

    /**
     * Filled once, in onPostExecute, and handed to the adapter, so an adapter position in
     * onItemClick indexes straight into it.
     */
    ArrayList<HashMap<String, String>> menuItems = new ArrayList<>();
    /**
     * Kept so that onItemClick can add "&id=" to the exact address the list came from.
     */
    String url;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With "telefon" set to 600111222, the comunicats page gives
        // .../comunicats.php?tel=600111222. With no stored phone, getString returns null and the
        // concatenation writes the text null.
        url = "http://www.schoolapp.example/app_school/" + pagina() + "?tel=" + prefs.getString("telefon", null);
        // The network call runs on a background thread, and the RecyclerView has no adapter until
        // onPostExecute sets one.
        new CarregaXML().execute(url);
    }

    // the school server's page for this list
    protected String pagina() {
        return "comunicats.php";
    }

    /**
     * Called only from onPostExecute, after menuItems is filled. The activity implements both
     * click-listener interfaces, so each adapter variant can report taps back to it.
     */
    protected RecyclerView.Adapter adaptador() {
        MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(this, menuItems);
        adapter.setClickListener(this);
        return adapter;
    }

    /**
     * With the comunicats URL and a row whose id is 2, this opens
     * ...comunicats.php?tel=600111222&id=2.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent in = new Intent(this, WebViewDialogActivity.class);
        in.putExtra("URL", url + "&id=" + menuItems.get(position).get("id"));
        startActivity(in);
    }

    /**
     * doInBackground runs on a worker thread, and onPostExecute receives its result on the main
     * thread.
     */
    private class CarregaXML extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... val) {
            try {
                return getItems(val[0]);
            } catch (IOException | XmlPullParserException e) {
                Log.e(TAG, "No s'ha pogut carregar " + val[0], e);
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> items) {
            // Rows are added before the adapter is built, so the adapter sees the whole list when
            // it is attached.
            menuItems.addAll(items);
            recyclerView.setAdapter(adaptador());
        }
    }

    /** Fetches the list and makes a row of each &lt;item&gt;, keyed by its child elements. */
    static ArrayList<HashMap<String, String>> getItems(String address) throws IOException, XmlPullParserException {
        // This is a blocking call, so it must run off the main thread, as CarregaXML runs it.
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            int status = conn.getResponseCode();
            // Any status other than 200, redirects included, becomes an IOException, which the
            // caller turns into an empty list.
            if (status != 200) {
                throw new IOException("Get failed with error code " + status);
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(conn.getInputStream(), "UTF-8");

            ArrayList<HashMap<String, String>> items = new ArrayList<>();
            HashMap<String, String> item = null;
            // Only start tags matter. Text and end tags are skipped, and nextText below consumes
            // each field's text itself.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("item")) {
                    item = new HashMap<>();
                    // Every KEYS entry starts as an empty string, so a row missing a field reads
                    // "" instead of null.
                    for (String key : KEYS) {
                        item.put(key, "");
                    }
                    // The row is added before its fields are read and is filled in place by the
                    // branch below.
                    items.add(item);
                } else if (item != null) {
                    item.put(parser.getName(), parser.nextText());
                }
            }
            return items;
        } finally {
            // Runs on success and on failure, so the connection is always released.
            conn.disconnect();
        }
    }
}
