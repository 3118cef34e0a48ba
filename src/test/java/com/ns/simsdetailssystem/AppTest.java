/*
 * Drives the whole app under Robolectric against SimsServer, clicking through the search form with
 * Start's helpers and checking the dialogs, the results screen, the record posted for saving, the
 * ad and the image cache. Each test gets a fresh MainActivity and a fresh server, and tearDown
 * stops that server.
 */
package com.ns.simsdetailssystem;

import static com.ns.simsdetailssystem.Start.answered;
import static com.ns.simsdetailssystem.Start.await;
import static com.ns.simsdetailssystem.Start.dialogMessage;
import static com.ns.simsdetailssystem.Start.search;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.text.SpannedString;
import android.text.method.NumberKeyListener;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ns.simsdetailssystem.activities.GetSimsDetails;
import com.ns.simsdetailssystem.activities.MainActivity;
import com.ns.simsdetailssystem.utilities.Globals;
import com.ns.simsdetailssystem.utilities.MySingleton;
import com.ns.simsdetailssystem.utilities.MyVolley;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.TreeMap;

import stubs.SimsServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private SimsServer server;
    private MainActivity main;
    private EditText field;

    @Before
    public void setUp() throws Exception {
        // Created before the activity because its constructor rewrites the static Globals URLs,
        // which would otherwise still point at an earlier test's port or at a URL an earlier test
        // overwrote.
        server = new SimsServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One field serves both search types; its hint and input rules follow the checked radio
        // button.
        field = main.findViewById(R.id.cnicID);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the type label and then the counts in the order Mobilink, Telenor, Ufone, Zong, Warid,
     * Total, each followed by a space, e.g. "ID Card Number: 3520212345671 2 1 0 1 1 5"; trim
     * drops the last space.
     */
    private static String counts(GetSimsDetails results) {
        StringBuilder texts = new StringBuilder();
        for (int id : new int[] {R.id.type, R.id.mobilink, R.id.telenor, R.id.ufone, R.id.zong, R.id.warid, R.id.totalSims}) {
            texts.append(((TextView) results.findViewById(id)).getText()).append(' ');
        }
        return texts.toString().trim();
    }

    @Test
    public void searchFormOpensWithCnicCheckedAndSwitchingTypeChangesHintAndInputAndClearsTheField() {
        assertNotNull(main.findViewById(R.id.adView));
        assertNotNull(main.findViewById(R.id.search));
        assertEquals(R.id.radioCnic, ((RadioGroup) main.findViewById(R.id.radioGroupBtn)).getCheckedRadioButtonId());
        field.setText("123");
        Start.check(main, "Passport");
        assertEquals("Enter Passport Number", field.getHint());
        assertEquals("", field.getText().toString());
        NumberKeyListener passport = (NumberKeyListener) field.getKeyListener();
        // Of the six characters in "AB-1x2", the dash and the lower-case x are filtered out,
        // leaving "AB12".
        assertEquals("AB12", passport.filter("AB-1x2", 0, 6, new SpannedString(""), 0, 0).toString());

        field.setText("AB1");
        Start.check(main, "CNIC");
        assertEquals("Enter CNIC Number", field.getHint());
        assertEquals("", field.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
    }

    @Test
    public void cnicSearchShowsAndSavesTheRegisterCounts() throws Exception {
        search(main, "CNIC", "3520212345671");
        assertEquals("Please Wait", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(await(() -> answered(main)));
        // The first shown dialog is the progress dialog; it has to be dismissed once the answer
        // arrives.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        GetSimsDetails results = Start.results(main);
        assertEquals("ID Card Number: 3520212345671 2 1 0 1 1 5", counts(results));

        // The record is posted for saving after the results screen opens, so this needs its own
        // wait.
        assertTrue(await(() -> !server.saved.isEmpty()));
        // A TreeMap sorts the keys, so the comparison does not depend on the order the app posts
        // the fields in; type 1 marks a CNIC search, and ptaurl repeats the counts as query
        // parameters.
        assertEquals("{mobilink=2, number=3520212345671, ptaurl=http://cnic.sims.pk/SIMInformation.php?CNIC=3520212345671"
                + "&MOBILINK=2&TELENOR=1&UFONE=0&WARID=1&ZONG=1&Total=5&error=, telenor=1, total=5, type=1, ufone=0, warid=1, zong=1}",
                new TreeMap<>(server.saved.get(0)).toString());
        // The InterstitialAd in stubs only logs "show", so this log line is the sign that the app
        // showed the ad.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(log -> log.msg.startsWith("show")));
    }

    @Test
    public void passportSearchSendsFidAndSavesTypeTwo() throws Exception {
        search(main, "Passport", "AB1234567");
        assertTrue(await(() -> answered(main)));
        assertEquals("Passport ID/Number: AB1234567 0 1 1 0 0 2", counts(Start.results(main)));
        assertTrue(await(() -> !server.saved.isEmpty()));
        assertEquals("2", server.saved.get(0).get("type"));
    }

    @Test
    public void wrongInputWarnsAndSendsNothing() {
        // Twelve digits are rejected where the thirteen-digit CNIC in the tests above is accepted,
        // and an empty passport number is rejected too.
        search(main, "CNIC", "123456789012");
        assertEquals("Enter your valid CNIC", dialogMessage());
        search(main, "Passport", "");
        assertEquals("Enter your valid Passport ID/Number's", dialogMessage());
        // Only the two warning alerts were ever shown; a request would have added a progress
        // dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size()); // no progress dialog: nothing was sent
    }

    @Test
    public void numberNotOnRecordSaysValidityNotReflected() throws Exception {
        // This number is expected to have no line in the register, so SimsServer's page has no
        // count table and the app names the search type in its reply.
        search(main, "CNIC", "1111111111111");
        assertTrue(await(() -> dialogMessage() != null));
        assertEquals("*CNIC Number's validity is not reflected.", dialogMessage());
        search(main, "Passport", "ZZ999");
        assertTrue(await(() -> dialogMessage() != null));
        assertEquals("*Passport ID/Number's validity is not reflected.", dialogMessage());
    }

    @Test
    public void serverDownOrBadPageSaysNotResponding() throws Exception {
        // With nothing listening on the port, the request fails, and the app must still dismiss
        // the progress dialog.
        server.stop();
        search(main, "CNIC", "3520212345671");
        assertTrue(await(() -> dialogMessage() != null));
        assertEquals("Server is not response, please try later", dialogMessage());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        // Reassigning the field lets tearDown stop this second server. PTA_SERVER_URL is then
        // pointed at the save endpoint, which echoes the posted form instead of a lookup page, so
        // the reply cannot be read as a result and the same message is expected.
        server = new SimsServer();
        Globals.PTA_SERVER_URL = Globals.Saved_PTA_SIMS;
        search(main, "CNIC", "3520212345671");
        assertTrue(await(() -> dialogMessage() != null));
        assertEquals("Server is not response, please try later", dialogMessage());
    }

    @Test
    public void noNetworkAsksToConnect() {
        // With no active network the app warns straight away, without sending a request.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        search(main, "CNIC", "3520212345671");
        assertEquals("You must be connect to the internet", dialogMessage());
    }

    @Test
    public void imageLoaderCachesBitmapsUpToAnEighthOfTheMemoryClass() throws Exception {
        // getInstance triggers MyVolley.init, which is expected to create the image loader read
        // below.
        MySingleton.getInstance(main);
        // The cache is private inside Volley's ImageLoader, so it is read through reflection.
        Field cacheField = ImageLoader.class.getDeclaredField("mCache");
        cacheField.setAccessible(true);
        ImageLoader.ImageCache cache = (ImageLoader.ImageCache) cacheField.get(MyVolley.getImageLoader());
        Bitmap small = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        cache.putBitmap("small", small);
        assertSame(small, cache.getBitmap("small"));

        int memClass = main.getSystemService(ActivityManager.class).getMemoryClass();
        // 1024 pixels wide at 4 bytes each over memClass*32+1 rows comes to memClass*131072+4096
        // bytes. That is 4096 bytes more than memClass/8 MB (131072 bytes per MB of memory class),
        // so the cache is expected not to keep the bitmap.
        cache.putBitmap("big", Bitmap.createBitmap(1024, memClass * 32 + 1, Bitmap.Config.ARGB_8888)); // > memClass/8 MB
        assertNull(cache.getBitmap("big"));
    }
}
