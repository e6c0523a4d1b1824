/*
 * Runs the launch screen: once isStoragePermissionGranted reports access, it creates the receipt
 * folders on external storage, schedules POS_Service through AlarmManager with 60 s and 80 s
 * repeating alarms, and after 800 ms plays a chain of logo frames whose end opens Login_Activity.
 * Connectivity is checked either by check_network_async, which sends a checkposStatus command when
 * an api setting is stored, or by a single ping that blocks the main thread, and the outcome goes
 * into the shared flags Constant.network_status_first and Constant.network_status. When access has
 * to be requested, onRequestPermissionsResult repeats the folder, network, animation and alarm
 * steps once the first requested permission comes back granted.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.LocationService;
import com.Welrolix.invoice_fuel.Utility.LocationUtil;
import com.Welrolix.invoice_fuel.Utility.POS_Service;
import com.Welrolix.invoice_fuel.Utility.ServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the permission-result callback so the answer to the request made in
 * isStoragePermissionGranted arrives in onRequestPermissionsResult with request code 1.
 */
public class Splash_Activity extends Activity  implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Created in onCreate before the permission check, and read again by
     * onRequestPermissionsResult to look up the api setting.
     */
    DBHelper dbHelper;
    String ROOT_FOLDER_PATH ;
    String RECEIPT_FOLDRER_PATH ;
    String SUCCESS_FOLDER_PATH ;
String Failed_FOLDER_PATH ;
    /**
     * Both fields end up holding the same system alarm service; which alarm a call sets or
     * replaces depends on the PendingIntent passed, not on the field used.
     */
    AlarmManager alarmManager ;
    AlarmManager alarmManagerSecondary ;
    GregorianCalendar calendar;
    private PendingIntent pendingIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three paths are nested: the data root directly under external storage, RECEIPT
        // inside it, and SUCCESS_INVOICE inside RECEIPT. They are set before the permission check
        // because generateAppFolders reads them, either just below or later from
        // onRequestPermissionsResult.
        ROOT_FOLDER_PATH = Environment.getExternalStorageDirectory().toString()+File.separator+"SalesPro_DATA";
        RECEIPT_FOLDRER_PATH = Environment.getExternalStorageDirectory().toString()+File.separator+"SalesPro_DATA"+File.separator+"RECEIPT";
        SUCCESS_FOLDER_PATH = Environment.getExternalStorageDirectory().toString()+File.separator+"SalesPro_DATA"+File.separator+"RECEIPT"+File.separator+"SUCCESS_INVOICE";
 //db creation
        dbHelper=new DBHelper(this);
//check permmissions
        if(isStoragePermissionGranted()){
       // Runs only when isStoragePermissionGranted returned true. After a permission prompt,
       // onRequestPermissionsResult repeats this branch.
       generateAppFolders();

            // Current wall-clock time; both repeating alarms below use it as their first trigger,
            // so their first delivery is due at once.
            calendar = (GregorianCalendar)Calendar.getInstance();

            // Request code 0 plus this intent identifies one alarm slot: each AlarmManager call
            // below that passes this same PendingIntent replaces whatever alarm that slot held
            // before.
            pendingIntent = PendingIntent.getService(Splash_Activity.this, 0,new Intent(Splash_Activity.this,
                    POS_Service.class), 0);

            alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
            alarmManagerSecondary = (AlarmManager)getSystemService(ALARM_SERVICE);
            // Chooses the call that keeps an exact time on each API level: before KitKat plain set
            // is exact, from KitKat setExact is needed, and from Marshmallow
            // setExactAndAllowWhileIdle can also fire while the device is in Doze.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //alarm will trigger when device awakens but only once
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, 1*60*1000l, pendingIntent);
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, 80000, pendingIntent);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, 1*60*1000l, pendingIntent);
                alarmManagerSecondary.set(AlarmManager.RTC_WAKEUP, 1*80*1000l, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, 1*60*1000l, pendingIntent);
                alarmManagerSecondary.setExact(AlarmManager.RTC_WAKEUP, 1*80*1000l, pendingIntent);
            }
            // RTC, unlike RTC_WAKEUP, does not wake the device, so an alarm that comes due while
            // it sleeps waits for the next wake. From KitKat on, setRepeating alarms are inexact,
            // so the 60,000 ms spacing can drift.
            alarmManager.setRepeating(AlarmManager.RTC,calendar.getTimeInMillis(),
                    1*60*1000l, pendingIntent);  //set repeating every 1 minutes
            // The interval is 1*80*1000 = 80,000 ms, which is 80 s. Its own PendingIntent (request
            // code 1) keeps it from replacing the 60 s alarm above.
            alarmManagerSecondary.setRepeating(AlarmManager.RTC,calendar.getTimeInMillis(),1*80*1000,PendingIntent.getService(Splash_Activity.this, 1,new Intent(Splash_Activity.this,
                    POS_Service.class), 0));


