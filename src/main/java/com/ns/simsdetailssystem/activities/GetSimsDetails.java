/*
 * Shows the per-network SIM counts that MainActivity scraped for a CNIC or passport number, and
 * posts the same values to the app's backend. onCreate reads eight string extras, fills the result
 * views, loads a banner and an interstitial that shows itself once loaded, then starts
 * BackgroundThread. That thread only queues a form POST through MySingleton. Since all of this
 * happens in onCreate, each recreation of the activity, such as a rotation, sends the record
 * again.
 */
package com.ns.simsdetailssystem.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ns.simsdetailssystem.R;
import com.ns.simsdetailssystem.utilities.Globals;
import com.ns.simsdetailssystem.utilities.MySingleton;

import java.util.HashMap;
import java.util.Map;

public class GetSimsDetails extends AppCompatActivity {

    /**
     * Raw extras from the intent; type is "CNIC" or, when started from MainActivity, "fid" for
     * passports.
     */
    String type,number,mobilink,telenor,ufone,zong,warid,total,ptaURL;
    BackgroundThread backgroundThread;
    InterstitialAd mInterstitialAd;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sims_result);
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial = new InterstitialAd(GetSimsDetails.this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);

        // Shows the interstitial as soon as it finishes loading, with no user action.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adBannerRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adBannerRequest);
        // Assumes the intent carries extras, as MainActivity's does; a missing key leaves its
        // field null.
        type=getIntent().getExtras().getString("type");
        number=getIntent().getExtras().getString("number");
        mobilink=getIntent().getExtras().getString("mobilink");
        telenor=getIntent().getExtras().getString("telenor");
        ufone=getIntent().getExtras().getString("ufone");
        zong=getIntent().getExtras().getString("zong");
        warid=getIntent().getExtras().getString("warid");
        total=getIntent().getExtras().getString("total");
        // Query keyed by the search type, e.g. type CNIC and number 123 give CNIC=123, followed by
        // each network count and Total, ending with an empty error value; it is only sent as the
        // backend's ptaurl field.
        ptaURL= "http://cnic.sims.pk/SIMInformation.php?"+type+"="+number+"&MOBILINK="+mobilink+"&TELENOR="+telenor+"&UFONE="+ufone+"&WARID="+warid+"&ZONG="+zong+"&Total="+total+"&error=";

        String typeNumber="";

        // Any type but "CNIC", including MainActivity's "fid", gets the passport label.
        if (type.equals("CNIC")){
            typeNumber="ID Card Number: ";
        }else{
            typeNumber="Passport ID/Number: ";
        }


        TextView tvTypeNumber=findViewById(R.id.type);
        TextView tvMobilink=findViewById(R.id.mobilink);
        TextView tvTelenor=findViewById(R.id.telenor);
        TextView tvUfone=findViewById(R.id.ufone);
        TextView tvZong=findViewById(R.id.zong);
        TextView tvWarid=findViewById(R.id.warid);
        TextView tvTotalSims=findViewById(R.id.totalSims);

        tvTypeNumber.setText(typeNumber+number);
        tvMobilink.setText(mobilink);
        tvTelenor.setText(telenor);
        tvUfone.setText(ufone);
        tvZong.setText(zong);
        tvWarid.setText(warid);
        tvTotalSims.setText(total);

        backgroundThread=new BackgroundThread();
        backgroundThread.setRunning(true);
        backgroundThread.start();

    }

    /**
     * run returns as soon as the request is handed to MySingleton.
     */
    public class BackgroundThread extends Thread
    {
        volatile boolean running=false;

        void setRunning(boolean b)
        {
            running=b;
        }
        @Override
        public void run() {
            //add data into server
            try {

                // Both listeners are empty, so the screen never shows whether the save worked.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Globals.Saved_PTA_SIMS,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    // Volley calls this when it builds the request body, so it reads the
                    // activity's fields at send time.
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        HashMap<String, String> param = new HashMap<>();

                        // CNIC searches become code "1"; every other type, such as fid, becomes
                        // "2".
                        param.put("type",type.equals("CNIC") ? "1" : "2");
                        param.put("number",number);
                        param.put("mobilink",mobilink);
                        param.put("telenor",telenor);
                        param.put("ufone",ufone);
                        param.put("warid",warid);
                        param.put("zong",zong);
                        param.put("total",total);
                        param.put("ptaurl",ptaURL);

                        return param;
                    }
                };

                MySingleton.getInstance(GetSimsDetails.this).addToRequestQueue(stringRequest);
            }
            catch (Exception e){}
        }




    }


    /**
     * Called from onAdLoaded; the isLoaded guard keeps show() from running on an ad that has not
     * loaded.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
