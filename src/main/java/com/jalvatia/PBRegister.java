package com.jalvatia;

import java.net.URLEncoder;

public class PBRegister {

    private static PBRegisterNotifier registerNotifier;
    private static PBURLConnection jalvatiaURLConnection = null;
    public static String registerURLParams;

    public PBRegister() {
        jalvatiaURLConnection = new PBURLConnection();
    }

    public void AddRegister(String userInfo,PBRegisterNotifier callerNotifier)
    {
        registerNotifier = callerNotifier;
        userInfo = URLEncoder.encode(userInfo);
        registerURLParams = PBConnectCore.getConnectURLParams() + "&" +
                "userinfo" + "=" + userInfo;
        //start the thread
        new Thread(new Runnable() {
            public void run() {
                String response = null;
                response =
                    jalvatiaURLConnection.connectToURL("http://www.offerwall.example/click/add_register?" + registerURLParams);

                if (response == null) {
                    registerNotifier.getAddRegisterFailed("Network error.");
                } else if(response.equals("1")){
                    PBLog.i("PBRegister", "AddRegister Successed!");
                }else{
                    registerNotifier.getAddRegisterFailed("server add faild.");
                }
            }
        }).start();
    };


}
