/*
 * Lifecycle callbacks that the host activity forwards to a module, matching Activity's own
 * methods, plus init with user info and show/hide calls that take the activity to use.
 */
package vn.lanbevan.sdk.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** A module of the SDK that follows the game activity's lifecycle. */
public interface IModuleSDK {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Bundle bundle);

    void init(Activity activity, String userinfo);

    void onDestroy();

    void onRestart();

    void onPause();

    void onResume();

    void onStart();

    void hide(Activity activity);

    void onStop();

    void show(Activity activity, String data);

    void onSaveInstanceState(Bundle savedInstanceState);
}
