/*
 * Runs the same retry-until-success NTP query as AsyncTaskNTP on a background thread. It returns
 * the current network time in milliseconds as the task result, retrying once per second until the
 * server answers. The field now starts at zero in onPreExecute and acts as the "no answer yet"
 * sentinel.
 */
package com.daldelin.kakuybreak.TimeStampNTP;

import android.os.AsyncTask;
import android.os.SystemClock;

public class AsyncTaskNTP_recepcion extends AsyncTask<Void,Void,Long> {

    private long now;
    public AsyncTaskNTP_recepcion() {}

    @Override
    protected void onPreExecute() {
        now = 0L;
    }

    @Override
    protected Long doInBackground(Void... vacio) {
        while (now == 0){
            try {
                SntpClient client = new SntpClient();
                if (client.requestTime(System.getProperty("kakuybreak.ntp.host", "es.pool.ntp.org"), 10000)) {
                    // NTP time at the reference instant, plus the elapsed time since that instant.
                    now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
                }
                if(now==0) {
                    Thread.sleep(1000);
                }else{
                    return now;
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reached only if an exception skips the return after now has been set.
        return 0L;
    }

}