// load Animattion logo
            Handler handler=new Handler();
           // The Runnable fires 800 ms later on the main thread, after onCreate has returned, so
           // the setContentView call further down has already run and findViewById finds the
           // views.
           handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                   ((TextView)findViewById(R.id.tv_Connecting)).setText("Loading environment...");
                   ImageView imageView = findViewById(R.id.imageView);
                   // Frames in display order; the last one stays on screen when the sequence ends.
                   int [] image =
                           {R.drawable.welrolix_logo_1,
                                   R.drawable.welrolix_logo_2,
                                   R.drawable.welrolix_logo_3,
                                   R.drawable.welrolix_logo_4,
                                   R.drawable.welrolix_name_log

                           };
                   // Starts at frame 0 with forever false, so the chain stops after the last frame
                   // and opens Login_Activity.
                   animate(imageView,image,0,false);

               }
           },800);

        }

        setContentView(R.layout.splash);

        // ckeck network
        if(!dbHelper.show_setting("name ='api'").equals(""))
        {
            // Runs on a background thread; both network flags are only written later, in
            // onPostExecute, after onCreate has returned.
            new check_network_async().execute();
            Log.i("offiline check","BY API");

        }
        else {
            Log.i("offiline check","BY PING");
            Process p;
            try {

                // waitFor() blocks the UI thread until ping exits; -W 1 waits at most a second for a reply.
                p = Runtime.getRuntime().exec("ping -c 1 -W 1 -i 1 sms.posvendor.example");

                // ping prints its header line even when no reply comes; exit code 0 means a reply
                int returnVal = p.waitFor();

                // Only network_status_first is set on this path; Constant.network_status keeps
                // whatever value it had.
                if (returnVal == 0) {
                    // The ping was succesful
                    Constant.network_status_first = true;
                } else {
                    // The ping has failed
                    Constant.network_status_first = false;
                }

            } catch (IOException | InterruptedException e1) {
                // On an exception, network_status_first keeps its previous value.
                e1.printStackTrace();
            }

        }

    }
    // Start service method
    private void startLocationTracking(){

        if(!LocationUtil.isServiceRunning( this, LocationService.class)){
            // Location service is not running, start it
            Toast.makeText(this, "Location Required " +
                    "Starting service", Toast.LENGTH_LONG).show();
            startService(new Intent(this, LocationService.class));
        }
    }
    /**
     * Shows images[imageIndex] with a 100 ms fade-in; every frame but the last also fades out over
     * 100 ms, starting 350 ms after the set begins. When the set ends, the listener calls animate
     * for the next index, so with five frames indices 0 to 3 fade in and out and index 4 only
     * fades in before the chain ends. imageIndex must lie inside the array; an empty array fails
     * at setImageResource.
     */
    private void animate(final ImageView imageView, final int images[], final int imageIndex, final boolean forever) {
        imageView.setVisibility(View.INVISIBLE);
        imageView.setImageResource(images[imageIndex]);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(100);
        final long duration = 100;
        final long delay = 350;
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(delay);
        fadeOut.setDuration(duration);
        // false lets each child keep its own interpolator: decelerating for the fade-in and
        // accelerating for the fade-out.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        // Leaving out the fade-out on the last frame keeps that image visible when the set
        // finishes.
        if (images.length - 1 > imageIndex) {
            animation.addAnimation(fadeOut);
        }
        animation.setRepeatCount(1);
        imageView.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation)
            {
                if (images.length - 1 > imageIndex)
                {
                    // animate only sets up the next animation and returns, and the following step
                    // comes from a later end callback, so the stack does not grow with the frame
                    // count.
                    animate(imageView, images, imageIndex + 1,forever);
                }
                else
                {
                    // With forever true the sequence restarts at frame 0 and never leaves this
                    // screen; the shown callers pass false.
                    if (forever == true){
                        animate(imageView, images, 0,forever);
                    } else {
                        imageView.setImageResource(images[imageIndex]);
                        Intent intent = new Intent(Splash_Activity.this,Login_Activity.class);
                        startActivity(intent);
                        // finish removes the splash from the back stack, so Back from
                        // Login_Activity does not return here.
                        finish();
                    }
                }

            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });

    }

    /**
     * True only when the path exists and is a directory; a regular file with that name gives
     * false.
     */
    private boolean  checkDirectoryPresence(String folder_path) {
        File directory = new File(folder_path);
        if (directory.exists() && directory.isDirectory())
        {
           return true;
        }
        else
        {
           return false;
        }

    }
    /**
     * Creates the root data folder and then RECEIPT inside it. mkdir makes one level only, so
     * RECEIPT is attempted only once the root is confirmed as a directory.
     */
    private  void generateAppFolders()
    {
        // create directory
        if(checkDirectoryPresence(ROOT_FOLDER_PATH)==true)
        {
            File recept_folder = new File(RECEIPT_FOLDRER_PATH);
            if(!recept_folder.exists()){
                recept_folder.mkdir();
            }
        }
        else
        {
            new File(ROOT_FOLDER_PATH).mkdir();

            // Re-checks after mkdir, so RECEIPT is only tried when the root was really created.
            if(checkDirectoryPresence(ROOT_FOLDER_PATH)==true)
            {
                File recept_folder = new File(RECEIPT_FOLDRER_PATH);
                if(!recept_folder.exists()){
                    recept_folder.mkdir();
                }
            }
        }
    }


