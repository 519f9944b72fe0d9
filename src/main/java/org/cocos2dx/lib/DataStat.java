/*
 * Tracks installs, version upgrades and daily play sessions in SharedPreferences and reports them
 * to a fixed statistics endpoint by HTTP GET; the check, session and upload methods return at once
 * while the native switch is off. Install and update reports run on a background thread and clear
 * their pending marker only when the server answers with status ok, so a failed report is retried
 * on the next check. Session timing shares mStartDay and mStartTime: refreshSessionData opens a
 * timing span and counts an open, statSessionData adds the elapsed seconds to that day's record,
 * and uploadSessionData sends all day records, clears them on success and opens a new span.
 */
package org.cocos2dx.lib;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DataStat {
    private static final String DATA_STAT_VERSION = "1.01";
    /**
     * Holds one entry per day, keyed by the %04d-%02d-%02d string from getCurDay, whose value is
     * openTime&opens&seconds, e.g. 09:15:00&2&125 for a first open at 09:15:00, two opens and 125
     * seconds played.
     */
    private static final String SESSIONINFO_PREFERENCE = "sessionsInfo";
    private static final String STAT_PREFERENCE = "StatPreference";
    private static final String KEY_IS_NEWUSER = "isNewUser";
    private static final String KEY_VERSIONCODE = "VersionCode";
    private static final String KEY_FIRST_OPEN_TIME = "firstOpenTime"; 
    
    private static final String BASE_URL="http://stat.analytics.example/index.php";
    public static final String OP_INSTALL = "install";
    public static final String OP_SESSION = "session";
    public static final String OP_UPDATED = "update";
    public static final String OP_CHECKUPDATE = "checkupdate";
    
    /**
     * Set by refreshSessionData and read by statSessionData, so a stat call needs an earlier
     * refresh in the same process; mStartTime is in epoch milliseconds.
     */
    static private long mStartTime = 0;
    static private String mStartDay = "";
    public static boolean enabled() {
        return nativeEnabled();
    }
    
    private static native boolean nativeEnabled();
    
    static void LogD(String msg) {
        Wrapper.LogD("DataStat", msg);
    }
    
    /**
     * True only when the reply parses as a JSON object whose status is exactly ok; a null reply
     * from a failed request, non-JSON text or a missing status field all land in the catch and
     * give false.
     */
    private static boolean isUploadOK(String data) {
        boolean bRet = false;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String uploadRet = jsonObject.getString("status");
            if (uploadRet.equals("ok")) {
                bRet = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return bRet;
    }
    
    private static SharedPreferences getStatPreference() {
        // Null when Wrapper has no activity, which callers treat as storage being unavailable.
        return Wrapper.getActivity() != null ? Wrapper.getActivity().getSharedPreferences(STAT_PREFERENCE, 0) : null;
    }
    
    public static void checkIsNewUser() {
        if (!enabled()) {
            return;
        }
        SharedPreferences preference = getStatPreference();
        // Without preferences the user counts as new, so the install report is sent but the flag
        // can never be cleared.
        boolean isNewUser = true;
        if (preference != null) {
            isNewUser = preference.getBoolean(KEY_IS_NEWUSER,true);
            String time = preference.getString(KEY_FIRST_OPEN_TIME, null);
            // The first-open timestamp is written only once, on the first call that finds it
            // missing.
            if (time == null) {
                String openTime = getCurDay() + "%20" + getCurTime();
                SharedPreferences.Editor editor = preference.edit();
                editor.putString(KEY_FIRST_OPEN_TIME, openTime);
                editor.commit(); 
                LogD("Record FirstGame Time : " + openTime);
            }
        }
        if (isNewUser && Wrapper.networkAvailable()) {
            final String url = genURLWithOP(OP_INSTALL);
            new Thread() {
                @Override
                public void run() {
                    String strRet = HTTPMethod.get(url);
                    // The flag is cleared only after a confirmed upload, so a failed install
                    // report is sent again on the next call.
                    if (isUploadOK(strRet)) {
                        if (preference != null) {
                            SharedPreferences.Editor editor = preference.edit();
                            editor.putBoolean(KEY_IS_NEWUSER,false);
                            editor.commit();
                        }
                        
                    }
                }
            }.start();
        }
    }

    public static void checkIsUpdated() {
        if (!enabled()) {
            return;
        }
        SharedPreferences preference = getStatPreference();
        if (preference != null) {
            final int nCurVerCode = Wrapper.getVersionCode();
            int nRecVerCode = preference.getInt(KEY_VERSIONCODE, -1);
            // No recorded version code means first run: store the current code without reporting
            // an update.
            if (-1 == nRecVerCode) {
                SharedPreferences.Editor editor = preference.edit();
                editor.putInt(KEY_VERSIONCODE, nCurVerCode);
                editor.commit();
            } else if (nCurVerCode > nRecVerCode && Wrapper.networkAvailable()) {
                final String url = genURLWithOP(OP_UPDATED);
              
                new Thread() {
                    @Override
                    public void run() {
                        String strRet = HTTPMethod.get(url);
                        // The stored code advances only on success: with 3 recorded and 5 current,
                        // the update report repeats on each check until the server confirms, then
                        // 5 is stored.
                        if (isUploadOK(strRet)) {
                            SharedPreferences.Editor editor = preference.edit();
                            editor.putInt(KEY_VERSIONCODE,nCurVerCode);
                            editor.commit();
                        }
                    }
                }.start();
            }
        }
    }
    
    public static String getFirstOpenTime() {
        SharedPreferences preference = getStatPreference();
        // Falls back to the current time; %20 is an already URL-encoded space because this value
        // goes into the query string as is.
        String strRet = getCurDay() + "%20" + getCurTime();
        if (preference != null) {
            strRet = preference.getString(KEY_FIRST_OPEN_TIME, strRet);
        }
        LogD("getFirstOpenTime : " + strRet);
        return strRet;
    }
    
    
    /**
     * Only the session op carries the data parameter. The data, the version name and the device
     * are encoded with Uri.encode; the others go in raw.
     */
    public static String genURLWithOP(String op) {
        String ret = BASE_URL + "?"
                        + "m=Android" 
                        + "&a=analysis" 
                        + "&path=" +Wrapper.getPublisherID()
                        + "&uid=" +Wrapper.getUid(Wrapper.getActivity())            
                        + "&version=" + Uri.encode(Wrapper.getVersionName()) 
                        + "&versioncode=" + Wrapper.getVersionCode()
                        + "&os=" + Build.VERSION.RELEASE 
                        + "&mac=" + Wrapper.getLocalMacAddress(Wrapper.getActivity()) 
                        + "&timestamp=" +getFirstOpenTime()
                        + "&device=" + Uri.encode(Build.MANUFACTURER) 
                        + "&op=" + op 
                        + "&ver=" + DATA_STAT_VERSION;
        // The data string arrives already Uri-encoded from getSessionData.
        if (op.equals(OP_SESSION)) {
            String data = getSessionData();
            ret += ("&data=" + data);
        }
        
        LogD("operation :" + op + ", url : "+ ret);
        return ret;
    }
    
    private static String getCurDay() {
        Time time = new Time();
        time.setToNow();
        // Time.month is zero-based, hence the +1 so month field 0 prints as 01.
        String ret = String.format("%04d-%02d-%02d",time.year,time.month + 1,time.monthDay);
        return ret;
    }
    
    private static String getCurTime() {
        Time time = new Time();
        time.setToNow();
        String ret = String.format("%02d:%02d:%02d",time.hour,time.minute,time.second);
        return ret;
    }
    
    public static void uploadSessionData() {
        if (!enabled()) {
            return;
        }
        
        if (Wrapper.networkAvailable()) {
            
            // Requires that Wrapper already has an activity.
            final SharedPreferences preference = Wrapper.getActivity().getSharedPreferences(SESSIONINFO_PREFERENCE, 0);
            Map<String,?> sessions = preference.getAll();
            // With no day records nothing is sent and no thread is started.
            if (sessions.size() == 0) {
                return;
            }
            final String url = genURLWithOP(OP_SESSION);
            new Thread() {
                @Override
                public void run() {
                    String strRet = HTTPMethod.get(url);
                    if (isUploadOK(strRet)) {
                        // On success every day record is removed, then refreshSessionData writes a
                        // new record for today with one open and zero seconds and restarts timing
                        // from this moment.
                        SharedPreferences.Editor tempEditor = preference.edit();
                        tempEditor.clear();
                        tempEditor.commit();
                        refreshSessionData();
                    }
                }
            }.start();
        }
    }
    
    public static void refreshSessionData() {
        if (!enabled()) {
            return;
        }
        
        SharedPreferences preference = Wrapper.getActivity().getSharedPreferences(SESSIONINFO_PREFERENCE, 0);
        // Both statics are reset on every call, so the timing span always restarts here.
        mStartDay = getCurDay();
        mStartTime = System.currentTimeMillis();
        
        String curValue = preference.getString(mStartDay, null);
        SharedPreferences.Editor editor = preference.edit();
        String openTime;
        int num;
        int playTime;
        // The first refresh of a day takes the current time as the open time; later refreshes keep
        // the stored open time and seconds and add one open, e.g. 09:15:00&1&125 becomes
        // 09:15:00&2&125.
        if (curValue == null) {
            //first play today
            openTime = getCurTime();
            num = 1;
            playTime = 0;
        } else {
            openTime = getTimeFromString(curValue);
            num = getNumFromString(curValue) + 1;
            playTime = getGameTimeFromString(curValue);
        }
        
        curValue = openTime + "&" + num + "&" + playTime;
        LogD("refreshSessionData : " + curValue);
        editor.putString(mStartDay, curValue);
        editor.commit();
        
    }
    
    public static void statSessionData() {
        if (!enabled()) {
            return;
        }
                
        SharedPreferences preference = Wrapper.getActivity().getSharedPreferences(SESSIONINFO_PREFERENCE, 0);
        // If mStartDay has no record, because no refresh ran or the records were cleared, parsing
        // below throws and the catch only logs, leaving storage unchanged.
        String curValue = preference.getString(mStartDay, null);
        
        try {
            String openTime = getTimeFromString(curValue);
            int num = getNumFromString(curValue);
            int playTime = getGameTimeFromString(curValue);
            long endTime = System.currentTimeMillis();
            // Whole seconds since the last refresh: a 125900 ms span adds 125, turning
            // 09:15:00&1&0 into 09:15:00&1&125; a span crossing midnight still goes to the start
            // day's record.
            int curPlayTime = (int)((endTime - mStartTime) / 1000); //second  
            playTime += curPlayTime;
            curValue = openTime + "&" + num + "&" + playTime;
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(mStartDay, curValue);
            editor.commit();
            LogD("StatData : " + curValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogD("Update user play time failed!");
        }
    }
    
    /**
     * Builds a JSON array with one object per stored day: ostime joins the day key and open time
     * with a space, stime is seconds played and snum the open count; the whole array is
     * Uri-encoded for the query string.
     */
    private static String getSessionData() {
        SharedPreferences preference = Wrapper.getActivity().getSharedPreferences(SESSIONINFO_PREFERENCE, 0);
        Map<String,?> sessions = preference.getAll();
        Set<?> set = sessions.entrySet();
        Iterator<?> it = set.iterator();
        String data = "[";
        while (it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>)it.next();
            String otValue = entry.getKey() + " " + getTimeFromString(entry.getValue());
            String strSession;
            try {
                JSONObject json = new JSONObject();
                json.put("ostime", otValue);
                json.put("stime", getGameTimeFromString(entry.getValue()));
                json.put("snum", getNumFromString(entry.getValue()));
                strSession = json.toString();
                // A comma goes before every object but the first, so an entry whose JSON building
                // fails leaves no stray separator.
                if (!data.equals("[")) {
                    data += ",";
                }
                data += strSession;
            } catch (JSONException e) {
               e.printStackTrace();
            }
        }
        data += "]";
        
        LogD("SessionData : " + data);
        return Uri.encode(data);
    }
    
    private static String getTimeFromString(String value) {
        // For 09:15:00&2&125 the first '&' is at index 8, giving 09:15:00; a value without '&'
        // makes substring throw.
        int pos = value.indexOf('&');
        String time = value.substring(0, pos);
        return time;
    }
    
    /**
     * Reads between the first and last '&', giving 2 for the same example.
     */
    private static int getNumFromString(String value) {
        int posStart = value.indexOf('&');
        int posEnd = value.lastIndexOf('&');
        String num = value.substring(posStart + 1, posEnd);
        int nNum = Integer.parseInt(num);
        return nNum;
    }
    
    private static int getGameTimeFromString(String value) {
        // Reads after the last '&', giving 125; a non-numeric tail throws NumberFormatException.
        int pos = value.lastIndexOf('&');
        String num = value.substring(pos + 1);
        int nNum = Integer.parseInt(num);
        return nNum;
    }
}
