/*
 * Runs the app under Robolectric against SimsServer as a one-off. With no "number" system property
 * it prints the text views of the main screen; with one, it searches by the "type" property (CNIC
 * by default) and prints either the alert message or the results screen. Its static helpers press
 * the same buttons a user would, and AppTest reuses them.
 */
package com.ns.simsdetailssystem;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ns.simsdetailssystem.activities.GetSimsDetails;
import com.ns.simsdetailssystem.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubs.SimsServer;

/** Starts the app in its host, Robolectric, against the stand-in server; not a test: see the README. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        SimsServer server = new SimsServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String number = System.getProperty("number");
        if (number == null) {
            print(main.getWindow().getDecorView());
        } else {
            search(main, System.getProperty("type", "CNIC"), number);
            // The looper has to be idled before the reply, or the results activity it starts, can
            // show.
            await(() -> answered(main));
            if (dialogMessage() != null) {
                System.out.println("Dialog: " + dialogMessage());
            } else {
                print(results(main).getWindow().getDecorView());
                // Waits for the save request so SimsServer prints the record before stop shuts it
                // down.
                await(() -> !server.saved.isEmpty()); // the stand-in prints the record it saved
            }
        }
        server.stop();
    }

    /** Checks the CNIC or Passport radio button, types the number and clicks Search, as a user does. */
    public static void search(MainActivity main, String type, String number) {
        // The type is checked before the number is typed, because switching the type clears the
        // field.
        check(main, type);
        ((TextView) main.findViewById(R.id.cnicID)).setText(number);
        main.findViewById(R.id.search).performClick();
    }

    public static void check(MainActivity main, String type) {
        // Any type other than exactly "Passport" selects CNIC.
        main.findViewById(type.equals("Passport") ? R.id.radioPassport : R.id.radioCnic).performClick();
    }

    /** Idles the main looper until done holds, for ten seconds at most. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms: each pass runs the tasks queued on the main looper, where the app's
        // responses and dialogs are handled. It gives up with false after ten seconds, and callers
        // such as start ignore that result.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    public static boolean answered(MainActivity main) {
        // peekNextStartedActivity leaves the intent in place, so results can still take it
        // afterwards.
        return shadowOf(main).peekNextStartedActivity() != null || dialogMessage() != null;
    }

    /** The message of the alert dialog that shows, unless it is the progress dialog. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so it has to be excluded by type; a
        // dismissed alert also gives null.
        boolean answer = dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        return answer ? shadowOf(dialog).getMessage().toString() : null;
    }

    public static GetSimsDetails results(MainActivity main) {
        // getNextStartedActivity takes the intent that MainActivity started and removes it, so a
        // second call finds the next one, if any.
        return Robolectric.buildActivity(GetSimsDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Walks the view tree depth first and prints only TextViews that have an id, including buttons
     * and edit fields, as "id: text", plus the hint if one is set and [x] or [ ] for a check
     * control.
     */
    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.getId() != View.NO_ID) {
            TextView text = (TextView) view;
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + text.getText()
                    + (text.getHint() != null ? " (hint: " + text.getHint() + ")" : "")
                    + (view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : ""));
        }
    }
}