////////////////   for permissions
    public boolean isStoragePermissionGranted() {
        // Below Marshmallow, permissions are granted at install, so this returns true without
        // asking. From Marshmallow on, the || chain returns true as soon as any one of the four
        // listed permissions is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (PermissionChecker.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PermissionChecker.PERMISSION_GRANTED || PermissionChecker.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PermissionChecker.PERMISSION_GRANTED ||  PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PermissionChecker.PERMISSION_GRANTED || PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PermissionChecker.PERMISSION_GRANTED) {

                Log.v("Permission Check", "Permission is granted");
                return true;
            } else {

                Log.v("Permission Check", "Permission is revoked");
                // The prompt is asynchronous: this returns false at once and the answer arrives in
                // onRequestPermissionsResult under request code 1. Entries such as INTERNET or
                // WAKE_LOCK are normal permissions granted at install and are not shown to the
                // user.
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.ACCESS_NETWORK_STATE,
                                Manifest.permission.INTERNET,
                                Manifest.permission.CHANGE_WIFI_STATE,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_ADMIN,
                                Manifest.permission.CAMERA,
                                Manifest.permission.WAKE_LOCK,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}
                        , 1);
                // false makes onCreate skip folders, alarms and the animation; they run later from
                // onRequestPermissionsResult.
                return false;
            }


        } else {


            Log.v("Permission Check", "Permission is granted");
            return true;


        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1, the one used in isStoragePermissionGranted, is handled.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only grantResults[0], WRITE_EXTERNAL_STORAGE as it is first in the request
                    // array, decides; if it is denied or the prompt is cancelled, none of the
                    // steps in this block run.
                    generateAppFolders();

                    // ckeck network
                    if(!dbHelper.show_setting("name ='api'").equals(""))
                    {
                        // onCreate already started one network check before the prompt was
                        // answered, so this is a second one; whichever onPostExecute runs last
                        // sets the flags.
                        new check_network_async().execute();
                        Log.i("offiline check","BY API");

                    }
                    else {
                        Log.i("offiline check","BY PING");
                        Process p;
                        try {

                            p = Runtime.getRuntime().exec("ping -c 1 -W 1 -i 1 sms.posvendor.example");

                            // ping prints its header line even when no reply comes; exit code 0 means a reply
                            int returnVal = p.waitFor();

                            if (returnVal == 0) {
                                // The ping was succesful
                                Constant.network_status_first = true;
                            } else {
                                // The ping has failed
                                Constant.network_status_first = false;
                            }

                        } catch (IOException | InterruptedException e1) {
                            e1.printStackTrace();
                        }

                    }

// load Animattion logo
                    Handler handler=new Handler();
                    // findViewById works here because onCreate set the layout before the
                    // permission prompt was answered.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView)findViewById(R.id.tv_Connecting)).setText("Loading environment...");
                            ImageView imageView = findViewById(R.id.imageView);
                            int [] image =
                                    {R.drawable.welrolix_logo_1,
                                            R.drawable.welrolix_logo_2,
                                            R.drawable.welrolix_logo_3,
                                            R.drawable.welrolix_logo_4,
                                            R.drawable.welrolix_name_log

                                    };
                            animate(imageView,image,0,false);

                        }
                    },800);

                    // Same schedule as in onCreate. Because request codes 0 and 1 name the same
                    // alarm slots, running this again replaces those alarms instead of adding
                    // more.
                    calendar = (GregorianCalendar) Calendar.getInstance();

                    pendingIntent = PendingIntent.getService(Splash_Activity.this, 0, new Intent(Splash_Activity.this,
                            POS_Service.class), 0);

                    alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManagerSecondary = (AlarmManager) getSystemService(ALARM_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //alarm will trigger when device awakens but only once
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, 1 * 60 * 1000l, pendingIntent);
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, 80000, pendingIntent);
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, 1 * 60 * 1000l, pendingIntent);
                        alarmManagerSecondary.set(AlarmManager.RTC_WAKEUP, 1 * 80 * 1000l, pendingIntent);
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, 1 * 60 * 1000l, pendingIntent);
                        alarmManagerSecondary.setExact(AlarmManager.RTC_WAKEUP, 1 * 80 * 1000l, pendingIntent);
                    }
                    alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                            1 * 60 * 1000l, pendingIntent);  //set repeating every 1 minutes
                    alarmManagerSecondary.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 1 * 80 * 1000, PendingIntent.getService(Splash_Activity.this, 1, new Intent(Splash_Activity.this,
                            POS_Service.class), 0));

                }
                return;
            }
        }
    }
    /**
     * Inner AsyncTask: doInBackground does the database read and the HTTP call off the main
     * thread, and onPostExecute writes the shared network flags on the main thread.
     */
    public class check_network_async extends AsyncTask<String,String,String>
    {


        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        public String doInBackground(String... params) {
            String result="";
            try
            {

                // A separate DBHelper is opened and closed here on the background thread, rather
                // than using the activity's dbHelper field.
                DBHelper dbHelper = new DBHelper(Splash_Activity.this);
                HashMap<String, String> namevaluepair = new HashMap<String, String>();
                Log.i("OFFLINE CHECK DBCALL", dbHelper.show_setting("name ='api'") );

                namevaluepair.put("api", dbHelper.show_setting("name ='api'"));


                namevaluepair.put("command", "checkposStatus");

                // Closed before the network call, so the database is not held open while waiting
                // for the server.
                dbHelper.closeDb();


                ServiceHandler serviceHandler = new ServiceHandler();
                // A null reply or any exception leaves result as "", which onPostExecute treats as
                // offline.
                String jsonStr = serviceHandler.makeServiceCall_namevalue2(Constant.api_v2, namevaluepair);


                if (jsonStr != null) {
                    result=jsonStr;
                }


            }
            catch (Exception e){
                e.printStackTrace();
            }



            return result;
        }

        @Override
        public void onPostExecute(String result) {
            try
            {

                Log.i("OFFLINE CHECK",result);
                if(!result.equals(""))
                {
                    JSONObject jsonObject = new JSONObject(result);
                    if(!jsonObject.getString("message").equals(""))
                    {
                        if(jsonObject.getString("message").equals("success"))
                        {
                            Constant.network_status_first = true;
                            Constant.network_status =true;
                        }
                        else
                        {
                            Constant.network_status_first = false;
                            Constant.network_status = false;
                        }
                    }
                    else
                    {

                        Constant.network_status_first = false;
                        Constant.network_status = false;
                    }
                }
                else
                {
                    Constant.network_status_first = false;
                    Constant.network_status = false;
                }



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
