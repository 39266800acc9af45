/*
 * Downloads the menu setup for one chosen server, stores it in the local database and then moves
 * the user on. onActivityCreated reads server_id, server_name, command and parent_id from the
 * arguments and requests that server's menu, with this fragment as the callback. success replaces
 * seven local tables inside one transaction and records the server id in preferences. Any error
 * leaves the single button labelled Retry. After a good load, that button reports the choice to
 * the backend and then either posts a MenuEvent for registration or opens MainActivity.
 */
package com.solnotra.jualpulsa;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServerInsertFragment extends Fragment implements Callback<JsonObject>, View.OnClickListener {
    private RestAdapter restAdapter;
    private SolnotraInterface solnotraInterface;
    private SQLiteDatabase db;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private TextView tvStatus=null;
    /**
     * serverId, serverName and menuId all come from the fragment arguments in onActivityCreated.
     */
    private int serverId=0;
    private String serverName="";
    private int menuId;
    private ProgressBar pbHorizontal=null;
    private Button buttonGoToMainMenu=null;
    /**
     * Decides what the button does. It is true only after a full database load and false before
     * that and after any error.
     */
    private boolean isSuccess = false;

    /**
     * Only the value "registration", in any case, changes the path taken after loading; null or
     * anything else opens the main screen.
     */
    private String cmd = "";

    public ServerInsertFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.server_insert_fragment, container, false);

        tvStatus = (TextView)rootView.findViewById(R.id.textViewStatus);
        tvStatus.setText("Mohon menunggu. Setting produk sedang diproses. Pastikan Anda terkoneksi dengan internet");

        pbHorizontal = (ProgressBar)rootView.findViewById(R.id.progressBarHor);
        buttonGoToMainMenu = (Button)rootView.findViewById(R.id.buttonNext);
        // Disabled until the first response, so no second request or early continue can start.
        buttonGoToMainMenu.setEnabled(false);
        buttonGoToMainMenu.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(this.getClass().getSimpleName(), "onActivityCreated");

        // The creator must set the arguments. Keys absent from the bundle give 0 for ints and null
        // for strings.
        Bundle args = getArguments();
        serverId = args.getInt("server_id");
        serverName = args.getString("server_name");
        cmd = args.getString("command");
        menuId = args.getInt("parent_id");

        pbHorizontal.setVisibility(View.VISIBLE);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // One editor is kept for the fragment's life and shared by every later write, including
        // those in the nested callback.
        editor = prefs.edit();

        restAdapter = new RestAdapter.Builder()
                .setEndpoint(SolnotraConstants.SOLNOTRA_SERVER)
                .build();

        // Kept in a field because onClick reuses it for retries and for the downline request.
        solnotraInterface = restAdapter.create(SolnotraInterface.class);
        solnotraInterface.getServerMenu(serverId, this);
    }


    @Override
    public void success(JsonObject jsonObject, Response response) {
        // A status of 0 means the server refused: its msg is shown and the database is left
        // untouched. A missing status is handled like success.
        if ((jsonObject.get("status") != null)  && (jsonObject.get("status").getAsInt() == 0)){
            buttonGoToMainMenu.setEnabled(true);
            buttonGoToMainMenu.setText("Retry");
            String msg = jsonObject.get("msg").getAsString();
            tvStatus.setText(msg);
            isSuccess = false;
            pbHorizontal.setVisibility(View.GONE);
            return;
        }


        // All deletes and inserts share one transaction. If any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, so the previous
        // tables stay whole.
        db = DBHelper.getInstance(getActivity()).getWritableDatabase();
        db.beginTransaction();
        try {
            JsonArray jsonArray = jsonObject.get("gateway").getAsJsonArray();

            int i;
            // One ContentValues is reused. Clearing it after each insert keeps one row's columns
            // from leaking into the next row or the next table.
            ContentValues cv = new ContentValues();
            // Each table is emptied and then refilled wholesale from the matching JSON array, so
            // an empty array leaves that table empty.
            db.execSQL("delete from gateway");
            for (i = 0; i < jsonArray.size(); i++) {
                cv.put("gateway_id", jsonArray.get(i).getAsJsonObject().get("gateway_id").getAsInt());
                cv.put("gateway_text", jsonArray.get(i).getAsJsonObject().get("gateway_text").getAsString());
                cv.put("gateway_value", jsonArray.get(i).getAsJsonObject().get("gateway_value").getAsString());
                cv.put("gateway_type", jsonArray.get(i).getAsJsonObject().get("gateway_type").getAsInt());
                cv.put("server_id", jsonArray.get(i).getAsJsonObject().get("server_id").getAsInt());

                // insertOrThrow turns a constraint error into an exception, as does a missing JSON
                // key; the catch below reports either one.
                db.insertOrThrow("gateway", "gateway_id", cv);
                cv.clear();
            }

            jsonArray = jsonObject.get("menu_gateway").getAsJsonArray();
            db.execSQL("delete from menu_gateway");
            for (i=0; i< jsonArray.size(); i++){
                cv.put("gateway_id", jsonArray.get(i).getAsJsonObject().get("gateway_id").getAsInt());
                cv.put("menu_id", jsonArray.get(i).getAsJsonObject().get("menu_id").getAsInt());

                db.insertOrThrow("menu_gateway", "gateway_id", cv);
                cv.clear();
            }

            jsonArray = jsonObject.get("menu").getAsJsonArray();
            db.execSQL("delete from menu");
            for (i=0; i< jsonArray.size(); i++){
                cv.put("menu_id", jsonArray.get(i).getAsJsonObject().get("menu_id").getAsInt());
                cv.put("server_id", jsonArray.get(i).getAsJsonObject().get("server_id").getAsInt());
                cv.put("menu_text", jsonArray.get(i).getAsJsonObject().get("menu_text").getAsString());
                cv.put("row_number", jsonArray.get(i).getAsJsonObject().get("row_number").getAsInt());
                cv.put("status", jsonArray.get(i).getAsJsonObject().get("status").getAsInt());
                cv.put("image_res_name", jsonArray.get(i).getAsJsonObject().get("image_res_name").getAsString());
                cv.put("position_mode", jsonArray.get(i).getAsJsonObject().get("position_mode").getAsInt());

                db.insertOrThrow("menu", "menu_id", cv);
                cv.clear();
            }

            jsonArray = jsonObject.get("format_msg").getAsJsonArray();
            db.execSQL("delete from format_msg");
            for (i=0; i< jsonArray.size(); i++){
                cv.put("menu_id", jsonArray.get(i).getAsJsonObject().get("menu_id").getAsInt());
                cv.put("format_msg", jsonArray.get(i).getAsJsonObject().get("format_msg").getAsString());
                cv.put("mode_input", jsonArray.get(i).getAsJsonObject().get("mode_input").getAsInt());

                db.insertOrThrow("format_msg", "menu_id", cv);
                cv.clear();
            }

            jsonArray = jsonObject.get("menu_child").getAsJsonArray();
            db.execSQL("delete from menu_child");
            for (i=0; i< jsonArray.size(); i++){
                cv.put("parent_id", jsonArray.get(i).getAsJsonObject().get("parent_id").getAsInt());
                cv.put("child_id", jsonArray.get(i).getAsJsonObject().get("child_id").getAsInt());

                db.insertOrThrow("menu_child", "child_id", cv);
                cv.clear();
            }

            jsonArray = jsonObject.get("menu_input").getAsJsonArray();
            db.execSQL("delete from menu_input");
            for (i=0; i< jsonArray.size(); i++){
                cv.put("menu_input_id", jsonArray.get(i).getAsJsonObject().get("menu_input_id").getAsInt());
                cv.put("menu_id", jsonArray.get(i).getAsJsonObject().get("menu_id").getAsInt());
                cv.put("edit_text_hint", jsonArray.get(i).getAsJsonObject().get("edit_text_hint").getAsString());
                cv.put("edit_text_type", jsonArray.get(i).getAsJsonObject().get("edit_text_type").getAsInt());
                cv.put("row_number", jsonArray.get(i).getAsJsonObject().get("row_number").getAsInt());

                db.insertOrThrow("menu_input", "menu_input_id", cv);
                cv.clear();
            }

            // The servers table is replaced last, with the same delete-then-insert pattern.
            jsonArray = jsonObject.get("servers").getAsJsonArray();
            db.execSQL("delete from servers");
            for (i=0; i< jsonArray.size(); i++){
                cv.put("server_id", jsonArray.get(i).getAsJsonObject().get("server_id").getAsInt());
                cv.put("date_insert", jsonArray.get(i).getAsJsonObject().get("date_insert").getAsString());
                cv.put("server_name", jsonArray.get(i).getAsJsonObject().get("server_name").getAsString());
                cv.put("web_info", jsonArray.get(i).getAsJsonObject().get("web_info").getAsString());
                cv.put("server_desc", jsonArray.get(i).getAsJsonObject().get("server_desc").getAsString());
                cv.put("status", jsonArray.get(i).getAsJsonObject().get("status").getAsInt());
                cv.put("user_id", jsonArray.get(i).getAsJsonObject().get("user_id").getAsInt());
                cv.put("no_telp", jsonArray.get(i).getAsJsonObject().get("no_telp").getAsString());

                db.insertOrThrow("servers", "server_id", cv);
                cv.clear();
            }

            // Only marks the transaction good. The commit itself happens in endTransaction, in the
            // finally block.
            db.setTransactionSuccessful();

            buttonGoToMainMenu.setEnabled(true);
            buttonGoToMainMenu.setText("Lanjut >");
            isSuccess = true;
            tvStatus.setText("Setting menu sukses. Silahkan klik Lanjut");

            // The server id is stored as soon as the load succeeds, before the user presses
            // continue.
            editor.putInt("server_id", serverId);
            editor.apply();
        }
        catch (Exception e){
            buttonGoToMainMenu.setEnabled(true);
            buttonGoToMainMenu.setText("Retry");
            // Shows the exception text, or a fixed message when there is none, and keeps the
            // button as Retry.
            String s = (e.getMessage() == null)?"Kegagalan update database":e.getMessage();
            tvStatus.setText(s);
            isSuccess = false;
        }
        finally {
            // Runs on both success and error, so the transaction is closed and the progress bar
            // hidden either way.
            db.endTransaction();
            pbHorizontal.setVisibility(View.GONE);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // A network failure leaves the same Retry state as a refused status, with Retrofit's
        // message or a fixed fallback.
        buttonGoToMainMenu.setEnabled(true);
        buttonGoToMainMenu.setText("Retry");
        String s = (error.getMessage() == null)?"Kegagalan koneksi":error.getMessage();
        tvStatus.setText(s);
        isSuccess = false;
        pbHorizontal.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        Log.d(this.getClass().getSimpleName(), "onDestroy()");
        super.onDestroy();
    }



    @Override
    public void onClick(View view) {

        if (isSuccess) {
            // Reports the chosen server with the stored email and nickname. The reply only sets
            // email_server_set: 1 when status is 1, and 0 otherwise or on failure. The navigation
            // below does not wait for this reply.
            solnotraInterface.setDownlineServer(prefs.getString("email", ""), prefs.getString("nickname", ""), serverId, new Callback<JsonObject>() {
                @Override
                public void success(JsonObject jsonObject, Response response) {
                    if ((jsonObject.get("status") != null) && (jsonObject.get("status").getAsInt() == 1))
                        editor.putInt("email_server_set", 1);
                    else
                        editor.putInt("email_server_set", 0);
                    editor.apply();
                }

                @Override
                public void failure(RetrofitError error) {
                    editor.putInt("email_server_set", 0);
                    editor.apply();
                }
            });


            // For registration, the server name and id are saved before posting a MenuEvent with
            // flagMenu 1 for the parent menu id.
            if (cmd!=null && cmd.equalsIgnoreCase("registration")) {
                MenuEvent menuEvent = new MenuEvent();
                menuEvent.id = menuId;
                menuEvent.flagMenu = 1;
                menuEvent.menuName="Pendaftaran";

                editor.putString("server_name", serverName);
                editor.putInt("server_id", serverId);
                editor.apply();
                EventBus.getDefault().post(menuEvent);
            }
            else {
                // Resets firsttime4 to 0 and saves the server name, then opens the main screen and
                // finishes the hosting activity.
                editor.putInt("firsttime4", 0);
                editor.putString("server_name", serverName);
                editor.apply();

                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        }
        else{
            // Retry path: shows the progress bar again, blocks the button and re-sends the menu
            // request with the same server id.
            pbHorizontal.setVisibility(View.VISIBLE);
            tvStatus.setText("Mohon menunggu. Setting produk sedang diproses. Pastikan Anda terkoneksi dengan internet");
            buttonGoToMainMenu.setEnabled(false);
            solnotraInterface.getServerMenu(serverId, this);
        }
    }
}
