/*
 * Publishes the application Context in a static field when the Application is created, for code
 * that has no Context of its own.
 */
package yuku.afw;

import android.app.Application;
import android.content.Context;

public class App extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
