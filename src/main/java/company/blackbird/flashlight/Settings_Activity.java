/*
 * Shows the app's settings: the activity hosts a framework PreferenceFragment built from
 * R.xml.settings, and the fragment binds click actions to preference keys. PR1 starts the in-app
 * purchase of the ads_off item, PR2 opens the store page and records NUMBER_OF_GP, PR3 and PR5
 * open an email chooser, and PR4 shares the store link. A purchase goes from GooglePlay_PAY
 * through the billing connection to onPurchasesUpdated, which stores ADS_OFF as true in
 * MainActivity.PurchasesPreferences. The fragment uses MainActivity's static preferences and
 * billing fields, so MainActivity.onCreate must have run first.
 */
package company.blackbird.flashlight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class Settings_Activity extends AppCompatActivity {

    private static Context context;

    /**
     * Static references to the preferences found in the XML, filled again each time the fragment
     * is created.
     */
    private static CheckBoxPreference CB1, CB2, CB3, CB4;
    private static Preference PR1, PR2, PR3, PR4, PR5;

    private static String CB1_key = "CB1";
    private static String CB2_key = "CB2";
    private static String CB3_key = "CB3";
    private static String CB4_key = "CB4";
    private static String PR1_key = "PR1";
    private static String PR2_key = "PR2";
    private static String PR3_key = "PR3";
    private static String PR4_key = "PR4";
    private static String PR5_key = "PR5";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.title_4);

        setContentView(R.layout.settings);

        Settings_Activity.context = this;

        // PreferenceFragment is a framework fragment, so it goes through getFragmentManager rather
        // than the support manager.
        getFragmentManager().beginTransaction().replace(R.id.prefs_content, new SettingsFragment()).commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.settings_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to the activity below it.
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, PurchasesUpdatedListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // Any exception, such as a key missing from the XML or PurchasesPreferences not yet
            // set by MainActivity, ends setup at that point and leaves the later preferences
            // without listeners.
            try {
                addPreferencesFromResource(R.xml.settings);

                CB1 = (CheckBoxPreference) findPreference(CB1_key);
                CB2 = (CheckBoxPreference) findPreference(CB2_key);
                CB3 = (CheckBoxPreference) findPreference(CB3_key);
                CB4 = (CheckBoxPreference) findPreference(CB4_key);

                PR1 = findPreference(PR1_key);
                PR2 = findPreference(PR2_key);
                PR3 = findPreference(PR3_key);
                PR4 = findPreference(PR4_key);
                PR5 = findPreference(PR5_key);

                Boolean ADS = false;

                if (MainActivity.PurchasesPreferences.contains(MainActivity.ADS_OFF)) {
                    if (MainActivity.PurchasesPreferences.getBoolean(MainActivity.ADS_OFF, false)) {
                        // Ads OFF
                        ADS = true;
                    }
                }

                // ADS true means the ad removal was bought. PR1 is disabled, so it takes no
                // clicks, and it shows the purchased text; onPurchasesUpdated applies the same
                // change.
                if (ADS) {

                    PR1.setEnabled(false);
                    PR1.setLayoutResource(R.layout.preferences_text_1);
                    PR1.setTitle(getString(R.string.item_preference_21));
                    PR1.setSummary(getString(R.string.item_preference_21_adv));
                }

                PR1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    public boolean onPreferenceClick(Preference preference) {

                        GooglePlay_PAY();

                        return true;
                    }
                });

                PR2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    public boolean onPreferenceClick(Preference preference) {

                        // The flag is stored before the store opens, so it stays set even if
                        // starting the activity throws.
                        SharedPreferences.Editor editor = MainActivity.PurchasesPreferences.edit();
                        editor.putBoolean(MainActivity.NUMBER_OF_GP, true);
                        editor.apply();

                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        intent.setData(Uri.parse(getString(R.string.google_play_url)));
                        startActivity(intent);

                        return true;
                    }
                });

                PR3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    public boolean onPreferenceClick(Preference preference) {

                        // Apps are matched by the mailto URI; the address, subject and chooser
                        // title come from string resources.
                        Intent i = new Intent(Intent.ACTION_SENDTO);
                        i.setType("message/rfc822");
                        i.setData(Uri.parse("mailto:"));
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.bbc_email)});
                        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bbc_email) + " - " + getString(R.string.app_name));

                        startActivity(Intent.createChooser(i, getString(R.string.bbc_email)));

                        return true;
                    }
                });

                PR4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    public boolean onPreferenceClick(Preference preference) {

                        // Shares the store URL as plain text through a chooser titled with
                        // item_preference_9.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.google_play_url));
                        intent.setType("text/plain");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(Intent.createChooser(intent, getString(R.string.item_preference_9)));

                        return true;
                    }
                });

                PR5.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    public boolean onPreferenceClick(Preference preference) {

                        // Same email form as PR3, with item_preference_10 as the subject prefix
                        // and the chooser title.
                        Intent i = new Intent(Intent.ACTION_SENDTO);
                        i.setType("message/rfc822");
                        i.setData(Uri.parse("mailto:"));
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.bbc_email)});
                        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.item_preference_10) + " - " + getString(R.string.app_name));
                        startActivity(Intent.createChooser(i, getString(R.string.item_preference_10)));

                        return true;
                    }
                });
            } catch (Throwable t) {
            }
        }

        /**
         * Replays the current values of the four checkboxes through the listener before
         * registering, then listens for changes while the fragment is visible. onPause
         * unregisters, so no callbacks arrive in the background.
         */
        @Override
        public void onResume() {
            super.onResume();

            final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

            onSharedPreferenceChanged(prefs, CB1_key);
            onSharedPreferenceChanged(prefs, CB2_key);
            onSharedPreferenceChanged(prefs, CB3_key);
            onSharedPreferenceChanged(prefs, CB4_key);

            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            if (CB1_key.equals(key)) {

                final boolean on1 = sharedPreferences.getBoolean(key, true);

            } else if (CB2_key.equals(key)) {

                final boolean on2 = sharedPreferences.getBoolean(key, true);

            } else if (CB3_key.equals(key)) {

                final boolean on1 = sharedPreferences.getBoolean(key, false);

            } else if (CB4_key.equals(key)) {

                final boolean on2 = sharedPreferences.getBoolean(key, false);
            }
        }

        /**
         * Builds a new billing client on each click, with this fragment as the purchase listener,
         * and connects asynchronously. Only an OK setup launches the flow for the in-app item
         * ads_off; other results and a disconnection do nothing. The outcome arrives later in
         * onPurchasesUpdated.
         */
        private void GooglePlay_PAY() {

            try {
                MainActivity.mBillingClient = BillingClient.newBuilder(getActivity()).setListener(this).build();
                MainActivity.mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                        if (billingResponseCode == BillingClient.BillingResponse.OK) {
                            // The billing client is ready.

                            MainActivity.flowParams = BillingFlowParams.newBuilder().setSku("ads_off").setType(BillingClient.SkuType.INAPP).build();
                            MainActivity.mBillingClient.launchBillingFlow(getActivity(), MainActivity.flowParams);

                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            } catch (Throwable t) {

            }
        }

        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {

            switch (responseCode) {
                case BillingClient.BillingResponse.OK:
                    break;

                case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                    if (MainActivity.mBillingClient == null) {
                        return;
                    }
                    Purchase.PurchasesResult owned = MainActivity.mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    purchases = owned != null ? owned.getPurchasesList() : null;
                    break;

                default:
                    // Any other response code leaves the purchase state unchanged
                    return;
            }

            // Only a purchase of the ad removal item changes the purchase state
            if (!hasAdsOffPurchase(purchases)) {
                return;
            }

            SharedPreferences.Editor editor = MainActivity.PurchasesPreferences.edit();
            editor.putBoolean(MainActivity.ADS_OFF, true);
            editor.apply();

            PR1.setEnabled(false);
            PR1.setLayoutResource(R.layout.preferences_text_1);
            PR1.setTitle(getString(R.string.item_preference_21));
            PR1.setSummary(getString(R.string.item_preference_21_adv));

        }

        /**
         * Returns true at the first non-null purchase whose SKU is ads_off. A null list, or a list
         * without that SKU, gives false; for example, [other, ads_off] gives true.
         */
        private static boolean hasAdsOffPurchase(List<Purchase> purchases) {
            if (purchases == null) {
                return false;
            }
            for (Purchase purchase : purchases) {
                if (purchase != null && "ads_off".equals(purchase.getSku())) {
                    return true;
                }
            }
            return false;
        }
    }
}
