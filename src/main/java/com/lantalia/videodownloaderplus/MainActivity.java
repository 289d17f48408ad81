/*
 * Hosts a navigation drawer beside one content fragment, which starts as a WebViewFragment on the
 * mobile home page. Each drawer row either swaps in a new WebViewFragment for a fixed URL, swaps
 * in a DownloadsFragment, starts a purchase through BillingManager or opens HelpActivity. Ad
 * removal reaches the shown fragment by two routes, a broadcast caught by RemoveAdsReceiver while
 * resumed and a BillingPrefs check in onResume, both calling reloadFragment. currentFragment is
 * the state that back presses, ad removal and drawer clicks all act on.
 */
package com.lantalia.videodownloaderplus;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.appbrain.AppBrain;
import com.crashlytics.android.Crashlytics;
import com.lantalia.utils.billing.BillingManager;
import com.lantalia.utils.billing.BillingPrefs;

import fb.video.downloader.plus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Set before each replace into frame_container, so it names the fragment on screen; rows that
     * return early leave it unchanged.
     */
    Fragment currentFragment = null;
    DrawerLayout drawerLayout;
    ListView drawerList;
    ActionBarDrawerToggle drawerToggle;
    ArrayList<DrawerItem> drawerItems;
    /**
     * Created in onCreate and registered only between onResume and onPause.
     */
    RemoveAdsReceiver removeAdsReceiver;

    /**
     * A web fragment gets onAdsRemoved and the downloads fragment gets hideAds; with no fragment
     * nothing happens. Errors are logged to Crashlytics rather than thrown, since this runs from a
     * broadcast and from onResume.
     */
    private void reloadFragment() {
        try {
            if (currentFragment != null) {
                if (currentFragment instanceof WebViewFragment) {
                    ((WebViewFragment) currentFragment).onAdsRemoved();
                } else if (currentFragment instanceof DownloadsFragment) {
                    ((DownloadsFragment) currentFragment).hideAds();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with it closed does the press go to the fragment.
        // The activity's own back handling is never called here.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START, true);
        } else if (currentFragment instanceof WebViewFragment) {
            ((WebViewFragment) currentFragment).onBackPressed();
        } else if (currentFragment instanceof DownloadsFragment) {
            ((DownloadsFragment) currentFragment).showExitDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle needs configuration changes forwarded so its indicator stays correct.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        removeAdsReceiver = new RemoveAdsReceiver();
        AppBrain.init(this);
        // The start page is the first drawer row's URL, which is why row 0 is checked below.
        currentFragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", "http://m.facebook.com");
        currentFragment.setArguments(args);

        // commitAllowingStateLoss lets the transaction run even after state has been saved, but
        // that change can be lost if the activity is later restored.
        getFragmentManager().beginTransaction().replace(R.id.frame_container, currentFragment).commitAllowingStateLoss();

        InterstitialAds.showInterstitial(this);

        drawerLayout = findViewById(R.id.drawer_layout);


        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View view) {
            }

            @Override
            public void onDrawerClosed(View view) {
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        // Aligns the indicator with the drawer's current state; onPostCreate calls it again.
        drawerToggle.syncState();
        drawerItems = new ArrayList<DrawerItem>();
        // The drawer_items array must hold at least 11 titles, or titles.get throws
        // IndexOutOfBoundsException; its order fixes the positions the click switch below relies
        // on.
        final List<String> titles = Arrays.asList(getResources().getStringArray(R.array.drawer_items));

        drawerItems.add(new DrawerItem(titles.get(0), R.drawable.silhouette));
        drawerItems.add(new DrawerItem(titles.get(1), R.drawable.action_timeline));
        drawerItems.add(new DrawerItem(titles.get(2), R.drawable.action_uploaded));
        drawerItems.add(new DrawerItem(titles.get(3), R.drawable.home_tagged));
        drawerItems.add(new DrawerItem(titles.get(4), R.drawable.home_page));
        drawerItems.add(new DrawerItem(titles.get(5), R.drawable.action_groups));
        drawerItems.add(new DrawerItem(titles.get(6), R.drawable.action_friends));
        drawerItems.add(new DrawerItem(titles.get(7), R.drawable.ic_bookmark));
        drawerItems.add(new DrawerItem(titles.get(8), R.drawable.home_downloaded));
        // Row 9 is the purchase entry; DrawerAdapter hides it once ads are removed.
        drawerItems.add(new DrawerItem(titles.get(9), R.drawable.remove_ads_drawer));
        drawerItems.add(new DrawerItem(titles.get(10), R.drawable.ic_help));

        drawerList = findViewById(R.id.left_drawer);

        DrawerAdapter adapter = new DrawerAdapter(drawerItems);

        drawerList.setAdapter(adapter);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                // Every click calls showInterstitial first, the purchase and help rows included.
                InterstitialAds.showInterstitial(MainActivity.this);

                drawerLayout.closeDrawer(Gravity.START);

                // Positions 0 to 7 each load one fixed URL into a fresh WebViewFragment and 8
                // shows downloads; these mark their row checked and fall through to the replace
                // below. Rows 9 and 10 return early, so the fragment and check mark stay as they
                // were.
                switch (position) {
                    case 0:
                        drawerList.setItemChecked(0, true);
                        currentFragment = new WebViewFragment();
                        args.putString("url", "http://m.facebook.com");
                        currentFragment.setArguments(args);

                        break;
                    case 1:
                        drawerList.setItemChecked(1, true);
                        currentFragment = new WebViewFragment();
                        args.putString("url", "http://m.facebook.com/profile");
                        currentFragment.setArguments(args);
                        break;
                    case 2:
                        drawerList.setItemChecked(2, true);
                        currentFragment = new WebViewFragment();
                        args.putString("url", "http://facebook.com/me/videos_by");
                        currentFragment.setArguments(args);
                        break;
                    case 3:
                        drawerList.setItemChecked(3, true);
                        currentFragment = new WebViewFragment();
                        args.putString("url", "http://facebook.com/me/videos_off");
                        currentFragment.setArguments(args);
                        break;
                    case 4:
                        drawerList.setItemChecked(4, true);
                        currentFragment = new WebViewFragment();
                        args.putString("url", "https://m.facebook.com/pages/launchpoint/liked_pages");
                        currentFragment.setArguments(args);
                        break;
                    case 5:
                        drawerList.setItemChecked(5, true);
                        currentFragment = new WebViewFragment();
                        args.putString("url", "https://m.facebook.com/groups");
                        currentFragment.setArguments(args);
                        break;
                    case 6:
                        drawerList.setItemChecked(6, true);
                        currentFragment = new WebViewFragment();
                        args.putString("url", "https://m.facebook.com/friends/center/friends");
                        currentFragment.setArguments(args);
                        break;
                    case 7:
                        drawerList.setItemChecked(7, true);
                        currentFragment = new WebViewFragment();
                        args.putString("url", "https://m.facebook.com/saved/");
                        currentFragment.setArguments(args);
                        break;
                    case 8:
                        drawerList.setItemChecked(8, true);
                        currentFragment = new DownloadsFragment();
                        break;
                    case 9:
                        // Starts a purchase of this product id; the outcome is not handled in this
                        // listener.
                        BillingManager.getInstance().purchase(MainActivity.this, "fb.video.downloader.plus.removeads");
                        return;
                    case 10:
                        startActivity(new Intent(MainActivity.this, HelpActivity.class));
                        return;
                    default:
                        break;
                }
                // Reached for rows 0 to 8 and any unexpected position; the default case re-inserts
                // the current fragment unchanged.
                getFragmentManager().beginTransaction().replace(R.id.frame_container, currentFragment).commitAllowingStateLoss();
            }
        });

        // Single choice mode keeps one row checked at a time, so each setItemChecked above clears
        // the previous row.
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The first row starts out checked, as its web view is the fragment shown.
        drawerList.setItemChecked(0, true);
        drawerLayout.openDrawer(Gravity.START);

        try {
            // The isInitialized check lets initialization run once across activity instances; it
            // uses the application context rather than this activity, and any failure is only
            // logged.
            if (!BillingManager.getInstance().isInitialized()) {
                BillingManager.getInstance().initialize(this.getApplicationContext());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        try {
            // Mirrors the registration in onResume; unregistering a receiver that is not
            // registered throws, which is only logged.
            unregisterReceiver(removeAdsReceiver);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts with exactly this action reach RemoveAdsReceiver.
        IntentFilter filter = new IntentFilter(
                "android.action.ACTION_REMOVE_ADS_PURCHASED");

        this.registerReceiver(removeAdsReceiver, filter);
        // Checked on every resume, so a flag set while the receiver was unregistered still reaches
        // the fragment.
        if (BillingPrefs.isAdsRemoved(this.getApplicationContext())) {
            reloadFragment();
        }
    }

    /**
     * Adapter over the drawer rows; it inflates a fresh row on each call and does not reuse
     * convertView.
     */
    private class DrawerAdapter extends BaseAdapter {
        private ArrayList<DrawerItem> items;
        LayoutInflater inflater;

        DrawerAdapter(ArrayList<DrawerItem> items) {
            this.items = items;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The icon resource id doubles as the row id; the click listener works from position,
            // not this id.
            return items.get(position).getIconRes();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Once ads are removed, row 9 renders as an empty View, while getCount still reports
            // every item, so the later positions keep their numbers.
            if (position == 9 && BillingPrefs.isAdsRemoved(MainActivity.this)) {
                return new View(MainActivity.this);
            }
            View row = inflater.inflate(R.layout.drawer_item, parent, false);
            ImageView icon = row.findViewById(R.id.drawer_item_icon);
            icon.setImageResource((items.get(position)).getIconRes());

            TextView itemName = row.findViewById(R.id.drawer_item_text);
            itemName.setText((items.get(position)).getTitle());

            return row;
        }
    }

    /**
     * An inner class so it can call reloadFragment on this activity; any intent matching the
     * filter triggers it.
     */
    class RemoveAdsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            reloadFragment();
        }
    }
}
