/*
 * Redeems a typed code for in-game money through a remote check and reports the outcome to native
 * code. showRedeemView asks for the code on the UI handler. redeemWithCode checks and records the
 * code's local state in shared preferences, then requests a signed URL on a worker thread. That
 * thread checks the reply's sign with the same hash and the shared mTimeStamp, then posts the
 * result to the GL view, which calls nativeRedeemSuccess or nativeRedeemFailed.
 */
package org.cocos2dx.FishGame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.cocos2dx.lib.AdsController;
import org.cocos2dx.lib.Wrapper;
import org.json.JSONObject;

public class RedeemWrapper {
    private static final String INFO_KEY_STATUS = "status";
    private static final String INFO_KEY_SIGN = "sign";
    private static final String INFO_KEY_INFO = "info";

    private static final String SERVER_URL = "http://game.example/bydr/index.php?magcode/codeVerifi/";
    
    /**
     * Preference file holding one int per code, keyed by the code text, with values from the
     * STATUS_ constants below.
     */
    private static final String REDEEM_CODE_PERFERENCE = "RedeemCode";
    
    /**
     * A code is unused before any attempt. It is locked from the start of a request until the
     * server accepts it or reports it used, so it also stays locked after a failed attempt. After
     * that it is used.
     */
    private static final int STATUS_UNUSED = 1;
    private static final int STATUS_LOCKED = 2;
    private static final int STATUS_USED   = 3;    
    
    /**
     * Time stamp from the most recent genURL call, shared with the worker thread; the reply check
     * needs it to still hold the value sent in the request URL.
     */
    private static String mTimeStamp = null;
    
    private static void LOGD(String msg) {
        Wrapper.LogD("RedeemWrapper", msg);
    }
    
    private static native void nativeRedeemSuccess(int money);
    private static native void nativeRedeemFailed();
    
