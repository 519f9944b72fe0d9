/*
 * Sends the URL-encoded user info together with the connect parameters to the registration
 * endpoint on a new thread. The constructor must run first because it creates the static
 * connection. A reply of exactly "1" is only logged; a null reply and any other reply each reach
 * the notifier on the worker thread.
 */
package com.jalvatia;

import java.net.URLEncoder;

public class PBRegister {

    private static PBRegisterNotifier registerNotifier;
    private static PBURLConnection jalvatiaURLConnection = null;
    public static String registerURLParams;

    public PBRegister() {
        jalvatiaURLConnection = new PBURLConnection();
    }

    public void AddRegister(String userInfo,final PBRegisterNotifier callerNotifier)
    {
        registerNotifier = callerNotifier;
        userInfo = URLEncoder.encode(userInfo);
        registerURLParams = PBConnectCore.getConnectURLParams() + "&" +
                "userinfo" + "=" + userInfo;
        // The final local lets the thread keep this call's query even if a later call replaces the
        // static field.
        final String urlParams = registerURLParams;
        //start the thread
        new Thread(new Runnable() {
            public void run() {
                String response =
                    jalvatiaURLConnection.connectToURL("http://www.offerwall.example/click/add_register?" + urlParams);

                if (response == null) {
                    callerNotifier.getAddRegisterFailed("Network error.");
                } else if(response.equals("1")){
                    PBLog.i("PBRegister", "AddRegister Successed!");
                }else{
                    callerNotifier.getAddRegisterFailed("server add faild.");
                }
            }
        }).start();
    }


}
