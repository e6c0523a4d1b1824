/*
 * Background task whose single step returns the current value of its newVersion field.
 */
package com.Welrolix.invoice_fuel.Utility;

import net.tsz.afinal.core.AsyncTask;

public class VersionChecker extends AsyncTask<String, String, String> {

    String newVersion;
    @Override
    protected String doInBackground(String... params) {
        return  newVersion ;
    }
}
