/*
 * Wraps one SharedPreferences file, user_account, with static typed getters and setters plus
 * object storage encoded as Base64. Every method first fills the shared static prefs field from
 * whatever Context it is given, if the field is still empty, so later calls reuse that first
 * instance. Each write uses commit, which writes to disk synchronously on the calling thread, and
 * the returned success flag is ignored.
 */
package com.zendevo.myplay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 
 * 用户对象（登陆）
 *
 */
public class UserPrefs {

	private static String TAG = UserPrefs.class.getSimpleName();

	/**
	 * Set on the first call of any method and never reset, so all calls share one instance.
	 */
	private static SharedPreferences prefs;

	/**
	 * Private mode limits the file to this app.
	 */
	private static final String PREFS_NAME = "user_account";
	
	
	
	public static void putBoolean(Context context, String key, boolean val) {
		
		if(prefs == null)
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Replaces any earlier value under key, including a value of another type.
		prefs.edit().putBoolean(key, val).commit();
		
	}
	
	public static void putString(Context context, String key, String val) {
		
		if(prefs == null)
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(key, val).commit();
		
	}

	public static void clearAll(Context context) {

		if(prefs == null)
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Removes every key in the file, stored objects included.
		prefs.edit().clear().commit();

	}
	
	public static void putLong(Context context, String key, long val) {
		
		if(prefs == null)
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putLong(key, val).commit();
		
	}
	
	public static void putInt(Context context, String key, int val) {
		
		if(prefs == null)
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putInt(key, val).commit();
		
	}

	public static void putFloat(Context context, String key, float val) {

		if(prefs == null)
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putFloat(key, val).commit();

	}
	
	public static String getString(Context context, String key, String defValue){

			
		if(prefs == null)
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Reading a key that was stored with a different type throws ClassCastException, and
		// getString on a key written by putObject returns its Base64 text.
		String result = prefs.getString(key, defValue);
		
		return result;
	}
	
	public static int getInt(Context context, String key, int defValue){

			
		if(prefs == null)
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int result = prefs.getInt(key, defValue);
		
		return result;
	}
	
	public static long getLong(Context context, String key, long defValue){

			
		if(prefs == null)
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long result = prefs.getLong(key, defValue);
		
		return result;
	}
	
	public static float getFloat(Context context, String key, float defValue){

			
		if(prefs == null)
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		float result = prefs.getFloat(key, defValue);
		
		return result;
	}
	
	public static boolean getBoolean(Context context,  String key, boolean defValue){

			
		if(prefs == null) prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean result = prefs.getBoolean(key, defValue);
		
		return result;
	}
	
	
	/**
	 * The object must be Serializable. Its bytes are encoded with Base64.encodeBase64 and stored as a
	 * string.
	 */
	public static void putObject(Context context, String key, Object object){
		
		if(prefs == null)
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			// Base64 turns the serialized bytes into text so they fit in a string preference. A
			// non-serializable object throws NotSerializableException, which is an IOException,
			// and then nothing is stored.
			String objectBase64String = new String(Base64.encodeBase64(baos.toByteArray()));
			prefs.edit().putString(key, objectBase64String).commit();
			oos.close();
            
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static Object getObject(Context context, String key){
		
		Object object = null;
		if(prefs == null)
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        String objectBase64String = prefs.getString(key, null);
        // A missing or empty value skips decoding, and the method returns null.
        if(!TextUtils.isEmpty(objectBase64String)){
        	
        	byte[] base64Bytes = Base64.decodeBase64(objectBase64String.getBytes());
        	ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        	try {
        		ObjectInputStream ois = new ObjectInputStream(bais);
				// Callers must cast the result to the type that was stored; any decoding failure
				// leaves object null.
				object = ois.readObject();
				ois.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
		return object;
	}
}
