/*
 * Checks a first launch on the seeded database. The start destination is the list screen, titled
 * with the seeded list. The drawer's recycler shows that one list once it is laid out by hand. The
 * empty-list message is visible because the list has no items.
 */
package com.widget.android.todowigdetapp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheNewestListAndTheDrawerListsEveryList() {
        MainActivity activity = launchMain();
        assertEquals(R.id.listFragment, activity.navController.getCurrentDestination().getId());
        assertEquals("To-do List", activity.getSupportActionBar().getTitle());
        RecyclerView drawer = activity.findViewById(R.id.recycler_view_drawer);
        idleUntil(() -> drawer.getAdapter().getItemCount() == 1);
        // No real layout pass runs in the test, so the recycler is measured and laid out by hand;
        // until then getChildAt(0) returns null.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 400, 800);
        assertEquals("To-do List", ((TextView) drawer.getChildAt(0).findViewById(R.id.drawer_text_row)).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_empty_textview).getVisibility());
    }
}
