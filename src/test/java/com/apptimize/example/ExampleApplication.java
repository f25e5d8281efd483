package com.apptimize.example;

import android.app.Application;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;

// The host app: it starts the library once, when the process starts.
public class ExampleApplication extends Application {
    // Where the app's servers are (ExampleAppRun points it at the stub server).
    public static String serverBaseUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerBaseUrl(serverBaseUrl);
        options.setLogLevel(ApptimizeOptions.LogLevel.INFO);
        Apptimize.setup(this, "example-app-key", options);
    }
}
