package yuku.alkitab.base;

import android.content.Context;

/**
 * The application class named in the manifest. {@link yuku.afw.App} keeps the context.
 */
public class App extends yuku.afw.App {
    public static Context getContext() {
        return context;
    }
}
