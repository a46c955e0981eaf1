/*
 * Launch screen: on creation it publishes itself, an analytics instance and the connectivity
 * service through public statics, then puts LoginFragment into fragmentFrame, on a first start
 * only.
 */
package zaltelor.glaa91.com.post;

import zaltelor.glaa91.com.post.clock.LoginFragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Launcher: shows LoginFragment, which logs in and starts Main2Activity. Its statics are the ones
 * the fragments and adapters read.
 */
public class MainActivity extends AppCompatActivity {
    public static FirebaseAnalytics analytics;
    public static Context context;
    public static ConnectivityManager connectivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The static keeps this activity instance, so readers get the context of the most recently
        // created MainActivity.
        context = this;
        analytics = FirebaseAnalytics.getInstance(this);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // On recreation savedInstanceState is non-null and the fragment manager restores the
        // earlier fragment, so adding another one here would stack a second LoginFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentFrame, new LoginFragment())
                    .commit();
        }
    }
}
