/*
 * Sends login and registration requests to the server through the shared Volley queue in
 * AppController, and shows a progress dialog that the user cannot cancel while they run. Each
 * public method shows the dialog and starts an AsyncTask. The task's doInBackground only builds a
 * JsonObjectRequest and queues it. The real work happens in the Volley listeners, which dismiss
 * the dialog and report through GetUserCallback. The fetch path turns the JSON reply into a User,
 * refreshes UserLocalStore when someone is already logged in, and records the sync time. The
 * jsonReturnedUser field is written both by the fetch task's background thread and by its response
 * listener.
 */
package com.mirivo.cosmicagpsvts;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequests {
    private static final String TAG = "MIRIVO_API";
    /**
     * One dialog is shared by both tasks. It is shown before a task starts and dismissed by
     * whichever listener or onPostExecute reaches it.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the last User built by the fetch path. doInBackground overwrites it with a
     * placeholder, and the response listener overwrites it again. A reply whose apiResult is
     * neither success nor error therefore hands back whatever this field held at that moment.
     */
    User jsonReturnedUser=null;
    /**
     * Decides which password the login URL carries, and receives refreshed profile data and the
     * sync time.
     */
    UserLocalStore userLocalStore=null;

    /**
     * The dialog is set up once per instance and reused by every request this object starts.
     * setCancelable(false) stops the back button from closing it while a request is pending.
     */
    public ServerRequests(Context context){
        userLocalStore=new UserLocalStore(context);
        progressDialog=new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Processing");
        progressDialog.setMessage("Please wait...");
    }

    /**
     * The dialog is shown before the task is queued. StoreUserDataAsyncTask's onPostExecute closes
     * it again as soon as its request is queued.
     */
    public void storeUserDataInBackground(User user,GetUserCallback userCallback){
        progressDialog.show();
        new StoreUserDataAsyncTask(user,userCallback).execute();
    }

    /**
     * The callback can fire more than once for one call. onPostExecute passes a placeholder User,
     * and the Volley listener separately passes the parsed or error User.
     */
    public void fetchUserDataInBackground(User user, GetUserCallback userCallback){
        Log.d(TAG,"Calling fetch User data");
        progressDialog.show();
        new fetchUserDataAsyncTask(user,userCallback).execute();
    }

    /**
     * Login task. doInBackground runs off the main thread but only builds and queues the request,
     * so its return value is a placeholder and not the server's answer.
     */
    public class fetchUserDataAsyncTask extends AsyncTask<Void,Void,User>{
        User user;
        GetUserCallback userCallback;

        public fetchUserDataAsyncTask(User user, GetUserCallback userCallback) {
            this.user = user;
            this.userCallback = userCallback;
        }

        @Override
        protected User doInBackground(Void... params) {
            Log.d(TAG,"Calling fetchUserDataAsyncTask -> doInBackground");
            // json object request tag
            String tag_json_obj = "json_obj_req";
            String url;
            // If its first time store User data in local storage, user Logged in is not set, so use user.password, else user password from userLocalStore object
            if(!userLocalStore.getUserLoggedIn()) {
                // On first login the typed password is sent as a 32-digit MD5 hex string.
                // Uri.encode also encodes any '/' in the username, so the last '/' in the URL
                // always comes just before the password segment.
                url = Constants.LOGIN_API + Uri.encode(user.username) + "/" + md5(user.password);
                Log.d(TAG,"New User URL is " + url.substring(0, url.lastIndexOf('/') + 1) + "***");
            }else{
                // When already logged in, the stored password is sent as stored: it is only
                // URL-encoded, not hashed again. Encoding turns any '/' in it into %2F, which
                // keeps the log masking below correct.
                url = Constants.LOGIN_API + Uri.encode(user.username) + "/" + Uri.encode(userLocalStore.getLoggedInUserPassword());
                Log.d(TAG,"Existing User URL is " + url.substring(0, url.lastIndexOf('/') + 1) + "***");
            }

            Log.d(TAG,"Username " + user.username);

            // This is a GET with no body. Its listeners run later, when Volley delivers the reply,
            // after doInBackground has already returned.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "URL " + response.toString());
                            // The dialog is dismissed before parsing, so a JSONException below
                            // still leaves it closed.
                            progressDialog.dismiss();
                            try {
                                // Parsing json object response
                                String apiResult = response.getString("apiResult");
                                // apiResult is required. If it is missing, getString throws, the
                                // catch only logs, and neither the callback nor the sync-time
                                // update is reached.
                                if("success".equals(apiResult)) {
                                    String accountName = response.optString("accountName","");
                                    // accountId, password, isActive, type and features are read
                                    // with get* methods and throw when absent. Every other field
                                    // falls back to an empty string or 0.
                                    String accountId = response.getString("accountId");
                                    String password = response.getString("password");
                                    String isActive = response.getString("isActive");
                                    String managerId = response.optString("managerId","");
                                    String brandName = response.optString("brandName","");
                                    String description = response.optString("description","");
                                    String email = response.optString("email","");
                                    String mobile = response.optString("mobile","");
                                    int type = response.getInt("type");
                                    int maxLimit = response.optInt("maxLimit",0);
                                    int smsBalance  = response.optInt("smsBalance",0);
                                    int smsAllocated  = response.optInt("smsAllocated",0);
                                    int smsSuccessCounter  = response.optInt("smsSuccessCounter",0);
                                    int smsFailCounter  = response.optInt("smsFailCounter",0);
                                    int emailBalance  = response.optInt("emailBalance",0);
                                    int emailFailCounter  = response.optInt("emailFailCounter",0);
                                    int emailSuccessCounter  = response.optInt("emailSuccessCounter",0);
                                    int voiceBalance  = response.optInt("voiceBalance",0);
                                    int voiceSuccessCounter  = response.optInt("voiceSuccessCounter",0);
                                    int voiceFailCounter  = response.optInt("voiceFailCounter",0);
                                    int voiceAllocated  = response.optInt("voiceAllocated",0);
                                    int trackingSMSBalance  = response.optInt("trackingSMSBalance",0);
                                    int trackingSMSAllocated  = response.optInt("trackingSMSAllocated",0);
                                    int trackingSMSSuccessCounter  = response.optInt("trackingSMSSuccessCounter",0);
                                    int features = response.getInt("features");
                                    // The value is read through getInt, so this long only ever
                                    // holds a value in int range.
                                    long activeTimeStamp = response.getInt("activeTimeStamp");
                                    String apiMessage = "Found";
                                    jsonReturnedUser = new User(accountName,accountId,password,isActive,managerId,brandName,description,email,mobile,type,maxLimit,smsBalance,
                                            smsAllocated,smsSuccessCounter,smsFailCounter,emailBalance,emailSuccessCounter,emailFailCounter,voiceBalance,voiceAllocated,
                                            voiceSuccessCounter,voiceFailCounter,trackingSMSBalance,trackingSMSAllocated,trackingSMSSuccessCounter,features,activeTimeStamp
                                            ,apiResult,apiMessage);
                                    Log.d(TAG, "JSON User Found: " + jsonReturnedUser.username);

                                    // Only a user who is already logged in gets the stored profile
                                    // refreshed. On first login the local store is left unchanged
                                    // here.
                                    if(userLocalStore.getUserLoggedIn()) {
                                        userLocalStore.updateStoredUserData(jsonReturnedUser);
                                        Log.d(TAG,"Updating user profile data");
                                    }
                                }

                            // An error reply carries its text under message. It becomes a
                            // four-argument User built from two empty strings, the apiResult and
                            // that message.
                            if("error".equals(apiResult)) {
                                String apiMessage = response.getString("message");
                                jsonReturnedUser = new User("", "",apiResult,apiMessage);
                                Log.d(TAG, "JSON API Error : " + apiMessage);
                            }
                                // Reached for every reply that parsed, so the sync time is
                                // recorded even when the result is an error.
                                userCallback.done(jsonReturnedUser);
                                // Set last Profile Sync Time
                                userLocalStore.setLastProfileSyncTime(System.currentTimeMillis());
                            } catch (JSONException e) {
                                Log.d(TAG, "Error found in reading JSON API: "+ e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    progressDialog.dismiss();
                    // A network failure reaches the callback as an error User with a fixed
                    // message, and the sync time is not updated.
                    userCallback.done(new User("", "", "error", "Could not reach the server, please try again"));
                }
            }) ;

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq,
                    tag_json_obj);
            // Need to return something in doInBackground hence user returned
            jsonReturnedUser = new User(user.username,user.password,"","");
            // The placeholder carries the typed username and password, with empty strings for the
            // last two arguments.
            return jsonReturnedUser;
        }

        @Override
        protected void onPostExecute(User returnedUser) {
            if(returnedUser==null)
                Log.d(TAG,"onPostExecute Returning User null ");
            // This runs for every execution, whatever the network outcome. The callback therefore
            // receives this placeholder as well as the listener's User.
            userCallback.done(returnedUser);
            super.onPostExecute(returnedUser);
        }

        /**
         * Returns an empty string for null input or when the runtime has no MD5 provider. getBytes
         * uses the platform default charset, so the same non-ASCII password can hash differently
         * under different charsets.
         */
        public String md5(final String s) {
            final String MD5 = "MD5";
            if(s != null) {
                try {
                    // Create MD5 Hash
                    MessageDigest digest = java.security.MessageDigest
                            .getInstance(MD5);
                    digest.update(s.getBytes());

                    // Create Hex String, left-padded to 32 digits
                    String hexString = new BigInteger(1, digest.digest()).toString(16);
                    // BigInteger with signum 1 keeps the value positive, and toString(16) drops
                    // leading zero digits. For example, a digest whose first byte is 0x0a gives 31
                    // hex digits, and the loop prepends one '0' to make 32.
                    while (hexString.length() < 32)
                        hexString = "0" + hexString;
                    return hexString;
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }
    }

    /**
     * Registration task. The request carries the user's fields as a query string, and the callback
     * gets null once a reply containing a result key arrives.
     */
    public class StoreUserDataAsyncTask extends AsyncTask<Void,Void,Void>{
        User user;
        GetUserCallback userCallback;

        public StoreUserDataAsyncTask(User user, GetUserCallback userCallback) {
            this.user = user;
            this.userCallback = userCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG,"Calling storeUserDataAsyncTask -> doInBackground");
            // json object request tag
            String tag_json_obj = "json_obj_req";
            // Only query fields, with no scheme or host, are passed as the request URL. Values are
            // joined without encoding, and user.type is sent under the age key.
            final String postURL = "name=" +user.accountName+"&age=" +user.type+"&username=" +user.username+"&password=" +user.password;
            // The same string is logged, with the password replaced by ***.
            Log.d(TAG,"URL is " + "name=" +user.accountName+"&age=" +user.type+"&username=" +user.username+"&password=***");
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    postURL, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "URL " + response.toString());
                            progressDialog.dismiss();
                            try {
                                // Parsing json object response
                                // response will be a json object
                                String result = response.getString("result");
                                Log.d(TAG, "API result: " + result);
                                // The result value is only logged, so success and failure replies
                                // both report null to the callback. A reply without a result key
                                // throws and reports nothing.
                                userCallback.done(null);
                            } catch (JSONException e) {
                                Log.d(TAG, "Error found in reading JSON API: "+ e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure closes the dialog but never calls the callback.
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    progressDialog.dismiss();
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq,
                    tag_json_obj);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Closes the dialog right after the request is queued, before any reply arrives. The
            // listeners' later dismiss calls then find it already closed.
            progressDialog.dismiss();
            super.onPostExecute(aVoid);
        }

        /**
         * Method to make json object request where json response is sent
         * */
        private void registerUserRequest() {
            String URL;
            // json object request tag
            String tag_json_obj = "json_obj_req";

            URL = "http://api.androidhive.info/volley/person_object.json";

            // The reply to this request is only logged. It touches neither the callback nor the
            // dialog.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    URL, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, response.toString());
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());

                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq,
                    tag_json_obj);

        }
    }

}
