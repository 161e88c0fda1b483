package garlator.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.github.droidfu.activities.BetterListActivity;

/**
 * An {@link Activity} that contains a list of other {@link Activity}s that can
 * be launched (typically used when building multi-entry point apps).  Subclasses
 * should override {@link #getListItems()} to provide the list of sub activites
 * to display 
 *
 */
public abstract class ActivityLauncherListActivity extends BetterListActivity {

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getListItems is called on every onCreate, and its array backs the adapter directly.
        ChildActivity[] items = getListItems();
        // simple_list_item_1 shows each item's toString(), which resolves the label resource.
        ArrayAdapter<ChildActivity> listAdapter =  new ArrayAdapter<ActivityLauncherListActivity.ChildActivity>(this, android.R.layout.simple_list_item_1, items);
        setListAdapter(listAdapter);
    }

    /*
     * (non-Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The cast holds only while the adapter set in onCreate is still in place.
        ChildActivity selectedItem = (ChildActivity) getListAdapter().getItem(position);
        // An entry with a null activity class is a plain row; clicking it does nothing.
        if(selectedItem.activtyToLaunch != null) {
            Intent intent = new Intent(this, selectedItem.activtyToLaunch);
            startActivity(intent);
        }
    }
    
    /**
     * Subclasses implement this method to specify which child {@link Activity}s
     * should be launchable from this activity.
     * 
     * @return an array containing details about each of the child {@link Activity}s
     */
    protected abstract ChildActivity[] getListItems();

    /**
     * A definition for an {@link Activity} that can be launched from this
     * Activity.
     *
     */
    protected class ChildActivity {
        
        int labelID;
        Class<? extends Activity> activtyToLaunch;
                
        /**
         * 
         * @param labelStringID the ID of a {@link String} resource used to provide the label
         * for the sub-{@link Activity}
         * @param activtyToLaunch the sub-{@link Activity} to be launched.
         */
        public ChildActivity(int labelStringID, 
                Class<? extends Activity> activtyToLaunch) {
            labelID = labelStringID;
            this.activtyToLaunch = activtyToLaunch;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            // getString resolves against the enclosing activity, which this inner class can reach.
            // An invalid labelID makes it throw.
            return getString(labelID);
        } 
    }
}
