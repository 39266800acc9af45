/*
 * Row holder for the main menu list. It draws one Menu exactly as RegStatusRowController does. On
 * a tap it checks the local menu_child table to find out whether the menu has children. The result
 * is posted as a MenuEvent carrying the menu id, its text and flagMenu.
 */
package com.solnotra.jualpulsa;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

class RowController extends
        RecyclerView.ViewHolder implements View.OnClickListener {
    TextView tvMenu = null;
    Menu menu = new Menu();

    Context ctx;

    RowController(View row, Context ctx) {
        super(row);

        tvMenu = (TextView) row.findViewById(R.id.textView);
        this.ctx = ctx;
        row.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        MenuEvent menuEvent = new MenuEvent();
        menuEvent.id = menu.id;

        // menu.id is an int, so the query text is plain digits; id 7 gives "select * from
        // menu_child where parent_id=7".
        String sql = "select * from menu_child where parent_id=" + String.valueOf(menu.id);
        SQLiteDatabase db = DBHelper.getInstance(ctx).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        // flagMenu is 0 when at least one child row exists and 1 for a leaf; the name is the menu
        // text in both cases.
        if(c.getCount() > 0){
            menuEvent.flagMenu = 0;
            menuEvent.menuName = menu.strText;
        }
        else {
            menuEvent.flagMenu = 1;
            menuEvent.menuName = menu.strText;
        }


        // The click is handled on the main thread, so main-thread subscribers run inside this
        // post, before the cursor and database are closed.
        EventBus.getDefault().post(menuEvent);


        c.close();
        db.close();
    }

    void bindModel(Menu menu) {
        this.menu = menu;

        tvMenu.setText(menu.strText);

        int image = 0;
        // A null image name defaults to the arrow on the right, and the default is stored back
        // into the Menu.
        if (menu.strImage == null) {
            menu.strImage = "panah";
            menu.imagePosition = 2;
        }
        try {
            // Reflection maps the name to a mipmap resource id; a failed lookup is logged and
            // leaves 0, meaning no drawable.
            image = R.mipmap.class.getField(menu.strImage).getInt(null);

        } catch (Exception e) {
            Log.e("MyTag", "Failure to get drawable id.", e);
        }

        if (menu.imagePosition == 1) {
            tvMenu.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0);
            tvMenu.setTextSize(12f);
        } else if (menu.imagePosition == 0) {
            tvMenu.setCompoundDrawablesWithIntrinsicBounds(image, 0, 0, 0);
            tvMenu.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else if (menu.imagePosition == 2) {
            tvMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, image, 0);
            tvMenu.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tvMenu.setTextSize(20f);
        } else if (menu.imagePosition == 3) {
            int imagepanah = 0;
            try {
                imagepanah = R.mipmap.class.getField("panah").getInt(null);

            } catch (Exception e) {
                Log.e("MyTag", "Failure to get drawable id.", e);
            }

            tvMenu.setCompoundDrawablesWithIntrinsicBounds(image, 0, imagepanah, 0);
            tvMenu.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }
}
