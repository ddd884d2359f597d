/*
 * Reuses the notices screen but fetches missatges.php and shows it with the messages adapter. A
 * tapped row still opens the page with its id through the inherited onItemClick.
 */
package com.sylavik.emontserrat;

import androidx.recyclerview.widget.RecyclerView;

/** The messages with the tutor, with their answered and read marks. */
public class AndroidXMLParsingActivityMessages extends AndroidXMLParsingActivity {

    @Override
    protected String pagina() {
        return "missatges.php";
    }

    @Override
    protected RecyclerView.Adapter adaptador() {
        // The base class calls this only after menuItems is filled.
        MyRecyclerViewAdapterMessages adapter = new MyRecyclerViewAdapterMessages(this, menuItems);
        adapter.setClickListener(this);
        return adapter;
    }
}
