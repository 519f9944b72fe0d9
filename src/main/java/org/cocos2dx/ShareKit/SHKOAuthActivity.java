/*
 * Finishes an OAuth sign-in when opened through the callback intent, then lets the user edit and
 * post a Weibo status. onCreate trades the request token in OAuthConstant and the URI's
 * oauth_verifier for an access token, and goes back to the activity registered in SHKSharer if
 * none results. With a token it shows an edit view prefilled from SHKSinaWeibo's share item.
 * Confirm posts on a worker thread and reports through toasts on SHKSinaWeibo.mHandler, and both
 * buttons return to the registered activity.
 */
package org.cocos2dx.ShareKit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.Hashtable;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class SHKOAuthActivity extends Activity implements android.view.View.OnClickListener {
    /**
     * While false, LogD writes nothing.
     */
    private static boolean bDebug = false;
    private EditText etTitle;
    /**
     * Values of the share item's "shareType" entry; 0 is posted as text.
     */
    private static final int SHKShareTypeUndefined = 0;
    private static final int SHKShareTypeText = 2;
    private static final int SHKShareTypeImage = 3;  
    
    private static void LogD(String msg) {
        if (bDebug) {
            Log.d("SHKOAuthActivity", msg);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        

        // Now if the callback was successful, this access token should be stored so we don't have to do this again!
        if (OAuthConstant.getInstance().getAccessToken() == null) {
            // A null URI or request token throws here and is caught, leaving the token null so the
            // check below sends the user back.
            Uri uri = getIntent().getData();
            // Now, we turn that verifier into an access token, and we're good
            try {                    
                RequestToken requestToken = OAuthConstant.getInstance().getRequestToken();
                AccessToken accessToken = requestToken.getAccessToken(uri.getQueryParameter("oauth_verifier"));
                OAuthConstant.getInstance().setAccessToken(accessToken);
            } catch (Exception e) {                    
                e.printStackTrace();
            }
        }            
        if (OAuthConstant.getInstance().getAccessToken() == null) {
            //can't get access token, go back
            gotoSHKActivity();            
        } else  {
            // The layout and ids come from the game package's R class.
            setContentView(org.cocos2dx.FishGame.R.layout.sina_weibo_edit_view);
            Button btnGiveUp = (Button)this.findViewById(org.cocos2dx.FishGame.R.id.btnGiveUp);
            btnGiveUp.setOnClickListener(this);
            Button btnConfirm = (Button)this.findViewById(org.cocos2dx.FishGame.R.id.btnConfirm);
            btnConfirm.setOnClickListener(this);
            
            // The title is prefilled with the cursor at its end; with no share item the field
            // stays empty and etTitle stays unset.
            Hashtable shareItem = SHKSinaWeibo.getShareItem();
            if (shareItem != null) {
                etTitle = (EditText)this.findViewById(org.cocos2dx.FishGame.R.id.etTitle);
                String title = (String)shareItem.get("title");
                if (title != null) {
                    etTitle.setText(title);
                    etTitle.setSelection(title.length());
                }
            }
        }            
    }

    /**
     * Confirm starts posting and then falls through to finish, so the result toasts go to
     * SHKSinaWeibo.mHandler and can arrive after finish() has run.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case org.cocos2dx.FishGame.R.id.btnConfirm:
            new Thread() {
                // These field initializers run while the Thread object is built, on the calling UI
                // thread, so the title is read before the activity finishes.
                EditText etTitle = (EditText)SHKOAuthActivity.this.findViewById(org.cocos2dx.FishGame.R.id.etTitle);  
                final String title = etTitle.getText().toString();
                
                @Override
                public void run() {
                    Weibo weibo = OAuthConstant.getInstance().getWeibo();
                    weibo.setToken(OAuthConstant.getInstance().getToken(), OAuthConstant.getInstance().getTokenSecret());
                    try {
                        String strTitle = title;
                        // An empty title is replaced by a single space before posting.
                        if (strTitle.length() == 0) {
                            strTitle = " ";
                        }
                        Hashtable shareItem = SHKSinaWeibo.getShareItem();
                        // The cast and unboxing need a non-null Integer under "shareType".
                        int shareType = (Integer)shareItem.get("shareType");
                        if (shareType == SHKShareTypeUndefined) {
                            shareType = SHKShareTypeText;
                        }
                        LogD("shareType:" + shareType);
                        switch (shareType) {
                            case SHKShareTypeText: {
                                weibo.updateStatus(strTitle);
                                break;
                            }
                            // Image shares read a file path under "image"; if the file does not
                            // exist nothing is posted and no toast is shown.
                            case SHKShareTypeImage: {
                                File image = new File((String)shareItem.get("image"));
                                LogD("title:" + strTitle);
                                LogD("image:" + image.getPath());
                                if (image.exists()) {
                                    LogD("uploadStatus begin...");
                                    weibo.uploadStatus(strTitle, image);
                                    LogD("uploadStatus end!");
                                    
                                    // A success toast is shown only for image posts; text posts
                                    // give none.
                                    SHKSinaWeibo.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SHKOAuthActivity.this, org.cocos2dx.FishGame.R.string.strShareWeiboSuccess, Toast.LENGTH_SHORT).show();     
                                        }
                                        
                                    });
                                    
                                }
                                break;
                            }
                            default: {
                                weibo.updateStatus(strTitle);                        
                                break;
                            }
                        }
                    } catch (WeiboException e) {
                        // Only a WeiboException leads to the failure toast.
                        SHKSinaWeibo.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SHKOAuthActivity.this, org.cocos2dx.FishGame.R.string.strShareWeiboFailed, Toast.LENGTH_SHORT).show();     
                            }
                            
                        });
                        e.printStackTrace();
                    }
                }
            }.start();
            // falls through: go back once sharing has started
        case org.cocos2dx.FishGame.R.id.btnGiveUp:
            gotoSHKActivity();
            break;
        default:
            break;
        }
    }
    
    private void gotoSHKActivity() {
        // The target is the class of the activity stored by SHKSharer.initialized.
        // REORDER_TO_FRONT brings an existing instance of it forward, and then this activity
        // finishes.
        Intent toFishGame = new Intent();
        toFishGame.setClass(this, SHKSharer.getActivity().getClass());
        toFishGame.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(toFishGame); 
        finish();
    }
}
