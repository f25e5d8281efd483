/*
 * Registers an enrollment listener and a metadata listener, then forces variant 101 before reading
 * the greeting variable and the checkout flag. Any callback these steps trigger is appended to
 * seen. The fields keep what was read, and the screen ends by tracking its opening.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTestInfo;
import com.apptimize.ApptimizeVar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The host app's screen: its greeting comes from a variable, a flag picks the checkout, and it
// tells the library what the user did.
public class ExampleActivity extends Activity {
    static final ApptimizeVar<String> greeting = ApptimizeVar.createString("greeting", "Hello");
    /**
     * A copy-on-write list lets listener callbacks add entries from another thread while a reader
     * iterates.
     */
    final List<String> seen = new CopyOnWriteArrayList<String>();
    String shownGreeting;
    boolean newCheckout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Apptimize.addOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                seen.add("enrolled in " + info.getTestName() + ", variant " + info.getVariantId());
            }
        });
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
                seen.add("foregrounded, will refresh metadata: " + willRefreshMetadata);
            }
        });
        // Comes before the reads below, so they see the forced variant.
        Apptimize.forceVariant(101L);
        shownGreeting = greeting.value();
        newCheckout = Apptimize.isFeatureFlagOn("new_checkout");
        TextView text = new TextView(this);
        // For example, greeting "Hello" with the flag on shows "Hello (new checkout)".
        text.setText(shownGreeting + (newCheckout ? " (new checkout)" : ""));
        setContentView(text);
        Apptimize.track("screen_opened");
    }
}
