package com.dorbetor.intecom.vtc.login;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dorbetor.intecom.vtc.login.fragment.RegisterFragment;

/**
 * Hosts the registration screen (RegisterFragment). The fragment sets this activity's result (RESULT_OK after
 * registering and signing in, 1 with a social token) and finishes it, so Login gets that result back.
 */
public class RegisterNew extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, RegisterFragment.newInstance()).commit();
        }
    }
}
