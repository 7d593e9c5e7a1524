package com.soldaria.GTclass.student.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import com.soldaria.GTclass.student.Login.LoginActivity;
import com.soldaria.GTclass.student.util.StringVlue;

/**
 * The application. startLogin is called when a reply carries loginStatu "1": the account was
 * logged in on another device, so the user is sent back to the login screen.
 */
public class AppContext extends Application {

    public void startLogin(Activity activity) {
        Toast.makeText(getApplicationContext(), StringVlue.loginHint, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(activity, LoginActivity.class);
        // The old session is over, so every screen of the task goes, not only the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
