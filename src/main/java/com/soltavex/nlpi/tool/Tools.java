/*
 * Offers shared helpers for screen size, dp conversion, the keyboard, colors and drawables,
 * geographic distance and bearing, age from a date, and AES/Base64 string encryption. Most helpers
 * are reached through the lazily created singleton from getInstance. The crypto helpers are
 * static: encrypt and decrypt wrap EncryptAES and DecryptAES, which share one static key and IV.
 * Anything that decrypts must therefore use the same pair that encrypted. Distance and trigger
 * constants are public thresholds for callers to compare against.
 */
package com.soltavex.nlpi.tool;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.soltavex.nlpi.R;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Tools {
    /**
     * Exposed only through getBeaconTrigger.
     */
    private static final float beaconTrigger10 = 10.0f;

    public static final float routeLevelTrigger = 5.0f;

    /* user feeling max value*/
    public static final int userFeelingRadarMax = 6;

    /* user arrived trigger */
    public static final float lastRouteDistance = 5.0f;
    /**
     * Public thresholds with no logic here; callers compare measured values against them.
     */
    public static final float missionTrigger = 8.0f;
    public static final float arTargetTrigger = 3.0f;
    public static final float arRouteTrigger = 1.0f;
    public static final float noiseDistance = 10.0f;
    public static final float bookShelfTrigger = 3.0f;

    public static final float routeTrigger = 5.0f;

    private static Tools mTools;

    /**
     * Created on the first call and reused afterward. The instance holds no state of its own.
     */
    public static Tools getInstance(){
        if(mTools == null){
            mTools = new Tools();
        }
        return mTools;
    }

    /**
     * Uses system resources, so the value reflects the whole display rather than any particular
     * window.
     */
    public int getScreenWidth(){
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(){
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Truncates rather than rounds. For example, 1 dp at density 2.75 gives 2.75, which becomes 2.
     */
    public int dpToIntPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    public void hideKeyboard(Context context, View view){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public int getColor(Context context, int colorId){
        return ContextCompat.getColor(context, colorId);
    }

    public float getBeaconTrigger() {
        return beaconTrigger10;
    }

    /**
     * Location.distanceTo returns meters over the WGS84 ellipsoid; the provider names only label
     * the objects.
     */
    public float getDistance(double latitude1, double longitude1, double latitude2, double longitude2){
        Location locationA = new Location("One");
        locationA.setLatitude(latitude1);
        locationA.setLongitude(longitude1);

        Location locationB = new Location("Two");
        locationB.setLatitude(latitude2);
        locationB.setLongitude(longitude2);

        return locationA.distanceTo(locationB);
    }

    /**
     * Values over 1000 switch to kilometers without rounding: 1500.0 gives "1.5 KM", while exactly
     * 1000.0 stays "1000.0 M".
     */
    public String getDistanceStr(double latitude1, double longitude1, double latitude2, double longitude2){
        float distanceFloat = getDistance(latitude1, longitude1, latitude2, longitude2);
        String distance = distanceFloat+" M";
        if(distanceFloat>1000) {
            distance = distanceFloat / 1000 + " KM";
        }
        return distance;
    }

    public Drawable getDrawable(Context context, int drawableRes){
        return ContextCompat.getDrawable(context, drawableRes);
    }

    private int getAndroidVersion(){
        return Build.VERSION.SDK_INT;
    }

    /**
     * Both branches return the same icon.
     */
    public int getNotificationSmallIcon() {
        if (getAndroidVersion() >= Build.VERSION_CODES.LOLLIPOP) {
          return R.mipmap.nlpi_logo;
        } else {
          return R.mipmap.nlpi_logo;
        }
    }

    /**
     * The view's background must be a GradientDrawable, or the cast throws. The color arguments
     * are resource IDs, and the stroke is 1 dp wide.
     */
    public void changeDrawableBGWithColor(Context context, View view, int borderColor, int bgColor){
        GradientDrawable drawable=(GradientDrawable) view.getBackground();
        drawable.setColor(ContextCompat.getColor(context, bgColor));
        drawable.setStroke(dpToIntPx(context, 1), getColor(context, borderColor));
    }

    public int getAge(int age, int month, int stage)
    {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // Calendar months count from zero.
        dob.set(age, month, stage);
        int age_count = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // Subtracts a year when today's day-of-year comes before the birthday's day-of-year.
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)){
            age_count--;
        }
        return age_count;
    }

    /**
     * Works from raw degree differences and picks the quadrant from the signs, measuring clockwise
     * from north. For example, equal latitude and longitude gains give atan(1), which is 45. With
     * equal latitudes and lng1 < lng2, case 2 applies, atan of infinity is 90, and the result is
     * 90. For identical points, case 3 applies and 0/0 gives NaN. The four branches cover every
     * sign combination, so the initial -1 is never returned.
     */
    public float getBearing(double lat1, double lng1, double lat2, double lng2){
        /*between from and to point, the bearing value*/
        float bearing = -1;
        double latDistance = Math.abs(lat1 - lat2);
        double longDistance = Math.abs(lng1 - lng2);
        if(lat1 < lat2 && lng1 < lng2){
            Log.d("@@@", "situation : 1");
            bearing =  (float) Math.toDegrees(Math.atan(longDistance / latDistance));
        } else if (lat1 >= lat2 && lng1 < lng2){
            Log.d("@@@", "situation : 2");
            bearing = (float) (90 - Math.toDegrees(Math.atan(longDistance / latDistance)) + 90);
        } else if(lat1 >= lat2 && lng1 >= lng2){
            Log.d("@@@", "situation : 3");
            bearing = (float) (180 + Math.toDegrees(Math.atan(longDistance / latDistance)));
        } else if(lat1 < lat2 && lng1 >= lng2){
            Log.d("@@@", "situation : 4");
            bearing = (float) (270 + (90 - Math.toDegrees(Math.atan(longDistance / latDistance))));
        }

        return bearing;
    }

    /**
     * Both AES methods share this IV and key.
     */
    static byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    static byte[] key = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    /**
     * With PKCS5 padding in CBC mode, the output is the next multiple of 16 bytes: 5 bytes become
     * 16, and 16 bytes become 32. Any exception yields null.
     */
    public static byte[] EncryptAES(byte[] input) {
        byte[] output;
        try {
            IvParameterSpec ivparameterspec = new IvParameterSpec(iv);
            SecretKeySpec key1 = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key1, ivparameterspec);
            output = cipher.doFinal(input);
        } catch (Exception e) {
            output = null;
        }
        return output;
    }

    /**
     * Returns null on any failure, such as input whose length is not a multiple of 16 or padding
     * that does not check out.
     */
    public static byte[] DecryptAES(byte[] input) {
        byte[] output;
        try {
            IvParameterSpec ivparameterspec = new IvParameterSpec(iv);
            SecretKeySpec key1 = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key1, ivparameterspec);
            output = cipher.doFinal(input);
        } catch (Exception e) {
            output = null;
        }
        return output;
    }

    /**
     * Null input returns "". Base64.DEFAULT wraps long lines and ends the text with a newline.
     */
    public static String encrypt(String input) {
        String output = "";
        try {
            if(input!=null) {
                output = Base64.encodeToString(EncryptAES(input.getBytes("UTF-8")), Base64.DEFAULT);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output;

    }

    /**
     * Returns "" for null input, or when decryption yields null, so callers cannot tell a failure
     * from an empty plaintext.
     */
    public static String decrypt(String input) {
        String output = "";
        byte[] decrypt_byte;
        try {
            if(input!=null) {
                decrypt_byte = DecryptAES(Base64.decode(input.getBytes("UTF-8"), Base64.DEFAULT));
                if (decrypt_byte != null) {
                    output = new String(decrypt_byte, "UTF-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output;
    }

}
