/*
 * Builds the five-tab pager once in onCreate: the stored loggedIn flag picks which fragment fills
 * the last tab, and the fromLogin extra selects that tab at start. Pagine keeps each fragment and
 * its title at the same index, and the TabLayout takes its labels from Pagine. The order of the
 * aggiungi calls is therefore the order of the tabs.
 */
package com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.albelor.progettoimmobiliare.areaprivata.sysConfig;
import com.albelor.progettoimmobiliare.fragments.FiveFragment;
import com.albelor.progettoimmobiliare.fragments.FourFragment;
import com.albelor.progettoimmobiliare.fragments.OneFragment;
import com.albelor.progettoimmobiliare.fragments.ThreeFragment;
import com.albelor.progettoimmobiliare.fragments.TwoFragment;
import com.albelor.progettoimmobiliare.fragments.loginFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

// The tabs of the app: Home, News, Map, contacts and the private area, which shows the dashboard
// when the stored loggedIn is "1" and the login otherwise.
public class MainActivity extends AppCompatActivity {

    private static sysConfig configVars = new sysConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A missing loggedIn key reads as "0", so a fresh install shows the login fragment. The
        // choice is made only here, so a later change to the stored value shows only after a new
        // MainActivity is created.
        SharedPreferences sPref = getSharedPreferences("immobiliare_store_data", MODE_PRIVATE);
        boolean loggato = sPref.getString("loggedIn", "0").equals("1");

        Pagine pagine = new Pagine(getSupportFragmentManager());
        pagine.aggiungi(new OneFragment(), getString(R.string.tab_home));
        pagine.aggiungi(new TwoFragment(), getString(R.string.tab_news));
        pagine.aggiungi(new ThreeFragment(), getString(R.string.tab_mappa));
        pagine.aggiungi(new FourFragment(), getString(R.string.tab_contatti));
        // The private area must stay the last page added, because the fromLogin check below
        // selects it as getCount() - 1, which is 4 with these five pages.
        pagine.aggiungi(loggato ? new FiveFragment() : new loginFragment(), getString(R.string.tab_area_privata));

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Every page is added before the adapter is set, because ViewPager throws if the count
        // changes later without notifyDataSetChanged.
        viewPager.setAdapter(pagine);
        // Writing "1".equals this way means a missing extra (null) gives false and leaves the
        // pager on the first tab.
        if ("1".equals(getIntent().getStringExtra(configVars.fromLogin))) {
            viewPager.setCurrentItem(pagine.getCount() - 1);
        }
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    static class Pagine extends FragmentPagerAdapter {
        /**
         * aggiungi fills frammenti and titoli together, so index i of one always belongs to index
         * i of the other.
         */
        private final List<Fragment> frammenti = new ArrayList<>();
        private final List<String> titoli = new ArrayList<>();

        Pagine(FragmentManager fm) {
            // With this behaviour only the visible fragment reaches the resumed state; the other
            // pages stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        void aggiungi(Fragment frammento, String titolo) {
            frammenti.add(frammento);
            titoli.add(titolo);
        }

        @Override
        public Fragment getItem(int position) {
            return frammenti.get(position);
        }

        @Override
        public int getCount() {
            return frammenti.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titoli.get(position);
        }
    }
}
