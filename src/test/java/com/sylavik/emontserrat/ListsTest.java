/*
 * Tests the three list screens against rows.txt for the phone 600111222. It checks each row's
 * texts, icons and badge, that a reused row holder is cleared, the URL a tapped row opens, and
 * that the list is empty when the server is down.
 */
package com.sylavik.emontserrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class ListsTest extends Device {

    /**
     * RecyclerView adds its child views only during layout, so without this measure and layout
     * getChildCount would be 0.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Shows which drawable resource the envelope ImageView was given.
        return shadowOf(((ImageView) row.findViewById(R.id.imatge_sobre)).getDrawable()).getCreatedFromResId();
    }

    /** A row view that showed one row and is reused, as on scrolling, for a row without a sender. */
    private static void assertReusedRowIsPlain(RecyclerView list, int from, int to) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        // Binding row from first leaves whatever that row sets, so the checks pass only if binding
        // row to clears the badge and the icon instead of skipping them.
        adapter.bindViewHolder(holder, from);
        adapter.bindViewHolder(holder, to);
        assertNull(holder.itemView.findViewById(R.id.pastilla).getBackground());
        assertNull(((ImageView) holder.itemView.findViewById(R.id.imatge_sobre)).getDrawable());
    }

    @Test
    public void comunicatsShowsTheNoticesForThisPhone() {
        tap(menu(), "Comunicats");
        Activity comunicats = next();
        RecyclerView list = list(comunicats);
        // Expects three notice rows for this phone in the data file.
        assertEquals(3, list.getChildCount());

        View read = list.getChildAt(0);
        assertEquals("Sortida al museu", text(read, R.id.descripcio));
        assertEquals(comunicats.getString(R.string.imatge_adjunta), text(read, R.id.txt_imatgeadjunta));
        assertEquals(R.drawable.ico_sobre_on, icon(read));
        // The first row is read: it shows the attachment label, the open envelope and the
        // customshape2 badge.
        assertEquals(R.drawable.customshape2, shadowOf(read.findViewById(R.id.pastilla).getBackground()).getCreatedFromResId());

        View unread = list.getChildAt(1);
        assertEquals("", text(unread, R.id.txt_imatgeadjunta));
        assertEquals(R.drawable.ico_sobre, icon(unread));
        assertReusedRowIsPlain(list, 0, 2);

        unread.performClick();
        // The list URL plus "&id=2", the id of the second row.
        assertEquals("http://www.schoolapp.example/app_school/comunicats.php?tel=600111222&id=2",
                next().getIntent().getStringExtra("URL"));
    }

    @Test
    public void agendaShowsTheSchoolsAgenda() {
        tap(menu(), "Agenda");
        View row = list(next()).getChildAt(0);
        assertEquals("Festival de Nadal", text(row, R.id.descripcio));
        assertEquals("20/12/2026", text(row, R.id.data));
    }

    @Test
    public void tutorMarksAnsweredAndReadMessages() {
        tap(menu(), "Tutor");
        RecyclerView list = list(next());
        assertEquals(R.drawable.ico_resposta, icon(list.getChildAt(0)));
        assertEquals(R.drawable.ico_doblecheck, icon(list.getChildAt(1)));
        assertReusedRowIsPlain(list, 0, 2);
    }

    @Test
    public void failedFetchLeavesAnEmptyList() {
        Activity menu = menu();
        // The server is stopped after the menu has opened, so only the list fetch fails.
        // CarregaXML then yields an empty list, and an adapter with zero items is still set.
        server.stop();
        tap(menu, "Comunicats");
        Activity comunicats = next();
        assertEquals(0, list(comunicats).getAdapter().getItemCount());
        // Nothing else is started when the fetch fails.
        assertNull(next());
    }
}
