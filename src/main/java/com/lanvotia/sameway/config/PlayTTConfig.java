/*
 * Holds two per-user flags that only ever change one way, in a private SharedPreferences file
 * named "play_tt" followed by the user id. getInstance keeps one shared instance and replaces it
 * whenever a different user id is requested, so callers holding an older user's instance should
 * fetch it again.
 */
package com.lanvotia.sameway.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PlayTTConfig {
    Context context;
    SharedPreferences sharedPreferences;

    String userId;
    
    static PlayTTConfig instance;

    /**
     * Leaves sharedPreferences null; only objects obtained from getInstance can use the flag
     * methods.
     */
    public PlayTTConfig() {
    }

    private PlayTTConfig(String userId, Context context) {
        // Empty or null ids are rejected, so every stored instance has a non-empty userId for the
        // equality check in getInstance.
        if (TextUtils.isEmpty(userId)) {
            throw new RuntimeException("user id is null");
        }

        sharedPreferences = context.getSharedPreferences("play_tt" + userId, Context.MODE_PRIVATE);
        this.context = context;
        this.userId = userId;
    }

    /**
     * 根据不同用户id创建
     * @param userId
     * @param context
     * @return
     */
    public static synchronized PlayTTConfig getInstance(String userId, Context context) {
        if (instance == null) {
            instance = new PlayTTConfig(userId, context);
        } else if (instance != null && !instance.userId.equals(userId)) {
            instance = new PlayTTConfig(userId, context);
        }

        return instance;
    }
    
    public boolean isFirstLogin(){
    	// Defaults to true until setFirstLogin writes false; nothing here sets it back.
    	return sharedPreferences.getBoolean("is_first_login", true);
    }
    
    /**
     * 判断闲逛按钮是否已点击过
     * @return
     */
    public boolean isPlayTTClicked(){
    	return sharedPreferences.getBoolean("is_play_tt_clicked", false);
    }
    
    public void setFirstLogin(){
    	// commit writes synchronously, so the flag is stored before the method returns.
    	sharedPreferences.edit().putBoolean("is_first_login", false).commit();
    }
    public void setPlayTTClicked(){
    	sharedPreferences.edit().putBoolean("is_play_tt_clicked", true).commit();
    }
}
