/*
 * Hosts the app's screens in one content frame switched from a navigation drawer, and offers an
 * add action in the action bar. selectItem maps a drawer position to a fragment, records it in
 * mFrameNumber and updates the drawer and title. mFrameNumber then decides the add icon and
 * whether add opens the fill-up or the cost editor. Launching an editor sets mActionType, and the
 * next onResume uses it to switch to the matching list before clearing it. mFrameNumber is saved
 * across recreation so the menu keeps matching the restored fragment.
 */
package puzzle.easyfuellog;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

    private String[] mFragmentTitles;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    /**
     * Drawer position of the current screen; 1 is the costs screen, and every other value treats
     * add as a new fill-up.
     */
    private int mFrameNumber = 0;
    private NavDrawerListAdapter adapter;
    private TypedArray navMenuIcons;
    /**
     * Pending switch after an editor was launched from the add action: 1 shows the fill-up list, 2
     * the costs list, 0 nothing.
     */
    private int mActionType = 0;
    private ArrayList<NavDrawerItem> navDrawerItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        mFragmentTitles = getResources().getStringArray(R.array.fragments_names);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // set up the drawer's list view with items and click listener
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_list_item, mFragmentTitles));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Titles and icons are paired by index for six entries, so both resource arrays need at
        // least six items; the typed array is recycled once the ids are read.
        navMenuIcons = getResources().obtainTypedArray(R.array.naw_drawer_icons);
        navDrawerItems = new ArrayList<NavDrawerItem>();

        navDrawerItems.add(new NavDrawerItem(mFragmentTitles[0], navMenuIcons.getResourceId(0, -1)));
        navDrawerItems.add(new NavDrawerItem(mFragmentTitles[1], navMenuIcons.getResourceId(1, -1)));
        navDrawerItems.add(new NavDrawerItem(mFragmentTitles[2], navMenuIcons.getResourceId(2, -1)));
        navDrawerItems.add(new NavDrawerItem(mFragmentTitles[3], navMenuIcons.getResourceId(3, -1)));
        navDrawerItems.add(new NavDrawerItem(mFragmentTitles[4], navMenuIcons.getResourceId(4, -1)));
        navDrawerItems.add(new NavDrawerItem(mFragmentTitles[5], navMenuIcons.getResourceId(5, -1)));
        navMenuIcons.recycle();
        adapter = new NavDrawerListAdapter(getApplicationContext(),
                                           navDrawerItems);
        // Replaces the plain string adapter set above, so the drawer shows the icon items; the
        // click listener stays attached.
        mDrawerList.setAdapter(adapter);


        // enable ActionBar's app icon and make it act as action for toggling
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00101010")));

        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.drw_opening,
                R.string.drw_closing) {
            // Opening or closing the drawer rebuilds the options menu through onCreateOptionsMenu.
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // On recreation the FragmentManager restores the shown fragment, so the default screen is
        // set only on a first start, and otherwise the saved entry picks the add icon and editor.
        if (savedInstanceState == null)
            selectItem(3);
        else
            mFrameNumber = savedInstanceState.getInt("FrameNumber");

    }


    private void selectItem(int position) {
        Fragment fragment = null;
        mFrameNumber = position;
        // Position 3 and any unknown value show Stats. Position 5 also finishes the activity, so
        // it acts as the exit entry while the replace below still executes.
        switch (position) {
            case 0:
                fragment = new FillUp();
                break;
            case 1:
                fragment = new Costs();
                break;
            case 2:
                fragment = new Calculator();
                break;
            case 3:
                fragment = new Stats();
                break;
            case 4:
                fragment = new Settings();
                break;
            case 5:
                fragment = new Stats();
                this.finish();
                break;

            default:
                fragment = new Stats();
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();

            // position indexes mFragmentTitles, so callers must stay within its length.
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            setTitle(mFragmentTitles[position]);
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }


    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs when the editor activity closes, so this is where the screen switches
        // to the list of the record type just added. Resetting to 0 keeps later resumes from
        // switching again.
        switch (mActionType) {
            case 1:
                selectItem(0);
                break;
            case 2:
                selectItem(1);
                break;
            default:
                break;
        }
        mActionType = 0;
        // Refreshes the add icon to match mFrameNumber.
        invalidateOptionsMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key when the activity is recreated.
        outState.putInt("FrameNumber", mFrameNumber);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean result = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem mi = menu.findItem(R.id.action_add);

        // Only the costs screen at position 1 shows the cost icon; every other screen shows the
        // generic add icon.
        if (mFrameNumber == 1)
            mi.setIcon(R.drawable.icost);
        else
            mi.setIcon(R.drawable.ic_action_new);


        return result;
    }

    //
    // Handling menu item selection
    //
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle action bar actions click
        switch (item.getItemId()) {
            case R.id.action_add:
                Intent addIntent;
                // Mirrors the icon choice above: add opens AddCost only on the costs screen and
                // AddFillUp everywhere else, both with WITHOUT_ARGS and no record values.
                if (mFrameNumber != 1) {
                    addIntent = new Intent(MainActivity.this, AddFillUp.class);
                    addIntent.putExtra(Helper.ATTR_ARGS, Helper.WITHOUT_ARGS);
                    startActivityForResult(addIntent, 1);
                    // Set after launching so the following onResume shows the fill-up list.
                    mActionType = 1;
                } else {
                    addIntent = new Intent(MainActivity.this, AddCost.class);
                    addIntent.putExtra(Helper.ATTR_ARGS, Helper.WITHOUT_ARGS);
                    startActivityForResult(addIntent, 1);
                    mActionType = 2;
                }
                break;
            default:
                break;
        }
        // After add is handled, the call still reaches the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the message as a short toast and also writes it to the debug log under Helper.TAG.
     */
    void EMsg(String outStr) {
        Toast.makeText(MainActivity.this, outStr, Toast.LENGTH_SHORT).show();
        Log.d(Helper.TAG, outStr);
    }

}
