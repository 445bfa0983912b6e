/*
 * Sends the typed text to the location server, lists the matches and returns the one the user
 * taps. search starts an XmlLoadTask and keeps it in myTask. Its finish callback passes the "l"
 * elements to showResults, which fills myResults in row order so a tap can find its entry. Only
 * the newest request may show results, and onDestroy cancels any request still running.
 */
package yo.host.ui.location.organizer;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

import rs.lib.locale.RsLocale;
import rs.lib.task.TaskEvent;
import rs.lib.task.Task;
import rs.lib.xml.XmlLoadTask;

import yo.app.R;
import yo.host.ui.YoAppCompatActivity;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.ServerLocationInfo;

/**
 * Finds locations by the start of their name on the location server (extraServerUrl?q=...) and
 * returns the one tapped as extraLocationId and extraName, with initialHomeSearch handed back. The
 * chosen location joins LocationInfoCollection.
 */
public class LocationSearchActivity extends YoAppCompatActivity {
    private String myServerUrl;
    private String myLanguage;
    /**
     * The request in flight, cancelled when a new search starts or the screen is destroyed.
     */
    private XmlLoadTask myTask;
    /**
     * Parallel to the visible rows and replaced whole on each reply.
     */
    private ArrayList<ServerLocationInfo> myResults = new ArrayList<ServerLocationInfo>();
    private ListView myListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myServerUrl = getIntent().getStringExtra("extraServerUrl");
        myLanguage = getIntent().getStringExtra("extraLanguage");
        setContentView(R.layout.location_search_layout);
        setTitle(RsLocale.get("Search"));
        final EditText text = (EditText) findViewById(R.id.search_text);
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's search or enter key, searches the
                // trimmed text and consumes the event.
                search(text.getText().toString().trim());
                return true;
            }
        });
        myListView = (ListView) findViewById(R.id.search_list);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(myResults.get(position));
            }
        });
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        // A query passed with the launch intent is searched at once.
        if (query != null) {
            text.setText(query);
            search(query);
        }
    }

    private void search(String query) {
        // Blank text or a missing server address sends nothing.
        if (query.length() == 0 || myServerUrl == null) return;
        if (myTask != null) myTask.cancel();
        // For example, "new york" with language "en" gives the server URL followed by
        // ?q=new%20york&lang=en. Without a language the lang part is left off.
        String url = myServerUrl + "?q=" + Uri.encode(query) + (myLanguage != null ? "&lang=" + myLanguage : "");
        final XmlLoadTask task = new XmlLoadTask(url);
        task.onFinishCallback = new Task.OnFinishListener() {
            public void onFinish(TaskEvent e) {
                // Checks the local task rather than myTask, so a superseded request that still
                // finishes shows nothing. The same holds for any reply that arrives after the
                // screen starts finishing.
                if (task.isCancelled() || isFinishing()) return;
                if (task.getError() != null) {
                    Toast.makeText(LocationSearchActivity.this, RsLocale.get("Network error"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The matches are the "l" elements anywhere under the document root, in document
                // order.
                showResults(task.getDom().getDocumentElement().getElementsByTagName("l"));
            }
        };
        myTask = task;
        task.start();
    }

    private void showResults(NodeList nodes) {
        myResults.clear();
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++) {
            ServerLocationInfo info = new ServerLocationInfo((Element) nodes.item(i));
            myResults.add(info);
            names.add(info.getName());
        }
        myListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void choose(ServerLocationInfo serverInfo) {
        // An id already known keeps its existing LocationInfo; otherwise the server entry is
        // added. The collection thus holds one entry per id.
        LocationInfo info = LocationInfoCollection.geti().get(serverInfo.getId());
        if (info == null) {
            info = new LocationInfo(serverInfo);
            LocationInfoCollection.geti().put(info);
        }
        Intent result = new Intent();
        result.putExtra("extraLocationId", info.getId());
        result.putExtra("extraName", info.getName());
        // Echoed back unchanged, or false when the launch intent lacked it.
        result.putExtra("initialHomeSearch", getIntent().getBooleanExtra("initialHomeSearch", false));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Marks a pending request cancelled, so the isCancelled check drops a late reply.
        if (myTask != null) myTask.cancel();
        super.onDestroy();
    }
}