    /**
     * Posts dialog creation to the UI handler so callers on any thread can use it; with a null
     * handler nothing is shown and no callback fires. setCancelable(false) leaves Confirm or
     * Cancel as the only ways to close it.
     */
    public static void showRedeemView() {
        Handler handler = Wrapper.getUIHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {     
                    final EditText edText = new EditText(Wrapper.getActivity());
                    new AlertDialog.Builder(Wrapper.getActivity()).setIcon(R.drawable.icon).setMessage(R.string.strTipRedeem).setView(edText).
                        setCancelable(false).
                        setPositiveButton(R.string.strAlertDialogConfirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {                                
                                String code = edText.getText().toString();
                                redeemWithCode(code);
                            }
                        }). setNegativeButton(R.string.strAlertDialogCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelRedeem();                                
                            }
                        }).create().show();
                }
            });
        }
    }
    
    /**
     * When called from the dialog this runs on the UI thread, so the network request is moved to
     * its own thread.
     */
    public static void redeemWithCode(String code) {
        // Empty input counts as a cancel, so no failure tip is shown.
        if (code == null || code.length() == 0) {
            cancelRedeem();
            return;
        }
        // A locked code is retried and sent with status "locked"; a used code is refused with no
        // network call; any other stored value is treated as unused.
        int status = getCodeStatus(code);        
        switch (status) {
            case STATUS_UNUSED:
            case STATUS_LOCKED:
                break;
            case STATUS_USED:
                String tip = Wrapper.getActivity().getResources().getString(R.string.strCodeUsed);
                redeemFailedWithTip(tip);
                return;
            default:
                status = STATUS_UNUSED;
                break;
        }
        // The code stays locked unless the server reply below marks it used.
        setCodeStatus(code, STATUS_LOCKED);
        // genURL also stores a new mTimeStamp, which the reply check reuses.
        String url = genURL(code, status);
        View glView = Wrapper.getCocos2dxGLSurfaceView();
        glView.post(new Runnable() {
            @Override
            public void run() {                
                Toast.makeText(Wrapper.getActivity(), R.string.strConnecting, Toast.LENGTH_SHORT).show();                
            }            
        });   
        
        LOGD("request url first time:" + url);
        final String strUrl = url;
        final String strCode = code;
        new Thread() {
            @Override
            public void run() {
                // The reply is read as JSON with status, info and sign keys; unparsable text or a
                // missing key gives "", which takes the generic failure branch.
                String response = AdsController.connectToURL(strUrl);
                LOGD("response value is " + response);
                String retStatus = getStringFromData(response, INFO_KEY_STATUS);
                if (retStatus.equals("ok")) {
                    String info = getStringFromData(response, INFO_KEY_INFO);                    
                    String retSign = getStringFromData(response, INFO_KEY_SIGN);
                    
                    // The local sign hashes "info,T", where T is mTimeStamp, so info "100" hashes
                    // "100,T"; the reply is accepted only if its sign equals that hash printed in
                    // decimal.
                    String signTemp = String.format("%s,%s", info, mTimeStamp);                    
                    String localSign = String.format("%d", sign(signTemp));
                    
                    LOGD("current time stamp is " + mTimeStamp);
                    LOGD("local sign is :" + localSign);
                    LOGD("remote sign is :" + retSign);
                    if (localSign.equals(retSign)) {
                        // parseInt expects info to be a decimal integer.
                        int money = Integer.parseInt(info);
                        redeemSuccessWithMoney(money);  
                        // The code is marked used locally, then a second signed URL with status
                        // "used" is sent. Its reply is ignored, and this genURL call replaces
                        // mTimeStamp only after the check above.
                        setCodeStatus(strCode, STATUS_USED);

                        String usedURL = genURL(strCode, STATUS_USED);
                        LOGD("usedURL is " + usedURL);
                        AdsController.connectToURL(usedURL);
                    } else {
                        String tip = Wrapper.getActivity().getResources().getString(R.string.strRedeemFailed);
                        redeemFailedWithTip(tip);                            
                    }
                } else if (retStatus.equals("code used")) {
                    // Recording the server's answer makes later attempts fail locally without a
                    // request.
                    setCodeStatus(strCode, STATUS_USED);
                    String tip = Wrapper.getActivity().getResources().getString(R.string.strCodeUsed);
                    redeemFailedWithTip(tip);
                } else {
                    String tip = Wrapper.getActivity().getResources().getString(R.string.strRedeemFailed);
                    redeemFailedWithTip(tip);       
                }
            }            
        }.start();
    }
    
    /**
     * Reports failure without a toast; does nothing if the GL view is null.
     */
    public static void cancelRedeem() {
        View glView = Wrapper.getCocos2dxGLSurfaceView();
        if (glView != null) {
            glView.post(new Runnable() {
                @Override
                public void run() {
                    nativeRedeemFailed();
                }
            });
        }
    }
    
    /**
     * Mode 0 is the private mode; an absent key yields STATUS_UNUSED.
     */
    private static int getCodeStatus(String code) {
        SharedPreferences prefer = Wrapper.getActivity().getSharedPreferences(REDEEM_CODE_PERFERENCE, 0);
        if (prefer != null) {
            return prefer.getInt(code, STATUS_UNUSED);
        }
        return STATUS_UNUSED;
    }
    
    private static void setCodeStatus(String code, int status) {
        SharedPreferences preference = Wrapper.getActivity().getSharedPreferences(REDEEM_CODE_PERFERENCE, 0);
        if (preference != null) {
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt(code, status);
            // commit writes synchronously, so the status is stored before the request thread
            // starts.
            editor.commit();
        }
    }
    
    /**
     * Signs "code,timestamp,status" with sign and appends all four as query parameters. For
     * example, code "ABC" with STATUS_LOCKED signs "ABC,T,locked", where T is the new time stamp.
     */
    private static String genURL(String code, int status) {        
        String strStatus = getStatusStr(status);
        String timeStamp = getTimeStamp();  
        
        String temp = String.format("%s,%s,%s", code, timeStamp, strStatus);
        long sign = sign(temp);
        String strSign = String.format("%d", sign);
        
        return String.format("%scode=%s&timestamp=%s&sign=%s&status=%s", SERVER_URL, code, timeStamp, strSign, strStatus);
    }
    
    // String hash used to sign requests and to check the server's reply.
    private static long sign(String str) {
        long code = 0;

        // Null or empty input returns 1 rather than 0.
        if (str == null || str.length() == 0)
            return 1;

        long tmp;
        char ch;
        long k;
        int idx;
        // Walks the characters from last to first. For "A" (65) the step gives 65 + (65 << 14) =
        // 1065025, which has none of the 0x0fe00000 bits set, so sign("A") is 1065025.
        for (idx = str.length() - 1; idx >= 0; idx--) {
            ch = str.charAt(idx);
            tmp = ch;
            // The previous value shifted left 6 is masked to its low 28 bits, then the character
            // and the character shifted left 14 are added.
            code = (code << 6 & 0x0fffffff) + tmp + (tmp << 14);

            // When any of bits 21 to 27 are set, they are shifted right 21 and folded back in by
            // XOR.
            if ((k = (code & 0x0fe00000)) != 0)
                code ^= k >> 21;
        }

        return code;
    }
    
    private static String getStatusStr(int status) {
        // An unrecognised status yields "", which genURL still signs and sends.
        String strStatus = "";
        switch (status) {
            case STATUS_UNUSED:
                strStatus = "unused";
                break;
            case STATUS_LOCKED:
                strStatus = "locked";
                break;
            case STATUS_USED:
                strStatus = "used";
                break;
            default:
                break;
        }
        return strStatus;
    }
    
    private static String getTimeStamp() {
        // Milliseconds since the epoch in decimal, also kept in mTimeStamp for the reply check.
        mTimeStamp = String.format("%d", System.currentTimeMillis());
        return mTimeStamp;
    }
    
    private static String getStringFromData(String jsonData, String key) {
        String ret = "";

        // Any failure, such as null or non-JSON data or a missing key, is caught and yields "".
        try {
            JSONObject info = new JSONObject(jsonData);
            ret = info.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;

    }
    
    private static void redeemSuccessWithMoney(int money) {
        View glView = Wrapper.getCocos2dxGLSurfaceView();
        final int getMoney = money;
        // The formatted tip receives the amount as an int, and the toast and the native call run
        // together in one posted runnable.
        glView.post(new Runnable() {
            public void run() {
                String fmt = Wrapper.getActivity().getResources().getString(R.string.strRedeemSuccessFmt);
                String strTip = String.format(fmt, getMoney);
                Toast.makeText(Wrapper.getActivity(), strTip, Toast.LENGTH_SHORT).show();
                nativeRedeemSuccess(getMoney);
            }
        });
    }
    
    private static void redeemFailedWithTip(String tip) {
        View glView = Wrapper.getCocos2dxGLSurfaceView();
        final String strTip = tip;
        // Failure after a request shows the given tip, then calls the native failure callback.
        glView.post(new Runnable() {
            public void run() {
                Toast.makeText(Wrapper.getActivity(), strTip, Toast.LENGTH_SHORT).show();
                nativeRedeemFailed();
            }
        });
    }
}
