/*
 * Hosts the navigation graph and a side drawer, forces dark mode, and counts launches to decide
 * when to ask for an in-app review. onCreate sets up the NavController, the drawer toggle and the
 * drawer fragment, then calls rateAppCount. rateAppCount calls rateApp once the stored counter is
 * past five. The public refreshCurrentFragment, openDrawer and closeDrawer methods act on the
 * navController and drawer set up here.
 */
package com.widget.android.todowigdetapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.widget.android.todowigdetapp.database.ListName;
import com.widget.android.todowigdetapp.database.ListNameViewModel;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    NavController navController;
    ListName current;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListNameViewModel listNameViewModel = new ViewModelProvider(this).get(ListNameViewModel.class);
        current = listNameViewModel.getListByDate();
        setContentView(R.layout.main_activity);
        // The cast and getNavController expect the layout set on the previous line to contain a
        // NavHostFragment with id nav_host_fragment.
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = host.getNavController();


        // Sets night mode for the whole app on every start, regardless of the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Aligns the toggle's indicator with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        // Runs only on a fresh start. After recreation the fragment manager restores the
        // DrawerFragment itself, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.navigation_drawer_frame_layout, new DrawerFragment()).commit();
        }
        rateAppCount();

    }
    /**
     * Counts launches in a private preferences file. The counter starts at 0 and is raised while
     * it is at most 5, so the first six calls store 1 through 6 and do nothing else. From the
     * seventh call on, the counter stays at 6 and every call runs rateApp.
     */
    public void rateAppCount(){
        SharedPreferences sharedPref;
        sharedPref = getSharedPreferences("review_app_preference" ,MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        int counter = sharedPref.getInt("counter", 0);
        if(counter <= 5){
            counter++;
            editor.putInt("counter", counter);
            editor.apply();
        }else{
            rateApp(this);
        }
    }
        /**
         * Requests review info asynchronously and launches the review flow only when that request
         * succeeds. The context must be an Activity because of the cast. An
         * ActivityNotFoundException thrown while setting up these calls is printed and otherwise
         * ignored.
         */
        public void rateApp(Context context){
            try{
                ReviewManager manager = ReviewManagerFactory.create(context);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()){
                        //if reviewing is successful
                        ReviewInfo reviewInfo = task.getResult();

                        //launching the API (inapp flow)
                        Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                        flow.addOnCompleteListener(task1 -> {

                        });
                    }
            });
    }catch (ActivityNotFoundException e){
                e.printStackTrace();
            }
        }

    /**
     * Recreates the current screen by popping the back stack up to and including the current
     * destination, then navigating to that same destination id. requireNonNull throws if there is
     * no current destination.
     */
    public void refreshCurrentFragment(){
        int fragmentId = Objects.requireNonNull(navController.getCurrentDestination()).getId();
        navController.popBackStack(fragmentId, true);
        navController.navigate(fragmentId);
    }

    public void openDrawer(){
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }



    /**
     * Handles only request code 1 and checks only the first grant result. An empty result array
     * counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getResources().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The first back press closes an open drawer, so the default back handling runs only when the
     * drawer is already closed.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }else{
            super.onBackPressed();
        }

    }
}
