/*
 * Server endpoints: the backend base URL, its save-records address, and the lookup server.
 */
package com.ns.simsdetailssystem.utilities;

public class Globals {
    public static String BASEURL = "https://api.simsdetails.example/v1.php?";
    public static String Saved_PTA_SIMS = BASEURL + "save_pta_sims=true";
    public static String PTA_SERVER_URL = "https://cnic.sims.pk/redirect.php";
}
