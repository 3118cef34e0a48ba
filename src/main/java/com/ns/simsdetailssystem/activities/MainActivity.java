/*
 * Takes a CNIC or passport number, posts it to the lookup server's form and scrapes the returned
 * HTML for per-network SIM counts. The radio group sets the input rules and the type tag, "CNIC"
 * or "fid". The search button checks connectivity and length, opens a wait dialog and passes that
 * tag to getHtmlPTA. Each Volley callback first closes that dialog, then either shows a failure
 * message or starts GetSimsDetails with the scraped counts as extras.
 */
package com.ns.simsdetailssystem.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ns.simsdetailssystem.R;
import com.ns.simsdetailssystem.utilities.Functions;
import com.ns.simsdetailssystem.utilities.Globals;
import com.ns.simsdetailssystem.utilities.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity {

    RadioGroup radioGroup;
    RadioButton rb;
    EditText cnicNo;
    /**
     * Used to build the Intent inside the Volley callback, where this refers to the listener.
     */
    final Context context = this;
    String nic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Button searchbtn = findViewById(R.id.search);
        cnicNo=findViewById(R.id.cnicID);
        radioGroup = findViewById(R.id.radioGroupBtn);
        // Switches on the button's label text, so the layout labels must read exactly "CNIC" and
        // "Passport"; any other label leaves the field unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                rb=findViewById(checkedId);
                switch (rb.getText().toString()){
                    case "CNIC":
                        cnicNo.setHint("Enter CNIC Number");
                        // Digits-only input suits the 13-character CNIC check in onClick.
                        cnicNo.setInputType(InputType.TYPE_CLASS_NUMBER);
                        cnicNo.setText("");
                        break;
                    case "Passport":
                        cnicNo.setHint("Enter Passport Number");
                        // Limits passport input to uppercase letters and digits; the text is
                        // cleared on each switch, so a value typed for one type is never submitted
                        // as the other.
                        cnicNo.setKeyListener(DigitsKeyListener.getInstance("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"));
                        cnicNo.setText("");
                        break;
                    default:break;
                }

            }

        });
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if(isNetworkConnected()) {
                    nic = cnicNo.getText().toString();
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    RadioButton radioSearchBtn = findViewById(selectedId);
                    // The checked button's label picks the validation: a CNIC must be exactly 13
                    // characters, while a passport only has to be non-empty.
                    switch (radioSearchBtn.getText().toString()) {
                        case "CNIC":
                            if (nic.length() == 13) {
                                Functions.showDialog("Please Wait", MainActivity.this);
                                // The dialog opened just above is closed by whichever Volley
                                // callback runs for this request.
                                getHtmlPTA("CNIC", nic);
                            } else {
                                Functions.resultDialogFail(MainActivity.this,"Enter your valid CNIC");
                            }
                            break;
                        case "Passport":
                            if (nic.length() > 0) {
                                Functions.showDialog("Please Wait", MainActivity.this);
                                // fid is both the type tag passed on to GetSimsDetails and the
                                // form field name used in getParams.
                                getHtmlPTA("fid", nic);
                            } else
                            {
                                Functions.resultDialogFail(MainActivity.this,"Enter your valid Passport ID/Number's");
                            }
                            break;
                        default:
                            break;
                    }
                }else
                {
                    Functions.resultDialogFail(MainActivity.this,"You must be connect to the internet");
                }
            }
        });
    }
    /**
     * Sends one form POST per search; type selects the form field and is carried, with number,
     * into the intent for GetSimsDetails.
     */
    private void getHtmlPTA(final String type, final String number) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Globals.PTA_SERVER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Functions.hideDialog(MainActivity.this);
                            // A null body is treated the same as the server saying the number's
                            // validity is not reflected.
                            if (response == null) {
                                showDialogType(type);
                            } else {
                                Document doc = Jsoup.parse(response);
                                // The server's "validity is not reflected" text in the page body
                                // marks a number with no record.
                                if (doc.body().text().contains("validity is not reflected")) {
                                    showDialogType(type);

                                } else {
                                    // Every td of the third table is collected in page order. Odd
                                    // cells 5, 7, 9, 11 and 13 then become the five network counts
                                    // and cell 15 the total. Fewer than three tables, or fewer
                                    // than 16 cells, throws into the catch below.
                                    Elements rows = doc.select("table").get(2).select("td");
                                    ArrayList<String> records = new ArrayList<String>();
                                    for (Element row : rows) {
                                        records.add(row.text());
                                    }
                                    Intent intent = new Intent(context, GetSimsDetails.class);
                                    intent.putExtra("type", type);
                                    intent.putExtra("number", number);
                                    intent.putExtra("mobilink", records.get(5));
                                    intent.putExtra("telenor", records.get(7));
                                    intent.putExtra("ufone", records.get(9));
                                    intent.putExtra("zong", records.get(11));
                                    intent.putExtra("warid", records.get(13));
                                    intent.putExtra("total", records.get(15));
                                    startActivity(intent);

                                }
                            }
                        } catch (Exception e) {
                            // Any parsing or indexing failure above is reported as a server
                            // problem rather than a missing record.
                            Functions.hideDialog(MainActivity.this);
                            Functions.resultDialogFail(MainActivity.this, "Server is not response, please try later");
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Functions.hideDialog(MainActivity.this);
                Functions.resultDialogFail(MainActivity.this,"Server is not response, please try later");
            }
        }) {
            // The form sends subCnic for CNIC searches and fid for anything else, always with
            // submit=submit alongside.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("submit", "submit");
                if (type.equals("CNIC")) {
                    params.put("subCnic", number);
                } else {
                    params.put("fid", number);
                }
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }
    /**
     * Picks the no-record message by type, so fid and any other non-CNIC tag get the passport
     * wording.
     */
    private void showDialogType(String type){

        if (type.equals("CNIC")) {
            Functions.resultDialogFail(MainActivity.this, "*CNIC Number's validity is not reflected.");
        } else {
            Functions.resultDialogFail(MainActivity.this, "*Passport ID/Number's validity is not reflected.");
        }
    }

	/**
	 * Counts any non-null active network as online without calling isConnected, so a network that
	 * is still connecting also passes.
	 */
	private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }

}
