/*
 * Binds one Menu to a text row and turns a tap into a RegEvent whose status is the bound menu's
 * id. Binding looks up a mipmap field named by the menu's strImage to get the image id. It then
 * places the image by imagePosition: 0 left, 1 top, 2 right, and 3 the menu image left with the
 * arrow on the right.
 */
package com.solnotra.jualpulsa;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

public class RegStatusRowController extends RecyclerView.ViewHolder implements View.OnClickListener{
    TextView tvMenu = null;
    /**
     * Holds an empty Menu until bindModel runs, so a tap before binding posts that placeholder's
     * id.
     */
    Menu menu = new Menu();

    Context ctx;

    RegStatusRowController(View row, Context ctx){
        super(row);

        tvMenu = (TextView) row.findViewById(R.id.textView);
        this.ctx = ctx;
        row.setOnClickListener(this);
    }

    void bindModel(Menu menu){
        this.menu = menu;

        tvMenu.setText(menu.strText);

        int image=0;
        // A missing image name is written back into the shared Menu as the arrow on the right, so
        // later binds of the same object skip this branch.
        if(menu.strImage==null){
            menu.strImage = "panah";
            menu.imagePosition = 2;
        }
        try {
            image = R.mipmap.class.getField(menu.strImage).getInt(null);

        } catch (Exception e) {
            Log.e("MyTag", "Failure to get drawable id.", e);
        }

        // Values other than 0 to 3 change neither the drawables nor the gravity.
        if(menu.imagePosition == 1){
            tvMenu.setCompoundDrawablesWithIntrinsicBounds(0, image,0,0);
            tvMenu.setTextSize(12f);
        }else if(menu.imagePosition == 0){
            tvMenu.setCompoundDrawablesWithIntrinsicBounds(image, 0,0,0);
            tvMenu.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        }else if(menu.imagePosition == 2) {
            tvMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, image,0);
            tvMenu.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tvMenu.setTextSize(20f);
        }else if(menu.imagePosition == 3){
            int imagepanah = 0;
            try {
                imagepanah = R.mipmap.class.getField("panah").getInt(null);

            } catch (Exception e) {
                Log.e("MyTag", "Failure to get drawable id.", e);
            }

            tvMenu.setCompoundDrawablesWithIntrinsicBounds(image, 0,imagepanah,0);
            tvMenu.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public void onClick(View v) {
        RegEvent regEvent = new RegEvent();
        regEvent.status = this.menu.id;
        EventBus.getDefault().post(regEvent);
    }
}
