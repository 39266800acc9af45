/*
 * Acts as the hub screen of the app. On launch it sends the user through the disclaimer, email and
 * server setup screens in turn, and only when all three are done does it build the menu, the ads
 * and the rating prompt. Menu taps arrive as MenuEvent objects on the event bus. The handler swaps
 * fragments in the content container according to flagMenu and appends the menu name to a
 * breadcrumb text view; onBackPressed trims that text as it pops the back stack. A persisted
 * request counter, bumped at each launch and each input tap, decides when the rating dialog and
 * the interstitial ad appear.
 */
package com.solnotra.jualpulsa;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends AppCompatActivity
{
    public static final String CMD = "cmd";

    /**
     * Default shared preferences, read in onCreate and by the callbacks below.
     */
    private SharedPreferences prefs;
	/**
	 * One editor shared by onCreate, the network callbacks and the dialog buttons; every write is
	 * followed by apply(), which saves asynchronously.
	 */
	private SharedPreferences.Editor editor;
    /**
     * Last menu event received. inputFragmentIsClicked reads it, including when it runs later from
     * the interstitial close callback, so it must be set before that callback can fire.
     */
    private MenuEvent menuEvent;
    /**
     * Breadcrumb text built as segments joined by " | ": menu taps append a segment and back
     * presses remove the last one.
     */
    private TextView tvMainMenu;
    /**
     * Counter persisted under num_of_request. It rises once per launch and once per flag-1 menu
     * tap, and it drives both the rating prompt and the interstitial schedule.
     */
    private int intNumberOfRequest = 0;
    /**
     * Stays null when onCreate redirects to a setup screen, which is why the lifecycle methods
     * check it before use.
     */
    private AdView adView = null;
    private InterstitialAd mInterstitialAd;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();

        // The defaults send a fresh install to the first gate: disclaimer 0 opens the disclaimer
        // screen, and firsttime4 defaults to 1, so server registration is required until another
        // value is stored under that key.
        int firstTime = prefs.getInt("firsttime4",1);
        int disclaimer = prefs.getInt("disclaimer",0);
        // The launch is counted before the gates are checked, so launches that redirect straight
        // to a setup screen also raise the counter.
        intNumberOfRequest = prefs.getInt("num_of_request", 0);
        intNumberOfRequest++;
        editor.putInt("num_of_request", intNumberOfRequest);
        editor.apply();

        // The gates are tested in order, and each redirect calls finish() so this activity does
        // not stay beneath the setup screen. The rest of onCreate (ads, event bus, breadcrumb
        // view) then never runs.
        if (disclaimer < 1)
        {
            Intent intent = new Intent(this, DisclaimerActivity .class);
            startActivity(intent);
            finish();
        }
        else
        if (prefs.getString("email", "").length() == 0)
        {
            Intent intent = new Intent(this, EmailActivity.class);
            startActivity(intent);

            finish();
        }
        else
        if (firstTime == 1)
        {   //-- belum pernah diset menu server
            Intent intent = new Intent(this, RegActivity.class);
            startActivity(intent);

            finish();
        }
        else
        {
            // The interstitial is loaded ahead of use. When the user closes it, a fresh one is
            // requested and the input screen the tap was heading for is opened, so showing the ad
            // delays the navigation rather than cancelling it.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
            requestNewInterstitial();
            mInterstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    requestNewInterstitial();
                    inputFragmentIsClicked();
                }
            });

            int isRated = prefs.getInt("is_rated",0);
            // Example: on the 5th, 10th and 15th counted request the dialog appears, until the
            // user picks OK or the refuse button, both of which store is_rated = 1. The neutral
            // button leaves is_rated at 0, so the prompt returns. The check runs only here at
            // launch, so taps that move the counter past a multiple of 5 do not trigger it.
            if (intNumberOfRequest % 5 == 0 && isRated == 0)
            {
                askRating();
            }

            // The root menu fragment is added only when the container is empty, so a recreated
            // activity keeps the fragment restored by the fragment manager instead of stacking a
            // second one.
            if (getSupportFragmentManager().findFragmentById(R.id.content) == null)
            {
                Fragment fragment = new MainFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
            }

            // Registering enables the onEventMainThread handlers below; onDestroy undoes it.
            EventBus.getDefault().register(this);

            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("TEST_DEVICE_ID")
                    .build();
            adView.loadAd(adRequest);

            // Sends the stored email, nickname and server id to the backend until a reply with
            // status 1 is received. Any other status, a missing status or a network failure stores
            // 0, so the call is repeated on the next full launch.
            if (prefs.getInt("email_server_set", 0) == 0)
            {
                RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(SolnotraConstants.SOLNOTRA_SERVER).build();
                SolnotraInterface solnotraInterface = restAdapter.create(SolnotraInterface.class);

                solnotraInterface.setDownlineServer(prefs.getString("email", ""),
                        prefs.getString("nickname", ""),
                        prefs.getInt("server_id", 0),
                        new retrofit.Callback<JsonObject>()
                        {
                            @Override
                            public void success(JsonObject jsonObject, Response response)
                            {
                                if (jsonObject.get("status") != null)
                                {
                                    if (jsonObject.get("status").getAsInt() == 1)
                                    {
                                        editor.putInt("email_server_set", 1);
                                    }
                                    else
                                    {
                                        editor.putInt("email_server_set", 0);
                                    }
                                }
                                else
                                {
                                    editor.putInt("email_server_set", 0);
                                }
                                editor.apply();
                            }

                            @Override
                            public void failure(RetrofitError e)
                            {
                                editor.putInt("email_server_set", 0);
                                editor.apply();
                            }
                        });
            }


            // An empty server name leaves the default activity title in place.
            String serverName = prefs.getString("server_name","");
            if (serverName.length() > 0)
            {
                setTitle(serverName);
            }

            tvMainMenu = (TextView) findViewById(R.id.textViewMenu);
        }
    }

    /**
     * Loads the next interstitial. It is called once at setup and again after each close, so an ad
     * may be ready for the next scheduled slot.
     */
    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Three-button prompt. OK tries to open this package's store listing through a market: URI and
     * shows a toast when no app handles it; in both cases is_rated is set so the prompt stops.
     * "Later" has no listener, so nothing is stored.
     */
    private void askRating()
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(getString(R.string.please_give_rating));
        bld.setTitle("Rating");
        bld.setNegativeButton(getString(R.string.dont_want), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                editor.putInt("is_rated",1);
                editor.apply();
            }
        });
        bld.setNeutralButton(getString(R.string.later), null);
        bld.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    startActivity(myAppLinkToMarket);
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(MainActivity.this, getString(R.string.unable_to_find_google_play_store), Toast.LENGTH_LONG).show();
                }

                editor.putInt("is_rated", 1);
                editor.apply();
            }
        });
        bld.create().show();
    }

    /**
     * EventBus calls this on the main thread for each posted MenuEvent. flagMenu selects the
     * action: 0 opens a submenu of the children of id, 1 opens the input screen (possibly after an
     * ad), 2 opens param as a URI in another app, 3 shows param in WebInfoFragment, and 4 closes
     * the activity. Any other value does nothing.
     */
    public void onEventMainThread(MenuEvent menuEvent)
    {
        // Stored because case 1 may hand the navigation to the ad-close callback, which needs the
        // same event later.
        this.menuEvent = menuEvent;

        Bundle args = new Bundle();
        args.putInt("parent_id", menuEvent.id);
        switch (menuEvent.flagMenu)
        {
            case 0 :
                MainFragment mainFragment = new MainFragment();
				mainFragment.setArguments(args);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content, mainFragment)
                        .addToBackStack(null)
                        .commit();

                // An empty menuName adds no segment, although the fragment is still pushed onto
                // the back stack.
                if (menuEvent.menuName.length() > 0)
                {
                    String temp = tvMainMenu.getText().toString();
                    temp += " | " + menuEvent.menuName;
                    tvMainMenu.setText(temp);
                }
                break;
            case 1 :
                intNumberOfRequest++;
                editor.putInt("num_of_request", intNumberOfRequest);
                editor.apply();

                // The ad shows only when it is loaded and the counter is exactly 11 or 20, or
                // above 21 and divisible by 9 (27, 36, 45 ...). Otherwise the input screen opens
                // at once. When the ad shows, navigation waits for onAdClosed.
                if (mInterstitialAd.isLoaded())
                {
                    if (intNumberOfRequest == 11)
                    {
                        mInterstitialAd.show();
                    }
                    else if (intNumberOfRequest == 20)
                    {
                        mInterstitialAd.show();
                    }
                    else if (intNumberOfRequest > 21 && intNumberOfRequest % 9 == 0)
                    {
                        mInterstitialAd.show();
                    }
                    else
                    {
                        inputFragmentIsClicked();
                    }
                }
                else
                {
                    inputFragmentIsClicked();
                }
                break;
            case 2 :
                // Any app able to view the URI in param handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(menuEvent.param));
                startActivity(intent);
                break;
            case 3 :
                // This transition is pushed onto the back stack but adds no breadcrumb segment.
                WebInfoFragment webInfoFragment = new WebInfoFragment();
                args.putString("param",menuEvent.param);
                webInfoFragment.setArguments(args);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content, webInfoFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            case 4 :
                finish();
                break;
        }
    }

    /**
     * Opens InputFragment for the stored event's id and appends its name to the breadcrumb.
     * commitAllowingStateLoss lets the transaction go through even after the activity has saved
     * its state, where commit() would throw an IllegalStateException; that can happen when this
     * runs from the ad-close callback.
     */
    private void inputFragmentIsClicked()
    {
        Bundle args = new Bundle();
        args.putInt("parent_id", menuEvent.id);
        InputFragment inputFragment = new InputFragment();
        inputFragment.setArguments(args);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, inputFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();

        if (menuEvent.menuName.length() > 0)
        {
            String temp = tvMainMenu.getText().toString();
            temp += " | " + menuEvent.menuName;
            tvMainMenu.setText(temp);
        }
    }

    /**
     * Opens YMFragment with the message, center and account fields taken from the event. Unlike
     * the menu path, it always appends ymCenter to the breadcrumb, even when ymCenter is empty.
     */
    public void onEventMainThread(SendYmEvent sendYmEvent)
    {
        Bundle args = new Bundle();
        YMFragment ymFragment = new YMFragment();
        args.putString("arg_sms", sendYmEvent.sms);
        args.putString("arg_ymcenter", sendYmEvent.ymCenter);
        args.putString("ym_user", sendYmEvent.ymUser);
        args.putString("ym_pwd", sendYmEvent.ymPwd);
        ymFragment.setArguments(args);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, ymFragment)
                .addToBackStack(null)
                .commit();

        String temp = tvMainMenu.getText().toString();
        temp += " | " + sendYmEvent.ymCenter ;
        tvMainMenu.setText(temp);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home button only shows a toast and does not navigate.
            case android.R.id.home :
                Toast.makeText(this, "home", Toast.LENGTH_LONG).show();
                return true;
            case R.id.menu_settings :
                Intent intent = new Intent(this, EditPreferences.class);
                startActivity(intent);
                return true;
            case R.id.menu_server :
                intent = new Intent(this, RegActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_ym :
                intent = new Intent(this, YMActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_email :
                intent = new Intent(this, EmailActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_superlocation :
                intent = new Intent(this, SuperLocationActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_petunjuk :
                intent = new Intent(this, SubActivity.class);
                intent.putExtra("param", "howtouse.html");
                startActivity(intent);
                return true;
            // About starts the disclaimer screen and finishes this activity. The other menu
            // entries leave this activity on the stack.
            case R.id.action_about :
                intent = new Intent(this, DisclaimerActivity.class);
                startActivity(intent);
                finish();
                return true;
            case R.id.menu_web :
                SQLiteDatabase db = DBHelper.getInstance(MainActivity.this).getReadableDatabase();
                String sql = "select * from servers";
                Cursor c = db.rawQuery(sql,null);
                if (c.getCount() > 0)
                {
                    c.moveToFirst();
                    String strWeb = "http://" + c.getString(c.getColumnIndex("web_info"));
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strWeb));
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(MainActivity.this, "Maaf, info belum tersedia. Harap masuk ke menu pilihan server dan pilih Server Pulsa untuk melengkapi data.", Toast.LENGTH_LONG).show();
                }
                c.close();
                db.close();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onDestroy()
    {
        // Unregisters from the event bus and releases the banner before the superclass tears the
        // activity down.
        EventBus.getDefault().unregister(this);
        if (adView != null)
        {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        if (adView != null)
        {
            // Pausing here pairs with the resume in onResume, so the banner is paused while the
            // activity is not visible.
            adView.pause();
        }

        super.onStop();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        if (adView != null)
        {
            adView.resume();
        }
    }

    /**
     * Each back press pops one fragment and cuts the breadcrumb at its last "|". Example: "A | B |
     * C" becomes "A | B". When the text has no "|" past position 0 it stays as it is. When the
     * back stack is empty, a dialog asks for confirmation before the activity finishes.
     */
    @Override
    public void onBackPressed()
    {
        tvMainMenu.setVisibility(View.VISIBLE);
        int numBackStack = getSupportFragmentManager().getBackStackEntryCount();
        if (numBackStack > 0)
        {
            getSupportFragmentManager().popBackStack();

            String temp = tvMainMenu.getText().toString();
            int lastPos = temp.lastIndexOf("|");
            if (lastPos > 0)
            {
                temp = temp.substring(0,lastPos);
                temp = temp.trim();
                tvMainMenu.setText(temp);
            }
        }
        else
        {
            AlertDialog.Builder bld = new AlertDialog.Builder(this);
            bld.setMessage("Yakin akan keluar ?");
            bld.setPositiveButton("Ya", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    finish();
                }
            });
            bld.setNegativeButton("Tidak",null);
            bld.create().show();
        }
    }
}
