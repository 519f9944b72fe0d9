/*
 * Login screen for xAuth: it prefills the last saved account and password, exchanges entered
 * credentials for an access token on a background thread, and moves on to SHKOAuthActivity on
 * success. The register button leads through two confirmation dialogs to
 * SHKSinaWeibo.registerViaSMS. Token results are posted to SHKSinaWeibo.mHandler, so the token is
 * stored and the next activity started on that handler's thread.
 */
package org.cocos2dx.ShareKit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.cocos2dx.FishGame.R;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;

public class SHKSinaWeiboXAuthActivity extends Activity {
	private EditText etAccount = null;
	private EditText etPassword = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo_login_view);
		
		etAccount = (EditText)findViewById(R.id.etSinaWeiboLoginAccount);
		// Either value may be null when nothing was saved, and setText shows null as empty.
		etAccount.setText(SHKSinaWeibo.getLastAccount());
		etPassword = (EditText)findViewById(R.id.etSinaWeiboLoginPassword);
		etPassword.setText(SHKSinaWeibo.getLastPassword());
		
		Button btnLogin = (Button)findViewById(R.id.btnSinaWeiboLoginLogin);
		btnLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getAccessToken(etAccount.getText().toString(), etPassword.getText().toString());
			}
		});
		
		Button btnRegister = (Button)findViewById(R.id.btnSinaWeiboLoginRegister);
		btnRegister.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Confirming the first dialog opens a second notice. Only confirming that second
				// notice starts the SMS flow and closes this screen, and cancelling at the first
				// step does nothing.
				new AlertDialog.Builder(SHKSinaWeiboXAuthActivity.this) 
					.setIcon(R.drawable.icon)
					.setTitle(R.string.strAlertDialogSinaWeiboRegisterTitle) 
					.setMessage(R.string.strAlertDialogRegisterSinaWeiboNotifyBefore) 
					.setPositiveButton(R.string.strAlertDialogConfirm,
							new DialogInterface.OnClickListener() { 
						public void onClick(
								DialogInterface dialog, int whichButton) { 
							new AlertDialog.Builder(SHKSinaWeiboXAuthActivity.this) 
								.setIcon(R.drawable.icon) 
								.setTitle(R.string.strAlertDialogSinaWeiboRegisterTitle) 
								.setMessage(R.string.strAlertDialogRegisterSinaWeiboNotifyAfter) 
								.setPositiveButton(R.string.strAlertDialogConfirm, 
										new DialogInterface.OnClickListener() { 
									public void onClick(
											DialogInterface dialog, int which) {
										// If the SP-number XML is not cached yet, this only
										// schedules the SMS. The composer then opens after the
										// fetch completes, even though this screen has already
										// finished.
										SHKSinaWeibo.registerViaSMS();
										finish();
									} 
								}) 
								.create() // 创建AlertDialog对象  
								.show();
						} 
					}) 
					.setNegativeButton(R.string.strAlertDialogCancel, 
							new DialogInterface.OnClickListener() { 
						public void onClick(
								DialogInterface dialog, int whichButton) { 
						} 
					}) 
					.create() // 创建AlertDialog对象  
					.show();  
			}
		});
	}
	
	/**
	 * Empty or null fields are ignored silently. When the input equals the saved credentials and a
	 * token already exists, no network call is made. Otherwise the token is requested on a new
	 * thread, where any exception leaves it null, and the result is handled on mHandler's thread.
	 */
	private void getAccessToken(final String strUser, final String strPwd) {
		if (strUser != null && strUser.length() > 0 && strPwd != null && strPwd.length() > 0) {
			boolean isSameWithLast = false;
			String lastAccount = SHKSinaWeibo.getLastAccount();
			String lastPassword = SHKSinaWeibo.getLastPassword();
			if (lastAccount != null
				  && strUser.equals(SHKSinaWeibo.getLastAccount()) 
				  && lastPassword != null 
				  && strPwd.equals(lastPassword)) {
				isSameWithLast = true;
			}

			if (isSameWithLast && OAuthConstant.getInstance().getAccessToken() != null){
				startActivity(new Intent(SHKSinaWeiboXAuthActivity.this, SHKOAuthActivity.class));
				finish();
			}
			else {
				final boolean isSameWithLast1 = isSameWithLast;
				Thread t = new Thread() {
					@Override
					public void run() {
						AccessToken at = null;
						 try {
								Weibo weibo = OAuthConstant.getInstance().getWeibo();
								at = weibo.getXAuthAccessToken(strUser, strPwd);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						 final AccessToken finalAt = at; 
						 SHKSinaWeibo.mHandler.post(new Runnable() {
					    	 public void run() {
					    		 if (finalAt != null) {
					    			 OAuthConstant.getInstance().setAccessToken(finalAt);
					    			 // Credentials are written only when they differ from the
					    			 // saved pair.
					    			 if (!isSameWithLast1) SHKSinaWeibo.saveLastAccount(strUser, strPwd);
					    			 startActivity(new Intent(SHKSinaWeiboXAuthActivity.this, SHKOAuthActivity.class));
									 finish();
					    		 }
					    		 else {
					    			 // The sharer's activity is the toast context. This screen
					    			 // stays open so the user can try again.
					    			 Toast.makeText(SHKSharer.getActivity(), 
					    					 R.string.strLoginFailed, Toast.LENGTH_LONG).show();
					    		 }
					    	 }
					     });
					} // run
				};
				t.start();
			} // if (isSameWithLast && OAuthConstant.getInstance().getAccessToken() != null)
		} // if (strUser != null && strUser.length() > 0 && strPwd != null && strPwd.length() > 0)
	}
}
