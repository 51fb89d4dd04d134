/*
 * Shows a three-row list of app information (a version line, a user-manual link and a license
 * entry) and reacts to row taps and to a left-to-right fling. onViewCreated builds the row
 * strings, passes them to InfoListAdapter, sends list clicks to onItemClick and sends touches on a
 * side strip to a GestureDetector driven by gestureListener. onItemClick identifies a row by its
 * text, comparing it with the same resource strings used to build the list, so list building and
 * click matching must stay in step. Opening and closing transactions use slide animations, and
 * losing the device stores an error record on the application.
 */
package com.renvetro.headphonesmanager.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.HeadphonesManagerApplication;
import com.renvetro.headphonesmanager.controller.base.FragmentViewCallback;
import com.renvetro.headphonesmanager.controller.base.ScaledFragment;
import com.renvetro.headphonesmanager.model.command.Counter;

import java.util.ArrayList;

/**
 * バージョン情報を表示する画面です。
 */
public class InformationFragment extends ScaledFragment implements android.widget.AdapterView.OnItemClickListener{

    /**
     * Created in onViewCreated and read by onItemClick to map a clicked position back to its row
     * text.
     */
    private InfoListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information, container, false);
    }

    /**
     * Picks a slide animation per direction. An opening transaction slides this fragment in with
     * slide_in_open or out with slide_out_open, a closing one uses the matching close pair, and
     * any other transit value is left to the base class.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        Animation result = null;

        switch ( transit )
        {

        case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
            if(enter)
            {
                result = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_open);
            }
            else
            {
                result = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_open);
            }
            break;
        case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:

            if( enter )
            {
                result = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_close);
            }
            else
            {
                result = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_close);
            }
            break;
        default:
            result = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lv = (ListView)getView().findViewById(R.id.informationListView);
        // Single choice mode lets the list mark the tapped row as checked. setItemsCanFocus(false)
        // below keeps focus on the list rather than on views inside the rows.
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(this);

        // Rows are in the order version, user manual, license. The version row is the
        // info_app_version format string filled with a fixed version argument, and getView and
        // onItemClick rebuild that exact string to recognise it.
        ArrayList<String> items = new ArrayList<String>();
        items.add(String.format(getResources().getString(R.string.info_app_version), "1.4.0"));
        items.add(getResources().getString(R.string.info_user_manual));
        items.add(getResources().getString(R.string.info_license));

        adapter = new InfoListAdapter(getActivity(), items);
        lv.setAdapter(adapter);
        lv.setItemsCanFocus(false);

        // The detector only sees touches on leftFlickView, not on the whole screen. onDown returns
        // true, so onTouch consumes the down event and the following move and up events keep
        // arriving, which lets a fling be detected.
        final GestureDetector gestureDetector = new GestureDetector(getContext(),gestureListener);
        view.findViewById(R.id.leftFlickView).setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                return gestureDetector.onTouchEvent(event);
            }
        });
    }
    
    @Override
    public void onLostDevice() {
        // On device loss, a Counter with count 3 is stored as the application's last error; this
        // fragment does nothing else in response.
        Counter cmd = new Counter();
        cmd.count = 3;
        ((HeadphonesManagerApplication) getActivity().getApplication()).setLastError(cmd);
    }
    
    /**
     * Only onFling acts. onDown returns true to keep the gesture stream, and every other callback
     * does nothing.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        public boolean onDown(MotionEvent e) { return true; }

        // The checks run in order. A vertical travel over 250 is ignored, a leftward move over 50
        // with horizontal speed over 200 is recognised but does nothing, and a rightward move
        // within the same limits presses back. For example, a start x of 100, an end x of 180, a
        // vertical drift of 30 and a velocityX of 400 trigger back. Every path returns false, and
        // any exception is printed and dropped.
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            
            try { if(Math.abs(e1.getY() - e2.getY()) > 250){
                   //ノーカウント
               }else if ( ( e1.getX() - e2.getX() > 50) && (Math.abs( velocityX ) > 200)){
                   //R to L on flick
               }else if((e2.getX() - e1.getX() > 50) && (Math.abs (velocityX) > 200)){
                   //L to R on flick
                   getActivity().onBackPressed();
                   
               }else { 
                  //そもそもflickじゃないや。
                   return false;
               }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        public void onLongPress(MotionEvent e) { }
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent e) { }
        public boolean onSingleTapUp(MotionEvent e) { return false; }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Adapter over a list of row strings; a null or empty list gives zero rows.
     */
    private static class InfoListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> items;

        public InfoListAdapter(Context context, ArrayList<String> items) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        /**
         * Returns null for a null or empty list. Otherwise, an out-of-range position throws from
         * ArrayList.get.
         */
        public String getItemText(int position) {
            if ( items == null || items.isEmpty() ) {
                return null;
            } else {
                return items.get(position);
            }
        }

        @Override
        public int getCount() {
            if (items == null || items.isEmpty() ) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id only stays tied to its row while the list
            // is unchanged.
            return position;
        }

        /**
         * Reuses the recycled row when one is given and inflates layout_device_list_item
         * otherwise. Only a row whose text equals the rebuilt version string has its background
         * colour set, to the normal list-item colour.
         */
        @Override
        public View getView(int position, View row, ViewGroup parent) {
            View itemView = row;
            if ( itemView == null ) {
                itemView = inflater.inflate(R.layout.layout_device_list_item, parent, false);
            }
            if ( items == null || items.isEmpty() ) {
            } else {
                String itemText = items.get(position);
                TextView tv = (TextView)itemView.findViewById(R.id.text);
                tv.setText(itemText);
                String version = String.format(itemView.getResources().getString(R.string.info_app_version), "1.4.0");
                if (itemText.equals(version)) {
                    itemView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.device_list_item_background_normal_color));
                }
            }
            return itemView;
        }
    }

    /**
     * Matches the clicked row by its text. The version row is ignored, and the manual row opens
     * the URL from url_user_manual with an ACTION_VIEW intent.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String text = adapter.getItemText(position);
        String version = String.format(getResources().getString(R.string.info_app_version), "1.4.0");
        if (version.equals(text)) {
            return;
        }
        if (getResources().getString(R.string.info_user_manual).equals(text)) {
            Uri uri = Uri.parse(getString(R.string.url_user_manual));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (getResources().getString(R.string.info_license).equals(text)) {
            // The license row is handed to the host through onLicenseSelected, with the
            // clicked row as the view. A host without FragmentViewCallback ignores the click.
            FragmentActivity parentAct = getActivity();
            if (parentAct instanceof FragmentViewCallback) {
                ((FragmentViewCallback)parentAct).onLicenseSelected(InformationFragment.this, view);
            }
        }
    }
}
